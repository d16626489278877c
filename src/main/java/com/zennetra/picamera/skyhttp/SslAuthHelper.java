/*
 * Provides helpers for OkHttp TLS setup and for HTTP Authorization header strings. enableTls
 * leaves the builder unchanged and returns true. configureCustomSsl reads a bundled PEM asset,
 * turns its certificates into key and trust managers through loadTrustMaterial and an empty
 * keystore, and installs an SSLContext built from them on the builder. The header helpers build
 * Basic and bearer values from plain strings.
 */
package com.zennetra.picamera.skyhttp;

import android.util.Base64;

import com.zennetra.picamera.App;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class SslAuthHelper {

    // Leaves the builder untouched, so the platform's default TLS setup is used.
    public static boolean enableTls(OkHttpClient.Builder okHttpClientBuilder) {
        return true;
    }

    public static boolean configureCustomSsl(OkHttpClient.Builder okHttpBuilder) {
        try {
            TrustMaterial trustMaterial;
            // try-with-resources closes the asset stream even when parsing throws.
            try (InputStream certStream = App.getInstance().getAssets().open("3354589__skyworthdigitaliot.com.pem")) {
                trustMaterial = loadTrustMaterial(certStream);
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the provider use its default source.
            sslContext.init(trustMaterial.keyManagers, trustMaterial.trustManagers, null);

            // Takes the first trust manager and casts it. A ClassCastException here, or the
            // IllegalArgumentException from an empty certificate file, is not caught by the
            // handlers below.
            okHttpBuilder.sslSocketFactory(sslContext.getSocketFactory(),
                    (X509TrustManager) trustMaterial.trustManagers[0]);
            return true;
        }  catch (IOException e) {
            e.printStackTrace();;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates an empty keystore suitable for use by a client.
     */
    private static KeyStore createEmptyKeyStore(char[] password) throws GeneralSecurityException {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream in = null; // By convention, 'null' creates an empty keystore.
            // Loading from a null stream initializes an empty keystore with no I/O, so an
            // IOException is treated as impossible and rethrown as AssertionError.
            keyStore.load(in, password);
            return keyStore;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static String basicAuthHeader(String username, String password) {
        String auth = username + ":" + password;
        // NO_WRAP keeps the Base64 on one line so no newline gets into the header. For username a
        // and password b, a:b encodes to YTpi, giving Basic YTpi. getBytes() uses the platform
        // default charset.
        String encodeString = Base64.encodeToString(auth.getBytes(),Base64.NO_WRAP);
        return "Basic " + encodeString;
    }

    public static String bearerAuthHeader(String token) {
        // Plain concatenation with a lowercase prefix; a null token yields bearer null.
        return "bearer " + token;
    }

    // 集成证书
    private static TrustMaterial loadTrustMaterial(InputStream inputStream) throws GeneralSecurityException {

        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        // Reads every certificate in the stream, so a PEM file holding a chain contributes all of
        // them.
        Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(inputStream);
        if (certificates.isEmpty()) {
            throw new IllegalArgumentException("expected non-empty set of trusted certificates");
        }

        char[] password = "keystore_password".toCharArray(); // Any password will work.
        KeyStore keyStore = createEmptyKeyStore(password);

        int index = 0;
        for (Certificate certificate : certificates) {
            // Aliases run 0, 1, 2 and so on in stream order, which keeps each entry distinct.
            keyStore.setCertificateEntry(Integer.toString(index++), certificate);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(
                KeyManagerFactory.getDefaultAlgorithm());
        // The keystore holds only certificate entries, so these key managers have no private key
        // to present.
        keyManagerFactory.init(keyStore, password);

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);

        return new TrustMaterial(
                keyManagerFactory.getKeyManagers(),
                trustManagerFactory.getTrustManagers());
    }
    // 集成证书
    static class TrustMaterial {
        /**
         * Both arrays are stored as passed in, without copying.
         */
        final KeyManager[] keyManagers;
        final TrustManager[] trustManagers;

        TrustMaterial(KeyManager[] keyManagers, TrustManager[] trustManagers) {
            this.keyManagers = keyManagers;
            this.trustManagers = trustManagers;
        }
    }
}
