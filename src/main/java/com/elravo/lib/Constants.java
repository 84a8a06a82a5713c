/*
 * Holds the constants the activity reads: request codes matched in onActivityResult, a log tag,
 * and app IDs and keys for the analytics, ad, billing and offerwall services. A native switch
 * picks between the default set and the _AMAZON set.
 */
package com.elravo.lib;

public class Constants 
{
	/**
	 * Implemented in native code, so the native library must be loaded before this is called; the
	 * activity treats 0 as the default store and any other value as Amazon.
	 */
	public static native int isAmazonDefine();
	
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 979510;
	/**
	 * onActivityResult matches this code to run the offerwall reward check.
	 */
	public static final int OFFERWALL_REQUEST_CODE = 879510; 
	/**
	 * Results with this code go to the Google Plus manager in onActivityResult.
	 */
	public static final int RC_SIGN_IN = 5453;
	
	/**
	 * Unlike the codes above, these three are not final, so onActivityResult compares against
	 * their current values. They must stay distinct from every other request code, because the
	 * dispatch takes the first branch that matches.
	 */
	public static int CODE_VIDEO_PLAYER_ACTIVITY = 100;
	public static int CODE_PURCHASES_ACTIVITY = 101;
	public static int CODE_FACEBOOK_ACTIVITY = 102;
	
	
	/**
	 * Log tag used in the activity's Google sign-in result branch.
	 */
	public static final String TAG = new String("Maritime Kingdom");
	
	/**
	 * Each ID and key pair has an _AMAZON variant that is used when isAmazonDefine is nonzero; the
	 * activity passes the ElteNix and Chartboost pairs to their init calls.
	 */
	public static final String ELTENIX_SECRET_KEY = new String("YOUR_ELTENIX_SECRET_KEY");
	public static final String ELTENIX_APPID = new String("YOUR_ELTENIX_APPID");
	
	public static final String ELTENIX_SECRET_KEY_AMAZON = new String("YOUR_ELTENIX_SECRET_KEY_AMAZON");
	public static final String ELTENIX_APPID_AMAZON = new String("YOUR_ELTENIX_APPID_AMAZON");
	

	public static final String GOOGLE_ADWORDS_APPID = new String("YOUR_GOOGLE_ADWORDS_APPID");
	public static final String GOOGLE_ADWORDS_SECRET_KEY = new String("YOUR_GOOGLE_ADWORDS_SECRET_KEY");
	public static final String GOOGLE_ANALYTICS_TRAKING_ID = new String("YOUR_GOOGLE_ANALYTICS_TRACKING_ID");
	
	public static final String CHARTBOOST_APPID_AMAZON = new String("YOUR_CHARTBOOST_APPID_AMAZON");
	public static final String CHARTBOOST_SECRET_KEY_AMAZON = new String("YOUR_CHARTBOOST_SECRET_KEY_AMAZON");

	public static final String CHARTBOOST_APPID = new String("YOUR_CHARTBOOST_APPID");
	public static final String CHARTBOOST_SECRET_KEY = new String("YOUR_CHARTBOOST_SECRET_KEY");
	
	public static final String FLURRY_APPID = new String("YOUR_FLURRY_APPID");
	public static final String FLURRY_APPID_AMAZON = new String("YOUR_FLURRY_APPID_AMAZON");
	
	public static final String APPSFLYER_APPID = new String("YOUR_APPSFLYER_APPID");
	public static final String APPSFLYER_APPID_AMAZON = new String("YOUR_APPSFLYER_APPID");
	
	public static final String MAT_APPID = new String("YOUR_MAT_APPID");
	public static final String MAT_KEY = new String("YOUR_MAT_KEY");
	
	public static final String MAT_APPID_AMAZON = new String("YOUR_MAT_APPID");
	public static final String MAT_KEY_AMAZON = new String("YOUR_MAT_KEY");
	
	
	public static final String BILLING_LICENSE_KEY = new String("YOUR_BILLING_LICENSE_KEY");

	public static final String SPONSORPAY_APPID = new String("YOUR_SPONSORPAY_APPID");
	public static final String SPONSORPAY_SECURE_TOKEN = new String("YOUR_SPONSORPAY_SECURE_TOKEN");

	public static final String ADDCOLONY_APPID = new String("");
	public static final String ADDCOLONY_ZONE_ID = new String("");
}
