/*
 * Dialog fragment that shows a WebView sized from its arguments. The two-argument constructor
 * stores width and height in the arguments, onCreate reads them back into fields, and onCreateView
 * inflates the layout, applies the size, sets up settings and clients, then loads a fixed page.
 * ViewClient sets the WebView visible when a load finishes or reports an error.
 */
package com.zennetra.picamera.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

public class WebDialog extends DialogFragment {

    private static final String TAG = "WebDialog";

    private WebView webView;
    private int height;
    private int width;

    /**
     * Public no-argument constructor that the framework uses when it re-creates the fragment; it
     * sets no arguments itself.
     */
    public WebDialog() {
    }

    /**
     * w and h go straight into the WebView's LayoutParams, so they are pixels or the
     * MATCH_PARENT/WRAP_CONTENT constants. They travel in the arguments, so a dialog the system
     * makes anew keeps them.
     */
    public WebDialog(int w, int h) {
        Bundle args = new Bundle();
        args.putInt("h", h);
        args.putInt("w", w);
        setArguments(args);
    }

    /**
     * Must run after onCreate has filled height and width. Settings and clients are applied before
     * loadUrl so they already hold for the first page.
     */
    private void setupWebView(View root) {
        webView = root.findViewById(R.id.webview);
        ViewGroup.LayoutParams v = webView.getLayoutParams();
        v.height = height;
        v.width = width;
        webView.setLayoutParams(v);
        configureSettings();
        webView.loadUrl("https://www.baidu.com");
    }

    private void configureSettings() {
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setBuiltInZoomControls(false);
        s.setSupportZoom(true);
        s.setDisplayZoomControls(false);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // LOAD_NO_CACHE makes each load ignore the cache and fetch from the network.
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        s.setGeolocationEnabled(false);
        s.setAllowFileAccess(true);

        s.setDomStorageEnabled(true);
        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());
    }


    public class ViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            AppLog.info(TAG, "onPageFinished: url:" + url);
            // Visibility is set here and in both error handlers, so the view is shown once loading
            // ends, whether it succeeded or failed.
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            AppLog.info(TAG, "onReceivedError: " + error.toString());
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            AppLog.info(TAG, "onReceivedHttpError: " + errorResponse.toString());
            view.setVisibility(View.VISIBLE);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            AppLog.debug(TAG, "shouldInterceptRequest: url:" + url);
            // Returning the base result lets the WebView load the request normally; this override
            // only logs it.
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Empty, so every page UI callback keeps WebChromeClient's default behaviour.
     */
    public class ChromeClient extends WebChromeClient {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on the arguments set by the two-argument constructor; a key that is missing
        // reads as 0, the default of getInt.
        height = getArguments().getInt("h");
        width = getArguments().getInt("w");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_web, container, false);
        setupWebView(root);
        return root;
    }
}
