// Part of the cloud stand-in (see Cloud): captcha, sign-in (code, password, WeChat, Google),
// sign-up, password set/reset/change, profile, phone change, avatar upload, account removal,
// app store version with the APK file the operator published, the log/feedback upload, TV boxes (QR sign-in, rename, unbind), the banner
// config the operator published and each device's cloud-storage VIP record. A code sent can be checked; a password set lets
// that account sign in; empty input never makes an account.
package standin.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class AccountPaths {
    private static final Map<Cloud, AccountPaths> AREAS = new WeakHashMap<>();
    /** mobile or email -> the code last sent to it */
    private final Map<String, String> sentCodes = new LinkedHashMap<>();
    /** upload log id -> feedback filed under it (null until filed) */
    private final Map<Integer, String> logs = new LinkedHashMap<>();
    /** TV box QR request code -> user id that approved it */
    private final Map<String, String> approved = new LinkedHashMap<>();
    /** product code -> banner config the operator published (AllBannerConfig's JSON form) */
    private final Map<String, Object> banners = new LinkedHashMap<>();
    /** iotId -> end (ms) of the cloud-storage VIP a paid order bought; the payment stand-in
     * answers unpaid, so only recordPurchase fills it */
    private final Map<String, Long> vipUntil = new LinkedHashMap<>();
    /** Newest app in the store; the running build is 20108, so none is offered until raised. */
    public int storeVersionCode = 20108;
    /** The APK file the operator published for storeVersionCode (null: none), served at /appstore/apk/ */
    private byte[] apk;
    private String apkMd5;

    private AccountPaths() {
    }

    public static synchronized AccountPaths of(Cloud cloud) {
        return AREAS.get(cloud);
    }

    /** The code last "sent" by SMS or email to this account, as its owner would read it. */
    public synchronized String sentCode(String account) {
        return sentCodes.get(account);
    }

    /** Offers a newer app: its version record carries the file's address, MD5 and size. */
    public synchronized void publishApp(int versionCode, byte[] file) {
        storeVersionCode = versionCode;
        apk = file;
        try {
            apkMd5 = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(file)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void publishBanners(String productCode, Map<String, Object> config) {
        banners.put(productCode, config);
    }

    public synchronized void recordPurchase(String iotId, long until) {
        vipUntil.put(iotId, until);
    }

    public synchronized String feedback(int uploadLogId) {
        return logs.get(uploadLogId);
    }

    static void register(Cloud cloud) {
        AccountPaths a = new AccountPaths();
        synchronized (AccountPaths.class) {
            AREAS.put(cloud, a);
        }
        cloud.register("POST", "/skyworthNorthbound/v1/user/captcha", (c, call) -> a.send(str(call, "phone")));
        cloud.register("POST", "/skyworthNorthbound/v1/user/email/captcha", (c, call) -> a.send(str(call, "email")));
        cloud.register("GET", "/skyworthNorthbound/v1/user/captcha/check", (c, call) ->
                reply(a.matches(call.query.get("phone"), call.query.get("captcha"), false) ? 200 : 11105, null));
        cloud.register("GET", "/skyworthNorthbound/v1/user/email/captcha/check", (c, call) ->
                reply(a.matches(call.query.get("email"), call.query.get("captcha"), false) ? 200 : 11105, null));
        // 200: registered, 400: not registered
        cloud.register("GET", "/skyworthUser/consumerUser/consumerUserRegMobileCheck", (c, call) ->
                reply(find(c, call.query.get("mobile")) != null ? 200 : 400, null));
        cloud.register("GET", "/skyworthUser/consumerUser/consumerUserRegEmailCheck", (c, call) ->
                reply(find(c, call.query.get("userEmail")) != null ? 200 : 400, null));
        cloud.register("POST", "/skyworthNorthbound/v1/user/login", (c, call) -> a.codeLogin(c, str(call, "phone"), str(call, "captcha")));
        cloud.register("POST", "/skyworthNorthbound/v1/user/account/login", (c, call) ->
                passwordLogin(c, str(call, "email").isEmpty() ? str(call, "phone") : str(call, "email"), str(call, "password")));
        cloud.register("POST", "/skyworthUser/consumerUser/consumerUserRegister", (c, call) ->
                a.register(c, str(call, "mobile"), str(call, "captchaCode"), str(call, "password")));
        cloud.register("POST", "/skyworthUser/consumerUser/v1/consumerEmailUserRegister", (c, call) ->
                a.register(c, str(call, "userEmail"), str(call, "emailCaptcha"), str(call, "password")));
        cloud.register("POST", "/skyworthUser/consumerUser/passwordFound", (c, call) ->
                a.reset(c, str(call, "phone"), str(call, "captcha"), str(call, "newPassword")));
        cloud.register("POST", "/skyworthUser/consumerUser/v1/emailPasswordFound", (c, call) ->
                a.reset(c, str(call, "email"), str(call, "captchaCode"), str(call, "newPassword")));
        cloud.register("POST", "/skyworthNorthbound/v1/user/refreshToken", (c, call) -> {
            String user = c.refreshTokens.remove(String.valueOf(call.query.get("refresh_token")));
            return user == null || !c.accounts.containsKey(user) ? reply(13200, null) : reply(200, token(c, user));
        });
        cloud.register("POST", "/skyworthNorthbound/v1/weChat/login", (c, call) ->
                a.thirdParty(c, call, str(call, "code").isEmpty() ? "" : "wx-" + str(call, "code"), "wechatOpenid"));
        cloud.register("POST", "/skyworthNorthbound/v1/google/googleLogin", (c, call) ->
                a.thirdParty(c, call, str(call, "googleOpenid"), "googleOpenid"));
        cloud.register("GET", "/appstore/api/queryAppByPkgName", (c, call) -> a.storeApp(c, call.query.get("packageName")));
        cloud.register("GET", "/appstore/apk/", (c, call) -> {
            synchronized (a) {
                return a.apk != null && call.path.equals("/appstore/apk/" + a.storeVersionCode + ".apk") ? a.apk : reply(404, null);
            }
        });
        cloud.register("POST", "/monitor/api/uploadLogManually", (c, call) -> {
            synchronized (a) {
                int id = a.logs.size() + 1;
                a.logs.put(id, null);
                return monitor("S0000", id);
            }
        });
        cloud.register("POST", "/monitor/api/uploadFeedback", (c, call) -> {
            synchronized (a) {
                String id = call.query.get("uploadLogId");
                if (id == null || !id.matches("\\d+") || !a.logs.containsKey(Integer.parseInt(id))) {
                    return monitor("E0001", 0);
                }
                a.logs.put(Integer.parseInt(id), call.query.get("description"));
                return monitor("S0000", Integer.parseInt(id));
            }
        });
        cloud.register("GET", "/skyworthOperation/v1/appOperation/allBannerConfig", (c, call) -> {
            synchronized (a) {
                String product = call.query.get("productCode");
                if (product == null || product.isEmpty()) return reply(11101, null);
                return reply(200, a.banners.getOrDefault(product, new LinkedHashMap<String, Object>()));
            }
        });
        // signed-in user
        cloud.register("GET", "/skyworthPay/v1/vip/vipExpireInfo4Ali", (c, call) -> signedIn(c, call, (user, u) -> {
            String iotId = call.query.get("iotId");
            if (iotId == null || iotId.isEmpty()) return reply(11101, null);
            Map<String, Object> vip = new LinkedHashMap<>();
            synchronized (a) {
                long until = a.vipUntil.getOrDefault(iotId, 0L);
                vip.put("vipStatus", until > System.currentTimeMillis() ? 1 : 0);
                vip.put("expireDate", until);
            }
            return reply(200, vip);
        }));
        cloud.register("GET", "/skyworthNorthbound/v1/user/consumerUserDetailId", (c, call) -> signedIn(c, call, (user, u) -> reply(200, detail(user, u))));
        cloud.register("PUT", "/skyworthNorthbound/v1/user/appUserUpdate", (c, call) -> signedIn(c, call, (user, u) -> {
            String nick = str(call, "nickName"), email = str(call, "userEmail");
            if (call.body != null && call.body.getAsJsonObject().has("nickName")) {
                if (nick.isEmpty()) return reply(11101, null);
                u.put("nickName", nick);
            }
            if (call.body != null && call.body.getAsJsonObject().has("userEmail")) {
                if (!email.contains("@") || find(c, email) != null) return reply(11101, null);
                u.put("userEmail", email);
            }
            return reply(200, null);
        }));
        cloud.register("PUT", "/skyworthNorthbound/v1/user/newPhoneUpdate", (c, call) -> signedIn(c, call, (user, u) -> {
            String newPhone = call.query.get("newphone");
            if (newPhone == null || newPhone.isEmpty() || find(c, newPhone) != null
                    || !String.valueOf(u.get("mobile")).equals(call.query.get("phone"))) return reply(11101, null);
            if (!a.matches(call.query.get("phone"), call.query.get("captcha"), true)
                    || !a.matches(newPhone, call.query.get("newcaptcha"), true)) return reply(11105, null);
            u.put("mobile", newPhone);
            return reply(200, null);
        }));
        cloud.register("GET", "/skyworthUser/consumerUser/v1/passwordNullCheck", (c, call) ->
                signedIn(c, call, (user, u) -> reply(u.get("password") != null ? 200 : 400, null)));
        cloud.register("PUT", "/skyworthUser/consumerUser/v1/setUpPassword", (c, call) -> signedIn(c, call, (user, u) -> {
            String hash = fromSet(str(call, "password"));
            if (hash == null) return reply(11101, null);
            u.put("password", hash);
            return reply(200, null);
        }));
        cloud.register("PUT", "/skyworthUser/consumerUser/v1/userUpdatePassword", (c, call) -> signedIn(c, call, (user, u) -> {
            if (u.get("password") == null || !u.get("password").equals(str(call, "oldPassword"))) return reply(11117, null);
            if (str(call, "newPassword").isEmpty()) return reply(11101, null);
            u.put("password", str(call, "newPassword"));
            return reply(200, null);
        }));
        cloud.register("POST", "/skyworthUser/v1/fileUpload/uploadImg", (c, call) -> signedIn(c, call, (user, u) -> {
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("name", "avatar.jpeg");
            file.put("url", c.url() + "/avatar/" + user + "/" + UUID.randomUUID() + ".jpeg");
            u.put("avatar", file.get("url"));
            return reply(200, file);
        }));
        // a TV box shows a QR code (requestCode[_deviceId]); the signed-in phone approves it, and
        // the box counts as signed in (check answers 200) once approved; the box joins the
        // user's boxes, which can be renamed and unbound
        cloud.register("POST", "/skyworthNorthbound/v1/paiMovie/scanningCodeLogin", (c, call) -> signedIn(c, call, (user, u) -> {
            String code = str(call, "requestCode");
            if (code.isEmpty()) return reply(11101, null);
            synchronized (a) {
                a.approved.put(code, user);
            }
            if (!str(call, "deviceId").isEmpty()) boxes(u).put(str(call, "deviceId"), str(call, "deviceName"));
            return reply(200, null);
        }));
        cloud.register("GET", "/skyworthNorthbound/v1/paiMovie/scanningCodeLoginCheck", (c, call) -> {
            synchronized (a) {
                return a.approved.containsKey(String.valueOf(call.query.get("requestCode"))) ? reply(200, null) : reply(400, null);
            }
        });
        cloud.register("POST", "/skyworthNorthbound/v1/paiMovie/renameDevice", (c, call) -> signedIn(c, call, (user, u) -> {
            String name = call.query.get("newDeviceName");
            if (!boxes(u).containsKey(call.query.get("deviceId")) || name == null || name.isEmpty()) return reply(400, null);
            boxes(u).put(call.query.get("deviceId"), name);
            return reply(200, null);
        }));
        cloud.register("POST", "/skyworthNorthbound/v1/paiMovie/unbindUserToDevice", (c, call) -> signedIn(c, call, (user, u) ->
                reply(boxes(u).remove(String.valueOf(call.query.get("deviceId"))) != null ? 200 : 400, null)));
        cloud.register("POST", "/skyworthNorthbound/v1/user/unregister", (c, call) -> signedIn(c, call, (user, u) -> {
            c.accounts.remove(user);
            c.tokens.values().removeIf(user::equals);
            c.refreshTokens.values().removeIf(user::equals);
            return reply(200, null);
        }));
    }

    interface UserHandler {
        Object handle(String userId, Map<String, Object> account);
    }

    private static Object signedIn(Cloud c, Cloud.Call call, UserHandler handler) {
        String user = c.tokens.get(String.valueOf(call.token()));
        Map<String, Object> account = user == null ? null : c.accounts.get(user);
        if (account == null) {
            return reply(13200, null);
        }
        synchronized (account) {
            return handler.handle(user, account);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> boxes(Map<String, Object> account) {
        return (Map<String, String>) account.computeIfAbsent("tvBoxes", k -> new LinkedHashMap<String, String>());
    }

    /**
     * Passwords are kept as Base64 SHA-256, the form a password change arrives in. A password
     * being set arrives AES-encrypted with the app's account key; null when it can't be read or
     * is empty.
     */
    private static String fromSet(String sent) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                    "zennetraPiCamera".getBytes(java.nio.charset.StandardCharsets.UTF_8), "AES"));
            String plain = new String(cipher.doFinal(java.util.Base64.getDecoder().decode(sent)), java.nio.charset.StandardCharsets.UTF_8);
            return plain.isEmpty() ? null : hash(plain);
        } catch (Exception e) {
            return null;
        }
    }

    private static String hash(String plain) {
        try {
            return java.util.Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-256")
                    .digest(plain.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized Object send(String account) {
        if (account.isEmpty()) return reply(11101, null);
        sentCodes.put(account, String.valueOf(100000 + (int) (Math.random() * 900000)));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("expireTime", "60");
        return reply(200, data);
    }

    /** A code is good only for the account it was sent to; spend uses it up. */
    private synchronized boolean matches(String account, String code, boolean spend) {
        boolean ok = account != null && code != null && !code.isEmpty() && code.equals(sentCodes.get(account));
        if (ok && spend) sentCodes.remove(account);
        return ok;
    }

    /** user id of the account whose phone or email this is, or null */
    private static String find(Cloud c, String account) {
        if (account == null || account.isEmpty()) return null;
        for (Map.Entry<String, Map<String, Object>> e : c.accounts.entrySet()) {
            if (account.equals(e.getValue().get("mobile")) || account.equals(e.getValue().get("userEmail"))) {
                return e.getKey();
            }
        }
        return null;
    }

    private static String create(Cloud c, String account) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put(account.contains("@") ? "userEmail" : "mobile", account);
        u.put("createTime", System.currentTimeMillis());
        String id = UUID.randomUUID().toString();
        c.accounts.put(id, u);
        return id;
    }

    private Object codeLogin(Cloud c, String phone, String code) {
        if (phone.isEmpty() || code.isEmpty()) return reply(11101, null);
        if (!matches(phone, code, true)) return reply(11105, null);
        String user = find(c, phone);
        return reply(200, token(c, user != null ? user : create(c, phone)));
    }

    private static Object passwordLogin(Cloud c, String account, String password) {
        if (account.isEmpty() || password.isEmpty()) return reply(11101, null);
        String user = find(c, account);
        if (user == null) return reply(11106, null);
        if (!hash(password).equals(c.accounts.get(user).get("password"))) return reply(11117, null);
        return reply(200, token(c, user));
    }

    private Object register(Cloud c, String account, String code, String password) {
        if (account.isEmpty() || fromSet(password) == null) return reply(11101, null);
        if (find(c, account) != null) return reply(11116, null);
        if (!matches(account, code, true)) return reply(11105, null);
        c.accounts.get(create(c, account)).put("password", fromSet(password));
        return reply(200, null);
    }

    private Object reset(Cloud c, String account, String code, String password) {
        if (account.isEmpty() || fromSet(password) == null) return reply(11101, null);
        String user = find(c, account);
        if (user == null) return reply(11106, null);
        if (!matches(account, code, true)) return reply(11105, null);
        c.accounts.get(user).put("password", fromSet(password));
        return reply(200, null);
    }

    /**
     * An identity bound to an account signs in; an unbound one gets its open id back and no
     * token. With a phone or email and the code sent to it, the identity is bound to that account.
     */
    private Object thirdParty(Cloud c, Cloud.Call call, String openId, String key) {
        String account = str(call, "email").isEmpty() ? str(call, "phone") : str(call, "email");
        if (!account.isEmpty()) {
            String bindId = str(call, key);
            if (bindId.isEmpty()) return reply(11101, null);
            if (!matches(account, str(call, "captcha"), true)) return reply(11105, null);
            String user = find(c, account);
            if (user == null) user = create(c, account);
            c.accounts.get(user).put(key, bindId);
            return reply(200, token(c, user));
        }
        if (openId.isEmpty()) return reply(11101, null);
        for (Map.Entry<String, Map<String, Object>> e : c.accounts.entrySet()) {
            if (openId.equals(e.getValue().get(key))) {
                return reply(200, token(c, e.getKey()));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("openid", openId);
        return reply(200, data);
    }

    private static Map<String, Object> token(Cloud c, String user) {
        String[] t = c.signIn(user);
        Map<String, Object> u = c.accounts.get(user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("access_token", t[0]);
        data.put("refresh_token", t[1]);
        data.put("token_type", "bearer");
        data.put("expires_in", 7200);
        data.put("user_id", user);
        data.put("open_id", user);
        data.put("account", u.get("mobile") != null ? u.get("mobile") : u.get("userEmail"));
        data.put("phone", u.get("mobile"));
        data.put("nick_name", u.get("nickName"));
        return data;
    }

    private static Map<String, Object> detail(String user, Map<String, Object> u) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", user);
        data.put("openId", user);
        for (String key : new String[]{"mobile", "userEmail", "nickName", "avatar"}) {
            data.put(key, u.get(key));
        }
        data.put("phoneCode", u.getOrDefault("phoneCode", "66"));
        // in the app clients' date form
        data.put("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date((Long) u.get("createTime"))));
        return data;
    }

    private synchronized Object storeApp(Cloud c, String packageName) {
        if (packageName == null || packageName.isEmpty()) return reply(11101, null);
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("versionCode", storeVersionCode);
        version.put("versionName", "2." + storeVersionCode);
        version.put("updateDesc", "Fixes and improvements");
        if (apk != null) {
            version.put("apkUrl", c.url() + "/appstore/apk/" + storeVersionCode + ".apk");
            version.put("apkSize", apk.length);
            version.put("apkMd5", apkMd5);
        }
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("packageName", packageName);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("app", app);
        data.put("appversion", version);
        Map<String, Object> out = Cloud.reply(0, data, "success");
        return out;
    }

    private static Object monitor(String code, int uploadLogId) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("uploadLogId", uploadLogId);
        return out;
    }

    private static String str(Cloud.Call call, String key) {
        if (call.body == null || !call.body.isJsonObject()) return "";
        JsonElement e = ((JsonObject) call.body).get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, Object> reply(int code, Object data) {
        return Cloud.reply(code, data, code == 200 ? "success" : "error " + code);
    }
}
