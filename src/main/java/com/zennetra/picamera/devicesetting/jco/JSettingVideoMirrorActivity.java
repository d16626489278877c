/*
 * Shows a camera's video mirror setting as four selectable items (normal, horizontal, vertical,
 * diagonal) and writes a new mode to the device when one is tapped. After the layout is set,
 * onPrepare resolves the camera from the intent's device id, builds the device controller and asks
 * for the device capacity in the background. A VideoMirrorPresenter is created only when that
 * request succeeds while the screen is started. The presenter wires the four items' clicks, reads
 * the current image config and marks the matching item. A tap goes through setVideoMirror, and
 * only a confirmed success moves the selection, so the checked item follows the device's last
 * reported or accepted mode.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.api.encoder.ImageConfig;
import com.zennetra.picamera.api.encoder.LightConfig;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class JSettingVideoMirrorActivity extends BaseActivity implements PlayerActions {
    private static final String TAG = JSettingVideoMirrorActivity.class.getSimpleName();
    /**
     * Built from the camera in onPrepare; the presenter sends both the config read and the mirror
     * write through it.
     */
    private CommonDevice deviceSetting;
    private CheckSettingItemView2 diagonalView;
    private CheckSettingItemView2 horizontalView;
    private LoadingView loadingView = null;
    private CheckSettingItemView2 normalView;
    /**
     * Stays null until a capacity request succeeds, and is replaced by a new instance on each
     * later success.
     */
    private VideoMirrorPresenter presenter = null;
    /**
     * Set when a capacity result arrives while the screen is not started, so that onResume knows
     * to ask again.
     */
    private boolean capacityRequestPending = false;
    private CheckSettingItemView2 verticalView;
    private CameraInfo device;

    private VideoMirrorPresenter createPresenter(CommonDeviceCapacity cameraSetting) {
        return new VideoMirrorPresenter(cameraSetting);
    }

    /**
     * Uses loadingView, so updateControls must already have bound the views. The spinner stays
     * visible until a result is handled on a started screen.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // The capacity query runs on the IO scheduler and its result is delivered on the main
        // thread, so the callback may touch views directly.
        DeviceRx.singleOfDeviceCapacity(device)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + device.toDebugString());
                        }
                        // The result can arrive after the screen has stopped. A failure is still
                        // logged above, but no view is touched then; the request is repeated on
                        // resume.
                        if (!isStarted()) {
                            capacityRequestPending = true;
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            // After a successful request the camera's cloud state is read as a
                            // CommonDeviceCapacity and handed to a new presenter.
                            CommonDeviceCapacity cameraSetting = (CommonDeviceCapacity) device.getCloudState();
                            startPresenter(cameraSetting);
                        } else {
                            ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Only the device id travels in the intent, under the same "extra_iot_id" key that onPrepare
     * reads back.
     */
    public static void start(Context activity, CameraInfo cameraInfo) {
        Intent intent = new Intent(activity, JSettingVideoMirrorActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        activity.startActivity(intent);
    }

    /**
     * Click listeners are attached before the current mode is fetched, so the items respond to
     * taps while the read is still pending.
     */
    private void startPresenter(CommonDeviceCapacity cameraSetting) {
        presenter = createPresenter(cameraSetting);
        presenter.onFinish2();
        presenter.onStart4();
    }

    @Override
    public void initViews() {
        requestDeviceCapacity();
    }

    @Override
    protected void onPrepare() {
        // Without an intent, device keeps its default null and is passed to DeviceFactory that
        // way.
        if (getIntent() != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            // The camera is looked up in the app-wide state by id; both the capacity request and
            // the controller use this object.
            device = App.getInstance().getAppState().getCameraById(deviceId);
        }
        deviceSetting = (CommonDevice) DeviceFactory.createDevice(device);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_video_mirror);
        // onPrepare runs right after the layout is set, so the capacity request starts during
        // onCreate.
        onPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before calling requestDeviceCapacity, so a result that again lands
        // while stopped can set it anew.
        if (capacityRequestPending) {
            capacityRequestPending = false;
            requestDeviceCapacity();
        }
    }

    @Override
    public void hideError() {
    }

    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void refreshUi() {
    }

    @Override
    public void showError() {
    }

    /**
     * Binds the five views by id; every later step that touches them, such as showing the spinner,
     * wiring clicks or changing the selection, depends on this having run.
     */
    @Override
    public void updateControls() {
        normalView = (CheckSettingItemView2) findViewById(R.id.view_video_mirror_normal);
        verticalView = (CheckSettingItemView2) findViewById(R.id.view_video_mirror_vertical);
        horizontalView = (CheckSettingItemView2) findViewById(R.id.view_video_mirror_horizontal);
        diagonalView = (CheckSettingItemView2) findViewById(R.id.view_video_mirror_diagonal);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    /**
     * Holds one capacity result, handles clicks on the four mirror items and, once a known mode
     * has been applied, keeps exactly one of them selected.
     */
    private class VideoMirrorPresenter implements TaskCallback, View.OnClickListener {
        private CommonDeviceCapacity cameraSetting;
        protected JSettingVideoMirrorActivity activity;
        final JSettingVideoMirrorActivity hostActivity;

        public VideoMirrorPresenter(CommonDeviceCapacity capacity) {
            activity = JSettingVideoMirrorActivity.this;
            hostActivity = JSettingVideoMirrorActivity.this;
            cameraSetting = capacity;
        }

        @Override
        public void onStart4() {
            // Reads the current image config to find which mirror mode the device is using.
            loadingView.setVisibility(View.VISIBLE);
            deviceSetting.getViCfg(new ObjectPanelCallback<ImageConfig>() {

                @Override
                public Class<ImageConfig> getType() {
                    return ImageConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<ImageConfig> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    // A failed response or missing data is only logged: the spinner is hidden and
                    // the selection is left unchanged.
                    if (!response.isSuccess() || response.getData() == null) {
                        AppLog.warn(TAG, "getLightInfo onResponse: " + response);
                        return;
                    }
                    ImageConfig data = response.getData();
                    if (data == null) {
                        AppLog.warn(TAG, "refreshUI: data is null");
                    } else {
                        // getReverse() is mapped with the same 0-3 table that onClick uses for
                        // writing; for example, 1 selects the horizontal item.
                        refreshMode(data.getReverse());
                    }
                }
            });
        }

        @Override
        public void onFinish2() {
            normalView.setOnClickListener(this);
            verticalView.setOnClickListener(this);
            horizontalView.setOnClickListener(this);
            diagonalView.setOnClickListener(this);
        }

        /**
         * Sends the chosen mode to the device and moves the selection only after the device
         * accepts it.
         */
        private void setVideoMirror(final int mode) {
            AppLog.error(TAG, "setVideoReverse: mode:" + mode);
            loadingView.setVisibility(View.VISIBLE);
            deviceSetting.setViReverse(mode, new ResultBeanBase() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<JcpResult> response) {
                    // A result arriving after the screen stops is dropped entirely, and the
                    // spinner is left as it was.
                    if (!isStarted()) {
                        return;
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    AppLog.error(TAG, "setVideoReverse:" + response);
                    // Two levels must succeed: the transport response and the JcpResult inside it.
                    // A transport success with a failed or null JcpResult shows no toast and keeps
                    // the old selection; only a transport failure shows the setting_failed toast.
                    if (response.isSuccess()) {
                        JcpResult result = response.getData();
                        if (result != null && result.isSuccess()) {
                            refreshMode(mode);
                        }
                    } else {
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }

        // Mirror modes: 0 normal, 1 horizontal, 2 vertical, 3 diagonal
        @Override
        public void onClick(View v) {
            // For example, a tap on the vertical item gives mode 2. setViReverse sends it, and
            // once the device accepts, refreshMode(2) marks the vertical item.
            int mode = 0;
            switch (v.getId()) {
                case R.id.view_video_mirror_diagonal:
                    mode = 3;
                    break;
                case R.id.view_video_mirror_horizontal:
                    mode = 1;
                    break;
                case R.id.view_video_mirror_normal:
                    mode = 0;
                    break;
                case R.id.view_video_mirror_vertical:
                    mode = 2;
                    break;
                // Clicks from any other view are logged and ignored, so no request is sent.
                default:
                    AppLog.warn(TAG, "onClick: unHandle click event, please check!");
                    return;
            }
            setVideoMirror(mode);
        }

        /**
         * Maps a mode code to its item with the same table as onClick.
         */
        private void refreshMode(int mode) {
            CheckSettingItemView2 selectedView;
            switch (mode) {
                case 0:
                    selectedView = normalView;
                    break;
                case 1:
                    selectedView = horizontalView;
                    break;
                case 2:
                    selectedView = verticalView;
                    break;
                case 3:
                    selectedView = diagonalView;
                    break;
                // An unknown code returns before any item is cleared, so the previous selection
                // stays.
                default:
                    AppLog.info(TAG, "refreshUI: unHandle shineMode:" + mode);
                    return;
            }
            // All four items are cleared before the chosen one is set, so only one appears
            // selected.
            normalView.setSelected(false);
            horizontalView.setSelected(false);
            verticalView.setSelected(false);
            diagonalView.setSelected(false);
            selectedView.setSelected(true);
        }
    }
}
