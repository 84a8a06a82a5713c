/*
 * Passes the Amazon store's answers on to the helper given at construction. Product data reaches
 * the helper only when its request succeeded, and a purchase ends in either the success call or
 * the failure call.
 */
package com.elravo.purchasesAmazon;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;

/**
 * Hands the Amazon store's answers to the helper: product data that came back successfully, a
 * successful purchase, and any other purchase outcome as a failure.
 */
public class PurchasesListenerAmazon implements PurchasingListener {
    
    PurchasesHelperAmazon mHelper;
    String TAG = "MARITIME KINGDOM";
    
    public PurchasesListenerAmazon(PurchasesHelperAmazon aHelper){
        mHelper = aHelper;
    }
    
    @Override
    public void onProductDataResponse(ProductDataResponse aResponse){
        Log.d(TAG, "onProductDataResponse: " + aResponse.getRequestStatus() + ", unavailable: " + aResponse.getUnavailableSkus());
        // Any other status is only logged, so the helper gets no product data for that request.
        if (aResponse.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL)
        {
            mHelper.onReceivePurchasesData(aResponse);
        }
    }
    
    @Override
    public void onPurchaseResponse(PurchaseResponse aResponse){
        Log.d(TAG, "onPurchaseResponse: " + aResponse.getRequestStatus());
        // Every status other than SUCCESSFUL ends in onPurchaseFail, which is given no detail of
        // which status it was.
        if (aResponse.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL)
        {
            mHelper.onPurchaseComplate(aResponse);
        }
        else
        {
            mHelper.onPurchaseFail();
        }
    }
}
