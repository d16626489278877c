// Stand-in for the push cloud's MQTT broker (the app's push channel connects to it through
// com.zennetra.cloud.jnilib.MqttHelper). A small MQTT 3.1.1 server over TLS on 127.0.0.1 (its
// certificate broker.pem/broker-key.pem is the one the app's assets/certs/trust-store.pem trusts;
// both sit beside this class on the test class path): CONNECT (the
// password must be the one the push client derives from its user name), SUBSCRIBE/UNSUBSCRIBE
// with + and # wildcards, PUBLISH at QoS 0/1, PINGREQ, DISCONNECT. The cloud side sends a push
// with publish(); each message goes to every connected client subscribed to a matching topic.
// launch() points the app at it through the setting picamera.mqtt.port.
package standin.mqtt;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Broker {
    private final ServerSocket server;
    private final List<Client> clients = new CopyOnWriteArrayList<>();

    private final class Client {
        final Socket socket;
        final OutputStream out;
        String clientId;
        String userName;
        final Map<String, Integer> topics = new ConcurrentHashMap<>();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(int header, byte[] body) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(header);
            int len = body.length;
            do {
                int digit = len % 128;
                len /= 128;
                b.write(len > 0 ? digit | 0x80 : digit);
            } while (len > 0);
            b.write(body);
            out.write(b.toByteArray());
            out.flush();
        }
    }

    private Broker() throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate cert = cf.generateCertificate(Broker.class.getResourceAsStream("broker.pem"));
        String pem = new String(Broker.class.getResourceAsStream("broker-key.pem").readAllBytes(), StandardCharsets.US_ASCII);
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""))));
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        keys.load(null, null);
        keys.setKeyEntry("broker", key, new char[0], new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, new char[0]);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = tls.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, "mqtt-broker");
        t.setDaemon(true);
        t.start();
    }

    /** Starts a broker and points the app's push client at it. */
    public static Broker launch() throws Exception {
        Broker broker = new Broker();
        System.setProperty("picamera.mqtt.port", String.valueOf(broker.port()));
        return broker;
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Client ids of the connected clients with their user names. */
    public List<String> clients() {
        List<String> out = new ArrayList<>();
        for (Client c : clients) {
            out.add(c.clientId + " " + c.userName);
        }
        return out;
    }

    /** Sends a message to every client subscribed to a matching topic; returns how many got it. */
    public int publish(String topic, String payload) {
        int sent = 0;
        for (Client c : clients) {
            for (String filter : c.topics.keySet()) {
                if (matches(filter, topic)) {
                    try {
                        // Every delivery goes out at QoS 0 with no packet id, whatever QoS the
                        // subscription was granted, where MQTT 3.1.1 delivers at the lower of the
                        // message's and the granted QoS.
                        c.send(0x30, concat(string(topic), payload.getBytes(StandardCharsets.UTF_8)));
                        sent++;
                    } catch (IOException e) {
                        drop(c);
                    }
                    break;
                }
            }
        }
        return sent;
    }

    public void stop() throws IOException {
        server.close();
        for (Client c : clients) {
            drop(c);
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "mqtt-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        Client c = null;
        try {
            c = new Client(s);
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int header = in.read();
                if (header < 0) {
                    break;
                }
                int len = 0;
                int shift = 0;
                int digit;
                do {
                    digit = in.readUnsignedByte();
                    len |= (digit & 0x7f) << shift;
                    shift += 7;
                } while ((digit & 0x80) != 0);
                byte[] body = new byte[len];
                in.readFully(body);
                if (!handle(c, header, new DataInputStream(new java.io.ByteArrayInputStream(body)), body.length)) {
                    break;
                }
            }
        } catch (IOException ignored) {
            // the client went away
        }
        drop(c);
    }

    /** Returns false when the connection is to be closed. */
    private boolean handle(Client c, int header, DataInputStream in, int length) throws IOException {
        switch (header >> 4) {
            case 1: { // CONNECT
                String protocol = readString(in);
                // The level is not checked, so any value is accepted, where an MQTT 3.1.1 server
                // refuses an unsupported level with return code 1.
                in.readUnsignedByte(); // level
                int flags = in.readUnsignedByte();
                // Keep-alive is not enforced here; an MQTT 3.1.1 server drops a client that stays
                // silent for one and a half keep-alive periods.
                in.readUnsignedShort(); // keep alive
                c.clientId = readString(in);
                // Because the will is discarded, nothing is published when a client drops without
                // DISCONNECT, as an MQTT 3.1.1 server would do.
                if ((flags & 0x04) != 0) { // will topic and message are read and not kept
                    readString(in);
                    readString(in);
                }
                c.userName = (flags & 0x80) != 0 ? readString(in) : null;
                String password = (flags & 0x40) != 0 ? readString(in) : null;
                int code = !"MQTT".equals(protocol) && !"MQIsdp".equals(protocol) ? 1
                        : c.userName == null || !md5(c.userName).equals(password) ? 4 : 0;
                c.send(0x20, new byte[]{0, (byte) code});
                if (code != 0) {
                    return false;
                }
                // A connection whose client id is already connected is kept beside the older one;
                // MQTT 3.1.1 closes the older connection.
                clients.add(c);
                return true;
            }
            case 3: { // PUBLISH from a client goes on to the subscribers
                int qos = (header >> 1) & 3;
                byte[] topic = new byte[in.readUnsignedShort()];
                in.readFully(topic);
                int id = qos > 0 ? in.readUnsignedShort() : 0;
                byte[] payload = new byte[in.available()];
                in.readFully(payload);
                // A QoS 2 publish also gets a PUBACK here, where MQTT 3.1.1 answers it with
                // PUBREC.
                if (qos > 0) {
                    c.send(0x40, new byte[]{(byte) (id >> 8), (byte) id});
                }
                // The retain flag is ignored, so a later subscriber gets no stored message.
                publish(new String(topic, StandardCharsets.UTF_8), new String(payload, StandardCharsets.UTF_8));
                return true;
            }
            case 8: { // SUBSCRIBE
                int id = in.readUnsignedShort();
                ByteArrayOutputStream ack = new ByteArrayOutputStream();
                ack.write(id >> 8);
                ack.write(id);
                while (in.available() > 0) {
                    String filter = readString(in);
                    int qos = Math.min(1, in.readUnsignedByte());
                    c.topics.put(filter, qos);
                    ack.write(qos);
                }
                c.send(0x90, ack.toByteArray());
                return true;
            }
            case 10: { // UNSUBSCRIBE
                int id = in.readUnsignedShort();
                while (in.available() > 0) {
                    c.topics.remove(readString(in));
                }
                c.send(0xb0, new byte[]{(byte) (id >> 8), (byte) id});
                return true;
            }
            case 12: // PINGREQ
                c.send(0xd0, new byte[0]);
                return true;
            case 14: // DISCONNECT
                return false;
            default: // PUBACK and the rest need no answer
                return true;
        }
    }

    private void drop(Client c) {
        if (c == null) {
            return;
        }
        clients.remove(c);
        try {
            c.socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    static boolean matches(String filter, String topic) {
        // A filter starting with # or + also matches topics that begin with $, which MQTT 3.1.1
        // forbids.
        String[] f = filter.split("/", -1);
        String[] t = topic.split("/", -1);
        for (int i = 0; i < f.length; i++) {
            if (f[i].equals("#")) {
                return true;
            }
            if (i >= t.length || (!f[i].equals("+") && !f[i].equals(t[i]))) {
                return false;
            }
        }
        return f.length == t.length;
    }

    private static String readString(DataInputStream in) throws IOException {
        int len = in.readUnsignedShort();
        byte[] b = new byte[len];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static byte[] string(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        return concat(new byte[]{(byte) (b.length >> 8), (byte) b.length}, b);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** The password the push client derives from its user name (hex MD5). */
    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
