/*
 * Reports the result of one request to native code under the index it was built with. Each
 * callback is posted to the GL thread through runOnGLThread.
 */
package com.elravo.twitter;

import com.elravo.lib.Cocos2dxActivityExtension;

import org.json.JSONObject;

public class TwitterRequestDelegate 
{
    /**
     * The index is passed back so the native side can match the callback to its request.
     */
    private int mNativeIndex = -1;
    TwitterRequestDelegate(int aNativeIndexDelegate)
    {
    	this.mNativeIndex = aNativeIndexDelegate;
	}
    
    public void onComplateRequest(final JSONObject json)
    {
    	Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable()
    	{
			@Override
			public void run() 
			{
				// A null result, as from posting a message or a photo, is sent as "{}".
				if(json == null)
				{
					nativeTWRequestOnComplete(mNativeIndex, "{}");
				}
				else
				{
					nativeTWRequestOnComplete(mNativeIndex, json.toString());
				}
			}
		});
    }

    /**
     * The error text goes through nativeTWRequestOnFail with the same index.
     */
    public void onDidFailRequest(final String aError)
    {
    	Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable()
    	{
			@Override
			public void run() 
			{
				nativeTWRequestOnFail(mNativeIndex, aError);
			}
		});
    }
    
	static native void nativeTWRequestOnComplete(int index, String result);
	static native void nativeTWRequestOnFail(int index, String error);
}
