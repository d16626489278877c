// Part of the IoT platform stand-in (see IotCloud): the JCP text-command service
// "DataServicesByJCP" of JCO/JCP cameras and NVRs. A command reads "<cmd> -act list|set -key value
// ...". Each device keeps, per command, the values last set; "list" answers them and "set" stores
// the given keys and answers the result, in the device's "[Success]key=value;..." text under
// data.result. "sysctrl -act set -cmd 2" (factory reset) forgets everything set. An action
// without -act ("power -cmd 1", reboot; a pelco move "pelcod20ctrl -type 1 -cmd 3 -data1 50") or
// with "-act auto" (followcfg: calibrate) is kept alone, as the command's last action, so no key
// of an earlier one carries over. A camera keeps its presets apart: "presetcfg -act set -id N ..."
// keeps preset N, "-act list" answers them separated by '#'; "pelcod20ctrl -type 2 -data2 P" acts
// on the preset numbered P, listed as id P-1: -cmd 1 saves it (named -packet, at x 0, y 0: this
// camera doesn't turn), 3 deletes it and 2 goes to it. "timecfg" also answers the camera's clock
// (time, timestr) and a zone of 0 until one is set; an NVR names them epoch_secs and tz. A time
// set (-time or -epoch_secs) is kept as the clock's offset from this machine's, so the clock runs
// on from it.
// "vicfg" starts as a new camera's picture: bright, contrast, saturation and sharpness 50, reverse 0.
// "otaUpgradeUrl -act set -url U" starts an upgrade to the product's latest release (see
// ProductPaths); each "otainfocfg -act list" moves it on and answers the NVR's system record (only
// NVRs ask it): the version it runs, its product key as its type, and its hardware fields, 0 until set.
package standin.iot;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class JcpPaths {
    private final Map<String, Map<String, Map<String, String>>> state = new HashMap<>();
    /** iotId -> seconds the camera's clock is ahead of this machine's */
    private final Map<String, Long> clockOffsets = new HashMap<>();

    private JcpPaths() {
    }

    static void register(IotCloud cloud) {
        JcpPaths jcp = new JcpPaths();
        cloud.registerService("DataServicesByJCP", (c, d, args) -> {
            String line = IotCloud.str(args, "jcpParams");
            boolean ota = line != null && line.startsWith("otainfocfg ");
            if (line != null && line.startsWith("otaUpgradeUrl ")) {
                ProductPaths.startUpgrade(c, d);
            } else if (ota) {
                ProductPaths.advance(c, d);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("result", jcp.run(d, line));
            return IotCloud.Reply.ok(m);
        });
    }

    synchronized String run(IotCloud.Device d, String line) {
        String iotId = d.iotId;
        String[] t = line == null ? new String[0] : line.trim().split("\\s+");
        if (t.length == 0 || t[0].isEmpty()) {
            return "[Error]no such cmd";
        }
        Map<String, String> given = new LinkedHashMap<>();
        for (int i = 1; i < t.length; i++) {
            if (isKey(t[i])) {
                String key = t[i].substring(1);
                StringBuilder v = new StringBuilder();
                while (i + 1 < t.length && !isKey(t[i + 1])) {
                    v.append(v.length() == 0 ? "" : " ").append(t[++i]);
                }
                given.put(key, v.toString());
            }
        }
        String act = given.remove("act");
        Map<String, Map<String, String>> dev = state.computeIfAbsent(iotId, k -> new HashMap<>());
        if ("sysctrl".equals(t[0]) && "set".equals(act) && "2".equals(given.get("cmd"))) {
            dev.clear();
            clockOffsets.remove(iotId);
            return "[Success]";
        }
        if ("presetcfg".equals(t[0]) || "pelcod20ctrl".equals(t[0]) && "2".equals(given.get("type"))) {
            return preset(dev.computeIfAbsent("presetcfg", k -> new LinkedHashMap<>()), act, given);
        }
        Map<String, String> values = dev.computeIfAbsent(t[0], k -> new LinkedHashMap<>());
        if ("set".equals(act)) {
            values.putAll(given);
        } else if (act == null && given.containsKey("cmd") || "auto".equals(act)) {
            values.clear();
            values.putAll(given);
            if (act != null) {
                values.put("act", act);
            }
        } else if (!"list".equals(act)) {
            return "[Error]no such command";
        }
        if ("timecfg".equals(t[0])) {
            // the camera's clock: it always reports a zone (0 until one is set) and its time
            long now = System.currentTimeMillis() / 1000;
            String set = given.containsKey("time") ? given.get("time") : given.get("epoch_secs");
            if ("set".equals(act) && set != null) {
                clockOffsets.put(iotId, Long.parseLong(set) - now);
            }
            now += clockOffsets.getOrDefault(iotId, 0L);
            values.putIfAbsent("timezone", "0");
            values.putIfAbsent("tz", "0");
            values.putIfAbsent("show_en", "1");
            values.put("epoch_secs", String.valueOf(now));
            values.put("time", String.valueOf(now));
            values.put("timestr", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(now * 1000));
        }
        if ("vicfg".equals(t[0])) {
            for (String key : new String[]{"bright", "contrast", "saturation", "sharpness"}) {
                values.putIfAbsent(key, "50");
            }
            values.putIfAbsent("reverse", "0");
        }
        if ("otainfocfg".equals(t[0])) {
            values.put("version", d.firmwareVersion);
            values.putIfAbsent("devtype", d.productKey);
            values.putIfAbsent("devclass", "NVR");
            for (String key : new String[]{"cpu", "flash", "ddr", "wifi", "customer", "compiledate", "upgrade_time"}) {
                values.putIfAbsent(key, "0");
            }
        }
        StringBuilder out = new StringBuilder("[Success]");
        for (Map.Entry<String, String> e : values.entrySet()) {
            out.append(e.getKey()).append('=').append(e.getValue()).append(';');
        }
        return out.toString();
    }

    /** presets: id -> its "key=value;..." entry. */
    private static String preset(Map<String, String> presets, String act, Map<String, String> given) {
        if ("list".equals(act)) {
            return "[Success]" + String.join("#", presets.values());
        }
        Map<String, String> keys = given;
        if (!"set".equals(act)) {
            if (!given.containsKey("data2")) {
                return "[Error]no such command";
            }
            keys = new LinkedHashMap<>();
            keys.put("id", String.valueOf(Integer.parseInt(given.get("data2")) - 1));
            keys.put("isdefault", "0");
            keys.put("enable", "1");
            keys.put("x", "0");
            keys.put("y", "0");
            keys.put("name", given.get("packet"));
        }
        if ("3".equals(given.get("cmd"))) {
            presets.remove(keys.get("id"));
        }
        if (!"set".equals(act) && !"1".equals(given.get("cmd"))) {
            return "[Success]";
        }
        StringBuilder entry = new StringBuilder();
        for (Map.Entry<String, String> e : keys.entrySet()) {
            entry.append(e.getKey()).append('=').append(e.getValue()).append(';');
        }
        presets.put(keys.get("id"), entry.toString());
        return "[Success]" + entry;
    }

    /** "-name" is a key; "-1" is a negative value. */
    private static boolean isKey(String token) {
        return token.startsWith("-") && token.length() > 1 && !Character.isDigit(token.charAt(1));
    }
}
