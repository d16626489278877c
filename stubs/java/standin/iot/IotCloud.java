// Stand-in for the IoT platform cloud that the vendor SDK (com.aliyun.iot.*, com.aliyun.alink.*)
// talks to. It runs in this process and keeps real state: the signed-in identity, each account's
// bound devices and each device's properties and status. API requests are dispatched by path to
// handlers registered in a small registry (one file per area: BindingPaths, PropertyPaths, ...);
// property changes are pushed to the mobile-channel listeners. A device service called on an
// offline device is refused (9201), as a property set is. Replies come on a background thread, as
// the SDK's do.
package standin.iot;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class IotCloud {

    /** Answers one API path. */
    public interface PathHandler {
        Reply handle(IotCloud cloud, Map<String, Object> params);
    }

    /** Answers one device service (thing model service identifier). */
    public interface ServiceHandler {
        Reply call(IotCloud cloud, Device device, Map<String, Object> args);
    }

    /** Receives what the platform pushes down the mobile channel (topic, JSON payload). */
    public interface Downstream {
        void onCommand(String topic, String data);
    }

    public static final class Reply {
        public final int code;
        public final Object data;
        public final String message;

        public Reply(int code, Object data, String message) {
            this.code = code;
            this.data = data;
            this.message = message;
        }

        public static Reply ok(Object data) {
            return new Reply(200, data, "success");
        }

        public static Reply error(int code, String message) {
            return new Reply(code, null, message);
        }

        public String toJson(String id) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", code);
            m.put("data", data);
            m.put("message", message);
            m.put("localizedMsg", message);
            m.put("id", id);
            return JSON.toJSONString(m);
        }
    }

    /**
     * A device known to the platform. Status: 1 online, 3 offline (until powered on and joined: AddPaths.powerOn).
     * Its firmware version is written as the maker's ("03") cameras and NVRs write theirs, without
     * dots ("10000" is 1.00.00: the app's screens for that family put the dots in).
     */
    public static final class Device {
        public final String iotId;
        public final String productKey;
        public final String deviceName;
        public String nickName;
        public String parentIotId;
        public int status = 3;
        public String firmwareVersion = "10000";
        public final Map<String, Object> properties = new LinkedHashMap<>();
        public final Map<String, Long> times = new HashMap<>();

        Device(String productKey, String deviceName) {
            this.productKey = productKey;
            this.deviceName = deviceName;
            this.iotId = UUID.nameUUIDFromBytes((productKey + "/" + deviceName).getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", "");
        }
    }

    private static final IotCloud INSTANCE = new IotCloud();

    public static IotCloud get() {
        return INSTANCE;
    }

    private final Map<String, PathHandler> paths = new HashMap<>();
    private final Map<String, ServiceHandler> services = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Set<String>> bindings = new HashMap<>();
    private final Map<String, String> owners = new HashMap<>();
    private final List<Downstream> downstream = new CopyOnWriteArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "iot-cloud");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Long> recordFiles = new HashMap<>();
    private volatile String identity;

    private IotCloud() {
        BindingPaths.register(this);
        PropertyPaths.register(this);
        HomePaths.register(this);
        AddPaths.register(this);
        JcpPaths.register(this);
        NvrPaths.register(this);
        SkPaths.register(this);
        PlaybackPaths.register(this);
        ProductPaths.register(this);
        AccountPaths.register(this);
    }

    public synchronized void register(String path, PathHandler handler) {
        paths.put(path, handler);
    }

    public synchronized void registerService(String identifier, ServiceHandler handler) {
        services.put(identifier, handler);
    }

    synchronized ServiceHandler service(String identifier) {
        return services.get(identifier);
    }

    // ---- session (set by the login stand-in) ----

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    // ---- requests ----

    public void send(final IoTRequest request, final IoTCallback callback) {
        worker.execute(() -> {
            if (request == null || request.getPath() == null) {
                callback.onFailure(request, new IllegalArgumentException("request has no path"));
                return;
            }
            final Reply reply = dispatch(request.getPath(), request.getAuthType(), request.getParams());
            final byte[] raw = reply.toJson(request.getId()).getBytes(StandardCharsets.UTF_8);
            callback.onResponse(request, new IoTResponse() {
                public int getCode() { return reply.code; }
                public String getId() { return request.getId(); }
                public String getMessage() { return reply.message; }
                public String getLocalizedMsg() { return reply.message; }
                public Object getData() { return reply.data == null ? null : JSON.parse(JSON.toJSONString(reply.data)); }
                public byte[] getRawData() { return raw; }
            });
        });
    }

    public Reply dispatch(String path, String authType, Map<String, Object> params) {
        PathHandler handler;
        synchronized (this) {
            handler = paths.get(path);
        }
        if (handler == null) {
            return Reply.error(404, "api not found: " + path);
        }
        if ("iotAuth".equals(authType) && identity == null) {
            return Reply.error(401, "identityId is blank");
        }
        try {
            synchronized (this) {
                return handler.handle(this, params == null ? Collections.emptyMap() : params);
            }
        } catch (RuntimeException e) {
            return Reply.error(460, "request parameter error: " + e.getMessage());
        }
    }

    // ---- devices and bindings (callers hold the lock through dispatch, or take it here) ----

    public synchronized Device device(String iotId) {
        return iotId == null ? null : devices.get(iotId);
    }

    /** The device of that name (of any product), or null. */
    public synchronized Device deviceNamed(String deviceName) {
        for (Device d : devices.values()) {
            if (d.deviceName.equals(deviceName)) {
                return d;
            }
        }
        return null;
    }

    public synchronized Device deviceFor(String productKey, String deviceName) {
        Device d = new Device(productKey, deviceName);
        Device old = devices.get(d.iotId);
        if (old != null) {
            return old;
        }
        devices.put(d.iotId, d);
        return d;
    }

    public synchronized Set<String> boundIds(String identity) {
        Set<String> s = bindings.get(identity);
        if (s == null) {
            s = new LinkedHashSet<>();
            bindings.put(identity, s);
        }
        return s;
    }

    public synchronized String owner(String iotId) {
        return owners.get(iotId);
    }

    public synchronized void bind(String identity, Device d) {
        boundIds(identity).add(d.iotId);
        if (!owners.containsKey(d.iotId)) {
            owners.put(d.iotId, identity);
        }
    }

    public synchronized boolean unbind(String identity, String iotId) {
        boolean removed = boundIds(identity).remove(iotId);
        if (removed && identity.equals(owners.get(iotId))) {
            owners.remove(iotId);
            for (Set<String> s : bindings.values()) {
                s.remove(iotId);
            }
        }
        return removed;
    }

    public synchronized List<String> accountsOf(String iotId) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : bindings.entrySet()) {
            if (e.getValue().contains(iotId)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    /** Cloud recordings: a device's file and its length in ms (filled by the recording paths). */
    public synchronized void putRecordFile(String iotId, String fileName, long lengthMs) {
        recordFiles.put(iotId + "/" + fileName, lengthMs);
    }

    public synchronized Long recordFileLength(String iotId, String fileName) {
        return recordFiles.get(iotId + "/" + fileName);
    }

    /** Devices known to the platform that no account has bound. */
    public synchronized List<Device> unboundDevices() {
        List<Device> out = new ArrayList<>();
        for (Device d : devices.values()) {
            if (!owners.containsKey(d.iotId)) {
                out.add(d);
            }
        }
        return out;
    }

    public synchronized List<Device> children(String parentIotId) {
        List<Device> out = new ArrayList<>();
        for (Device d : devices.values()) {
            if (parentIotId.equals(d.parentIotId)) {
                out.add(d);
            }
        }
        return out;
    }

    // ---- properties, services and the mobile channel ----

    /** {name: {value, time}} for every property the device has reported or been set. */
    public synchronized Map<String, Object> properties(Device d) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : d.properties.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("value", e.getValue());
            item.put("time", d.times.get(e.getKey()));
            out.put(e.getKey(), item);
        }
        return out;
    }

    /** Stores the items and pushes them down the mobile channel as /thing/properties. */
    public void setProperties(Device d, Map<String, Object> items) {
        Map<String, Object> pushed = new LinkedHashMap<>();
        synchronized (this) {
            long now = System.currentTimeMillis();
            for (Map.Entry<String, Object> e : items.entrySet()) {
                d.properties.put(e.getKey(), e.getValue());
                d.times.put(e.getKey(), now);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("value", e.getValue());
                item.put("time", now);
                pushed.put(e.getKey(), item);
            }
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("iotId", d.iotId);
        payload.put("productKey", d.productKey);
        payload.put("deviceName", d.deviceName);
        payload.put("items", pushed);
        push("/thing/properties", JSON.toJSONString(payload));
    }

    public Reply invokeService(Device d, String identifier, Map<String, Object> args) {
        ServiceHandler h;
        synchronized (this) {
            h = services.get(identifier);
        }
        if (h == null || !ProductPaths.offers(d.productKey, identifier)) {
            // the platform refuses a service the device's product lacks (the app reads 6300 as "not supported")
            return Reply.error(6300, "service not found: " + identifier);
        }
        if (d.status != 1) {
            return Reply.error(9201, "device is offline");
        }
        return h.call(this, d, args == null ? Collections.emptyMap() : args);
    }

    public void addDownstream(Downstream listener) {
        if (!downstream.contains(listener)) {
            downstream.add(listener);
        }
    }

    public void removeDownstream(Downstream listener) {
        downstream.remove(listener);
    }

    public void push(final String topic, final String data) {
        worker.execute(() -> {
            for (Downstream l : downstream) {
                l.onCommand(topic, data);
            }
        });
    }

    /** Runs r on the cloud's background thread (for SDK calls that are not API requests). */
    public void post(Runnable r) {
        worker.execute(r);
    }

    // ---- param helpers for handlers ----

    public static String str(Map<String, Object> p, String name) {
        Object v = p.get(name);
        return v == null ? null : v.toString();
    }

    public static int integer(Map<String, Object> p, String name, int def) {
        Object v = p.get(name);
        if (v == null || v.toString().isEmpty()) {
            return def;
        }
        return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
    }

    public static Device require(IotCloud cloud, Map<String, Object> p) {
        Device d = cloud.device(str(p, "iotId"));
        if (d == null) {
            throw new IllegalArgumentException("device not found: " + str(p, "iotId"));
        }
        return d;
    }
}
