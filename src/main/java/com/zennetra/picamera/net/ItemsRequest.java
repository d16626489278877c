/*
 * Builds a JSON request body of the form {"items": {...}} plus an optional iotId: the put methods
 * add named members to the inner items object, setItems swaps the items node for a serialized
 * object, and toJsonString renders the result.
 */
package com.zennetra.picamera.net;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ItemsRequest {
    private static final String KEY_ITEMS = "items";

    private JsonObject request;
    private JsonObject items;

    /**
     * The items object is attached here, so later put calls show up in toJsonString; items comes
     * before iotId unless setItems runs after setIotId, since Gson's JsonObject keeps insertion
     * order and re-adding appends.
     */
    public ItemsRequest() {
        request = new JsonObject();
        items = new JsonObject();
        request.add(KEY_ITEMS, items);
    }

    public void putChar(@NonNull String name, char value) {
        // Gson stores a char as a one-character JSON string, and repeating a name replaces the
        // earlier value.
        items.addProperty(name, value);
    }

    public void putDouble(@NonNull String name, double value) {
        items.addProperty(name, value);
    }

    public void putFloat(@NonNull String name, float value) {
        items.addProperty(name, value);;
    }

    public void putInt(@NonNull String name, int value) {
        items.addProperty(name, value);;
    }

    public void putLong(@NonNull String name, long value) {
        items.addProperty(name, value);
    }

    public void putElement(@NonNull String name, JsonElement element) {
        items.add(name, element);
    }

    public void putObject(@NonNull String name, @NonNull JsonObject jsonObject) {
        items.add(name, jsonObject);
    }

    /**
     * A null obj is stored as JSON null under name rather than being skipped.
     */
    public <T> void putSerialized(@NonNull String name, @NonNull T obj, @NonNull Class<?> objType) {
        JsonElement element = null;
        if (null != obj) {
            element = new Gson().toJsonTree(obj, objType);
            items.add(name, element);
        } else {
            items.add(name, element);
        }
    }

    public void putString(@NonNull String name, String value) {
        items.addProperty(name, value);
    }

    public void putShort(@NonNull String name, short value) {
        items.addProperty(name, value);
    }

    public void putBoolean(@NonNull String name, boolean value) {
        items.addProperty(name, value);
    }

    public int size() {
        if (null == items) {
            return 0;
        } else {
            return items.size();
        }
    }

    public void setIotId(@NonNull String iotId) {
        request.addProperty("iotId", iotId);
    }

    /**
     * Removing first and then re-adding moves items to the end of the key order; a null t writes
     * "items": null.
     */
    public <T> void setItems(@NonNull T t, @NonNull Class<?> tClass) {
        JsonElement element;

        if (request.has(KEY_ITEMS)) {
            request.remove(KEY_ITEMS);
        }

        if (null != t) {
            element = new Gson().toJsonTree(t, tClass);
            request.add(KEY_ITEMS, element);
        } else {
            request.add(KEY_ITEMS, null);
        }
    }

    /**
     * Example: putInt("a", 1) then setIotId("d") yields {"items":{"a":1},"iotId":"d"}.
     */
    public String toJsonString() {
        return request.toString();
    }
}
