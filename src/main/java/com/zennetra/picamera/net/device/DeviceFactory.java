/*
 * Resolves a camera's product key and device id to a BaseIotDevice, either from a shared cache or
 * newly built. getDeviceByKey first checks an LRU cache of weak references. On a miss it looks the
 * camera up in the app state and branches on the device type, "NVR" or "IPC", to a creator. The
 * creator picks a concrete class by manufacturer code and product key and stores the result in the
 * cache under the same key. Every cache read and write happens while holding the lock on
 * deviceCache. An unmatched type or code is logged and yields null, and nothing is cached for it.
 */
package com.zennetra.picamera.net.device;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.nvr2.NvrIotDevice;
import com.zennetra.picamera.nvr2.NvrMsr621IotDevice;

import java.lang.ref.WeakReference;

/**
 * 设备工厂
 *
 */
public class DeviceFactory {
    private static final String TAG = "IOTDeviceFactory";
    // IOT 设备缓存
    private static LruCache<String, WeakReference<BaseIotDevice>> deviceCache =
            new LruCache<>(30);
    // ipc 设备创建器
    private static IpcDeviceCreator ipcCreator = new IpcDeviceCreator();
    // nvr设备创建器
    private static NvrDeviceCreator nvrCreator = new NvrDeviceCreator();

    /**
     * 根据摄像头信息获取IOT设备
     */
    public static BaseIotDevice createDevice(@NonNull CameraInfo cameraInfo) {
        // Only the entity's product key and iot id are read here. The iot id becomes the
        // deviceName that getDeviceByKey both keys the cache with and uses to look the camera up
        // again in the app state. A camera with no entity yields null.
        final DeviceEntity deviceEntity = cameraInfo.getAliDevice();
        if (deviceEntity == null) {
            return null;
        }
        return DeviceFactory.getDeviceByKey(deviceEntity.getProductKey(), deviceEntity.getIotId());
    }

    /**
     * Returns the cached device while its weak reference is still live, and otherwise builds a new
     * one. The method is synchronized on the class and also locks deviceCache, which both creators
     * lock as well, so two callers of this method cannot interleave the cache check with the later
     * put.
     */
    @Deprecated
    public synchronized static BaseIotDevice getDeviceByKey(@NonNull String productKey, @NonNull String deviceName) {
        // Example: productKey "pk1" and deviceName "dev9" give the key "pk1dev9".
        String key = getCacheKey(productKey, deviceName);
        synchronized (deviceCache) {
            // The cache holds at most 30 entries of weak references. A cached device can be
            // garbage-collected once nothing else holds it, and the least recently used entry is
            // dropped when a new key is added to a full cache.
            WeakReference<BaseIotDevice> deviceWeakRef = deviceCache.get(key);
            if (deviceWeakRef != null) {
                BaseIotDevice baseIotDevice = deviceWeakRef.get();
                if (baseIotDevice != null) {
                    return baseIotDevice;
                } else {
                    // A cleared reference means the device was collected. The stale entry is
                    // removed so that the instance built below replaces it.
                    deviceCache.remove(key);
                }
            }
        }

        // The camera is looked up by deviceName, so deviceName must be the id the app state stores
        // cameras under. For calls from createDevice it is the entity's iot id.
        CameraInfo cameraInfo = App.getInstance().getAppState().getCameraById(deviceName);
        if (cameraInfo == null) {
            AppLog.info(TAG, "createIOTDevice failed. cameraInfo is null. " + "productKey: " + productKey + ", " + "iotId: " + deviceName);
            return null;
        }

        DeviceDetail deviceKind = cameraInfo.getDeviceKind();
        // TextUtils.equals accepts a null device type, which falls through to the last branch and
        // returns null. The match is exact and case-sensitive, so "nvr" is not treated as NVR.
        if (TextUtils.equals("NVR", deviceKind.getDeviceType())) { //nvr设备
            return nvrCreator.create(cameraInfo, productKey, deviceName);
        } else if (TextUtils.equals("IPC", deviceKind.getDeviceType())) {   //ipc设备
            // The IPC branch calls the creator's static create, while the NVR branch calls create
            // on the nvrCreator instance.
            return IpcDeviceCreator.create(cameraInfo, productKey, deviceName);
        } else {
            AppLog.info(TAG, "createIOTDevice failed. device type not match. " + "productKey: " + productKey + ", " + "deviceName: " + deviceKind.getAliDeviceName() + ", " + "manufacturerCode: " + deviceKind.getManufacturerCode() + ", " + "deviceType: " + deviceKind.getDeviceType());
            return null;
        }
    }


    // 设备在缓存中的key
    private static String getCacheKey(@NonNull String productKey, @NonNull String deviceName) {
        // The two parts are joined with no separator between them.
        return productKey + deviceName;
    }

    /**
     * Accepts manufacturer codes "22" and "03", and each builds the device through createNvrDevice
     * and caches it. Any other code is logged and returns null without touching the cache.
     */
    private static class NvrDeviceCreator {
        private BaseIotDevice create(CameraInfo cameraInfo, String productKey, String deviceName) {
            // Locking deviceCache here makes the put below share one monitor with the lookup block
            // in getDeviceByKey.
            synchronized (deviceCache) {
                String key = getCacheKey(productKey, deviceName);
                DeviceDetail deviceKind = cameraInfo.getDeviceKind();
                if (TextUtils.equals("22", deviceKind.getManufacturerCode())) {
                    NvrIotDevice nvrIoTDevice = createNvrDevice(cameraInfo);
                    // The cache keeps only a weak reference, so the reference returned to the
                    // caller is what keeps the device alive.
                    deviceCache.put(key, new WeakReference<BaseIotDevice>(nvrIoTDevice));
                    return nvrIoTDevice;
                } else if (TextUtils.equals("03", deviceKind.getManufacturerCode())) {
                    NvrIotDevice nvrIoTDevice = createNvrDevice(cameraInfo);
                    deviceCache.put(key, new WeakReference<>(nvrIoTDevice));
                    return nvrIoTDevice;
                } else {
                    AppLog.info(TAG, "createIOTDevice failed. manufacturerCode not match. " + "productKey: " + productKey + ", " + "deviceName: " + deviceKind.getAliDeviceName() + ", " + "manufacturerCode: " + deviceKind.getManufacturerCode() + ", " + "deviceType: " + deviceKind.getDeviceType());
                    return null;
                }
            }
        }

        /**
         * The device's product key is the detail's own product key when that is non-empty, and
         * otherwise the entity's product key. For example, an empty detail key with entity key
         * "pkA" gives "pkA". One specific key selects NvrMsr621IotDevice and any other key the
         * plain NvrIotDevice. The device name comes from getAliDeviceId, not from the deviceName
         * used in the cache key.
         */
        private static NvrIotDevice createNvrDevice(CameraInfo cameraInfo) {
            String deviceName = cameraInfo.getAliDeviceId();
            DeviceDetail deviceKind = cameraInfo.getDeviceKind();
            String actualPK = null;
            if (!TextUtils.isEmpty(deviceKind.getAliProductKey())) {
                actualPK = deviceKind.getAliProductKey();
            } else {
                // 低端设备driveKey使用productKey
                actualPK = cameraInfo.getAliDevice().getProductKey();
            }
            if (TextUtils.equals("a1IMxCxWJA3", actualPK)) {
                return new NvrMsr621IotDevice(actualPK, deviceName);
            }

            return new NvrIotDevice(actualPK, deviceName);
        }
    }

    /**
     * Manufacturer code "03" goes to createPanelDevice and "22" goes to createJcoDevice, and each
     * result is cached under the key. Other codes are logged and return null without being cached.
     */
    private static class IpcDeviceCreator {
        private static BaseIotDevice create(CameraInfo cameraInfo, String productKey, String deviceName) {
            synchronized (deviceCache) {
                String key = getCacheKey(productKey, deviceName);
                DeviceDetail deviceKind = cameraInfo.getDeviceKind();
                if (TextUtils.equals("03", deviceKind.getManufacturerCode())) {
                    BaseIotDevice panelDevice = createPanelDevice(cameraInfo);
                    deviceCache.put(key, new WeakReference<BaseIotDevice>(panelDevice));
                    return panelDevice;
                } else if (TextUtils.equals("22", deviceKind.getManufacturerCode())) {
                    BaseIotDevice jcoDevice = createJcoDevice(cameraInfo);
                    deviceCache.put(key, new WeakReference<BaseIotDevice>(jcoDevice));
                    return jcoDevice;
                } else {
                    AppLog.info(TAG, "createIOTDevice failed. manufacturerCode not match. " + "productKey: " + productKey + ", " + "deviceName: " + deviceKind.getAliDeviceName() + ", " + "manufacturerCode: " + deviceKind.getManufacturerCode() + ", " + "deviceType: " + deviceKind.getDeviceType());
                    return null;
                }
            }
        }

        /**
         * Uses the same product-key fallback as createNvrDevice. Two specific keys then select
         * JcoT31Device and Msr621JcoSubDevice, and every other key gets CommonDevice.
         */
        private static BaseIotDevice createJcoDevice(CameraInfo cameraInfo) {
            DeviceDetail deviceKind = cameraInfo.getDeviceKind();
            String deviceName = cameraInfo.getAliDeviceId();
            String deviceKeyName = null;
            if (!TextUtils.isEmpty(deviceKind.getAliProductKey())) {
                deviceKeyName = deviceKind.getAliProductKey();
            } else {
                // 低端设备driveKey使用productKey
                deviceKeyName = cameraInfo.getAliDevice().getProductKey();
            }

            if (TextUtils.equals("a1rUks7obOM", deviceKeyName)) {
                return new JcoT31Device(deviceKeyName, deviceName);
            } else if (TextUtils.equals("a1AinIOGr6k", deviceKeyName)) {
                return new Msr621JcoSubDevice(deviceKeyName, deviceName);
            } else {
                return new CommonDevice(deviceKeyName, deviceName);
            }
        }

        /**
         * Uses the same product-key fallback. Two keys map to PanelDeviceA, one to PanelDeviceC
         * and one to PanelDeviceB. Any other key, including IpcDetectDevice.PRODUCT_KEY, produces
         * an IpcDetectDevice.
         */
        private static BaseIotDevice createPanelDevice(CameraInfo cameraInfo) {
            DeviceDetail deviceKind = cameraInfo.getDeviceKind();
            String deviceName = cameraInfo.getAliDeviceId();

            String deviceKeyName = null;
            if (!TextUtils.isEmpty(deviceKind.getAliProductKey())) {
                deviceKeyName = deviceKind.getAliProductKey();
            } else {
                // 低端设备driveKey使用productKey
                deviceKeyName = cameraInfo.getAliDevice().getProductKey();
            }

            if (TextUtils.equals("a1zgZCfquML", deviceKeyName)) {
                return new PanelDeviceA(deviceKeyName, deviceName);
            } else if (TextUtils.equals("a1QnwSnBdBT", deviceKeyName)) {
                return new PanelDeviceC(deviceKeyName, deviceName);
            } else if (TextUtils.equals("a1ncKlsNu7i", deviceKeyName)) {
                return new PanelDeviceA(deviceKeyName, deviceName);
            } else if (TextUtils.equals("a1gPGmIxDQk", deviceKeyName)) {
                return new PanelDeviceB(deviceKeyName, deviceName);
            } else if (TextUtils.equals(IpcDetectDevice.PRODUCT_KEY, deviceKeyName)) {
                return new IpcDetectDevice(deviceKeyName, deviceName);
            } else {
                return new IpcDetectDevice(deviceKeyName, deviceName);
            }
        }
    }
}
