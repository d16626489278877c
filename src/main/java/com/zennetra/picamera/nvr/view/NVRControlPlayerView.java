/*
 * Drives one NVR channel's player tile: it inflates the layout, wires the mute, play/stop,
 * resolution, snapshot, local recording, push-to-talk, call-style talk, rocker and orientation
 * controls, and keeps them in step with the inherited player and mode. The constructor creates two
 * one-second timers and then initViews, which finds views in a fixed order and builds the
 * controllers last; the controllers share controllerList so that one flag can be applied to all of
 * them. setCameraInfo swaps the StreamVideoQuality listener and then refreshes the title, offline
 * state, capability flags, privileges and resolution list. Attaching, configuration changes and
 * setWindowType each re-register the controller views with playControlLayout and rebind the
 * speaker callbacks.
 */
package com.zennetra.picamera.nvr.view;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.IdNameItem;
import com.zennetra.picamera.camera.controller.LandscapeRockerController;
import com.zennetra.picamera.camera.controller.PanoramaButtonController;
import com.zennetra.picamera.camera.controller.PlayerControlsController;
import com.zennetra.picamera.camera.controller.PlayerLayoutController;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.camera.view.PlayMobileNetworkView;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.channel.ChannelDownstreamManager;
import com.zennetra.picamera.channel.ThingInfo;
import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.delegate.BaseListener;
import com.zennetra.picamera.nvr.delegate.FullPlayerState;
import com.zennetra.picamera.nvr.delegate.RecordPlayerState;
import com.zennetra.picamera.nvr.delegate.SimplePlayerState;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.IPCPropertyValue;
import com.zennetra.picamera.device.validation.PropertyTypeChecks;
import com.zennetra.picamera.device.validation.ValidationLog;
import com.zennetra.picamera.friend.model.SharedDevice;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.nvr.NvrSpeakerHelper;
import com.zennetra.picamera.nvr.PtzControlDelegate;
import com.zennetra.picamera.nvr.listener.DeviceOwnerCallback;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.thingmodel.TslModel;
import com.zennetra.picamera.thingmodel.TslModelCache;
import com.zennetra.picamera.thingmodel.VideoQualityParser;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.utils.IntervalTimer;
import com.zennetra.picamera.utils.ItemListUtils;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.DialingStateImageView;
import com.zennetra.picamera.view.ImageExView;
import com.zennetra.picamera.view.LandscapeTitleView;
import com.zennetra.picamera.view.SpreadLayout;
import com.zennetra.picamera.view.ToastHelper2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NVRControlPlayerView extends BaseNVRPlayerView implements View.OnClickListener, DeviceOwnerCallback {
	/**
	 * End scale of the two talk buttons when their mode is selected. Zoom-in animates both axes
	 * from 1 to this value, and zoom-out animates them back to 1.
	 */
	private static final float ZOOM_SCALE = 1.7368422f;

	/**
	 * Set only through setSpeaker. The call-timer tick, onSpeakTouch and onPhoneCallClick
	 * dereference it directly, so those paths assume a speaker has already been supplied.
	 */
	private NvrSpeakerHelper speakerSession;

	private FullPlayerState speakPanelController;
	private SimplePlayerState snapPictureController;
	private RecordPlayerState videoRecordController;
	private PlayerControlsController soundMuteController;
	private PlayerLayoutController resolutionController;
	private LandscapeRockerController ptzController;

	private PanoramaButtonController playerStartController;
	private PanoramaButtonController landscapePlayerStartController;

	/**
	 * Filled once in initControllers and never cleared, so every ItemListUtils call below reaches
	 * the same eight controllers.
	 */
	private List<BaseListener> controllerList;

	private CameraInfo cameraInfo;
	/**
	 * Stored by setChannelNumber and read again by applyWindowType. Whenever currentIndex is
	 * greater than totalCount, the whole view is hidden.
	 */
	private int currentIndex;
	private int totalCount;

	private PlayStatusLayout playStatusLayout;
	private LandscapeTitleView titleView;
	private PlayControlLayout playControlLayout;
	private View recordClockLayout;
	private View centerRecordClockLayout;
	private RockerView rockerView;

	private TextView phoneRecordTimeView;
	private TextView centerRecordTimeView;

	private ImageView videoRecordButton;
	private ImageExView speakingPanelOpener;
	private ImageView snapPictureButton;

	private TextView channelNumberView;
	private TextView channelCenterView;
	private ImageView focusBackgroundView;
	private ImageView shadowGroundView;
	private ImageView openFullscreenButton;


	private View speakingPanelLayout;
	private DialingStateImageView speakModeView;
	private DialingStateImageView phoneCallModeView;
	private TextView durationHintView;
	private TextView phoneCallTimerView;
	private TextView networkSpeedView;
	private CameraResolutionView resolutionView;
	private ImageExView playerStartButton;
	private ImageExView landscapePlayerStartButton;
	private ImageExView soundMuteButton;

	private TextView speakHintView;
	private TextView hintPhoneCallView;
	/**
	 * Marks which talk button is in its selected, zoomed state. enterSpeakMode and
	 * enterPhoneCallMode each exit the other mode first, so after either call at most one flag is
	 * true.
	 */
	private boolean phoneCallActive;
	private boolean speakingActive;
	/**
	 * Built once in initZoomAnimators. Each set scales X and Y together over 200 ms so the button
	 * grows or shrinks evenly.
	 */
	private AnimatorSet phoneCallZoomInSet;
	private AnimatorSet phoneCallZoomOutSet;
	private AnimatorSet speakZoomInSet;
	private AnimatorSet speakZoomOutSet;
	private TextView offlineStateView;
	private SpreadLayout rightGuideLayout;

	/**
	 * recordTimer refreshes the recording clocks and phoneCallTimer refreshes the call duration.
	 * Both tick once per second and run until stop is called.
	 */
	private IntervalTimer recordTimer;
	private IntervalTimer phoneCallTimer;

	private NoScrollViewPager.ScrollStateListener scrollAbilityListener;

	/**
	 * stopRecordListener receives every saved file. phoneRecordStopListener is set only by
	 * toggleRecord and receives the file as well when it is present.
	 */
	private PlayerSnapshotListener stopRecordListener;
	private PlayerSnapshotListener phoneRecordStopListener;

	public NVRControlPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		phoneCallActive = false;
		speakingActive = false;
		recordTimer = null;
		phoneCallTimer = null;

		scrollAbilityListener = null;
		stopRecordListener = null;
		phoneRecordStopListener = null;
		controllerList = new ArrayList<>();

		speakPanelController = null;
		snapPictureController = null;
		videoRecordController = null;
		soundMuteController = null;
		resolutionController = null;
		ptzController = null;
		speakerSession = null;
		cameraInfo = null;
		currentIndex = 0;
		totalCount = 0;

		playStatusLayout = null;
		playControlLayout = null;

		rockerView = null;
		recordClockLayout = null;
		phoneRecordTimeView = null;
		centerRecordClockLayout = null;
		centerRecordTimeView = null;

		videoRecordButton = null;
		speakingPanelOpener = null;
		snapPictureButton = null;

		speakingPanelLayout = null;
		speakModeView = null;
		phoneCallModeView = null;
		durationHintView = null;

		phoneCallTimerView = null;
		networkSpeedView = null;
		resolutionView = null;
		playerStartButton = null;
		landscapePlayerStartButton = null;
		soundMuteButton = null;
		channelCenterView = null;
		shadowGroundView = null;

		openFullscreenButton = null;

		// On each tick the label text is read from the player's own recording duration rather than
		// from a count of ticks. That keeps the clock correct when showRecordingUi restarts the
		// timer partway through a recording.
		recordTimer = new IntervalTimer(1000, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {
			@Override
			public void onTick(IntervalTimer intervalTimer, long currentTicks) {
				// The player is inherited and may not exist yet, in which case the tick only logs.
				if (player != null) {
					phoneRecordTimeView.setText(player.getStreamRecordingDurationText());
					centerRecordTimeView.setText(player.getStreamRecordingDurationText());
				} else {
					AppLog.debug(TAG, "player is null");
				}
			}

			@Override
			public void onFinish(IntervalTimer intervalTimer) {

			}
		});

		// Each tick adds one to the speaker's counter and formats the new total as elapsed time,
		// so the label advances one unit per second. The timer is started only in
		// showPhoneCallTimer, which is reached from speaker callbacks or from restoreOnlineState
		// after its null check.
		phoneCallTimer = new IntervalTimer(1000, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {
			@Override
			public void onTick(IntervalTimer intervalTimer, long currentTicks) {
				speakerSession.incrementSentFrames();
				phoneCallTimerView.setText(CommonUtils.formatElapsedTime(speakerSession.getSentFrames()));
			}

			@Override
			public void onFinish(IntervalTimer intervalTimer) {

			}
		});

		// Runs after the fields and timers are set up. It inflates the layout and fills every view
		// field that later methods read.
		initViews(context);
	}

	/**
	 * The animators capture their target views when they are built, so speakModeView and
	 * phoneCallModeView must already be found. initSpeakControls calls this right after its
	 * findViewById calls.
	 */
	private void initZoomAnimators() {
		ObjectAnimator phoneCallScaleXIn = ObjectAnimator.ofFloat(phoneCallModeView, "scaleX", 1.f, ZOOM_SCALE);
		ObjectAnimator phoneCallScaleYIn = ObjectAnimator.ofFloat(phoneCallModeView, "scaleY", 1.f, ZOOM_SCALE);
		phoneCallZoomInSet = new AnimatorSet();
		phoneCallZoomInSet.playTogether(phoneCallScaleXIn, phoneCallScaleYIn);
		phoneCallZoomInSet.setDuration(200);

		ObjectAnimator phoneCallScaleXOut = ObjectAnimator.ofFloat(phoneCallModeView, "scaleX", ZOOM_SCALE, 1.f);
		ObjectAnimator phoneCallScaleYOut = ObjectAnimator.ofFloat(phoneCallModeView, "scaleY", ZOOM_SCALE, 1.f);
		phoneCallZoomOutSet = new AnimatorSet();
		phoneCallZoomOutSet.playTogether(phoneCallScaleXOut, phoneCallScaleYOut);
		phoneCallZoomOutSet.setDuration(200);

		ObjectAnimator speakScaleXIn = ObjectAnimator.ofFloat(speakModeView, "scaleX", 1.f, ZOOM_SCALE);
		ObjectAnimator speakScaleYIn = ObjectAnimator.ofFloat(speakModeView, "scaleY", 1.f, ZOOM_SCALE);
		speakZoomInSet = new AnimatorSet();
		speakZoomInSet.playTogether(speakScaleXIn, speakScaleYIn);
		speakZoomInSet.setDuration(200);

		ObjectAnimator speakScaleXOut = ObjectAnimator.ofFloat(speakModeView, "scaleX", ZOOM_SCALE, 1.f);
		ObjectAnimator speakScaleYOut = ObjectAnimator.ofFloat(speakModeView, "scaleY", ZOOM_SCALE, 1.f);
		speakZoomOutSet = new AnimatorSet();
		speakZoomOutSet.playTogether(speakScaleXOut, speakScaleYOut);
		speakZoomOutSet.setDuration(200);
	}

	/**
	 * Maps the audio level to a background scale between 1.0 and 2.0 through a sine centred at 30.
	 * For example, 30 gives 1.5, 40 gives 1.5 + 0.5·sin(π/2) = 2.0, and 20 gives 1.0. A non-finite
	 * level is replaced by 1.0, which gives about 1.99.
	 */
	private NvrSpeakerHelper.AudioLevelListener backgroundScaleListener = new NvrSpeakerHelper.AudioLevelListener() {
		@Override
		public void onLevel(double rms_db) {
			if (Double.isInfinite(rms_db) || Double.isNaN(rms_db)) {
				rms_db = 1.0;
			}
			double scale = 1.5 + 0.5 * Math.sin(Math.PI * (rms_db - 30.0) / 20.0);
			speakModeView.setBackgroundScale((float) scale);
		}
	};

	/**
	 * Every callback logs its talk mode. Only talk mode 2 changes the call widgets, although
	 * onError shows its toast for any mode.
	 */
	private NvrSpeakerHelper.SpeakerStateListener speakerStateListener = new NvrSpeakerHelper.SpeakerStateListener() {
		@Override
		public void onStarted(int talkMode) {
			AppLog.error(TAG, "onStart:" + talkMode);
		}

		@Override
		public void onError(int talkMode, int errorType, int errorMessageResId) {
			ToastHelper2.showToast(getContext().getResources().getString(errorMessageResId));
			AppLog.debug(TAG, "onError:" + talkMode);
			// For mode 2 the call button loses both its dialing and its on-the-line states, and
			// the click-to-call hint comes back so the user can retry.
			if (2 == talkMode) {
				phoneCallModeView.setDiaLingState(false);
				phoneCallModeView.setOnTheLineState(false);
				hintPhoneCallView.setText(R.string.click_call);
				hintPhoneCallView.setVisibility(VISIBLE);
			}
		}

		@Override
		public void onReady(int talkMode) {
			AppLog.error(TAG, "onPrepared:" + talkMode);
			if (2 == talkMode) {
				// 接通后显示计时器
				showPhoneCallTimer();
				// The speak hint is hidden as well, so only the call timer text remains next to
				// the buttons.
				speakHintView.setVisibility(INVISIBLE);
			}
		}

		@Override
		public void onStopped(int talkMode) {
			AppLog.error(TAG, "onStop:" + talkMode);
			if (2 == talkMode) {
				// Ends the call UI by hiding the timer and clearing the button states through
				// hidePhoneCallTimer.
				hidePhoneCallTimer();
			}
		}
	};

	/**
	 * Binds the speaker callbacks only in landscape and when mode is not 0; otherwise the call
	 * returns without binding. speakerSession is read when the delayed runnable runs, 1000 ms
	 * later, so a speaker set within that second is still bound. setSpeaker,
	 * onConfigurationChanged and setWindowType all call this, and a repeated call just sets the
	 * same two listeners again.
	 */
	private void bindSpeakerCallbacks() {
		if (!isLandscape()) {
			AppLog.debug(TAG, "in portrait, not set callback ");
			return;
		}

		if (mode == 0) {
			AppLog.error(TAG, "multi window, not set callback ");
			return;
		}

		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (speakerSession != null) {
					speakerSession.setAudioLevelListener(backgroundScaleListener);
					speakerSession.setStateListener(speakerStateListener);
				}
			}
		}, 1000);
	}

	/**
	 * Called on detach so that audio levels and state changes stop driving this view's widgets.
	 */
	private void unbindSpeakerCallbacks() {
		if (speakerSession != null) {
			speakerSession.setAudioLevelListener(null);
			speakerSession.setStateListener(null);
		}
	}

	/**
	 * Push-to-talk handler. When speak mode is not yet selected, a press only selects it. Once it
	 * is selected, holding the button starts speaking, and lifting or cancelling always stops
	 * talking and resets the button. Returning true keeps the rest of the gesture coming to this
	 * view.
	 */
	private boolean onSpeakTouch(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (speakingActive) {
					speakModeView.setCanScaleBackground(true);
					speakModeView.setPressed(true);
					speakHintView.setText(R.string.please_speak);
					// Speaking starts only when the permission helper returns 0. With any other
					// result, nothing starts on this press.
					if (requestMicroPhonePermissionInternal() == 0){
						speakerSession.startSpeaking();
					}
					else {
						requestMicroPhonePermissionInternal();
					}

				} else {
					enterSpeakMode();
				}
			}
			break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				speakModeView.setPressed(false);
				speakModeView.setBackgroundScale(1);
				speakModeView.setCanScaleBackground(false);
				// Runs on every release, including a release that ends the press which only
				// selected speak mode.
				speakerSession.stopTalking();
				speakHintView.setText(R.string.press_speak);
			}
			break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Stops the current recording and saves the file that stopRecord returns, with longTouch true.
	 * It then clears the record button state, hides both clocks and stops the clock timer. The
	 * clock clicks and onRecordClick call it when a recording is in progress.
	 */
	private void toggleVideoRecord(){
		File file = player.stopRecord();
		onSaveFile(cameraInfo, file, true);
		videoRecordController.setRecordState(false);
		recordClockLayout.setVisibility(GONE);
		centerRecordClockLayout.setVisibility(GONE);
		recordTimer.stop();
	}

	/**
	 * Leaves call mode first, hiding the call timer and hint, and then selects speak mode only if
	 * it is not already selected, so repeated calls do not restart the zoom.
	 */
	private void enterSpeakMode() {
		exitPhoneCallMode();
		if (!speakingActive) {
			speakingActive = true;
			speakModeView.setSelected(true);
			speakZoomInSet.start();
			speakHintView.setVisibility(VISIBLE);
			speakHintView.setText(R.string.press_speak);
		}
	}

	/**
	 * The mirror of enterSpeakMode. Speak mode is cleared first, and the zoom-in and click-to-call
	 * hint run only on the first entry.
	 */
	private void enterPhoneCallMode() {
		exitSpeakMode();
		if (!phoneCallActive) {
			phoneCallActive = true;
			phoneCallZoomInSet.start();
			hintPhoneCallView.setText(R.string.click_call);
			hintPhoneCallView.setVisibility(VISIBLE);
		}
	}

	private void exitPhoneCallMode() {
		if (phoneCallActive) {
			phoneCallActive = false;
			phoneCallZoomOutSet.start();
			hidePhoneCallTimer();
		}
		// The call hint is hidden even when call mode was not active, so leaving call mode always
		// leaves that hint invisible.
		hintPhoneCallView.setVisibility(INVISIBLE);
	}

	private void exitSpeakMode() {
		if (speakingActive) {
			speakingActive = false;
			speakModeView.setSelected(false);
			speakZoomOutSet.start();
		}
		// The speak hint is hidden even when speak mode was not active.
		speakHintView.setVisibility(INVISIBLE);
	}

	/**
	 * Does nothing if either duration view is missing. The label shows the speaker's counter
	 * rather than the timer's tick count, so restarting the timer changes only when ticks fire.
	 * Integer.MAX_VALUE ticks at one per second is about 68 years, which in practice means until
	 * stop is called.
	 */
	private void showPhoneCallTimer() {
		if (durationHintView != null && phoneCallTimerView != null) {
			durationHintView.setVisibility(VISIBLE);
			phoneCallTimerView.setVisibility(VISIBLE);
			phoneCallModeView.setOnTheLineState(true);

			phoneCallTimer.stop(); // 重新计时
			phoneCallTimer.start(Integer.MAX_VALUE);

			hintPhoneCallView.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Returns the call widgets to their idle state and stops the ticking, while the speaker's
	 * counter keeps its value.
	 */
	private void hidePhoneCallTimer() {
		if (durationHintView != null && phoneCallTimerView != null) {
			durationHintView.setVisibility(INVISIBLE);
			phoneCallTimerView.setVisibility(INVISIBLE);
			phoneCallModeView.setDiaLingState(false);
			phoneCallModeView.setOnTheLineState(false);
			phoneCallTimer.stop();
		}
	}

	private void restoreOnlineState() {
		// 恢复通话界面
		if (speakerSession != null && speakerSession.getState() == 2) {
			enterPhoneCallMode();
			showPhoneCallTimer();
			showSpeakingPanel();
		}
	}

	/**
	 * The callback remembers the device id at request time, so a reply that arrives after the
	 * camera has changed is ignored.
	 */
	private void requestCameraProperty() {
		DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new PropertyRequestCallback(cameraInfo.getAliDeviceId()));
	}

	/**
	 * Loads the model asynchronously. ResolutionRequestCallback stores the resulting list on the
	 * camera and then reruns refreshResolutionList.
	 */
	private void requestResolutionList(CameraInfo camera) {
		TslModelCache.getInstance().loadModel(camera, new ResolutionRequestCallback(camera.getAliDeviceId()));
	}

	/**
	 * Every controller goes into controllerList so that refresh, slide, lock and visibility states
	 * can be applied to all of them together. Refresh starts disabled and is enabled only between
	 * notifyVideoReady and notifyFailed.
	 */
	private void initControllers(){
		speakPanelController = new FullPlayerState(playControlLayout, speakingPanelOpener);
		snapPictureController = new SimplePlayerState(playControlLayout, snapPictureButton);
		videoRecordController = new RecordPlayerState(playControlLayout, videoRecordButton);
		controllerList.add(speakPanelController);
		controllerList.add(snapPictureController);
		controllerList.add(videoRecordController);

		resolutionController = new PlayerLayoutController(playControlLayout, resolutionView);
		soundMuteController = new PlayerControlsController(playControlLayout, soundMuteButton);
		playerStartController = new PanoramaButtonController(playerStartButton);
		landscapePlayerStartController = new PanoramaButtonController(landscapePlayerStartButton);

		controllerList.add(resolutionController);
		controllerList.add(soundMuteController);
		controllerList.add(playerStartController);
		controllerList.add(landscapePlayerStartController);

		// The rocker controller wraps this view itself rather than a single button, and it takes
		// part in the same group-wide flags.
		ptzController = new LandscapeRockerController(this);
		controllerList.add(ptzController);

		ItemListUtils.setRefreshEnabled(controllerList, false);
		ItemListUtils.setSlideStates(controllerList, true);
	}

	/**
	 * Must run after initPlayerViews, because playControlLayout is used at the end, and
	 * enterPhoneCallMode must follow initZoomAnimators because it starts phoneCallZoomInSet. As a
	 * result, call mode is the selected talk mode when the view is first built.
	 */
	private void initSpeakControls(){
		speakingPanelLayout = findViewById(R.id.layout_speaking_panel);
		speakModeView = findViewById(R.id.view_speak_mode);
		phoneCallModeView = findViewById(R.id.view_phonecall_mode);
		durationHintView = findViewById(R.id.view_hint_duration);
		phoneCallTimerView = findViewById(R.id.view_phonecall_timer);
		speakHintView = findViewById(R.id.view_hint_speak);
		hintPhoneCallView = findViewById(R.id.view_hint_phonecall);

		initZoomAnimators();
		enterPhoneCallMode();


		speakModeView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AppLog.debug(TAG, "speakView:" + event.toString());
				return onSpeakTouch(event);
			}
		});

		phoneCallModeView.setOnClickListener(this);

		// Registers both talk buttons with playControlLayout's touch-event handling for normal
		// views.
		playControlLayout.registerTouchEventNormalView(speakModeView);
		playControlLayout.registerTouchEventNormalView(phoneCallModeView);
	}

	/**
	 * The visibility listeners recompute the icons each time a button becomes visible, so the mute
	 * highlight and the play/stop icons match the player after the controllers are hidden and
	 * shown again.
	 */
	private void initStatusViews(){
		networkSpeedView = findViewById(R.id.view_network_speed);
		resolutionView = findViewById(R.id.view_resolution);
		soundMuteButton = findViewById(R.id.view_sound_mute);
		playerStartButton = findViewById(R.id.view_player_start);
		landscapePlayerStartButton = findViewById(R.id.view_player_start_landscape);
		soundMuteButton.setOnClickListener(this);
		playerStartButton.setOnClickListener(this);
		landscapePlayerStartButton.setOnClickListener(this);

		soundMuteButton.setOnVisibilityChangedListener(new ImageExView.OnVisibilityChangedListener() {

			@Override
			public void onVisibilityChange(@NonNull View targetView, int visibility) {
				if (visibility != VISIBLE) {
					return;
				}
				// initControllers runs last in initViews, so a visibility change before that point
				// finds no controller and is skipped.
				if (soundMuteController == null){
					return;
				}
				if (player != null && player.isMuted()){
					soundMuteController.setViewHighlighted(true);
				}
				else {
					soundMuteController.setViewHighlighted(false);
				}
			}
		});

		playerStartButton.setOnVisibilityChangedListener(new ImageExView.OnVisibilityChangedListener() {

			@Override
			public void onVisibilityChange(@NonNull View targetView, int visibility) {
				if (visibility != VISIBLE) {
					return;
				}

				if (player != null && player.isPlaying()){
					playerStartButton.setImageResource(R.drawable.camera_icon_stop);
				}
				else {
					playerStartButton.setImageResource(R.drawable.camera_icon_play);
				}
			}
		});

		landscapePlayerStartButton.setOnVisibilityChangedListener(new ImageExView.OnVisibilityChangedListener() {

			@Override
			public void onVisibilityChange(@NonNull View targetView, int visibility) {
				if (visibility != VISIBLE) {
					return;
				}

				if (player != null && player.isPlaying()){
					landscapePlayerStartButton.setImageResource(R.drawable.l_camera_icon_stop);
				}
				else {
					landscapePlayerStartButton.setImageResource(R.drawable.l_camera_icon_play);
				}
			}
		});

		resolutionView.setOnResolutionClickListener(new CameraResolutionView.OnResolutionClickListener() {
			@Override
			public void onResolutionClick(IdNameItem resolution) {
				// The click is passed to the player, and nothing happens until a player exists.
				if (player != null){
					player.changeResolution(resolution);
				}
			}
		});
	}

	/**
	 * The focus background and the corner channel number appear only in mode 0, as applyWindowType
	 * sets; the centre label is used otherwise.
	 */
	private void initChannelViews(){
		channelNumberView = findViewById(R.id.view_channel);
		channelCenterView = findViewById(R.id.view_channel_center);
		focusBackgroundView = findViewById(R.id.view_focus_background);
		openFullscreenButton = findViewById(R.id.view_open_fullscreen);
		shadowGroundView = findViewById(R.id.view_shadow_ground);
		openFullscreenButton.setOnClickListener(this);
	}

	/**
	 * Reads intercom and rocker support from the camera's cloud state. A missing camera, a stream
	 * that is not ready or an absent capacity object gives false for both controllers. The
	 * fallback path at the end calls the controllers without null checks, relying on
	 * initControllers having run during construction.
	 */
	private void initCapacityUi() {
		boolean supportVoiceIntercom = false;
		boolean supportPTZControl = false;

		if (cameraInfo == null || !cameraInfo.isStreamReady()) {
			AppLog.info(TAG, "initCapacityUI, camera is null");
		} else {
			// The cloud state is cast directly, so it must be a CommonDeviceCapacity or null.
			CommonDeviceCapacity capacityInterface = (CommonDeviceCapacity) cameraInfo.getCloudState();
			if (capacityInterface != null) {
				supportVoiceIntercom = capacityInterface.hasIntercom();
				supportPTZControl = capacityInterface.hasPtz();
				if (speakPanelController != null){
					AppLog.debug(TAG, "isSupportVoiceIntercom:" + supportVoiceIntercom);
					speakPanelController.onRecordingChanged(supportVoiceIntercom);
				}
				if (ptzController != null){
					AppLog.debug(TAG, "isSupportPTZControl:" + supportPTZControl);
					ptzController.onRecordingChanged(supportPTZControl);
				}
				return;
			} else {
				AppLog.error(TAG, "initCapacityUI capacityInterface is null");
			}
		}

		speakPanelController.onRecordingChanged(supportVoiceIntercom);
		ptzController.onRecordingChanged(supportPTZControl);
	}

	/**
	 * Looks up the shared-device record by the given id and expects one to exist. Rocker control
	 * follows canControlPtz, mute follows canControlDevice, and both the resolution and
	 * speak-panel controllers follow canPreviewVideo.
	 */
	private void loadCameraPrivilege(String iotId){
		SharedDevice friend = FriendCache.getInstance().getFriend(iotId);
		ptzController.onZoomChanged(friend.canControlPtz());
		boolean canControlDevice = friend.canControlDevice();
		soundMuteController.onZoomChanged(canControlDevice);
		boolean canPreviewVideo = friend.canPreviewVideo();
		resolutionController.onZoomChanged(canPreviewVideo);
		speakPanelController.onZoomChanged(canPreviewVideo);
	}

	/**
	 * Fixes each timer label to the measured width of "00:00:00" plus padding, and its height to
	 * the font's top-to-bottom span, so the label does not resize as digits change. The centre
	 * clock reuses the record clock's measurement instead of its own text size. The call timer is
	 * measured again at txsize_50 with 4 px of padding, and that second measurement overwrites
	 * bounds.
	 */
	private void initTimerViews(){
		Paint paint = new Paint();
		Rect bounds = new Rect();


		TextView timerView = (TextView) findViewById(R.id.view_phone_record_time_text);
		paint.setTextSize(timerView.getTextSize());
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		ViewGroup.LayoutParams layoutParams = timerView.getLayoutParams();
		paint.getTextBounds("00:00:00", 0, "00:00:00".length(), bounds);
		layoutParams.width = bounds.width() + getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
		layoutParams.height = (int)Math.abs(fontMetrics.bottom - fontMetrics.top);
		timerView.setLayoutParams(layoutParams);

		TextView centerTimerView = (TextView) findViewById(R.id.view_center_phone_record_time_text);
		ViewGroup.LayoutParams centerLayoutParams = centerTimerView.getLayoutParams();
		centerLayoutParams.width = bounds.width() + getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
		centerLayoutParams.height = (int)Math.abs(fontMetrics.bottom - fontMetrics.top);
		centerTimerView.setLayoutParams(centerLayoutParams);

		paint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.txsize_50));
		Paint.FontMetrics callTimerMetrics = paint.getFontMetrics();
		TextView callTimerView = (TextView)findViewById(R.id.view_phonecall_timer);
		ViewGroup.LayoutParams callTimerParams = callTimerView.getLayoutParams();
		paint.getTextBounds("00:00:00", 0, "00:00:00".length(), bounds);
		callTimerParams.width = bounds.width() + 4;
		callTimerParams.height = (int) Math.abs(callTimerMetrics.bottom - callTimerMetrics.top);
		callTimerView.setLayoutParams(callTimerParams);
	}

	/**
	 * Both clock layouts are clickable, and a click on either one stops the recording through
	 * onClick.
	 */
	private void initRecordViews(){
		initTimerViews();
		recordClockLayout = findViewById(R.id.layout_record_clock);
		phoneRecordTimeView = (TextView) findViewById(R.id.view_phone_record_time_text);

		recordClockLayout.setOnClickListener(this);

		centerRecordClockLayout = findViewById(R.id.layout_center_record_clock);
		centerRecordTimeView = (TextView) findViewById(R.id.view_center_phone_record_time_text);

		centerRecordClockLayout.setOnClickListener(this);
	}

	private void initSpeakPanelViews(){
		rightGuideLayout = findViewById(R.id.view_right_layout_guide);

		speakingPanelOpener = rightGuideLayout.findViewById(R.id.view_speaking_panel_opener);
		videoRecordButton = (ImageView) findViewById(R.id.view_control_phone_video_record);
		snapPictureButton = (ImageView) findViewById(R.id.view_control_snap_picture);

		// When the opener stops being visible, the panel closes unless the view is in landscape
		// and the speaker is active, so an ongoing talk keeps its panel open.
		speakingPanelOpener.setOnVisibilityChangedListener(new ImageExView.OnVisibilityChangedListener() {

			@Override
			public void onVisibilityChange(@NonNull View targetView, int visibility) {
				if (visibility != VISIBLE) {
					if (speakerSession == null || !isLandscape()) {
						AppLog.error(TAG, "openSpeakPanelView onVisibilityChanged, speak is null, do nothing!");
						hideSpeakingPanel();
					} else {
						if (!speakerSession.isActive()){
							hideSpeakingPanel();
						}
					}
				}
			}
		});

		videoRecordButton.setOnClickListener(this);
		speakingPanelOpener.setOnClickListener(this);
		snapPictureButton.setOnClickListener(this);
	}

	private void initRockerView(){
		rockerView = (RockerView) findViewById(R.id.view_rocker);
	}

	private void initPlayerViews(){
		playStatusLayout = (PlayStatusLayout) findViewById(R.id.layout_state_player);
		playControlLayout = (PlayControlLayout) findViewById(R.id.layout_landscape_player);
		offlineStateView = (TextView) findViewById(R.id.view_offline_state);

		// Touches on both overlay layers are passed to the texture view, so gestures on the video
		// still reach it through the overlays.
		playStatusLayout.setPlayerLayerOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return getTextureView().onTouchEvent(event);
			}
		});
		playControlLayout.setPlayerLayerOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return getTextureView().onTouchEvent(event);
			}
		});

		// 失败时点击重试
		playStatusLayout.getFailedView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlay();
			}
		});
	}

	private void initTitleView(){
		titleView = (LandscapeTitleView) findViewById(R.id.layout_title);
		titleView.setOnClickListener(this);
	}

	/**
	 * The order of these calls matters. initPlayerViews provides playControlLayout for
	 * initSpeakControls, the button views must exist before initControllers wraps them, and
	 * initControllers comes last.
	 */
	private void initViews(Context context) {
		inflate(context, R.layout.layout_nvr_control_player, this);

		initTitleView();

		initRecordViews();

		initPlayerViews();

		initSpeakPanelViews();

		initRockerView();

		initStatusViews();

		initSpeakControls();

		initChannelViews();

		initControllers();
	}

	/**
	 * Dispatches by view id. The fullscreen button and the title request landscape or portrait
	 * orientation, but only when the context is an Activity.
	 */
	@Override
	public void onClick(View v) {
		Log.w(TAG, "onClick view id: " + ViewUtils.findIdName(R.id.class, v.getId()));
		switch (v.getId()) {
			case R.id.view_sound_mute:{
				// Mute cannot be changed while the speaker is active; the user gets a toast
				// instead.
				if (speakerSession != null && speakerSession.isActive()) {
					AppLog.error(TAG, "soundMuteViewOnTouch activity isOnSpeakingMode: " + true);
					ToastHelper2.showToast(getContext().getString(R.string.not_allow_set_mute_on_speaking));
				} else {
					// The new state is the inverse of the button's selected state. It is written
					// to the controller highlight, the app-wide mute flag and the player so that
					// all three agree.
					boolean select = !soundMuteButton.isSelected();
					soundMuteController.setViewHighlighted(select);
					App.getInstance().getPlayerMuteFlag().setEnabled(getContext(), select);
					setMute(select);
				}
				break;
			}
			case R.id.view_speaking_panel_opener:{
				toggleSpeakingPanel();
				break;
			}
			case R.id.view_phonecall_mode:{
				onPhoneCallClick();
				break;
			}
			case R.id.view_control_snap_picture:{
				// The controllers are hidden before the snapshot animation starts.
				hideControllers();
				startSnapAnimation();
				break;
			}
			case R.id.view_control_phone_video_record:{
				onRecordClick();
				break;
			}
			case R.id.layout_center_record_clock:
			case R.id.layout_record_clock:{
				toggleVideoRecord();
				break;
			}
			case R.id.view_player_start:
			case R.id.view_player_start_landscape:{
				onPlayerStartClick();
				break;
			}
			case R.id.view_open_fullscreen:{
				if (getContext() instanceof Activity) {
					((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				break;
			}
			case R.id.layout_title:{
				if (getContext() instanceof Activity) {
					((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
				break;
			}
			default:
				Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findIdName(R.id.class, v.getId()));
				break;
		}
	}

	/**
	 * The first click only selects call mode. Later clicks hang up when the speaker is active and
	 * prepared. Otherwise they check the microphone permission: a result of 0 starts a call,
	 * unless the speaker is already active, and shows the dialing hint, while any other result is
	 * passed to setTalkMode.
	 */
	private void onPhoneCallClick(){
		if (!phoneCallActive) {
			enterPhoneCallMode();
		} else {
			AppLog.debug(TAG, "speaking:" + speakerSession.isActive() + ", prepared:" + speakerSession.isSpeakPrepared());

			if (speakerSession.isActive() && speakerSession.isSpeakPrepared()) {
				speakerSession.stopPhoneCall();
				hidePhoneCallTimer();
				hintPhoneCallView.setVisibility(VISIBLE);
				hintPhoneCallView.setText(R.string.click_call);
			} else {
				int requestResult = requestMicroPhonePermissionInternal();
				if (requestResult == 0) {
					if (speakerSession.isActive()) {
						AppLog.debug(TAG, "onPhoneCallClick, do nothing");
					} else {
						speakerSession.startPhoneCall();
						hintPhoneCallView.setText(R.string.dialing);
					}
				} else {
					speakerSession.setTalkMode(requestResult);
				}
			}
		}
	}

	/**
	 * Toggles local recording. Starting requires a permission result of 0 and a successful
	 * startRecord2. On success both clocks reset to 00:00:00, the clock that matches the mode is
	 * shown (the centre one for mode 0, the top one otherwise) and the timer starts. On failure
	 * the button state is cleared and a toast appears. A non-zero permission result is passed to
	 * player.setRetryCount and nothing starts.
	 */
	private void onRecordClick(){
		int result;
		if (player.isRecording()) {
			toggleVideoRecord();
		} else {
			if ((result = requestWriteDiskPermissionInternal()) == 0) {
				boolean success = player.startRecord2(getContext());
				if (success) {
					phoneRecordTimeView.setText("00:00:00");
					centerRecordTimeView.setText("00:00:00");
					if (mode == 0){
						centerRecordClockLayout.setVisibility(VISIBLE);
					}
					else {
						recordClockLayout.setVisibility(VISIBLE);
					}
					recordTimer.start(Integer.MAX_VALUE);
					videoRecordController.setRecordState(true);
				} else {
					recordTimer.stop();
					videoRecordController.setRecordState(false);
					ToastHelper2.showToast(getContext().getString(R.string.record_failed));
				}

			} else {
				player.setRetryCount(result);
			}
		}
	}

	/**
	 * Both the portrait and landscape start buttons get the icon for the new state, so they agree
	 * whichever one was tapped.
	 */
	private void onPlayerStartClick(){
		if (player == null){
			AppLog.debug(TAG, "player is null");
			return;
		}
		if (player.isPlaying()){
			player.stop2();
			landscapePlayerStartButton.setImageResource(R.drawable.l_camera_icon_play);
			playerStartButton.setImageResource(R.drawable.camera_icon_play);
		}
		else{
			player.start3();
			landscapePlayerStartButton.setImageResource(R.drawable.l_camera_icon_stop);
			playerStartButton.setImageResource(R.drawable.camera_icon_stop);
		}

	}

	/**
	 * Swaps the mute icon between the selector and the unavailable drawable, and sets the mute
	 * controller's enabled flag to match.
	 */
	private void setSoundMuteViewEnable(boolean enable) {
		AppLog.debug(TAG, "enable: " + enable);
		if (enable) {
			soundMuteButton.setImageResource(R.drawable.camera_sound_icon_selector);
			soundMuteController.setEnable(true);
		} else {
			soundMuteButton.setImageResource(R.drawable.camera_sound_icon_unavailable);
			soundMuteController.setEnable(false);
		}
	}

	/**
	 * Reads the current resources configuration. onConfigurationChanged relies on this instead of
	 * its newConfig argument.
	 */
	private boolean isLandscape() {
		Configuration configuration = getResources().getConfiguration();
		AppLog.debug(TAG, "orientation:" + configuration.orientation);
		return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private void toggleSpeakingPanel(){
		if (speakingPanelLayout.getVisibility() == VISIBLE) {
			hideSpeakingPanel();
		} else {
			showSpeakingPanel();
		}
	}

	/**
	 * Only the bottom margins depend on orientation. The left margins are set only when fresh
	 * params have to be built, so existing params keep their left margin. The cast requires the
	 * buttons to sit in a ConstraintLayout.
	 */
	private void adjustControlMargins(boolean landscape) {
		if (landscape) {
			ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) soundMuteButton.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_9);
			}
			layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_51);
			soundMuteButton.setLayoutParams(layoutParams);

			ConstraintLayout.LayoutParams resolutionParams = (ConstraintLayout.LayoutParams) resolutionView.getLayoutParams();
			if (resolutionParams == null) {
				resolutionParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				resolutionParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_12);
			}
			resolutionParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_46);
			resolutionView.setLayoutParams(resolutionParams);
		} else {
			ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) soundMuteButton.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_9);
			}
			layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_24);
			soundMuteButton.setLayoutParams(layoutParams);

			ConstraintLayout.LayoutParams resolutionParams = (ConstraintLayout.LayoutParams) resolutionView.getLayoutParams();
			if (resolutionParams == null) {
				resolutionParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				resolutionParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_12);
			}
			resolutionParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_15);
			resolutionView.setLayoutParams(resolutionParams);
		}
	}

	/**
	 * Chooses the shadow background image for the current orientation.
	 */
	private void updatePlayerBackground(boolean landscape){
		if (landscape) {
			shadowGroundView.setImageResource(R.drawable.l_camera_bg01);
		} else {
			shadowGroundView.setImageResource(R.drawable.nvr_player_bg02);
		}
	}

	@Override
	public void refresh() {
		initCapacityUi();
	}

	@Override
	public void notifyNoVideo() {
		// Like most status notifications below, this makes playStatusLayout visible before
		// forwarding, because notifyVideoReady sets it to GONE.
		playStatusLayout.setVisibility(VISIBLE);
		playStatusLayout.notifyNoVideo();
	}

	@Override
	public void notifyConnecting() {
		playStatusLayout.setVisibility(VISIBLE);
		playStatusLayout.notifyConnecting();
	}

	@Override
	public void onCancel() {
		playStatusLayout.setVisibility(VISIBLE);
		playStatusLayout.onCancel();
	}

	@Override
	public void notifyNoSignal() {
		playStatusLayout.setVisibility(VISIBLE);
		playStatusLayout.notifyNoSignal();
	}

	@Override
	public void notifySeekLoading() {
		playStatusLayout.setVisibility(VISIBLE);
		playStatusLayout.notifySeekLoading();
	}

	@Override
	public void notifyVideoReady() {
		// Once the video is ready, the status layout is hidden and controllers may refresh.
		// notifyFailed turns refresh off again.
		playStatusLayout.notifyVideoReady();
		playStatusLayout.setVisibility(GONE);
		ItemListUtils.setRefreshEnabled(controllerList, true);
	}

	@Override
	public void onEditEnd() {
		// Forwards without changing the visibility of playStatusLayout.
		playStatusLayout.onEditEnd();
	}

	@Override
	public void notifyBuffering() {
		playStatusLayout.setVisibility(VISIBLE);
		playStatusLayout.notifyBuffering();
	}

	@Override
	public void notifyFailed() {
		playStatusLayout.setVisibility(VISIBLE);
		playStatusLayout.notifyFailed();

		ItemListUtils.setRefreshEnabled(controllerList, false);
	}

	@Override
	public void showPvrMessagePicture(CameraInfo camera, AlarmMessage selectedMessage) {

	}

	@Override
	public void showCloudMessagePicture(CameraInfo camera, AlarmMessage selectedMessage) {

	}

	@Override
	public void notifyDeviceShutdown() {
	}

	@Override
	public void setOwnerName(String ownerName) {
		// The argument is used as the id for the privilege lookup.
		loadCameraPrivilege(ownerName);
	}

	public PlayStatusLayout getPlayerStatusLayout() {
		return playStatusLayout;
	}

	@Override
	public void onChildTouch(View view, int... ids) {

	}

	@Override
	public void notifyNoNetwork() {
		// Leaves the visibility of playStatusLayout as it is.
		playStatusLayout.notifyNoNetwork();
	}

	@Override
	public void notifyDeviceOnRebooting() {

	}

	@Override
	public void showProgress() {
		playStatusLayout.setVisibility(VISIBLE);
		playStatusLayout.showProgress();
	}

	@Override
	public void notifyOffline() {
		playStatusLayout.setVisibility(VISIBLE);
		playStatusLayout.notifyOffline();
		// The status layout shows the offline state itself, so the separate offline label is
		// hidden.
		offlineStateView.setVisibility(GONE);
	}

	@Override
	public void onSaveFile(CameraInfo camera, File file, boolean longTouch) {
		// Every saved file, whether from a recording stop or from the base class, goes through
		// snapshotListenerSave.
		snapshotListenerSave(camera, file, longTouch);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		AppLog.debug(TAG, "onAttachedToWindow:" + channelCenterView.getText());
		boolean landscape = isLandscape();
		registerControllers(landscape);
		adjustControlMargins(landscape);
		updatePlayerBackground(landscape);

		initCapacityUi();
		refreshResolutionList();

		restoreViewState();

		if (cameraInfo != null) {
			ChannelDownstreamManager.getInstance().addPropertyListener(cameraInfo.getAliDeviceId(), "StreamVideoQuality", streamQualityListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unbinds the speaker and unsubscribes from the quality property for the camera that is
		// current at detach time.
		super.onDetachedFromWindow();
		AppLog.debug(TAG, "onDetachedFromWindow:" + channelCenterView.getText());
		unbindSpeakerCallbacks();

		// Detaching stops recording and resets the recording UI through the override below.
		stopRecordAndSnapshot();
		if (cameraInfo != null) {
			ChannelDownstreamManager.getInstance().removePropertyListener(cameraInfo.getAliDeviceId(), "StreamVideoQuality", streamQualityListener);
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		hideControllers();
		boolean landscape = isLandscape();
		registerControllers(landscape);
		adjustControlMargins(landscape);
		updatePlayerBackground(landscape);

		bindSpeakerCallbacks();
	}

	@Override
	public void updateOfflineState() {
		offlineStateView.setVisibility(GONE);
		// For an online device or a missing camera, a ready stream shows the offline label only
		// when its status is 2. Otherwise the status layout shows no signal. Offline devices
		// use notifyOffline, which also hides the label.
		if (cameraInfo == null || cameraInfo.isOnline()){ // 在线设备
			if (cameraInfo != null &&
					cameraInfo.isStreamReady()) {
				// Status 2 is the only stream state that makes the label visible; any other state,
				// or a missing stream info, hides it.
				offlineStateView.setVisibility(cameraInfo != null &&
						cameraInfo.getStreamInfo() != null &&
						cameraInfo.getStreamInfo().getState() == 2 ? VISIBLE : GONE);
			} else {
				notifyNoSignal();
			}
		}
		else {
			notifyOffline();
		}
	}

	@Override
	public void hideOfflineState() {
		offlineStateView.setVisibility(GONE);
	}

	@Override
	public void setCameraInfo(CameraInfo info) {
		if (isAttachedToWindow() && cameraInfo != null) {
			ChannelDownstreamManager.getInstance().removePropertyListener(cameraInfo.getAliDeviceId(), "StreamVideoQuality", streamQualityListener);
		}
		cameraInfo = info;
		if (isAttachedToWindow() && cameraInfo != null) {
			ChannelDownstreamManager.getInstance().addPropertyListener(cameraInfo.getAliDeviceId(), "StreamVideoQuality", streamQualityListener);
		}
		hideControllers();
		titleView.setText(cameraInfo == null ? "" : cameraInfo.getStreamName());
		updateOfflineState();
		initCapacityUi();
		// Privileges come from the parent device's id. When there is no camera, it is not a
		// sub-device or it has no parent, the controllers keep their previous privilege state.
		if (cameraInfo != null && cameraInfo.isSubDevice() && cameraInfo.getWeakParent() != null){
			loadCameraPrivilege(cameraInfo.getWeakParent().getAliDeviceId());
		}
		else {
			AppLog.warn(TAG, "initPrivilege error, camera:" + cameraInfo);
		}

		refreshResolutionList();
	}

	@Override
	public void setDeviceOwner(boolean isDeviceOwner) {
		// Passes the owner flag to every controller as its lock state.
		ItemListUtils.setLockStates(controllerList, isDeviceOwner);
	}

	public void setOnScrollAbilityChangeListener(NoScrollViewPager.ScrollStateListener listener) {
		scrollAbilityListener = listener;
	}

	public void setStopRecordListener(PlayerSnapshotListener listener) {
		stopRecordListener = listener;
	}

	/**
	 * In mode 0 the controller backgrounds are hidden and all of these views are taken out of
	 * playControlLayout's control, and the controllers' visibility state is left unchanged.
	 * Otherwise landscape registers the title, the landscape start button, resolution, speed and
	 * mute. Portrait registers resolution, speed, mute, fullscreen and the portrait start button,
	 * and hides the title and the landscape start button. In both non-zero cases the controllers
	 * then get visibility state !landscape.
	 */
	private void registerControllers(boolean landscape) {
		AppLog.debug(TAG, "registerControllerView:" + landscape + ", windowType:" + mode);

		if (mode == 0) {
			playControlLayout.hideControllerBackgrounds();

			playControlLayout.unregisterControllerView(titleView);

			playControlLayout.unregisterControllerView(landscapePlayerStartButton);
			playControlLayout.unregisterControllerView(playerStartButton);

			playControlLayout.unregisterControllerView(resolutionView);
			playControlLayout.unregisterControllerView(networkSpeedView);
			playControlLayout.unregisterControllerView(soundMuteButton);
			playControlLayout.unregisterControllerView(openFullscreenButton);
		} else {
			if (landscape) {
				playControlLayout.registerControllerView(titleView);

				playControlLayout.registerControllerView(landscapePlayerStartButton);

				playControlLayout.registerControllerView(resolutionView);
				playControlLayout.registerControllerView(networkSpeedView);
				playControlLayout.registerControllerView(soundMuteButton);
				playControlLayout.unregisterControllerView(openFullscreenButton);

				playControlLayout.unregisterControllerView(playerStartButton);
			} else {
				titleView.setVisibility(GONE);
				playControlLayout.unregisterControllerView(titleView);

				playControlLayout.unregisterControllerView(landscapePlayerStartButton);
				landscapePlayerStartButton.setVisibility(GONE);

				playControlLayout.registerControllerView(resolutionView);
				playControlLayout.registerControllerView(networkSpeedView);
				playControlLayout.registerControllerView(soundMuteButton);
				playControlLayout.registerControllerView(openFullscreenButton);

				playControlLayout.registerControllerView(playerStartButton);
			}

			ItemListUtils.setVisibilityStates(controllerList, !landscape);
		}
	}

	/**
	 * The context is cast to Activity, so the view must be hosted directly in one. Callers go
	 * ahead only when the helper returns 0.
	 */
	private int requestMicroPhonePermissionInternal() {
		return PermissionUtils.requestPermission((Activity) getContext(), Manifest.permission.RECORD_AUDIO);
	}

	private int requestWriteDiskPermissionInternal() {
		return PermissionUtils.requestPermission((Activity) getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * The stop-record listener must be set before anything is saved. The phone-record listener is
	 * set only by toggleRecord, so a recording started from this view's own bar has none.
	 */
	private void snapshotListenerSave(CameraInfo source, File target, boolean isVideoTab) {
		stopRecordListener.onSaveFile(source, target, isVideoTab);
		if (phoneRecordStopListener != null) {
			phoneRecordStopListener.onSaveFile(source, target, isVideoTab);
		}
	}

	/**
	 * Mute is disabled while the panel is open and re-enabled when it closes, in line with onClick
	 * refusing mute during speech.
	 */
	private void showSpeakingPanel() {
		speakingPanelLayout.setVisibility(VISIBLE);
		speakPanelController.setShowPanel(true);
		soundMuteController.setEnable(false);
	}

	public void hideSpeakingPanel() {
		speakingPanelLayout.setVisibility(INVISIBLE);
		speakPanelController.setShowPanel(false);
		soundMuteController.setEnable(true);
	}

	@Override
	public void showMobileNetworkTip() {
		PlayMobileNetworkView mobileNetworkView = playStatusLayout.getMobileNetworkView();
		AppLog.debug(TAG, "isUserClosed: " + mobileNetworkView.isDismissed());
		if (mobileNetworkView.isDismissed()) {
			mobileNetworkView.setVisibility(INVISIBLE);
			return;
		}

		AppLog.debug(TAG, "hasPlayerTipMobileNetwork: " + App.getInstance().getActivityTracker().hasPlayerTipMobileNetwork());
		if (App.getInstance().getActivityTracker().hasPlayerTipMobileNetwork()) {
			return;
		}

		App.getInstance().getActivityTracker().setPlayerTipMobileNetwork(true);
		playStatusLayout.setChildVisibleOnFront(mobileNetworkView);
	}

	public void setPtzControlDelegate(@Nullable PtzControlDelegate ptzControlDelegate) {
		// Gives rockerView to the delegate once, at the time of the call.
		ptzControlDelegate.onRockerMoved(rockerView);
	}

	public void setSpeaker(NvrSpeakerHelper speaker) {
		// The callbacks are bound only after bindSpeakerCallbacks' delay, and only in landscape
		// outside mode 0.
		this.speakerSession = speaker;
		bindSpeakerCallbacks();
	}

	@Override
	public void stopRecordAndSnapshot() {
		// The base class stops the work first. The recording UI here is reset only if the clock
		// timer is still running, which happens only while this view is showing a recording.
		super.stopRecordAndSnapshot();
		if (!recordTimer.isStopped()) {
			recordTimer.stop();
			videoRecordController.setRecordState(false);
			recordClockLayout.setVisibility(GONE);
			centerRecordClockLayout.setVisibility(GONE);
		}
	}

	@Override
	public void toggleRecord(PlayerSnapshotListener listener) {
		phoneRecordStopListener = listener;
		// The listener is kept for the save when recording stops; onRecordClick does the toggle.
		onRecordClick();
	}

	/**
	 * First tries to refresh the selected resolution, which may ask the device for its status. The
	 * recording and call UI are restored only in landscape.
	 */
	public void restoreViewState() {
		refreshResolutionUi(Boolean.TRUE);

		if (isLandscape()) {
			showRecordingUi();
			restoreOnlineState();
		}
	}

	/**
	 * mode is set before the other calls because applyWindowType, initCapacityUi and
	 * bindSpeakerCallbacks all read it.
	 */
	public void setWindowType(int type) {
		mode = type;
		applyWindowType();
		initCapacityUi();
		bindSpeakerCallbacks();
	}

	/**
	 * For a recording in progress, shows the clock for the current mode, marks the record button,
	 * fills the top label immediately and restarts the timer. Otherwise it only clears the record
	 * button state.
	 */
	private void showRecordingUi() {
		if (player.isRecording()) {
			if (mode == 0) {
				centerRecordClockLayout.setVisibility(VISIBLE);
			} else {
				recordClockLayout.setVisibility(VISIBLE);
			}
			AppLog.debug(TAG, "phoneVideoRecordView set selected");
			videoRecordController.setRecordState(true);
			phoneRecordTimeView.setText(player.getStreamRecordingDurationText());
			recordTimer.start(Integer.MAX_VALUE);
		}
		else {
			videoRecordController.setRecordState(false);
		}
	}

	@Override
	public void hideControllers() {
		playControlLayout.hideControllers();
	}

	@Override
	public void showNetworkSpeed(int bitrate) {
		networkSpeedView.setText(CommonUtils.formatSpeed(bitrate));
	}

	@Override
	public void setChannelNumber(int current, int count) {
		currentIndex = current;
		totalCount = count;
		channelNumberView.setText(String.valueOf(current));
		channelCenterView.setText(current + "/" + count);
		if (currentIndex > totalCount){
			setVisibility(GONE);
		}
		else if (mode == 0){
			setVisibility(View.VISIBLE);
		}
	}

	private void applyWindowType() {
		// Mode 0 shows the focus background and the corner channel number and makes
		// playControlLayout ignore events. The other modes show the centre label and accept
		// events. Controllers are then hidden and re-registered, the same index rule as
		// setChannelNumber is applied, and an ongoing recording has its clock moved to the
		// position for the mode.
		if (mode == 0) {
			focusBackgroundView.setVisibility(VISIBLE);
			channelNumberView.setVisibility(VISIBLE);
			channelCenterView.setVisibility(GONE);

			playControlLayout.setIgnoreEvent(true);
		} else {
			focusBackgroundView.setVisibility(GONE);
			channelNumberView.setVisibility(GONE);
			channelCenterView.setVisibility(VISIBLE);

			playControlLayout.setIgnoreEvent(false);
		}

		hideControllers();

		registerControllers(isLandscape());

		if (currentIndex > totalCount){
			setVisibility(GONE);
		}
		else if (mode == 0){
			setVisibility(View.VISIBLE);
		}

		if (player.isRecording()){
			if (mode == 0) {
				centerRecordClockLayout.setVisibility(VISIBLE);
				recordClockLayout.setVisibility(GONE);
			}
			else {
				centerRecordClockLayout.setVisibility(GONE);
				recordClockLayout.setVisibility(VISIBLE);
			}
		}
	}

	/**
	 * Any change to the quality property re-reads the device status into the resolution UI.
	 * isValid always returns true, so the listener stays registered until it is removed.
	 */
	private ValueChangeListener<IntProperty> streamQualityListener = new ValueChangeListener<IntProperty>() {
		@Override
		public void onValueChanged(@NonNull String iotId, @NonNull String identifier,
								   @NonNull ThingInfo changeInfo, @Nullable IntProperty oldProperty,
								   @NonNull IntProperty newProperty) {
			AppLog.debug(TAG, "iotId: " + iotId + ", changeInfo: {" + changeInfo.toString() + "}, oldProperty: {" + DebugUtils.objectToString(oldProperty) + "}, newProperty: {" + DebugUtils.objectToString(newProperty) + "}");
			refreshResolutionUi(Boolean.TRUE);
		}

		@Override
		public boolean isValid() {
			return true;
		}
	};

	/**
	 * tryRefresh matters only when there is no device status: TRUE asks the device for it, and the
	 * reply calls back here with FALSE, so one request cannot chain into another. A valid quality
	 * id is given to the player, and the view selects whatever index the player reports for it.
	 */
	public void refreshResolutionUi(Boolean tryRefresh) {
		if (cameraInfo == null || !cameraInfo.isStreamReady()) {
			AppLog.warn(TAG, "refreshResolutionUIState, camera is null");
			return;
		}

		BasePropertyValue property = cameraInfo.getDeviceStatus();
		if (property == null) {
			if (tryRefresh){
				requestCameraProperty();
			}
			return;
		}

		// Only values that pass PropertyTypeChecks.isIpcPropertyValue are cast to IPCPropertyValue.
		// Anything else is logged and ignored.
		if (!PropertyTypeChecks.isIpcPropertyValue(property)){
			ValidationLog.logPropertyMismatch(TAG, property, "refreshResolutionUIState");
			return;
		}

		IPCPropertyValue value = (IPCPropertyValue)property;
		if (value.getStreamVideoQuality() != null) {
			int resolutionId = value.getStreamVideoQuality().getValue();

			AppLog.debug(TAG, "refreshResolutionUIState,resolutionValue:" + resolutionId);
			player.setResolution(resolutionId);
			resolutionView.setSelectedPosition(player.getSelectedResolutionIndex());
		}
	}

	/**
	 * With no stored list, the model is loaded asynchronously; its callback stores the list and
	 * calls this method again, which then takes the second branch. That branch replaces the
	 * player's list (cleared first, so stale entries go), fills the view, selects position 0 as a
	 * default and then lets refreshResolutionUi move the selection to the device's current
	 * quality.
	 */
	private void refreshResolutionList() {
		if (cameraInfo == null || !cameraInfo.isStreamReady()) {
			AppLog.warn(TAG, "refreshResolutionUIState, camera is null");
			return;
		}

		if (cameraInfo.getItemList() == null){
			requestResolutionList(cameraInfo);
		}
		else {
			List<IdNameItem> resolutions = cameraInfo.getItemList();

			player.getResolutionList().clear();
			player.getResolutionList().addAll(resolutions);

			resolutionView.setResolutions(resolutions);

			resolutionView.setSelectedPosition(0);
			refreshResolutionUi(Boolean.FALSE);
		}
	}

	/**
	 * The list is stored whenever the id still matches the current camera, even while detached.
	 * The list is redrawn only while attached, so a later attach can use the stored list without
	 * loading it again.
	 */
	private class ResolutionRequestCallback implements TslModelCache.MainThreadLoadCallback {
		private String iotId;

		public ResolutionRequestCallback(String iotId){
			this.iotId = null;
			this.iotId = iotId;
		}

		@Override
		public void onFailure(int code, String error) {
			// The log includes the device's name, product key and nickname when a camera is set.
			if (cameraInfo != null){
				DeviceEntity device = cameraInfo.getAliDevice();
				AppLog.warn(TAG, "requestResolutionList request tsl model failed. code: " + code + ", message: " + error
						+ ", dn: " + device.getDeviceName() + ", productKey: " + device.getProductKeyValue()
						+ ", nickName: " + device.getNickName());
			}
			else {
				AppLog.warn(TAG, "requestResolutionList request tsl model failed. code: " + code + ", message: " + error
						+ ", camera is null");
			}

		}

		@Override
		public void onSuccess(TslModel model) {
			AppLog.error(TAG, "request resolutions success, iotId:" + iotId + ", camera:" + (cameraInfo != null ? cameraInfo.getAliDeviceId() : "null"));
			List<IdNameItem> resolutions = VideoQualityParser.buildVideoQualityList(model);
			if (cameraInfo != null && TextUtils.equals(iotId, cameraInfo.getAliDeviceId())){
				cameraInfo.setItemList(resolutions);
			}
			if (cameraInfo != null && TextUtils.equals(iotId, cameraInfo.getAliDeviceId()) && isAttachedToWindow()){
				refreshResolutionList();
			}
		}
	}

	/**
	 * Applies a property reply only if the camera still has the requested id and the view is
	 * attached. The refresh uses FALSE so that a missing status does not trigger another request.
	 * A failure is only logged.
	 */
	private class PropertyRequestCallback implements DevicePropertyRequestDispatcher.MainThreadDeviceListener {
		private String iotId;

		public PropertyRequestCallback(String iotId){
			this.iotId = null;
			this.iotId = iotId;
		}

		@Override
		public void onSucceeded(@NonNull BasePropertyValue resultValue) {
			AppLog.error(TAG, "request property success, iotId:" + iotId + ", camera:" + (cameraInfo != null ? cameraInfo.getAliDeviceId() : "null"));
			if (cameraInfo != null && TextUtils.equals(iotId, cameraInfo.getAliDeviceId()) && isAttachedToWindow()){
				refreshResolutionUi(Boolean.FALSE);
			}
		}

		@Override
		public void onFailed() {
			AppLog.warn(TAG, "request property failed：" + iotId);
		}
	}
}
