// Part of the IoT platform stand-in (see IotCloud): the JSON setting-command service
// "SkDataService" of the "03" cameras and NVRs. SkParams is a command such as
// {"cmd_name":"SK_SETTING_SET_FILLLIGHT","service_type":"setting","ver":"1.0","daynightmode":2}.
// Each device keeps, per setting (the cmd_name after SK_SETTING_SET_/SK_SETTING_GET_), the fields
// last set; a GET answers them, a SET stores the given fields. Both answer in data.SkResult with
// code "0"; any other command name answers code "1", as does a SK_SETTING_SET_PASSWORD whose old
// password ("password") is not the camera's (the newpassword last set; DEFAULT_PASSWORD, which it
// also reports as its initialpassword, until one is). SK_SETTING_SET_UPGRADE
// (_CHANNEL) starts an upgrade to the product's latest release (see ProductPaths); each
// SK_SETTING_GET_DEVICE_INFO moves it on and answers the version the device runs in soft_ver.
// A camera starts with its two video streams (VIDEO: main 1920*1080, sub 640*360, H264), the
// choices it offers for each (VIDEO_OPTION), the picture ranges it takes (IMAGE_OPTION:
// brightness, contrast, saturation, sharpness 0-100), its picture (IMAGE: those four at 50, not
// flipped) and its fill light (FILLLIGHT: day/night and light mode auto, brightness auto and at 5 of
// 0-10, a 30 s light delay, night plan 18:00 to 06:00), as it answers them before anything is set.
// A SET whose "default" is 1 (at its top, or on a stream of its "video" list) puts that setting's
// starting values back, as the camera's restore does.
package standin.iot;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class SkPaths {
    /** The password a camera or NVR starts with. */
    static final String DEFAULT_PASSWORD = "123456";
    private static final String SET = "SK_SETTING_SET_";
    private static final String GET = "SK_SETTING_GET_";
    private final Map<String, Map<String, Map<String, Object>>> state = new HashMap<>();
    private static final String STREAM = "\"encode\":\"H264\",\"ratecontrol\":\"CBR\",\"default\":0,";
    private static final String RANGES = "{\"type\":\"range\",\"name\":\"fps\",\"specs\":{\"min\":1,\"max\":25}},"
            + "{\"type\":\"range\",\"name\":\"bitrate\",\"specs\":{\"min\":128,\"max\":4096}},"
            + "{\"type\":\"range\",\"name\":\"gop\",\"specs\":{\"min\":1,\"max\":100}},"
            + "{\"name\":\"encode\",\"specs\":[\"H264\",\"H265\"]},{\"name\":\"ratecontrol\",\"specs\":[\"CBR\",\"VBR\"]}";
    private static final String VIDEO = "{\"video\":[{\"name\":\"main\"," + STREAM + "\"resolution\":\"1920*1080\",\"fps\":25,\"bitrate\":2048,\"gop\":50},"
            + "{\"name\":\"sub\"," + STREAM + "\"resolution\":\"640*360\",\"fps\":15,\"bitrate\":512,\"gop\":30}]}";
    private static final String VIDEO_OPTION = "{\"video\":[{\"name\":\"main\",\"specs\":[" + RANGES
            + ",{\"name\":\"resolution\",\"specs\":[\"1920*1080\",\"1280*720\"]}]},"
            + "{\"name\":\"sub\",\"specs\":[" + RANGES + ",{\"name\":\"resolution\",\"specs\":[\"640*360\"]}]}]}";
    private static final String IMAGE = "{\"brightness\":50,\"contrast\":50,\"saturation\":50,\"sharpness\":50,\"flip\":0}";
    private static final String IMAGE_OPTION = "{\"image\":[" + range("brightness") + "," + range("contrast") + ","
            + range("saturation") + "," + range("sharpness") + "]}";
    private static final String FILLLIGHT = "{\"daynightmode\":2,\"filllightmode\":2,\"brightnessmode\":0,\"brightness\":5,"
            + "\"duration\":30,\"begintime\":64800,\"endtime\":108000}";
    /** What a new camera holds for each setting. */
    private static final Map<String, String> START = Map.of("VIDEO", VIDEO, "VIDEO_OPTION", VIDEO_OPTION,
            "IMAGE", IMAGE, "IMAGE_OPTION", IMAGE_OPTION, "FILLLIGHT", FILLLIGHT);

    private static String range(String name) {
        return "{\"type\":\"range\",\"name\":\"" + name + "\",\"specs\":{\"min\":0,\"max\":100}}";
    }

    /** Whether a SET asks for the starting values back: its "default", or one of its streams', is 1. */
    private static boolean restores(JSONObject cmd) {
        JSONArray streams = cmd.getJSONArray("video");
        return cmd.getIntValue("default") == 1
                || streams != null && streams.stream().anyMatch(s -> ((JSONObject) s).getIntValue("default") == 1);
    }

    private SkPaths() {
    }

    static void register(IotCloud cloud) {
        SkPaths sk = new SkPaths();
        cloud.registerService("SkDataService", (c, d, args) -> {
            String params = IotCloud.str(args, "SkParams");
            String name = params == null || params.isEmpty() ? null : JSON.parseObject(params).getString("cmd_name");
            if ("SK_SETTING_SET_UPGRADE".equals(name) || "SK_SETTING_SET_UPGRADE_CHANNEL".equals(name)) {
                ProductPaths.startUpgrade(c, d);
            } else if ("SK_SETTING_GET_DEVICE_INFO".equals(name)) {
                ProductPaths.advance(c, d);
            }
            Map<String, Object> result = sk.run(d.iotId, params);
            if ("SK_SETTING_GET_DEVICE_INFO".equals(name)) {
                result.put("soft_ver", d.firmwareVersion);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("SkResult", result);
            return IotCloud.Reply.ok(m);
        });
    }

    synchronized Map<String, Object> run(String iotId, String params) {
        JSONObject cmd = params == null || params.isEmpty() ? new JSONObject() : JSON.parseObject(params);
        String name = cmd.getString("cmd_name");
        Map<String, Object> reply = new LinkedHashMap<>();
        Map<String, Map<String, Object>> dev = state.computeIfAbsent(iotId, k -> {
            Map<String, Map<String, Object>> m = new HashMap<>();
            START.forEach((key, json) -> m.put(key, JSON.parseObject(json)));
            m.put("PASSWORD", new LinkedHashMap<>(Map.of("newpassword", DEFAULT_PASSWORD, "initialpassword", DEFAULT_PASSWORD)));
            return m;
        });
        if ("SK_SETTING_SET_PASSWORD".equals(name) && cmd.containsKey("password")
                && !cmd.getString("password").equals(dev.get("PASSWORD").get("newpassword"))) {
            reply.put("code", "1");
            reply.put("msg", "wrong password");
            reply.put("cmd_name", name);
            return reply;
        }
        String setting = name != null && name.startsWith(SET) ? name.substring(SET.length()) : null;
        if (setting != null && START.containsKey(setting) && restores(cmd)) {
            dev.put(setting, JSON.parseObject(START.get(setting)));
        } else if (setting != null) {
            Map<String, Object> values = dev.computeIfAbsent(setting, k -> new LinkedHashMap<>());
            for (Map.Entry<String, Object> e : cmd.entrySet()) {
                if (!e.getKey().equals("cmd_name") && !e.getKey().equals("service_type")
                        && !e.getKey().equals("ver") && !e.getKey().equals("code") && !e.getKey().equals("msg")) {
                    values.put(e.getKey(), e.getValue());
                }
            }
        } else if (name != null && name.startsWith(GET)) {
            Map<String, Object> values = dev.get(name.substring(GET.length()));
            if (values != null) {
                reply.putAll(values);
            }
        } else {
            reply.put("code", "1");
            reply.put("msg", "unknown command");
            reply.put("cmd_name", name);
            return reply;
        }
        reply.put("code", "0");
        reply.put("cmd_name", name);
        reply.put("service_type", cmd.getString("service_type"));
        reply.put("ver", cmd.getString("ver"));
        return reply;
    }
}
