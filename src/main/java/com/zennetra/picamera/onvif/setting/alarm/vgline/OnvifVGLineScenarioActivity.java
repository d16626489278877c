/*
 * Lets the user pick outdoor (0) or indoor (1) mode for line detection and writes the choice to
 * the device. The setting model comes from TimedObjectCache under the Intent key extra_data_key_2.
 * refreshUi builds the inner presenter, which selects the stored mode, and the activity forwards
 * each click to it. A click changes the indoor field on the VGLineDetectResp at once and sends the
 * whole object as an SK_SETTING_SET_VGLINEDETECT command. The old value is restored if the device
 * answers false or the request throws.
 */
package com.zennetra.picamera.onvif.setting.alarm.vgline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.detect.VGLineDetectResp;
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

public class OnvifVGLineScenarioActivity extends OnvifBaseActivity implements PlayerActions, View.OnClickListener {

    private static final String TAG = OnvifVGLineScenarioActivity.class.getSimpleName();

    /**
     * Model popped from the cache; its VGLineDetectResp indoor value is read on every start and
     * changed on every save.
     */
    private AlarmSettingInfo alarmSettingInfo;
    private ScenarioPresenter presenter;
    private CheckSettingItemView2 outdoorVgLineView = null;
    private CheckSettingItemView2 indoorVgLineView = null;
    private LoadingView loadingView = null;

    private ScenarioPresenter createPresenter(final CommonDeviceCapacity capacity) {
        return new ScenarioPresenter(capacity);
    }

    private void initPresenter() {
        // The presenter is built with a null capacity, so its listener field holds null.
        this.attachPresenter(null);
    }

    /**
     * Stores the device and the setting model in TimedObjectCache and passes only the returned
     * keys in the Intent; onPrepare here reads back only extra_data_key_2.
     */
    public static void launch(Context context, OnvifDevice deviceInfo, AlarmSettingInfo settingInfo) {
        Intent intent = new Intent(context, OnvifVGLineScenarioActivity.class);
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(deviceInfo));
        intent.putExtra("extra_data_key_2", TimedObjectCache.getInstance().put(settingInfo));
        context.startActivity(intent);
    }

    private void attachPresenter(CommonDeviceCapacity listener) {
        // onFinish2 is empty; onStart4 calls updateSelection, which dereferences the view fields,
        // so updateControls must already have assigned them.
        presenter = createPresenter(listener);
        presenter.onFinish2();
        presenter.onStart4();
    }

    private class ScenarioPresenter implements TaskCallback, View.OnClickListener {

        private CommonDeviceCapacity listener;
        /**
         * hostActivity and activity both refer to the same outer instance.
         */
        protected OnvifVGLineScenarioActivity hostActivity = OnvifVGLineScenarioActivity.this;
        final OnvifVGLineScenarioActivity activity = OnvifVGLineScenarioActivity.this;

        public ScenarioPresenter(CommonDeviceCapacity deviceCapacity) {
            this.listener = deviceCapacity;
        }

        /**
         * Optimistic save that shows the loading view and changes the shared model before the
         * request; both callbacks restore the old mode on failure. Example: stored mode 0, user
         * taps indoor, indoor becomes 1 and is sent. A false reply puts back 0 and shows
         * setting_failed; a true reply selects the indoor row.
         */
        private void saveScenario(final int indoor) {
            activity.loadingView.setVisibility(View.VISIBLE);
            VGLineDetectResp vgLineDetectResp = activity.alarmSettingInfo.getVgLineDetectResp();
            final int oldMode = vgLineDetectResp.getIndoor();
            vgLineDetectResp.setIndoor(indoor);
            activity.requestBooleanResult(
                    activity.onvifDevice,
                    CommandBuilder.build("SK_SETTING_SET_VGLINEDETECT", vgLineDetectResp),
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) throws Exception {
                            // A reply that arrives after destruction is ignored, so the new value
                            // stays in the model and the loading view is not touched.
                            if (activity.isDestroyed()) {
                                return;
                            }

                            activity.loadingView.setVisibility(View.GONE);
                            if (result) {
                                activity.updateSelection(indoor);
                            } else {
                                vgLineDetectResp.setIndoor(oldMode);
                                ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                            }
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // An exception rolls the model back exactly as a false reply does.
                            throwable.printStackTrace();
                            activity.loadingView.setVisibility(View.GONE);
                            vgLineDetectResp.setIndoor(oldMode);
                            ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                        }
                    }
            );
        }

        @Override
        public void onStart4() {
            // Runs once, right after the presenter is attached, to select the mode held in the
            // model.
            activity.updateSelection(activity.alarmSettingInfo.getVgLineDetectResp().getIndoor());
        }

        @Override
        public void onFinish2() {

        }

        public void refreshState() {
            // Called from onStart so the selection follows the model each time the screen becomes
            // visible again.
            activity.updateSelection(activity.alarmSettingInfo.getVgLineDetectResp().getIndoor());
        }

        @Override
        public void onClick(View v) {
            int indoor = 0;
            // 0 = outdoor, 1 = indoor
            switch (v.getId()) {
                case R.id.view_scenario_outdoor_vgline:
                    indoor = 0;
                    break;
                case R.id.view_scenario_indoor_vgline:
                    indoor = 1;
                    break;
                default:
                    // Clicks on any other view are only logged with their resource name; no
                    // request is sent.
                    AppLog.warn(TAG, "CommonCapacityPresenter onClick not match view id:"
                            + ViewUtils.findIdName(R.id.class, v.getId()));
                    return;
            }
            saveScenario(indoor);
        }
    }

    // update the scenario mode views
    private void updateSelection(int indoor) {
        // Only the row that matches the value is set selected; any value other than 0 or 1 logs a
        // warning and shows the unknown-mode toast.
        switch (indoor) {
            case 0:
                outdoorVgLineView.setSelected(true);
                break;

            case 1:
                indoorVgLineView.setSelected(true);
                break;

            default:
                AppLog.warn(TAG, "updateIndoorViews not match indoor: " + indoor);
                ToastHelper2.showToast(getString(R.string.unknow_vgline_indoor));
                break;
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        Intent intent = getIntent();
        if (intent != null) {
            String infoKey = intent.getStringExtra("extra_data_key_2");

            // The presenter reads this model as soon as refreshUi runs, so it has to be assigned
            // before that call.
            alarmSettingInfo = (AlarmSettingInfo) TimedObjectCache.getInstance().pop(infoKey);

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
        // View fields are looked up before hideError registers this activity as their click
        // listener.
        updateControls();

        hideError();
    }

    @Override
    public void hideError() {
        outdoorVgLineView.setOnClickListener(this);
        indoorVgLineView.setOnClickListener(this);
    }

    @Override
    public void refreshUi() {
        initPresenter();
    }

    @Override
    public void onClick(View v) {

        // Clicks are forwarded only once refreshUi has created the presenter.
        if (null != presenter) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jco_camera_setting_vgline_detect_scenario_mode);

        onPrepare();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (null != presenter) {
            presenter.refreshState();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clears the base class's disposables each time the screen stops, not only when it is
        // destroyed.
        disposables.clear();
    }

    @Override
    public void updateControls() {
        outdoorVgLineView = (CheckSettingItemView2)findViewById(R.id.view_scenario_outdoor_vgline);
        indoorVgLineView = (CheckSettingItemView2)findViewById(R.id.view_scenario_indoor_vgline);
        loadingView = findViewById(R.id.view_loading);
    }

}
