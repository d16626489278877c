/*
 * Shows a web page in a WebView built in code: the privacy policy, the service terms or another
 * URL passed to start, with the app's language tag appended. Pages can close the screen by calling
 * closePage on the "android" JavaScript object. The WebView is created in initViews2 and torn down
 * in onDestroy.
 */
package com.zennetra.picamera.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.discovery.AliSdkInit;
import com.zennetra.picamera.skyhttp.SkyHttpConstants;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.view.CommonTitleView;

public class ProtocolActivity extends BaseActivity {
    private String TAG = ProtocolActivity.class.getSimpleName();
    public static final String PRIVACY_POLICY_URL = "https://policy.example/privacypolicy/api/getLastPolicy?policyType=cloud_app_private";
    public static final String SERVICE_TERMS_URL = "https://policy.example/privacypolicy/api/getLastPolicy?policyType=cloud_app_service";
    private static final String EXTRA_URL_KEY = "extra_url";
    public static final String RENEW_AGREEMENT_URL = SkyHttpConstants.WEBAPP_URL+"/webapp/#/renewAgreement";
    private WebView webView;

    private class JavascriptBridge{
        @JavascriptInterface
        public void closePage(){
            ProtocolActivity.this.finish();
        }
    }

    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // LOAD_NO_CACHE makes each visit fetch the page from the network instead of reusing a
        // cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setGeolocationEnabled(false);
    }

    private void releaseWebView() {
        if (webView != null) {
            // A blank page is loaded and history cleared first. The view is then taken out of its
            // parent and JavaScript turned off before destroy(), so the WebView is detached when
            // destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
    }

    /**
     * NEW_TASK lets callers start it from a non-activity Context; SINGLE_TOP reuses an instance
     * already on top of the stack.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_URL_KEY, url);
        context.startActivity(intent);
    }

    @Override
    protected void initViews2() {
        // Built with the application context rather than this activity, so the WebView does not
        // keep a reference to the activity.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup container = findViewById(R.id.layout_mine_protocol);
        container.addView(webView);

        configureWebSettings();
        webView.addJavascriptInterface(new JavascriptBridge(), "android");

        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL_KEY);
        CommonTitleView commonTitleView = findViewById(R.id.view_title);
        // A title is set only for the two known policy URLs; any other URL keeps the layout's
        // default title.
        if (TextUtils.equals(url, PRIVACY_POLICY_URL)){
            commonTitleView.setTitle(getString(R.string.privacy_agreement));
        }else if (TextUtils.equals(url, SERVICE_TERMS_URL)){
            commonTitleView.setTitle(getString(R.string.service_terms));
        }
        // The language is joined with "&", so the incoming URL is expected to already carry a
        // query string, as both policy URLs do: PRIVACY_POLICY_URL becomes its own text followed
        // by "&language=" and the tag.
        String serverUrl = url + "&language="
                + AliSdkInit.getLanguageTag(AppPreferences.getAppLanguage(this));
        AppLog.debug(TAG, "url:" + serverUrl);
        webView.loadUrl(serverUrl);
    }

    @Override
    protected void onDestroy() {
        AppLog.debug(TAG, "onDestroy");
        // The WebView is released before super.onDestroy so it is gone by the time the activity is
        // destroyed.
        this.releaseWebView();
        super.onDestroy();
    }
}
