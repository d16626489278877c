/*
 * Subclasses build their screens on this activity: setContentView or setContentLayout inflates the
 * layout, may style the status bar, and then calls initViews2 so the subclass can look up its
 * views. Activity results pass through an ActivityResultDispatcher; the activity registers itself
 * from onCreate to onDestroy, so subclasses receive results by overriding onActivityResult2. Both
 * token-invalid handlers share the logoutDialogShown and loggingOut flags, so at most one logout
 * prompt or logout runs at a time. A finished logout opens the login screen and finishes this
 * activity, and Rx work added through addDisposable is disposed in onDestroy.
 */
package com.zennetra.picamera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.analytics.EventReporter;
import com.zennetra.picamera.base.ActivityResultListener;
import com.zennetra.picamera.base.ListRefreshCallback;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.network.NetConnectivityHelper;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
import com.zennetra.picamera.update.AppUpgradeManager;
import com.zennetra.picamera.update.UpdateCheckTask;
import com.zennetra.picamera.utils.ActivityResultDispatcher;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.LoginTypeHelper;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Base for screens. It sets the locale and theme on the base context and styles the status bar in
 * setContentView. It holds network, activity tracker and update listeners between onStart and
 * onStop, and passes activity results on to registered listeners.
 */
public abstract class BaseActivity extends AppCompatActivity implements ActivityResultListener, ListRefreshCallback {
    /**
     * Uses the runtime subclass's simple name, so a subclass FooActivity logs under "FooActivity"
     * and not "BaseActivity".
     */
    protected final String tag = getClass().getSimpleName();
    /**
     * Holds the registered result listeners and hands out request codes; onActivityResult forwards
     * every result here.
     */
    private ActivityResultDispatcher activityListeners = new ActivityResultDispatcher();

    /**
     * Set in onCreate from the App's network manager; onStart and onStop use it without a null
     * check, so it must be non-null by then.
     */
    protected NetConnectivityHelper connectivityHelper = null;

    /**
     * Set true in onStart and false in onStop; isStarted reports it.
     */
    private boolean started = false;
    private boolean resumed = false;
    private boolean logoutDialogShown = false;   // 防止出现多次单按钮对话框
    /**
     * True from the moment the user confirms logout until a logout callback ends it, which blocks
     * new token-invalid dialogs in the meantime.
     */
    private boolean loggingOut = false;

    /**
     * Disposed once in onDestroy; in RxJava a disposable added after that is disposed right away.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    public void addDisposable(Disposable disposable){
        // Null is ignored, so callers can pass the result of a subscription that may not exist.
        if(disposable != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Callers should use this code for startActivityForResult and register a listener with
     * addListener so the dispatcher can route the matching result back.
     */
    public final int nextRequestCode() {
        return this.activityListeners.nextRequestCode();
    }

    @Override
    public void onItemChanged(int index, boolean changed) {
    }

    @Override
    public void onActivityResult2(BaseActivity baseActivity, int requestCode, int resultCode, Intent intent) {
    }

    protected void onPrepare() {
    }

    @Override
    public void onRefresh2() {
    }

    public String getPhoneCode() {
        // Returns the region's phone code only when region info exists and the code is non-empty;
        // otherwise it logs and falls back to "86".
        if (App.getInstance().getRegionInfo() != null && !TextUtils.isEmpty(App.getInstance().getRegionInfo().getPhoneCode())) {
            return App.getInstance().getRegionInfo().getPhoneCode();
        }
        AppLog.warn(tag, "phone code not init, use default: 86");
        return "86";
    }


    /**
     * 需要在这里初始化控件
     * <p>
     * 在调用setContentView后执行该方法
     */
    protected abstract void initViews2();


    // isResumed() is Activity's own (final there); it tracks the same state as resumed.

    public boolean isStarted() {
        return started;
    }

    /**
     * 阿里token失效时弹窗提示，确认后注销并退出
     */
    public void onAliTokenInvalid(){
        AppLog.warn(tag, "BaseActivity#onAliIoTTokenInvalid");
        // 已显示弹窗了，不允许再次弹窗
        if (logoutDialogShown) {
            AppLog.error(tag, "BaseActivity#onAliIoTTokenInvalid isLogoutDialogShow: true");
            return;
        }

        if (loggingOut) {
            AppLog.error(tag, "BaseActivity#onAliIoTTokenInvalid isOnLogouting: true");
            return;
        }

        SingleButtonDialog dialog = new SingleButtonDialog()
                .setMessage(getString(R.string.invalid_ali_account_state))
                .setButton(getString(R.string.confirm), true);
        dialog.setCancelable(false);
        // On confirm, loggingOut is set before the logout starts and logoutDialogShown is cleared;
        // a second call that arrives before skyLogoutCallback finishes is still rejected by the
        // loggingOut check.
        dialog.setListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog dialog) {
                loggingOut = true;
                LoginBusiness2.getInstance().logout(skyLogoutCallback);
                logoutDialogShown = false;
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "aliInvalidToLogout");
        // Set after show, so a second call on the main thread before the user confirms returns
        // early.
        logoutDialogShown = true;

    }

    /**
     * 服务器token失效时弹窗提示，确认后注销并退出
     */
    public void onSkyRefreshTokenInvalid(){
        AppLog.warn(tag, "BaseActivity#onSkyRefreshTokenInvalid");
        // 已显示弹窗了，不允许再次弹窗
        if (logoutDialogShown) {
            AppLog.error(tag, "BaseActivity#onSkyRefreshTokenInvalid isLogoutDialogShow: true");
            return;
        }

        if (loggingOut) {
            AppLog.error(tag, "BaseActivity#onSkyRefreshTokenInvalid isOnLogouting: true");
            return;
        }

        SingleButtonDialog dialog = new SingleButtonDialog()
                .setMessage(getString(R.string.invalid_account_state))
                .setButton(getString(R.string.confirm), true);
        dialog.setCancelable(false);
        dialog.setListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog dialog) {
                loggingOut = true;
                LoginBusiness2.getInstance().logout(skyLogoutCallback);
                logoutDialogShown = false;
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "skyInvalidToLogout");
        logoutDialogShown = true;

    }

    public final void addListener(ActivityResultListener activityResultListener) {
        this.activityListeners.addListener(activityResultListener);
    }

    @Override
    protected void attachBaseContext(final Context base) {
        // The locale-wrapped context supplies a configuration that carries the chosen app
        // language.
        final Context context = CommonUtils.wrapWithLocale(base, AppPreferences.getAppLanguage(base));
        final Configuration config = context.getResources().getConfiguration();
        super.attachBaseContext(new ContextThemeWrapper(context, R.style.cameraTheme) {
            @Override
            public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                if (overrideConfiguration != null) {
                    // Any override configuration applied later is overwritten with the locale
                    // configuration, so the chosen language survives that override.
                    overrideConfiguration.setTo(config);
                }
                super.applyOverrideConfiguration(overrideConfiguration);
            }
        });
    }

    protected void logoutAndExit() {
        // Logout callbacks may arrive off the main thread; the screen change and finish are posted
        // to the UI thread in that case.
        if(Looper.myLooper() == Looper.getMainLooper()){
            exitActivity();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    exitActivity();
                }
            });
        }
    }

    protected void setupTitleBar(@IdRes int resId) {
        View view = findViewById(resId);
        // Only a CommonTitleView gets the listener; any tap on the whole title view finishes the
        // activity. A missing view or another type is ignored.
        if (view instanceof CommonTitleView) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 设置内容布局
     *
     * @param resLayoutId 布局资源文件id
     * @param hasTitleBar 为true时跳过状态栏与标题栏的默认设置
     */
    public void setContentLayout(@LayoutRes int resLayoutId, boolean hasTitleBar) {
        super.setContentView(resLayoutId);

        // With hasTitleBar false this matches setContentView(int): white status bar, light status
        // bar icons and the back-finishing title bar. The content root must be a ViewGroup for
        // that styling.
        if (!hasTitleBar) {
            applyStatusBarColor(this, Color.WHITE);
            applyImmersiveMode(this, true);
            setupTitleBar(R.id.view_title);
        }

        // Runs after the layout is inflated, so initViews2 can find views by id.
        initViews2();
    }

    public final void removeListener(ActivityResultListener activityResultListener) {
        this.activityListeners.removeListener(activityResultListener);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        this.activityListeners.dispatchActivityResult(this, requestCode, resultCode, intent);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Merges the new values into the resources' configuration so resource lookups see the new
        // orientation and other changed fields.
        getResources().getConfiguration().updateFrom(newConfig);
        AppLog.debug(tag, "newConfig.orientation: " + newConfig.orientation + ", time: " + System.currentTimeMillis());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // On API 26 the platform rejects a fixed orientation for translucent or floating
        // activities; clearing the orientation before super.onCreate avoids that check.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
            boolean isSuccess = unlockOrientation();
            AppLog.error(tag, "onCreate fixOrientation when Oreo, result = " + isSuccess);
        }

        super.onCreate(savedInstanceState);
        AppLog.error(tag, "BaseActivity#onCreate");
        connectivityHelper = App.getInstance().getNetworkManager();
        // Registers this activity with its own dispatcher so results come back through
        // onActivityResult2; removed in onDestroy.
        addListener(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        AppLog.error(tag, "BaseActivity#onDestroy");
        removeListener(this);

        // Dispose is skipped when the composite is already disposed.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.error(tag, "BaseActivity#onPause");
        resumed = false;

        // Analytics are reported only when CommonUtils.isEnabled() returns false; onResume uses
        // the same check, so pause and session reports stay paired.
        if(!CommonUtils.isEnabled()) {
            EventReporter.reportOnPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.error(tag, "BaseActivity#onResume");
        resumed = true;

        if(!CommonUtils.isEnabled()){
            EventReporter.reportSessionStart(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.error(tag, "BaseActivity#onStart");
        started = true;
        // Each step here is undone in reverse in onStop; acquire and release must stay balanced
        // across start and stop.
        connectivityHelper.acquire();
        connectivityHelper.addListener(this);
        App.getInstance().getActivityTracker().register(this);
        // Joins the update check task only if one exists at start time; unregisterListener checks
        // again at stop.
        registerListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.error(tag, "BaseActivity#onStop");
        started = false;
        connectivityHelper.removeListener(this);
        connectivityHelper.release();
        App.getInstance().getActivityTracker().unregister(this);
        unregisterListener();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Styles the window after inflation, because applyStatusBarColor makes the first child of
        // the content view fit system windows and needs that child to be a ViewGroup.
        super.setContentView(layoutResID);
        applyStatusBarColor(this, Color.WHITE);
        applyImmersiveMode(this, true);
        setupTitleBar(R.id.view_title);
        initViews2();
    }

    @Override
    public void setContentView(View view) {
        // Unlike the layout-id version, this skips status bar styling and title bar setup.
        super.setContentView(view);
        initViews2();
    }

    private boolean unlockOrientation() {
        try {
            // Reads the platform's private ActivityInfo copy held by Activity and sets its
            // orientation to unspecified; any reflection failure is printed and returns false.
            Field activityInfoFiled = Activity.class.getDeclaredField("mActivityInfo");
            activityInfoFiled.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) activityInfoFiled.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            activityInfoFiled.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean isTranslucent() {
        boolean isTranslucent = false;
        try {
            @SuppressLint("PrivateApi")
            Class translucentConvertionClass = Class.forName("com.android.internal.R$styleable");
            Field windowTypeField = translucentConvertionClass.getField("Window");
            int[] windowType = (int[]) windowTypeField.get(null);

            @SuppressLint("PrivateApi")
            TypedArray a = obtainStyledAttributes(windowType);
            try {
                Method isTranslucentOrFloating = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
                isTranslucentOrFloating.setAccessible(true);
                // Calls the hidden static ActivityInfo.isTranslucentOrFloating on the theme
                // attributes; the TypedArray is recycled in finally even if the call throws.
                isTranslucent = (Boolean) isTranslucentOrFloating.invoke(null, a);
                isTranslucentOrFloating.setAccessible(false);
            } finally {
                a.recycle();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Stays false when any lookup or call fails, so onCreate then leaves the orientation
        // alone.
        return isTranslucent;
    }

    // 透明状态栏与导航栏；低于 LOLLIPOP 时只设置半透明状态栏
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void makeStatusBarTransparent(Activity activity) {
        // On Lollipop and later the window draws its own bar backgrounds with a transparent status
        // bar colour and a translucent navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private static void applyImmersiveMode(Activity activity, boolean fullScreen) {
        View mainView = activity.getWindow().getDecorView();
        // Looked up in the decor view and may be absent; when present it gets the same UI flags as
        // the decor view.
        View presentView = mainView.findViewById(R.id.layout_portrait_presenter_root);
        if (fullScreen) {
            // light status bar needs API level 23
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN          // layout activity like status bar is disappeared
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;          // dark icons on a light status bar
            mainView.setSystemUiVisibility(uiOptions);
            if (presentView == null) {
                return;
            }
            presentView.setSystemUiVisibility(uiOptions);
        } else {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE        // layout will not be effected when status bar is disappeared
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;         // Layout activity like status bar is disappeared
            mainView.setSystemUiVisibility(uiOptions);
            if (presentView == null) {
                return;
            }
            presentView.setSystemUiVisibility(uiOptions);
        }
    }

    private static View createStatusBarView(final Activity activity, final int color) {
        // api level is greater than or equal to 19
        int statusBarHeightId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeightId);
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(layoutParams);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    public static void applyStatusBarColor(Activity activity, int color) {
        // Lollipop and later colour the status bar directly; KitKat adds a coloured view the
        // height of the status bar to the decor view under a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window mainView = activity.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            mainView.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            mainView.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            mainView.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            View statusBarView = createStatusBarView(activity, color);
            decorView.addView(statusBarView);
        } else {
            // Below KitKat the method returns before the content view is touched.
            return;
        }
        // The first child of the content view is cast to ViewGroup; a layout with no child or a
        // non-ViewGroup root fails here.
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup childView = (ViewGroup) contentView.getChildAt(0);
        // Makes the layout root pad itself by the system window insets so content starts below the
        // status bar.
        childView.setFitsSystemWindows(true);
        childView.setClipToPadding(true);
    }

    private void unregisterListener(){
        UpdateCheckTask checkTask = AppUpgradeManager.getInstance().getCheckTask();
        if(checkTask != null){
            checkTask.unregisterActivity(this);
        }
    }

    private void registerListener(){
        UpdateCheckTask checkTask = AppUpgradeManager.getInstance().getCheckTask();
        if(checkTask != null){
            checkTask.registerActivity(this);
        }
    }

    private void exitActivity() {
        // Opens the login screen before finishing so the user is not left with no activity.
        LoginTypeHelper.startLoginActivity(this);
        finish();
    }

    /**
     * 注销回调
     */
    private LoginBusiness2.LogoutCallback skyLogoutCallback = new LoginBusiness2.LogoutCallback() {
        @Override
        public void onFailure(int errorCode, String errorMessage) {
            AppLog.error("BaseActivity", "skyLogoutCallback::onLogoutFailed() errorCoe: " + errorCode + ", errorMsg: " + errorMessage);
            ToastHelper2.showToast(getString(R.string.logout_failed));
            // Clearing the flag lets a later token-invalid call show the dialog again.
            loggingOut = false;
        }

        @Override
        public void onSuccess() {
            // After the first logout succeeds, the second LoginBusiness logout runs; either
            // outcome exits to the login screen and clears loggingOut.
            LoginBusiness.logout(new ILogoutCallback() {
                @Override
                public void onLogoutFailed(int errorCode, String errorMessage) {
                    AppLog.warn("BaseActivity", "skyLogoutCallback::onSuccess(), ali logout::onLogoutFailed()  errorCode: " + errorCode + ", errorMsg: " + errorMessage);
                    logoutAndExit();
                    loggingOut = false;
                }

                @Override
                public void onLogoutSuccess() {
                    AppLog.error("BaseActivity", "skyLogoutCallback::onSuccess(), ali logout::onLogoutSuccess()");
                    logoutAndExit();
                    loggingOut = false;
                }
            });
        }
    };


}
