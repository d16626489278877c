/*
 * Generic envelope for a JSON reply: a status code, a success flag, plain and localized messages,
 * and a payload of type T. copyFrom copies every field shallowly, so both objects share the same
 * data instance.
 */
package com.zennetra.picamera.query;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class BaseResponse<T> {

    @SerializedName("message")
    protected String message;

    @SerializedName("localizedMsg")
    protected String localizedMsg;

    @SerializedName("code")
    protected int code;

    @SerializedName("success")
    protected boolean success;

    protected T data;

    public BaseResponse() {
    }

    public BaseResponse(BaseResponse<T> base) {
        copyFrom(base);
    }

    /**
     * base must be non-null; a null argument throws NullPointerException on the first field read.
     */
    public void copyFrom(BaseResponse<T> base) {
        message = base.message;
        localizedMsg = base.localizedMsg;
        code = base.code;
        success = base.success;

        data = base.data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getLocalizedMsg() {
        return localizedMsg;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setLocalizedMsg(String localizedMsg) {
        this.localizedMsg = localizedMsg;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {

        // The payload is left out of the text.
        return "code: " + code
                + ", message: " + message
                + ", success: " + success
                + ", localizedMsg: " + localizedMsg;
    }
}
