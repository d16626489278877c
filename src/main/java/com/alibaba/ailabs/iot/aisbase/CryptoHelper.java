package com.alibaba.ailabs.iot.aisbase;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helper of the BLE transports: encrypts with the session key set last (the key also serves
 * as IV). Gives null when the platform lacks the transformation or the key is unusable.
 */
public class CryptoHelper {
    private static final CryptoHelper INSTANCE = new CryptoHelper();
    private volatile byte[] key;

    public static CryptoHelper getInstance() {
        return INSTANCE;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public byte[] encrypt(String transformation, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
