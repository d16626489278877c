/*
 * Shows how to reset the camera: a reset image is looked up from cached product data, and the same
 * prompt sound as the init page plays one second after creation. The SetupInfo comes from the
 * launching intent in onPrepare. The lookup in initViews2 runs once and fetches nothing, so if the
 * product or its network config is not cached yet, the image URL stays null. The next step button
 * just goes back, which returns to the init page; that page stays open when it starts this one.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.utils.ResourceUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.ProductInfoManager;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 设备重置页面
 */
public class ResetDeviceActivity extends BaseActivity {
    private final static String TAG = "ResetDeviceActivity";

    private View nextStepView;
    private SetupInfo setupInfo;

    /**
     * Stream handle from SoundPlayer. Zero means no stream was recorded, and onPause uses it to
     * choose how to stop the sound.
     */
    private int flashHandle;
    private Disposable timerDisposable;

    private void goBack() {
        // Acts like the system back action, so no result or updated SetupInfo is passed back.
        onBackPressed(); // 返回上一个页面
    }

    public static void start(Context context, SetupInfo setupInfo) {
        Intent intent = new Intent(context, ResetDeviceActivity.class);
        intent.putExtra("extra_setup_info", setupInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // May be null; the image lookup logs that case and loads no URL.
        setupInfo = getIntent().getParcelableExtra("extra_setup_info");
    }

    @Override
    protected void initViews2() {
        nextStepView = findViewById(R.id.view_next_step); // 下一步
        nextStepView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack(); // 点击下一步，返回上一个页面
            }
        });
        ImageView imageView = findViewById(R.id.view_reset_picture);
        String errorMsg = null;
        String imageUrl = null;
        if (setupInfo != null) {
            ProductInfo productInfo = ProductInfoManager.getInstance().getProductInfo(setupInfo.getDeviceName());
            // A missing ProductInfo and a missing network config take the same branch, so
            // productInfo is non-null in the else branch below.
            NetworkConfig network = productInfo == null ? null : productInfo.getNetworkConfig();
            if (network == null) {
                errorMsg = "initUI: networkConfig is null";
                AppLog.debug(TAG, errorMsg);
            } else {
                // Uses the reset image key, which is looked up in the product's file URL map like
                // the status light image on the init page.
                String imageMd5 = network.getCameraResetImage();
                if (imageMd5 != null) {
                    Map<String, String> fileMap = productInfo.getFileUrlMap();
                    if (fileMap != null) {
                        // 获取图片的 url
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
        // Every path reaches this point, so Glide is called even when the URL is null.
        AppLog.debug(TAG, "initUI: " + imageUrl);
        // Loads the URL as an animated GIF and shows the loading drawable until it arrives.
        Glide.with(imageView).asGif().placeholder(R.drawable.image_loading).load(imageUrl).into(imageView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
        setContentView(R.layout.activity_reset_device);
        // One second after creation the sound plays on the main thread. The disposable is kept so
        // onPause can cancel the sound before it plays.
        Completable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                timerDisposable = d;
            }

            @Override
            public void onComplete() {
                // Uses the same raw sound name as the init page.
                int id = ResourceUtils.getRawId(ResetDeviceActivity.this, getString(R.string.raw_init_device));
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
        // Cancels the timer if it has not fired. The timer starts only in onCreate, so returning
        // to this page does not replay the sound.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        // When the handle is nonzero, this stream is stopped and the handle is cleared, so a later
        // pause falls back to stopping the last sound.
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
}
