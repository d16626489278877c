// Part of the IoT platform stand-in (see IotCloud): third-party accounts (Taobao) linked to the
// signed-in identity. A linked account reads back until it is unbound. The session's identity is
// answered with the account name the platform shows for it (HomePaths.aliasOf).
package standin.iot;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AccountPaths {
    /** identity -> account type -> linked account id */
    private static final Map<String, Map<String, String>> LINKED = new HashMap<>();

    private AccountPaths() {
    }

    private static Map<String, String> linked(IotCloud c) {
        return LINKED.computeIfAbsent(c.getIdentity(), k -> new HashMap<>());
    }

    static void register(IotCloud cloud) {
        cloud.register("/account/taobao/bind", (c, p) -> {
            String authCode = IotCloud.str(p, "authCode");
            if (authCode == null || authCode.isEmpty()) return IotCloud.Reply.error(460, "authCode is required");
            linked(c).put("TAOBAO", "tb-" + authCode);
            return IotCloud.Reply.ok(null);
        });
        cloud.register("/user/account/session/authidentity", (c, p) -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("identityId", c.getIdentity());
            m.put("userName", HomePaths.aliasOf(c.getIdentity()));
            m.put("accountName", HomePaths.aliasOf(c.getIdentity()));
            return IotCloud.Reply.ok(m);
        });
        cloud.register("/account/thirdparty/get", (c, p) -> {
            String type = IotCloud.str(p, "accountType");
            String id = type == null ? null : linked(c).get(type);
            if (id == null) return IotCloud.Reply.ok(null);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("accountType", type);
            m.put("accountId", id);
            m.put("linkIdentityIds", c.getIdentity());
            return IotCloud.Reply.ok(m);
        });
        cloud.register("/account/thirdparty/unbind", (c, p) -> {
            String type = IotCloud.str(p, "accountType");
            return type != null && linked(c).remove(type) != null ? IotCloud.Reply.ok(null)
                    : IotCloud.Reply.error(2064, "no such linked account");
        });
    }
}
