/*
 * Shows a numbered list of offline troubleshooting tips for one camera, which is looked up from
 * app state by the iot id in the start intent. onCreate runs onPrepare, which uses the device's
 * cloud capability state and fetches it through DeviceRx first when it is absent. setupHelpContent
 * then sets the cellular and wireless flags and adds one TextView per tip. Tips containing the
 * charge_flow or reconfig_network phrase become links. The first link opens the device's packages
 * in the cloud market. The second fetches the product's network config, opens the device init page
 * and finishes this page.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.net.PanelBase;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.SetupWay;
import com.zennetra.picamera.newcamera.wireless.InitDeviceActivity;
import com.zennetra.picamera.utils.ProductInfoManager;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class CameraOfflineHelpActivity extends BaseActivity {
    private static final String TAG = "CameraOfflineHelpActivity";

    /**
     * Both views are used by onPrepare and addContentList, so initViews2 must have assigned them
     * before onPrepare runs.
     */
    private LinearLayout contentLayout;
    private LoadingView loadingView;
    private CameraInfo cameraInfo;

    /**
     * True only when the device capacity is a CommonDeviceCapacity reporting cellular; it selects
     * the cellular tip set and makes charge_flow mentions link to the market.
     */
    private boolean chargeFlowOverdue;
    /**
     * Set from isWirelessProduct; it selects the wireless tip set and enables reconfig_network
     * links, but only when the cellular flag is false.
     */
    private boolean wirelessDevice;

    /**
     * Kept so onDestroy can dispose the capacity request started in onPrepare.
     */
    private Disposable capacityDisposable;

    /**
     * 添加帮助内容列表项
     *
     * @param contentList 帮助内容列表
     */
    private void addContentList(List<String> contentList) {
        // A null list logs and adds nothing; an empty list simply adds no views.
        if (contentList == null) {
            AppLog.warn(TAG, "addContentList: list is empty.");
            return;
        }

        for (int i = 0; i < contentList.size(); i++) {
            TextView textView = new TextView(contentLayout.getContext());
            ViewGroup.MarginLayoutParams layoutParams =
                    new ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = getResources().getDimensionPixelSize(R.dimen.lazydimen_40);
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.bottomMargin = margin;
            layoutParams.topMargin = margin;
            textView.setLayoutParams(layoutParams);

            textView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.txsize_42));
            textView.setTextColor(
                    getResources().getColor(R.color.offline_helper_page_content_color));
            // Each tip is formatted with its 1-based index, so the list entry at i = 2 is shown
            // with index 3.
            textView.setText(
                    getBaseContext().getString(R.string.sentence_with_index, i + 1, contentList.get(i)));

            // The phrase is looked up in the raw tip, but the span is placed in the formatted
            // text. The cellular check comes first, so a tip containing both phrases only gets the
            // charge_flow link.
            if (chargeFlowOverdue
                    && contentList
                    .get(i)
                    .contains(getBaseContext().getString(R.string.charge_flow))) {
                String fullText = textView.getText().toString();
                String spanText = getBaseContext().getString(R.string.charge_flow);
                setLinkSpan(textView, fullText, spanText);
            } else if (wirelessDevice
                    && contentList
                    .get(i)
                    .contains(getBaseContext().getString(R.string.reconfig_network))) {
                String fullText = textView.getText().toString();
                String spanText = getBaseContext().getString(R.string.reconfig_network);
                setLinkSpan(textView, fullText, spanText);
            }

            contentLayout.addView(textView);
        }
    }

    /**
     * Cellular takes precedence over wireless. Cellular gives five tips (content1, flow_overdue,
     * wired, restart_ipc, content6_wired), wireless gives seven (content1 to content7), and any
     * other device gets six, mostly wired variants.
     */
    private List<String> buildHelpContent() {
        List<String> list = new ArrayList<>();
        // common content
        if (this.chargeFlowOverdue) {
            list.add(getString(R.string.offline_help_content1));
            list.add(getString(R.string.offline_help_content_flow_overdue));
            // wired
            list.add(getString(R.string.offline_help_content_wired));
            list.add(getString(R.string.offline_help_content_restart_ipc));
            list.add(getString(R.string.offline_help_content6_wired));
        } else if (wirelessDevice) {
            list.add(getString(R.string.offline_help_content1));
            list.add(getString(R.string.offline_help_content2));
            list.add(getString(R.string.offline_help_content3));
            list.add(getString(R.string.offline_help_content4));
            list.add(getString(R.string.offline_help_content5));
            list.add(getString(R.string.offline_help_content6));
            list.add(getString(R.string.offline_help_content7));
        } else {
            list.add(getString(R.string.offline_help_content1));
            list.add(getString(R.string.offline_help_content2_wired));
            list.add(getString(R.string.offline_help_content3_wired));
            list.add(getString(R.string.offline_help_content4));
            list.add(getString(R.string.offline_help_content5_wired));
            list.add(getString(R.string.offline_help_content6_wired));
        }
        return list;
    }

    /**
     * 跳转到WiFi设备初始化页
     */
    private void gotoWifiDeviceInit(NetworkConfig networkConfig) {
        // Without a camera or its device entity nothing is started and the help page stays open.
        if (this.cameraInfo == null) {
            AppLog.info(TAG, "gotoWifiDeviceInit: unexpected data,cameraInfo is NUll");
            return;
        }

        DeviceEntity deviceEntity = this.cameraInfo.getAliDevice();
        if (deviceEntity == null) {
            AppLog.info(TAG, "gotoWifiDeviceInit: aliDeviceInfo is NUll");
            return;
        }

        // build setup info
        SetupInfo setupInfo = new SetupInfo();
        setupInfo.setProductKey(deviceEntity.getProductKeyValue());
        setupInfo.setDeviceName(deviceEntity.getDeviceName());

        setupInfo.setTask("setup network");

        // Network type defaults to wireless and becomes wired only when the device network type
        // contains "Wired", a case-sensitive match.
        String networkType = "wireless";
        if (networkConfig != null) {
            setupInfo.setSetupWay(SetupWay.fromKey(networkConfig.getDefaultNetworkConfigMode()));
            if (networkConfig.getDeviceNetworkType().contains("Wired")) {
                networkType = "wired";
            }
            setupInfo.setNetworkType(networkType);
            setupInfo.setSupport5G(networkConfig.supportsWifi5G());
        } else {
            // With no config, setup falls back to QR code over wireless.
            setupInfo.setSetupWay(SetupWay.QR_CODE);
            setupInfo.setNetworkType("wireless");
        }

        setupInfo.setIotId(this.cameraInfo.getAliDeviceId());

        // go to wifi init page
        InitDeviceActivity.start(this, setupInfo);

        // finish helper page
        finish();
    }

    /**
     * Morphology codes 1, 3 and 5 return false, and 2, 4 and 6 return true. A null camera, a
     * missing device kind, an empty value or any other code logs a warning and falls through to
     * true.
     */
    private boolean isWirelessProduct(CameraInfo cameraInfo) {
        String log = null;
        if (cameraInfo == null) {
            log = "isWirelessProduct: camera is null, display default page";
        } else if (cameraInfo.getDeviceKind() == null) {
            log = "isWirelessProduct: device product info is null, display default page";
        } else if (TextUtils.isEmpty(cameraInfo.getDeviceKind().getProductMorphology())) {
            log = "isWirelessProduct: device product morphology is empty, display default page";
        } else {
            String productMorphology = cameraInfo.getDeviceKind().getProductMorphology();
            switch (productMorphology) {
                case "1":
                case "3":
                case "5":
                    return false;
                case "2":
                case "4":
                case "6":
                    return true;
                default:
                    log =
                            String.format(
                                    "isWirelessProduct: productMorphology is invalid: %s, display default page",
                                    productMorphology);
                    break;
            }
        }

        AppLog.warn(TAG, log);

        // 在产品类型不明确的情况下，认为是wifi配网，展示默认的帮助页
        return true;
    }

    private void setLinkSpan(TextView textView, String fullText, String spanText) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(fullText);
        // indexOf finds the first occurrence only, so just that one span becomes clickable.
        int startIndex = fullText.indexOf(spanText);
        int endIndex = startIndex + spanText.length();
        ssb.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // The target is chosen from chargeFlowOverdue at click time: the device's
                        // package market when it is set, otherwise the network config load.
                        if (chargeFlowOverdue) {
                            CloudMarketActivity.startNvrPackages(
                                    CameraOfflineHelpActivity.this,
                                    cameraInfo.getAliDeviceId(),
                                    cameraInfo.getDeviceKind().getProductKey(),
                                    cameraInfo.getDeviceName());
                        } else {
                            loadNetworkConfigInfo();
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);

                        // Link text uses colorPrimary with the shadow layer cleared.
                        ds.setColor(getResources().getColor(R.color.colorPrimary));
                        ds.clearShadowLayer();
                    }
                },
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the TextView to pass touches to the clickable span.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ssb);
    }

    /**
     * Resets the cellular flag on each call, so a null panel or one that is not a
     * CommonDeviceCapacity yields false; then it recomputes the wireless flag and appends the
     * tips. Existing views are not removed, so a second call adds a second set.
     */
    private void setupHelpContent(PanelBase panelBase) {
        this.chargeFlowOverdue = false;
        if (panelBase != null && panelBase instanceof CommonDeviceCapacity) {
            if (((CommonDeviceCapacity) panelBase).hasCellular()) {
                this.chargeFlowOverdue = true;
            }
        }

        this.wirelessDevice = isWirelessProduct(cameraInfo);

        // add contents to helper page
        addContentList(buildHelpContent());
    }

    /**
     * 启动设备离线帮助页
     *
     * @param context ctx of context
     * @param cameraInfo instance of CameraInfo
     */
    public static void start(Context context, @NonNull CameraInfo cameraInfo) {
        // Only the iot id travels in the intent; onPrepare looks the camera up again from app
        // state. NEW_TASK allows starting from a context that is not an activity, and SINGLE_TOP
        // reuses an instance already on top.
        Intent starter = new Intent(context, CameraOfflineHelpActivity.class);

        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (cameraInfo != null) {
            starter.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        }

        context.startActivity(starter);
    }

    /**
     * Three paths. With no camera found, default content is built at once. With a cloud state
     * already present, content is built from it. Otherwise the loading view shows while capacity
     * is fetched on the io thread, and content is built on the main thread, or from null on error.
     */
    @Override
    protected void onPrepare() {
        // retrieve camera info
        Intent intent = getIntent();
        if (intent != null) {
            String iotId = intent.getStringExtra("extra_iot_id");
            this.cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
        }

        PanelBase panelBase = null;
        if (this.cameraInfo == null) {
            setupHelpContent(panelBase);
            return;
        }

        panelBase = this.cameraInfo.getCloudState();
        if (panelBase != null) {
            setupHelpContent(panelBase);
            return;
        }

        // The loading view is only shown on the path that waits for the capacity fetch.
        loadingView.setVisibility(View.VISIBLE);

        DeviceRx.singleOfDeviceCapacity(this.cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new SingleObserver<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                capacityDisposable = d;
                            }

                            @Override
                            public void onSuccess(Boolean isTrue) {
                                loadingView.setVisibility(View.GONE);
                                // The Boolean result is ignored; content is built from the cloud
                                // state read again after the fetch.
                                setupHelpContent(cameraInfo.getCloudState());
                            }

                            @Override
                            public void onError(Throwable e) {
                                AppLog.info(
                                        TAG, "onError: get device capacity info failure, display default helper content.");
                                loadingView.setVisibility(View.GONE);
                                // On error, a null panel gives the non-cellular tip set.
                                setupHelpContent(null);
                            }
                        });
    }

    @Override
    protected void initViews2() {
        contentLayout = findViewById(R.id.view_offline_helper_content);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_offline_helper);
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops delivery of the capacity result once the page is destroyed.
        if (capacityDisposable != null) {
            capacityDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Fetches product info and then its network config. The inner retry gives the product fetch up
     * to 4 attempts, and the outer retry resubscribes the whole chain up to 3 more times, so a
     * fetch that keeps failing can run 4 × 4 = 16 times. A camera that could not be looked up goes
     * straight to default setup.
     */
    public void loadNetworkConfigInfo() {
        if (this.cameraInfo == null) {
            gotoWifiDeviceInit(null);
            return;
        }

        // show view loading
        loadingView.setVisibility(View.VISIBLE);

        String productKey = cameraInfo.getProductKey();
        String deviceName = cameraInfo.getDeviceName();

        ProductInfoManager.getInstance()
                .fetchProductInfo(productKey, deviceName, false)
                .retry(3L)
                .observeOn(Schedulers.io())
                .flatMap(
                        new Function<ApiResult<ProductInfo>, SingleSource<ApiResult<NetworkConfig>>>() {
                            @Override
                            public SingleSource<ApiResult<NetworkConfig>> apply(
                                    ApiResult<ProductInfo> response) throws Exception {
                                ApiResult<NetworkConfig> networkConfigResponse = new ApiResult();
                                // A failed product response becomes a failed ApiResult rather than
                                // an error, so it reaches onSuccess and leads to default setup
                                // rather than the error toast.
                                if (!response.isSuccess()) {
                                    networkConfigResponse.setMessage(
                                            "request productInfo failed. response from productInfo request --> " + response);
                                    networkConfigResponse.setSuccess(false);
                                    AppLog.warn(
                                            TAG,
                                            "loadNetworkConfigInfo() request productInfo failed. response: " + response);
                                    return Single.just(networkConfigResponse);
                                }
                                return response.getData().retrieveNetworkConfig();
                            }
                        })
                .retry(3L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        new SingleObserver<ApiResult<NetworkConfig>>() {
                            // The disposable is not kept, so the callbacks check isDestroyed
                            // themselves before touching views.
                            @Override
                            public void onSubscribe(Disposable d) {}

                            @Override
                            public void onSuccess(ApiResult<NetworkConfig> networkConfigResponse) {
                                if (isDestroyed()) {
                                    return;
                                }
                                loadingView.setVisibility(View.GONE);

                                if (!networkConfigResponse.isSuccess()) {
                                    AppLog.warn(
                                            TAG, "loadNetworkConfigInfo() request networkConfig failed. "
                                                    + "response from request NetworkConfig --> " + networkConfigResponse);
                                }

                                // Navigation only happens while the page is started; otherwise
                                // loading is hidden and nothing opens.
                                if (!isStarted()) {
                                    AppLog.error(TAG, "loadNetworkConfigInfo() activity is not start state");
                                    return;
                                }

                                // A failed config response falls back to default setup through a
                                // null config.
                                if (networkConfigResponse.isSuccess()) {
                                    gotoWifiDeviceInit(networkConfigResponse.getData());
                                } else {
                                    // use default setup way config
                                    // when request networkconfig failure
                                    gotoWifiDeviceInit(null);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                AppLog.error(TAG, "loadNetworkConfigInfo error:" + e);
                                e.printStackTrace();
                                if (isDestroyed()) {
                                    return;
                                }
                                loadingView.setVisibility(View.GONE);

                                // A SocketTimeoutException shows the timeout message; any other
                                // error shows the generic failure message, and the page stays
                                // open.
                                ToastHelper2.showToast(
                                        e instanceof SocketTimeoutException
                                                ? getString(R.string.request_timeout_please_check_your_network)
                                                : getString(R.string.request_fail));
                            }
                        });
    }
}
