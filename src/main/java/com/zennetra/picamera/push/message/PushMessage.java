/*
 * Describes one push message as parsed by Gson: text fields, a type code and a trigger-event code,
 * expiry and creation stamps, a list of MessageButton entries, and an image block with a file
 * name, a size string and ImageButton2 entries. The nested button types are static classes, so
 * Gson can build them without an outer instance. Every accessor is a plain get or set with no
 * validation, copying or conversion, so null lists and zero numbers reach callers exactly as
 * parsed.
 */
package com.zennetra.picamera.push.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PushMessage {

    @SerializedName("messageName")
    private String messageName;
    @SerializedName("messageDescribe")
    private String messageDescribe;
    /**
     * Primitive fields stay 0 when their key is absent, which callers cannot tell apart from an
     * explicit 0 in the payload.
     */
    @SerializedName("messageType")
    private int messageType;
    @SerializedName("messageTitle")
    private String messageTitle;
    @SerializedName("messageText")
    private String messageText;
    @SerializedName("messageBody")
    private String messageBody;
    /**
     * The payload key and the field name differ; only the key string has to match the JSON.
     */
    @SerializedName("selectTheTriggerEventType")
    private int triggerEventType;
    /**
     * Both stamps are kept as raw longs; no unit conversion happens in this class.
     */
    @SerializedName("messageExpireTime")
    private long expireTime;
    @SerializedName("messageCreateTime")
    private long createTime;

    /**
     * Null, not empty, when the payload has no buttonSetUps key.
     */
    @SerializedName("buttonSetUps")
    private List<MessageButton> buttonSetUps;

    /******************************images*****************************************/
    @SerializedName("fileName")
    private String fileName;
    /**
     * The key must stay spelled exactly as the payload sends it; the value is kept as one unparsed
     * string.
     */
    @SerializedName("imgWidthAndHight")
    private String imageSize;
    @SerializedName("imgButtons")
    private List<ImageButton2> imgButtons;


    /**
     * One image button entry: an int type code and a jumpAroundUrl string, read with the same key
     * that MessageButton uses.
     */
    public static class ImageButton2 {
        @SerializedName("imgButtonType")
        private int imgButtonType;

        @SerializedName("jumpAroundUrl")
        private String jumpAroundUrl;

        public int getImgButtonType() {
            return imgButtonType;
        }

        public String getJumpAroundUrl() {
            return jumpAroundUrl;
        }

        public void setImgButtonType(int imgButtonType) {
            this.imgButtonType = imgButtonType;
        }

        public void setJumpAroundUrl(String jumpAroundUrl) {
            this.jumpAroundUrl = jumpAroundUrl;
        }
    }

    public static class MessageButton {
        /**
         * Named values for buttonType; nothing in this class compares against them, so
         * interpreting each code is left to whoever reads getButtonType.
         */
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        public static final int TYPE_3 = 3;
        public static final int TYPE_4 = 4;
        public static final int TYPE_5 = 5;

        @SerializedName("buttonText")
        private String buttonText;
        @SerializedName("buttonType")
        private int buttonType;
        @SerializedName("buttonId")
        private String buttonId;
        @SerializedName("jumpAroundUrl")
        private String jumpAroundUrl;
        /**
         * Separate per-platform parameter strings; Gson matches fields by annotation, so
         * iosParameters being declared after a getter has no effect on parsing.
         */
        @SerializedName("androidParameters")
        private String androidParameters;

        public String getAndroidParameters() {
            return androidParameters;
        }

        @SerializedName("iosParameters")
        private String iosParameters;

        public String getButtonId() {
            return buttonId;
        }

        public String getButtonText() {
            return buttonText;
        }

        public int getButtonType() {
            return buttonType;
        }

        public String getIosParameters() {
            return iosParameters;
        }

        public String getJumpAroundUrl() {
            return jumpAroundUrl;
        }

        public void setAndroidParameters(String androidParameters) {
            this.androidParameters = androidParameters;
        }

        public void setButtonId(String buttonId) {
            this.buttonId = buttonId;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public void setButtonType(int buttonType) {
            this.buttonType = buttonType;
        }

        public void setIosParameters(String iosParameters) {
            this.iosParameters = iosParameters;
        }

        public void setJumpAroundUrl(String jumpAroundUrl) {
            this.jumpAroundUrl = jumpAroundUrl;
        }
    }


    /**
     * Returns the stored list itself, so changes made through it alter this message.
     */
    public List<MessageButton> getButtonSetUps() {
        return buttonSetUps;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    // ------------------------- Images --------------------------------------------
    public String getFileName() {
        return fileName;
    }

    /**
     * Null when the payload has no imgButtons key; like getButtonSetUps it hands back the held
     * list rather than a copy.
     */
    public List<ImageButton2> getImgButtons() {
        return imgButtons;
    }

    public String getImageSize() {
        return imageSize;
    }


    public String getMessageBody() {
        return messageBody;
    }

    public String getMessageDescribe() {
        return messageDescribe;
    }

    public String getMessageName() {
        return messageName;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getTriggerEventType() {
        return triggerEventType;
    }

    public void setButtonSetUps(List<MessageButton> buttonSetUps) {
        this.buttonSetUps = buttonSetUps;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setImgButtons(List<ImageButton2> imgButtons) {
        this.imgButtons = imgButtons;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public void setMessageDescribe(String messageDescribe) {
        this.messageDescribe = messageDescribe;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setTriggerEventType(int triggerEventType) {
        this.triggerEventType = triggerEventType;
    }
}
