/*
 * Shared push settings: the app name that goes into client ids and MqttConfig, a user-id key,
 * server message-type names, and the numeric types compared with PushMessage.getMessageType.
 */
package com.zennetra.picamera.push;

public class PushConstants {

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";
    /**
     * Ends every clientId built in MqttService and is passed to MqttConfig.init.
     */
    public static final String PUSH_APP_NAME = "pai_app_push";

    public static final String KEY_USER_ID = "userId";

    // Message type
    public static final String MSG_SHARE_DEVICE = "SK_PUSHMESSAGE_SHARE_DEVICE";
    public static final String MSG_RENEW_DATA_PACKAGE = "SK_PUSHMESSAGE_RENEW_DATAPACKAGE";
    public static final String MSG_RENEW_CLOUD_STORAGE = "SK_PUSHMESSAGE_RENEW_CLOUDSTORAGE";
    public static final String MSG_MODIFY_PASSWORD = "SK_PUSHMESSAGE_MODIFY_PASSWORD";
    public static final String MSG_TFCARD_ERROR = "SK_PUSHMESSAGE_TFCARD_ERROR";



    public static final int TYPE_CALL = 1; // 呼叫
    /**
     * The only type MqttService tests; it sends the message through image preloading before
     * dispatch.
     */
    public static final int TYPE_IMAGE = 2; // 图片
    public static final int TYPE_NOTICE = 3; // 通知
}
