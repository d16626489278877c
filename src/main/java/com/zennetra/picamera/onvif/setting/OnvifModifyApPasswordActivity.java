/*
 * Changes the Wi‑Fi access point password of the camera that the phone is connected to. initViews2
 * wires three password fields and enables the confirm button only once the new and confirm fields
 * each hold at least 8 characters. It hides the old-password field when isOldPasswordRequired
 * finds the current network listed as open in the scan results. submitPassword checks the input
 * again, sends an SK_SETTING_SET_WIFIAP command with only the password flagged for change, and
 * maps the device's reply or error to a non-cancelable result dialog. On success the dialog button
 * opens ApDeviceActivity and finishes this screen.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.login.view.PasswordEditTextView3;
import com.zennetra.picamera.login.view.PasswordTextWatcher;
import com.zennetra.picamera.onvif.ApDeviceActivity;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.onvif.utils.SkyWifiManager;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.LoadingView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class OnvifModifyApPasswordActivity extends OnvifBaseActivity {

    private PasswordEditTextView3 oldPasswordView;
    private View line1View;
    private PasswordEditTextView3 newPasswordView;
    private PasswordEditTextView3 confirmPasswordView;
    private TextView confirmButton = null;
    /**
     * This is the inline error line under the fields. showError fills it and shows it, and a
     * passing validation hides it again before the request is sent.
     */
    private TextView notMatchView;
    private LoadingView loadingView;

    /**
     * Repeats the watchers' 8-character rule and adds the match check, so a request is built only
     * for a new password of at least 8 characters that equals the confirmation. Both kinds of
     * failure appear inline instead of in a dialog.
     */
    private void submitPassword() {
        if (TextUtils.isEmpty(newPasswordView.getPassword())
                || newPasswordView.getPassword().length() < 8) {
            showError(getString(R.string.input_password_hint3));
            return;
        }

        if (!TextUtils.equals(newPasswordView.getPassword(),confirmPasswordView.getPassword())) {
            showError(getString(R.string.password_not_same));
            return;
        }

        notMatchView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        JsonObject jsonObject = CommandBuilder.build("SK_SETTING_SET_WIFIAP");
        // "0" keeps the access point name and "1" changes the password, the reverse of the rename
        // screen's flags.
        jsonObject.addProperty("modify_name", "0");
        jsonObject.addProperty("modify_password", "1");
        // The old password is read even when isOldPasswordRequired hid its field, so that field's
        // current content is sent either way.
        jsonObject.addProperty("password", toUtf8(oldPasswordView.getPassword()));
        jsonObject.addProperty("new_password", toUtf8(newPasswordView.getPassword()));
        final String requestJson = jsonObject.toString();

        Single.create(new SingleOnSubscribe<BaseResponse>() {
                          @Override
                          public void subscribe(@NonNull SingleEmitter<BaseResponse> emitter) throws Exception {
                              // This blocking device call runs on an io scheduler thread. An
                              // exception here goes to the error consumer, which shows the generic
                              // modify-failed text.
                              String result = OnvifUtils.callSkySystemData(onvifDevice, requestJson);
                              emitter.onSuccess(new Gson().fromJson(result, BaseResponse.class));
                          }
                      }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) throws Exception {
                        // The reply may arrive after the activity is destroyed, and this early
                        // return keeps the code from touching its views or fragment manager.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        AppLog.error(tag, "changePassword response:" + response);
                        // Success also covers a reply without any code. Known codes map to local
                        // strings: C0400 to not supported, C0514 to password length, C0510 to
                        // verification failure and C0500 to setting failed. Any other code shows
                        // the device's msg.
                        if (response.isSuccess() || TextUtils.isEmpty(response.getCode())) {
                            showResultDialog(true, "");
                        } else {
                            if (TextUtils.equals("C0400",response.getCode())){
                                showResultDialog(false, getString(R.string.feature_is_not_supported));
                            } else if(TextUtils.equals("C0514", response.getCode())) {
                                showResultDialog(false, getString(R.string.password_length_error));
                            } else  if (TextUtils.equals("C0510", response.getCode())){
                                showResultDialog(false, getString(R.string.password_verify_error));
                            }else  if (TextUtils.equals("C0500", response.getCode())){
                                showResultDialog(false, getString(R.string.setting_failed));
                            }else {
                                showResultDialog(false, response.getMsg());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        AppLog.info(tag, "changePassword error:" + throwable.toString());
                        showResultDialog(false, getString(R.string.modify_password_failed));
                    }
                });
    }

    /**
     * Encodes the text to UTF-8 bytes and decodes them back into a new String. Null stays null,
     * and if the charset were reported unsupported the input is returned unchanged.
     */
    private String toUtf8(String input) {
        if (input == null)
            return null;
        try {
            return new String(input.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return input;
    }

    private void showError(String error) {
        notMatchView.setText(error);
        notMatchView.setVisibility(View.VISIBLE);
    }

    /**
     * When success is true, the passed message is replaced with the success text. The dialog is
     * not cancelable, so the button is the only way out, and on success it opens ApDeviceActivity
     * and then finishes this activity.
     */
    private void showResultDialog(final boolean success, String message) {
        if (success) {
            message = getString(R.string.modify_password_success);
        }

        SingleButtonDialog errorDialog = new SingleButtonDialog()
                .setMessage(message)
                .setButton(getString(R.string.confirm), true);
        errorDialog.setCancelable(false);
        errorDialog.setListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog dialog) {
                dialog.dismiss();
                if (success) {
                    ApDeviceActivity.start(OnvifModifyApPasswordActivity.this);
                    finish();
                }
            }
        });
        errorDialog.show(getSupportFragmentManager(), "showResultDialog");
    }

    /**
     * Passes the device as the key that TimedObjectCache.put returns, stored under extra_data_key.
     */
    public static void start(Context context, OnvifDevice onvifDevice) {
        Intent intent = new Intent(context, OnvifModifyApPasswordActivity.class);
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(onvifDevice));
        context.startActivity(intent);
    }

    @Override
    protected void initViews2() {
        oldPasswordView = (PasswordEditTextView3) findViewById(R.id.view_old_password);
        line1View = (View) findViewById(R.id.view_line_1);
        newPasswordView = (PasswordEditTextView3) findViewById(R.id.view_password_1);
        confirmPasswordView = (PasswordEditTextView3) findViewById(R.id.view_password_2);
        confirmButton = (TextView) findViewById(R.id.view_confirm);
        notMatchView = (TextView) findViewById(R.id.view_pwd_not_match);
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        // The button starts disabled, and in this class only the two watchers below turn it on.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
        newPasswordView.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The watcher reads the field being edited through s and the other field through
                // getPassword. The button therefore turns on only when both reach 8 characters,
                // whichever one is typed last, and the old-password field plays no part.
                boolean pwdValid = !TextUtils.isEmpty(s) && s.length() >= 8;
                if (pwdValid && confirmPasswordView.getPassword().length() >= 8) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
        confirmPasswordView.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean pwdValid = !TextUtils.isEmpty(s) && s.length() >= 8;
                if (pwdValid && newPasswordView.getPassword().length() >= 8) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });

        // This is decided once, when the views are built, and the old-password field and its
        // divider line are shown or hidden together.
        boolean oldPasswordRequired = isOldPasswordRequired();
        oldPasswordView.setVisibility(oldPasswordRequired ? View.VISIBLE : View.GONE);
        line1View.setVisibility(oldPasswordRequired ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_device_ap_password);

        onPrepare();
    }

    /**
     * Returns false only when a scan result has the same SSID as the current connection (quotes
     * stripped) and isEncrypted reports it as open. Missing connection info, a null scan list or
     * no matching entry each give true, so the old password is asked for by default.
     */
    public boolean isOldPasswordRequired() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        AppLog.error(tag, "wifiInfo:" + wifiInfo);
        if (null != wifiInfo) {
            String currentSsid = SkyWifiManager.stripQuotes(wifiInfo.getSSID());
            // Reads the scan results that WifiManager already holds, and no new scan is started
            // here.
            List<ScanResult> resultList = wifiManager.getScanResults();
            AppLog.error(tag, "resultList size:" + (resultList == null ? -1 : resultList.size()));
            if (resultList != null) {
                for (ScanResult scanResult : resultList) {
                    AppLog.error(tag, "result.SSID:" + scanResult.SSID + ", isWifiEncryption:" + SkyWifiManager.isEncrypted(scanResult));
                    if (TextUtils.equals(scanResult.SSID, currentSsid)
                            && !SkyWifiManager.isEncrypted(scanResult)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }
}
