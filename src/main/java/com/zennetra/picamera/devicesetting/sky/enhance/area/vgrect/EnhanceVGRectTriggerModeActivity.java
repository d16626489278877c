/*
 * Lets the user pick when a region alarm triggers: on entry, on exit, or on either, stored as
 * direction code 0, 1 or 2 in a RegionAlarmConfig. The config comes in through TimedObjectCache
 * and the device id through the Intent. onPrepare looks up the camera and its settings client,
 * then starts an async capacity request. Once that succeeds, a presenter is built that marks the
 * current direction and turns option taps into setVGRectDetectSimple requests. Each request
 * changes the config first and rolls it back if the reply is not a success with code 200. onStop
 * cancels the capacity request and onStart either re-syncs the views or restarts it.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.vgrect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.RegionAlarmConfig;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 触发方向
 */

public class EnhanceVGRectTriggerModeActivity extends BaseActivity implements PlayerActions, View.OnClickListener {

    private final static String TAG = "EnhanceVGRectTriggerModeActivity";

    // widget controls
    private CheckSettingItemView2 entryView = null;  //进入触发
    private CheckSettingItemView2 exitView = null; //离开触发
    private CheckSettingItemView2 entryAndExitView = null ; //进入或离开触发

    private LoadingView loadingView = null;
    private CameraInfo cameraInfo = null;
    private CameraSettingsClient settingsClient = null;

    // presenter
    private TriggerModePresenter triggerModePresenter = null;
    /**
     * Fetched from TimedObjectCache in onPrepare. Its dir field is both what the views show and
     * what gets sent, so it is changed in place before each request.
     */
    private RegionAlarmConfig alarmConfig = null;
    /**
     * Set on every onStop. onStart uses it to restart the capacity request if it was cancelled
     * before a presenter existed. It is still false on the first onStart, so the request from
     * onPrepare is not sent twice.
     */
    private boolean capacityStopped = false;


    private TriggerModePresenter createPresenter(CommonDeviceCapacity deviceCapacity){

        return new TriggerModePresenter(deviceCapacity) ;
    }


    // request device capacity
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // Loads the capacity on an io thread and handles the result on the main thread. The
        // disposable goes into disposables so onStop can cancel it.
        Disposable disposable = DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // A failure is logged even when the screen has stopped, but the UI is only
                        // touched while it is started.
                        if(!success) {
                            AppLog.error(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        if(!isStarted()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if(success) {
                            // The Boolean only says whether loading worked; the capacity itself is
                            // read from cameraInfo.getCloudState() and cast.
                            CommonDeviceCapacity deviceCapacity = (CommonDeviceCapacity)cameraInfo.getCloudState();
                            startPresenter(deviceCapacity);
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));

                        }
                    }
                });

        if(disposable != null) {
            disposables.add(disposable);
        }
    }


    /**
     * The config is not put in the Intent itself. It is stored in TimedObjectCache, only the
     * returned key travels as extra_data_key, and onPrepare fetches it back with that key.
     */
    public static void launch(Context context, CameraInfo cameraInfo, @NonNull RegionAlarmConfig alarmConfig){
        Intent intent = new Intent(context, EnhanceVGRectTriggerModeActivity.class) ;

        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());

        intent.putExtra("extra_data_key",
                TimedObjectCache.getInstance().put(alarmConfig));
        context.startActivity(intent);
    }


    /**
     * onFinish2 runs, then onStart4, which selects the view for the config's current direction
     * once capacity is available.
     */
    private void startPresenter(CommonDeviceCapacity deviceCapacity) {
        triggerModePresenter = createPresenter(deviceCapacity) ;

        triggerModePresenter.onFinish2();
        triggerModePresenter.onStart4();
    }


    // direction: 0 entry, 1 exit, 2 entry and exit
    private void updateDirectionViews(int direction){
        CheckSettingItemView2 tagertView;
        // Example: direction 1 selects exitView. A value such as 5 only logs and returns before
        // any selection is cleared, so the old selection stays.
        switch (direction){
            case 0:
                tagertView = entryView ;
                break ;
            case 1:
                tagertView = exitView ;
                break ;
            case 2:
                tagertView = entryAndExitView ;
                break ;
            default:
                AppLog.error(TAG,
                        "updateDirectionViews not match direction: " + direction);
                return ;
        }
        // The matching view is set selected and the others are cleared.
        entryView.setSelected(false);
        exitView.setSelected(false);
        entryAndExitView.setSelected(false);
        tagertView.setSelected(true);
    }


    @Override
    public void initViews() {
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        if(getIntent() != null) {
            Intent intent = getIntent();

            String key = getIntent().getStringExtra("extra_data_key");
            // If pop yields null, no option is ever selected and taps only log an error, because
            // every presenter use checks alarmConfig first.
            alarmConfig = (RegionAlarmConfig)TimedObjectCache.getInstance().pop(key);

            String iotId = intent.getStringExtra("extra_iot_id");
            AppLog.debug(TAG, "iotId: " + iotId + ", detectInfo: " + alarmConfig);

            cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
            settingsClient = (CameraSettingsClient) DeviceFactory.createDevice(cameraInfo);

            // refreshUi leads to requestDeviceCapacity, which shows loadingView, so the views must
            // already be bound by updateControls when this runs.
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
        // Views are bound first because hideError registers listeners on them.
        this.updateControls();
        this.hideError();
    }

    @Override
    public void hideError() {
        // All three options route to onClick, which forwards the tap to the presenter once it
        // exists.
        this.entryView.setOnClickListener(this);
        this.exitView.setOnClickListener(this);
        this.entryAndExitView.setOnClickListener(this);
    }

    @Override
    public void refreshUi() {
        requestDeviceCapacity();
    }

    @Override
    public void onClick(View v) {
        // Taps made before the capacity arrives are dropped, since no presenter exists yet.
        if (triggerModePresenter != null) {
            triggerModePresenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_trigger_mode);
        onPrepare() ;
    }


    @Override
    protected void onStart() {
        super.onStart();

        // With a presenter, the views are re-synced from alarmConfig, which shows a change that
        // succeeded while stopped. Without one, the request is repeated only if onStop cancelled
        // it.
        if(triggerModePresenter != null) {
            triggerModePresenter.refreshViews();
        } else if (capacityStopped) {
            requestDeviceCapacity();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a pending capacity request so its callback cannot run after stop.
        disposables.clear();
        capacityStopped = true;
    }


    @Override
    public void updateControls() {
        this.entryView = findViewById(R.id.view_detect_direction_entry);
        this.exitView = findViewById(R.id.view_detect_direction_exit);
        this.entryAndExitView = findViewById(R.id.view_detect_direction_entry_and_exit);
        this.loadingView = findViewById(R.id.view_loading) ;
    }


    private class TriggerModePresenter implements TaskCallback, View.OnClickListener {
        protected EnhanceVGRectTriggerModeActivity context = EnhanceVGRectTriggerModeActivity.this ;
        protected CameraSettingsClient settingsClient = null ;
        protected EnhanceVGRectTriggerModeActivity hostActivity = EnhanceVGRectTriggerModeActivity.this ;
        private CommonDeviceCapacity deviceCapacity = null ;


        public TriggerModePresenter(CommonDeviceCapacity deviceCapacity){
            this.deviceCapacity = deviceCapacity ;
            // The presenter makes its own client, but setDetectDirection sends through the
            // activity's settingsClient created in onPrepare.
            settingsClient = (CameraSettingsClient)DeviceFactory.createDevice(cameraInfo);
        }


        @Override
        public void onStart4() {
            if(alarmConfig != null) {
                updateDirectionViews(alarmConfig.getDir());
            }
        }

        @Override
        public void onFinish2() {
        }



        /**
         * Same as onStart4; the activity's onStart calls it to restore the selection.
         */
        public void refreshViews(){
            if(alarmConfig != null) {
                updateDirectionViews(alarmConfig.getDir());
            }
        }

        @Override
        public void onClick(View v) {
            int dir;
            // Maps the tapped view to a code for updateDirectionViews: entry 0, exit 1,
            // entry-and-exit 2. An unknown id is logged by its resource name and nothing is sent.
            switch (v.getId()){
                case R.id.view_detect_direction_entry:
                    dir = 0 ;
                    break ;
                case R.id.view_detect_direction_exit:
                    dir = 1 ;
                    break ;
                case R.id.view_detect_direction_entry_and_exit:
                    dir = 2 ;
                    break ;
                default:
                    AppLog.error(TAG, "CommonCapacityPresenter onClick not match view id: "
                            + ViewUtils.findIdName(R.id.class, v.getId()));
                    return ;
            }

            setDetectDirection(dir);
        }

        /**
         * The new direction is written into alarmConfig before the request, and pre_dir is kept
         * for rollback. Nothing is sent when alarmConfig is null.
         */
        private void setDetectDirection(final int dir){
            if(alarmConfig == null) {
                AppLog.error(TAG, "setDetectDirection alarmConfig is null");
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            // Example: config at 0 and the user taps exit. pre_dir is 0 and 1 is sent; a failed
            // reply puts dir back to 0 and the views still show entry.
            final int pre_dir = alarmConfig.getDir() ;
            alarmConfig.setDir(dir);

            // The client is cast to IpcDetectDevice, and setVGRectDetectSimple sends the whole
            // config, not only the direction.
            IpcDetectDevice ipcDetectDevice = (IpcDetectDevice) context.settingsClient ;
            ipcDetectDevice.setVGRectDetectSimple(alarmConfig, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse resp) {
                    AppLog.debug(TAG, "setDetectDirection:" + resp);

                    // The spinner is hidden for every reply before the outcome is checked.
                    loadingView.setVisibility(View.INVISIBLE);

                    // Only a success response with code 200 keeps the new value and updates the
                    // views. Anything else restores pre_dir, also when no longer resumed.
                    if(isResumed()) {
                        boolean success = resp.isSuccess() ;
                        if(success && resp.getCode() == 200) {
                            updateDirectionViews(dir);

                        } else {
                            alarmConfig.setDir(pre_dir);
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        }

                    } else {
                        // While not resumed the views are left alone. A successful value stays in
                        // alarmConfig and is shown by refreshViews on the next onStart.
                        AppLog.error(TAG, "setDetectDirection onResponse ignore, activity is not resume");
                        if(!resp.isSuccess() || resp.getCode() != 200) {
                            alarmConfig.setDir(pre_dir);
                        }
                    }
                }
            });

        }
    }



}
