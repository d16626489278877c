/*
 * Turns an extParam sent as a JSON string, whose text is itself JSON, into a PushExtParam by
 * parsing that text a second time.
 */
package com.zennetra.picamera.push2;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ExtParamDeserializer implements JsonDeserializer<PushMessage.PushDevice.PushExtParam> {
    private static final String TAG = "ExtParamDeserialize";

    @Override
    public PushMessage.PushDevice.PushExtParam deserialize(JsonElement json, Type typeOfT,
                                                 JsonDeserializationContext context) throws JsonParseException
    {
        // A string such as "{\"level\":2}" yields level 2; an extParam sent as a JSON object makes
        // getAsString throw.
        return new Gson().fromJson(json.getAsString(), PushMessage.PushDevice.PushExtParam.class);
    }
}
