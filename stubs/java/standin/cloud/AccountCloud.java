package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the account part of the camera cloud (sign-in, captcha, password, profile, app
 * store, log upload), which can't be had. Keeps real state: a code sent can be checked once, a
 * password set lets that account sign in, a changed nickname reads back, an expired access token
 * is answered with 401 and a spent refresh token with 13200. Empty input never makes an account.
 * handle() answers the paths of this area and returns null for any other path.
 */
public class AccountCloud {
    static final long ACCESS_SECONDS = 7200, REFRESH_SECONDS = 30 * 24 * 3600;

    static final class User {
        final String id = UUID.randomUUID().toString();
        String mobile, email, nickName, avatar, password, wechatOpenId, googleOpenId;
        String phoneCode = "86";
        final long createTime = System.currentTimeMillis();
    }

    static final class Token {
        final User user;
        final String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        final long accessEnd, refreshEnd;

        Token(User user, long now) {
            this.user = user;
            accessEnd = now + ACCESS_SECONDS * 1000;
            refreshEnd = now + REFRESH_SECONDS * 1000;
        }
    }

    private final Map<String, User> users = new HashMap<>();      // mobile or email -> user
    private final Map<String, String> sentCodes = new HashMap<>();  // mobile or email -> code
    private final Map<String, Token> tokens = new HashMap<>();      // access or refresh -> token
    private final Map<Integer, String> uploadedLogs = new HashMap<>();
    private final Map<Integer, String> feedback = new HashMap<>();
    private long clockOffset;
    private int nextLogId = 1;
    /** Newest app in the store: the running build is 20108, so none is offered until raised. */
    public int storeVersionCode = 20108;

    /** The code last "sent" by SMS or email to this account, as its owner would read it. */
    public synchronized String sentCode(String account) {
        return sentCodes.get(account);
    }

    /** Moves this server's clock, so tokens run out as they would in time. */
    public synchronized void advanceClock(long seconds) {
        clockOffset += seconds * 1000;
    }

    public synchronized String feedback(int uploadLogId) {
        return feedback.get(uploadLogId);
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /**
     * @param auth the Blade-Auth header ("bearer token") or null
     * @return the JSON answer, or null when the path is not one of this area's
     */
    public synchronized String handle(String method, String path, Map<String, String> query, String body, String auth) {
        JsonObject in = body == null || !body.trim().startsWith("{") ? new JsonObject()
                : JsonParser.parseString(body).getAsJsonObject();
        switch (path) {
            case "/skyworthNorthbound/v1/user/captcha":
                return send(str(in, "phone"));
            case "/skyworthNorthbound/v1/user/email/captcha":
                return send(str(in, "email"));
            case "/skyworthNorthbound/v1/user/captcha/check":
                return reply(codeMatches(query.get("phone"), query.get("captcha"), false) ? 200 : 11105, null);
            case "/skyworthNorthbound/v1/user/email/captcha/check":
                return reply(codeMatches(query.get("email"), query.get("captcha"), false) ? 200 : 11105, null);
            case "/skyworthUser/consumerUser/consumerUserRegMobileCheck":
                return reply(users.containsKey(query.get("mobile")) ? 200 : 400, null);
            case "/skyworthUser/consumerUser/consumerUserRegEmailCheck":
                return reply(users.containsKey(query.get("userEmail")) ? 200 : 400, null);
            case "/skyworthNorthbound/v1/user/login":
                return codeLogin(str(in, "phone"), str(in, "captcha"));
            case "/skyworthNorthbound/v1/user/account/login":
                return passwordLogin(in.has("email") ? str(in, "email") : str(in, "phone"), str(in, "password"));
            case "/skyworthUser/consumerUser/consumerUserRegister":
                return register(str(in, "mobile"), str(in, "captchaCode"), str(in, "password"), false);
            case "/skyworthUser/consumerUser/v1/consumerEmailUserRegister":
                return register(str(in, "userEmail"), str(in, "emailCaptcha"), str(in, "password"), true);
            case "/skyworthUser/consumerUser/passwordFound":
                return resetPassword(str(in, "phone"), str(in, "captcha"), str(in, "newPassword"));
            case "/skyworthUser/consumerUser/v1/emailPasswordFound":
                return resetPassword(str(in, "email"), str(in, "captchaCode"), str(in, "newPassword"));
            case "/skyworthNorthbound/v1/user/refreshToken":
                return refresh(query.get("refresh_token"));
            case "/skyworthNorthbound/v1/weChat/login":
                return thirdParty(in, "wx-" + str(in, "code"), false);
            case "/skyworthNorthbound/v1/google/googleLogin":
                return thirdParty(in, str(in, "googleOpenid"), true);
            case "/skyworthUser/v1/countryInfoConfig/list":
                return reply(200, regions());
            case "/appstore/api/queryAppByPkgName":
                return storeApp(query.get("packageName"));
            case "/monitor/api/uploadLogManually":
                uploadedLogs.put(nextLogId, body);
                return monitorReply("S0000", nextLogId++);
            case "/monitor/api/uploadFeedback": {
                // multipart form: the uploadLogId part names the log this feedback belongs to
                java.util.regex.Matcher m = java.util.regex.Pattern
                        .compile("name=\"uploadLogId\"[^\\n]*\\r?\\n(?:[^\\n]+\\r?\\n)*\\r?\\n(\\d+)").matcher(body == null ? "" : body);
                int id = m.find() ? Integer.parseInt(m.group(1)) : 0;
                if (!uploadedLogs.containsKey(id)) {
                    return monitorReply("E0001", 0);
                }
                feedback.put(id, body);
                return monitorReply("S0000", id);
            }
            default:
                break;
        }
        if (!path.startsWith("/skyworthNorthbound/v1/user/") && !path.startsWith("/skyworthUser/consumerUser/")
                && !path.equals("/skyworthUser/v1/fileUpload/uploadImg")) {
            return null;
        }
        // the rest needs a signed-in user
        Token token = auth == null ? null : tokens.get(auth.replaceFirst("(?i)^bearer ", ""));
        if (token == null || !token.access.equals(auth.replaceFirst("(?i)^bearer ", ""))) {
            return reply(13200, null);
        }
        if (token.accessEnd < now()) {
            return reply(401, null);
        }
        User user = token.user;
        switch (path) {
            case "/skyworthNorthbound/v1/user/consumerUserDetailId":
                return reply(200, userJson(user));
            case "/skyworthNorthbound/v1/user/appUserUpdate":
                if (in.has("nickName")) {
                    if (str(in, "nickName").isEmpty()) return reply(11101, null);
                    user.nickName = str(in, "nickName");
                }
                if (in.has("userEmail")) {
                    if (!str(in, "userEmail").contains("@") || users.containsKey(str(in, "userEmail"))) return reply(11101, null);
                    users.remove(user.email);
                    user.email = str(in, "userEmail");
                    users.put(user.email, user);
                }
                return reply(200, null);
            case "/skyworthNorthbound/v1/user/newPhoneUpdate": {
                String newPhone = query.get("newphone");
                if (!user.mobile.equals(query.get("phone")) || users.containsKey(newPhone)) return reply(11101, null);
                if (!codeMatches(user.mobile, query.get("captcha"), true) || !codeMatches(newPhone, query.get("newcaptcha"), true)) {
                    return reply(11105, null);
                }
                users.remove(user.mobile);
                user.mobile = newPhone;
                users.put(newPhone, user);
                return reply(200, null);
            }
            case "/skyworthUser/consumerUser/v1/passwordNullCheck":
                return reply(user.password != null ? 200 : 400, null);
            case "/skyworthUser/consumerUser/v1/setUpPassword":
                if (str(in, "password").isEmpty()) return reply(11101, null);
                user.password = str(in, "password");
                return reply(200, null);
            case "/skyworthUser/consumerUser/v1/userUpdatePassword":
                if (user.password == null || !user.password.equals(str(in, "oldPassword"))) return reply(11117, null);
                if (str(in, "newPassword").isEmpty()) return reply(11101, null);
                user.password = str(in, "newPassword");
                return reply(200, null);
            case "/skyworthUser/v1/fileUpload/uploadImg": {
                JsonObject file = new JsonObject();
                file.addProperty("name", "avatar-" + user.id + ".jpeg");
                file.addProperty("url", "http://localhost/avatar/" + user.id + "/" + UUID.randomUUID() + ".jpeg");
                user.avatar = file.get("url").getAsString();
                return reply(200, file);
            }
            case "/skyworthNorthbound/v1/user/logout":
                tokens.values().removeIf(t -> t == token);
                return reply(200, null);
            case "/skyworthNorthbound/v1/user/unregister":
                tokens.values().removeIf(t -> t.user == user);
                users.values().removeIf(u -> u == user);
                return reply(200, null);
            default:
                return reply(404, null);
        }
    }

    private String send(String account) {
        if (account.isEmpty()) return reply(11101, null);
        sentCodes.put(account, String.valueOf(100000 + (int) (Math.random() * 900000)));
        JsonObject data = new JsonObject();
        data.addProperty("expireTime", "60");
        return reply(200, data);
    }

    /** A code is good for the account it was sent to; spend removes it once used. */
    private boolean codeMatches(String account, String code, boolean spend) {
        boolean ok = account != null && code != null && !code.isEmpty() && code.equals(sentCodes.get(account));
        if (ok && spend) sentCodes.remove(account);
        return ok;
    }

    private String codeLogin(String phone, String code) {
        if (phone.isEmpty() || code.isEmpty()) return reply(11101, null);
        if (!codeMatches(phone, code, true)) return reply(11105, null);
        User user = users.get(phone);
        if (user == null) {
            user = new User();
            user.mobile = phone;
            users.put(phone, user);
        }
        return reply(200, tokenJson(issue(user)));
    }

    private String passwordLogin(String account, String password) {
        if (account.isEmpty() || password.isEmpty()) return reply(11101, null);
        User user = users.get(account);
        if (user == null) return reply(11106, null);
        if (user.password == null || !user.password.equals(password)) return reply(11117, null);
        return reply(200, tokenJson(issue(user)));
    }

    private String register(String account, String code, String password, boolean email) {
        if (account.isEmpty() || password.isEmpty()) return reply(11101, null);
        if (users.containsKey(account)) return reply(11116, null);
        if (!codeMatches(account, code, true)) return reply(11105, null);
        User user = new User();
        if (email) user.email = account; else user.mobile = account;
        user.password = password;
        users.put(account, user);
        return reply(200, null);
    }

    private String resetPassword(String account, String code, String password) {
        if (account.isEmpty() || password.isEmpty()) return reply(11101, null);
        User user = users.get(account);
        if (user == null) return reply(11106, null);
        if (!codeMatches(account, code, true)) return reply(11105, null);
        user.password = password;
        return reply(200, null);
    }

    private String refresh(String refreshToken) {
        Token old = refreshToken == null ? null : tokens.get(refreshToken);
        if (old == null || !old.refresh.equals(refreshToken) || old.refreshEnd < now()) return reply(13200, null);
        tokens.values().removeIf(t -> t == old);
        return reply(200, tokenJson(issue(old.user)));
    }

    /**
     * Sign-in with a WeChat or Google identity. An identity bound to an account signs in; an
     * unbound one is answered with its open id and no token, unless the body carries a phone or
     * email with the code sent to it, which binds the identity to that account.
     */
    private String thirdParty(JsonObject in, String openId, boolean google) {
        String bindOpenId = str(in, google ? "googleOpenid" : "wechatOpenid");
        String account = in.has("email") ? str(in, "email") : str(in, "phone");
        if (!account.isEmpty()) {
            if (bindOpenId.isEmpty()) return reply(11101, null);
            if (!codeMatches(account, str(in, "captcha"), true)) return reply(11105, null);
            User user = users.get(account);
            if (user == null) {
                user = new User();
                if (account.contains("@")) user.email = account; else user.mobile = account;
                users.put(account, user);
            }
            if (google) user.googleOpenId = bindOpenId; else user.wechatOpenId = bindOpenId;
            return reply(200, tokenJson(issue(user)));
        }
        if (openId.isEmpty() || openId.equals("wx-")) return reply(11101, null);
        for (User user : users.values()) {
            if (openId.equals(google ? user.googleOpenId : user.wechatOpenId)) {
                return reply(200, tokenJson(issue(user)));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("openid", openId);
        return reply(200, data);
    }

    private Token issue(User user) {
        Token token = new Token(user, now());
        tokens.put(token.access, token);
        tokens.put(token.refresh, token);
        return token;
    }

    private static JsonObject tokenJson(Token token) {
        JsonObject data = new JsonObject();
        data.addProperty("access_token", token.access);
        data.addProperty("refresh_token", token.refresh);
        data.addProperty("token_type", "bearer");
        data.addProperty("expires_in", ACCESS_SECONDS);
        data.addProperty("user_id", token.user.id);
        data.addProperty("open_id", token.user.id);
        data.addProperty("account", token.user.mobile != null ? token.user.mobile : token.user.email);
        data.addProperty("phone", token.user.mobile);
        data.addProperty("nick_name", token.user.nickName);
        return data;
    }

    private static JsonObject userJson(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("id", user.id);
        data.addProperty("openId", user.id);
        data.addProperty("mobile", user.mobile);
        data.addProperty("userEmail", user.email);
        data.addProperty("nickName", user.nickName);
        data.addProperty("avatar", user.avatar);
        data.addProperty("phoneCode", user.phoneCode);
        return data;
    }

    private static JsonArray regions() {
        JsonArray list = new JsonArray();
        String[][] rows = {{"1", "CN", "China", "86", "zh"}, {"2", "US", "United States", "1", "en"}};
        for (String[] row : rows) {
            JsonObject region = new JsonObject();
            region.addProperty("id", row[0]);
            region.addProperty("domainAbbreviation", row[1]);
            region.addProperty("countryName", row[2]);
            region.addProperty("phoneCode", row[3]);
            region.addProperty("language", row[4]);
            region.add("serverDomainNameList", new JsonArray());
            list.add(region);
        }
        return list;
    }

    private String storeApp(String packageName) {
        if (packageName == null || packageName.isEmpty()) return reply(11101, null);
        JsonObject app = new JsonObject();
        app.addProperty("packageName", packageName);
        app.addProperty("name", "PiCamera");
        JsonObject version = new JsonObject();
        version.addProperty("versionCode", storeVersionCode);
        version.addProperty("versionName", "2." + storeVersionCode);
        version.addProperty("updateDesc", "Fixes and improvements");
        version.addProperty("apkUrl", "http://localhost/apk/" + storeVersionCode + ".apk");
        JsonObject data = new JsonObject();
        data.add("app", app);
        data.add("appversion", version);
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        out.add("data", data);
        return out.toString();
    }

    private static String monitorReply(String code, int uploadLogId) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("uploadLogId", uploadLogId);
        return out.toString();
    }

    private static String str(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String reply(int code, JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("success", code == 200);
        out.addProperty("msg", code == 200 ? "success" : "error " + code);
        if (data != null) out.add("data", data);
        return out.toString();
    }
}
