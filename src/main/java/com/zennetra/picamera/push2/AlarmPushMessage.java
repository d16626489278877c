/*
 * Models an alarm push message as Gson reads it, with a nested AlarmDevice under "extData" and,
 * inside that, an AlarmExtParam whose binding @JsonAdapter hands to ExtParamDeserializer2.
 * Messages order by gmtCreate through compareTo, so a list of them can be put in creation order
 * with Collections.sort. Apart from compareTo and toString, every method only reads or writes one
 * field; nothing validates, copies or defaults values, and absent keys leave reference fields null
 * and numeric ones 0.
 */
package com.zennetra.picamera.push2;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public class AlarmPushMessage implements Comparable<AlarmPushMessage> {
    @SerializedName("id")
    private long id;
    @SerializedName("keyId")
    private String keyId;
    @SerializedName("gmtCreate")
    private long gmtCreate;
    @SerializedName("gmtModified")
    private long gmtModified;
    /**
     * appKey is a long here, so a key value beyond int range still binds.
     */
    @SerializedName("appKey")
    private long appKey;        // 产品的appKey
    @SerializedName("type")
    private String type;
    @SerializedName("deviceType")
    private String deviceType;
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
    /**
     * isRead and tag are plain ints taken from the JSON numbers unchanged; no method here reads or
     * interprets them.
     */
    @SerializedName("isRead")
    private int isRead;
    @SerializedName("tag")
    private int tag;
    @SerializedName("iotId")
    private String iotId;
    @SerializedName("gatewayId")
    private String gatewayId;
    @SerializedName("eventId")
    private String eventId;
    /**
     * extData is bound into AlarmDevice by its own SerializedName keys, and stays null when the
     * "extData" key is absent.
     */
    @SerializedName("extData")
    private AlarmDevice extData;

    /**
     * Orders by gmtCreate ascending; Long.compare avoids subtraction, which can overflow, e.g.
     * Long.MIN_VALUE minus 1 wraps to a positive number and would flip the order. Messages with
     * equal gmtCreate compare as 0 while equals stays identity-based, so a TreeSet or TreeMap
     * ordered this way keeps only one of them.
     */
    @Override
    public int compareTo(AlarmPushMessage o) {
        return Long.compare(gmtCreate, o.gmtCreate);
    }

    /**
     * Device details attached to an alarm. It has no toString of its own, so the message's
     * toString prints it as class name and hash code rather than its fields.
     */
    public static class AlarmDevice {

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
        @JsonAdapter(ExtParamDeserializer2.class)
        @SerializedName("extParam")
        private AlarmExtParam extParam;
        @SerializedName("categoryId")
        private int categoryId;

        public int getCategoryId() {
            return categoryId;
        }

        public AlarmExtParam getExtParam() {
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

        public void setExtParam(AlarmExtParam extParam) {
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
         * Alarm details carried in extParam. imageUrl and level have getters but no setters, while
         * eventId, alarmType and eventType have both, so from code only the last three can be
         * changed after parsing.
         */
        public static class AlarmExtParam {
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

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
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

    public long getAppKey() {
        return appKey;
    }

    /**
     * thumbUrl is declared apart from the other fields and is not part of the toString output.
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

    public AlarmDevice getExtData() {
        return extData;
    }

    /**
     * String fields are wrapped in single quotes, so a null title prints as title='null' and
     * cannot be told apart from the literal text null.
     */
    @Override
    public String toString() {
        return "AlarmPushMessage{" +
                "id=" + id +
                ", keyId='" + keyId + '\'' +
                ", gmtCreate=" + gmtCreate +
                ", gmtModified=" + gmtModified +
                ", appKey=" + appKey +
                ", type='" + type + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", target='" + target + '\'' +
                ", targetValue='" + targetValue + '\'' +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", messageType='" + messageType + '\'' +
                ", isRead=" + isRead +
                ", tag=" + tag +
                ", iotId='" + iotId + '\'' +
                ", gatewayId='" + gatewayId + '\'' +
                ", eventId='" + eventId + '\'' +
                ", extData=" + extData +
                '}';
    }

    public String getGatewayId() {
        return gatewayId;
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

    public void setAppKey(long appKey) {
        this.appKey = appKey;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setExtData(AlarmDevice extData) {
        this.extData = extData;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    /**
     * Changing gmtCreate moves the message in compareTo order, so a list sorted earlier must be
     * sorted again.
     */
    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }
}
