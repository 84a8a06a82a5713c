/*
 * A started service that keeps a static reference to its running instance and a Timer on which
 * notifications are posted after a delay.
 */
package com.elravo.lib;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;

public class PushNotificationService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so shared() returns null whenever the service is
     * not running.
     */
    public static PushNotificationService inst = null;

    public static PushNotificationService shared() {
        return inst;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        inst = this;
    }
    
    private Timer mTimer = new Timer();


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After cancel the Timer accepts no new tasks, and schedule throws IllegalStateException.
        mTimer.cancel();
        inst = null;
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
    return null;
    }


    public void addNotificationToQueue(Notification aNotif, Activity aActivity, int aId, long aWhen) {
        NotificationTimerTask aTask = new NotificationTimerTask(aNotif, aActivity, aId);
        // aWhen is a delay in milliseconds from now; a negative value makes schedule throw
        // IllegalArgumentException.
        mTimer.schedule(aTask,aWhen);
    }

}
