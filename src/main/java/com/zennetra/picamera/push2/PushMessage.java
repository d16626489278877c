/*
 * Models a push message as Gson reads it, with device details in a PushDevice under "extData" and
 * the device's "extParam" decoded by ExtParamDeserializer. That deserializer expects extParam as a
 * JSON string whose content is itself JSON and parses it a second time into PushExtParam.
 * compareTo orders messages by gmtCreate so they can be sorted by creation time; every other
 * method only reads or writes one field, with absent keys leaving references null and numbers 0.
 */
package com.zennetra.picamera.push2;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public class PushMessage implements Comparable<PushMessage> {
    @SerializedName("deviceType")
    private String deviceType;
    @SerializedName("gmtCreate")
    private long gmtCreate;
    @SerializedName("messageId")
    private String messageId;
    @SerializedName("target")
    private String target;
    @SerializedName("targetValue")
    private String targetValue;
    @SerializedName("title")
    private String title;
    @SerializedName("body")
    private String body;
    @SerializedName("messageType")
    private String messageType;
    @SerializedName("isRead")
    private int isRead;
    @SerializedName("tag")
    private int tag;
    @SerializedName("iotId")
    private String iotId;
    /**
     * id is a long and messageId a separate string; nothing here ties one to the other or uses
     * either for equality.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("type")
    private String type;
    @SerializedName("gmtModified")
    private long gmtModified;
    @SerializedName("keyId")
    private String keyId;
    @SerializedName("extData")
    private PushDevice extData;
    @SerializedName("eventId")
    private String eventId;

    /**
     * Ascending by gmtCreate via Long.compare, which never overflows the way subtracting two longs
     * can. equals is not overridden, so two distinct messages with the same gmtCreate compare as 0
     * while being unequal, and a sorted set keyed on this order keeps just one.
     */
    @Override
    public int compareTo(PushMessage o) {
        return Long.compare(gmtCreate, o.gmtCreate);
    }

    /**
     * Device details for a push message, bound field by field from the "extData" object, except
     * extParam.
     */
    public static class PushDevice {

        @SerializedName("iotId")
        private String iotId;
        @SerializedName("productKey")
        private String productKey;
        @SerializedName("productName")
        private String productName;
        @SerializedName("icon")
        private String icon;
        @SerializedName("nickName")
        private String nickName;
        /**
         * Gson binds this field through ExtParamDeserializer, so extParam must arrive as a string
         * such as "{\"level\":1}", which yields a PushExtParam with level 1; a JSON object here
         * fails in getAsString.
         */
        @JsonAdapter(ExtParamDeserializer.class)
        @SerializedName("extParam")
        private PushExtParam extParam;
        @SerializedName("categoryId")
        private int categoryId;

        public int getCategoryId() {
            return categoryId;
        }

        public PushExtParam getExtParam() {
            return extParam;
        }

        public String getIcon() {
            return icon;
        }

        public String getIotId() {
            return iotId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getProductKey() {
            return productKey;
        }

        public String getProductName() {
            return productName;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public void setExtParam(PushExtParam extParam) {
            this.extParam = extParam;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setIotId(String iotId) {
            this.iotId = iotId;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        /**
         * Event details parsed out of the string extParam by a new Gson with default settings, so
         * keys map only through their SerializedName. imageUrl and level have no setters and are
         * filled only by parsing.
         */
        public static class PushExtParam {
            @SerializedName("imageUrl")
            private String imageUrl;
            @SerializedName("level")
            private int level;

            public String getImageUrl() {
                return imageUrl;
            }

            public int getLevel() {
                return level;
            }
            @SerializedName("eventId")
            private String eventId;
            @SerializedName("alarmType")
            private int alarmType;
            @SerializedName("eventType")
            private int eventType;

            public int getAlarmType() {
                return alarmType;
            }

            public String getEventId() {
                return eventId;
            }

            public int getEventType() {
                return eventType;
            }

            public void setAlarmType(int alarmType) {
                this.alarmType = alarmType;
            }

            public void setEventId(String eventId) {
                this.eventId = eventId;
            }

            public void setEventType(int eventType) {
                this.eventType = eventType;
            }
        }

    }

    /**
     * isRead and tag are stored as given, with no range check.
     */
    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * thumbUrl is declared after the setters but binds like any other field, from the "thumbUrl"
     * key.
     */
    @SerializedName("thumbUrl")
    private String thumbUrl;

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getBody() {
        return body;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * Returns null when "extData" is absent, so chained calls such as getExtData().getExtParam()
     * need a null check at each step.
     */
    public PushDevice getExtData() {
        return extData;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public long getId() {
        return id;
    }

    public String getIotId() {
        return iotId;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public int getTag() {
        return tag;
    }

    public String getTarget() {
        return target;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * The message's own eventId is separate from the eventId inside extData's extParam; setting
     * one does not update the other.
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setExtData(PushDevice extData) {
        this.extData = extData;
    }

    /**
     * Changing gmtCreate moves the message in compareTo order, so a list sorted earlier must be
     * sorted again.
     */
    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
