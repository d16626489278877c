/*
 * Runs the full-screen live-view screen for one camera. It hides the system bars and stretches the
 * player view, then finds its controls under one root view and routes their clicks and touches to
 * talkback, phone call, stream recording, snapshot, mute, resolution and play/stop actions on the
 * player helper and the activity. Most control buttons are wrapped in listener objects kept in one
 * list, so `ItemListUtils` can push online, owner, first-frame and panorama states to all of them
 * at once. `initData` must run first, because every other method uses the views and controllers it
 * sets up. After that, `setupListeners` (start, then resume) and `refreshUi` (pause, then stop)
 * show and hide the screen. The speaker helper is held only between `onStart` and `onStop`.
 */
package com.zennetra.picamera.camera;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.LivePlayTracker;
import com.zennetra.picamera.base.PlayerView2;
import com.zennetra.picamera.base.RecordingCallback;
import com.zennetra.picamera.delegate.BaseListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.IdNameItem;
import com.zennetra.picamera.bean.PreferenceFlag;
import com.zennetra.picamera.camera.controller.LandscapePlayPauseButton;
import com.zennetra.picamera.camera.controller.LandscapeRockerController;
import com.zennetra.picamera.camera.controller.PlayerControlsController;
import com.zennetra.picamera.camera.controller.PlayerLayoutController;
import com.zennetra.picamera.camera.controller.PlayerStartedViewController;
import com.zennetra.picamera.camera.controller.PortraitPhoneTalkState;
import com.zennetra.picamera.camera.controller.RecordButtonState;
import com.zennetra.picamera.camera.controller.VisibleCoverState;
import com.zennetra.picamera.camera.view.CameraDeviceStatusView;
import com.zennetra.picamera.camera.view.CameraLandscapePlayerLayout;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.camera.view.EdgeEffectView;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.IPCPropertyValue;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.friend.model.SharedDevice;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.home.tabcamera.CameraOfflineHelpActivity;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.device.validation.PropertyTypeChecks;
import com.zennetra.picamera.device.validation.ValidationLog;
import com.zennetra.picamera.panorama.PanoramaProcessor;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.thingmodel.TslModel;
import com.zennetra.picamera.thingmodel.TslModelCache;
import com.zennetra.picamera.thingmodel.VideoQualityParser;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.utils.IntervalTimer;
import com.zennetra.picamera.utils.ItemListUtils;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.DialingStateImageView;
import com.zennetra.picamera.view.ImageExView;
import com.zennetra.picamera.view.LandscapeTitleView;
import com.zennetra.picamera.view.ToastHelper2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CameraLandscapePresenter implements LandscapePresenter, PlayerView2, View.OnClickListener, View.OnTouchListener, RockerView.OnRockerTouchListener {
    private static final String TAG = CameraLandscapePresenter.class.getSimpleName();

    private ViewGroup rootView = null;

    private LandscapeTitleView titleView = null;
    private CameraLandscapePlayerLayout playerLayout = null;
    private RockerView rockerView = null;

    private View recordClockLayout = null;
    private TextView recordTimeText = null;

    private ImageExView speakingPanelOpener = null;
    private ImageView recordControlView = null;
    private ImageView soundMuteView = null;
    private ImageView lensCoverView = null;
    private ImageView snapPictureView = null;

    private View speakingPanelLayout = null;     // content view

    private DialingStateImageView speakModeView = null;
    private DialingStateImageView phoneCallModeView = null;
    private TextView durationHintView = null;
    private TextView phoneCallTimerView = null;
    private TextureView snapPictureAnimationView = null;
    private TextView networkSpeedView = null;
    private EdgeEffectView edgeEffectView;
    private ImageView startPlayView = null; // ImageView
    private CameraResolutionView resolutionView = null;

    private TextView speakHintView = null;
    private TextView phoneCallHintView = null;

    private List<BaseListener> controllers = new ArrayList<>();
    private PortraitPhoneTalkState speakingController = null;
    private PlayerStartedViewController snapPictureController = null;
    private RecordButtonState recordController = null;
    private PlayerControlsController soundMuteController = null;
    private PlayerLayoutController resolutionController = null;
    private LandscapeRockerController titleController = null;
    private LandscapePlayPauseButton startPlayController = null;
    private VisibleCoverState lensCoverController = null;

    /**
     * True between onStart and onStop; the device-status callbacks check it so a late network
     * reply does not touch a hidden screen.
     */
    private boolean started = false;
    /**
     * True between onResume and onPause; it makes onPause run its teardown once, and gates the
     * opener-visibility listener and the async resolution reload.
     */
    private boolean resumed = false;
    private PictureCaptureTask screenshotTask = null;
    private AnimatorSet phoneCallShowAnimator;
    private AnimatorSet phoneCallHideAnimator;
    private AnimatorSet speakShowAnimator;
    private AnimatorSet speakHideAnimator;
    /**
     * Whether the phone-call button is in its enlarged, selected state; this and speakPressed are
     * cleared by each other's begin methods, so at most one of the two modes is shown selected.
     */
    private boolean phoneCallShown = false;
    private boolean speakPressed = false;
    /**
     * Scale factor for the press animations: a selected mode button grows from 1 to about 1.85
     * times its size, and shrinks back on deselect.
     */
    private final float pressScale = 1.8548387f; // +85%
    private CameraActivity activity = null;
    private AliLivePlayerHelper cameraConfig = null;
    /**
     * Taken from the activity in onStart and set to null in onStop, so only code running between
     * those two calls may use it.
     */
    private AliSpeakerHelper speakingManager = null;
    // speak type 2 is the phone call
    private AliSpeakerHelper.SpeakerStateListener speakingListener = new AliSpeakerHelper.SpeakerStateListener() {
        @Override
        public void onStopped(int type) {
            // Orientation is locked only for the hold-to-speak type; the phone-call type instead
            // drives the call timer here and in onReady.
            if (AliSpeakerHelper.STATE_SPEAKING == type) {
                activity.unlockOrientation2();
            }

            if (AliSpeakerHelper.STATE_PHONE_CALL == type) {
                hidePhoneCallTimer();
            }
        }

        @Override
        public void onStarted(int type) {
            if (AliSpeakerHelper.STATE_SPEAKING == type) {
                activity.lockOrientation();
            }
        }

        @Override
        public void onReady(int type) {
            // The timer starts when the call is ready rather than when it is dialed, so the shown
            // duration counts only connected time.
            if (AliSpeakerHelper.STATE_PHONE_CALL == type) {
                showPhoneCallTimer();
                speakHintView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onError2(int type, int code, int descResId) {
            // The error code is not used; only the message resource id is shown. A failed call
            // also resets the call button so the user can dial again.
            ToastHelper2.showToast(activity.getResources().getString(descResId));
            if (AliSpeakerHelper.STATE_PHONE_CALL == type) {
                phoneCallModeView.setDiaLingState(false);
                phoneCallModeView.setOnTheLineState(false);
                phoneCallHintView.setText(R.string.click_call);
                phoneCallHintView.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Ticks once per second while a call is connected. The count is kept in the speaker helper,
     * not here, so each tick adds one and shows the helper's total; nothing in this class resets
     * it, which lets a timer restarted on resume continue from the stored count.
     */
    private IntervalTimer countdownTimer = new IntervalTimer(1000, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {
        @Override
        public void onTick(IntervalTimer t, long remainMilliseconds) {
            AliSpeakerHelper helper = activity.getSpeakerHelper();
            helper.incrementFrames();
            phoneCallTimerView.setText(CommonUtils.formatElapsedTime(helper.getRecordedFrames()));
        }

        @Override
        public void onFinish(IntervalTimer timer) {

        }
    });
    private PictureCaptureTask.BitmapSource screenshotSource = new PictureCaptureTask.BitmapSource() {
        @Override
        public Bitmap getBitmap() {
            // Runs on the snapshot thread started by takeSnapshot, so the frame is grabbed off the
            // UI thread.
            return activity.captureFrame();
        }
    };
    private AliSpeakerHelper.AudioLevelListener volumeListener = new AliSpeakerHelper.AudioLevelListener() {
        @Override
        public void onLevel(double level) {
            // Maps an audio level to a background scale for the speak button. Non-finite input is
            // treated as 1.0. The formula is sin(π·(level−30)/20)/2 + 1.5, which always stays
            // between 1.0 and 2.0. For example, level 30 gives sin(0)=0 and scale 1.5; level 40
            // gives sin(π/2)=1 and scale 2.0; level 20 gives scale 1.0.
            if (Double.isInfinite(level) || Double.isNaN(level)) {
                level = 1.0;
            }
            level = level - 30;
            level = Math.PI * level / 20;
            level = Math.sin(level) / 2 + 1.5;
            speakModeView.setBackgroundScale((float) level);
        }
    };
    /**
     * Keeps the record button, record clock and player overlay in step with stream recording.
     * onRecordingPause is the one that turns the clock on: startRecording calls it after a
     * successful start. Every other event turns the clock off.
     */
    private RecordingCallback recordCallback = new RecordingCallback() {
        @Override
        public void onRecordingStart() {
            recordController.setRecordState(false);
            hideRecordClock();
            // A null file with false tells the player layout that nothing was saved; only
            // onRecordingSaved passes a real file with true.
            playerLayout.onSaveFile(cameraConfig.getDevice(), null, false);
        }

        @Override
        public void onRecordingStop() {
            recordController.setRecordState(false);
            hideRecordClock();
            playerLayout.onSaveFile(cameraConfig.getDevice(), null, false);
        }

        @Override
        public void onRecordingCancel() {
            recordController.setRecordState(false);
            hideRecordClock();
            playerLayout.onSaveFile(cameraConfig.getDevice(), null, false);
        }

        @Override
        public void onRecordingPause() {
            recordController.setRecordState(true);
            recordTimeText.setText(cameraConfig.getStreamRecordingDurationText());
            showRecordClock();
        }

        @Override
        public void onRecordingResume() {
            recordController.setRecordState(false);
            hideRecordClock();
            playerLayout.onSaveFile(cameraConfig.getDevice(), null, false);
        }

        @Override
        public void onRecordingInfo(long time, String text) {
            // The text comes already formatted from the recorder, so it is shown as is.
            recordTimeText.setText(text);
        }

        @Override
        public void onRecordingSaved(File file) {
            recordController.setRecordState(false);
            hideRecordClock();
            playerLayout.onSaveFile(cameraConfig.getDevice(), file, true);
        }
    };

    /**
     * Only stores the two collaborators; views are not looked up until initData.
     */
    public CameraLandscapePresenter(CameraActivity cameraActivity, AliLivePlayerHelper cameraConfig) {
        activity = cameraActivity;
        this.cameraConfig = cameraConfig;
    }

    /**
     * Builds four 200 ms scale animators, a grow and a shrink for each of the phone-call and speak
     * buttons. This must run before beginPhoneCall or beginSpeak, because those start the
     * animators.
     */
    private void initPressAnimations() {
        ObjectAnimator animatorShowX = ObjectAnimator.ofFloat(phoneCallModeView, "scaleX", 1f, pressScale);
        ObjectAnimator animatorShowY = ObjectAnimator.ofFloat(phoneCallModeView, "scaleY", 1f, pressScale);
        phoneCallShowAnimator = new AnimatorSet();
        phoneCallShowAnimator.playTogether(animatorShowX, animatorShowY);
        phoneCallShowAnimator.setDuration(200);

        ObjectAnimator animatorHideX = ObjectAnimator.ofFloat(phoneCallModeView, "scaleX", pressScale, 1f);
        ObjectAnimator animatorHideY = ObjectAnimator.ofFloat(phoneCallModeView, "scaleY", pressScale, 1f);
        phoneCallHideAnimator = new AnimatorSet();
        phoneCallHideAnimator.playTogether(animatorHideX, animatorHideY);
        phoneCallHideAnimator.setDuration(200);

        ObjectAnimator animatorShowSpeakX = ObjectAnimator.ofFloat(speakModeView, "scaleX", 1f, pressScale);
        ObjectAnimator animatorShowSpeakY = ObjectAnimator.ofFloat(speakModeView, "scaleY", 1f, pressScale);
        speakShowAnimator = new AnimatorSet();
        speakShowAnimator.playTogether(animatorShowSpeakX, animatorShowSpeakY);
        speakShowAnimator.setDuration(200);

        ObjectAnimator animatorHideSpeakX = ObjectAnimator.ofFloat(speakModeView, "scaleX", pressScale, 1f);
        ObjectAnimator animatorHideSpeakY = ObjectAnimator.ofFloat(speakModeView, "scaleY", pressScale, 1f);
        speakHideAnimator = new AnimatorSet();
        speakHideAnimator.playTogether(animatorHideSpeakX, animatorHideSpeakY);
        speakHideAnimator.setDuration(200);
    }

    /**
     * The view starts from the helper's list and selected index; refreshResolutions may later
     * replace both once the device's video qualities are known.
     */
    private void initResolutionView() {
        startPlayView = rootView.findViewById(R.id.view_start_play);
        networkSpeedView = rootView.findViewById(R.id.view_network_speed);
        startPlayView.setOnTouchListener(this);
        resolutionView = rootView.findViewById(R.id.view_resolution);
        resolutionView.setResolutions(cameraConfig.getResolutionList());
        resolutionView.setSelectedPosition(cameraConfig.getSelectedResolutionIndex());
        resolutionView.setOnResolutionClickListener(new CameraResolutionView.OnResolutionClickListener() {
            @Override
            public void onResolutionClick(IdNameItem resolutionName) {
                AppLog.debug(TAG, "resolutionName: " + resolutionName.toString());
                // Changing resolution is refused while a stream recording runs, and the view's
                // selection is reset to the helper's current index so the user's tap does not
                // stick.
                if (cameraConfig.isRecording()) {
                    ToastHelper2.showToast(activity.getString(R.string.deny_change_resolution_when_stream_recording));
                    resolutionView.setSelectedPosition(cameraConfig.getSelectedResolutionIndex());
                } else {
                    cameraConfig.changeResolution(resolutionName);
                    LivePlayTracker.trackLiveResolutionClick(activity);
                }
            }
        });
    }

    /**
     * Shows or hides intercom, lens cover and pan-tilt controls by the device's cloud capacity. If
     * the capacity is not yet known, nothing changes; hideLoading calls this again later. Special
     * devices never get the intercom control, whatever their capacity says.
     */
    private void refreshPrivilegeControls() {
        final CommonDeviceCapacity capacity = (CommonDeviceCapacity) cameraConfig.getDevice().getCloudState();
        if (null == capacity) {
            return;
        }
        if (CommonUtils.isSpecialDevice(cameraConfig.getDevice())) {
            speakingController.onRecordingChanged(false);
        } else {
            speakingController.onRecordingChanged(capacity.hasIntercom());
        }
        lensCoverController.onRecordingChanged(capacity.hasLensCover());
        titleController.onRecordingChanged(capacity.hasPtz());
    }

    private void initSnapPictureView() {
        snapPictureAnimationView = rootView.findViewById(R.id.view_snap_picture_animation);
        snapPictureAnimationView.setOnTouchListener(this);
    }

    /**
     * Sets the window fullscreen and no-limits flags, and immersive-sticky hidden navigation, so
     * the bars come back only briefly when swiped. It also hides any action bar and resets the
     * player's zoom so the new size starts unzoomed.
     */
    private void enterFullscreen() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(params);

        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        activity.getPlayerView().resetZoom(true);
    }

    /**
     * Online state goes to every controller in the list at once.
     */
    private void refreshMuteState() {
        boolean online = cameraConfig.getDevice().isOnline();
        ItemListUtils.setSlideStates(controllers, online);
    }

    /**
     * Owner state goes to every controller in the list at once.
     */
    private void refreshSpeakPermission() {
        boolean visible = cameraConfig.getDevice().isOwner();
        ItemListUtils.setLockStates(controllers, visible);
    }

    /**
     * The time-text views are sized before they are looked up for use, so their width does not
     * change as digits tick.
     */
    private void initRecordClock() {
        initRecordTimeText();
        recordClockLayout = rootView.findViewById(R.id.layout_record_clock);
        recordTimeText = rootView.findViewById(R.id.view_phone_record_time_text);
        recordClockLayout.setOnClickListener(this);
    }

    /**
     * Connects the player overlay to the activity's player touch handling and the current camera,
     * and sets actions for its failure, offline-help and power-on buttons.
     */
    private void initPlayerLayout() {
        playerLayout = rootView.findViewById(R.id.layout_landscape_player);

        playerLayout.setTitleView(rootView.findViewById(R.id.layout_title));
        playerLayout.setPlayerLayerOnTouchListener(activity.getPlayerTouchListener());
        playerLayout.setCameraInfo(cameraConfig.getDevice());
        playerLayout.getFailedView().setOnClickListener(this);
        playerLayout.getDeviceStatusView().setOfflineLookHelpClickListener(new CameraDeviceStatusView.OfflineLookHelpClickListener() {
            @Override
            public void onClick(CameraDeviceStatusView view) {
                // With an expired data plan, the offline help button opens the data-package market
                // instead of the offline help page.
                if (activity.isDataPlanExpired()) {
                    CloudMarketActivity.startPackages(activity, cameraConfig.getDevice().getAliDeviceId(), cameraConfig.getDevice().getDeviceName());
                } else {
                    CameraOfflineHelpActivity.start(activity, cameraConfig.getDevice());
                }
            }
        });
        playerLayout.getDeviceStatusView().setStartUpDeviceClickListener(new CameraDeviceStatusView.StartUpClickListener() {
            @Override
            public void onClick(CameraDeviceStatusView view) {
                // The factory may return null for this device; then power-on is reported as failed
                // without a request.
                CameraSettingsClient cameraSettings = (CameraSettingsClient) DeviceFactory.createDevice(cameraConfig.getDevice());
                if (cameraSettings != null) {
                    SharedDevice friendInfo = FriendCache.getInstance().getFriend(cameraConfig.getDevice().getAliDeviceId());
                    // Only the owner, or a friend whose share allows device control, may power the
                    // camera on. The reply is asked for on the UI thread because it updates views
                    // and shows toasts.
                    if (cameraConfig.getDevice().isOwner() || friendInfo.canControlDevice()) {
                        cameraSettings.setPowerControl(1, 0, new JsonPanelCallback() {
                            @Override
                            public boolean runOnUiThread() {
                                return true;
                            }

                            @Override
                            public void dispatchResponse(@NonNull PanelResponse response) {
                                if (response.isSuccess()) {
                                    ToastHelper2.showToast(activity.getString(R.string.startup_success));
                                    playerLayout.notifyDeviceOnRebooting();
                                    ToastUtils.logOperation(String.format(activity.getString(R.string.log_device_on), cameraConfig.getDevice().getDisplayName()));
                                } else {
                                    ToastHelper2.showToast(activity.getString(R.string.startup_failed));
                                }
                            }
                        });
                    } else {
                        ToastHelper2.showToast(activity.getString(R.string.no_operation_permission));
                    }
                } else {
                    ToastHelper2.showToast(activity.getString(R.string.startup_failed));
                }
            }
        });
        edgeEffectView = rootView.findViewById(R.id.view_edge_effect);

    }

    /**
     * Applies the sharing rights of the friend entry cached for this device id: pan-tilt control,
     * device control for mute and intercom, and video preview for resolution. Special devices
     * always have the resolution control force-hidden.
     */
    private void refreshFriendPrivilege() {
        String deviceId = cameraConfig.getDevice().getAliDeviceId();
        SharedDevice friendInfo = FriendCache.getInstance().getFriend(deviceId);
        titleController.onZoomChanged(friendInfo.canControlPtz());
        soundMuteController.onZoomChanged(friendInfo.canControlDevice());
        speakingController.onZoomChanged(friendInfo.canControlDevice());

        resolutionController.onZoomChanged(friendInfo.canPreviewVideo());
        resolutionController.onZoomChanged(friendInfo.canPreviewVideo());

        resolutionController.setForceHide(CommonUtils.isSpecialDevice(cameraConfig.getDevice()));
    }

    private void initControlViews() {
        lensCoverView = rootView.findViewById(R.id.view_lens_cover);
        soundMuteView = rootView.findViewById(R.id.view_sound_mute);
        recordControlView = rootView.findViewById(R.id.view_control_phone_video_record);
        speakingPanelOpener = rootView.findViewById(R.id.view_speaking_panel_opener);
        snapPictureView = rootView.findViewById(R.id.view_control_snap_picture);

        // Ignored until resumed. Once the opener becomes hidden and no talk session is active, the
        // panel is closed too, so it cannot stay open without the button that toggles it.
        speakingPanelOpener.setOnVisibilityChangedListener(new ImageExView.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChange(@NonNull View who, int visibility) {
                if (!resumed) {
                    Log.w(TAG, "speakingPanelOpenerView.setOnVisibilityChangedListener hasResumed false");
                    return;
                }
                if (visibility != View.VISIBLE && !speakingManager.isActive()) {
                    hideSpeakingPanel();
                }
            }
        });

        soundMuteView.setOnTouchListener(this);
        speakingPanelOpener.setOnClickListener(this);
        recordControlView.setOnClickListener(this);
        snapPictureView.setOnClickListener(this);

        // The lens-cover button starts disabled; its controller is told whether the device
        // supports a lens cover.
        lensCoverView.setEnabled(false);
    }

    /**
     * Without a pan-tilt delegate from the activity, the rocker is left unwired.
     */
    private void initRocker() {
        rockerView = rootView.findViewById(R.id.view_rocker);
        RockerListenerAdapter listener = activity.getPtzControlDelegate();
        if (listener != null) {
            listener.onRockerMoved(rockerView);
            listener.setTouchListener(this);
        }
    }

    /**
     * Looks up the talk panel's views, then builds the animators before calling beginPhoneCall,
     * which starts one of them. As a result the panel opens with phone-call mode selected by
     * default.
     */
    private void initSpeakingPanel() {
        speakingPanelLayout = rootView.findViewById(R.id.layout_speaking_panel);

        speakModeView = rootView.findViewById(R.id.view_speak_mode);
        speakHintView = rootView.findViewById(R.id.view_hint_speak);

        phoneCallModeView = rootView.findViewById(R.id.view_phonecall_mode);
        phoneCallHintView = rootView.findViewById(R.id.view_hint_phonecall);

        durationHintView = rootView.findViewById(R.id.view_hint_duration);
        phoneCallTimerView = rootView.findViewById(R.id.view_phonecall_timer);

        initPressAnimations();
        beginPhoneCall();

        speakModeView.setOnTouchListener(this);
        phoneCallModeView.setOnClickListener(this);
    }

    private void initTitleView() {
        titleView = rootView.findViewById(R.id.layout_title);
        titleView.setOnClickListener(this);
        CameraInfo cameraInfo = cameraConfig.getDevice();
        titleView.setText(cameraInfo.getDisplayName());
        // For special devices, the title shows the parent device's name in place of the camera's
        // own display name.
        if (CommonUtils.isSpecialDevice(cameraInfo)) {
            titleView.setText(cameraInfo.getWeakParent().getDeviceName());
        }
    }

    /**
     * Wraps each control button in its state object and adds it to the shared list, so every later
     * bulk ItemListUtils call reaches all eight. Refresh starts disabled until a first frame is
     * rendered (see refreshStreamPermission and onPlayStarted).
     */
    private void initControllers() {
        speakingController = new PortraitPhoneTalkState(speakingPanelOpener);
        snapPictureController = new PlayerStartedViewController(snapPictureView);
        recordController = new RecordButtonState(recordControlView);
        controllers.add(speakingController);
        controllers.add(snapPictureController);
        controllers.add(recordController);

        resolutionController = new PlayerLayoutController(playerLayout, resolutionView);
        soundMuteController = new PlayerControlsController(playerLayout, soundMuteView);
        lensCoverController = new VisibleCoverState(lensCoverView);
        controllers.add(resolutionController);
        controllers.add(soundMuteController);
        controllers.add(lensCoverController);

        titleController = new LandscapeRockerController(rootView);
        controllers.add(titleController);

        startPlayController = new LandscapePlayPauseButton(startPlayView);
        controllers.add(startPlayController);

        ItemListUtils.setRefreshEnabled(controllers, false);
    }

    private boolean isSpeakingPanelVisible() {
        return speakingPanelLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * A click walks through these cases. If call mode is not selected, it is only selected. If a
     * call is active and prepared, it is hung up. If the microphone permission request returns
     * non-zero, the activity handles that result. If a call is active but not prepared (still
     * dialing), the click is ignored. Otherwise a call starts and the hint switches to dialing.
     */
    private void onPhoneCallClick() {
        if (!phoneCallShown) {
            beginPhoneCall();
            return;
        }
        AppLog.debug(TAG, "speaking:" + speakingManager.isActive() + ", prepared:" + speakingManager.isSpeakPrepared());
        if (speakingManager.isActive() && speakingManager.isSpeakPrepared()) {
            speakingManager.stopPhoneCall();
            endPhoneCall();
            phoneCallHintView.setVisibility(View.VISIBLE);
            phoneCallHintView.setText(R.string.click_call);
            return;
        }
        int result = PermissionUtils.requestPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (result != 0) {
            activity.onPermissionRequired(result);
            return;
        }
        if (speakingManager.isActive()) {
            AppLog.debug(TAG, "onPhoneCallClick, do nothing");
            return;
        }

        speakingManager.startPhoneCall();
        phoneCallHintView.setText(R.string.dialing);
    }

    private void onRecordClick() {
        if (cameraConfig.isRecording()) {
            stopRecordAndSave();
        } else {
            startRecording();
        }
    }

    /**
     * Cancels any capture still running, then animates the frame from the full player size down to
     * one third in each dimension. For example, 1920x1080 shrinks to 640x360. The frame is grabbed
     * and saved on a named background thread.
     */
    private void takeSnapshot() {
        if (screenshotTask != null && screenshotTask.isCapturing()) {
            screenshotTask.cancelCapture();
        }
        screenshotTask = new PictureCaptureTask(snapPictureAnimationView);
        screenshotTask.setBitmapSource(screenshotSource);
        screenshotTask.setStartRect(0, 0, playerLayout.getWidth(), playerLayout.getHeight());
        screenshotTask.setFinishRect(0, 0, playerLayout.getWidth() / 3, playerLayout.getHeight() / 3);
        snapPictureAnimationView.setVisibility(View.VISIBLE);
        SoundPlayer.getInstance().playOrLoadSound(R.raw.screenshot);

        Thread t = new Thread(screenshotTask);
        t.setName("CapturePictureTask");
        t.start();
    }

    /**
     * The first press only selects speak mode through beginSpeak. Later presses start speaking
     * when the microphone permission is already granted (result 0), and ask again otherwise. Up or
     * cancel always stops speaking and resets the button, even if nothing was started. Returning
     * true keeps the rest of the gesture coming to this view.
     */
    private boolean onSpeakTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (speakPressed) {
                    speakModeView.setCanScaleBackground(true);
                    speakModeView.setPressed(true);
                    speakHintView.setText(R.string.please_speak);
                    if (PermissionUtils.requestPermission(activity, Manifest.permission.RECORD_AUDIO) == 0) {
                        speakingManager.startSpeaking();
                    } else {
                        PermissionUtils.requestPermission(activity, Manifest.permission.RECORD_AUDIO);
                    }
                } else {
                    beginSpeak();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                speakModeView.setPressed(false);
                speakModeView.setBackgroundScale(1.0f);
                speakModeView.setCanScaleBackground(false);
                speakingManager.stopSpeaking();
                speakHintView.setText(R.string.press_speak);
                break;
        }

        return true;
    }

    /**
     * Acts on finger-up only. Stopping first ends any stream recording and fires onRecordingStop
     * to reset the record UI, then stops the stream, disables refresh and ends any call. Starting
     * only starts the stream and flips the button.
     */
    private boolean onStartPlayTouch(MotionEvent event) {
        if  (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (cameraConfig.isPlaying()) {
                if(cameraConfig.isRecording()) {
                    cameraConfig.stopRecord();
                    recordCallback.onRecordingStop();
                }
                cameraConfig.stop2();
                startPlayController.onNetworkChanged(false);
                ItemListUtils.setRefreshEnabled(controllers, false);
                endPhoneCall();
                LivePlayTracker.trackLiveStartPlayButtonClick(activity, false);
            } else {
                cameraConfig.start3();
                startPlayController.onNetworkChanged(true);
                LivePlayTracker.trackLiveStartPlayButtonClick(activity, true);
            }
        }
        return true;
    }

    private void onVoidStep() {
    }

    @Deprecated
    private void unusedLegacyUpdate(boolean playing) {
    }

    private void refreshRecordState() {
        refreshRecordClock();
    }

    /**
     * Rebuilds the overlay from the helper and device state. Refresh is enabled only after a first
     * frame. For an online device, status 2 shows shutdown, 3 shows rebooting, and any other value
     * except 1 is logged. A playing stream goes through onPlayStarted and a paused one shows
     * loading. An offline device goes through hideError, which shows the offline or buy-data
     * state.
     */
    private void refreshPlayerState() {
        CameraInfo cameraInfo = cameraConfig.getDevice();
        playerLayout.hideControllers();
        ItemListUtils.setRefreshEnabled(controllers, cameraConfig.isFirstFrameRendered());
        if (cameraInfo.isOnline()) {
            int status = cameraConfig.getDevice().getIpcDeviceStatus();
            if (1 != status) {
                if (2 == status) {
                    playerLayout.notifyDeviceShutdown();
                } else if (3 == status) {
                    playerLayout.notifyDeviceOnRebooting();
                } else {
                    AppLog.warn(TAG, "refreshPlayerLayoutUIState unhandle deviceStatus: " + status);
                }
            }
            if (cameraConfig.isPlaying() || cameraConfig.isPaused()) {
                if (cameraConfig.isPlaying()) {
                    onPlayStarted();
                } else {
                    showLoading();
                }
                startPlayController.onNetworkChanged(true);
            } else {
                startPlayController.onNetworkChanged(false);
            }
        } else {
            hideError();
        }
    }

    /**
     * Re-registers this presenter as the rocker's touch listener on each resume.
     */
    private void registerRocker() {
        RockerView.OnRockerEventListener listener = activity.getPtzControlDelegate();
        if (listener != null) {
            listener.setTouchListener(this);
        }
    }

    private void refreshStreamPermission() {
        ItemListUtils.setRefreshEnabled(controllers, cameraConfig.isFirstFrameRendered());
    }

    /**
     * Without a quality list on the device, one is loaded from the thing model, which calls back
     * here when still resumed; this pass then stops. With a list, an empty view is filled from it
     * with position 0 selected. The device's reported stream quality is then applied, and the view
     * is reselected from the helper's resulting index rather than the raw value.
     */
    private void refreshResolutions() {
        final CameraInfo cameraInfo = cameraConfig.getDevice();

        if (cameraInfo.getItemList() == null) {
            loadResolutionList(cameraInfo);
            return;
        } else {
            if (null == resolutionView.getResolutions() || resolutionView.getResolutions().isEmpty()) {
                List<IdNameItem> items = cameraInfo.getItemList();
                cameraConfig.getResolutionList().clear();
                cameraConfig.getResolutionList().addAll(items);
                resolutionView.setResolutions(cameraConfig.getResolutionList());
                resolutionView.setSelectedPosition(0);
            }
        }

        BasePropertyValue propertyValue = cameraInfo.getDeviceStatus();
        if (propertyValue == null) {
            AppLog.error(TAG, "refreshResolutionUIState propertyValue: null");
            return;
        }

        // The status must be the IPC property type before the cast below; any other type is logged
        // and the selection is left as is.
        if (!PropertyTypeChecks.isIpcPropertyValue(propertyValue)) {
            ValidationLog.logPropertyMismatch(TAG, propertyValue, "refreshResolutionUIState");
            return;
        }

        IPCPropertyValue propertyLocalValue = (IPCPropertyValue) propertyValue;
        if (propertyLocalValue.getStreamVideoQuality() != null) {
            int index = propertyLocalValue.getStreamVideoQuality().getValue();
            cameraConfig.setResolution(index);
            resolutionView.setSelectedPosition(cameraConfig.getSelectedResolutionIndex());
        }
    }

    /**
     * If the speaker helper is still in a phone call when the screen resumes, the panel, selected
     * call mode and running timer are shown again to match it.
     */
    private void restorePhoneCallState() {
        if (speakingManager.getState() == AliSpeakerHelper.STATE_PHONE_CALL) {
            beginPhoneCall();
            showPhoneCallTimer();
            showSpeakingPanel();
        }
    }

    /**
     * Registers the play button, bottom sub-layout and each child of the right guide bar as
     * controller views, and the two talk buttons as normal-touch views, with the player layout.
     * restoreBottomLayout undoes exactly this set, so the two must change together.
     */
    private void hideGuideViews() {
        playerLayout.registerControllerView(startPlayView);
        playerLayout.registerControllerView(rootView.findViewById(R.id.layout_player_bottom_sub_content));

        ViewGroup bar = rootView.findViewById(R.id.view_right_layout_guide);
        for (int i = 0, size = bar.getChildCount(); i < size; i++) {
            playerLayout.registerControllerView(bar.getChildAt(i));
        }

        playerLayout.registerTouchEventNormalView(phoneCallModeView);
        playerLayout.registerTouchEventNormalView(speakModeView);
    }

    /**
     * Attached on resume and removed in clearSpeakingManager on pause, so level and state
     * callbacks reach views only while the screen is in front.
     */
    private void bindSpeakingManager() {
        speakingManager.setLevelListener(volumeListener);
        speakingManager.setStateListener(speakingListener);
    }

    /**
     * Clears the top margin and makes the player view fill its parent in both directions.
     */
    private void resizePlayerView() {
        activity.getResources().getDisplayMetrics();
        TextureView view = activity.getPlayerView();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
    }

    private void onFailedViewClick() {
        // An offline device queries its status first. An online device either restarts the
        // controls if already playing, or starts playback and shows loading.
        if (!cameraConfig.getDevice().isOnline()) {
            requestDeviceStatus();
        } else {
            if (cameraConfig.isPlaying()) {
                onSeekStart();
            } else {
                cameraConfig.start3();
                showLoading();
            }
        }
    }

    /**
     * The callback runs on the main thread. The list is stored on the camera either way, but the
     * view is refreshed only while resumed; onResume will pick up the stored list otherwise. On
     * failure only a log entry is written.
     */
    private void loadResolutionList(final CameraInfo cameraInfo) {
        TslModelCache.getInstance().loadModel(cameraInfo, new TslModelCache.MainThreadLoadCallback() {

            @Override
            public void onSuccess(TslModel info) {
                List<IdNameItem> items = VideoQualityParser.buildVideoQualityList(info);
                cameraInfo.setItemList(items);
                if (resumed) {
                    refreshResolutions();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                DeviceEntity deviceEntity = cameraInfo.getAliDevice();
                AppLog.warn(TAG, "requestResolutionList request tsl model failed. code: " + code + ", message: " + message +
                        ", dn: " + deviceEntity.getDeviceName() + ", productKey: " + deviceEntity.getProductKeyValue() + ", nickName: " + deviceEntity.getNickName());
            }
        });
    }

    /**
     * Asks the device for its current status. Both callbacks return early once the screen is
     * stopped. No factory client means no request and no change to the overlay.
     */
    private void requestDeviceStatus() {
        final CameraInfo cameraInfo = cameraConfig.getDevice();
        CameraSettingsClient cameraSettings = (CameraSettingsClient) DeviceFactory.createDevice(cameraInfo);
        if (cameraSettings == null) {
            return;
        }
        cameraSettings.syncDeviceState(new CameraSettingsClient.ExtendedActionListener() {
            @Override
            public void onResult(int status) {
                if (!started) {
                    return;
                }
                // The status is written to the device entity before isOnline is read, so the
                // branch below uses the fresh value.
                cameraInfo.getAliDevice().setStatus(status);
                // An online device starts playback if it is not already playing; other devices show
                // their device state.
                if (cameraInfo.isOnline()) {
                    if (!cameraConfig.isPlaying()) {
                        cameraConfig.start3();
                    }
                } else {
                    playerLayout.notifyOffline();
                }
            }

            @Override
            public void onDone() {
                if (!started) {
                    return;
                }
                playerLayout.notifyFailed();
            }
        });
    }

    private void showRecordClock() {
        recordClockLayout.setVisibility(View.VISIBLE);
    }

    /**
     * While the talk panel is open, the mute control is disabled and audio is forced unmuted.
     * hideSpeakingPanel restores the saved mute preference.
     */
    private void showSpeakingPanel() {
        speakingPanelLayout.setVisibility(View.VISIBLE);
        speakingController.setShowPanel(true);
        soundMuteController.setEnable(false);
        cameraConfig.setMute(false);
    }

    /**
     * Acts on finger-up. Muting is refused while the activity is in speaking mode. Otherwise the
     * new state is the opposite of the current selection, and it is saved in the activity's mute
     * flag so hideControls and hideSpeakingPanel restore it later.
     */
    private boolean onSoundMuteTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                if (activity.isSpeakingMode()) {
                    AppLog.error(TAG, "soundMuteViewOnTouch activity isOnSpeakingMode: true");
                    ToastHelper2.showToast(activity.getString(R.string.not_allow_set_mute_on_speaking));
                    break;
                }

                boolean mute = !soundMuteController.isViewSelected();
                soundMuteController.setViewHighlighted(mute);
                activity.getMuteFlag().setEnabled(activity, mute);
                cameraConfig.setMute(mute);

                // 静音按钮点击统计
                LivePlayTracker.trackLiveMuteClick(activity, mute);
                break;
        }

        return true;
    }

    /**
     * Needs the storage permission first. A non-zero request result is handed to the helper's
     * setRetryCount and nothing is recorded. A successful start reuses onRecordingPause to show
     * the running clock.
     */
    private void startRecording() {
        int result = PermissionUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != 0) {
            cameraConfig.setRetryCount(result);
            return;
        }
        boolean success = cameraConfig.startRecord2(activity);
        if (success) {
            recordCallback.onRecordingPause();
        } else {
            ToastHelper2.showToast(activity.getString(R.string.record_failed));
        }
    }

    /**
     * Clears call mode first, so speak and call are never both selected. The grow animation runs
     * only on the transition from unselected.
     */
    private void beginSpeak() {
        endSpeak();
        if (!speakPressed) {
            speakPressed = true;
            speakModeView.setSelected(true);
            speakShowAnimator.start();
            speakHintView.setVisibility(View.VISIBLE);
            speakHintView.setText(R.string.press_speak);
        }
    }

    /**
     * Does nothing unless a talk session is active, so it can be called whenever playback stops.
     */
    private void endPhoneCall() {
        if (speakingManager.isActive()) {
            speakingManager.stopPhoneCall();
            hidePhoneCallTimer();
            phoneCallHintView.setVisibility(View.VISIBLE);
            phoneCallHintView.setText(R.string.click_call);
        }
    }

    /**
     * Clears speak mode first, mirroring beginSpeak. Calling it again while call mode is already
     * selected has no effect.
     */
    private void beginPhoneCall() {
        endSpeakPress();
        if (!phoneCallShown) {
            phoneCallShown = true;
            phoneCallShowAnimator.start();
            phoneCallHintView.setText(R.string.click_call);
            phoneCallHintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the recording and passes the resulting file to onRecordingSaved, which shows it in the
     * player layout as a saved file.
     */
    private void toggleRecording() {
        File result = cameraConfig.stopRecord();
        recordCallback.onRecordingSaved(result);
    }

    /**
     * On a press, the touch is claimed only if it lands inside the capture's current rectangle, so
     * touches elsewhere pass through. On release, the saved picture opens in the gallery through a
     * key from the timed object cache, but only once the file path is non-empty. Without a capture
     * task, no event is claimed.
     */
    private boolean onScreenshotTouch(MotionEvent event) {
        AppLog.debug(TAG, "action: " + event.getAction() + ", x: " + event.getX() + ", y: " + event.getY());
        if (screenshotTask != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return screenshotTask.containsPoint(event.getX(), event.getY());
            }
            if (MotionEvent.ACTION_UP == event.getAction()) {
                String resultPath = screenshotTask.getFilePath();
                if (!TextUtils.isEmpty(resultPath)) {
                    GalleryActivity.start(activity, "photo.detail.directly", TimedObjectCache.getInstance().put(new File(resultPath)));
                }
                return true;
            }
        }
        return false;
    }

    private void toggleSpeakingPanel() {
        if (speakingPanelLayout.getVisibility() == View.VISIBLE) {
            hideSpeakingPanel();
        } else {
            showSpeakingPanel();
        }
    }

    /**
     * Makes the clock, record button and duration text match whether the helper is recording right
     * now.
     */
    private void refreshRecordClock() {
        boolean recording = cameraConfig.isRecording();
        if (recording) {
            showRecordClock();
            recordController.setRecordState(true);
            recordTimeText.setText(cameraConfig.getStreamRecordingDurationText());
        } else {
            hideRecordClock();
            recordController.setRecordState(false);
        }
    }

    /**
     * Exact inverse of hideGuideViews, run on pause.
     */
    private void restoreBottomLayout() {
        playerLayout.unregisterControllerView(startPlayView);
        playerLayout.unregisterControllerView(rootView.findViewById(R.id.layout_player_bottom_sub_content));

        ViewGroup bar = rootView.findViewById(R.id.view_right_layout_guide);
        for (int i = 0, size = bar.getChildCount(); i < size; i++) {
            playerLayout.unregisterControllerView(bar.getChildAt(i));
        }

        playerLayout.unregisterTouchEventNormalView(phoneCallModeView);
        playerLayout.unregisterTouchEventNormalView(speakModeView);
    }

    /**
     * Deselects call mode and stops its timer display. The call hint is hidden even when call mode
     * was not selected.
     */
    private void endSpeak() {
        if (phoneCallShown) {
            phoneCallShown = false;
            phoneCallHideAnimator.start();
            hidePhoneCallTimer();
        }
        phoneCallHintView.setVisibility(View.INVISIBLE);
    }

    private void clearSpeakingManager() {
        speakingManager.setLevelListener(null);
        speakingManager.setStateListener(null);
    }

    /**
     * Deselects speak mode and always hides its hint, mirroring endSpeak.
     */
    private void endSpeakPress() {
        if (speakPressed) {
            speakPressed = false;
            speakModeView.setSelected(false);
            speakHideAnimator.start();
        }
        speakHintView.setVisibility(View.INVISIBLE);
    }

    /**
     * Sizes both time views to fit "00:00:00" at their text size, so the layout stays fixed while
     * digits change. The record time gets the measured width plus the lazydimen_20 dimension. The
     * call timer is measured at txsize_50 and gets the measured width plus 4 px. Height in both is
     * the font's bottom minus top.
     */
    private void initRecordTimeText() {
        Paint paint = new Paint();

        TextView text = rootView.findViewById(R.id.view_phone_record_time_text);

        paint.setTextSize(text.getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();

        ViewGroup.LayoutParams params = text.getLayoutParams();

        Rect bounds = new Rect();
        paint.getTextBounds("00:00:00", 0, 8, bounds);

        int dimen = activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        params.width = bounds.width() + dimen;
        params.height = (int) Math.abs(fm.bottom - fm.top);
        text.setLayoutParams(params);

        paint.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.txsize_50));
        fm = paint.getFontMetrics();
        text = rootView.findViewById(R.id.view_phonecall_timer);
        params = text.getLayoutParams();
        paint.getTextBounds("00:00:00", 0, 8, bounds);
        params.width = bounds.width() + 4;
        params.height = (int) Math.abs(fm.bottom - fm.top);
        text.setLayoutParams(params);
    }

    /**
     * Does nothing if the talk-panel views are not yet looked up. The timer is stopped before
     * starting, so a repeated call restarts it instead of running two.
     */
    private void showPhoneCallTimer() {
        if (durationHintView != null && phoneCallTimerView != null) {
            durationHintView.setVisibility(View.VISIBLE);
            phoneCallTimerView.setVisibility(View.VISIBLE);
            phoneCallModeView.setOnTheLineState(true);
            countdownTimer.stop();
            // Integer.MAX_VALUE milliseconds of remaining time, so the timer only ends when
            // stopped explicitly.
            countdownTimer.start(2147483647L);
            // 隐藏“点击拨号”文字
            phoneCallHintView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Guarded like showPhoneCallTimer, and also clears the call button's dialing and on-the-line
     * looks.
     */
    private void hidePhoneCallTimer() {
        if (durationHintView != null && phoneCallTimerView != null) {
            durationHintView.setVisibility(View.INVISIBLE);
            phoneCallTimerView.setVisibility(View.INVISIBLE);
            phoneCallModeView.setDiaLingState(false);
            phoneCallModeView.setOnTheLineState(false);
            // cancel count down timer
            countdownTimer.stop();
        }
    }

    private void hideRecordClock() {
        recordClockLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the user's saved mute preference, which showSpeakingPanel overrode.
     */
    private void hideSpeakingPanel() {
        speakingPanelLayout.setVisibility(View.INVISIBLE);
        speakingController.setShowPanel(false);
        soundMuteController.setEnable(true);
        cameraConfig.setMute(activity.getMuteFlag().isEnabled());
    }

    private void stopRecordAndSave() {
        toggleRecording();
    }

    @Override
    public void setProgress(long position) {

    }

    @Override
    public void showControls() {
        // Shows the seek-loading overlay and disables controller refresh while it is shown.
        playerLayout.notifySeekLoading();
        ItemListUtils.setRefreshEnabled(controllers, false);
        startPlayController.onNetworkChanged(true);
    }

    @Override
    public void hideControls() {
        // Reapplies the saved mute preference to both the player and the mute button.
        PreferenceFlag soundLock = activity.getMuteFlag();
        cameraConfig.setMute(soundLock.isEnabled());
        soundMuteController.setViewSelected(soundLock.isEnabled());
    }

    /**
     * After the overlay switches to video-ready, any running panorama processor is stopped before
     * the panorama state is pushed to the controllers.
     */
    @Override
    public void onPlayClicked() {
        playerLayout.notifyVideoReady();
        ItemListUtils.refreshItems(controllers);
        PanoramaProcessor panorama = activity.getPanoramaProcessor();
        if (panorama != null) {
            panorama.stop();
        }
        refreshScreenRecordState();
    }

    @Override
    public void onPauseClicked() {
        playerLayout.notifyDeviceOnRebooting();
    }

    @Override
    public void initViews() {
    }

    public void updatePrivilege() {
        AppLog.debug(TAG, "updatePrivilege");
        refreshFriendPrivilege();
    }

    @Override
    public RecordingCallback getRecordingCallback() {
        return recordCallback;
    }

    @Override
    public void onFullScreenToggled() {
        // Sets the slide state to true on every controller.
        ItemListUtils.setSlideStates(controllers, true);
    }

    /**
     * Finds the root view and then builds in dependency order: views first, then controllers that
     * wrap them, then the refreshes that need the controllers. Moving a refresh above
     * initControllers would leave its targets null.
     */
    @Override
    public void initData() {
        rootView = activity.findViewById(R.id.layout_landscape_presenter_root);

        initTitleView();
        initRecordClock();
        initPlayerLayout();

        initControlViews();
        initRocker();
        initResolutionView();
        initSpeakingPanel();
        initSnapPictureView();
        initControllers();
        refreshSpeakPermission();
        refreshFriendPrivilege();
        refreshPrivilegeControls();
        refreshMuteState();
    }

    @Override
    public void setupListeners() {
        // onStart runs before onResume because onResume uses the speaker helper that onStart
        // fetches. The root is added to the player view's cover-ignore list.
        enterFullscreen();
        rootView.setVisibility(View.VISIBLE);
        resizePlayerView();
        onStart();
        onResume();
        activity.getPlayerView().addIgnoreCoverView(rootView);

        // If a panorama capture is already running when the screen appears, the controllers and
        // pan-tilt delegate are updated to match.
        if(PanoramaProcessor.isRunning()) {
            refreshScreenRecordState();
        }
    }

    @Override
    public void onRockerDirection(int direction) {
        // Each of the four rocker directions flashes the matching screen edge; other values are
        // ignored.
        if (edgeEffectView == null) {
            return;
        }
        switch (direction) {
            case RockerView.DIRECTION_LEFT:
                edgeEffectView.showLeftEdge();
                break;
            case RockerView.DIRECTION_RIGHT:
                edgeEffectView.showRightEdge();
                break;
            case RockerView.DIRECTION_UP:
                edgeEffectView.showTopEdge();
                break;
            case RockerView.DIRECTION_DOWN:
                edgeEffectView.showBottomEdge();
                break;
        }
    }

    /**
     * Pushes whether panorama processing is running to every controller. The pan-tilt delegate is
     * enabled or disabled to match, but only when it is a PtzControlDelegate.
     */
    public void refreshScreenRecordState() {
        boolean start = PanoramaProcessor.isRunning();
        ItemListUtils.setToggleStates(controllers, start);
        RockerListenerAdapter listener = activity.getPtzControlDelegate();
        if (listener instanceof PtzControlDelegate) {
            ((PtzControlDelegate) listener).setEnabled(start);
        }
    }

    @Override
    public void showLoading() {
        playerLayout.notifyConnecting();
    }

    @Override
    public void hideLoading() {
        // Re-applies the capacity-based controls, since the capacity may have arrived while
        // loading.
        refreshPrivilegeControls();
    }

    @Override
    public void showError() {
        // Slide state follows whether the device is online, then every controller refreshes.
        playerLayout.notifyFailed();
        ItemListUtils.setSlideStates(controllers, cameraConfig.getDevice().isOnline());
        ItemListUtils.refreshItems(controllers);
    }

    @Override
    public void hideError() {
        // Picks the buy-data overlay when the data plan is expired, and the plain offline overlay
        // otherwise.
        ItemListUtils.setSlideStates(controllers, false);
        if (activity.isDataPlanExpired()) {
            playerLayout.notifyBuy4GData();
        } else {
            playerLayout.notifyOffline();
        }
    }

    @Override
    public void refreshUi() {
        // Reverse of setupListeners: pause, then stop, then hide the root and remove it from the
        // player view's cover-ignore list.
        onPause();
        onStop();
        rootView.setVisibility(View.INVISIBLE);
        activity.getPlayerView().removeIgnoreCoverView(rootView);
    }

    @Override
    public void updateTime() {
        playerLayout.notifyDeviceShutdown();
    }

    @Override
    public void onClick(View view) {
        // Clicks on hidden views are dropped. The failure view is handled before the player layout
        // is told of the touch and before the id switch, because it is not one of the ids below.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view == playerLayout.getFailedView()) {
            onFailedViewClick();
            return;
        }
        playerLayout.onChildTouch(view, R.id.view_resolution,
                R.id.view_phonecall_mode, R.id.view_speak_mode);
        switch (view.getId()) {
            case R.id.layout_title:
                activity.exitPage();
                break;
            case R.id.layout_record_clock:
                // Tapping the running record clock stops the recording and saves it, like the
                // record button does while recording.
                toggleRecording();
                break;
            case R.id.view_control_phone_video_record:
                onRecordClick();
                break;
            case R.id.view_phonecall_mode:
                onPhoneCallClick();
                break;
            case R.id.view_speaking_panel_opener:
                toggleSpeakingPanel();
                break;
            case R.id.view_control_snap_picture:
                takeSnapshot();
                break;
            case R.id.view_control_open_pvr:
                PVRActivity.startForDevice(activity, cameraConfig.getDevice());
                break;
            default:
                Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findIdName(R.id.class, view.getId()));
        }
    }

    /**
     * Sets up the window and layout like setupListeners, but without starting or resuming.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        enterFullscreen();
        rootView.setVisibility(View.VISIBLE);
        resizePlayerView();

        activity.getPlayerView().addIgnoreCoverView(rootView);
    }

    @Override
    public void onDestroy() {
        activity.getPlayerView().removeIgnoreCoverView(rootView);
    }

    /**
     * Runs its teardown once per resume. It cancels any snapshot in progress, stops a running call
     * timer and detaches the speaker-helper listeners.
     */
    @Override
    public void onPause() {
        if (!resumed) {
            return;
        }
        resumed = false;
        restoreBottomLayout();

        if (screenshotTask != null) {
            screenshotTask.cancelCapture();
            snapPictureAnimationView.setVisibility(View.INVISIBLE);
        }
        if (!countdownTimer.isStopped()) {
            countdownTimer.stop();
        }
        clearSpeakingManager();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume() {
        // Set first so the listeners and loaders triggered by the refreshes below see the screen
        // as resumed. Needs onStart to have run, because bindSpeakingManager and
        // restorePhoneCallState use the speaker helper.
        resumed = true;
        hideGuideViews();
        bindSpeakingManager();
        refreshRecordClock();
        refreshPlayerState();
        registerRocker();
        refreshResolutions();
        refreshStreamPermission();
        onVoidStep();
        refreshRecordState();
        restorePhoneCallState();
        refreshSpeakPermission();
        refreshFriendPrivilege();
        refreshPrivilegeControls();
        refreshMuteState();
    }

    @Override
    public void onStart() {
        started = true;
        speakingManager = activity.getSpeakerHelper();
    }

    @Override
    public void onStop() {
        // Runs once per start and drops the speaker helper, so no code reachable after this may
        // use it until the next onStart.
        if (!started) {
            return;
        }
        started = false;
        speakingManager = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Hidden views do not claim touches. Visible ones are sent to a handler picked by which
        // view it is; any other view returns false so the event can go elsewhere.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        playerLayout.onChildTouch(view, R.id.view_resolution,
                R.id.view_phonecall_mode, R.id.view_speak_mode);
        if (view == snapPictureAnimationView) {
            return onScreenshotTouch(event);
        } else if (view == speakModeView) {
            return onSpeakTouch(event);
        } else if (view == startPlayView) {
            return onStartPlayTouch(event);
        } else if (view == soundMuteView) {
            return onSoundMuteTouch(event);
        }
        return false;
    }

    @Override
    public void onPlayPauseClicked() {
        // Shows the failed overlay, sets the slide state from whether the device is online, then
        // refreshes every controller.
        playerLayout.notifyFailed();
        ItemListUtils.setSlideStates(controllers, cameraConfig.getDevice().isOnline());
        ItemListUtils.refreshItems(controllers);
    }

    @Override
    public void onSeekStart() {
        // Turns on the slide state and refresh for all controllers and marks the play button as
        // playing.
        ItemListUtils.setSlideStates(controllers, true);
        ItemListUtils.setRefreshEnabled(controllers, true);
        startPlayController.onNetworkChanged(true);
    }

    @Override
    public void onSeekEnd() {
        // Stops the stream, disables controller refresh and ends any call before showing the retry
        // overlay.
        cameraConfig.stop2();
        ItemListUtils.setRefreshEnabled(controllers, false);
        endPhoneCall();
        playerLayout.notifyFailedRetry();
    }

    @Override
    public void onPlayStarted() {
        // Enables every controller and reapplies the saved mute look. Controllers are shown once
        // when the activity asks for the guide, and the request is then cleared so it is not
        // repeated.
        playerLayout.notifyVideoReady();

        ItemListUtils.setSlideStates(controllers, true);
        ItemListUtils.setRefreshEnabled(controllers, true);
        PreferenceFlag soundLock = activity.getMuteFlag();
        soundMuteController.setViewSelected(soundLock.isEnabled());
        if (activity.isGuideRequired()) {
            playerLayout.showControllers();
            activity.setGuideRequired(false);
        }
    }

    @Override
    public void onPlayStopped() {
        AppLog.debug(TAG, "notifyDevicePropertyValueUpdate");
        // Reloads resolutions so the selector follows the device's current stream quality.
        refreshResolutions();
    }

    @Override
    public void setSpeed(int bytesPerSecond) {
        // The speed label appears on the first update and shows the rate formatted by
        // CommonUtils.formatSpeed.
        networkSpeedView.setVisibility(View.VISIBLE);
        networkSpeedView.setText(CommonUtils.formatSpeed(bytesPerSecond));
    }
}
