/*
 * Shows and edits a camera's audio settings (encoder, microphone volume and speaker volume)
 * through the device's system-data call. On preparation it first fetches the encoder option list,
 * then, whether that succeeds or fails, fetches the current volume config into volumeInfo and
 * fills the views. Releasing a seek bar or picking an encoder from a list screen edits volumeInfo
 * in place and sends the whole config back. On a failed or erroring reply, the edited fields and
 * views are restored to their earlier values. Each request runs on the IO scheduler, its result is
 * handled on the main thread, and the loading view stays visible while it is pending.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.TaskCallback;
import com.zennetra.picamera.bean.config.AudioEncoderOptionParser;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.bean.config.AudioConfig;
import com.zennetra.picamera.bean.config.VolumeOptions;
import com.zennetra.picamera.nvrsetting.sky.CommonListActivity;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SoundSettingItemView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Acts as its own click listener for the encoder row; onvifDevice and the disposables container
 * used by every request are inherited.
 */
public class OnvifSoundActivity extends OnvifBaseActivity implements View.OnClickListener {
    private static final String TAG = OnvifSoundActivity.class.getSimpleName();
    /**
     * Channel ids passed to updateVolume; any value other than MIC_CHANNEL is handled as the
     * speaker.
     */
    private static final int MIC_CHANNEL = 1;
    private static final int SPEAKER_CHANNEL = 2;

    private CommonSettingItemView2 encoderView;
    private SoundSettingItemView speakerVolumeView;
    private SoundSettingItemView micVolumeView;
    private LoadingView loadingView;

    /**
     * Null until an options request succeeds; onClick checks it before opening the picker.
     */
    private AudioEncoderOptionParser encoderOptions;
    private TaskCallback controller;
    /**
     * Last config read from the device. The set methods change it in place before sending, so each
     * set request also carries the current values of all other fields, and they roll it back on
     * failure.
     */
    private AudioConfig volumeInfo;

    /**
     * Request code handed to CommonListActivity and matched in onActivityResult2 to recognise the
     * encoder pick.
     */
    private int encoderRequestCode = 0x01;


    /**
     * Reads the current audio config into volumeInfo. A successful reply enables the three
     * controls and copies the values into them; a failed reply or an error disables them, so no
     * edit can start without a config.
     */
    private void requestVolumeInfo() {
        loadingView.setVisibility(View.VISIBLE);

        final String params = CommandBuilder.build("SK_SETTING_GET_VOLUME").toString();
        AppLog.debug(TAG, "params:" + params);
        Disposable disposable = Single.create(new SingleOnSubscribe<AudioConfig>() {
                    @Override
                    public void subscribe(SingleEmitter<AudioConfig> emitter) throws Exception {
                        // Blocking network call on the IO thread; Gson maps the JSON reply onto
                        // AudioConfig.
                        String ret = OnvifUtils.callSkySystemData(onvifDevice, params);
                        AudioConfig info = new Gson().fromJson(ret, AudioConfig.class);
                        emitter.onSuccess(info);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AudioConfig>() {
                    @Override
                    public void accept(AudioConfig info) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        // Stored even when the reply is unsuccessful, so later edits start from
                        // whatever the device returned.
                        volumeInfo = info;
                        if (volumeInfo == null || !volumeInfo.isSuccess()) {
                            setControlsEnabled(false);
                            ToastHelper2.showToast(getString(R.string.request_fail));
                        } else {
                            setControlsEnabled(true);
                            refreshUi();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        setControlsEnabled(false);
                        ToastHelper2.showToast(getString(R.string.request_fail));
                    }
                });
        // Kept in the inherited container so the request can be disposed together with the others.
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    private void initSoundState() {
        bindController(null);
    }

    /**
     * Encoder text is only replaced when the device reports a non-empty value; otherwise the row
     * keeps its current text.
     */
    private void refreshUi() {
        if (volumeInfo == null) {
            AppLog.info(TAG, "refreshUIStatus, volumeInfo is null");
            return;
        }

        if (!TextUtils.isEmpty(volumeInfo.getEncode())) {
            encoderView.setOptionText(volumeInfo.getEncode());
        }
        micVolumeView.setProgress(volumeInfo.getMicVolume());
        speakerVolumeView.setProgress(volumeInfo.getSpeakerVolume());
    }

    private void setControlsEnabled(boolean enabled) {
        encoderView.setEnabled(enabled);
        micVolumeView.setEnabled(enabled);
        speakerVolumeView.setEnabled(enabled);
    }

    /**
     * Hands the device over through TimedObjectCache: only the key returned by put goes into the
     * Intent under extra_data_key, not the device object itself.
     */
    public static void start(Context context, OnvifDevice onvifDevice) {
        Intent intent = new Intent(context, OnvifSoundActivity.class);
        String key = TimedObjectCache.getInstance().put(onvifDevice);
        intent.putExtra("extra_data_key", key);
        context.startActivity(intent);
    }

    /**
     * Writes newValue into volumeInfo before sending so the full config goes out with the new
     * encoder. Example: with the row showing A and the user picking B, the request carries B; on
     * success the row shows B, on failure or error both the row and volumeInfo go back to A.
     */
    private void setAudioEncoder(final String oldValue, final String newValue) {
        if (volumeInfo == null) {
            AppLog.warn(TAG, "updateSpeakerVolume, volumeInfo is null");
            ToastHelper2.showToast(getString(R.string.param_not_found));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        volumeInfo.setEncode(newValue);
        final String params = CommandBuilder.build("SK_SETTING_SET_VOLUME", volumeInfo);
        Disposable disposable = Single.create(new SingleOnSubscribe<BaseResponse>() {
                    @Override
                    public void subscribe(SingleEmitter<BaseResponse> emitter) throws Exception {
                        String ret = OnvifUtils.callSkySystemData(onvifDevice, params);
                        BaseResponse info = new Gson().fromJson(ret, BaseResponse.class);
                        emitter.onSuccess(info);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) throws Exception {
                        // A reply arriving after the activity is destroyed is dropped without
                        // touching any view.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (response != null && response.isSuccess()) {
                            encoderView.setOptionText(newValue);
                        } else {
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                            encoderView.setOptionText(oldValue);
                            volumeInfo.setEncode(oldValue);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors restore the old encoder the same way as an unsuccessful reply.
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                        encoderView.setOptionText(oldValue);
                        volumeInfo.setEncode(oldValue);
                    }
                });
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Builds the visibility controller for the given capability, applies it at once, then reloads
     * the config.
     */
    private void bindController(CommonDeviceCapacity ability) {
        controller = createController(ability);
        controller.onFinish2();
        requestVolumeInfo();
    }

    /**
     * Sets one channel's volume and turns that channel on. Example: mic at volume 40 with switch
     * 0, user releases the bar at 70; volumeInfo becomes switch 1, volume 70 and is sent. If the
     * reply fails, switch returns to 0, volume to 40, and the mic bar moves back to 40.
     */
    private void updateVolume(final int progress, final int channel) {
        if (volumeInfo == null) {
            AppLog.warn(TAG, "updateSpeakerVolume, volumeInfo is null");
            ToastHelper2.showToast(getString(R.string.param_not_found));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // Both old values are captured before the edit so the result handlers can restore them.
        int oldVolume = channel == MIC_CHANNEL ? volumeInfo.getMicVolume() : volumeInfo.getSpeakerVolume();
        final int savedSwitch = channel == MIC_CHANNEL ? volumeInfo.getMicSwitch() : volumeInfo.getSpeakerSwitch();

        // Setting a volume always forces that channel's switch to 1, whatever it was.
        if (channel == MIC_CHANNEL) {
            volumeInfo.setMicSwitch(1);
            volumeInfo.setMicVolume(progress);
        } else {
            volumeInfo.setSpeakerSwitch(1);
            volumeInfo.setSpeakerVolume(progress);
        }

        final int savedVolume = oldVolume;
        final String params = CommandBuilder.build("SK_SETTING_SET_VOLUME", volumeInfo);
        Disposable disposable = Single.create(new SingleOnSubscribe<BaseResponse>() {
                    @Override
                    public void subscribe(SingleEmitter<BaseResponse> emitter) throws Exception {
                        String ret = OnvifUtils.callSkySystemData(onvifDevice, params);
                        BaseResponse info = new Gson().fromJson(ret, BaseResponse.class);
                        emitter.onSuccess(info);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) throws Exception {
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (response != null && response.isSuccess()) {
                            return;
                        }
                        // The bar already shows the user's new position, so on failure it is moved
                        // back along with the model fields.
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                        if (channel == MIC_CHANNEL) {
                            volumeInfo.setMicSwitch(savedSwitch);
                            volumeInfo.setMicVolume(savedVolume);
                            micVolumeView.setProgress(savedVolume);
                        } else {
                            volumeInfo.setSpeakerSwitch(savedSwitch);
                            volumeInfo.setSpeakerVolume(savedVolume);
                            speakerVolumeView.setProgress(savedVolume);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error goes through the same rollback as an unsuccessful reply, but
                        // without the destroyed-activity check.
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                        if (channel == MIC_CHANNEL) {
                            volumeInfo.setMicSwitch(savedSwitch);
                            volumeInfo.setMicVolume(savedVolume);
                            micVolumeView.setProgress(savedVolume);
                        } else {
                            volumeInfo.setSpeakerSwitch(savedSwitch);
                            volumeInfo.setSpeakerVolume(savedVolume);
                            speakerVolumeView.setProgress(savedVolume);
                        }
                    }
                });
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Returns the concrete SpeakerMicVisibility so the caller can store it as a TaskCallback.
     */
    private SpeakerMicVisibility createController(CommonDeviceCapacity ability) {
        return new SpeakerMicVisibility(ability);
    }

    /**
     * Fetches the encoder choices, decides whether the encoder row is visible, and then always
     * chains into requestVolumeInfo, so the config request never overlaps this one. Uses
     * loadingView and encoderView, so initViews2 must have bound them first.
     */
    private void loadEncoderOptions() {
        loadingView.setVisibility(View.VISIBLE);

        final String params = CommandBuilder.build("SK_SETTING_GET_VOLUME_OPTION").toString();
        AppLog.debug(TAG, "params:" + params);
        Disposable disposable = Single.create(new SingleOnSubscribe<VolumeOptions>() {
                    @Override
                    public void subscribe(SingleEmitter<VolumeOptions> emitter) throws Exception {
                        String ret = OnvifUtils.callSkySystemData(onvifDevice, params);
                        VolumeOptions info = new Gson().fromJson(ret, VolumeOptions.class);
                        // A null parse result is replaced with an empty VolumeOptions, because
                        // RxJava 2 does not accept null as a success value.
                        emitter.onSuccess(info == null ? new VolumeOptions() : info);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VolumeOptions>() {
                    @Override
                    public void accept(VolumeOptions info) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        AppLog.error(TAG, "getAudioEncoderOptions:" + info);
                        if (info != null && info.isSuccess()) {
                            // The row is shown only when the parsed options contain an encode
                            // option; an unsuccessful reply leaves encoderOptions and the row
                            // unchanged.
                            encoderOptions = new AudioEncoderOptionParser(info.getVolumes());
                            if (encoderOptions.getEncodeOption() != null) {
                                encoderView.setVisibility(View.VISIBLE);
                            } else {
                                encoderView.setVisibility(View.GONE);
                            }
                        }
                        requestVolumeInfo();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // On error the encoder row is hidden, but the volume config is still
                        // requested.
                        encoderView.setVisibility(View.GONE);
                        requestVolumeInfo();
                    }
                });
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Runs the base preparation first, then starts the options-then-config request chain.
     */
    @Override
    protected void onPrepare() {
        super.onPrepare();
        loadEncoderOptions();
    }

    @Override
    protected void initViews2() {
        encoderView = findViewById(R.id.view_audio_encoder);
        speakerVolumeView = findViewById(R.id.view_speaker_volume);
        micVolumeView = findViewById(R.id.view_mic_volume);
        loadingView = findViewById(R.id.view_loading);

        // Only the encoder row reacts to clicks; the volume rows act through their seek bars.
        encoderView.setOnClickListener(this);

        speakerVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only the position at release is sent, so one drag produces a single request rather
            // than one per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateVolume(seekBar.getProgress(), SPEAKER_CHANNEL);
            }
        });

        micVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same release-only rule for the microphone bar.
                updateVolume(seekBar.getProgress(), MIC_CHANNEL);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Opens the list picker with the row title, the current selection and the encoder values;
        // the chosen value comes back through onActivityResult2 under encoderRequestCode.
        switch (v.getId()) {
            case R.id.view_audio_encoder:
                if (encoderOptions != null && encoderOptions.getEncodeOption() != null) {
                    List<String> encoders = encoderOptions.getEncodeOption().getValues();
                    CommonListActivity.startFromActivity(this, encoderView.getMainTitle(), encoderView.getOptionText(),
                            encoders, encoderRequestCode);
                } else {
                    // Without parsed options there is nothing to pick from, so only a toast is
                    // shown.
                    ToastHelper2.showToast(getString(R.string.param_not_found));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_setting_sound);
        // Called right after the layout is set, so the view lookups during preparation find the
        // inflated views.
        onPrepare();
    }

    /**
     * Handles the picker result: only an OK result with data and a value different from the
     * current row text starts a set request, so picking the same encoder sends nothing.
     */
    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        AppLog.debug(TAG, "onActivityResult:" + requestCode + ", " + resultCode);
        if (resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("extra_result");
            AppLog.debug(TAG, "onActivityResult:" + result);
            // The current row text is passed as the old value so a failure can restore it.
            if (requestCode == encoderRequestCode && !TextUtils.equals(encoderView.getOptionText(), result)) {
                setAudioEncoder(encoderView.getOptionText(), result);
            }
        }
    }


    /**
     * Visibility controller driven by a device capability: each volume row is shown only if the
     * device reports that component. onStart4 does nothing.
     */
    private class SpeakerMicVisibility implements TaskCallback {
        private CommonDeviceCapacity ability;

        public SpeakerMicVisibility(CommonDeviceCapacity ability) {
            this.ability = ability;
        }

        @Override
        public void onStart4() {
        }

        @Override
        public void onFinish2() {
            // A null capability leaves both rows with whatever visibility they already have.
            if (ability != null) {
                speakerVolumeView.setVisibility(ability.hasSpeaker() ? View.VISIBLE : View.GONE);
                micVolumeView.setVisibility(ability.hasMicrophone() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
