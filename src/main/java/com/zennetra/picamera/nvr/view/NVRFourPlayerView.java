/*
 * Shows up to four NVR channel players, either as a 2x2 grid or as one full-size player, with
 * landscape controls for intercom, snapshot and recording on the current channel. The constructor
 * inflates the layout and binds every child view in a fixed order. refreshControlView then uses
 * the activity's channel state to decide which views act as auto-hiding controllers. Channel
 * selection, attachment and orientation changes re-run that logic and, in landscape, also refresh
 * capability, record and speaking-panel state. Speaker, recorder and player are always reached
 * through the activity's current slot. The speaking panel switches between a hold-to-speak mode
 * and a tap-to-call mode, and entering either one ends the other.
 */
package com.zennetra.picamera.nvr.view;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.view.CameraRecordStopView;
import com.zennetra.picamera.delegate.BaseListener;
import com.zennetra.picamera.net.device.CommonDeviceCapacity;
import com.zennetra.picamera.nvr.NVRActivity;
import com.zennetra.picamera.nvr.NVRPlayerPresenter;
import com.zennetra.picamera.nvr.NvrSpeakerHelper;
import com.zennetra.picamera.nvr.PageState;
import com.zennetra.picamera.nvr.delegate.FullPlayerState;
import com.zennetra.picamera.nvr.delegate.RecordPlayerState;
import com.zennetra.picamera.nvr.delegate.SimplePlayerState;
import com.zennetra.picamera.nvr.listener.ChannelSelectListener;
import com.zennetra.picamera.nvr.listener.DeviceOwnerCallback;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.utils.IntervalTimer;
import com.zennetra.picamera.utils.ItemListUtils;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.view.DialingStateImageView;
import com.zennetra.picamera.view.ImageExView;
import com.zennetra.picamera.view.LandscapeTitleView;
import com.zennetra.picamera.view.SpreadLayout;
import com.zennetra.picamera.view.ToastHelper2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the click listener for its own buttons, as a channel-selection listener and as a
 * device-owner callback. Channel changes, owner name, owner flag and capability refreshes all
 * arrive through those interfaces.
 */
public class NVRFourPlayerView extends ConstraintLayout implements View.OnClickListener, ChannelSelectListener, DeviceOwnerCallback {
    private static final String TAG = "NVRFourPlayerView";
    private NVRActivity activity;
    private NVRFourPlayerLayout playerLayout;
    private ConstraintLayout fourPlayerContainer = null;
    /**
     * Holds the four players in grid order: index 0 top-left, 1 top-right, 2 bottom-left and 3
     * bottom-right, as placed by setFourTextureViews. The array is filled once in initView.
     */
    private NVRControlPlayerView[] playerViews = new NVRControlPlayerView[4];
    private ImageView recordButton = null;
    private ImageExView speakerOpener = null;
    private SpreadLayout guideLayout;
    private ImageView snapButton = null;
    private View speakingPanel = null;
    private DialingStateImageView speakButton = null;
    private DialingStateImageView phoneCallButton = null;
    private TextView durationHintText = null;
    private TextView phoneCallTimerText = null;
    private TextView speakHintText;
    private TextView phoneCallHintText;
    private ImageView shadowGround = null;
    /**
     * After bindSpeakViews exactly one of phoneCallMode and speakMode is true, starting with
     * phone-call mode. Each begin method ends the other mode before setting its own flag.
     */
    private boolean phoneCallMode = false;
    private boolean speakMode = false;
    private LandscapeTitleView titleView;
    private ImageView fullscreenButton = null;
    private TextView channelText;
    private CameraInfo currentChannel;
    private AnimatorSet phoneCallShowAnimator;
    private AnimatorSet phoneCallHideAnimator;
    private AnimatorSet speakHideAnimator;
    private AnimatorSet speakShowAnimator;
    /**
     * Peak scale that the speak and call buttons grow to when their mode begins; the hide
     * animators shrink them back to 1.
     */
    private final float scaleFactor = 1.7368422F;
    private CameraRecordStopView recordStopView = null;
    /**
     * Only an NVRActivity context is accepted, because the activity reference supplies channel
     * state, the current slot and app settings. Any other context throws IllegalArgumentException
     * before anything is inflated.
     */
    public NVRFourPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!(context instanceof NVRActivity)) {
            throw new IllegalArgumentException("context is not NVRActivity");
        }
        this.activity = (NVRActivity)context;

        initView();
    }

    /**
     * Holds the speak, snapshot and record delegates in that order. ItemListUtils uses this list
     * for bulk refresh, slide, visibility and lock changes; createDelegates fills it.
     */
    private List<BaseListener> delegates = new ArrayList<>();
    private FullPlayerState speakDelegate = null;
    private SimplePlayerState snapDelegate = null;
    private RecordPlayerState recordDelegate = null;
    private RecordPlayerState spareDelegate = null;
    /**
     * Switches the panel to hold-to-speak. The call timer and call hint are cleared first. The
     * grow animation and selected state apply only on a real switch, so repeated calls don't
     * replay the animation.
     */
    private void beginSpeakMode() {
        endPhoneCallMode();

        if (!speakMode) {
            speakMode = true;
            speakButton.setSelected(true);
            speakShowAnimator.start();
            speakHintText.setVisibility(VISIBLE);
            speakHintText.setText(R.string.press_speak);
        }
    }

    /**
     * Switches the panel to tap-to-call, mirroring beginSpeakMode. This only changes the UI and
     * does not start a call.
     */
    private void beginPhoneCallMode() {
        endSpeakMode();

        if (!phoneCallMode) {
            phoneCallMode = true;
            phoneCallShowAnimator.start();
            phoneCallHintText.setText(R.string.click_call);
            phoneCallHintText.setVisibility(VISIBLE);
        }
    }

    /**
     * Stopping the call timer here only updates the duration views; the speaker session is left
     * running. The hint is hidden even when the mode was already off.
     */
    private void endPhoneCallMode() {
        if (phoneCallMode) {
            phoneCallMode = false;
            phoneCallHideAnimator.start();
            stopCallTimer();
        }
        phoneCallHintText.setVisibility(INVISIBLE);
    }

    private void endSpeakMode() {
        if (speakMode) {
            speakMode = false;
            speakButton.setSelected(false);
            speakHideAnimator.start();
        }
        speakHintText.setVisibility(INVISIBLE);
    }

    /**
     * Sizes the timer view to the text "00:00:00" at txsize_50, plus 4 pixels of width. This gives
     * the view fixed layout params, so it keeps one size while the digits change.
     */
    private void adjustTimerSize() {
        Paint p = new Paint();
        Paint.FontMetrics fm = p.getFontMetrics();
        Rect r = new Rect();
        p.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.txsize_50));
        // Font metrics depend on text size, so they are read again after setTextSize. The height
        // spans the font's top to bottom.
        fm = p.getFontMetrics();
        View timerView = findViewById(R.id.view_nvr_phonecall_timer);
        ViewGroup.LayoutParams lp = timerView.getLayoutParams();
        p.getTextBounds("00:00:00", 0, 8, r);
        lp.width = r.width() + 4;
        lp.height = (int) Math.abs(fm.bottom - fm.top);
        timerView.setLayoutParams(lp);
    }

    /**
     * Ticks every 1000 ms during a call and adds one to the current speaker's counter each tick.
     * The displayed duration comes from that counter rather than tickCount, so restarting the
     * timer keeps the session's elapsed time.
     */
    private IntervalTimer callTimer = new IntervalTimer(1000, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {
        @Override
        public void onTick(IntervalTimer interTimer, long tickCount) {
            NvrSpeakerHelper speaker = activity.getCurrentSlot().getCameraSession();
            if (speaker != null) {
                speaker.incrementSentFrames();
                phoneCallTimerText.setText(CommonUtils.formatElapsedTime(speaker.getSentFrames()));
            } else {
                AppLog.error(TAG, "phoneCallDurationTimeTask, speaker is null");
            }
        }

        @Override
        public void onFinish(IntervalTimer interTimer) {

        }
    });

    /**
     * Shows the duration views and the on-the-line state, and does nothing if the timer views were
     * never bound. A repeated call, such as refreshSpeakPanelState running during an ongoing call,
     * stops the running timer before starting it again.
     */
    private void startCallTimer() {
        if (durationHintText != null && phoneCallTimerText != null) {
            durationHintText.setVisibility(View.VISIBLE);
            phoneCallTimerText.setVisibility(View.VISIBLE);
            phoneCallButton.setOnTheLineState(true);

            callTimer.stop();
            callTimer.start(Integer.MAX_VALUE);
            phoneCallHintText.setVisibility(View.INVISIBLE);
        }
    }

    private void stopCallTimer() {
        if (durationHintText != null && phoneCallTimerText != null) {
            durationHintText.setVisibility(View.INVISIBLE);
            phoneCallTimerText.setVisibility(View.INVISIBLE);
            phoneCallButton.setDiaLingState(false);
            phoneCallButton.setOnTheLineState(false);

            callTimer.stop();
        }
    }

    /**
     * Hides the panel and tells the speak delegate, so that the delegate's entry state matches.
     */
    private void hideSpeakingPanel() {
        speakingPanel.setVisibility(View.INVISIBLE);
        speakDelegate.setShowPanel(false);
    }

    /**
     * Builds four 200 ms sets of paired X and Y scale animations. Each button grows from 1 to
     * scaleFactor when its mode begins and shrinks back when it ends. This must run after both
     * buttons are found and before beginPhoneCallMode starts one of the animations.
     */
    private void initAnimators() {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(phoneCallButton, "scaleX", 1, scaleFactor);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(phoneCallButton, "scaleY", 1, scaleFactor);
        phoneCallShowAnimator = new AnimatorSet();
        phoneCallShowAnimator.playTogether(scaleXAnimator, scaleYAnimator);
        phoneCallShowAnimator.setDuration(200);

        scaleXAnimator = ObjectAnimator.ofFloat(phoneCallButton, "scaleX", scaleFactor, 1);
        scaleYAnimator = ObjectAnimator.ofFloat(phoneCallButton, "scaleY", scaleFactor, 1);
        phoneCallHideAnimator = new AnimatorSet();
        phoneCallHideAnimator.playTogether(scaleXAnimator, scaleYAnimator);
        phoneCallHideAnimator.setDuration(200);

        scaleXAnimator = ObjectAnimator.ofFloat(speakButton, "scaleX", 1, scaleFactor);
        scaleYAnimator = ObjectAnimator.ofFloat(speakButton, "scaleY", 1, scaleFactor);
        speakShowAnimator = new AnimatorSet();
        speakShowAnimator.playTogether(scaleXAnimator, scaleYAnimator);
        speakShowAnimator.setDuration(200);

        scaleXAnimator = ObjectAnimator.ofFloat(speakButton, "scaleX", scaleFactor, 1);
        scaleYAnimator = ObjectAnimator.ofFloat(speakButton, "scaleY", scaleFactor, 1);
        speakHideAnimator = new AnimatorSet();
        speakHideAnimator.playTogether(scaleXAnimator, scaleYAnimator);
        speakHideAnimator.setDuration(200);
    }

    /**
     * Tells the speak delegate whether the current camera supports intercom. When there is no
     * current camera, or its cloud state holds no capacity data, false is passed instead.
     */
    private void initCapacityUI() {
        CameraInfo channel = activity.getChannelState().getCurrentCamera();
        if (channel == null) {
            AppLog.info(TAG, "initCapacityUI, camera is null");
        } else {
            CommonDeviceCapacity capacityInterface = (CommonDeviceCapacity)channel.getCloudState();
            if (capacityInterface != null) {
                if (speakDelegate != null) {
                    AppLog.debug(TAG, "isSupportVoiceIntercom:" + capacityInterface.hasIntercom());
                    speakDelegate.onRecordingChanged(capacityInterface.hasIntercom());
                }
                return;
            } else {
                AppLog.warn(TAG, "initCapacityUI capacityInterface is null");
            }
        }
        speakDelegate.onRecordingChanged(false);
    }

    private void bindFullscreenViews() {
        fullscreenButton = (ImageView) findViewById(R.id.view_fullscreen);
        fullscreenButton.setOnClickListener(this);
        shadowGround = (ImageView) findViewById(R.id.view_nvr_shadow_ground);
        channelText = (TextView) findViewById(R.id.view_bottom_channel);
    }

    private void bindPlayerLayout() {
        fourPlayerContainer = (ConstraintLayout) findViewById(R.id.layout_four_player);
        playerLayout = (NVRFourPlayerLayout) findViewById(R.id.layout_four_player_player);
        // Touches on the player layer are handed to the container's own onTouchEvent, and its
        // return value decides whether the event is consumed.
        playerLayout.setPlayerLayerOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppLog.debug(TAG, "onTouch:" + event.toString());
                return fourPlayerContainer.onTouchEvent(event);
            }
        });
    }

    /**
     * The friend's preview right for this device is passed on to onZoomChanged.
     */
    private void applyDeviceConfig(String deviceId) {
        boolean canPreviewVideo = FriendCache.getInstance().getFriend(deviceId).canPreviewVideo();
        speakDelegate.onZoomChanged(canPreviewVideo);
    }

    private void bindGuideViews() {
        guideLayout = findViewById(R.id.view_nvr_right_layout_guide);
        speakerOpener = guideLayout.findViewById(R.id.view_nvr_speaking_panel_opener);
        recordButton = findViewById(R.id.view_view_control_phone_video_record);
        snapButton = findViewById(R.id.view_nvr_control_snap_picture);

        // When the opener stops being visible, the panel closes unless the speaker is active. An
        // ongoing speak or call therefore keeps its panel open.
        speakerOpener.setOnVisibilityChangedListener(new ImageExView.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChange(@NonNull View view, int visibility) {
                if (visibility != View.VISIBLE) {
                    NvrSpeakerHelper speaker = getSpeaker();
                    if (speaker == null || !speaker.isActive()) {
                        hideSpeakingPanel();
                    }
                }
            }
        });

        recordButton.setOnClickListener(this);
        speakerOpener.setOnClickListener(this);
        snapButton.setOnClickListener(this);
    }

    private void bindSpeakViews() {
        speakingPanel = findViewById(R.id.layout_nvr_speaking_panel);
        speakButton = findViewById(R.id.view_nvr_speak_mode);
        phoneCallButton = findViewById(R.id.view_nvr_phonecall_mode);
        durationHintText = findViewById(R.id.view_nvr_hint_duration);
        phoneCallTimerText = findViewById(R.id.view_nvr_phonecall_timer);
        speakHintText = findViewById(R.id.view_nvr_hint_speak);
        phoneCallHintText = findViewById(R.id.view_nvr_hint_phonecall);
        adjustTimerSize();
        initAnimators();
        // The panel starts in tap-to-call mode. This needs the hint text and the animators set up
        // just above.
        beginPhoneCallMode();
        // Holding the speak button is handled by onSpeakTouch rather than a click listener, so
        // press and release can start and stop speaking.
        speakButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppLog.debug(TAG, "speakView:" + event.toString());
                return onSpeakTouch(event);
            }
        });
        phoneCallButton.setOnClickListener(this);
    }

    /**
     * A single listener is shared by all four players and routes each saved recording result to
     * recordStopView. It needs playerViews and recordStopView bound first, as initView does.
     */
    private void setupStopRecordListeners() {
        BaseNVRPlayerView.PlayerSnapshotListener listener = new BaseNVRPlayerView.PlayerSnapshotListener() {
            @Override
            public void onSaveFile(CameraInfo channel, File file, boolean success) {
                recordStopView.showStopMessage(channel, file, success);
            }
        };

        for (NVRControlPlayerView playerView : playerViews) {
            playerView.setStopRecordListener(listener);
        }
    }

    private void bindTitleView() {
        titleView = (LandscapeTitleView) findViewById(R.id.layout_nvr_title);
        titleView.setOnClickListener(this);
    }

    /**
     * Needs the player layout and the opener, snap and record buttons, so it runs after the bind
     * methods. All three delegates start with refresh and slide enabled.
     */
    private void createDelegates() {
        speakDelegate = new FullPlayerState(playerLayout, speakerOpener);
        snapDelegate = new SimplePlayerState(playerLayout, snapButton);
        recordDelegate = new RecordPlayerState(playerLayout, recordButton);

        delegates.add(speakDelegate);
        delegates.add(snapDelegate);
        delegates.add(recordDelegate);

        ItemListUtils.setRefreshEnabled(delegates, true);
        ItemListUtils.setSlideStates(delegates, true);
    }

    private boolean isLandscape() {
        AppLog.debug(TAG, "orientation:" + getResources().getConfiguration().orientation);
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private void toggleSpeakingPanel() {
        if (speakingPanel.getVisibility() == View.VISIBLE) {
            hideSpeakingPanel();
        } else {
            showSpeakingPanel();
        }
    }

    /**
     * The first tap only switches to call mode. In call mode, a tap hangs up when the speaker is
     * both active and prepared; otherwise RECORD_AUDIO is requested. A result other than granted
     * is passed to setTalkMode unchanged. An active but unprepared speaker is left alone, and an
     * idle one starts a call. The call timer starts later, from onReady.
     */
    private void onPhoneCallClick() {
        if (!phoneCallMode) {
            beginPhoneCallMode();
        } else {
            NvrSpeakerHelper speaker = getSpeaker();
            if (speaker == null) {
                AppLog.error(TAG, "onPhoneCallClick, speaker is null");
                return;
            }
            AppLog.debug(TAG, "speaking:" + speaker.isActive() + ", prepared:" + speaker.isSpeakPrepared());

            if (speaker.isActive() && speaker.isSpeakPrepared()) {
                speaker.stopPhoneCall();
                stopCallTimer();
                phoneCallHintText.setVisibility(View.VISIBLE);
                phoneCallHintText.setText(R.string.click_call);
            } else {
                int permission = PermissionUtils.requestPermission((Activity) getContext(), Manifest.permission.RECORD_AUDIO);
                if (PackageManager.PERMISSION_GRANTED != permission) {
                    speaker.setTalkMode(permission);
                } else if (speaker.isActive()) {
                    AppLog.debug(TAG, "onPhoneCallClick, do nothing");
                } else {
                    speaker.startPhoneCall();
                    phoneCallHintText.setText(R.string.dialing);
                }
            }
        }
    }

    /**
     * A snapshot is only triggered as the current slot's player animation; no file is handled
     * here.
     */
    private void onSnapPictureClick() {
        Context context = getContext();
        if (context instanceof NVRActivity) {
            NVRActivity nvrActivity = (NVRActivity)context;
            NVRPlayerPresenter playerPresenter = nvrActivity.getCurrentSlot();
            if (playerPresenter != null) {
                playerPresenter.getPlayerView().startSnapAnimation();
            } else {
                AppLog.error(TAG, "onSnapPictureClick, playerPresenter is null");
            }
        }
    }

    private NvrSpeakerHelper.AudioLevelListener speakVolumeListener = new NvrSpeakerHelper.AudioLevelListener() {
        @Override
        public void onLevel(double level) {
            // A NaN or infinite level is replaced by 1 before mapping. The sine has a period of 40
            // in level: level 30 gives 1.5, 40 gives 2.0, 20 gives 1.0 and 50 gives 1.5 again. The
            // fallback level 1 gives about 1.99.
            if (Double.isInfinite(level) || Double.isNaN(level)) {
                level = 1;
            }
            // maps the audio level onto a background scale between 1.0 and 2.0
            double speakingScale = 1.5 + 1.0 * Math.sin((level - 30) * Math.PI / 20) / 2;
            speakButton.setBackgroundScale((float)speakingScale);
        }
    };

    /**
     * Press-to-talk handler. It always returns true, so the button keeps receiving the rest of the
     * gesture. A press outside speak mode only switches mode and starts nothing, but its release
     * still calls stopSpeaking and resets the hint.
     */
    private boolean onSpeakTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (speakMode) {
                    speakButton.setCanScaleBackground(true);
                    speakButton.setPressed(true);
                    speakHintText.setText(R.string.please_speak);
                    // Speaking starts only when RECORD_AUDIO is already granted. Otherwise
                    // permission is requested, and this press does nothing more.
                    int permission = PermissionUtils.requestPermission((Activity) getContext(), Manifest.permission.RECORD_AUDIO);
                    if (PackageManager.PERMISSION_GRANTED == permission) {
                        NvrSpeakerHelper speaker = getSpeaker();
                        if (speaker != null) {
                            speaker.startSpeaking();
                        } else {
                            AppLog.error(TAG, "speaker is null");
                        }
                    } else {
                        PermissionUtils.requestPermission((Activity) getContext(), Manifest.permission.RECORD_AUDIO);
                    }
                } else {
                    beginSpeakMode();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            // Release and cancel both end speaking and reset the background scale to 1, so the
            // next press starts from rest.
            case MotionEvent.ACTION_CANCEL: {
                speakButton.setPressed(false);
                speakButton.setBackgroundScale(1);
                speakButton.setCanScaleBackground(false);
                NvrSpeakerHelper speaker = getSpeaker();
                if (speaker != null) {
                    speaker.stopSpeaking();
                } else {
                    AppLog.error(TAG, "speaker is null");
                }
                speakHintText.setText(R.string.press_speak);
                break;
            }
        }

        return true;
    }

    /**
     * Only talk mode 2 drives the call timer and call-button state; other modes get just the error
     * toast.
     */
    private NvrSpeakerHelper.SpeakerStateListener speakSessionListener = new NvrSpeakerHelper.SpeakerStateListener() {
        @Override
        public void onReady(int talkMode) {
            if (2 == talkMode) {
                startCallTimer();
                speakHintText.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onStarted(int talkMode) {
        }

        @Override
        public void onStopped(int talkMode) {
            if (2 == talkMode) {
                stopCallTimer();
            }
        }

        @Override
        public void onError(int talkMode, int errorType, int errorResId) {
            // errorResId is resolved before anything else, so it must name a valid string
            // resource.
            ToastHelper2.showToast(getContext().getResources().getString(errorResId));
            AppLog.debug(TAG, "onError:" + talkMode);
            if (2 == talkMode) {
                phoneCallButton.setDiaLingState(false);
                phoneCallButton.setOnTheLineState(false);
                phoneCallHintText.setText(R.string.click_call);
                phoneCallHintText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Returns null when the activity has no current slot. The slot's session can itself be null,
     * so every caller checks the result.
     */
    private NvrSpeakerHelper getSpeaker() {
        NVRPlayerPresenter playerPresenter = activity.getCurrentSlot();
        if (playerPresenter == null) {
            return null;
        }

        return playerPresenter.getCameraSession();
    }

    /**
     * Called on attach and on every configuration change, so the drawable always matches the
     * current orientation.
     */
    private void updateBackground(boolean isLandscape) {
        if (isLandscape) {
            shadowGround.setImageResource(R.drawable.l_camera_bg01);
        } else {
            shadowGround.setImageResource(R.drawable.nvr_player_bg02);
        }
    }

    /**
     * The record entry shows recording only while the current slot's player records.
     */
    private void refreshRecordState() {
        NVRPlayerPresenter playerPresenter = activity.getCurrentSlot();
        if (playerPresenter == null || !playerPresenter.isRecording()) {
            recordDelegate.setRecordState(false);
        } else {
            recordDelegate.setRecordState(true);
        }
    }

    /**
     * Restores the call UI when the current speaker reports state 2: call mode, timer and an open
     * panel. This lets rotating into landscape during a call show the call again. Any other state
     * leaves the panel as it is.
     */
    private void refreshSpeakPanelState() {
        NvrSpeakerHelper speakerHelper = getSpeaker();
        if (speakerHelper != null && speakerHelper.getState() == 2) {
            AppLog.debug(TAG, "refreshSpeakPanelUIState:true");

            beginPhoneCallMode();
            startCallTimer();
            showSpeakingPanel();
        } else {
            AppLog.debug(TAG, "refreshSpeakPanelUIState:false");
        }
    }

    /**
     * With immediate set, each delegate's refresh flag is set now from whether the current player
     * is playing. Otherwise all delegates are disabled first and checked again after 1000 ms. If
     * there is no current slot at that point, they stay disabled.
     */
    private void refreshViewDelegation(boolean immediate) {
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                NVRPlayerPresenter playerPresenter = activity.getCurrentSlot();
                if (playerPresenter != null) {
                    ItemListUtils.setRefreshEnabled(delegates, playerPresenter.isPlayerPlaying());
                } else {
                    AppLog.info(TAG, "refreshViewDelegation, playerPresenter is null");
                }
            }
        };

        if (immediate) {
            refresh.run();
        } else {
            ItemListUtils.setRefreshEnabled(delegates, false);
            postDelayed(refresh, 1000);
        }
    }

    /**
     * Attaches the audio-level and state listeners to the current speaker, but only in landscape
     * quad mode; portrait and single-window views get none here. The delayed path waits 1000 ms
     * and reads the slot when it runs.
     */
    private void registerSessionListener(boolean immediate) {
        if (!isLandscape()) {
            AppLog.debug(TAG, "isScreenOrientationLandscape:true");
        } else {
            if (activity.getChannelState().isQuadMode()) {
                Runnable register = new Runnable() {
                    @Override
                    public void run() {
                        NvrSpeakerHelper speakerHelper = getSpeaker();
                        AppLog.debug(TAG, "registerSessionListener:" + speakerHelper);
                        if (speakerHelper != null) {
                            speakerHelper.setAudioLevelListener(speakVolumeListener);
                            speakerHelper.setStateListener(speakSessionListener);
                        } else {
                            AppLog.warn(TAG, "registerSessionListener, speakerHelper is null");
                        }
                    }
                };

                if (immediate) {
                    register.run();
                } else {
                    postDelayed(register, 1000);
                }
            } else {
                AppLog.debug(TAG, "single window, not set callback ");
            }
        }
    }

    /**
     * Tells each of the four players' connecting and failed views the orientation.
     */
    private void updateStatusViewsOrientation(boolean isLandscape) {
        for (NVRControlPlayerView playerView : playerViews) {
            PlayStatusLayout statusLayout = playerView.getPlayerStatusLayout();
            statusLayout.getConnectingView().setOnLandscape(isLandscape);
            statusLayout.getFailedView().setOnLandscape(isLandscape);
        }
    }

    /**
     * Opening the panel also unmutes the current slot's player.
     */
    private void showSpeakingPanel() {
        speakingPanel.setVisibility(View.VISIBLE);
        speakDelegate.setShowPanel(true);
        NVRPlayerPresenter playerPresenter = activity.getCurrentSlot();
        if (playerPresenter != null) {
            playerPresenter.getPlayer().setMute(false);
        }
    }

    public void resetPlayerLayout() {
        playerLayout.hideControllers();
    }

    @Override
    public void setOwnerName(String deviceId) {
        applyDeviceConfig(deviceId);
    }

    /**
     * Setup order matters. Players and the record stop view come first for the shared listener,
     * then each group of views, then the delegates that wrap them. refreshControlView runs last
     * because it needs all of them plus activity, which is why the constructor calls this only
     * after activity is set.
     */
    public void initView() {
        ViewGroup.inflate(getContext(), R.layout.layout_four_player_view, this);
        playerViews[0] = (NVRControlPlayerView)findViewById(R.id.view_player_1);
        playerViews[1] = (NVRControlPlayerView)findViewById(R.id.view_player_2);
        playerViews[2] = (NVRControlPlayerView)findViewById(R.id.view_player_3);
        playerViews[3] = (NVRControlPlayerView)findViewById(R.id.view_player_4);
        recordStopView = (CameraRecordStopView)findViewById(R.id.view_record_stop_four_player);
        setupStopRecordListeners();
        bindTitleView();
        bindPlayerLayout();
        bindGuideViews();
        bindSpeakViews();
        bindFullscreenViews();
        createDelegates();
        refreshControlView();
        playerLayout.hideControllers();
    }

    /**
     * The snapshot listener clears the record state once the file is saved. Until then the state
     * follows the player's recording.
     */
    public void onPhoneRecordClick() {
        NVRPlayerPresenter playPresenter = activity.getCurrentSlot();
        // Without a current slot, the record entry is shown as not recording.
        if (playPresenter == null) {
            AppLog.info(TAG, "onPhoneRecordClick, player presenter is null");
            recordDelegate.setRecordState(false);
            return;
        }

        BaseNVRPlayerView playerWrapper = playPresenter.getPlayerView();
        if (playerWrapper != null) {
            playerWrapper.toggleRecord(new BaseNVRPlayerView.PlayerSnapshotListener() {
                public void onSaveFile(CameraInfo camera, File file, boolean success) {
                    recordDelegate.setRecordState(false);
                }
            });

            // The entry state is read back from the presenter right after toggling rather than
            // flipped locally.
            recordDelegate.setRecordState(playPresenter.isRecording());
        }
    }

    /**
     * In portrait, record and speaking-panel state are left untouched.
     */
    public void refreshLandscapeState() {
        if (isLandscape()) {
            refreshRecordState();
            refreshSpeakPanelState();
        }
    }

    public NVRControlPlayerView[] getPlayerViews() {
        return playerViews;
    }

    /**
     * A refresh only re-reads intercom capability.
     */
    @Override
    public void refresh() {
        initCapacityUI();
    }

    /**
     * In single-window mode, the player layout is hidden and its controllers reset while the
     * selected camera is missing or its stream isn't ready; in quad mode it stays visible. Without
     * a stream name, the title falls back to the channel string plus a one-based index, so channel
     * 0 shows 1. In landscape, capabilities refresh now, while delegate refresh and listener
     * registration wait 1000 ms.
     */
    @Override
    public void onChannelSelected(int channel) {
        AppLog.warn(TAG, "onChannelChange:" + channel);
        currentChannel = activity.getChannelState().getCurrentCamera();
        if (!activity.getChannelState().isQuadMode()) {
            if (currentChannel == null || !currentChannel.isStreamReady()) {
                resetPlayerLayout();
                playerLayout.setVisibility(GONE);
            } else {
                playerLayout.setVisibility(VISIBLE);
            }
        } else {
            playerLayout.setVisibility(VISIBLE);
        }

        if (currentChannel != null && !TextUtils.isEmpty(currentChannel.getStreamName())) {
            titleView.setText(currentChannel.getStreamName());
        } else {
            titleView.setText(activity.getString(R.string.channel) + (channel + 1));
        }

        if (isLandscape()) {
            initCapacityUI();
            refreshViewDelegation(false);
            registerSessionListener(false);
        }
    }

    /**
     * Decides which views playerLayout treats as controllers. In portrait, the fullscreen button
     * is a controller, the title and guide are hidden and unregistered, and the speak and call
     * buttons leave the touch-normal set. Landscape reverses this and hides the fullscreen button.
     * Quad mode also hides channelText and then registers it as a controller in both orientations,
     * leaving its visibility to controller handling.
     */
    public void refreshControlView() {
        PageState state = activity.getChannelState();
        boolean isLandscape = isLandscape();
        AppLog.debug(TAG, "refreshControlView, multi window:" + state.isQuadMode() + ", landscape:" + isLandscape);

        if (state.isQuadMode()) {
            channelText.setVisibility(View.GONE);
            if (!isLandscape) {
                playerLayout.registerControllerView(channelText);

                playerLayout.registerControllerView(fullscreenButton);
                playerLayout.unregisterControllerView(titleView);
                playerLayout.unregisterControllerView(guideLayout);
                guideLayout.setVisibility(View.GONE);
                titleView.setVisibility(GONE);
                playerLayout.unregisterTouchEventNormalView(speakButton);
                playerLayout.unregisterTouchEventNormalView(phoneCallButton);
            } else {
                playerLayout.registerControllerView(channelText);
                playerLayout.registerControllerView(titleView);
                playerLayout.registerControllerView(guideLayout);

                playerLayout.unregisterControllerView(fullscreenButton);
                fullscreenButton.setVisibility(View.GONE);
                playerLayout.registerTouchEventNormalView(speakButton);
                playerLayout.registerTouchEventNormalView(phoneCallButton);
            }
        } else {
            if (!isLandscape) {
                playerLayout.registerControllerView(fullscreenButton);
                playerLayout.unregisterControllerView(titleView);
                playerLayout.unregisterControllerView(guideLayout);
                guideLayout.setVisibility(View.GONE);
                titleView.setVisibility(GONE);
                playerLayout.unregisterTouchEventNormalView(speakButton);
                playerLayout.unregisterTouchEventNormalView(phoneCallButton);
            } else {
                playerLayout.registerControllerView(titleView);
                playerLayout.registerControllerView(guideLayout);

                playerLayout.unregisterControllerView(fullscreenButton);
                fullscreenButton.setVisibility(View.GONE);
                playerLayout.registerTouchEventNormalView(speakButton);
                playerLayout.registerTouchEventNormalView(phoneCallButton);
            }
        }
        // The bar's speak, snapshot and record buttons show with the controls only in landscape.
        ItemListUtils.setVisibilityStates(delegates, !isLandscape);
    }

    /**
     * Lays the four players out as a 2x2 grid. Each player is pinned to one corner of the
     * container and sized to half its width and height, so index 3 lands bottom-right. Every
     * player gets window type 0, gestures off, its panel hidden and sound muted, and the layout
     * stops ignoring events.
     */
    public void setFourTextureViews() {
        AppLog.debug(TAG, "setFourTextureViews");

        playerLayout.setIgnoreEvent(false);
        playerLayout.hideControllers();
        refreshControlView();

        for (int i = 0; i < playerViews.length; i++) {
            ConstraintSet constraintSet = new ConstraintSet();

            // Each pass clones this view's constraints, adds one player's corner anchors and size
            // percentages, and applies the result to the container.
            constraintSet.clone(this);
            switch (i) {
                case 0:
                    constraintSet.connect(playerViews[i].getId(), ConstraintSet.LEFT, fourPlayerContainer.getId(), ConstraintSet.LEFT, 0);
                    constraintSet.connect(playerViews[i].getId(), ConstraintSet.TOP, fourPlayerContainer.getId(), ConstraintSet.TOP, 0);
                    break;
                case 1:
                    constraintSet.connect(playerViews[i].getId(), ConstraintSet.RIGHT, fourPlayerContainer.getId(), ConstraintSet.RIGHT, 0);
                    constraintSet.connect(playerViews[i].getId(), ConstraintSet.TOP, fourPlayerContainer.getId(), ConstraintSet.TOP, 0);
                    break;
                case 2:
                    constraintSet.connect(playerViews[i].getId(), ConstraintSet.LEFT, fourPlayerContainer.getId(), ConstraintSet.LEFT, 0);
                    constraintSet.connect(playerViews[i].getId(), ConstraintSet.BOTTOM, fourPlayerContainer.getId(), ConstraintSet.BOTTOM, 0);
                    break;
                case 3:
                    constraintSet.connect(playerViews[i].getId(), ConstraintSet.RIGHT, fourPlayerContainer.getId(), ConstraintSet.RIGHT, 0);
                    constraintSet.connect(playerViews[i].getId(), ConstraintSet.BOTTOM, fourPlayerContainer.getId(), ConstraintSet.BOTTOM, 0);
                    break;
            }

            constraintSet.constrainPercentHeight(playerViews[i].getId(), 0.5f);
            constraintSet.constrainPercentWidth(playerViews[i].getId(), 0.5f);
            constraintSet.applyTo(fourPlayerContainer);

            playerViews[i].getTextureView().setGestureEnabled(false);
            playerViews[i].setVisibility(VISIBLE);
            playerViews[i].setWindowType(0);
            playerViews[i].hideSpeakingPanel();
            playerViews[i].setMute(true);
        }
    }

    /**
     * Orientation-dependent views are synced on attach, and in landscape the record and call state
     * are restored.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppLog.debug(TAG, "onAttachedToWindow:");
        boolean isLandscape = isLandscape();
        updateStatusViewsOrientation(isLandscape);
        updateBackground(isLandscape);
        refreshLandscapeState();
    }

    /**
     * A title tap requests sensor portrait and a fullscreen tap requests sensor landscape; the
     * other buttons go to their handlers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_nvr_title:
                if (getContext() instanceof Activity) {
                    ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                break;
            case R.id.view_view_control_phone_video_record:
                onPhoneRecordClick();
                break;
            case R.id.view_nvr_speaking_panel_opener:
                toggleSpeakingPanel();
                break;
            case R.id.view_nvr_phonecall_mode:
                onPhoneCallClick();
                break;
            case R.id.view_fullscreen:
                if (getContext() instanceof Activity) {
                    ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                break;
            case R.id.view_nvr_control_snap_picture:
                onSnapPictureClick();
                break;
        }
    }

    /**
     * Controllers are hidden first, then views follow the new orientation. In landscape, listeners
     * are registered at once, while delegate refresh still waits 1000 ms. refreshControlView runs
     * last so that controller registration matches the new orientation.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        playerLayout.hideControllers();
        boolean isLandscape = isLandscape();
        updateStatusViewsOrientation(isLandscape);
        updateBackground(isLandscape);
        refreshLandscapeState();
        if (isLandscape) {
            initCapacityUI();
            refreshViewDelegation(false);
            registerSessionListener(true);
        }

        refreshControlView();
    }

    public void setChannelText(String text) {
        channelText.setText(text);
    }

    @Override
    public void setDeviceOwner(boolean owner) {
        // The owner flag sets the lock state of all three delegates and is passed on to each of
        // the four players.
        ItemListUtils.setLockStates(delegates, owner);

        for (NVRControlPlayerView player : playerViews) {
            player.setDeviceOwner(owner);
        }
    }

    /**
     * Shows only targetIndex, stretched to all four container edges with window type 1, and its
     * mute follows the activity's app setting. The other three are hidden and muted, the layout
     * ignores events and the panel is closed. targetIndex must be 0 to 3; any other value hides
     * all four players and then throws ArrayIndexOutOfBoundsException.
     */
    public void setOneTextureView(int targetIndex) {
        AppLog.debug(TAG, "setOneTextureView\uff1a" + targetIndex);
        playerLayout.hideControllers();
        playerLayout.setIgnoreEvent(true);

        hideSpeakingPanel();
        refreshControlView();
        for (int i = 0; i < playerViews.length; i++) {
            playerViews[i].setWindowType(1);
            if (i == targetIndex) {
                playerViews[i].setVisibility(VISIBLE);
                playerViews[i].setMute(activity.getAppSettings().isEnabled());
            } else {
                playerViews[i].setVisibility(INVISIBLE);
                playerViews[i].setMute(true);
            }
        }

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);

        constraintSet.connect(playerViews[targetIndex].getId(), ConstraintSet.LEFT, fourPlayerContainer.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(playerViews[targetIndex].getId(), ConstraintSet.TOP, fourPlayerContainer.getId(), ConstraintSet.TOP, 0);

        constraintSet.connect(playerViews[targetIndex].getId(), ConstraintSet.RIGHT, fourPlayerContainer.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.connect(playerViews[targetIndex].getId(), ConstraintSet.BOTTOM, fourPlayerContainer.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.applyTo(fourPlayerContainer);
    }
}
