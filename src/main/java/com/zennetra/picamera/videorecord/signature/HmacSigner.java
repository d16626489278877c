/*
 * Computes a keyed signature of a request's canonical string with HMAC-SHA1 and returns it as
 * one-line Base64 text.
 */
package com.zennetra.picamera.videorecord.signature;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OBS request signature: Base64 of the HMAC-SHA1 of the canonical string under the secret key.
 */
public class HmacSigner {
    public static String sign(String secretKey, String canonicalString) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] raw = mac.doFinal(canonicalString.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(raw, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure to get or key the Mac surfaces as an unchecked exception, so callers
            // need no checked handling.
            throw new IllegalStateException("HmacSHA1 signing failed", e);
        }
    }
}
