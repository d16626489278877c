package com.zennetra.picamera.uploadlog.models;

/**
 * Reply of the monitor service; code "S0000" means success.
 */
public class ApiResponse {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + code + ", msg=" + msg + "}";
    }
}
