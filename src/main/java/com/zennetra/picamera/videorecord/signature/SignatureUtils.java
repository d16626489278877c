/*
 * Builds OBS-style Authorization values for PUT and GET requests. Each call stamps the current GMT
 * time, joins fixed parts and fields of the given ObsAccessInfo into a newline-separated string to
 * sign, and signs it with the secret key through HmacSigner. The results are written back into
 * that same object, which is also returned. The signing date sits in a static field that every
 * call rewrites.
 */
package com.zennetra.picamera.videorecord.signature;

import com.zennetra.picamera.videorecord.obs.ObsAccessInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class SignatureUtils {
    private static final String TAG = "SignatureRegularUtils";
    /**
     * Rewritten at the start of each sign call and copied into signatureExpTime on the info
     * object.
     */
    private static String date = "";//GMT time
    private static String contentType = "application/octet-stream";
    private static String contentMd5 = "";

    /**
     * 格式化时间
     */
    public static String formatDate(long timeStamp) {
        // Produces the HTTP date form; for example, 0 gives Thu, 01 Jan 1970 00:00:00 GMT. The
        // English locale keeps day and month names fixed whatever the device language.
        DateFormat serverDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        serverDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return serverDateFormat.format(timeStamp);
    }

    /**
     * 获取HTTP PUT的签名字符串Authorization
     *
     * @param info 基本信息
     */
    public static ObsAccessInfo signPut(ObsAccessInfo info) {
        date = formatDate(System.currentTimeMillis());

        // The fourth line is left empty because the date travels in the x-obs-date header line
        // instead. The headers come in this order, before the resource.
        String canonicalString = "PUT" + "\n"
                + contentMd5 + "\n"
                + contentType + "\n"
                + "\n"
                + "x-obs-date:" + date + "\n"
                + "x-obs-security-token:" + info.getSessionToken() + "\n"
                + info.getCanonicalizedResource();

        String signature = HmacSigner.sign(info.getSecretAccessKey(), canonicalString);
        String authorization = "OBS " + info.getAccessKeyId() + ":" + signature;

        info.setSignature(signature);
        info.setAuthorization(authorization);

        info.setSignatureExpTime(date);
        info.setContentType(contentType);

        return info;
    }

    /**
     * 获取HTTP GET的签名字符串Authorization
     *
     * @param info 基本信息
     */
    public ObsAccessInfo signGet(ObsAccessInfo info) {
        date = formatDate(System.currentTimeMillis());
        // This local shadows the static field, so GET signs an empty content type and stores that
        // empty value back into info.
        String contentType = "";

        // Unlike PUT, the date fills the Date line itself, and no x-obs-date header is included.
        String canonicalString = "GET" + "\n"
                + contentMd5 + "\n"
                + contentType + "\n"
                + date + "\n"
                + "x-obs-security-token:" + info.getSessionToken() + "\n"
                + info.getCanonicalizedResource();


        String signature = HmacSigner.sign(info.getSecretAccessKey(), canonicalString);
        String authorization = "OBS " + info.getAccessKeyId() + ":" + signature;

        info.setSignature(signature);
        info.setAuthorization(authorization);

        info.setSignatureExpTime(date);
        info.setContentType(contentType);

        return info;
    }
}
