/*
 * Holds one permission entry, mapped to JSON by Gson through the SerializedName keys, with
 * isMandatory read from and written as isMust.
 */
package com.zennetra.picamera.privilege;

import com.google.gson.annotations.SerializedName;

public class CapacityItem {
    /**
     * Values for status; PrivilegeManager builds each item with one of these two.
     */
    public static final String ENABLE_STATUS = "enable";
    public static final String DISABLE_STATUS = "disable";

    @SerializedName("title")
    private String title;
    @SerializedName("key")
    private String key;
    @SerializedName("status")
    private String status;

    /**
     * Not set by the constructor, so null until setCapacityMethod or deserialization fills it.
     */
    @SerializedName("capacityMethod")
    private String capacityMethod;

    @SerializedName("isMust")
    private boolean isMandatory;

    /**
     * key is compared against the Capacity constants by PrivilegeManager.getPrivileges.
     */
    public CapacityItem(String title, String key, String status, boolean isMandatory) {
        this.title = title;
        this.key = key;
        this.status = status;
        this.isMandatory = isMandatory;
    }

    public String getCapacityMethod() {
        return capacityMethod;
    }

    public String getKey() {
        return key;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setCapacityMethod(String capacityMethod) {
        this.capacityMethod = capacityMethod;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMandatory(boolean mandatory) {
        isMandatory = mandatory;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
