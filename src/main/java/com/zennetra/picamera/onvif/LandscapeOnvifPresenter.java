/*
 * Runs the fullscreen landscape live view for an ONVIF camera stream: it finds the overlay views
 * under one root, wires their touch and click handling back to itself, and drives four controller
 * helpers that are held in a shared list. initData must run first, because every view field stays
 * null until it binds them and builds the controllers. setupListeners or onCreate then puts the
 * window into immersive fullscreen and shows the overlay, while refreshUi and onDestroy take it
 * down again. Player callbacks such as onPlayStarted, showError and showControls push state into
 * playerLayout and, through ItemListUtils, into every controller at once. onResume and onPause
 * attach and detach the sub-content views and cancel any snapshot animation, guarded by the
 * resumed flag.
 */
package com.zennetra.picamera.onvif;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.LivePlayTracker;
import com.zennetra.picamera.bean.ExtraInfo;
import com.zennetra.picamera.bean.IdNameItem;
import com.zennetra.picamera.bean.PreferenceFlag;
import com.zennetra.picamera.base.PlayerView2;
import com.zennetra.picamera.base.RecordingCallback;
import com.zennetra.picamera.delegate.BaseListener;
import com.zennetra.picamera.camera.PictureCaptureTask;
import com.zennetra.picamera.camera.controller.LandscapePlayPauseButton;
import com.zennetra.picamera.camera.controller.LandscapeRockerController;
import com.zennetra.picamera.camera.controller.PlayerControlsController;
import com.zennetra.picamera.camera.controller.PlayerLayoutController;
import com.zennetra.picamera.camera.view.CameraLandscapePlayerLayout;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.camera.view.EdgeEffectView;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.ItemListUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.LandscapeTitleView;
import com.zennetra.picamera.view.ToastHelper2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance serves as the player-view callback, the click listener, the touch listener and the
 * rocker listener, so the handlers below work out which view fired by comparing it against the
 * view fields.
 */
public class LandscapeOnvifPresenter implements PlayerView2, View.OnClickListener, View.OnTouchListener, RockerView.OnRockerTouchListener {
    private static final String TAG = LandscapeOnvifPresenter.class.getSimpleName();
    private ViewGroup rootView = null;
    private LandscapeTitleView titleView = null;
    private CameraLandscapePlayerLayout playerLayout = null;
    private RockerView rockerView = null;
    private ImageView muteView = null;
    private TextView networkSpeedView = null;
    private CameraResolutionView resolutionView = null;
    private ImageView startPlayView = null;
    private TextureView snapPictureView = null;
    /**
     * Filled by createControllers in a fixed order (preview, sound, rocker, play button); the
     * ItemListUtils bulk calls apply one state to every entry in it.
     */
    private List<BaseListener> controllers = new ArrayList<>();
    private PlayerControlsController soundController = null;
    private PlayerLayoutController previewController = null;
    private LandscapeRockerController presenterController = null;
    private LandscapePlayPauseButton recordController = null;
    private EdgeEffectView edgeEffectView;
    /**
     * Set by onStart and cleared by onStop, so the body of onStop runs at most once per start.
     */
    private boolean started = false;
    /**
     * Set by onResume and cleared by onPause, so a second onPause without a resume in between
     * returns early and does not unbind the views again.
     */
    private boolean resumed = false;
    /**
     * The most recent snapshot animation. startCapture replaces it each time, and handleSnapTouch
     * reads it to hit-test touches and to find the saved file.
     */
    private PictureCaptureTask captureTask = null;
    private CameraOnvifActivity activity = null;
    private VideoPlayerHelper controller = null;
    /**
     * Hands the capture task whatever frame the activity holds at the moment getBitmap is called,
     * rather than a frame taken when the provider was created.
     */
    private PictureCaptureTask.BitmapSource bitmapProvider = new PictureCaptureTask.BitmapSource() {
        @Override
        public Bitmap getBitmap() {
            return activity.getCurrentFrame();
        }
    };

    public LandscapeOnvifPresenter(CameraOnvifActivity activity, VideoPlayerHelper controller) {
        this.activity = activity;
        this.controller = controller;
    }

    /**
     * Acts only on ACTION_UP. The new mute state is the inverse of the sound controller's current
     * selection, and it is saved to the device settings, applied to the player and tracked in that
     * order. It returns true for every action so this view keeps getting the rest of the gesture
     * after ACTION_DOWN.
     */
    private boolean handleMuteTouch(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            boolean muted = !soundController.isViewSelected();
            soundController.setViewHighlighted(muted);
            activity.getDeviceSettings().setEnabled(activity, muted);
            controller.setMuted(muted);
            LivePlayTracker.trackLiveMuteClick(activity, muted);
        }
        return true;
    }

    /**
     * Reverses showSubContent; onPause calls it so the play button and the bottom sub-content are
     * no longer managed by the player layout while paused.
     */
    private void unbindSubContent() {
        playerLayout.unregisterControllerView(startPlayView);
        playerLayout.unregisterControllerView(rootView.findViewById(R.id.layout_player_bottom_sub_content));
    }

    /**
     * With no capture task, no touch is consumed. ACTION_DOWN claims the gesture only if the point
     * lies inside the capture task's area, so a false result there lets the touch fall through to
     * views underneath. On ACTION_UP a non-empty file path opens the gallery, passing it whatever
     * the cache's put returns for that file.
     */
    private boolean handleSnapTouch(MotionEvent event) {
        AppLog.debug(TAG, "action: " + event.getAction() + ", x: " + event.getX() + ", y: " + event.getY());
        if (captureTask != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return captureTask.containsPoint(event.getX(), event.getY());
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                String filePath = captureTask.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    GalleryActivity.start(activity, "photo.detail.directly", TimedObjectCache.getInstance().put(new File(filePath)));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Sizes the record-time label to the widest text it will show, the pattern "00:00:00" at the
     * label's own text size, plus the lazydimen_20 padding. For example, a 120px text width and a
     * 20px dimension give a width of 140. The height is the font's bottom-to-top span, so the box
     * stays fixed while the digits change.
     */
    private void adjustRecordTimeWidth() {
        Paint paint = new Paint();
        TextView timeView = (TextView) rootView.findViewById(R.id.view_phone_record_time_text);
        paint.setTextSize(timeView.getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();
        ViewGroup.LayoutParams lp = timeView.getLayoutParams();
        Rect mBounds = new Rect();
        String text = "00:00:00";
        paint.getTextBounds(text, 0, text.length(), mBounds);
        lp.width = mBounds.width() + activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        lp.height = (int) Math.abs(fm.bottom - fm.top);
        timeView.setLayoutParams(lp);
    }

    private void initExtraViews() {
    }

    /**
     * Also attaches this presenter as the touch listener of the play button. The resolution list
     * and the selected index come from the player helper, so the view starts in sync with it.
     */
    private void initResolutionView() {
        startPlayView = (ImageView) rootView.findViewById(R.id.view_start_play);
        networkSpeedView = (TextView)rootView.findViewById(R.id.view_network_speed);
        startPlayView.setOnTouchListener(this);
        resolutionView = (CameraResolutionView) rootView.findViewById(R.id.view_resolution);
        resolutionView.setResolutions(controller.getResolutions());
        resolutionView.setSelectedPosition(controller.getResolutionIndex());
        resolutionView.setOnResolutionClickListener(new CameraResolutionView.OnResolutionClickListener() {
            @Override
            public void onResolutionClick(IdNameItem item) {
                AppLog.debug(TAG, "resolutionName: " + item.toString());
                // Switching stream is refused while recording, and the selection is set back to
                // the helper's current index so the view does not show a stream that is not
                // playing.
                if (controller.isStreamRecording()) {
                    ToastHelper2.showToast(activity.getString(R.string.deny_change_resolution_when_stream_recording));
                    resolutionView.setSelectedPosition(controller.getResolutionIndex());
                } else {
                    controller.switchResolution(item);
                    LivePlayTracker.trackLiveResolutionClick(activity);
                }
            }
        });
    }

    /**
     * Depends on presenterController, so it must only be called after createControllers.
     */
    private void enableIdleTimer() {
        presenterController.onRecordingChanged(true);
    }

    private void initSnapView() {
        snapPictureView = (TextureView)rootView.findViewById(R.id.view_snap_picture_animation);
        snapPictureView.setOnTouchListener(this);
    }

    /**
     * FLAG_FULLSCREEN hides the status bar, and FLAG_LAYOUT_NO_LIMITS lets the window extend past
     * the screen decorations. The immersive-sticky flags keep the status and navigation bars
     * hidden, showing them only briefly after a swipe. The support action bar is hidden only when
     * the activity has one.
     */
    private void enterFullscreen() {
        final Window win = activity.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        win.setAttributes(params);
        win.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Request full-screen layout
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private void enableControllers() {
        ItemListUtils.setSlideStates(controllers, true);
    }

    private void showControllers() {
        ItemListUtils.setLockStates(controllers, true);
    }

    private void adjustTimeView() {
        adjustRecordTimeWidth();
    }

    /**
     * Clicks on the layout's failed view come back to onClick, which routes them to togglePlay.
     * The edge-effect view found here is what onRockerDirection draws on.
     */
    private void initPlayerLayout() {
        playerLayout = (CameraLandscapePlayerLayout) rootView.findViewById(R.id.layout_landscape_player);
        playerLayout.setTitleView(rootView.findViewById(R.id.layout_title));
        playerLayout.setPlayerLayerOnTouchListener(activity.getTouchListener());
        playerLayout.getFailedView().setOnClickListener(this);
        edgeEffectView = rootView.findViewById(R.id.view_edge_effect);
    }

    /**
     * Only the rocker, sound and preview controllers get onZoomChanged(true); the play button
     * controller is left out.
     */
    private void enableAllControllers() {
        presenterController.onZoomChanged(true);
        soundController.onZoomChanged(true);
        previewController.onZoomChanged(true);
    }

    private void initMuteView() {
        muteView = (ImageView) rootView.findViewById(R.id.view_sound_mute);
        muteView.setOnTouchListener(this);
    }

    /**
     * When the activity has no ONVIF PTZ monitor, the rocker is left unwired and its touches reach
     * no handler from here.
     */
    private void initRockerView() {
        rockerView = (RockerView) rootView.findViewById(R.id.view_rocker);
        OnvifPtzController onvifPtzController = activity.getOnvifMonitor();
        if (onvifPtzController != null) {
            onvifPtzController.onRockerMoved(rockerView);
            onvifPtzController.setTouchListener(this);
        }
    }

    private void initOptionalViews() {
    }

    /**
     * The title shows the device name only when a device is present; clicking it goes to onClick,
     * which performs the back action.
     */
    private void initTitleView() {
        titleView = (LandscapeTitleView) rootView.findViewById(R.id.layout_title);
        titleView.setOnClickListener(this);
        if (activity.getOnvifDevice() != null) {
            titleView.setText(activity.getOnvifDevice().getName());
        }
    }

    /**
     * Needs playerLayout, resolutionView, muteView and startPlayView to be bound already, which is
     * why initData calls it after their init methods. Refresh starts disabled for all controllers
     * until updateControllersState sees a rendered frame.
     */
    private void createControllers() {
        previewController = new PlayerLayoutController(playerLayout, resolutionView);
        soundController = new PlayerControlsController(playerLayout, muteView);
        controllers.add(previewController);
        controllers.add(soundController);
        presenterController = new LandscapeRockerController(rootView);
        controllers.add(presenterController);
        recordController = new LandscapePlayPauseButton(startPlayView);
        controllers.add(recordController);
        ItemListUtils.setRefreshEnabled(controllers, false);
    }

    /**
     * A capture still running is cancelled before it is replaced. The animation shrinks from the
     * full player size to a third of each side, so a 1920x1080 layout ends at 640x360. It runs on
     * its own named thread, so the frame grab and animation stay off the UI thread.
     */
    private void startCapture() {
        if (captureTask != null && captureTask.isCapturing()) {
            captureTask.cancelCapture();
        }
        captureTask = new PictureCaptureTask(snapPictureView);
        captureTask.setBitmapSource(bitmapProvider);
        captureTask.setStartRect(0, 0, playerLayout.getWidth(), playerLayout.getHeight());
        captureTask.setFinishRect(0, 0, playerLayout.getWidth() / 3, playerLayout.getHeight() / 3);
        snapPictureView.setVisibility(View.VISIBLE);
        SoundPlayer.getInstance().playOrLoadSound(R.raw.screenshot);
        Thread captureTaskThread = new Thread(captureTask);
        captureTaskThread.setName("CapturePictureTask");
        captureTaskThread.start();
    }

    /**
     * Acts on ACTION_UP only and flips playback. Stopping first fetches the recorded file if a
     * stream recording is active, then stops the player, sets the button state to false and
     * disables controller refresh. Starting sets the button state to true. Returns true for all
     * actions so the gesture stays with this view.
     */
    private boolean handleRecordTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (controller.isPlaying()) {
                if (controller.isStreamRecording()) {
                    controller.getRecordedFile();
                }
                controller.stopPlayback();
                recordController.onNetworkChanged(false);
                ItemListUtils.setRefreshEnabled(controllers, false);
                LivePlayTracker.trackLiveStartPlayButtonClick(activity, false);
            } else {
                controller.startPlayer();
                recordController.onNetworkChanged(true);
                LivePlayTracker.trackLiveStartPlayButtonClick(activity, true);
            }
        }
        return true;
    }

    private void refreshOptionalViews() {
    }

    private void resetPlayerLayout() {
        playerLayout.hideControllers();
    }

    /**
     * Runs on every resume, so the rocker's touch listener points back to this presenter again
     * after a pause.
     */
    private void registerRockerListener() {
        RockerView.OnRockerEventListener listener = activity.getOnvifMonitor();
        if (listener != null) {
            listener.setTouchListener(this);
        }
    }

    /**
     * Controllers refresh only after the player reports a rendered first frame; before that they
     * stay disabled.
     */
    private void updateControllersState() {
        ItemListUtils.setRefreshEnabled(controllers, controller.isFirstFrameRendered());
    }

    /**
     * Builds the stream list from the device only when the resolution view has none yet, so a
     * resume does not rebuild a list it already has.
     */
    private void loadResolutions() {
        boolean resolutionsEmpty = resolutionView.getResolutions() == null || resolutionView.getResolutions().isEmpty();
        if (resolutionsEmpty) {
            OnvifDevice onvifDevice = activity.getOnvifDevice();
            if (onvifDevice != null) {
                Map<String, String> rtspUrlMap = onvifDevice.getRtspMap();
                if (!rtspUrlMap.isEmpty()) {
                    List<IdNameItem> streams = new ArrayList<>();
                    int index = 0;
                    Set<Map.Entry<String, String>> entrySet = rtspUrlMap.entrySet();
                    String[] urlNames = activity.getResources().getStringArray(R.array.stream_url_list);
                    // Each RTSP entry becomes one item, with its id set to its position, its extra
                    // set to the URL and its name taken from stream_url_list by position. Entries
                    // past the end of that array reuse its last name: with 3 names and 5 entries,
                    // positions 3 and 4 both get names[2]. The order follows the map's iteration
                    // order.
                    for (Map.Entry<String, String> entry : entrySet) {
                        ExtraInfo btStreamInfo = new ExtraInfo();
                        btStreamInfo.setExtra(entry.getValue());
                        btStreamInfo.setName(index < urlNames.length ? urlNames[index] : urlNames[urlNames.length - 1]);
                        btStreamInfo.setId(index++);
                        streams.add(btStreamInfo);
                    }
                    // The helper's list is replaced in place with the same items, so its indices
                    // match the view's.
                    controller.getResolutions().clear();
                    controller.getResolutions().addAll(streams);
                    resolutionView.setResolutions(streams);
                }
            }
            // Selection resets to the first stream even when there is no device or the map is
            // empty.
            resolutionView.setSelectedPosition(0);
            controller.selectResolution(0);
        }
        // Runs on every call so the view always reflects the helper's current index.
        resolutionView.setSelectedPosition(controller.getResolutionIndex());
    }

    private void showSubContent() {
        playerLayout.registerControllerView(startPlayView);
        playerLayout.registerControllerView(rootView.findViewById(R.id.layout_player_bottom_sub_content));
    }

    /**
     * Makes the player container fill its parent with no top offset. The cast requires the
     * container's layout params to be MarginLayoutParams.
     */
    private void setFullscreenLayout() {
        activity.getResources().getDisplayMetrics();
        FrameLayout playerView = activity.getPlayerView();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
        lp.topMargin = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerView.setLayoutParams(lp);
    }

    /**
     * Reached from the failed view. If playback is still running, it only re-enables the controls
     * through onSeekStart; otherwise it restarts the player and shows the connecting state.
     */
    private void togglePlay() {
        if (controller.isPlaying()) {
            onSeekStart();
        }  else {
            controller.restart();
            showLoading();
        }
    }

    private void releaseOptionalViews() {
    }

    @Override
    public void setProgress(long progress) {

    }

    /**
     * Sets the button state to true, the same call handleRecordTouch makes when starting, while
     * refresh stays disabled until onSeekStart or onPlayStarted turns it back on.
     */
    @Override
    public void showControls() {
        playerLayout.notifySeekLoading();
        playerLayout.hideControllers();
        ItemListUtils.setRefreshEnabled(controllers, false);
        recordController.onNetworkChanged(true);
    }

    /**
     * Reapplies the saved mute preference to both the player and the mute icon.
     */
    @Override
    public void hideControls() {
        PreferenceFlag preferenceFlag = activity.getDeviceSettings();
        controller.setMuted(preferenceFlag.isEnabled());
        soundController.setViewSelected(preferenceFlag.isEnabled());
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

    @Override
    public RecordingCallback getRecordingCallback() {
        return null;
    }


    /**
     * Only the slide state is switched on; the lock and refresh states are left as they are.
     */
    @Override
    public void onFullScreenToggled() {
        ItemListUtils.setSlideStates(controllers, true);
    }


    /**
     * The order matters. The root is found first, the views are bound next (initResolutionView
     * also binds startPlayView), and createControllers runs only once every view it wraps exists.
     * The controller state calls come last because they act on the list it fills.
     */
    @Override
    public void initData() {
        rootView = (ViewGroup) activity.findViewById(R.id.layout_landscape_presenter_root);
        initTitleView();
        adjustTimeView();
        initPlayerLayout();
        initMuteView();
        initRockerView();
        initResolutionView();
        initOptionalViews();
        initSnapView();
        createControllers();
        showControllers();
        enableAllControllers();
        enableIdleTimer();
        enableControllers();
    }

    /**
     * Does the same as onCreate but also runs onStart and onResume, which set the started and
     * resumed flags so that a later refreshUi performs its pause and stop steps.
     */
    @Override
    public void setupListeners() {
        enterFullscreen();
        rootView.setVisibility(View.VISIBLE);
        setFullscreenLayout();
        onStart();
        onResume();
        activity.getPlayerView().addIgnoreCoverBrother(rootView);
    }


    @Override
    public void showLoading() {
        playerLayout.notifyConnecting();
    }

    @Override
    public void hideLoading() {
        enableIdleTimer();
    }

    @Override
    public void showError() {
        playerLayout.notifyFailed();
        ItemListUtils.setSlideStates(controllers, true);
        ItemListUtils.refreshItems(controllers);
    }

    @Override
    public void hideError() {
        playerLayout.notifyOffline();
        ItemListUtils.setSlideStates(controllers, false);
    }

    /**
     * Reverses setupListeners. INVISIBLE hides the overlay but keeps its space in the layout.
     */
    @Override
    public void refreshUi() {
        onPause();
        onStop();
        rootView.setVisibility(View.INVISIBLE);
        activity.getPlayerView().removeIgnoreCoverBrother(rootView);
    }

    @Override
    public void updateTime() {
        playerLayout.notifyDeviceShutdown();
    }

    /**
     * Applies the same state as showError: the failed notice, with sliding enabled and every
     * controller refreshed.
     */
    @Override
    public void onPlayPauseClicked() {
        playerLayout.notifyFailed();
        ItemListUtils.setSlideStates(controllers, true);
        ItemListUtils.refreshItems(controllers);
    }

    /**
     * Turns on sliding and refresh for all controllers and sets the button state to true;
     * togglePlay also reuses it for the case where playback is still running.
     */
    @Override
    public void onSeekStart() {
        ItemListUtils.setSlideStates(controllers, true);
        ItemListUtils.setRefreshEnabled(controllers, true);
        recordController.onNetworkChanged(true);
    }

    @Override
    public void onSeekEnd() {

    }

    /**
     * Once video is ready, controllers can slide and refresh, and the mute icon is synced from the
     * saved device setting.
     */
    @Override
    public void onPlayStarted() {
        playerLayout.notifyVideoReady();
        ItemListUtils.setSlideStates(controllers, true);
        ItemListUtils.setRefreshEnabled(controllers, true);
        PreferenceFlag preferenceFlag = activity.getDeviceSettings();
        soundController.setViewSelected(preferenceFlag.isEnabled());
    }

    @Override
    public void onPlayStopped() {
        AppLog.debug(TAG, "notifyDevicePropertyValueUpdate");
    }

    /**
     * The speed view becomes visible on the first update, and nothing in this class hides it
     * again.
     */
    @Override
    public void setSpeed(int speed) {
        networkSpeedView.setVisibility(View.VISIBLE);
        networkSpeedView.setText(CommonUtils.formatSpeed(speed));
    }

    /**
     * Needs rootView, which initData sets, so initData must run before this.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        enterFullscreen();
        rootView.setVisibility(View.VISIBLE);
        setFullscreenLayout();
        activity.getPlayerView().addIgnoreCoverBrother(rootView);
    }

    @Override
    public void onDestroy() {
        activity.getPlayerView().removeIgnoreCoverBrother(rootView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Cancelling the capture also hides its animation view, so a half-finished snapshot does not
     * stay on screen after a resume.
     */
    @Override
    public void onPause() {
        if (!resumed) {
            return;
        }
        resumed = false;
        unbindSubContent();
        if (captureTask != null) {
            captureTask.cancelCapture();
            snapPictureView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * No guard here, unlike onPause; each call re-registers the sub-content views and reapplies
     * the full controller state.
     */
    @Override
    public void onResume() {
        resumed = true;
        showSubContent();
        resetPlayerLayout();
        registerRockerListener();
        loadResolutions();
        updateControllersState();
        refreshOptionalViews();
        showControllers();
        enableAllControllers();
        enableIdleTimer();
        enableControllers();
    }

    @Override
    public void onStart() {
        started = true;
    }

    @Override
    public void onStop() {
        if (!started) {
            return;
        }
        started = false;
    }

    /**
     * Clicks on views that are not visible are ignored. Every other click is reported to the
     * player layout along with the resolution, phone-call and speak ids. The listed control ids
     * are accepted without action, and any other id is logged by its resource name.
     */
    @Override
    public void onClick(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view == playerLayout.getFailedView()) {
            togglePlay();
        } else {
            playerLayout.onChildTouch(view, R.id.view_resolution, R.id.view_phonecall_mode, R.id.view_speak_mode);
            switch (view.getId()) {
                case R.id.layout_title:
                    activity.handleBackPress();
                    break;
                case R.id.view_control_open_pvr:
                case R.id.view_control_snap_picture:
                case R.id.view_phonecall_mode:
                case R.id.view_speaking_panel_opener:
                    break;
                default:
                    Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findIdName(R.id.class, view.getId()));
                    break;
            }
        }
    }

    /**
     * Invisible or unrecognised views return false, so the event is not consumed and can reach
     * other handlers.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        playerLayout.onChildTouch(view, R.id.view_resolution, R.id.view_phonecall_mode, R.id.view_speak_mode);
        if (view == snapPictureView) {
            return handleSnapTouch(event);
        } else if (view == startPlayView) {
            return handleRecordTouch(event);
        } else if (view == muteView) {
            return handleMuteTouch(event);
        }
        return false;
    }

    /**
     * Values 0 to 3 map to the bottom, top, right and left edges; any other value draws nothing.
     * The null check covers calls made before initPlayerLayout has bound the edge view.
     */
    @Override
    public void onRockerDirection(int direction) {
        if (edgeEffectView == null) {
            return;
        }
        switch (direction) {
            case 0:
                edgeEffectView.showBottomEdge();
                break;
            case 1:
                edgeEffectView.showTopEdge();
                break;
            case 2:
                edgeEffectView.showRightEdge();
                break;
            case 3:
                edgeEffectView.showLeftEdge();
                break;
        }
    }

}
