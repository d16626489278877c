/*
 * Finds cameras on the local network and lists them, then routes the user's actions on each listed
 * device. A scan is started by onStart or the confirm view. It takes a Wi-Fi multicast lock and
 * runs the DiscoveryManager for SCAN_TIMEOUT_MS. Each OnvifDevice found is queried by a
 * DeviceInfoTask on its own thread and added through onInfoReady or onInfoError, while a JcoDevice
 * is added at once. onFinished and onError5 release the lock and re-enable the confirm view. The
 * DeviceUpgrader callbacks keep an open-ended discovery running while devices in restartingDevices
 * are still unreported, and the restoring flag keeps the loading view up during the restore wait.
 */
package com.zennetra.picamera.onvif.fragment;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.onvif.CameraOnvifActivity;
import com.zennetra.picamera.onvif.OnvifActivity;
import com.zennetra.picamera.onvif.adapter.DeviceAdapter;
import com.zennetra.picamera.onvif.bean.BaseDevice;
import com.zennetra.picamera.onvif.bean.JcoDevice;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.discovery.DiscoveryListener;
import com.zennetra.picamera.onvif.discovery.DiscoveryManager;
import com.zennetra.picamera.onvif.discovery.JcoCommandTask;
import com.zennetra.picamera.onvif.info.DeviceInfoTask;
import com.zennetra.picamera.onvif.upgrade.DeviceUpgrader;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.NetworkUtils2;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Takes discovery, device-info, adapter-action and upgrade callbacks itself, so all of these flows
 * change the same views and fields.
 */
public class OnvifFragment extends Fragment
        implements View.OnClickListener, DiscoveryListener, DeviceInfoTask.DeviceInfoCallback, DeviceAdapter.DeviceActionListener, DeviceUpgrader.UpgradeListener {
    private static final String TAG = OnvifFragment.class.getSimpleName();
    /**
     * Timeout given to discovery.start by restartScan. The open-ended discovery in startDiscovery
     * uses Integer.MAX_VALUE instead.
     */
    private static final int SCAN_TIMEOUT_MS = 5000;
    private RecyclerView deviceList;
    private DeviceAdapter deviceAdapter;
    private LoadingView loadingView;
    private TextView confirmView;
    private RelativeLayout emptyLayout;
    private DiscoveryManager discovery;
    private TextView upgradingHint;
    /**
     * Held only while a scan started by restartScan runs. It is null when no lock is held.
     */
    private WifiManager.MulticastLock multicastLock = null;
    private ConfirmDialog confirmDialog;
    /**
     * Devices passed to onDeviceUpdated and not yet to onFirmwareVerified. Once it is empty, the
     * open-ended discovery is stopped.
     */
    private final Set<OnvifDevice> restartingDevices = new HashSet<>();
    /**
     * True only during the 10000 ms wait in restoreFactory. While it is set, hideLoadingIfIdle
     * leaves the loading view shown, so discovery and info callbacks cannot hide it early.
     */
    private boolean restoring;

    /**
     * If WifiManager is null it returns without a lock, and the scan still goes on.
     */
    private void acquireMulticastLock() {

        /**
         * 获得锁
         */
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            AppLog.debug(TAG, "wifi is null");
            return;
        }
        AppLog.debug(TAG, "acquire lock");
        // Releases any lock this field still holds before the field is overwritten, so a repeated
        // scan never leaves an earlier lock acquired with no reference to it.
        releaseMulticastLock();
        multicastLock = wifiManager.createMulticastLock("onvif");
        multicastLock.acquire();
    }

    private void ensureDiscovery() {
        if (discovery == null) {
            discovery = new DiscoveryManager(this);
        }
    }

    private void hideLoadingIfIdle() {
        if (!restoring) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {
        deviceList = view.findViewById(R.id.view_device_list);
        loadingView = view.findViewById(R.id.view_loading);
        confirmView = view.findViewById(R.id.view_confirm);
        emptyLayout = view.findViewById(R.id.layout_empty);
        upgradingHint = view.findViewById(R.id.view_hint_upgrading_top);

        confirmView.setOnClickListener(this);
        deviceList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The adapter starts empty, and onStart uses an item count of zero to decide whether to
        // scan.
        deviceAdapter = new DeviceAdapter(getContext(), new ArrayList<>());
        deviceAdapter.setActionListener(this);
        deviceAdapter.setUpgradeListener(this);
        deviceList.setAdapter(deviceAdapter);

        ((OnvifActivity) getActivity()).getTitleView().setOnRightTextClickListener(this);
        ((OnvifActivity) getActivity()).getTitleView().setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Puts the device id, IP, mask and gateway into the command text in that order and sends it
     * from a new thread. No reply is read, so modifyIp re-scans after a fixed delay to show the
     * result.
     */
    private void sendIpConfig(final JcoDevice jcoDevice, String ip, String netmask, String gateway) {
        String method = "JCPMETHOD * HDS/1.0\r\nID=%s#JcpCmd=ethcfg -act set -ethip %s -ethmask %s -ethgw %s #";
        String content = String.format(method, jcoDevice.getId(), ip, netmask, gateway);
        JcoCommandTask task = new JcoCommandTask(content);
        new Thread(task).start();
    }

    /**
     * Checks in priority order. A device waiting in hasUpgradingDevice enables "upgrade all".
     * Otherwise a busy device shows it disabled, and with neither the button is hidden.
     */
    private void refreshUpgradeAllButton() {
        AppLog.error(TAG, "refreshUpgradeAllButton");
        if (DeviceUpgrader.hasUpgradingDevice()) {
            AppLog.error(TAG, "refreshUpgradeAllButton: has for Download.");
            showUpgradeAll();
        } else if (DeviceUpgrader.isAnyDeviceBusy()) {
            AppLog.error(TAG, "refreshUpgradeAllButton: has upgrading.");
            disableUpgradeAll();
        } else {
            AppLog.error(TAG, "refreshUpgradeAllButton: has NO device.");
            hideUpgradeAll();
        }
    }


    private void releaseMulticastLock() {
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }

    /**
     * Shows the loading view and runs a DeviceInfoTask on a new thread. The callback runs only
     * when the device reports its info ready. On error the user gets a toast and the pending
     * action is dropped.
     */
    private void fetchDeviceInfo(OnvifDevice device, ReadyCallback callback) {
        loadingView.setVisibility(View.VISIBLE);
        DeviceInfoTask task = new DeviceInfoTask(device, new DeviceInfoTask.DeviceInfoCallback() {
            @Override
            public void onInfoReady(OnvifDevice device) {
                loadingView.setVisibility(View.GONE);
                if (device.isInfoReady()) {
                    deviceAdapter.notifyDataSetChanged();
                    callback.isReady();
                } else {
                    AppLog.debug(TAG, "device info is not ready:" + device);
                }
            }

            @Override
            public void onInfoError(OnvifDevice device, boolean needAuth) {
                loadingView.setVisibility(View.GONE);
                ToastHelper2.showToast(getString(R.string.error_request_device_info));
            }
        });
        new Thread(task).start();
    }

    /**
     * Raises restoring before anything else so that discovery callbacks do not hide the loading
     * view during the wait. The command is then sent from a background thread.
     */
    private void restoreFactory(JcoDevice device) {
        restoring = true;
        loadingView.setHint(getString(R.string.restore_factory_ing));
        loadingView.setVisibility(View.VISIBLE);
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears the flag first, because hideLoadingIfIdle would otherwise do nothing.
                restoring = false;
                hideLoadingIfIdle();
                loadingView.setHint(getString(R.string.searching_device));
                // The click goes through onClick to restartScan, so the list is rebuilt after the
                // wait.
                confirmView.performClick();
            }
        }, 10000);
        String method = "JCPMETHOD * HDS/1.0\r\nID=%s#JcpCmd=sysctrl -act set -cmd 2";
        method = String.format(method, device.getId());
        JcoCommandTask task = new JcoCommandTask(method);
        new Thread(task).start();
    }

    /**
     * Shows the account dialog. On confirm it stores the credentials on the device, marks it as
     * needing auth and fetches its info again, and callback runs only if that succeeds. Cancel
     * drops the pending action.
     */
    private void verifyAccount(OnvifDevice device, ReadyCallback callback) {
        AccountFragment fragment = new AccountFragment();
        fragment.setListener(new AccountFragment.AccountListener() {
            @Override
            public void onCancel(AccountFragment fragment) {
                // do nothing
            }

            @Override
            public void onConfirm(AccountFragment dialog, String account, String password) {
                device.setAccount(account);
                device.setPassword(password);
                device.setNeedAuth(true);
                fetchDeviceInfo(device, callback);
            }
        });
        FragmentUtils.showFragment(getActivity().getSupportFragmentManager(), fragment, "AccountFragment");
    }

    /**
     * Opens the IP dialog filled with the device's current address, mask and gateway. Input that
     * fails validateIpConfig shows a toast and keeps the dialog open. Valid input closes it, sends
     * the config, and re-scans after 3000 ms.
     */
    private void modifyIp(JcoDevice jcoDevice) {
        ModifyIpFragment fragment = new ModifyIpFragment();
        fragment.setListener(new ModifyIpFragment.ModifyIpListener() {
            @Override
            public void onCancel(ModifyIpFragment dialog) {
                fragment.dismiss();
            }

            @Override
            public void onConfirm(ModifyIpFragment dialog, String ip, String netMask, String gateway) {
                if (validateIpConfig(ip, netMask, gateway)) {
                    fragment.dismiss();
                    sendIpConfig(jcoDevice, ip, netMask, gateway);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setHint(getString(R.string.loading));
                    loadingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                            loadingView.setHint(getString(R.string.searching_device));
                            confirmView.performClick();
                        }
                    }, 3000);
                }
            }
        });
        FragmentUtils.showFragment(getActivity().getSupportFragmentManager(), fragment, "modifyIpFragment");
        fragment.setInputs(jcoDevice.getAddress(), jcoDevice.getSubMask(), jcoDevice.getGateway());
    }

    private void confirmRestoreFactory(JcoDevice jcoDevice) {
        // The dialog is built once and reused. The listener is replaced on every call so that
        // confirm acts on the device passed this time.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog()
                    .setTitle(getString(R.string.restore_factory_setting))
                    .setConfirmText(getString(R.string.confirm))
                    .setHintText(getString(R.string.restore_factory_setting_hint))
                    .setCancelText(getString(R.string.cancel));
        }
        confirmDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(BaseDialogFragment dialog) {
                confirmDialog.dismiss();
                restoreFactory(jcoDevice);
            }
        });
        confirmDialog.showDialog(getFragmentManager(), R.id.fragment_dialog, "restoreDialog");
    }

    /**
     * Runs with no time limit and takes no multicast lock, and the UI is not reset. It runs until
     * onFirmwareVerified stops it.
     */
    private void startDiscovery() {
        ensureDiscovery();
        discovery.start(Integer.MAX_VALUE, false);
    }

    /**
     * Clears the empty view, shows loading, hides "upgrade all", and disables the confirm view
     * until onFinished or onError5 enables it again, which blocks overlapping scans from repeated
     * clicks.
     */
    private void restartScan() {
        emptyLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        hideUpgradeAll();
        confirmView.setEnabled(false);
        // Starts the list from restartingDevices, so devices still restarting stay listed across a
        // re-scan.
        deviceAdapter.setDevices(restartingDevices);
        acquireMulticastLock();
        ensureDiscovery();
        discovery.start(SCAN_TIMEOUT_MS, true);
    }

    /**
     * Runs the checks in order: IP, mask, gateway, then whether IP and gateway share the subnet
     * given by the mask's prefix length. The first failure shows its own toast and returns false.
     */
    private boolean validateIpConfig(final String deviceIp, final String deviceMask, final String deviceGateway) {
        // 验证IP地址
        if (TextUtils.isEmpty(deviceIp) || !NetworkUtils2.isIpv4Address(deviceIp)) {
            ToastHelper2.showToast(getString(R.string.hint_ip_invalid));
            return false;
        }

        // 验证子网掩码
        if (TextUtils.isEmpty(deviceMask) || !NetworkUtils2.isValidSubnetMask(deviceMask)) {
            ToastHelper2.showToast(getString(R.string.hint_net_mask_invalid));
            return false;
        }

        // 验证网关地址
        if (TextUtils.isEmpty(deviceGateway) || !NetworkUtils2.isIpv4Address(deviceGateway)) {
            ToastHelper2.showToast(getString(R.string.hint_gateway_invalid));
            return false;
        }

        // 验证IP和网关是否在同一子网
        int prefixLength = NetworkUtils2.getPrefixLength(deviceMask);
        if (!NetworkUtils2.isInSameSubnet(deviceIp, deviceGateway, prefixLength)) {
            ToastHelper2.showToast(getString(R.string.hint_ip_invalid_2));
            return false;
        }

        return true;
    }

    @Override
    public void onUpgraderBound(DeviceUpgrader upgrader) {
        if (upgrader.getDevice() == null) {
            AppLog.warn(TAG, "onButtonClick: onvifDevice should not be null here,please check!");
            return;
        }

        if (upgrader.getDevice().isInfoReady()) {
            upgrader.onUpgradeClick();
        } else {
            verifyAccount(upgrader.getDevice(), new ReadyCallback() {
                @Override
                public void isReady() {
                    upgrader.onUpgradeClick();
                }
            });

        }
    }

    @Override
    public void onDeviceUpdated(OnvifDevice device) {
        AppLog.error(TAG, String.format("onDeviceRestart: deviceName:%s", device == null ? "null" : device.getName()));
        restartingDevices.add(device);
        startDiscovery();
    }

    @Override
    public void onFirmwareVerified(boolean isTimeOut, OnvifDevice device) {
        AppLog.error(TAG, String.format("onDeviceRestartFound: isTimeOut:%b,deviceName:%s", isTimeOut, device == null ? "null" : device.getName()));
        restartingDevices.remove(device);
        if (restartingDevices.isEmpty()) {
            ensureDiscovery();
            discovery.stop();  // 所有重启的设备都已找到，关闭onvif搜索
        }
    }

    /**
     * Shows "upgrade all" but unclickable. It returns early once the fragment is detached from its
     * activity, because the title view lives there.
     */
    public void disableUpgradeAll() {
        if (getActivity() == null) {
            AppLog.debug(TAG, "disableUpgradeAll: activity has close.");
            return;
        }
        ((OnvifActivity) getActivity()).getTitleView().setRightText(getString(R.string.upgrade_all));
        ((OnvifActivity) getActivity()).getTitleView().disableRightText();
    }

    /**
     * Empties and hides the title's right text, with the same detached-activity guard.
     */
    public void hideUpgradeAll() {
        if (getActivity() == null) {
            AppLog.debug(TAG, "hideUpgradeAll: activity has close.");
            return;
        }
        ((OnvifActivity) getActivity()).getTitleView().setRightText("");
        ((OnvifActivity) getActivity()).getTitleView().hideRightText();
    }

    public void hideUpgradeHint() {
        upgradingHint.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onInfoReady(OnvifDevice device) {
        AppLog.debug(TAG, "getInformationComplete:" + device.getAddress() + ", " + (device.getInformation() != null ? device.getInformation().getSerialNumber() : ""));
        emptyLayout.setVisibility(View.GONE);
        hideLoadingIfIdle();
        deviceAdapter.upsertDevice(device);
    }

    @Override
    public void onInfoError(OnvifDevice device, boolean needAccount) {
        AppLog.debug(TAG, "onAuthFailed:" + device.getAddress() + ", " + (device.getInformation() != null ? device.getInformation().getSerialNumber() : ""));
        if (needAccount) {
            emptyLayout.setVisibility(View.GONE);
            hideLoadingIfIdle();
            deviceAdapter.upsertDevice(device);
            refreshUpgradeAllButton();
        }
    }

    @Override
    public void onDeviceFound(final BaseDevice device) {
        AppLog.debug(TAG, "onDevicesFound:" + device);

        if (device instanceof OnvifDevice) {
            DeviceInfoTask task = new DeviceInfoTask((OnvifDevice) device, this);
            new Thread(task).start();
        } else if (device instanceof JcoDevice) {
            deviceAdapter.upsertDevice(device);
        }
    }

    /**
     * Shows "upgrade all" as clickable, with the same detached-activity guard.
     */
    public void showUpgradeAll() {
        if (getActivity() == null) {
            AppLog.debug(TAG, "showUpgradeAll: activity has close.");
            return;
        }
        ((OnvifActivity) getActivity()).getTitleView().setRightText(getString(R.string.upgrade_all));
        ((OnvifActivity) getActivity()).getTitleView().enableRightText();
    }

    @Override
    public void onConnect(final OnvifDevice device) {
        if (device.isInfoReady()) {
            String json = TimedObjectCache.getInstance().put(device);
            CameraOnvifActivity.launch(getContext(), json, 2);
        } else {
            verifyAccount(device, new ReadyCallback() {
                @Override
                public void isReady() {
                    String json = TimedObjectCache.getInstance().put(device);
                    CameraOnvifActivity.launch(getContext(), json, 2);
                }
            });
        }
    }

    public void showUpgradeHint() {
        upgradingHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResetFactory(JcoDevice jcoDevice) {
        confirmRestoreFactory(jcoDevice);
    }

    @Override
    public void onStatusChanged(OnvifDevice device) {
        if (!deviceList.isComputingLayout()) {
            deviceAdapter.notifyRefreshButton(device);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onvif, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // 启用VectorDrawable资源兼容
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        if (deviceAdapter != null && deviceAdapter.getItemCount() == 0) {
            restartScan();
        }
    }

    @Override
    public void onError5(String error) {
        AppLog.debug(TAG, "onDiscoveryError:" + error);
        releaseMulticastLock();
        hideLoadingIfIdle();
        confirmView.setEnabled(true);
    }

    @Override
    public void onModifyIp(JcoDevice jcoDevice) {
        modifyIp(jcoDevice);
    }

    @Override
    public void onUpgradeReady(DeviceUpgrader upgrader) {
        refreshUpgradeAllButton();
    }

    @Override
    public void onPackageFetching() {
        String TAG1 = TAG;
        AppLog.debug(TAG1, "onUpgradeStart");
        if (upgradingHint.getVisibility() == View.VISIBLE) {
            AppLog.error(TAG1, "onUpgradeStart: hint is visible,ignore.");
            return;
        }
        showUpgradeHint();
        refreshUpgradeAllButton();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                hideUpgradeHint();
            }
        }, 3 * 1000);
    }

    @Override
    public void onUpgradeFinished() {
        AppLog.debug(TAG, "onUpgradeEnd");
        if (!DeviceUpgrader.isAnyDeviceBusy()) {
            hideUpgradeHint();
        }
    }


    @Override
    public void onFinished() {
        AppLog.debug(TAG, "onDiscoveryFinished");
        releaseMulticastLock();
        hideLoadingIfIdle();
        confirmView.setEnabled(true);
        emptyLayout.setVisibility(deviceAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        refreshUpgradeAllButton();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_confirm) {
            loadingView.setVisibility(View.VISIBLE);
            restartScan();
        } else if (v.getId() == R.id.view_title) {
            deviceAdapter.queryAllUpgradeStatus();
        }
    }

    /**
     * Called by fetchDeviceInfo only after the device reports ready info, to resume the action
     * that needed it.
     */
    interface ReadyCallback {
        void isReady();
    }
}
