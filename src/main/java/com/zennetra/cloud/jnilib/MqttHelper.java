/*
 * Runs one process-wide MQTT connection over Eclipse Paho, kept in static state. mqttClientOption
 * stores the broker host and timeout, and mqttClientConnect opens the connection and subscribes to
 * the client's downstream topic. The publish, subscribe and unsubscribe calls then act on that
 * held client until mqttClientDisconnect drops it. Events reach the MessageCallback given to the
 * connect: 1 after connecting, 10 after the downstream subscription, 1000 per message and 4000 on
 * any failure or loss. Every method that touches the client is static synchronized, so they share
 * one class lock and never overlap.
 */
package com.zennetra.cloud.jnilib;

import android.util.Base64;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The push channel's MQTT client, handing the work on to Eclipse Paho. The broker is the host set
 * by mqttClientOption (the cloud's host): TLS on port 8883 with the client certificate and key
 * when a trust store is given, plain TCP on 1883 otherwise (the setting picamera.mqtt.port sets
 * another port). Downstream messages of a client come
 * on /sdt/down/iot/data/{deviceKey}/#, alias messages on /sdt/down/{appName}/alias/{type}/{alias}.
 */
public class MqttHelper {
    private static final String TAG = "MqttHelper";
    /**
     * Broker URL or host name; while it is null or empty, mqttClientConnect fails with callback
     * type 4000.
     */
    private static String host;
    /**
     * Connect timeout in ms; it stays 10000 unless mqttClientOption passes a positive value.
     */
    private static int timeoutMs = 10000;
    /**
     * The one live connection, or null; it is set only after Paho's connect returns, and every
     * mqttClientDisconnect clears it, even one that fails.
     */
    private static MqttClient client;
    /**
     * App name from the last connect that reached the broker; mqttClientGetAlias reads it.
     */
    private static String appName;

    /** The broker host is a URL or a host name; the connect timeout is in ms. */
    public static void mqttClientOption(int mqttType, int bufferSize, String brokerHost, int connectTimeoutMs, int clientOption) {
        host = brokerHost;
        // A zero or negative timeout keeps the previous value.
        if (connectTimeoutMs > 0) {
            timeoutMs = connectTimeoutMs;
        }
    }

    /** The connect password of a client: the hex MD5 of its id. */
    public static String mqttClientGetPassword(String clientId) {
        if (clientId == null || clientId.isEmpty()) {
            return null;
        }
        try {
            // MD5 gives 16 bytes, so the result always has 32 hex characters.
            return hex(MessageDigest.getInstance("MD5").digest(clientId.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The secret key for a client and a token: hex HMAC-SHA256 of the client id keyed by the token. */
    public static String mqttClientGetSecretKey(String clientId, String token) {
        // An empty client id is accepted here, unlike in mqttClientGetPassword; only the token
        // must be non-empty.
        if (clientId == null || token == null || token.isEmpty()) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(token.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // HMAC-SHA256 gives 32 bytes, so the result has 64 hex characters.
            return hex(mac.doFinal(clientId.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized RETURN_CODES mqttClientConnect(InputData data, final MessageCallback callback) {
        // Only the host part is kept, so any port in the configured host is dropped and replaced
        // below.
        String brokerHost = hostName(host);
        if (brokerHost == null) {
            // The callback hears of this failure even though no connection was tried, so it must
            // not be null.
            callback.onCallback(null, "no broker host", 4000);
            return RETURN_CODES.SK_FAILED;
        }
        // TLS is chosen only when the trust store path names an existing file; a missing file
        // means plain TCP.
        boolean tls = data.trustStorePath != null && new File(data.trustStorePath).isFile();
        String uri = (tls ? "ssl://" : "tcp://") + brokerHost + ":" + Integer.getInteger("picamera.mqtt.port", tls ? 8883 : 1883);
        // an earlier connection is closed first: left open, its pushes and its connection loss
        // would still reach the one callback the new connection hands on to
        mqttClientDisconnect();
        // c holds the new client apart from the field, so the failure path can close it without
        // touching a held one.
        MqttClient c = null;
        try {
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(data.deviceKey);
            // A null secret is sent as an empty password.
            options.setPassword(data.deviceSecret == null ? new char[0] : data.deviceSecret.toCharArray());
            // Paho takes seconds, so 60000 ms gives 60; anything under 1000 ms rounds to 0 and is
            // raised to 1.
            options.setKeepAliveInterval(Math.max(1, data.userKeepAliveInterval / 1000));
            // Same ms-to-seconds step: the default 10000 gives 10.
            options.setConnectionTimeout(Math.max(1, timeoutMs / 1000));
            // A clean session carries no subscriptions over from before, so the downstream topic
            // is subscribed again on every connect.
            options.setCleanSession(true);
            if (tls) {
                // The socket factory carries the trust store and, when one is given, the client
                // certificate that sslContext builds.
                options.setSocketFactory(sslContext(data).getSocketFactory());
            }
            // Session state is kept only in memory, so nothing outlives the process.
            c = new MqttClient(uri, data.clientId, new MemoryPersistence());
            // The callback is set before connect, so it is in place for the first message.
            c.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    // A loss after a successful connect reports 4000 with the cause text; the
                    // field keeps the dead client until the next disconnect or connect.
                    callback.onCallback(null, String.valueOf(cause), 4000);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // Payloads are decoded as UTF-8, and type 1000 carries the topic and the text.
                    callback.onCallback(topic, new String(message.getPayload(), StandardCharsets.UTF_8), 1000);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            c.connect(options);
            // The field is set only once the broker has accepted the connect.
            client = c;
            appName = data.appName;
            // Type 1 fires before the downstream subscription, so a callback can see 1 and then
            // 4000 instead of 10 if subscribing fails.
            callback.onCallback(null, "", 1);
            String down = "/sdt/down/iot/data/" + data.deviceKey + "/#";
            // QoS 1 applies to the downstream topic, and the # wildcard covers every subtopic
            // under the device key.
            c.subscribe(down, 1);
            callback.onCallback(null, down, 10);
            return RETURN_CODES.SK_SUCCESS;
        } catch (Exception e) {
            Log.e(TAG, "connect " + uri + " failed: " + e);
            // If subscribing fails after the connect, c is already the held client and stays open
            // until mqttClientDisconnect; only a client that never became the field is closed
            // here.
            if (c != null && c != client) {
                try {
                    c.close();
                } catch (MqttException ignored) {
                }
            }
            // Each failure ends with callback type 4000 carrying the exception text and a return
            // of SK_FAILED.
            callback.onCallback(null, String.valueOf(e), 4000);
            return RETURN_CODES.SK_FAILED;
        }
    }

    public static synchronized RETURN_CODES mqttClientDisconnect() {
        // With no client there is nothing to close; connect calls this first and ignores this
        // result.
        if (client == null) {
            return RETURN_CODES.SK_FAILED;
        }
        try {
            // Only a connected client is disconnected; a lost one goes straight to close.
            if (client.isConnected()) {
                client.disconnect();
            }
            client.close();
            return RETURN_CODES.SK_SUCCESS;
        } catch (MqttException e) {
            // When a graceful disconnect or close fails, a forced disconnect and close are tried
            // and their errors dropped; the result is still SK_FAILED.
            try {
                client.disconnectForcibly();
                client.close();
            } catch (MqttException ignored) {
            }
            return RETURN_CODES.SK_FAILED;
        } finally {
            // The field is cleared on every path, so the next connect starts from a new client.
            client = null;
        }
    }

    public static synchronized RETURN_CODES mqttClientPublishTopic(InputData data) {
        PublishData pub = data.pubData;
        // This fails without a connected client or publish data, and nothing is queued for later.
        if (client == null || !client.isConnected() || pub == null) {
            return RETURN_CODES.SK_FAILED;
        }
        try {
            // Content is sent as UTF-8 bytes, any nonzero retain means retained, and the QoS goes
            // to Paho as given.
            client.publish(pub.publishTopic, pub.publishContent.getBytes(StandardCharsets.UTF_8), pub.qosLevel, pub.retain != 0);
            return RETURN_CODES.SK_SUCCESS;
        } catch (MqttException e) {
            return RETURN_CODES.SK_FAILED;
        }
    }

    public static synchronized RETURN_CODES mqttClientSubTopic(InputData data) {
        if (client == null || !client.isConnected() || data.subData == null) {
            return RETURN_CODES.SK_FAILED;
        }
        try {
            // Topics are subscribed one by one in list order; a failure stops the loop, and the
            // earlier subscriptions stay in place.
            for (TopicInfo t : data.subData.topicInfo) {
                client.subscribe(t.subTopic, t.qosLevel);
            }
            return RETURN_CODES.SK_SUCCESS;
        } catch (MqttException e) {
            return RETURN_CODES.SK_FAILED;
        }
    }

    public static synchronized RETURN_CODES mqttClientUnSubTopic(InputData data) {
        if (client == null || !client.isConnected() || data.unSubData == null) {
            return RETURN_CODES.SK_FAILED;
        }
        try {
            for (TopicInfo t : data.unSubData.topicInfo) {
                // Same order and stop rule as subscribing; only the topic of each entry is used.
                client.unsubscribe(t.subTopic);
            }
            return RETURN_CODES.SK_SUCCESS;
        } catch (MqttException e) {
            return RETURN_CODES.SK_FAILED;
        }
    }

    /** The alias topic of the connected client, with ${aliasType} and ${alias} left to fill. */
    public static String mqttClientGetAlias() {
        // The placeholders are literal text for the caller to replace; with appName a, the result
        // is /sdt/down/a/alias/${aliasType}/${alias}.
        return "/sdt/down/" + appName + "/alias/${aliasType}/${alias}";
    }

    private static String hostName(String h) {
        if (h == null || h.isEmpty()) {
            return null;
        }
        if (h.contains("://")) {
            return URI.create(h).getHost();
        }
        // A bare host loses any port or path, so h:1883/x splits to h.
        return h.split("[:/]")[0];
    }

    private static SSLContext sslContext(InputData data) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The trust store is built empty in memory and filled from the certificate file, not
        // loaded as a keystore file.
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        int i = 0;
        for (Certificate c : readCerts(cf, data.trustStorePath)) {
            // Each certificate in the file gets its own alias: ca0, ca1 and so on.
            trust.setCertificateEntry("ca" + i++, c);
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        KeyManagerFactory kmf = null;
        // The client key entry is added only when both paths are set and the key file exists;
        // otherwise the handshake offers no client certificate.
        if (data.crtPath != null && data.keyPath != null && new File(data.keyPath).isFile()) {
            KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
            keys.load(null, null);
            List<Certificate> chain = readCerts(cf, data.crtPath);
            // The key entry and the key manager both use an empty password, so the two must match.
            keys.setKeyEntry("client", privateKey(data.keyPath), new char[0], chain.toArray(new Certificate[0]));
            kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, new char[0]);
        }
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate, and a null random source makes the
        // provider use its default.
        ctx.init(kmf == null ? null : kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }

    private static List<Certificate> readCerts(CertificateFactory cf, String path) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            // generateCertificates reads every certificate in the file, so a CA bundle becomes
            // several entries.
            return new ArrayList<>(cf.generateCertificates(in));
        }
    }

    /** A PKCS#8 PEM key ("BEGIN PRIVATE KEY"), RSA or EC. */
    private static PrivateKey privateKey(String path) throws Exception {
        String pem = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.US_ASCII);
        // Removes the BEGIN and END lines and all whitespace, leaving the Base64 body of the DER
        // key.
        String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(body, Base64.DEFAULT));
        try {
            // RSA is tried first; a key that RSA cannot parse is retried as EC, and the EC error
            // reaches the caller.
            return KeyFactory.getInstance("RSA").generatePrivate(spec);
        } catch (Exception e) {
            return KeyFactory.getInstance("EC").generatePrivate(spec);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x prints a byte's unsigned value as two lowercase digits, so -1 becomes ff and 10
            // becomes 0a.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
