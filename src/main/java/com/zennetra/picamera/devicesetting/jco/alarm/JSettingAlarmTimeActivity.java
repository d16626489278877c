/*
 * Loads and saves a per-weekday alarm schedule for one camera, chosen by alarm type. onCreate sets
 * the layout and calls onPrepare, which finds the camera from the intent, casts its device to
 * CommonDevice, picks a strategy for the type and starts loading. The strategy's fetchWeekDays
 * blocks on an io thread until a device callback fills a BlockingResult, and the parsed array
 * reaches the AlarmTimeRectView on the main thread. The clear button only empties the view. The
 * save button sends the view's array through the strategy and reports the outcome by toast, and
 * unknown types fall back to a strategy whose calls always fail.
 */
package com.zennetra.picamera.devicesetting.jco.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.jco.view.AlarmTimeRectView;
import com.zennetra.picamera.net.BlockingResult;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.api.encoder.BasicDetectConfig;
import com.zennetra.picamera.api.encoder.DetectConfig;
import com.zennetra.picamera.api.encoder.MotionAreaConfig;
import com.zennetra.picamera.api.encoder.MotionConfig;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.JcpUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 报警时间配置
 */
public class JSettingAlarmTimeActivity extends BaseActivity implements PlayerActions, View.OnClickListener {
    /**
     * Intent key for the alarm type; a missing value reads as TYPE_COMMON in onPrepare.
     */
    private static final String EXTRA_ALARM_TYPE = "extra_alarm_type";

    private static final String TAG = JSettingAlarmTimeActivity.class.getSimpleName();

    private AlarmTimeRectView timeRectView = null;

    /* data */
    private CameraInfo device = null;
    /**
     * Set in onPrepare by casting the factory result, so the camera's device must be a
     * CommonDevice or the cast throws ClassCastException; the strategies call it through the outer
     * instance.
     */
    private CommonDevice alarmDevice = null;
    /**
     * Last schedule read from or saved to the device, 7 entries. A successful load copies into it
     * and a successful save replaces it; the clear button leaves it untouched.
     */
    private int[] weekDays = new int[7];
    /**
     * Chosen once in onPrepare and then used from the io thread for loading and from the main
     * thread for saving.
     */
    private CommonAlarmStrategy strategy = null;
    /**
     * Kept so onDestroy can dispose the load subscription.
     */
    private Disposable loadDisposable = null;

    /**
     * Launches this screen with the two extras that onPrepare reads back; type should be one of
     * the TYPE_ constants.
     */
    public static void start(Context context, CameraInfo device, int type) {
        Intent intent = new Intent(context, JSettingAlarmTimeActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        intent.putExtra(EXTRA_ALARM_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        // With no intent nothing is prepared and no load starts, so device, alarmDevice and
        // strategy stay null.
        if (getIntent() == null) {
            return;
        }

        Intent intent = getIntent();
        String iotId = intent.getStringExtra("extra_iot_id");
        int alarmType = intent.getIntExtra(EXTRA_ALARM_TYPE, TYPE_COMMON);
        AppLog.debug(TAG, String.format("iotId: %s", iotId));
        this.device = App.getInstance().getAppState().getCameraById(iotId);
        this.alarmDevice = (CommonDevice) DeviceFactory.createDevice(this.device);
        // Example: type 2 gives SecondAlarmStrategy, while a missing extra gives TYPE_COMMON and
        // so CommonAlarmStrategy.
        this.strategy = createStrategy(alarmType);

        // showError and refreshUi are empty here; initViews is what starts the load.
        showError();
        refreshUi();
        initViews();
    }

    private void loadTimeStrategy() {
        // fetchWeekDays blocks until the device answers, so subscribeOn(io) keeps the wait off the
        // main thread and observeOn brings the result back to the main thread for the view update.
        Observable.create(new ObservableOnSubscribe<TypedPanelResponse<int[]>>() {
            @Override
            public void subscribe(ObservableEmitter<TypedPanelResponse<int[]>> emitter) throws Exception {
                TypedPanelResponse<int[]> response = strategy.fetchWeekDays();
                // If the subscription was disposed during the fetch, for example by onDestroy, the
                // response is dropped and nothing is emitted.
                if (emitter.isDisposed()) {
                    AppLog.error(TAG, "initTimeStrategy emitter isDisposed: true");
                    return;
                }
                // A failed response is still emitted; onNext decides to ignore it.
                if (!response.isSuccess()) {
                    AppLog.warn(TAG, "initTimeStrategy request alarm week days failed. response: " + response);
                }
                emitter.onNext(response);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TypedPanelResponse<int[]>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Stored so onDestroy can cancel a load still in flight.
                loadDisposable = d;
            }

            @Override
            public void onNext(TypedPanelResponse<int[]> response) {
                // Both the request and the parsing of its time strategy must succeed; otherwise
                // the view keeps whatever it already shows.
                if (!response.isSuccess() || !response.isParseSuccess()) {
                    AppLog.error(TAG, "initTimeStrategy() onNext, isSuccess: " + response.isSuccess() + ", isParseDataSuccess:" + response.isParseSuccess());
                    return;
                }

                // Results that arrive while isResumed() is false are dropped, leaving weekDays and
                // the view at their previous values.
                if (!isResumed()) {
                    AppLog.error(TAG, "initTimeStrategy() onNext, ignore isResumedState: false");
                    return;
                }

                // Copies exactly 7 entries into the existing array, so data shorter than 7 makes
                // arraycopy throw IndexOutOfBoundsException, and any entries past 7 are ignored.
                System.arraycopy(response.getData(), 0, weekDays, 0, weekDays.length);
                // timeRectView comes from updateControls, called by initViews2, which must have
                // run before this callback.
                timeRectView.setDataFromIntBit(weekDays);
            }

            @Override
            public void onError(Throwable e) {
                // Errors, such as an exception thrown inside fetchWeekDays, are only logged, and
                // the view is left unchanged.
                AppLog.warn(TAG, "initTimeStrategy() onError. message: " + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void initViews() {
        loadTimeStrategy();
    }

    @Override
    protected void initViews2() {
        // The view lookup lives in updateControls and the click wiring for clear and save lives in
        // hideError.
        updateControls();
        hideError();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_alarm_time);
        // onPrepare is called directly once the layout is set, so the load starts during onCreate.
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending load result from being delivered after the activity is gone.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void updateControls() {
        timeRectView = findViewById(R.id.view_alarm_time_rect);
    }

    @Override
    public void showError() {

    }

    @Override
    public void hideError() {
        findViewById(R.id.layout_clean).setOnClickListener(this);
        findViewById(R.id.view_save).setOnClickListener(this);
    }

    @Override
    public void refreshUi() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_clean: {
                // Only the view is reset, to 7 zero entries; nothing is sent to the device, and
                // weekDays keeps its value until a save succeeds.
                int[] newWeekDays = new int[7];
                timeRectView.setDataFromIntBit(newWeekDays);
                break;
            }

            case R.id.view_save: {
                saveWeekDays();
                break;
            }
        }
    }

    private void saveWeekDays() {
        // Saves whatever the view now holds, including an array cleared by layout_clean.
        int[] newWeekDays = timeRectView.getWeekDaysAsIntBit();
        // With CommonAlarmStrategy, onResult runs at once on this thread with a failure, so save
        // shows the failure toast.
        this.strategy.setWeekDays(newWeekDays, new ObjectPanelCallback<JcpResult>() {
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
                if (!response.isSuccess()) {
                    AppLog.warn(TAG, "saveWeekDaysOnClick setAlarmWeekDays failed. response: " + response);
                    ToastHelper2.showToast(getString(R.string.setting_failed));
                    return;
                }

                // weekDays is updated even when the activity is not resumed, so it follows the
                // saved schedule, and only the success toast is skipped.
                weekDays = newWeekDays;
                if (!isResumed()) {
                    AppLog.error(TAG, "saveWeekDaysOnClick setAlarmWeekDays, activity is not resume");
                    return;
                }

                ToastHelper2.showToast(getString(R.string.setting_success));
            }
        });
    }

    /**
     * Alarm types accepted by start and createStrategy; TYPE_COMMON is also the default when no
     * type extra is present.
     */
    public static final int TYPE_COMMON = 0;
    public static final int TYPE_MOTION = 1;//移动侦测
    public static final int TYPE_HUMAN = 2; //人形侦测
    public static final int TYPE_AREA = 3;  //区域侦测
    public static final int TYPE_CROSS_BORDER = 4; //绊线
    /**
     * Maps each type to its strategy class. Any other value, e.g. 7 or -1, falls back to
     * CommonAlarmStrategy built with TYPE_COMMON, so getType then returns 0 rather than the value
     * passed.
     */
    private CommonAlarmStrategy createStrategy(int type) {
        if (TYPE_MOTION == type) {
            //移动侦测
            return new FirstAlarmStrategy(type);
        } else if (TYPE_HUMAN == type) {
            //人形侦测
            return new SecondAlarmStrategy(type);
        } else if (TYPE_AREA == type) {
            //区域侦测
            return new ThirdAlarmStrategy(type);
        } else if (TYPE_CROSS_BORDER == type) {
            //绊线
            return new FourthAlarmStrategy(type);
        } else {
            return new CommonAlarmStrategy(TYPE_COMMON);
        }
    }

    /**
     * Base class and fallback for unsupported types. Both methods answer at once with a failure
     * (code -1), so a load leaves the view unchanged and a save shows the failure toast. The
     * subclasses override both methods to go through alarmDevice.
     */
    private class CommonAlarmStrategy {
        /**
         * All-zero array returned as data by the failing fetch, separate from the activity's
         * weekDays field.
         */
        private final int[] weekDays = new int[7];
        private final int type;

        public CommonAlarmStrategy(int type) {
            this.type = type;
        }

        public final int getType() {
            return this.type;
        }

        public TypedPanelResponse<int[]> fetchWeekDays() {
            TypedPanelResponse<int[]> response = new TypedPanelResponse<>();
            response.setSuccess(false);
            response.setCode(-1);
            response.setMessage("CommonAlarmInterface is not implementation");
            // Data is set even though success is false; onNext checks isSuccess first and never
            // reads it.
            response.setData(weekDays);
            return response;
        }

        public void setWeekDays(int[] weekDays, ObjectPanelCallback<JcpResult> callback) {
            TypedPanelResponse<JcpResult> response = new TypedPanelResponse<>();
            response.setSuccess(false);
            response.setCode(-1);
            response.setMessage("CommonAlarmInterface is not implementation");
            // The callback is invoked synchronously on the caller's thread, before setWeekDays
            // returns.
            callback.onResult(response);
        }
    }

    /**
     * Strategy for TYPE_MOTION. It reads the schedule through getMdMbCfg and writes it with
     * setMdMbTimeStrategy.
     */
    private class FirstAlarmStrategy extends CommonAlarmStrategy {
        public FirstAlarmStrategy(int type) {
            super(type);
        }

        @Override
        public TypedPanelResponse<int[]> fetchWeekDays() {

            // Called on the io thread from loadTimeStrategy, and waits on this holder until
            // onResult fills it.
            BlockingResult<TypedPanelResponse<int[]>> result = new BlockingResult<>();

            alarmDevice.getMdMbCfg(new ObjectPanelCallback<BasicDetectConfig>() {
                @Override
                public Class<?> getType() {
                    return BasicDetectConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return false;
                }

                @Override
                public void onResult(TypedPanelResponse<BasicDetectConfig> response) {
                    TypedPanelResponse<int[]> retValue = new TypedPanelResponse<>();
                    // Starts from the device response's parse state, so the first failure branch
                    // passes that state on with no data.
                    retValue.copyParseStateFrom(response);
                    if (!response.isSuccess() || response.getData() == null) {
                        AppLog.warn(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. ");
                        result.setValue(retValue);
                        result.setReady(true);
                        result.signal();
                        return;
                    }

                    String weekDays = response.getData().getTimeStrategy();
                    // TextUtils.isEmpty is true for both null and "", so either one is reported as
                    // a parse failure.
                    if (TextUtils.isEmpty(weekDays)) {
                        AppLog.warn(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. timeStrategy is empty");
                        retValue.setParseSuccess(false);
                        retValue.setParseDataMessage("parse timeStrategy isEmpty.");
                        result.setValue(retValue);
                        result.setReady(true);
                        result.signal();
                        return;
                    }

                    // A null return from JcpUtils.parseWeekDays marks an unparsable string.
                    int[] intWeekDays = JcpUtils.parseWeekDays(weekDays);
                    if (null == intWeekDays) {
                        AppLog.warn(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. parse timeStrategy failed");
                        retValue.setParseSuccess(false);
                        retValue.setParseDataMessage("parse timeStrategy failed.");
                        result.setValue(retValue);
                        result.setReady(true);
                        result.signal();
                        return;
                    }

                    retValue.setData(intWeekDays);
                    retValue.setParseSuccess(true);
                    retValue.setParseDataMessage("success");
                    result.setValue(retValue);
                    // Every return path of onResult sets the value, marks it ready and signals, so
                    // the waiting fetch is released whatever the response.
                    result.setReady(true);
                    result.signal();
                }
            });

            // Skips the wait when the callback has already marked the result ready.
            if (!result.isReady()) {
                result.await();
            }

            return result.getValue();
        }

        @Override
        public void setWeekDays(int[] weekDays, ObjectPanelCallback<JcpResult> callback) {
            // Formats the view's int array with JcpUtils.formatWeekDays and passes the caller's
            // callback straight through, so saveWeekDays gets the device's reply directly.
            String timeStrategy = JcpUtils.formatWeekDays(weekDays);
            alarmDevice.setMdMbTimeStrategy(timeStrategy, callback);
        }
    }

    /**
     * Strategy for TYPE_HUMAN. It uses the same blocking read as FirstAlarmStrategy, through
     * getHumanDetectCfg and setHumanDetectTimeStrategy.
     */
    private class SecondAlarmStrategy extends CommonAlarmStrategy {
        public SecondAlarmStrategy(int type) {
            super(type);
        }

        @Override
        public TypedPanelResponse<int[]> fetchWeekDays() {
            BlockingResult<TypedPanelResponse<int[]>> result = new BlockingResult<>();

            // Same flow as FirstAlarmStrategy.fetchWeekDays, reading the time strategy from a
            // DetectConfig.
            alarmDevice.getHumanDetectCfg(new ObjectPanelCallback<DetectConfig>() {
                @Override
                public Class<?> getType() {
                    return DetectConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return false;
                }

                @Override
                public void onResult(TypedPanelResponse<DetectConfig> response) {
                    TypedPanelResponse<int[]> retValue = new TypedPanelResponse<>();
                    retValue.copyParseStateFrom(response);
                    if (!response.isSuccess() || response.getData() == null) {
                        AppLog.warn(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. ");
                        result.setValue(retValue);
                        result.setReady(true);
                        result.signal();
                        return;
                    }

                    String weekDays = response.getData().getTimeStrategy();
                    // A null or empty time strategy becomes a parse failure with no data.
                    if (TextUtils.isEmpty(weekDays)) {
                        AppLog.warn(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. timeStrategy is empty");
                        retValue.setParseSuccess(false);
                        retValue.setParseDataMessage("parse timeStrategy isEmpty.");
                        result.setValue(retValue);
                        result.setReady(true);
                        result.signal();
                        return;
                    }

                    int[] intWeekDays = JcpUtils.parseWeekDays(weekDays);
                    // An unparsable string also becomes a parse failure, which onNext ignores.
                    if (null == intWeekDays) {
                        AppLog.warn(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. parse timeStrategy failed");
                        retValue.setParseSuccess(false);
                        retValue.setParseDataMessage("parse timeStrategy failed.");
                        result.setValue(retValue);
                        result.setReady(true);
                        result.signal();
                        return;
                    }

                    retValue.setData(intWeekDays);
                    retValue.setParseSuccess(true);
                    retValue.setParseDataMessage("success");

                    result.setValue(retValue);
                    result.setReady(true);
                    result.signal();
                }
            });

            // Waits only when onResult has not yet marked the result ready.
            if (!result.isReady()) {
                result.await();
            }

            return result.getValue();
        }

        @Override
        public void setWeekDays(int[] weekDays, ObjectPanelCallback<JcpResult> callback) {
            String timeStrategy = JcpUtils.formatWeekDays(weekDays);
            // Formatting and callback handling match FirstAlarmStrategy.setWeekDays.
            alarmDevice.setHumanDetectTimeStrategy(timeStrategy, callback);
        }
    }

    /**
     * Strategy for TYPE_AREA. It uses the same blocking read, through getVgRectCfg and
     * setVgRectTimeStrategy.
     */
    private class ThirdAlarmStrategy extends CommonAlarmStrategy {
        public ThirdAlarmStrategy(int type) {
            super(type);
        }

        @Override
        public TypedPanelResponse<int[]> fetchWeekDays() {
            BlockingResult<TypedPanelResponse<int[]>> result = new BlockingResult<>();

            // Same flow as FirstAlarmStrategy.fetchWeekDays, reading the time strategy from a
            // MotionConfig.
            alarmDevice.getVgRectCfg(new ObjectPanelCallback<MotionConfig>() {
                @Override
                public Class<?> getType() {
                    return MotionConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return false;
                }

                @Override
                public void onResult(TypedPanelResponse<MotionConfig> response) {
                    TypedPanelResponse<int[]> retValue = new TypedPanelResponse<>();
                    retValue.copyParseStateFrom(response);
                    if (!response.isSuccess() || response.getData() == null) {
                        AppLog.warn(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. ");
                        result.setValue(retValue);
                        result.setReady(true);
                        result.signal();
                        return;
                    }

                    String weekDays = response.getData().getTimeStrategy();
                    // A null or empty time strategy becomes a parse failure with no data.
                    if (TextUtils.isEmpty(weekDays)) {
                        AppLog.warn(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. timeStrategy is empty");
                        retValue.setParseSuccess(false);
                        retValue.setParseDataMessage("parse timeStrategy isEmpty.");
                        result.setValue(retValue);
                        result.setReady(true);
                        result.signal();
                        return;
                    }

                    int[] intWeekDays = JcpUtils.parseWeekDays(weekDays);
                    if (null == intWeekDays) {
                        AppLog.warn(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. parse timeStrategy failed");
                        retValue.setParseSuccess(false);
                        retValue.setParseDataMessage("parse timeStrategy failed.");
                        result.setValue(retValue);
                        result.setReady(true);
                        result.signal();
                        return;
                    }

                    retValue.setData(intWeekDays);
                    retValue.setParseSuccess(true);
                    retValue.setParseDataMessage("success");

                    result.setValue(retValue);
                    result.setReady(true);
                    result.signal();
                }
            });

            // Waits only when onResult has not yet marked the result ready.
            if (!result.isReady()) {
                result.await();
            }

            return result.getValue();
        }

        @Override
        public void setWeekDays(int[] weekDays, ObjectPanelCallback<JcpResult> callback) {
            String timeStrategy = JcpUtils.formatWeekDays(weekDays);
            // Formatting and callback handling match FirstAlarmStrategy.setWeekDays.
            alarmDevice.setVgRectTimeStrategy(timeStrategy, callback);
        }
    }

    /**
     * Strategy for TYPE_CROSS_BORDER. It uses the same blocking read, through getVgLineCfg and
     * setVgLineTimeStrategy.
     */
    private class FourthAlarmStrategy extends CommonAlarmStrategy {
        public FourthAlarmStrategy(int type) {
            super(type);
        }

        @Override
        public TypedPanelResponse<int[]> fetchWeekDays() {
            BlockingResult<TypedPanelResponse<int[]>> result = new BlockingResult<>();

            // Same flow as FirstAlarmStrategy.fetchWeekDays, reading the time strategy from a
            // MotionAreaConfig.
            alarmDevice.getVgLineCfg(new ObjectPanelCallback<MotionAreaConfig>() {
                @Override
                public Class<?> getType() {
                    return MotionAreaConfig.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return false;
                }

                @Override
                public void onResult(TypedPanelResponse<MotionAreaConfig> response) {
                    TypedPanelResponse<int[]> retValue = new TypedPanelResponse<>();
                    retValue.copyParseStateFrom(response);
                    if (!response.isSuccess() || response.getData() == null) {
                        AppLog.warn(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. ");
                        result.setValue(retValue);
                        result.setReady(true);
                        result.signal();
                        return;
                    }

                    String weekDays = response.getData().getTimeStrategy();
                    if (TextUtils.isEmpty(weekDays)) {
                        AppLog.warn(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. timeStrategy is empty");
                        retValue.setParseSuccess(false);
                        retValue.setParseDataMessage("parse timeStrategy isEmpty.");
                        result.setValue(retValue);
                        result.setReady(true);
                        result.signal();
                        return;
                    }

                    int[] intWeekDays = JcpUtils.parseWeekDays(weekDays);
                    // An unparsable string becomes a parse failure, so the view keeps its current
                    // schedule.
                    if (null == intWeekDays) {
                        AppLog.warn(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. parse timeStrategy failed");
                        retValue.setParseSuccess(false);
                        retValue.setParseDataMessage("parse timeStrategy failed.");
                        result.setValue(retValue);
                        result.setReady(true);
                        result.signal();
                        return;
                    }

                    retValue.setData(intWeekDays);
                    retValue.setParseSuccess(true);
                    retValue.setParseDataMessage("success");

                    result.setValue(retValue);
                    result.setReady(true);
                    result.signal();
                }
            });

            // Waits only when onResult has not yet marked the result ready.
            if (!result.isReady()) {
                result.await();
            }

            return result.getValue();
        }

        @Override
        public void setWeekDays(int[] weekDays, ObjectPanelCallback<JcpResult> callback) {
            String timeStrategy = JcpUtils.formatWeekDays(weekDays);
            // Formatting and callback handling match FirstAlarmStrategy.setWeekDays.
            alarmDevice.setVgLineTimeStrategy(timeStrategy, callback);
        }
    }

}
