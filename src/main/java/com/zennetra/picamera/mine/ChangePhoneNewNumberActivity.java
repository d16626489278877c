/*
 * Second step of a phone-number change: the user enters a new number and the SMS code sent to it,
 * and the change request carries the old number and old code received in the launching Intent. On
 * a 200 response, finishWithNewPhone saves the new number to preferences, the refresh-token table
 * and the user table on an io thread, then returns it to the caller with RESULT_OK. Every request
 * adds its Disposable to the inherited disposables container, which onDestroy clears. initViews2
 * calls onPrepare first, so the extras are loaded before any button can be pressed.
 */
package com.zennetra.picamera.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.UserInfo;
import com.zennetra.picamera.data.FileRecord;
import com.zennetra.picamera.greendao.database.TbRefreshTokenDao;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.login.model.ExpireTimeResponse;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.api.UserApi;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.IntervalTimer;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.database.Database;

import retrofit2.Call;

public class ChangePhoneNewNumberActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = ChangePhoneNewNumberActivity.class.getSimpleName();

    /**
     * Intent extra keys: the first two are read in onPrepare, and the third names the new number
     * in the result Intent.
     */
    public static final String extraOldValue = "extra_old_value";
    public static final String extraOldVerifyCode = "extra_old_verifycode";
    public static final String extraNewValue = "extra_new_value";

    private TextView sendCodeButton;

    /**
     * Replaced on each startCountDown call; only the latest timer is referenced.
     */
    private IntervalTimer countDownTimer;
    private CommonTitleView titleView;
    private EditText newPhoneInput;
    /**
     * Current number from the launching Intent, sent as phoneNo in the change request; null if the
     * extra was absent.
     */
    private String oldValue;
    private EditText verifyCodeInput;
    /**
     * Code already accepted for the old number by the previous screen, forwarded unchanged to the
     * change request.
     */
    private String oldVerifyCode;


    @Override
    protected void onDestroy() {
        // Clears the shared container that both request observers add their Disposable to, before
        // the base teardown runs.
        disposables.clear();
        super.onDestroy();
    }

    /**
     * Locks the send button and shows whole seconds left, updated once per second, then restores
     * its label and re-enables it when the timer finishes.
     */
    public void startCountDown(long millisInFuture)
    {
        sendCodeButton.setEnabled(false);
        sendCodeButton.setClickable(false);
        // Integer division drops the remainder: 60000 ms shows "60s", and a tick at 59500 ms would
        // show "59s".
        sendCodeButton.setText(millisInFuture/1000 +"s");

        countDownTimer = new IntervalTimer(1000, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {
            @Override
            public void onTick(IntervalTimer timer, long millisUntilFinished) {
                sendCodeButton.setText(millisUntilFinished/1000+"s");
            }

            @Override
            public void onFinish(IntervalTimer timer) {
                // Only the finish callback re-enables the button, so a new code cannot be
                // requested until the full countdown ends.
                sendCodeButton.setText(R.string.send_message_code);
                sendCodeButton.setEnabled(true);
                sendCodeButton.setClickable(true);
            }
        });

        countDownTimer.start(millisInFuture);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; fields are bound in initViews2.
        setContentView(R.layout.activity_change_phone_new_number);
    }

    /**
     * Checks run in a fixed order, code first, then an empty number, then the number's format, and
     * the first failure picks the toast; for example, an empty code with an empty number shows
     * input_verify_code_please, because the code is checked first.
     */
    private boolean isInputValid()
    {
        // Default message covers the empty-code case; the nested branches overwrite it for the
        // phone failures.
        int resId = R.string.input_verify_code_please;
        if (!TextUtils.isEmpty(verifyCodeInput.getText().toString())) {
            if (!TextUtils.isEmpty(newPhoneInput.getText().toString())) {
                if (CommonUtils.isValidAccount(newPhoneInput.getText().toString())) {
                    return true;
                }
                resId = R.string.current_phone_not_correct;
            }
            else {
                resId = R.string.input_newphone_number;
            }
        }

        ToastHelper2.showToast(getString(resId));
        return false;
    }


    /**
     * Runs the Retrofit call synchronously on the io scheduler and delivers its single item on the
     * main thread.
     */
    private void requestChangePhone(String oldVerifyCode, String verifyCode, String phoneNo, String newPhone)
    {
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {
                // Argument order is old code, new code, old number, new number, matching the call
                // made from onClick.
                Call<BaseResponse> call = RetrofitClients.getMainApi().updateNewPhone(oldVerifyCode,verifyCode,phoneNo,newPhone);
                BaseResponse defaultResponse = new BaseResponse();
                BaseResponse response;
                try {
                    // Retrofit's body() is null for a non-2xx response, and an IOException is
                    // mapped to null too, so both reach the same branch below.
                    response = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    response = null;
                }

                // If the subscription was disposed during the blocking call, nothing is emitted
                // and onComplete is skipped.
                if(emitter.isDisposed()){
                    AppLog.warn(TAG,"request change phone been disposed");
                    return;
                }

                // A fresh BaseResponse replaces a missing body, so onNext always receives a
                // non-null item and decides by its code.
                if(response == null){
                    emitter.onNext(defaultResponse);
                }
                else {
                    emitter.onNext(response);
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    // Kept so the terminal callbacks can remove this subscription from the shared
                    // container.
                    Disposable disposable;
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        AppLog.debug(TAG, "requestChangePhone: " + DebugUtils.objectToString(response));
                        // Only code 200 counts as success; anything else shows the server message,
                        // or the generic failure text when that message is empty.
                        if(200 == response.getCode()){
                            finishWithNewPhone(newPhone);
                        }
                        else{
                            ToastHelper2.showToast(TextUtils.isEmpty(response.getMsg()) ?
                                    getString(R.string.failure_change_phone) : response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Terminal events remove the subscription so the container does not keep
                        // finished requests.
                        disposables.remove(disposable);
                        ToastHelper2.showToast(getString(R.string.failure_change_phone));
                    }

                    @Override
                    public void onComplete() {
                        disposables.remove(disposable);
                    }
                });
    }


    /**
     * Posts a JSON body with the phone, an optional phoneCode from getPhoneCode, and devTenantId;
     * the countdown is already running when this is called.
     */
    private void requestNewPhoneSmsCode(String phoneNo)
    {
        AppLog.debug(TAG, "phoneNo: " + phoneNo);
        UserApi api = RetrofitClients.getDnsApi();
        JsonObject sendBody = new JsonObject();

        final String localCode = getPhoneCode();
        // phoneCode is left out of the body when getPhoneCode returns null or empty.
        if(!TextUtils.isEmpty(localCode)) {
            sendBody.addProperty("phoneCode", localCode);
        }
        sendBody.addProperty("phone", phoneNo);
        sendBody.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

        api.sendCaptcha(RequestBodyUtils.jsonObjectBody(sendBody))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ExpireTimeResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ExpireTimeResponse baseResponse) {
                        // A 200 response is silent; the user just waits for the SMS.
                        if(200 == baseResponse.getCode()) {
                            return;
                        }
                        String msg;
                        // Code 11204 gets its text from ErrorMessages, falling back to
                        // failure_business_busy.
                        if(11204 == baseResponse.getCode()) {
                            msg = ErrorMessages.getErrorMessage(baseResponse.getCode(),
                                    getString(R.string.failure_business_busy));
                        }
                        else if(200 != baseResponse.getCode()) {
                            msg = getString(R.string.failure_send_message_code);
                        }
                        else {
                            msg = getString(R.string.failure_change_phone_for_unknow);
                        }

                        ToastHelper2.showToast(msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure shows a toast but leaves the countdown running, so
                        // the button stays locked until it ends.
                        e.printStackTrace();
                        ToastHelper2.showToast(getString(R.string.failure_send_message_code));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Writes the new number to three stores off the main thread, then sets the result and finishes
     * on the main thread.
     */
    private void finishWithNewPhone(final String newPhone)
    {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                // Order is preferences, token row, user row; onSuccess is emitted only after all
                // three, so if any write throws, no result is set and the screen stays open.
                AppPreferences.saveLoginPhoneNumber(ChangePhoneNewNumberActivity.this, newPhone);
                updateRefreshToken(newPhone);
                updateUserInfo(newPhone);

                emitter.onSuccess(true);
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept
                        (Boolean aBoolean) throws Exception {
                    // If isStarted() is false by the time the writes finish, no result is set and
                    // the activity is not finished here.
                    if(!isStarted()){
                        return;
                    }

                    Intent intent = new Intent();
                    // The returned number is the one that was saved.
                    intent.putExtra(extraNewValue, newPhone);
                    setResult(RESULT_OK, intent);
                    finish();

                }
            });
    }

    /**
     * Sets the current token record's file name to the new number in memory, then updates the
     * matching tb_refresh_token row; the row is matched by comparing its OpenId column with
     * record.getRemoteUrl().
     */
    private void updateRefreshToken(String newPhone)
    {
        FileRecord record = LoginBusiness2.getInstance().getCurrentToken();
        // With no current token, neither the record nor the table is touched.
        if(null != record){
            record.setFileName(newPhone);
            AppLog.debug(TAG, "updateRefreshToken phoneNo: " + newPhone);
            Database db = (App.getInstance().getDaoSession()).getDatabase();

            // Builds UPDATE "tb_refresh_token" SET <phone column>=? WHERE <openId column>=? from
            // the DAO column names; the two values are bound as arguments, not formatted into the
            // SQL.
            String sql = String.format("UPDATE \"%s\" SET %s=? WHERE %s=?",
                    "tb_refresh_token",
                    TbRefreshTokenDao.Properties.Phone.columnName,
                    TbRefreshTokenDao.Properties.OpenId.columnName);
            db.execSQL(sql, new String[] { newPhone, record.getRemoteUrl()});
        }
    }

    /**
     * Same pattern for the user: updates the in-memory UserInfo's mobile, then the tb_user row
     * whose OpenId column equals userInfo.getOpenId(); nothing happens when there is no UserInfo.
     */
    private void updateUserInfo(String newPhone){
        UserInfo userInfo = App.getInstance().getUserInfo();
        if (userInfo != null) {
            AppLog.debug(TAG, "updateUserInfo phoneNo: " + newPhone);
            userInfo.setMobile(newPhone);

            Database db = (App.getInstance().getDaoSession()).getDatabase();
            String sql = String.format("UPDATE \"%s\" SET %s=? WHERE %s=?",
                    "tb_user",
                    TbUserDao.Properties.PhoneNumber.columnName,
                    TbUserDao.Properties.OpenId.columnName);
            db.execSQL(sql, new String[] { newPhone, userInfo.getOpenId()});
        }
    }


    @Override
    protected void initViews2() {
        // Extras are loaded first so oldValue and oldVerifyCode are set before any click can reach
        // requestChangePhone.
        onPrepare();

        titleView = findViewById(R.id.view_title);
        newPhoneInput = findViewById(R.id.view_new_phone);
        verifyCodeInput = findViewById(R.id.view_verify_code);

        sendCodeButton = findViewById(R.id.view_send_message_code);
        // Both buttons route to onClick, which branches on the view id.
        sendCodeButton.setOnClickListener(this);

        findViewById(R.id.view_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
        // The typed new number must be non-empty and pass isValidAccount; only then does the 60 s
        // countdown start and the code request go out.
        case R.id.view_send_message_code:
            String input = newPhoneInput.getText().toString();
            int msgRes = 0;
            if(!TextUtils.isEmpty(input)) {
                if(CommonUtils.isValidAccount(input)) {
                    // The countdown starts before the request and does not wait for its response.
                    startCountDown(60000);
                    requestNewPhoneSmsCode(input);
                    return;
                }
                msgRes = R.string.current_phone_not_correct;
            }
            else {
                msgRes = R.string.current_phone_empty;
            }

            ToastHelper2.showToast(getString(msgRes));
            break;

        case R.id.view_confirm:
            // isInputValid shows its own toast on failure, so this branch just returns.
            if(!isInputValid()){
                return;
            }

            requestChangePhone(oldVerifyCode,
                    verifyCodeInput.getText().toString(),
                    oldValue,
                    newPhoneInput.getText().toString());
            break;
        }
    }

    @Override
    protected void onPrepare() {
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra; no default is applied.
        oldValue = intent.getStringExtra(extraOldValue);
        oldVerifyCode = intent.getStringExtra(extraOldVerifyCode);
    }
}
