/*
 * Discovers ONVIF and JCO cameras on the local network, lists them, and runs batch operations on
 * the chosen ones: upgrade, IP change, factory restore and reboot. A scan holds a Wi-Fi multicast
 * lock and starts the DiscoveryManager. Found ONVIF devices go through a DeviceInfoTask before
 * they reach the adapter, while JCO devices are added at once; the lock is released when discovery
 * finishes or fails. Picking an operation sets currentMode and switches the list into selection.
 * "Next step" then opens the matching dialog, and the confirmed command runs on the app executor.
 * The rebooting and commandPending flags keep the loading overlay up until a delayed rescan is
 * triggered by clicking the refresh button from code.
 */
package com.zennetra.picamera.onvif;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.onvif.adapter.LanDeviceAdapter;
import com.zennetra.picamera.onvif.bean.BaseDevice;
import com.zennetra.picamera.onvif.bean.Selectable;
import com.zennetra.picamera.onvif.bean.JcoDevice;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.OnvifResponse;
import com.zennetra.picamera.onvif.bean.OperationBean;
import com.zennetra.picamera.onvif.discovery.DiscoveryListener;
import com.zennetra.picamera.onvif.discovery.DiscoveryManager;
import com.zennetra.picamera.onvif.discovery.JcoCommandTask;
import com.zennetra.picamera.onvif.discovery.ModifyIpTask;
import com.zennetra.picamera.onvif.fragment.AccountFragment;
import com.zennetra.picamera.onvif.fragment.ModifyIpFragment;
import com.zennetra.picamera.onvif.info.DeviceInfoTask;
import com.zennetra.picamera.onvif.upgrade.DeviceUpgrader;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.NetworkUtils2;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OnvifActivityV2 extends BaseActivity
        implements LanDeviceAdapter.DeviceActionListener,
        View.OnClickListener,
        DiscoveryListener,
        DeviceInfoTask.DeviceInfoCallback,
        DeviceUpgrader.UpgradeListener {

    /**
     * Used three ways: as the discovery interval passed to DiscoveryManager.start, as the 5000 ms
     * wait before rescanning after an IP change, and doubled to 10000 ms before rescanning after a
     * reboot or restore.
     */
    private static final int REFRESH_DELAY_MS = 5000;

    private RecyclerView deviceList;
    private LanDeviceAdapter deviceAdapter;
    private TextView confirmButton;
    private TextView optionTextView;
    private RecyclerView operationList;
    private CommonTitleView titleView;
    private TextView checkAllView;
    private TextView nextStepButton;
    private RelativeLayout emptyLayout;
    private LoadingView loadingView;

    /**
     * Mode values are matched against OperationBean.getMode(), so each menu entry built in
     * initViews2 must carry one of these values. MODE_NONE means the operation menu is active and
     * no device selection is under way.
     */
    private int MODE_NONE = 0;
    private int MODE_UPGRADE = 1;
    private int MODE_MODIFY_IP = 2;
    private int MODE_RESTORE = 3;
    private int MODE_REBOOT = 4;
    private int currentMode = MODE_NONE;

    private TextView upgradeHintView;

    /**
     * Both confirm dialogs are built once and then reused. Their listeners are replaced on every
     * show, so each confirm acts on the latest selection.
     */
    private ConfirmDialog restoreDialog;
    private ConfirmDialog rebootDialog;
    /**
     * While either flag is true, hideLoading leaves the overlay visible. This stops discovery
     * callbacks from hiding it while a reboot, restore or IP change is still waiting for its
     * delayed rescan.
     */
    private boolean rebooting;
    private boolean commandPending;

    /**
     * Held only while a scan runs. It is created in acquireMulticastLock and released on discovery
     * finish, discovery error or destroy.
     */
    private WifiManager.MulticastLock multicastLock = null;

    /**
     * The activity itself is the DiscoveryListener, so found devices and discovery end arrive at
     * onDeviceFound, onFinished and onError5.
     */
    private DiscoveryManager discoverer = new DiscoveryManager(this);

    // --- Lifecycle ---

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif);
        // The listener wiring done in initViews2 must be in place before onStart, because onStart
        // starts the first scan only when the adapter exists.
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops discovery before the lock is released, so no scan keeps running after the lock is
        // gone.
        discoverer.stop();
        releaseMulticastLock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onResume only stop and restart the ONVIF threads. A full scan with its
        // multicast lock starts only from startScan.
        discoverer.stopOnvifThreads();
    }

    @Override
    protected void onResume() {
        super.onResume();
        discoverer.startOnvif();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Turns on AppCompat's use of vector drawables from resources. The setting is
        // process-wide, so repeating it on every start has no further effect.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // deviceAdapter is created in initViews2, so the null check covers the case where that has
        // not yet run. An empty list means nothing has been found yet, so a scan starts. A list
        // that already has devices is kept as it was when the activity returns to the foreground.
        if (deviceAdapter != null && deviceAdapter.getItemCount() == 0) {
            startScan();
        }
    }

    // --- Init ---

    @Override
    protected void initViews2() {
        titleView = findViewById(R.id.view_title);
        checkAllView = findViewById(R.id.view_check_all);
        optionTextView = findViewById(R.id.view_option_text);
        operationList = findViewById(R.id.view_operation_list);
        deviceList = findViewById(R.id.view_device_list);
        loadingView = findViewById(R.id.view_loading);
        confirmButton = findViewById(R.id.view_confirm);
        nextStepButton = findViewById(R.id.view_next_step);
        emptyLayout = findViewById(R.id.layout_empty);
        upgradeHintView = findViewById(R.id.view_hint_upgrading_top);
        confirmButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);

        deviceList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter starts empty. startScan replaces its contents with restartingDevices, and
        // devices are then added one by one from discovery callbacks.
        deviceAdapter = new LanDeviceAdapter(this, new ArrayList<Selectable<BaseDevice>>());
        deviceAdapter.setListener(this);
        deviceAdapter.setUpgradeCallback(this);
        deviceList.setAdapter(deviceAdapter);
        optionTextView.setOnClickListener(this);
        checkAllView.setOnClickListener(this);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        operationList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The list order fixes the menu order. Each entry pairs an icon and label with the mode
        // value that the click handler copies into currentMode.
        List<OperationBean> operations = new ArrayList<>();
        operations.add(new OperationBean(R.drawable.upgrade_normal, getString(R.string.batch_upgrade), MODE_UPGRADE));
        operations.add(new OperationBean(R.drawable.modify_normal, getString(R.string.modify_ip), MODE_MODIFY_IP));
        operations.add(new OperationBean(R.drawable.reset_normal, getString(R.string.restore_factory), MODE_RESTORE));
        operations.add(new OperationBean(R.drawable.restart_normal, getString(R.string.reboot_device), MODE_REBOOT));
        OperationAdapter operationAdapter = new OperationAdapter(operations);
        operationAdapter.setItemClickListener(new OperationClickListener() {
            @Override
            public void onItemClick(View v, OperationBean operation) {
                // The mode must be set before showDeviceList, which reads currentMode to pick the
                // selection filter.
                currentMode = operation.getMode();
                operationList.setVisibility(View.GONE);

                showDeviceList();
            }
        });
        operationList.setAdapter(operationAdapter);
    }

    // --- UI mode switching ---

    private void showDeviceList() {
        confirmButton.setVisibility(View.INVISIBLE);
        nextStepButton.setVisibility(View.VISIBLE);
        checkAllView.setVisibility(View.VISIBLE);
        optionTextView.setVisibility(View.GONE);
        // Only upgrade mode passes false as the second setFilter argument. Every other mode,
        // reboot included, keeps the default true.
        boolean singleSelect = true;
        if (currentMode == MODE_REBOOT) {
            singleSelect = true;
        } else if (currentMode == MODE_UPGRADE) {
            singleSelect = false;
        }

        deviceAdapter.setFilter(true, singleSelect, true);
        deviceAdapter.notifyDataSetChanged();
    }

    private void resetToOperationMenu() {
        confirmButton.setVisibility(View.VISIBLE);
        nextStepButton.setVisibility(View.INVISIBLE);
        checkAllView.setVisibility(View.GONE);
        optionTextView.setVisibility(View.VISIBLE);
        // Clearing the selection here means a later operation never sees devices picked for an
        // earlier one. Setting currentMode back to MODE_NONE makes onBackPressed leave the
        // activity again.
        deviceAdapter.setFilter(false, true, true);
        deviceAdapter.clearSelection();
        currentMode = MODE_NONE;
    }

    private void dispatchSelectedDevices(List<BaseDevice> selected) {
        // selected is checked for null only for this log line. Callers pass a list that is already
        // known to be non-empty.
        AppLog.info(tag, "list size:" + (selected != null ? selected.size() : -1));

        // The upgrade branch works through the static state of DeviceUpgrader and the adapter's
        // checkAllUpgrades, not through the passed list. When no device is upgrading and none is
        // busy, the user is told that everything is up to date instead. The other three modes pass
        // backAfterClose true, so their dialogs return to the menu when closed.
        if (currentMode == MODE_UPGRADE) {
            if (!DeviceUpgrader.hasUpgradingDevice() && !DeviceUpgrader.isAnyDeviceBusy()) {
                ToastHelper2.showToast(getString(R.string.selected_devices_are_newest));
            } else {
                deviceAdapter.checkAllUpgrades();
            }
            resetToOperationMenu();
        } else if (currentMode == MODE_MODIFY_IP) {
            showModifyIpDialog(selected, true);
        } else if (currentMode == MODE_RESTORE) {
            showRestoreDialog(selected, true);
        } else if (currentMode == MODE_REBOOT) {
            showRebootDialog(selected, true);
        }
    }

    /**
     * This is the only place the overlay is hidden. It has no effect while a reboot or restore
     * delay or an IP command is pending, and those flows clear their flag before calling it.
     */
    private void hideLoading() {
        if (!rebooting && !commandPending) {
            loadingView.setVisibility(View.GONE);
        }
    }

    // --- Modify IP ---

    private void startIpModify(List<BaseDevice> selected, String ip, String netMask, String gateway) {
        // The task receives one id per device. A JCO device gives its own id and an ONVIF device
        // gives its serial number. ONVIF devices with no information or an empty serial are
        // skipped, as is any other device type.
        List<String> deviceIds = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            BaseDevice baseDevice = selected.get(i);
            String serialNumber = "";
            if (baseDevice instanceof JcoDevice) {
                JcoDevice jcoDevice = (JcoDevice) baseDevice;
                serialNumber = jcoDevice.getId();
            } else if (baseDevice instanceof OnvifDevice) {
                OnvifDevice onvifDevice = (OnvifDevice) baseDevice;
                if (onvifDevice.getInformation() != null) {
                    serialNumber = onvifDevice.getInformation().getSerialNumber();
                }
                if (!TextUtils.isEmpty(serialNumber)) {
                    // 22-character serials starting with "03" are shortened to the device id form
                    if (serialNumber.startsWith("03") && serialNumber.length() == 22) {
                        // Worked example: a 22-character serial starting with "03" keeps
                        // characters 2 to 5 (4 characters) and characters 15 to 21 (7 characters),
                        // which gives an 11-character id. A serial of any other length or prefix
                        // is sent unchanged.
                        serialNumber = serialNumber.substring(2, 6) + serialNumber.substring(15);
                    }
                } else {
                    AppLog.info(tag, "device sn is null");
                    continue;
                }
            } else {
                continue;
            }

            deviceIds.add(serialNumber);
        }

        if (!deviceIds.isEmpty()) {
            ModifyIpTask modifyIpTask = new ModifyIpTask(deviceIds, ip, netMask, gateway, new ModifyIpTask.TaskCallback() {
                @Override
                public void onFinish() {
                    // View.postDelayed runs the block on the UI thread, whatever thread onFinish
                    // is called on. It waits REFRESH_DELAY_MS, then clears the pending flag,
                    // restores the search hint and clicks the refresh button from code to rescan.
                    loadingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commandPending = false;
                            loadingView.setHint(getString(R.string.searching_device));
                            hideLoading();
                            confirmButton.performClick();
                        }
                    }, REFRESH_DELAY_MS);
                }

                @Override
                public void onStart() {

                }
            });
            // The flag is set before the task is queued, so that discovery callbacks arriving in
            // the meantime cannot hide the overlay shown by the dialog's confirm handler.
            commandPending = true;
            App.getInstance().getExecutor().execute(modifyIpTask);
        } else {
            AppLog.info(tag, "cmdList is empty");
            // No device produced an id, so nothing will call onFinish. The overlay opened by the
            // dialog is put back to the search hint and hidden here.
            loadingView.setHint(getString(R.string.searching_device));
            hideLoading();
        }
    }

    // --- Reboot ---

    private void rebootDevices(List<BaseDevice> selected) {
        if (null == selected || selected.isEmpty()) {
            AppLog.info(tag, "list is empty");
            return;
        }

        // The flag and the 10000 ms rescan timer are set before any command is sent. The overlay
        // therefore stays up for the whole delay, even though the commands complete separately and
        // their results are only logged.
        rebooting = true;
        loadingView.setHint(getString(R.string.rebooting));
        loadingView.setVisibility(View.VISIBLE);
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                rebooting = false;
                hideLoading();
                loadingView.setHint(getString(R.string.searching_device));
                confirmButton.performClick();
            }
        }, REFRESH_DELAY_MS * 2);

        AppLog.info(tag, "list:" + selected.size());
        List<String> jcoCmdList = new ArrayList<>();
        // JCO devices are collected into one JcoCommandTask carrying one command string per
        // device. Each ONVIF device gets its own executor job, so one slow device does not hold up
        // another. Devices of any other type are only logged.
        for (BaseDevice baseDevice : selected) {
            if (baseDevice instanceof JcoDevice) {
                JcoDevice jcoDevice = (JcoDevice) baseDevice;
                String cmd = String.format("JCPMETHOD * HDS/1.0\r\nID=%s#JcpCmd=sysctrl -act set -cmd 0", jcoDevice.getId());
                jcoCmdList.add(cmd);
            } else if (baseDevice instanceof OnvifDevice) {
                OnvifDevice onvifDevice = (OnvifDevice) baseDevice;
                App.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        OnvifResponse onvifResponse = OnvifUtils.reboot(onvifDevice);
                        AppLog.info(tag, "reboot:" + onvifDevice + ", result:" + onvifResponse);
                    }
                });
            } else {
                AppLog.error(tag, "device unknown:" + baseDevice);
            }
        }

        if (!jcoCmdList.isEmpty()) {
            JcoCommandTask task = new JcoCommandTask(jcoCmdList);
            App.getInstance().getExecutor().execute(task);
        } else {
            AppLog.warn(tag, "cmdList is empty");
        }
    }

    // --- Scanning ---

    private void startScan() {
        // The overlay is shown and the refresh button disabled until onFinished or onError5
        // enables it again. This prevents overlapping scans.
        emptyLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        hideUpgradeAll();
        confirmButton.setEnabled(false);
        // The list is reset to the devices that are still restarting after an upgrade, so they
        // stay visible while discovery runs again. All other entries are dropped and added back as
        // they are found.
        deviceAdapter.setDevices(restartingDevices);
        DeviceUpgrader.clearIdleInstances();
        // The lock must be held before discovery starts. Android drops multicast packets on Wi-Fi
        // unless a multicast lock is held.
        acquireMulticastLock();
        discoverer.start(REFRESH_DELAY_MS, true);
    }

    private void acquireMulticastLock() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            AppLog.debug(tag, "wifi is null");
            return;
        }
        AppLog.debug(tag, "acquire lock");
        // Releasing any earlier lock first means repeated scans never stack several held locks on
        // the same activity.
        releaseMulticastLock();
        multicastLock = wm.createMulticastLock("onvif");
        multicastLock.acquire();
    }

    private void releaseMulticastLock() {
        if (multicastLock != null) {
            // The field is set to null after release, so a second call from onFinished, onError5
            // or onDestroy does nothing.
            multicastLock.release();
            multicastLock = null;
        }
    }

    // --- Click handling ---

    @Override
    public void onClick(View v) {
        // view_confirm is the refresh control, and rescans started from code click it through
        // performClick.
        if (v.getId() == R.id.view_confirm) {
            loadingView.setVisibility(View.VISIBLE);
            startScan();
        } else if (v.getId() == R.id.view_title) {
            deviceAdapter.checkAllUpgrades();
        } else if (v.getId() == R.id.view_option_text) {
            // If the operation menu is open, the option text closes it. Otherwise it opens the
            // menu through the statement dialog, which may be skipped once the user has accepted
            // it.
            if (operationList.getVisibility() == View.VISIBLE) {
                operationList.setVisibility(View.GONE);
            } else {
                showStatementDialog();
            }
        } else if (v.getId() == R.id.view_check_all) {
            //选择全部
            deviceAdapter.toggleSelectAll();
        } else if (v.getId() == R.id.view_next_step) {
            List<BaseDevice> selected = deviceAdapter.getSelectedDevices();
            // Dispatch happens only with at least one device selected. Otherwise a toast is shown
            // and the mode stays active.
            if (selected == null || selected.isEmpty()) {
                ToastHelper2.showToast(getString(R.string.not_select_device));
                return;
            }

            dispatchSelectedDevices(selected);
        }
    }

    @Override
    public void onBackPressed() {
        // While an operation is in progress, back only returns to the operation menu. A second
        // back then leaves the activity.
        if (currentMode != MODE_NONE) {
            resetToOperationMenu();
            return;
        }
        super.onBackPressed();
    }

    // --- DeviceInfoCallback ---

    @Override
    public void onInfoReady(OnvifDevice device) {
        AppLog.debug(tag, "getInformationComplete:" + device.getAddress() + ", " +
                (device.getInformation() != null ? device.getInformation().getSerialNumber() : ""));
        emptyLayout.setVisibility(View.GONE);
        hideLoading();
        // ONVIF devices reach the adapter only here or through onInfoError, after their
        // information request has finished.
        deviceAdapter.addOrUpdateDevice(device);
    }

    @Override
    public void onInfoError(OnvifDevice device, boolean authFailed) {
        AppLog.debug(tag, "onAuthFailed:" + device.getAddress() + ", " +
                (device.getInformation() != null ? device.getInformation().getSerialNumber() : ""));
        // Only authentication failures are listed, so the user can enter credentials later through
        // onConnect or the upgrade button. Devices that fail for other reasons are left out of the
        // list.
        if (authFailed) {
            emptyLayout.setVisibility(View.GONE);
            hideLoading();
            deviceAdapter.addOrUpdateDevice(device);
        }

    }

    // --- LanDeviceAdapter.DeviceActionListener ---

    private final Set<OnvifDevice> restartingDevices = new HashSet<>();

    @Override
    public void onConnect(OnvifDevice onvifDevice) {
        if (onvifDevice.isInfoReady()) {
            // The device is handed over through a timed cache key instead of the Intent itself.
            // The next screen gets the key and looks the device up.
            String key = TimedObjectCache.getInstance().put(onvifDevice);
            CameraOnvifActivity.launch(OnvifActivityV2.this, key, 2);
            return;
        }
        // Without device information, the user is asked for credentials first. The launch happens
        // only if the later information fetch succeeds.
        promptAccountThenFetch(onvifDevice, new DeviceReadyCallback() {
            @Override
            public void isReady() {
                String key = TimedObjectCache.getInstance().put(onvifDevice);
                CameraOnvifActivity.launch(OnvifActivityV2.this, key, 2);
            }
        });
    }

    private void promptAccountThenFetch(OnvifDevice device, DeviceReadyCallback callback) {
        AccountFragment accountFragment = new AccountFragment();
        accountFragment.setListener(new AccountFragment.AccountListener() {
            @Override
            public void onConfirm(AccountFragment fragment, String name, String password) {
                // The entered credentials are stored on the device, and authentication is marked
                // as needed before the fetch, so the DeviceInfoTask uses them.
                device.setAccount(name);
                device.setPassword(password);
                device.setNeedAuth(true);
                fetchDeviceInfo(device, callback);
            }

            @Override
            public void onCancel(AccountFragment fragment) {
            }
        });
        FragmentUtils.showFragment(getSupportFragmentManager(), accountFragment, "AccountFragment");
    }

    private void fetchDeviceInfo(OnvifDevice device, DeviceReadyCallback callback) {
        loadingView.setVisibility(View.VISIBLE);
        // This anonymous callback is separate from the activity's own DeviceInfoCallback. It does
        // not add the device to the adapter, because the device is already listed.
        DeviceInfoTask task = new DeviceInfoTask(device, new DeviceInfoTask.DeviceInfoCallback() {
            @Override
            public void onInfoReady(OnvifDevice device) {
                hideLoading();
                // A finished request does not prove that the information arrived. The waiting
                // action runs only when isInfoReady now returns true.
                if (device.isInfoReady()) {
                    deviceAdapter.notifyDataSetChanged();
                    callback.isReady();
                } else {
                    AppLog.debug(tag, "device info is not ready:" + device);
                }
            }

            @Override
            public void onInfoError(OnvifDevice device, boolean timeout) {
                hideLoading();
                ToastHelper2.showToast(getString(R.string.error_request_device_info));
            }
        });
        // Runs on a thread of its own, not on the app executor used by discovery, so an
        // interactive fetch does not queue behind scan jobs.
        new Thread(task).start();
    }

    @Override
    public void onDeviceUpdated(final OnvifDevice onvifDevice) {
        AppLog.info(tag, String.format("onDeviceRestart: deviceName:%s", onvifDevice == null ? "null" : onvifDevice.getName()));
        restartingDevices.add(onvifDevice);
    }

    @Override
    public void onFirmwareVerified(boolean isTimeOut, final OnvifDevice onvifDevice) {
        AppLog.info(tag, String.format("onDeviceRestartFound: isTimeOut:%b,deviceName:%s", isTimeOut, onvifDevice == null ? "null" : onvifDevice.getName()));
        restartingDevices.remove(onvifDevice);
    }

    @Override
    public void onUpgraderBound(final DeviceUpgrader deviceUpgrader) {
        if (deviceUpgrader.getDevice() == null) {
            AppLog.warn(tag, "onButtonClick: onvifDevice should not be null here,please check!");
            return;
        }

        // With information already present, the upgrade starts at once. Otherwise credentials are
        // requested and the upgrade starts only once the information fetch succeeds.
        if (deviceUpgrader.getDevice().isInfoReady()) {
            deviceUpgrader.onUpgradeClick();
            return;
        }

        promptAccountThenFetch(deviceUpgrader.getDevice(), new DeviceReadyCallback() {
            @Override
            public void isReady() {
                deviceUpgrader.onUpgradeClick();
            }
        });
    }

    @Override
    public void onUpgradeReady(DeviceUpgrader deviceUpgrader) {

    }

    @Override
    public void onModifyIp(JcoDevice jcoDevice) {
        List<BaseDevice> list = new ArrayList<>();
        list.add(jcoDevice);
        // Passing false keeps the screen in its current state when the dialog closes, since this
        // per-device action does not come from the batch menu.
        showModifyIpDialog(list, false);
    }

    @Override
    public void onResetFactory(JcoDevice jcoDevice) {
        List<BaseDevice> list = new ArrayList<>();
        list.add(jcoDevice);
        showRestoreDialog(list, false);
    }

    @Override
    public void onStatusChanged(final OnvifDevice onvifDevice) {
        // The refresh is skipped while the list is computing layout, because RecyclerView does not
        // accept adapter update notifications then. The change shows at the next refresh of that
        // row.
        if (deviceList.isComputingLayout()) {
            return;
        }
        deviceAdapter.notifyRefreshButton(onvifDevice);
    }

    // --- Upgrade ---

    public void disableUpgradeAll() {
        if (isDestroyed()) {
            AppLog.debug(tag, "disableUpgradeAll: activity has close.");
        }
    }

    public void hideUpgradeAll() {
        if (isDestroyed()) {
            AppLog.debug(tag, "hideUpgradeAll: activity has close.");
        }
    }

    public void showUpgradeAll() {
        if (isDestroyed()) {
            AppLog.debug(tag, "showUpgradeAll: activity has close.");
        }
    }

    @Override
    public void onPackageFetching() {
        AppLog.debug(tag, "onUpgradeStart");
        // The early return keeps one 3-second hide timer at a time; repeated fetch events cannot
        // queue several timers.
        if (upgradeHintView.getVisibility() == View.VISIBLE) {
            AppLog.info(tag, "onUpgradeStart: hint is visible,ignore.");
            return;
        }
        showUpgradeHint();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                hideUpgradeHint();
            }
        }, 3000);
    }

    @Override
    public void onUpgradeFinished() {
        AppLog.debug(tag, "onUpgradeEnd");
        // When several devices upgrade at once, the hint is kept while any of them is still busy.
        if (!DeviceUpgrader.isAnyDeviceBusy()) {
            hideUpgradeHint();
        }
    }

    public void showUpgradeHint() {
        upgradeHintView.setVisibility(View.VISIBLE);
    }

    public void hideUpgradeHint() {
        upgradeHintView.setVisibility(View.INVISIBLE);
    }

    // --- Dialogs ---

    private void showModifyIpDialog(final List<BaseDevice> selected, final boolean backAfterClose) {
        final ModifyIpFragment fragment = new ModifyIpFragment();
        fragment.setListener(new ModifyIpFragment.ModifyIpListener() {
            @Override
            public void onConfirm(ModifyIpFragment dialogFragment, String ip, String netMask, String gateway) {
                // On invalid input, validateIpConfig shows a toast and the dialog stays open with
                // the user's values, because dismiss is never reached.
                if (!validateIpConfig(ip, netMask, gateway)) return;

                fragment.dismiss();
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setHint(getString(R.string.loading));
                startIpModify(selected, ip, netMask, gateway);
                if (backAfterClose) {
                    resetToOperationMenu();
                }
            }

            @Override
            public void onCancel(ModifyIpFragment dialogFragment) {
                fragment.dismiss();
                if (backAfterClose) {
                    resetToOperationMenu();
                }
            }
        });

        // The listener is attached first, but an empty selection returns before the dialog is
        // shown, so nothing appears.
        if (selected == null || selected.isEmpty()) {
            return;
        }

        FragmentUtils.showFragment(getSupportFragmentManager(), fragment, "modifyIpFragment");
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wm.getDhcpInfo();
        AppLog.info(tag, "dhcpInfo:" + dhcp);
        // The fields are prefilled with the phone's own Wi-Fi address, mask and gateway, or with
        // fixed defaults when DHCP info is unavailable. The user can then edit them.
        if (dhcp == null) {
            fragment.setInputs("192.168.0.103", "255.255.255.0", "192.168.0.1");
        } else {
            fragment.setInputs(ipToString(dhcp.ipAddress), ipToString(dhcp.netmask), ipToString(dhcp.gateway));
        }
    }

    private void showRebootDialog(final List<BaseDevice> selected, final boolean backAfterClose) {
        // The dialog is built once, and later calls reuse it with a new listener.
        if (rebootDialog == null) {
            rebootDialog = new ConfirmDialog()
                    .setTitle(getString(R.string.reboot_device))
                    .setConfirmText(getString(R.string.confirm))
                    .setHintText(getString(R.string.confirm_reboot_device))
                    .setCancelText(getString(R.string.cancel));
        }

        rebootDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm(BaseDialogFragment fragment) {
                rebootDialog.dismiss();
                rebootDevices(selected);
                if (backAfterClose) {
                    resetToOperationMenu();
                }
            }

            @Override
            public void onCancel(BaseDialogFragment fragment) {
                fragment.dismiss();
                if (backAfterClose) {
                    resetToOperationMenu();
                }
            }
        });
        rebootDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "restoreDialog");
    }

    private void showRestoreDialog(final List<BaseDevice> selected, final boolean backAfterClose) {
        if (restoreDialog == null) {
            restoreDialog = new ConfirmDialog()
                    .setTitle(getString(R.string.restore_factory_setting))
                    .setConfirmText(getString(R.string.confirm))
                    .setHintText(getString(R.string.restore_factory_setting_hint)).setCancelText(getString(R.string.cancel));
        }

        restoreDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm(BaseDialogFragment fragment) {
                restoreDialog.dismiss();
                restoreFactorySettings(selected);
                if (backAfterClose) {
                    resetToOperationMenu();
                }
            }

            @Override
            public void onCancel(BaseDialogFragment fragment) {
                fragment.dismiss();
                if (backAfterClose) {
                    resetToOperationMenu();
                }
            }
        });
        restoreDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "restoreDialog");
    }

    private void showStatementDialog() {
        // Once the user has accepted the statement with "no longer prompt" checked, the menu opens
        // directly.
        if (AppPreferences.isLanDeviceBatchOptionStatement(this)) {
            operationList.setVisibility(View.VISIBLE);
            operationList.bringToFront();
            return;
        }
        CenterDialog dialog = new CenterDialog()
                .setTitle(getString(R.string.statement))
                .setHintText(getString(R.string.lan_device_op_statement_content))
                .setLeftText(getString(R.string.give_up), false)
                .setRightText(getString(R.string.read_and_known), true)
                .setCheckText(getString(R.string.no_longer_prompt));
        dialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                // Giving up only dismisses the dialog, and the operation menu stays hidden.
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                // The preference is stored only when the box is checked. Without it, the statement
                // appears again next time.
                if (dialog.isChecked()) {
                    AppPreferences.setLanDeviceBatchOptionStatement(OnvifActivityV2.this, true);
                }
                operationList.setVisibility(View.VISIBLE);
                operationList.bringToFront();
            }
        });

        FragmentUtils.showFragment(getSupportFragmentManager(), dialog, "statementDialog");
    }

    // --- Factory restore ---

    private void restoreFactorySettings(List<BaseDevice> devices) {
        if (null == devices || devices.isEmpty()) {
            AppLog.info(tag, "list is empty");
            return;
        }

        // The same flow as rebootDevices: the flag and a 10000 ms rescan timer are set before any
        // command. The JCO command string differs from the reboot one only in its final value.
        rebooting = true;
        loadingView.setHint(getString(R.string.restore_factory_ing));
        loadingView.setVisibility(View.VISIBLE);
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                rebooting = false;
                hideLoading();
                loadingView.setHint(getString(R.string.searching_device));
                confirmButton.performClick();
            }
        }, REFRESH_DELAY_MS * 2);

        List<String> jcoCmdList = new ArrayList<>();
        for (BaseDevice device : devices) {
            if (device instanceof JcoDevice) {
                JcoDevice jcoDevice = (JcoDevice) device;
                String cmd = String.format("JCPMETHOD * HDS/1.0\r\nID=%s#JcpCmd=sysctrl -act set -cmd 2", jcoDevice
                        .getId());
                jcoCmdList.add(cmd);
            } else if (device instanceof OnvifDevice) {
                OnvifDevice onvifDevice = (OnvifDevice) device;
                App.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        OnvifResponse restoreFactory = OnvifUtils.restoreFactory(onvifDevice);
                        AppLog.info(tag, "restore factory:" + onvifDevice + ", result:" + restoreFactory);
                    }
                });
            } else {
                AppLog.error(tag, "device unknown:" + device);
            }
        }

        if (!jcoCmdList.isEmpty()) {
            JcoCommandTask task = new JcoCommandTask(jcoCmdList);
            App.getInstance().getExecutor().execute(task);
        } else {
            AppLog.warn(tag, "restoreFactory, cmdList is empty");
        }
    }

    // --- DiscoveryListener ---
    @Override
    public void onDeviceFound(final BaseDevice device) {
        AppLog.debug(tag, "onDevicesFound:" + device);
        if (device instanceof OnvifDevice) {
            // An ONVIF device already in the adapter is not fetched again, so repeated discovery
            // replies for one camera trigger only one information request.
            if (deviceAdapter.indexOfDevice(device) >= 0) {
                AppLog.info(tag, "device is exist:" + device.getAddress());
                return;
            }
            // The activity is passed as the callback, so the result reaches onInfoReady or
            // onInfoError on this activity.
            DeviceInfoTask task = new DeviceInfoTask((OnvifDevice) device, this);
            App.getInstance().getExecutor().execute(task);
        } else if (device instanceof JcoDevice) {
            // JCO devices need no information fetch and are added or updated straight from the
            // discovery result.
            deviceAdapter.addOrUpdateDevice(device);
        }
    }

    @Override
    public void onError5(String error) {
        AppLog.debug(tag, "onDiscoveryError:" + error);
        // Failure and finish both release the lock and enable the refresh button again, so the
        // user can always retry.
        releaseMulticastLock();
        hideLoading();
        confirmButton.setEnabled(true);
    }

    @Override
    public void onFinished() {
        AppLog.debug(tag, "onDiscoveryFinished");
        releaseMulticastLock();
        hideLoading();
        confirmButton.setEnabled(true);
        // The empty view is shown only after discovery has ended with nothing listed. onInfoReady
        // and onInfoError hide it again if an ONVIF result arrives later.
        emptyLayout.setVisibility(
                deviceAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE
        );
    }

    // --- Validation ---

    private boolean validateIpConfig(String ip, String netMask, String gateway) {
        // The checks run in order and stop at the first failure, each with its own toast. The
        // subnet check runs only once the address, mask and gateway are all well-formed, using the
        // prefix length derived from the mask.
        if (TextUtils.isEmpty(ip) || !NetworkUtils2.isIpv4Address(ip)) {
            ToastHelper2.showToast(getString(R.string.hint_ip_invalid));
            return false;
        }
        if (TextUtils.isEmpty(netMask) || !NetworkUtils2.isValidSubnetMask(netMask)) {
            ToastHelper2.showToast(getString(R.string.hint_net_mask_invalid));
            return false;
        }
        if (TextUtils.isEmpty(gateway) || !NetworkUtils2.isIpv4Address(gateway)) {
            ToastHelper2.showToast(getString(R.string.hint_gateway_invalid));
            return false;
        }
        if (!NetworkUtils2.isInSameSubnet(ip, gateway, NetworkUtils2.getPrefixLength(netMask))) {
            ToastHelper2.showToast(getString(R.string.hint_ip_invalid_2));
            return false;
        }
        return true;
    }

    // --- Helpers ---

    public static void start(Context context) {
        Intent intent = new Intent(context, OnvifActivityV2.class);
        // FLAG_ACTIVITY_NEW_TASK allows a start from a context that is not an activity.
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of this activity and closes any
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * DhcpInfo holds the first octet in the lowest byte, so bytes are read from low to high. For
     * example, 0x6700A8C0 gives 192.168.0.103. Each byte is masked with 0xFF, so the sign left by
     * the arithmetic shift of negative values never reaches the output.
     */
    private String ipToString(int address) {
        StringBuilder sb = new StringBuilder();
        sb.append((address) & 0xFF).append(".");
        address >>= 8;
        sb.append((address) & 0xFF).append(".");
        address >>= 8;
        sb.append((address) & 0xFF).append(".");
        address >>= 8;
        sb.append((address) & 0xFF);
        return sb.toString();
    }

    // --- Inner classes ---

    /**
     * Operation item click listener
     */
    public interface OperationClickListener {
        void onItemClick(View view, OperationBean operation);
    }

    /**
     * Operation adapter
     */
    public class OperationAdapter extends RecyclerView.Adapter<OperationAdapter.LocalViewHolder> {

        /**
         * The adapter uses the list passed in as it is. Changes made to it by the caller are not
         * followed by any notification here.
         */
        private List<OperationBean> operations = null;

        private OperationClickListener itemClickListener;

        public OperationAdapter(List<OperationBean> list) {
            this.operations = list;
        }

        public List<OperationBean> getOperations() {
            return operations;
        }

        @Override
        public void onBindViewHolder(@NonNull LocalViewHolder holder, int position) {
            final OperationBean operation = operations.get(position);
            holder.iconView.setImageResource(operation.getIconResourceId());
            holder.nameView.setText(operation.getName());
            // The divider line is hidden under the last row only.
            holder.lineView.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set after binding. With no
                    // listener set, clicks are ignored.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, operation);
                    }
                }
            });
        }

        @NonNull
        @Override
        public LocalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_lan_device_batch_operation,
                    parent,
                    false);
            return new LocalViewHolder(view);
        }

        public void setItemClickListener(OperationClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public int getItemCount() {
            return operations != null ? operations.size() : 0;
        }

        public class LocalViewHolder extends RecyclerView.ViewHolder {

            private ImageView iconView;
            private TextView nameView;
            private View lineView;

            public LocalViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.view_icon);
                nameView = itemView.findViewById(R.id.view_name);
                lineView = itemView.findViewById(R.id.view_line);
            }
        }
    }

    /**
     * Called only after a device's information has been confirmed ready. It is used to resume the
     * connect or upgrade action that was waiting for credentials.
     */
    interface DeviceReadyCallback {
        void isReady();
    }
}
