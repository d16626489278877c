/*
 * Lets the user pick a camera access point from Wi-Fi scan results filtered by "SKY-IPC", join it,
 * find ONVIF devices on that network, and open CameraOnvifActivity for each new device. Control
 * flows from onCreate or onResume into checkPermissions. That starts a repeating MSG_SCAN loop
 * that refreshes the list. A click goes to onDeviceClick, then to the connect callbacks and
 * startDiscovery, then onDeviceFound, and finally a DeviceInfoTask whose result arrives in
 * onInfoReady or onInfoError. The handler, loadingView, multicast lock and the retry counters are
 * shared activity state that these callbacks read and reset.
 */
package com.zennetra.picamera.onvif;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.ErrorDialogFragment;
import com.zennetra.picamera.onvif.adapter.ApAdapter;
import com.zennetra.picamera.onvif.bean.BaseDevice;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.discovery.DiscoveryListener;
import com.zennetra.picamera.onvif.discovery.DiscoveryManager;
import com.zennetra.picamera.onvif.fragment.AccountFragment;
import com.zennetra.picamera.onvif.fragment.WifiPasswordFragment;
import com.zennetra.picamera.onvif.info.DeviceInfoTask;
import com.zennetra.picamera.onvif.utils.ErrorInfo;
import com.zennetra.picamera.onvif.utils.SkyWifiManager;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ApDeviceActivity extends BaseActivity
    implements WeakHandler.MessageListener, ApAdapter.OnDeviceClickListener,
    SkyWifiManager.WifiConnectListener, View.OnClickListener, DiscoveryListener,
    DeviceInfoTask.DeviceInfoCallback {
    private static final String TAG = ApDeviceActivity.class.getSimpleName();

    private static final int REQUEST_PERMISSION = 0x3E9;
    private static final int REQUEST_GPS_SETTINGS = 0x3EA;
    private static final int DISCOVERY_TIMEOUT_MS = 0x1388;
    private static final int MSG_SCAN = 10000;
    private static final int RETRY_COUNT = 5;
    private SkyWifiManager skyWifiManager;
    private RecyclerView recyclerView;
    private WeakHandler handler;
    private LoadingView loadingView;
    private DiscoveryManager discoveryManager;
    private WifiManager.MulticastLock multicastLock;
    /**
     * Compared with the requestCode in onRequestPermissionsResult; it holds the same constant that
     * checkPermissions passes to requestPermissions.
     */
    private int permissionRequestCode;
    /**
     * Delay passed to sendEmptyMessageDelayed each time MSG_SCAN reschedules itself.
     */
    private long scanInterval;
    /**
     * Set by any OnvifDevice report, even a duplicate, and read by onFinished to decide whether
     * discovery must run again.
     */
    private boolean devicesFound;
    /**
     * Set to RETRY_COUNT before the first discovery run and decremented by onFinished. With 5,
     * discovery can restart five times after the first run, six runs in all.
     */
    private int retryCountDiscovery;
    /**
     * Deduplicates devices within one discovery run; add returns false for a device already
     * present by equals, and startDiscovery clears it.
     */
    private Set<BaseDevice> discoveredDevices;
    private ErrorDialogFragment errorDialog;
    private CenterDialog gpsDialog;
    /**
     * Becomes true after the first permission result whatever the outcome, so a second shortfall
     * shows a toast instead of asking again.
     */
    private boolean permissionRejected;
    private boolean gpsCheckSkipped;
    /**
     * Device-info attempts left for the current device; onDeviceFound sets it to 2 and onInfoError
     * pre-decrements it, giving one retry.
     */
    private int retryCount;
    private BroadcastReceiver wifiReceiver;

    public ApDeviceActivity() {
        super();
        multicastLock = null;
        permissionRequestCode = REQUEST_PERMISSION;
        scanInterval = 3000L;
        handler = new WeakHandler(this);
        devicesFound = false;
        permissionRejected = false;
        gpsCheckSkipped = false;
        retryCount = 0;
        retryCountDiscovery = 0;
        discoveredDevices = new CopyOnWriteArraySet();
    }

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, ApDeviceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    /**
     * Shows the searching hint and starts a fresh DiscoveryManager, replacing the field, with the
     * activity as listener for onDeviceFound, onFinished and onError5.
     */
    private void startDiscovery() {
        loadingView.setHint(getString(R.string.searching_device));
        loadingView.setVisibility(View.VISIBLE);
        // Cleared so devices seen in an earlier run pass the duplicate check again and get their
        // info fetched.
        discoveredDevices.clear();
        // Releasing first keeps at most one multicast lock held when discovery restarts from
        // onConnected, onTimeout or onDeviceClick.
        releaseMulticastLock();
        acquireMulticastLock();
        discoveryManager = new DiscoveryManager(this);
        discoveryManager.start(DISCOVERY_TIMEOUT_MS, false);
    }

    /**
     * If location services are off and not skipped, the GPS dialog is shown, but scanning still
     * starts.
     */
    private void startWifiScan() {
        if (!gpsCheckSkipped) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsCheckDialog();
            }
        }
        loadingView.setVisibility(View.VISIBLE);
        // Removing pending MSG_SCAN before sending keeps repeated calls from onResume, the Wi-Fi
        // broadcast and the confirm button from stacking parallel scan loops.
        handler.removeMessages(MSG_SCAN);
        devicesFound = false;
        handler.sendEmptyMessage(MSG_SCAN);
    }

    private void stopDiscovery() {
        if (discoveryManager != null) {
            discoveryManager.stop();
        }
    }

    private void unregisterWifiReceiver() {
        this.unregisterReceiver(wifiReceiver);
    }

    /**
     * A Wi-Fi multicast lock lets the device receive multicast packets, which discovery on the
     * joined network relies on; it is released in onFinished, onError5 or the next startDiscovery.
     */
    private void acquireMulticastLock() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            AppLog.error(TAG, "wifi is null");
            return;
        }
        AppLog.error(TAG, "acquire lock");
        multicastLock = wm.createMulticastLock("onvif");
        multicastLock.acquire();
    }

    private void releaseMulticastLock() {
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }

    /**
     * A new adapter is built on every scan tick, so the list always mirrors the latest filtered
     * results.
     */
    private void showApList(final List<ScanResult> r) {
        ApAdapter adapter = new ApAdapter(this, r);
        adapter.setOnDeviceClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Used only after the user enters credentials. Its own callback neither retries nor checks
     * isDestroyed, and it ignores authFailed, so any failure just shows a toast.
     */
    private void fetchDeviceInfo(OnvifDevice device) {
        loadingView.setVisibility(View.VISIBLE);
        DeviceInfoTask task = new DeviceInfoTask(device,
            new DeviceInfoTask.DeviceInfoCallback() {
                @Override
                public void onInfoReady(final OnvifDevice device) {
                    loadingView.setVisibility(View.GONE);
                    if (device.isInfoReady()) {
                        // The cache returns a string key, and only that key is passed to
                        // CameraOnvifActivity.
                        String key = TimedObjectCache.getInstance().put(device);
                        CameraOnvifActivity.launch(ApDeviceActivity.this, key, 1);
                    } else {
                        AppLog.error(TAG, "device info is not ready:" + device);
                    }
                }

                @Override
                public void onInfoError(final OnvifDevice device, boolean authFailed) {
                    loadingView.setVisibility(View.GONE);
                    ToastHelper2.showToast(getString(R.string.error_request_device_info));
                }
            });
        new Thread(task).start();
    }

    /**
     * On confirm the credentials and the auth flag are stored on the device before the info is
     * fetched again. Cancel leaves the loading view hidden, since onInfoError already hid it.
     */
    private void showAccountDialog(final OnvifDevice device) {
        AccountFragment fragment = new AccountFragment();
        AccountFragment.AccountListener listener = new AccountFragment.AccountListener() {
            @Override
            public void onCancel(AccountFragment fragment) {

            }

            @Override
            public void onConfirm(AccountFragment fragment, String account, String password) {
                device.setAccount(account);
                device.setPassword(password);
                device.setNeedAuth(true);
                fetchDeviceInfo(device);
            }
        };
        fragment.setListener(listener);
        FragmentUtils.showFragment(getSupportFragmentManager(), fragment, "AccountFragment");
    }

    /**
     * Skipped when the activity is not started or is destroyed; otherwise one ErrorDialogFragment
     * instance is reused with new text.
     */
    private void showErrorDialog(String message) {
        if (!isStarted() || isDestroyed()) {
            return;
        }

        if (errorDialog == null) {
            errorDialog = new ErrorDialogFragment();
        }
        errorDialog.setHintText(message);
        FragmentUtils.showFragment(getSupportFragmentManager(), errorDialog, "error_dialog");
    }

    /**
     * Built once and never cleared, so every later GPS prompt shows this same instance.
     */
    private void showGpsDialog() {
        if (gpsDialog != null) {
            return;
        }
        gpsDialog = new CenterDialog()
            .setHintText(getString(R.string.get_wifi_info_need_turn_on_gps))
            .setGravity(Gravity.CENTER)
            .setLeftText(getString(R.string.ignore), false)
            .setRightText(getString(R.string.setting), true);
        gpsDialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                // Makes every later startWifiScan skip the location-provider check.
                gpsCheckSkipped = true;
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_GPS_SETTINGS);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onConnectFailed(String ssid, ErrorInfo info) {
        AppLog.warn(TAG, "connectFailed " + ssid + " info:" + info);
        if (isDestroyed()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        showErrorDialog(info.getMessage());
    }

    /**
     * Stops the scan loop so the AP list and loading view stop changing while discovery runs, then
     * allows RETRY_COUNT discovery restarts.
     */
    @Override
    public void onConnected(String ssid) {
        AppLog.info(TAG, "connectSuccess ssid:" + ssid);
        if (isDestroyed()) {
            return;
        }
        handler.removeMessages(MSG_SCAN);
        loadingView.setVisibility(View.GONE);
        retryCountDiscovery = RETRY_COUNT;
        startDiscovery();
    }

    /**
     * A timeout is still treated as success when the phone is already on the requested SSID;
     * otherwise the timeout error is shown.
     */
    @Override
    public void onTimeout(String ssid) {
        AppLog.error(TAG, "connect " + ssid + " timeout");
        if (isDestroyed()) {
            return;
        }

        if (skyWifiManager.isCurrentConnection(ssid)) {
            handler.removeMessages(MSG_SCAN);
            loadingView.setVisibility(View.GONE);
            retryCountDiscovery = RETRY_COUNT;
            startDiscovery();
        } else {
            loadingView.setVisibility(View.GONE);
            showErrorDialog(getString(R.string.connect_device_timeout));
        }
    }

    /**
     * Receives results for tasks started in onDeviceFound and onInfoError's retries, and hands the
     * device to CameraOnvifActivity through the timed cache.
     */
    @Override
    public void onInfoReady(OnvifDevice device) {
        AppLog.error(TAG, "getInformationComplete:"
            + device.getAddress() + ", " + device.getInformation().getSerialNumber());
        if (isDestroyed()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        String key = TimedObjectCache.getInstance().put(device);
        CameraOnvifActivity.launch(this, key, 1);
    }

    /**
     * An auth failure asks for credentials; any other failure retries while the counter allows.
     */
    @Override
    public void onInfoError(OnvifDevice device, boolean authFailed) {
        AppLog.error(TAG, "onAuthFailed:"
            + device.getAddress() + ", "
            + (device.getInformation() != null ? device.getInformation().getSerialNumber() : ""));
        if (isDestroyed()) {
            return;
        }
        if (authFailed) {
            loadingView.setVisibility(View.GONE);
            showAccountDialog(device);
        } else {
            AppLog.error(TAG, "onFailed, retryGetDeviceInfoCount:" + retryCount);
            // With retryCount 2, the first failure gives 1 and retries; the second gives 0 and
            // shows the error, so two attempts in total.
            if (--retryCount > 0) {
                DeviceInfoTask task = new DeviceInfoTask(device, this);
                new Thread(task).start();
            } else {
                loadingView.setVisibility(View.GONE);
                showErrorDialog(getString(R.string.error_request_device_info));
            }
        }
    }

    @Override
    protected void initViews2() {
        findViewById(R.id.view_confirm).setOnClickListener(this);
        loadingView = findViewById(R.id.view_loading);
        recyclerView = findViewById(R.id.view_soft_ap_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
            LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Only OnvifDevice reports count. Each new device waits 2000 before its info task starts and
     * resets the shared retryCount to 2.
     */
    @Override
    public void onDeviceFound(final BaseDevice device) {
        AppLog.error(TAG, "onDevicesFound:" + device);
        if (isDestroyed()) {
            return;
        }

        if (device instanceof OnvifDevice) {
            // Set before the duplicate check so a repeated report still stops onFinished from
            // retrying.
            devicesFound = true;
            if (!discoveredDevices.add(device)) {
                AppLog.info(TAG, "device is added:" + device);
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setHint(getString(R.string.connecting));
                    loadingView.setVisibility(View.VISIBLE);
                    retryCount = 2;
                    DeviceInfoTask task = new DeviceInfoTask((OnvifDevice) device,
                        ApDeviceActivity.this);
                    new Thread(task).start();
                }
            }, 2000L);
        }
    }

    /**
     * An encrypted AP not yet joined asks for a password, and an open one is joined directly; both
     * continue in the connect callbacks. If the AP is already current, discovery starts at once.
     */
    @Override
    public void onDeviceClick(View v, final ScanResult result) {
        devicesFound = false;
        handler.removeMessages(MSG_SCAN);
        if (SkyWifiManager.isEncrypted(result)) {
            if (!skyWifiManager.isCurrentConnection(result.SSID)) {
                WifiPasswordFragment fragment = new WifiPasswordFragment();
                fragment.setSsid(result.SSID);
                fragment.setListener(new WifiPasswordFragment.InputListener() {
                    @Override
                    public void onCancel(WifiPasswordFragment fragment) {

                    }

                    @Override
                    public void onConfirm(WifiPasswordFragment
                        fragment, String naturalPwd) {
                        skyWifiManager.connectWithPassword(result.SSID, naturalPwd, ApDeviceActivity.this);
                        loadingView.setHint(getString(R.string.connect_ap));
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
                FragmentUtils.showFragment(getSupportFragmentManager(), fragment, "input_pwd");
                return;
            }
        } else {
            if (!skyWifiManager.isCurrentConnection(result.SSID)) {
                loadingView.setHint(getString(R.string.connect_ap));
                loadingView.setVisibility(View.VISIBLE);
                skyWifiManager.connect(result.SSID, this);
                return;
            }
        }

        retryCountDiscovery = RETRY_COUNT;
        startDiscovery();
    }

    /**
     * Rescheduling first keeps the scan loop running every scanInterval even if scanning fails;
     * the loading view hides only once at least one matching AP is listed.
     */
    @Override
    public void handleMessage(final Message msg) {
        if (msg.what == MSG_SCAN) {
            handler.sendEmptyMessageDelayed(MSG_SCAN, scanInterval);
            boolean result = skyWifiManager.startScan();
            AppLog.error(TAG, "startScan result:" + result);
            List<ScanResult> r = skyWifiManager.findScanResults("SKY-IPC");
            AppLog.error(TAG, "resultList size:" + r.size());
            showApList(r);
            loadingView.setHint(getString(R.string.searching_ap));
            if (r != null && !r.isEmpty()) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_confirm) {
            checkPermissions();
        }
    }

    /**
     * Discovery restarts only while no device has been reported and retries remain. For example,
     * with retryCountDiscovery 1 it drops to 0 and runs once more, and the next empty finish shows
     * "device not found".
     */
    @Override
    public void onFinished() {
        AppLog.error(TAG, "onDiscoveryFinished");
        if (isDestroyed()) {
            return;
        }
        releaseMulticastLock();
        if (!devicesFound) {
            AppLog.error(TAG, "onDiscoveryFinished, retryCount:" + retryCountDiscovery);
            if (retryCountDiscovery > 0) {
                --retryCountDiscovery;
                startDiscovery();
            } else {
                loadingView.setVisibility(View.GONE);
                showErrorDialog(getString(R.string.device_not_found));
            }
        }
    }

    @Override
    public void onError5(String error) {
        AppLog.error(TAG, "onDiscoveryError:" + error);
        if (isDestroyed()) {
            return;
        }
        releaseMulticastLock();
        loadingView.setVisibility(View.GONE);
        showErrorDialog(error);
    }

    /**
     * skyWifiManager must exist before ensureWifiEnabled. When Wi-Fi has to be switched on, the
     * permission check waits for the WIFI_STATE_ENABLED broadcast from the receiver registered
     * here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_ap_list);
        skyWifiManager = new SkyWifiManager(this);
        ensureWifiEnabled();
        registerWifiReceiver();
    }

    /**
     * Stops the scan loop and unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(MSG_SCAN);
        skyWifiManager.release();
        unregisterWifiReceiver();
    }

    /**
     * Rechecks permissions, which starts scanning, only while no matching scan results are known.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (skyWifiManager.findScanResults("SKY-IPC").isEmpty()) {
            checkPermissions();
        }
    }

    /**
     * If Wi-Fi is already on, scanning begins at once through checkPermissions; otherwise the
     * receiver triggers it when Wi-Fi reports enabled.
     */
    private void ensureWifiEnabled() {
        if (!skyWifiManager.isWifiEnabled()) {
            boolean result = skyWifiManager.setWifiEnabled(true);
            AppLog.error(TAG, "enable wifi return:" + result);
            if (!result) {
                ToastHelper2.showToast(getString(R.string.open_wifi_failed));
            }
        } else {
            checkPermissions();
        }
    }

    /**
     * From Android N both location permissions are requested if either is missing; on M only
     * coarse location is checked; below M no runtime request is needed and scanning starts
     * directly.
     */
    private void checkPermissions() {
        AppLog.error(TAG, "registerPermission: ");
        int sdkSupport = Build.VERSION.SDK_INT;
        if (sdkSupport >= Build.VERSION_CODES.M) {
            List<String> perList = new ArrayList<>();
            if (sdkSupport >= Build.VERSION_CODES.N) {
                if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                    perList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    perList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            } else {
                if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                    perList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }

            if (!perList.isEmpty()) {
                if (!permissionRejected) {
                    requestPermissions(perList.toArray(new String[0]), REQUEST_PERMISSION);
                } else {
                    ToastHelper2.showToast(getString(R.string.turn_on_gps_hint));
                }
            } else {
                startWifiScan();
            }
        } else {
            startWifiScan();
        }
    }

    /**
     * The grant result is not read. checkPermissions runs again and either scans, if the
     * permissions are now held, or shows the hint toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequestCode == requestCode) {
            permissionRejected = true;
            checkPermissions();
        }
    }

    /**
     * Discovery stops when the activity leaves the foreground; its multicast lock is released on
     * the next startDiscovery.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopDiscovery();
    }

    /**
     * Restarts the permission check and scanning whenever Wi-Fi becomes enabled, including after
     * ensureWifiEnabled switches it on.
     */
    private void registerWifiReceiver() {
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppLog.error(TAG, "action:" + intent.getAction());
                if (TextUtils.equals(intent.getAction(), WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    AppLog.error(TAG, "state:" + state);
                    if (state == WifiManager.WIFI_STATE_ENABLED) {
                        checkPermissions();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        this.registerReceiver(wifiReceiver, filter);
    }

    /**
     * showGpsDialog returns early once the dialog exists, but showFragment is still called each
     * time with the same instance.
     */
    public void showGpsCheckDialog() {
        showGpsDialog();
        FragmentUtils.showFragment(getSupportFragmentManager(), gpsDialog, "gps_check_dialog");
    }
}
