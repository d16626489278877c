/*
 * Holds the app-side state of one camera or gateway. This covers the cloud device entity it wraps,
 * the cover image and thumbnail, type details, settings and status, and its links to parent and
 * child cameras. Most getters and setters lock on the instance. copyFrom uses reflection to move
 * every field marked @AutoAssignAction from another instance: primitives are always overwritten,
 * and object fields only when the source value is non-null. The field list for that copy is built
 * once when the class loads. setCoverConfig derives the cover Uri, and a thumbnail is only
 * returned by getBitmap after setBitmapValid(true) follows setBitmap.
 */
package com.zennetra.picamera.bean;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.annotation.AutoAssignAction;
import com.zennetra.picamera.net.PanelBase;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.discovery.DeviceCard;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.api.settings.CommandPlaceholder;
import com.zennetra.picamera.api.settings.CommandQueues;
import com.zennetra.picamera.settings.device.SubDeviceInfo;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.data.DeviceRecord;
import com.zennetra.picamera.data.LocationInfo;
import com.zennetra.picamera.thingmodel.TslModel;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class CameraInfo {

    private static final String TAG = "CameraInfo";

    private static List<Field> autoAssignFields = new ArrayList<>();

    /**
     * Gate for getBitmap. It is volatile so the unsynchronized isBitmapValid and setBitmapValid
     * see the latest value across threads. setBitmap clears it.
     */
    @AutoAssignAction
    private volatile boolean bitmapValid = false;
    @AutoAssignAction
    private Bitmap bitmap = null;
    @AutoAssignAction
    private Uri uri = null;

    /* 封面信息 */
    @AutoAssignAction
    @NonNull
    private DeviceRecord coverConfig = null;

    /* 设备类型 */
    @AutoAssignAction
    @NonNull
    private DeviceDetail deviceKind = null;

    @AutoAssignAction
    private DeviceInfo2 detailInfo = null;

    /* 阿里云设备节点 */
    @AutoAssignAction
    @NonNull
    private DeviceEntity aliDevice = null;

    /* 子设备(子相机) */
    private List<DeviceCard> subDevices = null;

    /**
     * Non-owning link to a parent camera, set through setWeakParent. It does not keep the parent
     * alive, so getWeakParent returns null once the parent is collected. copyFrom also copies this
     * field.
     */
    @AutoAssignAction
    @Nullable
    private WeakReference<CameraInfo> weakRef = null;

    /**
     * Sub-device cards keyed by int. When this is null, getSubDeviceMap hands out a fresh empty
     * array, so anything put into that substitute is lost.
     */
    private SparseArray<DeviceCard> subDeviceMap = null;

    private SparseArray<CameraInfo> childCameras = null;

    private SubDeviceInfo streamInfo = null;

    private String playUrl = null;

    private int cameraIndex = -1;

    /* 录像状态 */
    @AutoAssignAction
    private TslModel recordState = null;

    /* 定时抓拍 */
    @AutoAssignAction
    private List<IdNameItem> itemList = null;

    /* 云存储开关 */
    @AutoAssignAction
    private PanelBase cloudState = null;

    /* 设备属性 */
    @AutoAssignAction
    private BasePropertyValue deviceStatus = null;

    /* 设备配置 */
    @AutoAssignAction
    private CommandQueues settingsConfig = new CommandQueues();

    /* 设备额外配置 */
    @AutoAssignAction
    private CommandPlaceholder settingsExtra = new CommandPlaceholder();

    /* 位置信息 */
    private LocationInfo locationInfo;

    /**
     * Strong parent link, kept apart from weakRef. setParent and setWeakParent write different
     * fields, and copyFrom copies neither this field nor the ones below it.
     */
    private CameraInfo parent;

    private String remark;

    /* 连接状态 */
    private int connectState = -1;

    /* 是否可控制 */
    private boolean controllable = false;

    /**
     * Only the device entity is set here. Every other field keeps its declared default until a
     * setter or copyFrom fills it.
     */
    public CameraInfo(@NonNull DeviceEntity aliDevice) {
        this.aliDevice = aliDevice;
    }

    static {
        // Static initializers run in textual order, so the list declared above already exists when
        // this call fills it.
        collectAutoAssignFields();
    }

    private static void collectAutoAssignFields() {
        Field[] fields = CameraInfo.class.getDeclaredFields();
        for (Field field : fields) {
            int modifiers = field.getModifiers();
            if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers)) {
                continue;
            }
            // Lets the reflective get and set calls in autoAssignFrom reach these private fields.
            field.setAccessible(true);
            autoAssignFields.add(field);
        }
    }

    private void autoAssignFrom(@NonNull final CameraInfo src) {
        if (src == null) {
            AppLog.warn(TAG, "auto assign fields failed. srcCamera: null");
            return;
        }

        try {
            for (Field field : autoAssignFields) {
                // Fields were collected without checking the annotation, so the check is made here
                // on every copy.
                if (field.getAnnotation(AutoAssignAction.class) == null) {
                    continue;
                }
                final Class<?> cls = field.getType();
                if (byte.class == cls) {
                    field.setByte(this, field.getByte(src));
                } else if (char.class == cls) {
                    field.setChar(this, field.getChar(src));
                } else if (short.class == cls) {
                    field.setShort(this, field.getShort(src));
                } else if (int.class == cls) {
                    field.setInt(this, field.getInt(src));
                } else if (long.class == cls) {
                    field.setLong(this, field.getLong(src));
                } else if (float.class == cls) {
                    field.setFloat(this, field.getFloat(src));
                } else if (double.class == cls) {
                    field.setDouble(this, field.getDouble(src));
                } else if (boolean.class == cls) {
                    field.setBoolean(this, field.getBoolean(src));
                } else {
                    Object value = field.get(src);
                    if (value != null) {
                        field.set(this, value);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives the cover Uri from the record, but only when no Uri is set yet, so an existing Uri
     * wins until setUri replaces it. getAppVersionCode picks the source string: 0, 2 or 3 use
     * getDeviceModel, and 1 uses getFirmwareVersion. Any other code is logged and ignored. For
     * example, code 1 with a non-null firmware version makes that string the parsed Uri, while a
     * null source string leaves the Uri unset.
     */
    private void applyCover(DeviceRecord config) {
        if (getUri() != null) {
            return;
        }
        String uriStr = null;
        switch (config.getAppVersionCode()) {
            case 0:
            case 2:
            case 3:
                if (config.getDeviceModel() == null) {
                    return;
                }
                uriStr = config.getDeviceModel();
                break;
            case 1:
                if (config.getFirmwareVersion() == null) {
                    return;
                }
                uriStr = config.getFirmwareVersion();
                break;
            default:
                AppLog.warn(TAG, "switch not match coverType: " + config.getAppVersionCode());
                return;
        }
        setUri(Uri.parse(uriStr));
    }

    /**
     * Returns -1 when no device entity is set, otherwise the entity's status value.
     */
    @Deprecated
    private int getLegacyDeviceType() {
        if (aliDevice == null) {
            return -1;
        }
        return aliDevice.getStatusValue();
    }

    public int getCameraIndex() {
        return cameraIndex;
    }

    public SubDeviceInfo getStreamInfo() {
        return streamInfo;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public List<DeviceCard> getSubDevices() {
        return subDevices;
    }

    public synchronized DeviceRecord getCoverConfig() {
        return coverConfig;
    }

    public synchronized TslModel getRecordState() {
        return recordState;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    /**
     * Returns an empty string, not null, when no location is set.
     */
    public String getLocationLabel() {
        if (locationInfo != null) {
            return locationInfo.getLabel();
        }
        return "";
    }

    /**
     * 相机是否可控
     *
     * @return 可控→true
     */
    public boolean isControllable() {
        return controllable;
    }

    /**
     * When deviceKind is known, its type is compared with NVR. Only when deviceKind is null does
     * the check fall back to comparing the entity's node type with GATEWAY. TextUtils.equals
     * returns false for a null type, so an unknown type counts as neither.
     */
    public boolean isNvrOrGateway() {
        String appDeviceTypeVal, legacyDeviceTypeVal;
        if (this.deviceKind != null) {
            appDeviceTypeVal = this.deviceKind.getDeviceType();
            legacyDeviceTypeVal = "NVR";
        } else {
            appDeviceTypeVal = this.aliDevice.getNodeTypeValue();
            legacyDeviceTypeVal = "GATEWAY";
        }

        return TextUtils.equals(legacyDeviceTypeVal, appDeviceTypeVal);
    }

    public boolean isBitmapValid() {
        return bitmapValid;
    }

    public boolean isOnline() {
        if(aliDevice == null) {
            return false;
        }
        return aliDevice.isOnline();
    }

    public synchronized boolean isOwner() {
        // getOwned must equal exactly 1. Any other value, or a missing entity, means not the
        // owner.
        return getAliDevice() != null && getAliDevice().getOwned() == 1;
    }

    public boolean isSubDevice() {
        return aliDevice.isSubDeviceOrOtherNet();
    }

    /**
     * 流是否准备好
     *
     * @return 准备好→true
     */
    public boolean isStreamReady() {
        // Needs both a stream record and its device-exist flag.
        return streamInfo != null && streamInfo.isDeviceExist();
    }

    public boolean hasLocationInfo() {
        return (locationInfo != null);
    }

    public void setDeviceEntity(DeviceEntity entity) {
        this.aliDevice = entity;
    }

    public synchronized void setDetailInfo(DeviceInfo2 detailInfo) {
        this.detailInfo = detailInfo;
    }

    public synchronized void setCloudState(PanelBase cloudState) {
        this.cloudState = cloudState;
    }

    public void setChildCameras(SparseArray<CameraInfo> childCameras) {
        this.childCameras = childCameras;
    }

    public synchronized void setDeviceKind(DeviceDetail deviceKind) {
        this.deviceKind = deviceKind;
    }

    public void setControllable(boolean controllable) {
        this.controllable = controllable;
    }

    public void setBitmapValid(boolean valid) {
        this.bitmapValid = valid;
    }

    public synchronized void setSettingsExtra(CommandPlaceholder settingsExtra) {
        this.settingsExtra = settingsExtra;
    }

    public synchronized void setSettingsConfig(CommandQueues settingsConfig) {
        this.settingsConfig = settingsConfig;
    }

    public synchronized void setItemList(List<IdNameItem> itemList) {
        this.itemList = itemList;
    }

    /**
     * Runs the reflective copy, then assigns aliDevice directly. The source's entity therefore
     * replaces this one even when it is null, unlike in the null-skipping copy. Only this instance
     * is locked; src is read without taking its lock.
     */
    public synchronized void copyFrom(CameraInfo src) {
        autoAssignFrom(src);
        this.aliDevice = src.aliDevice;
    }

    public void setParent(CameraInfo parent) {
        this.parent = parent;
    }

    public DeviceEntity getAliDevice() {
        return aliDevice;
    }

    /**
     * A null parent clears the link instead of wrapping null.
     */
    public synchronized void setWeakParent(CameraInfo parent) {
        if (parent == null) {
            this.weakRef = null;
        } else {
            this.weakRef = new WeakReference<>(parent);
        }
    }

    public synchronized DeviceInfo2 getDetailInfo() {
        return detailInfo;
    }

    /**
     * Clears the valid flag along with storing the new bitmap. Callers must call
     * setBitmapValid(true) afterwards for getBitmap to return it.
     */
    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmapValid = false;
        this.bitmap = bitmap;
    }

    public synchronized PanelBase getCloudState() {
        return cloudState;
    }

    public synchronized void setUri(Uri uri) {
        this.uri = uri;
    }

    public SparseArray<CameraInfo> getChildCameras() {
        return childCameras;
    }

    public synchronized void setDeviceStatus(BasePropertyValue deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public String getDeviceName() {
        return aliDevice.getDeviceName();
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public synchronized DeviceDetail getDeviceKind() {
        return deviceKind;
    }

    public synchronized void setSubDeviceMap(SparseArray<DeviceCard> subDeviceMap) {
        this.subDeviceMap = subDeviceMap;
    }

    public void setCameraIndex(int cameraIndex) {
        this.cameraIndex = cameraIndex;
    }

    @Deprecated
    public String getLegacyName() {
        return "";
    }

    /**
     * Returns the device status value only when deviceStatus is a DeviceProperties with a non-null
     * status. Every other case, including a null deviceStatus, returns 1. A log line is written
     * only when the status inside DeviceProperties is null.
     */
    public synchronized int getIpcDeviceStatus() {
        if (deviceStatus instanceof DeviceProperties) {
            DeviceProperties dp = (DeviceProperties) deviceStatus;
            if (dp.getDeviceStatus() != null) {
                return dp.getDeviceStatus().getValue();
            } else {
                AppLog.warn(TAG, "getIPCDeviceStatus() invalid state. device status is null, return default.");
            }
        }
        return 1;
    }

    public void setStreamInfo(SubDeviceInfo info) {
        this.streamInfo = info;
    }

    /**
     * Falls back to an empty string when no entity is set.
     */
    public String getAliDeviceId() {
        String iotId;
        if (aliDevice != null) {
            iotId = aliDevice.getIotIdValue();
        } else {
            AppLog.info(TAG, "aliDeviceInfo is null");
            iotId = "";
        }
        return iotId;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public synchronized CommandQueues getSettingsConfig() {
        return settingsConfig;
    }

    public void setSubDevices(List<DeviceCard> subDevices) {
        this.subDevices = subDevices;
    }

    public synchronized CommandPlaceholder getSettingsExtra() {
        return settingsExtra;
    }

    /**
     * Stores the record and, when it is non-null, derives the cover Uri from it. copyFrom sets
     * coverConfig without this step.
     */
    public synchronized void setCoverConfig(DeviceRecord coverConfig) {
        this.coverConfig = coverConfig;
        if (coverConfig != null) {
            applyCover(coverConfig);
        }
    }

    /**
     * Returns the same object as getSettingsConfig.
     */
    public synchronized CommandQueues getSettingsBase() {
        return settingsConfig;
    }

    public synchronized void setRecordState(TslModel recordState) {
        this.recordState = recordState;
    }

    /**
     * Prefers the nickname. When the nickname is null or empty, a localized default is chosen by
     * whether the entity's node type is GATEWAY. Unlike isNvrOrGateway, this does not consult
     * deviceKind.
     */
    public String getDisplayName() {
        String name = "";
        if (TextUtils.isEmpty(aliDevice.getNickName())) {
            if (TextUtils.equals(aliDevice.getNodeTypeValue(), "GATEWAY")) {
                name = App.getInstance().getString(R.string.my_nvr);
            } else {
                name = App.getInstance().getString(R.string.my_camera);
            }
        } else {
            name = aliDevice.getNickName();
        }
        return name;
    }

    public void setLocationInfo(LocationInfo info) {
        this.locationInfo = info;
    }

    public CameraInfo getParent() {
        return parent;
    }

    public synchronized String toDebugString() {
        return "iotId: " + aliDevice.getIotIdValue() + ", pk: " + aliDevice.getProductKeyValue() + ", dn: "
               + aliDevice.getDeviceName() + ", nickName: " + aliDevice.getNickName();
    }

    /**
     * Returns null both when no weak parent was set and when the referenced parent has been
     * collected.
     */
    public synchronized CameraInfo getWeakParent() {
        if (weakRef != null) {
            return weakRef.get();
        }
        return null;
    }

    /**
     * Hides the stored bitmap while it is not marked valid.
     */
    public synchronized Bitmap getBitmap() {
        if (!this.bitmapValid) {
            return null;
        }
        return bitmap;
    }

    public synchronized Uri getUri() {
        return uri;
    }

    public String getProductKey() {
        return aliDevice.getProductKeyValue();
    }

    public synchronized BasePropertyValue getDeviceStatus() {
        return deviceStatus;
    }

    public synchronized List<IdNameItem> getItemList() {
        return itemList;
    }

    public int getConnectState() {
        return connectState;
    }

    /**
     * Never returns null: a missing map yields a new empty SparseArray, which is not stored.
     */
    public synchronized SparseArray<DeviceCard> getSubDeviceMap() {
        return (subDeviceMap == null) ? new SparseArray<DeviceCard>() : subDeviceMap;
    }

    /**
     * Returns an empty string when no stream record is set.
     */
    public synchronized String getStreamName() {
        return (streamInfo != null) ? streamInfo.getChannelName() : "";
    }
}
