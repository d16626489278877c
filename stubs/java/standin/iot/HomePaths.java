// Part of the IoT platform stand-in (see IotCloud): device sharing between accounts (share,
// share notices, confirm, the owner taking a share back) and the message center (alarm messages
// of the bound devices: query by time, unread counts, days of a month, mark read, delete). A
// device shared is bound to the receiver only once the receiver agrees; a message deleted is gone.
// The camera's picture of an alarm event (a blank frame, as the player stand-ins give) is kept in
// the object storage (standin.obs.ObsStorage) and answered by /vision/customer/pic/getbyevent.
package standin.iot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class HomePaths {
    /** identity -> the account name the platform shows for it (the app's open id) */
    private static final Map<String, String> ALIASES = new ConcurrentHashMap<>();
    /** share records: recordId, batchId, initiator, receiver, targetId, status (0 pending, 1 agreed, 2 refused) */
    private static final List<Map<String, Object>> RECORDS = new ArrayList<>();
    /** alarm messages of all devices, oldest first */
    private static final List<Map<String, Object>> MESSAGES = new ArrayList<>();
    private static long nextMessageId = 1;

    private HomePaths() {
    }

    /** Names the account behind an identity (set by the cloud stand-in for the accounts it knows). */
    public static void alias(String identity, String name) {
        ALIASES.put(identity, name);
    }

    public static String aliasOf(String identity) {
        return ALIASES.getOrDefault(identity, identity);
    }

    /** A device reports an alarm event: it is kept in the message center, unread. Returns its id. */
    public static long alarm(IotCloud cloud, String iotId, int alarmType, String title, String body, long time) {
        IotCloud.Device d = cloud.device(iotId);
        Map<String, Object> ext = new LinkedHashMap<>();
        ext.put("alarmType", alarmType);
        ext.put("eventId", UUID.randomUUID().toString());
        Map<String, Object> extData = new LinkedHashMap<>();
        extData.put("iotId", iotId);
        extData.put("productKey", d == null ? null : d.productKey);
        extData.put("nickName", d == null ? null : d.nickName);
        // the platform sends extParam as a JSON text inside the message
        extData.put("extParam", com.alibaba.fastjson.JSON.toJSONString(ext));
        Map<String, Object> m = new LinkedHashMap<>();
        synchronized (cloud) {
            m.put("id", nextMessageId++);
            m.put("gmtCreate", time);
            m.put("gmtModified", time);
            m.put("type", "NOTICE");
            m.put("messageType", "device");
            m.put("title", title);
            m.put("body", body);
            m.put("isRead", 0);
            m.put("iotId", iotId);
            m.put("eventId", ext.get("eventId"));
            m.put("extData", extData);
            MESSAGES.add(m);
        }
        return (Long) m.get("id");
    }

    static void register(IotCloud cloud) {
        cloud.register("/uc/shareDevicesAndScenes", (c, p) -> {
            String target = IotCloud.str(p, "targetIdentityId");
            List<String> ids = ids(p, "iotIdList");
            if (target == null || target.isEmpty() || target.equals(c.getIdentity()) || ids.isEmpty()) {
                return IotCloud.Reply.error(460, "targetIdentityId and iotIdList are required");
            }
            String batch = UUID.randomUUID().toString();
            int added = 0;
            for (String iotId : ids) {
                if (!c.getIdentity().equals(c.owner(iotId))) {
                    return IotCloud.Reply.error(2064, "device is not owned by this account");
                }
                if (c.boundIds(target).contains(iotId) || pending(target, iotId) != null) {
                    continue;
                }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("recordId", UUID.randomUUID().toString());
                r.put("batchId", batch);
                r.put("initiator", c.getIdentity());
                r.put("receiver", target);
                r.put("targetId", iotId);
                // the app's share status: -1 waiting, 0 agreed, 1 refused, 3 out of date (NoticeAdapter)
                r.put("status", -1);
                r.put("gmtCreate", System.currentTimeMillis());
                r.put("gmtModified", System.currentTimeMillis());
                RECORDS.add(r);
                added++;
            }
            // 2088: every device already waits for (or has) the receiver's answer
            return added == 0 ? IotCloud.Reply.error(2088, "wait for the receiver to agree") : IotCloud.Reply.ok(null);
        });
        cloud.register("/uc/getShareNoticeList", (c, p) -> {
            Map<String, List<Map<String, Object>>> batches = new LinkedHashMap<>();
            for (Map<String, Object> r : RECORDS) {
                if (c.getIdentity().equals(r.get("receiver")) || c.getIdentity().equals(r.get("initiator"))) {
                    String key = "BATCH".equals(IotCloud.str(p, "groupBy")) ? (String) r.get("batchId") : (String) r.get("recordId");
                    batches.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
                }
            }
            List<Object> all = new ArrayList<>();
            for (List<Map<String, Object>> batch : batches.values()) {
                Map<String, Object> n = notice(c, batch.get(0));
                if (batch.size() > 1) {
                    // a batch of several devices is answered as a whole, by its batchId
                    n.put("recordId", "");
                    n.put("targetId", "");
                }
                all.add(n);
            }
            return IotCloud.Reply.ok(BindingPaths.page(all, p, "data"));
        });
        cloud.register("/uc/confirmShare", (c, p) -> {
            List<String> ids = ids(p, "recordIdList");
            String batch = IotCloud.str(p, "batchId");
            int done = 0;
            for (Map<String, Object> r : RECORDS) {
                boolean chosen = ids.contains(r.get("recordId")) || (batch != null && batch.equals(r.get("batchId")));
                if (chosen && c.getIdentity().equals(r.get("receiver")) && Integer.valueOf(-1).equals(r.get("status"))) {
                    boolean agree = IotCloud.integer(p, "agree", 0) == 1;
                    IotCloud.Device d = c.device((String) r.get("targetId"));
                    if (agree && d != null && c.owner(d.iotId) != null) {
                        c.bind(c.getIdentity(), d);
                    }
                    r.put("status", agree ? 0 : 1);
                    r.put("gmtModified", System.currentTimeMillis());
                    done++;
                }
            }
            return done == 0 ? IotCloud.Reply.error(2064, "no share waits for this account") : IotCloud.Reply.ok(null);
        });
        cloud.register("/living/user/device/shared/record/query", (c, p) -> {
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> r : RECORDS) {
                if (String.valueOf(r.get("batchId")).equals(IotCloud.str(p, "batchId"))
                        && (c.getIdentity().equals(r.get("receiver")) || c.getIdentity().equals(r.get("initiator")))) {
                    all.add(notice(c, r));
                }
            }
            return IotCloud.Reply.ok(BindingPaths.page(all, p, "data"));
        });
        cloud.register("/uc/unbindByManager", (c, p) -> {
            String target = IotCloud.str(p, "targetIdentityId");
            for (String iotId : ids(p, "iotIdList")) {
                if (!c.getIdentity().equals(c.owner(iotId)) || target == null || target.equals(c.getIdentity())) {
                    return IotCloud.Reply.error(2064, "device is not owned by this account");
                }
                c.unbind(target, iotId);
                Map<String, Object> r = pending(target, iotId);
                if (r != null) {
                    r.put("status", 3);
                }
            }
            return IotCloud.Reply.ok(null);
        });

        cloud.register("/message/center/query/push/message", (c, p) -> {
            List<String> ids = ids(p, "iotIds");
            ids.addAll(ids(p, "iotId")); // the SD-card page asks for one camera's events by iotId
            List<Map<String, Object>> found = messages(c, p, ids);
            int from = Math.max(0, IotCloud.integer(p, "nextToken", 0));
            int size = Math.max(1, IotCloud.integer(p, "maxResults", 20));
            int to = Math.min(found.size(), from + size);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("data", new ArrayList<>(found.subList(Math.min(from, to), to)));
            // 0 tells the app there is no further page
            data.put("nextToken", to < found.size() ? to : 0);
            data.put("maxResults", size);
            return IotCloud.Reply.ok(data);
        });
        cloud.register("/vision/customer/pic/getbyevent", (c, p) -> {
            List<Object> pictures = new ArrayList<>();
            for (Map<String, Object> m : messages(c, p, ids(p, "iotId"))) {
                if (ids(p, "eventIds").contains(String.valueOf(m.get("eventId")))) {
                    Map<String, Object> pic = new LinkedHashMap<>();
                    pic.put("eventId", m.get("eventId"));
                    pic.put("iotId", m.get("iotId"));
                    pic.put("picUrl", picture("/picture/" + m.get("iotId") + "/" + m.get("eventId") + ".jpg"));
                    pic.put("thumbUrl", pic.get("picUrl"));
                    pictures.add(pic);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("pictureList", pictures);
            return IotCloud.Reply.ok(data);
        });
        cloud.register("/message/center/record/messagetype/count", (c, p) -> {
            Map<String, Object> dto = dto(p);
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Map<String, Object> m : messages(c, dto, ids(dto, "iotId"))) {
                counts.merge((String) m.get("messageType"), 1, Integer::sum);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("data", counts);
            return IotCloud.Reply.ok(data);
        });
        cloud.register("/message/center/push/count/month", (c, p) -> {
            String month = IotCloud.str(p, "currentMonth");
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Map<String, Integer> days = new LinkedHashMap<>();
            for (Map<String, Object> m : messages(c, p, ids(p, "iotIds"))) {
                String key = day.format(new Date((Long) m.get("gmtCreate")));
                if (month != null && key.startsWith(month)) {
                    days.merge(key, 1, Integer::sum);
                }
            }
            return IotCloud.Reply.ok(days);
        });
        cloud.register("/message/center/record/modify", (c, p) -> {
            Map<String, Object> m = message(c, dto(p).get("id"));
            if (m == null) {
                return IotCloud.Reply.error(2064, "no such message");
            }
            m.put("isRead", IotCloud.integer(dto(p), "isRead", 1));
            m.put("gmtModified", System.currentTimeMillis());
            return IotCloud.Reply.ok(null);
        });
        cloud.register("/message/center/record/delete", (c, p) -> {
            Map<String, Object> m = message(c, dto(p).get("id"));
            return m != null && MESSAGES.remove(m) ? IotCloud.Reply.ok(null) : IotCloud.Reply.error(2064, "no such message");
        });
        cloud.register("/living/message/batch/delete", (c, p) -> {
            for (String id : ids(p, "ids")) {
                MESSAGES.remove(message(c, id));
            }
            return IotCloud.Reply.ok(null);
        });
        cloud.register("/message/center/message/alldelete", (c, p) -> {
            List<String> ids = ids(p, "iotIds");
            MESSAGES.removeIf(m -> ids.contains(m.get("iotId")) && c.boundIds(c.getIdentity()).contains(m.get("iotId")));
            return IotCloud.Reply.ok(null);
        });
    }

    private static Map<String, Object> notice(IotCloud c, Map<String, Object> r) {
        String initiator = aliasOf((String) r.get("initiator"));
        IotCloud.Device d = c.device((String) r.get("targetId"));
        String name = d == null ? "" : (d.nickName != null ? d.nickName : d.deviceName);
        Map<String, Object> n = new LinkedHashMap<>(r);
        n.remove("initiator");
        n.remove("receiver");
        n.put("initiatorAlias", initiator);
        n.put("receiverAlias", aliasOf((String) r.get("receiver")));
        n.put("targetType", "DEVICE");
        n.put("deviceName", name);
        n.put("isReceiver", c.getIdentity().equals(r.get("receiver")) ? 1 : 0);
        n.put("description", initiator + " shared " + name);
        return n;
    }

    private static Map<String, Object> pending(String receiver, String iotId) {
        for (Map<String, Object> r : RECORDS) {
            if (receiver.equals(r.get("receiver")) && iotId.equals(r.get("targetId")) && Integer.valueOf(-1).equals(r.get("status"))) {
                return r;
            }
        }
        return null;
    }

    /** Messages of the signed-in account's devices (narrowed to iotIds when given), newest first. */
    private static List<Map<String, Object>> messages(IotCloud c, Map<String, Object> p, List<String> iotIds) {
        long start = number(p.get("startCreateTime"), Long.MIN_VALUE);
        long end = number(p.get("endCreateTime"), Long.MAX_VALUE);
        Object isRead = p.get("isRead");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : MESSAGES) {
            long t = (Long) m.get("gmtCreate");
            if (c.boundIds(c.getIdentity()).contains(m.get("iotId")) && (iotIds.isEmpty() || iotIds.contains(m.get("iotId")))
                    && t >= start && t <= end && (isRead == null || number(isRead, -1) == ((Integer) m.get("isRead")))) {
                out.add(0, m);
            }
        }
        return out;
    }

    private static Map<String, Object> message(IotCloud c, Object id) {
        for (Map<String, Object> m : MESSAGES) {
            if (String.valueOf(m.get("id")).equals(String.valueOf(id)) && c.boundIds(c.getIdentity()).contains(m.get("iotId"))) {
                return m;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> dto(Map<String, Object> p) {
        Object dto = p.get("requestDTO");
        return dto instanceof Map ? (Map<String, Object>) dto : new LinkedHashMap<>();
    }

    /** The address of the picture at path in the object storage (a blank JPEG frame kept there). */
    private static String picture(String path) {
        try {
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            // In this stub, every alarm event gets the same blank picture; on the platform, the
            // picture answered for an event is the image the camera captured for it.
            java.awt.image.BufferedImage frame = new java.awt.image.BufferedImage(320, 180, java.awt.image.BufferedImage.TYPE_INT_RGB);
            javax.imageio.ImageIO.write(frame, "jpg", jpeg);
            return standin.obs.ObsStorage.get().put(path, jpeg.toByteArray());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A list parameter (a list or one value) as strings; empty when absent. */
    private static List<String> ids(Map<String, Object> p, String name) {
        List<String> out = new ArrayList<>();
        Object v = p.get(name);
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) {
                out.add(String.valueOf(o));
            }
        } else if (v != null && !v.toString().isEmpty()) {
            out.add(v.toString());
        }
        return out;
    }

    private static long number(Object v, long def) {
        if (v == null || v.toString().isEmpty()) {
            return def;
        }
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }
}
