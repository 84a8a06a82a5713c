/*
 * Stand-in for the Amazon In-App Purchasing SDK's PurchasingListener: the callbacks the stand-in
 * PurchasingService makes.
 */
package com.amazon.device.iap;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;

public interface PurchasingListener {
    void onProductDataResponse(ProductDataResponse response);

    void onPurchaseResponse(PurchaseResponse response);
}
