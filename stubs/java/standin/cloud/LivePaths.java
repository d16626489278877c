// Part of the cloud stand-in (see Cloud): the storage credentials for a video message (issued by
// the object-storage stand-in standin.obs.ObsStorage, under the signed-in user's folder) and the
// message itself, which is kept only when both uploaded objects are in the store.
package standin.cloud;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.obs.ObsStorage;

public final class LivePaths {
    /** Video messages sent (their JSON bodies), oldest first. */
    public static final List<JsonObject> MESSAGES = new CopyOnWriteArrayList<>();
    private static final String BUCKET = "video-message";

    private LivePaths() {
    }

    static void register(Cloud cloud) {
        cloud.register("GET", "/skyworthCloudStorage/cloudStorage/credentials/getDirectoryReadWritePermission", (c, call) -> {
            String user = c.tokens.get(String.valueOf(call.token()));
            if (user == null) {
                return Cloud.reply(401, null, "not signed in");
            }
            try {
                ObsStorage obs = ObsStorage.get();
                String[] keys = obs.issue();
                String dir = "users/" + user;
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("accessKeyId", keys[0]);
                info.put("secretAccessKey", keys[1]);
                info.put("sessionToken", keys[2]);
                info.put("bucketName", BUCKET);
                info.put("objectKey", dir);
                info.put("canonicalizedResource", "/" + BUCKET + "/" + dir);
                info.put("apiAbsolutePath", obs.url() + "/" + BUCKET + "/" + dir);
                return Cloud.reply(200, info, "success");
            } catch (IOException e) {
                return Cloud.reply(500, null, e.getMessage());
            }
        });
        cloud.register("POST", "/skyworthCallRoom/v1/videoMessage/sendVideoMessage", (c, call) -> {
            if (c.tokens.get(String.valueOf(call.token())) == null) {
                return Cloud.reply(401, null, "not signed in");
            }
            JsonObject body = call.body == null || !call.body.isJsonObject() ? new JsonObject() : call.body.getAsJsonObject();
            try {
                ObsStorage obs = ObsStorage.get();
                for (String key : new String[]{"videoFilePath", "videoPreviewPath"}) {
                    if (!body.has(key) || obs.object(URI.create(body.get(key).getAsString()).getPath()) == null) {
                        return Cloud.reply(400, null, key + " is not uploaded");
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                return Cloud.reply(400, null, e.getMessage());
            }
            MESSAGES.add(body);
            return Cloud.reply(200, null, "success");
        });
    }
}
