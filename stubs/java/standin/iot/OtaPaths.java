// Part of the IoT platform stand-in (see IotCloud): firmware (OTA) releases. A maker publishes a
// firmware image for a product key (publish); /thing/ota/info/queryByUser answers, for a device
// bound to the signed-in account, the latest release of its product next to the version the
// device runs. With no release the offered version is the one it runs.
package standin.iot;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class OtaPaths {
    /** productKey -> latest release {version, name, size, md5, url, desc, timestamp} */
    private static final Map<String, Map<String, Object>> releases = new HashMap<>();

    private OtaPaths() {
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

    static void register(IotCloud cloud) {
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
    }
}
