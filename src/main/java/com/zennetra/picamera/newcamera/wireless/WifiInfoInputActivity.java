/*
 * Collects the wifi SSID and password the camera should join, then passes them in the SetupInfo to
 * either the QR code page or the acoustic sending page. On each resume it checks location
 * permission, because reading the connected wifi needs it. Once permission is held, initWifiInfo
 * fills the SSID from the phone's current connection or from values already in SetupInfo. It shows
 * a dialog when location is off and, for cameras without 5 GHz support, when the connected network
 * looks like 5 GHz. The confirm button writes the typed values into SetupInfo and picks the next
 * page by its setup way.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.newcamera.common.SetupWay;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入 wifi 信息的页面
 */
public class WifiInfoInputActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = WifiInfoInputActivity.class.getSimpleName();

    /**
     * Request codes accepted by onRequestPermissionsResult. The settings code is also used when
     * the GPS dialog opens location settings.
     */
    private final static int REQUEST_PERMISSIONS = 1001;
    private final static int REQUEST_LOCATION_SETTINGS = 1002;

    private CommonTitleView titleView = null;
    private TextView changeNetworkView = null;
    private TextView confirmView = null;
    private EditText ssidInput = null, passwordInput = null;
    private ImageView showPasswordView = null;
    private TextView hintText;
    /**
     * Toggled by the eye icon. It starts false, so the password begins hidden.
     */
    private boolean passwordVisible = false;
    /**
     * Set after the first permission result. From then on, a missing permission shows a toast
     * instead of asking again, so onResume does not prompt on every return.
     */
    private boolean permissionRequested = false;
    /**
     * Copied from SetupInfo in onPrepare; stays false when no SetupInfo was passed.
     */
    private boolean supportWifi5G = false;
    private String ssid;
    /**
     * Written into SetupInfo on confirm. It stays null when the SSID came from SetupInfo and no
     * scan result has set it.
     */
    private String bssid;
    private SetupInfo setupInfo;
    private CenterDialog not5GDialog;
    private CenterDialog gpsDialog;

    // 初始化 wifi 的信息
    private void initWifiInfo() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The dialog appears only when both the network and GPS location providers are off. The
        // method still goes on to read the wifi info.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            showGpsDialog();
        }
        Intent intent = getIntent();
        // Re-read from the intent, replacing the object that onPrepare stored.
        setupInfo = intent.getParcelableExtra("extra_setup_info");
        AppLog.debug(TAG, "setupInfo = " + setupInfo);
        // An SSID already in SetupInfo takes priority over the current connection. In that case
        // its password is filled in too.
        if (setupInfo == null || TextUtils.isEmpty(setupInfo.getSsid())) { // 没有预设的 ssid，读取当前连接的 wifi
            Context context = getApplicationContext();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo(); // wifi 的信息
            ssid = wifiInfo.getSSID(); // 当前连接手机的 wifi 的 ssid
            bssid = wifiInfo.getBSSID(); // BSSID 是指基本服务设置标识
            AppLog.debug(TAG, "gainCurrentWifi: " + Build.VERSION.SDK_INT);
            if (ssid != null && !TextUtils.isEmpty(ssid)) {
                // Android reports the connected SSID wrapped in double quotes; "Home" with its
                // quotes becomes Home here.
                ssid = ssid.replace("\"", ""); // 去除引号字符
                ssidInput.setText(ssid); // 自动输入连接到的 wifi 的 ssid
                // Focus moves to the password field because the SSID is already filled in.
                passwordInput.requestFocus();
            }
            AppLog.error(TAG, "isSupportWifi5G:" + supportWifi5G);
            // The 5 GHz warning is checked only for the connected network, not for an SSID taken
            // from SetupInfo.
            if (!supportWifi5G) {
                // For example, 5180 MHz is in the 5 GHz range and triggers the warning. 2437 MHz
                // with the name Office-5G also triggers it, through the name test.
                if (isFiveGhz(wifiInfo.getFrequency(), ssid)) {
                    showNot5GDialog();
                }
            }
        } else {
            ssidInput.setText(setupInfo.getSsid()); // 填入 setupInfo 中的 wifi 的 ssid
            passwordInput.setText(setupInfo.getPassword()); // 填入 setupInfo 中的 wifi 的密码
        }
    }

    // 打开 Android 的 wifi 设置页
    private void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    // 跳转到连接网络的页面
    private void goToConnectNetwork() {
        // The fields are read before the null check; with no SetupInfo, confirming does nothing.
        String inputSsid = ssidInput.getText().toString(); // 输入的 wifi 信息
        String inputPassword = passwordInput.getText().toString();
        if (setupInfo == null) {
            return;
        }
        // The typed values are stored even when the SSID is empty and the page stays open with a
        // toast.
        setupInfo.setSsid(inputSsid); // 输入的 wifi 的 ssid
        setupInfo.setPassword(inputPassword); // 输入的 wifi 的密码
        setupInfo.setBssid(bssid);
        SetupWay setupWay = setupInfo.getSetupWay(); // 获取设置方式的枚举：声波或二维码
        AppLog.debug(TAG, "goToConnectNetwork: " + setupWay.getLabel());
        if (TextUtils.isEmpty(inputSsid)) {
            ToastHelper2.showToast(getString(R.string.please_input_correct_wifi_ssid));
        } else {
            // Any setup way other than QR code goes to the acoustic page.
            if (setupWay == SetupWay.QR_CODE) { // 二维码的设置方式
                WifiInfoQrCodeActivity.launch(this, setupInfo);
            } else { // 声波设置的方式
                AcousticSendActivity.start(this, setupInfo);
            }
            // The page is finished only when an SSID was entered, which removes it from the back
            // stack.
            finish();
        }

    }

    /**
     * The frequency is in MHz and both bounds are excluded: 2412 gives true, while 2400 and 2500
     * give false.
     */
    public static boolean isWifi24G(int frequency) {
        return frequency > 2400 && frequency < 2500;
    }

    // 频率在 5G 频段，或 ssid 中带有 5g 字样，都视为 5G 网络
    public static boolean isFiveGhz(int frequency, String ssid) {
        // The name test matches only the exact substrings "5g" and "5G"; ssid must be non-null.
        return (frequency > 4900 && frequency < 5900) || ssid.contains("5g") || ssid.contains("5G");
    }

    // 请求定位权限
    private void requestLocationPermission() {
        AppLog.debug(TAG, "registerPermission: ");
        // Below Android 6.0, permissions are granted at install time, so the wifi info is read
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initWifiInfo();
            return;
        }
        // 所需权限的列表
        List<String> permissions = new ArrayList<>();
        // From Android 7.0, fine and coarse location are requested together if either is missing.
        // Below that, only coarse location is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 申请 Android N 及以上平台的精确定位权限。
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) { // 申请粗略定位权限
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // An empty list means everything needed is already granted.
        if (!permissions.isEmpty()) {
            if (!permissionRequested) {
                // The answer arrives in onRequestPermissionsResult with REQUEST_PERMISSIONS.
                requestPermissions(permissions.toArray(new String[0]), REQUEST_PERMISSIONS);
            } else {
                ToastHelper2.showToast(getString(R.string.turn_on_gps_hint));
            }
        } else {
            initWifiInfo();
        }
    }

    public static void start(Context context, SetupInfo setupInfo) {
        Intent intent = new Intent(context, WifiInfoInputActivity.class);
        intent.putExtra("extra_setup_info", setupInfo);
        context.startActivity(intent); // 跳转到输入 wifi 的密码页面
    }

    @Override
    protected void onPrepare() {
        setupInfo = getIntent().getParcelableExtra("extra_setup_info");
        if (setupInfo != null) {
            // supportWifi5G has to be set here, because initViews2 reads it to decide whether the
            // hint is shown.
            supportWifi5G = setupInfo.isSupport5G();
        }
    }

    @Override
    protected void initViews2() {
        titleView = findViewById(R.id.view_title); // 顶部的标题栏
        changeNetworkView = findViewById(R.id.view_change_network); // 输入 wifi 名字部分的跳转到 wifi 设置页
        changeNetworkView.setOnClickListener(this);
        ssidInput = findViewById(R.id.view_input_wifi); // 输入框
        passwordInput = findViewById(R.id.view_input_password); // 输入密码的输入框
        confirmView = findViewById(R.id.view_confirm); // 确定
        confirmView.setOnClickListener(this);
        showPasswordView = findViewById(R.id.view_show_password);
        showPasswordView.setOnClickListener(this);
        hintText = findViewById(R.id.view_text1);
        // The hint is hidden when the camera supports 5 GHz.
        if (supportWifi5G) {
            hintText.setVisibility(View.GONE);
        }
        // Applies the initial hidden-password input type and the closed-eye icon.
        togglePasswordVisibility();
        // The GPS and 5 GHz dialogs built here are replaced by fresh ones whenever showGpsDialog
        // or showNot5GDialog runs.
        gpsDialog = new CenterDialog().setHintText(getString(R.string.get_wifi_info_need_turn_on_gps))
                .setGravity(Gravity.CENTER)
                .setLeftText(getString(R.string.ignore), false)
                .setRightText(getString(R.string.setting), true);
        gpsDialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // On return from settings, onResume runs again and repeats the permission check.
                startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
                dialog.dismiss();
            }
        });
        not5GDialog = new CenterDialog().setHintText(getString(R.string.hint_wifi_frequency))
                .setGravity(Gravity.START)
                .setLeftText(getString(R.string.change_network), true)
                .setRightText(getString(R.string.continues_config_network), false);
        not5GDialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                // Opens the system wifi settings so the user can switch networks. On return,
                // onResume reads the wifi info again if permission is held.
                openWifiSettings();
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    // 控件点击事件
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.view_change_network) { // 重新选择网络
            openWifiSettings();
        } else if (id == R.id.view_confirm) { // 点击确定按钮
            goToConnectNetwork();
        } else if (id == R.id.view_show_password) {
            // The state is flipped first; togglePasswordVisibility applies whatever state it
            // finds.
            passwordVisible = !passwordVisible;
            togglePasswordVisibility();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the layout is set, so supportWifi5G is known for the view setup.
        onPrepare();
        setContentView(R.layout.activity_select_camera_wifi_ssid);
    }

    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Any result that carries data is treated as a wifi scan result stored under
        // "scan_result", whatever the request code.
        if (data != null) {
            ScanResult mScanResult = data.getParcelableExtra("scan_result"); // 扫描 wifi 设备的结果
            ssid = mScanResult.SSID;
            bssid = mScanResult.BSSID;
            // Only the SSID field is updated; the password field keeps its text.
            ssidInput.setText(ssid); // 填入扫描到的 wifi
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLog.debug(TAG, "onRequestPermissionsResult: ");
        if (requestCode == REQUEST_PERMISSIONS || requestCode == REQUEST_LOCATION_SETTINGS) {
            // 所有权限都被授予时才初始化 wifi 信息
            boolean allGranted = true;
            // The wifi info is read only if every result is granted. An empty grantResults leaves
            // allGranted true.
            for (int grantResult : grantResults) {
                allGranted &= (grantResult == PackageManager.PERMISSION_GRANTED);
            }
            // For example, results of granted then denied leave allGranted false, and the wifi
            // info is not read.
            if (allGranted) {
                initWifiInfo();
            }
            // Set whatever the outcome, so later resumes with a denied permission show the GPS
            // toast instead of asking again.
            permissionRequested = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the wifi or location settings, so the SSID
        // is read again each time once permission is held.
        requestLocationPermission();
    }

    public void togglePasswordVisibility() {
        ImageView imageView = showPasswordView;
        int resId;
        if (passwordVisible) {
            // The visible-password variation shows the characters, and the open-eye icon marks
            // that state.
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            resId = R.drawable.add_equipment_icon_eyes;
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            resId = R.drawable.add_equipment_icon_eyesclose;
        }
        imageView.setImageResource(resId);
        // Changing the input type can move the cursor, so it is placed back at the end of the
        // text.
        passwordInput.setSelection(passwordInput.getText().length());
    }

    public void showGpsDialog(){
        // Builds a new dialog each time, replacing the field, so the listener always refers to
        // this instance.
        gpsDialog = new CenterDialog().setHintText(getString(R.string.get_wifi_info_need_turn_on_gps))
                .setGravity(Gravity.CENTER)
                .setLeftText(getString(R.string.ignore), false)
                .setRightText(getString(R.string.setting), true);
        gpsDialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
                dialog.dismiss();
            }
        });
        // Shown under the tag "gps_fragment".
        FragmentUtils.showFragment(getSupportFragmentManager(), gpsDialog, "gps_fragment");
    }

    public void showNot5GDialog(){
        not5GDialog = new CenterDialog().setHintText(getString(R.string.hint_wifi_frequency))
                .setGravity(Gravity.START)
                .setLeftText(getString(R.string.change_network), true)
                .setRightText(getString(R.string.continues_config_network), false);
        not5GDialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                openWifiSettings();
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
            }
        });
        // Shown under the tag "not_support_5g_fragment". The right button only closes the dialog
        // and keeps the current network.
        FragmentUtils.showFragment(getSupportFragmentManager(), not5GDialog, "not_support_5g_fragment");
    }

}
