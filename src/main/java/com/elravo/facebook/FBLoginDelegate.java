/*
 * Relays login dialog results to native code, each tagged with the id from setDelegate. Success
 * calls nativeFbDidLogin, while a Facebook error and a dialog error both call nativeFbDidNotLogin
 * with 0 as the first argument. The result Bundle and the error details are not forwarded. Every
 * call is queued on the GL view as an FBRunnable.
 */
package com.elravo.facebook;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.elravo.lib.Cocos2dxActivityExtension;

public class FBLoginDelegate implements Facebook.DialogListener {

	private int  mIdDelegate;


	void setDelegate(int aDelegate) {
		mIdDelegate = aDelegate;
	}

	@Override
	public void onComplete(Bundle values) {

		FBRunnable runner = new FBRunnable() {
			@Override
			public void run() {
				nativeFbDidLogin(mIntParams[0]);
			}
		};
		// The id is copied into the runnable now, so a later setDelegate does not change an event
		// that is already queued.
		int[] intParam = { mIdDelegate };
		
		runner.setIntParams(intParam);
		Cocos2dxActivityExtension.shared().getGlView().queueEvent(runner);
	}

	@Override
	public void onFacebookError(FacebookError e) {

		FBRunnable runner = new FBRunnable() {
			@Override
			public void run() {
				nativeFbDidNotLogin(0, mIntParams[0]);
			}
		};
		int[] intParam = { mIdDelegate };
		
		runner.setIntParams(intParam);
		Cocos2dxActivityExtension.shared().getGlView().queueEvent(runner);
	}

	@Override
	public void onError(DialogError e) {

		FBRunnable runner = new FBRunnable() {
			@Override
			public void run() {
				// Same outcome as onFacebookError, so native code cannot tell the two failures
				// apart.
				nativeFbDidNotLogin(0, mIntParams[0]);
			}
		};
		int[] intParam = { mIdDelegate };
		
		runner.setIntParams(intParam);
		Cocos2dxActivityExtension.shared().getGlView().queueEvent(runner);
	}

	@Override
	public void onCancel() {

		FBRunnable runner = new FBRunnable() {
			@Override
			public void run() {}
		};
		
		int[] intParam = { mIdDelegate };
		runner.setIntParams(intParam);
		Cocos2dxActivityExtension.shared().getGlView().queueEvent(runner);
	}

	static native void nativeFbDidLogin(int aId);

	static native void nativeFbDidNotLogin(int cancelled, int aId);

	static native void nativeFbDidLogout(int aId);

	static native void nativeFbSessionInvalidated(int aId);
}
