// Part of the cloud stand-in (see Cloud): friends (add by phone or email, list, alias, delete) and
// the privileges an owner gives a friend on one device, which the friend reads back as the list of
// devices shared with them (all taken back when the owner deletes the device). A friend added is listed; giving privileges with getAliIdentityId
// answers the friend's IoT identity, so the device can then be shared on the IoT platform
// (standin.iot.HomePaths), where the friend finds it among their notices. It also answers the
// product metadata the device list needs for each bound camera: the products the maker has
// published (publish()), looked up by product key and the model code inside a device name, each
// with its maker's (manufacturer) code: "03" the Sky family, "22" the JCO/JCP family.
package standin.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class HomePaths {
    /** productKey + "/" + model code -> the product's index.json, and its maker's code (manufacturer_code) */
    private static final Map<String, Map<String, Object>> PRODUCTS = new java.util.concurrent.ConcurrentHashMap<>();
    /** user -> friend user -> alias the user gave (may be null) */
    private final Map<String, Map<String, String>> friends = new LinkedHashMap<>();
    /** user <-> the number the app knows them by as a friend */
    private final Map<String, Long> numbers = new LinkedHashMap<>();
    /** owner + " " + iotId -> friend user -> privileges [{key, status}] */
    private final Map<String, Map<String, List<Object>>> privileges = new LinkedHashMap<>();

    private HomePaths() {
    }

    /** The maker publishes a Sky ("03") product: devices named with this model code get its metadata. */
    public static void publish(String productKey, String modelCode, String deviceType) {
        publish(productKey, modelCode, deviceType, "03");
    }

    /** As publish(), for a product of the given maker ("22": a JCO camera or JCP NVR). */
    public static void publish(String productKey, String modelCode, String deviceType, String manufacturerCode) {
        Map<String, Object> index = new LinkedHashMap<>();
        index.put("ver", "1");
        index.put("device_type", deviceType);
        index.put("product_key", productKey);
        index.put("model", modelCode);
        index.put("mobile_network_config", "network_config.json");
        index.put("manufacturer_code", manufacturerCode);
        PRODUCTS.put(productKey + "/" + modelCode, index);
    }

    /** The published product a device of this name belongs to (by the model code inside it), or null. */
    static Map<String, Object> product(String productKey, String deviceName) {
        return deviceName.length() < 6 ? null : PRODUCTS.get(productKey + "/" + deviceName.substring(2, 6));
    }

    static void register(Cloud cloud) {
        HomePaths h = new HomePaths();
        cloud.register("GET", "/skyworthDevice/v1/deviceMataData/getDeviceMetadata", (c, call) -> {
            Map<String, Object> index = PRODUCTS.get(call.query.get("productKey") + "/" + call.query.get("insideModelCode"));
            Map<String, Object> data = AddPaths.productFiles(c, call.query.get("productKey"), call.query.get("insideModelCode"));
            Map<String, Object> panorama = PanoramaPaths.productFiles(c, call.query.get("productKey"), call.query.get("insideModelCode"));
            if (index != null && panorama.containsKey(PanoramaPaths.CONFIG)) {
                index = new LinkedHashMap<>(index);
                index.put("mobile_panorama_config", PanoramaPaths.CONFIG);
            }
            data.putAll(panorama);
            data.put("index.json", index);
            return index == null ? Cloud.reply(11101, null, "no such product") : Cloud.reply(200, data, "success");
        });
        // the maker's record of each device of a published product, with the product's maker code;
        // its model code is all the maker publishes of its models, so it names the product's inside, outside and product model too;
        // its productKey is the key of the one device, the app's table holds one row per key
        cloud.register("POST", "/skyworthDevice/devices/v1/getDeviceBaseForAliyunDevice", (c, call) -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement d : call.body.getAsJsonArray()) {
                String pk = str(d, "aliyunProductKey"), name = str(d, "aliyunDeviceName");
                Map<String, Object> index = product(pk, name);
                if (index != null) {
                    out.add(Map.of("productKey", name, "aliProductKey", pk, "aliDeviceName", name, "deviceId", name, "manufacturerCode", index.get("manufacturer_code"),
                            "deviceType", index.get("device_type"), "insideModelCode", index.get("model"),
                            "insideModel", index.get("model"), "outsideModel", index.get("model"), "productModel", index.get("model")));
                }
            }
            return Cloud.reply(200, out, "success");
        });
        String base = "/skyworthUser/v1/friend/";
        cloud.register("GET", base + "getUserFriendList", (c, call) -> h.signedIn(c, call, user -> Cloud.reply(200, h.list(c, user, null), "success")));
        cloud.register("GET", base + "getUserFriendPrivilegeList", (c, call) -> h.signedIn(c, call, user ->
                Cloud.reply(200, h.list(c, user, call.query.get("iotId")), "success")));
        cloud.register("POST", base + "automaticAddFriend", (c, call) -> h.signedIn(c, call, user -> {
            String friend = find(c, str(call.body, "friendPhone"));
            if (friend == null) {
                return Cloud.reply(11106, null, "account not registered");
            }
            if (friend.equals(user)) {
                return Cloud.reply(11101, null, "cannot add yourself");
            }
            Map<String, String> mine = h.friends.computeIfAbsent(user, k -> new LinkedHashMap<>());
            if (mine.containsKey(friend)) {
                return Cloud.reply(13302, null, "already friends");
            }
            String alias = str(call.body, "userFriendAlias");
            mine.put(friend, alias.isEmpty() ? null : alias);
            // friends both ways, so the friend can name whoever shares with them
            h.friends.computeIfAbsent(friend, k -> new LinkedHashMap<>()).putIfAbsent(user, null);
            return Cloud.reply(200, null, "success");
        }));
        cloud.register("PUT", base + "updateFriendAlias", (c, call) -> h.signedIn(c, call, user -> {
            String account = call.query.get("friendPhone") != null ? call.query.get("friendPhone") : call.query.get("email");
            String friend = find(c, account);
            Map<String, String> mine = h.friends.get(user);
            String alias = call.query.get("userFriendAlias");
            if (friend == null || mine == null || !mine.containsKey(friend) || alias == null || alias.isEmpty()) {
                return Cloud.reply(11101, null, "not a friend");
            }
            mine.put(friend, alias);
            return Cloud.reply(200, null, "success");
        }));
        cloud.register("DELETE", base + "deleteFriend", (c, call) -> h.signedIn(c, call, user -> {
            String friend = h.byNumber(call.query.get("friendUserId"));
            Map<String, String> mine = h.friends.get(user);
            if (friend == null || mine == null || !mine.containsKey(friend)) {
                return Cloud.reply(11101, null, "not a friend");
            }
            mine.remove(friend);
            for (Map.Entry<String, Map<String, List<Object>>> e : h.privileges.entrySet()) {
                if (e.getKey().startsWith(user + " ")) {
                    e.getValue().remove(friend);
                }
            }
            return Cloud.reply(200, null, "success");
        }));
        cloud.register("PUT", base + "setFriendPrivilege", (c, call) -> h.signedIn(c, call, user -> {
            String friend = h.byNumber(str(call.body, "friendUserId"));
            String iotId = str(call.body, "iotId");
            if (friend == null || !h.friendsOf(user).containsKey(friend) || iotId.isEmpty()) {
                return Cloud.reply(11101, null, "not a friend");
            }
            List<Object> list = new ArrayList<>();
            JsonElement given = call.body.getAsJsonObject().get("privilege");
            if (given != null && given.isJsonArray()) {
                for (JsonElement p : given.getAsJsonArray()) {
                    list.add(Map.of("key", str(p, "key"), "status", str(p, "status")));
                }
            }
            h.privileges.computeIfAbsent(user + " " + iotId, k -> new LinkedHashMap<>()).put(friend, list);
            Map<String, Object> data = new LinkedHashMap<>();
            if ("1".equals(str(call.body, "getAliIdentityId"))) {
                data.put("identityId", identity(friend));
            }
            return Cloud.reply(200, data, "success");
        }));
        cloud.register("PUT", base + "disablePrivileges", (c, call) -> h.signedIn(c, call, user -> {
            Map<String, List<Object>> given = h.privileges.get(user + " " + call.query.get("iotId"));
            String friend = h.byNumber(call.query.get("friendUserId"));
            if (given == null || friend == null || given.remove(friend) == null) {
                return Cloud.reply(11101, null, "no privileges given");
            }
            return Cloud.reply(200, null, "success");
        }));
        // a device deleted by its owner: every privilege given on it is taken back
        cloud.register("PUT", base + "disableDevicePrivileges", (c, call) -> h.signedIn(c, call, user -> {
            h.privileges.remove(user + " " + str(call.body, "iotId"));
            return Cloud.reply(200, null, "success");
        }));
        cloud.register("GET", base + "getUserPrivileges", (c, call) -> h.signedIn(c, call, user -> {
            List<Object> shared = new ArrayList<>();
            for (Map.Entry<String, Map<String, List<Object>>> e : h.privileges.entrySet()) {
                if (e.getValue().containsKey(user)) {
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("iotId", e.getKey().substring(e.getKey().indexOf(' ') + 1));
                    d.put("privileges", e.getValue().get(user));
                    shared.add(d);
                }
            }
            return Cloud.reply(200, shared, "success");
        }));
    }

    interface UserHandler {
        Object handle(String user);
    }

    private synchronized Object signedIn(Cloud c, Cloud.Call call, UserHandler handler) {
        String user = c.tokens.get(String.valueOf(call.token()));
        if (user == null || !c.accounts.containsKey(user)) {
            return Cloud.reply(13200, null, "token invalid");
        }
        standin.iot.HomePaths.alias(identity(user), user);
        return handler.handle(user);
    }

    private Map<String, String> friendsOf(String user) {
        return friends.getOrDefault(user, new LinkedHashMap<>());
    }

    /** The user's friends as the app reads them, with their privileges on iotId when one is given. */
    private List<Object> list(Cloud c, String user, String iotId) {
        List<Object> out = new ArrayList<>();
        Map<String, List<Object>> given = iotId == null ? null : privileges.get(user + " " + iotId);
        for (Map.Entry<String, String> e : friendsOf(user).entrySet()) {
            Map<String, Object> account = c.accounts.getOrDefault(e.getKey(), new LinkedHashMap<>());
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("friendUserId", number(e.getKey()));
            f.put("friendOpenId", e.getKey());
            f.put("friendPhone", account.get("mobile"));
            f.put("friendUserName", account.get("mobile") != null ? account.get("nickName") : account.get("userEmail"));
            f.put("friendAvatar", account.get("avatar"));
            f.put("status", 1);
            f.put("userFriendAlias", e.getValue());
            if (given != null && given.containsKey(e.getKey())) {
                f.put("privilege", given.get(e.getKey()));
            }
            out.add(f);
            standin.iot.HomePaths.alias(identity(e.getKey()), e.getKey());
        }
        return out;
    }

    private long number(String user) {
        return numbers.computeIfAbsent(user, k -> (long) numbers.size() + 1);
    }

    private String byNumber(String n) {
        for (Map.Entry<String, Long> e : numbers.entrySet()) {
            if (String.valueOf(e.getValue()).equals(n)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The IoT identity an account signs in as (the IoT sign-in stand-in derives it from the open id). */
    public static String identity(String user) {
        return UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static String find(Cloud c, String account) {
        if (account == null || account.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, Map<String, Object>> e : c.accounts.entrySet()) {
            if (account.equals(e.getValue().get("mobile")) || account.equals(e.getValue().get("userEmail"))) {
                return e.getKey();
            }
        }
        return null;
    }

    private static String str(JsonElement body, String name) {
        if (body == null || !body.isJsonObject()) {
            return "";
        }
        JsonObject o = body.getAsJsonObject();
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
