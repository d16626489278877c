/*
 * Polls one camera's properties until the timestamp of a chosen detection property moves past a
 * baseline. The constructor reads that baseline from the camera's cached status. start then asks
 * the device for fresh properties once a second, up to pollCount times, and writes each reply back
 * into the cached camera. A poll succeeds when its timestamp is newer than the baseline, and the
 * last poll is forced to succeed. Results reach the RefreshListener on the Android main thread;
 * the subscription is disposed on the first success, and stop cancels it early.
 */
package com.zennetra.picamera.utils;

import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.sky.clientcommon.AppLog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RefreshPropertyTask {
    /**
     * Property types read by readPropertyTime: 2 motion, 3 human, 4 VgRect, 5 VgLine and 6
     * occlusion detection; any other value is logged and reads as 0.
     */
    public final static int TYPE_CODE_2 = 2;
    public final static int TYPE_CODE_3 = 3;
    public final static int TYPE_CODE_4 = 4;
    public final static int TYPE_CODE_5 = 5;
    public final static int TYPE_CODE_6 = 6;
    private static final String TAG = "RefreshPropertyTask";
    /**
     * Number of polls, and also the tick value that is forced to report success.
     */
    private int pollCount = 3;

    /**
     * Null until start is first called; start and stop check it to tell whether polling is
     * running.
     */
    private Disposable disposable;
    private String aliIotId;
    /**
     * The timestamp a polled value must exceed; it is set only in the constructor, so a later
     * start compares against the same baseline.
     */
    private long baselineTime;
    private int propertyType;
    private CameraInfo cameraInfo;
    private BaseIotDevice cameraDevice;
    private RefreshListener listener;

    public RefreshPropertyTask(String aliIotId, int propertyType, RefreshListener listener) {
        this.aliIotId = aliIotId;
        this.propertyType = propertyType;
        // The camera is looked up here only to compute the baseline; each poll looks it up again,
        // so a camera that disappears later is handled tick by tick.
        cameraInfo = App.getInstance().getAppState().getCameraById(aliIotId);
        cameraDevice = cameraInfo != null ? DeviceFactory.createDevice(cameraInfo) : null;
        this.listener = listener;
        updateBaseline();
    }

    private long readPropertyTime(DeviceProperties properties) {
        // A null status, like an unknown type, yields 0, and then any positive polled timestamp
        // counts as newer than the baseline.
        if (properties == null) return 0;

        long time = 0;
        switch (propertyType) {
            case TYPE_CODE_2:
                time = properties.getMotionDetect().getTimestamp();
                break;
            case TYPE_CODE_3:
                time = properties.getHumanDetect().getTimestamp();
                break;
            case TYPE_CODE_4:
                time = properties.getVgRectDetect().getTimestamp();
                break;
            case TYPE_CODE_5:
                time = properties.getVgLineDetect().getTimestamp();
                break;
            case TYPE_CODE_6:
                time = properties.getOcclusionDetect().getTimestamp();
                break;
            default:
                AppLog.info(TAG, "unknown type:" + propertyType);
                break;
        }

        return  time;
    }

    private void updateBaseline() {
        if (cameraInfo != null) {
            // The cached status is cast to DeviceProperties, so a status of another type makes the
            // constructor throw ClassCastException.
            baselineTime = readPropertyTime((DeviceProperties)cameraInfo.getDeviceStatus());
        } else {
            // With no cached camera, the baseline is the current wall-clock time in milliseconds.
            baselineTime = System.currentTimeMillis();
        }
    }

    public void stop() {
        // Disposing drops the remaining ticks; if polling was never started or is already
        // disposed, nothing happens.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void start() {
        // A start while polling is running is ignored with a warning; once polling has stopped or
        // finished, start can run it again.
        if (disposable != null && !disposable.isDisposed()) {
            AppLog.warn(TAG, "task is running");
            return;
        }


        // Emits ticks 1 to pollCount, the first after one second and then one per second; with
        // pollCount 3 that is ticks 1, 2 and 3 at 1 s, 2 s and 3 s.
        disposable = io.reactivex.Observable.intervalRange(1, pollCount, 1L, 1L, TimeUnit.SECONDS)
                .flatMap(new Function<Long, ObservableSource<Boolean>> () {
                    @Override
                    public ObservableSource<Boolean> apply(Long tick) throws Exception {
                        AppLog.debug(TAG, "RefreshTask flatMap:" + tick);
                        // the last tick always reports success so the listener gets finished
                        boolean succ = (tick == pollCount ? true : false);
                        // A missing camera or device does not fail the stream: that tick just
                        // reports false, or true on the last tick.
                        CameraInfo cam = App.getInstance().getAppState().getCameraById(aliIotId);
                        if (cam == null) {
                            AppLog.info(TAG, "getCameraInfoByAliIotId return null:" + aliIotId);
                            return Observable.just(succ);
                        }

                        BaseIotDevice cameraDevice = DeviceFactory.createDevice(cam);
                        if (cameraDevice == null) {
                            AppLog.info(TAG, "createIOTDevice return null:" + aliIotId);
                            return Observable.just(succ);
                        }

                        // This blocking call runs before observeOn, so it stays off the main
                        // thread; an exception from it, or from the cast below, ends the stream
                        // and reaches the error consumer.
                        BasePropertyValue value = cameraDevice.getPropertiesSync();

                        if (value != null) {
                            // The fresh value replaces the cached status even when its timestamp
                            // has not advanced, so the cached camera always holds the latest
                            // polled value.
                            cam.setDeviceStatus(value);
                            // The comparison is strict: with a baseline of 1000, a poll that reads
                            // 1000 stays false and one that reads 1005 becomes true.
                            if (readPropertyTime((DeviceProperties)value) > baselineTime) {
                                succ = true;
                            }
                        }

                        return Observable.just(succ);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        // Runs on the main thread and disposes before notifying the listener; with
                        // pollCount 3 and no change on the device, the listener sees false, false,
                        // true and then onFinish.
                        if (isSuccess) {
                            stop();
                        }

                        // A null listener is allowed: polling still runs and still stops on
                        // success.
                        if (listener == null) return;

                        listener.onResult(isSuccess);
                        if (isSuccess) {
                            listener.onFinish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (listener == null) return;
                        // The error arrives as the throwable's toString text, and onFinish is not
                        // called after it.
                        listener.onError(throwable.toString());
                    }
                });
    }

    /**
     * Callbacks arrive on the Android main thread; a successful result is always followed by
     * onFinish, while onError ends polling without it.
     */
    public interface RefreshListener {
        void onResult(boolean isSuccess);
        void onError(String message);
        void onFinish();
    }
}
