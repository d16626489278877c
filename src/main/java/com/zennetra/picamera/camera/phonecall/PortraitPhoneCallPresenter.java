/*
 * Runs the portrait layout of a live camera screen that also offers a two-way phone call and
 * push-to-talk. The activity builds it with a live player helper, and setupListeners binds the
 * views and creates the controller objects gathered in `controllers`, which later state changes
 * switch as a group through ItemListUtils. onStart takes the speaker helper from the activity, and
 * onResume registers listeners and rebuilds the recording, playback, resolution, call and title
 * state; onPause and onStop undo those steps. Clicks and touches go through onClick and onTouch to
 * per-view handlers, while the speaker listener, the call timer and the recording callback push
 * results back into the views.
 */
package com.zennetra.picamera.camera.phonecall;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.LivePlayTracker;
import com.zennetra.picamera.base.ListRefreshCallback;
import com.zennetra.picamera.base.PlayerView2;
import com.zennetra.picamera.base.RecordingCallback;
import com.zennetra.picamera.delegate.BaseListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.IdNameItem;
import com.zennetra.picamera.bean.PreferenceFlag;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.AliSpeakerHelper;
import com.zennetra.picamera.camera.PictureCaptureTask;
import com.zennetra.picamera.camera.PtzControlDelegate;
import com.zennetra.picamera.camera.RockerListenerAdapter;
import com.zennetra.picamera.camera.controller.AddFavoriteController;
import com.zennetra.picamera.camera.controller.PanoramaButtonController;
import com.zennetra.picamera.camera.controller.PlayerControlsController;
import com.zennetra.picamera.camera.controller.PlayerLayoutController;
import com.zennetra.picamera.camera.controller.PlayerStartedViewController;
import com.zennetra.picamera.camera.controller.PortraitPhoneTalkState;
import com.zennetra.picamera.camera.controller.PortraitPlayPauseButton;
import com.zennetra.picamera.camera.controller.RecordButtonController;
import com.zennetra.picamera.camera.controller.VisibleCoverState;
import com.zennetra.picamera.camera.view.CameraDeviceStatusView;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.camera.view.EdgeEffectView;
import com.zennetra.picamera.camera.view.PortraitPhoneCallView;
import com.zennetra.picamera.camera.view.PortraitPhoneTalkLayout;
import com.zennetra.picamera.camera.view.PortraitSpeakingView;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.camera.view.SkyCameraControlLayout;
import com.zennetra.picamera.panorama.PanoramaProcessor;
import com.zennetra.picamera.devicesetting.sky.SettingSoundActivity;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.home.tabcamera.CameraOfflineHelpActivity;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.device.validation.PropertyTypeChecks;
import com.zennetra.picamera.device.validation.ValidationLog;
import com.zennetra.picamera.network.NetConnectivityHelper;
import com.zennetra.picamera.query.PtzLocation;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.data.capacity.IPCPropertyValue;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.thingmodel.TslModel;
import com.zennetra.picamera.thingmodel.TslModelCache;
import com.zennetra.picamera.thingmodel.VideoQualityParser;
import com.zennetra.picamera.utils.IntervalTimer;
import com.zennetra.picamera.utils.ItemListUtils;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.SoundCloseHintView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the player-view callbacks together with click, touch and rocker listeners, so one
 * object receives both player events and user input for the portrait screen.
 */
public class PortraitPhoneCallPresenter implements PlayerView2, View.OnClickListener, View.OnTouchListener, RockerView.OnRockerTouchListener {
    private static final String TAG = PortraitPhoneCallPresenter.class.getSimpleName();
    private static final long CALL_TIMEOUT_MS = 4000L;

    /**
     * Set in setupListeners, and every later view lookup goes through it, so setupListeners must
     * run before any init, refresh or lifecycle method that touches views.
     */
    private ViewGroup rootView = null;

    private CommonTitleView titleView = null;
    private SoundCloseHintView soundCloseHintView = null;
    private CameraPortraitPlayerLayout playerLayout = null;
    private ImageView soundMuteIcon = null;
    private ImageView lensCoverIcon = null;
    private ImageView playerStartIcon = null;
    private CameraResolutionView resolutionView = null;
    private EdgeEffectView edgeEffectView = null;
    private View playerPauseLayout = null;
    private View playerPauseView = null;
    private TextView networkSpeedText = null;
    private ImageView recordTimeIcon = null;
    private TextView recordTimeText = null;
    private View recordClockLayout = null;
    private EntryView videoRecordEntry = null;
    private PortraitPhoneTalkLayout phoneTalkLayout = null;
    private EntryView snapPictureEntry = null;
    private TextureView snapAnimationView = null;
    private RockerView rockerView = null;
    /**
     * Neither of these two views is looked up with findViewById; initEntryViews takes both from
     * phoneTalkLayout.
     */
    private PortraitPhoneCallView portraitPhoneCallView;
    private PortraitSpeakingView portraitSpeakingView;

    /**
     * Each controller added here is switched together by the ItemListUtils group calls, so a
     * controller left out of this list is not affected by them. initRockerView adds the rocker
     * controller before initControllers adds the rest, so it is first in the list.
     */
    private List<BaseListener> controllers = new ArrayList<>();
    private PanoramaButtonController playerSurfaceController = null;
    private PlayerLayoutController playerLayoutController = null;
    private PlayerControlsController soundMuteController = null;
    private PortraitPhoneTalkState phoneTalkPanelController = null;
    private PlayerStartedViewController snapController = null;
    private RecordButtonController recordController = null;
    private VisibleCoverState lensCoverController = null;
    private PortraitPlayPauseButton playerStartController = null;
    private AddFavoriteController rockerController = null;

    /**
     * Set true in onStart and false in onStop; the device-status callbacks check it and drop
     * results that arrive after onStop.
     */
    private boolean playerStarted = false;
    /**
     * True only between onResume and onPause; onPause returns at once when it is false, so a
     * second onPause does nothing, and the resolution-list callback refreshes the view only while
     * it is true.
     */
    private boolean presenterVisible = false;
    private PictureCaptureTask captureTask = null;
    private PhoneCallActivity phoneCallActivity = null;

    /**
     * The live player helper passed to the constructor; it holds playback, recording, mute and
     * resolution state for the whole presenter.
     */
    private AliLivePlayerHelper cameraController = null;
    /**
     * Taken from the activity in onStart and set to null in onStop, so onPhoneCallClick,
     * stopPhoneCall, refreshPhoneCallState and the register calls need onStart to have run first.
     */
    private AliSpeakerHelper phoneTalkController = null;
    /**
     * Cleared in onPause; CompositeDisposable.clear disposes the members but leaves the container
     * usable for the next resume.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private List<PtzLocation> playerComponents = new ArrayList<>();
    private NetConnectivityHelper networkMonitor = null;
    // mode 1：按住说话，mode 2：双向通话
    private AliSpeakerHelper.SpeakerStateListener phoneCallListener = new AliSpeakerHelper.SpeakerStateListener() {
        @Override
        public void onStopped(int mode) {
            soundMuteController.setEnable(true);
            cameraController.setMute(phoneCallActivity.getUserInfo().isEnabled());
            // Push-to-talk locked the orientation in onStarted, so it is unlocked here, and the
            // method returns before the call-only cleanup.
            if (AliSpeakerHelper.STATE_SPEAKING == mode) {
                phoneCallActivity.unlockOrientation();
                portraitSpeakingView.setState(0);
                return;
            }
            // For a call the view returns to normal and the duration timer stops, so the shown
            // time stays at its last value.
            if (AliSpeakerHelper.STATE_PHONE_CALL == mode) {
                phoneCallActivity.getHandler().removeMessages(PhoneCallActivity.MSG_HANGUP_STATE);
                portraitPhoneCallView.setState(PortraitPhoneCallView.STATE_NORMAL);
                callTimer.stop();
            }
        }

        @Override
        public void onReady(int mode) {
            if (AliSpeakerHelper.STATE_PHONE_CALL == mode) {
                // MSG_HANGUP_STATE is posted 3 s after the call becomes ready. The stop and error paths
                // remove it, so it cannot fire after the call has ended.
                phoneCallActivity.getHandler().sendEmptyMessageDelayed(PhoneCallActivity.MSG_HANGUP_STATE, 3000L);
                portraitPhoneCallView.setState(PortraitPhoneCallView.STATE_ON_THE_CALL);
                callTimer.start(Integer.MAX_VALUE);
            }
        }

        @Override
        public void onStarted(int mode) {
            // Locking the orientation while push-to-talk is held stops the screen from rotating
            // during the press; onStopped and onError2 unlock it.
            if (AliSpeakerHelper.STATE_SPEAKING == mode) {
                phoneCallActivity.lockOrientation();
            } else if (AliSpeakerHelper.STATE_PHONE_CALL == mode) {
                // A call needs the camera's audio, so the player is unmuted whatever the
                // preference says; the line below disables the mute button in both modes so the
                // user can't change it until the talk ends.
                cameraController.setMute(false);
            }
            soundMuteController.setEnable(false);
        }

        @Override
        public void onError2(int mode, int code, int msgId) {
            AppLog.error(TAG, "onError:" + mode + ", what:" + code + ",extra:" + msgId);
            ToastHelper2.showToast(phoneCallActivity.getResources().getString(msgId));
            soundMuteController.setEnable(true);
            cameraController.setMute(phoneCallActivity.getUserInfo().isEnabled());
            if (AliSpeakerHelper.STATE_SPEAKING == mode) {
                phoneCallActivity.unlockOrientation();
                portraitSpeakingView.setState(0);
                return;
            }
            phoneCallActivity.getHandler().removeMessages(PhoneCallActivity.MSG_HANGUP_STATE);
            portraitPhoneCallView.setState(PortraitPhoneCallView.STATE_NORMAL);
            callTimer.stop();
        }
    };

    /**
     * Ticks once every 1000 ms while a call is on; the shown duration comes from the speaker
     * helper's getRecordedFrames, advanced on each tick through incrementFrames, and not from the
     * tick's value argument.
     */
    private IntervalTimer callTimer = new IntervalTimer(1000L, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {
        @Override
        public void onFinish(IntervalTimer sender) {
        }

        @Override
        public void onTick(IntervalTimer timer, long value) {
            // Fetched from the activity on every tick instead of read from phoneTalkController,
            // which onStop sets to null.
            AliSpeakerHelper speakerHelper = phoneCallActivity.getCameraDevice();
            speakerHelper.incrementFrames();
            portraitPhoneCallView.setDuration(CommonUtils.formatElapsedTime(speakerHelper.getRecordedFrames()));
        }
    });

    /**
     * Hands PictureCaptureTask the current frame from the activity's player whenever the task asks
     * for a bitmap.
     */
    private PictureCaptureTask.BitmapSource captureCallback = new PictureCaptureTask.BitmapSource() {
        @Override
        public Bitmap getBitmap() {
            return phoneCallActivity.getPlayerBitmap();
        }
    };

    /**
     * Registered in onResume and removed in onPause; the audio levels it receives are not shown
     * anywhere.
     */
    private AliSpeakerHelper.AudioLevelListener phoneCallVolumeListener = new AliSpeakerHelper.AudioLevelListener() {
        @Override
        public void onLevel(double level) {

        }
    };

    /**
     * Every ending event (saved, stop, cancel, pause, resume) resets the record button, hides the
     * clock and reports to playerLayout. Only onRecordingSaved passes a file and true. The player
     * helper gets this object through getRecordingCallback, and this class also calls it directly
     * after startRecord2 and stopRecord.
     */
    private RecordingCallback recordCallback = new RecordingCallback() {
        @Override
        public void onRecordingSaved(File filePath) {
            recordController.setRecordState(false);
            hideRecordClock();
            playerLayout.onSaveFile(cameraController.getDevice(), filePath, true);
        }

        @Override
        public void onRecordingStop() {
            recordController.setRecordState(false);
            hideRecordClock();
            playerLayout.onSaveFile(cameraController.getDevice(), null, false);
        }

        @Override
        public void onRecordingCancel() {
            recordController.setRecordState(false);
            hideRecordClock();
            playerLayout.onSaveFile(cameraController.getDevice(), null, false);
        }

        @Override
        public void onRecordingInfo(long duration, String text) {
            // Only the preformatted text is shown; the clock's width was fixed earlier by
            // adjustRecordTimeWidth.
            recordTimeText.setText(text);
        }

        @Override
        public void onRecordingStart() {
            recordController.setRecordState(true);
            // The first text is read from the helper, so the clock does not show a value left from
            // an earlier recording until the first onRecordingInfo arrives.
            recordTimeText.setText(cameraController.getStreamRecordingDurationText());
            showRecordClock();
        }

        @Override
        public void onRecordingResume() {
            recordController.setRecordState(false);
            hideRecordClock();
            playerLayout.onSaveFile(cameraController.getDevice(), null, false);
        }

        @Override
        public void onRecordingPause() {
            recordController.setRecordState(false);
            hideRecordClock();
            playerLayout.onSaveFile(cameraController.getDevice(), null, false);
        }
    };

    /**
     * Network listener registered in onResume and removed in onPause. It shows the mobile-data tip
     * only when a refresh is requested, networkType equals 1 and the stream is playing.
     */
    private ListRefreshCallback playerListener = new ListRefreshCallback() {
        @Override
        public void onRefresh2() {

        }

        @Override
        public void onItemChanged(int networkType, boolean needRefresh) {
            if (needRefresh && networkType == 1 && cameraController.isPlaying()) {
                playerLayout.showMobileNetworkTip();
            }
        }
    };

    /**
     * Stores the activity, the live helper and the app-wide network manager; no view is touched
     * here, so setupListeners must follow before any view method runs.
     */
    public PortraitPhoneCallPresenter(PhoneCallActivity activity, AliLivePlayerHelper liveController) {
        phoneCallActivity = activity;
        cameraController = liveController;
        networkMonitor = App.getInstance().getNetworkManager();
    }

    /**
     * Passes true to setToggleStates for the whole list; refreshSpeakerState later makes the same
     * call with the panorama flag instead.
     */
    private void enableAllControllers() {
        ItemListUtils.setToggleStates(controllers, true);
    }

    /**
     * When the activity supplies a rocker adapter, it is bound to the rocker view and this
     * presenter becomes its touch listener, so onRockerDirection receives edge events. With no
     * adapter the view is left unbound, but the AddFavoriteController built on the root is still
     * added.
     */
    private void initRockerView() {
        rockerView = (RockerView) rootView.findViewById(R.id.view_rocker);
        RockerListenerAdapter controller = phoneCallActivity.getController();
        if (null != controller) {
            controller.onRockerMoved(rockerView);
            controller.setTouchListener(this);
        }
        rockerController = new AddFavoriteController(rootView);
        controllers.add(rockerController);
    }

    private void initPlayerViews() {
        // adjustRecordTimeWidth finds the record-time text through rootView itself, so it can run
        // before recordTimeText is assigned below.
        adjustRecordTimeWidth();
        playerLayout = (CameraPortraitPlayerLayout) rootView.findViewById(R.id.layout_portrait_player);
        recordTimeIcon = (ImageView) rootView.findViewById(R.id.view_phone_video_record_time_icon);
        recordTimeText = (TextView) rootView.findViewById(R.id.view_phone_video_record_time_text);
        recordClockLayout = rootView.findViewById(R.id.layout_record_clock);
        soundMuteIcon = (ImageView) rootView.findViewById(R.id.view_sound_mute);
        lensCoverIcon = (ImageView) rootView.findViewById(R.id.view_lens_cover);
        resolutionView = (CameraResolutionView) rootView.findViewById(R.id.view_resolution);
        playerStartIcon = (ImageView) rootView.findViewById(R.id.view_player_start);
        networkSpeedText = (TextView) rootView.findViewById(R.id.view_network_speed);

        playerLayout.setPlayerLayerOnTouchListener(phoneCallActivity.getTouchListener());
        playerLayout.setCameraInfo(cameraController.getDevice());

        // These three icons use onTouch and act on ACTION_UP rather than on click, so each handler
        // can decide whether to consume the gesture.
        playerStartIcon.setOnTouchListener(this);
        soundMuteIcon.setOnTouchListener(this);
        lensCoverIcon.setOnTouchListener(this);
        playerLayout.getFailedView().setOnClickListener(this);
        playerLayout.getDeviceStatusView().setOfflineLookHelpClickListener(new CameraDeviceStatusView.OfflineLookHelpClickListener() {
            @Override
            public void onClick(CameraDeviceStatusView deviceStatusView) {
                CameraOfflineHelpActivity.start(phoneCallActivity, cameraController.getDevice());
            }
        });
        playerLayout.getDeviceStatusView().setStartUpDeviceClickListener(new CameraDeviceStatusView.StartUpClickListener() {
            @Override
            public void onClick(CameraDeviceStatusView deviceStatusView) {
                // The activity's IoT device is cast to the settings client; when it is null the
                // failure toast is shown and no request is sent.
                CameraSettingsClient cameraSettingsClient = (CameraSettingsClient) phoneCallActivity.getIotDevice();
                if (cameraSettingsClient != null) {
                    // runOnUiThread returns true for this request because its response handler
                    // shows toasts and updates playerLayout.
                    cameraSettingsClient.setPowerControl(1, 0, new JsonPanelCallback() {
                        @Override
                        public boolean runOnUiThread() {
                            return true;
                        }

                        @Override
                        public void dispatchResponse(@NonNull PanelResponse response) {
                            if (response.isSuccess()) {
                                ToastHelper2.showToast(phoneCallActivity.getString(R.string.startup_success));
                                playerLayout.notifyDeviceOnRebooting();
                                ToastUtils.logOperation(String.format(phoneCallActivity.getString(R.string.log_device_on), cameraController.getDevice().getDisplayName()));
                            } else {
                                ToastHelper2.showToast(phoneCallActivity.getString(R.string.startup_failed));
                            }
                        }
                    });
                } else {
                    ToastHelper2.showToast(phoneCallActivity.getString(R.string.startup_failed));
                }
            }
        });
        recordClockLayout.setOnClickListener(this);

        // The view shares the helper's resolution list and starts collapsed with the helper's
        // current index selected.
        resolutionView.setResolutions(cameraController.getResolutionList());
        resolutionView.setSelectedPosition(cameraController.getSelectedResolutionIndex());
        resolutionView.collapseList();
        resolutionView.setOnResolutionClickListener(new CameraResolutionView.OnResolutionClickListener() {
            @Override
            public void onResolutionClick(IdNameItem idNameItem) {
                // Changing resolution while a stream recording runs is refused, and the selection
                // is reset to the helper's current index so the view does not keep showing the
                // rejected choice.
                if (cameraController.isRecording()) {
                    ToastHelper2.showToast(phoneCallActivity.getString(R.string.deny_change_resolution_when_stream_recording));
                    resolutionView.setSelectedPosition(cameraController.getSelectedResolutionIndex());
                    return;
                }
                phoneCallActivity.changeResolution(idNameItem);
                LivePlayTracker.trackLiveResolutionClick(phoneCallActivity);
            }
        });
        // findViewById returns null when the layout has no such view, which is why
        // onRockerDirection checks this field before use.
        edgeEffectView = (EdgeEffectView) rootView.findViewById(R.id.view_edge_effect);
    }

    /**
     * The pause overlay consumes every touch, so the controls under it can't be used while paused.
     * Tapping its inner view restarts playback the same way the play icon does in onPlayerTouch.
     */
    private void initPlayerPauseView() {
        playerPauseLayout = rootView.findViewById(R.id.layout_player_pause_state);
        playerPauseView = rootView.findViewById(R.id.view_player_pause_state);
        playerPauseLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        playerPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraController.start3();
                playerStartController.onNetworkChanged(true);
                LivePlayTracker.trackLiveStartPlayButtonClick(phoneCallActivity, true);
                playerPauseLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Passes true to onZoomChanged on four controllers; it dereferences them all, so it must run
     * after initControllers and initRockerView. setupListeners, onResume and
     * refreshTouchControllers call it.
     */
    private void enableTouchControllers() {
        soundMuteController.onZoomChanged(true);
        phoneTalkPanelController.onZoomChanged(true);
        rockerController.onZoomChanged(true);
        playerLayoutController.onZoomChanged(true);
    }

    /**
     * The speaking view takes a touch listener so onSpeakTouch sees both press and release for
     * push-to-talk, while the call view takes an ordinary click. Sounds are preloaded here so the
     * screenshot sound is ready when a capture starts.
     */
    private void initEntryViews() {
        snapPictureEntry = rootView.findViewById(R.id.view_control_snap_picture);
        videoRecordEntry = rootView.findViewById(R.id.view_control_phone_video_record);
        phoneTalkLayout = rootView.findViewById(R.id.view_open_speak_panel);
        portraitPhoneCallView = phoneTalkLayout.getPhoneCallView();
        portraitSpeakingView = phoneTalkLayout.getSpeakingView();

        phoneTalkLayout.setOnClickListener(this);
        snapPictureEntry.setOnClickListener(this);
        videoRecordEntry.setOnClickListener(this);
        portraitPhoneCallView.setOnClickListener(this);
        portraitSpeakingView.setOnTouchListener(this);
        SoundPlayer.getInstance().preloadAllSounds(phoneCallActivity);
    }

    private void initTitleView() {
        titleView = rootView.findViewById(R.id.view_title);
        CameraInfo cameraInfo = cameraController.getDevice();
        if (null != cameraInfo) {
            titleView.setTitle(cameraInfo.getDisplayName());
        } else {
            AppLog.info(TAG, "initUI cameraInfo is null which get from buckle.getCameraInfo()");
        }
        // Tapping the title finishes the activity.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneCallActivity.finish();
            }
        });
    }

    /**
     * The constructors take views bound by initEntryViews, initPlayerViews and the activity, so
     * this must run after them. The closing setRefreshEnabled(false) puts every controller in the
     * not-playing state until refreshPlayerState, onSeekStart or onPlayStarted passes true.
     */
    private void initControllers() {
        phoneTalkPanelController = new PortraitPhoneTalkState(phoneTalkLayout);
        snapController = new PlayerStartedViewController(snapPictureEntry);
        recordController = new RecordButtonController(videoRecordEntry);

        controllers.add(phoneTalkPanelController);
        controllers.add(snapController);
        controllers.add(recordController);

        playerSurfaceController = new PanoramaButtonController(phoneCallActivity.getPlayerView());
        playerLayoutController = new PlayerLayoutController(playerLayout, resolutionView);
        soundMuteController = new PlayerControlsController(playerLayout, soundMuteIcon);
        lensCoverController = new VisibleCoverState(lensCoverIcon);
        controllers.add(playerLayoutController);
        controllers.add(soundMuteController);
        controllers.add(lensCoverController);
        controllers.add(playerSurfaceController);
        playerStartController = new PortraitPlayPauseButton(playerStartIcon);
        controllers.add(playerStartController);

        ItemListUtils.setRefreshEnabled(controllers, false);
    }

    /**
     * Sends 1 to close or 0 to open the lens cover. The icon only changes after the device reports
     * success, so a failed request leaves the old state. Without an IoT device nothing is sent.
     */
    private void requestDeviceStateChange(final boolean desiredState) {
        CameraSettingsClient cameraSettingsClient = (CameraSettingsClient) phoneCallActivity.getIotDevice();
        if (null == cameraSettingsClient) {
            return;
        }
        cameraSettingsClient.setLensCover(desiredState ? 1 : 0, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse panelResponse) {
                if (panelResponse.isSuccess()) {
                    lensCoverController.setCoverState(desiredState);
                }
            }
        });
    }

    /**
     * Toggles on ACTION_UP, using the opposite of the controller's current cover state. It returns
     * true for every action: a view that does not consume ACTION_DOWN receives no later events of
     * that gesture, so the UP would never arrive.
     */
    private boolean onLensCoverTouch(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            final boolean desiredState = !lensCoverController.isCoverState();
            requestDeviceStateChange(desiredState);
        }
        return true;
    }

    /**
     * If a call is active and prepared, the tap hangs up and closes the screen. Otherwise the tap
     * proceeds only when requestPermission returns 0, and any other value goes to
     * setSelectedIndex. With the permission result 0, a new call starts only when none is active;
     * an active but unprepared call is still connecting, so extra taps do nothing.
     */
    private void onPhoneCallClick() {
        AppLog.debug(TAG, "isSpeaking:" + phoneTalkController.isActive() + ",isSpeakPrepared:" + phoneTalkController.isSpeakPrepared());
        if (phoneTalkController.isActive() && phoneTalkController.isSpeakPrepared()) {
            phoneTalkController.stopPhoneCall();
            portraitPhoneCallView.setState(PortraitPhoneCallView.STATE_NORMAL);
            callTimer.stop();
            phoneCallActivity.finish();
        } else {
            int ret = PermissionUtils.requestPermission(phoneCallActivity, "android.permission.RECORD_AUDIO");
            if (ret == 0) {
                if (!phoneTalkController.isActive()) {
                    // Shows a hint when the camera's mic or speaker volume is zero before the call
                    // begins.
                    checkSoundSetting();
                    // The view enters STATE_CONNECTING before the call starts. onReady later moves
                    // it to STATE_ON_THE_CALL, and stop or error moves it back to STATE_NORMAL.
                    portraitPhoneCallView.setState(PortraitPhoneCallView.STATE_CONNECTING);
                    phoneTalkController.startPhoneCall();
                    LivePlayTracker.trackLiveOpenPhonecallModeClick(phoneCallActivity);
                } else {
                    AppLog.debug(TAG, "onPhoneCallClick, do nothing");
                }
            } else {
                phoneTalkController.setSelectedIndex(ret);
            }
        }
    }

    /**
     * Stops and saves an ongoing recording, or else starts one.
     */
    private void onRecordClick() {
        if (cameraController.isRecording()) {
            saveRecordVideo();
        } else {
            startRecording();
        }
    }

    private void onCloudVideoClick() {

    }

    private void onPvrClick() {

    }

    /**
     * Acts on ACTION_UP only and consumes every action so the UP arrives. While playing: any
     * recording is stopped first, then the stream, the controllers are disabled, an active call is
     * ended and the pause overlay is shown. While not playing: the stream restarts and the overlay
     * is hidden.
     */
    private boolean onPlayerTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (cameraController.isPlaying()) {
                if (cameraController.isRecording()) {
                    // The file from stopRecord is dropped here; onRecordingStop reports null and
                    // false to playerLayout.
                    cameraController.stopRecord();
                    recordCallback.onRecordingStop();
                }
                cameraController.stop2();
                ItemListUtils.setRefreshEnabled(controllers, false);
                // stopPhoneCall does nothing when no call is active, so it can be called whether
                // or not a call is running.
                stopPhoneCall();
                LivePlayTracker.trackLiveStartPlayButtonClick(phoneCallActivity, false);
                playerPauseLayout.setVisibility(View.VISIBLE);
                playerLayout.notifyVideoReady();
            } else {
                cameraController.start3();
                playerStartController.onNetworkChanged(true);
                LivePlayTracker.trackLiveStartPlayButtonClick(phoneCallActivity, true);
                playerPauseLayout.setVisibility(View.INVISIBLE);
            }
        }
        return true;
    }

    /**
     * Rebuilt from the helper's device on each onResume, with the same null handling as
     * initTitleView.
     */
    private void refreshTitle() {
        CameraInfo cameraInfo = cameraController.getDevice();
        if (null != cameraInfo) {
            titleView.setTitle(cameraInfo.getDisplayName());
        } else {
            AppLog.info(TAG, "initUI cameraInfo is null which get from buckle.getCameraInfo()");
        }
    }

    /**
     * Rebuilds the record button and clock from the helper's isRecording on each resume instead of
     * relying on earlier callbacks.
     */
    private void refreshRecordTime() {
        if (cameraController.isRecording()) {
            showRecordClock();
            recordController.setRecordState(true);
            recordTimeText.setText(cameraController.getStreamRecordingDurationText());
        } else {
            hideRecordClock();
            recordController.setRecordState(false);
        }
    }

    /**
     * Rebuilds the player overlay from device and helper state. For an online device, status 2
     * shows the shutdown notice, 3 the rebooting notice, 1 changes nothing, and other values are
     * logged. A playing or paused stream enables the controllers and hides the pause overlay. A
     * stream that is not running shows the overlay. A running stream that is neither playing nor
     * paused keeps the controllers disabled and hides the overlay. An offline device disables play
     * and the controllers and shows the offline notice.
     */
    void refreshPlayerState() {
        playerLayout.notifyVideoReady();
        if (!networkMonitor.isMobile()) {
            playerLayout.onCancel();
        }
        if (cameraController.getDevice().isOnline()) {
            final int deviceStatus = cameraController.getDevice().getIpcDeviceStatus();
            if (1 != deviceStatus) {
                if (2 == deviceStatus) {
                    playerLayout.notifyDeviceShutdown();
                } else if (3 == deviceStatus) {
                    playerLayout.notifyDeviceOnRebooting();
                } else {
                    AppLog.warn(TAG, "refreshPlayerLayoutUIState unhandle deviceStatus: " + deviceStatus);
                }
            }
            // Playing and paused streams are routed through the same onPlayStarted and
            // onPauseClicked handlers the player calls, so resume ends up in the same UI state as
            // a live event.
            if (cameraController.isPlaying() || cameraController.isPaused()) {
                soundMuteController.setViewSelected(cameraController.isMuted());
                playerStartController.onNetworkChanged(true);
                if (cameraController.isPlaying()) {
                    onPlayStarted();
                } else {
                    onPauseClicked();
                }
                playerPauseLayout.setVisibility(View.INVISIBLE);
                ItemListUtils.setRefreshEnabled(controllers, true);
                return;
            }
            ItemListUtils.setRefreshEnabled(controllers, false);
            if (!cameraController.isRunning()) {
                playerPauseLayout.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            playerStartController.onNetworkChanged(false);
            ItemListUtils.setRefreshEnabled(controllers, false);
            if (!cameraController.getDevice().isOnline()) {
                ItemListUtils.setSlideStates(controllers, false);
                playerLayout.notifyOffline();
            }
        }
        // Reached in the offline branch and when an online stream is running but neither playing
        // nor paused.
        playerPauseLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Registers this presenter with the activity's rocker listener again on each resume.
     */
    private void registerRockerListener() {
        RockerView.OnRockerEventListener listener = phoneCallActivity.getController();
        if (null != listener) {
            listener.setTouchListener(this);
        }
    }

    /**
     * Passes the helper's isPlaying to the call panel, record, snapshot and play controllers, so
     * all four are enabled only while the stream plays.
     */
    private void refreshControllerStates() {
        boolean isPlaying = cameraController.isPlaying();
        phoneTalkPanelController.onNetworkChanged(isPlaying);
        recordController.onNetworkChanged(isPlaying);
        snapController.onNetworkChanged(isPlaying);
        playerStartController.onNetworkChanged(isPlaying);
    }

    /**
     * Runs in three stages. With no list on the device, the list is loaded in the background and
     * the method returns; the load's onSuccess calls it again while visible. An empty view is
     * filled from the device list, with index 0 selected. Last, if the device status is an IPC
     * property value with a stream quality, that value sets the helper's resolution and the view's
     * selection.
     */
    private void refreshResolutionState() {
        CameraInfo cameraInfo = cameraController.getDevice();
        if (null == cameraInfo.getItemList()) {
            requestResolutionList(cameraInfo);
            return;
        }
        if (null == resolutionView.getResolutions() || resolutionView.getResolutions().isEmpty()) {
            final List<IdNameItem> resolutions = cameraInfo.getItemList();
            // The helper's list is refilled in place and the same list object is given to the
            // view, so the view and helper keep sharing one list.
            cameraController.getResolutionList().clear();
            cameraController.getResolutionList().addAll(resolutions);
            resolutionView.setResolutions(cameraController.getResolutionList());
            resolutionView.setSelectedPosition(0);
        }
        // A mismatch is logged only when a status exists; a null status returns without logging.
        if (!PropertyTypeChecks.isIpcPropertyValue(cameraInfo.getDeviceStatus())) {
            if (null != cameraInfo.getDeviceStatus()) {
                ValidationLog.logPropertyMismatch(TAG, cameraInfo.getDeviceStatus(), "refreshResolutionUIState()");
            }
            return;
        }
        IPCPropertyValue v = (IPCPropertyValue) cameraInfo.getDeviceStatus();
        if (null != v.getStreamVideoQuality()) {
            int resolution = v.getStreamVideoQuality().getValue();
            AppLog.debug(TAG, "resolutionValue: " + resolution);
            cameraController.setResolution(resolution);
            resolutionView.setSelectedPosition(cameraController.getSelectedResolutionIndex());
        }
    }

    /**
     * Rebuilds the call UI from the speaker helper after a resume, matching what onStarted,
     * onReady and onStopped would have done: a prepared call shows the on-call state with the
     * timer running, an unprepared one shows connecting, and any other state shows normal with
     * mute restored from the preference. It uses phoneTalkController, so onStart must come first.
     */
    private void refreshPhoneCallState() {
        if (phoneTalkController.getState() == AliSpeakerHelper.STATE_PHONE_CALL) {
            soundMuteController.setEnable(false);
            cameraController.setMute(false);
            if (phoneTalkController.isSpeakPrepared()) {
                portraitPhoneCallView.setState(PortraitPhoneCallView.STATE_ON_THE_CALL);
                callTimer.start(Integer.MAX_VALUE);
            } else {
                portraitPhoneCallView.setState(PortraitPhoneCallView.STATE_CONNECTING);
            }
        } else {
            portraitPhoneCallView.setState(PortraitPhoneCallView.STATE_NORMAL);
            callTimer.stop();
            soundMuteController.setEnable(true);
            cameraController.setMute(phoneCallActivity.getUserInfo().isEnabled());
        }
    }

    private void registerNetworkListener() {
        networkMonitor.addListener(playerListener);
    }

    private void registerPhoneCallListeners() {
        phoneTalkController.setLevelListener(phoneCallVolumeListener);
        phoneTalkController.setStateListener(phoneCallListener);
    }

    /**
     * Reads playerLayout's ConstraintLayout dimensionRatio, which must have the form "H,w:h", and
     * derives the player height as screen width * h / w. A 16:9 ratio makes the player fill the
     * width; any other ratio keeps that height and makes the width 16:9 of it, centred with equal
     * margins. Example: width 1080 and "H,4:3" give height 810, width 1440 and margins of -180 on
     * each side.
     */
    private void adjustPlayerRatio() {
        ConstraintLayout.LayoutParams presenterParams = (ConstraintLayout.LayoutParams) playerLayout.getLayoutParams();
        final String ratio = presenterParams.dimensionRatio;

        if (TextUtils.isEmpty(ratio) || !ratio.contains("H,")) {
            Log.e(TAG, "relayoutPlayerView invalid dimensionRatio: [" + ratio + "]");
            return;
        }
        final String[] ratioParts = ratio.replace("H,", "").trim().split(":");
        if (null == ratioParts || 2 != ratioParts.length) {
            Log.e(TAG, "relayoutPlayerView split dimensionRatio failed. dimensionRatio: [" + ratio + "]");
            return;
        }
        // Each part must be a plain integer for Integer.parseInt; the zero check below only covers
        // parts that parsed.
        final int ratioWidth = Integer.parseInt(ratioParts[0]);
        final int ratioHeight = Integer.parseInt(ratioParts[1]);
        if (0 == ratioWidth || 0 == ratioHeight) {
            Log.e(TAG, "relayoutPlayerView parse ratio failed. dimensionRatio: [" + ratio + "]");
            return;
        }
        final int playerLayoutWidth = phoneCallActivity.getResources().getDisplayMetrics().widthPixels;
        // Integer division; for 1080 and 16:9, 1080 * 9 / 16 gives 607.
        final int playerLayoutHeight = playerLayoutWidth * ratioHeight / ratioWidth;
        final TextureView playerView = phoneCallActivity.getPlayerView();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
        // The top margin equals the title's height so the video starts just below the title bar.
        params.topMargin = titleView.getLayoutParams().height;
        if (16 == ratioWidth && 9 == ratioHeight) {
            params.width = playerLayoutWidth;
            params.height = playerLayoutHeight;
            params.rightMargin = params.leftMargin = 0;
        } else {
            params.height = playerLayoutHeight;
            params.width = playerLayoutHeight * 16 / 9;
            params.rightMargin = params.leftMargin = (playerLayoutWidth - params.width) / 2;
        }
        AppLog.debug(TAG, "ratioWidth: " + ratioWidth + ", ratioHeight: " + ratioHeight + ", playerLayoutWidth: " + playerLayoutWidth + ", playerLayoutHeight: " + playerLayoutHeight + ", params.width: " + params.width + ", params.height: " + params.height);

        playerView.setLayoutParams(params);
        // The overlay layout takes the player's margins so its notices line up with the video.
        playerLayout.alignMarginsToView(playerView);
    }

    private void onPlayerFailedClick() {
        // For a device that is not online, a click re-checks its status instead of starting
        // playback.
        if (!cameraController.getDevice().isOnline()) {
            startDeviceStatusMonitor();
            return;
        }
        // An online, playing stream takes the same path as onSeekStart and enables the controls
        // again; a stopped one is restarted and shows the rebooting notice through onPauseClicked.
        if (cameraController.isPlaying()) {
            onSeekStart();
        } else {
            cameraController.start3();
            onPauseClicked();
        }
    }

    /**
     * Loads the device's thing model through the cache and turns it into a video-quality list
     * stored on the device. A failure only logs, so the list stays null and the next
     * refreshResolutionState tries again.
     */
    private void requestResolutionList(final CameraInfo cameraInfo) {
        TslModelCache.getInstance().loadModel(cameraInfo, new TslModelCache.MainThreadLoadCallback() {
            @Override
            public void onFailure(int code, String message) {
                DeviceEntity device = cameraInfo.getAliDevice();
                AppLog.warn(TAG, "requestResolutionList request tsl model failed. code: " + code + ", message: " + message
                        + ", dn: " + device.getDeviceName() + ", productKey: " + device.getProductKeyValue() + ", nickName: " + device.getNickName());
            }

            @Override
            public void onSuccess(TslModel model) {
                List<IdNameItem> resolutions = VideoQualityParser.buildVideoQualityList(model);
                cameraInfo.setItemList(resolutions);
                if (presenterVisible) {
                    refreshResolutionState();
                }
            }
        });
    }

    /**
     * Asks a freshly created device client to sync the device state. onResult writes the new
     * status, switches the controllers by online state, and either restarts a stopped stream with
     * the rebooting notice or shows the offline notice; onDone shows the no-network notice. Both
     * ignore results once onStop has run.
     */
    private void startDeviceStatusMonitor() {
        final CameraInfo cameraInfo = cameraController.getDevice();
        DeviceFactory.createDevice(cameraInfo).syncDeviceState(new CameraSettingsClient.ExtendedActionListener() {
            @Override
            public void onDone() {
                if (!playerStarted) {
                    return;
                }
                boolean online = cameraInfo.isOnline();
                ItemListUtils.setSlideStates(controllers, online);
                playerLayout.notifyNoNetwork();
            }

            @Override
            public void onResult(int status) {
                if (!playerStarted) {
                    return;
                }
                // The status from the device is written back before isOnline is read, so the
                // branch below sees the new value.
                cameraInfo.getAliDevice().setStatus(status);
                boolean online = cameraInfo.isOnline();
                ItemListUtils.setSlideStates(controllers, online);
                if (online) {
                    if (!cameraController.isPlaying()) {
                        cameraController.start3();
                        playerLayout.notifyDeviceOnRebooting();
                    }
                } else {
                    playerLayout.notifyOffline();
                }
            }
        });
    }

    @Deprecated
    private void handleEmptyCallback(boolean active) {
    }

    private void showRecordClock() {
        recordClockLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Any capture still running is cancelled first, so only one task animates on
     * snapAnimationView. The new task shrinks from the full player size to a third; a 1080x607
     * player ends at 360x202. It runs on its own thread named CapturePictureTask, so the task's
     * work stays off the UI thread.
     */
    private void captureSnapshot() {
        playerLayout.notifyVideoReady();
        if (null != captureTask && captureTask.isCapturing()) {
            captureTask.cancelCapture();
        }
        captureTask = new PictureCaptureTask(snapAnimationView);
        captureTask.setBitmapSource(captureCallback);
        captureTask.setStartRect(0, 0, playerLayout.getWidth(), playerLayout.getHeight());
        captureTask.setFinishRect(0, 0, playerLayout.getWidth() / 3, playerLayout.getHeight() / 3);
        snapAnimationView.setVisibility(View.VISIBLE);
        SoundPlayer.getInstance().playOrLoadSound(R.raw.screenshot);
        Thread t = new Thread(captureTask);
        t.setName("CapturePictureTask");
        t.start();
    }

    /**
     * Ignored while the stream is not playing, but still consumed. On ACTION_UP during a video
     * call the change is refused with a toast; otherwise the helper's mute is flipped, saved to
     * the preference that the call stop and error paths restore, and shown on the icon.
     */
    private boolean onSoundMuteTouch(MotionEvent event) {
        if (!cameraController.isPlaying()) {
            return true;
        }
        PreferenceFlag pref = phoneCallActivity.getUserInfo();
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            if (phoneCallActivity.isVideoCall()) {
                AppLog.error(TAG, "soundMuteViewOnTouch activity isOnSpeakingMode: true");
                ToastHelper2.showToast(phoneCallActivity.getString(R.string.can_not_set_mute_on_speaking_mode));
            } else {
                boolean mute = !cameraController.isMuted();
                pref.setEnabled(phoneCallActivity, mute);
                soundMuteController.setViewSelected(mute);
                cameraController.setMute(mute);
                LivePlayTracker.trackLiveMuteClick(phoneCallActivity, mute);
            }
        }
        AppLog.debug(TAG, "##mute: " + pref.isEnabled());
        return true;
    }

    /**
     * Push-to-talk: pressing asks for the record-audio permission and starts speaking when the
     * result is 0, or passes the result to setCallState. Release or cancel always stops speaking,
     * even if it never started. getAction is compared directly, so a second finger's pointer
     * events match neither case. Returning true keeps the release arriving here.
     */
    private boolean onSpeakTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                AppLog.debug(TAG, "speakView selected: " + portraitSpeakingView.isSelected() + ", press: " + portraitSpeakingView.isPressed());
                AppLog.debug(TAG, "audioPermission: " + PermissionUtils.hasPermission(phoneCallActivity, "android.permission.RECORD_AUDIO"));
                int ret = PermissionUtils.requestPermission(phoneCallActivity, "android.permission.RECORD_AUDIO");
                if (ret == 0) {
                    checkSoundSetting();
                    portraitSpeakingView.setState(1);
                    phoneTalkController.startSpeaking();
                } else {
                    phoneCallActivity.setCallState(ret);
                }
                // The tracking event is sent on every press, whether or not the permission result
                // allowed speaking.
                LivePlayTracker.trackLiveOpenSpeakingModeClick(phoneCallActivity);

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                portraitSpeakingView.setPressed(false);
                portraitSpeakingView.setState(0);
                phoneTalkController.stopSpeaking();

                break;
        }

        return true;
    }

    /**
     * The click is tracked before the storage permission check. A nonzero result is passed to
     * setRetryCount and recording is not tried. A failed startRecord2 shows a toast and leaves the
     * button and clock unchanged.
     */
    private void startRecording() {
        LivePlayTracker.trackLiveLocalMediaRecordClick(phoneCallActivity);
        int ret = PermissionUtils.requestPermission(phoneCallActivity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (ret != 0) {
            cameraController.setRetryCount(ret);
            return;
        }
        if (cameraController.startRecord2(phoneCallActivity)) {
            recordCallback.onRecordingStart();
        } else {
            ToastHelper2.showToast(phoneCallActivity.getString(R.string.record_failed));
        }
    }

    /**
     * Does nothing when no call is active; otherwise it ends the call, resets the call view and
     * stops the duration timer.
     */
    private void stopPhoneCall() {
        if (phoneTalkController.isActive()) {
            phoneTalkController.stopPhoneCall();
            portraitPhoneCallView.setState(PortraitPhoneCallView.STATE_NORMAL);
            callTimer.stop();
        }
    }

    /**
     * The file returned by stopRecord is passed straight to the saved callback, which hands it to
     * playerLayout with true.
     */
    private void saveRecordVideo() {
        File video = cameraController.stopRecord();
        recordCallback.onRecordingSaved(video);
    }

    private void unregisterNetworkListener() {
        networkMonitor.removeListener(playerListener);
    }

    /**
     * Passing null detaches both listeners, so the speaker helper's events do not reach a paused
     * presenter.
     */
    private void unregisterPhoneCallListeners() {
        phoneTalkController.setLevelListener(null);
        phoneTalkController.setStateListener(null);
    }

    /**
     * Handles touches on the snapshot animation. ACTION_DOWN is consumed only when it lands inside
     * the task's current rectangle, so taps elsewhere pass through; because a gesture continues
     * only after its DOWN was consumed, ACTION_UP arrives only for those taps and opens the
     * gallery with the saved file when its path is not empty. With no task, nothing is consumed.
     */
    private boolean onSnapTouch(MotionEvent event) {
        AppLog.debug(TAG, "action: " + event.getAction() + ", x: " + event.getX() + ", y: " + event.getY());
        if (null != captureTask) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return captureTask.containsPoint(event.getX(), event.getY());
            }
            if (MotionEvent.ACTION_UP == event.getAction()) {
                final String filePath = captureTask.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    // The file is stored in TimedObjectCache and the key returned by put is what
                    // the gallery receives.
                    GalleryActivity.start(phoneCallActivity, "photo.detail.directly", TimedObjectCache.getInstance().put(new File(filePath)));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Shows at most one hint, checked in this order: mic and speaker both at zero, then mic at
     * zero, then speaker at zero. Example: mic 0 and speaker 5 give the mic hint. A null status
     * shows nothing, and a status of the wrong type is only logged. Tapping the hint opens the
     * sound settings through onClick.
     */
    private void checkSoundSetting() {
        BasePropertyValue deviceStatus = cameraController.getDevice().getDeviceStatus();
        if (null != deviceStatus) {
            if (!PropertyTypeChecks.isDeviceProperties(deviceStatus)) {
                ValidationLog.logPropertyMismatch(TAG, deviceStatus, "checkCameraSoundSetting");
                return;
            }
            DeviceProperties status = (DeviceProperties) deviceStatus;
            IntProperty micVolumeProperty = status.getMicVolume();
            IntProperty speakerVolumeProperty = status.getSpeakerVolume();
            if (null != micVolumeProperty && null != speakerVolumeProperty &&
                    0 == micVolumeProperty.getValue() && 0 == speakerVolumeProperty.getValue()) {
                String text = phoneCallActivity.getString(R.string.camera_mic_and_speak_close_hint);
                soundCloseHintView.setText(buildHintText(text));
                soundCloseHintView.setVisibility(View.VISIBLE);
                return;
            }
            if (null != micVolumeProperty && 0 == micVolumeProperty.getValue()) {
                String text = phoneCallActivity.getString(R.string.camera_mic_close_hint);
                soundCloseHintView.setText(buildHintText(text));
                soundCloseHintView.setVisibility(View.VISIBLE);
                return;
            }
            if (null != speakerVolumeProperty && 0 == speakerVolumeProperty.getValue()) {
                String text = phoneCallActivity.getString(R.string.camera_speak_close_hint);
                soundCloseHintView.setText(buildHintText(text));
                soundCloseHintView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fixes the clock's size to the measured width of "00:00:00" at the view's text size plus a
     * dimension resource, and to the font's bottom-minus-top height, so the view keeps one size
     * while the digits change. Example: a 180 px sample plus a 30 px dimension gives width 210.
     */
    private void adjustRecordTimeWidth() {
        View view = rootView.findViewById(R.id.view_phone_video_record_time_text);
        Paint p = new Paint();
        p.setTextSize(((TextView) view).getTextSize());
        Paint.FontMetrics fm = p.getFontMetrics();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        Rect bounds = new Rect();
        p.getTextBounds("00:00:00", 0, 8, bounds);
        params.width = bounds.width() + phoneCallActivity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        params.height = (int) Math.abs(fm.bottom - fm.top);
        view.setLayoutParams(params);
    }

    // 逗号之后的文字着色
    private SpannableStringBuilder buildHintText(String text) {
        // This is the full-width comma; when it is missing, indexOf gives -1 and the span starts
        // at 0, so the whole text is coloured.
        int index = text.indexOf("，");
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at the end of the span take the colour too.
        builder.setSpan(new ForegroundColorSpan(phoneCallActivity.getResources().getColor(R.color.colorPrimary)), index + 1, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return builder;
    }

    private void hideRecordClock() {
        recordClockLayout.setVisibility(View.INVISIBLE);
    }

    private void preInitViews() {

    }

    private void initOptionalViews() {

    }

    /**
     * Passes true to the call panel and rocker controllers and false to the lens-cover controller
     * through onRecordingChanged; setupListeners, onResume and resetControllerStates apply it.
     */
    private void applyActiveStates() {
        phoneTalkPanelController.onRecordingChanged(true);
        lensCoverController.onRecordingChanged(false);
        rockerController.onRecordingChanged(true);
    }

    /**
     * Touches on the animation view go to onSnapTouch, and a click on the sound hint opens the
     * sound settings.
     */
    private void initSnapAnimation() {
        snapAnimationView = (TextureView) rootView.findViewById(R.id.view_snap_picture_animation);
        snapAnimationView.setOnTouchListener(this);
        soundCloseHintView = (SoundCloseHintView) rootView.findViewById(R.id.view_sound_setting_hint);
        soundCloseHintView.setOnClickListener(this);
    }

    private void preparePresenter() {

    }

    /**
     * Passes true to setSlideStates for the whole controllers list.
     */
    private void enableControllers() {
        ItemListUtils.setSlideStates(controllers, true);
    }

    @Override
    public void setProgress(long progress) {

    }

    /**
     * Shows the loading state: the play button is enabled while the rest of the controllers are
     * disabled.
     */
    @Override
    public void showControls() {
        playerLayout.notifySeekLoading();
        playerStartController.onNetworkChanged(true);
        ItemListUtils.setRefreshEnabled(controllers, false);
    }

    /**
     * Syncs the mute icon with the saved preference only.
     */
    @Override
    public void hideControls() {
        PreferenceFlag pref = phoneCallActivity.getUserInfo();
        AppLog.debug(TAG, "mute: " + pref.isEnabled());
        soundMuteController.setViewSelected(pref.isEnabled());
    }

    /**
     * Refreshes the controllers, then switches them again by the panorama flag through
     * refreshSpeakerState.
     */
    @Override
    public void onPlayClicked() {
        playerLayout.notifyVideoReady();
        ItemListUtils.refreshItems(controllers);
        refreshSpeakerState();
    }

    @Override
    public void showLoading() {
        playerLayout.notifyDeviceOnRebooting();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
    }

    @Override
    public void hideLoading() {
        playerLayout.notifyVideoReady();
    }

    /**
     * Public entry point that passes true to onZoomChanged on the same four controllers as
     * enableTouchControllers.
     */
    public void refreshTouchControllers() {
        enableTouchControllers();
    }

    /**
     * Returns the same instance this class calls directly after startRecord2 and stopRecord, so
     * both paths share one set of UI updates.
     */
    @Override
    public RecordingCallback getRecordingCallback() {
        return recordCallback;
    }

    @Override
    public void onFullScreenToggled() {
        ItemListUtils.setSlideStates(controllers, true);
    }

    public void refreshSpeakerState() {
        // The delegate's flag means a panorama is being made, as the landscape presenter passes it.
        boolean enable = PanoramaProcessor.isRunning();
        // Both the controllers and, when the activity's rocker adapter is a PtzControlDelegate,
        // that delegate get the same flag; other adapters are left as they are.
        ItemListUtils.setToggleStates(controllers, enable);
        RockerListenerAdapter controller = phoneCallActivity.getController();
        if (controller instanceof PtzControlDelegate) {
            ((PtzControlDelegate) controller).setEnabled(enable);
        }
    }

    /**
     * Order matters: the root must be found and shown first, the view init methods bind what
     * initControllers passes to the controller constructors, and the enable and apply steps
     * dereference those controllers, so they come last.
     */
    @Override
    public void setupListeners() {
        rootView = (ViewGroup) phoneCallActivity.findViewById(R.id.layout_portrait_presenter_root);
        rootView.setVisibility(View.VISIBLE);
        preInitViews();
        initTitleView();
        initPlayerViews();
        initPlayerPauseView();
        initEntryViews();
        initRockerView();
        initOptionalViews();
        initSnapAnimation();
        initControllers();
        enableAllControllers();
        enableTouchControllers();
        applyActiveStates();
        enableControllers();
    }

    /**
     * Shows the presenter again after a configuration change: the player size is recomputed, then
     * onStart fetches the speaker helper before onResume, which needs it. It is the reverse of
     * refreshUi.
     */
    public void onConfigurationChangedForInit() {
        AppLog.debug(TAG, "onConfigurationChangedForInit()");
        preparePresenter();
        rootView.setVisibility(View.VISIBLE);
        adjustPlayerRatio();
        onStart();
        onResume();
        if (PanoramaProcessor.isRunning()) {
            refreshSpeakerState();
        }
    }

    /**
     * Flashes the edge on the side the rocker reached; other direction values are ignored, as is
     * every call when the layout had no edge view.
     */
    @Override
    public void onRockerDirection(int where) {
        AppLog.debug(TAG, "onArrivedEdge: " + where);
        if (null == edgeEffectView) {
            return;
        }
        switch (where) {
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
     * Shows the same notice as showLoading.
     */
    @Override
    public void onPauseClicked() {
        playerLayout.notifyDeviceOnRebooting();
    }

    /**
     * Public wrapper for applyActiveStates.
     */
    public void resetControllerStates() {
        applyActiveStates();
    }

    /**
     * Shows the no-network notice, switches the controllers by the device's online state, then
     * refreshes them; onPlayPauseClicked does the same.
     */
    @Override
    public void showError() {
        playerLayout.notifyNoNetwork();
        boolean online = cameraController.getDevice().isOnline();
        ItemListUtils.setSlideStates(controllers, online);
        ItemListUtils.refreshItems(controllers);
    }

    /**
     * Shows the offline notice and disables the controllers.
     */
    @Override
    public void hideError() {
        playerLayout.notifyOffline();
        ItemListUtils.setSlideStates(controllers, false);
    }

    /**
     * Hides the presenter by running onPause and then onStop, the reverse of
     * onConfigurationChangedForInit, and leaves rootView invisible.
     */
    @Override
    public void refreshUi() {
        onPause();
        onStop();
        rootView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void updateTime() {
        playerLayout.notifyDeviceShutdown();
    }

    @Override
    public void onClick(View view) {
        // The failed view is matched by identity before the id switch because the switch has no
        // case for it.
        if (view == playerLayout.getFailedView()) {
            onPlayerFailedClick();
            return;
        }
        int id = view.getId();
        switch (id) {
            // Tapping the clock saves the recording the same way the record button does while
            // recording.
            case R.id.layout_record_clock: // 点击录像计时控件：停止录像
                saveRecordVideo();
                break;
            case R.id.view_control_open_cloud_video: // 打开云存页面
                onCloudVideoClick();
                LivePlayTracker.trackLiveOpenCloudPlayerClick(phoneCallActivity);
                break;
            case R.id.view_control_open_pvr:
                LivePlayTracker.trackLiveOpenVodPlayerClick(phoneCallActivity);
                onPvrClick();
                break;
            case R.id.view_control_phone_video_record: // 本地录像
                onRecordClick();
                break;
            case R.id.view_control_snap_picture: // 抓图
                LivePlayTracker.trackLiveLocalMediaSnapshotClick(phoneCallActivity);
                captureSnapshot();
                break;
            case R.id.view_phone_call: // 拨打电话
                onPhoneCallClick();
                break;
            case R.id.view_sound_setting_hint:
                SettingSoundActivity.start(phoneCallActivity, cameraController.getDevice());
                break;
            default:
                // Any other id is logged with its resource name rather than handled.
                Log.w(TAG, "onClick unhandle view id: " + ViewUtils.findIdName(R.id.class, id));
                break;
        }
    }

    /**
     * Only computes the player size; adjustPlayerRatio reads playerLayout and titleView, so
     * setupListeners must have run already.
     */
    @Override
    public void onCreate(Bundle bundle) {
        preparePresenter();
        adjustPlayerRatio();
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Does nothing unless onResume ran since the last pause. It cancels a capture in progress and
     * hides its animation, stops the call timer and detaches the network and speaker listeners.
     * playerStarted and phoneTalkController stay set until onStop.
     */
    @Override
    public void onPause() {
        if (!presenterVisible) {
            return;
        }
        presenterVisible = false;

        if (null != captureTask) {
            captureTask.cancelCapture();
            snapAnimationView.setVisibility(View.INVISIBLE);
        }

        if (!callTimer.isStopped()) {
            callTimer.stop();
        }

        unregisterNetworkListener();
        unregisterPhoneCallListeners();
        disposables.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume() {
        // Listeners are registered before the refresh steps so any change during them still
        // arrives. refreshPhoneCallState uses phoneTalkController, so onStart must have run first.
        presenterVisible = true;
        registerPhoneCallListeners();
        registerNetworkListener();
        refreshPhoneCallState();
        refreshRecordTime();
        refreshPlayerState();
        refreshResolutionState();
        registerRockerListener();
        refreshControllerStates();
        refreshTitle();
        enableTouchControllers();
        applyActiveStates();
        enableControllers();
    }

    @Override
    public void onStart() {
        // The speaker helper is obtained here, so all call handling is possible only after
        // onStart.
        playerStarted = true;
        phoneTalkController = phoneCallActivity.getCameraDevice();
    }

    /**
     * Does nothing if the presenter is already stopped; otherwise it clears phoneTalkController,
     * and the device-status callbacks ignore later results.
     */
    @Override
    public void onStop() {
        if (!playerStarted) {
            return;
        }
        playerStarted = false;
        phoneTalkController = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches on hidden views are not consumed. For visible ones, playerLayout is told about
        // the touch with the resolution view's id before the event goes to its handler. Views with
        // no handler are not consumed.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        playerLayout.onChildTouch(view, R.id.view_resolution);

        if (view == soundMuteIcon) {
            return onSoundMuteTouch(event);
        }
        if (view == lensCoverIcon) {
            return onLensCoverTouch(event);
        }
        if (view == playerStartIcon) {
            return onPlayerTouch(event);
        }
        if (view == snapAnimationView) {
            return onSnapTouch(event);
        }
        if (view == portraitSpeakingView) {
            return onSpeakTouch(event);
        }

        return false;
    }

    /**
     * Same steps as showError: the no-network notice, controllers switched by online state, then
     * refreshed.
     */
    @Override
    public void onPlayPauseClicked() {
        playerLayout.notifyNoNetwork();
        boolean online = cameraController.getDevice().isOnline();
        ItemListUtils.setSlideStates(controllers, online);
        ItemListUtils.refreshItems(controllers);
    }

    /**
     * Always returns null in this portrait layout.
     */
    public SkyCameraControlLayout getSkyCameraControlLayout() {
        return null;
    }

    /**
     * Enables the controllers and takes the mute icon state from the helper, then shows the
     * mobile-data tip when the monitor reports a mobile network.
     */
    @Override
    public void onSeekStart() {
        AppLog.debug(TAG, "notifyPlayerPrepared");
        playerLayout.notifyVideoReady();
        ItemListUtils.setSlideStates(controllers, true);
        ItemListUtils.setRefreshEnabled(controllers, true);
        soundMuteController.setViewSelected(cameraController.isMuted());
        AppLog.debug(TAG, "mobileNetwork: " + networkMonitor.isMobile());
        if (networkMonitor.isMobile()) {
            playerLayout.showMobileNetworkTip();
        }
    }

    @Override
    public void onSeekEnd() {

    }

    /**
     * Enables the controllers and shows the mute icon from the saved preference. When the activity
     * asks for an automatic start, the flag is cleared before onPhoneCallClick, so one flag
     * setting starts at most one call.
     */
    @Override
    public void onPlayStarted() {
        playerLayout.notifyVideoReady();
        refreshResolutionState();
        ItemListUtils.setSlideStates(controllers, true);
        ItemListUtils.setRefreshEnabled(controllers, true);
        PreferenceFlag pref = phoneCallActivity.getUserInfo();
        soundMuteController.setViewSelected(pref.isEnabled());
        soundMuteController.onNetworkChanged(true);
        AppLog.debug(TAG, "mobileNetwork: " + networkMonitor.isMobile());
        if (networkMonitor.isMobile()) {
            playerLayout.showMobileNetworkTip();
        }
        if (phoneCallActivity.isAutoStart()) {
            AppLog.error(TAG, "auto perform phone call");
            phoneCallActivity.setAutoStart(false);
            onPhoneCallClick();
        }

        if (phoneCallActivity.isAutoStart()) {
            AppLog.error(TAG, "perform on phone call click");
            phoneCallActivity.setAutoStart(false);
            onPhoneCallClick();
        }
    }

    /**
     * Only refreshes the resolution view from the device's current properties.
     */
    @Override
    public void onPlayStopped() {
        AppLog.debug(TAG, "notifyDevicePropertyValueUpdate");
        refreshResolutionState();
    }

    /**
     * A positive speed is shown through CommonUtils.formatSpeed; zero or a negative value hides
     * the label.
     */
    @Override
    public void setSpeed(int speed) {
        if (speed > 0) {
            networkSpeedText.setVisibility(View.VISIBLE);
            networkSpeedText.setText(CommonUtils.formatSpeed(speed));
        } else {
            networkSpeedText.setVisibility(View.INVISIBLE);
        }
    }
}
