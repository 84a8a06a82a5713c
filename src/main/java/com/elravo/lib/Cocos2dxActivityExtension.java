/*
 * Acts as the game's Android activity on top of the Cocos2d-x base. onCreate registers the first
 * live instance as shared() and builds the social, download, ad, statistics and offerwall helpers,
 * and the static entry points reach those helpers through shared(). Work coming in from native
 * code is moved onto the UI thread with runOnUiThread, and calls back into native code are posted
 * with runOnGLThread. Lifecycle callbacks and onActivityResult forward to the helpers, with
 * activity results routed by request code, and the expansion-file download callbacks go straight
 * to ObbHelper.
 */
package com.elravo.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;

import com.chartboost.sdk.Chartboost;
import com.eltenix.core.ElteNix;
import com.fyber.requesters.RewardedVideoRequester;
import com.elravo.facebook.FacebookHelper;
import com.elravo.maritimekingdomandrnew.OpenUDID_manager;
import com.elravo.purchases.PurchasesHalper;
import com.elravo.purchasesAmazon.PurchasesHelperAmazon;
import com.elravo.twitter.TwitterHalper;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Cocos2dxActivityExtension extends Cocos2dxActivity implements IDownloaderClient
{
	// Static Inners
	public static class SaveImageRunnable implements Runnable 
	{
		/**
		 * Width and height in pixels, passed with the bytes to getBitmapFromCppByteArray; set them
		 * through the chaining setters before the runnable is posted.
		 */
		public int h,w;
		public byte[] mPhotoByte;
		
		/**
		 * Each setter returns this so the calls can chain.
		 */
		public SaveImageRunnable setH(int aH)
		{
			h = aH;
			return this;
		}
		
		public SaveImageRunnable setW(int aW)
		{
			w = aW;
			return this;
		}
		
		public SaveImageRunnable setPhotoByte(byte[] aPhotoByte)
		{
			mPhotoByte = aPhotoByte;
			return this;
		}
		
		@Override
		public void run() 
		{
    		try
    		{
	    	    // Any exception from decoding or from the media store insert is printed and
	    	    // swallowed, so the caller gets no signal that the save failed.
	    	    Bitmap image = JNIHelperExtension.getBitmapFromCppByteArray(mPhotoByte, w, h);
	    	    // The bitmap goes into the shared gallery through the activity's content resolver,
	    	    // with a fixed title and an empty description.
	    	    MediaStore.Images.Media.insertImage(shared().getContentResolver(), image, "Maritime Kingdom", "");
    		}
    		catch(Exception e){e.printStackTrace();}
		}
	};
	
	
	// Static memebers
	private static Cocos2dxActivityExtension inst = null;
	
	// Members
	protected GooglePlusManager mGooglePlusManager = null;
	protected GameCircleManager mGameCircleManager = null;
	/**
	 * Set from the package's versionName in onCreate; stays empty if that lookup throws.
	 */
	protected String mVersion = "";
	protected Cocos2dxGLSurfaceView mGlView = null;
	protected CVideoPlayer mIntroPlayer = null;
	protected FacebookHelper mFacebook = null;
	protected TwitterHalper mTwitter = null;
	protected CFunzayMobile mFunzayMobile = null;
	protected PurchasesHalper mPurchaseHelper = null;
	protected PurchasesHelperAmazon mPurchaseHelperAmazon = null;
	protected StatisticsManager mStatisticManager = null;
	protected OfferwallManager mOfferwallManager = null;
	/**
	 * Owns the expansion-file download: onCreate starts a download when the files are missing, and
	 * the IDownloaderClient callbacks at the end forward to it.
	 */
	protected ObbHelper mObbHelper = null;
	
	// Statics
	public static Cocos2dxActivityExtension shared()
	{
		// Returns the instance set in onCreate, or null before the first onCreate and after that
		// instance's onDestroy; the static helpers here dereference it without a check.
		return inst;
	}
	
	// Getters & Setters
	public GooglePlusManager getGooglePlusManager()
	{
		return mGooglePlusManager;
	}
	
	public GameCircleManager getGameCircleManager()
	{
		return mGameCircleManager;
	}
	
	public StatisticsManager getStatisticManager()
	{
		return mStatisticManager;
	}
	
	public PurchasesHalper getPurchasesHalper()
	{
		return mPurchaseHelper;
	}
	
	public PurchasesHelperAmazon getPurchasesHalperAmazon()
	{
		return mPurchaseHelperAmazon;
	}
	
	/**
	 * Posts only when the raw bytes decode into a w by h bitmap; the decoded bitmap is then
	 * dropped and the helpers get the original bytes. The flags are compared with 1, so is_fb = 1
	 * and is_tw = 0 posts to Facebook only, and any other value counts as off.
	 */
	public static void nativePostPhoto(byte[] aPhotoByte, int aDelegate, int w, int h, int is_fb, int is_tw)
	{
		Bitmap image = JNIHelperExtension.getBitmapFromCppByteArray(aPhotoByte, w, h);
		if (image != null)
		{
			if(is_fb == 1) shared().getFacebook().postPhoto(aPhotoByte, aDelegate, w, h);
			if(is_tw == 1) shared().getTwitter().postPhoto(aPhotoByte, aDelegate, w, h);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
        Log.e("Maritime", "onWindowFocusChanged");
	}
	
	
	/**
	 * Set on a back-key ACTION_DOWN to what the Funzay view's onKeyDown returned, then read and
	 * cleared on the matching ACTION_UP; it is static, so all instances share it.
	 */
	static Boolean mLastFunzay = false;

	static native void nativeOnBackClick();

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		try
		{
			// Back handling is split across down and up. The down event is consumed after being
			// offered to the Funzay view. The up event sends nativeOnBackClick unless the view
			// took the key or Device.mIsLockBackBtn is set, in which case it clears the flag and
			// returns false.
			if(event.getAction() == KeyEvent.ACTION_UP)
			{
				switch (event.getKeyCode()) 
				{
					case KeyEvent.KEYCODE_BACK:	
					{
			        	if (!Device.mIsLockBackBtn && !mLastFunzay)
			        	{
			        		// Native code runs on the GL thread, so the callback is posted there
			        		// and not called from the UI thread.
			        		runOnGLThread(new Runnable(){
			        			@Override public void run(){
			        				nativeOnBackClick();
			        			}
			        		});
			        		return true;
			        	}
			        	mLastFunzay = false;
			        	return false;
					}
				}
		    }
			else if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				switch (event.getKeyCode()) 
				{
					case KeyEvent.KEYCODE_BACK:	
					{
						 // If getFunzayMobile() is null this throws, the catch prints it, and the
						 // event falls through to super.dispatchKeyEvent.
						 mLastFunzay = getFunzayMobile().mFunzayView.onKeyDown(KeyEvent.KEYCODE_BACK, event); 
						 return true;
					}
				}
			}
		}catch(Exception e){e.printStackTrace();}
		
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onBackPressed() 
	{
	    // Chartboost sees the back press first; when it returns true the press is consumed and the
	    // activity's own back handling is skipped.
	    if (Chartboost.onBackPressed())
	        return;
	    else
	       super.onBackPressed();
	}
	
	static native void nativeWindowClickDelegate(int aDelegate);
	/**
	 * Builds a cancelable alert with one button on the UI thread. Pressing the button sends
	 * aDelegate back through nativeWindowClickDelegate on the GL thread, while cancelling the
	 * dialog sends nothing.
	 */
	public static void nativeOpenNativeWindow(final int aDelegate, final String aTitleStr, final String aMessageStr, final String aBtnFirst)
	{
		try
		{
		shared().runOnUiThread(new Runnable()
		{
		    @Override
		    public void run()
		    {
		        final AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivityExtension.shared());
		        builder.setMessage(aMessageStr);
		        builder.setTitle(aTitleStr);
		        builder.setCancelable(true);
		        builder.setPositiveButton(aBtnFirst , 
		                                  new DialogInterface.OnClickListener()
		                                  {
		                                      public void onClick(DialogInterface dialog, int which)
		                                      {
		                                          shared().runOnGLThread(new Runnable()
		                                          {
                                                      @Override
                                                      public void run()
                                                      {
                                                          nativeWindowClickDelegate(aDelegate);
                                                      }
                                                  });
		                                      }
		                                  });
		        AlertDialog alert = builder.create();
		        alert.show();
		    }
		});
		}catch(Exception e){e.printStackTrace();}
	}
	
	public static void openUrl(final String url)
	{
		shared().runOnUiThread(new Runnable()
	    {
			@Override
			public void run() 
			{
				try
				{
		    		String aUrl = url;
		    		if(!aUrl.startsWith("http://") && !aUrl.startsWith("https://"))
		    		{
		    			aUrl = "http://" + aUrl;
		    		}
		    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
		            // This request code matches none of the branches in onActivityResult for the
		            // values in Constants, so the result only reaches the Funzay view, the
		            // Facebook helper and super.
		            shared().startActivityForResult(browserIntent, 1111111);
				}catch(Exception e){e.printStackTrace();}			
			}
	    });
	}
	
	public static void saveImageToGallery(final byte[] aPhotoByte, int w, int h)
	{
		try
		{
		// The save itself runs on the UI thread inside SaveImageRunnable, which catches its own
		// errors; this catch covers only building it and a null shared().
		SaveImageRunnable r = new SaveImageRunnable();
		r.setPhotoByte(aPhotoByte);
		r.setW(w);
		r.setH(h);
		shared().runOnUiThread(r);
		}
		catch(Exception e) { e.printStackTrace(); }
	}
	
	private void checkForCrashes() 
	{
	}
	private void checkForUpdates()
	{
	}
	
	/**
	 * Returns 1 when the physical diagonal is at least 7 inches and 0 otherwise, and also 0 if
	 * reading the display throws. Pixels are divided by densityDpi on each axis: a 1200 by 1920
	 * screen at 320 dpi gives 3.75 and 6.0 inches, a diagonal of about 7.08, so the result is 1.
	 */
	public static int getIsTable()
	{
		int res = 0;
		try
		{	
			Display display = shared().getWindowManager().getDefaultDisplay(); 
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			// Screen size in inches
			double width = (double) displayMetrics.widthPixels / displayMetrics.densityDpi;
			double height = (double) displayMetrics.heightPixels / displayMetrics.densityDpi;
			double screenDiagonal = Math.sqrt((width * width) + (height * height));		
			res = screenDiagonal >= 7? 1 : 0;
		}catch(Exception e){e.printStackTrace();}
		
		return res;
	}
	
	public static String nativeGetCurrentLanguage()
	{
		return shared().getCurrentLanguage();
	}
	
	public static void nativeResume()
	{
	}
	public static void nativePause()
	{
	}
	
	public static void nativePlayIntro(final String aVideo, final int aNoSkip)
	{
		shared().playIntro(aVideo, aNoSkip);
	}
	
	static public native void nativeEndIntroVideo();
	
	/**
	 * The video plays in CVideoPlayer as a separate activity, with aNoSkip passed as the
	 * is_no_skip int extra; its result comes back to onActivityResult under
	 * CODE_VIDEO_PLAYER_ACTIVITY, which calls nativeEndIntroVideo.
	 */
	public void playIntro(final String aVideo, final int aNoSkip)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
		        Intent intent = new Intent(Cocos2dxActivityExtension.this, CVideoPlayer.class);
		        intent.putExtra("video_path", aVideo);
		        intent.putExtra("is_no_skip", aNoSkip);
		        Cocos2dxActivityExtension.shared().startActivityForResult(intent, Constants.CODE_VIDEO_PLAYER_ACTIVITY);	
			}
		});
	}
	
	public ObbHelper getObbHelper()
	{
		return mObbHelper;
	}
	
	public String getVersion()
	{
		return mVersion;
	}

	// Android members
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only an instance created while no other is live sets itself as shared() and builds the
		// helpers; onDestroy clears it. An exception partway through leaves the remaining helpers
		// null while inst is already set.
		try
		{
			if(inst == null)
			{
				inst = this;
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				mVersion = pInfo.versionName;

				mFacebook = new FacebookHelper(this);
				mTwitter = new TwitterHalper(this);
				mTwitter.onCreate();
				mObbHelper = new ObbHelper(this);
				// The download starts only when the expansion files aren't present yet; progress
				// then arrives through the IDownloaderClient callbacks.
				if (!mObbHelper.expansionFilesDelivered())
				{
		            mObbHelper.startDownload();
		        }
				
				mFunzayMobile = new CFunzayMobile(this);
				mStatisticManager = new StatisticsManager(this);
								
				// Any nonzero value from native code selects the Amazon Chartboost and ElteNix
				// keys.
				if(Constants.isAmazonDefine() == 0)
					Chartboost.startWithAppId(this, Constants.CHARTBOOST_APPID, Constants.CHARTBOOST_SECRET_KEY);
				else
					Chartboost.startWithAppId(this, Constants.CHARTBOOST_APPID_AMAZON, Constants.CHARTBOOST_SECRET_KEY_AMAZON);
				Chartboost.onCreate(this);
				
				if(Constants.isAmazonDefine() == 0)				
					ElteNix.init(this, Constants.ELTENIX_APPID, Constants.ELTENIX_SECRET_KEY);
				else
					ElteNix.init(this, Constants.ELTENIX_APPID_AMAZON, Constants.ELTENIX_SECRET_KEY_AMAZON);
				
				// The session starts only after init has been given the key pair chosen above.
				ElteNix.startSession();

				OpenUDID_manager.sync(Cocos2dxActivity.getContext());
				
				Device.getIsConnect();
				
				mOfferwallManager = new OfferwallManager();
				
				checkForCrashes();
				checkForUpdates();
			}
		}catch(Exception e){e.printStackTrace();}
	}
	
	public OfferwallManager getOfferwallManager()
	{
		return mOfferwallManager;
	}
	
	@Override
	public void onDestroy()
	{
		try
		{
			// super.onDestroy runs and inst is cleared before the helper teardown, so a helper
			// that throws below can't leave shared() pointing at a destroyed activity.
			super.onDestroy();
			if (inst == this) inst = null;
			mFunzayMobile.mFunzayView.setShareable(false);
			mPurchaseHelper.onDestroy();
			mStatisticManager.onDestroy();
		}catch(Exception e){e.printStackTrace();}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// The helper calls are inside a try so that an instance whose onCreate skipped setup,
		// leaving its helpers null, still finishes the lifecycle callback.
		try
		{
			mObbHelper.onStop();
			mStatisticManager.onStop();
		}catch(Exception e){e.printStackTrace();}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		try
		{
			Chartboost.onStart(this);
			mObbHelper.onStart();
		}catch(Exception e){e.printStackTrace();}
	}
	
	@Override
	public void onResume() 
	{
		try
		{
			Log.e("MARITIME", "onResume 1");
			super.onResume();
			Log.e("MARITIME", "onResume 2");
			if(mGooglePlusManager != null) mGooglePlusManager.onResume();
			Log.e("MARITIME", "onResume 3");
			mFunzayMobile.resume();
			Log.e("MARITIME", "onResume 4");
		}catch(Exception e){e.printStackTrace();}
	}
	
	@Override
	public void onPause()
	{
		try
		{
			Log.e("MARITIME", "onPause 1");
			super.onPause();
			Log.e("MARITIME", "onPause 2");
			mFunzayMobile.pause();
			Log.e("MARITIME", "onPause 3");
		}catch(Exception e){e.printStackTrace();}
	}
	
	@Override
	public void onNewIntent(Intent intent) 
	{
	    super.onNewIntent(intent);
	    try
	    {
	    	// setIntent comes first so getIntent() returns the new intent by the time
	    	// mTwitter.onCreate runs again.
	    	setIntent(intent);
	    	mTwitter.onCreate();
	    }catch(Exception e){e.printStackTrace();}
	}
	
	public CFunzayMobile getFunzayMobile()
	{
		return mFunzayMobile;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.e("MARITIME", "onActivityResult 1");
		try
		{
			// Every result goes to the Funzay view and the Facebook helper before the request-code
			// dispatch, each in its own try, so one of them failing doesn't skip the rest.
			getFunzayMobile().mFunzayView.onActivityResult(requestCode, resultCode, data);
		}catch(Exception e){e.printStackTrace();}
		try
		{
			try
			{
				getFacebook().onActivityResult(this, requestCode, resultCode, data);
			}catch(Exception e){e.printStackTrace();}
			
			// Both RESULT_OK and RESULT_CANCELED end the intro on the native side; any other
			// result code sends nothing.
			if (requestCode == Constants.CODE_VIDEO_PLAYER_ACTIVITY)
			{
				if(resultCode == RESULT_OK)
				{
					runOnGLThread(new Runnable() {
						@Override public void run(){
							nativeEndIntroVideo();
						}
					});
				}
				else if(resultCode == RESULT_CANCELED)
				{
					runOnGLThread(new Runnable() {
						@Override public void run(){
							nativeEndIntroVideo();
						}
					});
				}
			}
			else if(requestCode == Constants.CODE_PURCHASES_ACTIVITY)
			{
	    		mPurchaseHelper.mHelper.handleActivityResult(requestCode, resultCode, data);
			}
			else if(requestCode == Constants.CODE_FACEBOOK_ACTIVITY)
			{
				// Already handled by the Facebook helper above
			}
			else if(requestCode == Constants.OFFERWALL_REQUEST_CODE)
			{
				// After the offerwall returns, a reward check runs. If the manager reports is_init
				// == 1, a rewarded-video request is issued on the UI thread with
				// check_video_delegate as its callback.
				mOfferwallManager.checkReward();
				if(mOfferwallManager.is_init == 1)
				{
					mOfferwallManager.is_can_check = true;
					shared().runOnUiThread(new Runnable() 
					{
						@Override
						public void run()
						{
				            RewardedVideoRequester.create(mOfferwallManager.check_video_delegate).request(shared());
						}
					});
				}
			}
			else if(requestCode == Constants.RC_SIGN_IN)
			{
				mGooglePlusManager.onActivityResult(requestCode, resultCode, data);
			}
			else if(requestCode == 87878)
			{
				Log.w(Constants.TAG, "onActivityResult");
				Log.w(Constants.TAG, "onActivityResult 1");
				if(resultCode == 10001)
				{
					Log.w(Constants.TAG, "onActivityResult 2");
					mGooglePlusManager.disconnect();
					Log.w(Constants.TAG, "onActivityResult 3");
				}
				GooglePlusManager.nativeOnEndLogin();
			}
	    		
		}catch(Exception e){e.printStackTrace();}
		Log.e("MARITIME", "onActivityResult 2");
		// super runs last, after the helpers have handled the result, even if they threw.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public FacebookHelper getFacebook() 
	{
		return mFacebook;
	}
	
	public TwitterHalper getTwitter()
	{
		return mTwitter;
	}

	
	@Override
	public Cocos2dxGLSurfaceView onCreateView()
	{
		// Called by the Cocos2dxActivity base to create the GL view; the reference is kept for
		// getGlView.
		mGlView = new Cocos2dxGLSurfaceView(this);
		// Takes care of the missing alpha channel & stencil buffer
		 mGlView.setEGLConfigChooser( 5, 6, 5, 0, 16, 8);
		return mGlView;
	}

	public Cocos2dxGLSurfaceView getGlView() 
	{
		return mGlView;
	}
	
	public String getCurrentLanguage()
	{
		// Returns the language code of the configuration locale, for example "en";
		// nativeGetCurrentLanguage exposes it statically.
		return this.getResources().getConfiguration().locale.getLanguage();
	}
	
	@Override
	public void onServiceConnected(Messenger m)
	{
		// These three downloader callbacks are forwarded unchanged to mObbHelper and throw if
		// onCreate did not create it.
		mObbHelper.onServiceConnected(m);
	}

	@Override
	public void onDownloadStateChanged(int newState)
	{
		mObbHelper.onDownloadStateChanged(newState);
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress)
	{
        mObbHelper.onDownloadProgress(progress);
	}
}
