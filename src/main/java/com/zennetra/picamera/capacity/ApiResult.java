/*
 * Generic holder for a result: an integer code, a success flag, a message and a typed data
 * payload, each with a plain getter and setter. toString prints only the code, message and
 * success, so the payload never appears in text built from it.
 */
package com.zennetra.picamera.capacity;

public class ApiResult<T> {

    private int code;
    private boolean success;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override

    public String toString() {
        return "code: " + this.code
                + ", message: " + this.message
                + ", success: " + this.success;
    }
}
