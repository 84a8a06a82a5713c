/*
 * Static helpers that report device and environment facts to callers: identifiers, model, OS
 * version, locale, time zone, MAC address, uptime and network state. They also trigger a few
 * actions: sending an email with an attachment and registering for push messages. Almost every
 * method catches its own exceptions and returns a default, usually an empty string or 0. Most
 * calls go through the shared Cocos2dxActivityExtension instance for context and services.
 * getIsConnect keeps its result in mLastConnectState, which a background thread writes, and
 * unlockBackBtn clears mIsLockBackBtn.
 */
package com.elravo.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.facebook.android.Util;
import com.elravo.maritimekingdomandrnew.OpenUDID_manager;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class Device {
	
	/**
	 * Holds 1 when the last probe saw mobile or Wi-Fi connected or connecting, else 0. It is
	 * volatile because the probe thread writes it while callers on other threads read it.
	 */
	static volatile int mLastConnectState = 0;
	/**
	 * Starts true, and unlockBackBtn is the only code in this class that changes it.
	 */
	static Boolean mIsLockBackBtn = true;
	
	/**
	 * Reads ANDROID_ID through the shared activity's content resolver and returns an empty string
	 * if the lookup throws.
	 */
	public static String getUDID() {
		String str = "";
		try {
			str = Settings.Secure.getString(Cocos2dxActivityExtension.shared().getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Turns the OBB helper's boolean into 1 when expansion files are delivered and 0 otherwise, so
	 * the result is a plain int.
	 */
	public static int getIsObbDownloaded() {
		return Cocos2dxActivityExtension.shared().getObbHelper().expansionFilesDelivered()?1:0;
	}
	
	
	/**
	 * Expects JSON with "mail", "subject" and "body" keys. If any key is missing, getString
	 * throws, the outer catch logs it, and no email is started. The body is not put in the message
	 * text; it is written to device_info.txt on external storage and attached.
	 */
	public static void openEmail(String options) {
		try {
			JSONObject lObjOptions = Util.parseJson(options);
			final String lEmail = lObjOptions.getString("mail");
			final String lSubj = lObjOptions.getString("subject");
			String data = lObjOptions.getString("body");
	    	String path = Environment.getExternalStorageDirectory()
		            .getAbsolutePath();
	    	
	    	String filename = "device_info.txt";
	    	File file = new File(path, filename);
	    	
	    	// Any earlier copy is removed and a fresh file created, so the attachment holds only
	    	// this body.
	    	if (file.isFile()) {
	    		file.delete();
	    	}
	     
	        file.createNewFile();
	        // getBytes uses the platform default charset.
	        byte[] bytes = data.getBytes();
	         
	        // A failed write is only logged, and the intent is still sent with the file as it
	        // stands.
	        try (FileOutputStream fos = new FileOutputStream(file)) {
	            fos.write(bytes);
	            fos.flush();
	        }catch (Exception e) {
				e.printStackTrace();
			}
	        
			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sendIntent.setType("vnd.android.cursor.item/email");
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { lEmail });
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, lSubj);
			// The attachment is passed as a file URI built from the external storage path.
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

			Cocos2dxActivityExtension.shared().startActivity(Intent.createChooser(sendIntent, "Send mail using..."));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// Refreshes the connection state in the background and returns the last known value.
	public static int getIsConnect() {
		// The probe runs on a new thread for each call, so its result shows up only on a later
		// call. The field starts at 0, so the first call after launch returns 0.
		new Thread(new Runnable() {
			public void run() {
				try {
					Cocos2dxActivityExtension activity = Cocos2dxActivityExtension.shared();
			        ConnectivityManager connec = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			        
			        // Slots: 0 mobile connected, 1 mobile connecting, 2 Wi-Fi connected, 3 Wi-Fi
			        // connecting, 4 mobile disconnected, 5 Wi-Fi disconnected. Each probe has its
			        // own try, so a missing network type counts as false and the other probes
			        // still run.
			        Boolean [] state = new Boolean[6];
			        try {
			        	state[0] = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;
				    }catch(Exception e) {
				    	state[0] = false;
				    }
				    
				    try {
				    	state[1] = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING;
				    }catch(Exception e) {
				    	state[1] = false;
				    }
				    
				    try {
				    	state[2] = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
				    }catch(Exception e) {
				    	state[2] = false;
				    }
				    
				    
				    try {
				    	state[3] = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING;
				    }catch(Exception e) {
				    	state[3] = false;
				    }
				    
				    try {
				    	state[4] = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED;
				    }catch(Exception e) {
				    	state[4] = false;
				    }
				    
				    try {
				    	state[5] = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED;
				    }catch(Exception e) {
				    	state[5] = false;
				    }
				    
				    
				    
				    // Any connected or connecting slot gives 1. Otherwise the state becomes 0 only
				    // if some interface reports DISCONNECTED. In any other case the previous value
				    // stays; for example, mobile SUSPENDED with no Wi-Fi info leaves it unchanged.
				    if(state[0] || state[1] || state[2] || state[3]) {
				    	mLastConnectState = 1;
				    }
				    else {
				    	if(state[4] || state[5]) {
				    		mLastConnectState = 0;
				    	}
				    }
				    
				}catch(Exception e) {
					e.printStackTrace();
					// A failure outside the individual probes, such as the service lookup, resets
					// the state to 0.
					mLastConnectState = 0;
				}
			}
		}).start();
		
		return mLastConnectState;
    }
	
	
	/**
	 * Returns whole seconds since boot; for example, 3,725,400 ms of elapsedRealtime gives 3725.
	 */
	public static long getLastRebootTime() {
		long lRes = 0;
		try {
			lRes = SystemClock.elapsedRealtime()/1000;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return lRes;
	}
	
	/**
	 * Only when isAmazonDefine() returns 0 is a registration ID requested. In every case
	 * setPushData is still called, with an empty string if no ID was obtained.
	 */
	public static void startPushInit() {
		String lId = "";
		
		if(Constants.isAmazonDefine() == 0) {
			try {
				lId = getRegistrationId();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		Cocos2dxActivityExtension.shared().getFunzayMobile().setPushData(lId);
	}
	
	
	/**
	 * GCM register is a blocking network call; any failure is logged and an empty string returned.
	 */
	public static String getRegistrationId() {
        String regid = "";
		try {
			String lSenderId = "YOUR_GCM_SENDER_ID";
			
			GoogleCloudMessaging gcm;
		    gcm = GoogleCloudMessaging.getInstance(Cocos2dxActivityExtension.shared());
		    regid = gcm.register(lSenderId);
		}catch(Exception e) {
			e.printStackTrace();
		}
	    
	    return regid;
	}
	
	
	public static void unlockBackBtn() {
		mIsLockBackBtn = false;
	}
	
	/**
	 * Always returns an empty string.
	 */
	public static String getPushId() {
		String lRes = "";

		return lRes;
	}
	
	/**
	 * If the model already starts with the manufacturer (case-sensitive), the model is used alone.
	 * Otherwise the capitalized manufacturer is prefixed; for example, "samsung" plus "SM-G960F"
	 * gives "Samsung SM-G960F".
	 */
	public static String getDeviceName() {
		String lRes = "";
		
		try {
			String manufacturer = Build.MANUFACTURER;
		    String model = Build.MODEL;
		    if (model.startsWith(manufacturer)) {
		        lRes = capitalize(model);
		    } else {
		    	lRes = capitalize(manufacturer) + " " + model;
		    }
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	    
	    return lRes;
	}

	    
	    /**
	     * Changes only the first character; "htc one" becomes "Htc one". Null or empty input gives
	     * an empty string.
	     */
	    private static String capitalize(String s) {
	    	String lRes = "";
	    	
	    	if (s == null || s.length() == 0) {
	    		lRes = "";
	    	} else
	    	{
	    		
	    		char first = s.charAt(0);
	    		if (Character.isUpperCase(first)) {
	    			lRes = s;
	    		} else {
	    			lRes = Character.toUpperCase(first) + s.substring(1);
	    		}
	    	}
	    	
	    	return lRes;
	    }
	
	
	/**
	 * Returns true only when a TelephonyManager exists and either the SDK is older than Eclair or
	 * PackageManager reports the telephony feature. The feature check goes through reflection; any
	 * reflection failure or non-Boolean result leaves false.
	 */
	public static boolean hasTelephony(Context context)
    {
       boolean res = false;
       
       TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
       
       if (tm != null)
       {
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)
          {
             res = true;
          }
          else
          {
             PackageManager pm = context.getPackageManager();
             
             if (pm != null)
             {
                try
                {
                   Class<?>[] parameter = new Class[1];
                   parameter[0] = java.lang.String.class;
                   Method hasSystemFeature = pm.getClass().getMethod("hasSystemFeature", parameter);
                   Object[] parm = new Object[1];
                   parm[0] = "android.hardware.telephony";
                   Object retValue = hasSystemFeature.invoke(pm, parm);
                   
                   if (retValue instanceof Boolean)
                   {
                      res = (Boolean) retValue;
                   }
                }
                catch (Exception ex)
                {
                }
             }
          }
       }
       
       return res;
    } 
	
	/**
	 * Reads getDeviceId only when hasTelephony confirms the feature. Any exception, such as a
	 * SecurityException when phone-state permission is missing, is logged and gives an empty
	 * string.
	 */
	public static String getIDTelefonia(){
		String lRes = "";
		TelephonyManager telephonyManager = null;
		
		try {
			telephonyManager = (TelephonyManager)Cocos2dxActivityExtension.shared().getSystemService(Context.TELEPHONY_SERVICE);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			if(null != telephonyManager){
				if (Device.hasTelephony(Cocos2dxActivityExtension.shared())) {
					lRes = telephonyManager.getDeviceId();
				}
	    	}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	
		return lRes;
	}
	
	/**
	 * Returns the same string as getDeviceName.
	 */
	public static String getDeviceModel() {
		String lRes = "";
		try {
			lRes = getDeviceName();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return lRes;
	}
	

	/**
	 * Returns the user-visible Android release string.
	 */
	public static String getOS() {
		String lRes = "";
		try {
			lRes = Build.VERSION.RELEASE;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return lRes;
	}

	/**
	 * Delegates to OpenUDID_manager and returns an empty string if it throws.
	 */
	public static String getOpenUDID() {
		String lRes = "";
		
		try {
			lRes = OpenUDID_manager.getOpenUDID();
		} catch (Exception e) {
			e.printStackTrace();
		}
	 
	    return lRes;
	}

	/**
	 * Checks every interface that has a hardware address and formats it as uppercase
	 * colon-separated hex, e.g. bytes 0x0A,0x1B give "0A:1B". Priority is wlan0 2, eth0 1, any
	 * other 0. The strict greater-than test keeps the first interface seen at each priority.
	 * Returns an empty string if none qualify or enumeration throws.
	 */
	public static String getMacAddress() {
		String macaddress = "";
		try {
			List<NetworkInterface> nics = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			int last_priority = -1;
			for (NetworkInterface intf : nics) {
				byte[] buf = intf.getHardwareAddress();
				if (buf != null) {
					StringBuilder sb = new StringBuilder();

					for (int idx = 0; idx < buf.length; idx++)
						sb.append(String.format("%02X:", buf[idx]));
					// Drops the trailing colon added after the last byte.
					if (sb.length() > 0)
						sb.deleteCharAt(sb.length() - 1);

					int current_priority = 0;
					if (intf.getName().compareTo("wlan0") == 0) {
						current_priority = 2;
					} else if (intf.getName().compareTo("eth0") == 0) {
						current_priority = 1;
					}

					if (current_priority > last_priority) {
						macaddress = sb.toString();
						last_priority = current_priority;
					}
				}
			}
		} catch (Exception e) {
		}

		Log.d("cocos2dx", "mac address: " + macaddress);
		return macaddress;
	}

	/**
	 * Falls back to "1.0.0" when getVersion returns null, which is logged, or throws, which is
	 * ignored silently.
	 */
	public static String getAppVersion() {
		String version = "1.0.0";
		
		try {
			version = Cocos2dxActivityExtension.shared().getVersion();
			
			if(null == version){
				version = "1.0.0";
				Log.e(Constants.TAG, "getAppVersion NULL error");
			}
		}catch(Exception e) {
			
		}
		
		return version;
	}

	/**
	 * Returns the default locale's language code, e.g. "en". "en" is also returned if the lookup
	 * throws.
	 */
	public static String getSysLocale() {
		String lRes = "en";
		
		try {
			lRes = Locale.getDefault().getLanguage();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return lRes;
	}

	/**
	 * Returns the default zone ID, such as "Europe/Berlin", or an empty string on failure.
	 */
	public static String getTimeZone() {
    	String lRes = "";
    	
    	try {
    		TimeZone tz = TimeZone.getDefault();
    		lRes = tz.getID();
    	} catch (Exception e) {
       		e.printStackTrace();
    	}
    	
    	return lRes;
	}

	/**
	 * Reads the advertising ID field held by the statistic manager; an empty string if the chain
	 * throws.
	 */
	public static String getAdvertisingId() {
		String lRes = "";
		
		try {
			lRes = Cocos2dxActivityExtension.shared().getStatisticManager().mAdvertisingId;
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return lRes;
	}

}
