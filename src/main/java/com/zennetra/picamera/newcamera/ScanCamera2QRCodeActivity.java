/*
 * Scans QR codes, either from the live camera preview or from an image picked from the album, and
 * sends each decoded text to a login, password reset, friend-add, share or device-binding flow.
 * onCameraFrame keeps the latest preview frame. startRecognize loads OpenCV, enables the camera
 * view and starts a 500 ms timer on a single background thread. Each tick crops the screen Mat to
 * the scan frame, decodes it with WxQrcoder, checks how dark the picture is to show or hide the
 * torch control, and passes the first result to handleScanResult. Device serials go through
 * queryDeviceNetwork, a chain of device info, product info and network config that picks cellular
 * binding, wired setup, a 4G data-card check or wireless setup. The queryInProgress and
 * bindInProgress flags block duplicate requests, and the failure paths clear them and restart
 * recognition.
 */
package com.zennetra.picamera.newcamera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.bind.ScanShareQrCodeRequest;
import com.zennetra.picamera.bind.TimeWindowBindRequest;
import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.login.AuthLoginActivity;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.SetupWay;
import com.zennetra.picamera.newcamera.wired.WiredDeviceBindActivity;
import com.zennetra.picamera.newcamera.wireless.InitDeviceActivity;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrResetPwdActivity;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.model.SimInfo;
import com.zennetra.picamera.skyhttp.model.SimInfoResponse;
import com.zennetra.picamera.utils.ProductInfoManager;
import com.zennetra.picamera.utils.ScreenInsets;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.StatusBarUtils;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.wxqrcode.WxModelFiles;
import com.zennetra.picamera.wxqrcode.WxQrcoder;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.JavaCameraView;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;

import retrofit2.Response;

/**
 * Serves as its own click listener for the lamp, album, manual-input and manual-add controls, and
 * as the OpenCV camera listener whose onCameraFrame stores each preview frame.
 */
public class ScanCamera2QRCodeActivity extends BaseActivity implements View.OnClickListener, CameraBridgeViewBase.CvCameraViewListener2 {
	private static final String TAG = ScanCamera2QRCodeActivity.class.getSimpleName();

	/**
	 * The 500 ms decode timer. A null or disposed value means no timer is running, and only then
	 * does startRecognize create a new one.
	 */
	private Disposable scanSubscription;
	/**
	 * Set in queryDeviceNetwork's onSubscribe. onPause disposes it, hides the loading view and
	 * clears queryInProgress, so a query cancelled by leaving the screen does not block the next
	 * scan.
	 */
	private Disposable querySubscription;
	/**
	 * Built in the constructor. Status 0 enables the camera view and then reads flash support.
	 * startRecognize also calls it directly when OpenCV is already loaded.
	 */
	private BaseLoaderCallback openCvCallback;

	/**
	 * Set by detectFlashSupport. While false, both torch methods return at once and the lamp click
	 * has no effect.
	 */
	private boolean flashSupported;
	/**
	 * Decides which way the lamp click toggles, and keeps the lamp controls visible in
	 * toggleTorchVisible while the torch is lit.
	 */
	private boolean torchOn;
	/**
	 * Volatile because handleScanResult runs on the scan or io thread and calls queryDeviceNetwork
	 * there, while the main-thread callbacks clear this flag.
	 */
	private volatile boolean queryInProgress;
	/**
	 * Set by bindDevice. Timeout, failure, a non-200 code or a result that arrives while not
	 * resumed clears it. On a 200 code it stays set because the activity finishes.
	 */
	private volatile boolean bindInProgress;

	private LoadingView loadingView;
	private Pattern urlPattern;
	private JavaCameraView cameraView;

	private View lampView;
	private View albumView;
	private View manualInputView;
	private View manualAddView;
	private TextView flashlightHint;
	/**
	 * Taken from nextRequestCode in pickFromAlbum and compared in onActivityResult2 to recognise
	 * the album result.
	 */
	private int albumRequestCode;
	/**
	 * The latest preview frame. Each timer tick is skipped while it is null, so no decoding
	 * happens before the first frame arrives. onStop drops it.
	 */
	private Mat lastImageCache;
	private int manualInputRequestCode;
	private final int retryCount  = 1;
	/**
	 * Compared with raw packed ARGB pixel values and with their average in checkAtNight.
	 */
	public static final int NIGHT_THRESHOLD = 0xFF3FFFFC; // 夜间阈值

	private static final int FRAME_WIDTH = 1920;
	private static final int FRAME_HEIGHT = 1080;

	/**
	 * Set after any permission result, granted or not. Once it is true, checkCameraPermission no
	 * longer asks again for the life of this activity.
	 */
	private boolean cameraPermissionDenied = false;
	private ScanQRCodeView scanView = null;
	/**
	 * Written on the io thread in the first step of queryDeviceNetwork, then read in the
	 * main-thread onSuccess of the same chain.
	 */
	private DeviceDetail deviceInfo;
	/**
	 * Derived from the device info: true only when getIsFourG equals "1". A failed device lookup
	 * resets it to false.
	 */
	private boolean usesFourGFlow = false;  // 标志是否为4G设备
	/**
	 * Defaults to "IPC" and is replaced by the device type from the last lookup. showBuyFlowDialog
	 * passes it to the cloud market screen.
	 */
	private String deviceType = "IPC";

	/**
	 * Plain launcher with no extras. The screen reads nothing from its Intent.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, ScanCamera2QRCodeActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The loader callback needs this activity as its context, so it is built here rather than in a
	 * field initialiser that would run before the constructor body.
	 */
	public ScanCamera2QRCodeActivity() {
		openCvCallback = new BaseLoaderCallback(this) {
			@Override
			public void onManagerConnected(int status) {
				AppLog.info(TAG, "onManagerConnected status:" + status);
				switch (status) {
					case 0:
						// Enabling the view starts the preview frames. Flash detection comes after
						// it because it reads the camera id from the view.
						cameraView.enableView();
						// OpenCV库初始化完成后检测闪光灯
						detectFlashSupport();
						break;
					default:
						// Any status other than success is left to BaseLoaderCallback's own
						// handling, and the camera view stays disabled.
						super.onManagerConnected(status);
				}
			}
		};
	}


	@Override
	protected void onStart() {
		// scanView must already be set by initViews2, because the scan-line animation is started
		// on it here and stopped in onPause.
		super.onStart();

		// 开始扫描线移动动画
		scanView.startScanLine();
	}

	/**
	 * Makes the status bar translucent with light icons. If dark-theme icons cannot be set, it
	 * falls back to a half-transparent bar colour. It then pads the decor view by the navigation
	 * bar height whenever the bottom inset equals that height.
	 */
	private void setupStatusBar() {
		StatusBarUtils.setFitsSystemWindows(this, false);
		StatusBarUtils.setTranslucentStatus(this);
		if (!StatusBarUtils.setStatusBarDarkTheme(this, false)) {
			StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.halfTransparent));
		}

		final ScreenInsets screenInsets = new ScreenInsets(this);

		observeWindowInsets(this, new InsetsListener() {
			@Override
			public void onInsetsChanged(boolean open, int size) {
				if (open) {
					// Only the open case changes the padding. When the inset no longer matches,
					// the padding is left as it was.
					getWindow().getDecorView().setPadding(0, 0, 0, screenInsets.getInsets().getNavigationBarHeight());
				}
			}
		});
	}

	@Override
	public void onCameraViewStopped() {
		AppLog.debug(TAG, "onCameraViewStopped");
	}

	/**
	 * 检测闪光灯是否可用
	 */
	private void detectFlashSupport() {
		// Looks up the legacy camera view's id, as a string, through the camera2 CameraManager. A
		// null FLASH_INFO_AVAILABLE counts as no flash. On CameraAccessException the flag keeps
		// its previous value.
		CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
		try {
			CameraCharacteristics characteristics = manager.getCameraCharacteristics(String.valueOf(cameraView.getCameraId()));
			Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
			flashSupported = flashAvailable == null ? false : flashAvailable;
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Does nothing when flash is unsupported or the camera is not open yet. Otherwise it turns the
	 * flash off, deselects the lamp icon and shows the "turn on" hint.
	 */
	public void turnOffFlashLight() {
		AppLog.debug(TAG, "turnOffFlashLight: flashSupported:" + flashSupported);
		if (!flashSupported) {
			return;
		}

		Camera camera = cameraView.getCamera();
		if (camera == null) {
			AppLog.warn(TAG, "turnOffFlashLight: camera is null.");
			return;
		}
		Camera.Parameters cameraParameters = camera.getParameters();
		cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(cameraParameters);

		lampView.findViewById(R.id.view_flashlight_icon).setSelected(false);
		flashlightHint.setText(R.string.flashlight_turn_on);
		torchOn = false;
	}

	/**
	 * Uses torch mode so the light stays on continuously while scanning, and updates the icon and
	 * hint to their "turn off" state.
	 */
	public void turnOnFlashLight() {
		AppLog.debug(TAG, "turnOnFlashLight: flashSupported:" + flashSupported);
		if (!flashSupported) {
			return;
		}

		Camera camera = cameraView.getCamera();
		if (camera == null) {
			AppLog.warn(TAG, "turnOnFlashLight: camera is null.");
			return;
		}

		Camera.Parameters cameraParameters = camera.getParameters();
		cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(cameraParameters);

		lampView.findViewById(R.id.view_flashlight_icon).setSelected(true);
		flashlightHint.setText(R.string.flashlight_turn_off);
		torchOn = true;
	}

	/**
	 * Plays the scan sound and vibrates for 200 ms. API 26 and later use VibrationEffect, older
	 * releases the plain duration overload. Devices without a vibrator get only the sound.
	 */
	public void playScanFeedback() {
		SoundPlayer.getInstance().playOrLoadSound(R.raw.scan_ding);
		// 震动
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator.hasVibrator()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
			} else {
				vibrator.vibrate(200);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 动态申请相机权限
		checkCameraPermission();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_open_phone_album:
				pickFromAlbum();
				break;
			case R.id.layout_open_lamplight:
				if (torchOn) {
					turnOffFlashLight();
				} else {
					turnOnFlashLight();
				}
				break;
			case R.id.view_manual_input:
				// One above the album code, so a later album pick and this input never share a code.
				manualInputRequestCode = nextRequestCode() + 1;
				InputOneTextActivity.start(this,
						getString(R.string.title_input_sn),
						getString(R.string.input_sn),
						manualInputRequestCode
				);
				break;
			case R.id.view_manual_add:
				// Hands off to the manual device list and closes this screen, unless it is already
				// finishing.
				DeviceScannerActivity.start(this);
				if (!isFinishing()) {
					finish();
				}
				break;
			default:
				AppLog.debug(TAG, "onClick: default");
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		AppLog.debug(TAG, "onRequestPermissionsResult: ");
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				} else {
					ToastHelper2.showToast(getString(R.string.camera_permissions_denied));
				}
				cameraPermissionDenied = true;
				return;
			}
		}
	}

	/**
	 * Both rationale branches make the same request. Either way the request is made at most once,
	 * guarded by cameraPermissionDenied. Recognition starts only when the permission is already
	 * held.
	 */
	private void checkCameraPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.CAMERA)) {
				// 已经拒绝过一次，则不再申请权限
				if (!cameraPermissionDenied) {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.CAMERA},
							1);
				}
			} else {
				// 已经拒绝过一次，则不再申请权限
				if (!cameraPermissionDenied) {
					// No explanation needed; request the permission
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.CAMERA},
							1);
				}
			}
		} else {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
					== PackageManager.PERMISSION_GRANTED) {
				startRecognize();
			}
		}
	}

	@Override
	protected void onPause() {
		if (scanSubscription != null) {
			scanSubscription.dispose();
		}
		if (querySubscription != null) {
			loadingView.setVisibility(View.GONE);
			querySubscription.dispose();
			queryInProgress = false;
		}
		scanView.stopScanLine();
		if (cameraView != null) {
			cameraView.disableView();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases the reference to the last frame so a later start waits for a fresh one.
		lastImageCache = null;
	}

	@Override
	protected void onDestroy() {
		// Disables the view again in case the activity is destroyed without a matching onPause
		// having stopped it.
		if (cameraView != null) {
			cameraView.disableView();
		}
		super.onDestroy();
	}

	@Override
	public void onCameraViewStarted(int width, int height) {
		AppLog.debug(TAG, "onCameraViewStarted");
	}

	@Override
	public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame frame) {
		return this.lastImageCache = frame.rgba();
	}

	@Override
	public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
		AppLog.debug(TAG, "onActivityResult: " + resultCode);
		switch (resultCode) {
			case RESULT_OK:
				if (requestCode == albumRequestCode) {
					AppLog.debug(TAG, "onActivityResult: " + data);
					if (data != null) {
						final Uri uri = data.getData();
						AppLog.debug(TAG, "onActivityResult: " + uri);
						decodeImageUri(uri);
					}
				} else if (requestCode == manualInputRequestCode) {
					String sn = data.getStringExtra("input");
					queryDeviceNetwork(sn);
				} else {
					AppLog.debug(TAG, "onClick: " + requestCode);
				}
				break;
		}
	}

	private void pickFromAlbum() {
		// A fresh code per pick, so onActivityResult2 can tell the album result from the
		// manual-input result.
		albumRequestCode = nextRequestCode();
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, albumRequestCode);
	}

	/**
	 * Runs on the io scheduler. A first pass reads only the bounds, and a second decode is
	 * downsampled by height over 400. For example, a 4000-pixel-high image gives a sample size of
	 * 10, and a 300-pixel image gives 0, which is raised to 1. A null Uri completes without any
	 * work.
	 */
	public void decodeImageUri(final Uri imageUri) {
		Completable.create(new CompletableOnSubscribe() {
			@Override
			public void subscribe(CompletableEmitter emitter) throws Exception {
				try {
					if (imageUri != null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						InputStream boundsStream = getContentResolver().openInputStream(imageUri);
						BitmapFactory.decodeStream(boundsStream, null, options);
						boundsStream.close();

						float limitOptions = 400f;
						int mSampleSize = (int) (options.outHeight / limitOptions);
						options.inSampleSize = mSampleSize <= 0 ? 1 : mSampleSize; // 计算缩放比
						options.inJustDecodeBounds = false;

						InputStream imageStream = getContentResolver().openInputStream(imageUri);
						Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
						imageStream.close();
						Mat mat = new Mat();
						Utils.bitmapToMat(bitmap, mat);
						String[] result = WxQrcoder.decodeMat(mat.getNativeObjAddr(), WxModelFiles.getModelDir(getApplicationContext()));
						// With no decode result the empty string, not null, is passed on.
						// handleScanResult then plays the feedback and falls through to the
						// "device not exist" toast instead of the "not scanned" one.
						String qrCodeContent = "";
						if (result != null && result.length > 0) {
							qrCodeContent = result[0];
						}
						handleScanResult(qrCodeContent, true);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				emitter.onComplete();
			}
		}).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onComplete() {

			}

			@Override
			public void onError(Throwable e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * @param scanResult    识别结果
	 * @param fromAlbum     结果来自于相册，否则是相机
	 */
	private synchronized void handleScanResult(String scanResult, boolean fromAlbum) {
		AppLog.info(TAG, "accept: " + scanResult);
		if (scanResult == null) {
			if (fromAlbum) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastHelper2.showToast(getString(R.string.the_qr_code_info_was_not_scanned));
					}
				});
			}
			return;
		}

		scanResult = scanResult.trim();

		// 1.扫描登录二维码
		if (scanResult.startsWith("fun@login=")) {
			playScanFeedback();
			stopRecognize();
			// The prefix is removed and the rest is passed as the login code, with the flag false
			// to set it apart from the fun@code path.
			AuthLoginActivity.start(this, scanResult.replace("fun@login=", ""), false);
			finish();
			return;
		}

		// 2.扫描网址重置密码二维码
		if (scanResult.startsWith("fun@resetPassword")) {
			playScanFeedback();
			stopRecognize();
			SkyNvrResetPwdActivity.start(this, scanResult);
			finish();
			return;
		}
		if (scanResult.contains("fun@addTvFirend=")) {
			playScanFeedback();
			stopRecognize();
			int li = scanResult.lastIndexOf("fun@addTvFirend");
			// Codes are handled from the last marker onward, whether or not a prefix precedes it.
			if (li >= 0) {
				String code = scanResult.substring(li);
				AppLog.debug(TAG, " code=" + code);
				String devceId = code.replace("fun@addTvFirend=", "");
				AppLog.debug(TAG, " devceId=" + devceId);
				// The request runs on io and reports on the main thread. Success or failure is
				// shown as a toast, and the screen closes either way.
				requestAddFriend(devceId)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Observer<Response<BaseResponse>>() {

							@Override
							public void onSubscribe(Disposable d) {

							}

							@Override
							public void onNext(Response<BaseResponse> response) {
								String errorMsg = getResources().getString(R.string.add_friend_fail);
								if (response != null && response.body() != null && response.body().isSuccess()) {
									errorMsg = getResources().getString(R.string.add_friend_success);
								}
								ToastHelper2.showToast(errorMsg);
								finish();
							}

							@Override
							public void onError(Throwable e) {
								e.printStackTrace();
								String errorMsg = getResources().getString(R.string.add_friend_fail);
								ToastHelper2.showToast(errorMsg);
								finish();
							}

							@Override
							public void onComplete() {

							}
						});
			}
			return;
		}
		// 3.扫描网址登录二维码
		if (scanResult.contains("fun@code")) {
			playScanFeedback();
			stopRecognize();
			int li = scanResult.lastIndexOf("fun@code");
			if (li > 0) {
				String code = scanResult.substring(li);
				AppLog.debug(TAG, " code=" + code);
				AuthLoginActivity.start(this, code.replace("fun@code=", ""), true);
			}
			finish();
			return;
		}

		Matcher matcher = urlPattern.matcher(scanResult);

		// 4.震动+响铃
		playScanFeedback();

		// 5.绑定单品设备
		if (scanResult.matches("\\w{20,22}")) {
			String deviceName = scanResult;
			stopRecognize();

			// 检查设备是否已添加
			boolean isBound = isDeviceBound(deviceName);
			if (isBound) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastHelper2.showToast(getString(R.string.device_had_bind));
						finish();
					}
				});
			} else {
				queryDeviceNetwork(scanResult);
			}
			return;
		}

		// matches() needs the whole text to fit, so only an exact "pk=X&dn=Y" string is accepted.
		// For example, "pk=a1B&dn=CAM01" gives the device name "CAM01", and only that name is
		// queried.
		if (matcher.matches()) {
			stopRecognize();
			for (int j = 0; j <= matcher.groupCount(); j++) {
				String group = matcher.group(j);
				AppLog.debug(TAG, "accept: " + group);
			}
			String productKey = matcher.group(1);
			String deviceName = matcher.group(2);

			// 检查设备是否已添加
			boolean isBound = isDeviceBound(deviceName);
			if (isBound) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastHelper2.showToast(getString(R.string.device_had_bind));
						finish();
					}
				});
			} else {
				queryDeviceNetwork(deviceName);
			}

		} else if (scanResult.startsWith("THING_SHARE")) {
			stopRecognize();
			handleThingShare(scanResult);
		} else if (scanResult.matches("(\\w{11})@(\\w+?)(:\\d+:\\d+)?")) {
			AppLog.debug(TAG, "handleScanResult: ");
			stopRecognize();
			int atIndex = scanResult.indexOf("@");
			int colonIndex = scanResult.indexOf(":");

			final String productKey = scanResult.substring(0, atIndex);
			final String deviceName = colonIndex > 0? scanResult.substring(atIndex + 1, colonIndex): scanResult.substring(atIndex + 1);

			bindDevice(productKey, deviceName);
		} else {
			AppLog.debug(TAG, "handleScanResult:" + scanResult);
			// Scanning keeps running in this case, so the next readable code is still handled.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastHelper2.showToast(getString(R.string.device_not_exist));
				}
			});
		}
	}


	/**
	 * 检查设备是否已添加到app
	 * @param sn 设备sn
	 */
	private boolean isDeviceBound(String sn) {
		// A null or empty camera list in the app state means nothing is bound.
		List<CameraInfo> cameraInfoList = App.getInstance().getAppState().getCameraList();
		if (cameraInfoList == null ||
				cameraInfoList.isEmpty()) {
			return false;
		}

		for (CameraInfo cameraInfo : cameraInfoList) {
			// A device counts as added only when both the name matches and it is bound to this
			// account as owner (isOwner: owned == 1).
			if (TextUtils.equals(sn, cameraInfo.getDeviceName()) && cameraInfo.isOwner()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 查询4G设备的流量卡余量，余量不足时提示购买流量，否则进入有线绑定。
	 */
	private void queryFourGFlow(final String productKey, final String deviceId, final NetworkConfig networkConfig) {
		loadingView.setVisibility(View.VISIBLE);
		AppLog.info(TAG, "query flow:" + deviceId + ", iccid:");
		RetrofitClients.getMainApi().getCardDetail(deviceId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SimInfoResponse>() {
			@Override
			public void onSubscribe(Disposable d) {
				addDisposable(d);
			}

			@Override
			public void onNext(SimInfoResponse cardInfoResponse) {
				AppLog.info(TAG, "cardInfoResponse:" + cardInfoResponse);
				loadingView.setVisibility(View.GONE);
				if (cardInfoResponse.getCode() == 200 && cardInfoResponse.isSuccess()) {
					SimInfo cardInfo = cardInfoResponse.getData();
					if (cardInfo != null) {
						try {
							AppLog.debug(TAG, "getMealSurplus:" + cardInfo.getSetMealSurplusValue());
							if (cardInfo.getSetMealSurplusValue() <= 0) {
								showBuyFlowDialog(deviceId);
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				openWiredBind(productKey, deviceId, networkConfig.supportsWifi5G());
			}

			@Override
			public void onError(Throwable e) {
				e.printStackTrace();
				AppLog.error(TAG, "query4GFlow:" + e.toString());
				loadingView.setVisibility(View.GONE);
				openWiredBind(productKey, deviceId, networkConfig.supportsWifi5G());
			}

			@Override
			public void onComplete() {
				// The query flag is cleared only here. The onNext and onError paths leave it set,
				// which they can because both hand off to another screen or a dialog.
				queryInProgress = false;
			}

		});
	}

	/**
	 * Guarded by queryInProgress against repeated scans or clicks. The loading view is shown
	 * through runOnUiThread because this is also reached from the scan and io threads.
	 */
	private void queryDeviceNetwork(final String deviceKey) {
		AppLog.info(TAG, "isInQuery:" + queryInProgress);

		// 防止重复点击
		if (queryInProgress) {
			return;
		}

		queryInProgress = true;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.VISIBLE);
			}
		});

		DeviceRx.requestCloudDeviceInfo(deviceKey)
				.observeOn(Schedulers.io())
				.flatMap(new Function<ApiResult<DeviceDetail>, SingleSource<ApiResult<ProductInfo>>>() {
					@Override
					public SingleSource<ApiResult<ProductInfo>> apply(@NonNull ApiResult<DeviceDetail> apiResult) throws Exception {
						// A failed device lookup is turned into a failed ApiResult instead of an
						// error, so the rest of the chain passes it along and onSuccess reports it
						// through onQueryFailed.
						if (!apiResult.isSuccess()) {
							// 1. 查询设备信息失败
							AppLog.error(TAG, "queryDeviceNetworkInfo request skyworthDeviceInfo failed."
									+ " deviceKey: " + deviceKey + ", response: " + apiResult);
							ApiResult<ProductInfo> result = new ApiResult<>();
							usesFourGFlow = false;
							deviceType = apiResult.getData() != null ? apiResult.getData().getDeviceType() : "IPC";
							result.setSuccess(false);
							return Single.just(result);
						}

						deviceInfo = apiResult.getData();
						usesFourGFlow = TextUtils.equals(deviceInfo.getIsFourG(), "1");
						deviceType = deviceInfo != null ? deviceInfo.getDeviceType() : "IPC";

						// The product lookup is keyed by this device's product key. Its result
						// feeds the network-config step below.
						return ProductInfoManager.getInstance().fetchProductInfo(deviceInfo.getProductKey(), deviceKey, true);
					}
				})
				.observeOn(Schedulers.io())
				.flatMap(new Function<ApiResult<ProductInfo>, SingleSource<ApiResult<NetworkConfig>>>() {
					@Override
					public SingleSource<ApiResult<NetworkConfig>> apply(@NonNull ApiResult<ProductInfo> apiResult) throws Exception {
						if (!apiResult.isSuccess()) {
							// 2. 产品信息返回失败
							AppLog.error(TAG, "queryDeviceNetworkInfo retrieve productInfo failed."
									+ " deviceKey: " + deviceKey + ", response: " + apiResult);
							ApiResult<NetworkConfig> result = new ApiResult<>();
							result.setSuccess(false);
							return Single.just(result);
						}

						ProductInfo productInfo = apiResult.getData();
						// The network config comes from the product info. A failed product lookup
						// above skips this step with a failed result.
						return productInfo.retrieveNetworkConfig();
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleObserver<ApiResult<NetworkConfig>>() {
					@Override
					public void onSubscribe(Disposable d) {
						querySubscription = d;
					}

					@Override
					public void onSuccess(@NonNull ApiResult<NetworkConfig> apiResult) {
						// A result that arrives after the screen has paused is dropped, and only
						// the query flag is reset.
						if (!isResumed()) {
							queryInProgress = false;
							return;
						}

						if (!apiResult.isSuccess()) {
							// 3. 网络配置返回失败
							AppLog.error(TAG, "queryDeviceNetworkInfo request NetworkConfig failed."
									+ " deviceKey: " + deviceKey + ", response: " + apiResult);
							onQueryFailed();
							return;
						}

						NetworkConfig networkConfig = apiResult.getData();

						loadingView.setVisibility(View.GONE);
						if (deviceInfo != null) {
							AppLog.info(TAG, "Device status:" + deviceInfo.getStatus());
							if (networkConfig != null && networkConfig.getNetworkCapability() != null) {
								AppLog.info(TAG, "getNetworkCapability:" + Arrays.toString(networkConfig.getNetworkCapability().toArray()));
							}
							String networkType = networkConfig.getDeviceNetworkType();
							final String productKey = deviceInfo.getProductKey();
							final String deviceKey = deviceInfo.getDeviceKey();
							// Cellular devices are checked first and bind directly. After that, an
							// online device or a non-4G device without Wi-Fi goes to wired setup.
							// An offline 4G device goes to the data-card check, and an offline
							// non-4G Wi-Fi device goes to wireless setup.
							if (TextUtils.equals(networkType, "Cellular")) {
								// 蜂窝网络设备直接绑定
								bindDevice(productKey, deviceKey);
							} else if (deviceInfo.getStatus() == 1 ||
									(!usesFourGFlow && !networkConfig.supportsWifi())) {
								// 设备信息中status为在线,视为用户已成功配网, 直接进入wired绑定;
								// 未在线或者是4G设备, 走是否插入流量卡的流程
								openWiredBind(productKey, deviceKey, networkConfig.supportsWifi5G());
							} else if (usesFourGFlow) {
								// 4G 设备先查询流量卡余量
								queryFourGFlow(productKey, deviceKey, networkConfig);
							} else {
								openWirelessBind(productKey, deviceKey, networkConfig.supportsWifi5G());
							}
						}
					}

					@Override
					public void onError(Throwable e) {
						// Shares the failure handling with failed results. A socket timeout adds a
						// second toast about the network.
						e.printStackTrace();
						onQueryFailed();
						if (e instanceof SocketTimeoutException) {
							ToastHelper2.showToast(getString(R.string.request_timeout_please_check_your_network));
						}
					}
				});
	}

	/**
	 * Hands a wireless SetupInfo to the device-init screen and closes this one. The setup way
	 * comes from the cached product info's default config mode. Without cached info it keeps
	 * SetupInfo's default.
	 */
	private void openWirelessBind(String productKey, String deviceKey, boolean is5GWiFi) {
		SetupInfo setupInfo = new SetupInfo();
		setupInfo.setProductKey(productKey);
		setupInfo.setDeviceName(deviceKey);
		setupInfo.setNetworkType("wireless");
		setupInfo.setSupport5G(is5GWiFi);
		ProductInfo productInfo = ProductInfoManager.getInstance().getProductInfo(deviceKey);
		if (productInfo != null) {
			setupInfo.setSetupWay(SetupWay.fromKey(productInfo.getNetworkConfig().getDefaultNetworkConfigMode()));
		}
		InitDeviceActivity.start(this, setupInfo);
		finish();
	}

	/**
	 * Same as the wireless path but marked "wired" with no setup way. It closes this screen.
	 */
	private void openWiredBind(String productKey, String deviceKey, boolean is5GWiFi) {
		SetupInfo setupInfo = new SetupInfo();
		setupInfo.setProductKey(productKey);
		setupInfo.setDeviceName(deviceKey);
		setupInfo.setNetworkType("wired");
		setupInfo.setSupport5G(is5GWiFi);
		WiredDeviceBindActivity.start(this, setupInfo);
		finish();
	}

	/**
	 * Picks "device not exist" when a mobile or Wi-Fi network is up, and "not connected"
	 * otherwise. It then resumes scanning and frees the query guard so the next code can be
	 * queried.
	 */
	private void onQueryFailed() {
		loadingView.setVisibility(View.GONE);

		int tipResId = isNetworkConnected() ? R.string.device_not_exist : R.string.not_connect_network;
		String tip = getString(tipResId);
		ToastHelper2.showToast(tip);

		startRecognize();
		queryInProgress = false;
	}

	/**
	 * Checks only the mobile and Wi-Fi network types. Any other transport counts as not connected.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) {
			return true;
		}
		if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Cold Observable that runs the call synchronously inside subscribe, so the caller's
	 * subscribeOn picks the thread. It emits a single response. An exception thrown by execute is
	 * passed on to onError by Observable.create.
	 */
	public Observable<Response<BaseResponse>> requestAddFriend(final String deviceId) {
		return Observable.create(new ObservableOnSubscribe<Response<BaseResponse>>() {
			@Override
			public void subscribe(ObservableEmitter<Response<BaseResponse>> emitter) throws Exception {
				if (TextUtils.isEmpty(deviceId)) {
					emitter.onError(null);
					return;
				}
				emitter.onNext(RetrofitClients.getVideoCallApi().addFriend(deviceId).execute());
			}
		});
	}

	/**
	 * Sends the whole scanned text as the share key. Callbacks run on the UI thread. A 200 reply
	 * shows the returned data as a toast, and any reply or failure closes the screen. A timeout
	 * does nothing, and a reply that arrives after the screen has stopped is ignored.
	 */
	private void handleThingShare(String messageStr) {
		RequestSender requestSender;

		ScanShareQrCodeRequest request;

		requestSender = new RequestSender<>();
		request = new ScanShareQrCodeRequest();
		request.setQrKey(messageStr);

		requestSender.setRequestInfo(request)
				.send(new RequestCallback<ScanShareQrCodeRequest, Map>() {

					@Override
					public void onTimeout(ApiRequest<ScanShareQrCodeRequest> request) {

					}

					@Override
					public boolean runOnUiThread() {
						return true;
					}

					@Override
					public void onFailure(ApiRequest<ScanShareQrCodeRequest> request, Exception error) {
						finish();
					}

					@Override
					public void onResponse(ApiRequest<ScanShareQrCodeRequest> request, IoTResult<Map> result) {
						AppLog.debug(TAG, "onResponse: ");
						if (!isStarted()) {
							return;
						}
						int code = result.getCode();

						if (code == 200) {
							AppLog.debug(TAG, "onResponse data = " + result.getData());
							ToastHelper2.showToast(result.getData().toString());
						}
						finish();
					}

					@Override
					public Class<Map> getDataType() {
						return Map.class;
					}
				});

	}

	/**
	 * Safe to call repeatedly. OpenCV init and view enabling run every time, but a new timer is
	 * created only when none is active. Ticks are delivered on Schedulers.single(), so decoding
	 * never overlaps.
	 */
	private void startRecognize() {
		AppLog.debug(TAG, "startRecognize");
		if (!OpenCVLoader.initDebug()) {
			OpenCVLoader.initAsync("3.4.0", this,
					openCvCallback);
		} else {
			// When initDebug() is true, the callback runs at once with status 0, taking the same
			// branch as the asynchronous start.
			openCvCallback.onManagerConnected(0);
		}

		if (scanSubscription == null || scanSubscription.isDisposed()) {

			scanSubscription = Observable.interval(500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
					.observeOn(Schedulers.single()).subscribe(new Consumer<Long>() {
						@Override
						public void accept(Long aLong) throws Exception {
							if (lastImageCache == null) {
								AppLog.error(TAG, "handle image,but lastImageCache is null.");
								return;
							}
							// Ticks after stopRecognize or onPause has disabled the view are
							// skipped.
							if (!cameraView.isEnabled()) {
								AppLog.error(TAG, "handle image,but cameraView is not enabled.");
								return;
							}

							if (cameraView.getScreenMat() == null) {
								AppLog.error(TAG, "handle image,but screenMat is null.");
								return;
							}

							Mat rgba = cameraView.getScreenMat();
							Mat cropMat = cropToFrame(rgba);
							String[] scanQrCodeResult = WxQrcoder.decodeMat(cropMat.getNativeObjAddr(), WxModelFiles.getModelDir(getApplicationContext()));
							Bitmap cacheBitmap = cameraView.getCacheBitmap();
							if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
								// The view's bitmap is copied so the brightness check can recycle
								// its own copy without touching the bitmap the view still draws.
								cacheBitmap = cacheBitmap.copy(Bitmap.Config.ARGB_8888, true);
								checkAtNight(cacheBitmap, NIGHT_THRESHOLD);
								cacheBitmap.recycle();
							}
							if (scanQrCodeResult != null && scanQrCodeResult.length > 0) {
								handleScanResult(scanQrCodeResult[0], false);
							} else {
								AppLog.error(TAG, "handle image, recognize result is empty.");
							}
						}
					});
		}
	}

	/**
	 * Records the navigation bar height once as the baseline. Below API 20 no listener is
	 * installed. The listener fires only for bottom insets at or under the baseline. For example,
	 * with a baseline of 126, an inset of 126 reports open, 0 reports closed, and a larger inset
	 * such as a keyboard is ignored.
	 */
	public static void observeWindowInsets(final Activity activity, final InsetsListener listener) {
		if (activity == null) {
			return;
		}

		final ScreenInsets screenInsets = new ScreenInsets(activity);
		final int lastBottomInset = screenInsets.getInsets().getNavigationBarHeight();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
			return;
		}

		activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
				int bottom = 0;
				boolean open = false;
				if (insets != null) {
					bottom = insets.getSystemWindowInsetBottom();
					open = bottom == lastBottomInset;
				}
				if (listener != null && bottom <= lastBottomInset) {
					listener.onInsetsChanged(open, bottom);
				}
				return insets;
			}
		});

	}

	/**
	 * Maps the scan frame's bounds within the camera view onto the Mat in proportion. For example,
	 * with a 1080-wide view, a frame from 140 to 940 and a 1920-column Mat, the columns kept are
	 * 248 to 1671. Rows are cut the same way on the result, whose row count is unchanged. colRange
	 * and rowRange return views over the same pixel data.
	 */
	private Mat cropToFrame(Mat rgba) {
		if (rgba == null) {
			return null;
		}
		int frameLeft = scanView.getLeft() - cameraView.getLeft();
		int frameRight = scanView.getRight() - cameraView.getLeft();
		int frameTop = scanView.getTop() - cameraView.getTop();
		int frameBottom = scanView.getBottom() - cameraView.getTop();

		// 按扫描框在相机预览中的位置比例裁剪
		int width = (int)(rgba.cols() * (frameLeft / (float)cameraView.getWidth()));
		int width2 = (int)(rgba.cols() * (frameRight / (float)cameraView.getWidth()));
		Mat cropAfter = rgba.colRange(width, width2);
		int top = (int) (cropAfter.rows() * (frameTop / (float)cameraView.getHeight()));
		int bottom = (int) (cropAfter.rows() * (frameBottom / (float)cameraView.getHeight()));
		cropAfter = cropAfter.rowRange(top, bottom);
		return cropAfter;
	}

	/**
	 * Nulls the timer so a later startRecognize builds a new one. The view is disabled on the UI
	 * thread because this is called from the scan and io threads.
	 */
	private void stopRecognize() {
		AppLog.debug(TAG, "stopRecognize");
		if (scanSubscription != null) {
			scanSubscription.dispose();
			scanSubscription = null;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cameraView.disableView();
			}
		});

	}

	/**
	 * 判断图像是否在夜晚拍摄的（检测图像基调颜色是否为暗）
	 * @param bitmap 待检测的图像
	 * @param threshold 夜间图像阈值（小于该值，图像为夜间所摄）
	 */
	private void checkAtNight(Bitmap bitmap, int threshold) {
		if (bitmap == null || bitmap.isRecycled()) {
			AppLog.error(TAG, "checkAtNight: invalid bitmap.");
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = width * height;
		int[] pixels = new int[size];
		int dark = 0;
		long simpleSum = 0;

		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int grey = pixels[width * i + j];
				simpleSum += grey;
				if (grey < threshold) {
					dark++;
				}
			}
		}

		int average = (int) (simpleSum / size);

		toggleTorchVisible(average < threshold && dark > (size * 0.3));
	}

	/**
	 * Runs on the UI thread. Showing always applies, while hiding is skipped while the torch is
	 * on, so the user can still switch it off.
	 */
	private void toggleTorchVisible(final boolean show) {
		AppLog.info(TAG, "toggleTorchVisible: show:" + show);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (show) {
					lampView.setVisibility(View.VISIBLE);
					flashlightHint.setVisibility(View.VISIBLE);
				} else {
					if (torchOn) {	// 如果开灯，则不隐藏界面元素
						return;
					}
					lampView.setVisibility(View.INVISIBLE);
					flashlightHint.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 绑定单品设备
	 */

	public void bindDevice(String pk, String dn) {
		if (bindInProgress) {
			return;
		}

		bindInProgress = true;

		RequestSender requestSender = new RequestSender<>();
		TimeWindowBindRequest request = new TimeWindowBindRequest();
		request.setDeviceName(dn);
		request.setProductKey(pk);
		requestSender.setRequestInfo(request)
				.send(new RequestCallback<TimeWindowBindRequest, String>() {
					@Override
					public void onTimeout(ApiRequest<TimeWindowBindRequest> request) {
						bindInProgress = false;
						queryInProgress = false;
						ToastHelper2.showToast(getString(R.string.request_timeout_please_check_your_network));
					}

					@Override
					public boolean runOnUiThread() {
						return true;
					}

					@Override
					public void onFailure(ApiRequest<TimeWindowBindRequest> request, Exception error) {
						bindInProgress = false;
						queryInProgress = false;
						if (isResumed()) {
							startRecognize();
							ToastHelper2.showToast(getString(R.string.request_timeout_please_check_your_network));
						}
					}

					@Override
					public void onResponse(ApiRequest<TimeWindowBindRequest> request, IoTResult<String> result) {
						if (!isResumed()) {
							bindInProgress = false;
							queryInProgress = false;
							return;
						}
						int code = result.getCode();
						AppLog.warn(TAG, "onResponse: " + code);

						String data = result.getData();
						AppLog.warn(TAG, "onResponse: " + result.getLocalizedMsg());
						AppLog.warn(TAG, "onResponse: " + data);
						if (code == 200) {
							finish();
						} else {
							startRecognize();
							queryInProgress = false;
							bindInProgress = false;
							ToastHelper2.showToast(getString(R.string.bind_failed_template, code));
						}
					}

					@Override
					public Class<String> getDataType() {
						return String.class;
					}
				});
	}

	@Override
	protected void initViews2() {
		cameraView = (JavaCameraView) findViewById(R.id.view_camera);
		cameraView.setCameraPermissionGranted();
		cameraView.setCvCameraViewListener(this);
		scanView = (ScanQRCodeView) findViewById(R.id.view_blank);
		lampView = findViewById(R.id.layout_open_lamplight);
		lampView.setOnClickListener(this);
		albumView = findViewById(R.id.layout_open_phone_album);
		albumView.setOnClickListener(this);
		flashlightHint = findViewById(R.id.view_flashlight_hint);
		manualInputView = findViewById(R.id.view_manual_input);
		manualInputView.setOnClickListener(this);
		loadingView = findViewById(R.id.view_loading);
		manualAddView = findViewById(R.id.view_manual_add);
		manualAddView.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_camera_qrcode);

		setupStatusBar();
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		int dimensionPixelSize = getResources().getDimensionPixelSize(resourceId);
		View ivCancel = findViewById(R.id.view_status_bar);
		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivCancel.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new ConstraintLayout.LayoutParams(0, dimensionPixelSize);
		} else {
			layoutParams.height = dimensionPixelSize;
		}
		ivCancel.setLayoutParams(layoutParams);

		// 匹配二维码是否符合 <ProductKey>、<DeviceName> 组合
		urlPattern = Pattern.compile("pk=(\\w+?)&dn=(\\w+?)$");
		SoundPlayer.getInstance().preloadAllSounds(this);
	}

	/**
	 * Callback used by observeWindowInsets, which reports only bottom insets at or below the
	 * baseline navigation bar height.
	 */
	private interface InsetsListener {

		/**
		 * 插图状态的改变
		 * @param open          底部插图是否等于虚拟导航栏高度
		 * @param bottomInset   底部插图高度
		 */
		void onInsetsChanged(boolean open, int bottomInset);
	}


	/**
	 * Offers to buy data for a 4G device with no allowance left. Giving up resumes scanning.
	 * Buying opens the cloud market with the device type recorded by the last query and this
	 * device id.
	 */
	public void showBuyFlowDialog(final String deviceId) {
		CenterDialog centerDialog = new CenterDialog();
		String hintStr = getString(R.string.buy_flow_dialog_content);
		centerDialog.setTitle(getString(R.string.reminder))
				.setHintText(hintStr)
				.setLeftText(getString(R.string.give_up), false)
				.setRightText(getString(R.string.buy_flow), false)
				.setListener(new CenterDialog.ButtonListener() {

					@Override
					public void onLeftClick(CenterDialog dialog) {
						dialog.dismiss();
						startRecognize();
					}

					@Override
					public void onRightClick(CenterDialog dialog) {
						dialog.dismiss();
						CloudMarketActivity.startQuery(ScanCamera2QRCodeActivity.this, deviceType, deviceId);
					}
				});
		FragmentUtils.showFragment(getSupportFragmentManager(), centerDialog, "buy_flow_fragment");
	}

}
