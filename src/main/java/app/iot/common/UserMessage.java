/*
 * Gson-mapped user message with routing fields (app name, product key, tenant, user type and id),
 * a message id, a time value, a topic and its data as a string. Each JSON key is fixed by
 * @SerializedName, so a Java field can be renamed without changing the wire format as long as the
 * annotation stays. It offers only getters and setters, with no validation.
 */
package app.iot.common;

import com.google.gson.annotations.SerializedName;

public class UserMessage {
    @SerializedName("appName")
    private String appName;
    @SerializedName("productKey")
    private String productKey;
    @SerializedName("tenantId")
    private String tenantId;
    @SerializedName("userType")
    private String userType;
    @SerializedName("userId")
    private String userId;
    @SerializedName("messageId")
    private String messageId;
    /**
     * A primitive long, so a JSON message without this key leaves it at 0 instead of null.
     */
    @SerializedName("time")
    private long time;
    /**
     * Mapped as a string: if the incoming data value is a JSON object or array instead, Gson
     * rejects the message.
     */
    @SerializedName("data")
    private String data;
    @SerializedName("topic")
    private String topic;

    public String getAppName() {
        return appName;
    }

    public String getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getTenantId() {
        return tenantId;
    }

    public long getTime() {
        return time;
    }

    public String getTopic() {
        return topic;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }


}
