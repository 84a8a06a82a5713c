/*
 * Connects native game code to the Fyber SDK for an offer wall and rewarded videos. The static
 * native* methods return early, or return 0, when Constants.isAmazonDefine() is non-zero;
 * otherwise they forward to the manager held by Cocos2dxActivityExtension. init starts Fyber on
 * the GL thread, sets is_init and starts a timer that polls video availability into the static
 * has_video, which isHasVideo reports. Earned currency arrives through mVCSListener and is passed
 * to native code through nativeOnReceiveReward. doShowVideo clears is_can_check, which stops the
 * timer's polls.
 */
package com.elravo.lib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.fyber.utils.FyberLogger;

import java.util.Timer;
import java.util.TimerTask;

public class OfferwallManager {
    /**
     * One Timer thread per manager; init schedules the availability poll on it, and each further
     * call to init adds another poll task.
     */
    Timer mTimer = new Timer();
    public VirtualCurrencyCallback mVCSListener = new VirtualCurrencyCallback() {
        // Request and currency errors are dropped, so no reward is reported for that check.
        @Override
            public void onRequestError(RequestError error) {
            }
        @Override
            public void onSuccess(VirtualCurrencyResponse vcsResponse) {
                // The reward is handed to native code on the GL thread, whatever thread the
                // callback arrives on; the source is always 30 and the delta is narrowed to int.
                Log.d("", "VCS coins received - " + vcsResponse.getDeltaOfCoins());
                final int val =  (int) vcsResponse.getDeltaOfCoins();
                Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {
                    public void run() {
                        nativeOnReceiveReward(30, val);
                    }
                });
            }
        @Override
            public void onError(VirtualCurrencyErrorResponse arg0) {
            }
    };

    /**
     * Stays 0 until init's GL-thread runnable has started Fyber; checkReward and the timer poll
     * both do nothing while it is 0.
     */
    int is_init = 0;

    public static void nativeInit() {
        if(Constants.isAmazonDefine() != 0) return;
        Cocos2dxActivityExtension.shared().getOfferwallManager().init();
    }
    public static void nativeDoShowOfferwall(int aSource) {
        if(Constants.isAmazonDefine() != 0) return;
        Cocos2dxActivityExtension.shared().getOfferwallManager().doShowOfferwall(aSource);
    }
    public static void nativeDoShowVideo(int aSource) {
        if(Constants.isAmazonDefine() != 0) return;
        Cocos2dxActivityExtension.shared().getOfferwallManager().doShowVideo(aSource);
    }
    public static int nativeIsHasOfferwall(int aSource) {
        if(Constants.isAmazonDefine() != 0) return 0;
        return Cocos2dxActivityExtension.shared().getOfferwallManager().isHasOfferwall(aSource);
    }
    public static int nativeIsHasVideo(int aSource) {
        if(Constants.isAmazonDefine() != 0) return 0;
        return Cocos2dxActivityExtension.shared().getOfferwallManager().isHasVideo(aSource);
    }
    public static int nativeGetAvailableReward(int aSourceType) {
        if(Constants.isAmazonDefine() != 0) return 0;
        return Cocos2dxActivityExtension.shared().getOfferwallManager().getAvailableReward(aSourceType);
    }
    public static void nativeCheckReward() {
        if(Constants.isAmazonDefine() != 0) return;
        Cocos2dxActivityExtension.shared().getOfferwallManager().checkReward();
    }
    /**
     * Implemented in native code; here it is called only on the GL thread, from the currency
     * callback.
     */
    public static native void nativeOnReceiveReward(int aSource, int aAmount);


    // Java
    
    public void checkReward()
    {
        // The isAmazonDefine guard is repeated here, so direct calls are skipped on those builds
        // too.
        if(Constants.isAmazonDefine() != 0) return;

        if(is_init == 1)
        {
            Cocos2dxActivityExtension.shared().runOnUiThread( new Runnable() {
                public void run() {
                    try
                    {
                        // With the currency requester attached, any currency result goes to
                        // mVCSListener, while check_video_delegate updates has_video.
                        VirtualCurrencyRequester vcsRequester = 
                            VirtualCurrencyRequester.create(mVCSListener);
                        RewardedVideoRequester.create(check_video_delegate)
                            .withVirtualCurrencyRequester(vcsRequester)
                            .request(Cocos2dxActivityExtension.shared());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void init()
    {
        try
        {
            // The outer try covers only posting the runnable; failures while starting Fyber or
            // scheduling the timer are caught by the inner blocks.
            Cocos2dxActivityExtension.shared().runOnGLThread( new Runnable() {
                public void run() {
                    try
                    {
                        Fyber.with(Constants.SPONSORPAY_APPID, Cocos2dxActivityExtension.shared())
                                .withSecurityToken(Constants.SPONSORPAY_SECURE_TOKEN).start();
                        FyberLogger.enableLogging(false);
                        is_init = 1;
                        try
                        {
                            // The first poll runs 5000 ms after init and then every 60000 ms at a
                            // fixed rate. The task runs on the Timer thread and moves the request
                            // to the UI thread, and it skips the poll while is_can_check is false.
                            mTimer.scheduleAtFixedRate(new TimerTask() {
                                public void run() {
                                    if(is_init == 1 && is_can_check)
                                    {
                                        Cocos2dxActivityExtension.shared().runOnUiThread( new Runnable() {
                                            public void run() {
                                                try
                                                {
                                                    Activity activity = Cocos2dxActivityExtension.shared();
                                                    // This poll has no currency requester, so it only
                                                    // refreshes has_video.
                                                    RewardedVideoRequester.create(check_video_delegate).request(activity);
                                                }
                                                catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            }, 5000, 60000);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * aSourceType does not change the request; the offer wall opens only when Fyber reports an ad,
     * and unavailability or errors are ignored.
     */
    public void doShowOfferwall(int aSourceType)
    {
        Cocos2dxActivityExtension.shared().runOnUiThread( new Runnable() {
            public void run() {
                Activity activity = Cocos2dxActivityExtension.shared();
                OfferWallRequester.create(new RequestCallback() {
                    @Override
                    public void onAdAvailable(Intent intent) {
                        // The offer wall and video both use OFFERWALL_REQUEST_CODE, so their results
                        // reach the activity under the same code.
                        Cocos2dxActivityExtension.shared().startActivityForResult(intent, Constants.OFFERWALL_REQUEST_CODE);
                    }
                    @Override
                    public void onAdNotAvailable(AdFormat arg0) {
                    }
                    @Override
                    public void onRequestError(RequestError error) {
                    }
                }).request(activity);
            }
        });
    }

    public void doShowVideo(int aSourceType)
    {
        // Set before the UI-thread request, so polls stop at once; nothing in this class sets it
        // back to true.
        is_can_check = false;
        Cocos2dxActivityExtension.shared().runOnUiThread( new Runnable() {
            public void run() {
                Activity activity = Cocos2dxActivityExtension.shared();
                VirtualCurrencyRequester vcsRequester = 
                    VirtualCurrencyRequester.create(mVCSListener);
                RewardedVideoRequester.create(videoCallback)
                    .withVirtualCurrencyRequester(vcsRequester).request(activity);
            }
        });
    }

    /**
     * Returns 1 for every aSourceType; the 30 case gives the same value as the default.
     */
    public int isHasOfferwall(int aSourceType)
    {
        int res = 1;
        switch (aSourceType) {
            case 30:
                res = 1;
                break;
        }
        return res;
    }
    
    /**
     * Boxed Boolean, read on the timer thread and written by doShowVideo.
     */
    Boolean is_can_check = true;
    
    /**
     * Shared by checkReward and the timer poll; an unavailable ad or a failed request both count
     * as no video.
     */
    public RequestCallback check_video_delegate = new RequestCallback() {
        @Override
        public void onAdAvailable(Intent intent) {
            has_video = 1;
        }
        @Override
        public void onAdNotAvailable(AdFormat arg0) {
            has_video = 0;
        }
        @Override
        public void onRequestError(RequestError rError) {
            has_video = 0;
        }
    };
    
    public int isHasVideo(int aSourceType)
    {
        return has_video;
    }

    /**
     * Always 0, whatever the source type.
     */
    public int getAvailableReward(int aSourceType)
    {
        return 0;
    }

    /**
     * Static, so all managers share it; it stays 0 until the first availability callback.
     */
    static int has_video = 0;

    /**
     * Callback for doShowVideo: an available video is started for a result under
     * OFFERWALL_REQUEST_CODE, and failures are only logged, leaving is_can_check false.
     */
    private RequestCallback videoCallback = new RequestCallback() {
        @Override
            public void onRequestError(RequestError requestError) {
                Log.d("", "Something went wrong with the request: " + requestError.getDescription());
            }
        @Override
            public void onAdAvailable(Intent intent) {
                Log.d("", "Ad is available");
                Cocos2dxActivityExtension.shared().startActivityForResult(intent, Constants.OFFERWALL_REQUEST_CODE);
            }
        @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                Log.d("", "No ad available");
            }
    };
}
