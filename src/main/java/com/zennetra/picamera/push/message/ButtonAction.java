/*
 * Carries one button action payload, filled from JSON by Gson: each @SerializedName binds a
 * payload key to a String field, and the plain getters, setters and toString expose the values
 * without checks or conversion. A key absent from the JSON leaves its field null.
 */
package com.zennetra.picamera.push.message;

import com.google.gson.annotations.SerializedName;

public class ButtonAction {

    /**
     * Most keys are snake_case and differ from the field names, so renaming a field is harmless
     * while changing an annotation value breaks parsing.
     */
    @SerializedName("service_type")
    private String serviceType;
    @SerializedName("msg_id")
    private String msgId;
    @SerializedName("cmd_name")
    private String cmdName;
    @SerializedName("ver")
    private String ver;
    @SerializedName("button_id")
    private String buttonId;
    @SerializedName("sn")
    private String sn;
    @SerializedName("iccid")
    private String iccid;
    /**
     * This key alone is camelCase, matching the field name as it stands.
     */
    @SerializedName("clientId")
    private String clientId;


    public String getButtonId() {
        return buttonId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCmdName() {
        return cmdName;
    }

    public String getIccid() {
        return iccid;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getSn() {
        return sn;
    }

    public String getVer() {
        return ver;
    }

    public void setButtonId(String buttonId) {
        this.buttonId = buttonId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }


    /**
     * Used for logging; a null field prints as the text null inside the quotes, so an empty string
     * and a missing value stay distinguishable.
     */
    @Override
    public String toString() {
        return "ButtonAction{" +
                "serviceType='" + serviceType + '\'' +
                ", msgId='" + msgId + '\'' +
                ", cmdName='" + cmdName + '\'' +
                ", ver='" + ver + '\'' +
                ", buttonId='" + buttonId + '\'' +
                ", sn='" + sn + '\'' +
                ", iccid='" + iccid + '\'' +
                ", clientId='" + clientId + '\'' +
                '}';
    }
}
