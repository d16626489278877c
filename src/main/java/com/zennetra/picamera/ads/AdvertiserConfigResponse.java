/*
 * Wraps the advertiser config reply: a result code, a message and the AdvertiserConfig as data.
 */
package com.zennetra.picamera.ads;

public class AdvertiserConfigResponse {
    private int code;
    private String msg;
    private AdvertiserConfig data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public AdvertiserConfig getData() {
        return data;
    }
}
