/*
 * Maps a JSON object of property items onto the typed property-holder fields of subclass instances
 * through reflection. A subclass overrides ensureFieldInfoList to register entries of JSON key,
 * holder class and value class, then calls this base version. parseFields, updateFromJson and
 * parseField each call ensureFieldInfoList first and then send entries through parseFieldInfo to
 * setValueItem. setValueItem finds the field by annotation name across the class hierarchy, checks
 * its declared type and picks a setter by value class. Each item is expected as an object with a
 * numeric "time" and a "value". fillPredictValue copies still-null registered fields from another
 * instance, and checkPrediction logs serialized fields that are still null.
 */
package com.zennetra.picamera.data.capacity;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.annotation.FieldName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.copier.CopyActionHelper;
import com.zennetra.picamera.query.app.DoubleProperty;
import com.zennetra.picamera.query.app.FloatProperty;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.query.app.LongProperty;
import com.zennetra.picamera.query.app.PropertyBase;
import com.zennetra.picamera.utils.JsonOrmExclusionStrategy;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class BasePropertyValue {
    private static final String TAG = "BasePropertyValue";

    /**
     * Written only through setTimestamp; the parse methods here read each item's "time" into
     * locals or holders, never into this field.
     */
    @AutoCopyAction
    // 信息更新时间戳
    private long timestamp;

    /////////////////////////////////// ORM ///////////////////////////////////

    @IgnoreJsonORM
    private CopyActionHelper copier = null;

    /**
     * Per-instance registry of parseable entries, filled on first use by the subclass override of
     * ensureFieldInfoList; the copy-on-write list lets the parse loops iterate a snapshot while
     * addFieldInfo appends, and the list object itself is the lock that registration runs under.
     */
    @IgnoreJsonORM
    protected final List<JsonFieldInfo> fieldInfoList = new CopyOnWriteArrayList<>();

    /**
     * Only the base ensureFieldInfoList() sets this, after a subclass has registered its entries.
     * The subclass overrides check it first so registration runs once per instance.
     */
    @IgnoreJsonORM
    protected boolean fieldInfoListReady = false;

    /**
     * Used to deserialize whole item objects into holder classes and, on the object path, the
     * inner value; fields that are final or static, or that the exclusion strategy filters, are
     * skipped.
     */
    @IgnoreJsonORM
    private Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC)
            .setExclusionStrategies(new JsonOrmExclusionStrategy("SkyIPCPropertyValue::setValueItem()"))
            .create();

    // 字段类型检查2
    private static boolean checkFieldType(Field field, Class<?> expectFieldClass) {
        // The comparison is exact class identity, so a field typed as a subclass or superclass of
        // the expected class fails; a field declared GenericProperty<DeviceInfo2> has erased type
        // GenericProperty and so matches a GenericProperty.class registration.
        if (field.getType() != expectFieldClass) {
            SerializedName serializedName = field.getAnnotation(SerializedName.class);
            String serializedNameStr = "";
            if (serializedName != null) {
                serializedNameStr = serializedName.value();
            }

            AppLog.info(TAG, "checkFieldType() failed. field of '" + field.getName()
                    + "' class not match. , field serializedName: " + serializedNameStr
                    + ", field.getType: " + field.getType().getName()
                    + ", fieldClass: " + expectFieldClass.getName());

            return false;
        }

        return true;
    }

    /**
     * Searches only the fields declared by this one class and matches by annotation value, not by
     * Java name; the match is made accessible before it is returned, and null means no match.
     */
    protected static Field findFieldInClass(Class<?> fieldClass, String fieldName) {
        for (Field field : fieldClass.getDeclaredFields()) {
            if (matchesFieldName(field, fieldName)) {
                field.setAccessible(true);
                return field;
            }
        }

        return null;
    }

    /**
     * Walks from the runtime class up to, but not into, Object; the first match wins, so a
     * subclass field hides a superclass field with the same annotation name.
     */
    protected static Field findFieldInHierarchy(Object obj, String fieldName) {
        Class<?> clazz = obj.getClass();

        while (clazz != Object.class) {
            Field field = findFieldInClass(clazz, fieldName);
            if (field != null) {
                return field;
            }

            clazz = clazz.getSuperclass();
        }

        return null;
    }

    /**
     * A name match whose type is wrong is logged and skipped, and the search goes on in the
     * superclass, so a correctly typed field higher up can still be found.
     */
    protected static Field findTypedFieldInHierarchy(Object obj, String fieldName, Class<?> expectedFieldType) {
        Class<?> clazz = obj.getClass();

        while (clazz != Object.class) {
            Field field = findFieldInClass(clazz, fieldName);
            if (field != null && checkFieldType(field, expectedFieldType)) {
                return field;
            }

            clazz = clazz.getSuperclass();
        }

        return null;
    }

    protected static boolean matchesFieldName(Field field, String name) {
        Annotation[] annotations = field.getAnnotations();

        for (Annotation annotation : annotations) {
            if (annotation instanceof SerializedName) {
                SerializedName serializedName = (SerializedName) annotation;
                if (TextUtils.equals(serializedName.value(), name)) {
                    return true;
                }
            } else if (annotation instanceof FieldName) {
                FieldName fieldName = (FieldName) annotation;
                if (TextUtils.equals(fieldName.value(), name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only a numeric "value" is accepted; the whole item object, time included, is then handed to
     * Gson, so the holder's own field mapping decides which keys it takes.
     */
    private boolean setValueItemOfDouble(Field field, JsonObject itemObject, JsonElement valueElement) {
        if (valueElement.isJsonPrimitive() && valueElement.getAsJsonPrimitive().isNumber()) {
            DoubleProperty doubleProperty = gson.fromJson(itemObject, DoubleProperty.class);
            try {
                field.set(this, doubleProperty);
                return true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return false;
            }
        }

        AppLog.info(TAG, "setValueItemOfDouble failed. json field of 'value' is not number. itemObject: "
                + itemObject.toString());

        return false;
    }

    /**
     * Same path as the double setter, building a FloatProperty from the whole item object.
     */
    private boolean setValueItemOfFloat(Field field, JsonObject itemObject, JsonElement valueElement) {
        if (valueElement.isJsonPrimitive() && valueElement.getAsJsonPrimitive().isNumber()) {
            FloatProperty floatProperty = gson.fromJson(itemObject, FloatProperty.class);
            try {
                field.set(this, floatProperty);
                return true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return false;
            }
        }

        AppLog.info(TAG, "setValueItemOfFloat failed. json field of 'value' is not number. itemObject: "
                + itemObject.toString());

        return false;
    }

    /**
     * Same path as the double setter, building an IntProperty from the whole item object.
     */
    private boolean setValueItemOfInt(Field field, JsonObject itemObject, JsonElement valueElement) {
        if (valueElement.isJsonPrimitive() && valueElement.getAsJsonPrimitive().isNumber()) {
            IntProperty intProperty = gson.fromJson(itemObject, IntProperty.class);
            try {
                field.set(this, intProperty);
                return true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return false;
            }
        }

        AppLog.info(TAG, "setValueItemOfInt failed. json field of 'value' is not number. itemObject: "
                + itemObject.toString());

        return false;
    }

    /**
     * Same path as the double setter, building a LongProperty from the whole item object.
     */
    private boolean setValueItemOfLong(Field field, JsonObject itemObject, JsonElement valueElement) {
        if (valueElement.isJsonPrimitive() && valueElement.getAsJsonPrimitive().isNumber()) {
            LongProperty longProperty = gson.fromJson(itemObject, LongProperty.class);
            try {
                field.set(this, longProperty);
                return true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return false;
            }
        }

        AppLog.info(TAG, "setValueItemOfLong failed. json field of 'value' is not number. itemObject: "
                + itemObject.toString());

        return false;
    }

    /**
     * Fills a holder in two steps: the item object becomes an instance of fieldClass, then "value"
     * is read again as genericClass and written into the holder's own value field. For DeviceInfo
     * the registration gives GenericProperty and DeviceInfo2; the raw class gives Gson no type
     * argument, so the inner object is deserialized separately.
     */
    private boolean setValueItemOfObject(Gson gson,
                                         @NonNull Field field,
                                         @NonNull Class<?> fieldClass,
                                         @NonNull Class<?> genericClass,
                                         @NonNull JsonObject itemObject,
                                         @NonNull JsonElement valueElement) {
        Object objOfField = gson.fromJson(itemObject, fieldClass);

        if (objOfField == null) {
            AppLog.info(TAG, "setItemValueOfObject failed. new instance of "
                    + fieldClass.getName() + " failed. itemObject: " + itemObject.toString());
            return false;
        }

        try {
            // The holder is stored before the value checks below, so a later false return leaves
            // the new holder in the field.
            field.set(this, objOfField);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }

        // A JSON null value is rejected on this path, unlike the string path, which accepts it.
        if (valueElement.isJsonNull()) {
            AppLog.info(TAG, "setItemValueOfObject failed. valueElement is JsonNull "
                    + fieldClass.getName() + " failed. itemObject: " + itemObject.toString());
            return false;
        }

        Object objOfValue = gson.fromJson(valueElement, genericClass);

        if (objOfValue == null) {
            AppLog.info(TAG, "setItemValueOfObject failed. new value object failed. itemObject: "
                    + itemObject.toString());
            return false;
        }

        // Looks only at fields declared directly by the holder class, so that class must itself
        // declare a field annotated with the name "value".
        Field valueField = findFieldInClass(fieldClass, "value");
        if (valueField != null) {
            try {
                valueField.set(objOfField, objOfValue);
                return true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            AppLog.info(TAG, "setItemValueOfObject failed. find field of 'value' failed., itemFieldClass: "
                    + fieldClass.getName()
                    + ", valueClass: " + genericClass.getName()
                    + ", itemObject: " + itemObject.toString());
            return false;
        }
    }

    /**
     * Builds the holder directly rather than through Gson, using the timestamp parsed from "time".
     * A JSON null yields a holder whose value is null and returns true; a JSON string is stored as
     * is; numbers, booleans, arrays and objects are rejected.
     */
    private boolean setValueItemOfString(Field field, JsonObject itemObject, JsonElement valueElement, long timestamp) {
        if (valueElement.isJsonNull()) {
            @SuppressWarnings("unchecked")
            GenericProperty<String> prop = new GenericProperty();
            prop.setTimestamp(timestamp);
            prop.setValue(null);
            try {
                field.set(this, prop);
                return true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            return false;
        } else if (valueElement.isJsonPrimitive() && valueElement.getAsJsonPrimitive().isString()) {
            @SuppressWarnings("unchecked")
            GenericProperty<String> prop = new GenericProperty<>();
            prop.setTimestamp(timestamp);
            prop.setValue(valueElement.getAsString());
            try {
                field.set(this, prop);
                return true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return false;
            }
        }

        AppLog.info(TAG, "setValueItemOfString failed. json field of 'value' is not number. itemObject: "
                + itemObject.toString());

        return false;
    }

    /**
     * Used by fillPredictValue for one registered entry: an existing non-null value in this object
     * is kept and counts as success, and only a null field is filled with the other instance's
     * value. Reading the field from predictPropertyValue works because the caller has checked that
     * it is an instance of this runtime class.
     */
    @SuppressWarnings("unchecked")
    private boolean setJsonFieldItem(BasePropertyValue predictPropertyValue,
                                     JsonFieldInfo fieldInfo) {
        String fieldName = fieldInfo.getFieldName();
        Class<?> expectFieldClass = fieldInfo.getItemClass();

        Field field = findTypedFieldInHierarchy(this, fieldName, expectFieldClass);
        if (field == null) {
            AppLog.info(TAG, "setJsonFieldItem failed. find field of '" + fieldName
                    + "' failed. fieldClass: " + expectFieldClass.getName());
            return false;
        }

        try {
            Object curItem = field.get(this);
            if (curItem != null) {
                return true;
            }

            Object predictItemValue = field.get(predictPropertyValue);
            if (predictItemValue == null) {
                AppLog.info(TAG, "setJsonFieldItem failed. predictItemValue: null. field name:" + fieldName);
                return false;
            }

            field.set(this, predictItemValue);

            AppLog.error(TAG, "setJsonFieldItem field name: " + fieldName + " is null. So we set it from predictPropertyValue.");

            return true;
        } catch (IllegalAccessException e) {
            AppLog.info(TAG, "setJsonFieldItem failed. IllegalAccessException. field name: " + fieldName
                    + ", exception message: " + e.getMessage());

            e.printStackTrace();
            return false;
        }
    }

    // 设置属性的字段值
    private boolean setValueItem(@NonNull JsonObject dataObject,
                                 @NonNull String fieldName,
                                 @NonNull Class<?> fieldClass,
                                 @NonNull Class<?> genericClass) {
        // Reads dataObject[fieldName]; the item must be an object with a numeric "time" and a
        // "value" key, and a JSON null value still passes this stage.
        JsonElement itemElement = dataObject.get(fieldName);
        if (itemElement == null) {
            AppLog.info(TAG, "setValueItem failed. Not found json element of '"
                    + fieldName + "' from dataObject");
            // 找不到的时候，我们也返回true
            return true;
        }

        if (!itemElement.isJsonObject()) {
            AppLog.info(TAG, "setValueItem failed. json element of '"
                    + fieldName + "' is not an json object. itemElement: "
                    + itemElement.toString());
            return false;
        }

        JsonObject itemObject = itemElement.getAsJsonObject();

        JsonElement timeElement = itemObject.get("time");
        if (timeElement == null
                || !timeElement.isJsonPrimitive()
                || !timeElement.getAsJsonPrimitive().isNumber()) {
            AppLog.info(TAG, "setValueItem failed. json element of '"
                    + fieldName + "' has not sub item of 'value' or is not number. itemElement: "
                    + itemElement.toString());
            return false;
        }

        // Only the string path uses this timestamp; the other paths take time from the holder's
        // own Gson mapping.
        long timestamp = timeElement.getAsLong();

        JsonElement valueElement = itemObject.get("value");
        if (valueElement == null) {
            AppLog.info(TAG, "setValueItem failed. not found json field of 'value' itemObject: "
                    + itemObject.toString());
            return false;
        }

        // The type check uses the holder class, not the value class.
        Field field = findTypedFieldInHierarchy(this, fieldName, fieldClass);
        if (field == null) {
            AppLog.info(TAG, "setValueItem failed. find field of '" + fieldName + "' failed. fieldClass: " + fieldClass.getName());
            return false;
        }

        field.setAccessible(true);

        // The comparisons are against primitive class objects, so an entry registered with
        // Integer.class instead of int.class falls through to setValueItemOfObject. Example:
        // {"AlarmSwitch":{"time":5,"value":1}} with int.class takes the int path and stores an
        // IntProperty.
        if (int.class == genericClass) {
            return setValueItemOfInt(field, itemObject, valueElement);
        } else if (long.class == genericClass) {
            return setValueItemOfLong(field, itemObject, valueElement);
        } else if (float.class == genericClass) {
            return setValueItemOfFloat(field, itemObject, valueElement);
        } else if (double.class == genericClass) {
            return setValueItemOfDouble(field, itemObject, valueElement);
        } else if (String.class == genericClass) {
            return setValueItemOfString(field, itemObject, valueElement, timestamp);
        }

        return setValueItemOfObject(gson, field, fieldClass, genericClass, itemObject, valueElement);
    }

    ///////////////////////////// AbstractProperty Manage Method //////////////////////////////

    /**
     * 将信息类的子对象全部定义拷贝一遍。
     */
    @Deprecated
    public synchronized void copyFrom(@NonNull BasePropertyValue source) {
        // Created on first use for the runtime class; the method is synchronized on this, so two
        // callers cannot both create a copier.
        if (copier == null) {
            copier = new CopyActionHelper(getClass());
        }

        copier.copy(this, source);
    }

    /**
     * Registers nothing itself and only sets the ready flag. Subclass overrides register their
     * entries and call this last, so the flag turns true only after the list is filled; on a plain
     * BasePropertyValue the parse methods iterate an empty list.
     */
    protected void ensureFieldInfoList() {
        synchronized (fieldInfoList) {
            fieldInfoListReady = true;
        }
    }

    // 将参数 predictPropertyValue，填充到this对象
    public boolean fillPredictValue(@NonNull BasePropertyValue predictPropertyValue) {
        // Guards against null despite the annotation, returning false instead of throwing.
        if (predictPropertyValue == null) {
            AppLog.info(TAG, "fillPredictValue invalid argument predictValue: null");
            return false;
        }

        // 注意：这里获取的是getClass，而不是BaseIPCPropertyValue.class。
        // （this是BaseIPCPropertyValue的子类对象，predictPropertyValue是BaseIPCPropertyValue子类对象。）
        if (!(getClass().isInstance(predictPropertyValue))) {
            // Reached when the other object is neither this runtime class nor a subclass of it;
            // for example, an IPCPropertyValue passed to a JCOIPCPropertyValue is rejected, while
            // the reverse passes.
            AppLog.info(TAG, "fillPredictValue predictValue is not match current class."
                    + " current class: " + getClass().getName()
                    + ", predictValue class: " + predictPropertyValue.getClass().getName());
            return false;
        }

        ensureFieldInfoList();

        // Per-entry failures are only logged, so the result is true whenever the class check
        // passed.
        for (JsonFieldInfo fieldInfo : fieldInfoList) {
            if (!setJsonFieldItem(predictPropertyValue, fieldInfo)) {
                AppLog.error(TAG, "fillPredictValue setJsonFieldItem failed. field name: " + fieldInfo.getFieldName());
            }
        }

        return true;
    }

    /**
     * Duplicate names are ignored with a warning even if their classes differ, so the first
     * registration of a name wins; the builder throws an Error if any argument is null.
     */
    protected final synchronized void addFieldInfo(@NonNull String fieldName,
                                                   @NonNull Class<?> itemType,
                                                   @NonNull Class<?> valueType) {
        JsonFieldInfo existingFieldInfo = null;
        for (JsonFieldInfo fieldInfo1 : fieldInfoList) {
            if (TextUtils.equals(fieldInfo1.getFieldName(), fieldName)) {
                existingFieldInfo = fieldInfo1;
                break;
            }
        }

        if (existingFieldInfo != null) {
            AppLog.warn(TAG, "appFieldInfoList() fieldName: " + fieldName
                    + " already exits in subclass, we don't need to add it again."
                    + " old itemClass: " + existingFieldInfo.getItemClass().getName()
                    + ", old valueClass: " + existingFieldInfo.getValueClass().getName()
                    + ", input itemClass: " + itemType.getName()
                    + ", input valueClass: " + valueType.getName());
            return;
        }

        JsonFieldInfo fieldInfo = new JsonFieldInfo.JsonFieldInfoBuilder()
                .setFieldName(fieldName)
                .setItemType(itemType)
                .setValueType(valueType)
                .build();
        fieldInfoList.add(fieldInfo);
    }

    /**
     * Linear search by exact name; null means the key was never registered.
     */
    protected synchronized JsonFieldInfo findFieldInfo(String fieldName) {
        for (JsonFieldInfo fieldInfo : fieldInfoList) {
            if (TextUtils.equals(fieldName, fieldInfo.getFieldName())) {
                return fieldInfo;
            }
        }

        return null;
    }

    public void checkPrediction(@NonNull String sixChannelUUIDAndProductID) throws PropertyValueException {
        if (TextUtils.isEmpty(sixChannelUUIDAndProductID)) {
            AppLog.warn(TAG, "checkingPrediction failed. assetPath is empty");
            return;
        }

        Set<String> uniqueJsonNameSet = new TreeSet<>();

        List<String> undefineJsonNameList = new ArrayList<>();
        List<String> warnInfoList = new ArrayList<>();
        Class<?> clazz = getClass();
        try {
            while (Object.class != clazz) {
                for (Field field : clazz.getDeclaredFields()) {
                    SerializedName serializedName = field.getAnnotation(SerializedName.class);
                    if (serializedName == null) {
                        continue;
                    }

                    String serializedNameString = "";
                    if (!TextUtils.isEmpty(serializedName.value())) {
                        serializedNameString = serializedName.value();
                    }

                    // A name already seen lower in the hierarchy is skipped, so when names repeat,
                    // only the subclass-most field is checked.
                    if (uniqueJsonNameSet.contains(serializedName.value())) {

                        continue;
                    }

                    uniqueJsonNameSet.add(serializedName.value());
                    field.setAccessible(true);
                    if (field.get(this) == null) {
                        String warningInfo = "checkingPrediction. undefine value of" + " field: '"
                                + serializedName.value() + "' in class: '" + clazz.getName()
                                + "' is not initialized. Please define the default device iot property in asset file"
                                + " of '" + sixChannelUUIDAndProductID + "'" + " or you maybe forget register json parse in"
                                + " BasePropertyValue#ensureFieldInfoList()";
                        warnInfoList.add(warningInfo);
                        undefineJsonNameList.add(serializedName.value());
                    }
                }

                clazz = clazz.getSuperclass();
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            // Running in finally means warnings gathered before an access failure are still
            // logged.
            for (String warnInfo : warnInfoList) {
                AppLog.warn(TAG, warnInfo);
            }
        }
    }

    /**
     * Looks up by annotation name without a type check; the result is null when no field matches,
     * when its value is null, or when the value is not a PropertyBase.
     */
    public PropertyBase getItemByName(String fieldName) {
        Field field = findFieldInHierarchy(this, fieldName);
        if (field == null) {
            return null;
        }

        try {
            Object obj = field.get(this);
            if (obj instanceof PropertyBase) {
                return (PropertyBase) obj;
            }
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 全量更新信息属性值
    public boolean parseFields(JsonObject dataObject) {
        // Full update over every registered entry; a key missing from dataObject counts as
        // success, and one failing entry makes the result false without stopping the rest.
        ensureFieldInfoList();

        boolean retValue = true;

        for (JsonFieldInfo fieldInfo : fieldInfoList) {
            if (!parseFieldInfo(dataObject, fieldInfo)) {
                AppLog.warn(TAG, "parse field failed. fieldInfo --> " + fieldInfo.toString());
                retValue = false;
            }
        }

        return retValue;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    // json to java
    protected boolean parseFieldInfo(@NonNull JsonObject dataObject,
                                     @NonNull JsonFieldInfo fieldInfo) {
        // The single route from all three parse entry points to setValueItem, and the hook a
        // subclass can override to change how one entry is parsed.
        return setValueItem(dataObject,
                fieldInfo.getFieldName(),
                fieldInfo.getItemClass(),
                fieldInfo.getValueClass());
    }

    // 更新单项IoT属性
    public synchronized boolean updateFromJson(JsonObject dataObject) {
        // Driven by the keys in dataObject rather than by the registry, so an unregistered key or
        // a non-object value makes the result false while the other keys are still processed.
        ensureFieldInfoList();

        boolean retValue = true;

        for (Map.Entry<String, JsonElement> e : dataObject.entrySet()) {
            JsonFieldInfo fieldInfo = findFieldInfo(e.getKey());
            if (fieldInfo != null && e.getValue().isJsonObject()) {
                // The whole dataObject is passed, but setValueItem reads only this entry's key
                // from it.
                if (!parseFieldInfo(dataObject, fieldInfo)) {
                    retValue = false;
                }
            } else {
                String errInfo = fieldInfo != null
                        ? "update failed. e.getValue is not json object field: "
                        + e.getKey()
                        + ", value: " + e.getValue().toString()
                        : "update faield. find JsonFieldInfo of " + e.getKey() + " failed.";

                Log.w(TAG, errInfo);

                retValue = false;
            }
        }

        return retValue;
    }

    /**
     * 更新字段
     */
    public synchronized boolean parseField(String serivceId, JsonObject dataObject) {
        ensureFieldInfoList();

        // Parses only the given key; an unregistered key returns false, and a registered key
        // absent from dataObject returns true.
        JsonFieldInfo fieldInfo = findFieldInfo(serivceId);
        if (fieldInfo != null) {
            return parseFieldInfo(dataObject, fieldInfo);
        }

        return false;
    }

    /////////////////////////////// JsonFieldInfo ///////////////////////////////

    @IgnoreJsonORM
    protected static class JsonFieldInfo {
        /**
         * itemClass must equal the declared field type exactly, and valueClass selects the setter
         * path in setValueItem.
         */
        private String fieldName;
        private Class<?> itemClass;
        private Class<?> valueClass;

        @IgnoreJsonORM
        public static class JsonFieldInfoBuilder {
            /**
             * Every setter writes into this one instance, and build returns that same object each
             * time it is called.
             */
            private JsonFieldInfo fieldInfo = new JsonFieldInfo();

            /**
             * All three parts are required; a missing one throws an Error rather than an
             * Exception.
             */
            public JsonFieldInfo build() {
                if (fieldInfo.fieldName == null) {
                    throw new Error("JsonFieldInfo.Builder must be setFieldName");
                }

                if (fieldInfo.itemClass == null) {
                    throw new Error("JsonFieldInfo.Builder must be setItemType");
                }

                if (fieldInfo.valueClass == null) {
                    throw new Error("JsonFieldInfo.Builder must be setValueType");
                }

                return fieldInfo;
            }

            public JsonFieldInfoBuilder setFieldName(String fieldName) {
                fieldInfo.fieldName = fieldName;
                return this;
            }

            public JsonFieldInfoBuilder setItemType(Class<?> itemType) {
                fieldInfo.itemClass = itemType;
                return this;
            }

            public JsonFieldInfoBuilder setValueType(Class<?> valueType) {
                fieldInfo.valueClass = valueType;
                return this;
            }
        }

        public String getFieldName() {
            return fieldName;
        }

        public Class<?> getItemClass() {
            return itemClass;
        }

        public Class<?> getValueClass() {
            return valueClass;
        }

        @Override
        public String toString() {
            // Used in the parseFields warning when an entry fails to parse.
            StringBuilder sb = new StringBuilder();

            sb.append("fieldName: " + fieldName);
            sb.append(", itemType: " + itemClass);
            sb.append(", valueType: " + valueClass);

            return sb.toString();
        }
    }
}
