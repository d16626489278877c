/*
 * Hosts the general settings screen and runs logout. Clicks open notification settings or other
 * settings screens, and the title bar and back key both return to the home screen. Logout first
 * signs out through LoginBusiness, then sends the app's own logout request on an IO thread with
 * retries. The cleanup action clears the session and local token, and the observer hides the
 * loading view, opens login and finishes. onResume sets the new-message switch from the system's
 * notification state, so it needs the views that initViews2 assigns.
 */
package com.zennetra.picamera.setting;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.login.LanguageSelectActivity;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.utils.LoginTypeHelper;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView3;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import retrofit2.Response;

public class GeneralSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GeneralSettingActivity";
    /**
     * Method and field names that isNotificationAllowed looks up by reflection on AppOpsManager.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private TurnOnOffSettingItemView3 newMessageItem;
    private NotificationManagerCompat notificationManager;
    /**
     * Shown when logout starts and hidden again on success, on server failure and on a rejected
     * sign-out.
     */
    private LoadingView loadingView;

    /**
     * Builds the observer that ends the server logout chain on the main thread. Both outcomes
     * leave for the login screen, because the local session is already cleared by then.
     */
    private CompletableObserver createLogoutObserver() {
        return new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                // The subscription goes into the inherited disposables container, so that
                // container can dispose the request along with its others.
                disposables.add(d);
            }

            @Override
            public void onComplete() {
                // Only a confirmed server logout records the operation log entry and empties the
                // friend cache.
                AppLog.debug(TAG, "onComplete: ");
                loadingView.setVisibility(View.GONE);
                LoginTypeHelper.startLoginActivity(GeneralSettingActivity.this);
                ToastUtils.logOperation(getString(R.string.log_logout));
                FriendCache.getInstance().clear();
                // The activity may already be finishing, for example after the back key, so finish
                // is skipped in that case.
                if (!isFinishing()){
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed server logout, after its retries, still sends the user to login, with
                // no log entry and no friend-cache clear.
                e.printStackTrace();
                loadingView.setVisibility(View.GONE);
                LoginTypeHelper.startLoginActivity(GeneralSettingActivity.this);
                if (!isFinishing()){
                    finish();
                }
            }
        };
    }

    /**
     * Opens home through the settings entry point, then closes this screen so it is not left under
     * home.
     */
    private void returnToHome() {
        Log.d(TAG, "finishSelectedAction =11111 ");
        HomeActivity.startHomeForSettings(GeneralSettingActivity.this);
        finish();
    }


    /**
     * Asks AppOpsManager through reflection whether this app's uid and package may post
     * notifications. The method found by CHECK_OP_NO_THROW takes (op, uid, package), and the op
     * code is read from the static field found by OP_POST_NOTIFICATION. Any lookup or invoke
     * failure returns false, not the default true.
     */
    @SuppressLint("WrongConstant")
    public static boolean isNotificationAllowed(Context context) {
        boolean isAllow = true;

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW,
                    Integer.TYPE,
                    Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // The field is static, so Field.get ignores its argument; Integer.class is passed only
            // to fill the parameter.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as allowed; every other mode gives false.
            isAllow = ((Integer) checkOpNoThrowMethod.invoke(mAppOps,
                    value,
                    uid,
                    pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException
                | NoSuchMethodException
                | NoSuchFieldException
                | InvocationTargetException
                | IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }

        return isAllow;
    }

    /**
     * Signs out of the LoginBusiness session first, and only then runs the app's own logout
     * request from its callback.
     */
    private void logout() {
        loadingView.setVisibility(View.VISIBLE);
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                AppLog.debug(TAG, "onLogoutSuccess: ");
                // retry(3) resubscribes after an error up to three times, so up to four requests
                // are sent. doFinally clears local state once the chain ends, whatever the result.
                createLogoutCompletable()
                        .retry(3)
                        .doFinally(createLogoutAction())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(createLogoutObserver());
            }

            @Override
            public void onLogoutFailed(int code, String msg) {
                AppLog.warn(TAG, "onLogoutFailed: code = " + code + " msg = "+msg);
                // Failure code 10011 still goes on to the server logout and local cleanup, like a
                // success.
                if (code == 10011) {
                    createLogoutCompletable()
                            .retry(3)
                            .observeOn(Schedulers.io())
                            .doFinally(createLogoutAction())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(createLogoutObserver());
                } else {
                    // For any other code the session and token stay in place; the user only sees a
                    // failure toast and stays on this screen.
                    loadingView.setVisibility(View.GONE);
                    ToastHelper2.showToast(getBaseContext().getString(R.string.logout_ali_failed));
                }
            }
        });
    }

    /**
     * On Android O and later this opens the app's notification settings page by package. Below O
     * the intent carries only package and uid extras. If starting it throws, the app details
     * settings page opens instead.
     */
    private void openNotificationSettings() {
        try {
            Intent intent = new Intent();
            // 8.0及以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getApplicationContext().getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
            } else {
                intent.putExtra("app_package", getApplicationContext().getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }

    /**
     * NEW_TASK allows a start from a non-activity context; CLEAR_TOP removes activities above an
     * existing instance of this screen.
     */
    public static void startClearTask(Context context) {
        Intent intent = new Intent(context, GeneralSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, GeneralSettingActivity.class));
    }

    @Override
    protected void initViews2() {
        // onResume reads notificationManager and newMessageItem, so they must be assigned here
        // before the first onResume.
        notificationManager = NotificationManagerCompat.from(this);
        newMessageItem = findViewById(R.id.new_message_inform);
        newMessageItem.setOnClickListener(this);
        findViewById(R.id.view_prompt_sound).setOnClickListener(this);
        findViewById(R.id.view_account_manager).setOnClickListener(this);
        findViewById(R.id.view_personalization).setOnClickListener(this);
        findViewById(R.id.view_language).setOnClickListener(this);
        CommonTitleView titleView = findViewById(R.id.view_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToHome();
            }
        });
        // When CommonUtils.isEnabled() is true, the personalization row is hidden, and its click
        // case can no longer be reached.
        if (CommonUtils.isEnabled()) {
            findViewById(R.id.view_personalization).setVisibility(View.GONE);
        }
        loadingView = findViewById(R.id.view_loading);
        findViewById(R.id.view_logout).setOnClickListener(this);
    }

    public void clearSession() {
        App.getInstance().getAppState().clear();
    }

    public void onLogoutCleanup() {

    }


    @Override
    public void onBackPressed() {
        // The superclass finishes this screen, then home is started the same way as from the title
        // bar.
        super.onBackPressed();
        Log.d(TAG, "finishSelectedAction =22222 ");
        HomeActivity.startHomeForSettings(GeneralSettingActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_message_inform:
                UmengEventReporter.onCommonSettingNewNotificationClick(this);
                openNotificationSettings();
                break;
            case R.id.view_prompt_sound:
                MessageSoundActivity.start(this);
                break;
            case R.id.view_account_manager:
                AccountManagerActivity.start(this);
                break;
            case R.id.view_personalization:
                PersonalSettingActivity.start(this);
                break;
            case R.id.view_language:
                LanguageSelectActivity.start(this, false, getClass(), 0);
                break;
            case R.id.view_logout:
                UmengEventReporter.onHomeSettingPersonalProfileLogoutClick(this);
                logout();
                break;
            default:
                // Logs the resource name of an unexpected view id instead of its number.
                AppLog.error(TAG, "onClick unhandle view: " + ViewUtils.findIdName(R.id.class, v.getId()));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "isNotificationEnabled = " + !isNotificationAllowed(this));
        // Only areNotificationsEnabled drives the switch; the reflection check above is used only
        // for logging.
        Log.d(TAG, "isNotificationEnabled = " + !notificationManager.areNotificationsEnabled());
        newMessageItem.setChecked(notificationManager.areNotificationsEnabled());
    }



    /**
     * Runs in order: clear the app state, call the cleanup hook, then drop the stored login token.
     */
    public Action createLogoutAction() {
        return new Action() {
            @Override
            public void run() throws Exception {
                clearSession();
                onLogoutCleanup();
                LoginBusiness2.getInstance().clearLocalToken();
            }
        };
    }

    /**
     * Nothing is sent until subscription. Each subscription, including every retry, makes one new
     * blocking logout call.
     */
    public Completable createLogoutCompletable() {
        AppLog.debug(TAG, "skyLogout: ");
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                try {
                    // execute() blocks, so the subscribeOn(Schedulers.io()) in logout keeps this
                    // call off the main thread.
                    Response<BaseResponse> response = RetrofitClients.getMainApi().logout().execute();
                    // Success needs all three: an HTTP success status, a non-null body, and a body
                    // that reports success. Anything else fails with the response text in an
                    // IOException, which lets retry run again.
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        AppLog.debug(TAG, "subscribe: success");
                        e.onComplete();
                    } else {
                        e.onError(new IOException(response.toString()));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // The error is dropped if the subscriber has already disposed.
                    if (!e.isDisposed()) {
                        e.onError(exception);
                    }
                }
            }
        });
    }

}
