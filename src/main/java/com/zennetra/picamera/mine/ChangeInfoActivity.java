/*
 * Lets the user edit one profile value, either an email address or a nickname, chosen by the
 * value-type extra; the title and current value also come from the launching intent. On confirm,
 * validateInput checks the input; if it passes, it is sent through updateAppUser on an io thread
 * and the reply comes back on the main thread. On server code 200 the new value goes to a finish
 * interceptor looked up by key at creation, with the activity left open for it. Without an
 * interceptor, it goes back to the caller as the EXTRA_NEW_VALUE result and the screen finishes.
 * Pending requests are tracked in the inherited disposables set and disposed when the screen is
 * destroyed.
 */
package com.zennetra.picamera.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.utils.InterceptManager;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.RequestBody;

import retrofit2.Call;

public class ChangeInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ChangeInfoActivity.class.getSimpleName();

    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_OLD_VALUE = "extra_old_value";
    public static final String EXTRA_NEW_VALUE = "extra_new_value";
    public static final String EXTRA_INDICATE = "extra_indicate";
    public static final String EXTRA_VALUE_TYPE = "extra_value_type";
    public static final String VALUE_TYPE_EMAIL = "email";
    public static final String VALUE_TYPE_NICKNAME = "nickname";

    private CommonTitleView titleView = null;
    private CommonInputView inputView = null;

    /**
     * Read from EXTRA_VALUE_TYPE in onPrepare; both validation and the request use it to pick the
     * rule and the JSON property.
     */
    private String valueType;

    /**
     * Stays null unless the launching intent named a registered interceptor. When set, it replaces
     * setResult and finish on success.
     */
    private InterceptManager.FinishInterceptor interceptListener = null;

    /**
     * Shows a toast for the first rule broken and returns false; empty input always fails with the
     * cannot-be-empty message.
     */
    private boolean validateInput(String value) {
        int msgId = R.string.cannot_be_empty;
        boolean ret = true;

        // do-while(false) acts as a block that break can leave early, so later checks are skipped
        // once one fails.
        do {
            if (TextUtils.isEmpty(value)) {
                ret = false;
                break;
            }

            if (VALUE_TYPE_EMAIL.equals(valueType)) {
                String emailRegex = "^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
                if (!value.matches(emailRegex)) {
                    msgId = R.string.format_error_email;
                    ret = false;
                    break;
                }
            } else if (VALUE_TYPE_NICKNAME.equalsIgnoreCase(valueType)) {
                // Allows 1 to 16 ASCII letters, digits or CJK ideographs in U+4E00 to U+9FA5.
                // Tom_1 fails on the underscore, and a 17-character name fails on length.
                String nicknameRegex = "^[a-zA-Z0-9\\u4e00-\\u9fa5]{1,16}$";
                if (!value.matches(nicknameRegex)) {
                    msgId = R.string.format_error_nickname;
                    ret = false;
                }
            }
        } while (false);

        if (!ret) {
            ToastHelper2.showToast(getString(msgId));
        }

        return ret;
    }

    /**
     * Reads the optional finish interceptor passed in by the caller.
     */
    private void readInterceptor() {
        if (getIntent() != null) {
            // Looks the interceptor up in the InterceptManager singleton by the key passed as an
            // extra; a missing or empty key leaves interceptListener null.
            String interceptorKey = getIntent().getStringExtra("extra_intercept_finish_event_key");
            if (!TextUtils.isEmpty(interceptorKey)) {
                interceptListener = InterceptManager.getInstance().getInterceptor(interceptorKey);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the layout is set, so the interceptor is known before any request can
        // finish.
        readInterceptor();
        setContentView(R.layout.activity_change_info);

        onPrepare();
    }

    @Override
    protected void onPrepare() {
        String title = null;
        Intent intent = getIntent();
        // Without an intent, the title, value and type all stay unset and valueType stays null.
        // Then only the non-empty check applies and the request sends nickName.
        if (null == intent) {
            AppLog.info(TAG, "getData. intent is null");
            return;
        }

        title = intent.getStringExtra(EXTRA_TITLE);
        titleView.setTitle(title);

        String oldValue = intent.getStringExtra(EXTRA_OLD_VALUE);
        inputView.setInputText(oldValue);

        String indicate = intent.getStringExtra(EXTRA_INDICATE);
        valueType = intent.getStringExtra(EXTRA_VALUE_TYPE);

        if (VALUE_TYPE_EMAIL.equals(valueType)) {
            inputView.setIcon(R.drawable.my_email_icon);
            inputView.setHint(getString(R.string.please_input_email));
        } else if (VALUE_TYPE_NICKNAME.equals(valueType)) {
            inputView.setIcon(R.drawable.my_icon_mine);
            inputView.setHint(getString(R.string.please_input_nickname));
            // Only the nickname field gets the watcher that keeps input to 16 characters.
            inputView.addTextWatcher(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    AppLog.error(TAG, "afterTextChanged: " + editable.toString());
                    // Cuts the text to its first 16 characters and moves the cursor to the end;
                    // pasting 20 characters keeps the first 16. If resetting the text calls this
                    // watcher again, the 16-character text no longer meets the condition, so it
                    // does not loop.
                    if (!TextUtils.isEmpty(editable.toString()) && editable.toString().length() > 16) {
                        AppLog.debug(TAG, "afterTextChanged: length larger than 16");
                        inputView.setInputText(editable.toString().substring(0, 16));
                        inputView.setEditTextSelection(16);
                    }
                }
            });
        }
    }

    @Override
    protected void initViews2() {
        titleView = findViewById(R.id.view_title);
        inputView = findViewById(R.id.view_editor);

        findViewById(R.id.tv_confirm_change_info).setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        // Disposes any pending update request so its callbacks do not run against a destroyed
        // screen.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm_change_info: {
                String value = inputView.getInputText();
                if (!validateInput(value)) {
                    break;
                }

                requestChangeInfo(value);
            }
            break;
        }
    }

    private void requestChangeInfo(String value) {
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {

            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter)
                    throws Exception {
                // The email type sends userEmail; every other type, including a missing one, sends
                // nickName.
                JsonObject jo = new JsonObject();
                if (VALUE_TYPE_EMAIL.equals(valueType)) {
                    jo.addProperty("userEmail", value);
                } else {
                    jo.addProperty("nickName", value);
                }

                RequestBody body = RequestBodyUtils.jsonObjectBody(jo);
                Call<BaseResponse> call = RetrofitClients.getMainApi().updateAppUser(body);

                BaseResponse defaultResp = new BaseResponse();
                BaseResponse resp = null;
                retrofit2.Response<BaseResponse> response = null;
                try {
                    // Retrofit leaves body() null for non-2xx replies, and an IOException is
                    // caught here, so both cases end up with resp still null.
                    response = call.execute();
                    resp = response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // After disposal, for example once onDestroy has run, nothing is emitted.
                if (emitter.isDisposed()) {
                    AppLog.warn(TAG, "update user info been disposed");
                    return;
                }

                // A missing body is replaced by an empty BaseResponse, so network and HTTP
                // failures reach onNext rather than onError.
                if (null == resp) {
                    emitter.onNext(defaultResp);
                } else {
                    emitter.onNext(resp);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that onError and onComplete can remove this request from the
                        // shared disposables set once it ends.
                        disposable = d;
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(BaseResponse t) {
                        String errorMsg = "";
                        AppLog.debug(TAG, "requestChangeInfo: " + DebugUtils.objectToString(t));
                        // Only code 200 counts as success. With an interceptor, closing the screen
                        // is left to it; otherwise the activity returns EXTRA_NEW_VALUE with
                        // RESULT_OK and closes.
                        if (200 == t.getCode()) {
                            if (interceptListener != null) {
                                interceptListener.onFinish(ChangeInfoActivity.this, value);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_NEW_VALUE, value);
                                setResult(RESULT_OK, intent);
                                ChangeInfoActivity.this.finish();
                            }
                            return;
                        } else {
                            errorMsg = t.getMsg();
                        }

                        // An empty server message falls back to the generic change-failed text.
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = getString(R.string.change_failed);
                        }
                        ToastHelper2.showToast(errorMsg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only exceptions other than the caught IOException arrive here; the user
                        // sees the generic failure toast.
                        disposables.remove(disposable);
                        ToastHelper2.showToast(getString(R.string.change_failed));
                    }

                    @Override
                    public void onComplete() {
                        disposables.remove(disposable);
                    }
                });
    }
}
