// Stand-in for the app's cloud REST API (the hosts behind RetrofitClients), which can't be had.
// It runs on 127.0.0.1 (NanoHTTPD) and keeps real state in memory: accounts, issued tokens and
// the region list. Requests are dispatched by "METHOD path" to handlers registered by one file
// per area (CorePaths, ...; add a file and a line in AREAS). The app is pointed at it by the
// setting picamera.cloud (SkyHttpConstants), which launch() sets.
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import fi.iki.elonen.NanoHTTPD;

public final class Cloud extends NanoHTTPD {

    /** One request as a handler sees it. */
    public static final class Call {
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final JsonElement body;
        /** multipart part name -> temporary file holding it (readable while the call runs) */
        public final Map<String, String> files;

        Call(String path, Map<String, String> query, Map<String, String> headers, JsonElement body,
             Map<String, String> files) {
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.files = files;
        }

        /** The token of the "Blade-Auth: bearer <token>" header, or null. */
        public String token() {
            String auth = headers.get("blade-auth");
            return auth == null ? null : auth.replaceFirst("(?i)^bearer\\s+", "");
        }
    }

    public interface Handler {
        Object handle(Cloud cloud, Call call);
    }

    private static final List<Consumer<Cloud>> AREAS = List.of(
            CorePaths::register,
            AccountPaths::register,
            AddPaths::register,
            HomePaths::register,
            SkyPaths::register,
            LivePaths::register,
            PanoramaPaths::register,
            SettingsPaths::register);

    private final Map<String, Handler> handlers = new HashMap<>();
    /** token -> user id */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** refresh token -> user id */
    public final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** user id -> account fields */
    public final Map<String, Map<String, Object>> accounts = new ConcurrentHashMap<>();
    public final List<Map<String, Object>> regions = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();

    private Cloud() {
        super("127.0.0.1", 0);
        AREAS.forEach(area -> area.accept(this));
    }

    /** Starts a server and points the app's cloud setting at it. */
    public static Cloud launch() throws IOException {
        Cloud cloud = new Cloud();
        cloud.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        System.setProperty("picamera.cloud", cloud.url());
        CorePaths.seedRegion(cloud);
        return cloud;
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    public void register(String method, String path, Handler handler) {
        handlers.put(method + " " + path, handler);
    }

    /** A new account signed in: its access and refresh tokens (access first). */
    public String[] signIn(String userId) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens.put(access, userId);
        refreshTokens.put(refresh, userId);
        return new String[]{access, refresh};
    }

    public static Map<String, Object> reply(int code, Object data, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("success", code == 200);
        m.put("data", data);
        m.put("msg", msg);
        return m;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String key = session.getMethod() + " " + session.getUri();
        Handler handler = handlers.get(key);
        // a path registered with a trailing "/" serves every file below it
        for (Map.Entry<String, Handler> e : handlers.entrySet()) {
            if (handler == null && e.getKey().endsWith("/") && key.startsWith(e.getKey())) {
                handler = e.getValue();
            }
        }
        if (handler == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json",
                    gson.toJson(reply(404, null, "no such path")));
        }
        JsonElement body = null;
        Map<String, String> files = new HashMap<>();
        try {
            session.parseBody(files);
            String text = files.get("postData");
            if (text == null && files.get("content") != null) {
                // a PUT body is handed over as a temporary file
                text = new String(Files.readAllBytes(Paths.get(files.get("content"))), StandardCharsets.UTF_8);
            }
            if (text != null && !text.isEmpty() && (text.startsWith("{") || text.startsWith("["))) {
                body = JsonParser.parseString(text);
            }
        } catch (IOException | ResponseException | RuntimeException ignored) {
            // a body that is not JSON is left out
        }
        Map<String, String> query = new HashMap<>(session.getParms());
        Object result = handler.handle(this, new Call(session.getUri(), query, session.getHeaders(), body, files));
        if (result instanceof Response) {
            return (Response) result;
        }
        if (result instanceof byte[]) {
            byte[] bytes = (byte[]) result;
            return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                    new ByteArrayInputStream(bytes), bytes.length);
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", gson.toJson(result));
    }
}
