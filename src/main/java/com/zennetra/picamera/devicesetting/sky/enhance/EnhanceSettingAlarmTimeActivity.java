/*
 * Shows and edits a camera's weekly alarm schedule for one detection kind, chosen by an integer
 * alarm type. onCreate inflates the layout and calls onPrepare. onPrepare resolves the camera from
 * the intent, builds the config service and picks an AlarmStrategy. It then calls loadWeekDays,
 * which reads the schedule on an io thread and pushes it into the AlarmTimeRectView on the main
 * thread. Each strategy turns the time-strategy string of one config object from the camera's
 * DeviceProperties into seven ints and back. Saving writes the new string into that config object
 * first, then sends it, and restores the old string unless the reply confirms success.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.settings.JcpUtils;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectHumanConfig2;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.DetectSimpleConfig;
import com.zennetra.picamera.bean.RegionAlarmConfig;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.devicesetting.jco.view.AlarmTimeRectView;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.IpcDetectDevice;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The click listener serves two buttons: one clears the grid and one saves it. Those listeners are
 * only attached when hideError runs, and in this class that happens only through initViews2.
 */
public class EnhanceSettingAlarmTimeActivity extends BaseActivity implements PlayerActions, View.OnClickListener {

    /**
     * start writes this key and onPrepare reads it, so the two must stay the same; a missing extra
     * reads back as -1.
     */
    private static final String alarmTypeExtraKey = "extra_alarm_type";
    private static final String TAG = EnhanceSettingAlarmTimeActivity.class.getSimpleName();

    /**
     * Base strategy and fallback for unknown alarm types. Reading returns seven zeros and writing
     * only logs, so an unknown type shows an empty schedule that can never be saved.
     */
    private class AlarmStrategy {
        private final int alarmType;
        /**
         * Never written, so it stays all zeros; loadWeekDays copies these zeros into the grid for
         * the fallback strategy.
         */
        private final int[] weekDays = new int[7];

        public AlarmStrategy(int alarmType) {
            this.alarmType = alarmType;
        }

        public final int getAlarmType() {
            return alarmType;
        }

        public int[] getAlarmWeekDaysSync() {
            return weekDays;
        }

        public void setAlarmWeekDays(final int[] weekDays) {
            AppLog.error(TAG, "setAlarmWeekDays: loss implementation!!!");
        }
    }

    /**
     * Alarm type 0, backed by the motion-detect property and sent with setMotionDetectSimple.
     */
    private class MotionDetectStrategy extends AlarmStrategy {
        public MotionDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getAlarmWeekDaysSync() {
            // Needs device to be resolved. If onPrepare could not find the camera, device is null
            // and this call fails before the null check below.
            DeviceProperties props = (DeviceProperties) device.getDeviceStatus();
            if (props == null) {
                AppLog.error(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }
            // Returns the parsed copy from JcpUtils, not the stored string. A null config logs and
            // returns null, and loadWeekDays turns that into an empty array.
            DetectMotionConfig config = (DetectMotionConfig) (props.getMotionDetect().getValue());
            if (config != null) {
                return JcpUtils.parseWeekDays(config.getTimeStrategy());
            }
            AppLog.error(TAG, "getAlarmWeekDaysSync days info is null");
            return null;
        }

        @Override
        public void setAlarmWeekDays(final int[] weekDays) {
            DeviceProperties props = (DeviceProperties) device.getDeviceStatus();
            // Missing properties and a missing config value both end here, with nothing sent and
            // no toast shown.
            final DetectMotionConfig config = (props == null) ? null : (DetectMotionConfig) props.getMotionDetect().getValue();
            if (config == null) {
                AppLog.error(TAG, "setAlarmWeekDays but config is null");
                return;
            }
            // The previous string is kept so the cached config can be rolled back if the device
            // rejects the change.
            final String oldTimeStrategy = config.getTimeStrategy();
            final String timeStrategy = JcpUtils.formatWeekDays(weekDays);
            AppLog.debug(TAG, String.format("setAlarmWeekDays: timeStrategy:%s", timeStrategy));
            // The cached config is changed before the request goes out. Until the reply arrives it
            // holds the unconfirmed value, and later reads through getAlarmWeekDaysSync see that
            // value.
            config.setTimeStrategy(timeStrategy);
            configService.setMotionDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "setAlarmWeekDays motion detect:" + response);
                    // Success needs both the success flag and code 200. A reply with isSuccess
                    // true but code 201 still counts as a failure and triggers the rollback.
                    if (response.isSuccess() && (response.getCode() == 200)) {
                        ToastHelper2.showToast(getString(R.string.setting_success));
                    } else {
                        // Puts the old string back, so the cached config matches what the device
                        // still holds.
                        config.setTimeStrategy(oldTimeStrategy);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Alarm type 1, backed by the human-detect property and sent with setHumanDetectSimple. Apart
     * from that it works exactly like the motion strategy.
     */
    private class HumanDetectStrategy extends AlarmStrategy {
        public HumanDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getAlarmWeekDaysSync() {
            DeviceProperties props = (DeviceProperties) device.getDeviceStatus();
            if (props == null) {
                AppLog.error(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }
            DetectHumanConfig config = (DetectHumanConfig) (props.getHumanDetect().getValue());
            if (config != null) {
                return JcpUtils.parseWeekDays(config.getTimeStrategy());
            }
            AppLog.error(TAG, "getAlarmWeekDaysSync days info is null");
            return null;
        }

        @Override
        public void setAlarmWeekDays(final int[] weekDays) {
            DeviceProperties props = (DeviceProperties) device.getDeviceStatus();
            final DetectHumanConfig config = (props == null) ? null : (DetectHumanConfig) props.getHumanDetect().getValue();
            if (config == null) {
                AppLog.error(TAG, "setAlarmWeekDays but config is null");
                return;
            }
            final String oldTimeStrategy = config.getTimeStrategy();
            final String timeStrategy = JcpUtils.formatWeekDays(weekDays);
            config.setTimeStrategy(timeStrategy);
            configService.setHumanDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "setAlarmWeekDays human detect:" + response);
                    if (response.isSuccess() && (response.getCode() == 200)) {
                        ToastHelper2.showToast(getString(R.string.setting_success));
                    } else {
                        config.setTimeStrategy(oldTimeStrategy);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Alarm type 2, backed by the VgRect property holding a RegionAlarmConfig and sent with
     * setVGRectDetectSimple.
     */
    private class AreaStrategy extends AlarmStrategy {
        public AreaStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getAlarmWeekDaysSync() {
            DeviceProperties props = (DeviceProperties) device.getDeviceStatus();
            if (props == null) {
                AppLog.error(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }
            RegionAlarmConfig config = (RegionAlarmConfig) props.getVgRectDetect().getValue();
            if (config != null) {
                return JcpUtils.parseWeekDays(config.getTimeStrategy());
            }
            AppLog.error(TAG, "getAlarmWeekDaysSync days info is null");
            return null;
        }

        @Override
        public void setAlarmWeekDays(final int[] weekDays) {
            DeviceProperties props = (DeviceProperties) device.getDeviceStatus();
            final RegionAlarmConfig config = (props == null) ? null : (RegionAlarmConfig) props.getVgRectDetect().getValue();
            if (config == null) {
                AppLog.error(TAG, "setAlarmWeekDays but config is null");
                return;
            }
            final String oldTimeStrategy = config.getTimeStrategy();
            config.setTimeStrategy(JcpUtils.formatWeekDays(weekDays));
            configService.setVGRectDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "setAlarmWeekDays area detect:" + response);
                    if (response.isSuccess() && (response.getCode() == 200)) {
                        ToastHelper2.showToast(getString(R.string.setting_success));
                    } else {
                        config.setTimeStrategy(oldTimeStrategy);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Alarm type 3, backed by the VgLine property holding a DetectHumanConfig2 and sent with
     * setVGLineDetectSimple.
     */
    private class CrossBorderStrategy extends AlarmStrategy {
        public CrossBorderStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getAlarmWeekDaysSync() {
            DeviceProperties props = (DeviceProperties) device.getDeviceStatus();
            if (props == null) {
                AppLog.error(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }
            DetectHumanConfig2 config = (DetectHumanConfig2) props.getVgLineDetect().getValue();
            if (config != null) {
                return JcpUtils.parseWeekDays(config.getTimeStrategy());
            }
            AppLog.error(TAG, "getAlarmWeekDaysSync days info is null");
            return null;
        }

        @Override
        public void setAlarmWeekDays(final int[] weekDays) {
            DeviceProperties props = (DeviceProperties) device.getDeviceStatus();
            final DetectHumanConfig2 config = (props == null) ? null : (DetectHumanConfig2) props.getVgLineDetect().getValue();
            if (config == null) {
                AppLog.error(TAG, "setAlarmWeekDays but config is null");
                return;
            }
            final String oldTimeStrategy = config.getTimeStrategy();
            config.setTimeStrategy(JcpUtils.formatWeekDays(weekDays));
            configService.setVGLineDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "setAlarmWeekDays cross border detect:" + response);
                    if (response.isSuccess() && (response.getCode() == 200)) {
                        ToastHelper2.showToast(getString(R.string.setting_success));
                    } else {
                        config.setTimeStrategy(oldTimeStrategy);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Alarm type 4, backed by the occlusion property holding a DetectSimpleConfig and sent with
     * setOcclusionDetectSimple.
     */
    private class VideoShelterStrategy extends AlarmStrategy {
        public VideoShelterStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getAlarmWeekDaysSync() {
            DeviceProperties props = (DeviceProperties) device.getDeviceStatus();
            if (props == null) {
                AppLog.error(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }
            DetectSimpleConfig config = (DetectSimpleConfig) props.getOcclusionDetect().getValue();
            if (config != null) {
                return JcpUtils.parseWeekDays(config.getTimeStrategy());
            }
            AppLog.error(TAG, "getAlarmWeekDaysSync days info is null");
            return null;
        }

        @Override
        public void setAlarmWeekDays(final int[] weekDays) {
            DeviceProperties props = (DeviceProperties) device.getDeviceStatus();
            final DetectSimpleConfig config = (props == null) ? null : (DetectSimpleConfig) props.getOcclusionDetect().getValue();
            if (config == null) {
                AppLog.error(TAG, "setAlarmWeekDays but config is null");
                return;
            }
            final String oldTimeStrategy = config.getTimeStrategy();
            config.setTimeStrategy(JcpUtils.formatWeekDays(weekDays));
            configService.setOcclusionDetectSimple(config, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    AppLog.debug(TAG, "setAlarmWeekDays video shelter detect:" + response);
                    if (response.isSuccess() && (response.getCode() == 200)) {
                        ToastHelper2.showToast(getString(R.string.setting_success));
                    } else {
                        config.setTimeStrategy(oldTimeStrategy);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Maps the extra to a strategy as follows: 0 motion, 1 human, 2 area, 3 cross border, 4 video
     * shelter.
     */
    private AlarmStrategy createStrategy(int alarmType) {
        if (0 == alarmType) {
            return new MotionDetectStrategy(alarmType);
        }
        if (1 == alarmType) {
            return new HumanDetectStrategy(alarmType);
        }
        if (2 == alarmType) {
            return new AreaStrategy(alarmType);
        }
        if (3 == alarmType) {
            return new CrossBorderStrategy(alarmType);
        }
        if (4 == alarmType) {
            return new VideoShelterStrategy(alarmType);
        }
        // Any other value, such as 7 or the default -1, gets the base strategy, and its stored
        // type is forced to -1.
        return new AlarmStrategy(-1);
    }

    /**
     * Reads the schedule through the strategy on an io thread and applies it to the grid on the
     * main thread. The Disposable is not kept, so the reply can arrive after the screen has gone
     * to the background; onNext checks for that.
     */
    private void loadWeekDays() {
        Observable
            .create(new ObservableOnSubscribe<int[]>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<int[]> emitter) throws Exception {
                    int[] alarmInfos = strategy.getAlarmWeekDaysSync();
                    // When the subscription is already disposed the value is dropped and neither
                    // onNext nor onComplete is emitted.
                    if (emitter.isDisposed()) {
                        AppLog.warn(TAG, "initTimeStrategy emitter isDisposed: true");
                        return;
                    }
                    if (alarmInfos == null) {
                        AppLog.error(TAG, "initTimeStrategy get alarm week days failed. alarmInfos is null");
                    }
                    // RxJava 2 rejects null values in onNext, so a failed read is sent as an empty
                    // array and onNext treats length 0 as "nothing to show".
                    emitter.onNext((alarmInfos == null) ? new int[0] : alarmInfos);
                    emitter.onComplete();
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<int[]>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(int[] response) {
                    // An empty array means the read failed, so the grid keeps whatever it already
                    // shows.
                    if (response.length == 0) {
                        AppLog.warn(TAG, "initTimeStrategy() onNext, response: false");
                        return;
                    }
                    // Results that arrive while the screen is not resumed are discarded rather
                    // than queued, so that load shows nothing until loadWeekDays runs again.
                    if (!isResumed()) {
                        AppLog.warn(TAG, "initTimeStrategy() onNext, ignore isResumedState: false");
                        return;
                    }
                    // Copies exactly seven entries into the field before handing it to the view.
                    // This assumes the parsed array has at least seven entries; any extra entries
                    // are ignored.
                    System.arraycopy(response, 0, weekDays, 0, weekDays.length);
                    // alarmTimeRectView is assigned only in updateControls, so that must have run
                    // before this callback fires.
                    alarmTimeRectView.setDataFromIntBit(weekDays);
                }

                @Override
                public void onError(Throwable e) {
                    AppLog.error(TAG, "initTimeStrategy() onError. message: " + e.getMessage());
                }

                @Override
                public void onComplete() {
                }
            });
    }

    /**
     * Sends whatever the grid currently shows, including an all-zero grid left by the clean
     * button. The result is reported only by toast from the strategy's callback.
     */
    private void saveWeekDays() {
        // This local array shadows the weekDays field, which is left unchanged.
        int[] weekDays = alarmTimeRectView.getWeekDaysAsIntBit();
        strategy.setAlarmWeekDays(weekDays);
    }

    /**
     * Builds the launch intent from the camera's device id and the alarm type. onPrepare later
     * resolves the same id back to a CameraInfo through the app state.
     */
    public static void start(Context ctx, CameraInfo info, int alarmType) {
        Intent i = new Intent(ctx, EnhanceSettingAlarmTimeActivity.class);
        i.putExtra("extra_iot_id", info.getAliDeviceId());
        i.putExtra(alarmTypeExtraKey, alarmType);
        ctx.startActivity(i);
    }

    @Override
    public void initViews() {
        // Here this only starts the asynchronous load; it does not look up any views.
        loadWeekDays();
    }

    /**
     * Assigned in updateControls and used by loadWeekDays, onClick and saveWeekDays.
     */
    private AlarmTimeRectView alarmTimeRectView = null;
    /**
     * Looked up from the app state by the id in the intent; every strategy reads its properties
     * through this object.
     */
    private CameraInfo device = null;
    /**
     * Created from device by DeviceFactory and cast to IpcDetectDevice, so every strategy sends
     * its writes through it.
     */
    private IpcDetectDevice configService = null;
    /**
     * Last schedule applied from a load; it is written only in loadWeekDays.
     */
    private int[] weekDays = new int[7];
    /**
     * Chosen once in onPrepare from the intent extra and used for every load and save afterwards.
     */
    private AlarmStrategy strategy = null;

    /**
     * Called from onCreate after the layout is set. The order matters: device, configService and
     * strategy must exist before initViews starts loadWeekDays, whose io-thread work reads all of
     * them.
     */
    @Override
    protected void onPrepare() {
        Intent intent = getIntent();
        // Without an intent nothing is set up: strategy stays null, no load happens, and a later
        // save would have no strategy to call.
        if (intent == null) {
            return;
        }
        String iotId = intent.getStringExtra("extra_iot_id");
        // -1 is outside the 0 to 4 range handled by createStrategy, so a missing extra falls back
        // to the base strategy.
        int alarmType = intent.getIntExtra(alarmTypeExtraKey, -1);
        AppLog.debug(TAG, "iotId: " + iotId);
        this.device = App.getInstance().getAppState().getCameraById(iotId);
        this.configService = (IpcDetectDevice) DeviceFactory.createDevice(device);
        strategy = createStrategy(alarmType);
        showError();
        refreshUi();
        initViews();
    }

    @Override
    public void showError() {

    }

    /**
     * Looks up the grid view first, then attaches the button listeners through hideError.
     */
    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        // Attaching the listeners here ties the buttons' working to hideError being called.
        findViewById(R.id.layout_clean).setOnClickListener(this);
        findViewById(R.id.view_save).setOnClickListener(this);
    }

    @Override
    public void refreshUi() {
    }

    @Override
    public void onClick(View v) {
        // The two buttons here are the only places where the grid changes from this class apart
        // from a load.
        switch (v.getId()) {
            case R.id.layout_clean:
                // A fresh all-zero array clears every day in the grid. It shadows the field and is
                // not saved until the save button is pressed.
                int[] weekDays = new int[7];
                alarmTimeRectView.setDataFromIntBit(weekDays);
                break;
            case R.id.view_save:
                saveWeekDays();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_alarm_time);
        // onPrepare runs after setContentView, so findViewById calls made later through initViews2
        // can find the inflated views.
        onPrepare();
    }

    @Override
    public void updateControls() {
        // This is the only place alarmTimeRectView gets a value, and loadWeekDays, onClick and
        // saveWeekDays all depend on it.
        alarmTimeRectView = findViewById(R.id.view_alarm_time_rect);

    }
}
