/*
 * Bridges native game code to an FzView overlay. The static native methods forward to the
 * CFunzayMobile held by the shared Cocos2dxActivityExtension, and the instance methods act on that
 * instance's FzView controller. init must run first: it creates the view on the UI thread, starts
 * FzService with a Settings extra and registers the shared instance as the observer. Observer
 * callbacks track visibility in mIsShow and pass rewards and unread counts back to native code on
 * the GL thread. Most instance methods catch and print their own exceptions instead of passing
 * them to the caller.
 */
package com.elravo.lib;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.elravo.fzmobile.common.PlayerInfo;
import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.fzview.FzView;
import com.elravo.fzmobile.fzview.observer.FzObserver;
import com.elravo.fzmobile.gcm.GCMRegistrar;
import com.elravo.fzmobile.service.FzService;

import twitter4j.JSONArray;

public class CFunzayMobile implements FzObserver{
	
	/**
	 * Null until the UI-thread task in init runs; methods that use it before then fail inside
	 * their try and only print the error.
	 */
	public FzView mFunzayView = null;
	private Activity mContext = null;
	private PlayerInfo mInfo = null;
	/**
	 * True while the overlay or an offer is shown; the show and hide observer callbacks set it.
	 */
	public Boolean mIsShow = false;	
	
	public CFunzayMobile(Activity aContext)
	{
		try
		{
			mContext = aContext;
		}
		catch(Exception lExp)	{	lExp.printStackTrace();	}
	}
	
	/**
	 * Implemented in native code; getGameId and getUserName only forward to these.
	 */
	public static native int 	  nativeGetGameId		();
	public static native String   nativeGetUserName		();
	
	/**
	 * Each static bridge looks up the shared instance on every call, so these methods act on
	 * whichever CFunzayMobile the activity extension currently holds.
	 */
	public static void nativeInit(String aConsumerKey, String aConsumerSecret, String aGameVersion, String aDomainServer, String aApplicationSchema, String aPlayerLevel, String aSupportId)
	{
		Cocos2dxActivityExtension.shared().getFunzayMobile().init(aConsumerKey, aConsumerSecret, aGameVersion, aDomainServer, aApplicationSchema, aPlayerLevel, aSupportId);
	}
	public static void nativeSetLevel(int aLevel)
	{
		Cocos2dxActivityExtension.shared().getFunzayMobile().setLevel(aLevel);
	}
	public static void nativeSetSupportId(String aSupportId)
	{
		Cocos2dxActivityExtension.shared().getFunzayMobile().setSupportId(aSupportId);
	}
	public static void nativeStart()
	{
		Cocos2dxActivityExtension.shared().getFunzayMobile().start();
	}
	public static void nativePause()
	{
		Cocos2dxActivityExtension.shared().getFunzayMobile().pause();
	}
	public static void nativeResume()
	{
		Cocos2dxActivityExtension.shared().getFunzayMobile().resume();
	}
	public static void nativeShowGICenter()
	{
		Cocos2dxActivityExtension.shared().getFunzayMobile().showGICenter();
	}
	public static void nativeSetPushData(String aData)
	{
		Cocos2dxActivityExtension.shared().getFunzayMobile().setPushData(aData);
	}
	public static void nativeSetPurchaseData(String aKey, String aIso, double aPrice, String aSubjectCurrency, double aSubjectAmount)
	{
		Cocos2dxActivityExtension.shared().getFunzayMobile().setPurchaseData(aKey, aIso, aPrice, aSubjectCurrency, aSubjectAmount);
	}
	

		
	/*
	 * Implement methods
	 */
	public void init(final String aConsumerKey, final String aConsumerSecret, final String aGameVersion, final String aDomainServer, String aApplicationSchema, final String aPlayerLevel, final String aSupportId)
	{
		try
		{	
			// View creation and addContentView run on the UI thread. init returns before this task
			// runs, so calls made right after init may still find mFunzayView null.
			Cocos2dxActivityExtension.shared().runOnUiThread(
					new Runnable() {	
						@Override
						public void run() {
							mFunzayView = new FzView(mContext);
							mContext.addContentView(mFunzayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
							Settings s;
							// Only the last Settings argument differs: false when the Amazon
							// define equals 1, true otherwise.
							if (Constants.isAmazonDefine() == 1) {
								s = new Settings(aConsumerKey, aConsumerSecret,aDomainServer, aGameVersion, aPlayerLevel, false);
							} else {
								s = new Settings(aConsumerKey, aConsumerSecret,aDomainServer, aGameVersion, aPlayerLevel, true);
							}
							// The Settings object reaches FzService as the KEY_SETTINGS extra.
							Intent intent = new Intent(mContext, FzService.class);
					        intent.putExtra("KEY_SETTINGS", s);
					        
					        try
					        {
						        // The manifest is checked only when the provider reports GCM as
						        // enabled; a failed check is printed and does not stop the service
						        // start below.
						        if(s.getGameValuesProvider().isGcmEnabled()) {
						        	GCMRegistrar.checkManifest(mContext.getApplicationContext());
						        }
						    }
					        catch(Exception lExp)	{		lExp.printStackTrace();	}
					        
					        try 
					        {
					        	mContext.startService(intent);
							}
					        catch(Exception lExp)	{	lExp.printStackTrace();	}
							
							try
							{
								// The shared instance becomes the observer. Notifications and
								// pushes start disabled until resume turns them on.
								mFunzayView.addObserver(Cocos2dxActivityExtension.shared().getFunzayMobile());
								mFunzayView.getController().setNotificationsAllowed(false);
								mFunzayView.getController().setPushesAllowed(false);
							}
							catch(Exception lExp)	{		lExp.printStackTrace();	}
							
							try
							{
								mFunzayView.setShareable(true);
							}
							catch(Exception lExp)	{		lExp.printStackTrace();	}
							
							// Applied last, once the controller exists, so the initial support id
							// reaches it.
							Cocos2dxActivityExtension.shared().getFunzayMobile().setSupportId(aSupportId);
						}
					});
		}
		catch(Exception lExp)	{	lExp.printStackTrace();	}	
	}
	public void start()
	{ }
	/**
	 * Pairs with resume: each first passes the lifecycle call to the view, then pause disables
	 * notifications and pushes and resume enables them.
	 */
	public void pause()
	{
		try
		{
			mFunzayView.onPause();
        	mFunzayView.getController().setNotificationsAllowed(false);
            mFunzayView.getController().setPushesAllowed(false);
		}
		catch(Exception lExp)	{		lExp.printStackTrace();	}
	}
	public void resume()
	{
		try
		{
			mFunzayView.onResume();
			mFunzayView.getController().setNotificationsAllowed(true);
            mFunzayView.getController().setPushesAllowed(true);
		}
		catch(Exception lExp)	{		lExp.printStackTrace();	}
	}
	public void showGICenter()
	{
		try
		{
			mFunzayView.getController().showFunzay();
		}
		catch(Exception lExp)	{	lExp.printStackTrace();	}
	}

	public void setPushData(String aToken)
	{
		try
		{
			mFunzayView.getController().updatePushToken(aToken);
		}
		catch(Exception lExp)	{	lExp.printStackTrace();	}
	}
	
	public void setPurchaseData(String aOrderKey, String aCurrencyIsoCode, double aTotalCurrencyAmount, String subjectCurrencyIsoCode, double subjectCurrencyAmount)
	{
		try
		{
			mFunzayView.getController().savePayment(aOrderKey, aCurrencyIsoCode, aTotalCurrencyAmount, subjectCurrencyIsoCode, subjectCurrencyAmount);
		}
		catch(Exception lExp)	{	lExp.printStackTrace();	}
	}
	public int getGameId()
	{
		return nativeGetGameId();
	}
	public String getUserName()
	{
		return nativeGetUserName();
	}
	/**
	 * Always returns 0 without reading its argument.
	 */
	public int handleUrl(String s)
	{
		
		return 0;
	}
	public void setLevel(int aLevel)
	{
		try
		{
			mFunzayView.getController().setPlayerLevel(aLevel);
		} catch (Exception lExp)	{	lExp.printStackTrace();	}
	}
	
	public void setSupportId(String aSupportId) 
	{
		try
		{
			mFunzayView.getController().setSupportId(aSupportId);
		} catch (Exception lExp)	{	lExp.printStackTrace();	}
	}

	@Override
	public PlayerInfo getPlayerInfo() {
		return mInfo;
	}

	@Override
	public void onEventsCountChange(int arg0) {
		
	}

	@Override
	public void onHide() {
		mIsShow = false;
	}

	@Override
	public void onOfferHide() {
		mIsShow = false;
	}

	@Override
	public void onOfferShow() {
		mIsShow = true;
	}

	@Override
	public void onShow() {
		mIsShow = true;
	}

	@Override
	public void onUserData(String s) {
		
	}

	@Override
	public void onUserReward(final String currencyIsoCode, final int rewardAmount) {
		// Moves reward delivery onto the GL thread before calling into native code.
		Cocos2dxActivityExtension.shared().runOnGLThread(
                new Runnable() {
                    public void run() {
                        onReceiveMessage(currencyIsoCode, rewardAmount);
                    };
                });
	}
	
	public static native void onReceiveMessage(String msgName, int msgParameter);

	@Override
	public void didReceiveUnknownJSMessage(String name, String value) {
		// The if has no braces, so the whole try block is its body; any other message name is
		// ignored.
		if(name.compareTo("fz_setUnreadAmount") == 0)
		try
		{
			// value must be a JSON array whose first element is an int. For example, "[3]"
			// forwards ("fz_setUnreadAmount", 3). Any other input throws, and the exception is
			// caught and printed.
			JSONArray arr = new JSONArray(value);
			final int msgParameter = arr.getInt(0);
	        Cocos2dxActivityExtension.shared().runOnGLThread(
	                new Runnable() {
	                    public void run() {
	                        onReceiveMessage(name, msgParameter);
	                    };
	                });
		}
		catch (Exception lExp)
		{
			lExp.printStackTrace();
		}
        
	}

	@Override
	public void onNewsUpdate(int arg0) {
		
	}

	
}
