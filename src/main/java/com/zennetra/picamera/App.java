/*
 * Sets up the app's process-wide services once, at start, and serves them to the rest of the app
 * through the static instance. Only the main process, the one named after the package, runs the
 * setup. It creates the network helper, the native log watcher, the global RxJava error handler, a
 * fixed thread pool and the GreenDAO session. It then queues the mute flag, region and model-file
 * loads on that pool and starts the local HTTP server on its own thread. onCreate then starts the
 * Ali SDK (if allowed), registers the foreground tracker and applies the saved language, which
 * attachBaseContext also wraps into the base context.
 */
package com.zennetra.picamera;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import cn.evvevo.WatchLog;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bean.PreferenceFlag;
import com.zennetra.picamera.bean.UserInfo;
import com.zennetra.picamera.data.ContentCache;
import com.zennetra.picamera.data.ContentCacheHelper;
import com.zennetra.picamera.data.DeviceRecord2;
import com.zennetra.picamera.data.FileRecord;
import com.zennetra.picamera.data.upgrade.DbOpenHelper;
import com.zennetra.picamera.analytics.EventReporter;
import com.zennetra.picamera.discovery.AliSdkInit;
import com.zennetra.picamera.envcheck.EnvironmentChecker;
import com.zennetra.picamera.greendao.database.DaoMaster;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.iotrequest.IoTRequestUtils;
import com.zennetra.picamera.login.model.RegionInfo;
import com.zennetra.picamera.network.NetConnectivityHelper;
import com.zennetra.picamera.httpserver.LocalHttpServer;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
import com.zennetra.picamera.utils.ActivityTracker;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CameraInfoManager;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.CrashHandler;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.RegionUtils;
import com.zennetra.picamera.wxqrcode.WxModelFiles;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.greendao.query.QueryBuilder;

public class App extends AApplication {
    private static final String TAG = App.class.getSimpleName();

    /**
     * Passed to AppLog.setDebugEnabled at the start of onCreate, before any setup step logs.
     */
    public static final boolean DEBUG_MODE = true;

    /**
     * Stays null in any process other than the main one, because initDatabase returns early there.
     */
    private DaoSession daoSession;
    // 线程池
    private ExecutorService executor;

    private DatePool datePool = new DatePool(10);

    private ActivityTracker activityTracker;

    /**
     * Built in the constructor but filled on the executor, so a reader right after start may still
     * see its unloaded state.
     */
    private PreferenceFlag playerMuteFlag;

    private CameraInfoManager appState;

    /**
     * Assigned only in the main process. In any other process getInstance returns null.
     */
    private static App instance;

    private CrashHandler crashHandler = null;

    private NetConnectivityHelper networkManager = null;

    /**
     * Written from an executor thread by loadRegionInfo and read from other threads. Volatile
     * makes the write visible to them. It stays null until that load finishes, and after it if no
     * region was found.
     */
    private volatile RegionInfo regionInfo;

    private UserInfo userInfo;

    /**
     * Remains -1 until initWatchLog stores what the native watcher returns.
     */
    private int watchLogHandle = -1;

    /**
     * Objects made here exist in every process, unlike those made in initProcess, so their getters
     * never return null.
     */
    public App() {
        playerMuteFlag = new PreferenceFlag();
        activityTracker = new ActivityTracker();
        appState = new CameraInfoManager();
    }

    /**
     * Initialize the process of the App.
     */
    private void initProcess() {
        int pid = android.os.Process.myPid();
        String processAppName = ThreadTools.getProcessName(this, pid);

        // onCreate runs once in each process of the app. Any process whose name differs from the
        // package name, such as one with a ":suffix", stops here, so instance, executor and
        // daoSession remain null there.
        if (!getPackageName().equals(processAppName)) {
            return;
        }

        // Set before any background work is queued, because those tasks call App.getInstance().
        instance = this;

        initNetworkManager();

        initWatchLog();

        logDeviceAndBuildInfo();

        // Installed early so undeliverable Rx errors raised by the later setup steps already reach
        // this handler.
        initRxErrorHandler();

        // The executor must exist before loadPlayerMuteFlag, loadRegionInfo and initWxQrCode,
        // because each of them submits work to it.
        initExecutor();

        initPlaceholder();

        initDatabase();

        loadPlayerMuteFlag();

        IoTRequestUtils.init();

        // Property and status pushes of the mobile channel reach the cameras from app start.
        com.zennetra.picamera.channel.ChannelDownstreamManager.getInstance();

        initCrashHandler();

        // Runs on its own named thread so that starting the server does not hold up onCreate on
        // the main thread.
        startLocalHttpServer();

        loadRegionInfo();

        initWxQrCode();

        // Crash reporting is only set up when CommonUtils.isEnabled() is false.
        if (!CommonUtils.isEnabled()) {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        }
    }

    /**
     * Counts across all activities. During a switch the new activity resumes after the old one
     * pauses. Example: resumed 3, paused 2 gives true; after the next pause it is 3 and 3, which
     * gives false. Both are 0 until the tracker is registered in onCreate, so this reads false
     * until then.
     */
    public static boolean isAppInForeground() {
        return ActivityLifecycleTracker.resumedCount > ActivityLifecycleTracker.pausedCount;
    }

    /**
     * The counters are static, so they are shared by every instance and never reset. Only resumed
     * and paused feed isAppInForeground; started and stopped are only logged.
     */
    public static class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        private static final String TAG = "LifecycleCallbacks";
        private static int resumedCount;
        private static int pausedCount;
        private static int startedCount;
        private static int stoppedCount;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            //do nothing
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            //do nothing
        }

        @Override
        public void onActivityPaused(Activity activity) {
            pausedCount++;
            Log.w(TAG, "onActivityPaused, resumed: " + resumedCount
                    + ", paused:" + pausedCount + ", activity:" + activity.getComponentName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumedCount++;
            Log.w(TAG, "onActivityResumed, resumed: " + resumedCount
                    + ", paused:" + pausedCount + ", activity:" + activity.getComponentName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            //do nothing
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            Log.w(TAG, "onActivityStarted,  started:" + startedCount
                    + ", stopped:" + stoppedCount + ", activity:" + activity.getComponentName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            stoppedCount++;
            Log.w(TAG, "onActivityStopped,  started:" + startedCount
                    + ", stopped:" + stoppedCount + ", activity:" + activity.getComponentName());
        }
    }

    /**
     * Uses the current token's file path as the key into the user table and leaves userInfo
     * untouched when nothing matches. It needs daoSession, so it only works in the main process.
     * It is reached only from getUserInfo, under its lock.
     */
    private void loadUserInfoFromDatabase() {
        FileRecord refreshToken = LoginBusiness2.getInstance().getCurrentToken();
        if (refreshToken != null && !TextUtils.isEmpty(refreshToken.getFilePath())) {
            DeviceRecord2 tbUser = App.getInstance().getDaoSession().getTbUserDao().load(refreshToken.getFilePath());
            if (tbUser != null) {
                userInfo = new UserInfo(tbUser);
            } else {
                AppLog.error(TAG, "loadUserInfoFromDatabase, tb user is null");
            }
        } else {
            // Reached both when there is no token and when the token's path is empty; in the
            // latter case the token itself is printed.
            AppLog.warn(TAG, "refreshToken.getUserId() is null:" + refreshToken);
        }
    }

    /**
     * Logs the device's Build fields once at start, next to fixed build details, so log files show
     * which device and build produced them.
     */
    private void logDeviceAndBuildInfo() {
        String deviceModel = Build.MODEL;
        String deviceProduct = Build.PRODUCT;
        String deviceFingerprint = Build.FINGERPRINT;
        String deviceHardware = Build.HARDWARE;
        String deviceManufacturer = Build.MANUFACTURER;
        int deviceSdkLevel = Build.VERSION.SDK_INT;
        String deviceOsVersion = Build.VERSION.RELEASE;
        Log.i(TAG, "PiCamera package: com.zennetra.intcamera"
                + ", versionCode: 20108"
                + ", versionName: 2.01.08"
                + ", buildType: release"
                + ", flavor: aliOverseaProduction"
                + ", buildTime: 2023-06-07 15:22:34 \u4e0b\u5348"

                + ", os model: " + deviceModel
                + ", os product: " + deviceProduct
                + ", os fingerprint: " + deviceFingerprint
                + ", os hardware: " + deviceHardware
                + ", os manufacturer: " + deviceManufacturer
                + ", os sdk level: " + deviceSdkLevel
                + ", os release: " + deviceOsVersion);

        Log.i(TAG, "branch: " + "refs/heads/develop"
                + ", commit sha1: " + "92bb35ea42a98d18b6359fc5b1b3771acf1c6181"
                + ", commit message: " + "\u3010\u4fee\u6539\u529f\u80fd-\u6d88\u8d39\u6444\u50cf\u5934IPC-app\u7ec8\u7aef\u3011\u4fee\u6539Wifi\u914d\u7f51\u9875\u9762\uff0c\u5982\u4e0d\u652f\u6301Wifi5G\uff0c\u8fdb\u5165\u9875\u9762\u5c31\u8fdb\u884c\u63d0\u793a\u3010\u5f71\u54cd\u8303\u56f4\u3011Wifi\u914d\u7f51;"
                + ", commit time: " + "2023-06-07 11:01:48"
        );
    }

    /**
     * Reads the Ali SDK's settings, so onCreate calls it only after AliSdkInit.init.
     */
    private void runEnvironmentCheck() {
        EnvironmentChecker.check();
    }

    /**
     * Prepares the model files on the pool so the file work stays off the main thread. The
     * executor must already exist.
     */
    private void initWxQrCode() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                WxModelFiles.ensureModelFiles(App.this.getApplicationContext());
            }
        });
    }

    public static App getInstance() {
        return instance;
    }

    public static int getCodeVersion() {
        return 2;
    }

    private void initCrashHandler() {
        crashHandler = new CrashHandler(this);
        crashHandler.register();
    }

    // 初始化线程池
    private void initExecutor() {
        // Example: 1 core gives max(4, 2) = 4 threads, and 8 cores give 16. A fixed pool keeps
        // that many threads, and extra tasks wait in its unbounded queue.
        int maximumPoolSize = Math.max(4, Runtime.getRuntime().availableProcessors() * 2);
        AppLog.error(TAG, "maximumPoolSize:" + maximumPoolSize);
        executor = Executors.newFixedThreadPool(maximumPoolSize);
    }

    /**
     * Repeats the main-process check on its own, so the database is never opened from another
     * process.
     */
    private void initDatabase() {
        int pid = android.os.Process.myPid();
        String processAppName = ThreadTools.getProcessName(this, pid);

        /**
         * If the process name of App is different from the process name to create database,
         * don't initialize database
         */
        if (!getPackageName().equals(processAppName)) {
            return;
        }

        // regular SQLite database
        DbOpenHelper helper = new DbOpenHelper(this, "camera.db");
        // Opens camera.db on the calling thread, which here is the main thread during onCreate.
        SQLiteDatabase db = helper.getWritableDatabase();
        //init the database and the DaoSession
        daoSession = new DaoMaster(db).newSession();

        AppLog.debug(TAG, "GreenDao: log = false");
        // Turns off GreenDAO's SQL and bound-value logging for every query builder in the process.
        QueryBuilder.LOG_SQL = false;
        QueryBuilder.LOG_VALUES = false;
    }

    private void startLocalHttpServer() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                LocalHttpServer.getInstance().start();
            }
        };
        thread.setName("initLocalHttpServer");
        thread.start();
    }

    private void initPlaceholder() {
    }

    private void initNetworkManager() {
        networkManager = new NetConnectivityHelper(this);
    }

    /**
     * Reads the stored mute setting on the pool. The flag object is replaced nowhere, so callers
     * holding it see the value once loaded.
     */
    private void loadPlayerMuteFlag() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                playerMuteFlag.loadEnabled(App.getInstance());
            }
        });
    }

    /**
     * Looks for a cached region under the "common_id_tag"/"regionInfo" keys and uses only the
     * first row if there are several. Bad JSON leaves info null after printing the stack trace.
     * With no rows, a default region is used only when CommonUtils.isEnabled() is false.
     */
    private void loadRegionInfo() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RegionInfo info = null;

                // 判断数据库中是否有数据
                List<ContentCache> list =
                        ContentCacheHelper.getInstance().queryContentCaches("common_id_tag", "regionInfo");
                if (list != null && !list.isEmpty()) {
                    // 有数据直接解析
                    String regionJson = list.get(0).getDataValue();
                    Gson gson = new Gson();
                    try {
                        info = gson.fromJson(regionJson, RegionInfo.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppLog.error(TAG, "region is null");

                    if (!CommonUtils.isEnabled()) {
                        info = RegionUtils.loadDefaultRegion();
                    }
                }

                // Always called, even with null, so when nothing is cached and isEnabled() is
                // true, setRegionInfo passes null on to RegionUtils.initAppHost.
                setRegionInfo(info);
            }
        });
    }

    /**
     * Sorts errors by the type of their cause. The known network and interrupt causes are logged,
     * reported unless isEnabled() is true, and swallowed; ENETUNREACH is swallowed silently.
     * Everything else is rethrown. RxJava hands an exception thrown from this handler to the
     * thread's uncaught exception handler, which can end the process.
     */
    private void initRxErrorHandler() {
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A null error is reported as a crash event rather than an error, unless
                // isEnabled() is true.
                if (throwable == null) {
                    AppLog.error(TAG, "RxJavaPlugins.setErrorHandler accept, throwable: null");
                    if (CommonUtils.isEnabled()) {
                        return;
                    }

                    EventReporter.reportCrash(App.getInstance(), "RxJavaPlugins.setErrorHandler accept, throwable: null");
                    return;
                }

                if (throwable.getCause() instanceof UndeliverableException) {
                    AppLog.error(TAG, "RxJavaPlugins.setErrorHandler accept, UndeliverableException. message: " + throwable.getMessage());

                    String message = "consumed Exception of UndeliverableException. origin message [" + throwable.getMessage() + "]";
                    if (CommonUtils.isEnabled()) {
                        return;
                    }

                    EventReporter.reportError(App.getInstance(), new Throwable(message, throwable));
                    return;
                }

                // SocketTimeoutException is a subclass of InterruptedIOException, so it must be
                // tested before the next branch to keep its own message.
                if (throwable.getCause() instanceof SocketTimeoutException) {
                    AppLog.error(TAG, "RxJavaPlugins.setErrorHandler accept, java.net.SocketTimeoutException. message: " + throwable.getMessage());
                    String message = "consumed Exception of java.net.SocketTimeoutException. origin message [" + throwable.getMessage() + "]";
                    if (CommonUtils.isEnabled()) {
                        return;
                    }

                    EventReporter.reportError(App.getInstance(), new Throwable(message, throwable));
                    return;
                }

                if (throwable.getCause() instanceof InterruptedIOException) {
                    AppLog.error(TAG, "RxJavaPlugins.setErrorHandler accept, InterruptedIOException. message: " + throwable.getMessage());
                    String message = "consumed Exception of InterruptedIOException. origin message [" + throwable.getMessage() + "]";
                    if (CommonUtils.isEnabled()) {
                        return;
                    }

                    EventReporter.reportError(App.getInstance(), new Throwable(message, throwable));
                    return;
                }

                if (throwable.getCause() instanceof InterruptedException) {
                    AppLog.error(TAG, "RxJavaPlugins.setErrorHandler accept, InterruptedException. message: " + throwable.getMessage());
                    String message = "consumed Exception of InterruptedException. origin message [" + throwable.getMessage() + "]";
                    if (CommonUtils.isEnabled()) {
                        return;
                    }

                    EventReporter.reportError(App.getInstance(), new Throwable(message, throwable));
                    return;
                }

                if (throwable.getCause() instanceof UnknownHostException) {
                    AppLog.error(TAG, "RxJavaPlugins.setErrorHandler accept, UnknownHostException. message: " + throwable.getMessage());
                    String message = "consumed Exception of UnknownHostException. origin message [" + throwable.getMessage() + "]";
                    if (CommonUtils.isEnabled()) {
                        return;
                    }

                    EventReporter.reportError(App.getInstance(), new Throwable(message, throwable));
                    return;
                }

                // Compares by the errno's symbolic name. Any other errno falls through to the
                // rethrow below.
                if (throwable.getCause() instanceof ErrnoException) {
                    AppLog.error(TAG, "RxJavaPlugins.setErrorHandler accept, ErrnoException. message: " + throwable.getMessage());
                    ErrnoException errnoException = (ErrnoException) throwable.getCause();
                    String errnoName = OsConstants.errnoName(errnoException.errno);

                    if (TextUtils.equals(errnoName, "ENETUNREACH")) {
                        return;
                    }
                }

                String message = "UNCONSUMED Exception of UndeliverableException. origin message [" + throwable.getMessage() + "]";
                throw new Exception(message, throwable);
            }
        });
    }

    private void initWatchLog() {
        // The L suffix keeps the math in long: 2400 × 1024 × 1024 = 2,516,582,400, which is above
        // the int limit of 2,147,483,647 and would overflow as int. 12 × 1024 × 1024 is
        // 12,582,912.
        this.watchLogHandle = WatchLog.native_watch(WatchLog.getLogPath(this),
                "picamera", 12L * 1024 * 1024, 2400L * 1024 * 1024);
    }

    @NonNull
    public CameraInfoManager getAppState() {
        return appState;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public DatePool getDatePool() {
        return datePool;
    }

    /**
     * Null outside the main process, and before initProcess has run.
     */
    public ExecutorService getExecutor() {
        return executor;
    }

    public ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    /**
     * Created in initProcess, so it is only set in the main process and after that step.
     */
    @NonNull
    public NetConnectivityHelper getNetworkManager() {
        return networkManager;
    }

    public PreferenceFlag getPlayerMuteFlag() {
        return playerMuteFlag;
    }

    public RegionInfo getRegionInfo() {
        return regionInfo;
    }

    /**
     * Logged at error level on every call. When isEnabled() is true it also re-points the app host
     * at this region, even when the region is null.
     */
    public void setRegionInfo(RegionInfo regionInfo) {
        AppLog.error(TAG, "setRegionInfo:" + regionInfo);
        this.regionInfo = regionInfo;

        if (CommonUtils.isEnabled()) {
            RegionUtils.initAppHost(regionInfo);
        }
    }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.setDebugEnabled(DEBUG_MODE);
        // Must come first: the Ali SDK init and the later steps use instance and the services it
        // creates.
        initProcess();

        // 初始化配置阿里Sdk
        if (CommonUtils.isEnabled()
                || AppPreferences.isAgreeProtocol(this)) {
            AliSdkInit.init(this);
            // The environment check reads the Ali SDK's settings, so it runs after its init.
            runEnvironmentCheck();
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

        int language = AppPreferences.getAppLanguage(this);
        // Below API 24 (N) the locale is also applied to this context here; attachBaseContext
        // wraps the base context on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            CommonUtils.applyLocale(this, language);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the language is read through the base context passed in.
        super.attachBaseContext(CommonUtils.wrapWithLocale(base, AppPreferences.getAppLanguage(base)));
    }

    /**
     * Synchronized so two threads can't both load at once. While userInfo is null, each call
     * queries the database again and may still return null.
     */
    public synchronized UserInfo getUserInfo() {
        if (userInfo == null) {
            // 如果内存中不存在 userInfo，尝试从数据库中加载
            loadUserInfoFromDatabase();
        }

        return userInfo;
    }
}
