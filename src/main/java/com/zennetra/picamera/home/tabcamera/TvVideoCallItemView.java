/*
 * A home-list card for a TV video-call device that shows the camera's title and routes four click
 * targets to other screens. The placeholder opens a video call keyed by the camera's location
 * label. The monitor icon opens CameraActivity for the parent camera. The setting icon opens the
 * call settings, and the send-video icon opens video recording with the location's category key.
 * setData must run before any icon click, since those handlers dereference cameraInfo without a
 * null check. Device status events reapply setData while the hosting activity is visible.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.base.EventListener;
import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.channel.ThingInfo;
import com.zennetra.picamera.channel.DeviceInfo2;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.setting.TvVideoCallSettingActivity;
import com.zennetra.picamera.tvtelephonecall.VideoCallingActivity;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.videorecord.VideoRecordActivity;
import com.zennetra.picamera.view.RedPointImageView;
import com.zennetra.picamera.view.ToastHelper2;

public class TvVideoCallItemView extends ConstraintLayout
        implements View.OnClickListener, EventListener, ValueChangeListener, DevicePropertyRequestDispatcher.MainThreadResultListener {
    private static final String TAG = TvVideoCallItemView.class.getSimpleName();
    private ImageView placeholderView;

    private TextView titleView = null;
    private RedPointImageView monitorIconView;
    private RedPointImageView sendVideoIconView;
    private RedPointImageView settingIconView;
    private CameraInfo cameraInfo = null;
    /**
     * When true, placeholder clicks are ignored before any camera check.
     */
    private Boolean placeholderLocked = false;
    private ImageView leftIconView = null;

    /**
     * Only the two-argument constructor exists. It inflates the card, wires the four click targets
     * and sets its own background and margin layout params: full width, wrapped height, a 40 top
     * margin and 30 side margins from dimension resources.
     */
    public TvVideoCallItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewGroup.inflate(context, R.layout.tv_video_call_item_view, this);

        placeholderView = findViewById(R.id.view_player_placeholder);
        placeholderView.setOnClickListener(this);
        leftIconView = findViewById(R.id.view_left_icon);
        titleView = findViewById(R.id.view_title_text);

        monitorIconView = findViewById(R.id.view_icon_monitor);
        monitorIconView.setOnClickListener(this);
        sendVideoIconView = findViewById(R.id.view_icon_send_video);
        sendVideoIconView.setOnClickListener(this);
        settingIconView = findViewById(R.id.view_icon_setting);
        settingIconView.setOnClickListener(this);

        Resources resources = context.getResources();
        setBackground(resources.getDrawable(R.drawable.home_camera_item_view_bg_default));
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = resources.getDimensionPixelOffset(R.dimen.lazydimen_40);
        params.leftMargin = resources.getDimensionPixelOffset(R.dimen.lazydimen_30);
        params.rightMargin = resources.getDimensionPixelOffset(R.dimen.lazydimen_30);
        setLayoutParams(params);
    }

    private void openVideoCall(String location) {
        VideoCallingActivity.startFromDevice(getContext(), location);
    }

    @Override
    public void onEvent(@NonNull String aliDeviceId, @NonNull DeviceInfo2 thingStatus) {
        AppLog.error(TAG, "onThingStatusChanged: iotId:" + aliDeviceId);
        if (!CommonUtils.isActivityVisible(getContext())) {
            return;
        }
        TvVideoCallItemView.this.setData(cameraInfo);
    }

    @Override
    public void onResult(@NonNull String ipcDeviceId, @NonNull String propertyId, @NonNull BasePropertyValue value) {

    }

    /**
     * Always reports itself valid.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void onValueChanged(@NonNull String iotId, @NonNull String property, @NonNull ThingInfo thingInfo,
                               @Nullable Object oldValue, @NonNull Object newValue) {
        Log.d(TAG, "onThingPropertiesChanged: " + property);
        if (!CommonUtils.isActivityVisible(getContext())) {
            return;
        }
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    @Override
    public void onClick(View view) {
        // Only the four views registered in the constructor reach this switch; any other id throws
        // IllegalStateException.
        switch(view.getId()) {
            case R.id.view_player_placeholder:{
                if (placeholderLocked) {
                    return;
                }
                if (null == cameraInfo) {
                    return;
                }
                // The location label is what identifies the call target; a null label means no
                // call is opened.
                String iotId = cameraInfo.getLocationLabel();
                if (null == iotId) {
                    return;
                }
                openVideoCall(iotId);
                break;
            }

            case R.id.view_icon_monitor:{
                // The monitor is the parent camera. setData hides this icon when there is no
                // parent, and a click without one shows an invalid-parameter toast.
                CameraInfo monitor = cameraInfo.getParent();
                if (monitor != null) {
                    CameraActivity.launch(getContext(), monitor);
                } else {
                    ToastHelper2.showToast(getContext().getString(R.string.param_invalid));
                    AppLog.warn(TAG, "Monitor device is null");
                }
                break;
            }
            case R.id.view_icon_setting:{
                UmengEventReporter.onHomeDeviceListItemSettingClick(getContext());
                // Stays empty when the camera has no parent, and the settings screen receives "".
                String iot = "";
                CameraInfo parentInfo = cameraInfo.getParent();
                if (parentInfo != null) {
                    iot = parentInfo.getAliDeviceId();
                }
                TvVideoCallSettingActivity.start(getContext(), cameraInfo.getLocationLabel(), cameraInfo.getDisplayName(), iot);
                break;
            }
            case R.id.view_icon_send_video:{
                // Without location info, recording is launched with an empty category key.
                String categoryKey = "";
                if (cameraInfo.getLocationInfo() != null) {
                    categoryKey = cameraInfo.getLocationInfo().getCategoryKey();
                }
                VideoRecordActivity.launch(getContext(), cameraInfo.getAliDeviceId(), categoryKey);
                break;
            }
            default:
                throw new IllegalStateException("Unexpected value: " + view.getId());
        }
    }

    public void refreshTitle(){
        titleView.setText(cameraInfo.getDisplayName());
    }

    /**
     * info must not be null, since getParent and getDisplayName are called on it. The monitor icon
     * is visible only when a parent camera exists.
     */
    public void setData(CameraInfo info) {
        cameraInfo = info;
        monitorIconView.setVisibility(cameraInfo.getParent() != null ? View.VISIBLE : View.GONE);
        refreshTitle();
    }
}
