// Part of the cloud stand-in (see Cloud): the OTA check (/otav2), the policy texts and the
// custom alarm voice storage, and the abilities a maker publishes per device model (deviceType +
// insideModelCode; a model with none published answers 400). The OTA server offers only the packages put in with addPackage, so
// a device is "up to date" (code 1) until one newer than its version is added; a policy reads
// back what setPolicy stored; voices are kept per signed-in user with their uploaded bytes.
// A package published with its bytes is served under /ota/ (url, md5 and size computed from them);
// findDeviceInfo answers the device number of a serial the maker published, refusing others, and
// the OTA check treats a device number as the kind (devicetype) it was published with.
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class SkyPaths {
    private static final Map<Cloud, SkyPaths> AREAS = new WeakHashMap<>();
    private final List<Map<String, Object>> packages = new ArrayList<>();
    private final Map<String, String> policies = new LinkedHashMap<>();
    /** voice id -> fields of the voice (id, voiceName, fileUrl, md5, userId) */
    private final Map<String, Map<String, Object>> voices = new LinkedHashMap<>();
    private final Map<String, byte[]> voiceFiles = new LinkedHashMap<>();
    private int nextVoiceId = 1;
    /** deviceType/insideModelCode -> abilities of that model ("reboot_timer" -> "1", ...) */
    private final Map<String, Map<String, String>> abilities = new LinkedHashMap<>();

    /** serial -> {deviceNo, devicetype} as the maker published it */
    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    private final Map<String, byte[]> packageFiles = new LinkedHashMap<>();
    private Cloud cloud;

    private SkyPaths() {
    }

    public static synchronized SkyPaths of(Cloud cloud) {
        return AREAS.get(cloud);
    }

    /** Publishes an OTA package (fields as the server names them: devicetype, pkgversion, ...). */
    public synchronized void addPackage(Map<String, Object> pkg) {
        packages.add(new LinkedHashMap<>(pkg));
    }

    /** Publishes a package with its file: pkgurl, pkgmd5 and pkgsize are computed from the bytes. */
    public synchronized void addPackage(Map<String, Object> pkg, byte[] bytes) throws Exception {
        String md5 = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(bytes)));
        packageFiles.put(md5, bytes);
        Map<String, Object> p = new LinkedHashMap<>(pkg);
        p.put("pkgurl", cloud.url() + "/ota/" + md5);
        p.put("pkgmd5", md5);
        p.put("pkgsize", bytes.length);
        packages.add(p);
    }

    /** The maker publishes a device: its serial, device number and kind. */
    public synchronized void publishDevice(String snNo, String deviceNo, String devicetype) {
        devices.put(snNo, new LinkedHashMap<>(Map.of("snNo", snNo, "deviceNo", deviceNo, "devicetype", devicetype)));
    }

    public synchronized void setPolicy(String policyType, String text) {
        policies.put(policyType, text);
    }

    /** Publishes the abilities of a device model; null withdraws them. */
    public synchronized void publishAbility(String deviceType, String insideModelCode, Map<String, String> map) {
        if (map == null) {
            abilities.remove(deviceType + "/" + insideModelCode);
        } else {
            abilities.put(deviceType + "/" + insideModelCode, new LinkedHashMap<>(map));
        }
    }

    static void register(Cloud cloud) {
        SkyPaths s = new SkyPaths();
        synchronized (SkyPaths.class) {
            AREAS.put(cloud, s);
        }
        s.cloud = cloud;
        cloud.register("GET", "/devicev2/publicInterface/findDeviceInfo", (c, call) -> {
            synchronized (s) {
                Map<String, Object> d = s.devices.get(String.valueOf(call.query.get("snNo")));
                return d == null ? Cloud.reply(1, null, "unknown serial") : Cloud.reply(0, d, "success");
            }
        });
        cloud.register("GET", "/ota/", (c, call) -> {
            synchronized (s) {
                byte[] bytes = s.packageFiles.get(call.path.substring(call.path.lastIndexOf('/') + 1));
                return bytes == null ? Cloud.reply(404, null, "no such file") : bytes;
            }
        });
        cloud.register("GET", "/otav2/checkupgrade", (c, call) -> s.check(call.query.get("param")));
        cloud.register("GET", "/otav2/checkupgradeNvrSubset", (c, call) -> s.check(call.query.get("param")));
        // the JCP NVRs' OTA server: the newest package of the device type above the asked version
        cloud.register("GET", "/otav2/queryOtaInfo", (c, call) -> {
            JsonObject asked = new JsonObject();
            asked.addProperty("version", String.valueOf(call.query.get("version")));
            asked.addProperty("devicetype", String.valueOf(call.query.get("devtype")));
            Map<String, Object> best = s.newest(asked);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("upgradeURL", best == null ? "" : String.valueOf(best.getOrDefault("pkgurl", "http://127.0.0.1/ota/" + best.get("pkgversion"))));
            info.put("upgradeVersion", best == null ? null : best.get("pkgversion"));
            info.put("upgradeLog", best == null ? null : best.get("pkgdesc"));
            info.put("md5", best == null ? null : best.get("pkgmd5"));
            return Cloud.reply(200, info, "success");
        });
        cloud.register("GET", "/otav2/querySupportDownload", (c, call) -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", 200);
            reply.put("support", "android".equals(call.query.get("platform")) ? 1 : 0);
            reply.put("token", java.util.UUID.randomUUID().toString());
            return reply;
        });
        cloud.register("GET", "/skyworthDevice/deviceAbilityManage/v1/getDeviceAbility", (c, call) -> {
            synchronized (s) {
                Map<String, String> m = s.abilities.get(call.query.get("deviceType") + "/" + call.query.get("insideModelCode"));
                return m == null ? Cloud.reply(400, null, "no ability published") : Cloud.reply(200, m, "success");
            }
        });
        cloud.register("GET", "/privacypolicy/api/getPolicy", (c, call) -> {
            synchronized (s) {
                String text = s.policies.get(String.valueOf(call.query.get("policyType")));
                return text == null ? Cloud.reply(400, null, "no such policy") : Cloud.reply(200, text, "success");
            }
        });
        cloud.register("GET", "/skyworthDevice/v1/voiceCloudStorage/selectVoice", (c, call) -> s.signedIn(c, call, user -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> v : s.voices.values()) {
                if (user.equals(v.get("userId"))) {
                    list.add(v);
                }
            }
            return Cloud.reply(200, list, "success");
        }));
        cloud.register("GET", "/skyworthUser/v1/voiceCloudStorage/selectVoiceById", (c, call) -> s.signedIn(c, call, user -> {
            Map<String, Object> v = s.voices.get(String.valueOf(call.query.get("voiceId")));
            return v == null || !user.equals(v.get("userId"))
                    ? Cloud.reply(400, null, "no such voice") : Cloud.reply(200, v, "success");
        }));
        cloud.register("POST", "/skyworthDevice/v1/voiceCloudStorage/saveVoice", (c, call) -> s.signedIn(c, call, user -> {
            String url = str(call.body, "fileUrl");
            if (url.isEmpty() || str(call.body, "voiceName").isEmpty()) {
                return Cloud.reply(400, null, "fileUrl and voiceName are required");
            }
            return Cloud.reply(200, s.addVoice(user, str(call.body, "voiceName"), url, str(call.body, "md5")), "success");
        }));
        cloud.register("POST", "/skyworthDevice/v1/voiceCloudStorage/uploadVoice", (c, call) -> s.signedIn(c, call, user -> {
            String name = call.query.get("voiceName");
            String part = call.files.get("file");
            if (name == null || name.isEmpty() || part == null) {
                return Cloud.reply(400, null, "voiceName and file are required");
            }
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(Paths.get(part));
            } catch (IOException e) {
                return Cloud.reply(500, null, "upload not readable");
            }
            String id = String.valueOf(s.nextVoiceId);
            s.voiceFiles.put(id, bytes);
            return Cloud.reply(200, s.addVoice(user, name, c.url() + "/IPC/voice/" + id + ".pcm", call.query.get("md5")), "success");
        }));
        cloud.register("GET", "/IPC/voice/", (c, call) -> {
            synchronized (s) {
                String file = call.path.substring(call.path.lastIndexOf('/') + 1);
                byte[] bytes = s.voiceFiles.get(file.replaceFirst("\\.pcm$", ""));
                return bytes == null ? Cloud.reply(404, null, "no such file") : bytes;
            }
        });
        cloud.register("PUT", "/skyworthDevice/v1/voiceCloudStorage/update", (c, call) -> s.signedIn(c, call, user -> {
            Map<String, Object> v = s.voices.get(str(call.body, "id"));
            if (v == null || !user.equals(v.get("userId")) || str(call.body, "voiceName").isEmpty()) {
                return Cloud.reply(400, null, "no such voice");
            }
            v.put("voiceName", str(call.body, "voiceName"));
            return Cloud.reply(200, null, "success");
        }));
        cloud.register("DELETE", "/skyworthDevice/v1/voiceCloudStorage/delete", (c, call) -> s.signedIn(c, call, user -> {
            for (String id : String.valueOf(call.query.get("voiceIds")).split(",")) {
                Map<String, Object> v = s.voices.get(id.trim());
                if (v != null && user.equals(v.get("userId"))) {
                    s.voices.remove(id.trim());
                    s.voiceFiles.remove(id.trim());
                }
            }
            return Cloud.reply(200, null, "success");
        }));
    }

    /** Returns the new voice's id. */
    private String addVoice(String user, String name, String url, String md5) {
        String id = String.valueOf(nextVoiceId++);
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", id);
        v.put("voiceName", name);
        v.put("fileUrl", url);
        v.put("md5", md5);
        v.put("userId", user);
        voices.put(id, v);
        return id;
    }

    /**
     * param is the Base64 JSON of the device (devicetype, hardversion, customerid, version; an NVR's
     * camera names its version deviceVerServer). The
     * newest published package of the same kind above that version is offered with code 0.
     */
    private synchronized Map<String, Object> check(String param) {
        Map<String, Object> reply = new LinkedHashMap<>();
        JsonObject device;
        try {
            device = new Gson().fromJson(new String(Base64.getMimeDecoder().decode(String.valueOf(param)),
                    StandardCharsets.UTF_8), JsonObject.class);
        } catch (RuntimeException e) {
            device = null;
        }
        if (device == null) {
            reply.put("code", 2);
            reply.put("msg", "bad param");
            return reply;
        }
        for (Map<String, Object> d : devices.values()) {
            if (d.get("deviceNo").equals(str(device, "deviceNo")) && !device.has("devicetype")) {
                device.addProperty("devicetype", String.valueOf(d.get("devicetype")));
            }
        }
        Map<String, Object> best = newest(device);
        reply.put("code", best == null ? 1 : 0);
        reply.put("msg", best == null ? "no newer version" : "success");
        if (best != null) {
            reply.put("data", Map.of("upgradeInfo", best));
        }
        return reply;
    }

    /** The newest published package of the device's kind above its version, or null. */
    private synchronized Map<String, Object> newest(JsonObject device) {
        Map<String, Object> best = null;
        for (Map<String, Object> pkg : packages) {
            boolean sameKind = same(pkg, device, "devicetype") && same(pkg, device, "hardversion")
                    && same(pkg, device, "customerid");
            String version = String.valueOf(pkg.get("pkgversion"));
            String running = device.has("version") ? str(device, "version")
                    : device.has("firmwareVersion") ? str(device, "firmwareVersion") : str(device, "deviceVerServer");
            if (sameKind && compare(version, running) > 0
                    && (best == null || compare(version, String.valueOf(best.get("pkgversion"))) > 0)) {
                best = pkg;
            }
        }
        return best;
    }

    /** A field the package leaves out matches any device. */
    private static boolean same(Map<String, Object> pkg, JsonObject device, String key) {
        return !pkg.containsKey(key) || String.valueOf(pkg.get(key)).equals(str(device, key));
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"); other text compares as text. */
    private static int compare(String a, String b) {
        List<String> x = Arrays.asList(a.split("[.\\-_]"));
        List<String> y = Arrays.asList(b.split("[.\\-_]"));
        for (int i = 0; i < Math.max(x.size(), y.size()); i++) {
            String p = i < x.size() ? x.get(i) : "0";
            String q = i < y.size() ? y.get(i) : "0";
            int r = p.matches("\\d+") && q.matches("\\d+")
                    ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }

    private interface UserHandler {
        Object handle(String user);
    }

    private Object signedIn(Cloud c, Cloud.Call call, UserHandler handler) {
        String user = c.tokens.get(String.valueOf(call.token()));
        if (user == null) {
            return Cloud.reply(13200, null, "token invalid");
        }
        synchronized (this) {
            return handler.handle(user);
        }
    }

    private static String str(JsonElement body, String key) {
        if (body == null || !body.isJsonObject()) {
            return "";
        }
        JsonElement e = ((JsonObject) body).get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
