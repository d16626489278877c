/*
 * Runs a portrait QR scanning screen on the legacy camera API. Once the preview texture is ready
 * and camera permission is granted, it opens the camera, and a 500 ms timer grabs frames from the
 * texture view, crops them to the on-screen scan box, decodes them and shows or hides the
 * flashlight control by frame brightness. handleScanResult routes a decoded string by its format:
 * serial numbers and pk=/dn= strings go through a cloud query chain that leads to cellular
 * binding, wired setup or wireless setup; pk@dn strings bind directly; THING_SHARE strings send a
 * share request. A hit stops both preview and recognition, so any path that resumes scanning
 * restarts both, and the queryInProgress and bindInProgress flags keep repeat hits from starting
 * overlapping requests. Album images and typed IDs feed the same routing through
 * onActivityResult2.
 */
package com.zennetra.picamera.newcamera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.bind.ScanShareQrCodeRequest;
import com.zennetra.picamera.bind.TimeWindowBindRequest;
import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.SetupWay;
import com.zennetra.picamera.newcamera.wired.NetworkConnectedActivity;
import com.zennetra.picamera.newcamera.wireless.InitDeviceActivity;
import com.zennetra.picamera.utils.ProductInfoManager;
import com.zennetra.picamera.utils.QrCodeUtil;
import com.zennetra.picamera.utils.ScreenInsets;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.StatusBarUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基于旧版 android.hardware.Camera API 的扫码界面
 */
@Deprecated
public class ScanCameraQRCodeActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = ScanCameraQRCodeActivity.class.getSimpleName();
    private final int cameraId = 1;
    /**
     * Opened lazily by openCamera and released in onDestroy. Many handlers dereference it without
     * a null check, so they rely on openCamera having succeeded first.
     */
    private Camera camera = null;
    private CommonTitleView titleView = null;
    private ScanQRCodeView scanView = null;
    private AutoFitTextureView cameraView = null;
    private View flashlightLayout = null;
    private TextView flashlightHint = null;
    private View albumLayout = null;
    /**
     * Handle for the 500 ms recognition timer. startRecognize creates a new timer only when this
     * is null or already disposed, which keeps a second timer from running alongside the first.
     */
    private Disposable recognizeDisposable;
    /**
     * Laid-out pixel size of the camera view, recorded by the layout listener in initViews2 and
     * passed to chooseOptimalSize as the minimum preview size wanted.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Each request code comes from nextRequestCode at launch time, and onActivityResult2 compares
     * against the stored value to tell an album result from a manual-input result.
     */
    private int albumRequestCode;
    private int manualInputRequestCode;
    /**
     * Compiled in onCreate, so handleScanResult must not run before onCreate.
     */
    private Pattern qrPattern;

    private View manualInputView;
    private TextView manualAddView;

    /**
     * Set when a bind request goes out and cleared on timeout, failure or a non-200 response, so
     * repeat scans of the same code do not send duplicate binds. A 200 response leaves it set
     * because the screen finishes.
     */
    private boolean bindInProgress;

    /**
     * First focus pass after the preview starts. On success it cancels the pending focus and hands
     * off to enableContinuousFocus. On failure it only logs, so the camera stays in auto-focus
     * mode.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                AppLog.debug(logTag, "onAutoFocus succeed...");
                camera.cancelAutoFocus();
                enableContinuousFocus();
            } else {
                AppLog.debug(logTag, "onAutoFocus: ");
            }
        }
    };

    /**
     * Receives bottom-inset changes from setBottomInsetListener. setupStatusBar uses it to pad the
     * window above the navigation bar.
     */
    private interface InsetsListener {
        /**
         * 在窗口底部边界发生变化的时候调用
         *
         * @param hasNavBar 是否有虚拟导航键
         * @param navHeight 虚拟导航键高度
         */
        void onInsetsChanged(boolean hasNavBar, int navHeight);
    }

    /**
     * Runs one more auto-focus cycle in FOCUS_MODE_AUTO. Only when that cycle succeeds does it
     * switch to FOCUS_MODE_CONTINUOUS_PICTURE, so the lens is already settled before continuous
     * focus takes over. If the cycle fails, the mode stays AUTO.
     */
    private void enableContinuousFocus() {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(parameters);

        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    camera.cancelAutoFocus();
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(parameters);
                }
            }
        });
    }

    /*
    监听窗口底部insets的变化
     */
    public static void setBottomInsetListener(Activity activity, final InsetsListener listener) {
        if (null == activity) {
            return;
        }

        // The navigation bar height measured at registration time serves as the reference value
        // that later insets are compared against.
        int orgHeight = (new ScreenInsets(activity)).getInsets().getNavigationBarHeight();
        // View.OnApplyWindowInsetsListener exists only from API 20, so on older devices no
        // listener is installed and the callback never fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            activity.getWindow().getDecorView()
                    .setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                            int height = 0;
                            boolean hasNavBar = false;
                            if (null != insets) {
                                height = insets.getSystemWindowInsetBottom();
                                // A bottom inset equal to the original bar height counts as a
                                // visible navigation bar. For example, with an original height of
                                // 126, an inset of 126 reports (true, 126) and an inset of 0
                                // reports (false, 0).
                                hasNavBar = (height == orgHeight);
                            }
                            // Insets taller than the original bar height are dropped without a
                            // callback. With an original height of 126, an inset of 800 produces
                            // no call.
                            if (null != listener && height <= orgHeight) {
                                listener.onInsetsChanged(hasNavBar, height);
                            }
                            return insets;
                        }
                    });
        }
    }

    /**
     * Compared directly against raw packed ARGB pixel ints from Bitmap.getPixels, both per pixel
     * and against the average, rather than against a separate luminance value.
     */
    public static final int brightnessThreshold = 0xFF3FFFFC;

    /**
     * Called from the recognition timer on each cropped frame. It sums every packed pixel value
     * into a long, so large frames cannot overflow the total, and counts the pixels below the
     * threshold.
     */
    private void checkBrightness(Bitmap bitmap, int brightnessThreshold) {
        long totalBrightness = 0;
        int dimCount = 0;
        int pixelCount = bitmap.getWidth() * bitmap.getHeight();
        int[] pixels = new int[pixelCount];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int index = y * bitmap.getWidth() + x;
                totalBrightness += pixels[index];
                if (pixels[index] < brightnessThreshold) {
                    dimCount++;
                }
            }
        }
        // A frame counts as dim only when both tests pass: the average is below the threshold, and
        // more than 30% of pixels are below it. For a 400x400 crop, 160000 pixels, that means more
        // than 48000 dim pixels.
        boolean dim = (int) (totalBrightness / pixelCount) < brightnessThreshold
                && dimCount > pixelCount * 0.3;
        // Dim frames show the flashlight control. Bright frames try to hide it, though
        // setFlashlightVisible keeps it visible while the torch is on.
        setFlashlightVisible(dim);
    }

    /**
     * Orders sizes by pixel area. The widths and heights are multiplied as longs so large sizes
     * cannot overflow int, and Long.signum reduces the long difference to the -1, 0 or 1 that
     * Comparator expects.
     */
    static class SizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size o1, Camera.Size o2) {
            return Long.signum((long) o1.width * o1.height -
                    (long) o2.width * o2.height);
        }
    }

    /**
     * Splits the supported sizes into those at least as large as the request in both dimensions
     * and those that are not. For example, with a request of 1000x700 and choices 640x480,
     * 1280x720 and 1920x1080, the big-enough group is 1280x720 and 1920x1080, and the smaller area
     * wins: 1280x720. With a request of 2000x1200 none qualifies, and the largest of the rest,
     * 1920x1080, is returned.
     */
    private static Camera.Size chooseOptimalSize(List<Camera.Size> choices,
                                                 int width, int height) {
        AppLog.debug(logTag, "chooseOptimalSize: ");
        List<Camera.Size> bigEnough = new ArrayList<>();
        List<Camera.Size> notBigEnough = new ArrayList<>();
        for (Camera.Size option : choices) {
            AppLog.debug(logTag, "chooseOptimalSize: w = " + option.width + ",h = " + option.height);
            if (option.width >= width && option.height >= height) {
                bigEnough.add(option);
            } else {
                notBigEnough.add(option);
            }
        }

        // Pick the smallest of those big enough. If there is no one big enough, pick the
        // largest of those not big enough.
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new SizeComparator());
        } else if (notBigEnough.size() > 0) {
            return Collections.max(notBigEnough, new SizeComparator());
        } else {
            AppLog.info(logTag, "Couldn't find any suitable preview size");
            return choices.get(0);
        }
    }

    /**
     * Cuts a square whose side is the scan view's width out of the texture bitmap. The x offset is
     * measured relative to the camera view's left edge, and the y offset is the scan view's top.
     * The square must lie inside the bitmap, or Bitmap.createBitmap throws
     * IllegalArgumentException. A null frame passes through as null.
     */
    private Bitmap cropToScanArea(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        return Bitmap.createBitmap(bitmap, scanView.getLeft() - cameraView.getLeft(), scanView.getTop(), scanView.getWidth(), scanView.getWidth());
    }

    /**
     * Packs the product key and device name into a SetupInfo marked wired, opens the wired setup
     * screen and finishes this one.
     */
    private void goToWiredConfig(String productKey, String deviceName) {
        SetupInfo configContext = new SetupInfo();
        configContext.setProductKey(productKey);
        configContext.setDeviceName(deviceName);
        configContext.setNetworkType("wired");
        NetworkConnectedActivity.start(this, configContext);
        finish();
    }

    /**
     * Wireless counterpart of goToWiredConfig. It also picks the setup way that InitDeviceActivity
     * receives.
     */
    private void goToWirelessConfig(String productKey, String deviceName) {
        SetupInfo configContext = new SetupInfo();
        configContext.setProductKey(productKey);
        configContext.setDeviceName(deviceName);
        configContext.setNetworkType("wireless");
        ProductInfo productInfo = ProductInfoManager.getInstance().getProductInfo(deviceName);
        // Sound-wave support is taken to exist when the product's network config mode string
        // contains "Soundwave".
        boolean supportAcoustic = productInfo.getNetworkConfig().getNetworkConfigMode().contains("Soundwave");
        // Products without sound-wave support always use QR_CODE. Otherwise the setup way comes
        // from the parity of the last character's code: odd gives ACOUSTIC,
        // even gives QR_CODE. For example '1' (0x31) and 'A' (0x41) give ACOUSTIC, and 'B' (0x42)
        // gives QR_CODE. deviceName must be non-empty, and ProductInfoManager must already hold
        // product info for it, because the result is dereferenced directly.
        SetupWay setupWay = supportAcoustic && (deviceName.charAt(deviceName.length() - 1) & 0x01) == 1 ? SetupWay.ACOUSTIC : SetupWay.QR_CODE;
        configContext.setSetupWay(setupWay);
        InitDeviceActivity.start(this, configContext);
        finish();
    }

    private DeviceDetail deviceInfo;

    private boolean queryInProgress;

    private Disposable queryDisposable;

    /**
     * Shared by the camera timer and the album and manual paths. A recognised string first stops
     * preview and recognition and plays feedback, then the branches below pick the handling. A
     * null result from the live camera is silently ignored, so the timer keeps polling.
     */
    private void handleScanResult(String result, boolean fromAlbum) {
        if (result != null) {
            Matcher matcher = qrPattern.matcher(result);
            AppLog.debug(logTag, "accept: " + result);
            // The camera timer calls this off the main thread, because Observable.interval emits
            // on RxJava's computation scheduler. Any UI work from this path therefore goes through
            // runOnUiThread or a request callback.
            camera.stopPreview();

            stopRecognize();

            playScanFeedback();

            // Branch order matters. Twenty to twenty-two word characters count as a serial number
            // and are checked first. A string such as "THING_SHARE" followed by nine more word
            // characters is twenty characters long, so it is taken as a serial number and not as a
            // share code.
            if (result.matches("\\w{20,22}")) {
                // "产品SN码"
                queryDeviceNetwork(result);
            } else if (matcher.matches()) {
                // "pk=%1$s&dn=%2$s"
                for (int i = 0; i <= matcher.groupCount(); i++) {
                    AppLog.debug(logTag, "accept: " + matcher.group(i));
                }
                // matches() requires the whole string to fit the pattern. For "pk=abc&dn=xyz",
                // group 1 is "abc" and group 2 is "xyz". Only the device name is used for the
                // query, and the loop above also logs group 0, the whole string.
                String productKey = matcher.group(1);
                String deviceName = matcher.group(2);
                queryDeviceNetwork(deviceName);
            } else if (result.startsWith("THING_SHARE")) {
                // 分享二维码
                handleThingShare(result);
                // Finishes at once without waiting for the share response. That response only
                // shows a toast.
                finish();
            } else if (result.matches("(\\w{11})@(\\w{21})(:\\d+:\\d+)?")) {
                // "pk@dn"
                int pos = result.indexOf("@");
                // The optional ":n:n" suffix is cut off before the device name. For an
                // 11-character key, '@', 21 characters and then ":1:2", pos is 11 and pos2 is 33,
                // so the name is substring(12, 33). Without a suffix, indexOf returns -1 and the
                // name runs to the end of the string.
                int pos2 = result.indexOf(":");
                String productKey = result.substring(0, pos);
                String deviceName = pos2 > 0 ? result.substring(pos + 1, pos2) : result.substring(pos + 1);
                bindDevice(productKey, deviceName);
            } else {
                // Unknown formats resume scanning right away. Feedback has already played for
                // them.
                camera.startPreview();
                startRecognize();
            }
        } else {
            if (fromAlbum) {
                // 扫描识别相册中的图片时该提示才有意义
                ToastHelper2.showToast("不可用的设备二维码");
            }
        }
    }

    private void openCamera() {
        AppLog.debug(logTag, "openCamera: ");
        // Does nothing until the texture view has a surface. The surface listener and the
        // permission callback call this again once it is ready, so a call from onResume before
        // that point is harmless.
        if (cameraView.isAvailable()) {
            try {
                if (camera == null) {
                    // Camera.open() with no argument opens the first back-facing camera. A camera
                    // kept from a previous pass is reconnected instead, which regains it after
                    // another process may have used it.
                    camera = Camera.open();
                } else {
                    camera.reconnect();
                }
                camera.setPreviewTexture(cameraView.getSurfaceTexture());
                configureCameraParameters();
                camera.startPreview();
                camera.autoFocus(autoFocusCallback);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Guarded by queryInProgress, so repeated hits of the same code during the network round trip
     * are dropped. The chain looks up the cloud device record by serial number, stores it in
     * deviceInfo, fetches its product info, then fetches that product's network config, and
     * delivers the result on the main thread.
     */
    private void queryDeviceNetwork(final String serialNumber) {
        if (queryInProgress) {
            return;
        }
        queryInProgress = true;
        DeviceRx.requestCloudDeviceInfo(serialNumber)
                .observeOn(Schedulers.io())
                .flatMap(new Function<ApiResult<DeviceDetail>, SingleSource<ApiResult<ProductInfo>>>() {
                    @Override
                    public SingleSource<ApiResult<ProductInfo>> apply(ApiResult<DeviceDetail> result) throws Exception {
                        if (!result.isSuccess()) {
                            AppLog.warn(logTag, "queryDeviceNetworkInfo request DeviceTripletInfo failed.");
                            // A failed device lookup short-circuits with a fresh ApiResult instead
                            // of an error, so the next step decides based on its isSuccess value.
                            return Single.just(new ApiResult<ProductInfo>());
                        } else {
                            deviceInfo = result.getData();
                            // deviceInfo is written here on an IO thread and read later in
                            // onSuccess on the main thread, which runs only after this step has
                            // finished.
                            return ProductInfoManager.getInstance().fetchProductInfo(deviceInfo.getProductKey(), deviceInfo.getAliDeviceName(), false);
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<ApiResult<ProductInfo>, SingleSource<ApiResult<NetworkConfig>>>() {
                    @Override
                    public SingleSource<ApiResult<NetworkConfig>> apply(ApiResult<ProductInfo> productResult) throws Exception {
                        if (productResult.isSuccess()) {
                            ProductInfo productInfo = productResult.getData();
                            return productInfo.retrieveNetworkConfig();
                        } else {
                            AppLog.warn(logTag, "queryDeviceNetworkInfo request productInfo failed.");
                            // Failure is marked explicitly so onSuccess takes its error branch
                            // without touching getData.
                            ApiResult<NetworkConfig> networkResult = new ApiResult<NetworkConfig>();
                            networkResult.setSuccess(false);
                            return Single.just(networkResult);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ApiResult<NetworkConfig>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can dispose the chain. That stops a late result from
                        // touching a released camera.
                        queryDisposable = d;
                    }

                    @Override
                    public void onSuccess(ApiResult<NetworkConfig> result) {
                        // Results that arrive while the screen is not resumed are dropped, and the
                        // flag is still cleared below. Scanning then restarts through onResume.
                        if (ScanCameraQRCodeActivity.this.isResumed()) {
                            if (result.isSuccess()) {
                                NetworkConfig networkConfig = result.getData();
                                String configType = networkConfig.getDeviceNetworkType();
                                String productKey = deviceInfo.getProductKey();
                                // Navigation and binding use the device key from the cloud record
                                // as the device name, not the name that was passed to the product
                                // lookup.
                                String deviceName = deviceInfo.getDeviceKey();
                                // 设备首先判定是否是移动热点设备
                                if (TextUtils.equals(configType, "Cellular")) {
                                    bindDevice(productKey, deviceName);
                                } else {
                                    //路由器配网，判定是否有线配网
                                    if (networkConfig.supportsWired()) {
                                        goToWiredConfig(productKey, deviceName);
                                    } else {
                                        goToWirelessConfig(productKey, deviceName);
                                    }

                                }
                            } else {
                                AppLog.warn(logTag, "queryDeviceNetworkInfo request NetworkConfig failed.");
                                ToastHelper2.showToast(
                                        isNetworkConnected() ? getString(R.string.device_not_exist) : getString(R.string.not_connect_network));
                                camera.startPreview();
                                startRecognize();
                            }
                        }
                        queryInProgress = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastHelper2.showToast(
                                isNetworkConnected() ? "SN：" + serialNumber + getString(R.string.illegal) : getString(R.string.not_connect_network));
                        camera.startPreview();
                        startRecognize();
                        queryInProgress = false;
                    }
                });
    }

    /**
     * On first grant this requests CAMERA with request code 1, the same code
     * onRequestPermissionsResult handles. When the permission is already held, it opens the camera
     * and starts recognition at once. The rationale and non-rationale branches send the same
     * request and differ only by the toast.
     */
    private void requestCameraPermission() {
        AppLog.debug(logTag, "requestCameraPermissions: ");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            // When permission is not granted by user, show them message why this permission is needed.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                Toast.makeText(this, "Please grant permissions to record audio",
                        Toast.LENGTH_LONG).show();

                // Give user option to still opt-in the permissions
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        1);

            } else {
                // Show user dialog to grant permission to use the camera
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        1);
            }
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
            startRecognize();
        }
    }

    /**
     * The request code is stored before launch so onActivityResult2 can recognise the returned
     * image.
     */
    private void pickFromAlbum() {
        albumRequestCode = nextRequestCode();
        startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), albumRequestCode);
    }

    /**
     * Must run after setPreviewTexture and before startPreview, since the preview size cannot
     * change while the preview runs.
     */
    private void configureCameraParameters() {
        AppLog.debug(logTag, "setCameraParameter: ");
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size previewSize = chooseOptimalSize(
                parameters.getSupportedPreviewSizes(),
                previewWidth,
                previewHeight);

        // Rotates the displayed preview by 90 degrees for the portrait screen.
        camera.setDisplayOrientation(90);

        if (previewSize != null) {
            // Width and height are swapped because the sensor size is landscape while the rotated
            // preview is portrait. A 1280x720 preview sets an aspect ratio of 720:1280 on the
            // view.
            cameraView.setAspectRatio(previewSize.height, previewSize.width);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            AppLog.debug(logTag, "setCameraParameter: s.w = " + previewSize.width + ", s.h =" + previewSize.height);
        }

        // AUTO mode is set here so that autoFocus can run in openCamera. The switch to continuous
        // focus happens only later, in enableContinuousFocus.
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(parameters);
    }

    private void setupStatusBar() {
        StatusBarUtils.setFitsSystemWindows(this, false);
        StatusBarUtils.setTranslucentStatus(this);
        // When this call returns false, a half-transparent status bar colour is applied instead.
        if (!StatusBarUtils.setStatusBarDarkTheme(this, false)) {
            int color = getResources().getColor(R.color.halfTransparent);
            StatusBarUtils.setStatusBarColor(this, color);
        }

        final ScreenInsets screenInsets = new ScreenInsets(this);
        ScanCameraQRCodeActivity.setBottomInsetListener(this, new InsetsListener() {
            @Override
            public void onInsetsChanged(boolean hasNavBar, int navHeight) {
                // Pads the whole decor view by the current navigation bar height so bottom
                // controls stay above the bar. The padding is only added here, never cleared when
                // the bar goes away.
                if (hasNavBar) {
                    getWindow().getDecorView().setPadding(0, 0, 0, screenInsets.getInsets().getNavigationBarHeight());
                }
            }
        });
    }

    private class SurfaceListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // The texture surface is the last thing openCamera needs, so the permission check and
            // camera start begin here on first layout.
            requestCameraPermission();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true tells TextureView to release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    }

    private SurfaceListener surfaceListener = new SurfaceListener();

    public static void start(Context context) {
        Intent i = new Intent(context, ScanCameraQRCodeActivity.class);
        context.startActivity(i);
    }

    /**
     * Every 500 ms this grabs the current texture frame, crops it, decodes it, updates flashlight
     * visibility and hands the result to handleScanResult. All of that runs on the timer's
     * computation thread.
     */
    private void startRecognize() {
        AppLog.debug(logTag, "startRecognize: ");
        if (recognizeDisposable == null || recognizeDisposable.isDisposed()) {
            recognizeDisposable = Observable.interval(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    Bitmap bitmap = cameraView.getBitmap();
                    bitmap = cropToScanArea(bitmap);
                    String result = QrCodeUtil.recognizeQrCode(bitmap, false);
                    ScanCameraQRCodeActivity.this.checkBrightness(bitmap, brightnessThreshold);

                    ScanCameraQRCodeActivity.this.handleScanResult(result, false);
                }
            });
        }
    }

    /**
     * Disposing ends the timer. The disposed handle is kept, and startRecognize replaces it on the
     * next start.
     */
    private void stopRecognize() {
        AppLog.debug(logTag, "startRecognize: ");
        if (recognizeDisposable != null) {
            recognizeDisposable.dispose();
        }
    }

    /**
     * Posted to the UI thread because checkBrightness runs on the recognition timer's thread.
     */
    private void setFlashlightVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    flashlightLayout.setVisibility(View.VISIBLE);
                    flashlightHint.setVisibility(View.VISIBLE);
                } else {
                    // The control stays visible while the torch is on, so the user can still turn
                    // it off in a bright scene.
                    if (!TextUtils.equals(camera.getParameters().getFlashMode(), Camera.Parameters.FLASH_MODE_TORCH)) {
                        flashlightLayout.setVisibility(View.INVISIBLE);
                        flashlightHint.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Sends the full scanned text as the QR key. On code 200 the returned map is shown as a toast,
     * and timeouts and failures are ignored.
     */
    private void handleThingShare(String qrKey) {
        RequestSender<ScanShareQrCodeRequest, Map> sender = new RequestSender<>();
        ScanShareQrCodeRequest request = new ScanShareQrCodeRequest();
        request.setQrKey(qrKey);
        sender.setRequestInfo(request)
                .send(new RequestCallback<ScanShareQrCodeRequest, Map>() {
                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public void onTimeout(ApiRequest<ScanShareQrCodeRequest> request) {

                    }

                    @Override
                    public void onResponse(ApiRequest<ScanShareQrCodeRequest> request, IoTResult<Map> result) {
                        AppLog.debug(logTag, "onResponse: ");
                        if (result.getCode() == 200) {
                            AppLog.debug(logTag, "onResponse data = " + result.getData());
                            ToastHelper2.showToast(result.getData().toString());
                        }
                    }

                    @Override
                    public void onFailure(ApiRequest<ScanShareQrCodeRequest> request, Exception e) {

                    }

                    @Override
                    public Class<Map> getDataType() {
                        return Map.class;
                    }
                });
    }

    /**
     * Guarded by bindInProgress so repeat scans or a cellular result cannot send a second bind
     * while one is pending. A 200 response finishes the screen. Any other response clears both
     * flags, shows the code and resumes scanning.
     */
    public void bindDevice(final String productKey, final String deviceName) {
        if (bindInProgress) {
            return;
        }
        bindInProgress = true;
        RequestSender<TimeWindowBindRequest, String> sender = new RequestSender<>();
        TimeWindowBindRequest request = new TimeWindowBindRequest();
        request.setDeviceName(deviceName);
        request.setProductKey(productKey);
        sender.setRequestInfo(request)
                .send(new RequestCallback<TimeWindowBindRequest, String>() {

                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public void onTimeout(ApiRequest<TimeWindowBindRequest> request) {
                        // A timeout clears both flags and shows the message, but preview and
                        // recognition stay stopped until the next onResume.
                        bindInProgress = false;
                        queryInProgress = false;
                        ToastHelper2.showToast(getString(R.string.request_timeout_please_check_your_network));
                    }

                    @Override
                    public void onResponse(ApiRequest<TimeWindowBindRequest> request, IoTResult<String> result) {
                        // Responses that arrive after the screen left the foreground only release
                        // the flags, so the camera is not restarted behind another screen.
                        if (!ScanCameraQRCodeActivity.this.isResumed()) {
                            bindInProgress = false;
                            queryInProgress = false;
                            return;
                        }
                        int code = result.getCode();
                        AppLog.info(logTag, "onResponse: " + code);
                        String data = result.getData();
                        AppLog.info(logTag, "onResponse: " + result.getLocalizedMsg());
                        AppLog.info(logTag, "onResponse: " + data);
                        if (code == 200) {
                            finish();
                        } else {
                            queryInProgress = false;
                            bindInProgress = false;
                            ToastHelper2.showToast(getString(R.string.bind_failed_template, code));
                            camera.startPreview();
                            startRecognize();
                        }
                    }

                    @Override
                    public void onFailure(ApiRequest<TimeWindowBindRequest> request, Exception e) {
                        // Flags are cleared even when not resumed, so a later scan after onResume
                        // can bind again.
                        bindInProgress = false;
                        queryInProgress = false;
                        if (ScanCameraQRCodeActivity.this.isResumed()) {
                            ToastHelper2.showToast(getString(R.string.request_timeout_please_check_your_network));
                            camera.startPreview();
                            startRecognize();
                        }
                    }

                    @Override
                    public Class<String> getDataType() {
                        return String.class;
                    }
                });
    }

    /**
     * Counts the phone as online when either the mobile or the Wi-Fi network reports connected.
     * Other transports are not checked.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mobile != null && mobile.isConnected()) {
            return true;
        } else return wifi != null && wifi.isConnected();
    }

    @Override
    protected void initViews2() {
        cameraView = findViewById(R.id.view_camera);
        titleView = findViewById(R.id.view_title);
        scanView = findViewById(R.id.view_blank);
        flashlightLayout = findViewById(R.id.layout_open_lamplight);
        flashlightLayout.setOnClickListener(this);
        flashlightHint = findViewById(R.id.view_flashlight_hint);
        albumLayout = findViewById(R.id.layout_open_phone_album);
        albumLayout.setOnClickListener(this);
        manualInputView = findViewById(R.id.view_manual_input);
        manualInputView.setOnClickListener(this);
        manualAddView = findViewById(R.id.view_manual_add);
        manualAddView.setOnClickListener(this);
        manualAddView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        manualAddView.getPaint().setAntiAlias(true);
        // Keeps previewWidth and previewHeight in step with the view's laid-out size so openCamera
        // asks for a preview at least that large.
        cameraView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                previewWidth = right - left;
                previewHeight = bottom - top;
                AppLog.debug(logTag, "onLayoutChange: w = " + previewWidth + ", h = " + previewHeight);
            }
        });
        cameraView.setSurfaceTextureListener(surfaceListener);
    }

    /**
     * Plays the scan sound and vibrates for 200 ms. From API 26 this uses a one-shot
     * VibrationEffect with the default amplitude, and devices without a vibrator only play the
     * sound.
     */
    public void playScanFeedback() {
        SoundPlayer.getInstance().playOrLoadSound(R.raw.scan_ding);
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (v.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(200);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_open_phone_album:
                pickFromAlbum();
                break;
            // Toggles between torch and off by reading the camera's current flash mode. The icon's
            // selected state and the hint text follow the new mode.
            case R.id.layout_open_lamplight:
                Camera.Parameters parameters = camera.getParameters();
                if (TextUtils.equals(parameters.getFlashMode(), Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    flashlightLayout.findViewById(R.id.view_flashlight_icon).setSelected(false);
                    flashlightHint.setText(R.string.flashlight_turn_on);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    flashlightLayout.findViewById(R.id.view_flashlight_icon).setSelected(true);
                    flashlightHint.setText(R.string.flashlight_turn_off);
                }
                camera.setParameters(parameters);
                break;
            case R.id.view_manual_input:
                // The request code is stored so the typed ID returned by InputOneTextActivity
                // reaches queryDeviceNetwork.
                manualInputRequestCode = nextRequestCode();
                InputOneTextActivity.start(this, getString(R.string.title_input_id), getString(R.string.input_id), manualInputRequestCode);
                break;
            case R.id.view_manual_add:
                DeviceScannerActivity.start(this);
                break;
            default:
                AppLog.debug(logTag, "onClick: default");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.debug(logTag, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_camera_qrcode_v1);
        setupStatusBar();

        Resources systemResources = getResources();
        // Reads the platform's status bar height dimension and gives it to a spacer view, so
        // content starts below the translucent status bar set up above.
        int statusbarHeightResId = systemResources.getIdentifier("status_bar_height", "dimen", "android");
        int height = systemResources.getDimensionPixelSize(statusbarHeightResId);
        View statusBar = findViewById(R.id.view_status_bar);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) statusBar.getLayoutParams();
        // When the spacer has no layout params yet, new ConstraintLayout params are created with
        // zero width and the status bar height.
        if (lp == null) {
            lp = new ConstraintLayout.LayoutParams(0, height);
        } else {
            lp.height = height;
        }
        statusBar.setLayoutParams(lp);

        // Captures the product key and the device name from strings of the form
        // pk=<key>&dn=<name>. The lazy groups still reach the end because of the trailing $.
        qrPattern = Pattern.compile("pk=(\\w+?)&dn=(\\w+?)$");
        // Loads the sounds ahead of time so the first scan's feedback sound can play without
        // waiting for a load.
        SoundPlayer.getInstance().preloadAllSounds(this);
    }

    @Override
    protected void onDestroy() {
        AppLog.debug(logTag, "onDestroy: ");
        super.onDestroy();
        // Stops the query chain first so its main-thread callback cannot restart preview on a
        // camera that is about to be released.
        if (queryDisposable != null) {
            queryDisposable.dispose();
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        AppLog.debug(logTag, "onPause: ");
        super.onPause();
        // Stops the timer so no frame is grabbed or decoded while the screen is hidden. onResume
        // starts a new one.
        if (recognizeDisposable != null) {
            recognizeDisposable.dispose();
        }
        scanView.stopScanLine();
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        AppLog.debug(logTag, "onRequestPermissionsResult: ");
        // Check if the only required permission has been granted
        switch (requestCode) {
            // Code 1 matches the value requestCameraPermission uses. Only the first grant result
            // is checked because exactly one permission is requested.
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                    startRecognize();
                } else {
                    ToastHelper2.showToast("Permissions denied to open camera");
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clears a query flag left set while the screen was away, so the first scan after
        // returning can start a new query.
        queryInProgress = false;
        // Reuses or reconnects the kept camera. If the texture is not available yet, this does
        // nothing and the surface listener starts the camera later.
        openCamera();
        startRecognize();
        scanView.startScanLine();
    }

    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == albumRequestCode) {
                // 相册返回
                AppLog.debug(logTag, "onActivityResult: " + data);
                if (data != null) {
                    Uri imageUri = data.getData();
                    AppLog.debug(logTag, "onActivityResult: " + imageUri);
                    if (imageUri != null) {
                        try {
                            // Decodes in two passes. The first pass reads only the bounds. The
                            // second picks a sample size from the height so the bitmap handed to
                            // the decoder stays small.
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            try (InputStream boundsStream = getContentResolver().openInputStream(imageUri)) {
                                BitmapFactory.decodeStream(boundsStream, null, opts);
                            }
                            // Integer division by 400: a 3000-pixel-tall image asks for a sample
                            // size of 7, and any image under 800 pixels tall gives 0 or 1, both of
                            // which become 1.
                            int sampleSize = opts.outHeight / 400;
                            sampleSize = sampleSize > 0 ? sampleSize : 1;
                            opts.inSampleSize = sampleSize;
                            opts.inJustDecodeBounds = false;
                            Bitmap bitmap;
                            // The first stream was consumed by the bounds pass, so a new stream is
                            // opened for the pixels.
                            try (InputStream pixelStream = getContentResolver().openInputStream(imageUri)) {
                                bitmap = BitmapFactory.decodeStream(pixelStream, null,
                                        opts);
                            }
                            String result = QrCodeUtil.recognizeQrCode(bitmap, false);
                            // fromAlbum is true, so an image with no usable code shows a toast,
                            // which a failed camera frame never does.
                            handleScanResult(result, true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (requestCode == manualInputRequestCode) {
                // The manual-input screen returns the typed text under "input", and it is queried
                // as a serial number.
                queryDeviceNetwork(data.getStringExtra("input"));
            } else {
                AppLog.debug(logTag, "onClick: " + requestCode);
            }
        }
    }
}
