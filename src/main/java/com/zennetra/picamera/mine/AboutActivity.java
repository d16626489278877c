/*
 * Shows the About screen: the app logo, a hard-coded version label, policy links and a version
 * item that asks the app store for a newer build. Version checks run through
 * requestApkVersionInfo, which makes a blocking Retrofit call on an io thread and hands the
 * response to processCheckVersionResponse on the main thread. That method walks a chain of
 * validity checks before it stores the details in the AppUpgradeManager singleton and sets the red
 * dot. A check started by the screen itself stays silent, while one started by tapping the version
 * item shows toasts and may open the upgrade dialog.
 */
package com.zennetra.picamera.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.BuildActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.transform.CornerTransform;
import com.zennetra.picamera.update.AppDetails;
import com.zennetra.picamera.update.AppDetailsResult;
import com.zennetra.picamera.update.AppDownloadTask;
import com.zennetra.picamera.update.AppUpgradeDialogs;
import com.zennetra.picamera.update.AppUpgradeManager;
import com.zennetra.picamera.update.AppVersionInfo;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;

import retrofit2.Response;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AboutActivity";

    private CommonSettingItemView3 versionItem;
    private ImageView logoView;
    /**
     * Time in milliseconds of the previous logo-text tap. It is 0 before the first tap, so the
     * first tap always resets the count.
     */
    private long lastLogoTapTime = 0;
    /**
     * Consecutive quick taps so far; reset after a gap over 1500 ms or once the build screen
     * opens.
     */
    int logoTapCount = 0;

    public static void launch(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        onPrepare();
    }

    /**
     * When CommonUtils.isEnabled() is false, refreshes the version red dot on every prepare. It
     * uses cached details when present and otherwise makes a silent request.
     */
    @Override
    protected void onPrepare() {
        super.onPrepare();
        if (!CommonUtils.isEnabled()) {
            updateVersionItem();
        }
    }

    @Override
    protected void initViews2() {
        versionItem = findViewById(R.id.view_version_number);
        // The displayed version is a fixed string; the update check compares against its own fixed
        // code 20108.
        versionItem.setRightTitle("2.01.08");

        logoView = findViewById(R.id.view_logo_icon);
        logoView.setOnClickListener(this);

        findViewById(R.id.view_version_number).setOnClickListener(this);
        findViewById(R.id.view_service_term).setOnClickListener(this);
        findViewById(R.id.view_privacy_agreement).setOnClickListener(this);
        findViewById(R.id.view_customer_hotline).setOnClickListener(this);
        findViewById(R.id.view_logo_text).setOnClickListener(this);

        // Rounds all four logo corners with a radius taken from the lazydimen_40 dimension, in
        // pixels.
        int radius = getResources().getDimensionPixelSize(R.dimen.lazydimen_40);
        CornerTransform mUltrimRadiusTransform = new CornerTransform(radius, 0, CornerTransform.Corners.ALL);
        Glide.with(this)
                .applyDefaultRequestOptions(RequestOptions.bitmapTransform(mUltrimRadiusTransform))
                .load(R.mipmap.ic_launcher)
                .into(logoView);
        // When isEnabled() is true the hotline item is hidden. Version clicks still reach onClick,
        // but checkApkVersion then ignores them.
        if (CommonUtils.isEnabled()) {
            findViewById(R.id.view_customer_hotline).setVisibility(View.GONE);
        } else {
            findViewById(R.id.view_version_number).setOnClickListener(this);
        }
    }

    // More than five taps, each within 1.5 s of the previous one, open the build info screen.
    private void countLogoTaps() {
        long nowTime = System.currentTimeMillis();
        try {
            // Example: taps at 0, 1000, 2000, 3000, 4000 and 5000 ms bring the count to 6 on the
            // sixth tap, which passes 5 and launches the screen. A tap 2000 ms after the previous
            // one starts the count again at 1.
            if (nowTime - lastLogoTapTime > 1500) {
                logoTapCount = 0;
            }
            if (++logoTapCount > 5) {
                logoTapCount = 0;
                BuildActivity.launch(AboutActivity.this);
            }
        } finally {
            // Updated in finally so the timestamp advances even if launching the build screen
            // throws.
            lastLogoTapTime = nowTime;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.view_logo_text:
                countLogoTaps();
                break;
            case R.id.view_customer_hotline:
            // Taps on the hotline item and the logo icon are accepted but do nothing.
            case R.id.view_logo_icon:
                break;
            case R.id.view_version_number:
                checkApkVersion();
                break;
            // Both policy items open ProtocolActivity on a fixed policy URL that differs only in
            // its policyType parameter.
            case R.id.view_service_term:
                ProtocolActivity.start(AboutActivity.this,
                        "https://policy.example/privacypolicy/api/getLastPolicy?policyType=cloud_app_service");
                break;
            case R.id.view_privacy_agreement:
                ProtocolActivity.start(AboutActivity.this,
                        "https://policy.example/privacypolicy/api/getLastPolicy?policyType=cloud_app_private");
                break;
            default:
                AppLog.info(TAG, "onClick unhandle click event of view: " + ViewUtils.findIdName(R.id.class, id));
                break;
        }
    }

    /**
     * User-initiated check, so failures and results are reported with toasts. The check is skipped
     * entirely when isEnabled() is true.
     */
    private void checkApkVersion() {
        if (!CommonUtils.isEnabled()) {
            requestApkVersionInfo(true);
        }
    }

    /**
     * Uses the details already held by AppUpgradeManager when an earlier check stored them, which
     * avoids a network call. Otherwise it requests them without toasts.
     */
    private void updateVersionItem() {
        AppDetails appDetails = AppUpgradeManager.getInstance().getDetails();
        if (null != appDetails) {
            versionItem.setRedDotVisible(AppUpgradeDialogs.isUpgradeAvailable(appDetails));
        } else {
            requestApkVersionInfo(false);
        }
    }

    /**
     * Each failed check logs and returns early, showing a toast only when showToast is true. The
     * checks run in order from transport to payload, so each later check can rely on the earlier
     * values being non-null.
     */
    private void processCheckVersionResponse(Response<AppDetailsResult> response,
                                             boolean showToast) {
        if (response == null) {
            AppLog.info(TAG, "processCheckVersionResponse request apk update version"
                    + " failed. response: null");

            if (showToast) {
                ToastHelper2.showToast(getString(R.string.request_apk_version_failed));
            }
            return;
        }

        // Only HTTP 200 passes; other 2xx codes such as 204 are treated as failures too.
        if (HttpURLConnection.HTTP_OK != response.code()) {
            AppLog.info(TAG, "processCheckVersionResponse request apk update version"
                    + " failed. response code: " + response.code() + ", message: " + response.message());

            if (showToast) {
                ToastHelper2.showToast(getString(R.string.request_apk_version_failed));
            }
            return;
        }

        AppDetailsResult responseInfo = response.body();
        if (null == responseInfo) {
            AppLog.info(TAG, "processCheckVersionResponse request apk update version"
                    + " failed. responseInfo: null");

            if (showToast) {
                ToastHelper2.showToast(getString(R.string.request_apk_version_failed));
            }
            return;
        }

        // A non-zero code inside the body marks a server-side error even though the HTTP call
        // succeeded.
        if (0 != responseInfo.getCode()) {
            AppLog.info(TAG, "processCheckVersionResponse request apk update version"
                    + " failed. responseInfo code: " + responseInfo.getCode() + ", msg: " + responseInfo.getMsg());

            if (showToast) {
                ToastHelper2.showToast(getString(R.string.request_apk_version_failed));
            }
            return;
        }

        AppDetails appDetails = responseInfo.getData();
        // Missing data or version info is reported to the user as already up to date rather than
        // as a failure.
        if (null == appDetails) {
            AppLog.info(TAG, "processCheckVersionResponse request apk update version"
                    + " failed. appDetails is null");

            if (showToast) {
                ToastHelper2.showToast(getString(R.string.hint_version_is_new));
            }
            return;
        }

        AppVersionInfo appVersion = appDetails.getAppVersion();
        if (null == appVersion) {
            AppLog.info(TAG, "processCheckVersionResponse request apk update version"
                    + " failed. appVersion is null");
            if (showToast) {
                ToastHelper2.showToast(getString(R.string.hint_version_is_new));
            }
            return;
        }

        if (null == appDetails.getApp()) {
            AppLog.info(TAG, "processCheckVersionResponse request apk update version"
                    + " failed. appDetails.app is null");
            if (showToast) {
                ToastHelper2.showToast(getString(R.string.request_apk_version_failed));
            }
            return;
        }

        // Rejects store entries whose package name differs from the one queried, so details for
        // another app are not stored.
        if (!TextUtils.equals("com.zennetra.intcamera", appDetails.getApp().getPackageName())) {
            AppLog.info(TAG, "processCheckVersionResponse request apk update version failed."
                    + " packageName not match. app.getPackageName: " + appDetails.getApp().getPackageName());

            if (showToast) {
                ToastHelper2.showToast(getString(R.string.request_apk_version_failed));
            }
            return;
        }

        // Version codes up to and including 20108 mean no update: a store code of 20108 returns
        // here, while 20109 goes on.
        if (appVersion.getVersionCode() <= 20108) {
            if (showToast) {
                ToastHelper2.showToast(getString(R.string.hint_version_is_new));
            }

            AppLog.error(TAG, "processCheckVersionResponse request apk update version success."
                    + " not need to update. curVersionCode: 20108"
                    + ", newVersionCode: " + appVersion.getVersionCode());

            return;
        }

        // Storing the details lets later updateVersionItem calls set the red dot without another
        // request. This point is reached only for a newer version.
        AppUpgradeManager.getInstance().setDetails(appDetails);

        versionItem.setRedDotVisible(AppUpgradeDialogs.isUpgradeAvailable(appDetails));

        if (showToast) {
            // If a download for these details is already running, the user gets only a hint
            // instead of a second upgrade dialog.
            if (AppDownloadTask.isDownloadRunning(appDetails)) {
                AppLog.error(TAG, "onPostExecute request apk update version success."
                        + " already on running task");

                ToastHelper2.showToast(getString(R.string.hint_apk_downloading));
            } else {
                AppUpgradeDialogs.showUpgradeDialog(appDetails, this);
            }
        }
    }

    private void requestApkVersionInfo(boolean showToast) {
        // With no network the request is skipped; only a user-initiated check shows the no-network
        // toast.
        if (!App.getInstance().getNetworkManager().isConnected()) {
            AppLog.error(TAG, "requestApkVersionInfo network is not available.");
            if (showToast) {
                ToastHelper2.showToast(getString(R.string.phone_no_network));
            }
            return;
        }

        Observable.create(new ObservableOnSubscribe<Response<AppDetailsResult>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<AppDetailsResult>> emitter) throws Exception {
                // execute() blocks, which is why the call runs on Schedulers.io(). An exception it
                // throws, such as an IOException, reaches onError instead of onNext.
                Response<AppDetailsResult> response = RetrofitClients.createStoreApi()
                        .queryAppByPackageName("com.zennetra.intcamera").execute();
                emitter.onNext(response);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<AppDetailsResult>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<AppDetailsResult> response) {
                        // The response may arrive after the screen has stopped, so isStarted()
                        // guards every UI update made from it.
                        if (!isStarted()) {
                            return;
                        }

                        processCheckVersionResponse(response, showToast);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.error(TAG, "requestApkVersionInfo request apk update version failed. error: " + e);
                        // Errors show a toast only for a user-initiated check and only while the
                        // screen is started.
                        if (showToast && isStarted()) {
                            ToastHelper2.showToast(getString(R.string.request_apk_version_failed));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
