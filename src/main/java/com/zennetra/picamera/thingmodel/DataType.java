/*
 * Turns one thing-model dataType JSON object into a DataType that holds its type string and at
 * most one specs object matching that type. Gson first fills the plain fields, chiefly type.
 * parseOptional then reads the raw 'specs' member and dispatches on type to the matching nested
 * parse method, storing the result with its setter. The nested types recurse back into this class:
 * array specs parse their item through parseOptional, and struct specs parse each member through
 * Field2.parse, which calls parse again, so nested arrays and structs are built in one pass.
 */
package com.zennetra.picamera.thingmodel;

import android.util.Log;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 物模型的数据类型.共有Int,Float,Double,Text,bool,Enum,Array,Struct,Date几种类型
 */
@TargetJsonORM
public class DataType {
    private static final String TAG = "DataType";

    /**
     * The specs fields below have no JSON key of their own in this input; parseOptional fills at
     * most one of them, chosen by this type string, and the rest stay null.
     */
    @SerializedName("type")
    private String type;//数据类型
    //数据类型的规格
    @IgnoreJsonORM
    private ArraySpecs arraySpecs; //数据类型为array时候的规格.
    @IgnoreJsonORM
    private BoolSpecs boolSpecs; //数据类型为bool时候的规格.
    @IgnoreJsonORM
    private DateSpecs dateSpecs; //数据类型为date时候的规格
    @IgnoreJsonORM
    private DoubleSpecs doubleSpecs;//数据类型为double时候的规格
    @IgnoreJsonORM
    private EnumSpecs enumSpecs; //数据类型是Enum时的规格
    @IgnoreJsonORM
    private FloatSpecs floatSpecs;
    @IgnoreJsonORM
    private IntSpecs intSpecs;
    @IgnoreJsonORM
    private StructSpecs structSpecs;
    @IgnoreJsonORM
    private TextSpecs textSpecs;

    /**
     * Strict variant: a dataType that has no 'specs' member is logged as a warning.
     */
    public static DataType parse(Gson gson, JsonObject dataTypeObject) {
        return parseOptional(gson, dataTypeObject, false);
    }

    /**
     * Returns the DataType even when parsing stops early, so callers must check getType and the
     * relevant specs getter for null. skipSpecsWarningIfEmpty only silences the log for an absent
     * 'specs' key; an explicit JSON null is still logged.
     */
    public static DataType parseOptional(Gson gson, JsonObject dataTypeObject, boolean skipSpecsWarningIfEmpty) {
        DataType dataType = gson.fromJson(dataTypeObject, DataType.class);
        // Without a type there is nothing to dispatch on, so specs are not read at all.
        if (dataType.getType() == null) {
            Log.w(TAG, "parse failed. dataType.type is null.");
            return dataType;
        }
        JsonElement specsElement = dataTypeObject.get("specs");
        // ArraySpecs.parse passes true for its item, so an item type given without specs, such as
        // {"type":"text"}, is accepted without a warning.
        if (specsElement == null) {
            if (!skipSpecsWarningIfEmpty) {
                Log.w(TAG, "parse failed. json element of 'specs' is null. dataTypeObject --> "+dataTypeObject.toString());
            }
            return dataType;
        }
        // A present but JSON-null specs is stopped here because JsonNull.getAsJsonObject would
        // throw IllegalStateException.
        if (specsElement.isJsonNull()) {
            Log.w(TAG, "parse failed. json element of 'specs' is json null.");
            return dataType;
        }
        // Matching is exact and case-sensitive, so a type spelled "Int" falls through to the final
        // warning. Every branch except struct needs 'specs' to be a JSON object; getAsJsonObject
        // throws IllegalStateException for anything else.
        if ("int".equals(dataType.getType())) {
            dataType.setIntSpecs(IntSpecs.parse(gson, specsElement.getAsJsonObject()));
        } else if ("float".equals(dataType.getType())) {
            dataType.setFloatSpecs(FloatSpecs.parse(gson, specsElement.getAsJsonObject()));
        } else if ("double".equals(dataType.getType())) {
            dataType.setDoubleSpecs(DoubleSpecs.parse(gson, specsElement.getAsJsonObject()));
        } else if ("text".equals(dataType.getType())) {
            dataType.setTextSpecs(TextSpecs.parse(gson, specsElement.getAsJsonObject()));
        } else if ("bool".equals(dataType.getType())) {
            dataType.setBoolSpecs(BoolSpecs.parse(gson, specsElement.getAsJsonObject()));
        } else if ("enum".equals(dataType.getType())) {
            dataType.setEnumSpecs(EnumSpecs.parse(gson, specsElement.getAsJsonObject()));
        } else if ("array".equals(dataType.getType())) {
            dataType.setArraySpecs(ArraySpecs.parse(gson, specsElement.getAsJsonObject()));
        } else if ("struct".equals(dataType.getType())) {
            // Struct is the one type whose specs is a JSON array, with each element describing one
            // member field.
            dataType.setStructSpecs(StructSpecs.parse(gson, specsElement.getAsJsonArray()));
        } else if ("date".equals(dataType.getType())) {
            dataType.setDateSpecs(DateSpecs.parse(gson, specsElement.getAsJsonObject()));
        } else {
            // Unrecognised type: the DataType keeps its type string but gets no specs.
            Log.w(TAG, "parse failed. not handle data type: "+dataType.getType());
        }
        return dataType;
    }

    public ArraySpecs getArraySpecs() {
        return arraySpecs;
    }

    public BoolSpecs getBoolSpecs() {
        return boolSpecs;
    }

    public DateSpecs getDateSpecs() {
        return dateSpecs;
    }

    public DoubleSpecs getDoubleSpecs() {
        return doubleSpecs;
    }

    public EnumSpecs getEnumSpecs() {
        return enumSpecs;
    }

    public FloatSpecs getFloatSpecs() {
        return floatSpecs;
    }

    public IntSpecs getIntSpecs() {
        return intSpecs;
    }

    public StructSpecs getStructSpecs() {
        return structSpecs;
    }

    public TextSpecs getTextSpecs() {
        return textSpecs;
    }

    public String getType() {
        return type;
    }

    public void setArraySpecs(ArraySpecs arraySpecs) {
        this.arraySpecs = arraySpecs;
    }

    public void setBoolSpecs(BoolSpecs boolSpecs) {
        this.boolSpecs = boolSpecs;
    }

    public void setDateSpecs(DateSpecs dateSpecs) {
        this.dateSpecs = dateSpecs;
    }

    public void setDoubleSpecs(DoubleSpecs doubleSpecs) {
        this.doubleSpecs = doubleSpecs;
    }

    public void setEnumSpecs(EnumSpecs enumSpecs) {
        this.enumSpecs = enumSpecs;
    }

    public void setFloatSpecs(FloatSpecs floatSpecs) {
        this.floatSpecs = floatSpecs;
    }

    public void setIntSpecs(IntSpecs intSpecs) {
        this.intSpecs = intSpecs;
    }

    public void setStructSpecs(StructSpecs structSpecs) {
        this.structSpecs = structSpecs;
    }

    public void setTextSpecs(TextSpecs textSpecs) {
        this.textSpecs = textSpecs;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 当物模型的数据类型为Array时候的规格
     */
    @TargetJsonORM
    public static class ArraySpecs {
        private static final String TAG = "ArraySpecific";

        /**
         * Read directly by Gson; it stays 0 when the key is absent.
         */
        @SerializedName("size")
        private int size;
        /**
         * Element type of the array. It is built by hand because it is itself a full dataType
         * object that may carry nested specs.
         */
        @IgnoreJsonORM
        private DataType item;

        /**
         * Example: {"size":10,"item":{"type":"struct","specs":[...]}} gives size 10 and an item
         * DataType whose StructSpecs lists the struct's members. Gson fills size first, and the
         * item is parsed separately afterwards.
         */
        public static ArraySpecs parse(Gson gson, JsonObject specsObject){
            ArraySpecs specs = gson.fromJson(specsObject, ArraySpecs.class);

            JsonElement itemElement = specsObject.get("item");
            // A missing, null or non-object item leaves item null and is only logged.
            if (itemElement != null && itemElement.isJsonObject()) {
                specs.setItem(DataType.parseOptional(gson, itemElement.getAsJsonObject(), true));
            } else {
                Log.w(TAG, "parse failed. json element of 'item' is null or json null");
            }

            return specs;
        }

        public DataType getItem() {
            return item;
        }

        public int getSize() {
            return size;
        }

        public void setItem(DataType item) {
            this.item = item;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }

    /**
     * 当物模型的数据类型为bool时候的规格
     */
    @IgnoreJsonORM
    public static class BoolSpecs {
        /**
         * Maps each raw JSON key to its label. It is created empty in the constructor, so it is
         * never null even when specs has no members.
         */
        @IgnoreJsonORM
        private Map<String, String> values;//bool型数据的取值范围.

        public BoolSpecs() {
            values = new ArrayMap<String, String>();
        }

        /**
         * Built by hand rather than by Gson because the keys are data values, not field names.
         * Example: {"0":"off","1":"on"} yields the entries 0→off and 1→on. Each value is read with
         * getAsString, so string and number values both become text.
         */
        public static BoolSpecs parse(Gson gson, JsonObject specsObject) {
            BoolSpecs specs = new BoolSpecs();

            Set<Map.Entry<String, JsonElement>> members = specsObject.entrySet();
            for (Map.Entry<String, JsonElement> valueItem : members) {
                specs.getValues().put(valueItem.getKey(), valueItem.getValue().getAsString());
            }

            return specs;
        }

        //bool型数据的取值范围.
        public Map<String, String> getValues() {
            return values;
        }
    }

    /**
     * 当物模型的数据类型为Date(日期型)时候的规格
     * 目前无此类型的规格信息
     */
    @TargetJsonORM
    public static class DateSpecs {
        /**
         * Ignores specsObject and returns an empty instance, so a date type still gets a non-null
         * DateSpecs whenever its specs is a JSON object.
         */
        public static DateSpecs parse(Gson gson, JsonObject specsObject) {
            return new DateSpecs();
        }
    }

    /**
     * 当物模型的数据类型为Double(双精度浮点型)时候的规格
     */
    @TargetJsonORM
    public static class DoubleSpecs {
        /**
         * Gson does not read these three numeric fields. parse fills them from the RangeSpecs
         * strings and leaves 0.0 for any missing key.
         */
        @IgnoreJsonORM
        private double maximum;//最大值
        @IgnoreJsonORM
        private double minimum;//最小值
        @IgnoreJsonORM
        private double step;//步长
        @SerializedName("unit")
        private String unit;//单位
        @SerializedName("unitName")
        private String unitName;//单位名称

        /**
         * Goes through RangeSpecs so that min, max and step may arrive as JSON strings or numbers.
         * Each present value is then converted with Double.valueOf, which throws
         * NumberFormatException for non-numeric text. Example:
         * {"min":"-20","max":60.5,"step":"0.5","unit":"m"} gives minimum -20.0, maximum 60.5, step
         * 0.5 and unit m.
         */
        public static DoubleSpecs parse(Gson gson, JsonObject specsObject) {
            RangeSpecs rangeSpecs = gson.fromJson(specsObject, RangeSpecs.class);
            DoubleSpecs specs = new DoubleSpecs();
            specs.setUnit(rangeSpecs.getUnit());
            specs.setUnitName(rangeSpecs.getUnitName());
            // Each value is null-checked first, because valueOf cannot take null; an absent key
            // keeps the 0.0 default.
            if (rangeSpecs.getStep() != null) {
                specs.setStep(Double.valueOf(rangeSpecs.getStep()));
            }
            if (rangeSpecs.getMinimum() != null) {
                specs.setMinimum(Double.valueOf(rangeSpecs.getMinimum()));
            }
            if (rangeSpecs.getMaximum() != null) {
                specs.setMaximum(Double.valueOf(rangeSpecs.getMaximum()));
            }
            return specs;
        }

        public double getMinimum() {
            return minimum;
        }

        public double getMaximum() {
            return maximum;
        }

        public double getStep() {
            return step;
        }

        public String getUnit() {
            return unit;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setMinimum(double minimum) {
            this.minimum = minimum;
        }

        public void setMaximum(double maximum) {
            this.maximum = maximum;
        }

        public void setStep(double step) {
            this.step = step;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }
    }

    /**
     * 当物模型的数据类型为Float(单精度浮点型)时候的规格
     */
    @TargetJsonORM
    public static class FloatSpecs {
        /**
         * Filled by parse from the RangeSpecs strings; missing min, max or step leave 0.0f.
         */
        @IgnoreJsonORM
        private float maximum;//最大值
        @IgnoreJsonORM
        private float minimum;//最小值
        @IgnoreJsonORM
        private float step;//步长
        @SerializedName("unit")
        private String unit;//单位
        @SerializedName("unitName")
        private String unitName;//单位名称

        /**
         * Same steps as DoubleSpecs.parse, but Float.valueOf rounds each value to single
         * precision, so "0.1" becomes the nearest float to 0.1.
         */
        public static FloatSpecs parse(Gson gson, JsonObject specsObject) {
            RangeSpecs rangeSpecs = gson.fromJson(specsObject, RangeSpecs.class);
            FloatSpecs specs = new FloatSpecs();
            specs.setUnit(rangeSpecs.getUnit());
            specs.setUnitName(rangeSpecs.getUnitName());
            if (rangeSpecs.getStep() != null) {
                specs.setStep(Float.valueOf(rangeSpecs.getStep()));
            }
            if (rangeSpecs.getMinimum() != null) {
                specs.setMinimum(Float.valueOf(rangeSpecs.getMinimum()));
            }
            if (rangeSpecs.getMaximum() != null) {
                specs.setMaximum(Float.valueOf(rangeSpecs.getMaximum()));
            }
            return specs;
        }

        public float getMinimum() {
            return minimum;
        }

        public float getMaximum() {
            return maximum;
        }

        public float getStep() {
            return step;
        }

        public String getUnit() {
            return unit;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setMinimum(float minimum) {
            this.minimum = minimum;
        }

        public void setMaximum(float maximum) {
            this.maximum = maximum;
        }

        public void setStep(float step) {
            this.step = step;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }
    }

    /**
     * 当物模型的数据类型为Integer(整型)时候的规格
     */
    @IgnoreJsonORM
    public static class IntSpecs {
        /**
         * All five fields are set by parse from RangeSpecs, including unit and unitName; a missing
         * min, max or step leaves 0.
         */
        @IgnoreJsonORM
        private int maximum;//最大值
        @IgnoreJsonORM
        private int minimum;//最小值
        @IgnoreJsonORM
        private int step;//步长
        @IgnoreJsonORM
        private String unit;//单位
        @IgnoreJsonORM
        private String unitName;//单位名称

        /**
         * Integer.valueOf accepts only whole-number text, so "1.5" or "1e3" throws
         * NumberFormatException. The boxed result is unboxed into the int setters.
         */
        public static IntSpecs parse(Gson gson, JsonObject specsObject) {
            RangeSpecs rangeSpecs = gson.fromJson(specsObject, RangeSpecs.class);
            IntSpecs specs = new IntSpecs();
            specs.setUnit(rangeSpecs.getUnit());
            specs.setUnitName(rangeSpecs.getUnitName());
            if (rangeSpecs.getStep() != null) {
                specs.setStep(Integer.valueOf(rangeSpecs.getStep()));
            }
            if (rangeSpecs.getMinimum() != null) {
                specs.setMinimum(Integer.valueOf(rangeSpecs.getMinimum()));
            }
            if (rangeSpecs.getMaximum() != null) {
                specs.setMaximum(Integer.valueOf(rangeSpecs.getMaximum()));
            }
            return specs;
        }

        public int getMinimum() {
            return minimum;
        }

        public int getMaximum() {
            return maximum;
        }

        public int getStep() {
            return step;
        }

        public String getUnit() {
            return unit;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setMinimum(int minimum) {
            this.minimum = minimum;
        }

        public void setMaximum(int maximum) {
            this.maximum = maximum;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }
    }

    /**
     * 当物模型的数据类型为Float(浮点型), Double(双精度浮点型), Int(整型)时候的规格
     *
     * 此类只是为了获取json字符串中各个字段
     */
    @TargetJsonORM
    public static class RangeSpecs {
        /**
         * min, max and step are held as String so that one Gson-mapped class can serve int, float
         * and double specs; each caller then applies its own valueOf conversion.
         */
        @SerializedName("min")
        private String minimum;
        @SerializedName("max")
        private String maximum;
        @SerializedName("step")
        private String step;
        @SerializedName("unit")
        private String unit;//单位
        @SerializedName("unitName")
        private String unitName;//单位名称

        public String getMaximum() {
            return maximum;
        }

        public String getMinimum() {
            return minimum;
        }

        public String getStep() {
            return step;
        }

        public String getUnit() {
            return unit;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setMaximum(String maximum) {
            this.maximum = maximum;
        }

        public void setMinimum(String minimum) {
            this.minimum = minimum;
        }

        public void setStep(String step) {
            this.step = step;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }
    }

    /**
     * 当物模型的数据类型为Struct(结构体)时候的规格
     */
    @IgnoreJsonORM
    public static class StructSpecs {
        private static final String TAG = "StructSpecific";

        /**
         * Starts empty and non-null, so a struct with no members, or one whose elements are all
         * skipped, still yields an empty list.
         */
        @IgnoreJsonORM
        private List<Field2> fields = new ArrayList<>();//物模型的子属性. Struct的类型相当于一个子物模型

        /**
         * Keeps member order from the array. Non-object elements are logged and dropped, so a list
         * position can be lower than the array index it came from. Each member goes through
         * Field2.parse, which parses that member's own dataType and can recurse into further
         * structs or arrays.
         */
        public static StructSpecs parse(Gson gson, JsonArray specsArray) {
            StructSpecs specs = new StructSpecs();

            int arraySize   = specsArray.size();
            for (int i = 0; i < arraySize; i++) {
                JsonElement child = specsArray.get(i);
                if (child.isJsonObject()) {
                    specs.getFields().add(Field2.parse(gson, child.getAsJsonObject()));
                } else {
                    Log.w(TAG, "parse specsArray child["+i+"] is not an json object");
                }
            }
            return specs;
        }

        public List<Field2> getFields() {
            return fields;
        }

        public void setFields(List<Field2> fields) {
            this.fields = fields;
        }
    }

    /**
     * 当物模型的数据类型为Text(字符串)时候的规格.
     */
    @TargetJsonORM
    public static class TextSpecs {
        /**
         * Kept as text exactly as Gson reads it; a numeric JSON length such as 255 becomes "255".
         */
        @SerializedName("length")
        private String length;//字符串长度

        /**
         * Plain Gson mapping: only the 'length' key is read, and any other keys in specs are
         * ignored.
         */
        public static TextSpecs parse(Gson gson, JsonObject specsObject) {
            return gson.fromJson(specsObject, TextSpecs.class);
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }
    }

    /**
     * 当物模型的数据类型为Enum(枚举)时候的规格
     */
    @IgnoreJsonORM
    public static class EnumSpecs {
        /**
         * The key is the enum value as text and the value is its label. It is created in the
         * constructor, so it is never null.
         */
        @IgnoreJsonORM
        private Map<String, String> values;//任意个状态对

        public EnumSpecs() {
            values = new ArrayMap<>();
        }

        /**
         * Copies entries the same way as BoolSpecs.parse: every member becomes one entry via
         * getAsString, for example {"0":"low","1":"high"}. The ArrayMap's iteration order is not
         * tied to the JSON order, so a consumer that needs an order must sort the entries, as
         * VideoQualityParser does.
         */
        public static EnumSpecs parse(Gson gson, JsonObject specsObject) {
            EnumSpecs specs = new EnumSpecs();

            Set<Map.Entry<String, JsonElement>> members = specsObject.entrySet();
            for (Map.Entry<String, JsonElement> valueItem : members) {
                specs.getValues().put(valueItem.getKey(), valueItem.getValue().getAsString());
            }

            return specs;
        }

        public Map<String, String> getValues() {
            return values;
        }
    }
}
