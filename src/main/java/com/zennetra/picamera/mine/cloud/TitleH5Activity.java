/*
 * Shows a web page in a WebView hosted by this activity and exposes a small JavaScript object
 * named "android" to it. start packs the URL and title-bar flag into an intent. initViews2 builds
 * the WebView and applies its settings, and onPrepare installs the bridge and clients and then
 * loads the URL. ViewClient records each page URL in currentUrl as loading starts, and the token
 * and user-info bridge calls read it through isTrustedPage before they answer. onDestroy tears the
 * WebView down before the activity goes away.
 */
package com.zennetra.picamera.mine.cloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.data.FileRecord;
import com.zennetra.picamera.mine.cloud.dto.UserInfo;
import com.zennetra.picamera.skyhttp.SkyHttpConstants;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;

/**
 * to Show H5 page of the given url
 */
public class TitleH5Activity extends BaseActivity {

    /**
     * Public so other screens can open this page, and it is one of the two origins that
     * isTrustedPage accepts.
     */
    public static final String receiveCouponUrl = "https://webapp.example" +
            "/webapp/#/receivecoupon";

    private static final String extraUrlKey = "extra_url";
    private static final String extraHasNativeTitleKey = "extra_has_native_title";
    private static final String logTag = TitleH5Activity.class.getSimpleName();
    // UI views
    private ViewGroup container;
    /**
     * Created in initViews2 with the application context and set to null by releaseWebView, so
     * code that runs after onDestroy must not assume it exists.
     */
    private WebView webView;
    private JsInterface jsInterface;
    // url of the page currently shown in the web view
    private volatile String currentUrl;

    /**
     * @return whether the current page belongs to the app's own web app
     */
    private boolean isTrustedPage() {
        // The field is read once into a local because the UI thread writes it while bridge calls
        // read it on another thread, so the null check and the parse see the same value. Null
        // means no page has started loading yet, and the answer is then false.
        String url = currentUrl;
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // Only scheme and authority are compared, so any path or fragment on a listed host passes.
        // A different scheme fails, and so does an explicit port, because it changes the authority
        // string; plain http against an https entry gives false.
        for (String own : new String[]{SkyHttpConstants.WEBAPP_URL, receiveCouponUrl}) {
            Uri ownUri = Uri.parse(own);
            if (TextUtils.equals(ownUri.getScheme(), uri.getScheme())
                    && TextUtils.equals(ownUri.getAuthority(), uri.getAuthority())) {
                return true;
            }
        }
        return false;
    }

    /**
     * set web settings
     */
    private void configureWebSettings() {
        //Common settings
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page to reach the "android" bridge object added in
        // onPrepare.
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport plus overview mode lays the page out at its declared width and zooms it
        // out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Zoom settings
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        // Layout, cache and access settings
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Every load goes to the network and ignores cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setGeolocationEnabled(false);
        webSettings.setAllowFileAccess(true);
    }

    /**
     * call this method in Activity onDestroy
     */
    private void releaseWebView() {
        if (webView != null) {
            // Loading an empty document first stops the current page from running, and clearing
            // the history afterward drops the back stack.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.destroy();
            // Nulling the field turns a second call into a no-op through the check above.
            webView = null;
        }
    }

    /**
     * @param context           Activity context
     * @param url               Address
     * @param hasNativeTitleBar Whether to show the native title bar
     */
    public static void start(Context context, String url, boolean hasNativeTitleBar) {
        Intent starter = new Intent(context, TitleH5Activity.class);

        // NEW_TASK lets callers pass a non-activity context, and SINGLE_TOP reuses an instance
        // already on top instead of stacking another one.
        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.putExtra(extraUrlKey, url);
        starter.putExtra(extraHasNativeTitleKey, hasNativeTitleBar);
        context.startActivity(starter);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        // webView must already exist here, built by initViews2. The object is registered under the
        // name "android", so page script calls it as window.android, and only its
        // @JavascriptInterface methods are reachable.
        jsInterface = new JsInterface();
        webView.addJavascriptInterface(jsInterface, "android");
        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());
        String url = getIntent().getStringExtra(extraUrlKey);
        webView.loadUrl(url);
    }

    @Override
    protected void initViews2() {
        container = (ViewGroup) findViewById(R.id.ll_title_h5_layout);
        // Built in code with the application context and added to the layout container, which lets
        // releaseWebView remove it on its own.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        container.addView(webView);

        // A missing extra counts as true, so the native title bar shows unless the caller passed
        // false.
        boolean hasNativeTitleBar = getIntent().getBooleanExtra(extraHasNativeTitleKey, true);
        if (!hasNativeTitleBar) {
            findViewById(R.id.view_title).setVisibility(View.GONE);
        }
        configureWebSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_h5);
        // setContentView has to come first because onPrepare works on views from this layout.
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        AppLog.debug(logTag, "onDestroy");
        // releaseWebView runs before the base class teardown.
        releaseWebView();
        super.onDestroy();
    }

    private class ViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded before the page script runs, so bridge calls from this page are checked
            // against its own URL.
            currentUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Called off the UI thread for each resource, and returning the super result lets the
            // WebView fetch the request normally.
            AppLog.debug(logTag, "shouldInterceptRequest: url:" + url);
            return super.shouldInterceptRequest(view, url);
        }
    }

    private static class ChromeClient extends WebChromeClient {
    }

    /**
     * js interface that can be called at js code
     */
    private class JsInterface {

        /**
         * refresh token
         *
         * @return String: the current token after a successful refresh,
         * otherwise an empty string;
         * it is used to identity user.
         */
        @JavascriptInterface
        public String getNewToken() {
            // Runs on the WebView's JavaScript bridge thread, not the UI thread, and waits there
            // for refreshToken to return its boolean.
            AppLog.debug(logTag, "refreshToken: thread:" + Thread.currentThread().getName());
            // Pages outside the listed origins get "". The same "" comes back when the refresh
            // fails or no token record exists, so the page cannot tell these cases apart.
            if (!isTrustedPage()) {
                return "";
            }
            LoginBusiness2 loginBusiness = LoginBusiness2.getInstance();
            boolean success = loginBusiness.refreshToken();
            if (success) {
                FileRecord record = loginBusiness.getCurrentToken();
                if (record != null) {
                    // The token string handed to the page is the record's getMd5() value.
                    return record.getMd5();
                }
            }
            return "";
        }

        /**
         * @return String: User Info to create order The style is JSON
         * @see UserInfo
         */
        @JavascriptInterface
        public String getUserInfo() {
            if (!isTrustedPage()) {
                return "";
            }
            // Only tenantId and token are set. The other UserInfo fields stay null, and Gson
            // leaves null fields out by default, so the result has at most two keys.
            UserInfo user = new UserInfo();
            user.setTenantId("YOUR_TENANT_ID");
            FileRecord token = LoginBusiness2.getInstance().getCurrentToken();
            if (token != null) {
                user.setToken(token.getMd5());
            }

            Gson gson = new Gson();
            return gson.toJson(user);
        }


        /**
         * close current page
         */
        @JavascriptInterface
        public void closePage() {
            // Ends this activity, and onDestroy then releases the WebView.
            finish();
        }

        /**
         * go to home page
         */
        @JavascriptInterface
        public void gotoHomePage() {
            AppLog.error(logTag, "go to home page");
            // Finishes before starting home and passes this activity as the context for the new
            // screen.
            TitleH5Activity.this.finish();
            HomeActivity.startHome(TitleH5Activity.this, true);
        }

    }

}
