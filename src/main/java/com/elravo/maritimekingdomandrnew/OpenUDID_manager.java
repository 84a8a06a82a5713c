package com.elravo.maritimekingdomandrnew;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One id for this install: made once, kept in the app's preferences, the same on every start.
 */
public class OpenUDID_manager
{
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";
	private static String sOpenUDID = null;

	public static void sync(Context aContext)
	{
		SharedPreferences prefs = aContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sOpenUDID = prefs.getString(PREF_KEY, null);
		if (sOpenUDID == null)
		{
			sOpenUDID = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(PREF_KEY, sOpenUDID).commit();
		}
	}

	/** Null until sync has run. */
	public static String getOpenUDID()
	{
		return sOpenUDID;
	}
}
