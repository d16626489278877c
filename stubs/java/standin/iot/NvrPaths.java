// Part of the IoT platform stand-in (see IotCloud): the hard disk of an NVR, asked through the JCP
// service (see JcpPaths) with "diskcount -act list", "diskinfo -act list -index I" and
// "diskformat -act list -index I". Each NVR holds one disk "sda" of 1000 GB whose recordings use
// 600 GB until it is formatted; a format frees the whole disk. Other commands go on to JcpPaths.
package standin.iot;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class NvrPaths {
    private static final int TOTAL = 1000;
    /** iotId -> free size of its disk. */
    private final Map<String, Integer> free = new HashMap<>();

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
}
