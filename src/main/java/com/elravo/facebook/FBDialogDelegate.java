/*
 * Turns WebDialog completion results into native callbacks tagged with a delegate id. onComplete
 * sorts the outcome: a cancellation goes to onCancel, any other error goes to onFacebookError with
 * a fixed message, and success flattens the result Bundle into a string array. Each path fills an
 * FBRunnable with the id and any strings and queues it on the GL view. The native method then runs
 * from that queue rather than from the dialog callback.
 */
package com.elravo.facebook;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.android.DialogError;
import com.facebook.widget.WebDialog;
import com.elravo.lib.Cocos2dxActivityExtension;

import java.util.Set;

public class FBDialogDelegate implements WebDialog.OnCompleteListener {
	
	/**
	 * Id passed to every native callback. Set it through setDelegate before the dialog reports;
	 * otherwise it stays 0.
	 */
	private int  mIdDelegate;


	void setDelegate(int aDelegate)
	{
		mIdDelegate = aDelegate;
	}
	@Override
	public void onComplete(Bundle values,FacebookException error) {
		
		if (error != null) {
		    if (error instanceof FacebookOperationCanceledException) {
		         onCancel();
		    } else {
		        onFacebookError("some error");
		    }
		} else {
			 FBRunnable runner = new FBRunnable() {
				@Override
				public void run() 
				{
					// mStringParams and mIntParams are read only when the queued event runs, so
					// both setters below must be called before queueEvent.
					nativeFbDidComplete(mStringParams,mIntParams[0]);
				}
			};
			// flattened as key, value, key, value, ...
			String[] params = new String[values.size()*2];
			int curentParamNumber = 0;
			Set<String> setValues  = values.keySet();

			for (int i = 0; i <setValues.size(); i++)
			{
				String key = (String) setValues.toArray()[i];
				// A key mapped to null throws NullPointerException here. Example: a Bundle holding
				// post_id=12 gives params {"post_id", "12"}.
				String val = values.get(key).toString();
				params[curentParamNumber] = key;
				params[curentParamNumber+1] = val;
				curentParamNumber+=2;
			} 
			int[] intParams = {mIdDelegate};
			runner.setIntParams(intParams);
			runner.setStringParams(params);
			Cocos2dxActivityExtension.shared().getGlView().queueEvent(runner);
		}
	}

	public void onFacebookError(String e) 
	{
		FBRunnable runner = new FBRunnable() 
		{
			@Override
			public void run() 
			{
				nativeFbDialogOnFail(mStringParams[0], mIntParams[0]);
			}
		};
		String[] params = {e};
		int[] intParams = {mIdDelegate};
		runner.setIntParams(intParams);
		runner.setStringParams(params);
		Cocos2dxActivityExtension.shared().getGlView().queueEvent(runner);
    }
	
	public void onError(DialogError e) 
	{
		FBRunnable runner = new FBRunnable() 
		{
			@Override
			public void run() 
			{
			}
		};
		String[] params = {e.getMessage()};
		int[] intParams = {mIdDelegate};
		runner.setIntParams(intParams);
		runner.setStringParams(params);
		Cocos2dxActivityExtension.shared().getGlView().queueEvent(runner);
    }
	
	public void onCancel() 
	{
		FBRunnable runner = new FBRunnable() 
		{
			@Override
			public void run() 
			{
				nativeFbDialogOnCancel(mIntParams[0]);
			}
		};
		int[] intParams = {mIdDelegate};
		runner.setIntParams(intParams);
		Cocos2dxActivityExtension.shared().getGlView().queueEvent(runner);
    }

	native void nativeFbDidComplete(String[] Params,int aId);
	native void nativeFbDialogOnFail(String errorString,int aId);
	native void nativeFbDialogOnCancel(int aId);
}
