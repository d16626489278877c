/*
 * Describes one named parameter or struct member. Gson fills identifier and name, and parse then
 * builds the nested dataType with DataType.parse, so a field typed as a struct or array carries
 * its whole nested structure.
 */
package com.zennetra.picamera.thingmodel;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class Field2 {
    private static final String TAG = "FieldIdentifier";

    @SerializedName("identifier")
    private String identifier;//字段的标识符
    @SerializedName("name")
    private String name;//字段的名称
    @IgnoreJsonORM
    private DataType dataType;//该字段的数据类型

    /**
     * A missing or non-object dataType is skipped with no warning, unlike Property2.parse.
     * Service2 also creates Field2 instances that have only a name set.
     */
    public static Field2 parse(Gson gson, JsonObject fieldObject) {
        Field2 field2 = gson.fromJson(fieldObject, Field2.class);
        JsonElement dataTypeElement = fieldObject.get("dataType");
        if (dataTypeElement != null && dataTypeElement.isJsonObject()) {
            field2.setDataType(DataType.parse(gson, dataTypeElement.getAsJsonObject()));
        }
        return field2;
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

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setName(String name) {
        this.name = name;
    }
}
