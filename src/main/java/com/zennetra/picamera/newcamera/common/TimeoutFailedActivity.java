/*
 * Shows why a camera setup attempt failed and offers ways to retry. launch packs the SetupInfo,
 * the error code and a message into the Intent. onPrepare reads them, sets the title and result
 * text, and for some codes replaces that text with a fixed message or with an owner lookup fetched
 * on an io thread. updateWayViews gets the product's supported setup ways from ProductInfoManager,
 * calls itself again after each successful fetch, and offers up to two ways other than the one
 * that failed. A click restarts the same way, switches to an offered way or reopens QR scanning,
 * and then finishes this screen.
 */
package com.zennetra.picamera.newcamera.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.newcamera.ScanCamera2QRCodeActivity;
import com.zennetra.picamera.newcamera.identity.UserIdentity;
import com.zennetra.picamera.newcamera.identity.UserIdentityListResp;
import com.zennetra.picamera.newcamera.wireless.InitDeviceActivity;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.utils.ProductInfoManager;
import com.zennetra.picamera.view.CommonTitleView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Response;

public class TimeoutFailedActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = TimeoutFailedActivity.class.getSimpleName();
    /**
     * Used when the Intent carries no error code, and shown inside the generic timeout text.
     */
    private static final int DEFAULT_ERROR_CODE = 101609;


    private CommonTitleView titleView;
    private Button reAddButton;
    private TextView bindResultView;
    private TextView firstWayView;
    private TextView secondWayView;
    private View otherWayHint;
    /**
     * Set from the Intent in onPrepare and read by every retry path; onPrepare assumes the extra
     * is present.
     */
    private SetupInfo setupInfo;

    @Override
    public void onClick(View v) {
        // Each way link carries its SetupWay as the view tag set in updateWayViews; an untagged
        // link yields null, which switchToWay ignores. The QR-code id is accepted but triggers
        // nothing.
        switch (v.getId()) {
            case R.id.view_re_add:
                reAddDevice();
                break;
            case R.id.view_first_way:
            case R.id.view_second_way:
                SetupWay way = v.getTag() instanceof SetupWay ? (SetupWay) v.getTag() : null;
                switchToWay(way);
                break;
            case R.id.view_qr_code:
                break;
            default:
                AppLog.error(TAG, "onClick: ");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_timeout_failed);
        onPrepare();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The extra keys must match the ones onPrepare reads; the bind-timeout analytics event is
     * recorded at launch time.
     */
    public static void launch(Context context, SetupInfo setupInfo, int errorCode, String errorMessage) {
        Intent intent = new Intent(context, TimeoutFailedActivity.class);
        intent.putExtra("extra_setup_info", setupInfo);
        intent.putExtra("extra_error_code", errorCode);
        intent.putExtra("extra_error_msg", errorMessage);
        context.startActivity(intent);
        UmengEventReporter.onAddDeviceBindTimeout(context);
    }

    @Override
    protected void onPrepare() {
        // Uses bindResultView, titleView and reAddButton, so initViews2 must have assigned them
        // before this runs.
        setupInfo = getIntent().getParcelableExtra("extra_setup_info");
        int code = getIntent().getIntExtra("extra_error_code", DEFAULT_ERROR_CODE);
        // Generic timeout text with the code formatted in, for example 6220; the branches below
        // overwrite it for 2064, 6618 and 6608.
        bindResultView.setText(getString(R.string.add_device_timeout, code));
        // Anything other than a binding task, including a null task, is treated as network setup
        // here.
        if (TextUtils.equals(setupInfo.getTask(), SetupInfo.TASK_BIND_DEVICE)) {
            titleView.setTitle(getString(R.string.add_device_failed));
        } else {
            titleView.setTitle(getString(R.string.setup_network_failed));
            reAddButton.setText(R.string.re_setup_network);
        }
        updateWayViews();
        // For the owner-query code the text is cleared and filled later by queryDeviceOwnerInfo.
        if (code == SetupErrorCodes.ERROR_OWNER_QUERY) {
            bindResultView.setText("");
            queryDeviceOwnerInfo();
        } else if (code == SetupErrorCodes.ERROR_BIND_EXPIRED) {
            // 6618 and 6608 replace the generic text with fixed messages and need no lookup.
            bindResultView.setText(R.string.bind_failed_6618);
        } else if (code == SetupErrorCodes.ERROR_BIND_REJECTED) {
            bindResultView.setText(R.string.bind_failed_6608);
        }
    }

    private void goToQrScan() {
        UmengEventReporter.onAddDeviceRetryQrcode(this);
        ScanCamera2QRCodeActivity.start(this);
        finish();
    }

    /**
     * Wired setups always go back to QR scanning. A wireless setup with no recorded way is treated
     * as ACOUSTIC, so QR_CODE, ACOUSTIC and null all restart InitDeviceActivity with the same
     * SetupInfo, while HOT_POINT goes to QR scanning.
     */
    private void reAddDevice() {
        if (TextUtils.equals(setupInfo.getNetworkType(), SetupInfo.TYPE_WIRED)) {
            goToQrScan();
            return;
        }
        SetupWay way = setupInfo.getSetupWay();
        if (way == null) {
            way = SetupWay.ACOUSTIC;
        }
        switch (way) {
            case QR_CODE:
            case ACOUSTIC:
                goToInitDevice();
                break;
            default:
                goToQrScan();
                break;
        }
        finish();
    }

    /**
     * Passes the unchanged setupInfo, so InitDeviceActivity retries with the same way and
     * credentials.
     */
    private void goToInitDevice() {
        UmengEventReporter.onAddDeviceRetryAcoustic(this);
        InitDeviceActivity.start(this, setupInfo);
        finish();
    }

    /**
     * Overwrites the stored way before starting InitDeviceActivity, so the new screen receives the
     * chosen way; HOT_POINT sends no retry event.
     */
    private void switchToWay(SetupWay way) {
        AppLog.debug(TAG, "gotoNewWay: " + way);
        if (way == null) {
            return;
        }
        switch (way) {
            case QR_CODE:
                UmengEventReporter.onAddDeviceRetryQrcode(this);
                break;
            case ACOUSTIC:
                UmengEventReporter.onAddDeviceRetryAcoustic(this);
                break;
        }
        setupInfo.setSetupWay(way);
        InitDeviceActivity.start(this, setupInfo);
        finish();
    }

    @Override
    protected void initViews2() {
        titleView = (CommonTitleView) findViewById(R.id.view_title);
        bindResultView = (TextView) findViewById(R.id.view_bind_result);
        reAddButton = (Button) findViewById(R.id.view_re_add);
        reAddButton.setOnClickListener(this);
        firstWayView = (TextView) findViewById(R.id.view_first_way);
        // Underlines the way links so they read as clickable text; setPaintFlags replaces the
        // view's whole flag set rather than adding to it.
        firstWayView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        firstWayView.setOnClickListener(this);
        secondWayView = (TextView) findViewById(R.id.view_second_way);
        secondWayView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        secondWayView.setOnClickListener(this);
        otherWayHint = findViewById(R.id.view_other_way_hint);
    }

    /**
     * Looks up the device's bound users on an io thread and writes the result text on the main
     * thread; the subscription is added to the inherited disposables container.
     */
    private void queryDeviceOwnerInfo() {
        // 2064
        disposables.add(Single.create(new SingleOnSubscribe<UserIdentityListResp>() {
            @Override
            public void subscribe(SingleEmitter<UserIdentityListResp> emitter) throws Exception {
                // The blocking execute runs on Schedulers.io(). A failed or empty response becomes
                // an empty UserIdentityListResp rather than an error, while an exception thrown by
                // execute reaches the error consumer.
                Response<UserIdentityListResp> response = RetrofitClients.getMainApi().getDeviceBindingUser(setupInfo.getDeviceName()).execute();
                emitter.onSuccess(response != null && response.isSuccessful() && response.body() != null ? response.body() : new UserIdentityListResp());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserIdentityListResp>() {
                    @Override
                    public void accept(UserIdentityListResp t) throws Exception {
                        // The generic 2064 message is set first, so it remains when the device
                        // list is null or empty.
                        bindResultView.setText(String.format(getString(R.string.bind_failed_template), SetupErrorCodes.ERROR_OWNER_QUERY));
                        List<UserIdentity> devices = t.getDevices();
                        if (devices == null || devices.isEmpty()) {
                            return;
                        }
                        String identityNumber = null;
                        boolean found = false;
                        for (UserIdentity device : devices) {
                            // The first entry whose owned flag is exactly "1" is taken as the
                            // owner.
                            if (TextUtils.equals(device.getOwned(), "1")) {
                                identityNumber = device.getPhone();
                                found = true;
                                break;
                            }
                        }
                        // If no entry is flagged as owner, the generic text set above stays.
                        if (found) {
                            // Masking keeps the first three characters and everything from index 7
                            // on, so "12345678901" becomes "123****8901"; a number of seven
                            // characters or fewer falls back to the generic message.
                            if (!TextUtils.isEmpty(identityNumber) && identityNumber.length() > 7) {
                                identityNumber = identityNumber.substring(0, 3) + "****" + identityNumber.substring(7);
                                bindResultView.setText(String.format(getString(R.string.device_bind_failed_2064), identityNumber));
                            } else {
                                bindResultView.setText(String.format(getString(R.string.bind_failed_template), SetupErrorCodes.ERROR_OWNER_QUERY));
                                AppLog.info(TAG, "invalid phone number:" + identityNumber);
                            }

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network and parsing errors also end on the generic 2064 message.
                        bindResultView.setText(String.format(getString(R.string.bind_failed_template), SetupErrorCodes.ERROR_OWNER_QUERY));
                        AppLog.info(TAG, "queryDeviceOwnerInfo error:" + throwable.toString());
                    }
                }));
    }

    /**
     * Wired setups hide the alternatives. Otherwise the product info, and then its network config,
     * may first need fetching; each successful fetch calls this method again to re-check, and a
     * failed fetch leaves the views as they were laid out.
     */
    private void updateWayViews() {
        if (TextUtils.equals(setupInfo.getNetworkType(), SetupInfo.TYPE_WIRED)) {
            firstWayView.setVisibility(View.INVISIBLE);
            secondWayView.setVisibility(View.INVISIBLE);
            otherWayHint.setVisibility(View.INVISIBLE);
            return;
        }
        SetupWay originWay = setupInfo.getSetupWay();
        ProductInfoManager manager = ProductInfoManager.getInstance();
        ProductInfo productInfo = manager.getProductInfo(setupInfo.getDeviceName());
        if (productInfo == null) {
            manager.fetchProductInfo(setupInfo.getProductKey(), setupInfo.getDeviceName(), false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<ApiResult<ProductInfo>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(ApiResult<ProductInfo> productInfoApiResult) {
                            updateWayViews();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        } else if (productInfo.getNetworkConfig() == null) {
            productInfo.retrieveNetworkConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<ApiResult<NetworkConfig>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(ApiResult<NetworkConfig> networkConfigApiResult) {
                            updateWayViews();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });

        } else {
            // Takes the ways the product supports and removes the one that just failed; remove
            // drops only its first occurrence. For example, modes [Soundwave, QRcode, hotPoint]
            // after an ACOUSTIC failure leave [HOT_POINT, QR_CODE], which fill both links.
            List<SetupWay> keys = SetupWay.filterByKeys(productInfo.getNetworkConfig().getNetworkConfigMode());
            keys.remove(originWay);
            // More than two remaining ways can occur only through duplicate keys, and only the
            // first two are shown.
            if (keys.size() >= 2) {
                firstWayView.setTag(keys.get(0));
                firstWayView.setText(keys.get(0).getLabel());
                secondWayView.setTag(keys.get(1));
                secondWayView.setText(keys.get(1).getLabel());
            } else if (keys.size() == 1) {
                firstWayView.setTag(keys.get(0));
                firstWayView.setText(keys.get(0).getLabel());
                // With one alternative the second link leaves the layout (GONE) while the hint
                // stays visible; with none, every view is hidden but keeps its space.
                secondWayView.setVisibility(View.GONE);
            } else {
                firstWayView.setVisibility(View.INVISIBLE);
                secondWayView.setVisibility(View.INVISIBLE);
                otherWayHint.setVisibility(View.INVISIBLE);
            }
        }
    }

}
