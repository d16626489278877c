/*
 * Shows the screen from which the sound is sent. It loads a GIF of the camera's status light from
 * the product's network config, fetching missing product info or config first and re-running
 * initUI when the result arrives. The single button stays disabled for 5 seconds and then starts
 * sending through the host activity. Once AcousticSendActivity calls onSendFinished, the button
 * reads "next step" and moves on to the countdown screen. The host must be an
 * AcousticSendActivity, because the fragment casts to it.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.utils.ProductInfoManager;
import com.zennetra.picamera.view.CommonTitleView;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AcousticSendFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "AcousticSendFragment";

    private CommonTitleView titleView = null;
    private Button nextButton;
    private ImageView hintPicture;
    private TextView hintText;
    /**
     * The 5-second timer that enables the button; disposed in onPause.
     */
    private Disposable timerDisposable;

    /**
     * Works out the GIF URL through setup info, product info, network config, the image key and
     * the file map. When product info or network config is missing, it starts a fetch and returns;
     * a successful fetch calls initUI again. fileUrl stays null when setup info, the image key or
     * the file map is missing.
     */
    private void initUI() {
        // A fetch that answers after the user has left this screen has no view to fill.
        if (!isAdded()) {
            return;
        }
        String fileUrl = null;
        AcousticSendActivity activity = (AcousticSendActivity) requireActivity();
        SetupInfo info = activity.getSetupInfo();
        if (info != null) {
            String pk = info.getProductKey();
            ProductInfo productInfo = ProductInfoManager.getInstance().getProductInfo(info.getDeviceName());
            if (productInfo == null) {
                // retry(3) resubscribes up to three more times on error. A successful result
                // re-enters initUI, and an unsuccessful one leaves the picture unloaded.
                ProductInfoManager.getInstance().fetchProductInfo(pk, info.getDeviceName(), true)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retry(3)
                        .subscribe(new SingleObserver<ApiResult<ProductInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(ApiResult<ProductInfo> productInfoApiResult) {
                        if (productInfoApiResult.isSuccess()) {
                            initUI();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
                // The image is loaded by the initUI call made after the fetch, not now.
                return;
            } else {
                NetworkConfig networkConfig = productInfo.getNetworkConfig();
                if (networkConfig == null) {
                    AppLog.debug(TAG, "initUI: networkConfig is null");
                    // Both doOnSuccess and the observer below call initUI for a successful result.
                    productInfo.retrieveNetworkConfig().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSuccess(new Consumer<ApiResult<NetworkConfig>>() {
                                @Override
                                public void accept(ApiResult<NetworkConfig> networkConfigApiResult) throws Exception {
                                    if (networkConfigApiResult.isSuccess()) {
                                        initUI();
                                    }
                                }
                            })
                            .retry(3)
                            .subscribe(new SingleObserver<ApiResult<NetworkConfig>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(ApiResult<NetworkConfig> networkConfigApiResult) {
                                    if (networkConfigApiResult.isSuccess()) {
                                        initUI();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }
                            });
                    return;
                } else {
                    // The config holds only an image key; the product's file map turns that key
                    // into a URL.
                    String imageKey = networkConfig.getCameraStatusLightImage();
                    if (imageKey != null) {
                        Map<String, String> fileMap = productInfo.getFileUrlMap();
                        if (fileMap != null) {
                            fileUrl = fileMap.get(imageKey);
                        } else {
                            AppLog.debug(TAG, "initUI: fileUrlMap is null");
                        }
                    } else {
                        AppLog.debug(TAG, "initUI: getCameraStatusLightImage is null");
                    }
                }
            }
        } else {
            AppLog.debug(TAG, "initUI: setupInfo is null");
        }

        AppLog.debug(TAG, "initUI: " + fileUrl);
        // Loads the URL as an animated GIF, with a loading placeholder shown in the meantime.
        Glide.with(hintPicture).asGif().placeholder(R.drawable.image_loading).load(fileUrl).into(hintPicture);
    }

    public static AcousticSendFragment newInstance() {

        Bundle args = new Bundle();

        AcousticSendFragment fragment = new AcousticSendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One button serves two steps, and its label decides which. Any click from a view other than
     * the button or the title throws.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_button:
                // The label equals next_step only after onSendFinished has set it.
                if (TextUtils.equals(getString(R.string.next_step), nextButton.getText())) {
                    ((AcousticSendActivity) requireActivity()).showCountDown();
                } else {
                    // Disabled so that a second press cannot start another send; onSendFinished or
                    // onPause enables it again.
                    nextButton.setEnabled(false);
                    ((AcousticSendActivity) requireActivity()).startSending();
                }
                break;
            case R.id.view_title:
                requireActivity().finish();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + view.getId());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_acoustic_send, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }

        // Enabled on pause even if the 5-second timer was disposed first, so the user can press it
        // after returning.
        nextButton.setEnabled(true);
    }

    /**
     * Wires the title and the button to onClick, keeps the button disabled until the 5-second
     * timer fires, and starts loading the hint picture.
     */
    public void initView(View view) {
        titleView = view.findViewById(R.id.view_title);
        titleView.setOnClickListener(this);
        nextButton = view.findViewById(R.id.view_button);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);
        hintText = view.findViewById(R.id.view_hint);
        hintText.setText(R.string.acoustic_has_send);
        hintPicture = view.findViewById(R.id.view_hint_picture);

        initUI();

        Completable.timer(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                timerDisposable = d;
            }

            @Override
            public void onComplete() {
                nextButton.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }


    /**
     * Called by the activity on the main thread when a play succeeds and this fragment is visible.
     */
    void onSendFinished() {
        nextButton.setEnabled(true);
        nextButton.setText(R.string.next_step);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(R.string.acoustic_has_send);
    }


}
