/*
 * Starts Alipay and WeChat payments or signing flows for a web page and reports each outcome back
 * to that page by calling its JavaScript payCallback. Page-facing actions enter through the
 * PaymentActions methods. A payment result is reduced to platform, resultType, resultCode and
 * resultMsg by sendPayResult, and mapPayResultType chooses the resultType. The WeChat client
 * object is built lazily by initWxApi, which first fetches an app id from the server and stores it
 * in AppPreferences. When CommonUtils.isEnabled() is true, every payment or signing call returns
 * early.
 */
package com.zennetra.picamera.mine.cloud.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.net.BlockingResult;
import com.zennetra.picamera.mine.WebViewHost;
import com.zennetra.picamera.mine.response.WxPayConfigResponse;
import com.zennetra.picamera.payment.PayResult;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CommonUtils;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 发起支付宝、微信支付，并通过js回传支付结果
 */
public class PayHandler implements PaymentActions {

    /**
     * Log tag for every message in this class.
     */
    private String tag = PayHandler.class.getSimpleName();
    private static final String ALIPAY_PLATFORM = "alipay";
    /**
     * Public, so other code can report WeChat results under the same platform name that
     * mapPayResultType checks.
     */
    public static final String WXPAY_PLATFORM = "wxpay";

    //支付失败时的错误码
    private static final int ERROR_CODE = -1;

    /**
     * Used to launch the Alipay task and intents, and as the context for saving the WeChat app id.
     */
    private Activity activity;
    /**
     * Supplies the WebView that receives payCallback; it may return null.
     */
    private WebViewHost host;

    /**
     * Created at most once, inside the synchronized initWxApi; it stays null while
     * CommonUtils.isEnabled() is true.
     */
    private IWXAPI wxApi;

    /**
     * Does no SDK setup; the WeChat object is built on first use or by initWxApiInBackground.
     */
    public PayHandler(@NonNull Activity activity, WebViewHost host) {
        this.activity = activity;
        this.host = host;
    }

    /**
     * Blocks the caller until a helper thread has run the Retrofit config call synchronously. The
     * monitor makes concurrent callers wait, so a second caller finds wxApi set and returns. When
     * the call throws, fails, or yields no body, data or app id, the default literal is what gets
     * stored.
     */
    private synchronized void initWxApi() {
        if (CommonUtils.isEnabled()) {
            AppLog.error(tag, "oversea version not support wechat pay!");
            return;
        }
        if (wxApi != null) {
            return;
        }
        // The helper thread sets and signals this object, and await below holds this method until
        // that happens.
        BlockingResult<Boolean> stateResult = new BlockingResult<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Call<WxPayConfigResponse> wxPayConfig = RetrofitClients.getMainApi().getWeChatConfig("XiaoPaiTechAppIpc");
                Response<WxPayConfigResponse> response = null;
                try {
                    response = wxPayConfig.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // default value
                String wxPayAppId = "YOUR_WECHAT_APP_ID";
                if (null != response && response.isSuccessful()) {
                    AppLog.debug(tag, "response.body" + response.body());
                    WxPayConfigResponse configResponse = response.body();
                    if (null != configResponse && null != configResponse.getData()) {
                        AppLog.debug(tag, "getWeChatAppId:" + configResponse.getData().getWeChatAppId());
                        if (!TextUtils.isEmpty(configResponse.getData().getWeChatAppId())) {
                            wxPayAppId = configResponse.getData().getWeChatAppId();
                        } else {
                            AppLog.info(tag, "WeChatAppId is empty");
                        }
                    }
                } else {
                    AppLog.debug(tag, "response is null");
                }

                // Written before the signal, so the read after await sees this run's value.
                AppPreferences.setWxPayAppId(activity.getApplicationContext(), wxPayAppId);

                stateResult.setValue(true);
                stateResult.signal();

            }
        }).start();
        // The network call cannot run on the calling thread, so the caller instead waits here for
        // the helper thread to finish.
        stateResult.await();

        // The app id reaches this thread only through preferences, not through the helper's local
        // variable.
        String wxPayAppId = AppPreferences.getWxPayAppId(App.getInstance());
        AppLog.debug(tag, "WxPayAppId:" + wxPayAppId);

        wxApi = WXAPIFactory.createWXAPI(App.getInstance(), wxPayAppId);
        // Registers the same id the client was created with.
        wxApi.registerApp(wxPayAppId);

    }


    /**
     * 将各支付平台返回的结果码归类为resultType：
     * 微信"0"、支付宝"9000"为"success"；微信"-2"、支付宝"6001"/"6004"或结果码为空时为"undetermined"；其他为"failure"。
     *
     * @param platform 支付平台
     * @param payCode  结果码
     */
    private String mapPayResultType(String platform, String payCode) {
        // Checked first, so a null or empty code is "undetermined" on every platform.
        if (TextUtils.isEmpty(payCode)) {
            return "undetermined";
        }
        if (WXPAY_PLATFORM.equals(platform)) {
            switch (payCode) {
                case "0":
                    return "success";
                case "-2":
                    return "undetermined";
                default:
                    return "failure";
            }
        } else {
            // Any platform other than "wxpay", including unknown names, is judged by Alipay codes;
            // for example ("alipay", "4000") gives "failure".
            switch (payCode) {
                case "9000":
                    return "success";
                case "6004":
                    return "undetermined";
                case "6001":
                    return "undetermined";
                default:
                    return "failure";
            }
        }

    }


    /**
     * 支付宝续费自动签约
     */
    @Override
    public void aliRenewalAuth(String url) {
        // startActivity throws ActivityNotFoundException if no app handles the url. It is
        // caught and logged here.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // No app resolving the URL raises ActivityNotFoundException, which is handled below.
        intent.setData(Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.error(tag, "no activity handles url: " + url);
        }
    }

    /**
     * The first call can block the current thread for the whole config fetch; it returns null when
     * CommonUtils.isEnabled() is true.
     */
    public IWXAPI getWxApi() {
        initWxApi();
        return wxApi;
    }

    /**
     * Runs initWxApi on the app executor ahead of time, so a later getWxApi finds wxApi built and
     * returns at once.
     */
    public void initWxApiInBackground() {
        App.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                initWxApi();
            }
        });
    }

    /**
     * 通过js来显示支付结果
     */
    public void sendPayResult(String platform, String payCode, String payMsg) {
        // Example: ("wxpay", "0", null) gives resultType "success" and resultCode "0". Gson leaves
        // out null values by default, so resultMsg is then absent from the JSON. A null code is
        // sent as the text "null".
        Map<String, String> map = new ArrayMap<>();
        map.put("platform", platform);
        String resultType = mapPayResultType(platform, payCode);
        map.put("resultType", resultType);
        map.put("resultCode", String.valueOf(payCode));
        map.put("resultMsg", payMsg);
        // With no WebView the result is only logged and the page never hears of it.
        WebView webView = host.getWebView();
        if (webView != null) {
            webView.loadUrl("javascript:payCallback('" + new Gson().toJson(map) + "')");
        } else {
            AppLog.info(tag, "showPayResult, webview is null");
        }
    }


    /**
     * 支付宝支付
     *
     * @param orderInfo 供sdk使用的订单信息
     */
    @Override
    public void requestAliPay(String orderInfo) {
        // Reports "-1" at once, which maps to "failure", without touching the SDK.
        if (CommonUtils.isEnabled()) {
            sendPayResult(ALIPAY_PLATFORM, "-1", "Not supported Ali pay!");
            return;
        }
        // payV2 blocks until the payment UI finishes, so it runs on an IO thread. The result comes
        // back on the main thread, where the WebView may be used.
        Observable.create(new ObservableOnSubscribe<PayResult>() {
            @Override
            public void subscribe(ObservableEmitter<PayResult> emitter) throws Exception {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                PayResult resultPay = new PayResult(result);
                emitter.onNext(resultPay);
                emitter.onComplete();
            }
        }) // 指定 subscribe() 发生在 IO 线程
                .subscribeOn(Schedulers.io())
                // 指定 Subscriber 的回调发生在主线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PayResult>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(PayResult payResult) {
                        AppLog.error(tag, "alipay status:" + payResult.getResultStatus());
                        AppLog.error(tag, "alipay result:" + payResult.getResult());
                        // Only the status code reaches the page; the message is null, and the full
                        // result string is only logged.
                        sendPayResult(ALIPAY_PLATFORM, payResult.getResultStatus(), null);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // An exception from the SDK is only printed, and no payCallback is sent.
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 发起微信支付请求
     */
    @Override
    public void requestWechatPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String sign, String extData) {
        AppLog.error(tag, "call requestWechatPay");
        if (CommonUtils.isEnabled()) {
            sendPayResult(WXPAY_PLATFORM, "-1", "Not supported Wechat pay!");
            return;
        }
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.packageValue = packageValue;
        request.sign = sign;
        request.extData = extData;
        // Registers the appId carried by this order on the shared client, which may differ from
        // the configured one. The first call to getWxApi may block here.
        getWxApi().registerApp(request.appId);
        boolean sent = getWxApi().sendReq(request);
        // Only a refused send is reported, as ERROR_CODE -1, which maps to "failure"; after a
        // successful send this method reports nothing.
        if (!sent) {
            AppLog.warn(tag, "wechat pay failure!");
            sendPayResult(WXPAY_PLATFORM, String.valueOf(ERROR_CODE), null);
        }
    }

    /**
     * 通过pre_entrustweb_id发起微信APP签约
     */
    @Override
    public void wechatPreEntrust(String preEntrustWebId) {
        if (CommonUtils.isEnabled()) {
            AppLog.error(tag, "oversea version not support wechat pay!");
            return;
        }
        WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
        // The pre-entrust id travels in queryInfo under the key "pre_entrustweb_id".
        req.businessType = 12;
        HashMap<String, String> map = new HashMap<>();
        map.put("pre_entrustweb_id", preEntrustWebId);
        req.queryInfo = map;
        boolean ok = getWxApi().sendReq(req);
        // The send result is only logged; nothing is reported to the page.
        AppLog.error(tag, String.format("wechatPreEntrust: %s", ok));
    }
}
