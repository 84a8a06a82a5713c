package com.elravo.fzmobile.fzsecurity;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request fields the way the Funzay server checks them: the fields sorted by name (then
 * value), written as name=value joined by '&', HMAC-SHA1 with the consumer secret, as lower-case
 * hex. For example {b=2, a=1} signs "a=1&b=2".
 */
public final class Signer {
    private static final String TAG = "Signer";

    /**
     * Null when no signature can be made (no secret).
     */
    public String sign(List<SignatureParam> params, String secret) {
        List<SignatureParam> sorted = new ArrayList<SignatureParam>(params);
        Collections.sort(sorted, new Comparator<SignatureParam>() {
            @Override
            public int compare(SignatureParam a, SignatureParam b) {
                int byName = a.getName().compareTo(b.getName());
                return byName != 0 ? byName : a.getValue().compareTo(b.getValue());
            }
        });
        StringBuilder text = new StringBuilder();
        for (SignatureParam param : sorted) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(param.getName()).append('=').append(param.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            Log.e(TAG, "Can't sign", e);
            return null;
        }
    }
}
