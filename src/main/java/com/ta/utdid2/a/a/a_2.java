/*
 * Turns a hex string into plain text by AES decryption in CBC mode with PKCS5 padding. e parses
 * the hex with a(String), builds the key from a() and the IV from b(), each passed through
 * ByteTransformer.transform, and returns null on any failure instead of throwing.
 */
package com.ta.utdid2.a.a;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import sdk.support.core.util.ByteTransformer;

public class a_2 {
    private static byte[] a() throws Exception {
        byte[] privateKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0};
        return ByteTransformer.transform(privateKey);
    }

    /**
     * Reads two hex digits per byte, so "0aFF" gives 10 and 255, the latter narrowed by byteValue
     * to -1. An odd length drops the last digit, and a non-hex pair throws NumberFormatException.
     */
    private static byte[] a(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            String tmp = hex.substring(2 * i, 2 * i + 2);
            result[i] = Integer.valueOf(tmp, 16).byteValue();
        }
        return result;
    }

    // IUQSvE6r1TfFPdPEjfklLw==
    private static byte[] b() {
        try {
            byte[] b64IV = "IUQSvE6r1TfFPdPEjfklLw==".getBytes("UTF-8");
            byte[] iv = b_2.decode(b64IV, 2);
            if (iv != null)
                return ByteTransformer.transform(iv);
        } catch (Exception e) {
        }
        // Falls back to 16 bytes, the AES block size that CBC requires as the IV length.
        return new byte[16];
    }

    private static byte[] b(byte[] key, byte[] value) throws Exception {
        Key ks = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(b());
        cipher.init(Cipher.DECRYPT_MODE, ks, ivParameterSpec);
        return cipher.doFinal(value);
    }

    public static String e(String encryped) {
        try {
            byte[] privateKey = a();
            byte[] encryptedBytes = a(encryped);
            byte[] clear = b(privateKey, encryptedBytes);
            // Decodes with the platform default charset.
            String ret = new String(clear);
            return ret;
        } catch (Exception e) {
        }
        return null;
    }
}
