/*
 * Turns an annotated request object into an IoT SDK request by reflection, then stands in for that
 * request. The constructor reads the class-level Path, ApiVersion and AuthType annotations and
 * turns each QueryName field into a parameter. It then builds the wrapped request with
 * IoTRequestBuilder. A missing or empty class annotation, or a QueryName with an empty name,
 * leaves no wrapped request, so isValid() is false and every IoTRequest getter returns null. Each
 * field value goes first to putPrimitive, then to putBoxed, and last to a fallback that passes a
 * List or Map through as it is or flattens other objects with toMap.
 */
package com.zennetra.picamera.iotrequest;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Method;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

public class AnnotationRequest<T> implements ApiRequest, IoTRequest {

    private static final String TAG = "AnnotationIOTRequest";

    /**
     * Simple class name of the request object; it is used only to prefix log messages.
     */
    private final String className;

    /**
     * Null when generateRequest rejected the request info; isValid() and every delegating getter
     * test it.
     */
    private IoTRequest request = null;

    /**
     * Kept as given so getRequestInfo can hand the same object back to callbacks.
     */
    private T requestInfo = null;

    public AnnotationRequest(T requestInfo) {
        // requestInfo must be non-null: getClass() on null throws NullPointerException before
        // anything is built.
        className = requestInfo.getClass().getSimpleName();
        this.requestInfo = requestInfo;

        // Field values are read once here, so later assignments to requestInfo's fields do not
        // change the built parameters.
        request = generateRequest(requestInfo);
    }

    /**
     * 把一个对象，转化成用QueryName注释的map
     */
    public static <T> Map<String, Object> toMap(T obj) throws IllegalAccessException {
        Map<String, Object> map = new ArrayMap<>();
        if (obj != null) {
            Class<?> objClass = obj.getClass();
            // Only fields declared directly on obj's class are read, not inherited ones; a null
            // obj yields an empty map.
            Field[] fields = objClass.getDeclaredFields();
            for (Field field : fields) {
                // Without setAccessible, reading a private field below would throw
                // IllegalAccessException.
                field.setAccessible(true);

                String queyName;
                QueryName queryName = field.getAnnotation(QueryName.class);
                if (queryName != null) {
                    // Unlike putQueryField, no check is made here for an empty name, so an empty
                    // QueryName name becomes an empty-string key.
                    queyName = queryName.name();
                } else {//没有QueryName注释时使用字段名
                    queyName = field.getName();
                }

                int modifiers = field.getModifiers();
                boolean isStatic = Modifier.isStatic(modifiers);
                boolean isTransient = Modifier.isTransient(modifiers);
                // Static and transient fields leave no key at all, while other fields always get a
                // key, even when null.
                if (!isStatic && !isTransient) {
                    Object value = field.get(obj);
                    if (value != null) {
                        Class valueType = value.getClass();
                        try {
                            // Wrapper classes such as Integer have a public static TYPE field
                            // holding their primitive class, so this lookup tells boxed primitives
                            // apart from other objects. Example: an Integer 640 is kept as the
                            // Integer 640, while a field holding a list is stored as the list's
                            // toString() text.
                            Field typeField = valueType.getField("TYPE");
                            Class primaryType = (Class) typeField.get(null);
                            if (primaryType.isPrimitive()) {//基本类型的包装类，保留原值
                                map.put(queyName, value);
                            } else {//其他对象转成字符串
                                // Reached when the value's class has a public static TYPE field
                                // whose class is not primitive.
                                map.put(queyName, value.toString());
                            }
                        } catch (NoSuchFieldException e) {//类对象
                            // No TYPE field means an ordinary object; it is stored as its
                            // toString() text and is not recursed into.
                            map.put(queyName, value.toString());
                        }
                    } else {
                        // The null is stored explicitly so the key still shows in the map.
                        map.put(queyName, null);
                    }
                }
            }
        }
        AppLog.debug(TAG, "beanToMap: " + map.toString());
        return map;
    }

    /**
     * Adds one QueryName field to params. It returns false only when the annotation's name is
     * empty; a null object field is logged and skipped but still counts as success. The field must
     * carry QueryName, or queryName is null and the name check throws; generateRequest guarantees
     * this with isAnnotationPresent.
     */
    private boolean putQueryField(T requestInfo, Field field, Map<String, Object> params) throws IllegalAccessException,
            IllegalArgumentException {
        QueryName queryName = field.getAnnotation(QueryName.class);

        if (TextUtils.isEmpty(queryName.name())) {
            Log.w(TAG, "<" + className + "> fillQuery QueryName's name is empty. must be set QueryName of field: " + field.getName());
            return false;
        }

        // Order matters: primitives first, then boxed numbers, Boolean and String, and only types
        // matched by neither reach the fallback below.
        if (putPrimitive(requestInfo, field, queryName, params)) {
            return true;
        } else if (putBoxed(requestInfo, field, queryName, params)) {
            return true;
        } else {
            String queyName;
            Object object;

            Class<?> fieldType = field.getType();
            // Only fields declared exactly as List or Map are passed through as they are,
            // including a null value; a field declared as ArrayList or HashMap falls to the toMap
            // branch instead.
            if (fieldType == List.class || fieldType == Map.class) {
                queyName = queryName.name();
                object = field.get(requestInfo);
            } else {
                Object value = field.get(requestInfo);
                if (value != null) {
                    queyName = queryName.name();
                    // The nested object becomes a map of its own fields, e.g. an object with int w
                    // = 640 gives {"w": 640} under this field's query name.
                    object = AnnotationRequest.toMap(field.get(requestInfo));
                } else {
                    if (queryName.required()) {
                        AppLog.info(TAG, "<" + className + "> putNumberObjectType field is null, but QueryName's required is true. type: " + field.getType().getName() + ", field: " +
                                field.getName());
                    } else {
                        AppLog.error(TAG, "<" + className + "> putNumberObjectType field is null and QueryName's required is false. type: " + field.getType()
                                .getName() + ", field: " + field.getName());
                    }
                    // Returns true in both cases, so a null nested object never invalidates the
                    // request, whatever required says.
                    return true;
                }
            }

            params.put(queyName, object);
        }
        return true;
    }

    /**
     * Returns null when Path, ApiVersion or AuthType is absent or empty, checking them in that
     * order and stopping at the first failure, or when a QueryName field is rejected.
     */
    private IoTRequest generateRequest(T requestInfo) {
        IoTRequest ioTRequest = null;

        Field[] fields = requestInfo.getClass().getDeclaredFields();
        if (fields == null) {
            Log.w(TAG, "<" + className + "> generateIoTRequest requestInfo's fields is null");
            return ioTRequest;
        }

        String path = null;
        Path jsonPath = requestInfo.getClass().getAnnotation(Path.class);
        if (jsonPath == null) {
            Log.w(TAG, "<" + className + "> generateIoTRequest. path is empty. Must be define Path Annotation in requestInfo");
            return ioTRequest;
        } else {
            if (TextUtils.isEmpty(jsonPath.value())) {
                Log.w(TAG, "<" + className + "> generateIoTRequest. path is empty. value of Path Annotation is empty string");
                return ioTRequest;
            } else {
                path = jsonPath.value();
            }
        }

        String apiVersion = null;
        ApiVersion aliApiVersion = requestInfo.getClass().getAnnotation(ApiVersion.class);
        if (aliApiVersion == null) {
            Log.w(TAG, "<" + className + "> generateIoTRequest. apiVersion is empty. Must be define ApiVersion Annotation in requestInfo");
            return ioTRequest;
        } else {
            if (TextUtils.isEmpty(aliApiVersion.value())) {
                Log.w(TAG, "<" + className + "> generateIoTRequest. apiVersion is empty. value of ApiVersion Annotation is empty string");
                return ioTRequest;
            } else {
                apiVersion = aliApiVersion.value();
            }
        }

        String autyType = null;
        AuthType aliAutyType = requestInfo.getClass().getAnnotation(AuthType.class);
        if (aliAutyType == null) {
            Log.w(TAG, "<" + className + "> generateIoTRequest. authType is empty. Must be define AuthType Annotation in requestInfo");
            return ioTRequest;
        } else {
            if (TextUtils.isEmpty(aliAutyType.value())) {
                Log.w(TAG, "<" + className + "> generateIoTRequest. authType is empty. value of AuthType Annotation is empty string");
                return ioTRequest;
            } else {
                autyType = aliAutyType.value();
            }
        }

        ArrayMap<String, Object> params = new ArrayMap<>();

        boolean ret = true;
        try {
            for (Field field : fields) {
                field.setAccessible(true);

                // Fields without QueryName are logged and left out of params; they do not make the
                // request invalid.
                if (field.isAnnotationPresent(QueryName.class)) {
                    // Once ret is false, the && skips putQueryField for every later field, so no
                    // more parameters are added and ret stays false.
                    if (ret && putQueryField(requestInfo, field, params)) {
                        ret = true;
                    } else {
                        ret = false;
                    }
                } else {
                    Log.w(TAG, "<" + className + "> generateIoTRequest field's Annotation not match. fieldName: " + field.getName());
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (ret) {
            // Only path, API version, auth type and params are set here; method, host, scheme and
            // the rest come from whatever the builder supplies.
            ioTRequest = new IoTRequestBuilder()
                    .setPath(path)
                    .setApiVersion(apiVersion)
                    .setAuthType(autyType)
                    .setParams(params)
                    .build();
        } else {
            Log.w(TAG, "<" + className + "> generateIoTRequest. fill query failed.");
        }
        return ioTRequest;
    }

    /**
     * Converts a primitive field to its String form, e.g. int 3 becomes "3" and boolean true
     * becomes "true". Boxed fields handled by putBoxed keep their boxed type instead, so an
     * Integer 3 is sent as the number 3, not "3".
     */
    private boolean putPrimitive(T requestInfo, Field field, QueryName queryName, Map<String, Object> params) throws IllegalAccessException, IllegalArgumentException {
        Class<?> fieldType = field.getType();
        String queyName;
        String value;

        if (fieldType == short.class) {
            queyName = queryName.name();
            value = String.valueOf(field.getShort(requestInfo));//int
        } else if (fieldType == int.class) {
            queyName = queryName.name();
            value = String.valueOf(field.getInt(requestInfo));//int
        } else if (fieldType == long.class) {
            queyName = queryName.name();
            value = String.valueOf(field.getLong(requestInfo));//long
        } else if (fieldType == float.class) {
            queyName = queryName.name();
            value = String.valueOf(field.getFloat(requestInfo));//float
        } else if (fieldType == double.class) {
            queyName = queryName.name();
            value = String.valueOf(field.getDouble(requestInfo));//double
        } else if (fieldType == boolean.class) {
            queyName = queryName.name();
            value = String.valueOf(field.getBoolean(requestInfo));//boolean
        } else if (fieldType == char.class) {
            queyName = queryName.name();
            value = String.valueOf(field.getChar(requestInfo));//char
        }else if (fieldType == byte.class) {
            queyName = queryName.name();
            value = String.valueOf(field.getByte(requestInfo));//byte
        } else {
            // False means the type was not handled and params is unchanged, so the caller tries
            // the next converter.
            return false;
        }
        params.put(queyName, value);
        return true;
    }

    /**
     * Returns true as soon as the declared type matches, even if a null value left params
     * unchanged. Character is not listed, so a Character field reaches the toMap fallback in
     * putQueryField.
     */
    private boolean putBoxed(T requestInfo, Field field, QueryName queryName, Map<String, Object> params) throws IllegalAccessException, IllegalArgumentException {
        Class<?> fieldType = field.getType();
        if (fieldType == Byte.class
                || fieldType == Short.class
                || fieldType == Integer.class
                || fieldType == Long.class
                || fieldType == Float.class
                || fieldType == Double.class) {
            putNumber(requestInfo, field, queryName, params);
        } else if (fieldType == Boolean.class) {
            putBoolean(requestInfo, field, queryName, params);
        } else if (fieldType == String.class) {
            putString(requestInfo, field, queryName, params);
        } else {
            return false;
        }
        return true;
    }

    private void putBoolean(T requestInfo, Field field, QueryName queryName, Map<String, Object> params) throws IllegalAccessException, IllegalArgumentException {
        // A null value is logged and omitted from params, whether or not the field is required.
        Boolean value = (Boolean) field.get(requestInfo);//Boolean装箱类型
        if (value != null) {
            params.put(queryName.name(), value);
        } else {
            if (queryName.required()) {
                AppLog.info(TAG, "<" + className + "> putNumberObjectType field is null, but QueryName's required is true. type: " + field.getType().getName() + ", field: " +
                        field.getName());
            } else {
                AppLog.error(TAG, "<" + className + "> putNumberObjectType field is null and QueryName's required is false. type: " + field.getType()
                        .getName() + ", field: " + field.getName());
            }
        }
    }

    private void putNumber(T requestInfo, Field field, QueryName queryName, Map<String, Object> params) throws IllegalAccessException, IllegalArgumentException {
        Object value = field.get(requestInfo); // number装箱类型
        if (value != null) {
            // The boxed value goes in as is, keeping its numeric type rather than a string.
            params.put(queryName.name(), value);
        } else {
            if (queryName.required()) {
                AppLog.info(TAG, "<" + className + "> putNumberObjectType field is null, but QueryName's required is true. type: " + field.getType().getName() + ", field: " +
                        field.getName());
            } else {
                AppLog.error(TAG, "<" + className + "> putNumberObjectType field is null and QueryName's required is false. type: " + field.getType()
                        .getName() + ", field: " + field.getName());
            }
        }
    }

    private void putString(T requestInfo, Field field, QueryName queryName, Map<String, Object> params) throws IllegalAccessException, IllegalArgumentException {
        String value = (String) field.get(requestInfo);
        // TextUtils.isEmpty treats null and "" alike, so an empty string is omitted just as null
        // is.
        if (!TextUtils.isEmpty(value)) {
            params.put(queryName.name(), value);
        } else {
            if (queryName.required()) {
                AppLog.info(TAG, "<" + className + "> putStringObjectType field is null, but QueryName's required is true. type: " + field.getType().getName() + ", field: " +
                        field.getName());
            } else {
                AppLog.error(TAG, "<" + className + "> putStringObjectType field is null and QueryName's required is false. type: " + field.getType()
                        .getName() + ", field: " + field.getName());
            }
        }
    }

    @Override
    public T getRequestInfo() {
        return requestInfo;
    }

    /**
     * 请求对象是否有效
     */
    public boolean isValid() {
        // False when generateRequest returned null; RequestSender checks this before sending and
        // reports an invalid request through onFailure.
        return request != null;
    }

    @Override
    public String getAPIVersion() {
        // Each getter below returns null for an invalid request instead of throwing, and otherwise
        // delegates to the built request.
        if (request == null) {
            return null;
        }
        return request.getAPIVersion();
    }

    @Override
    public String getAuthType() {
        if (request == null) {
            return null;
        }
        return request.getAuthType();
    }

    @Override
    public String getHost() {
        if (request == null) {
            return null;
        }
        return request.getHost();
    }

    @Override
    public String getId() {
        if (request == null) {
            return null;
        }
        return request.getId();
    }

    @Override
    public Method getMethod() {
        if (request == null) {
            return null;
        }
        return request.getMethod();
    }

    @Override
    public String getMockType() {
        if (request == null) {
            return null;
        }
        return request.getMockType();
    }

    @Override
    public Map<String, Object> getParams() {
        if (request == null) {
            return null;
        }
        return request.getParams();
    }

    @Override
    public String getPath() {
        if (request == null) {
            return null;
        }
        return request.getPath();
    }

    @Override
    public Scheme getScheme() {
        if (request == null) {
            return null;
        }
        return request.getScheme();
    }
}
