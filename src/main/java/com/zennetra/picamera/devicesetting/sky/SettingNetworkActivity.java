/*
 * Moves a camera to another Wi-Fi network. Once location permission allows it, the phone's current
 * SSID fills the name field, and the camera's capacity decides whether a name containing 5g or 5G
 * needs a warning first. Confirm sends the SSID and password through CameraSettingsClient, then
 * waits up to 180 seconds for the camera to report a new WifiSSID property through a listener
 * registered between onStart and onStop. The timeout message, the property listener and a failed
 * send each close the connecting dialog, and a matching report closes the screen three seconds
 * later.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ActivityResultListener;
import com.zennetra.picamera.base.PlayerActions;
import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.channel.ChannelDownstreamManager;
import com.zennetra.picamera.channel.ThingInfo;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.PromptDialog;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 设置页内的修改网络的界面
 */
public class SettingNetworkActivity extends BaseActivity implements View.OnClickListener, ActivityResultListener, PlayerActions, WeakHandler.MessageListener {
    private static final String TAG = "CameraSettingNetworkAct";
    /**
     * Request code that routes the permission result back to fillCurrentWifi.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1001;
    private TextView wifiNameView;
    private TextView changeNetworkView;
    private EditText passwordInput;
    private ImageView showPasswordIcon;
    private TextView confirmView;
    private LoadingView loadingView = null;
    /**
     * Starts false, so until the capacity loads, every name containing 5g or 5G opens the
     * frequency dialog. Only a successful capacity result can set it true.
     */
    private boolean support5G = false;
    private TextView tipView;
    /**
     * onClick flips this before togglePasswordVisibility reads it.
     */
    private boolean passwordVisible;
    /**
     * Limits the prompt to one per activity instance. onResume calls requestLocationPermission
     * each time, and once a prompt has been shown a still-missing permission makes it return
     * without filling the SSID.
     */
    private boolean locationPermissionRequested;
    private PromptDialog connectingDialog;
    /**
     * Serves as the Message what code for the connect timeout, not as a delay; connectWifi passes
     * the delay separately.
     */
    private static final int MSG_CONNECT_TIMEOUT = 10000;
    /**
     * Delivers messages to handleMessage on this activity and carries both the delayed finish and
     * the timeout.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Holds the SSID the user last confirmed. The listener compares every report against it and
     * ignores reports while it is empty.
     */
    private String ssid;
    private String password;
    private CameraInfo cameraInfo;
    private BaseIotDevice device;
    /**
     * Decides how a change ends. After a confirm, a WifiSSID report either matches the requested
     * SSID (success, then finish after 3 s) or does not (failure toast); both cancel the timeout
     * and close the dialog.
     */
    private ValueChangeListener<GenericProperty<String>> wifiSsidListener = new ValueChangeListener<GenericProperty<String>>() {
        @Override
        public void onValueChanged(@NonNull String deviceId, @NonNull String identifier, @NonNull ThingInfo value,
                                   @Nullable GenericProperty<String> oldValue, @NonNull GenericProperty<String> newValue) {
            AppLog.debug(TAG, "propertyName: " + identifier + ",oldProperty: {" + DebugUtils.objectToString(oldValue) + "}, newProperty: {" + DebugUtils.objectToString(newValue) + "}");
            // Example: with ssid Home, a report of Home counts as success, while a report of
            // Office shows wifi_connect_failed.
            if (!TextUtils.isEmpty(ssid) && TextUtils.equals(ssid, newValue.getValue())) {
                ToastHelper2.showToast(getString(R.string.wifi_change_success));
                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                dismissConnectingDialog();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
            } else if (!TextUtils.isEmpty(ssid) && !TextUtils.equals(ssid, newValue.getValue())) {
                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                dismissConnectingDialog();
                ToastHelper2.showToast(getString(R.string.wifi_connect_failed));
            }
        }

        @Override
        public boolean isValid() {
            return true;
        }
    };

    @Override
    public void initViews() {

    }

    /**
     * From N onward both coarse and fine location are required, on M only coarse; below M the
     * method returns without filling the field. When a permission is missing it requests it at
     * most once and returns, and the fill happens from onRequestPermissionsResult instead.
     */
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                if (!locationPermissionRequested) {
                    locationPermissionRequested = true;
                    requestPermissions(new String[]
                            {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                }
                return;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                if (!locationPermissionRequested) {
                    locationPermissionRequested = true;
                    requestPermissions(new String[]
                            {Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                }
                return;
            }
        } else {
            return;
        }
        fillCurrentWifi();
    }

    /**
     * Checks only for the literal substrings 5g and 5G. Home-5G and Cafe5g match, while Home and
     * Net5Ghz do not.
     */
    private boolean is5GSsid(String ssid) {
        return ssid.contains("5g") || ssid.contains("5G");
    }

    /**
     * The left button opens the system Wi-Fi settings. The right button goes ahead with the same
     * SSID and password anyway.
     */
    private void showFrequencyDialog(final String ssid, final String password) {
        CenterDialog centerDialog = new CenterDialog();
        centerDialog.setHintText(getString(R.string.hint_wifi_frequency))
                .setLeftText(getString(R.string.change_network), true)
                .setRightText(getString(R.string.continues_config_network), false)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                        openWifiSettings();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        connectWifi(ssid, password);
                    }
                });
        FragmentUtils.showFragment(getSupportFragmentManager(), centerDialog, "not_support_5g_fragment");
    }

    private void showConnectingDialog() {
        AppLog.debug(TAG, "showConnectingDialog: ");
        // Fills the message with the camera's display name. The dialog is created in hideError,
        // which must have run first.
        connectingDialog.setMessage(String.format(getString(R.string.wifi_change_hint), cameraInfo.getDisplayName()));
        connectingDialog.show(getSupportFragmentManager(), null);
    }

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingNetworkActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    private void dismissConnectingDialog() {
        // The isAdded check skips a dialog that is not shown. Allowing state loss lets this run
        // from callbacks that arrive after state has been saved.
        if (connectingDialog != null && connectingDialog.isAdded()) {
            connectingDialog.dismissAllowingStateLoss();
        }
    }

    // 从Intent中获取摄像头参数，生成摄像头参数对象
    @Override
    protected void onPrepare() {
        Intent intent = getIntent();
        if (intent != null) {
            String iotId = intent.getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
            device = DeviceFactory.createDevice(cameraInfo);
        }
        // The capacity load starts whether or not an intent was present.
        loadDeviceCapacity();
    }

    @Override
    public void showError() {

    }

    @Override
    protected void initViews2() {
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        // Wires the three clickable views and creates the connecting dialog once, using views
        // bound by updateControls just before in initViews2.
        changeNetworkView.setOnClickListener(this);
        showPasswordIcon.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        connectingDialog = new PromptDialog();
        connectingDialog.setGravity(Gravity.CENTER);
    }

    @Override
    public void refreshUi() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_network);
        onPrepare();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs the fill whatever the grant results are.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            fillCurrentWifi();
        }
    }

    /**
     * Reads the phone's current SSID and strips the quotes around it, so "Home" becomes Home. An
     * empty SSID leaves the field unchanged.
     */
    private void fillCurrentWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        if (!TextUtils.isEmpty(ssid)) {
            String value = ssid.replace("\"", "");
            wifiNameView.setText(value);
            // this.ssid changes only when a different SSID had already been confirmed. For
            // example, after confirming Home and then joining Office, the password is cleared and
            // ssid becomes Office; before any confirm it stays null.
            if (this.ssid != null && !TextUtils.equals(this.ssid, value)) {
                passwordInput.setText("");
                this.ssid = value;
            }
            passwordInput.requestFocus();
        }
    }

    @Override
    protected void onResume() {
        // Checking on every resume refreshes the field after the user returns from the system
        // Wi-Fi settings.
        super.onResume();
        requestLocationPermission();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is keyed by the device id and the WifiSSID property. It is removed in
        // onStop, so reports that arrive while stopped are not seen.
        ChannelDownstreamManager.getInstance().addPropertyListener(cameraInfo.getAliDeviceId(), "WifiSSID", wifiSsidListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChannelDownstreamManager.getInstance().removePropertyListener(cameraInfo.getAliDeviceId(), "WifiSSID", wifiSsidListener);
    }

    private void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    /**
     * Reads passwordVisible after onClick has flipped it. Changing the input type can move the
     * cursor, so the cursor is put back at the end of the text.
     */
    public void togglePasswordVisibility() {
        if (passwordVisible) {
            passwordInput.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
            showPasswordIcon.setImageResource(R.drawable.add_equipment_icon_eyes);
        } else {
            passwordInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordIcon.setImageResource(R.drawable.add_equipment_icon_eyesclose);
        }
        passwordInput.setSelection(passwordInput.getText().length());
    }

    /**
     * The tip view is hidden only when the camera supports 5G. A failed load leaves support5G
     * false and the tip visible.
     */
    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);

        Disposable disposable = DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // A result that arrives after the activity has stopped is dropped, and the
                        // loading view keeps its state.
                        if (!isStarted()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            support5G = ((CommonDeviceCapacity) cameraInfo.getCloudState()).hasWifi5G();
                            if (support5G) {
                                tipView.setVisibility(View.GONE);
                            }
                        } else {
                            AppLog.info(TAG, "initDeviceCapacityInfo: false");
                        }
                    }
                });
        // Adding the subscription to disposables ties it to the activity.
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_change_network:
                openWifiSettings();
                break;
            case R.id.view_confirm:
                // Both values are captured at confirm time, and ssid also becomes the value the
                // WifiSSID listener waits for.
                password = passwordInput.getText().toString();
                ssid = wifiNameView.getText().toString();
                if (!TextUtils.isEmpty(ssid)) {
                    // If the camera already reports this SSID, nothing is sent and success is
                    // shown at once.
                    if (!isSsidConnected()) {
                        // Example: a camera without 5G support and the SSID Home-5G opens the
                        // frequency dialog. With support, or for the SSID Home, the connect goes
                        // straight through.
                        if (!support5G && is5GSsid(ssid)) {
                            showFrequencyDialog(ssid, password);
                        } else {
                            connectWifi(ssid, password);
                        }
                    } else {
                        ToastHelper2.showToast(getString(R.string.wifi_change_success));
                    }
                } else {
                    ToastHelper2.showToast(getString(R.string.wifi_ssid_not_allow_null));
                }
                break;
            case R.id.view_show_password:
                passwordVisible = !passwordVisible;
                togglePasswordVisibility();
                break;
            default:
                break;
        }
    }

    /**
     * Compares against the camera's last known WifiSSID property. No status object or no property
     * counts as not connected.
     */
    private boolean isSsidConnected() {
        DeviceProperties deviceProperties = (DeviceProperties) cameraInfo.getDeviceStatus();
        if (deviceProperties != null && deviceProperties.getWifiSsid() != null) {
            return TextUtils.equals(ssid, deviceProperties.getWifiSsid().getValue());
        }
        return false;
    }

    /**
     * Only a CameraSettingsClient can change Wi-Fi; any other device type returns after a log. The
     * connecting dialog opens before the request and stays until the listener, the timeout or a
     * failed reply closes it.
     */
    public void connectWifi(String ssid, String password) {
        if (device == null) {
            return;
        }

        if (!(device instanceof CameraSettingsClient)) {
            AppLog.error(TAG, "onImageFlipClick() device not skyworth");
            return;
        }
        showConnectingDialog();
        ((CameraSettingsClient) device).changeWifiSsid(ssid, password, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                // The request counts as accepted only when the response succeeds with code 200.
                // Anything else closes the dialog at once and shows change_wifi_fail.
                if (!response.isSuccess() || response.getCode() != 200) {
                    dismissConnectingDialog();
                    ToastHelper2.showToast(getString(R.string.change_wifi_fail));
                    AppLog.debug(TAG, "onResponse: " + response.getMessage());
                } else {
                    // Any pending timeout is removed before a new 180 000 ms one is scheduled, so
                    // repeated confirms never stack timeouts.
                    handler.removeMessages(MSG_CONNECT_TIMEOUT);
                    handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 180 * 1000);
                }
            }
        });
    }

    @Override
    public void updateControls() {
        wifiNameView = findViewById(R.id.view_input_wifi);
        changeNetworkView = findViewById(R.id.view_change_network);
        passwordInput = findViewById(R.id.view_input_password);
        showPasswordIcon = findViewById(R.id.view_show_password);
        confirmView = findViewById(R.id.view_confirm);
        loadingView = findViewById(R.id.view_loading);
        tipView = findViewById(R.id.view_text1);
    }

    @Override
    public void handleMessage(Message msg) {
        // Fires only if no WifiSSID report arrived within 180 s, because the listener removes this
        // message when one does.
        if (msg.what == MSG_CONNECT_TIMEOUT) {
            dismissConnectingDialog();
            ToastHelper2.showToast(getString(R.string.wifi_connect_timeout));
        }
    }

    /**
     * Copies the SSID stored under the key ssid in a returned result into the name field. The
     * request and result codes are only logged.
     */
    @Override
    public void onActivityResult2(BaseActivity baseActivity, int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String selectedSsid = data.getStringExtra("ssid");
            AppLog.debug(TAG, "onActivityResult: " + requestCode + "," + resultCode);
            wifiNameView.setText(selectedSsid);
        }

    }
}
