/*
 * Computes MD5 of byte arrays, files and strings, and SHA-256 of strings, each returned as
 * lowercase hex through toHex. Null, empty or missing input gives "" rather than a digest.
 * Failures inside the MD5 methods are logged as warnings and also give "".
 */
package com.sky.clientcommon;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 提供hash算法类
 * 支持：md5、sha256
 *
 */
public class HashUtils {
    /**
     * hex常量
     */
    private final static String[] hexDigits = {"0", "1", "2", "3",
            "4", "5", "6", "7", "8", "9", "a", "b", "c", "d",
            "e", "f"};

    /**
     * MD5算法常量
     */
    private static final String md5Algorithm = "MD5";

    /**
     * 将字节数组转换成16进制字符串信息
     */
    private static String toHex(final byte[] b) {
        // Each byte yields exactly two characters, so a 16-byte MD5 digest gives 32 characters and
        // a 32-byte SHA-256 digest gives 64.
        final StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            buffer.append(byteToHex(b[i]));
        }
        return buffer.toString();
    }

    /**
     * 将字节转换成16进制字符串信息
     */
    private static String byteToHex(final byte b) {
        int n = b;
        // Java bytes are signed, and adding 256 maps -128..-1 onto 128..255 so both indexes below
        // stay in 0..15; e.g. byte -1 becomes 255, giving d1=15, d2=15 and "ff".
        if (n < 0) {
            n = 256 + n;
        }
        final int d1 = n / 16;
        final int d2 = n % 16;

        return hexDigits[d1] + hexDigits[d2];
    }

    /**
     * 计算指定字节数组的MD5哈希码
     */
    public static String md5(final byte[] data) {
        String md5 = "";
        // Zero-length data returns "" instead of the MD5 of no bytes.
        if (data == null || data.length == 0) {
            return md5;
        }
        MessageDigest digest;

        try {
            digest = MessageDigest.getInstance(md5Algorithm);
        } catch (final NoSuchAlgorithmException e) {
            Log.w("ContentValues", "getByteArrayMd5 failed. error: "
                    + e.getMessage());
            return md5;
        }
        return toHex(digest.digest(data));
    }

    /**
     * 计算指定文件的MD5哈希码
     */
    public static String md5File(final File file) {
        String md5 = "";

        // A missing file returns "" without logging anything.
        if (file == null || !file.exists()) {
            return md5;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            final MessageDigest digest = MessageDigest.getInstance(md5Algorithm);
            // The file is hashed in 1 KB reads, so it never has to fit in memory whole.
            final int BLOCKLENGTH = 1024;
            final byte[] buffer = new byte[BLOCKLENGTH];
            do {
                final int bytesRead = fis.read(buffer, 0, BLOCKLENGTH);
                // -1 marks end of stream; the digest only takes bytesRead bytes of each read,
                // because the last read is usually short.
                if (bytesRead == -1) {
                    break;
                }
                digest.update(buffer, 0, bytesRead);
            }
            while (true);

            // Reached only after the whole file was read; any exception skips it and leaves md5 as
            // "".
            md5 = toHex(digest.digest());
        } catch (final FileNotFoundException e) {
            Log.w("ContentValues", "get file md5 failed. error: "
                    + e.getMessage());
        } catch (final NoSuchAlgorithmException e) {
            Log.w("ContentValues", "get file md5 failed. error: "
                    + e.getMessage());
        } catch (final IOException e) {
            Log.w("ContentValues", "get file md5 failed. error: "
                    + e.getMessage());
        } finally {
            // Runs on every path, including when opening failed and fis is still null.
            CommonUtils.closeQuietly(fis);
        }
        return md5;
    }

    /**
     * 计算字符串的MD5哈希码
     *
     */
    public static String md5String(final String str) {
        String md5 = "";
        // Blank strings, as CommonUtils.isBlank judges them, return "" instead of being hashed.
        if (CommonUtils.isBlank(str)) {
            return md5;
        }

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(md5Algorithm);
        } catch (final NoSuchAlgorithmException e) {
            Log.w("ContentValues", "getStringMD5 failed. error: "
                    + e.getMessage());
            return md5;
        }

        // getBytes() with no argument uses the platform default charset, whereas sha256 encodes as
        // UTF-8, so the two can see different bytes for non-ASCII text.
        digest.update(str.getBytes());
        return toHex(digest.digest());
    }

    public static String sha256(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Unlike md5String, an empty string is hashed here rather than returning "".
            digest.update(input.getBytes(Charset.forName("UTF-8")));
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
