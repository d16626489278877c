/*
 * Drives an NVR device. Status and config both come back as a fresh capability view of the same
 * device id. The channel table is fetched with a blocking service call and parsed from the reply's
 * data object. Every setting is a formatted command string sent through invokeJcpCommandParsed.
 * Read commands go through listInto, which turns a successful command result's parameters into a
 * typed object and hands it to the caller's callback; write commands pass the caller's
 * ResultBeanBase straight through. Only getChannelInfo blocks; the other methods return at once
 * and answer through callbacks.
 */
package com.zennetra.picamera.nvr2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.api.settings.CameraCommands;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.JcpUtils;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.constants.CommandConstants;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.BlockingResult;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.PanelBase;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.RpcRequest;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.query.BaseResponse;
import com.zennetra.picamera.query.NvrPropertyValue;
import com.zennetra.picamera.settings.device.AutoRebootConfig;
import com.zennetra.picamera.settings.device.DeviceInfo2;
import com.zennetra.picamera.settings.device.DiskInfo;
import com.zennetra.picamera.settings.device.SystemInfo;
import com.zennetra.picamera.settings.device.TimeConfig;

/**
 * An NVR on the IoT platform. Settings go out as JCP shell commands (CameraCommands) through
 * DataServicesByJCP; the channel table through the ChannelInfo service.
 */
public class NvrIotDevice extends BaseIotDevice {
    private static final String TAG = "NvrIotDevice";

    public NvrIotDevice(String productKey, String deviceId) {
        super(productKey, deviceId);
    }

    @Override
    protected BasePropertyValue createPropertyValue() {
        return new NvrPropertyValue();
    }

    /**
     * Status and config each return a new NvrDeviceCapacity for this id, so neither keeps state
     * between calls.
     */
    @Override
    public PanelBase getDeviceStatus() {
        return new NvrDeviceCapacity(deviceId);
    }

    @Override
    public PanelBase getDeviceConfig() {
        return new NvrDeviceCapacity(deviceId);
    }

    /**
     * Blocks until the ChannelInfo service answers; call it off the main thread.
     */
    public BaseResponse<ChannelListResponse> getChannelInfo() {
        // Carries the reply from the callback thread over to this waiting caller.
        final BlockingResult<PanelResponse> waiter = new BlockingResult<>();
        RpcRequest request = new RpcRequest();
        request.setIotId(deviceId);
        request.setIdentifier(CommandConstants.CMD_CHANNEL_INFO);
        invokeService(request.toJsonString(), new JsonPanelCallback() {
            // Returns false, so the callback does not ask to run on the UI thread.
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse panelResponse) {
                // The value is stored before signal, so the woken caller finds it already set.
                waiter.setValue(panelResponse);
                waiter.setReady(true);
                waiter.signal();
            }
        });
        // If the callback ran before this check, the value is already set and the wait is skipped;
        // otherwise the caller blocks until signal.
        if (null == waiter.getValue()) {
            waiter.await();
        }

        // Code and messages are copied whatever the outcome; data and success are set only after a
        // good parse below.
        BaseResponse<ChannelListResponse> result = new BaseResponse<>();
        PanelResponse panelResponse = waiter.getValue();
        result.setCode(panelResponse.getCode());
        result.setMessage(panelResponse.getMessage());
        result.setLocalizedMsg(panelResponse.getLocalizedMsg());
        // An empty body returns the copied status with no data.
        if (TextUtils.isEmpty(panelResponse.getRawContent())) {
            return result;
        }
        try {
            JsonElement root = new JsonParser().parse(panelResponse.getRawContent());
            // Only an object root with an object under data is parsed; any other shape leaves data
            // unset.
            JsonElement data = root.isJsonObject() ? root.getAsJsonObject().get("data") : null;
            if (data != null && data.isJsonObject()) {
                JsonObject object = data.getAsJsonObject();
                result.setData(new Gson().fromJson(object, ChannelListResponse.class));
                // Success needs both a parsed data object and code 200; for example, a parsed body
                // with code 500 still reports failure.
                result.setSuccess(panelResponse.getCode() == 200);
            }
        } catch (JsonSyntaxException e) {
            // Malformed JSON is logged, and the result goes back with only the copied status.
            AppLog.warn(TAG, "getChannelInfo: " + e);
        }
        return result;
    }

    /**
     * Sends a list command and fills a T from the parameters of its result.
     */
    private <T> void listInto(String command, final Class<T> type, final ObjectPanelCallback<T> out) {
        invokeJcpCommandParsed(command, new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                // The typed response starts as a copy of the raw command result's status; data is
                // filled in only from a successful result.
                TypedPanelResponse<T> resp = new TypedPanelResponse<T>();
                resp.copyFrom(result);
                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    try {
                        // type needs an accessible no-argument constructor; if creation fails, the
                        // error is logged and the response goes out without data.
                        T value = type.newInstance();
                        boolean filled = JcpUtils.fillObject(value, type, rst.getParams());
                        // When fillObject reports failure, data is null and parseSuccess is false,
                        // so callers can tell a bad parse from a good one.
                        resp.setData(filled ? value : null);
                        resp.setParseSuccess(filled);
                    } catch (InstantiationException | IllegalAccessException e) {
                        AppLog.warn(TAG, "listInto: " + e);
                    }
                }
                // Delivered on every path, including failed commands and failed parsing, so the
                // caller always gets an answer.
                deliverResult(out, resp);
            }
        });
    }

    public void getTimeConfig(ObjectPanelCallback<TimeConfig> out) {
        listInto(CameraCommands.TIME_LIST_CMD, TimeConfig.class, out);
    }

    public void setTimeZone(int timeZone, ResultBeanBase out) {
        invokeJcpCommandParsed(String.format(CameraCommands.TIME_SET_TZ_CMD, timeZone), out);
    }

    public void setEpochTime(int epochSecs, ResultBeanBase out) {
        invokeJcpCommandParsed(String.format(CameraCommands.TIME_SET_EPOCH_CMD, epochSecs), out);
    }

    /**
     * Both values are formatted into one command; unlike setEpochTime, the epoch here is a long.
     */
    public void setTimeZoneAndEpoch(int timeZone, long epochSecs, ResultBeanBase out) {
        invokeJcpCommandParsed(String.format(CameraCommands.TIME_SET_TZ_EPOCH_CMD, timeZone, epochSecs), out);
    }

    public void getOtaInfoConfig(ObjectPanelCallback<SystemInfo> out) {
        listInto(CameraCommands.OTA_INFO_LIST_CMD, SystemInfo.class, out);
    }

    public void setOtaUpgradeUrl(String url, ResultBeanBase out) {
        invokeJcpCommandParsed(String.format(CameraCommands.OTA_UPGRADE_URL_SET_CMD, url), out);
    }

    public void getDeviceInfo(ObjectPanelCallback<DeviceInfo2> out) {
        listInto(CameraCommands.DEVICE_INFO_LIST_CMD, DeviceInfo2.class, out);
    }

    public void factoryReset(ResultBeanBase out) {
        invokeJcpCommandParsed(CameraCommands.FACTORY_DEFAULT_CMD, out);
    }

    public void reboot(ResultBeanBase out) {
        invokeJcpCommandParsed(CameraCommands.POWER_CMD, out);
    }

    /**
     * The raw result of the disk count command; its data holds the disk list as JSON.
     */
    public void getDiskCount(ResultBeanBase out) {
        invokeJcpCommandParsed(CameraCommands.DISK_COUNT_LIST_CMD, out);
    }

    /**
     * The index string goes into the command text unchanged; formatDisk uses the same index to
     * pick the disk.
     */
    public void getDiskInfo(String index, ObjectPanelCallback<DiskInfo> out) {
        listInto(String.format(CameraCommands.DISK_INFO_CMD, index), DiskInfo.class, out);
    }

    public void formatDisk(String index, ResultBeanBase out) {
        invokeJcpCommandParsed(String.format(CameraCommands.DISK_FORMAT_CMD, index), out);
    }

    public void getAutoReboot(ObjectPanelCallback<AutoRebootConfig> out) {
        listInto(CameraCommands.AUTO_REBOOT_LIST_CMD, AutoRebootConfig.class, out);
    }

    public void setAutoRebootEnabled(boolean enabled, ResultBeanBase out) {
        // Builds its command inline rather than from CameraCommands; true is sent as 1 and false
        // as 0.
        invokeJcpCommandParsed(String.format("autoreboot -act set -enable %d", enabled ? 1 : 0), out);
    }

    /**
     * day and hour are sent as given; no range check is made here.
     */
    public void setAutoRebootSchedule(int day, int hour, ResultBeanBase out) {
        invokeJcpCommandParsed(String.format("autoreboot -act set -day %d -hour %d", day, hour), out);
    }
}
