/*
 * Stand-in for the expansion-file downloader library (not served): what a client of the downloader
 * service hears. The state numbers are the library's.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
	int STATE_COMPLETED = 5;
	int STATE_PAUSED_NETWORK_UNAVAILABLE = 6;
	int STATE_FAILED_UNLICENSED = 15;
	int STATE_FAILED_FETCHING_URL = 16;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
