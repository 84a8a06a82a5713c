/*
 * Bridges the Amazon in-app purchasing service to native game code through the same native
 * callbacks PurchasesHalper declares. The constructor registers a PurchasesListenerAmazon holding
 * this helper; purchases and product-data requests go out through PurchasingService, and
 * onPurchaseComplate, onPurchaseFail and onReceivePurchasesData turn responses into native
 * callbacks on the GL thread. mIsStartPurchase allows one purchase at a time and is cleared by
 * either purchase outcome.
 */
package com.elravo.purchasesAmazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.RequestId;
import com.elravo.lib.Cocos2dxActivityExtension;
import com.elravo.purchases.PurchasesHalper;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchasesHelperAmazon {
    
    public Activity mContext = null;
    public PurchasesListenerAmazon mListener = null;
    public Boolean mIsEndSetup = false;
    /**
     * Blocks a second purchase until onPurchaseComplate or onPurchaseFail clears it.
     */
    public Boolean mIsStartPurchase = false;
    public String mLastSku;
    String TAG = "MARITIME KINGDOM";
    
    
    public PurchasesHelperAmazon(Activity context){
    
        mContext = context;
        
        mListener = new PurchasesListenerAmazon(this);
        PurchasingService.registerListener(mContext, mListener);
    }
    
    
    
    /**
     * Static entry points for native code, each forwarding to the Amazon helper held by the shared
     * activity extension.
     */
    public static void nativeProvideItem(String aSku)
    {
        Cocos2dxActivityExtension.shared().getPurchasesHalperAmazon().provideItem(aSku);
    }
    
    public static void nativeRestorePurchases()
    {
        Cocos2dxActivityExtension.shared().getPurchasesHalperAmazon().restorePurchases();
    }
    
    public static void nativeGetPriceByKey(String aData)
    {
        Cocos2dxActivityExtension.shared().getPurchasesHalperAmazon().getPriceByKey(aData);
    }
    
    public static void nativePurchaseItem(String aSku)
    {
        Cocos2dxActivityExtension.shared().getPurchasesHalperAmazon().purchaseItem(aSku);
    }
    
    public void purchaseItem(String aSku)
    {
        try{
            if (!mIsStartPurchase)
            {
                // Set before the request so a failure reported later can name this SKU.
                mLastSku = aSku;
                mIsStartPurchase = true;
                PurchasingService.purchase(aSku);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Collects the SKU strings into a set, so duplicates are requested once, and asks the service
     * for their product data; malformed JSON is printed and nothing is requested.
     */
    public void getPriceByKey(String aJsonData){
        try{
            JSONArray arr = new JSONArray(aJsonData);
    
            Set<String> listJson = new HashSet<String>();
    
            for (int i = 0; i < arr.length(); i++){
                String bundle = arr.getString(i);
                Log.d(TAG, bundle);
                listJson.add(bundle);
            }
            PurchasingService.getProductData(listJson);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void restorePurchases(){
    
    }
    
    
    public void provideItem(String aSku){
    
    }
    
    /**
     * Extends the receipt JSON with the user ID, request ID and a sandbox field, then sends it to
     * native code with an empty signature on the GL thread.
     */
    public void onPurchaseComplate(PurchaseResponse aResponse){
        try{
            
            final JSONObject json = aResponse.getReceipt().toJSON();
            String userId = aResponse.getUserData().getUserId();
            RequestId requestId = aResponse.getRequestId();
            // 20 when PurchasingService reports sandbox mode, 10 otherwise.
            int sanbox = 10;
            if (PurchasingService.IS_SANDBOX_MODE == true)
            {
                sanbox = 20;
            }
    
            json.put("userId", userId);
            json.put("requestId", requestId);
            json.put("sandbox", sanbox);
    
    
            Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable()
            {
                public void run()
                {
                    PurchasesHalper.nativeDidComplatePurchase(json.toString(), "");
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared outside the try so a new purchase can start even when building the receipt JSON
        // throws.
        mIsStartPurchase = false;
        
        
    }
    
    /**
     * Reports mLastSku as failed; the value is read when the runnable runs on the GL thread.
     */
    public void onPurchaseFail()
    {
        try{
    
            Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable()
            {
                public void run()
                {
                    PurchasesHalper.nativePurchaseDidFailed(mLastSku);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        mIsStartPurchase = false;
    }
    /**
     * Picks the first available locale whose currency symbol occurs in the price string; contains
     * also covers the start and end checks, so any position matches, and a symbol shared by
     * several currencies resolves to whichever locale comes first. Returns null when none matches.
     */
    private static Locale findLocale( String price)
    {
        for( Locale locale: Locale.getAvailableLocales())
        {
            try
            {
                Currency c = Currency.getInstance(locale);
                if (price.endsWith(c.getSymbol())) return locale;
                if (price.startsWith(c.getSymbol())) return locale;
                
                if ( price.contains(c.getSymbol()) )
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
     * Turns each returned product into the JSON shape PurchasesHalper sends (key, localizedTitle,
     * price, localizedPrice, code) and posts the array to native code.
     */
    public void onReceivePurchasesData(ProductDataResponse aResponse)
    {
        try{
            
            final Map<String, Product> my_result = aResponse.getProductData();
            
            Set<String> arr = my_result.keySet();
            
            
            try
            {
                final JSONArray res_json = new JSONArray();
                Iterator<String> it = arr.iterator();
                while (it.hasNext())
                {
                    String key = it.next();
        
                    Product info = my_result.get(key);
        
                    if (info == null)
                    {
                        continue;
                    }
        
                    JSONObject json_obj = new JSONObject();
                    String price = "";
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
                        // When no locale matches, Currency.getInstance(null) throws and the
                        // defaults stay (code USD, price 0); if only the parse fails, code is
                        // already set but price stays 0.
                        Locale locale = findLocale(price);
                            
                        code = Currency.getInstance(locale).getCurrencyCode();
                        price_clean = NumberFormat.getCurrencyInstance(locale).parse(price).doubleValue();
                        
                        Log.d("currency", "currency: "+code);
                        Log.d("parse_price", "parse_price: "+price_clean);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    json_obj.put("key", info.getSku());
                    json_obj.put("localizedTitle", info.getTitle());
                    json_obj.put("price", price_clean);
                    json_obj.put("localizedPrice", price);
                    json_obj.put("code", code);
                    res_json.put(json_obj);
                }
                Cocos2dxActivityExtension.shared().runOnGLThread(new Runnable()
                {
                    public void run()
                    {
        
                        PurchasesHalper.nativePriceDidComplateLoad(res_json.toString());
                    }
                });
            
    
    
           }
          catch (Exception e){
                e.printStackTrace();
            }
        
        
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
