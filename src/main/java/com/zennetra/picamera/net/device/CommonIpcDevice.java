/*
 * Supplies the shared camera-side operations: where capability data comes from, which property
 * value class is created, and two write paths to the device. getDeviceStatus builds a capability
 * object from a bundled JSON asset rather than from the device. setStorageRecordMode sends
 * StorageRecordMode and, when switching to mode 1 with no detection enabled, also re-enables
 * cached human detection, so that the request and the local cache agree after a 200 reply. Zoom
 * control is left abstract for each concrete device.
 */
package com.zennetra.picamera.net.device;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.data.capacity.IPCPropertyValue;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ItemsRequest;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelBase;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.RpcRequest;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.device.capacity.SkyAbilityResponseInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public abstract class CommonIpcDevice extends BaseIotDevice {
    private static final String TAG="CommonIPCDevice";

    public CommonIpcDevice(String productKey, String deviceId) {
        super(productKey, deviceId);
    }

    @Override
    public PanelBase getDeviceConfig() {
        // No properties are set on the returned object here; subclasses that return
        // DefaultIpcCapacity replace lookups with fixed answers.
        return new CommonDeviceCapacity(deviceId);
    }

    @Override
    public PanelBase getDeviceStatus() {
        // Reads predict_capacity/ipc_default_capacity.json from the app assets, and each top-level
        // key becomes a map entry taken via getAsString, so {"md":"1","tf":1} yields md→"1" and
        // tf→"1". On IOException the stack trace is printed and the object is returned with no
        // properties set.
        CommonDeviceCapacity capacityResponse = new CommonDeviceCapacity(deviceId);
        Context context = App.getInstance().getApplicationContext();
        InputStreamReader is = null;
        try {
            is = new InputStreamReader(context.getAssets().open("predict_capacity/ipc_default_capacity.json"));
            JsonParser parser = new JsonParser();
            JsonElement rootElement = parser.parse(is);
            Map<String, String> capacityMap = new ArrayMap<>();
            Set<Map.Entry<String, JsonElement>> entrySet = rootElement.getAsJsonObject().entrySet();
            for (Map.Entry<String, JsonElement> element : entrySet) {
                // getAsString needs primitive values; a nested object in the asset throws an
                // unchecked exception that the IOException handler does not catch.
                capacityMap.put(element.getKey(), element.getValue().getAsString());
            }
            capacityResponse.setProperties(SkyAbilityResponseInfo.createAbilityInfo(capacityMap));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }
        return capacityResponse;
    }

    @Override
    protected BasePropertyValue createPropertyValue() {
        return new IPCPropertyValue();
    }

    /*请设置StorageRecordMode属性，消息属性不允许为空
     *@param value 存储模式； 0=在线本地存储的录像，1=检测到人形或移动侦测的录像。
     *@param props 用于判断当前是否已经拥有视频目标开关，
     *如果用户的上一次“开启 视频目标侦测开关”是在“关闭 本地录像开关”之前，就会存在数据不匹配问题，
     *需要在“开启 本地录像开关”时，顺便开启 视频目标侦测开关，以保证用户看到的状态是真实的
     */
    public void setStorageRecordMode(int value, DeviceProperties props, JsonPanelCallback callback) {
        ItemsRequest itemsRequest = new ItemsRequest();
        itemsRequest.setIotId(deviceId);
        itemsRequest.putInt("StorageRecordMode", value);
        // addHuman is true only for mode 1, non-null props and no detection already enabled. Even
        // then HumanDetect is sent only if the cached config has a timestamp above 0 and enable is
        // not 1. For example, a cached config with enable 0 is sent back with enable 1.
        final boolean addHuman = value == 1 && props != null && !props.hasAnyDetectEnabled();
        if (addHuman) {
            DetectHumanConfig human = null;
            GenericProperty<DetectHumanConfig> humanDetect = props.getHumanDetect();
            if (humanDetect != null && humanDetect.getTimestamp() > 0) {
                human = humanDetect.getValue();
            }

            if (human != null && human.getEnable() != 1) {
                JsonObject jsonObject = null;
                // Only this serialized copy gets enable=1 at this point; the cached object itself
                // changes only after the device answers 200.
                JsonElement element = new Gson().toJsonTree(human);
                if (element != null && element.isJsonObject()) {
                    jsonObject = element.getAsJsonObject();
                    jsonObject.addProperty("enable", 1);
                }
                itemsRequest.putObject("HumanDetect", jsonObject);
            }
        }

        // The wrapper keeps the caller's thread choice by delegating runOnUiThread, and it always
        // forwards the response after any cache update, whatever the code.
        setProperties(itemsRequest.toJsonString(), new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return callback.runOnUiThread();
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                // On a 200 response to a request that carried HumanDetect, the cached human config
                // is set to enable=1 when it is not already 1. hasAnyDetectEnabled is not checked again here.
                if (200 == response.getCode()) {
                    if (addHuman) {
                        if (props != null) {
                            DetectHumanConfig human = null;
                            GenericProperty<DetectHumanConfig> humanDetect = props.getHumanDetect();
                            if (humanDetect != null && humanDetect.getTimestamp() > 0) {
                                human = humanDetect.getValue();
                            }
                            if (human != null && human.getEnable() != 1) {
                                human.setEnable(1);
                            }
                        }
                    }
                }

                callback.dispatchResponse(response);
            }
        });
    }

    /***
     * 格式化SD卡
     */
    public void formatStorageMedium(JsonPanelCallback callback) {
        // Sends the FormatStorageMedium service call with only the identifier and iot id set; the
        // outcome arrives through callback.
        RpcRequest rpcRequest = new RpcRequest();
        rpcRequest.setIdentifier("FormatStorageMedium");
        rpcRequest.setIotId(deviceId);
        invokeService(rpcRequest.toJsonString(), callback);
    }

    public abstract boolean zoomDoublingOut();

    public abstract boolean zoomFocalOut();

    public abstract boolean zoomDoublingStop();

    public abstract boolean zoomFocalIn();

    public abstract boolean zoomDoublingIn();

    public abstract boolean zoomFocalStop();
}
