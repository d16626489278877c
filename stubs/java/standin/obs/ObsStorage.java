// Stand-in for the object storage service (OBS) the video message is uploaded to, which can't be
// had. It runs on 127.0.0.1 (NanoHTTPD) and keeps what is PUT, by path, for the access keys and
// session tokens it issued; GET returns a stored object. Credentials come from issue(), called by
// the cloud stand-in's credential path (standin.cloud.LivePaths). The IoT platform stand-in keeps
// its own files here too (put): event pictures and downloadable cloud recordings.
package standin.obs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

public final class ObsStorage extends NanoHTTPD {
    private static ObsStorage instance;

    /** access key -> session token */
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private ObsStorage() {
        super("127.0.0.1", 0);
    }

    public static synchronized ObsStorage get() throws IOException {
        if (instance == null) {
            instance = new ObsStorage();
            instance.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        }
        return instance;
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** A new {access key, secret key, session token}. */
    public String[] issue() {
        String[] c = {UUID.randomUUID().toString(), UUID.randomUUID().toString(), UUID.randomUUID().toString()};
        keys.put(c[0], c[2]);
        return c;
    }

    public byte[] object(String path) {
        return objects.get(path);
    }

    /** Keeps data at path for the service that owns the storage; returns its address. */
    public String put(String path, byte[] data) {
        objects.put(path, data);
        return url() + path;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        if (Method.GET.equals(session.getMethod())) {
            byte[] data = objects.get(path);
            return data == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "NoSuchKey")
                    : newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                    new ByteArrayInputStream(data), data.length);
        }
        if (!Method.PUT.equals(session.getMethod())) {
            return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, "text/plain", "MethodNotAllowed");
        }
        String auth = session.getHeaders().get("authorization");
        String key = auth == null || !auth.startsWith("OBS ") || !auth.contains(":") ? null
                : auth.substring(4, auth.indexOf(':'));
        String token = key == null ? null : keys.get(key);
        if (token == null || !token.equals(session.getHeaders().get("x-obs-security-token"))) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "AccessDenied");
        }
        try {
            int length = Integer.parseInt(session.getHeaders().getOrDefault("content-length", "0"));
            byte[] data = new byte[length];
            InputStream in = session.getInputStream();
            for (int read = 0, n; read < length && (n = in.read(data, read, length - read)) > 0; ) {
                read += n;
            }
            objects.put(path, data);
            return newFixedLengthResponse(Response.Status.OK, "text/plain", "");
        } catch (IOException | NumberFormatException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", e.getMessage());
        }
    }
}
