package com.zennetra.picamera.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zennetra.picamera.constants.CommandConstants;

/**
 * Builds the JSON of a device "setting" command ({"service_type":"setting","ver":"1.0","cmd_name":...}),
 * sent through SkDataService or the ONVIF sky system data call.
 */
public class CommandBuilder {

    private static final Gson gson = new Gson();

    /**
     * The bare command envelope; callers add their own fields to it.
     */
    public static JsonObject build(String cmdName) {
        JsonObject object = new JsonObject();
        object.addProperty(CommandConstants.KEY_SERVICE_TYPE, "setting");
        object.addProperty(CommandConstants.KEY_VER, "1.0");
        object.addProperty(CommandConstants.KEY_CMD_NAME, cmdName);
        return object;
    }

    /**
     * The fields of params in the envelope. A reply bean read by a GET command can be sent back
     * with a SET command: its cmd_name, ver and service_type are replaced by this command's.
     */
    public static String build(String cmdName, Object params) {
        JsonObject object = new JsonObject();
        JsonElement tree = params == null ? null : gson.toJsonTree(params);
        if (tree != null && tree.isJsonObject()) {
            for (java.util.Map.Entry<String, JsonElement> entry : tree.getAsJsonObject().entrySet()) {
                object.add(entry.getKey(), entry.getValue());
            }
        }
        for (java.util.Map.Entry<String, JsonElement> entry : build(cmdName).entrySet()) {
            object.add(entry.getKey(), entry.getValue());
        }
        return object.toString();
    }
}
