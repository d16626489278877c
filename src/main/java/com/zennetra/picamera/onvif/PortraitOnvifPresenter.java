/*
 * Drives the portrait layout of the ONVIF camera screen. It looks up the portrait views under one
 * root layout and routes their touches and clicks to the shared VideoPlayerHelper and the
 * activity. It turns the player's PlayerView2 callbacks into state changes on the player layout
 * and on a list of controllers. initData builds everything in a fixed order, onCreate and
 * setupListeners size the player view below the title bar, and refreshUi pauses, stops and hides
 * the root. The started and resumed flags turn repeated lifecycle calls into no-ops, and the
 * disposables set limits the background device-name lookup to the resumed period.
 */
package com.zennetra.picamera.onvif;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.LivePlayTracker;
import com.zennetra.picamera.base.PlayerView2;
import com.zennetra.picamera.base.RecordingCallback;
import com.zennetra.picamera.delegate.BaseListener;
import com.zennetra.picamera.bean.ExtraInfo;
import com.zennetra.picamera.bean.IdNameItem;
import com.zennetra.picamera.bean.PreferenceFlag;
import com.zennetra.picamera.camera.PictureCaptureTask;
import com.zennetra.picamera.camera.controller.PanoramaButtonController;
import com.zennetra.picamera.camera.controller.PlayerControlsController;
import com.zennetra.picamera.camera.controller.PlayerLayoutController;
import com.zennetra.picamera.camera.controller.PortraitPlayPauseButton;
import com.zennetra.picamera.camera.controller.VisibleCoverState;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.camera.view.EdgeEffectView;
import com.zennetra.picamera.camera.view.PortraitPhoneCallView;
import com.zennetra.picamera.camera.view.PortraitPhoneTalkLayout;
import com.zennetra.picamera.camera.view.PortraitSpeakingView;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.camera.view.SkyCameraOnvifControlLayout;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.setting.CameraOnvifSettingsActivity;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.ItemListUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.CameraPortraitTitleLayout;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.SoundCloseHintView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Presenter for the portrait layout of the ONVIF camera screen. It wires the portrait views,
 * drives the controllers list and mirrors activity lifecycle calls. initData must run before
 * any other method that touches views, because root and every view field are looked up there.
 */
public class PortraitOnvifPresenter implements PlayerView2, View.OnClickListener, View.OnTouchListener, RockerView.OnRockerTouchListener {
    private static final String TAG = PortraitOnvifPresenter.class.getSimpleName();
    private ViewGroup root = null;
    private CameraPortraitTitleLayout titleLayout = null;
    private SoundCloseHintView soundHintView = null;
    private CameraPortraitPlayerLayout playerLayout = null;
    private ImageView muteIcon = null;
    private ImageView playStartIcon = null;
    private ImageView fullscreenIcon = null;
    private CameraResolutionView resolutionView = null;
    private EdgeEffectView edgeEffectView = null;
    private View pauseLayout = null;
    private View pauseStateView = null;
    private TextView networkSpeedText = null;
    private ImageView recordTimeIcon = null;
    private TextView recordTimeText = null;
    private View recordClockLayout = null;
    private EntryView phoneVideoRecordEntry = null;
    private EntryView cloudVideoEntry = null;
    private PortraitPhoneTalkLayout phoneTalkLayout = null;
    private PortraitPhoneCallView phoneCallView = null;
    private PortraitSpeakingView speakingView = null;
    private EntryView openPvrEntry = null;
    private EntryView snapPictureEntry = null;
    private TextureView snapAnimationView = null;
    private SkyCameraOnvifControlLayout controlPanel = null;
    /**
     * Index of this device, handed unchanged to the settings screen when the title's settings
     * button is tapped.
     */
    private int deviceIndex;
    /**
     * Every controller that initControllers creates is added here in a fixed order, and each bulk
     * state change goes through ItemListUtils on this one list.
     */
    private List<BaseListener> controllers = new ArrayList<>();

    private PanoramaButtonController layoutController = null;
    private PlayerLayoutController resolutionController = null;
    private PlayerControlsController muteController = null;
    private VisibleCoverState audioController = null;
    private PortraitPlayPauseButton playStartController = null;
    /**
     * Set by onStart and cleared by onStop, so a second onStop without an onStart in between does
     * nothing.
     */
    private boolean started = false;
    /**
     * Set by onResume and cleared by onPause; onPause returns at once when this is already false.
     */
    private boolean resumed = false;
    /**
     * Holds the most recent capture only; takeSnapshot replaces it and cancels it first if it is
     * still capturing.
     */
    private PictureCaptureTask captureTask = null;
    private CameraOnvifActivity activity = null;
    private VideoPlayerHelper playerControl = null;
    /**
     * Collects the subscription made in requestDeviceName; onPause clears it, which disposes any
     * pending lookup while keeping the container reusable for the next resume.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Only stores its arguments; no view is touched until initData looks up the root.
     */
    public PortraitOnvifPresenter(CameraOnvifActivity activity, VideoPlayerHelper playerControl, int deviceIndex) {
        this.activity = activity;
        this.playerControl = playerControl;
        this.deviceIndex = deviceIndex;
    }

    private void beforeInitViews() {
    }

    private void initExtraEntries() {
    }

    /**
     * Fixes the record-time label's width to the measured width of the widest "00:00:00" text plus
     * a dimension-resource margin, so the label does not resize as the digits change. Its height
     * is the font's full extent from top to bottom. It does its own lookup because it runs before
     * recordTimeText is assigned.
     */
    private void adjustRecordTimeWidth() {
        View recordTimeView = root.findViewById(R.id.view_phone_video_record_time_text);
        TextView timeText = (TextView) recordTimeView;
        Paint paint = new Paint();
        paint.setTextSize(timeText.getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();

        ViewGroup.LayoutParams params = recordTimeView.getLayoutParams();
        Rect rect = new Rect();
        String str = "00:00:00";
        paint.getTextBounds(str, 0, str.length(), rect);
        params.width = rect.width() + activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        // FontMetrics.top is negative and bottom positive, so with top -28 and bottom 7 the height
        // becomes 35 pixels.
        params.height = (int) Math.abs(fm.bottom - fm.top);
        recordTimeView.setLayoutParams(params);
    }

    private void initPlayerViews() {
        adjustRecordTimeWidth();
        playerLayout = root.findViewById(R.id.layout_portrait_player);
        recordTimeIcon = root.findViewById(R.id.view_phone_video_record_time_icon);
        recordTimeText = root.findViewById(R.id.view_phone_video_record_time_text);
        recordClockLayout = root.findViewById(R.id.layout_record_clock);
        muteIcon = root.findViewById(R.id.view_sound_mute);
        resolutionView = root.findViewById(R.id.view_resolution);
        fullscreenIcon = root.findViewById(R.id.view_open_fullscreen);
        playStartIcon = root.findViewById(R.id.view_player_start);
        networkSpeedText = root.findViewById(R.id.view_network_speed);
        // Touches on the video layer go to the activity's listener, while the icons below use this
        // presenter's onTouch.
        playerLayout.setPlayerLayerOnTouchListener(activity.getTouchListener());
        playStartIcon.setOnTouchListener(this);
        muteIcon.setOnTouchListener(this);
        fullscreenIcon.setOnTouchListener(this);
        playerLayout.getFailedView().setOnClickListener(this);
        recordClockLayout.setOnClickListener(this);
        resolutionView.setResolutions(playerControl.getResolutions());
        resolutionView.setSelectedPosition(playerControl.getResolutionIndex());
        // The list starts collapsed with the player's current resolution selected;
        // updateResolutions fills it later if the player had no entries.
        resolutionView.collapseList();
        resolutionView.setOnResolutionClickListener(new CameraResolutionView.OnResolutionClickListener() {
            @Override
            public void onResolutionClick(IdNameItem info) {
                // While a stream recording is active a resolution change is refused, and the
                // selection is reset to the player's index so the list does not keep showing the
                // rejected item.
                if (playerControl.isStreamRecording()) {
                    ToastHelper2.showToast(activity.getString(R.string.deny_change_resolution_when_stream_recording));
                    resolutionView.setSelectedPosition(playerControl.getResolutionIndex());
                    return;
                }
                playerControl.switchResolution(info);
            }
        });

        edgeEffectView = root.findViewById(R.id.view_edge_effect);
    }

    private void initPauseState() {
        pauseLayout = root.findViewById(R.id.layout_player_pause_state);
        pauseStateView = root.findViewById(R.id.view_player_pause_state);
        // Returning true on every event makes the pause overlay absorb touches, so nothing beneath
        // it reacts while playback is stopped.
        pauseLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disable click event in this layout
                return true;
            }
        });
        // Resuming from the overlay goes through the same steps as the not-playing branch of
        // onPlayStartTouch: restart, mark the play controller as playing, track the click, hide
        // the overlay.
        pauseStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerControl.restart();
                playStartController.onNetworkChanged(true);
                LivePlayTracker.trackLiveStartPlayButtonClick(activity, true);
                pauseLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void updateExtraEntries() {
    }

    private void initPhoneTalkViews() {
        snapPictureEntry = root.findViewById(R.id.view_control_snap_picture);
        openPvrEntry = root.findViewById(R.id.view_control_open_pvr);
        phoneVideoRecordEntry = root.findViewById(R.id.view_control_phone_video_record);
        cloudVideoEntry = root.findViewById(R.id.view_control_open_cloud_video);
        phoneTalkLayout = root.findViewById(R.id.view_open_speak_panel);
        phoneCallView = phoneTalkLayout.getPhoneCallView();
        speakingView = phoneTalkLayout.getSpeakingView();

        // Sounds are preloaded here so the screenshot sound in takeSnapshot can play without a
        // load delay.
        SoundPlayer.getInstance().preloadAllSounds(activity);
        snapPictureEntry.setOnClickListener(this);
        openPvrEntry.setOnClickListener(this);
    }

    private void initTitle() {
        titleLayout = root.findViewById(R.id.layout_title);
        // The share action is hidden and its callback below is empty; the title text starts blank
        // until a device name is known.
        titleLayout.setShareViewVisible(View.GONE);
        titleLayout.setTitle("");

        titleLayout.setOnClickListener(new CameraPortraitTitleLayout.TitleClickListener() {
            @Override
            public void onShareClick() {

            }

            @Override
            public void onBackClick() {
                activity.handleBackPress();
            }

            @Override
            public void onSettingClick() {
                // Opens the settings screen for the activity's current ONVIF device together with
                // this presenter's device index.
                CameraOnvifSettingsActivity.start(activity, activity.getOnvifDevice(), deviceIndex);
            }
        });
    }

    /**
     * Needs playerLayout, resolutionView, muteIcon and playStartIcon, so it must run after
     * initPlayerViews. Refresh starts disabled for all controllers and is turned on in onSeekStart
     * and onPlayStarted.
     */
    private void initControllers() {
        layoutController = new PanoramaButtonController(activity.getPlayerView());

        resolutionController = new PlayerLayoutController(playerLayout, resolutionView);
        muteController = new PlayerControlsController(playerLayout, muteIcon);
        controllers.add(resolutionController);
        controllers.add(muteController);
        controllers.add(audioController);
        controllers.add(layoutController);

        playStartController = new PortraitPlayPauseButton(playStartIcon);
        controllers.add(playStartController);
        ItemListUtils.setRefreshEnabled(controllers, false);
    }

    /**
     * Inflates the control-panel stub and binds it to the current device. PTZ control is wired in
     * only when the activity provides a monitor, and that monitor then reports rocker directions
     * back through onRockerDirection.
     */
    private void initControlPanel() {
        ViewStub stub = root.findViewById(R.id.view_stub_sky_camera_control);
        View panelRoot = stub.inflate();
        controlPanel = panelRoot.findViewById(R.id.view_sky_control_panel);
        OnvifPtzController ptzControlDelegate = activity.getOnvifMonitor();
        controlPanel.setDevice(activity.getOnvifDevice());
        if (ptzControlDelegate != null) {
            controlPanel.setPtzControlDelegate(ptzControlDelegate);
            ptzControlDelegate.setTouchListener(this);
        }
    }

    private void initSnapAnimationAndHint() {
        snapAnimationView = root.findViewById(R.id.view_snap_picture_animation);
        snapAnimationView.setOnTouchListener(this);

        soundHintView = root.findViewById(R.id.view_sound_setting_hint);
        soundHintView.setOnClickListener(this);
    }

    /**
     * Gives the capture task its image: each request returns the frame the activity holds at that
     * moment.
     */
    private PictureCaptureTask.BitmapSource captureCallback = new PictureCaptureTask.BitmapSource() {
        @Override
        public Bitmap getBitmap() {
            return activity.getCurrentFrame();
        }
    };

    /**
     * Every event is consumed so the gesture stays on this icon, but fullscreen is entered only on
     * ACTION_UP.
     */
    private boolean onFullscreenTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            LivePlayTracker.trackLiveFullscreenClick(activity);
            activity.enterFullScreen();
        }
        return true;
    }

    /**
     * Hides the overlay controls, cancels a capture still in progress, and starts a new one on its
     * own thread.
     */
    private void takeSnapshot() {
        playerLayout.hideControllers();

        if (captureTask != null) {
            if (captureTask.isCapturing()) {
                captureTask.cancelCapture();
            }
        }

        captureTask = new PictureCaptureTask(snapAnimationView);
        captureTask.setBitmapSource(captureCallback);
        // Set start & finish rect for snapshot.
        captureTask.setStartRect(0, 0, playerLayout.getWidth(), playerLayout.getHeight());
        // The animation shrinks from the full player size to a third of it; a 1080x607 player ends
        // at 360x202 in the top-left corner.
        captureTask.setFinishRect(0, 0, playerLayout.getWidth() / 3, playerLayout.getHeight() / 3);
        // The animation view is shown before the thread starts and is hidden again by onPause.
        snapAnimationView.setVisibility(View.VISIBLE);
        SoundPlayer.getInstance().playOrLoadSound(R.raw.screenshot);
        Thread thread = new Thread(captureTask);
        thread.setName("CapturePictureTask");
        thread.start();
    }

    /**
     * When nothing is playing the touch is consumed and nothing changes. On ACTION_UP the mute
     * state is flipped and written to the device settings flag, where enabled means muted.
     * hideControls and onPlayStarted read that flag back to restore the icon.
     */
    private boolean onMuteTouch(MotionEvent event) {
        if (!playerControl.isPlaying()) {
            return true;
        }
        PreferenceFlag flag = activity.getDeviceSettings();
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            boolean isMute = !playerControl.isMuted();
            flag.setEnabled(activity, isMute);
            muteController.setViewSelected(isMute);
            playerControl.setMuted(isMute);
            LivePlayTracker.trackLiveMuteClick(activity, isMute);
        }
        AppLog.debug(TAG, "##mute: " + flag.isEnabled());

        return true;
    }

    /**
     * Acts only once a capture exists. Returning true on ACTION_DOWN only when the point lies
     * inside the capture claims the gesture; otherwise the event is not consumed here.
     */
    private boolean onPictureTouch(MotionEvent event) {
        AppLog.debug(TAG, "action: " + event.getAction() + ", x: " + event.getX() + ", y: " + event.getY());
        if (captureTask != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return captureTask.containsPoint(event.getX(), event.getY());
            }
            else if (MotionEvent.ACTION_UP == event.getAction()) {
                // On release the saved picture is opened in the gallery, passing the value
                // TimedObjectCache returns for the file; when no path has been recorded yet,
                // nothing opens.
                String filePath = captureTask.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    GalleryActivity.start(activity, "photo.detail.directly",
                            TimedObjectCache.getInstance().put(new File(filePath)));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Only ACTION_UP toggles playback; other actions are just consumed.
     */
    private boolean onPlayStartTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (playerControl.isPlaying()) {
                if (playerControl.isStreamRecording()) {
                    // The recorded file is requested while the recording is still active, before
                    // playback stops.
                    playerControl.getRecordedFile();
                }
                playerControl.stopPlayback();
                // Controller refresh is switched off while stopped, and the pause overlay takes
                // over the player area.
                ItemListUtils.setRefreshEnabled(controllers, false);
                LivePlayTracker.trackLiveStartPlayButtonClick(activity, false);
                pauseLayout.setVisibility(View.VISIBLE);
                playerLayout.hideControllers();
            }
            else {
                playerControl.restart();
                playStartController.onNetworkChanged(true);
                LivePlayTracker.trackLiveStartPlayButtonClick(activity, true);
                pauseLayout.setVisibility(View.INVISIBLE);
            }
        }
        return true;
    }

    /**
     * Reads the OSD name from the device on an I/O thread and stores it on the device only when it
     * is non-empty. The emitter only completes and never emits a value, so onNext is never called.
     * The title is then set on the main thread from whatever name the device now holds.
     */
    private void requestDeviceName() {
        AppLog.error(TAG, "requestDeviceName");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String osdName = OnvifUtils.getOsdName(activity.getOnvifDevice());
                AppLog.error(TAG, String.format("response osdName is:%s, field osd:%s",
                        osdName, activity.getOnvifDevice().getOsdName()));
                if (!TextUtils.isEmpty(osdName)) {
                    activity.getOnvifDevice().setOsdName(osdName);
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the disposable lets onPause cancel the lookup, so the title
                        // is not updated after the presenter is paused.
                        disposables.add(d);

                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // Reads the name back from the device rather than from the response, so an
                        // earlier non-empty name still shows when the lookup returned empty.
                        if (!TextUtils.isEmpty(activity.getOnvifDevice().getOsdName())) {
                            titleLayout.setTitle(activity.getOnvifDevice().getOsdName());
                        }
                        else {
                            AppLog.debug(TAG, "OSD Name is empty!");
                        }
                    }
                });
    }

    @Override
    public void setProgress(long progress) {
    }

    /**
     * Shows the seek-loading state, hides the overlay controls, marks the play controller as
     * playing and disables controller refresh.
     */
    @Override
    public void showControls() {
        playerLayout.notifySeekLoading();
        playerLayout.hideControllers();
        playStartController.onNetworkChanged(true);
        ItemListUtils.setRefreshEnabled(controllers, false);
    }

    @Override
    public void hideControls() {
        // Sets the mute icon from the stored settings flag and not from the player's current
        // state.
        PreferenceFlag flag = activity.getDeviceSettings();
        AppLog.debug(TAG, "mute: " + flag.isEnabled());
        muteController.setViewSelected(flag.isEnabled());
    }

    @Override
    public void onPlayClicked() {
    }

    @Override
    public void onPauseClicked() {
        playerLayout.notifyDeviceOnRebooting();
    }

    @Override
    public void initViews() {

    }

    /**
     * Passes true to setSlideStates for the whole controllers list.
     */
    @Override
    public void onFullScreenToggled() {
        ItemListUtils.setSlideStates(controllers, true);
    }

    /**
     * The order matters: the title and player views exist before the controllers that wrap them,
     * and the control panel is inflated before they are built. Controllers are locked, entry
     * enabled states are set, and only then are the slide states applied.
     */
    @Override
    public void initData() {
        root = activity.findViewById(R.id.layout_portrait_presenter_root);
        root.setVisibility(View.VISIBLE);
        beforeInitViews();
        initTitle();
        initPlayerViews();
        initPauseState();
        initPhoneTalkViews();
        initExtraEntries();
        initSnapAnimationAndHint();
        initControlPanel();
        initControllers();
        stopControllers();
        updateExtraEntries();
        updateControlsEnabled();
        startControllers();
    }

    /**
     * Directions 0 to 3 select the left, right, top and bottom edge effect; any other value does
     * nothing. The null check covers a call that arrives before initPlayerViews has run.
     */
    @Override
    public void onRockerDirection(int dir) {
        AppLog.debug(TAG, "onArrivedEdge: " + dir);
        if (edgeEffectView == null) {
            return;
        }
        switch (dir) {
            case 0: {
                edgeEffectView.showLeftEdge();
            } break;
            case 1: {
                edgeEffectView.showRightEdge();
            } break;
            case 2: {
                edgeEffectView.showTopEdge();
            } break;
            case 3: {
                edgeEffectView.showBottomEdge();
            } break;
        }
    }

    @Override
    public void showLoading() {
        playerLayout.notifyConnecting();
    }

    /**
     * Hiding the loading state only refreshes the enabled state of the entries; the player layout
     * is not changed here.
     */
    @Override
    public void hideLoading() {
        updateControlsEnabled();
    }

    @Override
    public void showError() {
        playerLayout.notifyFailed();
    }

    /**
     * Shows the offline state and passes false to setSlideStates for all controllers.
     */
    @Override
    public void hideError() {
        playerLayout.notifyOffline();
        ItemListUtils.setSlideStates(controllers, false);
    }

    /**
     * Pauses and stops first so that capture, pending lookups and the control panel are wound
     * down, then hides the portrait root.
     */
    @Override
    public void refreshUi() {
        onPause();
        onStop();

        root.setVisibility(View.INVISIBLE);
    }

    @Override
    public void updateTime() {
        playerLayout.notifyDeviceShutdown();
    }

    @Override
    public void onClick(View v) {
        // The failed view is matched by identity before the id switch, and a tap on it retries
        // playback.
        if (v == playerLayout.getFailedView()) {
            retryPlay();
            return;
        }
        // Only the snapshot and PVR entries have cases here; other views that use this listener,
        // such as the record clock and sound hint, pass through the switch without effect.
        switch (v.getId()) {
            case R.id.view_control_snap_picture: {
                LivePlayTracker.trackLiveLocalMediaSnapshotClick(activity);
                takeSnapshot();
            } break;
            case R.id.view_control_open_pvr: {
                // Passes true to loadStorageInfo on the activity.
                activity.loadStorageInfo(true);
            } break;
        }
    }

    @Override
    public RecordingCallback getRecordingCallback() {
        // No recording callback is supplied; callers receive null.
        return null;
    }

    private int getDefaultOrientation() {
        return 1;
    }

    /**
     * Reads the portrait layout's constraint ratio, which must look like "H,w:h", and sizes the
     * activity's player view below the title bar. A missing "H,", a part count other than two or a
     * zero part only logs and returns.
     */
    private void relayoutPlayerView() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playerLayout.getLayoutParams();
        String dimensionRatio = params.dimensionRatio;
        if (TextUtils.isEmpty(dimensionRatio) || !dimensionRatio.contains("H,")) {
            Log.e(TAG, "relayoutPlayerView invalid dimensionRatio: [" + dimensionRatio + "]");
            return;
        }
        // "H,4:3" becomes "4:3" and then the parts 4 and 3.
        String[] ratio = dimensionRatio.replace("H,", "")
                .trim()
                .split(":");
        if (ratio == null || 2 != ratio.length) {
            Log.e(TAG, "relayoutPlayerView split dimensionRatio failed. dimensionRatio: [" + dimensionRatio + "]");
            return;
        }

        int ratioWidth = Integer.parseInt(ratio[0]);
        int ratioHeight = Integer.parseInt(ratio[1]);
        if (ratioWidth == 0 || ratioHeight == 0) {
            Log.e(TAG, "relayoutPlayerView parse ratio failed. dimensionRatio: [" + dimensionRatio + "]");
            return;
        }

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int playerLayoutWidth = metrics.widthPixels;
        // The layout height follows the screen width: a 1080-pixel width with 16:9 gives 1080*9/16
        // = 607 after integer division.
        int playerLayoutHeight = playerLayoutWidth * ratioHeight / ratioWidth;

        FrameLayout playerView = activity.getPlayerView();
        ViewGroup.MarginLayoutParams playerParams =
                (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
        // The player view starts directly below the title bar, whose height comes from its layout
        // params.
        playerParams.topMargin = titleLayout.getLayoutParams().height;
        // We always use 16:9 ratio when showing preview camera.
        if (16 == ratioWidth && 9 == ratioHeight) {
            // For exactly 16:9 the player view fills the layout box with no side margins.
            playerParams.width = playerLayoutWidth;
            playerParams.height = playerLayoutHeight;
            playerParams.rightMargin = playerParams.leftMargin = 0;
        }
        else {
            // Otherwise the height is kept and the width is forced to 16:9, centered with equal
            // margins. For 4:3 on a 1080-pixel screen: height 810, width 1440, and each margin
            // (1080-1440)/2 = -180.
            playerParams.height = playerLayoutHeight;
            playerParams.width = playerParams.height * 16 / 9;
            playerParams.leftMargin = playerParams.rightMargin =
                    (playerLayoutWidth - playerParams.width) / 2;
        }

        AppLog.debug(TAG, "ratioWidth: " + ratioWidth + ", ratioHeight: " + ratioHeight + ", playerLayoutWidth: "
                + playerLayoutWidth +", playerLayoutHeight: " + playerLayoutHeight
                + ", params.width: " + playerParams.width + ", params.height: " + playerParams.height);
        playerView.setLayoutParams(playerParams);
        // The portrait layout's margins are aligned to the resized player view so its overlays sit
        // over the video.
        playerLayout.alignMarginsToView(playerView);
    }

    /**
     * Reverse of refreshUi: restore the window state, size the player, then
     * start before resume.
     */
    @Override
    public void setupListeners() {
        // Runs after refreshUi has hidden the root; relayoutPlayerView needs titleLayout and
        // playerLayout, so initData must have run first.
        AppLog.debug(TAG, "onConfigurationChangedForInit()");

        hideSystemUi();
        root.setVisibility(View.VISIBLE);

        relayoutPlayerView();

        onStart();
        onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The same precondition holds here: titleLayout and playerLayout must already be set by
        // initData, or the relayout fails.
        hideSystemUi();
        relayoutPlayerView();
    }

    /**
     * Clears the fullscreen and no-limits window flags, makes the system UI visible and shows the
     * action bar, returning the window to its normal non-fullscreen state.
     */
    private void hideSystemUi() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(attrs);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_VISIBLE);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Passes true to setSlideStates for every controller.
     */
    private void startControllers() {
        ItemListUtils.setSlideStates(controllers, true);
    }

    /**
     * Passes true to setLockStates for every controller; initData calls this before the entries
     * are updated.
     */
    private void stopControllers() {
        ItemListUtils.setLockStates(controllers, true);
    }

    @Override
    public void onStart() {
        started = true;
        if (controlPanel != null) {
            controlPanel.onStart();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {

    }

    /**
     * Brings the views back in line with the player: record clock, hidden overlay controls,
     * resolution list and play button state. Then it refreshes entries and controllers and resumes
     * the control panel. The title uses a known OSD name at once and only starts a lookup when the
     * name is empty.
     */
    @Override
    public void onResume() {
        resumed = true;
        updateRecordTime();
        resetPlayerView();
        updateResolutions();
        updatePauseState();

        updateExtraEntries();
        updateControlsEnabled();
        startControllers();

        if (controlPanel != null) {
            controlPanel.onResume();
        }
        String osdName = activity.getOnvifDevice().getOsdName();
        if (TextUtils.isEmpty(osdName)) {
            requestDeviceName();
        }
        else {
            titleLayout.setTitle(osdName);
        }
    }

    /**
     * Of the entries handled here, only PVR can become enabled, and only when the device has a
     * non-empty look-back URL; snapshot, phone recording, cloud video and the talk views are all
     * set disabled.
     */
    private void updateControlsEnabled() {
        snapPictureEntry.setEnabled(false);
        if (activity.getOnvifDevice() != null &&
                !TextUtils.isEmpty(activity.getOnvifDevice().getLookBackUrl())) {
            openPvrEntry.setEnabled(true);
        } else {
            openPvrEntry.setEnabled(false);
        }
        phoneVideoRecordEntry.setEnabled(false);
        cloudVideoEntry.setEnabled(false);
        phoneTalkLayout.setEnabled(false);
        phoneCallView.setEnabled(false);
        speakingView.setEnabled(false);
    }

    private void resetPlayerView() {
        playerLayout.hideControllers();
    }

    /**
     * The play controller is told the current playing state, so the button matches a player that
     * changed while the presenter was away.
     */
    private void updatePauseState() {
        boolean isPlaying = playerControl.isPlaying();
        playStartController.onNetworkChanged(isPlaying);
    }

    /**
     * A player that already reports playing is treated as ready again through onSeekStart;
     * otherwise it restarts and the connecting state is shown.
     */
    private void retryPlay() {
        if (playerControl.isPlaying()) {
            onSeekStart();
        } else {
            playerControl.restart();
            showLoading();
        }
    }

    /**
     * Fills the list only when the view has none yet. It builds one entry per RTSP map entry in
     * the map's iteration order: id is the position, extra is the URL, and the name comes from the
     * stream-name array. After a fill, or with no device or an empty map, position 0 is selected
     * in both view and player. The last line always syncs the view to the player's index.
     */
    private void updateResolutions() {
        if(resolutionView.getResolutions() == null||resolutionView.getResolutions().isEmpty()){
            OnvifDevice onvifDevice = activity.getOnvifDevice();
            if (onvifDevice != null) {
                Map<String, String> strMap = onvifDevice.getRtspMap();
                if(!strMap.isEmpty()){
                    List<IdNameItem> resolutionItems = new ArrayList<IdNameItem>();
                    Set<Map.Entry<String, String>> set = strMap.entrySet();
                    int i=0;
                    String[] names = activity.getResources().getStringArray(R.array.stream_url_list);//视频流名称
                    for (Map.Entry<String, String> entry : set) {
                        ExtraInfo info = new ExtraInfo();
                        info.setExtra(entry.getValue());
                        // Names are reused from the end once the array runs short: with three
                        // names and five streams, streams 3 and 4 both take names[2].
                        info.setName(i<names.length ? names[i] : names[names.length-1]);
                        info.setId(i);
                        resolutionItems.add(info);
                        i++;
                    }

                    // 载入清晰度选项数据
                    playerControl.getResolutions().clear();
                    // The player's own list is cleared and refilled, so it and the view hold the
                    // same entries in the same order.
                    playerControl.getResolutions().addAll(resolutionItems);
                    resolutionView.setResolutions(resolutionItems);
                }
            }
            resolutionView.setSelectedPosition(0);
            playerControl.selectResolution(0);
        }

        resolutionView.setSelectedPosition(playerControl.getResolutionIndex());
    }

    /**
     * Cancels an active snapshot and hides its animation, disposes the pending name lookup, then
     * pauses the control panel.
     */
    @Override
    public void onPause() {
        if (!resumed) {
            return;
        }
        resumed = false;
        if (captureTask != null) {
            captureTask.cancelCapture();
            snapAnimationView.setVisibility(View.INVISIBLE);
        }
        disposables.clear();

        if (controlPanel != null) {
            controlPanel.onPause();
        }
    }

    @Override
    public void onStop() {
        if (!started) {
            return;
        }
        started = false;
    }

    /**
     * Only the control panel needs teardown here; it is destroyed whether or not the presenter was
     * stopped.
     */
    @Override
    public void onDestroy() {
        if (controlPanel != null) {
            controlPanel.onDestroy();
        }
    }

    /**
     * Hidden views never consume touches. onChildTouch is called before dispatch for every
     * visible view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Every visible view reports the touch to the player layout together with the resolution
        // view's id before it is dispatched below.
        playerLayout.onChildTouch(v, R.id.view_resolution);

        // Views are matched by identity; a touch on an unmatched view returns false and is not
        // consumed.
        if (v == muteIcon) {
            return onMuteTouch(event);
        } else if (v == playStartIcon) {
            return onPlayStartTouch(event);
        } else if (v == snapAnimationView) {
            return onPictureTouch(event);
        } else if (v == fullscreenIcon) {
            return onFullscreenTouch(event);
        } else {
            return false;
        }
    }

    /**
     * Shows the failed state, passes true to setSlideStates and refreshes all controllers.
     */
    @Override
    public void onPlayPauseClicked() {
        playerLayout.notifyFailed();
        ItemListUtils.setSlideStates(controllers, true);
        ItemListUtils.refreshItems(controllers);
    }

    @Override
    public void onSeekStart() {
        AppLog.debug(TAG, "notifyPlayerPrepared");

        // Marks video as ready and turns on controller slide and refresh; the mute icon follows
        // the player's live mute state.
        playerLayout.notifyVideoReady();
        ItemListUtils.setSlideStates(controllers, true);
        ItemListUtils.setRefreshEnabled(controllers, true);
        muteController.setViewSelected(playerControl.isMuted());
    }

    @Override
    public void onSeekEnd() {

    }
    @Override
    public void onPlayStarted() {
        // Same readiness steps as onSeekStart, but the mute icon follows the stored settings flag,
        // and the mute controller is also marked as playing.
        playerLayout.notifyVideoReady();
        ItemListUtils.setSlideStates(controllers, true);
        ItemListUtils.setRefreshEnabled(controllers, true);
        PreferenceFlag flag = activity.getDeviceSettings();
        muteController.setViewSelected(flag.isEnabled());
        muteController.onNetworkChanged(true);
    }

    @Override
    public void onPlayStopped() {
        AppLog.debug(TAG, "notifyDevicePropertyValueUpdate");
    }

    @Override
    public void setSpeed(int speed) {
        // A positive speed is shown formatted; zero or a negative value hides the label with
        // INVISIBLE, so it keeps its layout space.
        if (speed > 0) {
            networkSpeedText.setVisibility(View.VISIBLE);
            networkSpeedText.setText(CommonUtils.formatSpeed(speed));
        } else {
            networkSpeedText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs on each resume: the clock and the duration text from the player are shown only while a
     * stream recording is active.
     */
    private void updateRecordTime() {
        if (playerControl.isStreamRecording()) {
            showRecordClock();
            recordTimeText.setText(playerControl.getRecordingDurationText());
        } else {
            hideRecordClock();
        }
    }

    private void showRecordClock() {
        recordClockLayout.setVisibility(View.VISIBLE);
    }

    private void hideRecordClock() {
        recordClockLayout.setVisibility(View.INVISIBLE);
    }
}
