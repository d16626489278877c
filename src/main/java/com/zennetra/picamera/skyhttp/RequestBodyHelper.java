/*
 * Builds a JSON array request body from either a list of CameraInfo or a list of DeviceEntity,
 * chosen by the class token passed in. Each entry becomes an object pairing aliyunProductKey with
 * aliyunDeviceName. The array is then serialized through RequestBodyUtils.jsonArrayBody.
 */
package com.zennetra.picamera.skyhttp;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.discovery.DeviceEntity;

import java.util.List;

import okhttp3.RequestBody;

/**
 * 通用请求用body构造
 * <p>
 */
public class RequestBodyHelper {

    private static final String TAG = "RequestBodyHelper";

    /**
     * 阿里云设备 productKey / deviceName 的 JsonArray 请求 body
     */
    public static <T> RequestBody buildDeviceBody(List<T> deviceList, Class<T> clz) {
        JsonArray array = new JsonArray();
        JsonObject object;
        // The class token, not the elements' runtime types, picks the branch, and each element is
        // cast to that type, so a list holding other types would throw ClassCastException.
        if (clz == CameraInfo.class) {
            CameraInfo device;
            DeviceEntity aliDevice;
            for (T t : deviceList) {
                device = (CameraInfo) t;
                // Cameras with no attached aliyun device are skipped, so a list of two cameras
                // where only one is bound gives a one-element array.
                if (device.getAliDevice() == null) {
                    continue;
                }
                aliDevice = device.getAliDevice();
                object = new JsonObject();
                object.addProperty("aliyunProductKey", aliDevice.getProductKeyValue());
                object.addProperty("aliyunDeviceName", aliDevice.getDeviceName());
                array.add(object);
            }
            return RequestBodyUtils.jsonArrayBody(array);
        }
        if (clz == DeviceEntity.class) {
            DeviceEntity aliDevice;
            for (T t : deviceList) {
                aliDevice = (DeviceEntity) t;
                object = new JsonObject();
                object.addProperty("aliyunProductKey", aliDevice.getProductKeyValue());
                object.addProperty("aliyunDeviceName", aliDevice.getDeviceName());
                array.add(object);
            }
            return RequestBodyUtils.jsonArrayBody(array);
        }
        // Any other class logs a warning and returns the still-empty array, sent as "[]", rather
        // than failing.
        Log.w(TAG, "bodyOfgetDeviceBaseForAliyunDevice not match Class: " + clz);
        return RequestBodyUtils.jsonArrayBody(array);
    }
}
