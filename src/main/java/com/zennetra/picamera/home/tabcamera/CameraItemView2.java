package com.zennetra.picamera.home.tabcamera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.EventListener;
import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.channel.ChannelDownstreamManager;
import com.zennetra.picamera.channel.DeviceInfo2;
import com.zennetra.picamera.channel.ThingInfo;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.device.validation.PropertyTypeChecks;
import com.zennetra.picamera.device.validation.ValidationLog;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.view.RedPointImageView;
import com.zennetra.picamera.view.ToastHelper2;

/**
 * Home-list camera card. While bound, it listens for this camera's thing status, its
 * "DeviceStatus" property and property-request results, and redraws from the current cameraInfo.
 */
public class CameraItemView2 extends ConstraintLayout implements View.OnClickListener, CameraItemView3, EventListener, ValueChangeListener, DevicePropertyRequestDispatcher.MainThreadResultListener {
    private static final String TAG = CameraItemView2.class.getSimpleName();

    private static final String ASSET_BASE_URL = "file:///android_asset/";
    public static final String DEFAULT_COVER_URL = ASSET_BASE_URL + "cover/home_indow_photos02.jpg";

    private TextView titleText = null;

    private CameraOfflineItemView offlineView = null;

    private RedPointImageView newsIcon = null;

    private RedPointImageView settingIcon = null;
    private CameraInfo cameraInfo = null;

    private BaseIotDevice device;

    // play view
    private SimplePlayView playView;

    public CameraItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this view, so the findViewById calls below resolve against its
        // children.
        ViewGroup.inflate(context, R.layout.view_camera_item_view2, this);
        titleText = findViewById(R.id.view_title_text);
        offlineView = findViewById(R.id.view_offline_view);
        playView = findViewById(R.id.view_simple_play);
        playView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraActivity.launch(getContext(), cameraInfo);
            }
        });

        newsIcon = findViewById(R.id.view_icon_news);
        newsIcon.setOnClickListener(this);
        settingIcon = findViewById(R.id.view_icon_setting);
        settingIcon.setOnClickListener(this);

        offlineView.setOnWatchHelpButtonClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onWatchHelpClick();
            }
        });

        Resources res = context.getResources();
        int padding = res.getDimensionPixelOffset(R.dimen.lazydimen_20);
        // Children may draw outside this view's bounds. Padding is set on left, top and bottom
        // only; the right edge stays flush.
        setClipChildren(false);
        setPadding(padding, padding, 0, padding);
        Drawable drawable = res.getDrawable(R.drawable.home_camera_item_view_bg_default);
        setBackground(drawable);

        // Fills the parent's width, with equal left and right margins, and wraps its height.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_30);
        lp.rightMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_30);
        setLayoutParams(lp);
    }

    /**
     * 设备开机
     */
    private void onWatchHelpClick() {
        // Device power-on. This requires cameraInfo to be set. When the camera is online, it acts
        // only when the IPC status is 2. When it is offline, it hands over to the offline view's
        // help flow.
        if (cameraInfo.isOnline()) {
            if (cameraInfo.getIpcDeviceStatus() == 2) {
                // Only a CameraSettingsClient can power on the device. A null device also fails
                // this check and returns here.
                if (!(device instanceof CameraSettingsClient)) {
                    AppLog.error(TAG, "onImageFlipClick() device not skyworth");
                    return;
                }
                CameraSettingsClient device = (CameraSettingsClient) this.device;
                if (device != null) {
                    device.setPowerControl(1, 1, new JsonPanelCallback() {
                        @Override
                        public boolean runOnUiThread() {
                            return true;
                        }

                        @Override
                        public void dispatchResponse(@NonNull PanelResponse response) {
                            if (response.isSuccess()) {
                                ToastHelper2.showToast(getContext().getString(R.string.startup_success));
                                ToastUtils.logOperation(String.format(getContext().getString(R.string.log_device_on),
                                        cameraInfo.getDisplayName()));
                            } else {
                                ToastHelper2.showToast(getContext().getString(R.string.startup_failed));
                            }
                        }
                    });
                }
            }
        } else {
            offlineView.onWatchHelpClick(cameraInfo);
        }
    }

    /**
     * A null cameraInfo means nothing was registered yet. The listeners are removed by the same
     * device id they were added under.
     */
    private void unregisterDeviceListeners(CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            return;
        }
        ChannelDownstreamManager.getInstance().removeStatusListener(cameraInfo.getAliDeviceId(), this);
        ChannelDownstreamManager.getInstance().removePropertyListener(cameraInfo.getAliDeviceId(), "DeviceStatus", this);
        DevicePropertyRequestDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void onEvent(@NonNull String event, @NonNull DeviceInfo2 device) {
        AppLog.error(TAG, "onThingStatusChanged: iotId:" + event);
        if (!CommonUtils.isActivityVisible(getContext())) {
            return;
        }
        setCameraInfo(cameraInfo);
    }

    @Override
    public void onResult(@NonNull String productKey, @NonNull String iotId, @NonNull BasePropertyValue property) {
        AppLog.debug(TAG, "onDevicePropertyUpdate: productKey = " + productKey + "，iotId = " + iotId);
        if (!PropertyTypeChecks.isDeviceProperties(property)) {
            ValidationLog.logInvalidProperty(TAG, property, "onDevicePropertyUpdate iotId:" + iotId);
            return;
        }
        DeviceProperties properties = (DeviceProperties) property;

        if (!CommonUtils.isActivityVisible(getContext())) {
            return;
        }

        if (cameraInfo == null || !TextUtils.equals(iotId, cameraInfo.getAliDeviceId())) {
            return;
        }

        // 更新deviceStatus
        if (properties.getDeviceStatus() == null) {
            return;
        }
        int deviceStatus = properties.getDeviceStatus().getValue();
        AppLog.debug(TAG, "onDevicePropertyUpdate: nickname:" + cameraInfo.getDisplayName() + " deviceStatus = " + deviceStatus + " cameraInfo.deviceStatus:" + cameraInfo.getIpcDeviceStatus());

        changeViewStatus();
        updateTitle();
    }

    @Override
    public void onShow() {
        playView.onShow();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Only a "DeviceStatus" change triggers a redraw, and only while the activity is visible.
     */
    @Override
    public void onValueChanged(@NonNull String aliDeviceId, @NonNull String propertyName, @NonNull ThingInfo thingInfo, @Nullable Object oldValue, @NonNull Object newValue) {
        Log.d(TAG, "onThingPropertiesChanged: " + propertyName);
        if (!CommonUtils.isActivityVisible(getContext())) {
            return;
        }
        if (TextUtils.equals(propertyName, "DeviceStatus")) {
            changeViewStatus();
        }
    }

    @Override
    public void onHide() {
        playView.onHide();
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    @Override
    public void onRefresh() {
        playView.onRefresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppLog.debug(TAG, "onAttachedToWindow:" + (cameraInfo != null ? cameraInfo.getDisplayName() : ""));
        if (cameraInfo != null) {
            unregisterDeviceListeners(cameraInfo);
            DevicePropertyRequestDispatcher.getInstance().requestWithCameraInfo(cameraInfo, this);
            ChannelDownstreamManager.getInstance().addStatusListener(cameraInfo.getAliDeviceId(), this);
            ChannelDownstreamManager.getInstance().addPropertyListener(cameraInfo.getAliDeviceId(), "DeviceStatus", this);
        }
    }

    @Override
    public void onClick(View v) {
        // News opens the home screen for this camera and finishes the current activity. Both steps
        // need the context to be an Activity.
        switch (v.getId()) {

            case R.id.view_icon_news:
                Context context1 = getContext();
                if (context1 instanceof Activity) {
                    HomeActivity.startHomeForMessage(getContext(), cameraInfo);
                    ((Activity) context1).finish();
                }
                break;

            case R.id.view_icon_setting:
                Context context2 = getContext();
                if (context2 instanceof Activity) {
                    CommonUtils.openDeviceSettings((Activity) context2, cameraInfo);
                }
                break;

            default:
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLog.debug(TAG, "onDetachedFromWindow:" + (cameraInfo != null ? cameraInfo.getDisplayName() : ""));
        unregisterDeviceListeners(cameraInfo);
    }

    /**
     * Requires cameraInfo to be set; a null value throws here.
     */
    public void changeViewStatus() {
        boolean isOnline = cameraInfo.isOnline();
        AppLog.error(TAG, String.format("changeViewStatus: nickname:%s, isOnline:%s, deviceStatus:%s", cameraInfo.getDisplayName(), isOnline, cameraInfo.getIpcDeviceStatus()));
        offlineView.changeViewStatus(cameraInfo);
    }


    @Override
    public void setCameraInfo(CameraInfo cameraInfo) {
        unregisterDeviceListeners(this.cameraInfo);

        this.cameraInfo = cameraInfo;
        AppLog.debug(TAG, "setData:" + cameraInfo.getDisplayName());
        device = DeviceFactory.createDevice(cameraInfo);

        // Listeners are registered only after the field holds the new camera, so the callbacks
        // compare against it.
        DevicePropertyRequestDispatcher.getInstance().requestWithCameraInfo(cameraInfo, this);
        ChannelDownstreamManager.getInstance().addStatusListener(cameraInfo.getAliDeviceId(), this);
        ChannelDownstreamManager.getInstance().addPropertyListener(cameraInfo.getAliDeviceId(), "DeviceStatus", this);

        updateTitle();
        offlineView.queryFlowInfo(cameraInfo);
        changeViewStatus();

        updateNewsUnread();
        updateSettingUnread();
        playView.setCameraInfo(cameraInfo);
    }

    /**
     * Does nothing. The unread dots come from updateNewsUnread and updateSettingUnread.
     */
    public void setMessageUnread(boolean unread) {
    }

    public void setSettingUnread(boolean unread) {

    }

    public void updateNewsUnread() {
        // The red dot shows for any count above zero. For example, a count of 3 shows it and a
        // count of 0 hides it.
        int count = MessageUnreadCounter.getInstance().getCount(cameraInfo.getAliDeviceId());
        boolean unread = count > 0;
        newsIcon.setUnread(unread);
    }

    public void updateTitle() {
        titleText.setText(cameraInfo.getDisplayName());
    }

    public void updateSettingUnread() {
        // The settings dot shows while an update is in progress for this device.
        boolean unread = UpdateManager.getInstance().isUpdating(cameraInfo.getAliDeviceId());
        settingIcon.setUnread(unread);
    }
}
