/*
 * Builds one thing-model event from its JSON object. Gson maps the scalar keys (identifier, type,
 * name, method, desc, required). parse then walks the outputData array and turns each object entry
 * into a Field2 via Field2.parse, which in turn parses that field's dataType. The event is
 * returned even when outputData is absent; the list created by the constructor then stays empty.
 */
package com.zennetra.picamera.thingmodel;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

import java.util.ArrayList;
import java.util.List;

@TargetJsonORM
public class Event {
    private static final String TAG = "EventIdentifier";

    @SerializedName("identifier")
    private String identifier;//唯一标识符
    @SerializedName("type")
    private String type;//事件类型
    @SerializedName("name")
    private String name;//事件名称
    @SerializedName("method")
    private String method;
    @SerializedName("desc")
    private String description;//事件的描述信息
    /**
     * Gson leaves this false when the key is missing.
     */
    @SerializedName("required")
    private boolean required;//是否是必选事件
    @IgnoreJsonORM
    private List<Field2> outputData;//事件输出参数

    /**
     * Gson instantiates the event through this no-argument constructor, so outputData is already a
     * list before parse appends to it.
     */
    public Event() {
        this.outputData = new ArrayList<Field2>();
    }

    /**
     * Entries that are not JSON objects are logged with their index and skipped. An absent or
     * non-array outputData is logged once and adds nothing.
     */
    public static Event parse(Gson gson, JsonObject eventObject) {
        Event event = gson.fromJson(eventObject, Event.class);
        JsonElement outputDataElement = eventObject.get("outputData");
        if (outputDataElement != null && outputDataElement.isJsonArray()) {
            JsonArray outputDataArray = outputDataElement.getAsJsonArray();
            int arraySize   = outputDataArray.size();
            for (int i = 0; i < arraySize; i++) {
                if (outputDataArray.get(i).isJsonObject()) {
                    event.getOutputData().add(Field2.parse(gson, outputDataArray.get(i).getAsJsonObject()));
                } else {
                    Log.w(TAG, "parse outputDataArray child["+i+"] is not an json object");
                }
            }
        } else {
            Log.w(TAG, "parse failed. json element of 'outputData' is not exits or not json array.");
        }

        return event;
    }

    public String getDescription() {
        return description;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public List<Field2> getOutputData() {
        return outputData;
    }

    public String getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutputData(List<Field2> outputData) {
        this.outputData = outputData;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setType(String type) {
        this.type = type;
    }
}
