// Part of the IoT platform stand-in (see IotCloud): a camera's recordings, kept as data. The SD-card
// ones answer the device services QueryMonthRecord / QueryRecordList; the cloud ones answer
// /vision/customer/monthrecord/query and /vision/customer/record/query, and each cloud file is
// handed to IotCloud.putRecordFile so the cloud player stand-in can play it.
// /vision/customer/vod/cloudfile/get hands a kept cloud file out for download from the object
// storage (standin.obs.ObsStorage); it holds no media here, only the file's name and length.
package standin.iot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class PlaybackPaths {
    /** One recording: times in ms, type as the camera reports it (0 plain, others alarm kinds). */
    static final class Record {
        final long begin;
        final long end;
        final int type;
        final String fileName;

        Record(long begin, long end, int type, String fileName) {
            this.begin = begin;
            this.end = end;
            this.type = type;
            this.fileName = fileName;
        }
    }

    private static final Map<String, List<Record>> SD = new HashMap<>();
    private static final Map<String, List<Record>> CLOUD = new HashMap<>();

    private PlaybackPaths() {
    }

    /** The camera wrote a recording [beginMs, endMs) to its card (cloud == false) or to the cloud. */
    public static void record(String iotId, long beginMs, long endMs, int type, boolean cloud) {
        IotCloud c = IotCloud.get();
        synchronized (c) {
            List<Record> list = records(cloud ? CLOUD : SD, iotId);
            String name = iotId + "_" + (beginMs / 1000) + ".mp4";
            list.add(new Record(beginMs, endMs, type, name));
            list.sort((a, b) -> Long.compare(a.begin, b.begin));
            if (cloud) {
                c.putRecordFile(iotId, name, endMs - beginMs);
            }
        }
    }

    static void register(IotCloud cloud) {
        cloud.registerService("QueryMonthRecord", (c, d, a) -> IotCloud.Reply.ok(
                one("RecordFlags", flags(records(SD, d.iotId), String.valueOf(a.get("Month"))))));
        cloud.registerService("QueryRecordList", (c, d, a) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Record r : window(records(SD, d.iotId), seconds(a, "BeginTime"), seconds(a, "EndTime"),
                    anyType(IotCloud.integer(a, "Type", 2)), 0, IotCloud.integer(a, "QuerySize", 10))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("FileName", r.fileName);
                m.put("BeginTime", r.begin / 1000);
                m.put("EndTime", r.end / 1000);
                m.put("Type", r.type);
                m.put("Size", (int) ((r.end - r.begin) / 1000) * 64 * 1024);
                out.add(m);
            }
            return IotCloud.Reply.ok(one("RecordList", out));
        });
        cloud.register("/vision/customer/monthrecord/query", (c, p) -> IotCloud.Reply.ok(
                one("recordFlags", flags(records(CLOUD, PropertyPaths.bound(c, p).iotId), IotCloud.str(p, "month")))));
        cloud.register("/vision/customer/record/query", (c, p) -> {
            IotCloud.Device d = PropertyPaths.bound(c, p);
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Record r : window(records(CLOUD, d.iotId), seconds(p, "beginTime"), seconds(p, "endTime"),
                    IotCloud.integer(p, "recordType", 99), IotCloud.integer(p, "pageStart", 0),
                    IotCloud.integer(p, "pageSize", 20))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("fileName", r.fileName);
                m.put("beginTime", utc.format(r.begin));
                m.put("beginTimeUTC", utc.format(r.begin));
                m.put("endTime", utc.format(r.end));
                m.put("endTimeUTC", utc.format(r.end));
                m.put("recordType", r.type);
                m.put("streamType", IotCloud.integer(p, "streamType", 0));
                out.add(m);
            }
            return IotCloud.Reply.ok(one("recordFileList", out));
        });
        cloud.register("/vision/customer/vod/cloudfile/get", (c, p) -> {
            IotCloud.Device d = PropertyPaths.bound(c, p);
            String name = IotCloud.str(p, "fileName");
            Long length = c.recordFileLength(d.iotId, name);
            if (length == null) {
                return IotCloud.Reply.error(460, "no such cloud file: " + name);
            }
            try {
                Map<String, Object> m = one("url", standin.obs.ObsStorage.get().put("/vod/" + d.iotId + "/" + name,
                        (name + " " + length + " ms").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
                m.put("progress", 100);
                return IotCloud.Reply.ok(m);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }

    /** The camera's record query takes 0 plan, 1 alarm, 2 every type. */
    private static int anyType(int type) {
        return type == 2 ? 99 : type;
    }

    private static List<Record> records(Map<String, List<Record>> store, String iotId) {
        List<Record> list = store.get(iotId);
        if (list == null) {
            list = new ArrayList<>();
            store.put(iotId, list);
        }
        return list;
    }

    private static long seconds(Map<String, Object> p, String name) {
        Object v = p.get(name);
        return v == null ? 0 : Long.parseLong(v.toString()) * 1000L;
    }

    /** Records overlapping [begin, end) of the type (99 = any), from the start-th, at most size of them. */
    static List<Record> window(List<Record> all, long begin, long end, int type, int start, int size) {
        List<Record> out = new ArrayList<>();
        int seen = 0;
        for (Record r : all) {
            if (r.end > begin && r.begin < end && (type == 99 || type == r.type) && seen++ >= start
                    && out.size() < size) {
                out.add(r);
            }
        }
        return out;
    }

    /** "yyyyMM" -> one char a day, '1' where a recording touches that local day. */
    static String flags(List<Record> all, String month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(4, 6)) - 1, 1);
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        StringBuilder sb = new StringBuilder();
        for (int day = 0; day < days; day++) {
            long from = cal.getTimeInMillis();
            cal.add(Calendar.DAY_OF_MONTH, 1);
            sb.append(window(all, from, cal.getTimeInMillis(), 99, 0, 1).isEmpty() ? '0' : '1');
        }
        return sb.toString();
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }
}
