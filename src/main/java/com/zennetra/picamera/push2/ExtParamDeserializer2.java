/*
 * Gson deserializer that parses a string-encoded alarm ext param a second time into an
 * AlarmExtParam.
 */
package com.zennetra.picamera.push2;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ExtParamDeserializer2 implements JsonDeserializer<AlarmPushMessage.AlarmDevice.AlarmExtParam>
{
	private static final String TAG = "ExtParamDeserialize";

	// The ext param arrives as a JSON string that itself holds a JSON object
	@Override
	public AlarmPushMessage.AlarmDevice.AlarmExtParam deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		// A new Gson is built and the context ignored, so adapters registered on the outer Gson
		// are not used; getAsString throws on a JSON object.
		return (new Gson()).fromJson(json.getAsString(), AlarmPushMessage.AlarmDevice.AlarmExtParam.class);
	}
}
