/*
 * Lets the user rename the Wi‑Fi access point of a camera that the phone is currently joined to.
 * On startup, loadCurrentSsid reads the connected network's SSID and requires it to begin with the
 * fixed prefix. It fills the input with the part after the prefix, or closes the screen if it
 * cannot. The title bar's right action validates the edited name, and setApName sends an
 * SK_SETTING_SET_WIFIAP command with only the name flagged for change, calling the device on an io
 * thread and handling the reply on the main thread. Each outcome ends in a non-cancelable dialog,
 * and after a success its button opens ApDeviceActivity.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.onvif.ApDeviceActivity;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.onvif.utils.SkyWifiManager;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TitleView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class OnvifModifyApNameActivity extends OnvifBaseActivity {
    private TitleView titleView;
    private EditText ssidInput;
    private LoadingView loadingView;

    /**
     * Every name this screen sends begins with this 8-character prefix, and the user edits only
     * the part after it.
     */
    private static final String ssidPrefix = "SKY-IPC-";
    /**
     * Holds the SSID of the network the phone is on when the screen opens, with quotes stripped.
     * It stays null when WifiManager returns no connection info, and loadCurrentSsid treats that
     * as a failure.
     */
    private String currentSsid = null;

    /**
     * ssid is the full name, prefix included. The loading view shown here is hidden again only in
     * one of the two callbacks.
     */
    private void setApName(final String ssid) {
        loadingView.setVisibility(View.VISIBLE);
        JsonObject jsonObject = CommandBuilder.build("SK_SETTING_SET_WIFIAP");
        // The flags are strings: "1" asks for the name to change and "0" leaves the password
        // alone, so no password fields are sent.
        jsonObject.addProperty("modify_name", "1");
        jsonObject.addProperty("modify_password", "0");
        jsonObject.addProperty("wifiap_name", ssid);
        final String requestJson = jsonObject.toString();

        Single.create(new SingleOnSubscribe<BaseResponse>() {
                          @Override
                          public void subscribe(@NonNull SingleEmitter<BaseResponse> emitter) throws Exception {
                              // This blocking device call runs on an io scheduler thread, and an
                              // exception thrown here reaches the error consumer below.
                              String result = OnvifUtils.callSkySystemData(onvifDevice, requestJson);
                              AppLog.error(tag, "result:" + result);
                              emitter.onSuccess(new Gson().fromJson(result, BaseResponse.class));
                          }
                      }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) throws Exception {
                        // The reply can arrive after the screen is gone, so returning early keeps
                        // the code from touching the views and fragment manager of a destroyed
                        // activity.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        AppLog.error(tag, "changePassword response:" + response);
                        // A reply counts as success when it says so or carries no code at all.
                        // "C0400" maps to the not-supported text, and any other code shows the
                        // device's own message.
                        if (response.isSuccess() || TextUtils.isEmpty(response.getCode())) {
                            showResultDialog(true, "");
                        } else if (TextUtils.equals("C0400",response.getCode())){
                            showResultDialog(false, getString(R.string.feature_is_not_supported));
                        } else {
                            showResultDialog(false, response.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        AppLog.info(tag, "setWifiSsid error:" + throwable.toString());
                        showResultDialog(false, getString(R.string.modify_device_ap_failed));
                    }
                });
    }

    private void showResultDialog(final boolean success, String message) {
        if (success) {
            message = getString(R.string.modify_device_ap_success);
        }

        SingleButtonDialog errorDialog = new SingleButtonDialog()
                .setMessage(message)
                .setButton(getString(R.string.confirm), true);
        // The dialog is not cancelable, so only its button closes it. On success that button opens
        // ApDeviceActivity, but this screen is not finished here.
        errorDialog.setCancelable(false);
        errorDialog.setListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog dialog) {
                dialog.dismiss();
                if (success) {
                    ApDeviceActivity.start(OnvifModifyApNameActivity.this);
                }
            }
        });
        errorDialog.show(getSupportFragmentManager(), "showResultDialog");
    }

    /**
     * Hands the device over through TimedObjectCache: the value that put() returns travels as the
     * extra_data_key extra.
     */
    public static void start(Context context, OnvifDevice onvifDevice) {
        Intent intent = new Intent(context, OnvifModifyApNameActivity.class);
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(onvifDevice));
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        // loadCurrentSsid writes into ssidInput, which only initViews2 assigns, so the views must
        // exist before this call runs after super.onPrepare().
        loadCurrentSsid();
    }

    @Override
    protected void initViews2() {
        titleView = findViewById(R.id.view_title);
        ssidInput = findViewById(R.id.view_input_text);
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnvifModifyApNameActivity.this.onBackPressed();
            }
        });
        titleView.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the suffix is read from the field, and the prefix is added back before
                // comparing with currentSsid. Submitting the text unchanged from when it was
                // loaded therefore asks for a new SSID.
                String newSsid = (ssidInput.getText() == null) ? "" : ssidInput.getText().toString();
                if (TextUtils.equals(ssidPrefix + newSsid, currentSsid)) {
                    ToastHelper2.showToast(getString(R.string.please_input_new_ssid));
                } else if (newSsid.length() + ssidPrefix.length() < 8 || newSsid.length() + ssidPrefix.length() >= 64) {
                    ToastHelper2.showToast(getString(R.string.ssid_name_length_prompt));
                } else {
                    setApName(ssidPrefix + newSsid);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_ap_name);
        onPrepare();
    }

    public void loadCurrentSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (null != wifiInfo) {
            currentSsid = SkyWifiManager.stripQuotes(wifiInfo.getSSID());
        }
        // No connection info, an empty SSID or a network without the prefix each show a failure
        // toast and finish the screen before the field is filled.
        if (TextUtils.isEmpty(currentSsid) || !currentSsid.startsWith(ssidPrefix)) {
            ToastHelper2.showToast(getString(R.string.failed));
            finish();
            return;
        }
        // replace removes every occurrence of the prefix, not only the leading one. For example,
        // "SKY-IPC-ABC" puts "ABC" in the field.
        String ssid = currentSsid.replace(ssidPrefix, "");
        ssidInput.setText(ssid);
        // Puts the cursor after the loaded text. An IndexOutOfBoundsException here is only
        // printed, and the screen stays open.
        try {
            ssidInput.setSelection(ssid.length());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
