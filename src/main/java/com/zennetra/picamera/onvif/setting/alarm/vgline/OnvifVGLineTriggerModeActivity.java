/*
 * Lets the user choose which crossing direction triggers line detection: A to B (0), B to A (1) or
 * both (2). The choice is sent to the device. The setting model is popped from TimedObjectCache in
 * onPrepare, and refreshUi builds the inner presenter, which selects the stored direction. Each
 * click is routed by the activity to the presenter, which maps the row to a direction value. It
 * writes that value into the shared VGLineDetectResp before sending the whole object, then either
 * keeps it and selects the row or restores the previous direction.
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

public class OnvifVGLineTriggerModeActivity extends OnvifBaseActivity implements PlayerActions, View.OnClickListener {

    /**
     * TAG is a fixed literal rather than the class name, so log lines from this screen appear
     * under that literal.
     */
    private static final String TAG = "EnhanceVGLineTriggerModeActivity";

    private AlarmSettingInfo alarmSettingInfo;
    private TriggerModePresenter presenter;
    /**
     * One checkable row per direction; updateSelection maps 0, 1 and 2 to a2bView, b2aView and
     * bothDirectionView in that order.
     */
    private CheckSettingItemView2 a2bView = null;
    private CheckSettingItemView2 b2aView = null;
    private CheckSettingItemView2 bothDirectionView = null;
    private LoadingView loadingView = null;

    private TriggerModePresenter createPresenter(final CommonDeviceCapacity capacity) {
        return new TriggerModePresenter(capacity);
    }

    private void initPresenter() {
        // The presenter receives a null capacity, so its listener field stays null.
        this.attachPresenter(null);
    }

    /**
     * Only the cache keys travel in the Intent; this screen pops the setting model under
     * extra_data_key_2 and does not read extra_data_key.
     */
    public static void launch(Context context, OnvifDevice deviceInfo, AlarmSettingInfo settingInfo) {
        Intent intent = new Intent(context, OnvifVGLineTriggerModeActivity.class);
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(deviceInfo));
        intent.putExtra("extra_data_key_2", TimedObjectCache.getInstance().put(settingInfo));
        context.startActivity(intent);
    }

    private void attachPresenter(CommonDeviceCapacity listener) {
        // onStart4 touches the row views, so they must be assigned by updateControls before
        // refreshUi reaches this point.
        presenter = createPresenter(listener);
        presenter.onFinish2();
        presenter.onStart4();
    }

    private class TriggerModePresenter implements TaskCallback, View.OnClickListener {

        private CommonDeviceCapacity listener;
        protected OnvifVGLineTriggerModeActivity hostActivity = OnvifVGLineTriggerModeActivity.this;
        final OnvifVGLineTriggerModeActivity activity = OnvifVGLineTriggerModeActivity.this;

        public TriggerModePresenter(CommonDeviceCapacity deviceCapacity) {
            this.listener = deviceCapacity;
        }

        /**
         * The model is changed before the request and rolled back on failure. Example: stored
         * direction 2, user taps A to B, direction 0 is written and sent. A true reply selects
         * a2bView and shows setting_success; a false reply or an exception restores 2 and shows
         * setting_failed.
         */
        private void saveDirection(final int direction) {
            activity.loadingView.setVisibility(View.VISIBLE);
            VGLineDetectResp vgLineDetectResp = activity.alarmSettingInfo.getVgLineDetectResp();
            final int oldDirection = vgLineDetectResp.getDirection();
            vgLineDetectResp.setDirection(direction);
            activity.requestBooleanResult(
                    activity.onvifDevice,
                    CommandBuilder.build("SK_SETTING_SET_VGLINEDETECT", vgLineDetectResp),
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) throws Exception {
                            // Once the activity is destroyed the reply is dropped, leaving the new
                            // direction in the model.
                            if (activity.isDestroyed()) {
                                return;
                            }

                            activity.loadingView.setVisibility(View.GONE);
                            if (result) {
                                // A successful save here also shows a success toast, which the
                                // scenario screen's save does not.
                                activity.updateSelection(direction);
                                ToastHelper2.showToast(activity.getString(R.string.setting_success));
                            } else {
                                vgLineDetectResp.setDirection(oldDirection);
                                ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                            }
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // The error path hides the loading view and restores the previous
                            // direction without checking whether the activity is destroyed.
                            throwable.printStackTrace();
                            activity.loadingView.setVisibility(View.GONE);
                            vgLineDetectResp.setDirection(oldDirection);
                            ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                        }
                    }
            );
        }

        @Override
        public void onStart4() {
            // Selects the stored direction right after the presenter is attached.
            activity.updateSelection(activity.alarmSettingInfo.getVgLineDetectResp().getDirection());
        }

        @Override
        public void onFinish2() {

        }

        public void refreshState() {
            // Runs on every onStart so the selected row reflects the model when the screen returns
            // to view.
            activity.updateSelection(activity.alarmSettingInfo.getVgLineDetectResp().getDirection());
        }

        @Override
        public void onClick(View v) {
            // The initial 0 never reaches saveDirection unchanged by the switch, because the
            // default branch returns before the call.
            int direction = 0;
            // 0 = A to B, 1 = B to A, 2 = both directions
            switch (v.getId()) {
                case R.id.view_detect_direction_a2b:
                    direction = 0;
                    break;

                case R.id.view_detect_direction_b2a:
                    direction = 1;
                    break;

                case R.id.view_detect_direction_both_a_and_b:
                    direction = 2;
                    break;

                default:
                    // Unknown view ids are only logged; nothing is saved.
                    AppLog.warn(TAG, "CommonCapacityPresenter onClick not match view id: " + ViewUtils.findIdName(R.id.class, v.getId()));
                    return;
            }

            saveDirection(direction);
        }
    }

    // update the trigger direction views
    private void updateSelection(int direction) {
        // Values outside 0 to 2 are only logged; no row changes and no toast appears.
        switch (direction) {
            case 0:
                a2bView.setSelected(true);
                break;

            case 1:
                b2aView.setSelected(true);
                break;

            case 2:
                bothDirectionView.setSelected(true);
                break;

            default:
                AppLog.warn(TAG, "updateDirectionViews not match direction: " + direction);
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

            // Assigned before refreshUi, because the presenter it creates reads this model
            // immediately.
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
        // Views are found first, then hideError attaches this activity as the listener of all
        // three rows.
        updateControls();

        hideError();
    }

    @Override
    public void hideError() {
        a2bView.setOnClickListener(this);
        b2aView.setOnClickListener(this);
        bothDirectionView.setOnClickListener(this);
    }

    @Override
    public void refreshUi() {
        initPresenter();
    }

    @Override
    public void onClick(View v) {

        // Clicks before refreshUi has run are ignored because no presenter exists yet.
        if (null != presenter) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jco_camera_setting_vgline_detect_trigger_mode);

        onPrepare();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Re-applies the model's direction each time the activity starts.
        if (null != presenter) {
            presenter.refreshState();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clears the base class's disposables on every stop.
        disposables.clear();
    }

    @Override
    public void updateControls() {
        a2bView = (CheckSettingItemView2)findViewById(R.id.view_detect_direction_a2b);
        b2aView = (CheckSettingItemView2)findViewById(R.id.view_detect_direction_b2a);
        bothDirectionView = (CheckSettingItemView2)findViewById(R.id.view_detect_direction_both_a_and_b);
        loadingView = findViewById(R.id.view_loading);
    }

}
