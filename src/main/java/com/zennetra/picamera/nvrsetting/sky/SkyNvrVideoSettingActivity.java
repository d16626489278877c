/*
 * Lets the user view and change the main and sub stream video encoder settings of one NVR channel,
 * using two tabbed StreamSettingFragment pages. When a channel is selected, a device client is
 * created and two reads run in sequence: the encoder options holding the allowed ranges come
 * first, and only if they succeed is the current encoder configuration fetched and pushed into
 * both fragments. Saving either checks the fragments' values against those ranges and sends them,
 * or marks both streams as default; a successful save reads the configuration again. The two read
 * callbacks compare the client captured at request time with the current nvrClient, so replies for
 * an earlier channel are dropped.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.bean.config.VideoEncoderOptions;
import com.zennetra.picamera.bean.config.VideoEncoderResponse;
import com.zennetra.picamera.bean.config.VideoSpecsResponse;
import com.zennetra.picamera.gallery.adapter.ViewPagerAdapter;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.ArrayList;
import java.util.List;

public class SkyNvrVideoSettingActivity extends BaseNvrChannelSettingActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LoadingView loadingView;
    private TextView setDefaultButton, saveButton, syncAllButton;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Replaced on every channel change; the read callbacks compare against it by identity to spot
     * replies meant for an earlier channel.
     */
    private BaseIotDevice nvrClient;
    /**
     * Stays null until the first selection; afterwards it lets a re-selection of the same device
     * id be ignored.
     */
    private CameraInfo selectedCamera;
    // 视频编码
    private VideoEncoderResponse videoEncoder;
    // 编码选项
    private VideoSpecsResponse encoderOptions;
    // 主辅码流分别的fragment
    private StreamSettingFragment mainStreamFragment, subStreamFragment;

    /**
     * 指令：SK_SETTING_GET_VIDEO
     */
    private void requestVideoEncoder() {
        // The spinner is hidden in the callback once the reply is known to belong to the current
        // channel.
        loadingView.setVisibility(View.VISIBLE);
        String command = CommandBuilder.build("SK_SETTING_GET_VIDEO").toString();

        // Captured here because onSubDeviceSelected swaps nvrClient while this request may still
        // be pending.
        final BaseIotDevice requestClient = nvrClient;
        nvrClient.invokeSkCommand(command, new ObjectPanelCallback<VideoEncoderResponse>() {
            @Override
            public Class<?> getType() {
                return VideoEncoderResponse.class;
            }

            @Override
            public void onResult(TypedPanelResponse<VideoEncoderResponse> response) {
                // The reply can arrive after the activity is gone or another channel was
                // selected, so views are left untouched then.
                if (isDestroyed() || requestClient != nvrClient) {
                    return;
                }
                AppLog.debug(tag, "response:" + response);
                loadingView.setVisibility(View.GONE);
                // Three checks must all pass: transport success, parse success, then the payload's
                // own success flag. Any failure falls through to the log and the failure toast.
                if (response.isSuccess() && response.isParseSuccess()) {
                    videoEncoder = response.getData();
                    if (videoEncoder != null && videoEncoder.isSuccess()) {
                        applyVideoEncoder(videoEncoder);
                        // The restore-default button is enabled only after a configuration has
                        // been loaded, because saveVideoSettings refuses to run while videoEncoder
                        // is null.
                        setDefaultButton.setEnabled(true);
                        return;
                    }
                }
                AppLog.info(tag, "getVideoEncoder failed:" + nvrClient.getDeviceId());
                ToastHelper2.showToast(getString(R.string.request_fail));
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }
        });
    }

    /**
     * 指令：SK_SETTING_GET_VIDEO_OPTION
     */
    private void requestVideoEncoderOptions() {
        loadingView.setVisibility(View.VISIBLE);
        String command = CommandBuilder.build("SK_SETTING_GET_VIDEO_OPTION").toString();
        final BaseIotDevice requestClient = nvrClient;
        nvrClient.invokeSkCommand(command, new ObjectPanelCallback<VideoSpecsResponse>() {
            @Override
            public Class<?> getType() {
                return VideoSpecsResponse.class;
            }

            @Override
            public void onResult(TypedPanelResponse<VideoSpecsResponse> response) {
                // A reply for a channel that is no longer selected is dropped, so it cannot
                // overwrite the options fetched for the newer channel.
                if (requestClient != nvrClient) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (response.isSuccess() && response.isParseSuccess()) {
                    // The options must be stored before the encoder read starts, because
                    // applyVideoEncoder returns early while encoderOptions is null.
                    encoderOptions = response.getData();
                    if (encoderOptions != null && encoderOptions.isSuccess()) {
                        // Chains the second read. The configuration is fetched only after its
                        // ranges are known.
                        requestVideoEncoder();
                        return;
                    }
                }
                AppLog.info(tag, "getVideoEncoderOptions failed:" + nvrClient.getDeviceId());
                ToastHelper2.showToast(getString(R.string.request_fail));
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }
        });
    }

    private void applyVideoEncoder(VideoEncoderResponse videoEncoderResp) {
        if (videoEncoderResp == null || encoderOptions == null) {
            AppLog.warn(tag, "videoEncoderResp is null");
            return;
        }
        // Index 0 is the main stream and index 1 the sub stream, in both response lists. This
        // matches the fragment order from createFragments.
        mainStreamFragment.setEncoderConfig(videoEncoderResp.getVideos().get(0));
        // Each fragment receives its value config and its capability together;
        // validateStreamParams later reads the capability back to check the ranges.
        VideoEncoderOptions mainOption = new VideoEncoderOptions(encoderOptions.getVideos().get(0));
        mainStreamFragment.setStreamCapability(mainOption);

        subStreamFragment.setEncoderConfig(videoEncoderResp.getVideos().get(1));
        VideoEncoderOptions subOption = new VideoEncoderOptions(encoderOptions.getVideos().get(1));
        subStreamFragment.setStreamCapability(subOption);
    }

    /**
     * 增加主辅码流的Fragment
     */
    private List<Fragment> createFragments() {
        // Position 0 must be the main stream and position 1 the sub stream, matching
        // createTabTitles and the list indices used when applying and saving.
        List<Fragment> mFragments = new ArrayList<>();
        mainStreamFragment = new StreamSettingFragment();
        subStreamFragment = new StreamSettingFragment();
        mFragments.add(mainStreamFragment);
        mFragments.add(subStreamFragment);
        return mFragments;
    }

    /**
     * 增加tab的名称
     * tab是主码流和辅码流的选择页面
     */
    private List<String> createTabTitles() {
        List<String> mTitles = new ArrayList<>();
        mTitles.add(getString(R.string.main_stream));
        mTitles.add(getString(R.string.sub_stream));
        return mTitles;
    }

    private void setupViewPager() {
        // The adapter pairs titles and fragments by position, and the tab layout takes its tabs
        // from the pager.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), createTabTitles(), createFragments());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Inclusive check with max passed before min. For example, with min 1 and max 25, the values 1
     * and 25 pass, while 0 and 26 fail.
     */
    private boolean isInRange(int x, int max, int min) {
        return x <= max && x >= min;
    }

    /**
     * 判断所有的输入参数是否合法
     */
    private boolean validateStreamParams() {
        // The main stream is checked before the sub stream, in fps, bitrate, gop order. The first
        // bad field shows one toast naming the stream and the field, then stops.
        StreamSettingFragment fragment = mainStreamFragment;
        VideoEncoderResponse.VideoEncoderConfig mainEncoder = fragment.collectEncoderConfig();
        VideoEncoderOptions mainOption = fragment.getStreamCapability();
        // A fragment has no capability after a channel change until new options arrive, so saving
        // is blocked silently during that window.
        if (mainOption == null || mainEncoder == null) {
            AppLog.debug(tag, "mainOption OR mainEncoder is null");
            return false;
        }
        // Example: a main fps of 30 against a range of 1 to 25 fails here, and the bitrate and gop
        // checks are never reached.
        if (!isInRange(mainEncoder.getFps(), mainOption.getFps().getMax(), mainOption.getFps().getMin())) {
            ToastHelper2.showToast(getString(R.string.main_stream) + getString(R.string.fps_param_error));
            return false;
        }
        if (!isInRange(mainEncoder.getBitrate(), mainOption.getBitrate().getMax(), mainOption.getBitrate().getMin())) {
            ToastHelper2.showToast(getString(R.string.main_stream) + getString(R.string.bps_param_error));
            return false;
        }
        if (!isInRange(mainEncoder.getGop(), mainOption.getGop().getMax(), mainOption.getGop().getMin())) {
            ToastHelper2.showToast(getString(R.string.main_stream) + getString(R.string.gop_param_error));
            return false;
        }
        // The same three checks are repeated for the sub stream, but only once every main stream
        // field has passed.
        StreamSettingFragment fragmentSub = subStreamFragment;
        VideoEncoderResponse.VideoEncoderConfig subEncoder = fragmentSub.collectEncoderConfig();
        VideoEncoderOptions subOption = fragmentSub.getStreamCapability();
        if (subOption == null || subEncoder == null) {
            AppLog.debug(tag, "mainOption OR mainEncoder is null");
            return false;
        }
        if (!isInRange(subEncoder.getFps(), subOption.getFps().getMax(), subOption.getFps().getMin())) {
            ToastHelper2.showToast(getString(R.string.sub_stream) + getString(R.string.fps_param_error));
            return false;
        }
        if (!isInRange(subEncoder.getBitrate(), subOption.getBitrate().getMax(), subOption.getBitrate().getMin())) {
            ToastHelper2.showToast(getString(R.string.sub_stream) + getString(R.string.bps_param_error));
            return false;
        }
        if (!isInRange(subEncoder.getGop(), subOption.getGop().getMax(), subOption.getGop().getMin())) {
            ToastHelper2.showToast(getString(R.string.sub_stream) + getString(R.string.gop_param_error));
            return false;
        }
        return true;
    }

    /**
     * 应用设置参数
     * 指令：SK_SETTING_SET_VIDEO
     * @param setDefault 是否设置为恢复默认参数设置
     */
    private void saveVideoSettings(boolean setDefault) {
        // videoEncoder is cleared on each channel change and set only by a successful read, so
        // this blocks saving until the current channel's configuration is loaded.
        if (videoEncoder == null
                || mainStreamFragment == null
                || subStreamFragment == null) {
            ToastHelper2.showToast(getString(R.string.save_failed_no_data));
            return;
        }

        // 设置为默认配置
        if (setDefault) {
            // Restoring defaults sends the held configuration with the default flag set to 1 on
            // both streams. Values typed into the fragments are not collected.
            videoEncoder.getVideos().get(0).setDefaultValue(1);
            videoEncoder.getVideos().get(1).setDefaultValue(1);
        } else {
            // 主辅码流参数配置
            VideoEncoderResponse.VideoEncoderConfig mainConfig = mainStreamFragment.collectEncoderConfig();
            mainConfig.setDefaultValue(0);
            VideoEncoderResponse.VideoEncoderConfig subConfig = subStreamFragment.collectEncoderConfig();
            subConfig.setDefaultValue(0);

            videoEncoder.getVideos().set(0, mainConfig);
            videoEncoder.getVideos().set(1, subConfig);
        }

        loadingView.setVisibility(View.VISIBLE);
        // The whole held response object, with both streams, is the command payload.
        String command = CommandBuilder.build("SK_SETTING_SET_VIDEO", videoEncoder);
        nvrClient.invokeSkCommand(command, new ObjectPanelCallback<BaseResponse>() {
                    @Override
                    public void onResult(TypedPanelResponse<BaseResponse> response) {
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (response.isSuccess() && response.isParseSuccess()) {
                            BaseResponse result = response.getData();
                            if (result != null && result.isSuccess()) {
                                // No success toast is shown. The configuration is read again so
                                // the fragments show what the device now holds.
                                requestVideoEncoder();
                                return;
                            }
                        }
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }

                    @Override
                    public Class<?> getType() {
                        return BaseResponse.class;
                    }

                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }
                });
    }

    public static void start(Context context, CameraInfo cameraInfo, int channelNo) {
        Intent intent = new Intent(context, SkyNvrVideoSettingActivity.class);
        // The extras carry the camera's device id and the chosen channel number.
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());

        intent.putExtra("extra_nvr_selected_channel", channelNo);
        context.startActivity(intent);
    }

    @Override
    protected void onSubDeviceLoaded() {
    }

    @Override
    protected void onSubDeviceSelected(CameraInfo camera) {
        // Picking the channel already shown does nothing, which avoids a needless reload.
        if (this.selectedCamera != null &&
                TextUtils.equals(camera.getAliDeviceId(), this.selectedCamera.getAliDeviceId())) {
            AppLog.debug(tag, "current is select");
            return;
        }
        // Old capabilities and the held configuration are cleared first, so validation and save
        // refuse stale data until the new replies arrive.
        mainStreamFragment.setStreamCapability(null);
        subStreamFragment.setStreamCapability(null);
        setDefaultButton.setEnabled(false);
        this.videoEncoder = null;

        this.selectedCamera = camera;
        nvrClient = DeviceFactory.createDevice(camera);
        // Starts the options, then encoder, read chain for the new client.
        requestVideoEncoderOptions();
    }

    @Override
    protected void onSubDeviceLoadFailed() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // The spinner stays up while the channel list loads; a load failure hides it.
        loadingView.setVisibility(View.VISIBLE);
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

        // 默认禁用恢复默认按钮
        setDefaultButton.setEnabled(false);

        // Only save and restore-default are wired to onClick, which dispatches by view id.
        saveButton.setOnClickListener(this);
        setDefaultButton.setOnClickListener(this);
        // Creates both stream fragments, which the selection, apply and save paths use directly.
        setupViewPager();
    }

    /**
     * 设置编码类型
     */
    public void setEncodeType(String encodeType) {
        // The same encode type is forwarded to both streams.
        mainStreamFragment.setEncodeType(encodeType);
        subStreamFragment.setEncodeType(encodeType);
    }

    @Override
    public void onClick(View v) {
        boolean recover;
        switch (v.getId()) {
            case R.id.view_set_default:
                recover = true;
                break;
            case R.id.view_save:
                // Only a normal save is validated. Restoring defaults skips validation because it
                // does not send the entered values.
                if (!validateStreamParams()) {
                    return;
                }
                recover = false;
                break;
            default:
                return;
        }
        saveVideoSettings(recover);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sky_nvr_video_setting);
        onPrepare();
    }
}
