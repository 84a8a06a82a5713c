/*
 * Connects a Cocos2d-x game's native layer to the Amazon GameCircle client for leaderboards and
 * achievements. Static native methods look up the shared manager through Cocos2dxActivityExtension
 * and forward to instance methods. Those methods act only when isSessionValid reports a stored,
 * initialized client; otherwise the open methods start login. login initializes the client on the
 * UI thread with this manager as the callback, and onServiceReady stores the client before
 * onConnected reports success. Login and logout results go back to native code through
 * GooglePlusManager hooks, posted to the GL thread.
 */
package com.elravo.lib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.player.AGSignedInListener;

import java.util.EnumSet;

/**
 * Receives onServiceReady or onServiceNotReady as the callback given to
 * AmazonGamesClient.initialize, and is registered as the player client's signed-in listener once
 * the service is ready.
 */
public class GameCircleManager implements AmazonGamesCallback, AGSignedInListener {
    /**
     * Null until a client exists: the constructor sets it only if the library is already
     * initialized, and otherwise onServiceReady sets it. Nothing here clears it, so isSessionValid
     * stays 1 after logout.
     */
    private AmazonGames mApiClient;
	private int start_state = 0;
	private Activity mActivity;
	
    /**
     * Passed to AmazonGamesClient.initialize in login; the submissions and overlays in this class
     * use only these two features.
     */
    EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.of(
            AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards);

	private boolean mIntentInProgress;
	
	
	/**
	 * Picks up a client that is already initialized; if there is none, mApiClient stays null until
	 * login completes. An exception is printed and leaves the manager without a client.
	 */
	public GameCircleManager(Activity aActivity) {
		try {
    		mActivity = aActivity;
    		if(AmazonGamesClient.isInitialized()){
    			mApiClient = AmazonGamesClient.getInstance();
    		}
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Each native entry point fetches the manager again through
     * Cocos2dxActivityExtension.shared(), so that activity and its manager must exist before
     * native code calls in.
     */
    public static void nativeSendLeaderboardProgress(final String aObjId, final int aProgress) {
        Cocos2dxActivityExtension.shared().getGameCircleManager().sendLeaderboardProgress(aObjId, aProgress);
    }

    public static void nativeSendAchievementProgress(final String aObjId, final int aProgress) {
        Cocos2dxActivityExtension.shared().getGameCircleManager().sendAchievementProgress(aObjId, aProgress);
    }

    public static void nativeLogin() {
        Cocos2dxActivityExtension.shared().getGameCircleManager().login();
    }

    public static void nativeOpenLeaderboard() {
        Cocos2dxActivityExtension.shared().getGameCircleManager().openLeaderboard();
    }

    public static void nativeOpenAchievement() {
        Cocos2dxActivityExtension.shared().getGameCircleManager().openAchievements();
    }

    public static void nativeOpen() {
        Cocos2dxActivityExtension.shared().getGameCircleManager().open();
    }

    public static String nativeGetAccountName() {
        return Cocos2dxActivityExtension.shared().getGameCircleManager().getAccountName();
    }

    public static void nativeLogout() {
        Cocos2dxActivityExtension.shared().getGameCircleManager().logout();
    }

    /**
     * Gives native code an int (1 or 0) rather than a boolean.
     */
    public static int nativeIsSessionValid() {
        return Cocos2dxActivityExtension.shared().getGameCircleManager().isSessionValid();
    }

	/**
	 * Submits the score as given. Without a session the score is dropped after logging, and unlike
	 * the open methods this does not start login.
	 */
	public void sendLeaderboardProgress(final String aLeaderboardId, final int aProgress) {
		try {
			Log.e(Constants.TAG, "sendLeaderboardProgress 1   " + aProgress);
			if (isSessionValid() == 1) {
			    Log.e(Constants.TAG, "sendLeaderboardProgress 2");
			    LeaderboardsClient lbClient = mApiClient.getLeaderboardsClient();
			    Log.e(Constants.TAG, "sendLeaderboardProgress 3");

			    if (lbClient != null) {
                    Log.e(Constants.TAG, "sendLeaderboardProgress 5");
                    lbClient.submitScore(aLeaderboardId, aProgress);
			    }
	            Log.e(Constants.TAG, "sendLeaderboardProgress 4");
			}
            Log.e(Constants.TAG, "sendLeaderboardProgress 6");
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }


    /**
     * Like sendLeaderboardProgress, this drops the call when there is no session and starts no
     * login.
     */
    public void sendAchievementProgress(final String aObjId, final int aProgress) {
        try {
            Log.e(Constants.TAG, "sendAchievementProgress 1   " + aProgress);
        	if (isSessionValid() == 1) {
        	    Log.e(Constants.TAG, "sendAchievementProgress 1_1");
                // Only completed achievements are reported
                if (aProgress >= 100)
                {
                    // For example, a progress of 99 is never sent, while 100 or 150 is passed
                    // unchanged to updateProgress, so partial progress never reaches the service.
                    AchievementsClient achievementsClient
                        = mApiClient.getAchievementsClient();

                    if (achievementsClient != null) {
                        achievementsClient.updateProgress(aObjId, aProgress);
                    }
                }

        	    Log.e(Constants.TAG, "sendAchievementProgress 1_2");
    		}
            Log.e(Constants.TAG, "sendAchievementProgress 2");
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }

    public void onResume() {
    }
	
	/**
	 * Shows the overlay when a session exists; otherwise it only starts login, so the caller must
	 * call again after login to see the overlay.
	 */
	public void openLeaderboard() {
        if (isSessionValid() == 1) {
            start_state = 1;
            try {
            	LeaderboardsClient lbClient = mApiClient.getLeaderboardsClient();
            	lbClient.showLeaderboardsOverlay();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        } else {
        	login();
        }
    }
	
    public void openAchievements() {
        if (isSessionValid() == 1) {
            start_state = 1;
            try {
                AchievementsClient achievementsClient
                   = mApiClient.getAchievementsClient();

                if (achievementsClient != null) {
                    achievementsClient.showAchievementsOverlay();
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        } else {
    	    login();
        }
    }
	 
	/**
	 * Without a session this starts login, the same way the other open methods do.
	 */
	public void open() {
        if (isSessionValid() == 1) {
            Cocos2dxActivityExtension.shared().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                }
            });
        } else {
        	login();
        }	
	}
	
	// Returns 1 when the GameCircle client is available, 0 otherwise
	public int isSessionValid() {
        // The result is 1 only when a client is stored and the library still reports it as
        // initialized. If either check fails, or an exception is thrown, the result stays 0.
        int state = 0;

		try {
			if(mApiClient != null && AmazonGamesClient.isInitialized())
	    		state = 1;
		} catch(Exception e) {
			e.printStackTrace();
    	}

        return state;
    }
	
	/**
	 * Returns an empty string on every path, so nativeOnDidLogin receives an empty account name.
	 */
	public String getAccountName() {
        try {
            if (isSessionValid() == 1) {
                return "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }
	
	public void login() {
        if (isSessionValid() == 1) {
            // A client is already held (logout keeps it), so the login is reported and ended at
            // once.
            GooglePlusManager.nativeOnDidLogin(getAccountName());
            GooglePlusManager.nativeOnEndLogin();
            return;
        } else {
            // The end of the login attempt is reported before initialize is even queued. The real
            // outcome arrives later through onConnected (a second nativeOnEndLogin after
            // nativeOnDidLogin) or through onConnectionFailed.
            GooglePlusManager.nativeOnEndLogin();
            Cocos2dxActivityExtension.shared().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        try {
                            // The callback is the manager registered on the shared activity, so
                            // its onServiceReady stores the client there. Any Throwable from
                            // initialize is caught and logged by its message.
                            AmazonGamesClient.initialize(mActivity, Cocos2dxActivityExtension.shared().getGameCircleManager(), myGameFeatures);
                        } catch (Throwable e1) {
                            Log.e("AmazonGameCircleModel", e1.getMessage());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    GooglePlusManager.nativeOnEndLogin();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        });
                    }
                }
            });
        }
    }

	/**
	 * Does the same as logout: it hops to the UI thread and then to the GL thread to report logout
	 * and the end of login. It neither signs out of the Amazon client nor clears mApiClient.
	 */
	public void disconnect() {
        Cocos2dxActivityExtension.shared().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                GooglePlusManager.nativeOnDidLogout();
                                GooglePlusManager.nativeOnEndLogin();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                GooglePlusManager.nativeOnDidLogout();
                                GooglePlusManager.nativeOnEndLogin();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    });
                }
            }
        });
    }
	
	/**
	 * Only notifies native code, on the GL thread; the stored client is kept, so a later login
	 * reports success at once.
	 */
	public void logout() {
        Cocos2dxActivityExtension.shared().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                GooglePlusManager.nativeOnDidLogout();
                                GooglePlusManager.nativeOnEndLogin();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                GooglePlusManager.nativeOnDidLogout();
                                GooglePlusManager.nativeOnEndLogin();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    });
                }
            }
        });
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Ignores the request code, result code and data, and only ends the pending login on the GL
     * thread.
     */
    void onActivityResult(final int aRequestCode, final int aResultCode, final Intent aData) {
        Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {

            @Override
            public void run() {
                GooglePlusManager.nativeOnEndLogin();
            }
        
        });
    }

    /**
     * Reached from onServiceNotReady. It ends the login attempt without reporting a login.
     */
    public void onConnectionFailed() {
        Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {

            @Override
            public void run() {
                try {
                    GooglePlusManager.nativeOnEndLogin();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Posted to the GL thread, where the other native hooks here also run. It reports the login,
     * with an empty name, before ending the attempt.
     */
    public void onConnected() {
        Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {

            @Override
            public void run() {
                try {
                    GooglePlusManager.nativeOnDidLogin(getAccountName());
                    GooglePlusManager.nativeOnEndLogin();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });
    }

    /**
     * Reports logout and then the end of login, in the same order as logout and disconnect.
     */
    public void onDisconnected() {
        Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    GooglePlusManager.nativeOnDidLogout();
                    GooglePlusManager.nativeOnEndLogin();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onServiceNotReady(AmazonGamesStatus arg0) {
        onConnectionFailed();
        Log.e("GameCircleManager", "Login bad");
    }

    @Override
    public void onServiceReady(AmazonGamesClient arg0) {
        // The client must be stored before onConnected so that isSessionValid returns 1 when the
        // posted runnable later calls getAccountName.
        mApiClient = arg0;
        mApiClient.getPlayerClient().setSignedInListener(this);
        onConnected();
        Log.e("GameCircleManager", "Login good");
    }

    @Override
    public void onSignedInStateChange(boolean arg0) {
    }
}
