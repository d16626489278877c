/*
 * Property set for an NVR reply: OTA status and status code as int properties, a model list as a
 * string property and the channel list as an array of NvrChannelStatus. Three fields carry
 * @AutoCopyAction naming the copier class for that field; ChannelList has none.
 * ensureFieldInfoList registers each JSON name with its wrapper class and value type, then lets
 * the base class add its own entries.
 */
package com.zennetra.picamera.query;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.bean.NvrChannelStatus;
import com.zennetra.picamera.copier.RecordCopier;
import com.zennetra.picamera.copier.StringCopier;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.data.capacity.BasePropertyValue;

public class NvrPropertyValue extends BasePropertyValue {

    private static final String TAG = "NVRDevicePropertyValue";

    @SerializedName("OtaStatus")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty otaStatus;

    @SerializedName("OtaStatusCode")
    @AutoCopyAction(RecordCopier.class)
    private IntProperty otaStatusCode;

    @SerializedName("ModelList")
    @AutoCopyAction(StringCopier.class)
    private GenericProperty<String> modelList;

    @SerializedName("ChannelList")
    private GenericProperty<NvrChannelStatus[]> channelList;

    public GenericProperty<NvrChannelStatus[]> getChannelList() {
        return channelList;
    }

    public GenericProperty<String> getModelList() {
        return modelList;
    }

    public IntProperty getOtaStatus() {
        return otaStatus;
    }

    public IntProperty getOtaStatusCode() {
        return otaStatusCode;
    }

    public void setChannelList(GenericProperty<NvrChannelStatus[]> channelList) {
        this.channelList = channelList;
    }

    public void setModelList(GenericProperty<String> modelList) {
        this.modelList = modelList;
    }

    public void setOtaStatus(IntProperty otaStatus) {
        this.otaStatus = otaStatus;
    }

    public void setOtaStatusCode(IntProperty otaStatusCode) {
        this.otaStatusCode = otaStatusCode;
    }

    @Override
    protected void ensureFieldInfoList() {
        // Registration and the ready-flag check both run under the lock on the inherited list, so
        // callers in different threads take turns.
        synchronized (fieldInfoList) {
            if (fieldInfoListReady) {
                return;
            }

            // Each entry pairs the JSON key used in @SerializedName with the property wrapper
            // class and the type of the wrapped value.
            addFieldInfo("OtaStatus", IntProperty.class, int.class);
            addFieldInfo("OtaStatusCode", IntProperty.class, int.class);
            addFieldInfo("ModelList", GenericProperty.class, String.class);
            addFieldInfo("ChannelList", GenericProperty.class, NvrChannelStatus[].class);

            // Called last, still inside the lock, after this class's four entries are added.
            super.ensureFieldInfoList();
        }
    }

}
