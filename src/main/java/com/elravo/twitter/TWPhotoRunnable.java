package com.elravo.twitter;

import android.graphics.Bitmap;

import com.elravo.lib.Cocos2dxActivityExtension;
import com.elravo.lib.JNIHelperExtension;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import twitter4j.StatusUpdate;

/**
 * Uploads one photo on a worker thread and answers its delegate. photoThread is cleared on both
 * success and failure, because postPhoto ignores new requests while it is set.
 */
public class TWPhotoRunnable implements Runnable 
{
	public Cocos2dxActivityExtension mActivity;
	public byte[] aPhotoByte;
	public int aDelegate;
	public int w;
	public int h;
	public void run()
	{
		try
		{
			Bitmap bitmap = JNIHelperExtension.getBitmapFromCppByteArray(aPhotoByte, w, h);
			// The PNG goes to a cache file because the status media is attached from a File.
			File f = new File(Cocos2dxActivityExtension.shared().getCacheDir(), "test.png");
			f.createNewFile();
			//Convert bitmap to byte array
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			byte[] bitmapdata = bos.toByteArray();
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(bitmapdata);
			fos.close();
			StatusUpdate status = new StatusUpdate("#MaritimeKingdom");
			status.setMedia(f);				
			TwitterHalper.mTwitter.updateStatus(status);
			f.delete();
			TwitterHalper.photoThread = null;
			new TwitterRequestDelegate(aDelegate).onComplateRequest(null);
		}
		catch(Exception e)
		{
	    	e.printStackTrace();
	    	TwitterHalper.photoThread = null;
	    	new TwitterRequestDelegate(aDelegate).onDidFailRequest(e.getMessage());
	    }
	}
}
