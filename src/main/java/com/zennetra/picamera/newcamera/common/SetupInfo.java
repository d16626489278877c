/*
 * Carries the state of one camera setup attempt between screens: network type, Wi-Fi credentials
 * and frequency, device identifiers, the chosen SetupWay, and whether the task is network setup or
 * device binding. Instances travel through Intent extras as a Parcelable, so writeToParcel and the
 * Parcel constructor must write and read the fields in the same order. A new instance starts as a
 * QR-code binding task, and the other fields keep their defaults until the caller sets them.
 */
package com.zennetra.picamera.newcamera.common;

import android.os.Parcel;
import android.os.Parcelable;

public class SetupInfo implements Parcelable {

    /**
     * Values compared against networkType; in TimeoutFailedActivity, wired setups hide the
     * alternative ways and retry through QR scanning.
     */
    public static final String TYPE_WIRELESS = "wireless";
    public static final String TYPE_WIRED = "wired";

    /**
     * Values for task; TimeoutFailedActivity uses TASK_BIND_DEVICE to choose between the
     * add-device-failed and setup-network-failed titles.
     */
    public static final String TASK_SETUP_NETWORK = "setup network";
    public static final String TASK_BIND_DEVICE = "bind device";

    /**
     * Factory the framework uses to rebuild instances from a Parcel, for example when
     * getParcelableExtra reads the setup extra.
     */
    public static final Creator<SetupInfo> CREATOR = new Creator<SetupInfo>() {
        @Override
        public SetupInfo createFromParcel(Parcel in) {
            return new SetupInfo(in);
        }

        @Override
        public SetupInfo[] newArray(int size) {
            return new SetupInfo[size];
        }
    };

    private String networkType;
    private String ssid;
    private String bssid;
    private int frequency;
    private String password;
    private String productKey;
    private String deviceName;
    private String iotId;
    private boolean support5G;
    private SetupWay setupWay;

    private String task;

    /**
     * Defaults to QR-code setup for a binding task; string fields stay null, frequency stays 0 and
     * support5G stays false.
     */
    public SetupInfo() {
        setupWay = SetupWay.QR_CODE;
        task = TASK_BIND_DEVICE;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * one side only shifts every later value.
     */
    protected SetupInfo(Parcel in) {
        networkType = in.readString();
        int ordinal = in.readInt();
        // -1 marks a null setupWay; any other value indexes SetupWay.values(), so reordering the
        // enum constants changes which way an already-written parcel decodes to.
        setupWay = ordinal == -1 ? null : SetupWay.values()[ordinal];
        task = in.readString();
        ssid = in.readString();
        bssid = in.readString();
        frequency = in.readInt();
        password = in.readString();
        productKey = in.readString();
        deviceName = in.readString();
        iotId = in.readString();
        // A boolean travels as a byte, where any non-zero value reads back as true.
        support5G = in.readByte() != 0;
    }

    public String getBssid() {
        return bssid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getIotId() {
        return iotId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SetupWay getSetupWay() {
        return setupWay;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getPassword() {
        return password;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getSsid() {
        return ssid;
    }


    public String getTask() {
        return task;
    }

    /**
     * 是否支持5G WiFi配网
     */
    public boolean isSupport5G() {
        return support5G;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setSetupWay(SetupWay setupWay) {
        this.setupWay = setupWay;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }


    public void setSupport5G(boolean support5G) {
        this.support5G = support5G;
    }

    public void setTask(String task) {
        this.task = task;
    }

    @Override
    public String toString() {
        // Debug text listing every field; networkSetupWay prints through SetupWay.toString, which
        // shows the label and resId.
        return "SetupInfo{" +
                "networkType='" + networkType + '\'' +
                ", networkSetupWay=" + setupWay +
                ", task='" + task + '\'' +
                ", ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", frequency=" + frequency +
                ", password='" + password + '\'' +
                ", productKey='" + productKey + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", iotId='" + iotId + '\'' +
                ", isSupport5G=" + support5G +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(networkType);
        // The enum is stored by ordinal, with -1 for null, which matches the decode in the Parcel
        // constructor.
        dest.writeInt(setupWay == null ? -1 : setupWay.ordinal());
        dest.writeString(task);
        dest.writeString(ssid);
        dest.writeString(bssid);
        dest.writeInt(frequency);
        dest.writeString(password);
        dest.writeString(productKey);
        dest.writeString(deviceName);
        dest.writeString(iotId);
        // Stays the last write, mirroring the read order in the Parcel constructor.
        dest.writeByte((byte) (support5G ? 1 : 0));
    }
}
