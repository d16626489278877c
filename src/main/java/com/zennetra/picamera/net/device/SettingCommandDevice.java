/*
 * Sends setting commands to the camera as JSON strings through invokeSkCommand, and builds the
 * fill-light get and set requests with buildSettingCommand.
 */
package com.zennetra.picamera.net.device;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.bean.config.DayNightConfig;
import com.zennetra.picamera.net.ObjectPanelCallback;

import java.util.HashMap;
import java.util.Map;

public class SettingCommandDevice extends CameraSettingsClient {
    protected Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();

    public SettingCommandDevice(String pk, String dn) {
        super(pk, dn);
    }

    /**
     * Builds a flat JSON object with service_type "setting", ver "1.0" and cmd_name, then merges
     * params, whose keys can overwrite those three. With null params only the three fields are
     * sent, and the key order follows HashMap.
     */
    public String buildSettingCommand(String cmd, Map<String, Object> params) {
        Map<String, Object> map = new HashMap<>();
        map.put("service_type", "setting");
        map.put("ver", "1.0");
        map.put("cmd_name", cmd);
        if (params != null) {
            map.putAll(params);
        }
        return gson.toJson(map);
    }

    public void getFillLightState(ObjectPanelCallback<DayNightConfig> callback) {
        invokeSkCommand(buildSettingCommand("SK_SETTING_GET_FILLLIGHT", null), callback);
    }

    public void setFillLightState(Map<String, Object> params, ObjectPanelCallback<BaseResponse> callback) {
        invokeSkCommand(buildSettingCommand("SK_SETTING_SET_FILLLIGHT", params), callback);
    }

}
