/*
 * Shows a camera's live video with a draggable rectangle for motion detection and saves that
 * rectangle to the device. The rectangle is kept as four grid indexes in areaRect. The defaults,
 * the drag listener and the config loaded on each onStart all write it, and saveArea reads it.
 * onCreate sets the layout and creates a MotionSettingHandler. initViews2 binds the area view,
 * then hideError wires the save button, the loading view and the drag listener, and clicks are
 * forwarded to the handler. Device replies are ignored unless the activity is resumed.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.motion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.motion.MotionAreaView;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.encoder.BasicDetectConfig;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.jco.alarm.JBaseAlarmVideoActivity;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.Map;

import device.alarm.util.DeviceAlarmUtil;

/**
 * 视频流移动检测设置界面
 */
public class JMotionVideoActivity extends JBaseAlarmVideoActivity implements PlayerActions, View.OnClickListener {
    private static final String TAG = JMotionVideoActivity.class.getSimpleName();

    private MotionAreaView motionAreaView = null;
    private LoadingView loadingView = null;

    /**
     * Left, top, right and bottom grid indexes of the detection rectangle. They start as 2, 2, 4,
     * 4 to match the region set in onPrepare, so saving before any load or drag sends that
     * rectangle.
     */
    private int[] areaRect = {2, 2, 4, 4};
    private MotionSettingHandler settingHandler = null;

    private MotionSettingHandler createSettingHandler(CommonDeviceCapacity capacity) {
        return new MotionSettingHandler(capacity);
    }

    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, JMotionVideoActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    public void initViews() { }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        showError();
        refreshUi();
        initViews();
        // Sets the overlay to the same default as areaRect. motionAreaView must already be bound
        // by updateControls when this runs.
        motionAreaView.setRegion(2, 2, 4, 4);
        settingHandler = createSettingHandler(null);
    }

    @Override
    public void showError() { }

    @Override
    protected void initViews2() {
        super.initViews2();
        // updateControls binds motionAreaView, which hideError needs for the drag listener, so
        // this order matters.
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        findViewById(R.id.view_save).setOnClickListener(this);
        // loadingView is bound here rather than in updateControls, and onStart and saveArea rely
        // on it.
        loadingView =  findViewById(R.id.view_loading);
        motionAreaView.setDragStateChangeListener(new MotionAreaView.DragListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onRegionChanged(int left, int top, int right, int bottom) {
                // Each region change overwrites areaRect. For example, dragging to 1, 0, 5, 3
                // makes a later save send buildRectGridString(1, 0, 5, 3).
                areaRect[0] = left;
                areaRect[1] = top;
                areaRect[2] = right;
                areaRect[3] = bottom;
            }

            @Override
            public void onDragFinished() {
            }
        });
    }

    @Override
    public void onPlayStopped() {
        super.onPlayStopped();
    }

    @Override
    public void refreshUi() {
    }

    @Override
    public void onRetryFailed(PlayerException e, long retryCount) {
        super.onRetryFailed(e, retryCount);
    }

    @Override
    public void onClick(View v) {
        if(settingHandler != null){
            settingHandler.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_detect_motion_video);
        onPrepare();
    }

    @Override
    public void onPlayerStateChange(int newState) {
        super.onPlayerStateChange(newState);
        // State 3 shows the overlay and marks the video playing; onStop reverses both.
        if (3 == newState) {
            motionAreaView.setVideoPlaying(true);
            motionAreaView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    @Override
    public void onRenderedFirstFrame() {
        super.onRenderedFirstFrame();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (settingHandler != null) {
            // Every start reloads the area from the device, replacing any drag that was not saved.
            settingHandler.onActivityStart();
        }
        // Hides a loading view left showing by a save reply that arrived while the activity was
        // not resumed.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        motionAreaView.setVideoPlaying(false);
        motionAreaView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPlayError(PlayerException e) {
        super.onPlayError(e);
    }

    @Override
    public void updateControls() {
        motionAreaView = findViewById(R.id.view_motion_area);
    }

    /**
     * Loads and saves the rectangle through the base class's deviceInterface cast to CommonDevice.
     * It keeps no cached config, so each start reads the device's copy again.
     */
    private class MotionSettingHandler implements TaskCallback, View.OnClickListener {

        private JMotionVideoActivity activity = null;
        private CommonDeviceCapacity capacity = null;

        public MotionSettingHandler(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
        }

        private void onActivityStart() {
            loadArea();
        }

        /**
         * Fetches the motion config. A failed or late reply leaves areaRect and the overlay as
         * they were.
         */
        private void loadArea() {
            ((CommonDevice) deviceInterface).getMdMbCfg(new ObjectPanelCallback<BasicDetectConfig>() {
                @Override
                public Class<?> getType() {
                    return BasicDetectConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<BasicDetectConfig> response) {
                    if (!response.isSuccess()) {
                        AppLog.error(TAG, "requestMotionDetectInfo() onNext, response: false");
                    }
                    if (!isResumed()) {
                        AppLog.error(TAG, "requestMotionDetectInfo() onNext, ignore isResumedState: false");
                        return;
                    }
                    if (!response.isSuccess()) {
                        return;
                    }
                    // parseDetectArea turns the description string into a map with leftIndex,
                    // topIndex, rightIndex and bottomIndex entries. Both areaRect and the overlay
                    // are set from it, so a save right after loading sends the loaded rectangle.
                    Map<String, Integer> indexes = DeviceAlarmUtil.parseDetectArea(response.getData().getMbDesc());
                    areaRect[0] = indexes.get("leftIndex");
                    areaRect[1] = indexes.get("topIndex");
                    areaRect[2] = indexes.get("rightIndex");
                    areaRect[3] = indexes.get("bottomIndex");
                    motionAreaView.setRegion(indexes.get("leftIndex"),indexes.get("topIndex"),indexes.get("rightIndex"),indexes.get("bottomIndex"));
                }
            });
        }

        /**
         * Builds the grid string from the four areaRect values and sends it. Success changes no
         * local state, because areaRect already holds what was sent.
         */
        private void saveArea() {
            loadingView.setVisibility(View.VISIBLE);
            String detectArea = DeviceAlarmUtil.buildRectGridString(areaRect[0], areaRect[1], areaRect[2], areaRect[3]);
            ((CommonDevice) deviceInterface).setMdMbDesc(detectArea, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<?> getType() {
                    return JcpResult.class;
                }
                @Override
                public boolean runOnUiThread() {
                    return true;
                }
                @Override
                public void onResult(TypedPanelResponse<JcpResult> response) {
                    if (!response.isSuccess()) {
                        AppLog.warn(TAG, "saveMotionDetectAreaOnClick onResponse failed. response: " + response);
                    }

                    if (!isResumed()) {
                        AppLog.warn(TAG, "saveMotionDetectAreaOnClick onResponse ignore, activit is not resume");
                        return;
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess()) {
                        ToastHelper2.showToast(getString(R.string.setting_success));
                    } else {
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }
        @Override
        public void onStart4() {
        }

        @Override
        public void onFinish2() {
        }

        @Override
        public void onClick(View view) {
            // Only the save button is handled; any other id does nothing.
            switch (view.getId()) {
                case R.id.view_save:
                    saveArea();
                    break;
            }
        }
    }
}
