/*
 * Shows the Wi-Fi credentials as a QR code. initViews raises brightness and calls loadQrCode,
 * which writes a QR image of the SSID and password into the cache directory on an io thread, then
 * loads that file into the ImageView through Glide on the main thread. The confirm button is made
 * visible 8 seconds after each resume. Tapping it asks the host to show the countdown, while
 * tapping the title closes the activity. The fragment casts its host to WifiInfoQrCodeActivity to
 * get the SetupInfo, so it needs that activity as its parent.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.utils.QrCodeUtil;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

public class WifiInfoQrCodeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "WifiInfoQrCodeFragment";

    /**
     * Assigned on the io thread and read on the main thread in onNext. It is always the same file,
     * rewritten on each load.
     */
    private String qrCodePath;
    private ImageView qrCodeView;
    private TextView confirmButton;
    /**
     * Handle for the pending 8-second timer. It is disposed before a new timer starts and in
     * onDestroy, so at most one timer is pending.
     */
    private Disposable timerDisposable;

    public static WifiInfoQrCodeFragment newInstance() {
        Bundle args = new Bundle();
        WifiInfoQrCodeFragment fragment = new WifiInfoQrCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadQrCode() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // Because of subscribeOn this body runs on Schedulers.io. requireActivity throws
                // if the fragment has been detached by then.
                WifiInfoQrCodeActivity activity = (WifiInfoQrCodeActivity) requireActivity();
                SetupInfo setupInfo = activity.getSetupInfo();
                // Resolves to <cacheDir>/qrCode/wifi.jpeg; forceMkdirParent creates the qrCode
                // directory if it is missing.
                qrCodePath = activity.getCacheDir().getAbsolutePath() + File.separatorChar + "qrCode" + File.separatorChar + "wifi.jpeg";
                try {
                    FileUtils.forceMkdirParent(new File(qrCodePath));
                    // Each value follows its own marker: SSID "home" with password "abc123" gives
                    // \1home\2abc123.
                    String wifi = String.format("\\1%s\\2%s", setupInfo.getSsid(), setupInfo.getPassword());
                    Point point = new Point();
                    // The display width in pixels is passed as the first argument to
                    // generateQrCode. Its Boolean result is emitted, and onNext uses it to decide
                    // whether to load the image.
                    activity.getWindowManager().getDefaultDisplay().getSize(point);
                    e.onNext(QrCodeUtil.generateQrCode(point.x, wifi, qrCodePath));
                    e.onComplete();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // The IOException goes to onError, which only logs it, so the ImageView stays
                    // empty.
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean result) {
                        AppLog.debug(TAG, "onNext: " + result);
                        if (result) {
                            // Only a true result loads the image. Memory and disk caching are both
                            // off because the same path is overwritten on each load, and a cached
                            // copy could show an older code.
                            Glide.with(qrCodeView).load(qrCodePath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(qrCodeView);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info(TAG, "onError: "+e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Same as the activity's method, applied to the host window; 1.0f requests full brightness.
     */
    public void setScreenBrightness(float brightness) {
        Window window = requireActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is wired to this listener, because the title has its own. Any
        // other view routed here throws.
        switch (v.getId()) {
            case R.id.view_button:
                ((WifiInfoQrCodeActivity) requireActivity()).showCountDown();
                break;
            case R.id.view_title:
                requireActivity().finish();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wifi_info_qr_code, container, false);
        initViews(root);
        return root;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug(TAG,"onResume: ");
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        // On each resume the old timer is disposed and a new 8-second wait begins, so leaving and
        // returning restarts the delay before the button appears.
        Completable.timer(8, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        timerDisposable = d;
                    }

                    @Override
                    public void onComplete() {
                        confirmButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    public void initViews(View root) {
        qrCodeView = root.findViewById(R.id.view_qr_code);
        confirmButton = root.findViewById(R.id.view_button);
        confirmButton.setOnClickListener(this);
        root.findViewById(R.id.view_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().finish();
            }
        });
        // Brightness is raised when the views are built; the QR load starts right after.
        setScreenBrightness(1.0f);
        loadQrCode();
    }

}
