/*
 * Shows an ONVIF camera's live video with a draggable motion-detection region on top, and saves
 * that region back to the device. The alarm settings come in through a timed object cache whose
 * key travels in the launching intent. On resume, the stored grid description is parsed into four
 * indexes that fill both the overlay and areaIndexes. Dragging overwrites those indexes, and the
 * save button turns them into a grid string and sends a set-motion-detect command. The old
 * description is restored if the device refuses or the request fails.
 */
package com.zennetra.picamera.onvif.setting.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.motion.MotionAreaView;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.detect.MotionDetectResp;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import device.alarm.util.DeviceAlarmUtil;

import io.reactivex.functions.Consumer;

import java.util.Map;

public class OnvifMotionVideoActivity extends OnvifBaseVideoActivity implements PlayerActions, View.OnClickListener {
    private static final String TAG = OnvifMotionVideoActivity.class.getSimpleName();
    private AlarmSettingInfo alarmSettingInfo;
    /**
     * Slots are filled as left, top, right and bottom by refreshDetectViews, but as xstart,
     * ystart, xlen and ylen by onRegionChanged. saveMotionSettings passes the four slots in order
     * to buildRectGridString.
     */
    private int[] areaIndexes = new int[4];
    /**
     * This field and loadingView stay null until updateControls, reached through initViews2,
     * assigns them.
     */
    private MotionAreaView motionAreaView = null;
    private LoadingView loadingView = null;

    private void refreshDetectViews() {
        if (alarmSettingInfo == null || alarmSettingInfo.getMotionDetectResp() == null) {
            AppLog.error(TAG, "refreshDetectViews, param is null:" + alarmSettingInfo);
            return;
        }
        //移动侦测瓦片区域
        Map<String, Integer> detectAreaMap = DeviceAlarmUtil.parseDetectArea(alarmSettingInfo.getMotionDetectResp().getMbdesc());
        // Each map value is unboxed into an int, so a missing key throws NullPointerException
        // here.
        areaIndexes[0] = detectAreaMap.get("leftIndex");
        areaIndexes[1] = detectAreaMap.get("topIndex");
        areaIndexes[2] = detectAreaMap.get("rightIndex");
        areaIndexes[3] = detectAreaMap.get("bottomIndex");
        // This runs on every resume, so coming back to the screen resets the overlay to the stored
        // description and drops any unsaved drag.
        motionAreaView.setRegion(detectAreaMap.get("leftIndex"), detectAreaMap.get("topIndex"), detectAreaMap.get("rightIndex"), detectAreaMap.get("bottomIndex"));

    }

    private void saveMotionSettings() {
        if (alarmSettingInfo == null || alarmSettingInfo.getMotionDetectResp() == null) {
            ToastHelper2.showToast(getString(R.string.param_invalid));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        String gridStr = DeviceAlarmUtil.buildRectGridString(areaIndexes[0], areaIndexes[1], areaIndexes[2], areaIndexes[3]);
        // The shared response object is changed in place so the command carries the new grid.
        // oldMbdesc is kept so the change can be rolled back.
        final MotionDetectResp motionResp = alarmSettingInfo.getMotionDetectResp();
        final String oldMbdesc = motionResp.getMbdesc();
        motionResp.setMbdesc(gridStr);
        String cmdBuf = CommandBuilder.build("SK_SETTING_SET_MOTIONDETECT", motionResp);
        requestBooleanResult(onvifDevice, cmdBuf, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // The reply can arrive after the screen is gone, so the views are left alone in
                // that case.
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                ToastHelper2.showToast(aBoolean ? getString(R.string.setting_success) : getString(R.string.setting_failed));
                // On refusal the cached settings go back to the previous grid, so the next resume
                // shows what the device still holds.
                if (!aBoolean) {
                    motionResp.setMbdesc(oldMbdesc);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                // Same rollback as a refusal, done before hiding the spinner.
                motionResp.setMbdesc(oldMbdesc);
                loadingView.setVisibility(View.GONE);
                ToastHelper2.showToast(getString(R.string.setting_failed));
            }
        });
    }

    @Override
    public void initViews() {

    }

    /**
     * Only string keys go into the intent, so the device and settings objects need not be
     * parcelable. The second key is popped in onPrepare.
     */
    public static void launch(Context context, OnvifDevice device, AlarmSettingInfo alarmSettingInfo) {
        Intent intent = new Intent(context, OnvifMotionVideoActivity.class);
        String key = TimedObjectCache.getInstance().put(device);
        intent.putExtra("extra_data_key", key);
        String key2 = TimedObjectCache.getInstance().put(alarmSettingInfo);
        intent.putExtra("extra_data_key_2", key2);
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        if (getIntent() != null) {
            String key = getIntent().getStringExtra("extra_data_key_2");
            // The entry is popped, so the key is used only once. If the lookup fails,
            // alarmSettingInfo stays null and refreshDetectViews just logs an error.
            this.alarmSettingInfo = (AlarmSettingInfo) TimedObjectCache.getInstance().pop(key);
            showError();
            refreshUi();
            initViews();
        }
    }

    @Override
    public void showError() {

    }

    @Override
    protected void initViews2() {
        super.initViews2();
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {

    }

    @Override
    public void onPlayStopped() {
        super.onPlayStopped();
    }

    @Override
    public void refreshUi() {

    }

    @Override
    public void onRetryFailed(PlayerException e, long elapsedTimeMs) {
        super.onRetryFailed(e, elapsedTimeMs);
    }

    @Override
    public void onClick(View v) {
        // Only the save view is handled here; clicks on other views do nothing.
        if (v.getId() == R.id.view_save) {
            saveMotionSettings();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_camera_setting_detect_motion_video);
        onPrepare();
    }

    @Override
    public void onRenderedFirstFrame() {
        super.onRenderedFirstFrame();
        // The overlay is shown only after video has actually rendered, so the region is drawn over
        // a real picture.
        motionAreaView.setVideoPlaying(true);
        motionAreaView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDetectViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // INVISIBLE hides the spinner on every start but keeps its layout space.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPlayError(PlayerException e) {
        super.onPlayError(e);
    }

    @Override
    public void updateControls() {
        motionAreaView = findViewById(R.id.view_motion_area);
        loadingView = findViewById(R.id.view_loading);
        findViewById(R.id.view_save).setOnClickListener(this);
        // The listener only records the new region; nothing is sent to the camera until the save
        // button is pressed.
        motionAreaView.setDragStateChangeListener(new MotionAreaView.DragListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onDragFinished() {

            }

            @Override
            public void onRegionChanged(int xstart, int ystart, int xlen, int ylen) {
                areaIndexes[0] = xstart;
                areaIndexes[1] = ystart;
                areaIndexes[2] = xlen;
                areaIndexes[3] = ylen;
            }
        });
    }
}
