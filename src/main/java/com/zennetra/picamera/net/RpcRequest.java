/*
 * Builds the JSON body of an RPC call: named arguments go into the args object, and callType,
 * identifier and iotId sit beside it at the top level, rendered by toJsonString.
 */
package com.zennetra.picamera.net;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RpcRequest {
    private static final String KEY_ARGS = "args";
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_CALL_TYPE = "callType";

    public static final String CALL_TYPE_SYNC = "sync";
    public static final String CALL_TYPE_ASYNC = "async";
    private String callType = RpcRequest.CALL_TYPE_SYNC;

    private JsonObject request;
    private JsonObject params;

    /**
     * A fresh request renders as {"args":{},"callType":"sync"}.
     */
    public RpcRequest() {
        request = new JsonObject();
        params = new JsonObject();
        request.add(KEY_ARGS, params);
        request.addProperty(KEY_CALL_TYPE, callType);
    }

    /**
     * Gson stores the char as a one-character string; each put replaces an earlier argument of the
     * same name.
     */
    public void putChar(@NonNull String name, char value) {
        params.addProperty(name, value);
    }

    public void putDouble(@NonNull String name, double value) {
        params.addProperty(name, value);
    }

    public void putFloat(@NonNull String name, float value) {
        params.addProperty(name, value);
    }

    public void putInt(@NonNull String name, int value) {
        params.addProperty(name, value);
    }

    public void putLong(@NonNull String name, long value) {
        params.addProperty(name, value);
    }

    public void putString(@NonNull String name, String value) {
        params.addProperty(name, value);
    }

    public void putShort(@NonNull String name, short value) {
        params.addProperty(name, value);
    }

    public void putBoolean(@NonNull String name, boolean value) {
        params.addProperty(name, value);
    }

    public String getCallType() {
        return callType;
    }

    /**
     * Replaces args with the serialized object and moves args to the end of the key order; a null
     * t writes "args": null.
     */
    public <T> void setArgs(@NonNull T t, @NonNull Class<?> tclass) {
        JsonElement element;

        if (request.has(KEY_ARGS)) {
            request.remove(KEY_ARGS);
        }

        if (null != t) {
            element = new Gson().toJsonTree(t, tclass);
            request.add(KEY_ARGS, element);
        } else {
            request.add(KEY_ARGS, null);
        }
    }

    /**
     * Accepts any string, not only the two constants. Removing and re-adding moves callType last:
     * with identifier "f" set, setCallType("async") gives
     * {"args":{},"identifier":"f","callType":"async"}.
     */
    public void setCallType(@NonNull String callType) {
        this.callType = callType;

        request.remove(KEY_CALL_TYPE);
        request.addProperty(KEY_CALL_TYPE, this.callType);
    }

    /**
     * Setting it again replaces the value in place.
     */
    public void setIdentifier(@NonNull String identifier) {
        request.addProperty(KEY_IDENTIFIER, identifier);
    }

    public void setIotId(@NonNull String iotId) {
        request.addProperty("iotId", iotId);
    }

    public String toJsonString() {
        return request.toString();
    }
}
