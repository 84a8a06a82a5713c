/*
 * On each broadcast, asks the expansion-file downloader library to start GameDownloaderService
 * when a download still needs it. Failures are only logged.
 */
package com.elravo.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class GameAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      try {
        DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, GameDownloaderService.class);
      }
      catch(Exception e) {
  		e.printStackTrace();
  	  }
    }
}
