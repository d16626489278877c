/*
 * Lets the user choose which of three line-crossing directions, shown as the a2b, b2a and both
 * tiles, triggers detection on a camera. launch parks a MotionAreaConfig in TimedObjectCache, and
 * onPrepare pops it, finds the camera by id and loads the device capacity off the main thread.
 * After a successful load, a TriggerModePresenter paints the direction stored in the config's
 * shape. It also turns clicks into setVgLineRect requests that send the whole config. Clicks
 * before that are ignored, and while no presenter exists, every onStart after an onStop requests
 * the capacity again.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.vgline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.encoder.MotionAreaConfig;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class JVGLineTriggerModeActivity extends BaseActivity implements PlayerActions, View.OnClickListener{
    private static final String TAG = "JVGLineTriggerModeActivity";
    private CheckSettingItemView2 a2bView = null;
    private CheckSettingItemView2 b2aView = null;
    private CheckSettingItemView2 bothView = null;

    private LoadingView loadingView = null;
    private CameraInfo cameraInfo = null;
    private CommonDevice device = null;
    private TriggerModePresenter triggerPresenter = null;
    private MotionAreaConfig motionConfig = null;
    /**
     * Set by onStop whenever no presenter exists, whether the load was cancelled or failed.
     * onStart clears it and retries.
     */
    private boolean reloadCapacity = false;

    private TriggerModePresenter createPresenter(CommonDeviceCapacity capacity) {
        return new TriggerModePresenter(capacity);
    }

    /**
     * Needs loadingView bound by updateControls. Runs on an io thread, delivers on the main
     * thread, and is tracked in disposables so onStop can cancel it.
     */
    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ok) throws Exception {
                        if (!ok) {
                            AppLog.error(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // Failures are logged even after the screen stops, but the views and the
                        // presenter are touched only while started.
                        if (!isStarted()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (ok) {
                            startPresenter((CommonDeviceCapacity) cameraInfo.getCloudState());
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Only the camera's device id and the cache key travel in the intent.
     */
    public static void launch(Context context, final CameraInfo cameraInfo, final MotionAreaConfig config) {
        Intent intent = new Intent(context, JVGLineTriggerModeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        // the config itself stays in the cache; only its key goes into the intent
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(config));
        context.startActivity(intent);
    }

    /**
     * The presenter is built from the capacity that the successful load left in
     * cameraInfo.getCloudState(). onFinish2 runs before onStart4, which shows the stored
     * direction.
     */
    private void startPresenter(CommonDeviceCapacity capacity) {
        triggerPresenter = createPresenter(capacity);
        triggerPresenter.onFinish2();
        triggerPresenter.onStart4();
    }

    @Override
    public void initViews() {
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        Intent intent = getIntent();
        if(intent != null){
            intent = getIntent();
            final String key = getIntent().getStringExtra("extra_data_key");
            // The config is looked up by the key that launch stored. It can be null, which
            // onStart4, refresh and applyDirection check.
            motionConfig = (MotionAreaConfig)TimedObjectCache.getInstance().pop(key);

            String iot = intent.getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "iotId: " + iot);
            // The camera is found in the app state by the id from the intent, then refreshUi
            // starts the capacity load.
            cameraInfo = App.getInstance().getAppState().getCameraById(iot);
            device = (CommonDevice) DeviceFactory.createDevice(cameraInfo);
            showError();
            refreshUi();
            initViews();
        }
    }

    @Override
    public void showError() {

    }

    /**
     * Binds the views before hideError attaches click listeners to the three direction tiles.
     */
    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        a2bView.setOnClickListener(this);
        b2aView.setOnClickListener(this);
        bothView.setOnClickListener(this);
    }

    @Override
    public void refreshUi() {
        loadDeviceCapacity();
    }

    /**
     * Without a presenter, taps are dropped.
     */
    @Override
    public void onClick(View view) {
        if(triggerPresenter != null) {
            triggerPresenter.onClick(view);
        }
    }

    @Override

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgline_detect_trigger_mode);
        onPrepare();
    }

    /**
     * A presenter repaints from motionConfig; otherwise the capacity is loaded again if onStop
     * asked for it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(triggerPresenter != null) {
            triggerPresenter.refresh();
        } else if (reloadCapacity) {
            reloadCapacity = false;
            loadDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        disposables.clear();
        // Example: a capacity load that failed with a toast leaves no presenter, so leaving and
        // returning sets the flag and the next onStart tries again.
        if (triggerPresenter == null) {
            reloadCapacity = true;
        }
    }

    /**
     * 0 selects a2bView, 1 selects b2aView and 2 selects bothView. Other values are only logged,
     * and the selection stays as it was.
     */
    private void updateDirectionViews(int direction) {
        CheckSettingItemView2 view;

        switch (direction) {
            case 0:
                view = a2bView;
                break;
            case 1:
                view = b2aView;
                break;
            case 2:
                view = bothView;
                break;
            default:
                AppLog.error(TAG, "updateDirectionViews not match direction: " + direction);
                return;
        }
        // All three are cleared before the chosen one is set, so exactly one tile ends up
        // selected.
        a2bView.setSelected(false);
        b2aView.setSelected(false);
        bothView.setSelected(false);
        view.setSelected(true);
    }

    @Override
    public void updateControls() {
        a2bView = findViewById(R.id.view_detect_direction_a2b);
        b2aView = findViewById(R.id.view_detect_direction_b2a);
        bothView = findViewById(R.id.view_detect_direction_both_a_and_b);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Exists only after a successful capacity load, and sends the direction through its own device
     * instance built from cameraInfo.
     */
    private class TriggerModePresenter implements TaskCallback, View.OnClickListener {
        final JVGLineTriggerModeActivity activity = JVGLineTriggerModeActivity.this;
        private CommonDeviceCapacity capacity;
        private CommonDevice device = null;
        protected JVGLineTriggerModeActivity ownerActivity = JVGLineTriggerModeActivity.this;

        public TriggerModePresenter(CommonDeviceCapacity capacity) {
            this.capacity = capacity;
            this.device = (CommonDevice)DeviceFactory.createDevice(cameraInfo);
        }

        /**
         * route is stored as the config's shape. With no config there is nothing to send, so the
         * call is logged and skipped.
         */
        private void applyDirection(final int route) {
            if (activity.motionConfig == null) {
                AppLog.error(TAG, "applyDirection motionConfig is null");
                return;
            }
            // The old shape is kept so that a failed request can put it back.
            final int oldRoute = activity.motionConfig.getShape();
            activity.loadingView.setVisibility(View.VISIBLE);
            // Written into the config before the call because setVgLineRect sends the whole
            // config, so the device receives the new direction.
            activity.motionConfig.setShape(route);
            device.setVgLineRect(activity.motionConfig, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<?> getType() {
                    return MotionAreaConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<JcpResult> response) {
                    if (!response.isSuccess()) {
                        AppLog.error(TAG, "setDetectDirection onResponse failed. response: " + response);
                        // Restored before the resumed check, so the config is rolled back even
                        // when the reply arrives after the user left. Example: with shape 0,
                        // tapping the both tile sends shape 2, and on failure the shape returns to
                        // 0.
                        activity.motionConfig.setShape(oldRoute);
                    }
                    // Requires the screen to be resumed, not just started as the capacity load
                    // does. A reply arriving while paused or stopped leaves the loading view and
                    // the tiles untouched, and the next onStart repaints the selection through
                    // refresh.
                    if (!activity.isResumed()) {
                        AppLog.error(TAG, "setDetectDirection onResponse ignore, activit is not resume");
                        return;
                    }
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        ToastHelper2.showToast(activity.getString(R.string.setting_failed));
                    } else {
                        // On success the new shape is set again and the tiles show it.
                        activity.motionConfig.setShape(route);
                        updateDirectionViews(route);
                    }
                }
            });
        }

        /**
         * Runs once when the presenter starts; with no config the tiles are left unchanged.
         */
        @Override
        public void onStart4() {
            if (activity.motionConfig != null) {
                updateDirectionViews(activity.motionConfig.getShape());
            }
        }

        @Override
        public void onFinish2() {

        }

        /**
         * Called from onStart, so returning to the screen shows the shape held in motionConfig.
         */
        public void refresh() {

            if (activity.motionConfig != null) {
                updateDirectionViews(activity.motionConfig.getShape());
            }
        }

        @Override
        public void onClick(View view) {
            // Maps each tile's id to 0, 1 or 2, as in updateDirectionViews. An unknown id is
            // logged by its resource name and nothing is sent.
            int direction;
            switch (view.getId()) {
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
                    AppLog.error(TAG, "CommonCapacityPresenter onClick not match view id: " + ViewUtils.findIdName(R.id.class, view.getId()));
                    return;
            }
            applyDirection(direction);
        }
    }

}
