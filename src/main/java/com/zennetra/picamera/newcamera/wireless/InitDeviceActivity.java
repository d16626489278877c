/*
 * Shows the step where the user checks the camera's status light: a status image is looked up from
 * product data, a prompt sound plays one second after creation, and two buttons lead onward. The
 * SetupInfo that onPrepare reads from the launching intent drives the image lookup and is passed
 * on to the next page. When product or network data is missing, loadStatusImage fetches it in the
 * background and then calls itself again on the main thread to repeat the lookup. onPause stops
 * the timer and the sound, and onDestroy disposes the pending product fetch so its callback cannot
 * run once the page is gone.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.utils.ResourceUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.ProductInfoManager;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 设备初始化页面
 */
public class InitDeviceActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "InitDeviceActivity";

    /**
     * Both views send their clicks to this activity's onClick.
     */
    private TextView noSeeLightText, nextStepView;
    private SetupInfo setupInfo;

    /**
     * Sound stream handle returned by SoundPlayer. Zero means no stream was recorded, and onPause
     * uses that to choose between stopping this stream and stopping the last sound.
     */
    private int flashHandle;
    private Disposable timerDisposable;
    /**
     * Kept so onDestroy can cancel the product fetch; only the fetch path in loadStatusImage sets
     * it.
     */
    private Disposable productInfoDisposable;

    private void goToResetDevice() {
        // This page is not finished here, so the reset page's next step, which goes back, returns
        // the user to this page.
        ResetDeviceActivity.start(this, setupInfo);
    }

    private void goToWifiInput() {
        Intent intent = getIntent();
        // Reads the same "extra_setup_info" extra that onPrepare stored. Finishing afterwards
        // keeps this page off the back stack behind the wifi input page.
        WifiInfoInputActivity.start(this, intent.getParcelableExtra("extra_setup_info"));
        finish(); // 结束当前页面
    }

    public static void start(Context context, SetupInfo setupInfo) {
        Intent intent = new Intent(context, InitDeviceActivity.class);
        intent.putExtra("extra_setup_info", setupInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Null when the launcher omitted the extra; loadStatusImage then logs it and gives Glide
        // no URL.
        setupInfo = getIntent().getParcelableExtra("extra_setup_info");
    }

    @Override
    protected void initViews2() {
        noSeeLightText = findViewById(R.id.view_no_see_light_flashing);
        noSeeLightText.setOnClickListener(this);

        // setFlags replaces all paint flags, so anti-aliasing has to be switched back on in the
        // next line.
        noSeeLightText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        noSeeLightText.getPaint().setAntiAlias(true); // 抗锯齿
        nextStepView = findViewById(R.id.view_next_step);
        nextStepView.setOnClickListener(this);
        // Depends on setupInfo having been filled by onPrepare.
        loadStatusImage();
    }

    private void loadStatusImage() {
        // errorMsg is only logged. imageUrl stays null unless every lookup step succeeds.
        String errorMsg = null;
        String imageUrl = null;
        ImageView imageView = findViewById(R.id.view_init_picture);
        if (setupInfo != null) {
            String productKey = setupInfo.getProductKey();
            // The cache is keyed by device name, while the fetch below also passes the product
            // key.
            ProductInfo productInfo = ProductInfoManager.getInstance().getProductInfo(setupInfo.getDeviceName());
            if (productInfo == null) {
                // When nothing is cached, the fetch runs on the io scheduler and is resubscribed
                // up to three more times on error. On success it calls this method again on the
                // main thread to repeat the lookup. If the last attempt fails, no image load is
                // issued.
                ProductInfoManager.getInstance().fetchProductInfo(productKey, setupInfo.getDeviceName(), true)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(3)
                        .subscribe(new SingleObserver<ApiResult<ProductInfo>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                productInfoDisposable = d;
                            }

                            @Override
                            public void onSuccess(@NonNull ApiResult<ProductInfo> result) {
                                loadStatusImage();
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                            }
                        });
                // Returning here skips the Glide call until the repeated lookup runs.
                return;
            } else {
                NetworkConfig network = productInfo.getNetworkConfig();
                if (network == null) {
                    errorMsg = "initUI: networkConfig is null";
                    AppLog.debug(TAG, errorMsg);
                    // Follows the same pattern as the product fetch: up to three retries on error,
                    // then a fresh call to loadStatusImage on success.
                    productInfo.retrieveNetworkConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(3).subscribe(new SingleObserver<ApiResult<NetworkConfig>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NonNull ApiResult<NetworkConfig> networkConfigApiResult) {
                            loadStatusImage();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {

                        }
                    });
                    return;
                }
                // The image is referenced by a key into the product's file URL map, not by a URL.
                // A key present in the map yields its URL; an absent key yields null.
                String imageMd5 = network.getCameraStatusLightImage();
                if (imageMd5 != null) {
                    Map<String, String> fileMap = productInfo.getFileUrlMap();
                    if (fileMap != null) {
                        imageUrl = fileMap.get(imageMd5);
                    } else {
                        errorMsg = "initUI: fileUrlMap is null";
                        AppLog.debug(TAG, errorMsg);
                    }
                } else {
                    errorMsg = "initUI: getCameraStatusLightImage is null";
                    AppLog.debug(TAG, errorMsg);
                }
            }
        } else {
            errorMsg = "initUI: setupInfo is null";
            AppLog.debug(TAG, errorMsg);
        }
        // Every path except the two background fetches reaches this point, so a null imageUrl
        // still goes to Glide.
        AppLog.debug(TAG, "initUI: " + imageUrl);
        // Loads the URL as an animated GIF and shows the loading drawable until it arrives.
        Glide.with(imageView).asGif().placeholder(R.drawable.image_loading).load(imageUrl).into(imageView);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.view_next_step) { // 点击了下一步
            goToWifiInput(); // 跳转到输入 wifi 的页面
        } else if (id == R.id.view_no_see_light_flashing) { // 点击了没有看到灯闪烁
            // The click is reported to analytics before navigating.
            UmengEventReporter.onAddDeviceNoSeeGreenlightClick(this);
            goToResetDevice(); // 跳转到重置设备的页面
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onPrepare is called before setContentView, so setupInfo is filled before the layout is
        // set.
        onPrepare();
        setContentView(R.layout.activity_init_device);
        // Plays the prompt sound one second after creation. Completable.timer emits on RxJava's
        // computation scheduler; the completion is observed on the main thread.
        Completable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Kept so onPause can cancel the sound before it plays.
                timerDisposable = d;
            }

            @Override
            public void onComplete() {
                // The raw sound resource is found by a name stored in a string resource. The reset
                // page uses the same name.
                int id = ResourceUtils.getRawId(InitDeviceActivity.this, getString(R.string.raw_init_device));
                // Stored so onPause can stop exactly this stream.
                flashHandle = SoundPlayer.getInstance().playOrLoadSound(id);
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disposing cancels the one-second timer if it has not fired yet. The timer is created
        // only in onCreate, so resuming the page does not replay the sound.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        // A zero handle means no stream was recorded, so the player's last sound is stopped
        // instead. Resetting the handle to zero means a later pause does not stop the same stream
        // twice.
        if (flashHandle != 0) {
            SoundPlayer.getInstance().stopStream(flashHandle);
            flashHandle = 0;
        } else {
            SoundPlayer.getInstance().stopLastSound();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Prevents a pending product fetch from calling loadStatusImage after the activity is
        // destroyed.
        if (productInfoDisposable != null) {
            productInfoDisposable.dispose();
        }
        super.onDestroy();
    }
}
