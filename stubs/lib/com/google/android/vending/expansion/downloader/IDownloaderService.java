/*
 * Stand-in for the expansion-file downloader library (not served): what a client asks of the
 * downloader service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	/** Tells the service where to send state changes: the client stub's messenger. */
	void onClientUpdated(Messenger clientMessenger);
}
