package com.elravo.purchases;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Play's billing service reports it: the purchase data JSON and the
 * signature Play made over it.
 */
public class Purchase
{
	String mOriginalJson;
	String mSignature;
	String mOrderId;
	String mSku;
	String mToken;
	String mDeveloperPayload;

	public Purchase(String aJsonPurchaseInfo, String aSignature) throws JSONException
	{
		mOriginalJson = aJsonPurchaseInfo;
		mSignature = aSignature;
		JSONObject o = new JSONObject(aJsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getOrderId() { return mOrderId; }
	public String getSku() { return mSku; }
	public String getToken() { return mToken; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }

	/** The original purchase data JSON in Base64. */
	public String getOriginalJsonBase()
	{
		try
		{
			return Base64.encodeToString(mOriginalJson.getBytes("UTF-8"), Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public String toString()
	{
		return "Purchase:" + mOriginalJson;
	}
}
