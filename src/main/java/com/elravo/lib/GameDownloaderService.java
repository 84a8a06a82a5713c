package com.elravo.lib;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloads the expansion files. The licence check is given the app's public key and SALT, and
 * GameAlarmReceiver starts the service again when a retry is due.
 */
public class GameDownloaderService extends DownloaderService
{
	private static final byte[] SALT = new byte[] { 7, -41, 23, 88, -5, 64, -90, 12, 31, -77, 2, 49, -118, 70, -3, 15, 101, -26, 58, -9 };

	@Override
	public String getPublicKey()
	{
		return Constants.BILLING_LICENSE_KEY;
	}

	@Override
	public byte[] getSALT()
	{
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName()
	{
		return GameAlarmReceiver.class.getName();
	}
}
