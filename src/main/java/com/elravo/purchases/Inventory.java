package com.elravo.purchases;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: the details of the SKUs asked for and the verified purchases
 * the user owns, each keyed by SKU.
 */
public class Inventory
{
	public Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	public Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String aSku)
	{
		return mSkuMap.get(aSku);
	}

	public Purchase getPurchase(String aSku)
	{
		return mPurchaseMap.get(aSku);
	}

	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	public void addSkuDetails(SkuDetails aDetails)
	{
		mSkuMap.put(aDetails.getSku(), aDetails);
	}

	public void addPurchase(Purchase aPurchase)
	{
		mPurchaseMap.put(aPurchase.getSku(), aPurchase);
	}
}
