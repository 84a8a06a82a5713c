package com.elravo.purchases;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What Play's billing service tells of one SKU: title, localized price, price in micros and
 * currency code.
 */
public class SkuDetails
{
	String mJson;
	String mSku;
	String mTitle;
	String mPrice;
	long mPriceMicros;
	String mCurrency;

	public SkuDetails(String aJson) throws JSONException
	{
		mJson = aJson;
		JSONObject o = new JSONObject(aJson);
		mSku = o.optString("productId");
		mTitle = o.optString("title");
		mPrice = o.optString("price");
		mPriceMicros = o.optLong("price_amount_micros");
		mCurrency = o.optString("price_currency_code");
	}

	public String getSku() { return mSku; }
	public String getTitle() { return mTitle; }
	public String getPrice() { return mPrice; }
	public String getPriceCurrency() { return mCurrency; }

	/** The price as a number, from price_amount_micros. */
	public double getPriceReal()
	{
		return mPriceMicros / 1000000.0;
	}

	public String toString()
	{
		return "SkuDetails:" + mJson;
	}
}
