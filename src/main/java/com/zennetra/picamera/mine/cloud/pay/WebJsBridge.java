/*
 * Exposes one JavaScript object that covers payments, device queries and page actions. It forwards
 * each call to a delegate built in the constructor: CloudPageActions, PayHandler or
 * DeviceQueryImpl. The allocated device is read from the WebViewHost once, at construction, so
 * DeviceQueryImpl keeps that device for as long as this bridge lives. Each method carries
 * @JavascriptInterface, which is what lets page script call it.
 */
package com.zennetra.picamera.mine.cloud.pay;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.mine.WebViewHost;

/**
 * web to app
 */
public class WebJsBridge implements PaymentActions, DeviceQuery, PageActions {

    private static final String logTag = "JsObject";
    private PageActions pageActions;
    private PaymentActions paymentActions;
    private DeviceQuery deviceQuery;

    public WebJsBridge(Activity activity, WebViewHost webViewHost) {
        pageActions = new CloudPageActions(activity);
        paymentActions = new PayHandler(activity, webViewHost);
        deviceQuery = new DeviceQueryImpl(webViewHost.getDevice());
    }

    /**
     * The cast holds because the constructor always assigns a PayHandler to paymentActions.
     */
    public PayHandler getPaymentHandler() {
        return (PayHandler) paymentActions;
    }

    /**
     * When page script calls this or any other method here, it runs on the WebView's bridge
     * thread, not the UI thread, and the delegates receive the call on that same thread.
     */
    @JavascriptInterface
    @Override
    public void aliRenewalAuth(String authInfo) {
        AppLog.error(logTag, "aliRenewalAuth");
        paymentActions.aliRenewalAuth(authInfo);
    }

    @JavascriptInterface
    @Override
    public void closePage() {
        pageActions.closePage();
    }

    @JavascriptInterface
    @Override
    public String getAllDeviceInfo() {
        return deviceQuery.getAllDeviceInfo();
    }

    @JavascriptInterface
    @Override
    public String getAllocatedDeviceInfo() {
        return deviceQuery.getAllocatedDeviceInfo();
    }

    @JavascriptInterface
    @Override
    public String getChannelList(String iotId) {
        return deviceQuery.getChannelList(iotId);
    }

    @JavascriptInterface
    @Override
    public String getDeviceICCID(String iotId) {
        return deviceQuery.getDeviceICCID(iotId);
    }

    @JavascriptInterface
    @Override
    public String getNewToken() {
        return pageActions.getNewToken();
    }

    @JavascriptInterface
    @Override
    public String getUserInfo() {
        return pageActions.getUserInfo();
    }

    @JavascriptInterface
    @Override
    public void gotoHomePage() {
        pageActions.gotoHomePage();
    }

    @JavascriptInterface
    @Override
    public void gotoLoginPage() {
        pageActions.gotoLoginPage();
    }

    @JavascriptInterface
    @Override
    public void requestAliPay(String payInfo) {
        AppLog.error(logTag, "requestAliPay");
        paymentActions.requestAliPay(payInfo);
    }

    @JavascriptInterface
    @Override
    public void requestWechatPay(String appId, String partnerId, String prepayId,
                                 String nonceStr, String timestamp,
                                 String packageValue, String sign,
                                 String extData) {
        AppLog.error(logTag, "requestWechatPay");
        // The eight values are passed through in the same order. The interface takes them by
        // position, so reordering them would mismatch the fields.
        paymentActions.requestWechatPay(appId, partnerId, prepayId, nonceStr,
                timestamp, packageValue, sign, extData);
    }

    @JavascriptInterface
    @Override
    public void wechatPreEntrust(String wechatPreEntrust) {
        AppLog.error(logTag, "wechatPreEntrust");
        paymentActions.wechatPreEntrust(wechatPreEntrust);
    }
}
