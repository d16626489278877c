/*
 * Keeps a default list of permission items and filters it per device. The constructor fills items
 * with four entries whose titles come from App resources, so App.getInstance() must be ready
 * first; only video preview starts enabled and mandatory. getPrivileges copies every item except
 * the optional PTZ one, which it keeps only when the device type supports PTZ.
 */
package com.zennetra.picamera.privilege;

import android.content.res.Resources;
import android.text.TextUtils;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.net.PanelBase;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.nvr2.NvrDeviceCapacity;
import com.zennetra.picamera.device.validation.ValidationLog;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeManager {

    private static final String TAG = "PrivilegeManager";

    public List<CapacityItem> items = new ArrayList<>();

    public PrivilegeManager() {
        loadItems();
    }

    private void loadItems() {
        Resources res = App.getInstance().getResources();
        items.add(new CapacityItem(res.getString(R.string.video_preview),
                Capacity.videoPreview, CapacityItem.ENABLE_STATUS, true));
        items.add(new CapacityItem(res.getString(R.string.device_control),
                Capacity.deviceControl, CapacityItem.DISABLE_STATUS, false));
        items.add(new CapacityItem(res.getString(R.string.video_look_back), Capacity.videoLookBack,
                CapacityItem.DISABLE_STATUS, false));
        items.add(new CapacityItem(res.getString(R.string.ptz_control), Capacity.ptzControl,
                CapacityItem.DISABLE_STATUS, false));
    }

    /**
     *  filter capacity items by the capacity of the device
     * @return filtered capacities
     */
    public List<CapacityItem> getPrivileges(PanelBase device) {

        List<CapacityItem> privileges = new ArrayList<>();

        for (CapacityItem item : items) {

            // Only the non-mandatory PTZ entry is filtered; continue keeps it from also being
            // added by the line below.
            if (!item.isMandatory() && TextUtils.equals(Capacity.ptzControl, item.getKey())) {
                if (device instanceof CommonDeviceCapacity) {
                    if (((CommonDeviceCapacity) device).hasPtz()) {
                        privileges.add(item);
                    }
                } else if (device instanceof NvrDeviceCapacity) {
                    // Every NVR device gets the PTZ entry without a further check.
                    privileges.add(item);
                } else {
                    // Any other type, null included since instanceof is false for null, drops the
                    // PTZ entry after logging.
                    ValidationLog.logCapacityMismatch(TAG, device, "getPrivilegeList, capacity not match");
                    AppLog.warn(TAG, "getPrivilegeList， not Match Capacity:");
                }

                continue;
            }

            // The returned list is new, but holds the same CapacityItem objects as items, so
            // changing one changes the manager's entry too.
            privileges.add(item);
        }

        return privileges;
    }

}
