/*
 * Lets the user pick a fill-light mode (0, 1 or 2) and sends the choice to an ONVIF device. start
 * parks the device and a DayNightConfig in TimedObjectCache and puts only their string keys in the
 * Intent; onPrepare takes the config back by its key and refreshUi marks the matching item. A
 * click marks the item at once, writes the new mode into the shared config and sends the whole
 * config as an SK_SETTING_SET_FILLLIGHT command on an IO thread. The reply is handled on the main
 * thread, where a failure restores the old mode and redraws. The delay item hands the same config
 * object on to a follow-on screen.
 */
package com.zennetra.picamera.onvif.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.bean.config.DayNightConfig;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class OnvifFillLightModeSettingActivity extends OnvifBaseActivity implements PlayerActions, View.OnClickListener {
    private static final String TAG = OnvifFillLightModeSettingActivity.class.getSimpleName();

    private CheckSettingItemView2 fullColorView;
    private CheckSettingItemView2 infraredView;
    private CheckSettingItemView autoView;
    private CommonSettingItemWithHintView delayView;
    private LoadingView loadingView = null;
    /**
     * One config instance for the whole screen: setFillLightMode edits it in place before sending,
     * and the delay screen receives this same reference.
     */
    private DayNightConfig fillLightResponse;

    @Override
    public void updateControls() {
        fullColorView = findViewById(R.id.view_fill_light_full_color);
        infraredView = findViewById(R.id.view_fill_light_infrared);
        autoView = findViewById(R.id.view_fill_light_auto);
        delayView = findViewById(R.id.view_fill_light_delay);
        loadingView = findViewById(R.id.view_loading);
        fullColorView.setOnClickListener(this);
        infraredView.setOnClickListener(this);
        autoView.setOnClickListener(this);
        delayView.setOnClickListener(this);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void showError() {

    }

    @Override
    protected void initViews2() {
        // Wires the item views to this listener; it must run before refreshUi or onClick touch
        // those fields.
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {

    }

    public void hideLoading() {

    }

    public void refreshUi() {
//        补光模式 0=全天彩色，1=红外补光，2=智能补光
        if(fillLightResponse == null){
            AppLog.info(TAG, "fillLightResponse is null");
            return;
        }

        // Only items are selected here, never cleared, and the delay item is shown only for mode
        // 2. For example, mode 2 selects autoView and reveals delayView, while an unknown value
        // such as 5 is just logged.
        int shineMode = fillLightResponse.getFillLightMode();
        switch (shineMode) {
            case 0:
                fullColorView.setSelected(true);
                delayView.setVisibility(View.GONE);
                break;
            case 1:
                infraredView.setSelected(true);
                delayView.setVisibility(View.GONE);
                break;
            case 2:
                autoView.setSelected(true);
                delayView.setVisibility(View.VISIBLE);
                break;
            default:
                AppLog.info(TAG, "refreshUI: unHandle shineMode:" + shineMode);
                break;
        }
    }

    private void setFillLightMode(int shineMode){
        if (fillLightResponse == null) {
            AppLog.warn(TAG, "setFillLightMode fillLightResponse is null");
            ToastHelper2.showToast(getString(R.string.setting_failed));
            return;
        }
        int oldShineMode = fillLightResponse.getFillLightMode();
        // The new mode goes into the config before the command is built, so the request carries
        // it; oldShineMode is what a failed reply rolls back to.
        fillLightResponse.setFillLightMode(shineMode);
        loadingView.setVisibility(View.VISIBLE);

        // The whole config is serialised, not only the mode, so every other field is re-sent with
        // its current value.
        String requestJson = CommandBuilder.build("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
        Disposable subscribe = Single.create((SingleEmitter<BaseResponse> emitter) -> {
            String resultJson = OnvifUtils.callSkySystemData(onvifDevice, requestJson);
            // Runs on the IO scheduler because callSkySystemData blocks on the device; the JSON
            // reply is parsed into a BaseResponse.
            emitter.onSuccess(new Gson().fromJson(resultJson, BaseResponse.class));
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((baseResponse) -> {
                    loadingView.setVisibility(View.GONE);
                    // Both a null parse and a reply whose isSuccess is false count as failure and
                    // undo the local change.
                    if (baseResponse == null || !baseResponse.isSuccess()) {
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                        fillLightResponse.setFillLightMode(oldShineMode);
                    }
                    refreshUi();
                }, (throwable -> {
                    loadingView.setVisibility(View.GONE);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                    fillLightResponse.setFillLightMode(oldShineMode);
                    refreshUi();
                }));
        if (subscribe != null) {
            // Stored in the inherited disposables container together with the screen's other
            // subscriptions.
            disposables.add(subscribe);
        }
    }

    /**
     * Only string keys travel in the Intent; the device and config objects themselves stay in
     * TimedObjectCache until the new screen pops them.
     */
    public static void start(Activity activity, OnvifDevice onvifDevice, DayNightConfig fillLightResponse) {
        Intent intent = new Intent(activity, OnvifFillLightModeSettingActivity.class);
        String key = TimedObjectCache.getInstance().put(onvifDevice);
        intent.putExtra("extra_data_key", key);

        String key2 = TimedObjectCache.getInstance().put(fillLightResponse);
        intent.putExtra("extra_data_key_2", key2);
        activity.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        if(getIntent() != null){

            String extraDataKey2 = getIntent().getStringExtra("extra_data_key_2");
            // Taken back under the key that start stored as extra_data_key_2; a missing key leaves
            // the config null, which refreshUi and setFillLightMode both check for.
            fillLightResponse = (DayNightConfig) TimedObjectCache.getInstance().pop(extraDataKey2);
        }
        refreshUi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sky_nvr_fill_light_mode_setting);
        // The layout is set first because onPrepare ends in refreshUi, which touches the item
        // views.
        onPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.view_fill_light_full_color:
                // The item is marked before the device answers; after a failure the old mode is
                // restored and refreshUi marks its item again.
                fullColorView.setSelected(true);
                setFillLightMode(0);
                break;
            case R.id.view_fill_light_infrared:
                infraredView.setSelected(true);
                setFillLightMode(1);
                break;
            case R.id.view_fill_light_auto:
                autoView.setSelected(true);
                setFillLightMode(2);
                break;
            case R.id.view_fill_light_delay:
                // Opens the delay screen with the same config object, so any change it makes to
                // that object is visible here.
                OnvifLightDelaySettingActivity.start(OnvifFillLightModeSettingActivity.this, onvifDevice, fillLightResponse);
                break;
            default:
                break;
        }
    }
}
