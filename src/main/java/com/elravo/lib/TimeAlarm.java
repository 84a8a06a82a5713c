/*
 * Schedules local notifications with AlarmManager and shows them when the alarm fires. addNotify
 * packs the fields into a NotificationData extra and sets a one-shot RTC_WAKEUP alarm that
 * broadcasts back to this receiver; onReceive unpacks it, posts the notification and, for repeated
 * ones, schedules the next alarm with the same delay. Each scheduled PendingIntent is kept in a
 * static list so clearAllNotifications can cancel them, and that list lasts only as long as the
 * process.
 */
package com.elravo.lib;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;

public class TimeAlarm extends BroadcastReceiver
{
    
    /**
     * PendingIntents from addNotify, in scheduling order, for clearAllNotifications to cancel.
     */
    static ArrayList<PendingIntent> array = new ArrayList<PendingIntent>();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        if(context == null || intent == null)
            return;
        
        try{
            
            NotificationData notify = intent.getParcelableExtra("paramNotificationData");
            if(notify != null)
            {
                Class<?> app_class = null;

                try {
                    // If the class named in notify.app cannot be found, app_class stays null and
                    // the notification opens an empty Intent.
                    app_class = Class.forName( notify.app);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                showNotify(context, notify.badgeNumber, notify.delay, notify.message, notify.caption, notify.iconId, app_class);

                // The next alarm reuses notify.delay counted from when this one fired, so repeats
                // drift by however late each alarm arrives.
                if (notify.isRepeated == 1) {
                    addNotify(context, notify.delay, notify.message, notify.badgeNumber,notify.caption, notify.iconId,app_class, true);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
                    
    }
    
    private void showNotify(Context context, int badgeNumber, long delayMilliSeconds, String message, String caption, int iconId, Class<?> app) {
        
        try {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        
        Intent notificationIntent;
        if (app != null)
            notificationIntent = new Intent(context, app);
        else
            notificationIntent = new Intent();
        
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        
        Notification notification =  new NotificationCompat.Builder(context)
        .setContentTitle(caption)
        .setContentText(message)
        .setTicker(message)
        .setAutoCancel(true)
        .setContentIntent(contentIntent)
        .setSmallIcon(iconId)
        .setWhen(when)
        .build();
        
        notification.defaults |= Notification.DEFAULT_SOUND;
        // badgeNumber doubles as the notification id, so a second notification with the same
        // number replaces the first.
        notificationManager.notify(badgeNumber, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void addNotify(Context context, int delaySeconds, String message, int badgeNumber, String caption, int icon, Class<?> app_class, boolean isRepeated) {
        
        try {
            
            long currentTime = System.currentTimeMillis();
            
            NotificationData notify = new NotificationData(badgeNumber, delaySeconds, message, caption, icon, app_class, isRepeated);
            
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            
            // Request code from the low 32 bits of the current milliseconds; two calls in the same
            // millisecond share it, and FLAG_UPDATE_CURRENT then makes them one PendingIntent
            // carrying the later extras.
            int id = (int) currentTime;
            Intent intent = new Intent(context, TimeAlarm.class);
            intent.putExtra("paramNotificationData", notify);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            array.add(pendingIntent);
            // Trigger time in epoch milliseconds: a 60-second delay becomes currentTime + 60000.
            alarmManager.set(AlarmManager.RTC_WAKEUP,  delaySeconds*1000L + currentTime, pendingIntent);
            
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void clearAllNotifications(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            if(alarmManager != null)
            {
                for(int i = 0; i < array.size(); i++) {
                    alarmManager.cancel(array.get(i));
                }
            }
            array.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
