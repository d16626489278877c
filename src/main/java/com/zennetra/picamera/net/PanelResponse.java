/*
 * Carries one parsed panel reply. success comes from the SDK callback; id, message, code and
 * localizedMsg come from top-level JSON keys; the raw text and the data element are kept beside
 * them. success, rawContent and dataElement carry IgnoreJsonORM and have no SerializedName key.
 */
package com.zennetra.picamera.net;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class PanelResponse {

    /**
     * Neither constant is applied inside this class; code defaults to 0 until set, so a missing
     * code reads as 0, not ERROR_CODE.
     */
    public static final int SUCCESS_CODE = 200;
    public static final int ERROR_CODE = -1;

    @IgnoreJsonORM
    private boolean success;

    @SerializedName("id")
    private String id;
    @SerializedName("message")
    private String message;
    @SerializedName("code")
    private int code;
    @SerializedName("localizedMsg")
    private String localizedMsg;

    @IgnoreJsonORM
    private String rawContent;
    /**
     * Stays null when the reply has no data key or when data parsing is skipped.
     */
    @IgnoreJsonORM
    private JsonElement dataElement;

    public PanelResponse() {

    }

    /**
     * another must be non-null, because copyFrom reads its fields directly.
     */
    public PanelResponse(PanelResponse another) {
        copyFrom(another);
    }

    /**
     * Shallow copy: dataElement is shared, so changes made to the JsonElement through one response
     * are visible through the other.
     */
    public void copyFrom(PanelResponse other) {
        this.success = other.success;
        this.id = other.id;
        this.code = other.code;
        this.dataElement = other.dataElement;
        this.localizedMsg = other.localizedMsg;
        this.message = other.message;
        this.rawContent = other.rawContent;
    }

    public int getCode() {
        return code;
    }

    public JsonElement getDataElement() {
        return dataElement;
    }

    public String getId() {
        return id;
    }

    public String getLocalizedMsg() {
        return localizedMsg;
    }

    public String getMessage() {
        return message;
    }

    public String getRawContent() {
        return rawContent;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDataElement(JsonElement dataElement) {
        this.dataElement = dataElement;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalizedMsg(String localizedMsg) {
        this.localizedMsg = localizedMsg;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRawContent(String rawContent) {
        this.rawContent = rawContent;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Includes the full raw content and data element, which can be long.
     */
    @Override
    public String toString() {
        return "PanelResponse{" +
                "success=" + success +
                ", id='" + id + '\'' +
                ", message='" + message + '\'' +
                ", code=" + code +
                ", localizedMsg='" + localizedMsg + '\'' +
                ", rawContent='" + rawContent + '\'' +
                ", dataElement=" + dataElement +
                '}';
    }
}
