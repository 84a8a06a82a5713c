/*
 * Handles OAuth login and posting for one Twitter account through twitter4j, with the login state
 * kept in shared preferences. initWithSessionDelegate has to run first, because it stores the
 * consumer credentials and builds the static mTwitter client that every other method uses.
 * authorize gets a request token and opens its authentication URL in a browser. onCreate later
 * reads the callback URI from the activity's intent, trades the verifier for an access token and
 * saves it. Messages are posted by an AsyncTask and photos by one worker thread, and results reach
 * native code through delegate objects.
 */
package com.elravo.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.elravo.lib.Cocos2dxActivityExtension;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterHalper
{	
	
    // Twitter oauth urls
    static final String URL_TWITTER_AUTH = "auth_url";
    /**
     * This is the query parameter that onCreate reads from the callback URI.
     */
    static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
    static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";
    static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
    /**
     * This is the boolean login flag. isTwitterLoggedInAlready reads it with a default of false,
     * onCreate sets it to true, and logout sets it to false.
     */
    static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
    static final String PREF_KEY_OAUTH2_TOKEN = "oauth_token";
    static final String PREF_KEY_OAUTH2_TOKEN_TYPE = "oauth_token_type";    
    /**
     * authorize passes this URL when it requests a token, and onCreate only accepts intent data
     * that starts with it.
     */
    static final String TWITTER_CALLBACK_URL = "oauth://maritimekingdom";
    
    /**
     * initWithSessionDelegate overwrites these with the caller's key and secret before it builds
     * mTwitter.
     */
    static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    static String PREFERENCE_NAME = "twitter_oauth";
    // Twitter
    public static Twitter mTwitter = null;
    /**
     * This is static so that the TWPhotoRunnable worker can reset it.
     */
    public static Thread photoThread = null;
	/**
	 * The request token is kept from authorize until onCreate uses it. onCreate always sets it
	 * back to null afterwards, and authorize reuses it only if it is still set.
	 */
	RequestToken requestToken = null;
	/**
	 * This is filled from preferences in initWithSessionDelegate or from the token exchange in
	 * onCreate, and doMeRequest reads its user id.
	 */
	AccessToken accessToken = null;
	
	private Activity mActivity = null;
	private SharedPreferences mSharedPreferences = null;
	private TwitterSessionDelegate mSessionDelegate = null;
	
	public TwitterHalper(Activity aActivity)
	{
		this.mActivity = aActivity;
    	// Stored in "MyPref", not under PREFERENCE_NAME.
    	this.mSharedPreferences = this.mActivity.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}
	
	/**
	 * Each call replaces the session delegate and rebuilds mTwitter. An exception is only printed,
	 * so mTwitter keeps whatever value it had before.
	 */
	void initWithSessionDelegate(String aKey, String aSecret, int aDelegate)
	{
		TwitterHalper.TWITTER_CONSUMER_KEY = aKey;
		TwitterHalper.TWITTER_CONSUMER_SECRET = aSecret;
		mSessionDelegate = new TwitterSessionDelegate(aDelegate);
    	try
    	{
	        // When the flag is set, the saved token and secret are read with "" as the default.
	        if(isTwitterLoggedInAlready())
	        {
	        	String access_token = mSharedPreferences.getString(PREF_KEY_OAUTH_TOKEN, "");
	        	String access_token_secret = mSharedPreferences.getString(PREF_KEY_OAUTH_SECRET, "");
	        	accessToken = new AccessToken(access_token,access_token_secret);
	        	ConfigurationBuilder builder = new ConfigurationBuilder();
	    		builder.setDebugEnabled(true);
	    		builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
	    		builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);
	    		builder.setOAuthAccessToken(accessToken.getToken());
	    		builder.setOAuthAccessTokenSecret(accessToken.getTokenSecret());
	    		builder.setApplicationOnlyAuthEnabled(false);
	    		Configuration configuration = builder.build();
	    		TwitterFactory factory = new TwitterFactory(configuration);
	    		mTwitter = factory.getInstance();
	        }
	        else
	        {
	        	// Without a saved login only the consumer credentials are set, and an access token
	        	// is obtained later through authorize and onCreate.
	        	ConfigurationBuilder builder = new ConfigurationBuilder();
	    		builder.setDebugEnabled(true);
	    		builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
	    		builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);
	    		Configuration configuration = builder.build();
	    		TwitterFactory factory = new TwitterFactory(configuration);
	    		mTwitter = factory.getInstance();
	        }
    	}
    	catch(Exception e)
        {
    		e.printStackTrace();
        }
	}
	
	
	/**
	 * commit writes the cleared token and the false flag before the client drops its token. Any
	 * exception, for example when mTwitter is still null, is printed and the delegate is not told.
	 */
	public void logout()
	{
		try
		{
			// Clear the shared preferences
            SharedPreferences.Editor e = mSharedPreferences.edit();
            e.remove(PREF_KEY_OAUTH_TOKEN);
            e.remove(PREF_KEY_OAUTH_SECRET);
            e.putBoolean(PREF_KEY_TWITTER_LOGIN, false);
            e.commit();
            mTwitter.setOAuthAccessToken(null);
            mSessionDelegate.onDidLogout(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Does nothing when the stored flag says the user is logged in. Fetching the request token is
	 * a network call made on the caller's thread, and only opening the browser is posted to the UI
	 * thread.
	 */
	public void authorize()
	{
		try
		{
            // Check if already logged in
            if (!isTwitterLoggedInAlready()) 
            {
            	// Try to get data from Oauth
            	if(requestToken == null) requestToken = this.mTwitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
	            try
	            {
		            mActivity.runOnUiThread(new Runnable()
		            {
						@Override
						public void run() 
						{
							// This is a VIEW intent on the authentication URL. The callback comes
							// back through TWITTER_CALLBACK_URL as intent data, which onCreate
							// handles.
							mActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(requestToken.getAuthenticationURL())));
						}
		            });
	            }
	            catch (Exception e)
	            {
	            	e.printStackTrace();            	
	            }
            } 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the stored flag is checked, and no request is made to Twitter.
	 */
	private boolean isTwitterLoggedInAlready() 
	{
	    return mSharedPreferences.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
	}
	
	public int isSessionValid()
	{
		int res = 0;
		Boolean is_open = isTwitterLoggedInAlready();
		if(is_open) res = 1;
		return res;
	}
	
	/**
	 * Fetches the user for the stored access token's id on the caller's thread. On success it
	 * answers with JSON holding id as a string, name, and empty first_name and last_name. Any
	 * exception goes to onDidFailRequest with its message.
	 */
	public void doMeRequest(int aDelegate)
	{
		try
		{
			long userID = accessToken.getUserId();
			User user = mTwitter.showUser(userID);
			JSONObject json = new JSONObject();
			json.put("id", String.valueOf(user.getId()));
			json.put("name", user.getName());
			json.put("first_name", "");
			json.put("last_name", "");
			new TwitterRequestDelegate(aDelegate).onComplateRequest(json);
		}
		catch(Exception e)
		{
			new TwitterRequestDelegate(aDelegate).onDidFailRequest(e.getMessage());
		}	
	}
		
	
	/**
	 * Runs on the GL thread. The token exchange happens only when no login is stored and the
	 * intent data starts with the callback URL.
	 */
	public void onCreate() 
	{
		Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable()
		{
			public void run()
			{	
				if (!isTwitterLoggedInAlready()) 
		        {
		            Uri uri = mActivity.getIntent().getData();
		            if (uri != null && uri.toString().startsWith(TWITTER_CALLBACK_URL)) 
		            {
		                // oAuth verifier
		                String verifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);
		            	try 
		                {
		                    // Get the access token
		                    accessToken = mTwitter.getOAuthAccessToken(requestToken, verifier);

		                    // Shared Preferences
		                    SharedPreferences.Editor e = mSharedPreferences.edit();
		                    // After getting access token, access token secret
		                    // store them in application preferences
		                    e.putString(PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
		                    e.putString(PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
		                    // Store login status - true
		                    e.putBoolean(PREF_KEY_TWITTER_LOGIN, true);
		                    e.commit(); // save changes
		                    // The delegate is called after commit, so isSessionValid already
		                    // returns 1 when native code reacts.
		                    mSessionDelegate.onDidLogin();
		                } 
		                catch (Exception e) 
		                {
							// A failed exchange sends nativeTwDidNotLogin with reason 0 and leaves
							// the stored flag false.
							mSessionDelegate.onDidError();
							Log.e("Twitter Login Error", "> " + e.getMessage());
						}
		            }
		        }
				// requestToken is cleared in every case, so the next authorize fetches a new one.
				requestToken = null;
			}
		});
	}
	
	/**
	 * Returns "" when no login is stored or when mTwitter cannot give its access token. Otherwise
	 * it returns the token string from the client, not from preferences.
	 */
	public String getToken()
	{
		if(this.isSessionValid() == 1)
		{
			try 
			{
				AccessToken accessToken = mTwitter.getOAuthAccessToken();
				return accessToken.getToken();
			} catch (TwitterException e) 
			{
				e.printStackTrace();
			}
		}
		return "";
	}
	
	/**
	 * Each call makes a new AsyncTask, and the delegate index must be set before execute.
	 */
	public void postMessage(String aMessage, int aDelegate)
	{
		updateTwitterStatus updateTwitterStatus = new updateTwitterStatus();
		updateTwitterStatus.mDelegate = aDelegate;
        // Call to update status
        updateTwitterStatus.execute(aMessage);
	}

	/**
	 * Only one upload runs at a time. A request made while photoThread is set is dropped, and its
	 * delegate gets no callback.
	 */
	public void postPhoto(byte[] aPhotoByte, int aDelegate, int w, int h)
	{
		if(photoThread == null)
		{
			try
			{
				TWPhotoRunnable r = new TWPhotoRunnable();
				r.aPhotoByte = aPhotoByte;
				r.aDelegate = aDelegate;
				r.w = w;
				r.h = h;
				photoThread = new Thread(r);
				photoThread.start();
			}
			catch(Exception e)
			{
		    	e.printStackTrace();	
		    }
		}
	}

	/**
	 * doInBackground returns the TwitterException's message, or null on success; onPostExecute
	 * reports the failure or the completion to the delegate.
	 */
	private class updateTwitterStatus extends AsyncTask<String, String, String> 
	{
		/**
		 * This is the native delegate index that onPostExecute reports to.
		 */
		public int mDelegate;
        /**
         * Before starting background thread
         * */
        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
        }

        /**
         * args[0] is the status text. The method returns null on success and the exception message
         * on failure.
         */
        protected String doInBackground(String... args) 
        {
            Log.d("Tweet Text", "> " + args[0]);
            String status = args[0];
            try 
            {
                twitter4j.Status response = mTwitter.updateStatus(status);
                Log.d("Status", "> " + response.getText());
            } 
            catch (TwitterException e) 
            {
            	// Error in updating status
                Log.d("Twitter Update Error", e.getMessage());
                return e.getMessage();
            }
            return null;
        }

		@Override
		protected void onPostExecute(String error) 
		{
            // onPostExecute runs on the UI thread, and each delegate then posts its callback to
            // the GL thread.
            if (error != null) new TwitterRequestDelegate(mDelegate).onDidFailRequest(error);
            else new TwitterRequestDelegate(mDelegate).onComplateRequest(null);
		}

    }	  
	
}
