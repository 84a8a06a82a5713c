/*
 * Uploads a bitmap built from a raw byte array to the active session's me/photos edge. run first
 * requests me/albums. Its callback scans the returned list for an album with a fixed name, then
 * builds the bitmap from aPhotoByte, w and h and posts it with an empty message.
 * FacebookHelper.isActiveSendPhoto is set back to false when the upload request completes or when
 * any step throws. Every public field must be set before run, because the async callbacks read
 * them later.
 */
package com.elravo.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.elravo.lib.Cocos2dxActivityExtension;
import com.elravo.lib.JNIHelperExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FBPhotoRunnable implements Runnable{
	public int aDelegate;
	/**
	 * Pixel data plus its width and height, passed together to
	 * JNIHelperExtension.getBitmapFromCppByteArray. They are read inside the async callbacks, so
	 * changing them before those callbacks run changes the uploaded image.
	 */
	public byte[] aPhotoByte;
	public int w;
	public int h;
	public Cocos2dxActivityExtension mActivity;
	public void run() 
	{
		Boolean hp = true;
		if( hp)
		{
			Request.Callback callbackAlbum = new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					try {
						GraphObject go = response.getGraphObject();
			            String id =  go.getInnerJSONObject().getString("id");
						Bitmap image = JNIHelperExtension.getBitmapFromCppByteArray(aPhotoByte, w, h);
				        Bundle params = new Bundle(1);
				    	params.putParcelable("picture", image);
				    	params.putString("message", ""); 
				    	Request request = new Request(Session.getActiveSession(),"me/photos",params,HttpMethod.POST,
				    				new Request.Callback() {
				    				@Override
				    				public void onCompleted(Response response) 
				    				{
				    					FacebookHelper.isActiveSendPhoto = false;
				    				}
				        });
				    	request.executeAsync();
					 } catch (Exception e) 
					{ 
						 	FacebookHelper.isActiveSendPhoto = false;
					        e.printStackTrace();
			        }
				}
				};
		Request.Callback callbackAlbums = new Request.Callback() 
		{
			@Override
			public void onCompleted(Response response) {
				try {
					GraphObject ro = response.getGraphObject();
		            // A missing graph object or a missing data array throws here. The outer catch
		            // then clears isActiveSendPhoto so the flag does not stay set.
		            JSONArray folders =  ro.getInnerJSONObject().getJSONArray("data");
	                Boolean fundFolder = false;
	                for (int i = 0; i < folders.length(); i++) 
	                {
	                        JSONObject folder = folders.getJSONObject(i);
	                        // getString throws JSONException if any album entry has no name, which
	                        // aborts the whole upload through the outer catch.
	                        if(folder.getString("name").equals("Maritime Kingdom")) 
	                        {
	                                String folderID = folder.getString("id");
	                                fundFolder=true; 
	                        }
	               }
	               // the album lookup result is not used; the photo is always posted to me/photos
	               if(true)
	               {
	            		Bitmap image = JNIHelperExtension.getBitmapFromCppByteArray(aPhotoByte, w, h);
	            		Bundle params = new Bundle(1);
	            		params.putParcelable("picture", image);
	            		params.putString("message", ""); 
	            		// The flag is cleared on completion whether the upload succeeded or
	            		// failed, since the response is not inspected.
	            		Request request = new Request(Session.getActiveSession(),"me/photos",params,HttpMethod.POST,
                                    new Request.Callback() {
                            @Override
                            public void onCompleted(Response response) {
                            	FacebookHelper.isActiveSendPhoto = false;
                            }
						});

						request.executeAsync();
	               }
	               else
	               {	
	            		try
	            		{
			            		Bundle params = new Bundle(1);
			                    params.putString("name", "Maritime Kingdom");
			                    Request request = new Request(Session.getActiveSession(),"me/albums",params,HttpMethod.POST,callbackAlbum);
			                    request.executeAsync();
	            		 } catch (Exception e) 
        	 			{ 
	            			 FacebookHelper.isActiveSendPhoto = false;
        	 				  e.printStackTrace();
        	 			}
	               }
		         } catch (Exception e) 
			     { 
				 	FacebookHelper.isActiveSendPhoto = false;
			        e.printStackTrace();
		       }
			   }
				};
				// Starts the chain: the upload itself happens only inside callbackAlbums, after
				// the album list has returned.
				Request.executeGraphPathRequestAsync(Session.getActiveSession(),"me/albums", callbackAlbums); 
			}//end if
		else //request permission 
		{
			List<String> permissions = new ArrayList<String>();
			permissions.add("user_photos");
			Session.NewPermissionsRequest requestParam = new Session.NewPermissionsRequest(mActivity, permissions);
			@SuppressWarnings("deprecation")
			Session.StatusCallback callback = new Session.StatusCallback() 
			{
				public void call(Session session,SessionState state, Exception exception) 
				{
					FacebookHelper.isActiveSendPhoto = false;
		    	}
		    };
		    Session.getActiveSession().addCallback(callback);
		    requestParam.setIsLegacy(FacebookHelper.IsLegacy);
		    Session.getActiveSession().requestNewPublishPermissions(requestParam);
		}
	}
}
