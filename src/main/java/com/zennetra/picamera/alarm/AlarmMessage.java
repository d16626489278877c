/*
 * Holds one alarm record flattened out of a push payload. Either constructor copies the top-level
 * fields and lifts iotId, image URL, alarm type and level out of the nested device data and its
 * extra parameters. Identity rests on the numeric id alone, which equals and hashCode both use, so
 * collection lookups match messages by id whatever their other fields hold. The remark and
 * selected values are local state that no constructor takes from a payload.
 */
package com.zennetra.picamera.alarm;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.push2.AlarmPushMessage;
import com.zennetra.picamera.push2.PushMessage;

public class AlarmMessage {
    private long id;
    private String title;
    private String body;
    private String iotId;
    private int read;
    private int alarmType;
    private long gmtCreate;
    private long gmtModified;
    /**
     * Marked transient, so Java serialization and Gson with default settings leave it out. Neither
     * constructor sets it.
     */
    private transient String remark;
    private int level;
    private String imageUrl;
    private String eventId;
    private String thumbUrl;
    /**
     * Not filled by either constructor; it stays null until setDeviceName is called.
     */
    private String deviceName;

    /**
     * Transient selection flag, false on construction. It is ignored by equals and hashCode, so
     * toggling it never changes a message's identity.
     */
    private transient boolean selected;

    /**
     * Reads getExtData() and its getExtParam() without null checks, so both must be present in the
     * payload or construction throws NullPointerException.
     */
    public AlarmMessage(PushMessage alarmPushMessage) {
        id = alarmPushMessage.getId();
        title = alarmPushMessage.getTitle();
        body = alarmPushMessage.getBody();
        read = alarmPushMessage.getIsRead();
        PushMessage.PushDevice device = alarmPushMessage.getExtData();
        imageUrl = device.getExtParam().getImageUrl();
        iotId = device.getIotId();
        alarmType = device.getExtParam().getAlarmType();
        thumbUrl = alarmPushMessage.getThumbUrl();
        level = device.getExtParam().getLevel();
        eventId = alarmPushMessage.getEventId();
        gmtCreate = alarmPushMessage.getGmtCreate();
        gmtModified = alarmPushMessage.getGmtModified();
    }

    /**
     * Tolerates missing nested data. With no extData, iotId and imageUrl stay null and alarmType
     * and level stay 0. With extData but no extParam, only iotId is copied.
     */
    public AlarmMessage(AlarmPushMessage alarmPushMessage) {
        id = alarmPushMessage.getId();
        title = alarmPushMessage.getTitle();
        body = alarmPushMessage.getBody();
        read = alarmPushMessage.getIsRead();
        AlarmPushMessage.AlarmDevice device = alarmPushMessage.getExtData();
        if (device != null) {
            iotId = device.getIotId();
            AlarmPushMessage.AlarmDevice.AlarmExtParam alarmExtParam = device.getExtParam();
            if (alarmExtParam != null) {
                imageUrl = alarmExtParam.getImageUrl();
                alarmType = alarmExtParam.getAlarmType();
                level = alarmExtParam.getLevel();
            }
        } else {
            // Logs the whole payload so a message arriving without device data can be traced;
            // construction still goes on.
            AppLog.debug("ALARM", "TbAlarmMessage: " + alarmPushMessage);
        }

        // These top-level fields are copied whether or not the device data was present.
        thumbUrl = alarmPushMessage.getThumbUrl();
        eventId = alarmPushMessage.getEventId();
        gmtCreate = alarmPushMessage.getGmtCreate();
        gmtModified = alarmPushMessage.getGmtModified();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AlarmMessage)) {
            return false;
        }

        AlarmMessage other = (AlarmMessage) obj;
        // Only the id is compared, so two instances built from different payloads with the same id
        // are equal.
        return getId() == other.getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does. For id 4294967298
        // (2^32 + 2) the high half is 1, 4294967298 ^ 1 = 4294967299, and the int cast keeps 3.
        return (int) (getId() ^ (getId() >>> 32));
    }

    @Override
    public String toString() {
        // Prints a subset of the fields; imageUrl, thumbUrl, eventId, level, gmtModified, remark
        // and deviceName are left out.
        return "TbAlarmMessage{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", iotId='" + iotId + '\'' +
                ", isRead=" + read +
                ", alarmType=" + alarmType +
                ", gmtCreate=" + gmtCreate +
                ", selected=" + selected +
                "}";
    }
}
