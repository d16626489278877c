/*
 * Immutable pair of a code and a message describing a failure; the code has no getter and shows
 * only in toString.
 */
package com.zennetra.picamera.onvif.utils;

import androidx.annotation.NonNull;

/**
 * Why a Wi-Fi connection attempt failed.
 */
public class ErrorInfo {
    private final int code;
    private final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        return "ErrorInfo{code=" + code + ", message='" + message + "'}";
    }
}
