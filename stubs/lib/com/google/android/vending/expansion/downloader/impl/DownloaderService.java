/*
 * Stand-in for the expansion-file downloader library's service (not served). Started when the obb
 * folder lacks the app's main expansion file (main.<versionCode>.<package>.obb); asks the licence
 * server (LicenseServer, a stand-in that always refuses) and tells its bound client the state.
 * Without a network it waits, and its alarm receiver starts it again later. The last state is kept
 * in SharedPreferences, so a client that binds later still hears it.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;

public abstract class DownloaderService extends Service {
	public static final String EXTRA_PENDING_INTENT = "EPI";
	static final String TAG = "DownloaderService";
	static final long RETRY_MS = 60 * 1000;
	private Messenger mClient;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only the client-update request is handled; the pause, continue, abort and
			// download-flag requests that the library's service takes are dropped.
			if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
				mClient = msg.replyTo;
				sendState();
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	public static int startDownloadServiceIfRequired(Context c, PendingIntent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException {
		if (mainFileExists(c)) return DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED;
		Intent i = new Intent(c, serviceClass);
		i.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		c.startService(i);
		Log.i(TAG, "started " + serviceClass.getName());
		return DownloaderClientMarshaller.DOWNLOAD_REQUIRED;
	}

	/**
	 * Only presence counts here; the library also checks each expansion file's size and any patch
	 * file.
	 */
	static boolean mainFileExists(Context c) throws NameNotFoundException {
		String pkg = c.getPackageName();
		int version = c.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		File dir = new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + pkg);
		return new File(dir, "main." + version + "." + pkg + ".obb").isFile();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (mainFileExists(this)) {
				setState(IDownloaderClient.STATE_COMPLETED);
			} else if (!networkAvailable()) {
				setState(IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE);
				Intent alarm = new Intent().setClassName(this, getAlarmReceiverClassName());
				alarm.putExtra(EXTRA_PENDING_INTENT, (PendingIntent) intent.getParcelableExtra(EXTRA_PENDING_INTENT));
				((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + RETRY_MS,
						PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT));
			} else if (!LicenseServer.allowAccess(this, getPublicKey(), getSALT())) {
				setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
			} else {
				// No server here holds expansion files to fetch.
				setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
			}
		} catch (NameNotFoundException e) {
			Log.e(TAG, "no package info", e);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private boolean networkAvailable() {
		NetworkInfo ni = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	private void setState(int state) {
		Log.i(TAG, "state " + state);
		getSharedPreferences(TAG, 0).edit().putInt("state", state).commit();
		sendState();
	}

	private void sendState() {
		int state = getSharedPreferences(TAG, 0).getInt("state", 0);
		if (mClient == null || state == 0) return;
		try {
			mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		} catch (RemoteException e) {
			mClient = null;
		}
	}
}
