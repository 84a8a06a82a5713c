/*
 * Sends login, login failure and logout events to native code under one index, and posts each call
 * to the GL thread.
 */
package com.elravo.twitter;

import com.elravo.lib.Cocos2dxActivityExtension;

public class TwitterSessionDelegate 
{	
    private int mNativeIndex = -1;
    
    TwitterSessionDelegate(int aNativeIndexDelegate)
    {
    	this.mNativeIndex = aNativeIndexDelegate;
	}
    
    public void onDidLogin()
    {
    	Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable()
    	{
			@Override
			public void run() 
			{
				nativeTwDidLogin(mNativeIndex);
			}
		});
    }

    public void onDidError()
    {
    	Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable()
    	{
			@Override
			public void run() 
			{
				// The only reason ever sent is 0.
				nativeTwDidNotLogin(mNativeIndex, 0);
			}
		});
    }

    /**
     * Only the index is passed to nativeTwDidLogout.
     */
    public void onDidLogout(int aCancel)
    {
    	Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable()
    	{
			@Override
			public void run() 
			{
				nativeTwDidLogout(mNativeIndex);
			}
		});
    }
    
    
    static native void nativeTwDidLogin(int index);
    static native void nativeTwDidNotLogin(int index, int reason);
    static native void nativeTwDidLogout(int index);

}
