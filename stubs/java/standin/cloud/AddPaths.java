// Part of the cloud stand-in (see Cloud): the TV video-call rooms (friends, room create, validate,
// accept, refuse, hang up, call time). Receiver status: 1 ringing, 2 in the call, 3 left, 4 busy.
// Call time is bought, so an account starts with none (a deduction then fails).
// Also the maker's records: each device it made (make()), looked up by its key (getDeviceBase,
// online as the IoT platform sees it, with its product's maker code: HomePaths.publish; a 4G one
// if it has a SIM card: SettingsPaths.addCard), and each
// product's network config file (networkConfig()), and, for a signed-in account, who the IoT
// platform has a device (by its name) bound to, with the phone of each of those accounts
// (getDeviceBindingUser).
package standin.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public final class AddPaths {
    private static final Map<Cloud, AddPaths> AREAS = new WeakHashMap<>();
    /** device key -> each device the maker made, as the IoT platform knows it */
    private static final Map<String, standin.iot.IotCloud.Device> MADE = new java.util.concurrent.ConcurrentHashMap<>();
    /** productKey + "/" + model code -> the product's network_config.json */
    private static final Map<String, Map<String, Object>> NETWORK = new java.util.concurrent.ConcurrentHashMap<>();
    /** Seconds one deduction takes (the app deducts once a minute). */
    static final int DEDUCT_SECONDS = 60;
    /** user id -> device ids added as call friends */
    private final Map<String, Set<String>> friends = new LinkedHashMap<>();
    /** room id -> room (sender, receivers with their status, open) */
    private final Map<String, Map<String, Object>> rooms = new LinkedHashMap<>();
    /** user id -> call seconds left */
    public final Map<String, Integer> callSeconds = new LinkedHashMap<>();

    private AddPaths() {
    }

    public static synchronized AddPaths of(Cloud cloud) {
        return AREAS.get(cloud);
    }

    public synchronized Set<String> friendsOf(String userId) {
        return friends.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /** Ids of the rooms the user opened that are still open. */
    public synchronized List<String> openRoomsOf(String userId) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> room : rooms.values()) {
            if (userId.equals(room.get("sender")) && Boolean.TRUE.equals(room.get("open"))) {
                out.add((String) room.get("roomId"));
            }
        }
        return out;
    }

    /** The maker made a device of this product (its key is the name it has on the IoT platform). */
    public static void make(String productKey, String deviceKey) {
        MADE.put(deviceKey, standin.iot.IotCloud.get().deviceFor(productKey, deviceKey));
    }

    /**
     * The maker publishes how a product joins the network (type: Wired, Wireless, Cellular), and
     * for a Wi-Fi product the ways it is set up.
     */
    public static void networkConfig(String productKey, String modelCode, String networkType, String... capabilities) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ver", "1");
        m.put("device_network_type", networkType);
        m.put("network_capability", capabilities);
        // the ways (the app's SetupWay keys) a Wi-Fi product is joined to the network, QR code first
        boolean wifi = java.util.Arrays.asList(capabilities).contains("Wifi2.4G") || java.util.Arrays.asList(capabilities).contains("Wifi5G");
        m.put("network_config_mode", wifi ? new String[]{"QRcode", "Soundwave", "hotPoint"} : new String[0]);
        m.put("default_network_config_mode", wifi ? "QRcode" : "");
        NETWORK.put(productKey + "/" + modelCode, m);
    }

    /** File name -> address of each file the maker published for the product (its network config). */
    public static Map<String, Object> productFiles(Cloud cloud, String productKey, String modelCode) {
        Map<String, Object> files = new LinkedHashMap<>();
        if (NETWORK.containsKey(productKey + "/" + modelCode)) {
            files.put("network_config.json", cloud.url() + "/product/" + productKey + "/" + modelCode + "/network_config.json");
        }
        return files;
    }

    static void register(Cloud cloud) {
        cloud.register("GET", "/skyworthDevice/devices/v1/getDeviceBase", (c, call) -> {
            String key = String.valueOf(call.query.get("deviceKey"));
            standin.iot.IotCloud.Device d = MADE.get(key);
            if (d == null) {
                return Cloud.reply(11101, null, "no such device");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("productKey", d.productKey);
            m.put("aliProductKey", d.productKey);
            m.put("aliDeviceName", key);
            m.put("deviceKey", key);
            Map<String, Object> product = HomePaths.product(d.productKey, key);
            m.put("manufacturerCode", product == null ? "03" : product.get("manufacturer_code"));
            m.put("isFourG", SettingsPaths.of(c).hasCard(key) ? "1" : "0");
            m.put("status", d.status);
            return Cloud.reply(200, m, "success");
        });
        cloud.register("GET", "/skyworthNorthbound/aliyun/getDeviceBindingUser", (c, call) -> {
            if (c.tokens.get(String.valueOf(call.token())) == null) {
                return Cloud.reply(13200, null, "token invalid");
            }
            standin.iot.IotCloud iot = standin.iot.IotCloud.get();
            standin.iot.IotCloud.Device d = iot.deviceNamed(call.query.get("deviceKey"));
            if (d == null) {
                return Cloud.reply(11101, null, "no such device");
            }
            List<Object> users = new ArrayList<>();
            for (String identity : iot.accountsOf(d.iotId)) {
                Map<String, Object> u = new LinkedHashMap<>();
                u.put("identityId", identity);
                u.put("owned", identity.equals(iot.owner(d.iotId)) ? "1" : "0");
                for (Map.Entry<String, Map<String, Object>> e : c.accounts.entrySet()) {
                    if (HomePaths.identity(e.getKey()).equals(identity)) {
                        u.put("openId", e.getKey());
                        u.put("phone", e.getValue().get("mobile"));
                    }
                }
                users.add(u);
            }
            return Cloud.reply(200, users, "success");
        });
        cloud.register("GET", "/product/", (c, call) -> {
            String[] parts = call.path.split("/");
            return parts.length == 5 ? NETWORK.get(parts[2] + "/" + parts[3]) : null;
        });
        AddPaths a = new AddPaths();
        synchronized (AddPaths.class) {
            AREAS.put(cloud, a);
        }
        String base = "/skyworthCallRoom/v1/consumerCallRoom/";
        cloud.register("POST", base + "addFriend", (c, call) -> a.friend(c, call, true));
        cloud.register("POST", base + "removeFriend", (c, call) -> a.friend(c, call, false));
        cloud.register("POST", base + "createRoom", a::createRoom);
        cloud.register("GET", base + "validateRoom", (c, call) -> a.validate(call.query.get("roomId")));
        cloud.register("POST", base + "acceptCall", (c, call) -> a.setStatus(call, 2));
        cloud.register("POST", base + "busyRefuse", (c, call) -> a.setStatus(call, 4));
        cloud.register("POST", base + "hangUp", (c, call) -> a.setStatus(call, 3));
        cloud.register("POST", base + "deductRemainingTime", a::deduct);
        cloud.register("GET", base + "checkUserRemainingTime", (c, call) -> {
            String user = c.tokens.get(String.valueOf(call.token()));
            if (user == null) {
                return Cloud.reply(13200, null, "token invalid");
            }
            return a.secondsLeft(user) > 0 ? Cloud.reply(200, null, "success") : Cloud.reply(400, null, "no call time left");
        });
    }

    private synchronized int secondsLeft(String user) {
        return callSeconds.getOrDefault(user, 0);
    }

    private synchronized Object friend(Cloud c, Cloud.Call call, boolean add) {
        String user = c.tokens.get(String.valueOf(call.token()));
        String deviceId = call.query.get("deviceId");
        if (user == null) {
            return Cloud.reply(13200, null, "token invalid");
        }
        if (deviceId == null || deviceId.isEmpty()) {
            return Cloud.reply(400, null, "deviceId is required");
        }
        boolean changed = add ? friendsOf(user).add(deviceId) : friendsOf(user).remove(deviceId);
        return changed ? Cloud.reply(200, null, "success") : Cloud.reply(400, null, add ? "already a friend" : "not a friend");
    }

    private synchronized Object createRoom(Cloud c, Cloud.Call call) {
        String user = c.tokens.get(String.valueOf(call.token()));
        if (user == null) {
            return Cloud.reply(13200, null, "token invalid");
        }
        if (call.body == null || !call.body.isJsonObject() || !call.body.getAsJsonObject().has("receivers")) {
            return Cloud.reply(400, null, "receivers are required");
        }
        JsonObject body = call.body.getAsJsonObject();
        List<Map<String, Object>> receivers = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray("receivers")) {
            String id = e.getAsJsonObject().get("receiverId").getAsString();
            if (!friendsOf(user).contains(id)) {
                return Cloud.reply(400, null, "not a friend: " + id);
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("receiverId", id);
            r.put("receiverType", e.getAsJsonObject().get("receiverType").getAsInt());
            r.put("receiverStatus", 1);
            receivers.add(r);
        }
        if (receivers.isEmpty()) {
            return Cloud.reply(400, null, "receivers are required");
        }
        String roomId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        Map<String, Object> room = new LinkedHashMap<>();
        room.put("id", roomId);
        room.put("roomId", roomId);
        room.put("sender", user);
        room.put("senderType", body.has("senderType") ? body.get("senderType").getAsInt() : 1);
        room.put("receivers", receivers);
        room.put("userSig", UUID.randomUUID().toString());
        room.put("createTime", String.valueOf(System.currentTimeMillis()));
        room.put("open", true);
        rooms.put(roomId, room);
        return Cloud.reply(200, room, "success");
    }

    @SuppressWarnings("unchecked")
    private synchronized Object validate(String roomId) {
        Map<String, Object> room = rooms.get(roomId);
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("available", room != null && Boolean.TRUE.equals(room.get("open")));
        status.put("receivers", room == null ? new ArrayList<>() : room.get("receivers"));
        return Cloud.reply(200, status, "success");
    }

    /** A receiver accepts, refuses or leaves; the room closes when its sender leaves or no receiver is left in it. */
    @SuppressWarnings("unchecked")
    private synchronized Object setStatus(Cloud.Call call, int status) {
        Map<String, Object> room = rooms.get(call.query.get("roomId"));
        String who = call.query.get("receiverId");
        if (room == null || !Boolean.TRUE.equals(room.get("open"))) {
            return Cloud.reply(400, null, "room is not available");
        }
        if (status == 3 && String.valueOf(who).equals(room.get("sender"))) {
            room.put("open", false);
            return Cloud.reply(200, null, "success");
        }
        boolean found = false;
        boolean anyLeft = false;
        for (Map<String, Object> r : (List<Map<String, Object>>) room.get("receivers")) {
            if (String.valueOf(who).equalsIgnoreCase((String) r.get("receiverId"))) {
                r.put("receiverStatus", status);
                found = true;
            }
            int s = (Integer) r.get("receiverStatus");
            anyLeft |= s == 1 || s == 2;
        }
        if (!found) {
            return Cloud.reply(400, null, "not in this room");
        }
        room.put("open", anyLeft);
        return Cloud.reply(200, null, "success");
    }

    private synchronized Object deduct(Cloud c, Cloud.Call call) {
        Map<String, Object> room = rooms.get(call.query.get("roomId"));
        String user = call.query.get("userId");
        if (room == null || !Boolean.TRUE.equals(room.get("open"))) {
            return Cloud.reply(400, null, "room is not available");
        }
        int left = secondsLeft(user) - DEDUCT_SECONDS;
        Map<String, Object> data = new LinkedHashMap<>();
        if (left < 0) {
            data.put("remainCallTime", secondsLeft(user));
            return Cloud.reply(400, data, "no call time left");
        }
        callSeconds.put(user, left);
        data.put("remainCallTime", left);
        return Cloud.reply(200, data, "success");
    }
}
