/*
 * Stand-in for the expansion-file downloader library (not served): sends a client's requests to
 * the downloader service's messenger.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
	public static final int MSG_REQUEST_CLIENT_UPDATE = 6;

	public static IDownloaderService CreateProxy(final Messenger service) {
		return new IDownloaderService() {
			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				Message m = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
				m.replyTo = clientMessenger;
				try {
					service.send(m);
				} catch (RemoteException e) {
					Log.w("DownloaderService", "service gone", e);
				}
			}
		};
	}
}
