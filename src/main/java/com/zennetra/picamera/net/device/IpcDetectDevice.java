/*
 * Sends detection, alarm-schedule and fill-light settings to one camera as property writes. Each
 * setter serializes its config bean with Gson and places it under a fixed property name in an
 * ItemsRequest addressed to the inherited deviceId. It then passes the JSON string and the
 * caller's callback to the inherited setProperties. Most detection setters also take an optional
 * voice config, written under the same name with a "Voice" suffix only when it is non-null. Each
 * Simple variant passes null, so it writes the detection property alone.
 */
package com.zennetra.picamera.net.device;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.DetectHumanConfig2;
import com.zennetra.picamera.bean.DetectSimpleConfig;
import com.zennetra.picamera.bean.ModeSetting;
import com.zennetra.picamera.bean.RegionAlarmConfig;
import com.zennetra.picamera.bean.alarm.DetectVoiceConfig;
import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.net.ItemsRequest;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.utils.JsonOrmExclusionStrategy;
import com.sky.clientcommon.AppLog;

import java.lang.reflect.Modifier;
import java.util.List;

/**
 * 提供有移动侦测,人形侦测,区域侦测,区域报警这些功能的IOT设备
 * 可以设置告警计划
 */
public class IpcDetectDevice extends CameraSettingsClient {
    public static final String PRODUCT_KEY = "a1gus03X0ok";
    private static final String TAG = "IpcDetectDevice";

    public IpcDetectDevice(String productKey, String deviceName) {
        super(productKey, deviceName);
    }

    @Override
    protected BasePropertyValue createPropertyValue() {
        return new DeviceProperties();
    }

    /**
     * 设置告警通知计划
     * alarmType 0:移动侦测 1:人型侦测 2:区域报警的矩形区域 3:区域报警的线段 4:遮挡报警
     */
    public void setAlarmNotifyPlan(int alarmType, List<TimePeriod> dataList, JsonPanelCallback callback) {
        // Each TimePeriod becomes one array element, in list order. An empty list still sends an
        // empty array under the chosen property name.
        JsonArray jsonElements = new JsonArray();
        // Static and final fields are dropped, and JsonOrmExclusionStrategy can drop more, so only
        // the remaining instance fields of TimePeriod reach the request.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL)
                .setExclusionStrategies(new JsonOrmExclusionStrategy()).create();
        for (TimePeriod data : dataList) {
            JsonElement jsonElement = gson.toJsonTree(data, TimePeriod.class);
            jsonElements.add(jsonElement);
        }

        String s = null;
        // alarmType picks the property name; for example, 3 gives "VGLineDetectPlan". The values 0
        // to 4 are the only ones accepted.
        switch (alarmType) {
            case 0:
                s = "MotionDetectPlan";
                break;
            case 1:
                s = "HumanDetectPlan";
                break;
            case 2:
                s = "VGRectDetectPlan";
                break;
            case 3:
                s = "VGLineDetectPlan";
                break;
            case 4:
                s = "OcclusionDetectPlan";
                break;
            // An unknown type is logged and the method returns before anything is sent, so the
            // callback is never invoked in that case.
            default:
                AppLog.warn(TAG, "setAlarmNotifyPlan: unHandle alarmType:" + alarmType);
                return;
        }

        ItemsRequest body = new ItemsRequest();
        body.setIotId(deviceId);
        body.putElement(s, jsonElements);
        setProperties(body.toJsonString(), callback);
    }

    /**
     * 区域矩形报警
     */
    public void setVGRectDetect(RegionAlarmConfig data, DetectVoiceConfig voiceBean, JsonPanelCallback callback) {
        ItemsRequest body = new ItemsRequest();
        body.setIotId(deviceId);
        // A default Gson serializes every non-transient field of the region config, and the same
        // instance serializes the voice config.
        Gson gson = new Gson();
        JsonElement jsonElement = gson.toJsonTree(data);
        body.putElement("VGRectDetect", jsonElement);

        if (voiceBean != null) {
            JsonElement jsonElement2 = gson.toJsonTree(voiceBean);
            body.putElement("VGRectDetectVoice", jsonElement2);
        }
        setProperties(body.toJsonString(), callback);
    }

    public void setVGRectDetectSimple(RegionAlarmConfig data, JsonPanelCallback callback) {
        setVGRectDetect(data, null, callback);
    }

    /**
     * 区域线段报警
     */
    public void setVGLineDetect(DetectHumanConfig2 data, DetectVoiceConfig voiceBean, JsonPanelCallback callback) {
        ItemsRequest body = new ItemsRequest();
        body.setIotId(deviceId);
        GsonBuilder builder = new GsonBuilder();
        // Unlike the other setters, this one serializes only fields marked @Expose, for both the
        // line config and the voice config. Fields without the annotation are left out of the
        // request.
        Gson gson = builder.excludeFieldsWithoutExposeAnnotation().create();
        JsonElement jsonElement = gson.toJsonTree(data);
        body.putElement("VGLineDetect", jsonElement);
        if (voiceBean != null) {
            JsonElement jsonElement2 = gson.toJsonTree(voiceBean);
            body.putElement("VGLineDetectVoice", jsonElement2);
        }
        setProperties(body.toJsonString(), callback);
    }

    public void setVGLineDetectSimple(DetectHumanConfig2 data, JsonPanelCallback callback) {
        setVGLineDetect(data, null, callback);
    }

    /**
     * 人形侦测
     */
    public void setHumanDetect(DetectHumanConfig data, DetectVoiceConfig voiceBean, JsonPanelCallback callback) {
        ItemsRequest body = new ItemsRequest();
        body.setIotId(deviceId);
        Gson gson = new Gson();
        JsonElement jsonElement = gson.toJsonTree(data);
        // When human detection is disabled, the two sub-feature switches are written as 0 in the
        // same request, so a single write turns all of them off together.
        if (data.getEnable() == 0) {
            //子功能全关闭
            body.putInt("FaceFrameSwitch", 0);
            body.putInt("MovingObjectTracking", 0);
        }

        // The "drag" member is removed from the serialized object before it is sent. A result that
        // is not a JSON object is sent unchanged.
        if (jsonElement.isJsonObject()) {
            //删除drag对象
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            jsonObject.remove("drag");
            body.putObject("HumanDetect", jsonObject);
        } else {
            body.putElement("HumanDetect", jsonElement);
        }
        AppLog.error(TAG, "setDetectHumanConfig:" + voiceBean);
        if (voiceBean != null) {
            JsonElement jsonElement2 = gson.toJsonTree(voiceBean);
            body.putElement("HumanDetectVoice", jsonElement2);
        }
        setProperties(body.toJsonString(), callback);
    }

    public void setHumanDetectSimple(DetectHumanConfig data, JsonPanelCallback callback) {
        setHumanDetect(data, null, callback);
    }

    /**
     * 移动侦测
     */
    public void setMotionDetect(DetectMotionConfig data, DetectVoiceConfig voiceBean, JsonPanelCallback callback) {
        ItemsRequest body = new ItemsRequest();
        body.setIotId(deviceId);
        Gson gson = new Gson();
        JsonElement jsonElement = gson.toJsonTree(data);
        body.putElement("MotionDetect", jsonElement);
        if (voiceBean != null) {
            JsonElement jsonElement2 = gson.toJsonTree(voiceBean);
            body.putElement("MotionDetectVoice", jsonElement2);
        }
        setProperties(body.toJsonString(), callback);
    }

    public void setMotionDetectSimple(DetectMotionConfig data, JsonPanelCallback callback) {
        setMotionDetect(data, null, callback);
    }

    /**
     * 遮挡检测
     */
    public void setOcclusionDetect(DetectSimpleConfig data, DetectVoiceConfig voiceBean, JsonPanelCallback callback) {
        ItemsRequest body = new ItemsRequest();
        body.setIotId(deviceId);
        Gson gson = new Gson();
        JsonElement jsonElement = gson.toJsonTree(data);
        body.putElement("OcclusionDetect", jsonElement);
        if (voiceBean != null) {
            JsonElement jsonElement2 = gson.toJsonTree(voiceBean);
            body.putElement("OcclusionDetectVoice", jsonElement2);
        }
        setProperties(body.toJsonString(), callback);
    }

    public void setOcclusionDetectSimple(DetectSimpleConfig data, JsonPanelCallback callback) {
        setOcclusionDetect(data, null, callback);
    }

    /**
     * 灯光模式
     */
    public void setFillLight(ModeSetting modeSetting, JsonPanelCallback callback) {
        // Writes the fill-light mode as a single "FillLight" property, and this setter has no
        // voice variant.
        ItemsRequest body = new ItemsRequest();
        body.setIotId(deviceId);
        Gson gson = new Gson();
        JsonElement jsonElement = gson.toJsonTree(modeSetting);
        body.putElement("FillLight", jsonElement);
        setProperties(body.toJsonString(), callback);
    }

}
