package com.elravo.purchases;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by Play with the key of this app: an RSA signature
 * (SHA1withRSA) checked with the Base64 X.509 public key of the app's licence key. Anything
 * missing or unreadable fails the check.
 */
public class SignatureCheck
{
	static final String TAG = "IabHelper";

	public static boolean verifyPurchase(String aBase64PublicKey, String aSignedData, String aSignature)
	{
		if (TextUtils.isEmpty(aBase64PublicKey) || TextUtils.isEmpty(aSignedData) || TextUtils.isEmpty(aSignature))
		{
			Log.e(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try
		{
			byte[] keyBytes = Base64.decode(aBase64PublicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(aSignedData.getBytes("UTF-8"));
			if (sig.verify(Base64.decode(aSignature, Base64.DEFAULT)))
			{
				return true;
			}
			Log.e(TAG, "Signature verification failed.");
		}
		catch (Exception e)
		{
			Log.e(TAG, "Purchase verification failed: " + e);
		}
		return false;
	}
}
