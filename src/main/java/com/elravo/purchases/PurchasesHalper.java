/*
 * Bridges an in-app billing helper to native game code: the static native* entry points forward to
 * the instance held by the shared activity extension, and results go back through native callbacks
 * posted to the GL thread. Setup runs asynchronously from the constructor and sets mIsEndSetup
 * only on success; purchasing, consuming and price loading do nothing before that. Price requests
 * are split into chunks in mQueue and queried one at a time, each inventory result re-entering
 * tryLoadPrice until the queue empties, which then runs restorePurchases on the last inventory.
 * Setting mHelper to null in onDestroy makes each listener return early.
 */
package com.elravo.purchases;

import android.app.Activity;
import android.util.Log;

import com.elravo.lib.Cocos2dxActivityExtension;
import com.elravo.lib.Constants;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchasesHalper 
{
	public IabHelper mHelper = null; 
	Activity mActivity = null;
	/**
	 * Last successful inventory query result, read by restorePurchases and provideItem and
	 * extended by the purchase listener; it stays null until a query succeeds.
	 */
	public Inventory mInventory = null;
	public Boolean mIsEndSetup = false;
	/**
	 * True from launching a purchase flow until its finished listener runs; purchaseItem ignores
	 * new requests in between.
	 */
	public Boolean mIsStartPurchase = false;
	/**
	 * Pending price-query chunks of up to 20 SKUs each, taken front first by tryLoadPrice.
	 */
	public ArrayList<List<String>> mQueue = new ArrayList<List<String>>();
    String TAG = "MARITIME KINGDOM";
    /**
     * SKU of the most recently launched purchase, reported to native code when that purchase
     * fails.
     */
    public String mLastSku;
    /**
     * Successful purchases keyed by order ID; a repeated order ID overwrites the earlier entry.
     */
    public HashMap<String, Purchase> mStatMap = new  HashMap<String, Purchase>();


    
	public PurchasesHalper(Activity aActivity)
	{
        try{
		mActivity = aActivity;
		String public_key = Constants.BILLING_LICENSE_KEY;
        String base64EncodedPublicKey = public_key;        

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(TAG, result.mMessage);
                    return;
                }
                if (mHelper == null) return;

                // Only a successful setup reaches here, so after a failure mIsEndSetup stays false
                // and purchase, consume and price requests stay ignored.
                mIsEndSetup = true;
                
                // IAB is fully set up.
            }
        });
        
        } catch (Exception e) {
            // An exception during helper creation or setup start is only printed, leaving
            // mIsEndSetup false.
            e.printStackTrace();
        }
	}
	
	/**
	 * Native callbacks into game code; every call to them in this code is wrapped in runOnGLThread
	 * so they run on the GL thread.
	 */
	public static native void nativeDidComplatePurchase(String aTransctionId, String aPayload);
	public static native void nativePriceDidComplateLoad(String aPricesJsonData);
	public static native void nativePriceDidFailLoad(String aPricesJsonData);
	public static native void nativePurchaseDidFailed(String aSKU);
	
	/**
	 * Walks every purchase in the last queried inventory, consumes each and reports its original
	 * JSON and signature to native code; a consume exception is printed and the purchase is still
	 * reported. tryLoadPrice calls this once no price chunks remain.
	 */
	public void restorePurchases()
	{
		List<Purchase> all_list = mInventory.getAllPurchases();
		for (int i = 0; i < all_list.size(); i++) 
		{
			Purchase purchase = all_list.get(i);
            // verifyDeveloperPayload returns true for every purchase, so this return, which would
            // end the whole loop, is not taken.
            if (!verifyDeveloperPayload(purchase)) 
            {                            
                    return;
            }
            Log.d(TAG, "Purchase successful.");
            
            try{
            	mHelper.consume(purchase);           	
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            
            // Copied into finals so the GL-thread runnable captures this iteration's values.
            final String aTra = purchase.getOriginalJson();
            final String aPayload = purchase.getSignature();
            
            Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable()
    		{
    			public void run()
    			{
    				nativeDidComplatePurchase(aTra,aPayload);			
    			}
    		});
		}
	}
	
	/**
	 * Consumes the inventory's purchase for aSku once setup has finished; any exception from the
	 * lookup or the consume is printed and swallowed. The purchase listener calls this right after
	 * adding a new purchase to mInventory.
	 */
	public void provideItem(String aSku)
	{
		if (mIsEndSetup)
		{
			try
			{
				Purchase purchase = mInventory.getPurchase(aSku);
				mHelper.consume(purchase);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}			
	}
	
	/**
	 * Static entry points for native code; each forwards to the PurchasesHalper held by the shared
	 * activity extension.
	 */
	public static void nativeProvideItem(String aSku)
	{
		Cocos2dxActivityExtension.shared().getPurchasesHalper().provideItem(aSku);
	}
	
	public static void nativeRestorePurchases()
	{
		Cocos2dxActivityExtension.shared().getPurchasesHalper().restorePurchases();
	}
	
	public static void nativeGetPriceByKey(String aData)
	{
		Cocos2dxActivityExtension.shared().getPurchasesHalper().getPriceByKey(aData);
	}
	
	public static void nativePurchaseItem(String aSku)
	{
		Cocos2dxActivityExtension.shared().getPurchasesHalper().purchaseItem(aSku);
	}
	
	// Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    {
        // Only logs the outcome; a failed consumption is logged the same way, with no retry.
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) 
            {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            Log.d(TAG, "End consumption flow.");
        }
    };
    
	// Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        // Clears mIsStartPurchase first so a new purchase may start whatever the outcome; a
        // failure or rejected payload reports mLastSku as failed, while success records the
        // purchase, adds it to mInventory, consumes it via provideItem and reports its JSON and
        // signature.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
        	try
        	{
	            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase+", lastPurchase"+mLastSku);
	
	            mIsStartPurchase = false;
	            
	            // if we were disposed of in the meantime, quit.
		        if (mHelper == null)
		        {
		        	return;
		        }		
	            if (result.isFailure()) 
	            {
	                
		    		Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable()
		    		{
		    			public void run()
		    			{
		    				
			    			// mLastSku is read through the shared instance when the runnable runs
			    			// on the GL thread, not captured now.
			    			nativePurchaseDidFailed(Cocos2dxActivityExtension.shared().getPurchasesHalper().mLastSku);    				
		    			}
		    		});
	            	
	                return;
	            }

	            if (!verifyDeveloperPayload(purchase)) 
	            {                
		    		Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable()
		    		{
		    			public void run()
		    			{
		    				nativePurchaseDidFailed(Cocos2dxActivityExtension.shared().getPurchasesHalper().mLastSku);    				
		    			}
		    		});	                
	                return;
	            }
	
	            Log.d(TAG, "Purchase successful.");
	            Cocos2dxActivityExtension.shared().getPurchasesHalper().mStatMap.put( purchase.getOrderId(), purchase);
	            // Added before provideItem, which looks the purchase up in mInventory by SKU.
	            mInventory.addPurchase(purchase);
	            provideItem(purchase.getSku());
	            
	            final Purchase temp_purchase = purchase;
	    		Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable()
	    		{
	    			public void run()
	    			{
	    				nativeDidComplatePurchase(temp_purchase.getOriginalJsonBase(),temp_purchase.getSignature());			
	    			}
	    		});	            
        	}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
	    	
	        }
    };
    
    /**
     * Starts one purchase flow at a time and only after setup; calls made before setup or while a
     * flow is open are dropped, not queued. CODE_PURCHASES_ACTIVITY is the request code the flow's
     * activity result returns with.
     */
    public void purchaseItem(String aSku)
    {
    	if (mIsEndSetup && !mIsStartPurchase)
    	{
    		String payload = "";
    		mIsStartPurchase = true;
    		mLastSku = aSku;
    		mHelper.launchPurchaseFlow(mActivity, aSku, Constants.CODE_PURCHASES_ACTIVITY, mPurchaseFinishedListener, payload);
    	}
    }
    
    /**
     * Parses a JSON array of SKU strings, queues it in chunks and starts querying; before setup
     * the request is dropped, and malformed JSON throws into the catch before anything is queued.
     */
    public void getPriceByKey(String aJsonData)
    {
    	try
		{
	        if (mIsEndSetup)
	        {
	        	
				JSONArray arr = new JSONArray(aJsonData);
				List<String> list1 = new ArrayList<String>();
				int i;
				for (i = 0; i < arr.length(); i++)
				{
					list1.add(arr.getString(i) );	
				}
				
				// Split the keys into queued chunks of at most 20
				while (list1.size() > 0)
				{
					List<String> list = new ArrayList<String>();
	    			// Moves up to 20 keys from the front of list1: 45 keys give chunks of 20, 20
	    			// and 5, and an empty array gives no chunk, so tryLoadPrice goes straight to
	    			// restorePurchases.
	    			for (i = 0; list1.size() > 0 && i < 20; i++)
	    			{
	    		    	list.add(list1.get(0));
	    		    	list1.remove(0);
	    			}
	    			mQueue.add(list);
					
				}
				
				tryLoadPrice();
			}    		             		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}    	
    	
    }
    

    
    public void tryLoadPrice()
    {
    	// With chunks pending, the front one is queried; with none left, the price phase is over
    	// and owned purchases are restored.
    	if (mQueue.size() > 0)
    	{
	    	final List<String> list1 = mQueue.get(0);
	    	// The query starts on the UI thread; the chunk leaves mQueue right after posting, and
	    	// the next chunk is requested only from the inventory listener.
	    	mActivity.runOnUiThread(new Runnable()
			{
				@Override
		        public void run() 
		        {
					try
					{
			    		// true asks for SKU details along with the owned purchases.
			    		mHelper.queryInventoryAsync(true, list1, mGotInventoryListener);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
		        }
			});         	            					    		    		
	    	mQueue.remove(list1);
    	}
    	else
    	{
    		restorePurchases();
    	}
    }
    
    
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
        // Replaces mInventory with this result, turns each SKU's details into a JSON object, sends
        // the array to native code, then requests the next chunk.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) 
            {
                // A failed query returns before tryLoadPrice, so the remaining chunks wait until
                // getPriceByKey runs again.
                return;
            }
            
            mInventory = inventory;	                        
        	try
        	{
        		JSONArray res_json = new JSONArray();
        		Set<String> arr = mInventory.mSkuMap.keySet();
                Iterator<String> it = arr.iterator();
                while (it.hasNext())
                {
                	String key = it.next();
                    
                    // Keys without details are skipped and left out of the JSON.
                    SkuDetails info = mInventory.getSkuDetails(key);
                    
                    if (info == null)
                    {
                    	continue;
                    }
                    
                    JSONObject json_obj = new JSONObject();
                    String price = "";
                    // Defaults kept when a getter throws: empty localized price, code USD and
                    // numeric price 0.
                    String code = "USD";
                    double price_clean = 0;                    
                    try
                    {
                    	price = info.getPrice();
                    }
                    catch(Exception e)
                    {
                    	e.printStackTrace();
                    }
                    try
                    {
                    	code = info.getPriceCurrency();
                    }
                    catch(Exception e)
                    {
                    	e.printStackTrace();
                    }
                    try
                    {
                    	price_clean = info.getPriceReal();
                    	Log.d("parse_price", "parse_price: "+price_clean);
                    }
                    catch(Exception e)
                    {
                    	e.printStackTrace();
                    }
                    
                   	// A ruble sign in the display price is swapped for the currency code, so with
                   	// code RUB the string shows RUB where the sign was.
                   	if (price.contains("\u20bd"))
                   	{
                   		price = price.replace("\u20bd", code);
                   	}
                   	
	                json_obj.put("key", info.getSku());
	                json_obj.put("localizedTitle", info.getTitle());
	                // price carries the numeric value from getPriceReal, localizedPrice the
	                // display string.
	                json_obj.put("price", price_clean);
	                json_obj.put("localizedPrice", price);
	                json_obj.put("code", code);
	                res_json.put(json_obj);
                }
        		Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable()
        		{
        			public void run()
        			{
        				
        				nativePriceDidComplateLoad(res_json.toString());
        			}
        		});        		
        		
        	
        		// Continues with the next queued chunk, or with restorePurchases when none remain.
        		tryLoadPrice();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
    		
    		        	
        }
    };

    /**
     * Returns the first available locale whose currency code equals currency, or null; locales for
     * which Currency.getInstance throws are skipped.
     */
    private Locale findLocale( String currency)
    {
        for( Locale locale: Locale.getAvailableLocales())
        {
            try
            {
                Currency c = Currency.getInstance(locale);
                String curr = c.getCurrencyCode();
                if( currency.equals( curr))
                {
                	return locale;
                }
            }
            catch( Exception exc)
            {
                // Locale without a currency
            }
        }
        return null;
    }
    
    /**
     * Returns true for every purchase, so neither caller rejects one on payload grounds.
     */
    boolean verifyDeveloperPayload(Purchase purchase) 
    {
        String payload = purchase.getDeveloperPayload();
        return true;
    }
    
	/**
	 * Disposes the helper and nulls mHelper so later listener callbacks return early; a second
	 * call does nothing because of the null check.
	 */
	public void onDestroy()
	{
        Log.d(TAG, "Destroying helper.");
		
    	if (mHelper != null) 
    	{
            mHelper.dispose();
            mHelper = null;
        }		
	}
}
