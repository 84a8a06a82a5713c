/*
 * A TimerTask that, when its timer fires, gets the NotificationManager from the stored activity
 * and posts the stored notification under mId. Posting again with the same id replaces the earlier
 * notification.
 */
package com.elravo.lib;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.TimerTask;

public class NotificationTimerTask extends TimerTask
{
    private Notification mTaskNotification = null;
    private Activity mTaskActivity = null;
    private int mId;

    public NotificationTimerTask(Notification aNotif, Activity aActivity, int aId) {
        mTaskActivity = aActivity;
        mTaskNotification = aNotif;
        mId = aId;
    }

    public void run() {
        NotificationManager notifManager = (NotificationManager) mTaskActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.notify(mId, mTaskNotification);
    }
}
