/*
 * Shows the signed-in account's mobile number and a device serial number parsed from a reset
 * command passed in at launch. A tap on the button derives a token from that command with
 * `OnvifUtils.getVerifyPassword` and posts it as a captcha to the reset-password API, together
 * with the phone number and serial. On success the token is derived again and shown with its hint
 * and divider; otherwise a toast shows the failure. `resetCommand` is the single input that feeds
 * both the serial number and the token.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.RequestBody;

public class SkyNvrResetPwdActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = SkyNvrResetPwdActivity.class.getSimpleName();

    private CommonSettingItemView3 accountView;
    private CommonSettingItemView3 deviceSnView;
    private TextView createTokenButton,tokenText,tokenHintText;
    private LoadingView loadingView;
    private View horizontalLine;

    /**
     * The raw reset instruction from the intent. It is parsed for the serial number and hashed
     * into the token.
     */
    private String resetCommand;
    /**
     * Parsed once in `onPrepare`, set to "UNKNOWN" when the command does not match, and sent to
     * the server as-is.
     */
    private String deviceSerialNumber;


    public static void start(Context context, String resetCommand) {
        Intent intent = new Intent(context, SkyNvrResetPwdActivity.class);
        intent.putExtra("extra_data_key", resetCommand);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nvr_reset_pwd);
        onPrepare();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        Intent intent = getIntent();
        if (intent != null) {
            resetCommand = intent.getStringExtra("extra_data_key");
        }
        // Needs `accountView`, which `initViews2` looks up, to be set before this line.
        accountView.setRightTitle(App.getInstance().getUserInfo().getMobile());
        deviceSerialNumber = parseSerialNumber();
        deviceSnView.setRightTitle(deviceSerialNumber);
    }

    @Override
    protected void initViews2(){
        accountView = findViewById(R.id.view_account);
        deviceSnView = findViewById(R.id.view_device_sn);
        createTokenButton = findViewById(R.id.view_create_token);
        tokenText = findViewById(R.id.view_token);
        tokenHintText = findViewById(R.id.view_token_hint);
        horizontalLine = findViewById(R.id.view_horizontal_line);
        loadingView = findViewById(R.id.view_loading);

        createTokenButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == createTokenButton.getId()){
            // The token is computed locally from the command and sent to the server as the
            // captcha.
            String token = OnvifUtils.getVerifyPassword(resetCommand);
            reportResetPassword(token);
        }
    }

    private void reportResetPassword(String captcha){
        loadingView.setVisibility(View.VISIBLE);
        JsonObject body = new JsonObject();
        body.addProperty("phone", App.getInstance().getUserInfo().getMobile());
        body.addProperty("deviceSerialNumber", deviceSerialNumber);
        body.addProperty("captcha", captcha);
        RequestBody requestBody = RequestBodyUtils.jsonObjectBody(body);

        // The request runs on the IO scheduler and results arrive on the main thread, so the
        // observer can update views directly.
        RetrofitClients.getMainApi().resetPassword(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is added to the activity's `disposables` collection
                        // inherited from `BaseActivity`.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        AppLog.error(TAG,"reportResetNvrPassword:" + baseResponse);
                        loadingView.setVisibility(View.GONE);
                        if (baseResponse != null && baseResponse.isSuccess()){
                            // The token is computed again from the same command for display,
                            // rather than reusing the value sent earlier.
                            String token = OnvifUtils.getVerifyPassword(resetCommand);
                            tokenText.setText(String.format(getString(R.string.reset_token), token));
                            horizontalLine.setVisibility(View.VISIBLE);
                            tokenText.setVisibility(View.VISIBLE);
                            tokenHintText.setVisibility(View.VISIBLE);
                        }
                        else {
                            // The server's code is appended to the failure text; when the response
                            // is null, nothing is appended.
                            ToastHelper2.showToast(getString(R.string.failed) + (baseResponse != null ? baseResponse.getCode() : ""));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.debug(TAG,"throwable:" + e);
                        loadingView.setVisibility(View.GONE);
                        // String concatenation turns a null message into the text "null".
                        ToastHelper2.showToast(getString(R.string.failed) + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 从重置指令中解析出设备序列号
     *
     * @return 序列号
     */
    private String parseSerialNumber() {
        // `matches()` requires the whole command to fit this pattern. Group 1 is the serial and
        // group 2 the time. For example, "fun@resetPassword=SN:AB12;time:77" yields "AB12".
        String regex = "fun@resetPassword=SN:(\\w+?);time:(\\w+?)$";
        Pattern pattern = Pattern.compile(regex);
        // Returned when the command is empty or does not match the pattern.
        String sn = "UNKNOWN";
        if (!TextUtils.isEmpty(resetCommand)) {
            Matcher matcher = pattern.matcher(resetCommand);
            if (matcher.matches()) {
                // Logs group 0, the whole match, followed by the two captured groups.
                for (int i = 0; i <= matcher.groupCount(); i++) {
                    AppLog.debug(TAG, "accept: " + matcher.group(i));
                }
                sn = matcher.group(1);
            }
        }
        return sn;
    }
}
