/*
 * Shows a muted live preview of an ONVIF camera and lets the user change that camera's picture.
 * Four seek bars drive the standard ONVIF imaging settings, and four mirror options drive a flip
 * value sent through vendor system-data commands. Loading starts with the video source token. Only
 * once it is non-empty are the option ranges, the current imaging settings and the private image
 * settings fetched, side by side. Each device call runs on an RxJava io thread, delivers to the
 * main thread and adds its Disposable to the inherited disposables set. Edits change the screen
 * first and are put back when the device rejects them.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.config.BaseResponse;
import com.zennetra.picamera.bean.config.ImageSettings;
import com.zennetra.picamera.camera.PlayerEventListener;
import com.zennetra.picamera.camera.view.CameraConnectingView;
import com.zennetra.picamera.onvif.VideoPlayerHelper;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.image.ImagingOptions;
import com.zennetra.picamera.onvif.bean.image.ImagingSettings;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.IjkPlayerView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Serves as the click listener for every row and the title, and as the prepared, first-frame,
 * state and event listener of the player built in createPlayer, so all those callbacks land on
 * this one instance.
 */
public class OnvifSettingImageActivity extends OnvifBaseActivity implements View.OnClickListener,
		OnPreparedListener, OnRenderedFirstFrameListener,
		OnPlayerStateChangedListener, PlayerEventListener {
	private static final String TAG = OnvifSettingImageActivity.class.getSimpleName();

	private CommonTitleView titleView;
	private SeekBarSettingItemView brightnessView;
	private SeekBarSettingItemView contrastView;
	private SeekBarSettingItemView saturationView;
	private SeekBarSettingItemView sharpnessView;

	private CheckSettingItemView2 mirrorNormalView;
	private CheckSettingItemView2 mirrorVerticalView;
	private CheckSettingItemView2 mirrorHorizontalView;
	private CheckSettingItemView2 mirrorDiagonalView;
	private CheckSettingItemView2 autoLightView;
	private CheckSettingItemView2 whiteLightView;
	private CheckSettingItemView2 filamentLightView;
	private CheckSettingItemView2 naturalLightView;
	private CheckSettingItemView2 warmLightView;

	private View useDefaultView;
	private View syncAllChannelView;

	private CameraConnectingView connectingView = null;
	private VideoPlayerHelper onvifPlayer = null;
	private IjkPlayerView playerView = null;

	private LoadingView loadingView;

	/**
	 * Token that scopes the ONVIF imaging calls. requestVideoSourceToken queries the device only
	 * while this is empty, so after one success it is reused.
	 */
	private String videoSourceToken;
	/**
	 * Private settings last read from the device. Its flip changes only after a write succeeds, so
	 * between writes it matches what the device reported.
	 */
	private ImageSettings imagePrivateSettings;
	/**
	 * Standard imaging settings from the device, also used as the body of every imaging write.
	 * setImageProgress edits it in place before the write and puts back only the edited field if
	 * the write fails. setUseDefault copies the defaults in only after a success.
	 */
	private ImagingSettings imagingSettings;
	/**
	 * Tells the shared SeekBarListener and setImageProgress which of the four imaging fields a bar
	 * edits.
	 */
	private enum ImageAttribute {
		brightness,contrast,saturation,sharpness,
	}

	/**
	 * The device goes into TimedObjectCache, and the intent carries only the value put() returns,
	 * under "extra_data_key", not the device object itself.
	 */
	public static void launch(Context context, OnvifDevice onvifDevice) {
		Intent intent = new Intent(context,OnvifSettingImageActivity.class);
		intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(onvifDevice));
		context.startActivity(intent);
	}

	@Override
	protected void initViews2() {
		findViews();
		bindListeners();
	}

	public void findViews(){
		titleView = findViewById(R.id.view_title);
		playerView = findViewById(R.id.view_player);
		connectingView = findViewById(R.id.view_connecting);

		brightnessView = findViewById(R.id.view_brightness);
		contrastView = findViewById(R.id.view_contrast);
		saturationView = findViewById(R.id.view_saturation);
		sharpnessView = findViewById(R.id.view_sharpness);

		mirrorNormalView = findViewById(R.id.view_video_mirror_normal);
		mirrorVerticalView = findViewById(R.id.view_video_mirror_vertical);
		mirrorHorizontalView = findViewById(R.id.view_video_mirror_horizontal);
		mirrorDiagonalView = findViewById(R.id.view_video_mirror_diagonal);

		autoLightView = findViewById(R.id.view_setting_image_auto);
		whiteLightView = findViewById(R.id.view_setting_image_white_light);
		filamentLightView = findViewById(R.id.view_setting_image_filament_light);
		naturalLightView = findViewById(R.id.view_setting_image_natural_light);
		warmLightView = findViewById(R.id.view_setting_image_warm_light);
		useDefaultView = findViewById(R.id.view_use_default_params);
		syncAllChannelView = findViewById(R.id.view_sync_all_channel);
		loadingView = findViewById(R.id.view_loading);
	}

	public void bindListeners(){
		mirrorNormalView.setOnClickListener(this);
		mirrorVerticalView.setOnClickListener(this);
		mirrorHorizontalView.setOnClickListener(this);
		mirrorDiagonalView.setOnClickListener(this);
		autoLightView.setOnClickListener(this);
		whiteLightView.setOnClickListener(this);
		filamentLightView.setOnClickListener(this);
		naturalLightView.setOnClickListener(this);
		warmLightView.setOnClickListener(this);
		titleView.setOnClickListener(this);
		useDefaultView.setOnClickListener(this);
		syncAllChannelView.setOnClickListener(this);
		// One SeekBarListener class serves all four bars; each instance is fixed to the attribute
		// its bar controls.
		brightnessView.setOnSeekBarChangeListener(new SeekBarListener(ImageAttribute.brightness));
		contrastView.setOnSeekBarChangeListener(new SeekBarListener(ImageAttribute.contrast));
		saturationView.setOnSeekBarChangeListener(new SeekBarListener(ImageAttribute.saturation));
		sharpnessView.setOnSeekBarChangeListener(new SeekBarListener(ImageAttribute.sharpness));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onvif_setting_image);
		onPrepare();
	}

	@Override
	protected void onPrepare() {
		super.onPrepare();
		requestVideoSourceToken();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (onvifPlayer != null) {
			onvifPlayer.releasePlayer();
			onvifPlayer = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (onvifPlayer != null) {
			onvifPlayer.releasePlayer();
		}
		createPlayer();
		startPlayer();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (onvifPlayer != null) {
			stopPlayer();
		}
	}

	/**
	 * First link of the loading chain. The three settings requests run only from this method's
	 * onComplete, and only when a token was found.
	 */
	private void requestVideoSourceToken() {
		AppLog.error(TAG, "requestOnvifVideoSourceToken");
		loadingView.setVisibility(View.VISIBLE);

		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> emitter) throws Exception {
				// The field is written on the io thread and read in onComplete on the main thread
				// after observeOn hands over.
				if (TextUtils.isEmpty(videoSourceToken)) {
					videoSourceToken =  OnvifUtils.getVideoSourceToken(onvifDevice);
				}
				AppLog.error(TAG,"videoSourceToken is:" + videoSourceToken);
				// RxJava 2 rejects a null onNext value, so a missing token is sent as "".
				// onComplete decides by reading the field, not this item.
				emitter.onNext(TextUtils.isEmpty(videoSourceToken)? "" : videoSourceToken);
				emitter.onComplete();
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<String>() {
					@Override
					public void onSubscribe(Disposable d) {
						if (null != d) {
							disposables.add(d);
						}
					}

					@Override
					public void onNext(String result) {

					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						loadingView.setVisibility(View.GONE);
						ToastHelper2.showToast(getString(R.string.setting_failed));
					}

					@Override
					public void onComplete() {
						loadingView.setVisibility(View.GONE);
						// The three requests run independently. Each shows loadingView when it
						// starts and hides it when it ends.
						if (!TextUtils.isEmpty(videoSourceToken)) {
							requestPublicImageOptions();
							requestPublicImageSettingInfo();
							requestPrivateImageSettingInfo();
						} else {
							ToastHelper2.showToast(getString(R.string.setting_failed));
						}
					}
				});
	}

	/**
	 * Reads the device's allowed range for each imaging value and applies it as the matching seek
	 * bar's min and max.
	 */
	private void requestPublicImageOptions() {
		AppLog.error(TAG, "requestPublicImageOptions");
		loadingView.setVisibility(View.VISIBLE);

		Observable.create(new ObservableOnSubscribe<ImagingOptions>() {
			@Override
			public void subscribe(ObservableEmitter<ImagingOptions> emitter) throws Exception {
				ImagingOptions imageOptions = OnvifUtils.getImageOptions(onvifDevice, videoSourceToken);
				// A null result completes with no item, so options stays null and onComplete
				// returns early.
				if (null == imageOptions) {
					AppLog.warn(TAG, "imageOptions is null, onComplete");
				} else {
					emitter.onNext(imageOptions);
				}
				emitter.onComplete();
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<ImagingOptions>() {
					// Holds the single item, because the bars are set up in onComplete rather than
					// in onNext.
					ImagingOptions options;
					@Override
					public void onSubscribe(Disposable d) {
						if (null != d) {
							disposables.add(d);
						}
					}

					@Override
					public void onNext(ImagingOptions result) {
						this.options = result;
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}

					@Override
					public void onComplete() {
						loadingView.setVisibility(View.GONE);
						if (null == options) {
							AppLog.warn(TAG, "imageOptions is null, return");
							return;
						}
						if (!options.isSuccess()) {
							AppLog.warn(TAG, "imageOptions request failure, return");
							return;
						}
						AppLog.error(TAG, "requestPublicImageOptions success.");

						// The float ranges are truncated to int, so a device max of 100.0 gives
						// 100 and 99.9 gives 99. These max values are also the ceilings that
						// setImageProgress clamps to.
						brightnessView.setMax((int) options.getBrightnessMax());
						contrastView.setMax((int) options.getContrastMax());
						saturationView.setMax((int) options.getColorSaturationMax());
						sharpnessView.setMax((int) options.getSharpnessMax());

						brightnessView.setMin((int) options.getBrightnessMin());
						contrastView.setMin((int) options.getContrastMin());
						saturationView.setMin((int) options.getColorSaturationMin());
						sharpnessView.setMin((int) options.getSharpnessMin());

					}
				});
	}

	/**
	 * Loads the current standard imaging values into imagingSettings and the four bars. Any
	 * failure disables the bars and sets them to 0.
	 */
	private void requestPublicImageSettingInfo() {
		AppLog.error(TAG, "requestPublicImageSettingInfo");
		loadingView.setVisibility(View.VISIBLE);

		Observable.create(new ObservableOnSubscribe<ImagingSettings>() {
			@Override
			public void subscribe(ObservableEmitter<ImagingSettings> emitter) throws Exception {
				ImagingSettings settings = OnvifUtils.getImagingSettings(onvifDevice, videoSourceToken);
				if (null == settings) {
					AppLog.warn(TAG, "imagingSettings is null, onComplete");
				} else {
					emitter.onNext(settings);
				}
				emitter.onComplete();
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<ImagingSettings>() {
					@Override
					public void onSubscribe(Disposable d) {
						if (null != d) {
							disposables.add(d);
						}
					}

					@Override
					public void onNext(ImagingSettings result) {
						imagingSettings = result;
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						setPublicControlsEnabled(false);
					}

					@Override
					public void onComplete() {
						loadingView.setVisibility(View.GONE);
						// Null here covers both a null device reply and a completion that came
						// without any onNext.
						if (null == imagingSettings) {
							AppLog.warn(TAG, "imagePublicSettings is null, return");
							setPublicControlsEnabled(false);
							return;
						}
						if (!imagingSettings.isSuccess()) {
							AppLog.warn(TAG, "imagePublicSettings request failure, return");
							setPublicControlsEnabled(false);
							return;
						}
						AppLog.error(TAG, "requestPublicImageSettingInfo success.");

						// The bars are enabled before their progress is drawn, and
						// refreshImagingUi then casts each float value to int.
						setPublicControlsEnabled(true);
						refreshImagingUi(imagingSettings);
					}
				});
	}


	/**
	 * Reads the private image settings (flip and the rest) through a vendor command and uses them
	 * to drive the mirror rows.
	 */
	private void requestPrivateImageSettingInfo() {
		loadingView.setVisibility(View.VISIBLE);
		// The command string is built once on the calling thread and captured by the io task.
		final String command = CommandBuilder.build("SK_SETTING_GET_IMAGE").toString();
		Observable.create(new ObservableOnSubscribe<ImageSettings>() {
			@Override
			public void subscribe(ObservableEmitter<ImageSettings> emitter) throws Exception {
				String response = OnvifUtils.callSkySystemData(onvifDevice, command);
				Gson gson = new Gson();
				// Gson returns null for null or empty input, which leads to the empty completion
				// below. Malformed JSON throws and reaches onError, which disables the private
				// rows.
				ImageSettings imageSettings = gson.fromJson(response, ImageSettings.class);
				if (null == imageSettings) {
					AppLog.warn(TAG, "response is null, onComplete");
				} else {
					emitter.onNext(imageSettings);
				}
				emitter.onComplete();
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<ImageSettings>() {
					@Override
					public void onSubscribe(Disposable d) {
						if (null != d) {
							disposables.add(d);
						}
					}

					@Override
					public void onNext(ImageSettings result) {
						imagePrivateSettings = result;
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						setPrivateControlsEnabled(false);
					}

					@Override
					public void onComplete() {
						loadingView.setVisibility(View.GONE);
						if (null == imagePrivateSettings) {
							AppLog.warn(TAG, "imagePrivateSettings is null, return");
							setPrivateControlsEnabled(false);
							return;
						}
						if (!imagePrivateSettings.isSuccess()) {
							AppLog.warn(TAG, "imagePrivateSettings request failure, return");
							setPrivateControlsEnabled(false);
							return;
						}
						AppLog.error(TAG, "requestSkyPrimateImageSettingInfo success.");

						setPrivateControlsEnabled(true);
						refreshAllFlipStatus(imagePrivateSettings);
					}
				});
	}

	/**
	 * Writes one flip value to the device: 0 normal, 1 diagonal, 2 horizontal, 3 vertical. The
	 * caller has already selected the row, so this only has to roll back on failure. Nothing
	 * happens until the private settings have loaded once.
	 */
	private void setImageFlip(final int flip) {
		AppLog.debug(TAG, "setImageFlip:" + flip);

		if (null == imagePrivateSettings) {
			AppLog.warn(TAG, "object imagePrivateSettings is null");
			return;
		}
		// Captured before the request so restoreFlip can fall back to the value the screen held
		// when the user clicked.
		final int currentFlip = imagePrivateSettings.getFlip();
		loadingView.setVisibility(View.VISIBLE);
		Observable.create(new ObservableOnSubscribe<BaseResponse>() {
			@Override
			public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {
				// The settings are read again right before writing, so the SET command carries the
				// device's current values for every field except the flip.
				String cmd = CommandBuilder.build("SK_SETTING_GET_IMAGE").toString();
				String result = OnvifUtils.callSkySystemData(onvifDevice, cmd);
				Gson gson = new Gson();
				// The fresh read stays local to the io thread; the field is only updated on the
				// main thread once the write succeeds.
				ImageSettings latest = gson.fromJson(result, ImageSettings.class);
				if (null == latest) {
					AppLog.warn(TAG, "setImageFlip GetImageResponse is null, onComplete");
					emitter.onComplete();
					return;
				}

				latest.setFlip(flip);
				latest.setDefaultValue(0);
				cmd = CommandBuilder.build("SK_SETTING_SET_IMAGE", latest);
				result = OnvifUtils.callSkySystemData(onvifDevice, cmd);
				BaseResponse response = gson.fromJson(result, BaseResponse.class);
				if (null == response) {
					AppLog.warn(TAG, "setImageFlip response is null, onComplete");
				} else {
					emitter.onNext(response);
				}
				emitter.onComplete();
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<BaseResponse>() {
					private BaseResponse response;
					@Override
					public void onSubscribe(Disposable d) {
						if (null != d) {
							disposables.add(d);
						}
					}

					@Override
					public void onNext(BaseResponse result) {
						this.response = result;
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						ToastHelper2.showToast(getString(R.string.setting_failed));
						restoreFlip();
						loadingView.setVisibility(View.GONE);
					}

					@Override
					public void onComplete() {
						loadingView.setVisibility(View.GONE);
						// Only a parsed, successful response moves the cached flip to the new
						// value.
						if (null != response && response.isSuccess()) {
							imagePrivateSettings.setFlip(flip);
							return;
						}
						// Reached when either reply parsed to null or the device reported failure.
						// The screen goes back to the flip held when the user clicked.
						restoreFlip();
					}

					private void restoreFlip() {
						// the settings object is checked before the flip is put back
						if (null != imagePrivateSettings) {
							imagePrivateSettings.setFlip(currentFlip);
						}
						// Same value-to-row mapping as refreshFlipStatus. A value outside 0..3
						// selects no row.
						if (currentFlip == 0) {
							mirrorNormalView.setSelected(true);
						} else if (currentFlip == 1) {
							mirrorDiagonalView.setSelected(true);
						} else if (currentFlip == 2) {
							mirrorHorizontalView.setSelected(true);
						} else if (currentFlip ==3) {
							mirrorVerticalView.setSelected(true);
						}
					}

				});
	}

	/**
	 * Writes one changed imaging value. progress is the bar's new position and oldProgress is the
	 * model value before the drag, kept so a failed write can put both the model and the bar back.
	 */
	private void setImageProgress(final ImageAttribute attribute,
								  final float progress,
								  final float oldProgress) {
		AppLog.debug(TAG, "setImageProgress:" + progress + " oldProgress:" + oldProgress
				+" seekbar type:" + attribute) ;

		if (null == imagingSettings) {
			AppLog.warn(TAG, "object imagePublicSettings is null");
			return;
		}

		if (attribute == ImageAttribute.brightness) {
			imagingSettings.setBrightness(progress);
		} else if (attribute == ImageAttribute.contrast) {
			imagingSettings.setContrast(progress);
		} else if (attribute == ImageAttribute.saturation) {
			imagingSettings.setColorSaturation(progress);
		} else if (attribute == ImageAttribute.sharpness) {
			imagingSettings.setSharpness(progress);
		}

		// All four values, not just the edited one, are capped at their bar's max before the
		// write. For example, with a brightness max of 100 from the options, a stored 125 is sent
		// as 100. No lower bound is applied.
		imagingSettings.setBrightness(Math.min(imagingSettings.getBrightness(), brightnessView.getMax()));
		imagingSettings.setContrast(Math.min(imagingSettings.getContrast(), contrastView.getMax()));
		imagingSettings.setColorSaturation(Math.min(imagingSettings.getColorSaturation(), saturationView.getMax()));
		imagingSettings.setSharpness(Math.min(imagingSettings.getSharpness(), sharpnessView.getMax()));

		loadingView.setVisibility(View.VISIBLE);
		Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
					// The whole settings object is sent in one call, so every field goes to the
					// device each time.
					emitter.onNext(OnvifUtils.setImagingSettings(onvifDevice,
							videoSourceToken, imagingSettings));
			emitter.onComplete();
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Boolean>() {

					@Override
					public void onSubscribe(Disposable d) {
						if (null != d) {
							disposables.add(d);
						}
					}

					@Override
					public void onNext(Boolean result) {
						// A false result means the device refused. Only the edited attribute is
						// restored, both in the model and on its bar.
						if (!result) {
							restoreProgress();
							ToastHelper2.showToast(getString(R.string.setting_failed));
						}
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						restoreProgress();
						ToastHelper2.showToast(getString(R.string.setting_failed));
						loadingView.setVisibility(View.GONE);
					}

					@Override
					public void onComplete() {
						loadingView.setVisibility(View.GONE);
					}

					// Setting the bar's progress does not write again, because SeekBarListener
					// acts only when a touch drag ends.
					private void restoreProgress() {
						if (attribute == ImageAttribute.brightness) {
							imagingSettings.setBrightness(oldProgress);
							brightnessView.setProgress((int)oldProgress);
						} else if (attribute == ImageAttribute.contrast) {
							imagingSettings.setContrast(oldProgress);
							contrastView.setProgress((int)oldProgress);
						} else if (attribute == ImageAttribute.saturation) {
							imagingSettings.setColorSaturation(oldProgress);
							saturationView.setProgress((int)oldProgress);
						} else if (attribute == ImageAttribute.sharpness) {
							imagingSettings.setSharpness(oldProgress);
							sharpnessView.setProgress((int)oldProgress);
						}
					}
				});

	}

	/**
	 * Disabling also sets the bars to 0, so stale values are not shown for a group that failed to
	 * load.
	 */
	private void setPublicControlsEnabled(boolean isEnabled) {
		brightnessView.setEnabled(isEnabled);
		contrastView.setEnabled(isEnabled);
		saturationView.setEnabled(isEnabled);
		sharpnessView.setEnabled(isEnabled);
		if (!isEnabled) {
			brightnessView.setProgress(0);
			contrastView.setProgress(0);
			saturationView.setProgress(0);
			sharpnessView.setProgress(0);
		}
		// "Use defaults" stays usable while either group works. The normal-mirror row stands for
		// the private group here, and the brightness bar stands for the public group in
		// setPrivateControlsEnabled.
		useDefaultView.setEnabled(mirrorNormalView.isEnabled() || isEnabled);
	}

	private void setPrivateControlsEnabled(boolean isEnabled) {
		mirrorNormalView.setEnabled(isEnabled);
		mirrorHorizontalView.setEnabled(isEnabled);
		mirrorVerticalView.setEnabled(isEnabled);
		mirrorDiagonalView.setEnabled(isEnabled);
		autoLightView.setEnabled(isEnabled);
		whiteLightView.setEnabled(isEnabled);
		filamentLightView.setEnabled(isEnabled);
		naturalLightView.setEnabled(isEnabled);
		warmLightView.setEnabled(isEnabled);
		useDefaultView.setEnabled(brightnessView.isEnabled() || isEnabled);
	}

	/**
	 * Sends 125 for brightness, contrast, saturation and sharpness through a fresh settings
	 * object, so the cached imagingSettings keeps its old values unless the write succeeds. It
	 * requires the public settings to be loaded.
	 */
	private void setUseDefault() {
		AppLog.debug(TAG, "setUseDefault");
		if (null == imagingSettings) {
			AppLog.warn(TAG, "object imagePublicSettings is null");
			return;
		}

		final ImagingSettings defaults = new ImagingSettings();
		defaults.setColorSaturation(125f);
		defaults.setBrightness(125f);
		defaults.setContrast(125f);
		defaults.setSharpness(125f);
		loadingView.setVisibility(View.VISIBLE);

		Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
					emitter.onNext(OnvifUtils.setImagingSettings(onvifDevice,
							videoSourceToken, defaults));
			emitter.onComplete();
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Boolean>() {

					@Override
					public void onSubscribe(Disposable d) {
						if (null != d) {
							disposables.add(d);
						}
					}

					@Override
					public void onNext(Boolean result) {
						if (result) {
							imagingSettings.setSharpness(defaults.getSharpness());
							imagingSettings.setBrightness(defaults.getBrightness());
							imagingSettings.setContrast(defaults.getContrast());
							imagingSettings.setColorSaturation(defaults.getColorSaturation());
							brightnessView.setProgress((int)imagingSettings.getBrightness());
							saturationView.setProgress((int)imagingSettings.getColorSaturation());
							contrastView.setProgress((int)imagingSettings.getContrast());
							sharpnessView.setProgress((int)imagingSettings.getSharpness());
						} else {
							// On failure the bars are redrawn from the unchanged model, which
							// undoes nothing in the model because the model was never touched.
							restoreProgress();
							ToastHelper2.showToast(getString(R.string.setting_failed));
						}
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						restoreProgress();
						ToastHelper2.showToast(getString(R.string.setting_failed));
						loadingView.setVisibility(View.GONE);
					}

					@Override
					public void onComplete() {
						loadingView.setVisibility(View.GONE);
					}

					private void restoreProgress() {
						brightnessView.setProgress((int)imagingSettings.getBrightness());
						saturationView.setProgress((int)imagingSettings.getColorSaturation());
						contrastView.setProgress((int)imagingSettings.getContrast());
						sharpnessView.setProgress((int)imagingSettings.getSharpness());
					}
				});

		// The flip reset to 0 starts right away, beside the imaging write, and does not wait for
		// that write's result.
		setImageFlip(0);
	}

	@Override
	public void onClick(View v) {
		// Mirror rows are selected before the device is asked, and setImageFlip's rollback selects
		// the previous row if the write fails. The row-to-value mapping is not in screen order:
		// vertical is 3, horizontal 2 and diagonal 1.
		switch (v.getId()) {
			case R.id.view_title:
				onBackPressed();
				break;
			case R.id.view_video_mirror_normal:
				mirrorNormalView.setSelected(true);
				setImageFlip(0);
				break;
			case R.id.view_video_mirror_vertical:
				mirrorVerticalView.setSelected(true);
				setImageFlip(3);
				break;
			case R.id.view_video_mirror_horizontal:
				mirrorHorizontalView.setSelected(true);
				setImageFlip(2);
				break;
			case R.id.view_video_mirror_diagonal:
				mirrorDiagonalView.setSelected(true);
				setImageFlip(1);
				break;
			case R.id.view_setting_image_auto:
				break;
			case R.id.view_setting_image_white_light:
				break;
			case R.id.view_setting_image_filament_light:
				break;
			case R.id.view_setting_image_natural_light:
				break;
			case R.id.view_setting_image_warm_light:
				break;
			case R.id.view_use_default_params:
				setUseDefault();
				break;
			case R.id.view_sync_all_channel:
				break;
			default:
				AppLog.warn(TAG,"onClick: unHandle click event,please check!");
				break;
		}
	}

	private void refreshAllFlipStatus(ImageSettings imageSettings) {
		refreshFlipStatus(imageSettings);
		refreshPrivateStatus(imageSettings);
	}

	private void refreshFlipStatus(ImageSettings imageSettings) {
		// Turns the device's flip code into the selected mirror row, using the same mapping as
		// setImageFlip.
		switch (imageSettings.getFlip()) {
			case 0:
				mirrorNormalView.setSelected(true);
				break;
			case 1:
				mirrorDiagonalView.setSelected(true);
				break;
			case 2:
				mirrorHorizontalView.setSelected(true);
				break;
			case 3:
				mirrorVerticalView.setSelected(true);
				break;
			default:
				AppLog.warn(TAG,"refreshImageFlipStatus: illegal flip value:" + imageSettings.getFlip()
						+ ",please check!");
				break;
		}
	}

	private void refreshPrivateStatus(ImageSettings imageSettings) {

	}

	/**
	 * Casts each float value to int for the bars, so 127.6 is shown as 127.
	 */
	private void refreshImagingUi(ImagingSettings imagingSettings) {
		if (null == imagingSettings) {
			AppLog.error(TAG, "refreshUIStatus: param imagingSettings is null.");
			return;
		}

		brightnessView.setProgress((int)imagingSettings.getBrightness());
		contrastView.setProgress((int)imagingSettings.getContrast());
		saturationView.setProgress((int)imagingSettings.getColorSaturation());
		sharpnessView.setProgress((int)imagingSettings.getSharpness());
	}

	@Override
	public void onPlayError(PlayerException e) {

	}

	public void onPlayerIdle() {

	}

	@Override
	public void onPlayerStateChange(int i) {

	}

	public void onPlayStopped() {

	}

	@Override
	public void onRetryFailed(PlayerException e, long l) {

	}

	@Override
	public void onPrepared() {
		// The preview is always muted once the player is prepared; this screen only needs the
		// picture.
		onvifPlayer.setMuted(true);
	}

	@Override
	public void onRenderedFirstFrame() {
		// The connecting overlay stays up from startPlayer until the first frame is drawn, then it
		// is paused and hidden.
		connectingView.onPause();
		connectingView.setVisibility(View.GONE);
	}

	/**
	 * Builds a player bound to playerView and the current device and registers this activity for
	 * all four callback kinds; stopPlayer clears the same four.
	 */
	private void createPlayer() {
		onvifPlayer = new VideoPlayerHelper(this, playerView, onvifDevice);
		onvifPlayer.setPreparedListener(this);
		onvifPlayer.setRenderedFirstFrameListener(this);
		onvifPlayer.setPlayerStateListener(this);
		onvifPlayer.setPlayerCallback(this);
	}

	private void startPlayer() {
		// The log line handles a null device; the helper receives whatever device createPlayer was
		// given.
		AppLog.error(TAG, "startPlayer: " + (onvifDevice==null? "null" : onvifDevice.getName() + " address:" +onvifDevice.getAddress()));
		onvifPlayer.startPlayer();
		connectingView.onResume();
		connectingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Clearing the listeners after stopping keeps late player callbacks from reaching this
	 * activity while it is stopped.
	 */
	private void stopPlayer(){
		onvifPlayer.stopPlayback();
		onvifPlayer.setPreparedListener(null);
		onvifPlayer.setRenderedFirstFrameListener(null);
		onvifPlayer.setPlayerStateListener(null);
		onvifPlayer.setPlayerCallback(null);
	}

	/**
	 * Seekbar触发拖动监听器
	 */
	private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
		private ImageAttribute attribute;

		public SeekBarListener(ImageAttribute attribute) {
			this.attribute = attribute;
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		/**
		 * Writes happen only when a drag ends, so one drag sends one request no matter how many
		 * progress steps it passed through.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (null == imagingSettings) {
				AppLog.warn(TAG, "onStopTrackingTouch, object imagePublicSettings is null");
				return;
			}

			// The old value comes from the model, not the bar, because the bar already shows the
			// new position when the touch ends.
			final float oldProgress;
			if (attribute == ImageAttribute.brightness) {
				oldProgress = imagingSettings.getBrightness();
			} else if (attribute == ImageAttribute.contrast) {
				oldProgress = imagingSettings.getContrast();
			} else if (attribute == ImageAttribute.saturation) {
				oldProgress = imagingSettings.getColorSaturation();
			} else if (attribute == ImageAttribute.sharpness) {
				oldProgress = imagingSettings.getSharpness();
			} else {
				AppLog.warn(TAG, "onStopTrackingTouch: illegal seekBarType:" + attribute);
				return;
			}
			setImageProgress(attribute, seekBar.getProgress(), oldProgress);
		}
	}
}
