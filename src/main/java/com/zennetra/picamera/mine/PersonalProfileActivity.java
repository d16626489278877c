/*
 * Shows the signed-in user's profile (avatar, nickname, phone, email) from the local user table,
 * opens a child screen to edit each field, and signs the user out. onResume reloads the record on
 * an IO thread into userInfo. The editors read old values from that record, and onActivityResult2
 * changes it and writes it back through saveProfile. Each editor launch takes a fresh code from
 * nextRequestCode and keeps it in its own field, so a result can be matched to the row it changes.
 * Logout calls LoginBusiness.logout, then the app server's logout with retries, clears local state
 * and returns to the login screen.
 */
package com.zennetra.picamera.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.data.DeviceRecord2;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.home.tabcamera.MessageUnreadCounter;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.utils.InterceptManager;
import com.zennetra.picamera.utils.LoginTypeHelper;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CommonSettingItemView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

public class PersonalProfileActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PersonalProfileActivity.class.getSimpleName();

    private ImageView avatarView;
    private CommonSettingItemView nameItem;
    private CommonSettingItemView phoneItem;
    private CommonSettingItemView emailItem;
    private LoadingView loadingView;

    /**
     * Each code stays -1 until its editor is first launched and is overwritten on every launch, so
     * only the latest launch of each editor is matched in onActivityResult2.
     */
    private int avatarRequestCode = -1;
    private int nameRequestCode = -1;
    private int phoneRequestCode = -1;
    private int emailRequestCode = -1;

    /**
     * Set by loadProfile and null until that load emits a row; the editors and result handling
     * check it before use.
     */
    private DeviceRecord2 userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_profile);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the rows after returning from an editor or any other
        // screen.
        loadProfile();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposes the subscriptions that loadProfile and logoutObserver add when the screen
        // stops.
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override
    protected void initViews2() {
        avatarView = (ImageView) findViewById(R.id.view_user_photo);
        nameItem = findViewById(R.id.view_setting_name);
        phoneItem = findViewById(R.id.view_setting_phone);
        emailItem = findViewById(R.id.view_setting_email);
        loadingView = findViewById(R.id.view_loading);

        findViewById(R.id.view_logout).setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nameItem.setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        emailItem.setOnClickListener(this);
        findViewById(R.id.view_setting_photo).setOnClickListener(this);

        // The email row is hidden whenever CommonUtils.isEnabled() returns true; the other rows
        // stay visible.
        if (CommonUtils.isEnabled()) {
            emailItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_user_photo:
            case R.id.view_setting_photo:
                Intent intent = new Intent(PersonalProfileActivity.this, SettingUserPhotoActivity.class);
                // The stored code routes the returned avatar result into the first branch of
                // onActivityResult2.
                avatarRequestCode = nextRequestCode();
                startActivityForResult(intent, avatarRequestCode);
                break;
            case R.id.view_setting_name:
                UmengEventReporter.onHomeSettingPersonalProfileNicknameClick(this);
                openNameEditor();
                break;
            case R.id.view_setting_phone:
                openPhoneEditor();
                break;
            case R.id.view_setting_email:
                openEmailEditor();
                break;
            case R.id.view_logout:
                UmengEventReporter.onHomeSettingPersonalProfileLogoutClick(PersonalProfileActivity.this);
                logout();
                break;
            default:
                // Unknown ids are logged by resource name rather than by number.
                AppLog.error(TAG, "onClick unhandle view: " + ViewUtils.findIdName(R.id.class, v.getId()));
                break;
        }
    }

    private void openNameEditor() {
        CommonSettingItemView settingItemView = findViewById(R.id.view_setting_name);
        Intent intent = new Intent(PersonalProfileActivity.this, ChangeInfoActivity.class);
        nameRequestCode = nextRequestCode();
        // The old nickname comes from the loaded record rather than the row text, which may be cut
        // down by shortenName; it is null if the profile has not loaded yet.
        intent.putExtra("extra_old_value", userInfo != null ? userInfo.getFirmware() : null);
        intent.putExtra("extra_value_type", "nickname");
        intent.putExtra("extra_title", settingItemView.getMainTitle());
        startActivityForResult(intent, nameRequestCode);
    }

    private void openPhoneEditor() {
        CommonSettingItemView settingItemView = findViewById(R.id.view_setting_phone);
        Intent intent = new Intent(PersonalProfileActivity.this, ChangePhoneNumberActivity.class);
        phoneRequestCode = nextRequestCode();
        // Phone and email pass the row's displayed text as the old value.
        intent.putExtra("extra_old_value", settingItemView.getRightTitle());
        intent.putExtra("extra_title", settingItemView.getMainTitle());
        startActivityForResult(intent, phoneRequestCode);
    }

    private void openEmailEditor() {
        CommonSettingItemView settingItemView = findViewById(R.id.view_setting_email);
        Intent intent = new Intent(PersonalProfileActivity.this, ChangeInfoActivity.class);
        emailRequestCode = nextRequestCode();
        // The editor is given the "333" key and hands its finish event to this interceptor. The
        // interceptor returns the new value under "extra_new_value" with RESULT_OK, the shape the
        // email branch of onActivityResult2 reads. It is registered again under the same key on
        // every open.
        InterceptManager.FinishInterceptor emailFinishInterceptor = new InterceptManager.FinishInterceptor() {
            @Override
            public void onFinish(Activity activity, String newValue) {
                Intent data = new Intent();
                data.putExtra("extra_new_value", newValue);
                activity.setResult(RESULT_OK, data);
                activity.finish();
            }
        };
        InterceptManager.getInstance().register("333", emailFinishInterceptor);
        intent.putExtra("extra_intercept_finish_event_key", "333");
        intent.putExtra("extra_old_value", settingItemView.getRightTitle());
        intent.putExtra("extra_value_type", "email");
        intent.putExtra("extra_title", settingItemView.getMainTitle());
        startActivityForResult(intent, emailRequestCode);
    }

    private void logout() {
        // The loading view stays up until logoutObserver completes or errors, or until the SDK
        // logout fails with a code other than 10011.
        loadingView.setVisibility(View.VISIBLE);
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutFailed(int errorCode, String errorMessage) {
                AppLog.warn(TAG, "onLogoutFailed: code = " + errorCode + " msg = " + errorMessage);
                // On code 10011 the server logout still runs, with the same retry, cleanup and
                // observer as the success path. Any other code hides the loading view, shows a
                // toast and leaves the user signed in.
                if (errorCode == 10011) {
                    logoutRequest().retry(3).observeOn(Schedulers.io())
                            .doFinally(logoutCleanupAction())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(logoutObserver());
                } else {
                    loadingView.setVisibility(View.GONE);
                    ToastHelper2.showToast(getBaseContext().getString(R.string.logout_ali_failed));
                }
            }

            @Override
            public void onLogoutSuccess() {
                AppLog.debug(TAG, "onLogoutSuccess: ");

                // retry(3) resubscribes up to three more times, so the server call runs at most
                // four times. doFinally sits after retry, so cleanup runs once after the final
                // success or error, and the local token and caches are cleared even when the
                // server logout fails.
                logoutRequest().retry(3).doFinally(logoutCleanupAction()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(logoutObserver());
            }
        });
    }

    /**
     * Text longer than 16 characters keeps its first 16 plus "...", so a 20-character name becomes
     * 19 characters; null, empty or shorter text is returned unchanged.
     */
    private String shortenName(String str) {
        if (!TextUtils.isEmpty(str) && str.length() > 16) {
            return str.substring(0, 16) + "...";
        }
        return str;
    }

    //load profile
    private void loadProfile() {
        // Matches user rows whose OpenId equals the current access token and emits only the first.
        // With no row nothing is emitted, and userInfo keeps any earlier value. The query runs on
        // the IO scheduler and results arrive on the main thread.
        Observable.create(new ObservableOnSubscribe<DeviceRecord2>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceRecord2> emitter) throws Exception {
                String account = LoginBusiness2.getInstance().getAccessToken();
                List<DeviceRecord2> dl = App.getInstance().getDaoSession().getTbUserDao().queryBuilder().where(TbUserDao.Properties.OpenId.eq(account)).orderAsc(TbUserDao.Properties.OpenId).list();
                if (dl.size() > 0) {
                    emitter.onNext(dl.get(0));
                } else {
                    AppLog.warn(TAG, "updateProfile: have no user info");
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceRecord2>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(DeviceRecord2 dn) {
                        userInfo = dn;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // Rows are filled only in onComplete, after the single emission has set
                        // userInfo: avatar URL from getVersion, shortened nickname from
                        // getFirmware, phone from getMac, email from getIp.
                        if (userInfo != null) {
                            AppLog.error(TAG, "onComplete: avatar" + userInfo.getVersion());
                            Glide.with(avatarView).asDrawable().placeholder(R.drawable.my_account_pic)
                                    .load(userInfo.getVersion()).into(avatarView);
                            nameItem.setValueText(shortenName(userInfo.getFirmware()));
                            // The phone row is hidden when no number is stored, so an empty phone
                            // row is never shown.
                            if (TextUtils.isEmpty(userInfo.getMac())) {
                                phoneItem.setVisibility(View.GONE);
                            } else {
                                phoneItem.setVisibility(View.VISIBLE);
                                phoneItem.setValueText(userInfo.getMac());
                            }
                            emailItem.setValueText(userInfo.getIp());
                        }
                    }
                });
    }

    private void saveProfile() {
        // Writes the whole in-memory record back to the user table; callers invoke it only after
        // changing one field and only when userInfo is non-null.
        App.getInstance().getDaoSession().getTbUserDao().update(userInfo);
    }

    private CompletableObserver logoutObserver() {
        return new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onComplete() {
                AppLog.debug(TAG, "onComplete: ");
                loadingView.setVisibility(View.GONE);
                // Both completion and error send the user to the login screen and finish this
                // screen; only success also logs the operation and clears the friend cache.
                LoginTypeHelper.startLoginActivity(PersonalProfileActivity.this);
                ToastUtils.logOperation(getString(R.string.log_logout));
                FriendCache.getInstance().clear();
                if (!isFinishing()) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loadingView.setVisibility(View.GONE);
                LoginTypeHelper.startLoginActivity(PersonalProfileActivity.this);
                if (!isFinishing()) {
                    finish();
                }
            }
        };
    }

    /**
     * The HTTP call runs synchronously inside the subscription, so callers must subscribe on a
     * background scheduler, as logout() does with Schedulers.io(). It completes only when the
     * response is successful, has a body and that body reports isSuccess(); anything else errors
     * with an IOException holding the response text.
     */
    public Completable logoutRequest() {
        AppLog.debug(TAG, "skyLogout: ");
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                try {
                    Response<BaseResponse> response = RetrofitClients.getMainApi().logout().execute();
                    AppLog.debug(TAG, "response:" + response);
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        AppLog.debug(TAG, "subscribe: success");
                        emitter.onComplete();
                    } else {
                        emitter.onError(new IOException(response.toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Avoids emitting an error to a subscriber that has already been disposed.
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        });
    }

    public void clearAppCache() {
        App.getInstance().getAppState().clear();
    }

    public void clearTabCameraCache() {
        MessageUnreadCounter.getInstance().clear();
    }

    /**
     * Runs from doFinally in logout() on both outcomes, clearing app state, unread message counts
     * and the stored login token.
     */
    public Action logoutCleanupAction() {
        return new Action() {
            @Override
            public void run() throws Exception {
                clearAppCache();
                clearTabCameraCache();
                LoginBusiness2.getInstance().clearLocalToken();
            }
        };
    }

    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult2(activity, requestCode, resultCode, data);
        // Results without data are ignored, so an editor closed without setting a result changes
        // nothing.
        if (data == null) {
            return;
        }
        // All three text editors return their value under the same key, so it is read once before
        // branching.
        String nv = data.getStringExtra("extra_new_value");
        if (requestCode == avatarRequestCode) {
            // The avatar screen returns a URL under "avatar". Glide loads it skipping both memory
            // and disk cache, so a new image stored at the same URL is not shown from an old
            // cached copy.
            if (resultCode == RESULT_OK) {
                String avatarUrl = data.getStringExtra("avatar");
                AppLog.error(TAG, String.format("onActivityResult: uri:%s", avatarUrl));
                if (!TextUtils.isEmpty(avatarUrl)) {
                    Glide.with(avatarView).asDrawable().placeholder(R.drawable.my_account_pic)
                            .load(avatarUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(avatarView);
                }

            }
        } else {
            CommonSettingItemView settingItemView;
            if (requestCode == emailRequestCode) {
                // Cancelled edits return early without touching the row or the record.
                if (Activity.RESULT_OK != resultCode) {
                    return;
                }
                settingItemView = findViewById(R.id.view_setting_email);
                // The row text is still updated when userInfo is null, but the change is saved
                // only when a record has been loaded.
                if (userInfo != null) {
                    userInfo.setIp(nv);
                    saveProfile();
                }
            } else if (requestCode == phoneRequestCode) {
                if (Activity.RESULT_OK != resultCode) {
                    return;
                }
                settingItemView = findViewById(R.id.view_setting_phone);
                if (userInfo != null) {
                    userInfo.setMac(nv);
                    saveProfile();
                }
            } else if (requestCode == nameRequestCode) {
                if (Activity.RESULT_OK != resultCode) {
                    return;
                }
                settingItemView = findViewById(R.id.view_setting_name);
                if (userInfo != null) {
                    userInfo.setFirmware(nv);
                    saveProfile();
                }
                // The full name is saved; only the text shown in the row is shortened.
                nv = shortenName(nv);
            } else {
                AppLog.error(TAG, "onResult not handle requestCode: " + requestCode);
                return;
            }
            // Every handled branch assigns settingItemView before this point and the unmatched
            // branch returns, so it is set here.
            settingItemView.setValueText(nv);
        }
    }
}
