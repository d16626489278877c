/*
 * Lets the user view and change the audio settings of one NVR channel: the G.711A or G.711U codec,
 * and the input and output volume. The base class picks the channel through onSubDeviceSelected,
 * which builds a CommonDevice client for it and loads the current AudioConfigInfo; that result
 * fills the views and enables them. Each change is sent to the device at once with
 * setAudioFromMap, and on failure the view is set back to its value from before the change. Slider
 * positions are one tenth of the device volume, so values are divided by ten when read and
 * multiplied by ten when sent.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.encoder.AudioConfigInfo;
import com.zennetra.picamera.api.encoder.LightConfig;
import com.zennetra.picamera.api.settings.CommandArgs;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SoundSettingItemView;
import com.zennetra.picamera.view.ToastHelper2;

/**
 * description: Audio settings of NVR device sub-channels
 */

public class NvrAudioSettingActivity extends BaseNvrChannelSettingActivity implements View.OnClickListener {

    private CameraInfo device;
    /**
     * Client for the selected channel. It is replaced on each channel switch, and config responses
     * are compared against it so that stale ones are dropped.
     */
    private CommonDevice deviceClient;
    private CheckSettingItemView2 g711aView, g711uView;
    private SoundSettingItemView inVolumeView, outVolumeView;
    private LoadingView loadingView;
    /**
     * Slider position at the start of a drag. Both volume bars share it, and each drag start
     * overwrites it.
     */
    private int seekStartProgress = 0;
    private LightConfig audioConfig;

    @Override
    protected void initViews2() {
        super.initViews2();
        g711aView = (CheckSettingItemView2) findViewById(R.id.view_audio_g711a);
        g711uView = (CheckSettingItemView2) findViewById(R.id.view_audio_g711u);
        inVolumeView = (SoundSettingItemView) findViewById(R.id.view_in_volume);
        outVolumeView = (SoundSettingItemView) findViewById(R.id.view_out_volume);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        g711aView.setOnClickListener(this);
        g711uView.setOnClickListener(this);
        inVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekStartProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A request is sent only when the drag ends at a different position from where it
                // started. The start position is passed along so a failed write can restore it.
                int progress = seekBar.getProgress();
                if (progress != seekStartProgress) {
                    setVolume(seekStartProgress, progress, "involume");
                }
            }
        });
        outVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekStartProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (progress != seekStartProgress) {
                    setVolume(seekStartProgress, progress, "outvolume");
                }
            }
        });
    }

    // codec type 1 selects G.711A, any other value G.711U
    private void selectCodec(int type) {
        switch (type) {
            case 1:
                g711aView.setSelected(true);
                break;
            case 2:
            default:
                g711uView.setSelected(true);
        }
    }

    private void refreshUiStatus(@NonNull AudioConfigInfo info) {
        AppLog.i(tag, "refreshUIStatus:" + info);
        selectCodec(info.getCodeType());
        // Device volume is ten times the slider step, and integer division drops any remainder: an
        // input volume of 75 shows as 7.
        inVolumeView.setProgress(info.getInVolume() / 10);
        outVolumeView.setProgress(info.getOutVolume() / 10);
    }

    private void loadAudioConfig() {
        loadingView.setVisibility(View.VISIBLE);
        if (deviceClient != null) {
            // Captures the client used for this request, so that a response for a channel the user
            // has since left is ignored in onResult.
            final CommonDevice requestClient = deviceClient;
            deviceClient.getAudioCfg(new ObjectPanelCallback<AudioConfigInfo>() {
                @Override
                public Class<AudioConfigInfo> getType() {
                    return AudioConfigInfo.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void onResult(TypedPanelResponse<AudioConfigInfo> response) {
                    if (isDestroyed() || requestClient != deviceClient) {
                        return;
                    }
                    // Controls are enabled only after a config has parsed cleanly. On any failure
                    // they stay disabled, so no setting can be changed from values that were never
                    // loaded.
                    if (response.isSuccess() && response.isParseSuccess()) {
                        AudioConfigInfo data = response.getData();
                        setControlsEnabled(true);
                        refreshUiStatus(data);
                    } else {
                        ToastHelper2.showToast(getString(R.string.error_request_device_info));
                        AppLog.e(tag, "requestAudioConfig: getAudioConfig failure:" + response);
                        setControlsEnabled(false);
                    }
                    // The loading view is hidden in both branches. A stale response, or one that
                    // arrives after destroy, returns earlier and leaves the loading view as it is.
                    loadingView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * previous is the codec type to show again if the device rejects the change. A failure is any
     * of these: the transport fails, the body is missing, or the JcpResult does not report
     * success.
     */
    private void setCodecType(int previous, int type) {
        if (deviceClient == null || !(deviceClient instanceof CommonDevice)) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        CommandArgs args = new CommandArgs();
        args.putInt("codetype", type);
        deviceClient.setAudioFromMap(args, new ObjectPanelCallback<JcpResult>() {
            @Override
            public Class<?> getType() {
                return JcpResult.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (!response.isSuccess() || response.getData() == null || !response.getData().isSuccess()) {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                    selectCodec(previous);
                }
            }
        });
    }

    private void setControlsEnabled(boolean enabled) {
        g711aView.setEnabled(enabled);
        g711uView.setEnabled(enabled);
        inVolumeView.setEnabled(enabled);
        outVolumeView.setEnabled(enabled);
    }

    @Override
    protected void onSubDeviceSelected(CameraInfo subDevice) {
        // Reselecting the current channel, matched by id, does nothing. Otherwise controls are
        // disabled before the new client is created and its config requested, so nothing is sent
        // to the new channel while the old values are on screen.
        if (device != null && TextUtils.equals(subDevice.getAliDeviceId(), device.getAliDeviceId())) {
            AppLog.d(tag, "current is select");
            return;
        }
        setControlsEnabled(false);
        audioConfig = null;
        device = subDevice;
        deviceClient = (CommonDevice) DeviceFactory.createDevice(subDevice);
        loadAudioConfig();
    }

    @Override
    protected void onSubDeviceLoaded() {

    }

    @Override
    protected void onSubDeviceLoadFailed() {
        // Hides the loading view shown since onCreate and reports that the channel list could not
        // be read.
        loadingView.setVisibility(View.GONE);
        ToastHelper2.showToast(getString(R.string.get_nvr_channel_info_failed));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_sound_setting);
        // loadingView is used right after setContentView, so initViews2 must have assigned it by
        // then. It stays visible until a channel's config arrives or the channel list fails.
        loadingView.setVisibility(View.VISIBLE);
        onPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the config each time the screen returns. Before any channel is selected, device
        // is null and nothing is requested.
        if (device != null) {
            loadAudioConfig();
        }
    }

    private void setVolume(int previous, int volume, String command) {
        if (deviceClient == null || !(deviceClient instanceof CommonDevice)) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        CommandArgs args = new CommandArgs();
        // The slider step is scaled back up to device units: slider 7 sends 70 under the involume
        // or outvolume key.
        args.putInt(command, volume * 10);
        deviceClient.setAudioFromMap(args, new ObjectPanelCallback<JcpResult>() {
            @Override
            public Class<?> getType() {
                return JcpResult.class;
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> response) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (!response.isSuccess() || response.getData() == null || !response.getData().isSuccess()) {
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                    // command decides which slider to restore; any value other than involume
                    // restores the output slider.
                    if (TextUtils.equals(command, "involume")) {
                        inVolumeView.setProgress(previous);
                    } else {
                        outVolumeView.setProgress(previous);
                    }
                }
            }
        });
    }

    public static void start(Context context, CameraInfo device, int selectedChannel) {
        Intent intent = new Intent(context, NvrAudioSettingActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        // The channel number travels under extra_nvr_selected_channel, alongside the NVR id.
        intent.putExtra("extra_nvr_selected_channel", selectedChannel);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        CheckSettingItemView2 checkedView = null;
        // codec types: 1 = G.711A, 2 = G.711U
        switch (v.getId()) {
            case R.id.view_audio_g711a:
                checkedView = g711aView;
                final int previousType;
                final int targetType;
                if (g711uView.isSelected()) {
                    previousType = 2;
                    targetType = 1;
                } else {
                    previousType = 1;
                    targetType = 1;
                }
                if (previousType != targetType) {
                    setCodecType(previousType, targetType);
                }
                break;
            case R.id.view_audio_g711u:
                checkedView = g711uView;
                final int previousType2;
                final int targetType2;
                if (g711aView.isSelected()) {
                    previousType2 = 1;
                    targetType2 = 2;
                } else {
                    previousType2 = 2;
                    targetType2 = 2;
                }
                if (previousType2 != targetType2) {
                    setCodecType(previousType2, targetType2);
                }
                break;
        }
        if (checkedView != null) {
            // The tapped view is marked at once, before the device answers. A failed write then
            // calls selectCodec with the previous type to mark the old codec again.
            checkedView.setSelected(true);
        }
    }
}
