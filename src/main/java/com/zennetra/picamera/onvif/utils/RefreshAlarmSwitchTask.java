/*
 * Polls the camera's setting service for the current enable value of one detector and reports
 * whether it has come to match switchValue. start() cancels any earlier poll and then emits three
 * ticks one second apart. On each tick, readEnable sends a get command through
 * OnvifUtils.callSkySystemData and parses the reply with Gson. The first match ends the poll
 * early. The last result reaches the listener on the main thread. disposable is the only state
 * that start() and cancel() share.
 */
package com.zennetra.picamera.onvif.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.onvif.bean.OnvifDevice;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

/**
 * After an alarm switch was written, polls the LAN camera (once a second, POLL_COUNT times) until
 * the detector of refreshType (2 motion, 3 human, 4 area, 5 cross line, 6 occlusion) reports the
 * written enable value. onResult tells whether it did; onFinish follows; onError on a failure.
 */
public class RefreshAlarmSwitchTask {
    private static final String TAG = "RefreshAlarmSwitchTask";
    /**
     * With ticks at 1 s, 2 s and 3 s, a run gives its answer about three seconds after start() at
     * most.
     */
    private static final int POLL_COUNT = 3;

    private final OnvifDevice device;
    private final int switchValue;
    private final int refreshType;
    private final RefreshListener listener;
    /**
     * Null until the first start(); replaced on each start().
     */
    private Disposable disposable;

    public RefreshAlarmSwitchTask(OnvifDevice device, int switchValue, int refreshType, RefreshListener listener) {
        this.device = device;
        this.switchValue = switchValue;
        this.refreshType = refreshType;
        this.listener = listener;
    }

    /** The detector's enable value now on the device, or -1 when it can't be read. */
    int readEnable() {
        String cmd;
        // The detector type picks the get command. Any type other than 2 to 6 skips the network
        // call and returns the -1 failure marker.
        switch (refreshType) {
            case 2: cmd = "SK_SETTING_GET_MOTIONDETECT"; break;
            case 3: cmd = "SK_SETTING_GET_HUMANDETECT"; break;
            case 4: cmd = "SK_SETTING_GET_VGRECTDETECT"; break;
            case 5: cmd = "SK_SETTING_GET_VGLINEDETECT"; break;
            case 6: cmd = "SK_SETTING_GET_OCCLUSION"; break;
            default: return -1;
        }
        JsonObject request = new JsonObject();
        request.addProperty("service_type", "setting");
        request.addProperty("ver", "1.0");
        request.addProperty("cmd_name", cmd);
        // callSkySystemData runs on the RxJava computation thread that intervalRange uses. A null
        // reply becomes -1. A reply that is not valid JSON makes Gson throw, and the stream then
        // ends in onError.
        String json = OnvifUtils.callSkySystemData(device, request.toString());
        EnableResponse resp = json == null ? null : new Gson().fromJson(json, EnableResponse.class);
        // -1 also comes back when the reply is not a success.
        return resp != null && resp.isSuccess() ? resp.enable : -1;
    }

    /** The part of every *DETECT / OCCLUSION reply this task reads. */
    static class EnableResponse extends BaseResponse {
        @SerializedName("enable")
        int enable = -1;
    }

    public void start() {
        // Disposes any poll still running, so calling start() twice never leaves two polls feeding
        // the listener.
        cancel();
        // The arguments are: start value 1, count POLL_COUNT, first delay 1 s, period 1 s.
        disposable = Observable.intervalRange(1, POLL_COUNT, 1L, 1L, TimeUnit.SECONDS)
                .map(new Function<Long, Boolean>() {
                    @Override
                    public Boolean apply(Long tick) {
                        return readEnable() == switchValue;
                    }
                })
                .takeUntil(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean matched) {
                        return matched;
                    }
                })
                .lastElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean matched) {
                        AppLog.debug(TAG, "refreshType:" + refreshType + " matched:" + matched);
                        listener.onResult(matched);
                        listener.onFinish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        listener.onError(throwable.toString());
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        listener.onFinish();
                    }
                });
    }

    /**
     * After dispose no tick fires and no listener method is called.
     */
    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public interface RefreshListener {
        void onResult(boolean result);

        void onError(String errorMsg);

        void onFinish();
    }
}
