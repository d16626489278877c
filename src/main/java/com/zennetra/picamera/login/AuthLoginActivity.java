/*
 * Sends a scanned login code to the server and then polls until that login is confirmed or the
 * retries run out. start passes the code and a rename flag, and onCreate reads both; when the flag
 * is set, onCreate opens a rename screen whose result fills deviceName. Tapping the right button
 * runs requestAuthLogin off the main thread. A 200 reply arms retryCount and schedules a delayed
 * message, and each delivery to handleMessage spends one retry on checkTvLogin. A confirmed login
 * shows a toast and closes the screen; a failure swaps the loading view for the result view
 * showing the error.
 */
package com.zennetra.picamera.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.common.TvNamedDeviceActivity;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.api.PaiMovieApi;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class AuthLoginActivity extends BaseActivity implements View.OnClickListener, WeakHandler.MessageListener {
    private static final String TAG = AuthLoginActivity.class.getSimpleName();
    /**
     * Identifies the delayed poll message that handleMessage turns into a checkTvLogin call.
     */
    private static final int MSG_CHECK_LOGIN = 10001;

    /**
     * Number of status polls allowed after the login request is accepted.
     */
    private static final int MAX_RETRY_COUNT = 2;
    private TextView leftButton;
    private TextView rightButton;
    private RelativeLayout loadingLayout;
    private View resultLayout;
    private TextView resultText;
    private View loginLayout;
    private TextView confirmButton;
    /**
     * Holds the scanned code from the launching intent. It is sent as-is, and the text before the
     * first underscore is also sent as deviceId.
     */
    private String requestCode;
    /**
     * Filled by onActivityResult2 from the rename screen. When it is null or empty,
     * requestAuthLogin sends a fixed default name instead.
     */
    private String deviceName;
    /**
     * Counts the polls still allowed. Each handleMessage delivery decrements it before polling,
     * and 0 marks the last poll, whose failure is shown to the user.
     */
    private int retryCount;
    /**
     * Built with this activity as its listener, so delayed MSG_CHECK_LOGIN messages come back to
     * handleMessage.
     */
    private WeakHandler handler = new WeakHandler(this);

    /**
     * The extra keys written here must match the ones onCreate reads back.
     */
    public static void start(Context packageContext, String qrCode, boolean needReName) {
        Intent intent = new Intent(packageContext, AuthLoginActivity.class);
        intent.putExtra("extra_auth_request_code", qrCode);
        intent.putExtra("needReName", needReName);
        packageContext.startActivity(intent);
    }

    @Override
    protected void initViews2() {
        leftButton = findViewById(R.id.view_left);
        rightButton = findViewById(R.id.view_right);
        loadingLayout = findViewById(R.id.layout_loading);
        resultLayout = findViewById(R.id.layout_result);
        resultText = findViewById(R.id.view_result);
        loginLayout = findViewById(R.id.layout_login);
        confirmButton = findViewById(R.id.view_confirm);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void handleMessage(Message msg) {
        // Stale or late messages arriving once retryCount is 0 are ignored. This stops the
        // follow-up message that onNext still schedules after the final failed poll.
        if (msg.what == MSG_CHECK_LOGIN && retryCount > 0) {
            retryCount--;
            checkTvLogin();
        }
    }

    private void checkTvLogin() {
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {
                PaiMovieApi api = RetrofitClients.getBasicAuthApi();
                // execute() blocks, which is why this runs on Schedulers.io(). An exception it
                // throws leaves subscribe and reaches onError through Observable.create.
                Response<BaseResponse> response = api.checkScanningCodeLogin(requestCode).execute();
                BaseResponse responseInfo = response.body();
                // Retrofit returns a null body for unsuccessful HTTP responses, so that case is
                // reported as an error.
                if (responseInfo == null) {
                    emitter.onError(new Throwable("request fail, response is null"));
                } else {
                    emitter.onNext(responseInfo);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(BaseResponse responseInfo) {
                AppLog.error(TAG, "checkTvLogin responseInfo:" + responseInfo);
                // Code 200 means the login is confirmed, so polling ends here without scheduling
                // another check.
                if (responseInfo.getCode() == 200) {
                    ToastHelper2.showToast(getString(R.string.login_success));
                    finish();
                    return;
                } else if (retryCount == 0){
                    loadingLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    resultText.setText(String.format("%s:%s", getString(R.string.login_fail), responseInfo.getMsg()));
                }
                handler.sendEmptyMessageDelayed(MSG_CHECK_LOGIN, 5000);
            }

            @Override
            public void onError(Throwable e) {
                AppLog.info(TAG, "checkTvLogin:" + e.toString());
                // A transport error is shown only on the last allowed poll. Earlier errors
                // schedule another try after 5 seconds.
                if (retryCount == 0) {
                    loadingLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    resultText.setText(String.format("%s:%s", getString(R.string.login_fail), e.getMessage()));
                } else {
                    handler.sendEmptyMessageDelayed(MSG_CHECK_LOGIN, 5000);
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void requestAuthLogin() {
        // Hides the confirm controls and shows the loading view before the request starts, so the
        // button cannot be tapped again while the request is in flight.
        loginLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {
                PaiMovieApi api = RetrofitClients.getBasicAuthApi();
                JsonObject requestObject = new JsonObject();
                requestObject.addProperty("requestCode", requestCode);
                requestObject.addProperty("publicCloudClientSecret", "YOUR_CLIENT_SECRET");
                requestObject.addProperty("devTenantId", "YOUR_TENANT_ID");
                // If the extra was missing, requestCode is null, and contains throws here; the
                // exception then surfaces in onError.
                if (requestCode.contains("_")) {
                    // Example: "abc_123" gives deviceId "abc". "_abc" gives an empty deviceId,
                    // because split keeps a leading empty string.
                    String[] strings = requestCode.split("_");
                    if (strings != null && strings.length > 0) {
                        String deviceId = strings[0];
                        AppLog.error(TAG, "authTvLogin deviceId:" + deviceId);
                        requestObject.addProperty("deviceId", deviceId);
                        requestObject.addProperty("deviceName", TextUtils.isEmpty(deviceName) ? "客厅盒子" : deviceName);
                    }
                }
                Response<BaseResponse> response = api.scanningCodeLogin(RequestBodyUtils.jsonObjectBody(requestObject)).execute();
                BaseResponse responseInfo = response.body();
                if (responseInfo == null) {
                    emitter.onError(new Throwable("request fail, response is null"));
                } else {
                    emitter.onNext(responseInfo);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(BaseResponse responseInfo) {
                AppLog.error(TAG, "authTvLogin responseInfo:" + responseInfo);
                if (responseInfo.getCode() == 200) {
                    // Arms the polling loop: the first status check runs 5 seconds later through
                    // handleMessage.
                    retryCount = MAX_RETRY_COUNT;
                    handler.sendEmptyMessageDelayed(MSG_CHECK_LOGIN, 5000);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    resultText.setText(String.format("%s:%s", getString(R.string.login_fail), responseInfo.getMsg()));
                }
            }

            @Override
            public void onError(Throwable e) {
                AppLog.info(TAG, "authTvLogin:" + e.toString());
                loadingLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                resultText.setText(String.format("%s:%s", getString(R.string.login_fail), e.getMessage()));
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the left button and the confirm button on the result view close the screen without
        // a request.
        if (id == R.id.view_left || id == R.id.view_confirm) {
            finish();
        } else if (id == R.id.view_right) {
            requestAuthLogin();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_login);
        requestCode = getIntent().getStringExtra("extra_auth_request_code");
        // Keeps a touch outside the window from closing the screen while a request or poll may be
        // pending.
        setFinishOnTouchOutside(false);

        boolean needReName = getIntent().getBooleanExtra("needReName", false);
        if (needReName) {
            // The rename result comes back through onActivityResult2, which ignores the request
            // code of 1 used here.
            TvNamedDeviceActivity.startForResult(this, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subscriptions registered in onSubscribe are cleared when the screen is destroyed.
        disposables.clear();
    }

    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult2(activity, requestCode, resultCode, data);
        try {
            // Inside this method requestCode is the int parameter, not the field. Any result sets
            // deviceName whatever its codes, and a null data or bundle is caught below, leaving an
            // empty name.
            Bundle bundle = data.getExtras();
            deviceName = bundle.getString("device_name");
            AppLog.debug(TAG, "onActivityResult deviceName=" + deviceName);
        } catch (Exception e) {
            deviceName = "";
            e.printStackTrace();
        }
    }
}
