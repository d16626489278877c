/*
 * Polls a camera up to four times, 1.2 seconds apart, to see whether the custom alarm sound of a
 * given type and index now carries the expected name, and reports each poll to a listener on the
 * Android main thread. The constructor resolves the camera once and builds a device from it. Each
 * tick of the stream started by start() fetches the device properties synchronously, writes them
 * into the camera's status and compares names. The stream ends on the first match or on the fourth
 * tick, and dispose() stops it early.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.alarm.AlarmVoiceSource;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.devicesetting.sky.enhance.EnhanceSettingAlarmSoundActivity;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.device.DeviceFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class AlarmSoundRefreshTask {
    private static final String TAG = "RefreshCustomAlarmSoundTask";
    /**
     * Sets both how many ticks intervalRange emits and the value the final-tick check compares
     * against, so changing it moves the end condition too.
     */
    private final int maxAttempts = 4;
    private String aliIotId;
    private int soundType;
    private String expectedSoundName;
    private int soundIndex = -1;
    private CameraInfo cameraInfo;
    private BaseIotDevice device;
    private Disposable subscription;
    private AlarmSoundRefreshListener listener;

    /**
     * The camera is looked up only here, so if it is absent at construction, device stays null and
     * every tick just logs until the fourth tick ends the task.
     */
    public AlarmSoundRefreshTask(String aliIotId, int soundType, String expectedSoundName, int soundIndex, AlarmSoundRefreshListener listener) {
        this.aliIotId = aliIotId;
        this.soundType = soundType;
        this.expectedSoundName = expectedSoundName;
        this.soundIndex = soundIndex;
        this.cameraInfo = App.getInstance().getAppState().getCameraById(aliIotId);
        if (this.cameraInfo != null) {
            device = DeviceFactory.createDevice(this.cameraInfo);
        }
        this.listener = listener;
    }

    /**
     * Returns "" when the properties or their custom voice list are missing, or when no source's
     * type equals the code built from soundType and soundIndex. Otherwise it returns the name of
     * the first matching source.
     */
    private String findMatchingSoundName(DeviceProperties deviceProperties) {
        String ret = "";
        if (deviceProperties == null || deviceProperties.getCustomedVoice() == null) {
            return ret;
        }
        AlarmVoiceSource[] sources = deviceProperties.getCustomedVoice().getValue();
        String type = EnhanceSettingAlarmSoundActivity.getSoundTypeCode(soundType, soundIndex);
        for (AlarmVoiceSource src : sources) {
            if (TextUtils.equals(src.getType(), type)) {
                ret = src.getName();
                break;
            }
        }
        return ret;
    }

    /**
     * Does nothing when no run has started or the run is already disposed, so it can be called
     * both from the result consumer and by the owner.
     */
    public void dispose() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    public void start() {
        // A disposed earlier run lets start() begin again with a fresh tick counter. A live run is
        // left alone.
        if (subscription != null && !subscription.isDisposed()) {
            AppLog.warn(TAG, "task is running");
            return;
        }

        // Emits 1, 2, 3 and 4 at 1.2, 2.4, 3.6 and 4.8 seconds after subscription. Each value is
        // the attempt number checked below.
        subscription = Observable.intervalRange(1, maxAttempts, 1200, 1200, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Long, ObservableSource<RefreshResult>>() {
                    @Override
                    public ObservableSource<RefreshResult> apply(final Long attempt) throws Exception {
                        AppLog.error(TAG, "RefreshTask flatMap:" + attempt);
                        RefreshResult result = new RefreshResult();
                        // The camera is re-read on every tick so its status is updated on the
                        // current object, while the device built in the constructor is reused.
                        CameraInfo cameraInfoTemp = App.getInstance().getAppState().getCameraById(aliIotId);
                        if (cameraInfoTemp == null) {
                            AppLog.info(TAG, "getCameraInfoByAliIotId return null:" + aliIotId);
                        } else if (device != null) {
                            // Blocks the thread delivering the tick until properties return, which
                            // is why results are moved to the main thread before the listener sees
                            // them.
                            BasePropertyValue propertyValue = device.getPropertiesSync();
                            if (propertyValue != null) {
                                // The status is stored before the comparison, so the camera is
                                // refreshed even when the name does not match yet.
                                cameraInfoTemp.setDeviceStatus(propertyValue);
                                String curName = findMatchingSoundName((DeviceProperties) propertyValue);
                                if (TextUtils.equals(curName, expectedSoundName)) {
                                    // A match also sets done, so the stream stops early. For
                                    // example, a match on tick 2 means ticks 3 and 4 are never
                                    // delivered.
                                    result.setChanged(true);
                                    result.setDone(true);
                                }
                            }
                        } else {
                            AppLog.info(TAG, "createIOTDevice return null:" + aliIotId);
                        }
                        // attempt is unboxed and compared by value. The last tick always ends the
                        // task, whether or not the name matched.
                        if (attempt == maxAttempts) {
                            result.setDone(true);
                        }
                        // Yields exactly one result per tick. An exception thrown above goes to
                        // the error consumer instead and ends the stream.
                        return Observable.just(result);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RefreshResult>() {
                    @Override
                    public void accept(RefreshResult result) throws Exception {
                        // Disposing before notifying lets a listener call start() from onDone
                        // without hitting the "task is running" guard.
                        if (result.isDone()) {
                            dispose();
                        }
                        if (listener != null) {
                            // onChanged fires on every tick, and onDone only on the final one. A
                            // match on tick 2 gives onChanged(false), onChanged(true),
                            // onDone(true). No match gives four onChanged(false) calls, then
                            // onDone(false).
                            listener.onChanged(result.isChanged());
                            if (result.isDone()) {
                                listener.onDone(result.isChanged());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure onDone is never called; the stream has already terminated.
                        if (listener != null) {
                            listener.onError(throwable.toString());
                        }
                    }
                });
    }

    /**
     * Every callback is invoked on the Android main thread, because observeOn moves results there.
     */
    public interface AlarmSoundRefreshListener {
        void onChanged(boolean isChanged);

        void onDone(boolean isChanged);

        void onError(String error);
    }

    /**
     * Both flags start false. A tick that neither matches nor is the last reports unchanged and
     * not done.
     */
    public class RefreshResult {
        private boolean done;
        private boolean changed;

        public boolean isDone() {
            return done;
        }

        public boolean isChanged() {
            return changed;
        }

        public void setDone(boolean done) {
            this.done = done;
        }

        public void setChanged(boolean changed) {
            this.changed = changed;
        }
    }
}
