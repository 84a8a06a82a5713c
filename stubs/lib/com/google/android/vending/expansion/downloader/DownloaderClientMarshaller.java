/*
 * Stand-in for the expansion-file downloader library (not served): starts the downloader service
 * when the app's main expansion file is missing, and the client stub, which binds the service and
 * hands the client what the service reports.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	/**
	 * Answers only 0 or 2, never the library's LVL_CHECK_REQUIRED (1).
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException {
		return DownloaderService.startDownloadServiceIfRequired(context, notificationClient, serviceClass);
	}

	/** For the alarm receiver: the alarm's intent carries the notification's PendingIntent. */
	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException {
		PendingIntent pi = notificationClient.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT);
		return DownloaderService.startDownloadServiceIfRequired(context, pi, serviceClass);
	}

	public static IStub CreateStub(IDownloaderClient client, Class<?> downloaderService) {
		return new Stub(client, downloaderService);
	}

	private static class Stub implements IStub {
		private final IDownloaderClient mClient;
		private final Class<?> mService;
		private boolean mBound;

		private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only state changes reach the client; onDownloadProgress is never called, unlike
				// the library's stub, which also forwards progress.
				if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) mClient.onDownloadStateChanged(msg.arg1);
			}
		});

		private final ServiceConnection mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mClient.onServiceConnected(new Messenger(service));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};

		Stub(IDownloaderClient client, Class<?> service) {
			mClient = client;
			mService = service;
		}

		@Override
		public Messenger getMessenger() {
			return mMessenger;
		}

		@Override
		public void connect(Context c) {
			if (!mBound) mBound = c.bindService(new Intent(c, mService), mConnection, Context.BIND_AUTO_CREATE);
		}

		@Override
		public void disconnect(Context c) {
			if (mBound) c.unbindService(mConnection);
			mBound = false;
		}
	}
}
