/*
 * Wraps one camera, named by deviceId, as a set of calls that write device properties or invoke
 * device services. Most setters build an ItemsRequest keyed by a property name and pass its JSON
 * to setProperties. Actions and queries build an RpcRequest with a service identifier and pass it
 * to invokeService, and the outcome reaches the caller through its callback. The PTZ step, start
 * and stop calls wait on a BlockingResult until the device answers and return whether its code was
 * 200, so they hold the calling thread. Query methods turn the raw PanelResponse into a
 * TypedPanelResponse, parse its data with Gson, and deliver it either on the handler or on the
 * current thread, as the caller's callback asks.
 */
package com.zennetra.picamera.net.device;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.annotation.DefaultProperty;
import com.zennetra.picamera.bean.CruisePathItem;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.RegionItem;
import com.zennetra.picamera.bean.WirelessQuality;
import com.zennetra.picamera.bean.alarm.RebootPlanItem;
import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.query.PtzLocation;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.login.model.LocalTimeZone;
import com.zennetra.picamera.net.BlockingResult;
import com.zennetra.picamera.net.ItemsRequest;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.RpcRequest;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.utils.JsonOrmExclusionStrategy;

import java.lang.reflect.Modifier;
import java.util.List;

@DefaultProperty(asset = "predict_property/common_skyworth.json")
public class CameraSettingsClient extends CommonIpcDevice{
    /**
     * Both arguments go to the parent. The deviceId it keeps is stamped as iotId on each request
     * built in this class.
     */
    public CameraSettingsClient(String productKey, String deviceId) {
        super(productKey, deviceId);
    }

    /**
     * Shared tag for both the AppLog.debug and android.util.Log output of this class.
     */
    private static final String TAG = "c";

    /***
     * 普通回调
     */
    public interface ActionListener {
        void onDone();

        void onResult(int code);
    }

    /***
     * 标准设备扩展回调
     */
    public interface ExtendedActionListener extends ActionListener {
    }


    /*
     * 发送单步云台动作，并同步等待设备响应
     */
    private boolean sendPtzActionStep(int type) {
        // Holds the single reply. The anonymous callback fills and signals it, while this thread
        // reads it or waits on it below.
        BlockingResult<PanelResponse> result = new BlockingResult<>();

        RpcRequest rpcRequest = new RpcRequest();
        // Sends one step of a PTZ action. ActionType picks the action and Step is fixed at 1, so
        // each call asks the device for a single step.
        rpcRequest.setIdentifier("PTZActionControl");
        rpcRequest.setIotId(deviceId);
        rpcRequest.putInt("ActionType", type);
        rpcRequest.putInt("Step", 1);

        invokeService(rpcRequest.toJsonString(), new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                // False means the reply is not requested on the UI thread. The method then blocks
                // the calling thread until this callback has signalled.
                return false;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                AppLog.debug(TAG, "onSuccess: " + response);
                // The value is stored before the ready flag and the signal, so a woken waiter
                // reads the response rather than null.
                result.setValue(response);

                result.setReady(true);
                result.signal();

            }
        });

        // The callback may already have run during invokeService. The thread calls await only when
        // no value has arrived yet, and then reads the value again.
        PanelResponse re = result.getValue();
        if (re == null) {
            result.await();
            re = result.getValue();
        }

        // A null after waiting gives false, and so does any code other than 200. For example, a
        // 500 reply returns false exactly like no reply.
        if (re != null) {
            if (re.getCode() == 200) {
                return true;
            }
        }

        return false;
    }


    // <editor-fold desc="MonitoringMode">
    /***
     * 请设置MonitoringMode属性，消息属性不允许为空
     * @param value 监控模式；0=普通模式
    1=夜视模式
    2=省电模式
    3=均衡模式。
     */
    public void setMonitoringMode(int value, JsonPanelCallback callback) {
        // Single-property write. The mode number is sent as given, and the device's verdict
        // reaches the caller only through the callback.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("MonitoringMode", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    // <editor-fold desc="MotionDetectSensitivity">
    /***
     * 请设置MotionDetectSensitivity属性，消息属性不允许为空
     * @param value 监控灵敏度；值越大 灵敏度越高
     */
    public void setMotionDetectSensitivity(int value, JsonPanelCallback callback) {
        // The sensitivity number is not range-checked here. A higher value simply travels to the
        // device unchanged.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("MotionDetectSensitivity", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    // <editor-fold desc="MovingObjectTracking">
    /***
     * 请设置MovingObjectTracking属性，消息属性不允许为空
     * @param value 移动侦测跟踪；0=关闭
    1=打开
     */
    public void setMovingObjectTracking(int value, GenericProperty<DetectHumanConfig> humanDetect, JsonPanelCallback callback) {
        // Besides the tracking switch, this call can also switch human detection on, based on the
        // cached HumanDetect property passed in.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("MovingObjectTracking", value);
        // Only value 1 can touch human detection. A value of 0, or any other value, sends
        // MovingObjectTracking alone.
        if (value == 1) {
            DetectHumanConfig human = null;
            // The cached config is used only when its timestamp is above 0. Otherwise human stays
            // null and no HumanDetect is added.
            if (humanDetect != null && humanDetect.getTimestamp() > 0) {
                human = humanDetect.getValue();
            }

            // If the cached config shows detection off, a copy with enable forced to 1 is sent in
            // the same request, so tracking and human detection switch on together. A config that
            // is already enabled is not resent.
            if (human != null && human.getEnable() != 1) {
                JsonObject jsonObject = null;
                // Default Gson serializes every other field of the cached config as well, so the
                // device gets the full config with only enable changed.
                JsonElement element = new Gson().toJsonTree(human);
                if (element != null && element.isJsonObject()) {
                    jsonObject = element.getAsJsonObject();
                    jsonObject.addProperty("enable", 1);
                }
                itemsRequest.putObject("HumanDetect", jsonObject);
            }
        }

        // The caller's callback is wrapped so that the local cache can be patched before the
        // caller hears the result.
        setProperties(itemsRequest.toJsonString(), new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                // Forwards the caller's runOnUiThread value, so delivery of this wrapper behaves as
                // the caller asked.
                return callback.runOnUiThread();
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                // The cache is patched only on code 200, so a failed write does not mark detection
                // as enabled locally.
                if (200 == response.getCode()) {
                    // These are the same checks as on the request side, so setEnable(1) runs only
                    // in the cases where HumanDetect was sent.
                    if (value == 1) {
                        DetectHumanConfig human = null;
                        if (humanDetect != null && humanDetect.getTimestamp() > 0) {
                            human = humanDetect.getValue();
                        }
                        if (human != null && human.getEnable() != 1) {
                            human.setEnable(1);
                        }
                    }
                }

                // Forwarded for every code, success or failure, after any cache update.
                callback.dispatchResponse(response);
            }
        });
    }

    /**
     * Blocking single step with action type 10. It returns true only when the device replies with
     * code 200.
     */
    @Override
    public final boolean zoomDoublingIn(){
        return sendPtzActionStep(10);
    }

    /***
     * 此接口已废弃
     * 请设置MovingObjectTracking属性，消息属性不允许为空
     * @param value 移动侦测跟踪；0=关闭
    1=打开
     */
    @Deprecated
    public void setMovingObjectTrackingSimple(int value, JsonPanelCallback callback) {
        // Writes MovingObjectTracking alone. It has neither the HumanDetect coupling nor the cache
        // update of the three-argument setter.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("MovingObjectTracking", value);

        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    @Override
    public final boolean zoomDoublingOut(){
        // Action type 11, on the same blocking single-step path as zoomDoublingIn.
        return sendPtzActionStep(11);
    }

    // <editor-fold desc="NightModePlan">
    /***
     * 请设置NightModePlan属性，消息属性数据类型是数组结构
     * @param values 夜视时间的计划
     */
    public void setNightModePlan(List<TimePeriod> values, JsonPanelCallback callback) {
        // Each TimePeriod in the list becomes one array element, in list order. An empty list
        // sends an empty array.
        JsonArray jsonArray = new JsonArray();

        /*按字段名称匹配*/
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL).setExclusionStrategies(new JsonOrmExclusionStrategy()).create();

        for (TimePeriod value : values) {
            // Serializing by TimePeriod.class uses the declared type. excludeFieldsWithModifiers
            // replaces Gson's default of static and transient, so static and final fields are
            // dropped here while transient fields are kept.
            jsonArray.add(gson.toJsonTree(value, TimePeriod.class));
        }

        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        // The whole schedule goes out in one request under NightModePlan.
        itemsRequest.putElement("NightModePlan", jsonArray);

        setProperties(itemsRequest.toJsonString(), callback);
    }




    // </editor-fold>

    @Override
    public final boolean zoomDoublingStop(){
        // Stopping is not a step action. It calls stopPtzAction, which also blocks until the
        // device answers.
        return stopPtzAction();
    }

    // <editor-fold desc="OtaStatus">
    /***
     * 请设置OtaStatus属性，消息属性不允许为空
     * @param value 升级状态
0=等待升级
1=升级中
2=升级失败
3=升级成功
     */
    public void setOtaStatus(int value, JsonPanelCallback callback) {
        // Writes the upgrade-state code exactly as passed.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("OtaStatus", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    @Override
    public final boolean zoomFocalOut(){
        // Action type 12, a blocking single step like the other zoom calls.
        return sendPtzActionStep(12);
    }

    // <editor-fold desc="PeopleDetectSensitivity">
    /***
     * 请设置PeopleDetectSensitivity属性，消息属性不允许为空
     * @param value 人形检测灵敏度；值越大你灵敏度越高
     */
    public void setPeopleDetectSensitivity(int value, JsonPanelCallback callback) {
        // People-detection sensitivity only. setDetectSensitivity writes it together with face
        // sensitivity.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("PeopleDetectSensitivity", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    @Override
    public final boolean zoomFocalIn(){
        // Action type 13, a blocking single step.
        return sendPtzActionStep(13);
    }

    /***
     * 请设置PeopleDetectSensitivity，FaceDetectSensitivity属性，消息属性不允许为空
     * @param value 监控灵敏度；值越大 灵敏度越高
     */
    public void setDetectSensitivity(int value, JsonPanelCallback callback) {
        // Face and people sensitivity get the same number in one request. For example, value 3
        // sets both properties to 3 in a single write.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("FaceDetectSensitivity", value);
        itemsRequest.putInt("PeopleDetectSensitivity", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }

    @Override
    public final boolean zoomFocalStop(){
        // Shares stopPtzAction with zoomDoublingStop, so both stops send the same StopPTZAction
        // request.
        return stopPtzAction();
    }

    // <editor-fold desc="VoiceCallRingtone">
    /***
     * 请设置VoiceCallRingtone属性，消息属性不允许为空
     * @param value 视频通话的铃音：
0=铃音1
1=铃音2
     */
    public void setVoiceCallRingtone(int value, JsonPanelCallback callback) {
        // The ringtone index goes through unmapped.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("VoiceCallRingtone", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    // <editor-fold desc="PtzOperationMode">
    /***
     * 请设置PtzOperationMode属性，消息属性不允许为空
     * @param value 云台操作模式：
0=混合模式
1=行星模式
     */
    public void setPtzOperationMode(int value, JsonPanelCallback callback) {
        // Writes the operation-mode index with no check against the listed modes.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("PtzOperationMode", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    // <editor-fold desc="RebootPlan">
    /***
     * 请设置RebootPlan属性，无读操作
     * @param plan 重启计划
     */
    public void setRebootPlan(RebootPlanItem plan, JsonPanelCallback callback) {
        // Same field rules as the schedule setters: static and final fields are dropped, transient
        // fields kept, and JsonOrmExclusionStrategy also applies.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL).setExclusionStrategies(new JsonOrmExclusionStrategy()).create();

        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        // The plan is sent as a single JSON object, not as an array like the TimePeriod plans.
        itemsRequest.putElement("RebootPlan", gson.toJsonTree(plan));
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    // <editor-fold desc="ShutdownPlan">
    public void setShutdownPlanByCount(int startHour, int endHour, int amount, JsonPanelCallback callback) {
        // Builds amount copies of one start/end window, one per day index, and writes them as
        // ShutdownPlan.
        JsonArray jsonArray = new JsonArray();

        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL).setExclusionStrategies(new JsonOrmExclusionStrategy()).create();

        // One TimePeriod object is reused. Each toJsonTree call captures its state at that moment,
        // so changing dayOfWeek afterwards leaves the elements already added unchanged.
        TimePeriod timePeriod = new TimePeriod(startHour, endHour, 0);
        // dayOfWeek runs from 0 to amount-1. For example, startHour 8, endHour 18 and amount 3
        // give three elements with days 0, 1 and 2, all with hours 8 and 18. An amount of 0 or
        // less sends an empty array.
        for (int idx = 0; idx < amount; ++idx) {
            /*规定：N个时间段，时间段分别对应星期一至星期N，即第一个时间段为星期一*/
            timePeriod.setDayOfWeek(idx);
            jsonArray.add(gson.toJsonTree(timePeriod, TimePeriod.class));
        }

        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putElement("ShutdownPlan", jsonArray);
        setProperties(itemsRequest.toJsonString(), callback);
    }

    /***
     * 请设置ShutdownPlan属性，无读操作
     * @param values 省电时间
     */
    public void setShutdownPlan(List<TimePeriod> values, JsonPanelCallback callback) {
        // List-based form of the shutdown plan. The caller decides each period's day and hours.
        JsonArray jsonArray = new JsonArray();

        /*按字段名称匹配*/
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL).setExclusionStrategies(new JsonOrmExclusionStrategy()).create();

        // Elements keep list order, and an empty list yields an empty ShutdownPlan array.
        for (TimePeriod value : values) {
            jsonArray.add(gson.toJsonTree(value, TimePeriod.class));
        }

        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putElement("ShutdownPlan", jsonArray);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    // <editor-fold desc="ShutdownSwitch">
    /***
     * 请设置ShutdownSwitch属性，消息属性不允许为空
     * @param value 省电开关：
0=省点开关关闭
1=省电开关开启
     */
    public void setShutdownSwitch(int value, JsonPanelCallback callback) {
        // Switch value sent as given.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("ShutdownSwitch", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    /***
     * 激活警报
     * @param value 警报模式；0=警报关；
    1=警报响；
    2=警报灯；
    3=警报响+灯
     */
    public void activateAlarm(int value, JsonPanelCallback callback) {
        // Alarm activation is a service call, not a property write. AlarmMode is an input of the
        // ActivateAlarm service.
        RpcRequest rpcRequest = new RpcRequest();
        rpcRequest.setIotId(deviceId);
        rpcRequest.putInt("AlarmMode", value);

        rpcRequest.setIdentifier("ActivateAlarm");
        invokeService(rpcRequest.toJsonString(), callback);
    }


    // <editor-fold desc="SimCardSmartSwitch">
    /***
     * 请设置SimCardSmartSwitch属性，消息属性不允许为空
     * @param value 灵犀卡 智能切卡开关：
0=关闭
1=打开
     */
    public void setSimCardSmartSwitch(int value, JsonPanelCallback callback) {
        // Writes the smart SIM switch as an integer flag.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("SimCardSmartSwitch", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    // <editor-fold desc="changeWifiSsid">
    /***
     * 请设置ssid属性
     * @param ssid 新的无线wifi的ssid
     * @param password 新的无线wifi的密码
     */
    public void changeWifiSsid(String ssid, String password, JsonPanelCallback callback) {
        // ssid and password go as plain string inputs of ChangeWiFiSSID. Nothing is validated or
        // stored locally.
        RpcRequest rpcRequest = new RpcRequest();
        rpcRequest.setIotId(deviceId);
        rpcRequest.putString("ssid", ssid);
        rpcRequest.putString("password", password);

        rpcRequest.setIdentifier("ChangeWiFiSSID");
        invokeService(rpcRequest.toJsonString(), callback);
    }


    // </editor-fold>

    // <editor-fold desc="SpeakerVolume">
    /***
     * 请设置SpeakerVolume属性，消息属性不允许为空
     * @param value 本地语音音量；0=0%
    1=10%
    2=20%
    ...
    10=100%。
     */
    public void setSpeakerVolume(int value, JsonPanelCallback callback) {
        // The level number is passed through. No conversion to a percentage happens in this
        // method.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("SpeakerVolume", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    /***
     * 电源控制；
     * @param value 1开；0关
     * @param timerenable 定时关闭功能使能：1使能；0禁能。关闭监控头电源才有效，开启无效。
     */
    public void setPowerControl(int value, int timerenable, JsonPanelCallback callback) {
        // Service call in which both inputs, switch and timerenable, are always sent together.
        RpcRequest rpcRequest = new RpcRequest();
        rpcRequest.setIotId(deviceId);
        rpcRequest.setIdentifier("PowerControl");
        rpcRequest.putInt("switch", value);
        rpcRequest.putInt("timerenable", timerenable);

        invokeService(rpcRequest.toJsonString(), callback);
    }

    // <editor-fold desc="StatusLightSwitch">
    /***
     * 请设置StatusLightSwitch属性，消息属性不允许为空
     * @param value 宠物灯；0=关闭；
    1=打开。
     */
    public void setStatusLightSwitch(int value, JsonPanelCallback callback) {
        // Plain integer write of the status light flag.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("StatusLightSwitch", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    /***
     * 同时关闭FaceFrameSwitch和MovingObjectTracking
     */
    public void closeFaceFrameAndTracking(JsonPanelCallback callback) {
        // Both properties are set to 0 in one request. Unlike the setters that take humanDetect,
        // this one leaves HumanDetect untouched.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("FaceFrameSwitch", 0);
        itemsRequest.putInt("MovingObjectTracking", 0);
        setProperties(itemsRequest.toJsonString(), callback);
    }

    // <editor-fold desc="StorageRecordMode">
    /***
     * 已废弃
     * @param value 在线本地存储的录像；0=打开，1=关闭。
     */
    @Deprecated
    public void setStorageRecordModeLegacy(int value, JsonPanelCallback callback) {
        // Plain write with no mapping of the value.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("StorageRecordMode", value);
		setProperties(itemsRequest.toJsonString(), callback);
    }

    /**
     * Async variant. callType is set to async and the callback body is empty, so the reply is
     * ignored.
     */
    public boolean startPtzActionAsync(int actionType, int step) {
        RpcRequest rpcRequest = new RpcRequest();
        rpcRequest.setIdentifier("PTZActionControl");
        rpcRequest.setIotId(deviceId);
        rpcRequest.setCallType("async");
        rpcRequest.putInt("ActionType", actionType);
        // Step is caller-chosen here, unlike sendPtzActionStep, which always sends 1.
        rpcRequest.putInt("Step", step);


        invokeService(rpcRequest.toJsonString(), new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {

            }
        });
        // Always true once the request is handed to invokeService, whatever the device later
        // answers.
        return true;
    }


    /**
     * Only the region's id, name and offset are sent, packed into a NewTimeZone object.
     */
    public void setTimeZone(RegionItem location, JsonPanelCallback callback) {
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", location.getId());
        jsonObject.addProperty("name", location.getName());
        jsonObject.addProperty("offset", location.getOffset());
        itemsRequest.putObject("NewTimeZone", jsonObject);
        setProperties(itemsRequest.toJsonString(), callback);

    }

    public void queryPtzLocation(final ObjectPanelCallback<PtzLocation> callback) {
        RpcRequest rpcRequest = new RpcRequest();
        rpcRequest.setIotId(deviceId);

        rpcRequest.setIdentifier("QueryPTZLocation");
        // The raw reply lands in this wrapper callback. The deliver method below then honours the
        // caller's thread choice.
        invokeService(rpcRequest.toJsonString(), new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                // The wrapper itself does not ask for the UI thread. Switching threads is left to
                // deliver.
                return false;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse panelResponse) {
                TypedPanelResponse<PtzLocation> response = new TypedPanelResponse<>();
                // copyFrom carries over the reply's code and messages, so the caller sees them
                // even when no data is parsed.
                response.copyFrom(panelResponse);
                // On a non-200 code the response is logged and delivered with no data, and
                // parseSuccess is never set.
                if (panelResponse.getCode() != 200) {
                    Log.w(TAG, "queryPTZLocation response failed. code: " + panelResponse.getCode() + ", localizedMessage: " + panelResponse.getLocalizedMsg() + ", message: " + panelResponse.getMessage());
                } else {
                    JsonElement jsonElement = panelResponse.getDataElement();
                    // A 200 reply without a data element is handled the same way: it is delivered
                    // with no data.
                    if (jsonElement == null) {
                        Log.w(TAG, "queryPTZLocation data is not exists");
                    } else {
                        Gson gson = new GsonBuilder().serializeNulls().create(); // 保留空值
                        try {
                            // Gson maps the data element onto PtzLocation by field name.
                            response.setData(gson.fromJson(jsonElement, PtzLocation.class));
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            Log.w(TAG, "queryPTZLocation parse date:PTZLocation occur exception");
                            response.setParseDataMessage("queryPTZLocation parse date:PTZLocation occur exception");
                            // Delivered here with an immediate return, so the callback runs
                            // exactly once per reply.
                            deliver(callback, response);
                            return;
                        }
                        // Reached only after a successful parse. Only then is parseSuccess set to
                        // true.
                        response.setParseDataMessage("success");
                        response.setParseSuccess(true);
                    }
                }

                // Single delivery point for a failed code, missing data and success.
                deliver(callback, response);
            }

            // When runOnUiThread is true, the result is posted through handler. Otherwise
            // onResult runs on the thread that called dispatchResponse.
            private void deliver(final ObjectPanelCallback<PtzLocation> callback, final TypedPanelResponse<PtzLocation> response) {
                if (callback.runOnUiThread()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(response);
                        }
                    });
                } else {
                    callback.onResult(response);
                }
            }
        });
    }

    /**
     * The caller's request is changed in place. Its iotId is overwritten with this device's id
     * before sending, so any id set earlier is lost.
     */
    public void sendRequest(ItemsRequest request, JsonPanelCallback callback) {
        request.setIotId(deviceId);
        setProperties(request.toJsonString(), callback);
    }

    /**
     * Same flow as queryPtzLocation, but it takes link_type as input and parses WirelessQuality as
     * the result.
     */
    public void queryWirelessQuality(int param, final ObjectPanelCallback<WirelessQuality> callback) {
        RpcRequest rpcRequest = new RpcRequest();
        rpcRequest.setIotId(deviceId);
        rpcRequest.setIdentifier("QueryWirelessQuality");
        rpcRequest.putInt("link_type",param);
        invokeService(rpcRequest.toJsonString(), new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse panelResponse) {
                TypedPanelResponse<WirelessQuality> response = new TypedPanelResponse<>();
                response.copyFrom(panelResponse);
                if (panelResponse.getCode() != 200) {
                    // A failed code is logged and delivered with no data.
                    Log.w(TAG, "queryWirelessQuality response failed. code: " + panelResponse.getCode() + ", localizedMessage: " + panelResponse.getLocalizedMsg() + ", message: " + panelResponse.getMessage());
                } else {
                    JsonElement jsonElement = panelResponse.getDataElement();
                    if (jsonElement == null) {
                        Log.w(TAG, "queryWirelessQuality data is not exists");
                    } else {
                        Gson gson = new GsonBuilder().serializeNulls().create(); // 保留空值
                        try {
                            // The data element is parsed by field name into WirelessQuality.
                            response.setData(gson.fromJson(jsonElement, WirelessQuality.class));
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            Log.w(TAG, "queryWirelessQuality parse date:PTZLocation occur exception");
                            response.setParseDataMessage("queryWirelessQuality parse date:queryWirelessQuality occur exception");
                            // Early delivery followed by return keeps delivery to exactly one per
                            // reply.
                            deliver(callback, response);
                            return;
                        }
                        response.setParseDataMessage("success");
                        response.setParseSuccess(true);
                    }
                }

                deliver(callback, response);
            }

            // Posts through handler when the caller asks for the UI thread. Otherwise onResult
            // runs inline on the thread that got the reply.
            private void deliver(final ObjectPanelCallback<WirelessQuality> callback, final TypedPanelResponse<WirelessQuality> response) {
                if (callback.runOnUiThread()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(response);
                        }
                    });
                } else {
                    callback.onResult(response);
                }
            }
        });
    }

    // <editor-fold desc="Video">
    /***
     * 请设置Video属性，无读操作
     * @param values 设置视频流
     */
    public void setVideo(JsonArray values, JsonPanelCallback callback) {
        // The array is sent as given, with no checks of its entries.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putElement("Video", values);
        setProperties(itemsRequest.toJsonString(), callback);
    }

    /**
     * Service call with no inputs. Only the identifier and the device id are sent.
     */
    public void resetBindingRelationship(JsonPanelCallback callback){
        RpcRequest rpcRequest = new RpcRequest();
        rpcRequest.setIdentifier("ResetBindingRelationship");
        rpcRequest.setIotId(deviceId);
        invokeService(rpcRequest.toJsonString(), callback);
    }

    // </editor-fold>

    // <editor-fold desc="VoiceDetectionSensitivity">
    /***
     * 请设置VoiceDetectionSensitivity属性，消息属性不允许为空
     * @param value 声音灵敏度：
0=不开启
1=灵敏度1
2=灵敏度2
3=灵敏度3
4=灵敏度4
     */
    public void setVoiceDetectionSensitivity(int value, JsonPanelCallback callback) {
        // The detection level is passed straight through.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("VoiceDetectionSensitivity", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }

    // </editor-fold>

    /***
     * 恢复出厂
     */
    public void reset(JsonPanelCallback callback) {
        // Factory reset is a parameterless service call. Nothing local is cleared here.
        RpcRequest rpcRequest = new RpcRequest();
        rpcRequest.setIdentifier("Reset");
        rpcRequest.setIotId(deviceId);
        invokeService(rpcRequest.toJsonString(), callback);
    }

    // <editor-fold desc="WDRswitch">
    /***
     * 请设置WDRswitch属性，消息属性不允许为空
     * @param value 宽动态
     WDRswitch=0,关闭;
     WDRswitch=1,打开。
     */
    public void setWdrSwitch(int value, JsonPanelCallback callback) {
        // Integer flag for the WDRswitch property.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("WDRswitch", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    // <editor-fold desc="AlarmNotifyPlan">
    public void setAlarmNotifyPlanByCount(int startHour, int endHour, int amount, JsonPanelCallback callback) {
        // Same per-day expansion as setShutdownPlanByCount, written under AlarmNotifyPlan.
        JsonArray jsonArray = new JsonArray();

        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL).setExclusionStrategies(new JsonOrmExclusionStrategy()).create();

        TimePeriod timePeriod = new TimePeriod(startHour, endHour, 0);
        // Days run from 0 to amount-1. For example, amount 7 gives days 0 through 6, all with the
        // same start and end hours.
        for (int idx = 0; idx < amount; ++idx) {
            /*规定：N个时间段，时间段分别对应星期一至星期N，即第一个时间段为星期一*/
            timePeriod.setDayOfWeek(idx);
            jsonArray.add(gson.toJsonTree(timePeriod, TimePeriod.class));
        }

        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putElement("AlarmNotifyPlan", jsonArray);
        setProperties(itemsRequest.toJsonString(), callback);
    }

    /***
     * 启动巡航；
     */
    public void startCruise(JsonPanelCallback callback) {
        // Starts cruising through a service call. The path and plan are set separately by the
        // cruise setters.
        RpcRequest rpcRequest = new RpcRequest();
        rpcRequest.setIdentifier("StartCruise");
        rpcRequest.setIotId(deviceId);
        invokeService(rpcRequest.toJsonString(), callback);
    }

    /***
     * 请设置AlarmNotifyPlan属性，无读操作
     * @param values 告警推送计划
     */
    public void setAlarmNotifyPlan(List<TimePeriod> values, JsonPanelCallback callback) {
        // Writes the caller's periods in list order as the AlarmNotifyPlan array.
        JsonArray jsonArray = new JsonArray();

        /*按字段名称匹配*/
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL).setExclusionStrategies(new JsonOrmExclusionStrategy()).create();

        for (TimePeriod value : values) {
            jsonArray.add(gson.toJsonTree(value, TimePeriod.class));
        }

        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putElement("AlarmNotifyPlan", jsonArray);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    /***
     * 发起语音通话；
     */
    public void startIpcVoiceCall(JsonPanelCallback callback) {
        // Parameterless service call. Its counterpart is stopIpcVoiceCall.
        RpcRequest rpcRequest = new RpcRequest();
        rpcRequest.setIotId(deviceId);
        rpcRequest.setIdentifier("StartIpcVoiceCall");
        invokeService(rpcRequest.toJsonString(), callback);
    }

    // <editor-fold desc="AlarmSoundLevel">
    /***
     * 请设置AlarmSoundLevel属性，消息属性不允许为空
     * @param value 警报音量：0 - 静音
        1 - Low
        2 - Medium
        3 - High
     */
    public void setAlarmSoundLevel(int value, JsonPanelCallback callback) {
        // Sound level number passes through unchanged.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("AlarmSoundLevel", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    // <editor-fold desc="PTZMoveToLocation">
    /***
     * 请设置PTZMoveToLocation属性，消息属性不允许为空
     * @param valueX 相机绝对位置x
     * @param valueY 相机绝对位置y
     */
    public void moveToLocation(int valueX, int valueY, JsonPanelCallback callback) {
        // Absolute move through PTZMoveToLocation. x and y are not checked, and unlike
        // startPtzAction this call does not wait for the reply.
        RpcRequest rpcRequest = new RpcRequest();
        rpcRequest.setIdentifier("PTZMoveToLocation");
        rpcRequest.setIotId(deviceId);
        rpcRequest.putInt("x", valueX);
        rpcRequest.putInt("y", valueY);
        invokeService(rpcRequest.toJsonString(), callback);
    }


    // </editor-fold>

    // <editor-fold desc="AlarmSwitch">
    /***
     * 请设置AlarmSwitch属性，消息属性不允许为空
     * @param value 警报
     AlarmSwitch=0,关闭;
     AlarmSwitch=1,打开。
     */
    public void setAlarmSwitch(boolean value, JsonPanelCallback callback) {
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        // true becomes 1 and false becomes 0, the integer form the property takes.
        itemsRequest.putInt("AlarmSwitch", value ? 1 : 0);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    /***
     * 校准PT；Direction=0，水平；Direction=1，垂直。
     * @param direction =0，水平；=1，垂直。
     */
    public void calibratePtz(int direction, ObjectPanelCallback<Integer> callback) {
        // Sends PTZCalibrate with the chosen direction and turns the reply into a
        // TypedPanelResponse.
        RpcRequest rpcRequest = new RpcRequest();
        rpcRequest.setIotId(deviceId);

        rpcRequest.setIdentifier("PTZCalibrate");
        rpcRequest.putInt("Direction", direction);
        invokeService(rpcRequest.toJsonString(), new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse panelResponse) {
                // Typed as Integer, but setData is never called, so only the code and parseSuccess
                // show the outcome.
                TypedPanelResponse<Integer> response = new TypedPanelResponse<>();
                response.copyFrom(panelResponse);
                // A non-200 reply is logged and delivered with parseSuccess left unset.
                if (panelResponse.getCode() != 200) {
                    Log.w(TAG, "startPtzCalibrate response failed. code: " + panelResponse.getCode() + ", localizedMessage: " + panelResponse.getLocalizedMsg() + ", message: " + panelResponse.getMessage());
                } else {
                    response.setParseDataMessage("success");
                    response.setParseSuccess(true);
                }

                deliver(callback, response);
            }

            // When runOnUiThread is true, the result is posted through handler. Otherwise it is
            // delivered on the current thread.
            private void deliver(final ObjectPanelCallback<Integer> callback, final TypedPanelResponse<Integer> response) {
                if (callback.runOnUiThread()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(response);
                        }
                    });
                } else {
                    callback.onResult(response);
                }
            }
        });
    }

    /***
     * 请设置AudioOut属性，消息属性不允许为空
     * @param value 音频输出
     AudioOut=0,关闭;
     AudioOut=1,打开。
     */
    public void setAudioOut(int value, JsonPanelCallback callback) {
        // Integer flag for the AudioOut property.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("AudioOut", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }

    /**
     * Blocking start of an action. ActionType and Speed go to StartPTZAction, and the thread then
     * waits as in sendPtzActionStep.
     */
    public boolean startPtzAction(int actionType, int speed) {
        BlockingResult<PanelResponse> result = new BlockingResult<>();

        RpcRequest rpcRequest = new RpcRequest();
        rpcRequest.setIdentifier("StartPTZAction");
        rpcRequest.setIotId(deviceId);
        rpcRequest.putInt("ActionType", actionType);
        rpcRequest.putInt("Speed", speed);

        invokeService(rpcRequest.toJsonString(), new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                AppLog.debug(TAG, "onSuccess: " + response);
                result.setValue(response);

                result.setReady(true);
                result.signal();

            }
        });

        // If the reply has not arrived yet, the thread waits for the signal. The result is true
        // only when the code is 200.
        PanelResponse re = result.getValue();
        if (re == null) {
            result.await();
            re = result.getValue();
        }

        if (re != null) {
            if (re.getCode() == 200) {
                return true;
            }
        }

        return false;
    }

    // <editor-fold desc="Light">
    /***
     * 请设置Light属性，消息属性不允许为空
     * @param value 指示灯；
Light:状态灯。 0=关闭。1=打开。
     */
    public void setLight(JsonObject value, JsonPanelCallback callback) {
        // The caller's object is sent as the whole Light value, without changes.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putObject("Light", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>


    /***
     * 挂断语音通话；
     */
    public void stopIpcVoiceCall(JsonPanelCallback callback) {
        // Parameterless service call that ends the call begun by startIpcVoiceCall.
        RpcRequest rpcRequest = new RpcRequest();
        rpcRequest.setIotId(deviceId);
        rpcRequest.setIdentifier("StopIpcVoiceCall");
        invokeService(rpcRequest.toJsonString(), callback);
    }

    /***
     * 请设置CruiseInterval属性，消息属性不允许为空
     * @param value 巡航间隔
     */
    public void setCruiseInterval(int value, JsonPanelCallback callback) {
        // Interval number sent as given; no unit is applied here.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("CruiseInterval", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }

    /**
     * Blocking stop with no inputs, used by both zoom stop methods.
     */
    public boolean stopPtzAction() {
        BlockingResult<PanelResponse> result = new BlockingResult<>();

        RpcRequest rpcRequest = new RpcRequest();
        rpcRequest.setIdentifier("StopPTZAction");
        rpcRequest.setIotId(deviceId);

        invokeService(rpcRequest.toJsonString(), new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                AppLog.debug(TAG, "onSuccess: " + response);
                result.setValue(response);

                result.setReady(true);
                result.signal();

            }
        });

        // The same wait rule applies: await is called only if the callback has not already stored
        // a reply.
        PanelResponse re = result.getValue();
        if (re == null) {
            result.await();
            re = result.getValue();
        }

        if (re != null) {
            // Same result rule as the other blocking calls: true exactly when the code is 200.
            return re.getCode() == 200;
        }

        return false;
    }


    /**
     * Supplies a DeviceProperties instance as this device's property value holder.
     */
    @Override
    protected BasePropertyValue createPropertyValue() {
        return new DeviceProperties();
    }

    /***
     * 请设置CruiseMode属性，消息属性不允许为空
     * @param value 巡航模式
     */
    public void setCruiseMode(int value, JsonPanelCallback callback) {
        // Cruise mode number goes out unchanged.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("CruiseMode", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // <editor-fold desc="SimCardSelected">
    /***
     * 请设置SimCardSelected属性，消息属性不允许为空
     * @param value 灵犀卡当前的运营商：
0=移动
1=电信
2=联通
     */
    public void setSimCardSelected(int value, JsonPanelCallback callback) {
        // Carrier index sent as given.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("SimCardSelected", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    /***
     * 请设置CruisePath属性，消息属性不允许为空
     * @param values 巡航路径
     */
    public void setCruisePath(List<PtzLocation> values, JsonPanelCallback callback) {
        // Converts each location into a CruisePathItem and writes the whole list as the CruisePath
        // array.
        JsonArray jsonArray = new JsonArray();

        Gson gson = new Gson();
        // A null or empty list sends an empty CruisePath array.
        if (values != null && !values.isEmpty()) {
            for (int i = 0; i < values.size(); i++) {
                PtzLocation location = values.get(i);
                // The list index is the first constructor argument, so point order follows list
                // order. For example, the third location becomes item 2 with its own x and y.
                CruisePathItem cruisePathItem = new CruisePathItem(i, location.getPositionX(), location.getPositionY());
                // This is plain Gson, so static and transient fields are skipped and final fields
                // are kept, unlike the TimePeriod setters.
                JsonElement element = gson.toJsonTree(cruisePathItem);
                jsonArray.add(element);
            }
        }

        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putElement("CruisePath", jsonArray);
        setProperties(itemsRequest.toJsonString(), callback);

    }

    /**
     * Same path encoding as setCruisePath, with GuardPosition added to the same request so that
     * both change in one write.
     */
    public void setCruisePathWithGuard(List<PtzLocation> values, JsonElement jsonElement, JsonPanelCallback callback) {
        JsonArray jsonArray = new JsonArray();

        Gson gson = new Gson();
        if (values != null && !values.isEmpty()) {
            for (int i = 0; i < values.size(); i++) {
                PtzLocation location = values.get(i);
                CruisePathItem cruisePathItem = new CruisePathItem(i, location.getPositionX(), location.getPositionY());
                JsonElement element = gson.toJsonTree(cruisePathItem);
                jsonArray.add(element);
            }
        }

        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putElement("CruisePath", jsonArray);
        // The guard element is passed through as given.
        itemsRequest.putElement("GuardPosition", jsonElement);
        setProperties(itemsRequest.toJsonString(), callback);

    }

    // <editor-fold desc="CruisePlan">
    public void setCruisePlanByCount(int startHour, int endHour, int amount, JsonPanelCallback callback) {
        // Same per-day expansion as the other ByCount methods, written under CruisePlan.
        JsonArray jsonArray = new JsonArray();

        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL).setExclusionStrategies(new JsonOrmExclusionStrategy()).create();

        TimePeriod timePeriod = new TimePeriod(startHour, endHour, 0);
        // One reused TimePeriod is serialized once per day index from 0 to amount-1.
        for (int idx = 0; idx < amount; ++idx) {
            /*规定：N个时间段，时间段分别对应星期一至星期N，即第一个时间段为星期一*/
            timePeriod.setDayOfWeek(idx);
            jsonArray.add(gson.toJsonTree(timePeriod, TimePeriod.class));
        }

        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putElement("CruisePlan", jsonArray);
        setProperties(itemsRequest.toJsonString(), callback);
    }

    /***
     * 请设置CruisePlan属性，消息属性不允许为空
     * @param values 巡航计划
     */
    public void setCruisePlan(List<TimePeriod> values, JsonPanelCallback callback) {
        // Writes the caller's periods in list order as the CruisePlan array.
        JsonArray jsonArray = new JsonArray();

        /*按字段名称匹配*/
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL).setExclusionStrategies(new JsonOrmExclusionStrategy()).create();

        for (TimePeriod value : values) {
            jsonArray.add(gson.toJsonTree(value, TimePeriod.class));
        }

        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putElement("CruisePlan", jsonArray);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    // <editor-fold desc="CruisesSwitch">
    /***
     * 请设置CruisesSwitch属性，消息属性不允许为空
     * @param value 巡航开关
     CruisesSwitch=0,关闭;
     CruisesSwitch=1,打开。
     */
    public void setCruisesSwitch(int value, JsonPanelCallback callback) {
        // Integer flag for the CruisesSwitch property.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("CruisesSwitch", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    /***
     * 自定义语音播报；
     */
    public void setCustomVoice(String value, JsonPanelCallback callback) {
        // The text travels as the customedvoice input of the SetCustomedVoice service.
        RpcRequest rpcRequest = new RpcRequest();
        rpcRequest.setIdentifier("SetCustomedVoice");
        rpcRequest.setIotId(deviceId);
        rpcRequest.putString("customedvoice", value);
        invokeService(rpcRequest.toJsonString(), callback);
    }

    // <editor-fold desc="DateTimeCfg">
    /***
     * 设置时间；
     * @param date 时间戳；
     * @param hour24 24小时制，7代表7点；
     */
    public void setDateTime(int date, int hour24, JsonPanelCallback callback) {
        // The values are logged, then packed into one DateTimeCfg object, so date and hour24 are
        // written together.
        AppLog.debug(TAG, "setDateTimeCfg date=" + date + "hour=" + hour24);
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("date", date);
        jsonObject.addProperty("hour24", hour24);
        itemsRequest.putObject("DateTimeCfg", jsonObject);

        setProperties(itemsRequest.toJsonString(), callback);
    }

    /*请设置DaynightMode属性，消息属性不允许为空
     *@param value 日夜视模式 0=普通模式；1=夜视模式；2=全彩模式；3=自动模式。
     */
    public void setDayNightMode(int value, JsonPanelCallback callback) {
        // Day/night mode number is passed through.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("DayNightMode", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    // <editor-fold desc="DaylightTime">
    /***
     * 请设置DaylightTime属性，消息属性不允许为空
     * @param value 夏令时
     */
    public void setDaylightTime(LocalTimeZone value, JsonPanelCallback callback, boolean enable) {
        // Builds the DaylightTime object from the zone's English and Chinese names plus the enable
        // flag.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        JsonObject jsonObject = new JsonObject();
        // country_code is a fixed literal and is not taken from value.
        jsonObject.addProperty("country_code", "");
        jsonObject.addProperty("name_eng", value.getNameEng());
        jsonObject.addProperty("name_chn", value.getNameChn());
        // The boolean becomes 1 or 0.
        jsonObject.addProperty("enable", enable ? 1 : 0);
        itemsRequest.putObject("DaylightTime", jsonObject);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    // <editor-fold desc="FaceDetectSensitivity">
    /***
     * 请设置FaceDetectSensitivity属性，消息属性不允许为空
     * @param value 人脸检测灵敏度；值越大你灵敏度越高。
     */
    public void setFaceDetectSensitivity(int value, JsonPanelCallback callback) {
        // Face sensitivity only. setDetectSensitivity writes it together with people sensitivity.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("FaceDetectSensitivity", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    // <editor-fold desc="FaceFrameSwitch">
    /***
     * 请设置FaceFrameSwitch属性，消息属性不允许为空
     * @param value 绿色人脸框；
     FaceFrameSwitch=0,关闭;
     FaceFrameSwitch=1,打开。
     */
    public void setFaceFrameSwitch(int value, GenericProperty<DetectHumanConfig> humanDetect, JsonPanelCallback callback) {
        // Mirrors setMovingObjectTracking. Switching the face frame on also enables a disabled
        // cached HumanDetect in the same request, and the cache is patched on success.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("FaceFrameSwitch", value);

        // Only value 1 can pull HumanDetect into the request.
        if (value == 1) {
            DetectHumanConfig human = null;
            if (humanDetect != null && humanDetect.getTimestamp() > 0) {
                human = humanDetect.getValue();
            }

            // A known-disabled config is resent with enable set to 1. An already enabled or
            // unknown config is left out.
            if (human != null && human.getEnable() != 1) {
                JsonObject jsonObject = null;
                JsonElement element = new Gson().toJsonTree(human);
                if (element != null && element.isJsonObject()) {
                    jsonObject = element.getAsJsonObject();
                    jsonObject.addProperty("enable", 1);
                }
                itemsRequest.putObject("HumanDetect", jsonObject);
            }
        }


        // The wrapper forwards the thread choice and patches the cache before handing the reply
        // on.
        setProperties(itemsRequest.toJsonString(), new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return callback.runOnUiThread();
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                // Cache changes only on code 200, using the same checks as the request side.
                if (200 == response.getCode()) {
                    if (value == 1) {
                        DetectHumanConfig human = null;
                        if (humanDetect != null && humanDetect.getTimestamp() > 0) {
                            human = humanDetect.getValue();
                        }
                        if (human != null && human.getEnable() != 1) {
                            human.setEnable(1);
                        }
                    }
                }

                // The caller always receives the reply, whatever its code.
                callback.dispatchResponse(response);
            }
        });
    }

    /**
     * Writes FaceFrameSwitch alone, without the HumanDetect coupling.
     */
    @Deprecated
    public void setFaceFrameSwitchLegacy(int value, JsonPanelCallback callback) {
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("FaceFrameSwitch", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    /***
     * 请设置GuardPosition属性，消息属性不允许为空
     * @param guardPosition 守护位置
     */
    public void setGuardPosition(JsonElement guardPosition, JsonPanelCallback callback) {
        // The element is sent untouched. setCruisePathWithGuard writes the same property together
        // with a path.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putElement("GuardPosition", guardPosition);
        setProperties(itemsRequest.toJsonString(), callback);
    }

    /***
     * 图像镜像设置
     * @param value
     */
    public void setImageFlip(int value, JsonPanelCallback callback) {
        // The property written is ImageFlipState, whose name differs from the method name.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("ImageFlipState", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }

    // <editor-fold desc="Image">
    /***
     * 图像
     * @param value Day 数=白天image 值。Night 组=晚上image 值。Dawn 组 = 夏令时 image 值
     */
    public void setImage(JsonObject value, JsonPanelCallback callback) {
        // The caller's object is sent as the whole Image value.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putObject("Image", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    // <editor-fold desc="InfantCryDetectSensitivity">
    /***
     * 请设置InfantCryDetectSensitivity属性，消息属性不允许为空
     * @param value 婴儿哭声检测灵敏度：
0=不开启
1=灵敏度1
2=灵敏度2
     */
    public void setInfantCryDetectSensitivity(int value, JsonPanelCallback callback) {
        // The detection level is sent as given.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("InfantCryDetectSensitivity", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    // <editor-fold desc="InfraredPlan">
    /***
     * 请设置InfraredPlan属性，消息属性不允许为空
     * @param values 红外灯开启和关闭的时间计划
     */
    public void setInfraredPlan(List<TimePeriod> values, JsonPanelCallback callback) {
        // Writes the caller's periods in list order as InfraredPlan, with the same field rules as
        // the other plan setters.
        JsonArray jsonArray = new JsonArray();

        /*按字段名称匹配*/
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL).setExclusionStrategies(new JsonOrmExclusionStrategy()).create();

        for (TimePeriod value : values) {
            jsonArray.add(gson.toJsonTree(value, TimePeriod.class));
        }

        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putElement("InfraredPlan", jsonArray);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    // <editor-fold desc="LensCover">
    /***
     * 请设置LensCover属性，消息属性不允许为空
     * @param value 镜头盖：
0=关闭
1=打开
2=打开底部遮挡
     */
    public void setLensCover(int value, JsonPanelCallback callback) {
        // The lens cover state number passes through unchanged.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("LensCover", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>

    /***
     * 请设置MicSwitch属性，消息属性不允许为空
     * @param value 麦克风设置；0=关闭；
    1=打开。
     */
    public void setMicSwitch(int value, JsonPanelCallback callback) {
        // Integer flag for the MicSwitch property.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("MicSwitch", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }

    // <editor-fold desc="MicVolume">
    /***
     * 请设置MicVolume属性，消息属性不允许为空
     * @param value 麦克风录音音量；0=0%
    1=10%
    2=20%
    ...
    10=100%。
     */
    public void setMicVolume(int value, JsonPanelCallback callback) {
        // The volume level is sent as given, with no conversion to a percentage.
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("MicVolume", value);
        setProperties(itemsRequest.toJsonString(), callback);
    }


    // </editor-fold>


}
