package com.zennetra.picamera.net.device;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zennetra.picamera.App;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.IPCPropertyValue;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.PanelBase;
import com.zennetra.picamera.device.capacity.SkyAbilityResponseInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * Base for IPC devices. Subclasses state their form factor through the abstract isX flags below.
 */
public abstract class CommonIpcDevice extends BaseIotDevice {
    private static final String TAG20="CommonIPCDevice";

    public CommonIpcDevice(String productKey, String deviceId) {
        super(productKey, deviceId);
    }

    @Override
    public PanelBase getDeviceConfig() {
        // A new instance on every call. No properties are loaded in this method.
        CommonDeviceCapacity capacityResponse = new CommonDeviceCapacity(deviceId);
        return capacityResponse;
    }

    /**
     * Status is built from the bundled asset predict_capacity/ipc_default_capacity.json, not from
     * the device. Each top-level value is read with getAsString, so the file must be a flat JSON
     * object of primitives. Only IOException is caught here. On that path the capacity is returned
     * with no properties set.
     */
    @Override
    public PanelBase getDeviceStatus() {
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
                capacityMap.put(element.getKey(), element.getValue().getAsString());
            }
            capacityResponse.setProperties(SkyAbilityResponseInfo.createAbilityInfo(capacityMap));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both paths. closeQuietly accepts the null reader left when open() throws.
            IOUtils.closeQuietly(is);
        }
        return capacityResponse;
    }

    @Override
    protected BasePropertyValue createPropertyValue() {
        IPCPropertyValue ipcPropertyValue = new IPCPropertyValue();
        return ipcPropertyValue;
    }

    public abstract boolean zoomDoublingOut();

    public abstract boolean zoomFocalOut();

    public abstract boolean zoomDoublingStop();

    public abstract boolean zoomFocalIn();

    public abstract boolean zoomDoublingIn();

    public abstract boolean zoomFocalStop();
}
