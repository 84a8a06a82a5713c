/*
 * Connects native game code to the Facebook SDK for login sessions, request and feed dialogs,
 * graph and REST requests, photo posts and app event logging. Calls that touch SDK UI or start
 * requests are posted to the activity's UI thread, and login results are handed back to native
 * code on the GL thread. Login state is shared through the SDK's active session: a cached token is
 * restored at init, and authorize swaps in a new session while keeping the old one to put back if
 * login closes. Parameters arrive as JSON text and are flattened by toBundle, and request results
 * come back through answer as JSON text. initWithSessionDelegate must run first, because it sets
 * the app id and the native delegate handle that later calls use.
 */
package com.elravo.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;
import com.facebook.widget.WebDialog;
import com.elravo.lib.Cocos2dxActivityExtension;
import com.elravo.lib.Device;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {
	/**
	 * authorize passes this flag to each open request through setIsLegacy.
	 */
	public static boolean IsLegacy = false;
	/**
	 * While true, postPhoto drops new photos without calling any delegate.
	 */
	public static Boolean isActiveSendPhoto = false;
	
	private Facebook mFacebook = null;
    private Cocos2dxActivityExtension mActivity = null;
    private String mAppId;
    /**
     * Native handle for login results, set by initWithSessionDelegate and used by authorize and
     * logout.
     */
    private int mSessionDelegate;
    /**
     * Pre-incremented for each request, so the first id handed out is 1.
     */
    private int mRequestCounter = 0;

    public FacebookHelper(Cocos2dxActivityExtension aActivity) {
        mActivity = aActivity;
    }

    public Facebook getFacebook(){
        return mFacebook;
    }
    
	/**
	 * Set from the cached session at init and after each successful login; getToken reads the
	 * active session instead of this field.
	 */
	private volatile String token = "";
	/**
	 * The session that was active before authorize replaced it, put back if the new session
	 * closes.
	 */
	private volatile Session lastSession;
	/**
	 * Builds a session backed by the shared-preferences token cache. Only when a cached token was
	 * loaded (CREATED_TOKEN_LOADED) does that session become active and reopen for publish with
	 * the permissions it already holds. With no cached token, nothing is opened and native code
	 * gets no callback.
	 */
	public void initWithSessionDelegate(String aAppId, int aDelegate) {
		try{
	        mAppId = aAppId;
	        mSessionDelegate = aDelegate;
	        Session s = new Session.Builder(mActivity).setApplicationId(mAppId).setTokenCachingStrategy(new SharedPreferencesTokenCachingStrategy(mActivity)).build();
	    	if (s.getState().equals(SessionState.CREATED_TOKEN_LOADED))
	    	{
	    		final FBLoginDelegate delegate = new FBLoginDelegate();
	    		delegate.setDelegate(mSessionDelegate);
				token = s.getAccessToken();
				Session.setActiveSession(s);
				List<String> permissions = s.getPermissions();
				Session.StatusCallback statusCallback = new Session.StatusCallback()
				{
					// The restore outcome is not reported, so native code learns the state through
					// isSessionValid.
					@Override
					public void call(Session session, SessionState state, Exception exception) 
					{
				    }
				};
				Session.OpenRequest openRequest = new Session.OpenRequest(mActivity).setCallback(statusCallback);
				openRequest.setPermissions(permissions);
				s.openForPublish(openRequest);
	    	} 
    	}
        catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Forwards the result to the active session so that a login started by openForPublish, which
	 * may run in another activity, can complete.
	 */
	public void onActivityResult(Activity activity,final int requestCode, final int resultCode, final Intent data)
	{
		Session session = Session.getActiveSession();
		if (session != null)
		{
			session.onActivityResult(activity, requestCode, resultCode, data);
		}				
	}
	
	/**
	 * Time in milliseconds of the last authorize call that was acted on.
	 */
	private long lastConnectTime = 0;
    /**
     * Opens a fresh publish session with the given permissions on the UI thread. The outcome
     * reaches the native delegate later, never as a return value.
     */
    public void authorize(final String[] aPermissions) {
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	final FBLoginDelegate delegate = new FBLoginDelegate();
                    delegate.setDelegate(mSessionDelegate);
					Session s = new Session.Builder(mActivity).setApplicationId(mAppId).setTokenCachingStrategy(new SharedPreferencesTokenCachingStrategy(mActivity)).build();
					// Calls less than 2000 ms apart are ignored. For example, a call at t=10000 is
					// acted on, one at 11500 is skipped (1500 < 2000), and one at 12000 is acted
					// on. A skipped call still builds a session but never uses it.
					if (System.currentTimeMillis() - lastConnectTime >= 2000)
					{
						lastConnectTime = System.currentTimeMillis();
						lastSession = Session.getActiveSession();
						Session.setActiveSession(s);
						
						Session.StatusCallback statusCallback = new Session.StatusCallback()
						{
							@Override
							public void call(Session session, SessionState state, Exception exception) 
							{
						        // The callback removes itself in both branches, so later state
						        // changes on this session do not notify native code twice.
						        if (state.isOpened()) 
						        {
									token = session.getAccessToken();
									session.removeCallback(this);
									Cocos2dxActivityExtension.shared().runOnGLThread(
								   	        new Runnable() { 
								   				public void run() { 
								   					delegate.onComplete(null); 
								   				} 
								   			});
						        }
						        else if (state.isClosed()) 
						        {
									session.removeCallback(this);
									// If no session was active before, this leaves the active
									// session null.
									Session.setActiveSession(lastSession);
									Cocos2dxActivityExtension.shared().runOnGLThread(
							   	        new Runnable() { 
							   				public void run() { 
							   					delegate.onError(null); 
							   				} 
							   			});
						        }
						    }
						};
						
						Session.OpenRequest openRequest = new Session.OpenRequest(mActivity).setPermissions(aPermissions).setCallback(statusCallback);
						openRequest.setIsLegacy(IsLegacy);
						s.openForPublish(openRequest);
					}
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no active session the call throws inside the try, and native code gets no logout
     * notice.
     */
    public void logout() {
        try {
        	Session.getActiveSession().closeAndClearTokenInformation();
        	FBLoginDelegate.nativeFbDidLogout(mSessionDelegate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getToken(){
        // With no active session this throws, and nothing here catches it.
        return Session.getActiveSession().getAccessToken();
    }
    
    public int isSessionValid(){
        Boolean res = false;
        try{
        	// A null session throws here and is caught, which gives 0.
        	res = Session.getActiveSession().getState().isOpened();
        }
        catch (Exception e){
        	e.printStackTrace();
        }
        return res == false ? 0 : 1;
    }
    
    /**
     * Shows the requests dialog with no parameters; the delegate receives the outcome as the
     * dialog's completion listener.
     */
    public void dialog(final String aDialog, final int aDelegate){
        try{
            final FBDialogDelegate delegate = new FBDialogDelegate();
            delegate.setDelegate(aDelegate);
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    WebDialog requestsDialog = ( new WebDialog.RequestsDialogBuilder(Cocos2dxActivityExtension.shared(),
                    Session.getActiveSession())).setOnCompleteListener(delegate).build(); 
                    requestsDialog.show();
            }});
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    
	/**
	 * Posts an Open Graph action whose type is the fixed prefix joined with the "action_name"
	 * parameter. Its property named by "object_name" is set to "url". aParams is parsed on the
	 * caller's thread, so malformed JSON is caught here before anything is posted, and the
	 * delegate gets no call.
	 */
	public void postOGObject(final String aGraphPath, final String aParams, final int aDelegate){
		try{
	        final FBRequestDelegate delegate = new FBRequestDelegate();
	        delegate.setDelegate(aDelegate);	        
	        final Bundle param = toBundle(aParams);
			Cocos2dxActivityExtension.shared().runOnUiThread(new Runnable(){
	                @Override
	                public void run(){
	                    try{
	        				OpenGraphAction action_object = OpenGraphAction.Factory
	                				  .createForPost( "maritime-kingdom:" + param.getString("action_name"));
	                				// Set the properties
	                				action_object.setProperty( param.getString("object_name"), param.getString("url") );
	                				action_object.setProperty( "fb:explicitly_shared", "true" );
	        						
	                				// Create a new action request
	                				Request request = Request.newPostOpenGraphActionRequest(Session.getActiveSession(), action_object,
	                						answer(delegate));

	        						// Run the request
	        						request.executeAsync();
	    						} 
	    						catch (Exception e) {
	    							e.printStackTrace();
	    						}
	    					}});
		} 
		catch (Exception e){
			e.printStackTrace();
		}
	}
    
    /**
     * aParams is flattened into a string Bundle and passed to the dialog builder. Only
     * "apprequests" and "feed" build a dialog; any other name fails the delegate.
     */
    public void dialog(final String aDialog,final String aParams, final int aDelegate){
        try{
            final FBDialogDelegate delegate = new FBDialogDelegate();
            delegate.setDelegate(aDelegate);
            
            // Parsed before posting, so bad JSON throws into the catch below and the delegate is
            // never called.
            final Bundle param = toBundle(aParams);
            
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    WebDialog requestsDialog = null;
                    if (aDialog.equals("apprequests")){
                        requestsDialog = ( new WebDialog.RequestsDialogBuilder(Cocos2dxActivityExtension.shared(),
                        Session.getActiveSession(), param)).setOnCompleteListener(delegate).build();
                    }
                    else if (aDialog.equals("feed")){
                    	
                    	WebDialog.FeedDialogBuilder evBuilder = 
                    		new WebDialog.FeedDialogBuilder(
                    				Cocos2dxActivityExtension.shared(),
		                            Session.getActiveSession(),
		                            param);
                        requestsDialog = evBuilder.setOnCompleteListener(delegate).build();					
                    }
					  
                    if (requestsDialog != null) requestsDialog.show();
                    else delegate.onFacebookError("no dialog " + aDialog);
            }});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
	/**
	 * Returns the incremented counter right away, before the request runs. The delegate later
	 * receives the response graph object as JSON text, with that id. If reading the response
	 * throws, the delegate gets no call.
	 */
	public int requestWithGraphPath(final String aGraphPath, final int aDelegate){
		// The id is taken on the caller's thread and returned even if posting the request fails.
		final int idRequest = ++mRequestCounter;

		try{
		    mActivity.runOnUiThread(new Runnable(){
		        @Override
		        public void run(){
		        	final FBRequestDelegate listener = new FBRequestDelegate();
		            listener.setDelegate(aDelegate);
		            listener.setIdRequest(idRequest);
		            // No parameters are sent, and the SDK issues this request as a GET.
		            Request request = Request.newGraphPathRequest(Session.getActiveSession(), aGraphPath, answer(listener));  
		            request.executeAsync();
            }});
		}
		catch (Exception e){
		    e.printStackTrace();
        }
		return idRequest;
	}
	
    /**
     * Lets only one upload run at a time. Calls made while the flag is set are dropped without a
     * delegate call.
     */
    public void postPhoto(final byte[] aPhotoByte,final int aDelegate,final int width,final int height){
    	if (isActiveSendPhoto == false)
    	{
	    	isActiveSendPhoto = true;
	    	FBPhotoRunnable r = new FBPhotoRunnable();
	        r.aPhotoByte = aPhotoByte;
	        r.aDelegate = aDelegate;
	        r.w = width;
	        r.h = height;
	        r.mActivity = mActivity;
	        mActivity.runOnUiThread(r);
    	}
    }
    
    public int requestWithGraphPath(String aGraphPath, String aParams, String aHttpMethod, int aDelegate) {   
        return request(aGraphPath, false, aParams, aHttpMethod, aDelegate);
    }       
    
    public int requestWithMethodName(String aMethodName, String aParams, String aHttpMethod, int aDelegate) {
        return request(aMethodName, true, aParams, aHttpMethod, aDelegate);
    }

	/**
	 * Runs a graph path request, or a REST method request when aRest, with aParams flattened into
	 * a string Bundle. Returns the incremented counter, which the delegate's
	 * answer carries.
	 */
	private int request(final String aPath, final boolean aRest, final String aParams, final String aHttpMethod, final int aDelegate) {
		final int idRequest = ++mRequestCounter;
		try{
			final FBRequestDelegate listener = new FBRequestDelegate();
			listener.setDelegate(aDelegate);
			listener.setIdRequest(idRequest);
			final Bundle param = toBundle(aParams);
			// aHttpMethod must match an enum name exactly, such as "GET", "POST" or "DELETE".
			// Other text throws here and is caught, so the id is still returned but no request
			// runs and the delegate gets nothing.
			final HttpMethod method = HttpMethod.valueOf(aHttpMethod);
			mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					Request request;
					// newRestRequest takes no callback, so it is attached separately.
					if (aRest) {
						request = Request.newRestRequest(Session.getActiveSession(), aPath, param, method);
						request.setCallback(answer(listener));
					} else {
						request = new Request(Session.getActiveSession(), aPath, param, method, answer(listener));
					}
					request.executeAsync();
			}});
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return idRequest;
	}

	/**
	 * aParams is a JSON object. Values go through getString, so numbers and nested objects are
	 * stored as their text form.
	 */
	private static Bundle toBundle(String aParams) throws JSONException, FacebookError {
		// Example: {"limit":10,"q":"x"} gives limit="10" and q="x". A malformed string throws to
		// the caller.
		final Bundle param = new Bundle();
		JSONObject json = Util.parseJson(aParams);
		for(Iterator<String> it_key = json.keys(); it_key.hasNext(); )
		{
			String key = it_key.next();
			String val = json.getString(key);
			param.putString(key,val);
		}
		return param;
	}

	/**
	 * Hands the response graph object to the delegate as JSON text. If reading the response
	 * throws, the delegate gets no call.
	 */
	private static Request.Callback answer(final FBRequestDelegate aListener) {
		return new Request.Callback() {
			public void onCompleted(Response response) 
			{
				try {
					// On a response without a graph object this dereferences null, which jumps to
					// the catch.
					GraphObject graph_obj = response.getGraphObject();
					JSONObject obj = graph_obj.getInnerJSONObject();
					String str = obj.toString();
					aListener.onComplete(str, null);
				} 
				catch (Exception e) {
					e.printStackTrace();
					// The catch does call the delegate, with a FacebookError carrying the
					// response's text form, so failures are still reported.
					aListener.onFacebookError(new FacebookError(response.toString()), null);
				}
			}
		};
	}
    
    /**
     * Maps event codes: 0 activates the app, 1 logs a level achieved with aJsonData parsed as a
     * number, 2 logs tutorial completion, and 3 logs a purchase. Any other code logs nothing.
     * Example for 3: {"price":0.99,"currencyCode":"USD"} gives BigDecimal 0.99 in USD. An unknown
     * currency code throws and is caught, so nothing is logged.
     */
    public void logEvent(final int aEvent, final String aJsonData){
    	Cocos2dxActivityExtension.shared().runOnUiThread(new Runnable() {
            @Override
            public void run(){
                try {
                  	AppEventsLogger logger = AppEventsLogger.newLogger(mActivity, mAppId);
             		String versionName = Device.getAppVersion();

             		// The app version is set on every call, before anything is logged.
             		Settings.setAppVersion(versionName);
                  	switch (aEvent)
                  	{   		
              		case 0:
              			AppEventsLogger.activateApp(mActivity, mAppId);
              			break;
              		case 1:
              			logger.logEvent("fb_mobile_level_achieved", Double.parseDouble(aJsonData));         			
              			break;
              		case 2:
              			logger.logEvent("fb_mobile_tutorial_completion");         			
              			break;
              		case 3:
              			JSONObject json = Util.parseJson(aJsonData);
              			double price = json.getDouble("price");
              			String currency = json.getString("currencyCode");
              			BigDecimal dec = BigDecimal.valueOf(price);
              			Currency cur = Currency.getInstance(currency);
              			logger.logPurchase(dec,  cur);
                  	}
                } 
	            catch (Exception e){
	                e.printStackTrace();
	            }
            }
        });
    }
}
