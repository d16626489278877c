// Part of the IoT platform stand-in (see IotCloud): the hard disk of an NVR, asked through the JCP
// service (see JcpPaths) with "diskcount -act list", "diskinfo -act list -index I" and
// "diskformat -act list -index I". Each NVR holds one disk "sda" of 1000 GB whose recordings use
// 600 GB until it is formatted; a format frees the whole disk. "devvecfg" keeps a camera's main
// (id 0) and sub (id 1) stream encoders: "set" carries one "-id N ..." group per stream, "list"
// answers the streams separated by '#'; a camera starts with H264 1080P and 360P streams.
// Other commands go on to JcpPaths.
package standin.iot;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class NvrPaths {
    private static final int TOTAL = 1000;
    /** iotId -> free size of its disk. */
    private final Map<String, Integer> free = new HashMap<>();
    /** iotId -> stream id -> encoder "key=value;..." */
    private final Map<String, Map<String, String>> streams = new HashMap<>();

    private NvrPaths() {
    }

    static void register(IotCloud cloud) {
        NvrPaths nvr = new NvrPaths();
        IotCloud.ServiceHandler jcp = cloud.service("DataServicesByJCP");
        cloud.registerService("DataServicesByJCP", (c, d, args) -> {
            String answer = nvr.run(d.iotId, IotCloud.str(args, "jcpParams"));
            if (answer == null) {
                return jcp.call(c, d, args);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("result", answer);
            return IotCloud.Reply.ok(m);
        });
    }

    synchronized String run(String iotId, String line) {
        String[] t = line == null ? new String[0] : line.trim().split("\\s+");
        if (t.length > 0 && t[0].equals("devvecfg")) {
            return encoders(iotId, line);
        }
        if (t.length == 0 || !t[0].startsWith("disk")) {
            return null;
        }
        int left = free.getOrDefault(iotId, TOTAL - 600);
        switch (t[0]) {
            case "diskcount":
                return "[Success]disk_count=1;disk_index_1=sda;";
            case "diskinfo":
                return line.contains("-index sda") ? "[Success]disk_status=1;disk_total_size=" + TOTAL
                        + ";disk_free_size=" + left + ";" : "[Error]no such disk";
            case "diskformat":
                if (!line.contains("-index sda")) {
                    return "[Error]no such disk";
                }
                free.put(iotId, TOTAL);
                return "[Success]";
            default:
                return null;
        }
    }

    private String encoders(String iotId, String line) {
        Map<String, String> s = streams.computeIfAbsent(iotId, k -> new java.util.TreeMap<>());
        s.putIfAbsent("0", "id=0;codec=2;vencsize=5;fps=25;bps=2048;gop=50;fixbps=0;");
        s.putIfAbsent("1", "id=1;codec=2;vencsize=11;fps=15;bps=512;gop=30;fixbps=0;");
        if (line.contains("-act set")) {
            for (String group : line.split(" -id ")) {
                if (group.startsWith("devvecfg")) {
                    continue;
                }
                String[] kv = ("id " + group.trim()).split("\\s+-?");
                StringBuilder b = new StringBuilder();
                for (int i = 0; i + 1 < kv.length; i += 2) {
                    b.append(kv[i]).append('=').append(kv[i + 1]).append(';');
                }
                s.put(kv[1], b.toString());
            }
        }
        return "[Success]" + String.join("#", s.values());
    }
}
