// Part of the IoT platform stand-in (see IotCloud): device properties, status and info, and the
// card format service (the whole card free again), the factory reset (every property set is
// forgotten) and the Wi-Fi change (the camera joins the network and reports its SSID). A property
// set on an offline device is refused (9201); QueryWirelessQuality answers the Wi-Fi quality
// (0-100) the camera last reported in its WifiQuality property. A read answers too what the
// device reports unasked (ProductPaths.reportDefaults), so after a factory reset its initial values.
package standin.iot;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class PropertyPaths {
    private PropertyPaths() {
    }

    /** The device of params' iotId, if the signed-in account has it bound. */
    static IotCloud.Device bound(IotCloud c, Map<String, Object> p) {
        IotCloud.Device d = IotCloud.require(c, p);
        if (!c.boundIds(c.getIdentity()).contains(d.iotId)) {
            throw new IllegalArgumentException("device is not bound to this account");
        }
        return d;
    }

    static void register(IotCloud cloud) {
        cloud.register("/thing/properties/get", (c, p) -> {
            IotCloud.Device d = bound(c, p);
            ProductPaths.reportDefaults(c, d);
            if (d.properties.containsKey("DeviceInfo")) {
                ProductPaths.advance(c, d); // a camera reporting DeviceInfo shows its upgrade there
            }
            return IotCloud.Reply.ok(c.properties(d));
        });
        cloud.register("/thing/properties/set", (c, p) -> {
            IotCloud.Device d = bound(c, p);
            if (d.status != 1) {
                return IotCloud.Reply.error(9201, "device is offline");
            }
            Object items = p.get("items");
            JSONObject parsed = items instanceof Map ? new JSONObject((Map<String, Object>) items)
                    : JSON.parseObject(String.valueOf(items));
            if (parsed == null || parsed.isEmpty()) {
                return IotCloud.Reply.error(460, "items is empty");
            }
            c.setProperties(d, parsed);
            return IotCloud.Reply.ok(null);
        });
        // the camera formats its card: all of it is free again and it reads as a normal card
        cloud.registerService("FormatStorageMedium", (c, d, a) -> {
            Map<String, Object> items = new LinkedHashMap<>();
            items.put("StorageRemainCapacity", d.properties.getOrDefault("StorageTotalCapacity", 0));
            items.put("StorageStatus", 1);
            c.setProperties(d, items);
            return IotCloud.Reply.ok(new LinkedHashMap<String, Object>());
        });
        cloud.registerService("Reset", (c, d, a) -> {
            synchronized (c) {
                d.properties.clear();
                d.times.clear();
            }
            return IotCloud.Reply.ok(new LinkedHashMap<String, Object>());
        });
        // the camera restarts: its times keep when it last did
        cloud.registerService("Reboot", (c, d, a) -> {
            synchronized (c) {
                d.times.put("Reboot", System.currentTimeMillis());
            }
            return IotCloud.Reply.ok(new LinkedHashMap<String, Object>());
        });
        // the camera sleeps (DeviceStatus 2) when switched off and is on (1) when switched on
        cloud.registerService("PowerControl", (c, d, a) -> {
            c.setProperties(d, java.util.Collections.singletonMap("DeviceStatus", IotCloud.integer(a, "switch", 1) == 0 ? 2 : 1));
            return IotCloud.Reply.ok(new LinkedHashMap<String, Object>());
        });
        // the camera sends its log: its times keep when it last did
        cloud.registerService("UploadLog", (c, d, a) -> {
            synchronized (c) {
                d.times.put("UploadLog", System.currentTimeMillis());
            }
            return IotCloud.Reply.ok(new LinkedHashMap<String, Object>());
        });
        cloud.registerService("ChangeWiFiSSID", (c, d, a) -> {
            c.setProperties(d, java.util.Collections.singletonMap("WifiSSID", IotCloud.str(a, "ssid")));
            return IotCloud.Reply.ok(new LinkedHashMap<String, Object>());
        });
        cloud.registerService("QueryWirelessQuality", (c, d, a) -> {
            Object quality = IotCloud.integer(a, "link_type", 1) == 1 ? d.properties.get("WifiQuality") : null;
            return IotCloud.Reply.ok(quality == null ? null : java.util.Collections.singletonMap("quality", quality));
        });
        cloud.register("/thing/status/get", (c, p) -> {
            IotCloud.Device d = bound(c, p);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("status", d.status);
            m.put("time", System.currentTimeMillis());
            return IotCloud.Reply.ok(m);
        });
        cloud.register("/thing/info/get", (c, p) -> {
            IotCloud.Device d = bound(c, p);
            Map<String, Object> m = BindingPaths.item(c, d, c.getIdentity().equals(c.owner(d.iotId)) ? 1 : 0);
            m.put("firmwareVersion", d.firmwareVersion);
            return IotCloud.Reply.ok(m);
        });
    }
}
