/*
 * Lets the user move a camera device to another Wi-Fi network. It fills the SSID field from the
 * phone's current connection, takes a password and sends both to the device through its settings
 * client. onPrepare resolves the device and its controller from the launch intent, the view setup
 * methods bind widgets, listeners and the progress dialog, and onResume asks for location
 * permission before reading the SSID. Once the device accepts a request, the result comes from a
 * "WifiSSID" property update (watched between onStart and onStop) or from the delayed timeout
 * message, whichever comes first.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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
import com.zennetra.picamera.channel.ChannelDownstreamManager;
import com.zennetra.picamera.channel.ThingInfo;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.PromptDialog;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.view.ToastHelper2;

/**
 * @Description: 更改设备wifi网络
 */

public class JSettingNetworkActivity extends BaseActivity implements View.OnClickListener, ActivityResultListener, PlayerActions, WeakHandler.MessageListener {
    private static final String TAG = "CameraSettingNetworkAct";
    /**
     * Looked up by the iot id extra. onStart and onStop read its id, and the connecting dialog
     * shows its display name.
     */
    private CameraInfo device;
    /**
     * Built from the device in onPrepare. connectWifi goes on only when this is a
     * CameraSettingsClient.
     */
    private BaseIotDevice deviceController;

    private static final int REQUEST_CODE_LOCATION = 1001;
    /**
     * Used as the handler's message what code, not as a duration. The real wait is set where
     * connectWifi sends the message.
     */
    private static final int MSG_CONNECT_TIMEOUT = 10000;
    private TextView ssidView;//wifi 名称
    private EditText passwordInput;//wifi密码
    private TextView changeNetworkView;
    private ImageView showPasswordIcon;
    private TextView confirmButton;

    private boolean passwordVisible;
    private PromptDialog promptDialog;
    /**
     * The last SSID the user confirmed. It stays null until the first confirm, and only a
     * non-empty value lets propertyListener act on updates.
     */
    private String ssid;
    private String password;
    /**
     * Keeps the permission prompt to one showing per activity instance, since onResume runs again
     * after the system prompt closes.
     */
    private boolean locationPermissionRequested;

    private WeakHandler handler = new WeakHandler(this);

    /**
     * Only the device id travels in the intent, so the new activity resolves the CameraInfo from
     * app state in onPrepare.
     */
    public static void launch(Context context, CameraInfo info) {
        Intent intent = new Intent(context, JSettingNetworkActivity.class);
        intent.putExtra("extra_iot_id", info.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onPrepare() {
        Intent intent = getIntent();
        if (intent != null) {
            String iotId = intent.getStringExtra("extra_iot_id");
            device = App.getInstance().getAppState().getCameraById(iotId);
            deviceController = DeviceFactory.createDevice(device);
        }
    }

    @Override
    public void showError() {

    }

    /**
     * The isVisible guard lets the success, failure and timeout paths all call this without
     * checking first whether the dialog is showing.
     */
    private void dismissPromptDialog() {
        if (promptDialog != null && promptDialog.isVisible()) {
            promptDialog.dismiss();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Only the connect timeout is handled. It fires when the device reported neither a
        // matching nor a differing SSID in time, so the dialog is closed and a timeout toast
        // shown.
        switch (msg.what) {
            case MSG_CONNECT_TIMEOUT:
                dismissPromptDialog();
                ToastHelper2.showToast(getString(R.string.wifi_connect_timeout));
                return;
            default:
                break;
        }
    }

    @Override
    public void refreshUi() {

    }

    @Override
    protected void initViews2() {

        // Views must be found before hideError attaches listeners to them.
        updateControls();
        hideError();
    }

    @Override
    public void hideError() {
        // Wires the three click listeners and creates the prompt dialog. showConnectingDialog
        // relies on promptDialog having been created here.
        changeNetworkView.setOnClickListener(this);
        showPasswordIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        promptDialog = new PromptDialog();
        promptDialog.setGravity(Gravity.CENTER);
    }

    private ValueChangeListener<GenericProperty<String>> propertyListener = new ValueChangeListener<GenericProperty<String>>() {
        @Override
        public void onValueChanged(@NonNull String iotId, @NonNull String propertyName, @NonNull ThingInfo thingInfo, @Nullable GenericProperty<String> oldProperty, @NonNull GenericProperty<String> newProperty) {
            AppLog.debug(TAG, "propertyName: " + propertyName + ",oldProperty: {" + DebugUtils.objectToString(oldProperty) + "}, newProperty: {" + DebugUtils.objectToString(newProperty) + "}");
            // For example, after confirming "HomeNet", an update with value "HomeNet" takes this
            // branch. It cancels the timeout and closes the activity 3000 ms later, so the toast
            // stays visible meanwhile.
            if (!TextUtils.isEmpty(ssid) && TextUtils.equals(ssid, newProperty.getValue())) {
                ToastHelper2.showToast(getString(R.string.wifi_change_success));
                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                dismissPromptDialog();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
            } else if ((!TextUtils.isEmpty(ssid) && !TextUtils.equals(ssid, newProperty.getValue()))) {
                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                dismissPromptDialog();
                ToastHelper2.showToast(getString(R.string.wifi_connect_failed));
            }
        }

        @Override
        public boolean isValid() {
            return true;
        }
    };

    public void connectWifi(String ssid, String password) {
        // With no controller it returns without showing the dialog or any message.
        if (deviceController == null) {
            return;
        }
        if (!(deviceController instanceof CameraSettingsClient)) {
            AppLog.error(TAG, "onImageFlipClick() device not skyworth");
            return;
        }

        // The dialog is shown before the request so it covers the whole wait. The failure, timeout
        // and property-update paths each dismiss it.
        showConnectingDialog();

        ((CameraSettingsClient) deviceController).changeWifiSsid(ssid, password, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                // Acceptance only starts the wait, and the real result arrives through
                // propertyListener or the timeout. Removing any pending timeout first leaves a
                // single message, so a repeated confirm restarts the 180000 ms window instead of
                // stacking a second one.
                if (response.isSuccess() && response.getCode() == 200) {
                    //超时时间为3分钟
                    handler.removeMessages(MSG_CONNECT_TIMEOUT);
                    handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 180 * 1000);
                } else {
                    // A failed request or a non-200 code ends the attempt at once, and no timeout
                    // is armed.
                    dismissPromptDialog();
                    ToastHelper2.showToast(getString(R.string.change_wifi_fail));
                    AppLog.debug(TAG, "onResponse: " + response.getMessage());
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_change_network:
                openWifiSettings();
                break;
            case R.id.view_show_password:
                // The flag is flipped first because togglePasswordVisibility reads it to choose
                // the input type.
                passwordVisible = !passwordVisible;
                togglePasswordVisibility();
                break;
            case R.id.view_confirm:
                //请按照以下规则依次处理：
                // ssid check：不能为空；
                // 1、如果 ssid包含 “5G/5g”，弹出频率提示；
                // 1.1 点击 “切换网络” 跳转到WIFI设置页
                // 1.2 点击 “继续配网” 发起配网
                password = passwordInput.getText().toString();
                // Both values are kept in fields. propertyListener compares the device's reported
                // SSID with ssid.
                ssid = ssidView.getText().toString();
                if (TextUtils.isEmpty(ssid)) {
                    ToastHelper2.showToast(getString(R.string.wifi_ssid_not_allow_null));
                    break;
                }

                if (shouldSkipFrequencyCheck()) {
                    ToastHelper2.showToast(getString(R.string.wifi_change_success));
                    break;
                }

                // For example, "Home-5G" or "office5g" opens the hint dialog, while "Home-2.4G"
                // connects straight away.
                if (is5gSsid(ssid)) {
                    showFiveGHintDialog(ssid, password);
                } else {
                    connectWifi(ssid, password);
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call in updateControls.
        setContentView(R.layout.activity_jco_camera_setting_network);
        onPrepare();
        addListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The SSID is re-read whatever the grant result is.
        if (requestCode == REQUEST_CODE_LOCATION) {
            refreshCurrentSsid();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the system Wi-Fi settings page refreshes the
        // SSID field when permission is already held.
        requestLocationPermission();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Added in onStart and removed in onStop with the same id, property name and listener
        // object, so device updates are handled only between the two.
        ChannelDownstreamManager.getInstance().addPropertyListener(device.getAliDeviceId(), "WifiSSID", propertyListener);
    }

    @Override
    protected void onStop() {
        super.onStop();

        ChannelDownstreamManager.getInstance().removePropertyListener(device.getAliDeviceId(), "WifiSSID", propertyListener);
    }

    /**
     * 切换密码可见状态
     */
    public void togglePasswordVisibility() {
        if (passwordVisible) {
            // 设置 EditText 的输入类型为可见的密码文本
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPasswordIcon.setImageResource(R.drawable.add_equipment_icon_eyes);
        } else {
            // 设置 EditText 的输入类型为隐藏的密码文本
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordIcon.setImageResource(R.drawable.add_equipment_icon_eyesclose);
        }
        // 将光标移到最后一个字符位置
        passwordInput.setSelection(passwordInput.getText().length());
    }

    @Override
    public void updateControls() {
        // Views are bound here rather than in the empty initViews. hideError depends on these
        // fields being set.
        ssidView = (TextView) findViewById(R.id.view_input_wifi);
        changeNetworkView = (TextView) findViewById(R.id.view_change_network);
        passwordInput = (EditText) findViewById(R.id.view_input_password);
        showPasswordIcon = (ImageView) findViewById(R.id.view_show_password);
        confirmButton = (TextView) findViewById(R.id.view_confirm);
    }

    private void refreshCurrentSsid() {
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        @SuppressLint("MissingPermission")
        String currentSSID = manager.getConnectionInfo().getSSID();

        if (!TextUtils.isEmpty(currentSSID)) {
            // Android reports SSIDs wrapped in double quotes, so "\"HomeNet\"" becomes HomeNet
            // here.
            currentSSID = currentSSID.replace("\"", "");
            ssidView.setText(currentSSID);
            // Only after a confirm, when ssid is non-null, does a network change clear the typed
            // password and replace the stored ssid. That also changes which value propertyListener
            // treats as success.
            if (ssid != null && !TextUtils.equals(ssid, currentSSID)) {
                passwordInput.setText("");
                ssid = currentSSID;
            }
            passwordInput.requestFocus();
        }
    }

    private void openWifiSettings() {
        //跳转到wifi设置页面
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // A null result intent leaves the SSID field unchanged.
        if (data != null) {
            String result = data.getStringExtra("ssid");
            AppLog.debug(TAG, "onActivityResult: " + requestCode + "," + resultCode);
            ssidView.setText(result);
        }
    }

    //当前始终返回 false，即总是进行频率检查。
    private boolean shouldSkipFrequencyCheck(){
        return false;
    }

    /**
     * Matches "5g" or "5G" anywhere in the name, so "Net5Ghz" also matches. The check looks only
     * at the text, not at the network's actual band.
     */
    private boolean is5gSsid(String ssid) {
        return ssid.contains("5g") || ssid.contains("5G");
    }

    private void showFiveGHintDialog(String ssid, String password) {
        CenterDialog centerDialog = new CenterDialog();
        // The left button leaves the flow for the system Wi-Fi settings. The right button goes on
        // with the ssid and password captured at confirm.
        centerDialog.setHintText(getString(R.string.hint_wifi_frequency)).setLeftText(getString(R.string.change_network), true).setRightText(getString(R.string.continues_config_network), false).setListener(new CenterDialog.ButtonListener() {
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

    /**
     * 申请定位权限，已授权时直接读取当前 SSID。
     */
    private void requestLocationPermission() {
        // Below API 23 this returns without reading the SSID, so the field is filled only by the
        // activity result or user input.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24, both coarse and fine location are required before reading the SSID.
            if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                refreshCurrentSsid();
            } else if (!locationPermissionRequested) {
                locationPermissionRequested = true;
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
            }
        } else {
            // API 23 only: coarse location alone is checked and requested.
            if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                refreshCurrentSsid();
            } else if (!locationPermissionRequested) {
                locationPermissionRequested = true;
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION);
            }
        }
    }

    //显示正在配置的提示
    private void showConnectingDialog() {
        AppLog.debug(TAG, "showConnectingDialog: ");
        // The resource string takes the device display name as its format argument.
        promptDialog.setMessage(String.format(getString(R.string.wifi_change_hint), device.getDisplayName()));
        promptDialog.show(getSupportFragmentManager(), null);
    }

}
