package com.zennetra.picamera.videorecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.zennetra.picamera.videorecord.obs.ObsAccessInfo;
import com.zennetra.picamera.videorecord.signature.SignatureUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * android.util.Base64 is used to build the expected value, and it only works under the Robolectric
 * runner, not on a plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureUtilsTest {

    /**
     * Only the resource differs between calls, so any change in signature comes from the object
     * location.
     */
    private static ObsAccessInfo info(String resource) {
        ObsAccessInfo info = new ObsAccessInfo();
        info.setAccessKeyId("AK1");
        info.setSecretAccessKey("secret");
        info.setSessionToken("tok");
        info.setCanonicalizedResource(resource);
        return info;
    }

    @Test
    public void putSignsVerbTypeDateTokenAndResourceInOrder() throws Exception {
        // The date is taken from the signed result because signPut creates it at signing time, so
        // the test cannot know it in advance.
        ObsAccessInfo signed = SignatureUtils.signPut(info("/bucket/users/7/dev/a.mp4"));
        String date = signed.getSignatureExpTime();
        // Checks the RFC 1123 shape: a three-letter day, a two-digit day of month, a three-letter
        // month, a four-digit year, the time, and GMT.
        assertTrue(date.matches("[A-Z][a-z]{2}, \\d{2} [A-Z][a-z]{2} \\d{4} \\d{2}:\\d{2}:\\d{2} GMT"));
        // The string to sign has the verb, an empty line, the content type and another empty line,
        // then the x-obs-date and x-obs-security-token headers in that order, then the resource.
        String canonical = "PUT\n\napplication/octet-stream\n\nx-obs-date:" + date
                + "\nx-obs-security-token:tok\n/bucket/users/7/dev/a.mp4";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("secret".getBytes("UTF-8"), "HmacSHA1"));
        // NO_WRAP leaves out the line break that Base64.DEFAULT adds, which would otherwise end up
        // inside the header value.
        String expected = Base64.encodeToString(mac.doFinal(canonical.getBytes("UTF-8")), Base64.NO_WRAP);
        // The header value is the scheme, the access key id, a colon and the signature.
        assertEquals("OBS AK1:" + expected, signed.getAuthorization());
        assertEquals("application/octet-stream", signed.getContentType());
        // another object location gives another signature
        assertNotEquals(signed.getSignature(), SignatureUtils.signPut(info("/bucket/users/7/dev/a.png")).getSignature());
    }
}
