/*
 * Wraps a camera as a checkable list entry. The constructor copies the display name and device id
 * from a CameraInfo and starts unchecked, and getLabel returns the display name as the entry's
 * text. Equality and hashing use only the id and the name, so the checked flag never affects them.
 */
package com.zennetra.picamera.home.tabmessage;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.CheckableItem;

public class DeviceItem implements CheckableItem {

    private String aliDeviceId;
    private String displayName;

    private boolean checked;

    public DeviceItem(CameraInfo cameraInfo) {
        displayName = cameraInfo.getDisplayName();
        aliDeviceId = cameraInfo.getAliDeviceId();
        checked = false;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public String getLabel() {
        return displayName;
    }

    public String getAliDeviceId() {
        return aliDeviceId;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // TextUtils.equals treats two nulls as equal, which matches hashCode mapping a null field
        // to 0.
        if (obj instanceof DeviceItem) {
            DeviceItem item = (DeviceItem) obj;
            return TextUtils.equals(item.aliDeviceId, aliDeviceId)
                    && TextUtils.equals(item.displayName, displayName);
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Example: id "a" (hash 97) and a null name give 31 * 97 + 0 = 3007.
        int result = aliDeviceId != null ? aliDeviceId.hashCode() : 0;
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        return result;
    }

    public void setAliDeviceId(String aliDeviceId) {
        this.aliDeviceId = aliDeviceId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
