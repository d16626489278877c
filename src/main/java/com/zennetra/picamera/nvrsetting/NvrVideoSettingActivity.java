/*
 * Shows and edits the main and sub stream video encoder settings of one NVR channel, in two tabbed
 * fragments. When the base class reports a selected sub device, the activity clears the previous
 * channel's data and builds a device object. requestSettings then loads the option ranges from a
 * bundled JSON asset on an IO thread, unless they are already loaded. After that,
 * fetchEncoderSettings asks the device for its current stream configs and pushes configs and
 * ranges into both fragments. Saving checks the fragment inputs against those ranges, sends both
 * configs with setDevVeCfg and, on success, fetches again so the fragments show what the device
 * holds.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.encoder.EncodeConfig;
import com.zennetra.picamera.api.encoder.StreamConfigs;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.config.VideoEncoderOptions;
import com.zennetra.picamera.bean.config.VideoSpecsResponse;
import com.zennetra.picamera.gallery.adapter.ViewPagerAdapter;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Holds the selected channel, its device object and the two streams' ranges and configs, all
 * shared by the request, display and save paths.
 */
public class NvrVideoSettingActivity extends BaseNvrChannelSettingActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private TextView saveButton;
    private TextView setDefaultButton;
    private TextView syncAllButton;
    private LoadingView loadingView;
    private CommonDevice device;
    private CameraInfo currentChannel;

    /**
     * Allowed ranges parsed from the bundled asset, with the first entry for main and the second
     * for sub. They stay null until loaded and are kept across channel switches.
     */
    private VideoEncoderOptions mainOptions;
    private VideoEncoderOptions subOptions;

    /**
     * Last configs read from the device for the current channel. They are nulled on a channel
     * switch, and saveSettings refuses to send while either is null.
     */
    private EncodeConfig mainEncoderConfig;
    private EncodeConfig subEncoderConfig;
    private StreamSettingFragment mainFragment;
    private StreamSettingFragment subFragment;

    /**
     * Each fragment gets its config before its ranges. If either range set is missing, nothing is
     * pushed and only a warning is logged.
     */
    private void applyEncoderSettings() {
        if (mainOptions == null || subOptions == null) {
            AppLog.warn(tag, "videoEncoderResp is null");
            return;
        }
        mainFragment.setVideoEncoder(mainEncoderConfig);
        mainFragment.setStreamInfo(mainOptions);
        subFragment.setVideoEncoder(subEncoderConfig);
        subFragment.setStreamInfo(subOptions);
    }

    /**
     * Once both range sets are loaded, later calls go straight to the device request, so the asset
     * is read only until it parses.
     */
    private void requestSettings() {
        if (mainOptions != null && subOptions != null) {
            fetchEncoderSettings();
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // The option ranges come from a bundled asset, so they are loaded off the main thread first.
        Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            loadDefaultEncoderOptions();
            // Emits true only when both range sets were parsed. A swallowed IOException therefore
            // shows up as false, while parse errors, or an asset with fewer than two entries, go
            // to the error handler instead.
            emitter.onSuccess(mainOptions != null && subOptions != null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isSuccess -> {
                    loadingView.setVisibility(View.GONE);
                    if (isSuccess) {
                        fetchEncoderSettings();
                    } else {
                        AppLog.error(tag, "getVideoEncoderOptions failed:" + device.getDeviceId());
                        ToastHelper2.showToast(getString(R.string.request_fail));
                    }
                }, throwable -> {
                    loadingView.setVisibility(View.GONE);
                    AppLog.error(tag, "getVideoEncoderOptions failed:" + device.getDeviceId());
                    ToastHelper2.showToast(getString(R.string.request_fail));
                });

    }

    /**
     * Shows the spinner and asks the device for both stream configs. Only the result callback
     * hides the spinner, and that callback runs on the UI thread.
     */
    private void fetchEncoderSettings() {
        loadingView.setVisibility(View.VISIBLE);
        // The device is captured so that a reply for a channel the user has since left can be
        // recognised by identity and ignored.
        final CommonDevice requestDevice = device;
        device.getDevVeCfg(new ObjectPanelCallback<StreamConfigs>() {
            @Override
            public Class<StreamConfigs> getType() {
                return StreamConfigs.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<StreamConfigs> response) {
                // The reply can arrive after the activity is destroyed or after another channel
                // was selected, and then no views are touched.
                if (isDestroyed() || requestDevice != device) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                AppLog.debug(tag, "response:" + response);
                AppLog.debug(tag, "response.getData():" + response.getData());
                // Both configs are replaced only when the transport succeeded and returned data.
                // The set-default button is enabled only after a successful fetch.
                if (response.isSuccess() && response.getData() != null) {
                    mainEncoderConfig = response.getData().getMainStream();
                    subEncoderConfig = response.getData().getSubStream();
                    applyEncoderSettings();
                    setDefaultButton.setEnabled(true);
                } else {
                    ToastHelper2.showToast(getString(R.string.request_fail));
                }
            }
        });
    }

    /**
     * The intent carries the camera's device id and the selected channel index under these two
     * extra keys.
     */
    public static void start(Context context, CameraInfo cameraInfo, int selectedChannel) {
        Intent intent = new Intent(context, NvrVideoSettingActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        intent.putExtra("extra_nvr_selected_channel", selectedChannel);
        context.startActivity(intent);
    }

    /**
     * Index 0 is main and index 1 is sub. This order must match createTabTitles, because the
     * adapter pairs titles and fragments by position.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        mainFragment = new StreamSettingFragment();
        subFragment = new StreamSettingFragment();
        fragments.add(mainFragment);
        fragments.add(subFragment);
        return fragments;
    }

    private List<String> createTabTitles() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.main_stream));
        list.add(getString(R.string.sub_stream));
        return list;
    }

    /**
     * The adapter is set before setupWithViewPager so that the tabs take their titles from it.
     */
    private void setupViewPager() {
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), createTabTitles(), createFragments());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * setContentView comes first so that later view lookups find this layout's views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_video_setting);
        onPrepare();
    }

    @Override
    protected void onSubDeviceLoaded() {
    }

    /**
     * Hides the spinner that onPrepare showed, because no channel will be requested.
     */
    @Override
    protected void onSubDeviceLoadFailed() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Reselecting the same device id does nothing. Any other selection clears the old configs and
     * the fragments' ranges, so the previous channel's values never show or get saved, and then it
     * requests the new channel's settings.
     */
    @Override
    protected void onSubDeviceSelected(CameraInfo cameraInfo) {
        if (currentChannel != null && TextUtils.equals(cameraInfo.getAliDeviceId(), currentChannel.getAliDeviceId())) {
            AppLog.debug(tag, "current is select");
            return;
        }
        mainEncoderConfig = null;
        subEncoderConfig = null;
        mainFragment.setStreamInfo(null);
        subFragment.setStreamInfo(null);
        setDefaultButton.setEnabled(false);
        currentChannel = cameraInfo;
        device = (CommonDevice) DeviceFactory.createDevice(cameraInfo);
        requestSettings();
    }

    @Override
    protected void initViews2() {
        super.initViews2();
        saveButton = findViewById(R.id.view_save);
        tabLayout = findViewById(R.id.view_tab);
        viewPager = findViewById(R.id.view_fragment_container);
        loadingView = findViewById(R.id.view_loading);
        setDefaultButton = findViewById(R.id.view_set_default);
        syncAllButton = findViewById(R.id.view_sync_all_channel);
        setDefaultButton.setEnabled(false);

        saveButton.setOnClickListener(this);
        setDefaultButton.setOnClickListener(this);

        setupViewPager();
    }

    /**
     * Called on an IO thread from requestSettings. On IOException the stack trace is printed and
     * both option fields keep their previous values. closeQuietly tolerates a null reader when
     * open fails.
     */
    public void loadDefaultEncoderOptions() {
        String filePath = "video_encoder/jco_default_video_encoder_options.json";
        InputStreamReader reader = null;
        try {
            InputStream inputStream = getAssets().open(filePath);
            reader = new InputStreamReader(inputStream);

            VideoSpecsResponse response = new Gson().fromJson(reader, VideoSpecsResponse.class);
            mainOptions = new VideoEncoderOptions(response.getVideos().get(0));
            subOptions = new VideoEncoderOptions(response.getVideos().get(1));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * Inclusive on both ends, and the argument order is value, max, min. For example, with min 1
     * and max 30, a value of 30 passes and 31 fails.
     */
    private boolean isInRange(int srcVal, int maxVal, int minVal) {
        return srcVal <= maxVal && srcVal >= minVal;
    }

    /**
     * Save runs only when validateParams passes.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_save) {
            if (validateParams()) {
                saveSettings();
            }
        }
    }

    /**
     * Checks the main stream first, then the sub stream, each in the order fps, bitrate, gop. It
     * stops at the first failure with a toast naming the stream and the field. A null read from a
     * fragment returns false with only a debug log.
     */
    private boolean validateParams() {
        EncodeConfig mainEncoder = mainFragment.readEncoderFromInputs();
        if (mainEncoder == null) {
            AppLog.debug(tag, "mainEncoder is null");
            return false;
        }
        if (!isInRange(mainEncoder.getFps(), mainOptions.getFps().getMax(), mainOptions.getFps().getMin())) {
            String s = getString(R.string.main_stream) + getString(R.string.fps_param_error);
            ToastHelper2.showToast(s);
            return false;
        }
        if (!isInRange(mainEncoder.getBps(), mainOptions.getBitrate().getMax(), mainOptions.getBitrate().getMin())) {
            String s = getString(R.string.main_stream) + getString(R.string.bps_param_error);
            ToastHelper2.showToast(s);
            return false;
        }
        if (!isInRange(mainEncoder.getGop(), mainOptions.getGop().getMax(), mainOptions.getGop().getMin())) {
            String s = getString(R.string.main_stream) + getString(R.string.gop_param_error);
            ToastHelper2.showToast(s);
            return false;
        }

        // The sub stream is checked against its own ranges in the same order.
        EncodeConfig subEncoder = subFragment.readEncoderFromInputs();
        if (subEncoder == null) {
            AppLog.debug(tag, "mainEncoder is null");
            return false;
        }
        if (!isInRange(subEncoder.getFps(), subOptions.getFps().getMax(), subOptions.getFps().getMin())) {
            String s = getString(R.string.sub_stream) + getString(R.string.fps_param_error);
            ToastHelper2.showToast(s);
            return false;
        }

        if (!isInRange(subEncoder.getBps(), subOptions.getBitrate().getMax(), subOptions.getBitrate().getMin())) {
            String s = getString(R.string.sub_stream) + getString(R.string.bps_param_error);
            ToastHelper2.showToast(s);
            return false;
        }

        if (!isInRange(subEncoder.getGop(), subOptions.getGop().getMax(), subOptions.getGop().getMin())) {
            String s = getString(R.string.sub_stream) + getString(R.string.gop_param_error);
            ToastHelper2.showToast(s);
            return false;
        }
        return true;
    }

    /**
     * The fragments are read again here rather than reusing the values that validateParams read.
     * The null check ties saving to a successful fetch for the current channel.
     */
    private void saveSettings() {
        if (mainEncoderConfig == null || subEncoderConfig == null) {
            ToastHelper2.showToast(getString(R.string.save_failed_no_data));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        device.setDevVeCfg(mainFragment.readEncoderFromInputs(), subFragment.readEncoderFromInputs(), new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> in_res) {
                if (isDestroyed()) {
                    return;
                }
                // Success needs both a successful transport and a JcpResult that itself reports
                // success. Anything else hides the spinner and shows a failure toast.
                if (in_res.isSuccess() && in_res.getData() != null && in_res.getData().isSuccess()) {
                    // The spinner stays visible, because fetchEncoderSettings shows it again and
                    // its result hides it after refreshing the fragments.
                    fetchEncoderSettings();
                } else {
                    loadingView.setVisibility(View.GONE);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                }
            }
        });
    }
}
