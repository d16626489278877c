/*
 * Lets the user drag a motion-detection area over live video and save it to the camera. onCreate
 * sets the layout and runs onPrepare, which sets a default region and creates the presenter;
 * initViews2 finds the area view, wires the save button and keeps areaIndexes in step with every
 * drag. Each onStart reloads the region from the camera's cached motion config. A click on
 * view_save sends that config with a new grid string built from areaIndexes. The area view is
 * shown only after the player reports state 3, and onStop hides it again.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.motion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.motion.MotionAreaView;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.devicesetting.sky.enhance.area.EnhanceBaseAlarmVideoActivity;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import device.alarm.util.DeviceAlarmUtil;

import java.util.Map;

/**
 * cameraInfo and iotDevice are not declared here, so they come from EnhanceBaseAlarmVideoActivity,
 * as do the player callbacks this class passes on to super.
 */
public class EnhanceMotionVideoActivity extends EnhanceBaseAlarmVideoActivity implements PlayerActions, View.OnClickListener {
    private static final String TAG = EnhanceMotionVideoActivity.class.getSimpleName();
    /**
     * Assigned in updateControls; onPrepare, onPlayerStateChange, onStop and loadAreaFromConfig
     * all call into it, so they rely on that lookup having run first.
     */
    private MotionAreaView motionAreaView = null;
    private LoadingView loadingView = null;
    // left, top, right, bottom grid indexes of the detect area
    private int[] areaIndexes = new int[4];
    /**
     * Created with a null model in onPrepare; onClick and onStart skip it while it is still null.
     */
    private MotionSavePresenter motionSavePresenter = null;

    private MotionSavePresenter createPresenter(CommonDeviceCapacity model) {
        return new MotionSavePresenter(model);
    }

    /**
     * Only the camera's device id goes into the intent, under extra_iot_id; the CameraInfo object
     * itself is not passed.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        final Intent intent = new Intent(context, EnhanceMotionVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        showError();
        refreshUi();
        initViews();
        // A default region shown until onStart replaces it through refresh with the region parsed
        // from the cached config.
        motionAreaView.setRegion(2, 2, 4, 4);
        this.motionSavePresenter = createPresenter(null);
    }

    @Override
    public void showError() {

    }

    @Override
    protected void initViews2() {
        super.initViews2();

        // updateControls must run before hideError, because hideError installs the drag listener
        // on the motionAreaView that updateControls looks up.
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        findViewById(R.id.view_save).setOnClickListener(this);
        loadingView = findViewById(R.id.view_loading);

        motionAreaView.setDragStateChangeListener(new MotionAreaView.DragListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onDragFinished() {

            }

            @Override
            public void onRegionChanged(int min_x, int min_y, int max_x, int max_y) {
                areaIndexes[0] = min_x;
                areaIndexes[1] = min_y;
                areaIndexes[2] = max_x;
                areaIndexes[3] = max_y;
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
        if (this.motionSavePresenter != null) {
            this.motionSavePresenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jco_camera_setting_detect_motion_video);

        // Runs after setContentView, so the view lookups in the prepare path find the inflated
        // layout.
        this.onPrepare();
    }

    @Override
    public void onPlayerStateChange(int state) {
        super.onPlayerStateChange(state);

        // Only state 3 marks the video as playing and shows the area view; other states leave it
        // unchanged.
        if (3 == state) {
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
        if (this.motionSavePresenter != null) {
            // Reloads on every start, so coming back to the screen replaces an unsaved drag with
            // the area currently in the cached config.
            motionSavePresenter.refresh();
        }

        // The screen starts with the spinner hidden; saveArea shows it again while a request is
        // pending.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        motionAreaView.setVideoPlaying(false);
        motionAreaView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPlayError(PlayerException exception) {
        super.onPlayError(exception);
    }

    @Override
    public void updateControls() {
        motionAreaView = findViewById(R.id.view_motion_area);
    }

    /**
     * Holds the load and save logic and works directly on the outer activity's cameraInfo,
     * iotDevice, areaIndexes, motionAreaView and loadingView.
     */
    private class MotionSavePresenter implements TaskCallback, View.OnClickListener {
        private EnhanceMotionVideoActivity activity = null;
        private CommonDeviceCapacity model = null;
        // True while a save request is waiting for the device's answer.
        private boolean saving = false;

        public MotionSavePresenter(CommonDeviceCapacity model) {
            this.model = model;
        }

        @Override
        public void onStart4() {

        }

        private void refresh() {
            loadAreaFromConfig();
        }

        @Override
        public void onFinish2() {

        }

        /**
         * Reads mbDesc from the camera's cached motion-detect property and parses it into a map
         * keyed leftIndex, topIndex, rightIndex and bottomIndex. The result goes into both
         * areaIndexes and the area view, so a save right after loading sends the same region back.
         */
        private void loadAreaFromConfig() {
            DetectMotionConfig motionDetect = (DetectMotionConfig) ((DeviceProperties) cameraInfo.getDeviceStatus())
                    .getMotionDetect().getValue();
            Map<String, Integer> result = DeviceAlarmUtil.parseDetectArea(motionDetect.getMbDesc());

            // All four keys must be in the map: a missing one yields null, and unboxing it to int
            // throws.
            areaIndexes[0] = result.get("leftIndex");
            areaIndexes[1] = result.get("topIndex");
            areaIndexes[2] = result.get("rightIndex");
            areaIndexes[3] = result.get("bottomIndex");

            motionAreaView.setRegion(result.get("leftIndex"), result.get("topIndex"),
                    result.get("rightIndex"), result.get("bottomIndex"));
        }

        /**
         * The new mbDesc is written into the cached config before sending so that the request
         * carries it. Every path except a 200 success puts the old string back.
         */
        private void saveArea() {
            // A second click while a save is pending does nothing; saving is cleared only in
            // dispatchResponse, so saves stay blocked until a response arrives.
            if (saving) {
                return;
            }
            saving = true;
            loadingView.setVisibility(View.VISIBLE);
            // The four indexes, in left, top, right, bottom order, are turned into the grid string
            // the config stores.
            final String mbDesc = DeviceAlarmUtil.buildRectGridString(areaIndexes[0], areaIndexes[1],
                    areaIndexes[2], areaIndexes[3]);

            DetectMotionConfig motionDetect = (DetectMotionConfig) ((DeviceProperties) cameraInfo.getDeviceStatus())
                    .getMotionDetect().getValue();
            final String oldMbDesc = motionDetect.getMbDesc();
            motionDetect.setMbDesc(mbDesc);

            ((IpcDetectDevice) iotDevice).setMotionDetectSimple(motionDetect, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    // Returning true asks for dispatchResponse on the UI thread, which the view
                    // and toast calls below need.
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "saveMotionDetectAreaOnClick:" + response);
                    // Cleared on every response, success or failure, so the next click can save
                    // again.
                    saving = false;
                    loadingView.setVisibility(View.INVISIBLE);
                    // A response that arrives after the activity has left the resumed state shows
                    // no toast; it is rolled back locally only if the device did not save it.
                    if (!isResumed()) {
                        AppLog.error(TAG, "saveMotionDetectAreaOnClick onResponse ignore, activity is not resume");
                        if (!response.isSuccess() || response.getCode() != 200) {
                            motionDetect.setMbDesc(oldMbDesc);
                        }
                        return;
                    }

                    // A response flagged as success but with a code other than 200 still counts as
                    // a failure and is rolled back.
                    if (response.isSuccess()) {
                        if (response.getCode() == 200) {
                            ToastHelper2.showToast(getString(R.string.setting_success));
                        } else {
                            motionDetect.setMbDesc(oldMbDesc);
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        }
                    } else {
                        motionDetect.setMbDesc(oldMbDesc);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.view_save) {
                saveArea();
            }
        }
    }
}
