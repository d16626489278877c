// Part of the IoT platform stand-in (see IotCloud): adding a device. A device that joins the
// network (powerOn) may be bound by its discovery token once, or by time window for WINDOW_MS
// after it came online; a share QR code made by a device's owner binds it to one other account
// once; a bound account may rename it and its sub-devices. An NVR lists its sub-devices as channels. These replace BindingPaths' looser token and time-window binds. Codes: 6220 device not
// online, 6608 wrong code, 6618 code used or window over, 2064 owned by another account.
package standin.iot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class AddPaths {
    static final long WINDOW_MS = 10 * 60 * 1000L;
    /** iotId -> when the device last came online */
    private static final Map<String, Long> onlineAt = new HashMap<>();
    /** iotIds whose current discovery token was used */
    private static final Set<String> usedTokens = new HashSet<>();
    /** share qrKey -> iotIds it shares (removed once used) */
    private static final Map<String, List<String>> shareCodes = new HashMap<>();

    private AddPaths() {
    }

    /** The device joins the network and reaches the platform: known, online, bindable from now. */
    public static IotCloud.Device powerOn(String productKey, String deviceName) {
        IotCloud cloud = IotCloud.get();
        synchronized (cloud) {
            IotCloud.Device d = cloud.deviceFor(productKey, deviceName);
            d.status = 1;
            onlineAt.put(d.iotId, System.currentTimeMillis());
            usedTokens.remove(d.iotId);
            return d;
        }
    }

    /** The token local discovery reports for a device (LocalDeviceMgr hands out the same). */
    public static String token(IotCloud.Device d) {
        return d.iotId.substring(0, 16);
    }

    static void register(IotCloud cloud) {
        cloud.registerService("ChannelInfo", (c, d, a) -> channels(c, d));
        cloud.register("/awss/token/user/bind", (c, p) -> {
            IotCloud.Device d = online(c, p);
            String token = IotCloud.str(p, "token");
            if (d == null) {
                return IotCloud.Reply.error(6220, "device is not online");
            } else if (!token(d).equals(token)) {
                return IotCloud.Reply.error(6608, "wrong bind token");
            } else if (usedTokens.contains(d.iotId)) {
                return IotCloud.Reply.error(6618, "bind token was used");
            }
            IotCloud.Reply r = bind(c, d);
            if (r.code == 200) {
                usedTokens.add(d.iotId);
            }
            return r;
        });
        cloud.register("/awss/time/window/user/bind", (c, p) -> {
            IotCloud.Device d = online(c, p);
            if (d == null) {
                return IotCloud.Reply.error(6220, "device is not online");
            } else if (c.owner(d.iotId) != null) {
                return bind(c, d);
            } else if (System.currentTimeMillis() - onlineAt.get(d.iotId) > WINDOW_MS) {
                return IotCloud.Reply.error(6618, "bind time window is over");
            }
            return bind(c, d);
        });
        cloud.register("/uc/setDeviceNickName", (c, p) -> {
            IotCloud.Device d = c.device(IotCloud.str(p, "iotId"));
            // a gateway's account manages its sub-devices (an NVR's channels) too
            Set<String> mine = c.boundIds(c.getIdentity());
            if (d == null || !(mine.contains(d.iotId) || d.parentIotId != null && mine.contains(d.parentIotId))) {
                return IotCloud.Reply.error(6205, "device is not bound to this account");
            }
            d.nickName = IotCloud.str(p, "nickName");
            return IotCloud.Reply.ok(null);
        });
        cloud.register("/uc/generateShareQrCode", (c, p) -> {
            Object ids = p.get("iotIdList");
            List<String> shared = new ArrayList<>();
            if (ids instanceof Iterable) {
                for (Object id : (Iterable<?>) ids) {
                    if (!c.getIdentity().equals(c.owner(String.valueOf(id)))) {
                        return IotCloud.Reply.error(2064, "only the owner can share " + id);
                    }
                    shared.add(String.valueOf(id));
                }
            }
            if (shared.isEmpty()) {
                return IotCloud.Reply.error(460, "iotIdList is required");
            }
            String qrKey = "THING_SHARE" + UUID.randomUUID().toString().replace("-", "");
            shareCodes.put(qrKey, shared);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("qrKey", qrKey);
            return IotCloud.Reply.ok(m);
        });
        cloud.register("/uc/scanBindByShareQrCode", (c, p) -> {
            List<String> shared = shareCodes.remove(String.valueOf(IotCloud.str(p, "qrKey")));
            if (shared == null) {
                return IotCloud.Reply.error(6618, "share code is wrong or was used");
            }
            for (String iotId : shared) {
                c.bind(c.getIdentity(), c.device(iotId));
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("iotIdList", shared);
            return IotCloud.Reply.ok(m);
        });
    }

    /** An NVR's ChannelInfo service: its sub-devices, numbered from 1 in the order they were attached. */
    private static IotCloud.Reply channels(IotCloud c, IotCloud.Device nvr) {
        List<Object> list = new ArrayList<>();
        for (IotCloud.Device child : c.children(nvr.iotId)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ChannelNumber", list.size() + 1);
            m.put("ProductKey", child.productKey);
            m.put("DeviceName", child.deviceName);
            list.add(m);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("ChannelList", list);
        return IotCloud.Reply.ok(out);
    }

    /** The named device if it has come online, else null. */
    private static IotCloud.Device online(IotCloud c, Map<String, Object> p) {
        String pk = IotCloud.str(p, "productKey");
        String dn = IotCloud.str(p, "deviceName");
        if (pk == null || dn == null) {
            return null;
        }
        IotCloud.Device d = c.device(new IotCloud.Device(pk, dn).iotId);
        return d != null && onlineAt.containsKey(d.iotId) && d.status == 1 ? d : null;
    }

    private static IotCloud.Reply bind(IotCloud c, IotCloud.Device d) {
        String owner = c.owner(d.iotId);
        if (owner != null && !owner.equals(c.getIdentity())) {
            return IotCloud.Reply.error(2064, "device is bound by another account");
        }
        c.bind(c.getIdentity(), d);
        return IotCloud.Reply.ok(d.iotId);
    }
}
