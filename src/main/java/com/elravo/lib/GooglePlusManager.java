/*
 * Links native game code to Google Play Games sign-in, leaderboards and achievements through one
 * GoogleApiClient. Static native* methods forward to the manager held by the shared activity.
 * Client calls are posted to the UI thread, and results go back through native callbacks posted to
 * the GL thread. The client is built only when Play services is available; otherwise it stays null
 * and isSessionValid returns 0. Most actions need a connected session and start login otherwise.
 * nativeOnEndLogin closes each login attempt, logout and failed connection.
 */
package com.elravo.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

public class GooglePlusManager implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener { 
	
	private int start_state = 0;
	
	private Activity mActivity;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * True while a sign-in resolution activity is running, so onConnectionFailed won't start
	 * another. It is cleared in onActivityResult or when the resolution intent can't be sent.
	 */
	private boolean mIntentInProgress;
	
	
	/**
	 * Static entry points for native code; each forwards to the instance returned by
	 * getGooglePlusManager.
	 */
	public static void nativeSendLeaderboardProgress(String aObjId, int aProgress) {
		Cocos2dxActivityExtension.shared().getGooglePlusManager().sendLeaderboardProgress(aObjId, aProgress);
	}
	
	public static void nativeSendAchievementProgress(String aObjId, int aProgress) {
		Cocos2dxActivityExtension.shared().getGooglePlusManager().sendAchievementProgress(aObjId, aProgress);
	}
	
	public static void nativeLogin() {
		Cocos2dxActivityExtension.shared().getGooglePlusManager().login();
	}
	
	public static void nativeOpenLeaderboard() {
		Cocos2dxActivityExtension.shared().getGooglePlusManager().openLeaderboard();
	}
	
	public static void nativeOpenAchievement() {
		Cocos2dxActivityExtension.shared().getGooglePlusManager().openAchievements();
	}
	
	public static void nativeOpen() {
		Cocos2dxActivityExtension.shared().getGooglePlusManager().open();
	}
	
	public static String nativeGetAccountName() {
		return Cocos2dxActivityExtension.shared().getGooglePlusManager().getAccountName();
	}
	
	public static void nativeLogout() {
		Cocos2dxActivityExtension.shared().getGooglePlusManager().logout();
	}
	
	public static int nativeIsSessionValid() {
		return Cocos2dxActivityExtension.shared().getGooglePlusManager().isSessionValid();
	}
	
	
	
	/**
	 * Implemented natively; these report sign-in results back to the game.
	 */
	public static native void nativeOnDidLogin(String aName);
	public static native void nativeOnDidFailedLogin();
	public static native void nativeOnDidLogout();
	public static native void nativeOnEndLogin();
	
	
	/**
	 * The client is built only on SUCCESS. A recoverable error shows the Play services dialog with
	 * PLAY_SERVICES_RESOLUTION_REQUEST, and any other error is logged; in both cases
	 * mGoogleApiClient stays null.
	 */
	public GooglePlusManager(Activity aActivity) {
		try {
			mActivity = aActivity;
			
			int res = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
			if (res == ConnectionResult.SUCCESS) {
				mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(Games.API).addApi(Plus.API)
					.addScope(Games.SCOPE_GAMES)
					
					.build();
				
			} else if (GooglePlayServicesUtil.isUserRecoverableError(res))
			{
				GooglePlayServicesUtil.getErrorDialog(res, mActivity, Constants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			else {
				 Log.e(Constants.TAG, "This device is not supported.");
			}  
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The score is submitted only while connected; otherwise it is dropped with no retry.
	 */
	public void sendLeaderboardProgress(String aLeaderboardId, int aProgress) {
		try {
			if(isSessionValid() == 1) {
				Games.Leaderboards.submitScore(mGoogleApiClient, aLeaderboardId, aProgress);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Progress is treated as a percentage: 100 or more unlocks the achievement, and anything
	 * lower, e.g. 99, sends nothing.
	 */
	public void sendAchievementProgress(String aObjId, int aProgress) {
		try {
			if(isSessionValid() == 1) {
		    		if(aProgress >= 100) {
		    			Games.Achievements.unlock(mGoogleApiClient, aObjId);
		    		}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onStart() {
		
	}
	
	public void onStop() {
		
	}
	
	/**
	 * Calls connect only when the client already reports it is connecting.
	 */
	public void onResume() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnecting()) {
			mGoogleApiClient.connect();
		}
	}
	
	/**
	 * When connected, opens the all-leaderboards screen from the UI thread with request code
	 * 87878. Otherwise it starts login and shows nothing, so the caller must ask again after
	 * sign-in.
	 */
	public void openLeaderboard() {
		if(isSessionValid() == 1) {
			start_state = 1;
			Cocos2dxActivityExtension.shared().runOnUiThread(new Runnable() {
			
				@Override
				public void run() {
					try {
						Intent i = Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient);
						Cocos2dxActivityExtension.shared().startActivityForResult(i, 87878);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		else
		{
			login();
		}
	}
	
	public void openAchievements() {
		if(isSessionValid() == 1) {
			start_state = 1;
			Cocos2dxActivityExtension.shared().runOnUiThread(new Runnable() {
			
				@Override
				public void run() {
					try {
						Intent i =  Games.Achievements.getAchievementsIntent(mGoogleApiClient);
						Cocos2dxActivityExtension.shared().startActivityForResult(i, 87878);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
			
		}
		else
		{
			login();
		}
	}
	
	
	/**
	 * Opens the same achievements screen as openAchievements, but leaves start_state unchanged.
	 */
	public void open() {
		if(isSessionValid() == 1) {
			Cocos2dxActivityExtension.shared().runOnUiThread(new Runnable() {
				
	    		
	    		@Override
				public void run() {
	    			try {
	    				Intent i =  Games.Achievements.getAchievementsIntent(mGoogleApiClient);
	    				Cocos2dxActivityExtension.shared().startActivityForResult(i, 87878);
	    			}
	    			catch(Exception e) {
	    				e.printStackTrace();
	    			}
	    		}
	    	});
		}
		else
		{
			login();
		}
	}
	
	/**
	 * Returns 1 only when the client is connected. A null client throws inside the try, which is
	 * caught and gives 0.
	 */
	public int isSessionValid() {
		int res = 0;

		try {
			if(mGoogleApiClient.isConnected()) {
				res = 1;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * Returns the Games account name while connected, or an empty string otherwise.
	 */
	public String getAccountName() {
		String lRes = "";
		try {
			if(isSessionValid() == 1) {
				lRes = Games.getCurrentAccountName(mGoogleApiClient);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return lRes;
	}
	
	/**
	 * If already connected, nativeOnEndLogin runs at once on the calling thread. Otherwise connect
	 * runs on the UI thread, and the outcome arrives later through onConnected or
	 * onConnectionFailed. If connect throws, e.g. with a null client, the end callback is posted
	 * to the GL thread so the attempt still finishes.
	 */
	public void login() {
		if (isSessionValid() == 1) {
			nativeOnEndLogin();
		}
    	else
    	{
    		Cocos2dxActivityExtension.shared().runOnUiThread(new Runnable() {
    		
	    		@Override
				public void run() {
	    			try {
	    				
	    				mGoogleApiClient.connect();
	    				
	    			}
	    			catch(Exception e) {
	    				e.printStackTrace();
	    				Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {
							public void run() {
								try {
									nativeOnEndLogin();
								 }
								catch(Exception e) {
									e.printStackTrace();
								}
							}
						});
	    			}
	    		}
	    	});
    	}
	}
	
	
	/**
	 * Sign-out and disconnect sit in separate try blocks, so a failed sign-out still disconnects.
	 * Both native logout callbacks are sent whether or not disconnect throws.
	 */
	public void disconnect() {
		Cocos2dxActivityExtension.shared().runOnUiThread(new Runnable() {
			public void run() {
				try {
					Games.signOut(mGoogleApiClient);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				
				try {
					mGoogleApiClient.disconnect();
					
					Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {
						public void run() {
							try {
								nativeOnDidLogout();
								nativeOnEndLogin();
							}
							catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				catch(Exception e) {
					e.printStackTrace();
					Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {
						public void run() {
							try {
								nativeOnDidLogout();
								nativeOnEndLogin();
							}
							catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				
			}
		});
	}
	
	/**
	 * Unlike disconnect, a failing signOut here skips disconnect, but the native logout callbacks
	 * are still sent.
	 */
	public void logout() {
		Cocos2dxActivityExtension.shared().runOnUiThread(new Runnable() {
			
			public void run() {
				try {
					Games.signOut(mGoogleApiClient);
					mGoogleApiClient.disconnect();
					
					Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {
						public void run() {
							try {
								nativeOnDidLogout();
								nativeOnEndLogin();
							}
							catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				catch(Exception e) {
					e.printStackTrace();
					Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {
						public void run() {
							try {
								nativeOnDidLogout();
								nativeOnEndLogin();
							}
							catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Clears the resolution flag and reconnects only on RESULT_OK; that connect reports through
	 * onConnected or onConnectionFailed. nativeOnEndLogin is posted whatever the response code.
	 */
	void onActivityResult(int requestCode, int responseCode, Intent intent) {
        mIntentInProgress = false; 
        Log.e(Constants.TAG, GooglePlayServicesUtil.getErrorString(responseCode));
        if (responseCode == Activity.RESULT_OK) {
          mGoogleApiClient.connect();
        }
        Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {
        	public void run() {
        		nativeOnEndLogin();
        	}
        });
    }
	
	/**
	 * Starts at most one resolution at a time, using RC_SIGN_IN. If its intent can't be sent, the
	 * flag is reset and connect is retried. Without a resolution, or while one is already running,
	 * the login ends through the GL thread.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
	 
      if (!mIntentInProgress && result.hasResolution()) {
        try {
          mIntentInProgress = true;
          result.startResolutionForResult(mActivity, Constants.RC_SIGN_IN);
        } catch (IntentSender.SendIntentException e) {
            mIntentInProgress = false;
            mGoogleApiClient.connect();
        }
      } else {
    	 
    	  Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {
				public void run() {
					try {
						nativeOnEndLogin();
					 }
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
    	  
      }
	}
	
	/**
	 * Posts to the GL thread so getAccountName and both callbacks run there, with the account name
	 * reported before the login ends.
	 */
	public void onConnected(Bundle connectionHint) {
		Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable() {
			public void run() {
				try {
					 nativeOnDidLogin(getAccountName());
					 nativeOnEndLogin();
				 }
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Suspension is ignored; no callback is sent to native code.
	 */
	public void onConnectionSuspended(int cause) {
		
	}

}
