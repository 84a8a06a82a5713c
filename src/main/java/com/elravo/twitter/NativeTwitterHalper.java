/*
 * Static methods that each forward one call, unchanged, to the Twitter helper returned by the
 * shared Cocos2dxActivityExtension's getTwitter(). The int delegate arguments are indices that the
 * helper later passes back through the native callbacks of its delegate objects.
 */
package com.elravo.twitter;

import com.elravo.lib.Cocos2dxActivityExtension;

public class NativeTwitterHalper 
{
	public static void nativeInitWithSessionDelegate(String aKey, String aSecret, int aDelegate)
	{
		Cocos2dxActivityExtension.shared().getTwitter().initWithSessionDelegate(aKey, aSecret, aDelegate);
	}
	
	public static void nativeAutorizate()
	{
		Cocos2dxActivityExtension.shared().getTwitter().authorize();
	}
	
	public static void nativeLogout()
	{
		Cocos2dxActivityExtension.shared().getTwitter().logout();
	}
	
	public static String nativeGetToken()
	{
		return Cocos2dxActivityExtension.shared().getTwitter().getToken();
	}
	
	/**
	 * Returns 1 when the stored login flag is set and 0 otherwise.
	 */
	public static int nativeIsSessionValid()
	{
		return Cocos2dxActivityExtension.shared().getTwitter().isSessionValid();
	}
	
	public static void nativeDoMeRequest(int aDelegate)
	{
		Cocos2dxActivityExtension.shared().getTwitter().doMeRequest(aDelegate);
	}
	
	public static void nativePostMessage(String aMessage, int aDelegate)
	{
		Cocos2dxActivityExtension.shared().getTwitter().postMessage(aMessage, aDelegate);
	}

	/**
	 * w and h let the helper rebuild a bitmap from the raw bytes.
	 */
	public static void nativePostPhoto(byte[] aPhotoByte, int aDelegate, int w, int h)
	{
		Cocos2dxActivityExtension.shared().getTwitter().postPhoto(aPhotoByte, aDelegate, w, h);
	}
	
}
