/*
 * Lets the user choose between the outdoor and indoor mode of the VGRect detection and writes the
 * choice to the camera. start() puts the device and the AlarmSettingInfo into TimedObjectCache and
 * sends only their keys in the intent; onPrepare reads the settings back by the second key, while
 * onvifDevice is an inherited field. Clicks reach the activity's onClick, which forwards them to
 * ScenarioPresenter. The presenter changes the indoor field of the held VGRectDetectResp, sends
 * the whole object as a SK_SETTING_SET_VGRECTDETECT command and puts the old value back when the
 * device refuses or the request fails. onStart4 and resume draw the selection from that same
 * object.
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
 * 虚拟警戒线入侵区域侦查室内外模式
 */
public class OnvifVGRectScenarioActivity extends OnvifBaseActivity implements PlayerActions, View.OnClickListener {
    private static final String TAG = OnvifVGRectScenarioActivity.class.getSimpleName();

    private CheckSettingItemView2 outdoorView = null;
    private CheckSettingItemView2 indoorView = null;
    private LoadingView loadingView = null;

    /**
     * Created by refreshUi during onPrepare; it stays null when the intent is missing, and both
     * onClick and onStart then skip it.
     */
    private ScenarioPresenter presenter = null;

    /**
     * Read once in onPrepare; every use checks both it and its VGRectDetectResp for null and does
     * nothing when either is missing.
     */
    private AlarmSettingInfo alarmSettingInfo;

    /**
     * 虚拟警戒线入侵区域侦查室内外模式
     */
    private class ScenarioPresenter implements TaskCallback, View.OnClickListener {
        /**
         * Both fields point at the outer activity; the presenter's code reaches views and data
         * only through activity.
         */
        final OnvifVGRectScenarioActivity activity = OnvifVGRectScenarioActivity.this;

        protected final OnvifVGRectScenarioActivity hostActivity = OnvifVGRectScenarioActivity.this;
        /**
         * Only kept from the constructor; startPresenter is reached solely through initPresenter,
         * which passes null.
         */
        private CommonDeviceCapacity callback;

        public ScenarioPresenter(CommonDeviceCapacity callback) {
            this.callback = callback;
        }

        /**
         * Value 0 is outdoor and 1 is indoor, as onClick maps them. The field is changed before
         * the command is built because the command is made from the whole object. For example, a
         * click on indoor while the stored value is 0 sends indoor 1, and a false reply sets it
         * back to 0 and shows setting_failed.
         */
        private void applySetting(int indoor) {
            if (activity.alarmSettingInfo == null || activity.alarmSettingInfo.getVgRectDetectResp() == null) {
                return;
            }

            // The spinner stays up until one of the two callbacks hides it.
            activity.loadingView.setVisibility(View.VISIBLE);

            activity.loadingView.setVisibility(View.VISIBLE);

            VGRectDetectResp vgRectDetectResp = activity.alarmSettingInfo.getVgRectDetectResp();
            int oldIndoor = vgRectDetectResp.getIndoor();

            vgRectDetectResp.setIndoor(indoor);

            String command = CommandBuilder.build("SK_SETTING_SET_VGRECTDETECT", vgRectDetectResp);
            requestBooleanResult(onvifDevice, command, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    // A reply that arrives after destruction is dropped before any view or data
                    // change.
                    if (activity.isDestroyed()) {
                        return;
                    }

                    activity.loadingView.setVisibility(View.GONE);
                    if (aBoolean) {
                        // The views are redrawn only after the device confirms, so the marked
                        // option follows the device's answer.
                        activity.updateScenarioViews(indoor);
                    } else {
                        vgRectDetectResp.setIndoor(oldIndoor);
                        ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // A thrown error is handled like a refusal: spinner hidden, old value
                    // restored, failure toast.
                    throwable.printStackTrace();

                    activity.loadingView.setVisibility(View.GONE);
                    vgRectDetectResp.setIndoor(oldIndoor);
                    ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                }
            });
        }

        /**
         * Called by startPresenter right after creation to mark the option that matches the stored
         * indoor value.
         */
        @Override
        public void onStart4() {
            if (activity.alarmSettingInfo == null || activity.alarmSettingInfo.getVgRectDetectResp() == null) {
                return;
            }

            activity.updateScenarioViews(activity.alarmSettingInfo.getVgRectDetectResp().getIndoor());
        }

        @Override
        public void onFinish2() {
        }

        /**
         * Called from onStart on every return to the screen, redrawing the selection from the
         * stored object.
         */
        public void resume() {
            if (activity.alarmSettingInfo == null || activity.alarmSettingInfo.getVgRectDetectResp() == null) {
                return;
            }

            activity.updateScenarioViews(activity.alarmSettingInfo.getVgRectDetectResp().getIndoor());
        }

        @Override
        public void onClick(View v) {
            // Unknown view ids are logged with their resource name and ignored, so nothing is
            // sent.
            int sel;
            switch (v.getId()) {
                case R.id.view_scenario_outdoor_vgrect:
                    sel = 0;
                    break;
                case R.id.view_scenario_indoor_vgrect:
                    sel = 1;
                    break;
                default:
                    AppLog.warn(TAG, "CommonCapacityPresenter onClick not match view id:" + ViewUtils.findIdName(R.id.class, v.getId()));
                    return;
            }

            applySetting(sel);
        }
    }

    private ScenarioPresenter createPresenter(CommonDeviceCapacity deviceCapacity) {
        return new ScenarioPresenter(deviceCapacity);
    }

    /**
     * 启动presenter
     */
    private void initPresenter() {
        startPresenter(null);
    }

    /**
     * Objects travel through TimedObjectCache instead of the intent. extra_data_key holds the
     * device key and extra_data_key_2 the settings key, which onPrepare reads.
     */
    public static void start(Context context, OnvifDevice onvifDevice, AlarmSettingInfo alarmSettingInfo) {
        String key = TimedObjectCache.getInstance().put(onvifDevice);
        String key2 = TimedObjectCache.getInstance().put(alarmSettingInfo);

        Intent intent = new Intent(context, OnvifVGRectScenarioActivity.class);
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
        // Order: create, then onFinish2 (empty here), then onStart4 to draw the current value.
        presenter = createPresenter(deviceCapacity);
        presenter.onFinish2();
        presenter.onStart4();
    }

    /**
     * Maps 0 to the outdoor view and 1 to the indoor view. Any other value, say 2, logs a warning,
     * shows unknow_vgline_indoor and selects nothing.
     */
    private void updateScenarioViews(int indoor) {
        CheckSettingItemView2 checkSettingItemView = null;
        switch (indoor) {
            case 0:
                checkSettingItemView = outdoorView;
                break;
            case 1:
                checkSettingItemView = indoorView;
                break;
            default:
                AppLog.warn(TAG, "updateIndoorViews not match indoor: " + indoor);
                ToastHelper2.showToast(getString(R.string.unknow_vgline_indoor));
                return;
        }

        checkSettingItemView.setSelected(true);
    }

    @Override
    public void initViews() {
    }

    /**
     * Called from onCreate after setContentView. With no intent it returns early, leaving the
     * presenter null so clicks and onStart do nothing.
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

        // showError and initViews are empty here; refreshUi is the step that builds the presenter.
        showError();
        refreshUi();
        initViews();
    }

    @Override
    public void showError() {
    }

    /**
     * Binds the views first, because hideError attaches listeners to them.
     */
    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        // Both options route to this activity's onClick, which passes them to the presenter.
        outdoorView.setOnClickListener(this);
        indoorView.setOnClickListener(this);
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
        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_scenario_mode);
        onPrepare();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the inherited disposables on each stop; the presenter and the settings object
        // stay for the next onStart.
        disposables.clear();
    }

    @Override
    public void updateControls() {
        // These ids must exist in the layout set in onCreate.
        outdoorView = findViewById(R.id.view_scenario_outdoor_vgrect);
        indoorView = findViewById(R.id.view_scenario_indoor_vgrect);
        loadingView = findViewById(R.id.view_loading);
    }
}
