/*
 * Lets the user edit the video encoder settings of a camera's main and sub streams on two tab
 * pages. After the camera is looked up from the intent id, a property request runs. On success it
 * reads the per-stream option ranges first and then the current encoder configs, and hands both to
 * the two StreamSettingFragment pages. Save checks each page's fps, bitrate and GOP against its
 * ranges, sends both configs to the camera as one JSON array, and 1.5 s after a successful reply
 * reloads the properties so the pages show what the camera stored. Set-default sends the current
 * inputs with a default flag and skips the range checks.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.VideoEncodeConfig;
import com.zennetra.picamera.bean.StreamConfig;
import com.zennetra.picamera.bean.config.VideoEncoderOptions;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.gallery.adapter.ViewPagerAdapter;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.ArrayList;
import java.util.List;

public class SettingVideoEncoderActivity extends BaseActivity implements View.OnClickListener, WeakHandler.MessageListener {

    private TabLayout tabLayout;
    private TextView setDefaultView;
    private TextView saveView;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Current encoder configs from the camera's video property, index 0 for the main stream and 1
     * for the sub stream. It stays null until a read returns a valid video value, and saving is
     * refused while it is null or has fewer than two entries.
     */
    private VideoEncodeConfig[] encoders;

    private CameraSettingsClient cameraController;
    private CameraInfo device;
    private LoadingView loadingView;

    private StreamSettingFragment mainStreamFragment;
    private StreamSettingFragment subStreamFragment;

    /**
     * Ranges and choice lists for each stream, built from the first two entries of the video
     * option property. Both must be non-null before the pages are filled.
     */
    private VideoEncoderOptions mainEncoderOptions;
    private VideoEncoderOptions subEncoderOptions;
    private WeakHandler handler;

    {
        // Created in an instance initializer, so it exists before onCreate runs. It is only used
        // to post the delayed reload after a save.
        handler = new WeakHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_video_setting);
        onPrepare();
    }
    
    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingVideoEncoderActivity.class);
        // Only the id is passed; onPrepare looks the camera up again in the app state by this id.
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // If there is no intent, device and cameraController stay null.
        if (getIntent() != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            AppLog.debug(tag, "deviceId: " + deviceId);
            App app = App.getInstance();
            device = app.getAppState().getCameraById(deviceId);
            cameraController = (CameraSettingsClient) DeviceFactory.createDevice(device);
        }
        // Uses loadingView and, on success, the pages, so initViews2 must have bound them before
        // this runs.
        requestDeviceProperties();
    }

    @Override
    protected void initViews2() {
        saveView = findViewById(R.id.view_save);
        tabLayout = findViewById(R.id.view_tab);
        viewPager = findViewById(R.id.view_fragment_container);
        loadingView = findViewById(R.id.view_loading);
        setDefaultView = findViewById(R.id.view_set_default);
        // Stays disabled until applyEncoderOptions finds both option sets, so there is something
        // to send as the default.
        setDefaultView.setEnabled(false);

        saveView.setOnClickListener(this);
        setDefaultView.setOnClickListener(this);

        setupViewPager();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_save:
                if (!validateSettings()) {
                    return;
                }
                // Save runs the range checks first; a failing check shows its own toast and sends
                // nothing.
                saveEncoderSettings(false);
                break;
            case R.id.view_set_default:
                // Set-default skips validateSettings and sends whatever the pages hold, flagged as
                // default.
                saveEncoderSettings(true);
                break;

            default:
                break;
        }
    }

    /**
     * The success listener ignores the property value it is given. Both later steps read the
     * cached status object held by the device instead.
     */
    private void requestDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyRequestDispatcher.getInstance()
                .requestWithDeviceListener(device,
                        new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                            @Override
                            public void onFailed() {
                                Log.w(tag, "initDevicePropertyValue() onFailed");

                                // The reply can arrive after the screen is gone, so views are left
                                // alone once it is destroyed.
                                if (isDestroyed()) {
                                    return;
                                }

                                ToastHelper2.showToast(
                                        getString(R.string.error_request_device_info));

                                loadingView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                                if (isDestroyed()) {
                                    return;
                                }

                                loadingView.setVisibility(View.INVISIBLE);
                                // Options must be loaded first, because applyEncoderOptions
                                // returns early while either option set is null.
                                loadEncoderOptions();
                                applyEncoderOptions();
                            }
                        });
    }

    private void applyEncoderOptions() {
        if (mainEncoderOptions == null || subEncoderOptions == null) {
            AppLog.warn(tag, "encoderOptions, mainEncoderOptions:" +
                    mainEncoderOptions + " ,subEncoderOptions:" + subEncoderOptions);
            return;
        }
        setDefaultView.setEnabled(true);
        // If the video property is missing or invalid, encoders keeps any value it held from an
        // earlier read.
        DeviceProperties properties = (DeviceProperties) device.getDeviceStatus();
        if (properties.getVideo() != null && properties.getVideo().isValid()) {
            encoders = (VideoEncodeConfig[]) properties.getVideo().getValue();
        }
        if (encoders == null) {
            AppLog.warn(tag, "encoders is null");
            return;
        }
        // Needs at least two entries. Each page receives the same config object stored in the
        // array, so edits on a page change this array's element.
        mainStreamFragment.setEncoder(encoders[0]);
        mainStreamFragment.setOptions(mainEncoderOptions);
        subStreamFragment.setEncoder(encoders[1]);
        subStreamFragment.setOptions(subEncoderOptions);
    }

    /**
     * With fewer than two option entries, or an invalid option property, the option fields keep
     * their previous values, possibly null.
     */
    private void loadEncoderOptions() {
        DeviceProperties deviceProperties = (DeviceProperties) device.getDeviceStatus();
        if (deviceProperties.getVideoOption() != null
                && deviceProperties.getVideoOption().isValid()) {
            StreamConfig[] encoderOptions =
                    (StreamConfig[]) deviceProperties.getVideoOption().getValue();
            if (encoderOptions != null && encoderOptions.length >= 2) {
                this.mainEncoderOptions = new VideoEncoderOptions(encoderOptions[0]);
                this.subEncoderOptions = new VideoEncoderOptions(encoderOptions[1]);
            }
        }
    }

    /**
     * The fragment order must match createTitles: tab 0 is the main stream and tab 1 the sub
     * stream. The fields keep direct references for validation and saving.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        mainStreamFragment = new StreamSettingFragment();
        subStreamFragment = new StreamSettingFragment();
        fragments.add(mainStreamFragment);
        fragments.add(subStreamFragment);
        return fragments;
    }

    private List<String> createTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.main_stream));
        titles.add(getString(R.string.sub_stream));
        return titles;
    }

    private void setupViewPager() {
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
                createTitles(), createFragments());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Called by a page when the user picks an encoder. The name goes to both pages, so the two
     * streams always share one encoder name.
     */
    public void setEncoderName(String encoderName) {
        mainStreamFragment.setEncoderName(encoderName);
        subStreamFragment.setEncoderName(encoderName);
    }

    /**
     * Bounds are inclusive, and max comes before min. For example, value 25 with max 25 and min 1
     * is in range, and 0 is not.
     */
    private boolean isInRange(int value, int max, int min) {
        return value <= max && value >= min;
    }

    /**
     * getEncoderWithInputs writes the typed numbers into each page's config as a side effect. An
     * empty or non-numeric input keeps the earlier value, which is what gets checked. Checks run
     * main stream first, then fps, bitrate, GOP, and stop at the first failure. For example, a
     * main fps range of 1..25 with 30 typed shows the main-stream fps toast and returns false.
     */
    private boolean validateSettings() {
        VideoEncodeConfig mainEncoder = mainStreamFragment.getEncoderWithInputs();
        VideoEncoderOptions mainOptions = mainStreamFragment.getOptions();
        if (mainOptions == null || mainEncoder == null) {
            AppLog.debug(tag, "mainOption OR mainEncoder is null");
            return false;
        }
        if (!isInRange(mainEncoder.getFps(), mainOptions.getFps().getMax(),
                mainOptions.getFps().getMin())) {
            ToastHelper2.showToast(getString(R.string.main_stream) +
                    getString(R.string.fps_param_error));
            return false;
        }
        if (!isInRange(mainEncoder.getBitrate(), mainOptions.getBitrate().getMax(),
                mainOptions.getBitrate().getMin())) {
            ToastHelper2.showToast(getString(R.string.main_stream) +
                    getString(R.string.bps_param_error));
            return false;
        }
        if (!isInRange(mainEncoder.getGop(), mainOptions.getGop().getMax(),
                mainOptions.getGop().getMin())) {
            ToastHelper2.showToast(getString(R.string.main_stream) +
                    getString(R.string.gop_param_error));
            return false;
        }

        // check sub stream params
        VideoEncodeConfig subEncoder = subStreamFragment.getEncoderWithInputs();
        VideoEncoderOptions subOptions = subStreamFragment.getOptions();
        if (subOptions == null || subEncoder == null) {
            AppLog.debug(tag, "mainOption OR mainEncoder is null");
            return false;
        }

        if (!isInRange(subEncoder.getFps(), subOptions.getFps().getMax(),
                subOptions.getFps().getMin())) {
            ToastHelper2.showToast(getString(R.string.sub_stream) +
                    getString(R.string.fps_param_error));
            return false;
        }

        if (!isInRange(subEncoder.getBitrate(), subOptions.getBitrate().getMax(),
                subOptions.getBitrate().getMin())) {
            ToastHelper2.showToast(getString(R.string.sub_stream) +
                    getString(R.string.bps_param_error));
            return false;
        }

        if (!isInRange(subEncoder.getGop(), subOptions.getGop().getMax(),
                subOptions.getGop().getMin())) {
            ToastHelper2.showToast(getString(R.string.sub_stream) +
                    getString(R.string.gop_param_error));
            return false;
        }
        return true;
    }

    private void saveEncoderSettings(boolean asDefault) {
        if (encoders == null || encoders.length < 2) {
            ToastHelper2.showToast(getString(R.string.save_failed_no_data));
            return;
        }
        // These are the same objects the pages hold and that encoders[0] and [1] reference, so the
        // flag set below changes them in place.
        VideoEncodeConfig[] encoderSettings = new VideoEncodeConfig[]{
                mainStreamFragment.getEncoderWithInputs(),
                subStreamFragment.getEncoderWithInputs()
        };
        if (asDefault) {
            // 1 marks the configs as the camera's default; a normal save sends 0.
            encoderSettings[0].setDefaultValue(1);
            encoderSettings[1].setDefaultValue(1);
        } else {
            encoderSettings[0].setDefaultValue(0);
            encoderSettings[1].setDefaultValue(0);
        }
        Gson gson = new Gson();
        // Gson turns the two configs into a two-element JSON array whose field names come from
        // VideoEncodeConfig.
        JsonArray jsonArray = gson.toJsonTree(encoderSettings).getAsJsonArray();

        loadingView.setVisibility(View.VISIBLE);
        cameraController.setVideo(jsonArray, new JsonPanelCallback() {

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                if (isDestroyed()) {
                    return;
                }

                // Success needs both the flag and code 200. The loading view stays up, and
                // requestDeviceProperties hides it once the reload answers.
                if (response.isSuccess() && response.getCode() == 200) {
                    loadingView.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestDeviceProperties();
                        }
                    }, 1500);
                } else {
                    // On failure the pages keep the edited values, which are not what the camera
                    // holds.
                    loadingView.setVisibility(View.GONE);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }
        });
    }

    /**
     * Empty; the handler is only used for postDelayed, never for messages.
     */
    @Override
    public void handleMessage(Message msg) {
    }
}
