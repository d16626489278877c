/*
 * Scans the local network for devices while the screen is in the foreground, lists those the app
 * does not already own, and binds one when it is tapped. onResume asks for BLUETOOTH_SCAN on
 * Android 12 and later, clears the list and starts LocalDeviceMgr discovery; onPause stops
 * discovery and clears the shared disposables. Each batch of found devices is filtered against the
 * app's device list, checked for duplicates against the adapter list, and appended with an insert
 * notification. The first arrival shrinks the scanner GIF and moves it up. A successful bind opens
 * the naming screen, after reloading the device list when CommonUtils.isEnabled() is true.
 */
package com.zennetra.picamera.newcamera;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.bumptech.glide.Glide;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.discovery.DiscoveryTypes;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.DeviceLoader;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;
import com.zennetra.picamera.bind.BindTokenRequest;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class DeviceScannerActivity extends BaseActivity implements DeviceScanCallback, View.OnClickListener {
    /**
     * Log tag shared by the activity and its discovery callbacks.
     */
    private static final String TAG = "DiscoveryDeviceActivity";

    /**
     * Package-private; the bind callbacks also post work onto its UI thread.
     */
    RecyclerView deviceList;
    private DeviceScannerAdapter adapter;
    private ImageView scannerIcon;

    /**
     * Starting width for the shrink animation, read from the icon just before each animation
     * starts.
     */
    private int scannerIconWidth;
    private int scannerIconHeight;

    /**
     * Shown for the length of a bind request and hidden on every outcome.
     */
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_device);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // clear rather than dispose, so the same container, also held by the adapter, can take new
        // subscriptions after the next resume.
        if (disposables != null) {
            disposables.clear();
        }
        // Discovery is started again in onResume, so it runs only while the screen is visible.
        LocalDeviceMgr.getInstance().stopDiscovery();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initViews2() {
        deviceList = findViewById(R.id.view_device_list);
        findViewById(R.id.view_complete).setOnClickListener(this);
        adapter = new DeviceScannerAdapter();
        deviceList.setAdapter(adapter);
        scannerIcon = findViewById(R.id.view_scanner);
        loadingView = findViewById(R.id.view_loading);
        loadingView.setHint(getString(R.string.on_binding));

        // Plays the animated scanner image while the scan runs.
        Glide.with(scannerIcon).asGif().load(R.drawable.add_equipment_scanner).into(scannerIcon);

        // Slows item insertion to 600 ms, so newly found devices visibly fly in.
        RecyclerView.ItemAnimator itemAnimator = new FlyAnimator();
        itemAnimator.setAddDuration(600);
        deviceList.setItemAnimator(itemAnimator);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        deviceList.setLayoutManager(layoutManager);
        // Moves focus to the touched view unless its id is the name edit or rename view. It
        // returns false, so the RecyclerView still scrolls and handles clicks.
        deviceList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int id = v.getId();
                if (id != R.id.view_device_name_edit && id != R.id.view_rename) {
                    //捕获焦点
                    v.requestFocus();
                }
                return false;
            }
        });
        adapter.setOnItemClickListener(new DeviceScannerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, DiscoveredDevice item) {
                // bind
                bindDevice(item);
            }
        });
        // The adapter passes the activity's inherited disposables on to every holder, so onPause
        // clears their subscriptions too.
        adapter.setDisposable(disposables);
    }

    /**
     * Sends the product key, device name and token from the discovered device to the bind-token
     * API. Every callback first hides the loading view.
     */
    private void bindDevice(DiscoveredDevice item) {

        loadingView.setVisibility(View.VISIBLE);

        RequestSender<BindTokenRequest, String> sender = new RequestSender<>();
        BindTokenRequest request = new BindTokenRequest();
        request.setProductKey(item.getProductKey());
        request.setDeviceName(item.getDeviceName());
        request.setToken(item.getToken());
        sender.setRequestInfo(request).send(new RequestCallback<BindTokenRequest, String>() {
            @Override
            public Class<String> getDataType() {
                return String.class;
            }

            @Override
            public void onTimeout(ApiRequest<BindTokenRequest> request) {
                //超时
                AppLog.debug(TAG, "onResponse: Timeout");
                loadingView.setVisibility(View.GONE);
                ToastHelper2.showToast(getString(R.string.request_timeout_please_check_your_network));
            }

            @Override
            public void onFailure(ApiRequest<BindTokenRequest> request, Exception e) {
                AppLog.debug(TAG, "onFailed: " + e.getMessage());
                loadingView.setVisibility(View.GONE);
                //绑定失败
                ToastHelper2.showToast(getString(R.string.hint_bind_failed, -1));
            }

            @Override
            public void onResponse(ApiRequest<BindTokenRequest> request, IoTResult<String> response) {
                loadingView.setVisibility(View.GONE);
                // Only code 200 counts as bound; its data string is passed on as the device name
                // for the naming screen.
                if (response.getCode() == 200) {
                    // When true, the device list is reloaded before the naming screen opens.
                    if (CommonUtils.isEnabled()) {
                        loadDeviceListAndName(response.getData());
                    } else {
                        NamedDeviceActivity.start(DeviceScannerActivity.this, response.getData());
                        finish();
                    }
                } else {
                    AppLog.debug(TAG, "onResponse: " + response.getMessage());
                    //绑定失败
                    ToastHelper2.showToast(getString(R.string.hint_bind_failed, response.getCode()));
                }
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }
        });
    }

    /**
     * A device counts as bound when both productKey and deviceName match an entry in the app
     * state. A null or empty list means nothing is bound, so every found device is shown.
     */
    private boolean isDeviceBound(DeviceInfo item) {
        List<CameraInfo> devices = App.getInstance().getAppState().getDevices();
        if (devices == null || devices.isEmpty()) {
            return false;
        }
        for (CameraInfo device : devices) {
            if (TextUtils.equals(item.productKey, device.getProductKey()) && TextUtils.equals(item.deviceName, device.getDeviceName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Success and failure both open the naming screen and close this one; only the log differs.
     * Both are posted through deviceList to reach the UI thread. A cache-only load does nothing.
     */
    private void loadDeviceListAndName(String deviceName) {
        // loadDeviceList
        DeviceLoader.getInstance().loadDevices(new DeviceLoader.DeviceLoadCallback() {

            @Override
            public void onCacheLoaded() {

            }

            @Override
            public void onSuccess() {
                // load success
                AppLog.error(TAG, "requestDeviceList, onLoadedSuccess");
                deviceList.post(() -> {
                    NamedDeviceActivity.start(DeviceScannerActivity.this, deviceName);
                    finish();
                });
            }

            @Override
            public void onFailure() {
                // load failure
                AppLog.warn(TAG, "requestDeviceList, onLoadedFailure");
                deviceList.post(() -> {
                    NamedDeviceActivity.start(DeviceScannerActivity.this, deviceName);
                    finish();
                });
            }
        });
    }

    @Override
    public void onDevicesFound(List<DiscoveredDevice> devices) {
    }

    @Override
    public void onDevicesChanged(List<DiscoveredDevice> devices) {
        AppLog.debug(TAG, "onFilterUnbindDeviceComplete: " + JSON.toJSONString(devices));
        List<DiscoveredDevice> adapterDevices = adapter.getDevices();
        int beforeCount = adapterDevices.size();
        int count = 0;
        for (DiscoveredDevice device : devices) {
            if (!adapterDevices.contains(device)) {
                adapterDevices.add(device);
                count++;
            }
        }
        if (null != adapterDevices && 1 == adapterDevices.size()) {
            scannerIconWidth = scannerIcon.getWidth();
            int small = getResources().getDimensionPixelOffset(R.dimen.lazydimen_206);
            ValueAnimator iconAnimator = ValueAnimator.ofFloat(0.5f, 0f);
            iconAnimator.setDuration(600);
            iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) scannerIcon.getLayoutParams();
                    // value runs from 0.5 to 0, so the size goes from the full width to small.
                    // Example: width 600 and small 206 give 206 + 394 × 2 × 0.25 = 403 at value
                    // 0.25. Height also uses the width, so the icon stays square, and the bias
                    // moves it from the centre to the top.
                    params.width = (int)(small + ((scannerIconWidth - small) * 2 * value));
                    params.height = (int)(small + ((scannerIconWidth - small) * 2 * value));
                    params.verticalBias = value;
                    scannerIcon.setLayoutParams(params);
                }
            });
            iconAnimator.start();
        }
        // Announces only the appended range; with count 0 nothing changes.
        adapter.notifyItemRangeInserted(beforeCount, count);
    }


    /**
     * Scan errors are only logged, not shown to the user.
     */
    @Override
    public void onScanError(String message) {
        AppLog.debug(TAG, "showToast: " + message);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.view_complete) {
            // The Done button goes straight to the home screen without binding.
            HomeActivity.startHome(this, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below Android 12 this stays 0, so discovery starts with no permission request.
        int requestCode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestCode = PermissionUtils.requestPermission(this,  Manifest.permission.BLUETOOTH_SCAN);
            AppLog.error(TAG, "startDiscoveryDevice requestCode:" + requestCode);
        }
        AppLog.error(TAG, "startDiscoveryDevice:" + requestCode);
        // A nonzero code from PermissionUtils skips discovery for this resume.
        if (requestCode != 0) {
            return;
        }
        EnumSet<DiscoveryType> discoveryTypes = DiscoveryTypes.defaultDiscoveryTypes();
        // Each resume starts from an empty list, so devices are found afresh after the screen
        // returns.
        adapter.getDevices().clear();
        adapter.notifyDataSetChanged();
        LocalDeviceMgr.getInstance().startDiscovery(this, discoveryTypes, null,
                new IDeviceDiscoveryListener() {
                    @Override
                    public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> list) {
                        AppLog.debug(TAG, "onDeviceFound: " + JSON.toJSONString(list));
                        List<DiscoveredDevice> devices = new ArrayList<>();
                        for (DeviceInfo item : list) {
                            if (!isDeviceBound(item)) {
                                devices.add(new DiscoveredDevice(item));
                            }
                        }
                        if (devices.isEmpty()) {
                            AppLog.error(TAG, "after filter binded device, found list is empty");
                            return;
                        }
                        List<DiscoveredDevice> adapterDevices = adapter.getDevices();
                        int beforeCount = adapterDevices.size();
                        int count = 0;
                        for (DiscoveredDevice device : devices) {
                            if (!adapterDevices.contains(device)) {
                                adapterDevices.add(device);
                                count++;
                            }
                        }
                        // Unlike onDevicesChanged, the shrink runs only when the list goes from
                        // empty to non-empty, so later batches leave the icon alone.
                        if (null != adapterDevices && 0 == beforeCount && count > 0) {
                            scannerIconWidth = scannerIcon.getWidth();
                            int small = getResources().getDimensionPixelOffset(R.dimen.lazydimen_206);
                            ValueAnimator iconAnimator = ValueAnimator.ofFloat(0.5f, 0f);
                            iconAnimator.setDuration(600);
                            iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float value = (float) animation.getAnimatedValue();
                                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) scannerIcon.getLayoutParams();
                                    params.width = (int)(small + ((scannerIconWidth - small) * 2 * value));
                                    params.height = (int)(small + ((scannerIconWidth - small) * 2 * value));
                                    params.verticalBias = value;
                                    scannerIcon.setLayoutParams(params);
                                }
                            });
                            iconAnimator.start();
                        }
                        adapter.notifyItemRangeInserted(beforeCount, count);
                    }
                });
    }

    /**
     * Opens the scanner from any context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, DeviceScannerActivity.class));
    }
}
