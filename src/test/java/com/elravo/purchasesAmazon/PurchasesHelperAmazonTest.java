/*
 * Robolectric tests of PurchasesHelperAmazon on the Amazon build, started with GameRun.start(1)
 * against the stub PurchasingService. Before each test, the catalogue is reset to two products,
 * gold priced in pounds and gems in dollars, and nothing is purchasable. The tests call the static
 * native entry points, and `settle` pumps the UI queue and then the GL queue so NativeSide has
 * recorded the callbacks before the asserts run.
 */
package com.elravo.purchasesAmazon;

import static org.junit.Assert.*;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.elravo.GameRun;

import host.NativeSide;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchasesHelperAmazonTest {
    @Before public void start() {
        PurchasingService.catalogue.clear();
        PurchasingService.purchasable.clear();
        PurchasingService.catalogue.put("gold", new Product("gold", "Gold", "\u00a30.99"));
        PurchasingService.catalogue.put("gems", new Product("gems", "Gems", "$4.99"));
        GameRun.start(1);
    }

    static void settle() {
        GameRun.ui();
        GameRun.gl();
    }

    @Test public void pricesOfCatalogueSkus() throws Exception {
        // "none" is not in the catalogue, so only one entry is expected back.
        PurchasesHelperAmazon.nativeGetPriceByKey("[\"gold\",\"none\"]");
        settle();
        List<String> loads = NativeSide.named("nativePriceDidComplateLoad");
        assertEquals(1, loads.size());
        String s = loads.get(0);
        JSONArray a = new JSONArray(s.substring(s.indexOf('(') + 1, s.length() - 1));
        assertEquals(1, a.length());
        JSONObject o = a.getJSONObject(0);
        assertEquals("gold", o.getString("key"));
        assertEquals("Gold", o.getString("localizedTitle"));
        assertEquals("\u00a30.99", o.getString("localizedPrice"));
        // The currency code and the numeric price are expected to be derived from the string
        // "£0.99", giving GBP and 0.99.
        assertEquals("GBP", o.getString("code"));
        assertEquals(0.99, o.getDouble("price"), 1e-9);
    }

    @Test public void purchaseFailsUnpaidAndCompletesWhenPurchasable() throws Exception {
        PurchasesHelperAmazon.nativePurchaseItem("gold");
        PurchasesHelperAmazon.nativePurchaseItem("gems");
        settle();
        // Neither product is purchasable yet, but only the failure for gold is expected. The gems
        // call issued right after it must produce no callback at all.
        assertEquals(Arrays.asList("nativePurchaseDidFailed(gold)"), NativeSide.named("nativeP"));
        PurchasingService.purchasable.add("gems");
        PurchasesHelperAmazon.nativePurchaseItem("gems");
        settle();
        List<String> done = NativeSide.named("nativeDidComplatePurchase");
        assertEquals(1, done.size());
        String s = done.get(0);
        // The completion carries a JSON receipt followed by a second argument, so the receipt is
        // cut out between '(' and the last ", ".
        JSONObject r = new JSONObject(s.substring(s.indexOf('(') + 1, s.lastIndexOf(", ")));
        assertEquals("gems", r.getString("sku"));
        assertFalse(r.getString("receiptId").isEmpty());
        assertEquals("sandbox-user", r.getString("userId"));
        assertFalse(r.getString("requestId").isEmpty());
        assertEquals(20, r.getInt("sandbox"));
    }
}
