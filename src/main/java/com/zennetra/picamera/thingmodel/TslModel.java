/*
 * Turns a thing-model JSON response into a TslModel. parse first checks that the envelope has a
 * numeric code of 200 and a data object. A restricted Gson then fills the plain fields, and the
 * profile and the service, event and property lists are built by hand; each list item goes through
 * its own parse method, given the same Gson. An envelope failure returns an empty model rather
 * than null, so callers must test isValid, which demands a product key and three non-empty lists.
 * The has* methods look members up by identifier, and TslProfile carries the product key that
 * TslModelCache matches models on.
 */
package com.zennetra.picamera.thingmodel;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

@TargetJsonORM
public class TslModel {

    private static final String TAG = "AliTSLModel";

    @SerializedName("schema")
    private String schema;

    @SerializedName("link")
    private String link;

    @IgnoreJsonORM
    private String rawJson;

    @IgnoreJsonORM
    private TslProfile profile;

    @IgnoreJsonORM
    private List<Service2> services = new ArrayList<>();

    @IgnoreJsonORM
    private List<Event> events = new ArrayList<>();

    @IgnoreJsonORM
    private List<Property2> properties = new ArrayList<>();

    public static TslModel parse(String json) {
        // One Gson instance is shared by this method and the nested parse calls. It ignores
        // static, transient, final and volatile fields, skips any field marked IgnoreJsonORM, and
        // skips classes that fail shouldSkipClass; nulls are written when serializing.
        Gson aliParseGson = new GsonBuilder().excludeFieldsWithModifiers(
                        Modifier.STATIC,
                        Modifier.TRANSIENT,
                        Modifier.FINAL,
                        Modifier.VOLATILE)
                .setExclusionStrategies(
                        new ExclusionStrategy() {
                            @Override
                            public boolean shouldSkipClass(Class<?> clazz) {
                                // Primitives, arrays and java.* classes such as String are always
                                // allowed, so plain fields like schema and link need no annotation
                                // to be filled.
                                if (clazz.isPrimitive()) {
                                    return false;
                                }

                                if (clazz.isArray()) {
                                    return false;
                                }

                                if (clazz.getName().startsWith("java.")) {
                                    return false;
                                }

                                // Any other class must carry TargetJsonORM or it is skipped. A
                                // warning is logged only when the class also lacks IgnoreJsonORM,
                                // so classes marked as ignored are skipped quietly.
                                boolean skip = (clazz.getAnnotation(TargetJsonORM.class) == null);
                                if (skip && clazz.getAnnotation(IgnoreJsonORM.class) == null) {
                                    Log.w(TAG, "parse ExclusionStrategy::shouldSkipClass true. class: " + clazz.getName());
                                }
                                return skip;
                            }

                            @Override
                            public boolean shouldSkipField(FieldAttributes f) {
                                // Field-level IgnoreJsonORM keeps Gson away from rawJson, profile
                                // and the three lists; the last four are filled by hand below.
                                return (f.getAnnotation(IgnoreJsonORM.class) != null);
                            }
                        })
                .serializeNulls()
                .create();
        String data = json;
        // Malformed JSON, or JSON whose top level is not an object, throws here instead of
        // returning an empty model; only the checks below fall back to an empty result.
        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
        TslModel aliTSLModel = new TslModel();
        JsonElement jsonElement = jsonObject.get("code");
        // The code must be a JSON number, so a string "200" fails here. The empty model returned
        // has a null profile, so isValid reports false for it.
        if (jsonElement == null || !jsonElement.isJsonPrimitive() || !jsonElement.getAsJsonPrimitive().isNumber()) {
            Log.w(TAG, "parse failed. json element of 'code' is not exits, or 'code' is not number. json --> " + data);
            return aliTSLModel;
        }

        int code = jsonElement.getAsInt();
        // Only exactly 200 is accepted; for example, code 401 is logged and the empty model is
        // returned.
        if (HttpURLConnection.HTTP_OK != code) {
            Log.w(TAG, "parse failed. json element of 'code': " + code + ". json --> " + data);
            return aliTSLModel;
        }

        jsonElement = jsonObject.get("data");
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            Log.w(TAG, "parse failed. json element of 'data' is not exits, or 'data' is json null. json --> " + data);
            return aliTSLModel;
        }

        jsonObject = jsonElement.getAsJsonObject();
        // Gson builds the model through the no-argument constructor and skips the IgnoreJsonORM
        // fields. The lists therefore stay the empty ArrayLists from their initializers, and only
        // schema and link are read from data.
        aliTSLModel = aliParseGson.fromJson(jsonObject, TslModel.class);

        // profile 字段解析
        jsonElement = jsonObject.get("profile");
        // A missing or non-object profile is tolerated and leaves profile null; isValid is what
        // rejects that model later.
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            Log.w(TAG, "parse 'profile' element is null or not exists");
        } else {
            aliTSLModel.setProfile(aliParseGson.fromJson(jsonElement, TslProfile.class));
        }

        // service 字段解析
        jsonElement = jsonObject.get("services");
        if (jsonElement == null || !jsonElement.isJsonArray()) {
            Log.w(TAG, "parse 'service' element is null or not exists or not json array");
        } else {
            List<Service2> serviceList = aliTSLModel.getServices();
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            int size = jsonArray.size();
            for (int index = 0; index < size; index++) {
                // Non-object items are logged and dropped rather than failing the parse. For
                // "services":[{...},5,{...}] two services are added and index 1 is logged. The
                // events and properties below follow the same rule.
                if (jsonArray.get(index).isJsonObject()) {
                    serviceList.add(Service2.parse(aliParseGson, jsonArray.get(index).getAsJsonObject()));
                } else {
                    Log.w(TAG, "parse 'service' json array's child[" + index + "] is not json object");
                }
            }
        }

        // events 字段解析
        jsonElement = jsonObject.get("events");
        if (jsonElement == null || !jsonElement.isJsonArray()) {
            Log.w(TAG, "parse 'events' element is null or not exists or not json array");
        } else {
            List<Event> eventList = aliTSLModel.getEvents();
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            int size = jsonArray.size();
            for (int index = 0; index < size; index++) {
                if (jsonArray.get(index).isJsonObject()) {
                    eventList.add(Event.parse(aliParseGson, jsonArray.get(index).getAsJsonObject()));
                } else {
                    Log.w(TAG, "parse 'events' json array's child[" + index + "] not a json object.");
                }
            }
        }

        // properties 字段解析
        jsonElement = jsonObject.get("properties");
        if (jsonElement == null || !jsonElement.isJsonArray()) {
            Log.w(TAG, "parse 'properties' element is null or not exists or not json array");
        } else {
            List<Property2> propertyList = aliTSLModel.getProperties();
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            int size = jsonArray.size();
            for (int index = 0; index < size; index++) {
                if (jsonArray.get(index).isJsonObject()) {
                    propertyList.add(Property2.parse(aliParseGson, jsonArray.get(index).getAsJsonObject()));
                } else {
                    Log.w(TAG, "parse 'properties' json array's child[" + index + "] not a json object");
                }
            }
        }

        return aliTSLModel;
    }

    public List<Event> getEvents() {
        return events;
    }

    public String getLink() {
        return link;
    }

    public TslProfile getProfile() {
        return profile;
    }

    public List<Property2> getProperties() {
        return properties;
    }

    public String getRawJson() {
        return rawJson;
    }

    public String getSchema() {
        return schema;
    }

    public List<Service2> getServices() {
        return services;
    }

    /**
     * Linear search by identifier. TextUtils.equals treats two nulls as equal, so hasEvent(null)
     * is true when some event has a null identifier; hasProperty and hasService match the same
     * way.
     */
    public boolean hasEvent(String identifier) {
        for (Event event : events) {
            if (TextUtils.equals(event.getIdentifier(), identifier)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasProperty(String identifier) {
        for (Property2 property : properties) {
            if (TextUtils.equals(property.getIdentifier(), identifier)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasService(String identifier) {
        for (Service2 service : services) {
            if (TextUtils.equals(service.getIdentifier(), identifier)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The checks run in order, stop at the first failure and log which one failed. A model from a
     * failed envelope fails at the first check, because its profile is null.
     */
    public boolean isValid() {
        if (profile == null) {
            Log.w(TAG, "isValid false. profile: null");
            return false;
        }

        if (TextUtils.isEmpty(profile.getProductKey())) {
            Log.w(TAG, "isValid false. profile.getAliProductKey() is empty");
            return false;
        }

        if (properties.isEmpty()) {
            Log.w(TAG, "isValid false. properties is empty");
            return false;
        }

        if (events.isEmpty()) {
            Log.w(TAG, "isValid false. events is empty");
            return false;
        }

        if (services.isEmpty()) {
            Log.w(TAG, "isValid false. services is empty");
            return false;
        }

        return true;
    }

    /**
     * has* and isValid iterate these lists or call isEmpty on them, so the list setters expect
     * non-null lists.
     */
    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setProfile(TslProfile profile) {
        this.profile = profile;
    }

    public void setProperties(List<Property2> properties) {
        this.properties = properties;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setServices(List<Service2> services) {
        this.services = services;
    }

    /**
     * Annotated with TargetJsonORM so that the restricted Gson accepts it. It is filled from
     * data.profile, and its productKey is what isValid requires.
     */
    @TargetJsonORM
    public static class TslProfile {

        @SerializedName("deviceName")
        private String deviceName;

        @SerializedName("productKey")
        private String productKey;

        public String getDeviceName() {
            return deviceName;
        }

        public String getProductKey() {
            return productKey;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }
    }
}
