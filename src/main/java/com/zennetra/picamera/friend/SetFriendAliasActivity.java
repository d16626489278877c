/*
 * Lets the user edit one friend's alias and sends it to the server. start puts the FriendInfo into
 * TimedObjectCache and passes only the returned key in the Intent; onPrepare gets the object back
 * with pop, and initViews2 fills the input with any current alias. On confirm, submitAlias checks
 * the input and calls either the phone-based or the username-based update endpoint. On a 200
 * response it stores the new alias on the FriendInfo and closes the screen.
 */
package com.zennetra.picamera.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 设置好友备注名页面
 */
public class SetFriendAliasActivity extends BaseActivity implements View.OnClickListener {
    private FriendInfo friendInfo;
    private CommonTitleView titleView;
    private EditText aliasInput;
    private LoadingView loadingView;
    private TextView confirmButton;
    private String title;

    @Override
    protected void onPrepare() {
        Intent intent = getIntent();
        String key;
        if (intent != null) {
            this.title = intent.getStringExtra("extra_title");
            key = intent.getStringExtra("extra_data_key");
            this.friendInfo = (FriendInfo) TimedObjectCache.getInstance().pop(key);
            AppLog.error(tag, "friendInfo:" + this.friendInfo);
        }
    }

    @Override
    protected void initViews2() {
        this.titleView = (CommonTitleView) findViewById(R.id.view_title);
        this.aliasInput = (EditText) findViewById(R.id.view_input_alias);
        this.confirmButton = (TextView) findViewById(R.id.view_confirm);
        this.loadingView = (LoadingView) findViewById(R.id.view_loading);
        this.confirmButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(this.title)) {
            titleView.setTitle(this.title);
        }
        if (this.friendInfo != null && !TextUtils.isEmpty(this.friendInfo.getAlias())) {
            this.aliasInput.setText(this.friendInfo.getAlias());
            // Places the cursor after the prefilled alias, at index 4 for "abcd", so typing
            // appends to it.
            this.aliasInput.setSelection(this.friendInfo.getAlias().length());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
        setContentView(R.layout.activity_set_friend_alias);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_confirm) {
            submitAlias();
        }
    }

    private void submitAlias() {
        // Without friendInfo there is no phone or username to address, so no request is sent.
        if (this.friendInfo == null) {
            ToastHelper2.showToast(getString(R.string.param_invalid));
            return;
        }
        String alias = "";
        if (aliasInput.getText() != null) {
            alias = aliasInput.getText().toString();
        }
        // Only an empty string is rejected; TextUtils.isEmpty does not trim, so an alias made of
        // spaces is sent as is.
        if (TextUtils.isEmpty(alias)) {
            ToastHelper2.showToast(getString(R.string.param_invalid));
            return;
        }
        this.loadingView.setVisibility(View.VISIBLE);
        SkyworthApi skyworthApi = RetrofitClients.getMainApi();

        // alias is reassigned above, so it is not effectively final; the anonymous Consumer can
        // capture this copy instead.
        String finalAlias = alias;
        Observable<BaseResponse> observable;
        // An empty phone selects the username-based endpoint and a non-empty phone selects the
        // phone-based one, so a friend with both is updated by phone.
        if (TextUtils.isEmpty(this.friendInfo.getFriendPhone())) {
            //use name
            observable = skyworthApi.updateFriendAliasByEmail(this.friendInfo.getFriendUserName(), alias);
        } else {
            //use phone number
            observable = skyworthApi.updateFriendAlias(this.friendInfo.getFriendPhone(), alias);
        }
        // subscribeOn runs the request on the io scheduler, and observeOn delivers both callbacks
        // on the main thread, where the toasts and view changes must happen. addDisposable
        // registers the subscription with the activity.
        addDisposable(observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) throws Exception {
                        // The response can arrive after the activity is destroyed; returning early
                        // skips toasts and view access on a screen that is gone.
                        if (isDestroyed()) {
                            return;
                        }
                        // Only code 200 counts as success. Any other code shows the server's
                        // message and keeps the screen open for another attempt, and the loading
                        // view is hidden in both cases.
                        if (response.getCode() == 200) {
                            ToastHelper2.showToast(getString(R.string.setting_success));
                            friendInfo.setAlias(finalAlias);
                            finish();
                        } else {
                            ToastHelper2.showToast(response.getMsg());
                        }
                        loadingView.setVisibility(View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network and parsing failures arrive here instead of in the success
                        // consumer. They are logged before the destroyed check, so they are
                        // recorded even after the screen is gone.
                        AppLog.info(tag, "setFriendAlias error:" + throwable);
                        if (isDestroyed()) {
                            return;
                        }
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                        loadingView.setVisibility(View.GONE);
                    }
                }));
    }

    /**
     * Passing friendInfo through the cache instead of as an Intent extra means FriendInfo need not
     * be Parcelable or Serializable; the receiving screen gets it back by key.
     */
    public static void start(Context context, String title, FriendInfo friendInfo) {
        Intent intent = new Intent(context, SetFriendAliasActivity.class);
        intent.putExtra("extra_title", title);
        String key = TimedObjectCache.getInstance().put(friendInfo);
        intent.putExtra("extra_data_key", key);
        context.startActivity(intent);
    }
}
