/*
 * Shows a web page whose URL arrives in the launch intent, keeping a loading view up until the
 * page finishes. The WebView comes from the layout and is set up in initViews2. initWebClients
 * then adds two JavaScript bridges and the page callbacks before the URL loads. The activity
 * passes itself to WebJsBridge, so through WebViewHost the bridge can read the WebView and the
 * camera looked up from the intent's iot id. Back presses step through web history first, a new
 * intent forwards a payment result to the page, and onDestroy tears the WebView down.
 */
package com.zennetra.picamera.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.mine.cloud.pay.BackActionBridge;
import com.zennetra.picamera.mine.cloud.pay.WebJsBridge;
import com.zennetra.picamera.view.LoadingView;

public class WebViewActivity extends BaseActivity implements WebViewHost {
    /**
     * Intent extra key for the page URL; start writes it and onPrepare reads it back.
     */
    private static final String assignUrlKey = "extra_assign_url";

    /**
     * Extra keys for the payment result code and message, read in onNewIntent and passed on to the
     * page.
     */
    private static final String wxpayResultCodeKey = "extra_wxpay_result_code";
    private static final String wxpayResultMsgKey = "extra_wxpay_result_msg";

    private static final String TAG = WebViewActivity.class.getSimpleName();

    private WebJsBridge jsBridge;

    private LoadingView loadingView;

    /**
     * Set by initViews2 and cleared to null by releaseWebView; onBackPressed uses it without a
     * null check.
     */
    public WebView webView;

    private String iotId;
    public CameraInfo device;
    private String assignUrl;

    /**
     * Adds only the URL extra, so onPrepare finds no extra_iot_id unless some other caller puts
     * one in.
     */
    public static void start(Context context, String assignPath) {
        Intent merchandiseIntent = new Intent(context, WebViewActivity.class);
        merchandiseIntent.putExtra(assignUrlKey, assignPath);
        context.startActivity(merchandiseIntent);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Read before initWebClients, so device is already set by the time a bridge can ask
        // getDevice for it.
        iotId = getIntent().getStringExtra("extra_iot_id");

        assignUrl = getIntent().getStringExtra(assignUrlKey);
        device = App.getInstance().getAppState().getCameraById(iotId);

        // webView must already be assigned by initViews2. Bridges and clients go on before
        // loadUrl, so the first page can already call them.
        initWebClients();
        webView.loadUrl(assignUrl);
    }

    @Override
    protected void initViews2() {
        loadingView = findViewById(R.id.view_loading);
        loadingView.setVisibility(View.VISIBLE);

        webView = findViewById(R.id.webview);
        webView.setVisibility(View.GONE);

        // Colour 0 is fully transparent, so the activity background shows through behind the page.
        webView.setBackgroundColor(0);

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
        // LOAD_NO_CACHE fetches from the network every time instead of using the HTTP cache, so a
        // reload always gets fresh content.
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
     * Drives the loading view: shown when each page starts and hidden when a page finishes. The
     * error callbacks only make the WebView visible and leave the loading view until
     * onPageFinished.
     */
    private class PageClient extends WebViewClient {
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
            // Logs each resource URL and returns the default response, so no request is actually
            // intercepted.
            AppLog.debug(TAG, "shouldInterceptRequest: url:" + s);
            return super.shouldInterceptRequest(webView, s);
        }
    }

    /**
     * Has no overrides, so chrome events get the default WebChromeClient handling.
     */
    private class ChromeClient extends WebChromeClient {
    }

    private void initWebClients() {
        jsBridge = new WebJsBridge(this, this);
        jsBridge.getPaymentHandler().initWxApiInBackground();
        // Page script reaches these objects through the global names "android" and "jsObj";
        // renaming either breaks those calls.
        webView.addJavascriptInterface(jsBridge, "android");

        webView.addJavascriptInterface(new BackActionBridge(this), "jsObj");

        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
    }

    private void releaseWebView() {
        // Order matters: the page is emptied and history cleared, then the view is detached from
        // its parent before destroy. Nulling the field makes a second call do nothing.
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
        setContentView(R.layout.activity_web_view);
        // Runs after setContentView so the view lookups made during setup find the inflated
        // layout.
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        AppLog.debug(TAG, "onDestroy");
        // Released before super.onDestroy, while the WebView still sits in its parent.
        releaseWebView();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppLog.info(TAG, "onNewIntent");
        super.onNewIntent(intent);

        // Either value is null if the new intent lacks that extra; both go to the bridge's payment
        // handler under the tag "wxpay".
        String code = intent.getStringExtra(wxpayResultCodeKey);
        String msg = intent.getStringExtra(wxpayResultMsgKey);
        jsBridge.getPaymentHandler().sendPayResult("wxpay", code, msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
