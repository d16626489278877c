/*
 * Base for a device panel: it holds the device id, an identifier, an enabled flag, raw content and
 * a DeviceAbilityInfo whose ability map supplies string values. getIntProperty and
 * getBooleanProperty turn those values into typed results. Without properties those helpers read
 * an empty map and return 0 or false.
 */
package com.zennetra.picamera.net;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.IdNameItem;
import com.zennetra.picamera.device.capacity.DeviceAbilityInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class PanelBase {

    protected static final String TRUE_VALUE = "1";

    protected static final int FLUENT_LEVEL = 0;

    /**
     * Returns a new list on each call, with ids 0, 1 and 2 counting up from FLUENT_LEVEL and names
     * from string resources; App.getInstance() must already be available.
     */
    public static List<IdNameItem> getResolutionOptions() {
        List<IdNameItem> options = new ArrayList<>();

        IdNameItem item = new IdNameItem();
        item.setId(FLUENT_LEVEL);
        item.setName(App.getInstance().getString(R.string.resolution_text_fluent));
        options.add(item);

        item = new IdNameItem();
        item.setId(FLUENT_LEVEL + 1);
        item.setName(App.getInstance().getString(R.string.resolution_text_standard));
        options.add(item);

        item = new IdNameItem();
        item.setId(FLUENT_LEVEL + 2);
        item.setName(App.getInstance().getString(R.string.resolution_text_high));
        options.add(item);

        return options;
    }

    protected String deviceId = null;
    protected String identifier = null;
    protected DeviceAbilityInfo properties = null;
    private final Map<String, String> emptyValues = new ArrayMap<>();
    private boolean enabled = false;

    public PanelBase(String deviceId) {
        this.deviceId = deviceId;
    }

    private void reset() {

    }

    /**
     * When properties is null, returns a per-instance empty map so callers can call get without a
     * null check.
     */
    protected Map<String, String> getValues() {
        if (properties != null) {
            return properties.getAbilityMap();
        }
        return emptyValues;
    }

    public DeviceAbilityInfo getProperties() {
        return properties;
    }

    public final String getIdentifier() {
        return identifier;
    }

    private String rawContent;

    public String getRawContent() {
        return rawContent;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    /**
     * Parses with Integer.valueOf: "12" gives 12, while a missing key, "", "1.5" or "abc" all give
     * 0, so a stored "0" looks the same as a failure.
     */
    protected int getIntProperty(String key) {
        Map<String, String> values = getValues();
        String data = values.get(key);
        if (!TextUtils.isEmpty(data)) {
            try {
                return Integer.valueOf(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only the exact string "1" counts as true; "true", " 1" or a missing key give false.
     */
    protected boolean getBooleanProperty(String key) {
        Map<String, String> values = getValues();
        String data = values.get(key);
        return (null != data) && TextUtils.equals(data, TRUE_VALUE);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setProperties(DeviceAbilityInfo properties) {
        this.properties = properties;
    }

    public final void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setRawContent(String rawContent) {
        this.rawContent = rawContent;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
