/*
 * Models a stored message record as Gson reads it, with device details nested under
 * extData.device. Equality rests on the numeric id, since equals and hashCode both derive from it,
 * so records can be deduplicated in a HashSet or HashMap, while compareTo orders by gmtCreate for
 * sorting. The two notions differ, so sort order and equality can disagree for the same pair of
 * records.
 */
package com.zennetra.picamera.push2;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class MessageRecord implements Comparable<MessageRecord> {
    @SerializedName("id")
    private long id;
    @SerializedName("type")
    private String type;
    @SerializedName("messageId")
    private String messageId;
    @SerializedName("messageType")
    private String messageType;
    @SerializedName("title")
    private String title;
    @SerializedName("body")
    private String body;
    @SerializedName("gmtCreate")
    private long gmtCreate;
    @SerializedName("gmtModified")
    private long gmtModified;
    @SerializedName("isRead")
    private int isRead;
    /**
     * appKey is an int here; a JSON number beyond int range makes Gson throw JsonSyntaxException
     * while binding the record.
     */
    @SerializedName("appKey")
    private int appKey;
    @SerializedName("extData")
    private RecordExtData extData;

    /**
     * Ascending by gmtCreate; Long.compare avoids the overflow a subtraction of two longs could
     * hit. Two records with different ids but equal gmtCreate compare as 0 though equals says they
     * differ, so a TreeSet built on this order drops one of them.
     */
    @Override
    public int compareTo(MessageRecord o) {
        return Long.compare(gmtCreate, o.gmtCreate);
    }

    /**
     * Holds only the nested "device" object; callers reach device details through
     * getExtData().getDevice(), and either step returns null when its key is absent from the JSON.
     */
    public static class RecordExtData {
        @SerializedName("device")
        private RecordDevice device;

        public RecordDevice getDevice() {
            return device;
        }

        public void setDevice(RecordDevice device) {
            this.device = device;
        }

        public static class RecordDevice {
            @SerializedName("iotId")
            private String iotId;
            @SerializedName("productName")
            private String productName;
            @SerializedName("icon")
            private String icon;
            @SerializedName("nickName")
            private String nickName;
            @SerializedName("categoryId")
            private int categoryId;
            @SerializedName("productKey")
            private String productKey;

            public int getCategoryId() {
                return categoryId;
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
        }

    }

    public int getAppKey() {
        return appKey;
    }

    public String getBody() {
        return body;
    }

    public RecordExtData getExtData() {
        return extData;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    /**
     * Equality rests on id alone: records with the same id are equal, whatever
     * their other fields. Otherwise it falls back to identity.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if ((obj instanceof MessageRecord) && (id == ((MessageRecord) obj).id)) {
            return true;
        }
        return super.equals(obj);
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public long getId() {
        return id;
    }

    public int getIsRead() {
        return isRead;
    }

    /**
     * Folds the high 32 bits of id into the low 32, the same value Long.hashCode gives, so equal
     * ids give equal hashes as equals requires. Example: id 0x100000002 XOR 0x1 is 0x100000003,
     * and the int cast keeps the low bits, 3.
     */
    @Override
    public int hashCode() {
        return (int)(id^(id>>>32));
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setAppKey(int appKey) {
        this.appKey = appKey;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setExtData(RecordExtData extData) {
        this.extData = extData;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    /**
     * Changing id while the record sits in a HashSet or is a HashMap key leaves it under its old
     * hash bucket, so remove it before changing id and add it back after.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
