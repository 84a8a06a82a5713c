/*
 * Builds the device and game parameter list for the init call, signs it, sends it to the init
 * endpoint of the given host, and stores any fzudid the server returns. login drives the flow:
 * buildInitParams collects values from DeviceInfo, PrefsHelper and the GameValuesProvider.
 * computeSignature signs that same list with the consumer secret and is retried with a growing
 * delay until it yields a value. Only then is the sig pair appended and the request sent. The
 * Context and provider are fixed at construction and are read again on every login.
 */
package com.elravo.fzmobile.service;

import android.content.Context;

import com.elravo.fzmobile.exceptions.LoginException;
import com.elravo.fzmobile.exceptions.UdidException;
import com.elravo.fzmobile.utils.DeviceInfo;
import com.elravo.fzmobile.utils.PrefsHelper;
import com.elravo.fzmobile.http.HttpClient;
import com.elravo.fzmobile.http.HttpResponse;
import com.elravo.fzmobile.http.HttpStatus;
import com.elravo.fzmobile.http.NameValuePair;
import com.elravo.fzmobile.http.ResponseHandler;
import com.elravo.fzmobile.fzsecurity.SignatureParam;
import com.elravo.fzmobile.fzsecurity.Signer;
import com.elravo.fzmobile.fzudid.FzudidStore;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class InitClient {
    private static final String INIT_PATH = "/v2/init";
    private static final String CONSUMER_KEY_PARAM = "consumerKey";
    private static final String DEVICE_MODEL_PARAM = "deviceModel";
    private static final String GAME_VERSION_PARAM = "gameVersion";
    private static final String LANGUAGE_PARAM = "language";
    private static final String LOCALE_PARAM = "locale";
    private static final String OS_VERSION_PARAM = "osVersion";
    private static final String OS_PARAM = "os";
    private static final String DENSITY_PARAM = "density";
    private static final String PLAYER_LEVEL_PARAM = "playerLevel";
    private static final String SDK_VERSION_PARAM = "sdkVersion";
    private static final String FZUDID_PARAM = "fzudid";
    private static final String SIG_PARAM = "sig";
    private static final String ANDROID_OS_VALUE = "android";
    private static final String SUPPORT_ID_PARAM = "supportId";
    private static final String ADVERT_ID_PARAM = "advertId";
    private static final String ANDROID_ID_PARAM = "androidId";
    private static final String EMAIL_PARAM = "email";

    /**
     * Used for display density, the advert and Android ids, email, stored preferences, and saving
     * a new fzudid.
     */
    private final Context context;
    /**
     * Supplies the consumer key, secret, game version and player level; the secret goes only into
     * the signature and never into the sent parameters.
     */
    private final GameValuesProvider gameValuesProvider;

    public InitClient(Context context, GameValuesProvider gameValuesProvider) {
        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
        if (gameValuesProvider == null) {
            throw new NullPointerException("gameValuesProvider must not be null");
        }

        this.context = context;
        this.gameValuesProvider = gameValuesProvider;
    }

    /**
     * Throws LoginException when no signature is produced after repeated tries, the wait between
     * them is interrupted, or the response status is not OK. A malformed JSON body or a failing
     * udid store does not fail the login.
     */
    public void login(URI host) throws LoginException, IOException {
        if (host == null) {
            throw new NullPointerException("host must not be null");
        }

        // The list is built once and reused for every signing attempt, so each retry signs
        // identical parameters.
        List<NameValuePair> params = buildInitParams();
        int iteration = 0;
        // The delay grows by 200 ms per failed attempt: 200, 400, up to 2200 ms. The limit is
        // checked after the sleep, so the eleventh failure still waits 2200 ms before the
        // LoginException, giving eleven signing attempts in all.
        while (true) {
            String signature = computeSignature(params);

            if (signature == null) {
                iteration++;
                try {
                    long msToSleep = iteration * 200;
                    Thread.sleep(msToSleep);

                    if (iteration > 10) {
                        throw new LoginException("Signature con't be decrypted");
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, which catching InterruptedException clears, so
                    // callers further up can still see the interrupt.
                    Thread.currentThread().interrupt();
                    throw new LoginException("Login interrupted");
                }
            } else {
                // Appended after signing, so sig is not among the signed parameters and is the
                // list's last entry.
                params.add(new NameValuePair(SIG_PARAM, signature));
                break;
            }
        }

        // INIT_PATH is an absolute path, so resolve keeps the host's scheme and authority and
        // replaces any path the host carries.
        HttpResponse response = HttpClient.getInstance().execute(host.resolve(INIT_PATH).toString(), params, new ResponseHandler());
        // The check compares the status enum, while the message reports the numeric code.
        if (response.status != HttpStatus.OK) {
            String errorMessage =
                    MessageFormat.format("Http error ({0}) occured while trying to login ", response.code);
            throw new LoginException(errorMessage);
        }

        // An empty body counts as a successful login with nothing to store.
        if (!response.body.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response.body);
                if (jsonObject.has("fzudid")) {
                    String newUdid = jsonObject.getString("fzudid");
                    try {
                        String currentUdid = FzudidStore.get();
                        // Saves only when the server's value differs from the stored one; a stored
                        // null counts as different, so the first received value is always saved.
                        if (newUdid != null && !newUdid.equals(currentUdid)) {
                            FzudidStore.save(context, newUdid, host);
                        }
                    } catch (UdidException ignored) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies each pair into a SignatureParam in list order and signs with the consumer secret,
     * using a new Signer on each call. When the signer returns the literal string "null", this
     * method returns Java null, which login treats as a failed attempt.
     */
    private String computeSignature(List<NameValuePair> params) {
        Signer signer = new Signer();
        List<SignatureParam> signatureParameters = new ArrayList<SignatureParam>();
        for (NameValuePair nameValuePair : params) {
            signatureParameters.add(new SignatureParam(nameValuePair.getName(), nameValuePair.getValue()));
        }
        String signature = signer.sign(signatureParameters, gameValuesProvider.getConsumerSecret());
        return "null".equals(signature) ? null : signature;
    }

    /**
     * Returns a LinkedList so login can append sig. The add calls below fix the entry order, and
     * optional ids are left out rather than sent empty.
     */
    private List<NameValuePair> buildInitParams() {
        // densityDpi as decimal text, for example 480 becomes "480".
        String density = String.valueOf(context.getResources().getDisplayMetrics().densityDpi);

        List<NameValuePair> result = new LinkedList<NameValuePair>();

        result.add(new NameValuePair(DEVICE_MODEL_PARAM, DeviceInfo.getDeviceModel()));
        result.add(new NameValuePair(LANGUAGE_PARAM, DeviceInfo.getLanguage()));
        result.add(new NameValuePair(LOCALE_PARAM, DeviceInfo.getLocale()));
        result.add(new NameValuePair(OS_VERSION_PARAM, DeviceInfo.getOsVersion()));
        // A fixed numeric value sent as its decimal text.
        result.add(new NameValuePair(SDK_VERSION_PARAM, String.valueOf(21202)));

        // use advertId if exists. otherwise use androidId
        String advertId = DeviceInfo.getAdvertId(context);
        // A non-null advertId is sent even when it is empty. androidId is used only when advertId
        // is null, and only when androidId is non-empty.
        if (advertId != null) {
            result.add(new NameValuePair(ADVERT_ID_PARAM, advertId));
        } else {
            String androidId = DeviceInfo.getAndroidId(context);
            if (androidId != null && !androidId.equals("")) {
                result.add(new NameValuePair(ANDROID_ID_PARAM, androidId));
            }
        }

        String fzudid = DeviceInfo.getFzudid();
        if (fzudid != null && !fzudid.equals("")) {
            result.add(new NameValuePair(FZUDID_PARAM, fzudid));
        }

        // The default is the empty string, so a missing preference and a stored empty value both
        // leave supportId out.
        String supportId = PrefsHelper.getString(context, "inGamePlayerId", "");
        if (!supportId.equals("")) {
            result.add(new NameValuePair(SUPPORT_ID_PARAM, supportId));
        }

        result.add(new NameValuePair(OS_PARAM, ANDROID_OS_VALUE));
        result.add(new NameValuePair(DENSITY_PARAM, density));

        String email = DeviceInfo.getEmail(context);
        if (email != null) {
            result.add(new NameValuePair(EMAIL_PARAM, email));
        }

        // Provider values are added without checks, so a null from the provider still produces a
        // pair.
        result.add(new NameValuePair(CONSUMER_KEY_PARAM, gameValuesProvider.getConsumerKey()));
        result.add(new NameValuePair(GAME_VERSION_PARAM, gameValuesProvider.getGameVersion()));

        result.add(new NameValuePair(PLAYER_LEVEL_PARAM, gameValuesProvider.getPlayerLevel()));
        return result;
    }
}
