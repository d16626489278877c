/*
 * Holds SIM card and device identifiers plus a status code parsed by Gson.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class SimInfo {

    /**
     * JSON keys use fixed capitals such as "IMSI" and "IccId"; Gson matches them case-sensitively,
     * so "imsi" in the input would not fill this field.
     */
    @SerializedName("IMSI")
    private String imsi;       // SIM卡唯一标识

    @SerializedName("IccId")
    private String iccId;       // SIM卡编号

    @SerializedName("IMEI")
    private String imei;       // 设备唯一标识

    /**
     * Defaults to 0 when the key is absent.
     */
    @SerializedName("Status")
    private int status;


    public String getIccId() {
        return iccId;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public int getStatus() {
        return status;
    }


    public void setIccId(String iccId) {
        this.iccId = iccId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setStatus(int status) {
        this.status = status;
    }


}
