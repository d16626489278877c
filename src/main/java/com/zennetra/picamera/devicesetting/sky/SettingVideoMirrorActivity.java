/*
 * Lets the user choose among four image mirror modes for a camera: normal, diagonal, horizontal
 * and vertical. The screen reads the camera's flip state from the device properties and marks the
 * matching item. Tapping an item sends that mode's code with setImageFlip. Only after a reply with
 * code 200 does the selection move and the code get written into the cached device status, so
 * other readers of that status see the new mode. updateControls binds the views and must run
 * before requestDeviceInfo, which shows the loading view.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.data.capacity.IPCPropertyValue;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

public class SettingVideoMirrorActivity extends BaseActivity implements PlayerActions, View.OnClickListener {
    private static final String TAG = SettingVideoMirrorActivity.class.getSimpleName();
    private CheckSettingItemView2 normalItem;
    private CheckSettingItemView2 verticalItem;
    private CheckSettingItemView2 horizontalItem;
    private CheckSettingItemView2 diagonalItem;
    private CameraInfo device;
    private CameraSettingsClient camera;
    /**
     * Null until updateControls binds it.
     */
    private LoadingView loadingView = null;

    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingVideoMirrorActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void showError() {

    }

    @Override
    public void hideError() {

    }

    @Override
    public void refreshUi() {

    }

    @Override
    protected void initViews2() {
        updateControls();

        hideError();
    }

    @Override
    protected void onPrepare() {
        // The camera is looked up again by the id that start put into the intent.
        if (getIntent() != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getAppState().getCameraById(deviceId);
        }
        camera = (CameraSettingsClient) DeviceFactory.createDevice(device);
        initViews();

        requestDeviceInfo();
    }

    // request the device properties and select the current mirror mode
    private void requestDeviceInfo() {
        loadingView.setVisibility(View.VISIBLE);

        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(device,
                new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                    @Override
                    public void onFailed() {
                        Log.w(TAG, "initDevicePropertyValue() onFailed");
                        ToastHelper2.showToast(getString(R.string.error_request_device_info));

                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                        // Reads the cached status object on the device rather than the value
                        // passed to this callback. If the flip state is absent, the items keep
                        // their current selection.
                        IPCPropertyValue properties = (DeviceProperties) device.getDeviceStatus();
                        if (properties != null) {
                            IntProperty imageFlipState = properties.getImageFlipState();
                            if (imageFlipState != null) {
                                // Update mode
                                updateModeSelection(imageFlipState.getValue());
                            }
                        }

                        // The loading view is hidden whether or not a flip state was found.
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Mode codes are 0 normal, 1 diagonal, 2 horizontal and 3 vertical, and must match onClick.
     * Unknown codes leave the selection as it is. The chosen item is set here and the other
     * items are cleared.
     */
    private void updateModeSelection(int mode) {
        CheckSettingItemView2 itemView;

        switch (mode) {
            case 0:
                itemView = normalItem;
                break;
            case 1:
                itemView = diagonalItem;
                break;
            case 2:
                itemView = horizontalItem;
                break;
            case 3:
                itemView = verticalItem;
                break;
            default:
                AppLog.info(TAG, "refreshUI: unHandle mode:" + mode);
                return;
        }

        normalItem.setSelected(false);
        diagonalItem.setSelected(false);
        horizontalItem.setSelected(false);
        verticalItem.setSelected(false);
        itemView.setSelected(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_video_mirror);
        onPrepare();
    }

    @Override
    public void updateControls() {
        normalItem = findViewById(R.id.view_video_mirror_normal);
        verticalItem = findViewById(R.id.view_video_mirror_vertical);
        horizontalItem = findViewById(R.id.view_video_mirror_horizontal);
        diagonalItem = findViewById(R.id.view_video_mirror_diagonal);
        loadingView = findViewById(R.id.view_loading);

        normalItem.setOnClickListener(this);
        verticalItem.setOnClickListener(this);
        horizontalItem.setOnClickListener(this);
        diagonalItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each view maps to the same code that updateModeSelection maps back to that view, so a
        // confirmed mode selects the item that was tapped.
        int mode;

        switch (v.getId()) {
            case R.id.view_video_mirror_normal:
                mode = 0;
                break;
            case R.id.view_video_mirror_vertical:
                mode = 3;
                break;
            case R.id.view_video_mirror_horizontal:
                mode = 2;
                break;
            case R.id.view_video_mirror_diagonal:
                mode = 1;
                break;
            default:
                // Clicks from any other view send nothing.
                AppLog.warn(TAG, "onClick: unHandle click event, please check!");
                return;
        }

        setVideoMirror(mode);
    }

    /**
     * The selection does not change when tapped. It waits for the camera to confirm, so a rejected
     * mode leaves the previous item marked.
     */
    private void setVideoMirror(final int mode) {
        AppLog.error(TAG, "setVideoReverse: mode:" + mode);

        loadingView.setVisibility(View.VISIBLE);
        camera.setImageFlip(mode, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                AppLog.error(TAG, "setVideoReverse:" + response);
                // A reply that arrives while the screen is not resumed is dropped before any view
                // is touched.
                if (!isResumed()) {
                    return;
                }

                AppLog.error(TAG, "setVideoReverse:" + response);
                loadingView.setVisibility(View.INVISIBLE);
                if (response.getCode() == 200) {
                    updateModeSelection(mode);
                    // Keeps the cached status in step with the camera, so a later
                    // requestDeviceInfo shows this mode without a fresh read. A missing flip
                    // property is created here, but nothing is written when the status is null.
                    IPCPropertyValue properties = (DeviceProperties) device.getDeviceStatus();
                    if (properties != null) {
                        IntProperty imageFlipState = properties.getImageFlipState();
                        if (null == imageFlipState) {
                            imageFlipState = new IntProperty();
                        }

                        imageFlipState.setValue(mode);

                        properties.setImageFlipState(imageFlipState);
                    }
                } else {
                    // Any code other than 200 counts as failure, and the selection stays as it
                    // was.
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
