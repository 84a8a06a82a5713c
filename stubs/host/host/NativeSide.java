/*
 * Stand-in for the C++ game: Robolectric shadows of the app's native methods. Each callback is
 * recorded (name and arguments, in order) in `calls` and logged; the queries answer from state
 * that a run or a test sets.
 */
package host;

import android.util.Log;

import com.elravo.facebook.FBDialogDelegate;
import com.elravo.facebook.FBLoginDelegate;
import com.elravo.facebook.FBRequestDelegate;
import com.elravo.lib.CFunzayMobile;
import com.elravo.lib.Cocos2dxActivityExtension;
import com.elravo.lib.Constants;
import com.elravo.lib.GooglePlusManager;
import com.elravo.lib.OfferwallManager;
import com.elravo.purchases.PurchasesHalper;
import com.elravo.twitter.TwitterRequestDelegate;
import com.elravo.twitter.TwitterSessionDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class NativeSide {
    /** Every callback the Java side made, as "name(arg, arg)". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** What Constants.isAmazonDefine() answers: 0 is the Google build. */
    public static int amazon = 0;
    public static int gameId = 1;
    public static String userName = "player";

    public static void reset() {
        calls.clear();
        amazon = 0;
        gameId = 1;
        userName = "player";
    }

    /** The recorded calls whose name starts with the prefix. */
    public static List<String> named(String prefix) {
        List<String> out = new ArrayList<String>();
        synchronized (calls) {
            for (String c : calls) if (c.startsWith(prefix)) out.add(c);
        }
        return out;
    }

    static void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(args[i] instanceof Object[] ? Arrays.toString((Object[]) args[i]) : String.valueOf(args[i]));
        }
        String call = sb.append(')').toString();
        calls.add(call);
        Log.i("NativeSide", call);
    }

    @Implements(Constants.class)
    public static class ShadowConstants {
        @Implementation protected static int isAmazonDefine() { return amazon; }
    }

    @Implements(Cocos2dxActivityExtension.class)
    public static class ShadowActivityExtension extends org.robolectric.shadows.ShadowActivity {
        @Implementation protected static void nativeOnBackClick() { record("nativeOnBackClick"); }
        @Implementation protected static void nativeWindowClickDelegate(int d) { record("nativeWindowClickDelegate", d); }
        @Implementation protected static void nativeEndIntroVideo() { record("nativeEndIntroVideo"); }
    }

    @Implements(CFunzayMobile.class)
    public static class ShadowFunzayMobile {
        @Implementation protected static int nativeGetGameId() { return gameId; }
        @Implementation protected static String nativeGetUserName() { return userName; }
        @Implementation protected static void onReceiveMessage(String name, int param) { record("onReceiveMessage", name, param); }
    }

    @Implements(GooglePlusManager.class)
    public static class ShadowGooglePlusManager {
        @Implementation protected static void nativeOnDidLogin(String name) { record("nativeOnDidLogin", name); }
        @Implementation protected static void nativeOnDidFailedLogin() { record("nativeOnDidFailedLogin"); }
        @Implementation protected static void nativeOnDidLogout() { record("nativeOnDidLogout"); }
        @Implementation protected static void nativeOnEndLogin() { record("nativeOnEndLogin"); }
    }

    @Implements(OfferwallManager.class)
    public static class ShadowOfferwallManager {
        @Implementation protected static void nativeOnReceiveReward(int source, int amount) { record("nativeOnReceiveReward", source, amount); }
    }

    @Implements(PurchasesHalper.class)
    public static class ShadowPurchasesHalper {
        @Implementation protected static void nativeDidComplatePurchase(String id, String payload) { record("nativeDidComplatePurchase", id, payload); }
        @Implementation protected static void nativePriceDidComplateLoad(String json) { record("nativePriceDidComplateLoad", json); }
        @Implementation protected static void nativePriceDidFailLoad(String json) { record("nativePriceDidFailLoad", json); }
        @Implementation protected static void nativePurchaseDidFailed(String sku) { record("nativePurchaseDidFailed", sku); }
    }

    @Implements(FBLoginDelegate.class)
    public static class ShadowFBLoginDelegate {
        @Implementation protected static void nativeFbDidLogin(int id) { record("nativeFbDidLogin", id); }
        @Implementation protected static void nativeFbDidNotLogin(int cancelled, int id) { record("nativeFbDidNotLogin", cancelled, id); }
        @Implementation protected static void nativeFbDidLogout(int id) { record("nativeFbDidLogout", id); }
        @Implementation protected static void nativeFbSessionInvalidated(int id) { record("nativeFbSessionInvalidated", id); }
    }

    @Implements(FBDialogDelegate.class)
    public static class ShadowFBDialogDelegate {
        @Implementation protected void nativeFbDidComplete(String[] params, int id) { record("nativeFbDidComplete", params, id); }
        @Implementation protected void nativeFbDialogOnFail(String error, int id) { record("nativeFbDialogOnFail", error, id); }
        @Implementation protected void nativeFbDialogOnCancel(int id) { record("nativeFbDialogOnCancel", id); }
    }

    @Implements(FBRequestDelegate.class)
    public static class ShadowFBRequestDelegate {
        @Implementation protected static void nativeFbRequestOnComplete(int request, int delegate, String data) { record("nativeFbRequestOnComplete", request, delegate, data); }
        @Implementation protected static void nativeFbRequestOnFail(int request, int delegate, String error) { record("nativeFbRequestOnFail", request, delegate, error); }
    }

    @Implements(TwitterRequestDelegate.class)
    public static class ShadowTwitterRequestDelegate {
        @Implementation protected static void nativeTWRequestOnComplete(int index, String result) { record("nativeTWRequestOnComplete", index, result); }
        @Implementation protected static void nativeTWRequestOnFail(int index, String error) { record("nativeTWRequestOnFail", index, error); }
    }

    @Implements(TwitterSessionDelegate.class)
    public static class ShadowTwitterSessionDelegate {
        @Implementation protected static void nativeTwDidLogin(int index) { record("nativeTwDidLogin", index); }
        @Implementation protected static void nativeTwDidNotLogin(int index, int reason) { record("nativeTwDidNotLogin", index, reason); }
        @Implementation protected static void nativeTwDidLogout(int index) { record("nativeTwDidLogout", index); }
    }
}
