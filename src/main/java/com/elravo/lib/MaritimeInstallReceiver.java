/*
 * Forwards each received broadcast to four install-attribution receivers in turn: Tracker,
 * CampaignTrackingReceiver, AppsFlyerLib and InstallReceiver. Each gets a new instance and the
 * same context and intent.
 */
package com.elravo.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.mobileapptracker.Tracker;

public class MaritimeInstallReceiver extends BroadcastReceiver{
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        // Each hand-off has its own try block, so an exception from one receiver is printed and
        // the remaining receivers still get the intent.
        try {
            Tracker MATtracker = new Tracker();
            MATtracker.onReceive(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            CampaignTrackingReceiver  CTStracker = new CampaignTrackingReceiver();
            CTStracker.onReceive(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            AppsFlyerLib AFLtracker = new AppsFlyerLib();
            AFLtracker.onReceive(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            InstallReceiver GCRtracker = new InstallReceiver();
            GCRtracker.onReceive(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        
    }
}
