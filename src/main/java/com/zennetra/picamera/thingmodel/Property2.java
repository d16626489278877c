/*
 * Parses one thing-model property. Gson maps identifier, name, accessMode and required, and parse
 * then sets the dataType to one built by DataType.parse, which also reads its type-specific specs.
 * VideoQualityParser finds properties by identifier and reads the enum specs of this dataType.
 */
package com.zennetra.picamera.thingmodel;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class Property2 {
    private static final String TAG = "PropertyIdentifier";

    @SerializedName("identifier")
    private String identifier;//唯一标识符
    @IgnoreJsonORM
    private DataType dataType;//数据类型
    @SerializedName("name")
    private String name;//属性名称
    @SerializedName("accessMode")
    private String accessMode;//读写类型
    /**
     * Gson leaves this false when the key is missing.
     */
    @SerializedName("required")
    private boolean required;//是否必选属性

    /**
     * When dataType is absent or not a JSON object, only a warning is logged and the property is
     * still returned. getDataType then yields whatever Gson left, possibly null.
     */
    public static Property2 parse(Gson gson, JsonObject propertyObject) {
        Property2 property2 = gson.fromJson(propertyObject, Property2.class);
        JsonElement dataTypeElement = propertyObject.get("dataType");
        if (dataTypeElement != null && dataTypeElement.isJsonObject()) {
            property2.setDataType(DataType.parse(gson, dataTypeElement.getAsJsonObject()));
        } else {
            Log.w(TAG, "parse failed. json element of 'dataType' is not exits or not json object.");
        }
        return property2;
    }

    public String getAccessMode() {
        return accessMode;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public void setAccessMode(String accessMode) {
        this.accessMode = accessMode;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
