package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a LAN (ONVIF) camera, which can't be had: runs on this machine, answers
 * WS-Discovery probes (UDP), the ONVIF SOAP operations the app sends (HTTP) and the vendor JSON
 * commands tunnelled in SkySystemData. It keeps what is set and refuses a wrong password.
 * The app reaches it through the setting picamera.onvif.discovery.host/port. The same UDP socket
 * answers the other camera family's "SEARCH * HDS" text search (picamera.jco.broadcast points that
 * search here: start(8002), the port that search is sent to, answers both; with that port and a
 * multicast picamera.jco.group it also joins the group on the loopback interface and answers there,
 * and takes that family's "JCPMETHOD" commands for its ID: reboot, factory reset, and an IP change
 * its next search answer reports), and the RTSP address it hands out accepts TCP, so a player can connect.
 * Its card keeps the recordings record() adds, listed by the vendor recording commands.
 * After acceptUpgrades() it takes a firmware package on TCP port 8006 (raw bytes until the sender
 * closes); a package whose first line is "FW <version>" is installed and that version reported.
 * It detects motion and people and has a speaker and an alarm light (SK_SETTING_GET_CAPACITY);
 * motion detection starts on, people detection off, each all week (kept again on a factory reset).
 * SK_SETTING_SET_PASSWORD carries the current ("password") and new ("newpassword") password as
 * PasswordUtil seals them (Base64 of 3DES-ECB, PKCS#5, under the key picamera.onvif.deskey): a wrong
 * current one answers code "1", a right one makes the new one the password it checks from then on.
 * SK_SETTING_SET_LOGINMODE is refused (code "1") when its sealed "password" is not the camera's; password
 * login starts on, and while it is off ("login_mode" "0") requests need no credentials.
 * Its hotspot starts with the password "12345678" (SK_SETTING_GET_WIFIAP "password"); SK_SETTING_SET_WIFIAP
 * with modify_password "1" answers "C0510" when "password" is not the hotspot's, else takes "new_password".
 */
public class LanCamera {
    private final String account;
    private volatile String password;
    private final String serial;
    private HttpServer http;
    private DatagramSocket discovery;
    private java.net.MulticastSocket jcoGroup;
    /** IP, mask and gateway the other family's search answer reports; set by its ethcfg command. */
    private volatile String[] jcoNet = {"127.0.0.1", "255.0.0.0", "127.0.0.1"};
    private ServerSocket rtsp;
    /** SK setting name (e.g. "STORAGE") -> last JSON body set, without the envelope. */
    private final Map<String, com.google.gson.JsonObject> skSettings = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, String> imaging = new LinkedHashMap<>();
    private long clockOffsetMillis = 3_600_000L;
    /** Encoder configuration token -> "encoding width height fps bitrate gop cbr": e0 main stream, e1 sub stream. */
    private final Map<String, String> encoders = new java.util.concurrent.ConcurrentSkipListMap<>(Map.of("e0", "H264 1920 1080 25 2048 50 false", "e1", "H264 1280 720 15 512 50 false"));
    private int reboots;
    private volatile String firmware = "1.0.0";
    private ServerSocket upgrades;
    private volatile byte[] lastPackage;
    private int factoryResets;
    private String osdName = "LAN-CAM";
    /** Manufacturer its device information reports; the app offers password verification for its maker's own. */
    private String maker = "StandIn";
    /** PTZ state: "still", "move <pan> <tilt>" while moving, "preset <token>" after GotoPreset. */
    private String ptz = "still";
    /** Path of each RTSP request line a player sent, in order (e.g. "/p0"). */
    private final java.util.List<String> rtspRequests = new java.util.concurrent.CopyOnWriteArrayList<>();

    public LanCamera(String account, String password, String serial) {
        this.account = account;
        this.password = password;
        this.serial = serial;
        imaging.put("Brightness", "50");
        imaging.put("ColorSaturation", "50");
        imaging.put("Contrast", "50");
        imaging.put("Sharpness", "50");
        skSettings.put("STORAGE", com.google.gson.JsonParser.parseString( // a card in its slot (KB)
                "{\"storage\":[{\"status\":1,\"recordmode\":1,\"totalcapacity\":31250000,\"remaincapacity\":1250000}]}").getAsJsonObject());
        detections();
    }

    /** What it can detect and its detections as they start, its hotspot's password and its password login (on). */
    private void detections() {
        skSettings.put("WIFIAP", com.google.gson.JsonParser.parseString("{\"password\":\"12345678\"}").getAsJsonObject());
        skSettings.put("LOGINMODE", com.google.gson.JsonParser.parseString("{\"login_mode\":\"1\"}").getAsJsonObject());
        String week = "0:2164260863,1:2164260863,2:2164260863,3:2164260863,4:2164260863,5:2164260863,6:2164260863,";
        skSettings.put("CAPACITY", com.google.gson.JsonParser.parseString(
                "{\"capacity\":{\"md\":\"1\",\"pd\":\"1\",\"speaker\":\"1\",\"light_alarm\":\"1\"}}").getAsJsonObject());
        for (String kind : new String[]{"MOTIONDETECT", "HUMANDETECT"}) {
            skSettings.put(kind, com.google.gson.JsonParser.parseString("{\"enable\":" + (kind.startsWith("M") ? 1 : 0) + ",\"level\":2,\"alarm_enable\":0,"
                    + "\"alarm_type\":0,\"white_light\":0,\"duration\":10,\"timestrategy\":\"" + week + "\",\"mbdesc\":\"\"}").getAsJsonObject());
        }
    }

    /** Starts HTTP on a free local port and the discovery responder on discoveryPort (0 = free). */
    public LanCamera start(int discoveryPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/onvif/device_service", exchange -> {
            String body = read(exchange.getRequestBody());
            String reply;
            int status = 200;
            if (!authorized(body)) {
                status = 400;
                reply = "<s:Fault><s:Code><s:Value>s:Sender</s:Value><s:Subcode><s:Value>ter:NotAuthorized</s:Value></s:Subcode></s:Code><s:Reason><s:Text>Sender not Authorized</s:Text></s:Reason></s:Fault>";
            } else {
                reply = answer(body);
            }
            byte[] out = ("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:ter=\"http://www.onvif.org/ver10/error\"><s:Body>"
                    + reply + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        http.start();
        discovery = new DatagramSocket(null);
        discovery.setReuseAddress(true);
        discovery.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), discoveryPort));
        Thread t = new Thread(() -> answerProbes(discovery), "lan-camera-discovery");
        t.setDaemon(true);
        t.start();
        InetAddress group = InetAddress.getByName(System.getProperty("picamera.jco.group", "127.0.0.1"));
        if (discoveryPort != 0 && group.isMulticastAddress()) {
            jcoGroup = new java.net.MulticastSocket(new InetSocketAddress(group, discoveryPort));
            jcoGroup.setNetworkInterface(java.net.NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
            jcoGroup.joinGroup(group);
            Thread g = new Thread(() -> answerProbes(jcoGroup), "lan-camera-jco-group");
            g.setDaemon(true);
            g.start();
        }
        rtsp = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        Thread r = new Thread(this::holdRtspClients, "lan-camera-rtsp");
        r.setDaemon(true);
        r.start();
        return this;
    }

    public LanCamera maker(String name) {
        maker = name;
        return this;
    }

    public String getAddress() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/onvif/device_service";
    }

    public int getDiscoveryPort() {
        return discovery.getLocalPort();
    }

    /** Listens for firmware packages on port 8006, the port the app sends them to. */
    public LanCamera acceptUpgrades() throws Exception {
        upgrades = new ServerSocket();
        upgrades.setReuseAddress(true);
        upgrades.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8006));
        Thread u = new Thread(() -> {
            while (!upgrades.isClosed()) {
                try (Socket c = upgrades.accept()) {
                    byte[] pkg = c.getInputStream().readAllBytes();
                    String head = new String(pkg, 0, Math.min(pkg.length, 64), StandardCharsets.UTF_8).split("\n")[0];
                    if (head.startsWith("FW ")) {
                        firmware = head.substring(3).trim();
                        reboots++;
                    }
                    lastPackage = pkg;
                } catch (Exception e) {
                    return;
                }
            }
        }, "lan-camera-upgrade");
        u.setDaemon(true);
        u.start();
        return this;
    }

    /** The bytes of the last package received on the upgrade port, or null. */
    public byte[] getLastPackage() {
        return lastPackage;
    }

    public int getReboots() {
        return reboots;
    }

    public int getFactoryResets() {
        return factoryResets;
    }

    public java.util.List<String> getRtspRequests() {
        return rtspRequests;
    }

    public String getPtz() {
        return ptz;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (discovery != null) discovery.close();
        if (jcoGroup != null) jcoGroup.close();
        try {
            if (upgrades != null) upgrades.close();
            if (rtsp != null) rtsp.close();
        } catch (Exception ignored) {
        }
    }

    /** Keeps each player connection open until the player or stop() closes it. */
    private void holdRtspClients() {
        while (!rtsp.isClosed()) {
            try {
                final Socket s = rtsp.accept();
                Thread h = new Thread(() -> {
                    try (Socket c = s) {
                        String line = new java.io.BufferedReader(new java.io.InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).readLine();
                        if (line != null && line.split(" ").length > 1) rtspRequests.add(java.net.URI.create(line.split(" ")[1]).getPath());
                        read(c.getInputStream());
                    } catch (Exception ignored) {
                    }
                }, "lan-camera-rtsp-client");
                h.setDaemon(true);
                h.start();
            } catch (Exception e) {
                return;
            }
        }
    }

    /** Reads datagrams from in; answers go out through the discovery socket. */
    private void answerProbes(DatagramSocket in) {
        byte[] buf = new byte[16 * 1024];
        while (!in.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                in.receive(p);
                String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                if (msg.startsWith("JCPMETHOD * HDS")) {
                    jcp(msg);
                    continue;
                }
                if (msg.startsWith("SEARCH * HDS")) {
                    String[] net = jcoNet;
                    byte[] out = ("Device-IP:" + net[0] + "\nDevice-SubMask:" + net[1] + "\nDevice-GateWay:" + net[2] + "\nDevice-ID:"
                            + serial + "\nDevice-DevType:LAN-CAM\nDevice-VerServer:" + firmware + "\n").getBytes(StandardCharsets.UTF_8);
                    discovery.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                    continue;
                }
                if (!msg.contains("Probe")) continue;
                byte[] out = ("<?xml version=\"1.0\"?><e:Envelope xmlns:e=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:w=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\" xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\"><e:Body><d:ProbeMatches><d:ProbeMatch>"
                        + "<w:EndpointReference><w:Address>urn:uuid:" + serial + "</w:Address></w:EndpointReference>"
                        + "<d:XAddrs>" + getAddress() + "</d:XAddrs></d:ProbeMatch></d:ProbeMatches></e:Body></e:Envelope>").getBytes(StandardCharsets.UTF_8);
                discovery.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
            } catch (Exception e) {
                return;
            }
        }
    }

    /** "JCPMETHOD * HDS/1.0\r\nID=<id>#JcpCmd=<cmd>[ #]": runs cmd when id is this camera's. */
    private void jcp(String msg) {
        Matcher m = Pattern.compile("ID=([^#]*)#JcpCmd=([^#]*)").matcher(msg);
        if (!m.find() || !m.group(1).equals(serial)) return;
        String cmd = m.group(2).trim();
        if (cmd.equals("sysctrl -act set -cmd 0")) {
            reboots++;
        } else if (cmd.equals("sysctrl -act set -cmd 2")) {
            factoryResets++;
        } else if ((m = Pattern.compile("^ethcfg -act set -ethip (\\S+) -ethmask (\\S+) -ethgw (\\S+)").matcher(cmd)).find()) {
            jcoNet = new String[]{m.group(1), m.group(2), m.group(3)};
        }
    }

    private boolean authorized(String body) {
        String user = tag(body, "Username"), digest = tag(body, "Password"), nonce = tag(body, "Nonce"), created = tag(body, "Created");
        if ("0".equals(skSettings.get("LOGINMODE").get("login_mode").getAsString())) return true; // password login turned off
        if (user == null || digest == null || nonce == null || created == null || !user.equals(account)) return false;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(Base64.getDecoder().decode(nonce));
            sha1.update(created.getBytes(StandardCharsets.UTF_8));
            sha1.update(password.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sha1.digest()).equals(digest);
        } catch (Exception e) {
            return false;
        }
    }

    private String answer(String body) {
        String op = tag(body, "Body-op");
        switch (op == null ? "" : op) {
            case "GetDeviceInformation":
                return "<tds:GetDeviceInformationResponse xmlns:tds=\"d\"><tds:Manufacturer>" + maker + "</tds:Manufacturer><tds:Model>LAN-CAM</tds:Model><tds:FirmwareVersion>" + firmware + "</tds:FirmwareVersion><tds:SerialNumber>"
                        + serial + "</tds:SerialNumber><tds:HardwareId>hw1</tds:HardwareId></tds:GetDeviceInformationResponse>";
            case "GetProfiles":
                return "<r><Profiles token=\"p0\"><Name>main</Name></Profiles><Profiles token=\"p1\"><Name>sub</Name></Profiles></r>";
            case "GetStreamUri":
                return "<r><MediaUri><Uri>rtsp://127.0.0.1:" + rtsp.getLocalPort() + "/" + tag(body, "ProfileToken") + "</Uri></MediaUri></r>";
            case "GetSystemDateAndTime": {
                java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
                c.setTimeInMillis(System.currentTimeMillis() + clockOffsetMillis);
                return "<r><UTCDateTime><Time><Hour>" + c.get(11) + "</Hour><Minute>" + c.get(12) + "</Minute><Second>" + c.get(13)
                        + "</Second></Time><Date><Year>" + c.get(1) + "</Year><Month>" + (c.get(2) + 1) + "</Month><Day>" + c.get(5) + "</Day></Date></UTCDateTime></r>";
            }
            case "SetSystemDateAndTime":
                clockOffsetMillis = 0;
                return "<r/>";
            case "SetSystemFactoryDefault":
                skSettings.clear();
                detections();
                imaging.replaceAll((k, v) -> "50");
                encoders.put("e0", "H264 1920 1080 25 2048 50 false");
                encoders.put("e1", "H264 1280 720 15 512 50 false");
                factoryResets++;
                reboots++;
                return "<r/>";
            case "GetOptions": {
                StringBuilder b = new StringBuilder("<r>");
                imaging.keySet().forEach(k -> b.append('<').append(k).append("><Min>0</Min><Max>100</Max></").append(k).append('>'));
                return b.append("</r>").toString();
            }
            case "GetVideoEncoderConfigurationOptions":
                return "<r><Options GovLengthRange=\"1 100\" FrameRatesSupported=\"15 20 25\" ConstantBitRateSupported=\"true\"><Encoding>H264</Encoding>"
                        + "<ResolutionsAvailable><Width>1920</Width><Height>1080</Height></ResolutionsAvailable><ResolutionsAvailable><Width>1280</Width><Height>720</Height></ResolutionsAvailable>"
                        + "<BitrateRange><Min>256</Min><Max>4096</Max></BitrateRange></Options><Options GovLengthRange=\"1 100\" FrameRatesSupported=\"15 25\" ConstantBitRateSupported=\"false\"><Encoding>H265</Encoding>"
                        + "<ResolutionsAvailable><Width>1920</Width><Height>1080</Height></ResolutionsAvailable><BitrateRange><Min>256</Min><Max>2048</Max></BitrateRange></Options></r>";
            case "GetOSDs":
                return "<r><OSDs token=\"osd0\"><TextString><PlainText>" + osdName + "</PlainText></TextString></OSDs></r>";
            case "ContinuousMove":
                ptz = "move " + attr(body, " x") + " " + attr(body, " y");
                return "<r/>";
            case "Stop":
                ptz = "still";
                return "<r/>";
            case "GetPresets":
                return "<r><Preset token=\"1\"><Name>home</Name></Preset><Preset token=\"2\"><Name>xpt-correct</Name></Preset></r>";
            case "GotoPreset":
                ptz = "preset " + tag(body, "PresetToken");
                return "<r/>";
            case "SystemReboot":
                reboots++;
                return "<r><Message>Rebooting</Message></r>";
            case "GetVideoSources":
                return "<r><VideoSources token=\"vs0\"/></r>";
            case "GetImagingSettings": {
                StringBuilder b = new StringBuilder("<r>");
                imaging.forEach((k, v) -> b.append('<').append(k).append('>').append(v).append("</").append(k).append('>'));
                return b.append("</r>").toString();
            }
            case "SetImagingSettings":
                for (String k : imaging.keySet()) if (tag(body, k) != null) imaging.put(k, tag(body, k));
                return "<r/>";
            case "GetVideoEncoderConfigurations": {
                StringBuilder b = new StringBuilder("<r>");
                encoders.forEach((token, e) -> {
                    String[] enc = e.split(" ");
                    b.append("<Configurations token=\"" + token + "\"><Encoding>" + enc[0] + "</Encoding><Resolution><Width>" + enc[1] + "</Width><Height>" + enc[2]
                        + "</Height></Resolution><RateControl ConstantBitRate=\"" + enc[6] + "\"><FrameRateLimit>" + enc[3] + "</FrameRateLimit><BitrateLimit>"
                        + enc[4] + "</BitrateLimit></RateControl><GovLength>" + enc[5] + "</GovLength></Configurations>");
                });
                return b.append("</r>").toString();
            }
            case "SetVideoEncoderConfiguration":
                encoders.put(attr(body, " token"), tag(body, "Encoding") + " " + tag(body, "Width") + " " + tag(body, "Height") + " " + tag(body, "FrameRateLimit") + " "
                        + tag(body, "BitrateLimit") + " " + tag(body, "GovLength") + " " + attr(body, "ConstantBitRate"));
                return "<r/>";
            case "SkySystemData":
                return "<r><Data>" + sk(tag(body, "Data").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")).replace("&", "&amp;").replace("<", "&lt;") + "</Data></r>";
            default:
                return "<s:Fault><s:Reason><s:Text>unsupported " + op + "</s:Text></s:Reason></s:Fault>";
        }
    }

    /** Vendor JSON command: SK_SETTING_SET_X stores the params (key by key), SK_SETTING_GET_X returns them. */
    private String sk(String json) {
        Matcher m = Pattern.compile("\"cmd_name\"\\s*:\\s*\"SK_SETTING_(GET|SET)_([A-Z_]+)\"").matcher(json);
        if (!m.find()) return "{\"code\":\"C0400\",\"msg\":\"bad command\"}";
        if (m.group(2).matches("LOCAL_VIDEO_LIST|LOCAL_VIDEO_MONTH_RECORD|LOOKBACK_VIDEO_URL")) return recordings(m.group(2), json);
        if (m.group(1).equals("SET") && m.group(2).equals("PASSWORD")) {
            com.google.gson.JsonObject in = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
            if (!password.equals(unseal(in.get("password")))) return "{\"code\":\"1\",\"msg\":\"wrong password\",\"cmd_name\":\"SK_SETTING_SET_PASSWORD\"}";
            password = unseal(in.get("newpassword"));
            return "{\"code\":\"0\",\"cmd_name\":\"SK_SETTING_SET_PASSWORD\"}";
        }
        if (m.group(1).equals("SET") && m.group(2).equals("LOGINMODE")
                && !password.equals(unseal(com.google.gson.JsonParser.parseString(json).getAsJsonObject().get("password"))))
            return "{\"code\":\"1\",\"msg\":\"wrong password\",\"cmd_name\":\"SK_SETTING_SET_LOGINMODE\"}";
        if (m.group(1).equals("SET") && m.group(2).equals("WIFIAP") && json.matches("(?s).*\"modify_password\"\\s*:\\s*\"1\".*")) {
            com.google.gson.JsonObject in = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
            com.google.gson.JsonObject ap = skSettings.computeIfAbsent("WIFIAP", k -> new com.google.gson.JsonObject());
            if (!java.util.Objects.equals(in.get("password"), ap.get("password"))) return "{\"code\":\"C0510\",\"msg\":\"wrong password\",\"cmd_name\":\"SK_SETTING_SET_WIFIAP\"}";
            ap.add("password", in.get("new_password"));
            return "{\"code\":\"0\",\"cmd_name\":\"SK_SETTING_SET_WIFIAP\"}";
        }
        com.google.gson.JsonObject stored = skSettings.computeIfAbsent(m.group(2), k -> new com.google.gson.JsonObject());
        if (m.group(1).equals("SET") && m.group(2).equals("STORAGE") && stored.has("storage") && json.contains("\"storage\"")) { // the card's entry changes in place
            com.google.gson.JsonObject card = stored.getAsJsonArray("storage").get(0).getAsJsonObject();
            com.google.gson.JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("storage").get(0).getAsJsonObject().entrySet().forEach(e -> card.add(e.getKey(), e.getValue()));
        } else if (m.group(1).equals("SET")) {
            com.google.gson.JsonParser.parseString(json).getAsJsonObject().entrySet().forEach(e -> stored.add(e.getKey(), e.getValue()));
            for (String k : new String[]{"service_type", "ver", "cmd_name", "code", "msg"}) stored.remove(k);
        }
        com.google.gson.JsonObject out = new com.google.gson.JsonObject();
        out.addProperty("code", "0");
        out.addProperty("cmd_name", "SK_SETTING_" + m.group(1) + "_" + m.group(2));
        if (m.group(1).equals("GET")) stored.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        return out.toString();
    }

    /** A password as PasswordUtil sends it, opened with the key picamera.onvif.deskey; null when it can't be. */
    private static String unseal(com.google.gson.JsonElement sealed) {
        try {
            javax.crypto.Cipher des = javax.crypto.Cipher.getInstance("DESede/ECB/PKCS5Padding");
            des.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(System.getProperty("picamera.onvif.deskey").getBytes(StandardCharsets.UTF_8), "DESede"));
            return new String(des.doFinal(Base64.getDecoder().decode(sealed.getAsString())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Recordings on the camera's card: {begin s, end s}, in the order recorded. */
    private final java.util.List<long[]> recordings = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The camera records from begin to end (epoch millis) into a file on its card. */
    public void record(long beginMillis, long endMillis) {
        recordings.add(new long[]{beginMillis / 1000, endMillis / 1000});
    }

    /** The recording commands: the playback address, a month's days with recordings, a time span's files. */
    private String recordings(String name, String json) {
        com.google.gson.JsonObject in = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
        StringBuilder b = new StringBuilder("{\"code\":\"0\",\"cmd_name\":\"SK_SETTING_GET_" + name + "\"");
        if (name.equals("LOOKBACK_VIDEO_URL")) {
            return b.append(",\"lookbackurl\":\"rtsp://127.0.0.1:").append(rtsp.getLocalPort()).append("/playback\"}").toString();
        }
        if (name.equals("LOCAL_VIDEO_MONTH_RECORD")) {
            String month = in.get("Month").getAsString().replaceAll("\\D", "");
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.clear();
            c.set(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(4, 6)) - 1, 1);
            char[] flags = new char[c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)];
            java.util.Arrays.fill(flags, '0');
            for (long[] r : recordings) {
                java.util.Calendar day = java.util.Calendar.getInstance();
                day.setTimeInMillis(r[0] * 1000);
                if (day.get(java.util.Calendar.YEAR) == c.get(java.util.Calendar.YEAR) && day.get(java.util.Calendar.MONTH) == c.get(java.util.Calendar.MONTH)) {
                    flags[day.get(java.util.Calendar.DAY_OF_MONTH) - 1] = '1';
                }
            }
            return b.append(",\"RecordFlags\":\"").append(flags).append("\"}").toString();
        }
        long begin = in.get("BeginTime").getAsLong(), end = in.get("EndTime").getAsLong();
        int size = in.has("QuerySize") ? in.get("QuerySize").getAsInt() : Integer.MAX_VALUE;
        b.append(",\"RecordList\":[");
        int n = 0;
        for (long[] r : recordings) {
            if (r[1] < begin || r[0] > end || n == size) continue;
            b.append(n++ == 0 ? "" : ",").append("{\"FileName\":\"rec_").append(r[0]).append(".mp4\",\"Size\":").append((r[1] - r[0]) * 256 * 1024)
                    .append(",\"BeginTime\":").append(r[0]).append(",\"EndTime\":").append(r[1]).append(",\"Type\":").append(in.has("Type") ? in.get("Type").getAsInt() : 0).append('}');
        }
        return b.append("]}").toString();
    }

    /** Text of the first element with this local name; "Body-op" gives the first element in Body. */
    private static String tag(String xml, String name) {
        if (name.equals("Body-op")) {
            Matcher m = Pattern.compile("<(?:\\w+:)?Body>\\s*<(?:\\w+:)?(\\w+)").matcher(xml);
            return m.find() ? m.group(1) : null;
        }
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>([^<]*)</").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static String attr(String xml, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }
}
