/*
 * Shows a device-setup bind failure, using the SetupInfo, error code and message that start packs
 * into the launch Intent; start also reports the failure to analytics. onPrepare picks the text to
 * show from the code. For SetupErrorCodes.ERROR_OWNER_QUERY it fetches the device's binding users
 * on an IO thread and shows the owner's masked phone on the main thread. The retry button sends
 * the user back into setup, either to the QR scanner or to device initialisation depending on
 * network type and setup way, and closes this screen. Any pending owner query is disposed in
 * onDestroy.
 */
package com.zennetra.picamera.newcamera.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.newcamera.ScanCamera2QRCodeActivity;
import com.zennetra.picamera.newcamera.identity.UserIdentity;
import com.zennetra.picamera.newcamera.identity.UserIdentityListResp;
import com.zennetra.picamera.newcamera.wireless.InitDeviceActivity;
import com.zennetra.picamera.skyhttp.RetrofitClients;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Response;

public class BindFailedActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = TimeoutFailedActivity.class.getSimpleName();
    /**
     * Fallback read in onPrepare when the Intent carries no extra_error_code; start always
     * supplies one, so this applies only to other launches.
     */
    public static final int DEFAULT_ERROR_CODE = 603;

    private View reAddView;
    private TextView resultText;
    private SetupInfo setupInfo;
    private int errorCode;
    private String errorMsg;
    /**
     * Kept so onDestroy can dispose the owner query, stopping its callbacks from writing to
     * resultText after the screen is gone.
     */
    private Disposable ownerQueryDisposable;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (ownerQueryDisposable != null) {
            ownerQueryDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Packs the three values under the keys onPrepare reads back; the analytics report is sent on
     * every call, before the activity is launched.
     */
    public static void start(Context context, SetupInfo setupInfo, int errorCode, String errorMsg) {
        Intent intent = new Intent(context, BindFailedActivity.class);
        intent.putExtra("extra_setup_info", setupInfo);
        intent.putExtra("extra_error_code", errorCode);
        intent.putExtra("extra_error_msg", errorMsg);
        UmengEventReporter.reportBindFailed(context, errorCode, errorMsg);
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        Intent intent = getIntent();
        setupInfo = intent.getParcelableExtra("extra_setup_info");
        errorCode = intent.getIntExtra("extra_error_code", DEFAULT_ERROR_CODE);
        errorMsg = intent.getStringExtra("extra_error_msg");

        resultText.setText(String.format(getString(R.string.bind_failed_template), errorCode));
        resultText.setGravity(Gravity.CENTER);

        // For 2064 the text stays empty until the owner query returns. If no user has owned "1",
        // the generic template is shown again.
        if(errorCode == SetupErrorCodes.ERROR_OWNER_QUERY){
            resultText.setText("");
            queryDeviceOwnerInfo();
        } else if(errorCode == SetupErrorCodes.ERROR_BIND_EXPIRED){
            resultText.setText(R.string.bind_failed_6618);
        } else if(errorCode == SetupErrorCodes.ERROR_BIND_REJECTED){
            resultText.setText(R.string.bind_failed_6608);
        }
    }

    /**
     * The blocking Retrofit execute runs on an IO thread. An unsuccessful HTTP reply or a null
     * body becomes an empty UserIdentityListResp rather than an error. A thrown exception,
     * including one from a null setupInfo, is routed by Single.create to the error consumer.
     */
    private void queryDeviceOwnerInfo(){
        ownerQueryDisposable = Single.create(new SingleOnSubscribe<UserIdentityListResp>(){

            @Override
            public void subscribe(SingleEmitter<UserIdentityListResp> emitter) throws Exception {
                Response<UserIdentityListResp> response = RetrofitClients.getMainApi().getDeviceBindingUser(setupInfo.getDeviceName()).execute();
                UserIdentityListResp listResp = (response != null && response.isSuccessful() && (response.body() != null)) ? response.body() : new UserIdentityListResp();
                emitter.onSuccess(listResp);
            }


        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserIdentityListResp>() {
                               @Override
                               public void accept(UserIdentityListResp resp) throws Exception {
                                   // Restoring the template first means every path that finds no
                                   // usable owner ends on the generic text instead of the empty
                                   // string set in onPrepare; this covers a null or empty device
                                   // list and no entry with owned "1".
                                   resultText.setText(String.format(getString(R.string.bind_failed_template), errorCode));
                                   List<UserIdentity> users = resp.getDevices();
                                   if(users != null && !users.isEmpty()){
                                       boolean queryResult = false;
                                       String phone = null;
                                       // look for the user that owns the device
                                       for(UserIdentity user : users){
                                           if(TextUtils.equals(user.getOwned(), "1")){
                                                phone = user.getPhone();
                                                queryResult = true;
                                                break;
                                           }
                                       }

                                       if(queryResult){
                                           if(!TextUtils.isEmpty(phone)  && phone.length() > 7){
                                               // Keeps indexes 0-2 and everything from index 7,
                                               // replacing 3-6 with stars: "12345678901" becomes
                                               // "123****8901", and an eight-character "12345678"
                                               // becomes "123****8".
                                               String displayPhone = phone.substring(0, 3) + "****" + phone.substring(7);
                                               resultText.setText(String.format(getString(R.string.device_bind_failed_2064), displayPhone));
                                           } else {
                                               resultText.setText(String.format(getString(R.string.bind_failed_template), errorCode));
                                               AppLog.info(TAG, "invalid phone number:" + phone);
                                           }
                                       }
                                   }

                               }
                           }

                , new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Network exceptions and failures thrown inside subscribe end here,
                        // showing the generic template; the cause is only logged.
                        resultText.setText(String.format(getString(R.string.bind_failed_template), errorCode));
                        AppLog.info(TAG, "queryDeviceOwnerInfo error:" + throwable.toString());
                    }
                });
    }

    @Override
    protected void initViews2() {
        // Must have run before onPrepare, which writes to resultText.
        reAddView = findViewById(R.id.view_re_add);
        reAddView.setOnClickListener(this);
        resultText = findViewById(R.id.view_bind_result);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_re_add) {
            retryBind();
        } else {
            AppLog.debug(TAG, "onClick: ");
        }
    }

    private void retryBind() {
        // Without a SetupInfo the click does nothing and the user stays on this screen.
        if (setupInfo == null) {
            return;
        }

        // wired setup always goes back to QR code scanning
        if (TextUtils.equals(setupInfo.getNetworkType(), SetupInfo.TYPE_WIRED)) {
            gotoScanQrCode();
            return;
        }
        SetupWay setupWay = setupInfo.getSetupWay();
        // A missing setup way is treated like ACOUSTIC, so it leads to device initialisation.
        if (setupWay == null) {
            setupWay = SetupWay.ACOUSTIC;
        }
        // ACOUSTIC and QR_CODE restart from InitDeviceActivity with the same SetupInfo; every
        // other setup way goes back to the QR scanner.
        switch (setupWay) {
            case ACOUSTIC:
            case QR_CODE:
                gotoInitDevice();
                break;
            default:
                gotoScanQrCode();
                break;
        }
        finish();
    }

    private void gotoInitDevice() {
        InitDeviceActivity.start(this, setupInfo);
        finish();
    }

    private void gotoScanQrCode() {
        ScanCamera2QRCodeActivity.start(this);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated before onPrepare so the views it fills already exist.
        setContentView(R.layout.activity_device_binding_failed);
        onPrepare();
    }
}
