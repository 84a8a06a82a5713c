/*
 * Stand-in for the Amazon In-App Purchasing SDK's PurchasingService (billing). It answers the
 * registered listener on the main looper: product data for the SKUs in `catalogue` (the rest
 * unavailable); a purchase FAILED unless a test's own call put the SKU in `purchasable`. It is
 * always the sandbox (no real store behind it).
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PurchasingService {
    public static final boolean IS_SANDBOX_MODE = true;
    /** The store's products by SKU; empty until a test fills it. */
    public static final Map<String, Product> catalogue = new ConcurrentHashMap<String, Product>();
    /** SKUs the (test) user will pay for; empty until a test fills it. */
    public static final Set<String> purchasable = ConcurrentHashMap.newKeySet();
    static final String TAG = "PurchasingService";
    static volatile PurchasingListener listener;

    public static void registerListener(Context context, PurchasingListener l) {
        listener = l;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId id = new RequestId();
        final Map<String, Product> found = new HashMap<String, Product>();
        final Set<String> unavailable = new HashSet<String>();
        for (String sku : skus) {
            Product p = catalogue.get(sku);
            if (p != null) found.put(sku, p); else unavailable.add(sku);
        }
        answer(new Runnable() {
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, found, unavailable));
            }
        });
        return id;
    }

    public static RequestId purchase(final String sku) {
        final RequestId id = new RequestId();
        final boolean paid = catalogue.containsKey(sku) && purchasable.contains(sku);
        Log.i(TAG, "purchase " + sku + (paid ? ": paid" : ": not paid"));
        answer(new Runnable() {
            public void run() {
                listener.onPurchaseResponse(paid
                        ? new PurchaseResponse(id, PurchaseResponse.RequestStatus.SUCCESSFUL, new UserData("sandbox-user"), new Receipt(sku))
                        : new PurchaseResponse(id, PurchaseResponse.RequestStatus.FAILED, new UserData("sandbox-user"), null));
            }
        });
        return id;
    }

    static void answer(final Runnable r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) r.run(); else Log.w(TAG, "no listener registered");
            }
        });
    }
}
