// Part of the IoT platform stand-in (see IotCloud): what a maker publishes per product key.
// Firmware (OTA) releases (publish): /thing/ota/info/queryByUser answers, for a device bound to
// the signed-in account, the latest release of its product next to the version the device runs
// (with no release the offered version is the one it runs). Thing models (publishModel):
// /thing/tsl/get answers the model of a bound device's product, or 6205 if none is published.
// Upgrades: /thing/ota/batchUpgradeByUser starts, on each listed bound device that runs another
// version than its product's release, an upgrade to that release; each read of
// /thing/ota/progress/getByUser moves it on by half (status 1 with the step) until the device
// runs the new version (status 4). A device with no upgrade under way reads status 0 (waiting
// for confirmation) or 4 if it already runs the version asked about. Services (publishServices):
// the device services of a product's thing model; its devices answer only these (IotCloud refuses
// any other with 6300), and a product none were published for answers every service an area answers.
// Reported properties (reportDefaults): a device online reports, besides what it was set, its
// picture flip state and each property its product's thing model names, at its initial value.
package standin.iot;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ProductPaths {
    /** productKey -> latest release {version, name, size, md5, url, desc, timestamp} */
    private static final Map<String, Map<String, Object>> releases = new HashMap<>();
    /** productKey -> thing model {schema, profile, properties, events, services} */
    private static final Map<String, Object> models = new HashMap<>();
    /** iotId -> {version being installed, step reached (0..100)} */
    private static final Map<String, Object[]> upgrades = new HashMap<>();
    /** productKey -> the service identifiers its thing model defines */
    private static final Map<String, java.util.Set<String>> services = new HashMap<>();

    /** What every camera reports once online: its picture flip state (0, not flipped). */
    private static final Map<String, Object> REPORTED = Map.of("ImageFlipState", 0);

    private ProductPaths() {
    }

    /**
     * d reports each property it has not reported yet: its flip state and those its product's
     * thing model names (a number 0, a text "", an array empty, a struct of its fields so).
     */
    static void reportDefaults(IotCloud c, IotCloud.Device d) {
        synchronized (c) {
            Map<String, Object> out = new LinkedHashMap<>(REPORTED);
            Object model = models.get(d.productKey);
            if (model instanceof JSONObject && ((JSONObject) model).getJSONArray("properties") != null) {
                for (Object p : ((JSONObject) model).getJSONArray("properties")) {
                    out.put(((JSONObject) p).getString("identifier"), initial(((JSONObject) p).getJSONObject("dataType")));
                }
            }
            for (Map.Entry<String, Object> e : out.entrySet()) {
                if (d.properties.putIfAbsent(e.getKey(), e.getValue()) == null) {
                    d.times.put(e.getKey(), System.currentTimeMillis());
                }
            }
        }
    }

    private static Object initial(JSONObject type) {
        switch (type == null ? "" : type.getString("type")) {
            case "struct":
                Map<String, Object> m = new LinkedHashMap<>();
                for (Object f : type.getJSONArray("specs")) {
                    m.put(((JSONObject) f).getString("identifier"), initial(((JSONObject) f).getJSONObject("dataType")));
                }
                return m;
            case "array":
                return new java.util.ArrayList<>();
            case "text":
            case "date":
                return "";
            default:
                return 0;
        }
    }

    /** Publishes the release as the product's latest; null withdraws every release of it. */
    public static void publish(String productKey, String version, String url, String md5, long size, String desc) {
        synchronized (IotCloud.get()) {
            if (version == null) {
                releases.remove(productKey);
                return;
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("version", version);
            r.put("name", productKey + "-" + version);
            r.put("size", size);
            r.put("md5", md5);
            r.put("url", url);
            r.put("desc", desc);
            r.put("timestamp", String.valueOf(System.currentTimeMillis()));
            releases.put(productKey, r);
        }
    }

    /** Publishes the product's thing model (a JSON object text); null withdraws it. */
    public static void publishModel(String productKey, String modelJson) {
        synchronized (IotCloud.get()) {
            if (modelJson == null) {
                models.remove(productKey);
            } else {
                models.put(productKey, com.alibaba.fastjson.JSON.parseObject(modelJson));
            }
        }
    }

    /** Publishes the services the product's devices offer; none withdraws the list. */
    public static void publishServices(String productKey, String... identifiers) {
        synchronized (IotCloud.get()) {
            if (identifiers.length == 0) {
                services.remove(productKey);
            } else {
                services.put(productKey, new java.util.HashSet<>(java.util.Arrays.asList(identifiers)));
            }
        }
    }

    static boolean offers(String productKey, String identifier) {
        synchronized (IotCloud.get()) {
            return !services.containsKey(productKey) || services.get(productKey).contains(identifier);
        }
    }

    /**
     * Starts on d an upgrade to its product's latest release (the device reports OtaStatus 1 with
     * OtaStatusCode -1, no result yet); false if there is none or d runs it already.
     */
    static boolean startUpgrade(IotCloud c, IotCloud.Device d) {
        synchronized (c) {
            Map<String, Object> r = releases.get(d.productKey);
            if (r == null || r.get("version").equals(d.firmwareVersion)) {
                return false;
            }
            upgrades.put(d.iotId, new Object[]{r.get("version"), 0});
            c.setProperties(d, Map.of("OtaStatus", 1, "OtaStatusCode", -1));
            return true;
        }
    }

    /**
     * Moves d's upgrade on by half and answers the step reached (-1 if none runs); at 100 the
     * device runs the new version and reports OtaStatus 0 again (and the version in its DeviceInfo
     * property if it has one).
     */
    static int advance(IotCloud c, IotCloud.Device d) {
        synchronized (c) {
            Object[] u = upgrades.get(d.iotId);
            if (u == null) {
                return -1;
            }
            u[1] = (Integer) u[1] + 50;
            if ((Integer) u[1] >= 100) {
                upgrades.remove(d.iotId);
                d.firmwareVersion = (String) u[0];
                Map<String, Object> items = new LinkedHashMap<>();
                items.put("OtaStatus", 0);
                if (d.properties.get("DeviceInfo") instanceof Map) {
                    Map<String, Object> info = new LinkedHashMap<>((Map<String, Object>) d.properties.get("DeviceInfo"));
                    info.put("version", d.firmwareVersion);
                    items.put("DeviceInfo", info);
                }
                c.setProperties(d, items);
            }
            return (Integer) u[1];
        }
    }

    static void register(IotCloud cloud) {
        cloud.register("/thing/tsl/get", (c, p) -> {
            Object model = models.get(PropertyPaths.bound(c, p).productKey);
            return model == null ? IotCloud.Reply.error(6205, "thing model not found") : IotCloud.Reply.ok(model);
        });
        cloud.register("/thing/ota/info/queryByUser", (c, p) -> {
            IotCloud.Device d = PropertyPaths.bound(c, p);
            Map<String, Object> m = new LinkedHashMap<>();
            Map<String, Object> r = releases.get(d.productKey);
            if (r != null) {
                m.putAll(r);
            } else {
                m.put("version", d.firmwareVersion);
            }
            m.put("currentVersion", d.firmwareVersion);
            return IotCloud.Reply.ok(m);
        });
        cloud.register("/thing/ota/batchUpgradeByUser", (c, p) -> {
            Object ids = p.get("iotIds");
            Iterable<?> list = ids instanceof Iterable ? (Iterable<?>) ids
                    : com.alibaba.fastjson.JSON.parseArray(String.valueOf(ids));
            int started = 0;
            for (Object id : list) {
                IotCloud.Device d = PropertyPaths.bound(c, java.util.Collections.singletonMap("iotId", id));
                Map<String, Object> r = releases.get(d.productKey);
                if (startUpgrade(c, d)) {
                    started++;
                }
            }
            return started == 0 ? IotCloud.Reply.error(9201, "no firmware to upgrade") : IotCloud.Reply.ok(null);
        });
        cloud.register("/thing/ota/progress/getByUser", (c, p) -> {
            IotCloud.Device d = PropertyPaths.bound(c, p);
            String version = IotCloud.str(p, "version");
            Object[] u = upgrades.get(d.iotId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("iotId", d.iotId);
            if (u != null && (version == null || u[0].equals(version))) {
                int step = advance(c, d);
                m.put("upgradeStatus", step >= 100 ? 4 : 1);
                m.put("step", step);
            } else {
                m.put("upgradeStatus", d.firmwareVersion.equals(version) ? 4 : 0);
                m.put("step", 0);
            }
            m.put("success", true);
            return IotCloud.Reply.ok(m);
        });
    }
}
