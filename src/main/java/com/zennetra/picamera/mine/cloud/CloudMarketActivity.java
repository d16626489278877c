/*
 * Shows package and device pages of a web app inside a WebView that is built in code and added to
 * a container view. The static start methods fill MarketUrls templates and pass the result, plus
 * an optional iot id, as intent extras. onPrepare looks up the camera, and initWebView attaches
 * the JavaScript bridges and clients, then loads that URL or one picked by resolveAssignUrl. When
 * a page asks for a file with capture enabled, FileChooserClient keeps the callback, requests
 * permissions and opens the camera for a photo or video. onRequestPermissionsResult retries after
 * a grant, and onActivityResult2 hands the captured Uri, or null, back to the page.
 */
package com.zennetra.picamera.mine.cloud;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.mine.WebViewHost;
import com.zennetra.picamera.mine.cloud.pay.BackActionBridge;
import com.zennetra.picamera.mine.cloud.pay.WebJsBridge;
import com.zennetra.picamera.skyhttp.SkyHttpConstants;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.view.LoadingView;

import java.io.File;

public class CloudMarketActivity extends BaseActivity implements WebViewHost {
    /**
     * Page URL extra; when it is missing or empty, resolveAssignUrl chooses a default page
     * instead.
     */
    private static final String assignUrlKey = "extra_assign_url";

    private static final String wxpayResultCodeKey = "extra_wxpay_result_code";
    private static final String wxpayResultMsgKey = "extra_wxpay_result_msg";

    private static final String TAG = CloudMarketActivity.class.getSimpleName();

    private WebJsBridge jsBridge;

    private LoadingView loadingView;

    public WebView webView;
    private ViewGroup container;

    private String iotId;
    public CameraInfo device;


    /**
     * photoUri and photoPath name the same capture file: the Uri goes to the camera app and the
     * page, and the path is checked for existence after capture.
     */
    private Uri photoUri;

    private String photoPath;

    /**
     * 文件上传路径回调
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Request codes that onActivityResult2 uses to tell a photo capture from a video capture.
     */
    private int photoRequestCode = 10000;
    private int videoRequestCode = 10001;

    /**
     * Holds the return of PermissionUtils.requestPermissions: 0 goes straight to capture, and any
     * other value is later matched against requestCode in onRequestPermissionsResult.
     */
    private int permissionState;

    private String acceptType;

    /**
     * URL templates built on SkyHttpConstants.WEBAPP_URL, with the route after '#'. String.format
     * fills each %s in order of appearance.
     */
    private static class MarketUrls {
        public static String getPackagesListUrl() {
            return SkyHttpConstants.WEBAPP_URL + "/webapp/#/packagesList4G?deviceId=%s";
        }

        public static String getDevicePackagesUrl() {
            return SkyHttpConstants.WEBAPP_URL + "/webapp/#/packagesList4G?deviceId=%s";
        }

        public static String getHome4gUrl() {
            return SkyHttpConstants.WEBAPP_URL + "/webapp/#/homePage4G";
        }

        /**
         * Placeholders are filled as sn, then deviceId.
         */
        public static String getQueryUrl() {
            return SkyHttpConstants.WEBAPP_URL + "/webapp/#/query4G?sn=%s&deviceId=%s";
        }

        public static String getDeviceListUrl() {
            return SkyHttpConstants.WEBAPP_URL + "/webapp/#/homePage?type=deviceList";
        }

        /**
         * Placeholders are filled as deviceId, then iotId; resolveAssignUrl puts the device name
         * in the deviceId slot.
         */
        public static String getNvrPackagesUrl() {
            return SkyHttpConstants.WEBAPP_URL + "/webapp/#/nvrPackages?deviceId=%s&iotId=%s";
        }

        public static String getDeviceHomeUrl() {
            return SkyHttpConstants.WEBAPP_URL + "/webapp/#/homePage?type=device";
        }
    }

    public static void startWithUrl(@NonNull Context context, String assignPath) {
        Intent merchandiseIntent = new Intent(context, CloudMarketActivity.class);
        merchandiseIntent.putExtra(assignUrlKey, assignPath);
        context.startActivity(merchandiseIntent);
    }

    /**
     * Adds each extra only when present, so with a null device or an empty URL the choice of page
     * falls to resolveAssignUrl.
     */
    public static void startWithDevice(@NonNull Context context, CameraInfo device, String assignUrl) {
        Intent merchandiseIntent = new Intent(context, CloudMarketActivity.class);

        if (device != null) {
            merchandiseIntent.putExtra("extra_iot_id", device.getAliDeviceId());
        }
        if (!TextUtils.isEmpty(assignUrl)) {
            merchandiseIntent.putExtra(assignUrlKey, assignUrl);
        }
        context.startActivity(merchandiseIntent);
    }

    public static void startDevice(Context context, CameraInfo device) {
        startWithDevice(context, device, null);
    }
    public static void startPackages(Context context, String iotId, String deviceId) {
        Intent merchandiseIntent = new Intent(context, CloudMarketActivity.class);
        // Example: deviceId "D1" gives a URL ending in packagesList4G?deviceId=D1.
        merchandiseIntent.putExtra(assignUrlKey, String.format(MarketUrls.getDevicePackagesUrl(), deviceId));
        if (iotId != null) {
            merchandiseIntent.putExtra("extra_iot_id", iotId);
        }
        context.startActivity(merchandiseIntent);
    }

    /**
     * The iccid is appended as given. Example: deviceId "D1" with iccid "X9" ends in
     * ?deviceId=D1&iccid=X9; an empty iccid adds nothing.
     */
    public static void startWithIccid(Context context, String iotId, String deviceId, String iccid) {
        Intent merchandiseIntent = new Intent(context, CloudMarketActivity.class);
        String url = String.format(MarketUrls.getDevicePackagesUrl(), deviceId);
        if (!TextUtils.isEmpty(iccid)) {
            url += "&iccid=" + iccid;
        }
        merchandiseIntent.putExtra(assignUrlKey, url);
        if (iotId != null) {
            merchandiseIntent.putExtra("extra_iot_id", iotId);
        }
        context.startActivity(merchandiseIntent);
    }

    public static void startQuery(Context context, String iotId, String deviceId) {
        Intent merchandiseIntent = new Intent(context, CloudMarketActivity.class);
        // Adds no extra_iot_id, so onPrepare looks up the camera with no iot id.
        merchandiseIntent.putExtra(assignUrlKey, String.format(MarketUrls.getQueryUrl(), deviceId, iotId));
        context.startActivity(merchandiseIntent);
    }

    public static void startHomePage(Context context) {
        startWithUrl(context, MarketUrls.getHome4gUrl());
    }

    public static void startNvrPackages(Context context, String iotId, String sn, String deviceId) {
        Intent merchandiseIntent = new Intent(context, CloudMarketActivity.class);
        merchandiseIntent.putExtra(assignUrlKey, String.format(MarketUrls.getQueryUrl(), sn, deviceId));
        merchandiseIntent.putExtra("extra_iot_id", iotId);
        context.startActivity(merchandiseIntent);
    }

    /**
     * Passes no URL, so resolveAssignUrl builds the NVR packages page from this device name and
     * iot id.
     */
    public static void startWithDeviceName(@NonNull Context context, @NonNull String deviceName, String iotId) {
        Intent merchandiseIntent = new Intent(context, CloudMarketActivity.class);
        merchandiseIntent.putExtra("extra_device_name", deviceName);
        merchandiseIntent.putExtra("extra_iot_id", iotId);

        context.startActivity(merchandiseIntent);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Read before initWebView, so device is already set when a bridge can ask getDevice for
        // it.
        iotId = getIntent().getStringExtra("extra_iot_id");
        device = App.getInstance().getAppState().getCameraById(iotId);

        initWebView();
    }

    /**
     * Carries only the payment result extras; when a running instance receives this intent,
     * onNewIntent passes them to the page.
     */
    public static void startWithWxPayResult(@NonNull Context context, String code, String msg) {
        Intent merchandiseIntent = new Intent(context, CloudMarketActivity.class);
        merchandiseIntent.putExtra(wxpayResultCodeKey, code);
        merchandiseIntent.putExtra(wxpayResultMsgKey, msg);
        context.startActivity(merchandiseIntent);
    }

    /**
     * Shows the loading view when each page starts and hides it when the page finishes. Error
     * callbacks only make the WebView visible.
     */
    private class CloudPageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            AppLog.error(TAG, "onPageFinished: url:" + url);
            loadingView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            AppLog.error(TAG, "onReceivedError: " + webResourceError.toString());
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            AppLog.error(TAG, "onReceivedHttpError: " + webResourceResponse.toString());
            webView.setVisibility(View.VISIBLE);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
            // Logs each request URL and returns the default response, so nothing is intercepted.
            AppLog.debug(TAG, "shouldInterceptRequest: url:" + s);
            return super.shouldInterceptRequest(webView, s);
        }
    }

    /**
     * 拉起拍摄和选择文件
     */
    private class FileChooserClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Stored first, so the permission and activity result paths can answer it later.
            CloudMarketActivity.this.filePathCallback = filePathCallback;
            Log.i(TAG, "onShowFileChooser");
            // Only requests with capture enabled open the camera; any other request is only
            // logged.
            if (null != fileChooserParams && fileChooserParams.isCaptureEnabled()) {
                acceptType = null;
                Intent fileChooserParamsIntent = fileChooserParams.createIntent();
                AppLog.info(TAG, "intent:" + fileChooserParamsIntent);
                if (null != fileChooserParamsIntent) {
                    acceptType = fileChooserParamsIntent.getType();
                }
                AppLog.info(TAG, "intentType:" + CloudMarketActivity.this.acceptType);

                permissionState = PermissionUtils.requestPermissions(
                        CloudMarketActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
                // 0 lets capture start now; otherwise the flow continues in
                // onRequestPermissionsResult.
                if (permissionState == 0) {
                    if (TextUtils.equals(acceptType, "image/*")) {
                        takeCameraPhoto();
                    } else if (TextUtils.equals(acceptType, "video/*")) {
                        recordVideo();
                    }
                }
            } else {
                Log.i(TAG, "openImageChooserActivity");
            }

            return true;
        }
    }

    /**
     * 摄取照片
     */
    private void takeCameraPhoto() {
        AppLog.info(TAG, "takeCameraPhoto");
        // Example: the file becomes <external cache dir>/<current millis>.jpeg, a new name for
        // each capture.
        String dir = getExternalCacheDir().getAbsolutePath();
        photoPath = dir + "/" + System.currentTimeMillis() + ".jpeg";
        File file = new File(photoPath);
        File parentFile = file.getParentFile();
        // The directory must exist before the camera app writes the file into it.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // The authority is the package name, which must match the FileProvider declared in the
        // manifest, or getUriForFile throws.
        photoUri = FileProvider.getUriForFile(this, getPackageName(), file);

        //隐式打开拍照
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        openCameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 0);
        // These grants let the camera app write through the content Uri that the activity owns.
        openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(openCameraIntent, photoRequestCode);
    }

    /**
     * 摄取视频
     */
    private void recordVideo() {
        AppLog.info(TAG, "recordVideo");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A quality value of 1 asks for high quality video.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        // The recorded video's Uri comes back in the result intent's data, which onActivityResult2
        // reads.
        startActivityForResult(intent, videoRequestCode);
    }

    private boolean hasText(String str) {
        return !TextUtils.isEmpty(str);
    }

    // An explicit url wins; otherwise the NVR packages page, the device home page or the device list.
    private String resolveAssignUrl(String iotId, String url) {
        // Example: no url, device name "N1" and iot id "a1" give nvrPackages?deviceId=N1&iotId=a1.
        // With no name but an iot id the device home page loads; with neither, the device list
        // loads.
        String deviceName = getIntent().getStringExtra("extra_device_name");
        if (hasText(url)) {
            return url;
        }
        if (!TextUtils.isEmpty(deviceName)) {
            return String.format(MarketUrls.getNvrPackagesUrl(), deviceName, iotId);
        } else if (hasText(iotId)) {
            return MarketUrls.getDeviceHomeUrl();
        } else {
            return MarketUrls.getDeviceListUrl();
        }
    }

    private void initWebView() {
        // Bridges and clients go on before loadUrl, so the first page can already call "android"
        // and "jsObj".
        jsBridge = new WebJsBridge(this, this);
        jsBridge.getPaymentHandler().initWxApiInBackground();
        webView.addJavascriptInterface(jsBridge, "android");

        webView.addJavascriptInterface(new BackActionBridge(this), "jsObj");

        webView.setWebViewClient(new CloudPageClient());
        webView.setWebChromeClient(new FileChooserClient());

        String assignUrl = getIntent().getStringExtra(assignUrlKey);
        assignUrl = resolveAssignUrl(iotId, assignUrl);

        webView.loadUrl(assignUrl);
    }

    @Override
    protected void initViews2() {
        container = findViewById(R.id.ll_mine_cloud_service_layout);

        loadingView = findViewById(R.id.view_loading);
        loadingView.setVisibility(View.VISIBLE);

        // Built from the application context and added to the container in code; releaseWebView
        // later detaches it from that same parent.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        webView.setBackgroundColor(0);
        container.addView(webView);

        // Stays hidden until onPageFinished shows it, so only the loading view is visible at
        // first.
        webView.setVisibility(View.GONE);

        configureWebSettings();
    }

    private void configureWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setGeolocationEnabled(false);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public CameraInfo getDevice() {
        return device;
    }

    /**
     * Order matters: the page is emptied and history cleared, then the view is detached before
     * destroy. Nulling the field makes a second call do nothing.
     */
    private void releaseWebView() {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through web history first; the activity closes only when no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(TAG, "onCreate");
        // Set before onPrepare so the view lookups made during setup find this layout.
        setContentView(R.layout.activity_mine_cloud_service);
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        AppLog.debug(TAG, "onDestroy");
        // Released before super.onDestroy, while the WebView still sits in the container.
        releaseWebView();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppLog.info(TAG, "onNewIntent");
        super.onNewIntent(intent);

        // Either value is null if the new intent lacks that extra; both go to the payment handler
        // under the tag "wxpay".
        String code = intent.getStringExtra(wxpayResultCodeKey);
        String msg = intent.getStringExtra(wxpayResultMsgKey);
        jsBridge.getPaymentHandler().sendPayResult("wxpay", code, msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AppLog.info(TAG, String.format("onRequestPermissionsResult: requestCode :%s", requestCode));
        // Only the first grant result is checked. On denial or an empty result the page's callback
        // gets null, which ends the file request, and is then dropped.
        if (grantResults.length < 1 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Matches the code stored from the earlier request, asks again, and starts capture only if
        // the new return value is 0.
        if (requestCode == permissionState) {
            permissionState = PermissionUtils.requestPermissions(
                    CloudMarketActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
            if (permissionState == 0) {
                if (TextUtils.equals(acceptType, "image/*")) {
                    takeCameraPhoto();
                } else if (TextUtils.equals(acceptType, "video/*")) {
                    recordVideo();
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Answers null on cancel or a missing file. Otherwise it returns photoUri from
        // takeCameraPhoto, because the camera wrote to EXTRA_OUTPUT rather than returning data.
        if (requestCode == photoRequestCode) {
            ValueCallback<Uri[]> uriArr = filePathCallback;
            if (resultCode != Activity.RESULT_OK) {
                if (null != uriArr) {
                    uriArr.onReceiveValue(null);
                }
                return;
            }
            // With no pending callback there is nothing to answer.
            if (null == uriArr) {
                return;
            }
            File file = new File(photoPath);
            if (!file.exists()) {
                Log.e(TAG, "sourcePath empty or not exists.");
                uriArr.onReceiveValue(null);
                return;
            }
            AppLog.info(TAG, "take photo success!");
            uriArr.onReceiveValue(new Uri[]{photoUri});
        } else if (requestCode == videoRequestCode) {
            // Unlike the photo case, the video Uri is read from the result intent.
            if (resultCode != Activity.RESULT_OK) {
                ValueCallback<Uri[]> uriArr = filePathCallback;
                if (uriArr != null) {
                    uriArr.onReceiveValue(null);
                }
                return;
            }
            Uri videoUri = data.getData();
            Log.e(TAG, "onActivityResult: " + videoUri);
            AppLog.info(TAG, "record video success!");
            filePathCallback.onReceiveValue(new Uri[]{videoUri});
        }
    }

}
