/* Stand-in for the Amazon IAP SDK's Receipt: the proof of one purchase, as JSON. */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public final class Receipt {
    private final String receiptId = UUID.randomUUID().toString();
    private final String sku;
    private final long purchaseDate = System.currentTimeMillis();

    public Receipt(String sku) {
        this.sku = sku;
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject().put("receiptId", receiptId).put("sku", sku).put("purchaseDate", purchaseDate);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
