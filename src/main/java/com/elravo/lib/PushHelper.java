/*
 * Static entry points that let native code schedule and clear local notifications through
 * TimeAlarm and start PushNotificationService, all using the activity from
 * Cocos2dxActivityExtension.shared().
 */
package com.elravo.lib;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.elravo.maritimekingdomandrnew.Game;
import com.elravo.maritimekingdomandrnew.R;

public class PushHelper {
    private static int NOTIFICATION_ID = 1;



    static void nativeRegistrationPush( String aMess, String aTitle, long aTime) {
        try {
            PendingIntent contentIntent = PendingIntent.getActivity(Cocos2dxActivityExtension.shared(), 0,
                    new Intent(Cocos2dxActivityExtension.shared(), Game.class), 0);
            // aTime is narrowed to int before it reaches TimeAlarm, so values outside the int
            // range wrap around.
            int when = (int) aTime;
            Bitmap bm = BitmapFactory.decodeResource(Cocos2dxActivityExtension.shared().getResources(),
                    R.drawable.big_push_icon);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    Cocos2dxActivityExtension.shared())
                    .setSmallIcon(R.drawable.small_push_icon).setLargeIcon(bm)
                    .setContentTitle("Maritime Kingdom")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(aMess))
                    .setContentText(aMess);

            mBuilder.setContentIntent(contentIntent);

            // Scheduling goes through TimeAlarm, which gets the message, the fixed title, the
            // large icon, Game as the target class and false as the last argument; any exception
            // is printed and swallowed.
            TimeAlarm.addNotify(Cocos2dxActivityExtension.shared(), when, aMess, 1, "Maritime Kingdom",
                    R.drawable.big_push_icon, Game.class, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void nativeUnregistrationAllPush() {
        try {
            // Resets the counter to 1 before TimeAlarm clears every scheduled notification.
            NOTIFICATION_ID = 1;
            TimeAlarm.clearAllNotifications(Cocos2dxActivityExtension.shared());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void nativeStartService() {
        Cocos2dxActivityExtension.shared().startService(
                new Intent(Cocos2dxActivityExtension.shared(), PushNotificationService.class));
    }
}
