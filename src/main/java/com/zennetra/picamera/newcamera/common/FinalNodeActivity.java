/*
 * Abstract base for the last setup step. It binds a device that is already on the network, either
 * by token once local discovery finds it or by polling a time-window bind request. Results go to
 * overridable hooks such as onBindSuccess, onBindFailed, onTimeout, onCountdownTick and
 * onTargetDeviceFound. A WeakHandler drives a one-second countdown, an overall timeout and the
 * polling retries, and all of them are dropped in onStop. A lock-guarded bindingInProgress flag
 * makes time-window polling wait while a token bind is outstanding. On a 200 reply with
 * CommonUtils.isEnabled() true, the device list is reloaded before success is reported. Subclasses
 * must set setupInfo before binding or discovery.
 */
package com.zennetra.picamera.newcamera.common;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.IdRes;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bind.BindTokenRequest;
import com.zennetra.picamera.bind.TimeWindowBindRequest;
import com.zennetra.picamera.discovery.DiscoveryTypes;
import com.zennetra.picamera.home.tabcamera.DeviceLoader;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.view.LoadingView;

import java.util.EnumSet;
import java.util.List;

public abstract class FinalNodeActivity extends BaseActivity implements WeakHandler.MessageListener {
    private static final String TAG = "FinalNodeActivity";
    protected LoadingView loadingView;
    /**
     * Delivers timeout, countdown and retry messages to handleMessage, and runs the success
     * runnables posted by loadDeviceList.
     */
    protected WeakHandler handler = new WeakHandler(this);
    protected SetupInfo setupInfo;

    public static final int MSG_TIMEOUT = 1001;
    public static final int MSG_COUNTDOWN = 1002;
    public static final int MSG_RESERVED = 1003;
    public static final int MSG_RETRY = 1004;
    /**
     * Serves both as the time-window request timeout and as the retry delay after a timeout or a
     * non-200 reply.
     */
    public static final int REQUEST_TIMEOUT_MS = 5000;
    public static final int ERROR_UNKNOWN = 603;
    public static final int ERROR_DEFAULT = 101609;
    /**
     * These defaults reach onTimeout unless a non-200 time-window reply has replaced them with its
     * own code and message.
     */
    private int errorCode = ERROR_DEFAULT;
    private String errorMsg = "GET_LOCAL_TIMEOUT";

    private int countdown;
    private final Object lock = new Object();
    /**
     * Set by bindDevice and cleared in each of its callbacks; startBindByTimeWindow checks it
     * under lock to defer polling.
     */
    private boolean bindingInProgress = false;

    @Override
    protected void setupTitleBar(@IdRes int layoutResID) {
        super.setupTitleBar(layoutResID);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive while the activity is not started are dropped. For MSG_COUNTDOWN
        // this also ends the per-second chain, since the next tick is not re-posted.
        if (!isStarted()) {
            return;
        }
        switch (msg.what) {
            case MSG_TIMEOUT:
                onTimeout(errorCode,errorMsg);
                break;
            case MSG_COUNTDOWN:
                // Post-decrement: the hook receives the current value, then the field drops by
                // one. MSG_TIMEOUT does not remove the chain, so ticks continue below zero until
                // onStop or a non-started activity stops them.
                onCountdownTick(countdown--);
                handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                break;
            case MSG_RETRY:
                startBindByTimeWindow();
                break;
            default:
                AppLog.warn(TAG, "handleMessage un handle what: " + msg.what);
        }
    }

    protected void onTimeout(int errorCode,String errorMsg) {
    }

    protected void onCountdownTick(int countdown) {
    }

    /**
     * Replaces any pending timeout and countdown, and the first tick is sent at once. The count is
     * whole seconds by integer division: 30000 ms gives ticks 30, 29, and so on, while 2500 ms
     * starts at 2.
     */
    public void startCountdown(int timeoutMs) {
        handler.removeMessages(MSG_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeoutMs);

        countdown = timeoutMs / 1000;
        handler.removeMessages(MSG_COUNTDOWN);
        handler.sendEmptyMessage(MSG_COUNTDOWN);
    }

    /**
     * Uses the token from the discovered device and the productKey and deviceName from setupInfo.
     * While the flag is set, time-window polls are pushed back by one second each.
     */
    public void bindDevice(DeviceInfo scannedDevice) {
        synchronized (lock) {
            bindingInProgress = true;
        }

        RequestSender<BindTokenRequest, String> sender = new RequestSender<>();
        BindTokenRequest request = new BindTokenRequest();
        request.setProductKey(setupInfo.getProductKey());
        request.setDeviceName(setupInfo.getDeviceName());
        request.setToken(scannedDevice.token);
        sender.setRequestInfo(request).send(new RequestCallback<BindTokenRequest, String>() {
            @Override
            public Class<String> getDataType() {
                return String.class;
            }

            @Override
            public void onTimeout(ApiRequest<BindTokenRequest> request) {
                // A timeout only clears the flag and calls no hook, so subclasses hear nothing
                // from this path.
                bindingInProgress = false;
            }

            @Override
            public void onFailure(ApiRequest<BindTokenRequest> request, Exception ex) {
                // A transport failure is reported through onBindError as ERROR_UNKNOWN with
                // "UNKNOWN_ERROR".
                onBindError();
                bindingInProgress = false;
            }

            @Override
            public void onResponse(ApiRequest<BindTokenRequest> request, IoTResult<String> result) {
                if (result.getCode() == 200) {
                    if (CommonUtils.isEnabled()){
                        loadDeviceList(result.getData());
                    }else{
                        onBindSuccess(result.getData());
                    }
                } else {
                    // Any code other than 200 goes straight to onBindFailed; unlike time-window
                    // polling, there is no retry.
                    onBindFailed(result.getCode(), result.getLocalizedMsg());
                }
                bindingInProgress = false;
            }

            @Override
            public boolean runOnUiThread() {
                // Returns false here, unlike the time-window callback, which returns true.
                return false;
            }
        });
    }

    protected void onBindSuccess(String data) {
    }

    protected void onBindFailed(int code, String msg) {

    }

    protected void onBindError(){
        onBindFailed(ERROR_UNKNOWN,"UNKNOWN_ERROR");
    }

    /**
     * Reloads the device list, then reports the bind success whether loading succeeded or not.
     */
    private void loadDeviceList(String data){
        // The data string is captured and handed to onBindSuccess through handler.post in both
        // outcomes, so the hook runs on the handler's thread either way; onCacheLoaded does
        // nothing.
        DeviceLoader.getInstance().loadDevices(new DeviceLoader.DeviceLoadCallback() {
            @Override
            public void onCacheLoaded() {
            }

            @Override
            public void onSuccess() {
                AppLog.error(TAG, "requestDeviceList, onLoadedSuccess");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onBindSuccess(data);
                    }
                });
            }

            @Override
            public void onFailure() {
                AppLog.warn(TAG, "requestDeviceList, onLoadedFailure");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onBindSuccess(data);
                    }
                });
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the timeout, countdown, retry messages and any posted runnables, so polling and
        // the countdown stop and must be started again after a restart.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Always passes ERROR_UNKNOWN and the timeout string, whatever errorCode and errorMsg polling
     * has recorded.
     */
    protected void gotoBindingFailed() {
        AppLog.debug(TAG, "gotoBindingFailed: " + setupInfo);
        BindFailedActivity.start(this, setupInfo, ERROR_UNKNOWN, getString(R.string.timeout));
        finish();
    }

    protected void onTargetDeviceFound(DeviceInfo scannedDevice) {
    }

    public int getCountdown() {
        return countdown;
    }

    /**
     * Polls until a 200 reply or SetupErrorCodes.ERROR_OWNER_QUERY arrives, or until onStop clears
     * the handler. Each cycle is re-entered through MSG_RETRY in handleMessage.
     */
    public void startBindByTimeWindow() {
        AppLog.debug(TAG, "startBindByTimeWindow: ");
        synchronized (lock) {
            // While a token bind is outstanding, no request is sent and the check repeats one
            // second later.
            if (bindingInProgress) {
                handler.sendEmptyMessageDelayed(MSG_RETRY, 1000);
                return;
            }
        }

        String productKey = setupInfo.getProductKey();
        String deviceName = setupInfo.getDeviceName();
        RequestSender<TimeWindowBindRequest, String> sender = new RequestSender<>();
        TimeWindowBindRequest request = new TimeWindowBindRequest();
        request.setProductKey(productKey);
        request.setDeviceName(deviceName);
        sender.setRequestInfo(request).setTimeout(REQUEST_TIMEOUT_MS).send(new RequestCallback<TimeWindowBindRequest, String>() {
            @Override
            public Class<String> getDataType() {
                return String.class;
            }

            @Override
            public void onTimeout(ApiRequest<TimeWindowBindRequest> request) {
                // With no reply within REQUEST_TIMEOUT_MS (5000 ms), the retry is queued another
                // REQUEST_TIMEOUT_MS later, so polling continues.
                handler.sendEmptyMessageDelayed(MSG_RETRY, REQUEST_TIMEOUT_MS);
            }

            @Override
            public void onFailure(ApiRequest<TimeWindowBindRequest> request, Exception ex) {
                // A transport failure retries after one second, sooner than the REQUEST_TIMEOUT_MS
                // delay used after a timeout or a non-200 code.
                handler.sendEmptyMessageDelayed(MSG_RETRY, 1000);
            }

            @Override
            public void onResponse(ApiRequest<TimeWindowBindRequest> request, IoTResult<String> result) {
                if (result.getCode() == 200) {
                    if (CommonUtils.isEnabled()){
                        loadDeviceList(result.getData());
                    }else{
                        onBindSuccess(result.getData());
                    }
                    // Success queues no further retry.
                    return;
                } else {
                    // This code stops polling and is passed to onBindFailed at once, without
                    // updating errorCode or errorMsg.
                    if(result.getCode() == SetupErrorCodes.ERROR_OWNER_QUERY){
                        onBindFailed(result.getCode(), result.getLocalizedMsg());
                        return;
                    }

                    // Other codes are recorded for a later onTimeout, and polling continues after
                    // REQUEST_TIMEOUT_MS.
                    errorCode = result.getCode();
                    errorMsg = result.getLocalizedMsg();
                }
                handler.sendEmptyMessageDelayed(MSG_RETRY, REQUEST_TIMEOUT_MS);
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void startDiscoveryDevice() {
        // Stays 0 below Android S, so discovery always starts there; on S and later it starts only
        // when PermissionUtils returns 0.
        int permission = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permission = PermissionUtils.requestPermission(this, Manifest.permission.BLUETOOTH_SCAN);
            AppLog.error(TAG, "startDiscoveryDevice requestCode:" + permission);
        }

        AppLog.error(TAG, "startDiscoveryDevice:" + permission);
        if (permission == 0) {
            EnumSet<DiscoveryType> discoveryTypes = DiscoveryTypes.defaultDiscoveryTypes();
            DeviceDiscoveryListener deviceDiscoveryListener = new DeviceDiscoveryListener();
            LocalDeviceMgr.getInstance().startDiscovery(this, discoveryTypes, null, deviceDiscoveryListener);
        }
    }

    protected void stopDiscoveryDevice() {
        // Stops local discovery, then clears the disposables container that the base class
        // provides.
        LocalDeviceMgr.getInstance().stopDiscovery();
        disposables.clear();
    }

    /**
     * An inner class, so it reads the activity's current setupInfo at each callback.
     */
    class DeviceDiscoveryListener implements IDeviceDiscoveryListener {

        @Override
        public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> list) {
            AppLog.debug(TAG, "onDeviceFound: " + JSON.toJSONString(list));
            for (DeviceInfo scannedDevice : list) {
                // Only devices matching both the deviceName and the productKey of setupInfo are
                // forwarded. Each match in each callback calls onTargetDeviceFound, so it can fire more
                // than once for the same device.
                if (TextUtils.equals(scannedDevice.deviceName, setupInfo.getDeviceName())
                        && TextUtils.equals(scannedDevice.productKey, setupInfo.getProductKey())) {
                    onTargetDeviceFound(scannedDevice);
                }
            }
        }

    }
}
