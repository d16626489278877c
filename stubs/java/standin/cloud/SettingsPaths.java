// Part of the cloud stand-in (see Cloud): the camera settings screens' paths. The time-zone table
// is built from the JVM's zone data (English and Chinese names, raw offset in minutes, zone id).
// The SIM cards of a device are put in with addCard and listed by its serial; a card switch the
// app reports is kept on the card (switchType, clientType) and reads back in the list.
// An NVR password reset reported by a signed-in user (serial and the token the app derived from the
// NVR's reset QR code) is kept per serial: the NVR takes that token as its password.
package standin.cloud;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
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
    }

    private static String str(JsonElement body, String key) {
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has(key)) {
            return "";
        }
        return body.getAsJsonObject().get(key).getAsString();
    }
}
