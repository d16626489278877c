/*
 * Base class for the LAN camera setting screens: it holds the OnvifDevice they work on and runs
 * device commands in the background. When the activity is recreated, the device comes from the
 * saved instance state. Otherwise it is taken from TimedObjectCache using the extra_data_key that
 * each screen's start method puts in the intent. onCreate must run before onPrepare so that a
 * restored device is used. Both request helpers send a command with OnvifUtils.callSkySystemData
 * on an io thread, parse the JSON reply with Gson and pass the result to the caller's consumers on
 * the main thread, registering the subscription with addDisposable.
 */
package com.zennetra.picamera.onvif.setting;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.TimedObjectCache;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

public abstract class OnvifBaseActivity extends BaseActivity {

    /**
     * Shared with every subclass; null until it is restored in onCreate or taken from the cache in
     * onPrepare.
     */
    protected OnvifDevice onvifDevice;

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // A device restored from saved state takes priority, so the cache is not read again.
        if (onvifDevice != null) {
            AppLog.error(tag, "getData, onvifDevice not empty");
            return;
        }
        if (getIntent() != null) {
            String extraKey = getIntent().getStringExtra("extra_data_key");
            // The cast assumes that the cache entry stored under this key is an OnvifDevice.
            onvifDevice = (OnvifDevice) TimedObjectCache.getInstance().pop(extraKey);
            AppLog.debug(tag, "getData:" + onvifDevice);
        }
    }

    public void requestBooleanResult(OnvifDevice device, String request, Consumer<Boolean> success,
                                     Consumer<? super Throwable> error) {
        addDisposable(Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                // A reply that Gson parses to null, or whose isSuccess is false, gives false;
                // exceptions from the call or the parse go to error instead.
                Boolean result = false;
                String response = OnvifUtils.callSkySystemData(device, request);
                BaseResponse baseResponse = new Gson().fromJson(response, BaseResponse.class);
                if (baseResponse != null && baseResponse.isSuccess()) {
                    result = true;
                }
                emitter.onSuccess(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success, error));
    }

    public <T extends BaseResponse> void requestResult(OnvifDevice device, String request, Class<T> t,
                                                       Consumer<T> success, Consumer<? super Throwable> error) {
        // Fails at once on the calling thread, before any work is scheduled.
        Objects.requireNonNull(device, "Onvif Device is null");
        addDisposable(Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(SingleEmitter<T> emitter) throws Exception {
                String response = OnvifUtils.callSkySystemData(device, request);
                T result = new Gson().fromJson(response, t);
                // RxJava 2 does not accept null here, so a reply that parses to null reaches error
                // rather than success.
                emitter.onSuccess(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success, error));
    }

    private static final String STATE_ONVIF_DEVICE_KEY = "stateOnvifDevice";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(tag, "onCreate restore savedInstanceState:" + savedInstanceState);
        if (savedInstanceState != null) {
            onvifDevice = (OnvifDevice) savedInstanceState.get(STATE_ONVIF_DEVICE_KEY);
            AppLog.debug(tag, "onvifDevice:" + onvifDevice);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved so that a recreated activity can restore the device in onCreate without the cache
        // key.
        outState.putParcelable(STATE_ONVIF_DEVICE_KEY, onvifDevice);
        super.onSaveInstanceState(outState);
        AppLog.debug(tag, "onSaveInstanceState:" + outState);
    }
}
