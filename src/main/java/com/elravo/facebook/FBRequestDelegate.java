/*
 * Forwards Graph request outcomes to native code, each tagged with a delegate id and a request id
 * set before the request runs. onComplete parses the response body and sends it back as JSON text,
 * and redirects a parse failure or error body to onFacebookError. Every failure callback sends the
 * exception message through nativeFbRequestOnFail. Each result is queued on the GL view as an
 * FBRunnable.
 */
package com.elravo.facebook;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.elravo.lib.Cocos2dxActivityExtension;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class FBRequestDelegate implements AsyncFacebookRunner.RequestListener {

	private int mIdDelegate;
	/**
	 * Paired with mIdDelegate in every callback. Both ids default to 0 when their setters are
	 * never called.
	 */
	private int mIdRequest;

	public void setDelegate(int aDelegate) {
		mIdDelegate = aDelegate;

	}

	public void setIdRequest(int aIdRequest) {
		mIdRequest = aIdRequest;
	}

	@Override
	public void onComplete(final String response, final Object state) {
		
		FBRunnable runner = new FBRunnable() 
		{
			@Override
			public void run() 
			{
				// mIntParams holds {delegate, request}, but the native call takes the request id
				// first. Example: delegate 7 and request 3 call nativeFbRequestOnComplete(3, 7,
				// json).
				nativeFbRequestOnComplete(mIntParams[1], mIntParams[0], mStringParams[0]);
			}
		};

		final String[] args = new String[1];
		try 
		{
			// An error body or a failed parse goes to onFacebookError. On success the JSON is
			// re-serialized, not passed through verbatim.
			JSONObject json = Util.parseJson(response);
			args[0] = json.toString();
		} catch (Exception e) 
		{
			e.printStackTrace();
			onFacebookError(new FacebookError(e.getMessage()), state);
			// Returning here stops this listener from also queueing a completion after the failure
			// has been reported.
			return;
		}
		int[] intParam = {mIdDelegate,mIdRequest};
		runner.setIntParams(intParam);
		runner.setStringParams(args);
		Cocos2dxActivityExtension.shared().getGlView().queueEvent(runner);
	}

	@Override
	public void onIOException(final IOException e, final Object state) {

		FBRunnable runner = new FBRunnable() 
		{
			@Override
			public void run() 
			{
				nativeFbRequestOnFail(mIntParams[1], mIntParams[0], mStringParams[0]);
			}
		};

		final String[] args = new String[1];
		// getMessage can be null, in which case a null string reaches native code.
		args[0] = e.getMessage();
		
		int[] intParam = {mIdDelegate,mIdRequest};
		
		runner.setIntParams(intParam);
		runner.setStringParams(args);
		Cocos2dxActivityExtension.shared().getGlView().queueEvent(runner);
	}

	@Override
	public void onFileNotFoundException(final FileNotFoundException e, final Object state) {

		FBRunnable runner = new FBRunnable() 
		{
			@Override
			public void run() 
			{
				nativeFbRequestOnFail(mIntParams[1], mIntParams[0], mStringParams[0]);
			}
		};

		final String[] args = new String[1];
		args[0] = e.getMessage();
		
		int[] intParam = {mIdDelegate,mIdRequest};
		
		runner.setIntParams(intParam);
		runner.setStringParams(args);
		Cocos2dxActivityExtension.shared().getGlView().queueEvent(runner);
	}

	@Override
	public void onMalformedURLException(final MalformedURLException e,
			final Object arg0) {

		FBRunnable runner = new FBRunnable() 
		{
			@Override
			public void run() 
			{
				nativeFbRequestOnFail(mIntParams[1], mIntParams[0], mStringParams[0]);
			}
		};

		final String[] args = new String[1];
		args[0] = e.getMessage();
		// The state argument is ignored by every callback here; only the two ids identify the
		// request to native code.
		int[] intParam = {mIdDelegate,mIdRequest};
		runner.setIntParams(intParam);
		runner.setStringParams(args);
		Cocos2dxActivityExtension.shared().getGlView().queueEvent(runner);

	}

	@Override
	public void onFacebookError(final FacebookError e, final Object state) {

		FBRunnable runner = new FBRunnable() 
		{
			@Override
			public void run() 
			{
				nativeFbRequestOnFail(mIntParams[1], mIntParams[0], mStringParams[0]);
			}
		};

		final String[] args = new String[1];
		args[0] = e.getMessage();
		int[] intParam = {mIdDelegate,mIdRequest};
		runner.setIntParams(intParam);
		runner.setStringParams(args);
		Cocos2dxActivityExtension.shared().getGlView().queueEvent(runner);
	}

	public static native void nativeFbRequestOnComplete(int aIdRequest,
			int aIdDelegate, String data);

	public static native void nativeFbRequestOnFail(int aIdRequest,
			int aIdDelegate, String error);
}
