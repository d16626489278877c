// Part of the IoT platform stand-in (see IotCloud): account-device bindings.
package standin.iot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BindingPaths {
    private BindingPaths() {
    }

    static void register(IotCloud cloud) {
        IotCloud.PathHandler bind = (c, p) -> {
            String pk = IotCloud.str(p, "productKey");
            String dn = IotCloud.str(p, "deviceName");
            if (pk == null || pk.isEmpty() || dn == null || dn.isEmpty()) {
                return IotCloud.Reply.error(460, "productKey and deviceName are required");
            }
            IotCloud.Device d = c.deviceFor(pk, dn);
            String owner = c.owner(d.iotId);
            if (owner != null && !owner.equals(c.getIdentity())) {
                return IotCloud.Reply.error(2064, "device is bound by another account");
            }
            c.bind(c.getIdentity(), d);
            return IotCloud.Reply.ok(d.iotId);
        };
        // In this stub, the token only has to be present and is never compared with anything the
        // device reported, so any non-empty token binds the named device; on the platform, a token
        // bind succeeds only for the token the device itself reported.
        cloud.register("/awss/token/user/bind", (c, p) -> {
            String token = IotCloud.str(p, "token");
            if (token == null || token.isEmpty()) {
                return IotCloud.Reply.error(460, "token is required");
            }
            return bind.handle(c, p);
        });
        // In this stub, a time-window bind accepts any named device without checking when it came
        // online; on the platform, the bind is accepted only within a time window after the device
        // goes online.
        cloud.register("/awss/time/window/user/bind", bind);
        cloud.register("/awss/enrollee/user/bind", bind);

        IotCloud.PathHandler unbind = (c, p) -> {
            IotCloud.Device d = IotCloud.require(c, p);
            if (!c.unbind(c.getIdentity(), d.iotId)) {
                return IotCloud.Reply.error(2064, "device is not bound to this account");
            }
            return IotCloud.Reply.ok(null);
        };
        cloud.register("/uc/unbindAccountAndDev", unbind);
        cloud.register("/awss/subdevice/unbind", unbind);
        cloud.register("/uc/setDeviceNickName", (c, p) -> {
            PropertyPaths.bound(c, p).nickName = IotCloud.str(p, "nickName");
            return IotCloud.Reply.ok(null);
        });

        // a removed account gives up every device bound to it
        cloud.register("/account/unregister", (c, p) -> {
            for (String iotId : new ArrayList<>(c.boundIds(c.getIdentity()))) c.unbind(c.getIdentity(), iotId);
            return IotCloud.Reply.ok(null);
        });
        cloud.register("/uc/listBindingByAccount", (c, p) -> {
            List<Object> all = new ArrayList<>();
            String identity = c.getIdentity();
            for (String iotId : c.boundIds(identity)) {
                IotCloud.Device d = c.device(iotId);
                int owned = identity.equals(c.owner(iotId)) ? 1 : 0;
                Object ownedFilter = p.get("owned");
                if (ownedFilter != null && IotCloud.integer(p, "owned", owned) != owned) {
                    continue;
                }
                all.add(item(c, d, owned));
            }
            return IotCloud.Reply.ok(page(all, p, "data"));
        });
        cloud.register("/uc/listBindingByDev", (c, p) -> {
            IotCloud.Device d = IotCloud.require(c, p);
            List<Object> all = new ArrayList<>();
            for (String account : c.accountsOf(d.iotId)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("identityId", account);
                m.put("identityAlias", HomePaths.aliasOf(account));
                m.put("owned", account.equals(c.owner(d.iotId)) ? 1 : 0);
                m.put("iotId", d.iotId);
                all.add(m);
            }
            return IotCloud.Reply.ok(page(all, p, "data"));
        });
        cloud.register("/subdevices/list", (c, p) -> {
            IotCloud.Device gw = IotCloud.require(c, p);
            List<Object> all = new ArrayList<>();
            for (IotCloud.Device d : c.children(gw.iotId)) {
                all.add(item(c, d, 1));
            }
            return IotCloud.Reply.ok(page(all, p, "data"));
        });
    }

    static Map<String, Object> item(IotCloud c, IotCloud.Device d, int owned) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("iotId", d.iotId);
        m.put("productKey", d.productKey);
        m.put("deviceName", d.deviceName);
        m.put("nickName", d.nickName);
        m.put("status", d.status);
        m.put("owned", owned);
        m.put("thingType", "DEVICE");
        m.put("nodeType", c.children(d.iotId).isEmpty() ? "DEVICE" : "GATEWAY");
        m.put("identityId", c.getIdentity());
        return m;
    }

    static Map<String, Object> page(List<Object> all, Map<String, Object> p, String listKey) {
        int pageNo = Math.max(1, IotCloud.integer(p, "pageNo", 1));
        int pageSize = Math.max(1, IotCloud.integer(p, "pageSize", 20));
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", all.size());
        m.put("pageNo", pageNo);
        m.put("pageSize", pageSize);
        m.put(listKey, new ArrayList<>(all.subList(from, to)));
        return m;
    }
}
