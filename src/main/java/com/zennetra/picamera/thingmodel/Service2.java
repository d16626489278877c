/*
 * Parses one thing-model service together with its input and output parameter lists. Gson first
 * maps the scalar keys, including method. parse then walks inputData and outputData, turning each
 * object entry into a Field2 through Field2.parse. Reading method before the arrays matters: for
 * the property-get method, inputData may list bare property names, which become name-only Field2
 * entries. Both lists start empty in the constructor and are returned even when their JSON arrays
 * are missing.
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
public class Service2 {
    private static final String TAG = "ServiceIdentifier";

    @SerializedName("identifier")
    private String identifier;//唯一标识符
    @SerializedName("callType")
    private String callType;
    @SerializedName("name")
    private String name;//服务名称
    @SerializedName("method")
    private String method;
    @SerializedName("desc")
    private String description;//本服务的描述信息
    @SerializedName("required")
    private boolean required;//是否是必选服务
    @IgnoreJsonORM
    private List<Field2> outputData;//服务输出参数
    @IgnoreJsonORM
    private List<Field2> inputData; //服务输入参数

    /**
     * Gson calls this constructor, so both lists exist before parse appends to them.
     */
    public Service2() {
        this.outputData = new ArrayList<Field2>();
        this.inputData = new ArrayList<Field2>();
    }

    public static Service2 parse(Gson gson, JsonObject serviceObject) {
        Service2 service2 = gson.fromJson(serviceObject, Service2.class);
        JsonElement inputDataJsonElement = serviceObject.get("inputData");
        if (inputDataJsonElement != null && inputDataJsonElement.isJsonArray()) {
            JsonArray inputDataArray = inputDataJsonElement.getAsJsonArray();
            int arraySize   = inputDataArray.size();
            for (int i = 0; i < arraySize; i++) {
                if (inputDataArray.get(i).isJsonObject()) {
                    // An object entry is a full parameter definition with identifier, name and
                    // dataType.
                    service2.getInputData().add(Field2.parse(gson, inputDataArray.get(i).getAsJsonObject()));
                } else {
                    // 属性获取服务的输入参数可以只是属性名
                    if ("thing.service.property.get".equals(service2.getMethod())
                            && inputDataArray.get(i).isJsonPrimitive()) {
                        // Example: under method thing.service.property.get, inputData
                        // ["Brightness", {...}] gives a Field2 named Brightness with no identifier
                        // or dataType, followed by a fully parsed one.
                        Field2 field = new Field2();
                        field.setName(inputDataArray.get(i).getAsString());
                        service2.getInputData().add(field);
                    } else {
                        // Under any other method, or for a non-primitive entry such as a nested
                        // array, the entry is dropped with a warning.
                        Log.w(TAG, "parse inputDataArray child["+i+"] is not an json object.");
                    }
                }
            }
        } else {
            Log.w(TAG, "parse failed. json element of 'inputData' is not exits or not json array.");
        }

        // outputData has no name-only shortcut: every non-object entry is logged and skipped,
        // whatever the method.
        JsonElement outputDataJsonElement = serviceObject.get("outputData");
        if (outputDataJsonElement != null && outputDataJsonElement.isJsonArray()) {
            JsonArray outputDataArray = outputDataJsonElement.getAsJsonArray();
            int arraySize   = outputDataArray.size();
            for (int i = 0; i < arraySize; i++) {
                if (outputDataArray.get(i).isJsonObject()) {
                    service2.getOutputData().add(Field2.parse(gson, outputDataArray.get(i).getAsJsonObject()));
                } else {
                    Log.w(TAG, "parse outputDataArray child["+i+"] is not an json object");
                }
            }
        } else {
            Log.w(TAG, "parse failed. json element of 'outputData' is not exits or not json array.");
        }

        return service2;
    }

    public String getCallType() {
        return callType;
    }

    public String getDescription() {
        return description;
    }

    public String getIdentifier() {
        return identifier;
    }

    public List<Field2> getInputData() {
        return inputData;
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

    public boolean isRequired() {
        return required;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setInputData(List<Field2> inputData) {
        this.inputData = inputData;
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
}
