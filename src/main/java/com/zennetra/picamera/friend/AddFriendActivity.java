/*
 * Lets the user enter a friend's phone number and an optional alias, then sends one add-friend
 * request that also serves the "share to friend" flow. The mode comes from the launching intent in
 * onPrepare and decides the button and title text, whether the request is marked as a share, and
 * whether a success toast appears. A tap on the add button runs submitFriendRequest, which
 * validates the number and then runs the HTTP call on an IO thread. The reply is handled on the
 * main thread, where it either finishes with the phone number as the result or shows an error
 * toast.
 */
package com.zennetra.picamera.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AddFriendActivity.class.getSimpleName();
    /**
     * Intent key for the mode; when it is absent, TYPE_ADD (1) applies.
     */
    private static final String EXTRA_TYPE = "type";
    public static final int TYPE_ADD = 1;
    public static final int TYPE_SHARE = 2;

    private EditText phoneInput;
    private EditText aliasInput;
    private TextView addButton;
    private LoadingView loadingView;
    /**
     * Holds the in-flight add request so onDestroy can drop its callbacks.
     */
    private final CompositeDisposable requestDisposables = new CompositeDisposable();
    /**
     * Defaults to TYPE_ADD, so start(), which sets no extra, always opens in add mode.
     */
    private int type = 1;


    public static void start(Context context) {
        Intent intent = new Intent(context, AddFriendActivity.class);
        context.startActivity(intent);
    }

    /**
     * Callers get RESULT_OK with the entered phone under "extra_result" when the server accepts
     * the request.
     */
    public static void startForResult(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, AddFriendActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        Intent intent = getIntent();
        if (intent != null) {
            // Any value other than TYPE_SHARE behaves like add mode in initViews2,
            // submitFriendRequest and finishWithResult.
            type = intent.getIntExtra(EXTRA_TYPE, 1);
        }
    }

    @Override
    protected void initViews2() {
        phoneInput = findViewById(R.id.view_input_phone_number);
        aliasInput = findViewById(R.id.view_input_alias);
        addButton = findViewById(R.id.view_add_friend);
        loadingView = findViewById(R.id.view_loading);
        addButton.setOnClickListener(this);
        if (type == TYPE_SHARE) {
            addButton.setText(R.string.share_to_friend);
            CommonTitleView titleView = findViewById(R.id.view_title);
            titleView.setTitle(getString(R.string.share_to_friend));
        } else {
            addButton.setText(R.string.add_friend);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_add_friend) {
            submitFriendRequest();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the mode before setContentView, so type already holds the intent value when the
        // layout is set.
        onPrepare();
        setContentView(R.layout.activity_friend_select);
    }


    private void submitFriendRequest() {
        String phone = phoneInput.getText().toString();
        if (!checkPhoneNumber(phone)) {
            return;
        }
        String alias = "";
        if (aliasInput.getText() != null) {
            alias = aliasInput.getText().toString();
        }
        loadingView.setVisibility(View.VISIBLE);
        // The lambda below can only capture effectively final locals, and alias may be reassigned
        // above, so it is copied once here.
        String finalAlias = alias;
        requestDisposables.add(Single.create((SingleOnSubscribe<BaseResponse>) emitter -> {
            SkyworthApi api = RetrofitClients.getMainApi();
            JsonObject object = new JsonObject();
            object.addProperty("friendPhone", phone);
            // An empty alias is left out of the body entirely rather than sent as "".
            if (!TextUtils.isEmpty(finalAlias)) {
                object.addProperty("userFriendAlias", finalAlias);
            }
            if (type == TYPE_SHARE) {
                object.addProperty("addFriendType", "SHARE");
            }
            // The call runs synchronously because the Single is subscribed on the IO scheduler; a
            // thrown IOException reaches the error consumer.
            Response<BaseResponse> response = api.automaticAddFriend(RequestBodyUtils.jsonObjectBody(object)).execute();
            BaseResponse baseResponse;
            // A missing body becomes a local BaseResponse carrying the generic failure text, so
            // the success consumer always gets a non-null object.
            if (response == null || response.body() == null) {
                baseResponse = new BaseResponse();
                baseResponse.setMsg2(getString(R.string.add_friend_fail));
            } else {
                baseResponse = response.body();
            }
            emitter.onSuccess(baseResponse);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (Consumer<BaseResponse>) baseResponse -> {
                            // The reply can arrive after the screen is gone, so it skips touching
                            // views once the activity is destroyed.
                            if (isDestroyed()) return;
                            AppLog.error(TAG, "addFriend:" + baseResponse);
                            loadingView.setVisibility(View.GONE);
                            String msg;
                            // Both 200 and 13302 count as success and close the screen; 11106 maps
                            // to the "not registered" text, and any other code shows the server's
                            // message.
                            if (baseResponse.getCode() == 200 || baseResponse.getCode() == 13302) {
                                finishWithResult(phone);
                            } else {
                                if (baseResponse.getCode() == 11106) {
                                    msg = getString(R.string.phone_number_not_register);
                                } else {
                                    msg = baseResponse.getMsg();
                                }
                                ToastHelper2.showToast(msg);
                            }
                        },
                        throwable -> {
                            AppLog.info(TAG, "add Friend Error:" + throwable);
                            loadingView.setVisibility(View.GONE);
                            ToastHelper2.showToast(getString(R.string.add_friend_fail));
                        }
                ));
    }

    /**
     * Returns false after showing a toast when the number is empty or CommonUtils.isValidAccount
     * rejects it, and true only when both checks pass.
     */
    private boolean checkPhoneNumber(String phoneNumber) {
        // check the input phone number is not empty and valid
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, R.string.mobile_number_not_allow_null,
                    Toast.LENGTH_SHORT).show();
            AppLog.error(TAG,
                    "input mobile number is null");
            return false;
        } else if (!CommonUtils.isValidAccount(phoneNumber)) {
            Toast.makeText(this, R.string.please_input_correct_mobile_number,
                    Toast.LENGTH_SHORT).show();
            AppLog.error(TAG,
                    "input mobile number not digits only:" + phoneNumber);
            return false;
        }
        return true;
    }

    private void finishWithResult(String result) {
        Intent intent = new Intent();
        intent.putExtra("extra_result", result);
        setResult(Activity.RESULT_OK, intent);
        // Only add mode shows a success toast; share mode closes silently and leaves the feedback
        // to the caller.
        if (type == TYPE_ADD) {
            ToastHelper2.showToast(getString(R.string.add_device_success));
        }
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        disposables.clear();
    }

    @Override
    protected void onDestroy() {
        // Disposing here cancels a pending request, so its callbacks never run against a destroyed
        // activity.
        requestDisposables.dispose();
        super.onDestroy();
    }
}
