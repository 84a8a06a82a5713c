/*
 * Stand-in for the Play Store's in-app billing service (IInAppBillingService, API 3), bound by
 * IabHelper through the BIND intent. It answers from `catalogue` (SKU -> details JSON) and `owned`
 * (purchase data JSONs), both empty until a test's own call fills them: nothing is paid for by
 * default. It holds no developer key: the signature it reports is a Base64 SHA-256 digest of the
 * purchase data, which no key verifies.
 * install() registers it with Robolectric for the BIND intent, as a device with Play would have it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayStoreBilling extends IInAppBillingService.Stub {
    public static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String BUY = "com.android.vending.billing.PURCHASE";
    static final String PKG = "com.android.vending", TAG = "PlayStoreBilling";
    public final Map<String, JSONObject> catalogue = new ConcurrentHashMap<String, JSONObject>();
    public final List<JSONObject> owned = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** How many SKUs each getSkuDetails call asked for, in order. */
    public final List<Integer> skuQueries = Collections.synchronizedList(new ArrayList<Integer>());
    /** The SKUs consumed, in order. */
    public final List<String> consumed = Collections.synchronizedList(new ArrayList<String>());
    private final Application app;
    private int orders;

    private PlayStoreBilling(Application app) {
        this.app = app;
    }

    /** Makes the service resolvable and bindable for the BIND intent. */
    public static PlayStoreBilling install(Application app) {
        PlayStoreBilling s = new PlayStoreBilling(app);
        Intent bind = new Intent(BIND).setPackage(PKG);
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = new ServiceInfo();
        ri.serviceInfo.packageName = PKG;
        ri.serviceInfo.name = PKG + ".billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, ri);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(PKG, ri.serviceInfo.name), s);
        return s;
    }

    public void add(String sku, String title, String price, long micros, String currency) throws JSONException {
        catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                .put("price", price).put("price_amount_micros", micros).put("price_currency_code", currency));
    }

    /** A purchase of the SKU by this user: the data Play signs and reports. */
    public synchronized JSONObject own(String sku, String payload) throws JSONException {
        JSONObject p = new JSONObject().put("orderId", "order." + (++orders)).put("packageName", app.getPackageName())
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", payload).put("purchaseToken", "token." + orders);
        owned.add(p);
        return p;
    }

    /** The buy screen for a BUY intent: the user pays (pay) or backs out. */
    public Instrumentation.ActivityResult checkout(Intent buy, boolean pay) throws JSONException {
        if (!pay) return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        JSONObject p = own(buy.getStringExtra("sku"), buy.getStringExtra("payload"));
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", p.toString()).putExtra("INAPP_DATA_SIGNATURE", sign(p.toString())));
    }

    static String sign(String data) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    private JSONObject ownedOf(String key, String value) {
        synchronized (owned) {
            for (JSONObject p : owned) if (value.equals(p.optString(key))) return p;
        }
        return null;
    }

    @Override public int isBillingSupported(int api, String pkg, String type) {
        return api >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override public Bundle getSkuDetails(int api, String pkg, String type, Bundle skus) {
        ArrayList<String> ids = skus.getStringArrayList("ITEM_ID_LIST");
        if (ids == null || ids.size() > 20) return response(5);
        skuQueries.add(ids.size());
        ArrayList<String> details = new ArrayList<String>();
        for (String id : ids) if (catalogue.containsKey(id)) details.add(catalogue.get(id).toString());
        Bundle b = response(0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
        Log.i(TAG, "getBuyIntent " + sku);
        if (!catalogue.containsKey(sku)) return response(4);
        if (ownedOf("productId", sku) != null) return response(7);
        Intent buy = new Intent(BUY).setPackage(PKG).putExtra("sku", sku).putExtra("payload", payload);
        Bundle b = response(0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, buy, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override public Bundle getPurchases(int api, String pkg, String type, String token) {
        ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), sigs = new ArrayList<String>();
        synchronized (owned) {
            for (JSONObject p : owned) {
                skus.add(p.optString("productId"));
                data.add(p.toString());
                sigs.add(sign(p.toString()));
            }
        }
        Bundle b = response(0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
        return b;
    }

    @Override public int consumePurchase(int api, String pkg, String token) {
        JSONObject p = ownedOf("purchaseToken", token);
        if (p == null) return 8;
        owned.remove(p);
        consumed.add(p.optString("productId"));
        return 0;
    }
}
