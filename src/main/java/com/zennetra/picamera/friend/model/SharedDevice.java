/*
 * Describes one device shared with a friend: its iotId and the privilege list under the
 * "privileges" key. Each can... method passes a fixed privilege key to hasPrivilege, which scans
 * that list.
 */
package com.zennetra.picamera.friend.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SharedDevice {
    @SerializedName("iotId")
    private String               iotId;      //被分享的设备ID
    @SerializedName("privileges")
    private List<SimplePrivilege> privileges;

    public String getIotId() {
        return iotId;
    }

    public List<SimplePrivilege> getPrivileges() {
        return privileges;
    }

    public boolean canControlDevice() {
        return hasPrivilege("device_control");
    }

    public boolean canControlPtz() {
        return hasPrivilege("ptz_control");
    }

    public boolean canLookBackVideo() {
        return hasPrivilege("video_look_back");
    }

    public boolean canPreviewVideo() {
        return hasPrivilege("video_preview");
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setPrivileges(List<SimplePrivilege> privileges) {
        this.privileges = privileges;
    }


    /**
     * Returns the enabled flag of the first entry whose key matches, so any later duplicate key is
     * ignored. A null list or no match gives false. For example, [{ptz_control, disable},
     * {ptz_control, enable}] makes canControlPtz false.
     */
    private boolean hasPrivilege(@NonNull String key) {
        if (privileges == null) {
            return false;
        }

        for (SimplePrivilege privilege : privileges) {
            if (TextUtils.equals(key, privilege.getKey())) {
                return privilege.isEnabled();
            }
        }

        return false;
    }
}
