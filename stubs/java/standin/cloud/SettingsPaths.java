// Part of the cloud stand-in (see Cloud): the camera settings screens' paths. The time-zone table
// is built from the JVM's zone data (English and Chinese names, raw offset in minutes, zone id).
// The SIM cards of a device are put in with addCard and listed by its serial; a card switch the
// app reports is kept on the card (switchType, clientType) and reads back in the list. A device's
// card detail is its first card; a device with a card is a 4G one (AddPaths' getDeviceBase).
// An NVR password reset reported by a signed-in user (serial and the token the app derived from the
// NVR's reset QR code) is kept per serial: the NVR takes that token as its password.
// Custom alarm voices are kept per signed-in user: text-to-speech makes a 16 bit mono PCM tone
// file (one short tone per character, its pitch from the character) at the asked sample rate;
// a voice saved from such a file or uploaded (multipart "file") is listed (renamed by update)
// until it is deleted.
// Voice files are served below /voiceCloudStorage/file/.
package standin.cloud;

import com.google.gson.JsonElement;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.WeakHashMap;

public final class SettingsPaths {
    private static final Map<Cloud, SettingsPaths> AREAS = new WeakHashMap<>();
    private static final String[] ZONES = {"Pacific/Honolulu", "America/Anchorage", "America/Los_Angeles",
            "America/Denver", "America/Chicago", "America/New_York", "America/Sao_Paulo", "Europe/London",
            "Europe/Berlin", "Europe/Athens", "Europe/Moscow", "Asia/Dubai", "Asia/Karachi", "Asia/Kolkata",
            "Asia/Dhaka", "Asia/Bangkok", "Asia/Shanghai", "Asia/Tokyo", "Australia/Sydney", "Pacific/Auckland"};
    /** device serial -> its cards (fields as the server names them: iccid, cstate, msisdn, ...) */
    private final Map<String, List<Map<String, Object>>> cards = new LinkedHashMap<>();

    /** device serial -> the reset token reported for it */
    private final Map<String, String> resets = new LinkedHashMap<>();

    /** user id -> the custom alarm voices saved (id, voiceName, fileUrl, md5) */
    private final Map<String, List<Map<String, Object>>> voices = new LinkedHashMap<>();

    /** voice file id -> its bytes */
    private final Map<String, byte[]> voiceFiles = new LinkedHashMap<>();

    private SettingsPaths() {
    }

    public static synchronized SettingsPaths of(Cloud cloud) {
        return AREAS.get(cloud);
    }

    public synchronized void addCard(String deviceSnNo, Map<String, Object> card) {
        Map<String, Object> c = new LinkedHashMap<>(card);
        c.put("deviceSnNo", deviceSnNo);
        cards.computeIfAbsent(deviceSnNo, k -> new ArrayList<>()).add(c);
    }

    public synchronized boolean hasCard(String deviceSnNo) {
        return cards.containsKey(deviceSnNo);
    }

    /** The password the NVR of this serial takes after the resets reported so far (null: none). */
    public synchronized String resetPasswordOf(String deviceSerialNumber) {
        return resets.get(deviceSerialNumber);
    }

    static void register(Cloud cloud) {
        SettingsPaths s = new SettingsPaths();
        synchronized (SettingsPaths.class) {
            AREAS.put(cloud, s);
        }
        cloud.register("GET", "/skyworthUser/v1/timeZone/list", (c, call) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : ZONES) {
                TimeZone zone = TimeZone.getTimeZone(id);
                Map<String, Object> z = new LinkedHashMap<>();
                z.put("nameChn", zone.getDisplayName(false, TimeZone.LONG, Locale.CHINESE));
                z.put("nameEng", zone.getDisplayName(false, TimeZone.LONG, Locale.ENGLISH));
                z.put("deviationAmount", zone.getRawOffset() / 60000);
                z.put("timeZone", id);
                list.add(z);
            }
            return Cloud.reply(200, list, "success");
        });
        cloud.register("GET", "/skyworthDevice/iotcard/v1/cardListForDevice", (c, call) -> {
            synchronized (s) {
                List<Map<String, Object>> list = s.cards.get(String.valueOf(call.query.get("deviceSnNo")));
                return Cloud.reply(200, list == null ? new ArrayList<>() : list, "success");
            }
        });
        cloud.register("GET", "/skyworthDevice/iotcard/v1/cardDetail", (c, call) -> {
            synchronized (s) {
                List<Map<String, Object>> list = s.cards.get(String.valueOf(call.query.get("deviceSnNo")));
                return list == null ? Cloud.reply(400, null, "no card") : Cloud.reply(200, list.get(0), "success");
            }
        });
        cloud.register("POST", "/skyworthUser/resetPassword/reset", (c, call) -> {
            if (c.tokens.get(String.valueOf(call.token())) == null) {
                return Cloud.reply(13200, null, "token invalid");
            }
            String sn = str(call.body, "deviceSerialNumber");
            String captcha = str(call.body, "captcha");
            if (sn.isEmpty() || captcha.isEmpty()) {
                return Cloud.reply(400, null, "deviceSerialNumber and captcha are required");
            }
            synchronized (s) {
                s.resets.put(sn, captcha);
            }
            return Cloud.reply(200, null, "success");
        });
        cloud.register("POST", "/skyworthDevice/iotcard/v1/cardSwitch", (c, call) -> {
            String iccid = str(call.body, "iccid");
            synchronized (s) {
                for (List<Map<String, Object>> list : s.cards.values()) {
                    for (Map<String, Object> card : list) {
                        if (!iccid.isEmpty() && iccid.equals(card.get("iccid"))) {
                            card.put("switchType", str(call.body, "switchType"));
                            card.put("clientType", str(call.body, "clientType"));
                            return Cloud.reply(200, null, "success");
                        }
                    }
                }
            }
            return Cloud.reply(400, null, "no such card");
        });
        registerVoices(cloud, s);
    }

    private static void registerVoices(Cloud cloud, SettingsPaths s) {
        String files = "/voiceCloudStorage/file/";
        cloud.register("POST", "/skyworthDevice/v1/voiceCloudStorage/writtenWordsToVoice", (c, call) -> {
            String text = str(call.body, "content");
            if (c.tokens.get(String.valueOf(call.token())) == null || text.isEmpty()) {
                return Cloud.reply(400, null, "sign-in and content are required");
            }
            String rate = str(call.body, "sampleRate");
            byte[] pcm = speak(text, rate.isEmpty() ? 8000 : Integer.parseInt(rate));
            String id = UUID.randomUUID().toString();
            synchronized (s) {
                s.voiceFiles.put(id, pcm);
            }
            Map<String, Object> voice = new LinkedHashMap<>();
            voice.put("fileUrl", c.url() + files + id);
            voice.put("md5", md5(pcm));
            return Cloud.reply(200, voice, "success");
        });
        cloud.register("POST", "/skyworthDevice/v1/voiceCloudStorage/saveVoice", (c, call) -> {
            String user = c.tokens.get(String.valueOf(call.token()));
            String url = str(call.body, "fileUrl");
            byte[] pcm;
            synchronized (s) {
                pcm = s.voiceFiles.get(url.substring(url.lastIndexOf('/') + 1));
            }
            if (user == null || pcm == null || str(call.body, "voiceName").isEmpty()) {
                return Cloud.reply(400, null, "no such voice file");
            }
            return Cloud.reply(200, s.addVoice(user, str(call.body, "voiceName"), url, md5(pcm)), "success");
        });
        cloud.register("POST", "/skyworthDevice/v1/voiceCloudStorage/uploadVoice", (c, call) -> {
            String user = c.tokens.get(String.valueOf(call.token()));
            String part = call.files.get("file");
            String name = call.query.get("voiceName");
            if (user == null || part == null || name == null || name.isEmpty()) {
                return Cloud.reply(400, null, "sign-in, voiceName and file are required");
            }
            byte[] pcm;
            try {
                pcm = Files.readAllBytes(Paths.get(part));
            } catch (java.io.IOException e) {
                return Cloud.reply(500, null, e.toString());
            }
            if (!md5(pcm).equalsIgnoreCase(String.valueOf(call.query.get("md5")))) {
                return Cloud.reply(400, null, "md5 mismatch");
            }
            String id = UUID.randomUUID().toString();
            synchronized (s) {
                s.voiceFiles.put(id, pcm);
            }
            return Cloud.reply(200, s.addVoice(user, name, c.url() + files + id, md5(pcm)), "success");
        });
        cloud.register("GET", "/skyworthDevice/v1/voiceCloudStorage/selectVoice", (c, call) -> {
            String user = c.tokens.get(String.valueOf(call.token()));
            if (user == null) {
                return Cloud.reply(13200, null, "token invalid");
            }
            synchronized (s) {
                return Cloud.reply(200, new ArrayList<>(s.voices.getOrDefault(user, new ArrayList<>())), "success");
            }
        });
        cloud.register("PUT", "/skyworthDevice/v1/voiceCloudStorage/update", (c, call) -> {
            String user = c.tokens.get(String.valueOf(call.token()));
            String name = str(call.body, "voiceName");
            synchronized (s) {
                for (Map<String, Object> v : s.voices.getOrDefault(user, new ArrayList<>())) {
                    if (!name.isEmpty() && v.get("id").equals(str(call.body, "id"))) {
                        v.put("voiceName", name);
                        return Cloud.reply(200, null, "success");
                    }
                }
            }
            return Cloud.reply(400, null, "no such voice");
        });
        cloud.register("DELETE", "/skyworthDevice/v1/voiceCloudStorage/delete", (c, call) -> {
            String user = c.tokens.get(String.valueOf(call.token()));
            List<String> ids = java.util.Arrays.asList(String.valueOf(call.query.get("voiceIds")).split(","));
            synchronized (s) {
                List<Map<String, Object>> list = s.voices.get(user);
                if (user == null || list == null || !list.removeIf(v -> ids.contains(v.get("id")))) {
                    return Cloud.reply(400, null, "no such voice");
                }
            }
            return Cloud.reply(200, null, "success");
        });
        cloud.register("GET", files, (c, call) -> {
            synchronized (s) {
                byte[] pcm = s.voiceFiles.get(call.path.substring(files.length()));
                return pcm == null ? Cloud.reply(404, null, "no such file") : pcm;
            }
        });
    }

    /** Lists a voice for the user; returns its id. */
    private synchronized String addVoice(String user, String name, String url, String md5) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", UUID.randomUUID().toString());
        v.put("voiceName", name);
        v.put("fileUrl", url);
        v.put("md5", md5);
        voices.computeIfAbsent(user, k -> new ArrayList<>()).add(v);
        return (String) v.get("id");
    }

    /** 16 bit little-endian mono PCM: 150 ms of tone per character, 300-1100 Hz by its code. */
    private static byte[] speak(String text, int rate) {
        int per = rate * 15 / 100;
        byte[] pcm = new byte[text.length() * per * 2];
        for (int i = 0; i < text.length(); i++) {
            double hz = 300 + text.charAt(i) % 800;
            for (int n = 0; n < per; n++) {
                short v = (short) (8000 * Math.sin(2 * Math.PI * hz * n / rate));
                int at = (i * per + n) * 2;
                pcm[at] = (byte) v;
                pcm[at + 1] = (byte) (v >> 8);
            }
        }
        return pcm;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonElement body, String key) {
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has(key)) {
            return "";
        }
        return body.getAsJsonObject().get(key).getAsString();
    }
}
