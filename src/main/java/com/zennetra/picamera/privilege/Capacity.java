package com.zennetra.picamera.privilege;

/**
 *  权限管理
 *  直播，录像回看，设备控制，云台控制
 */
public abstract class Capacity {

    /** 监视 */
    public static final String videoPreview = "video_preview";

    /** 设备控制 */
    public static final String deviceControl = "device_control";

    /** 录像 */
    public static final String videoLookBack = "video_look_back";

    /** 云台控制 */
    public static final String ptzControl = "ptz_control";

    /** 消息推送*/
    public static final String messagePush = "message_push";

    /** 应用权限 */
    public abstract void apply();
}
