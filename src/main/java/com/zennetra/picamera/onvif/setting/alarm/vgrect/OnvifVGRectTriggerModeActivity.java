/*
 * Lets the user choose which crossing triggers the VGRect detection (entry, exit or both) and
 * writes it to the camera. start() stores the device and the AlarmSettingInfo in TimedObjectCache
 * and passes their keys in the intent; onPrepare pops the settings back, and onvifDevice is
 * inherited. Each click goes from the activity's onClick to TriggerModePresenter. The presenter
 * sets the dir field of the held VGRectDetectResp, sends the whole object as
 * SK_SETTING_SET_VGRECTDETECT and restores the old dir on refusal or error. onStart4, resume and a
 * confirmed reply all redraw through updateDirectionViews.
 */
package com.zennetra.picamera.onvif.setting.alarm.vgrect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.detect.VGRectDetectResp;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.functions.Consumer;

/**
 * 虚拟警戒线入侵区域侦查触发方式
 */
public class OnvifVGRectTriggerModeActivity extends OnvifBaseActivity implements PlayerActions, View.OnClickListener {
    private static final String TAG = OnvifVGRectTriggerModeActivity.class.getSimpleName();

    private CheckSettingItemView2 entryView = null;
    private CheckSettingItemView2 exitView = null;
    private CheckSettingItemView2 entryAndExitView = null;
    private LoadingView loadingView = null;

    /**
     * Built by refreshUi from onPrepare; it is null when the intent was missing, and then clicks
     * and onStart skip it.
     */
    private TriggerModePresenter presenter = null;
    /**
     * Holds the VGRectDetectResp that every read and write goes through; it is checked for null
     * together with that object before each use.
     */
    private AlarmSettingInfo alarmSettingInfo;

    /**
     * 虚拟警戒线入侵区域侦查触发方式
     */
    private class TriggerModePresenter implements TaskCallback, View.OnClickListener {
        /**
         * activity and hostActivity both refer to the outer instance; the presenter's code uses
         * activity.
         */
        final OnvifVGRectTriggerModeActivity activity = OnvifVGRectTriggerModeActivity.this;

        protected OnvifVGRectTriggerModeActivity hostActivity = OnvifVGRectTriggerModeActivity.this;
        /**
         * Always null here, since initPresenter is the only path to the constructor and passes
         * null.
         */
        private CommonDeviceCapacity callback;

        public TriggerModePresenter(CommonDeviceCapacity callback) {
            this.callback = callback;
        }

        /**
         * Writes the direction into the VGRectDetectResp first, because the command is built from
         * the whole object. The old value from b() is saved so that a refusal or an error can
         * restore it. Does nothing when alarmSettingInfo or its VGRectDetectResp is missing.
         */
        private void applyDirection(int direction) {
            if (activity.alarmSettingInfo == null || activity.alarmSettingInfo.getVgRectDetectResp() == null) {
                return;
            }
            // Shown before the request and hidden again by either callback.
            activity.loadingView.setVisibility(View.VISIBLE);

            VGRectDetectResp vgRectDetectResp = activity.alarmSettingInfo.getVgRectDetectResp();
            int oldDirection = vgRectDetectResp.getDir();
            vgRectDetectResp.setDir(direction);

            String command = CommandBuilder.build("SK_SETTING_SET_VGRECTDETECT", vgRectDetectResp);
            requestBooleanResult(onvifDevice, command, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    // Replies arriving after destruction are ignored, with no view or data change.
                    if (activity.isDestroyed()) {
                        return;
                    }
                    activity.loadingView.setVisibility(View.GONE);
                    if (aBoolean) {
                        // Example: tapping exit while dir is 0 sends dir 1. On true the exit view
                        // is marked; on false dir goes back to 0 and setting_failed appears.
                        activity.updateDirectionViews(direction);
                    } else {
                        vgRectDetectResp.setDir(oldDirection);
                        ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    activity.loadingView.setVisibility(View.GONE);
                    vgRectDetectResp.setDir(oldDirection);
                    ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                }
            });
        }

        /**
         * Runs once from startPresenter to mark the view for the stored dir.
         */
        @Override
        public void onStart4() {
            if (activity.alarmSettingInfo == null || activity.alarmSettingInfo.getVgRectDetectResp() == null) {
                return;
            }
            activity.updateDirectionViews(activity.alarmSettingInfo.getVgRectDetectResp().getDir());
        }

        @Override
        public void onFinish2() {
        }

        /**
         * Called by onStart each time the screen becomes visible, so the marked view follows the
         * stored dir.
         */
        public void resume() {
            if (activity.alarmSettingInfo == null || activity.alarmSettingInfo.getVgRectDetectResp() == null) {
                return;
            }
            activity.updateDirectionViews(activity.alarmSettingInfo.getVgRectDetectResp().getDir());
        }

        @Override
        public void onClick(View v) {
            // Entry maps to 0, exit to 1 and both to 2. Any other id is logged by resource name
            // and nothing is sent.
            int sel;
            switch (v.getId()) {
                case R.id.view_detect_direction_entry:
                    sel = 0;
                    break;
                case R.id.view_detect_direction_exit:
                    sel = 1;
                    break;
                case R.id.view_detect_direction_entry_and_exit:
                    sel = 2;
                    break;
                default:
                    AppLog.warn(TAG, "CommonCapacityPresenter onClick not match view id: " + ViewUtils.findIdName(R.id.class, v.getId()));
                    return;
            }
            applyDirection(sel);
        }
    }


    private TriggerModePresenter createPresenter(CommonDeviceCapacity deviceCapacity) {
        return new TriggerModePresenter(deviceCapacity);
    }


    private void initPresenter() {
        startPresenter(null);
    }

    /**
     * The settings key goes under extra_data_key_2, which onPrepare reads; the device key goes
     * under extra_data_key.
     */
    public static void start(Context context, OnvifDevice onvifDevice, AlarmSettingInfo cameraAlarmSettingInfo) {
        String key = TimedObjectCache.getInstance().put(onvifDevice);
        String key2 = TimedObjectCache.getInstance().put(cameraAlarmSettingInfo);

        Intent intent = new Intent(context, OnvifVGRectTriggerModeActivity.class);
        intent.putExtra("extra_data_key", key);
        intent.putExtra("extra_data_key_2", key2);
        context.startActivity(intent);
    }

    /**
     * 启动指定的presenter
     *
     * @param deviceCapacity
     */
    private void startPresenter(CommonDeviceCapacity deviceCapacity) {
        // onFinish2 is empty here, so only onStart4 has an effect: it draws the current dir.
        presenter = createPresenter(deviceCapacity);
        presenter.onFinish2();
        presenter.onStart4();
    }

    /**
     * 0 selects entry, 1 exit and 2 entry and exit. Any other value, for example 3, only logs a
     * warning, with no toast and no selection change.
     */
    private void updateDirectionViews(int direction) {
        CheckSettingItemView2 currentView = null;
        switch (direction) {
            case 0:
                currentView = entryView;
                break;
            case 1:
                currentView = exitView;
                break;
            case 2:
                currentView = entryAndExitView;
                break;
            default:
                AppLog.warn(TAG, "updateDirectionViews not match direction: " + direction);
                return;
        }

        currentView.setSelected(true);
    }

    @Override
    public void initViews() {
    }

    /**
     * Runs from onCreate after the layout is set. A missing intent ends it early, leaving the
     * settings and the presenter null.
     */
    @Override
    protected void onPrepare() {
        super.onPrepare();

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        String key2 = intent.getStringExtra("extra_data_key_2");
        alarmSettingInfo = (AlarmSettingInfo) TimedObjectCache.getInstance().pop(key2);

        // showError and initViews do nothing here; refreshUi creates the presenter and draws the
        // stored dir.
        showError();
        refreshUi();
        initViews();
    }

    @Override
    public void showError() {
    }

    /**
     * Views are bound before hideError so its listeners are not set on null fields.
     */
    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        // All three options go to this activity's onClick and from there to the presenter.
        entryView.setOnClickListener(this);
        exitView.setOnClickListener(this);
        entryAndExitView.setOnClickListener(this);
    }

    @Override
    public void refreshUi() {
        initPresenter();
    }

    @Override
    public void onClick(View v) {
        if (presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_trigger_mode);
        onPrepare();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws from the stored dir whenever the screen comes back to the foreground.
        if (presenter != null) {
            presenter.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The inherited disposables are cleared on every stop, after the base onStop.
        disposables.clear();
    }

    @Override
    public void updateControls() {
        // Ids come from the layout set in onCreate; loadingView is shown while a request runs.
        entryView = findViewById(R.id.view_detect_direction_entry);
        exitView = findViewById(R.id.view_detect_direction_exit);
        entryAndExitView = findViewById(R.id.view_detect_direction_entry_and_exit);
        loadingView = findViewById(R.id.view_loading);
    }
}
