/*
 * Shows a weekly alarm schedule for one detection type of an ONVIF device and lets the user clear
 * or save it. start parks the device and the AlarmSettingInfo in TimedObjectCache, and onPrepare
 * takes the settings back and picks a strategy from the alarm type. initTimeStrategy asks that
 * strategy, on an IO thread, for the parsed week days and draws them in the AlarmTimeRectView.
 * Saving reads the grid back, writes it into the matching response object's time strategy and
 * sends one settings command, putting the old value back if the device refuses or the request
 * fails.
 */
package com.zennetra.picamera.onvif.setting.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.detect.HumanDetectRest;
import com.zennetra.picamera.bean.detect.MotionDetectResp;
import com.zennetra.picamera.bean.detect.ShelterDetectResp;
import com.zennetra.picamera.bean.detect.VGLineDetectResp;
import com.zennetra.picamera.bean.detect.VGRectDetectResp;
import com.zennetra.picamera.devicesetting.jco.view.AlarmTimeRectView;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.api.settings.JcpUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * One screen serves five alarm kinds; the type-specific reading and writing lives in the inner
 * strategy classes, so the activity code stays the same for each kind.
 */
public class OnvifSettingAlarmTimeActivity extends OnvifBaseActivity
        implements PlayerActions, View.OnClickListener {
    private static final String TAG =
            OnvifSettingAlarmTimeActivity.class.getSimpleName();
    /**
     * Settings taken from TimedObjectCache in onPrepare; every strategy reads and changes the
     * response objects inside it, so a change made by a save is kept in memory.
     */
    private AlarmSettingInfo alarmSettingInfo;
    /**
     * Set only by updateControls; initTimeStrategy's onNext, onClick and saveTimeStrategy all use
     * it.
     */
    private AlarmTimeRectView alarmTimeRectView = null;
    /**
     * Seven entries, one per day, filled by initTimeStrategy and then handed to the grid view.
     */
    private int[] weekDays = new int[7];


    /**
     * Base strategy, returned by createStrategy for an unknown alarm type with type -1; each
     * subclass maps the week days to one response object inside alarmSettingInfo.
     */
    private class AlarmWeekDayStrategy {
        private final int alarmType;
        /**
         * Stays all zeros, so the base getWeekDays gives seven empty days.
         */
        private final int[] weekDays = new int[7];

        public AlarmWeekDayStrategy(int alarmType) {
            this.alarmType = alarmType;
        }

        public final int getAlarmType() {
            return alarmType;
        }

        /**
         * Subclasses override this and return an empty array when the data is missing, which
         * initTimeStrategy's onNext treats as no result.
         */
        public int[] getWeekDays() {
            return weekDays;
        }

        public void saveWeekDays(int[] weekDays) {
            AppLog.warn(TAG, "setAlarmWeekDays: loss implementation!!!");
        }
    }



    /**
     * Chosen once in onPrepare; initTimeStrategy and saveTimeStrategy both assume it has been set.
     */
    private AlarmWeekDayStrategy strategy = null;

    // Alarm types: 0 motion, 1 human, 2 VG rect, 3 VG line, 4 shelter
    private AlarmWeekDayStrategy createStrategy(int alarmType) {
        // For example alarmType 3 gives a VgLineDetectStrategy bound to getVgLineDetectResp, while
        // 7 or the default -1 from onPrepare falls through to the base strategy.
        if (alarmType == 0) {
            return new MotionDetectStrategy(alarmType);
        }
        if (1 == alarmType) {
            return new HumanDetectStrategy(alarmType);
        } else if (2 == alarmType) {
            return new VgRectDetectStrategy(alarmType);
        } else if (3 == alarmType) {
            return new VgLineDetectStrategy(alarmType);
        } else if (4 == alarmType) {
            return new ShelterDetectStrategy(alarmType);
        }
        // The given type is replaced with -1 here, so getAlarmType of the fallback never returns
        // the requested value.
        return new AlarmWeekDayStrategy(-1);
    }


    /**
     * Reads and writes the schedule of the shelter response and sends SK_SETTING_SET_OCCLUSION;
     * the other four strategies below follow the same steps with their own response and command.
     */
    private class ShelterDetectStrategy extends AlarmWeekDayStrategy {
        public ShelterDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            // A zero-length array tells initTimeStrategy's onNext to leave the grid as it is.
            if ((alarmSettingInfo == null) || (alarmSettingInfo.getShelterDetectResp() == null)) {
                AppLog.warn(TAG, "getAlarmWeekDaysSync, alarm is null ");
                return new int[0];
            }
            // The stored time strategy string is turned into per-day values by
            // JcpUtils.parseWeekDays.
            return JcpUtils.parseWeekDays(alarmSettingInfo.getShelterDetectResp().getTimeStrategy());

        }

        @Override
        public void saveWeekDays(int[] weekDays) {
            // Without a response object there is nothing to change, so the user is told the
            // parameters are invalid and no command is sent.
            if ((alarmSettingInfo == null) || (alarmSettingInfo.getShelterDetectResp() == null)) {
                ToastHelper2.showToast(getString(R.string.param_invalid));
                return;
            }
            final ShelterDetectResp resp = alarmSettingInfo.getShelterDetectResp();
            // Kept so the in-memory value can be put back when the device does not accept the
            // change.
            final String previous = resp.getTimeStrategy();
            // The response is changed before sending because CommandBuilder builds the command
            // from the whole object, including this new time strategy.
            resp.setTimeStrategy(JcpUtils.formatWeekDays(weekDays));
            final String command =
                    CommandBuilder.build("SK_SETTING_SET_OCCLUSION", resp);
            // Both callbacks run later; until then resp already holds the new value.
            requestBooleanResult(onvifDevice, command,
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) throws Exception {
                            // A result arriving after the screen is gone shows nothing, and a
                            // false result is then not rolled back either.
                            if (isDestroyed()) {
                                return;
                            }
                            if (result) {
                                ToastHelper2.showToast(getString(R.string.setting_success));
                            } else {
                                // A false reply puts the old string back, so alarmSettingInfo
                                // again matches what the device keeps.
                                resp.setTimeStrategy(previous);
                                ToastHelper2.showToast(getString(R.string.setting_failed));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On an error the old value is restored and a failure toast shown,
                            // with no check on whether the activity is still alive.
                            throwable.printStackTrace();
                            resp.setTimeStrategy(previous);
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        }
                    });
        }

    }


    /**
     * Same steps as the shelter strategy, for the VG line response and the
     * SK_SETTING_SET_VGLINEDETECT command.
     */
    private class VgLineDetectStrategy extends AlarmWeekDayStrategy {
        public VgLineDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            if ((alarmSettingInfo == null) || (alarmSettingInfo.getVgLineDetectResp() == null)) {
                AppLog.warn(TAG, "getAlarmWeekDaysSync, alarm is null ");
                return new int[0];
            }
            return JcpUtils.parseWeekDays(alarmSettingInfo.getVgLineDetectResp().getTimeStrategy());

        }

        @Override
        public void saveWeekDays(int[] weekDays) {
            if ((alarmSettingInfo == null) || (alarmSettingInfo.getVgLineDetectResp() == null)) {
                ToastHelper2.showToast(getString(R.string.param_invalid));
                return;
            }
            final VGLineDetectResp resp = alarmSettingInfo.getVgLineDetectResp();
            final String previous = resp.getTimeStrategy();
            resp.setTimeStrategy(JcpUtils.formatWeekDays(weekDays));
            final String command =
                    CommandBuilder.build("SK_SETTING_SET_VGLINEDETECT", resp);
            requestBooleanResult(onvifDevice, command,
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) throws Exception {
                            if (isDestroyed()) {
                                return;
                            }
                            if (result) {
                                ToastHelper2.showToast(getString(R.string.setting_success));
                            } else {
                                resp.setTimeStrategy(previous);
                                ToastHelper2.showToast(getString(R.string.setting_failed));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            resp.setTimeStrategy(previous);
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        }
                    });
        }

    }

    /**
     * Same steps as the shelter strategy, for the VG rect response and the
     * SK_SETTING_SET_VGRECTDETECT command.
     */
    private class VgRectDetectStrategy extends AlarmWeekDayStrategy {
        public VgRectDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            if ((alarmSettingInfo == null) || (alarmSettingInfo.getVgRectDetectResp() == null)) {
                AppLog.warn(TAG, "getAlarmWeekDaysSync, alarm is null ");
                return new int[0];
            }
            return JcpUtils.parseWeekDays(alarmSettingInfo.getVgRectDetectResp().getTimeStrategy());

        }

        @Override
        public void saveWeekDays(int[] weekDays) {
            if ((alarmSettingInfo == null) || (alarmSettingInfo.getVgRectDetectResp() == null)) {
                ToastHelper2.showToast(getString(R.string.param_invalid));
                return;
            }
            final VGRectDetectResp resp = alarmSettingInfo.getVgRectDetectResp();
            final String previous = resp.getTimeStrategy();
            resp.setTimeStrategy(JcpUtils.formatWeekDays(weekDays));
            final String command =
                    CommandBuilder.build("SK_SETTING_SET_VGRECTDETECT", resp);
            requestBooleanResult(onvifDevice, command,
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) throws Exception {
                            if (isDestroyed()) {
                                return;
                            }
                            if (result) {
                                ToastHelper2.showToast(getString(R.string.setting_success));
                            } else {
                                resp.setTimeStrategy(previous);
                                ToastHelper2.showToast(getString(R.string.setting_failed));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            resp.setTimeStrategy(previous);
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        }
                    });
        }

    }

    /**
     * Same steps as the shelter strategy, for the HumanDetectRest response and the
     * SK_SETTING_SET_HUMANDETECT command.
     */
    private class HumanDetectStrategy extends AlarmWeekDayStrategy {
        public HumanDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            if ((alarmSettingInfo == null) || (alarmSettingInfo.getHumanDetectResp() == null)) {
                AppLog.warn(TAG, "getAlarmWeekDaysSync, alarm is null ");
                return new int[0];
            }
            return JcpUtils.parseWeekDays(alarmSettingInfo.getHumanDetectResp().getTimeStrategy());

        }

        @Override
        public void saveWeekDays(int[] weekDays) {
            if ((alarmSettingInfo == null) || (alarmSettingInfo.getHumanDetectResp() == null)) {
                ToastHelper2.showToast(getString(R.string.param_invalid));
                return;
            }
            final HumanDetectRest resp = alarmSettingInfo.getHumanDetectResp();
            final String previous = resp.getTimeStrategy();
            resp.setTimeStrategy(JcpUtils.formatWeekDays(weekDays));
            final String command =
                    CommandBuilder.build("SK_SETTING_SET_HUMANDETECT", resp);
            requestBooleanResult(onvifDevice, command,
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) throws Exception {
                            if (isDestroyed()) {
                                return;
                            }
                            if (result) {
                                ToastHelper2.showToast(getString(R.string.setting_success));
                            } else {
                                resp.setTimeStrategy(previous);
                                ToastHelper2.showToast(getString(R.string.setting_failed));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            resp.setTimeStrategy(previous);
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        }
                    });
        }

    }

    /**
     * Same steps as the shelter strategy, for the motion response and the
     * SK_SETTING_SET_MOTIONDETECT command.
     */
    private class MotionDetectStrategy extends AlarmWeekDayStrategy {
        public MotionDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public int[] getWeekDays() {
            if ((alarmSettingInfo == null) || (alarmSettingInfo.getMotionDetectResp() == null)) {
                AppLog.warn(TAG, "getAlarmWeekDaysSync, alarm is null ");
                return new int[0];
            }
            return JcpUtils.parseWeekDays(alarmSettingInfo.getMotionDetectResp().getTimeStrategy());

        }

        @Override
        public void saveWeekDays(int[] weekDays) {
            if ((alarmSettingInfo == null) || (alarmSettingInfo.getMotionDetectResp() == null)) {
                ToastHelper2.showToast(getString(R.string.param_invalid));
                return;
            }
            final MotionDetectResp resp = alarmSettingInfo.getMotionDetectResp();
            final String previous = resp.getTimeStrategy();
            resp.setTimeStrategy(JcpUtils.formatWeekDays(weekDays));
            final String command =
                    CommandBuilder.build("SK_SETTING_SET_MOTIONDETECT", resp);
            requestBooleanResult(onvifDevice, command,
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) throws Exception {
                            if (isDestroyed()) {
                                return;
                            }
                            if (result) {
                                ToastHelper2.showToast(getString(R.string.setting_success));
                            } else {
                                resp.setTimeStrategy(previous);
                                ToastHelper2.showToast(getString(R.string.setting_failed));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            resp.setTimeStrategy(previous);
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        }
                    });
        }

    }


    /**
     * Loads the schedule off the main thread and applies it on the main thread, where views may be
     * touched.
     */
    private void initTimeStrategy() {
        Observable.create(new ObservableOnSubscribe<int[]>() {
            @Override
            public void subscribe(ObservableEmitter<int[]> emiter) throws Exception {
                // Runs on Schedulers.io because of subscribeOn; strategy must already be set by
                // onPrepare.
                int[] allWeekDays = strategy.getWeekDays();
                // If the subscriber has gone away nothing is emitted, not even onComplete.
                if (emiter.isDisposed()) {
                    AppLog.error(TAG, "initTimeStrategy emitter isDisposed: true");
                    return;
                }
                if (allWeekDays == null) {
                    AppLog.warn(TAG, "initTimeStrategy get alarm week days failed. alarmInfos is null");
                }
                // Null becomes an empty array, since RxJava does not allow emitting null and
                // onNext can then test the length alone.
                emiter.onNext((allWeekDays == null) ? new int[0] : allWeekDays);
                emiter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<int[]>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(int[] weekDays) {
                        // An empty array means the settings were missing, so the grid keeps its
                        // current contents.
                        if (weekDays.length == 0) {
                            AppLog.error(TAG, "initTimeStrategy() onNext, response: false");
                            return;
                        }
                        // Data arriving while the screen is not resumed is dropped; it is not kept
                        // for later.
                        if (!isResumed()) {
                            AppLog.error(TAG, "initTimeStrategy() onNext, ignore isResumedState: false");
                            return;
                        }
                        // Copies exactly seven entries, the length of the activity's array, into
                        // the shared weekDays field before giving that field to the view.
                        System.arraycopy(weekDays, 0, OnvifSettingAlarmTimeActivity.this.weekDays, 0, OnvifSettingAlarmTimeActivity.this.weekDays.length);
                        alarmTimeRectView.setDataFromIntBit(OnvifSettingAlarmTimeActivity.this.weekDays);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors are only logged; the grid is left unchanged.
                        AppLog.warn(TAG, "initTimeStrategy() onError. message: " + throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Whatever the grid shows right now is sent, including days emptied with the clear button.
     */
    private void saveTimeStrategy() {
        int[] weekDays = alarmTimeRectView.getWeekDaysAsIntBit();
        strategy.saveWeekDays(weekDays);
    }

    /**
     * Objects travel through TimedObjectCache keys rather than intent extras; the device goes
     * under extra_data_key and the settings under extra_data_key_2, which this class reads in
     * onPrepare.
     */
    public static void start(Context context, OnvifDevice onvifDevice, AlarmSettingInfo info, int alarmType) {
        Intent intent = new Intent(context, OnvifSettingAlarmTimeActivity.class);
        String key = TimedObjectCache.getInstance().put(onvifDevice);
        intent.putExtra("extra_data_key", key);

        String stringKey = TimedObjectCache.getInstance().put(info);
        intent.putExtra("extra_data_key_2", stringKey);
        // onPrepare reads this with -1 as default, which createStrategy maps to the base strategy.
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    /**
     * Only starts loading the schedule; the grid view itself is looked up in updateControls.
     */
    @Override
    public void initViews() {
        initTimeStrategy();
    }


    /**
     * Order matters: the settings and strategy must be set before initViews, because
     * initTimeStrategy calls strategy.getWeekDays on the IO thread.
     */
    @Override
    protected void onPrepare() {
        super.onPrepare();

        if (getIntent() != null) {
            int alarmType = getIntent().getIntExtra("extra_alarm_type", -1);
            String key = getIntent().getStringExtra("extra_data_key_2");
            // Takes back the object stored by start under the same key; if nothing is found the
            // strategies see null and return empty days or show param_invalid.
            alarmSettingInfo = (AlarmSettingInfo) TimedObjectCache.getInstance().pop(key);
            strategy = createStrategy(alarmType);
            showError();
            refreshUi();
            initViews();
        }
    }

    /**
     * Looks up the grid and then, through hideError, attaches the click listeners.
     */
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
     * Despite the name, this is where both buttons get their click handler.
     */
    @Override
    public void hideError() {
        findViewById(R.id.layout_clean).setOnClickListener(this);
        findViewById(R.id.view_save).setOnClickListener(this);
    }

    /**
     * Only the two ids registered in hideError are handled; any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_clean:
                // Clearing changes only the grid on screen; the device keeps its schedule until
                // save is pressed.
                int[] cleared = new int[7];
                alarmTimeRectView.setDataFromIntBit(cleared);
                break;
            case R.id.view_save:
                saveTimeStrategy();
                break;
        }
    }

    /**
     * The layout has to be set before onPrepare, since the code run from there works with views
     * found in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_alarm_time);
        onPrepare();
    }

    /**
     * Gives the grid view that initTimeStrategy's onNext, onClick and saveTimeStrategy work on.
     */
    @Override
    public void updateControls() {
        alarmTimeRectView = (AlarmTimeRectView) findViewById(R.id.view_alarm_time_rect);
    }
}
