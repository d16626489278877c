/*
 * Shows live video of one camera, looked up by id in the app state, with the player, talk-back
 * helper and PTZ delegate created in onCreate and kept for the page's life. The player's prepare,
 * first-frame, stop, error and play-time-limit events are forwarded to whichever presenter
 * current() returns, so after a rotation they reach the new presenter without registering the
 * listeners again. onStart starts the record clock and plays an online camera. onStop snapshots
 * the last frame as the camera's cover and stops the player. onDestroy releases both presenters,
 * the speaker helper, the player and the view. A main-thread handler schedules the restarts that
 * the player's error handling asks for.
 */
package com.zennetra.picamera.camera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerView2;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.PreferenceFlag;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.panorama.PanoramaProcessor;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.service.BackgroundService;
import com.zennetra.picamera.utils.IntervalTimer;
import com.zennetra.picamera.view.PlayerView;

import java.util.concurrent.TimeUnit;

/**
 * Live view of one camera. Owns the player, the talk-back helper, the PTZ delegate and the player
 * view, and hands them to the portrait presenter or, in full-screen landscape, to the landscape
 * presenter; the presenters are swapped on rotation and get the player's events.
 */
public class CameraActivity extends AppCompatActivity {
    private static final String TAG = "CameraActivity";
    private static final String EXTRA_IOT_ID = "extra_iot_id";

    /**
     * Set once in onCreate. When no camera matches the id, the page finishes before any later
     * field is set, which is why onDestroy tests player for null.
     */
    private CameraInfo cameraInfo;
    private BaseIotDevice device;
    private AliLivePlayerHelper player;
    private AliSpeakerHelper speakerHelper;
    private PtzControlDelegate ptzControlDelegate;
    private PlayerView playerView;
    private PreferenceFlag muteFlag;
    private CameraPortraitPresenter portraitPresenter;
    private CameraLandscapePresenter landscapePresenter;
    /**
     * The orientation the page is laid out for. It decides which presenter current() returns and
     * changes only in onConfigurationChanged.
     */
    private boolean landscape;
    private VipInfo cachedVipInfo;
    private boolean guideRequired = true;
    private boolean speakingMode;
    /**
     * Request code of a permission request reported through onPermissionRequired. 0 means none is
     * pending, and it returns to 0 when the matching result arrives.
     */
    private int pendingPermissionRequest;

    /**
     * Only the device id travels in the intent; onCreate resolves it against the app state again,
     * and an id that no longer matches closes the page.
     */
    public static void launch(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra(EXTRA_IOT_ID, cameraInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    private final OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            // The stored mute preference is applied on every prepare, so a restarted stream keeps
            // the user's choice.
            player.setMute(muteFlag.isEnabled());
            current().onSeekStart();
        }
    };

    private final OnRenderedFirstFrameListener firstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            current().onPlayStarted();
        }
    };

    private final PlayerEventListener playerEventListener = new PlayerEventListener() {
        @Override
        public void onPlayStopped() {
            current().onSeekEnd();
        }

        @Override
        public void onRetryFailed(PlayerException error, long delayMs) {
            AppLog.warn(TAG, "onRetryFailed: " + delayMs);
            // Removing before posting keeps at most one restart pending, and the newest delay
            // wins. For example, failures asking for 2000 and then 5000 ms leave only one restart,
            // 5000 ms after the second failure.
            handler.removeCallbacks(restart);
            handler.postDelayed(restart, delayMs);
        }

        @Override
        public void onPlayError(PlayerException error) {
            current().showError();
        }
    };

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** A retry the error helper asked for runs while the page still waits to play. */
    private final Runnable restart = new Runnable() {
        @Override
        public void run() {
            // The restart is skipped if, when the delay ends, the player is no longer in its
            // restart state, for example because onStop stopped it.
            if (player.isOnRestartState()) {
                player.restart();
            }
        }
    };

    /** Once a second while the page shows, as PhoneCallActivity's: the record clock follows a recording. */
    private final IntervalTimer recordTimer = new IntervalTimer(1000, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {
        @Override
        public void onTick(IntervalTimer timer, long remaining) {
            // The timer ticks whether or not a recording runs; the presenter's clock is updated
            // only while a stream recording is in progress.
            if (player.isRecording()) {
                current().getRecordingCallback().onRecordingInfo(player.getStreamRecordingDuration(), player.getStreamRecordingDurationText());
            }
        }

        @Override
        public void onFinish(IntervalTimer timer) {
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String iotId = getIntent().getStringExtra(EXTRA_IOT_ID);
        // A missing extra and an unknown id both lead to the same finish below.
        cameraInfo = iotId == null ? null : App.getInstance().getAppState().getCameraById(iotId);
        if (cameraInfo == null) {
            AppLog.info(TAG, "camera not found: " + iotId);
            // Finishing inside onCreate makes Android skip onStart through onStop and go straight
            // to onDestroy, where the null player ends the cleanup early.
            finish();
            return;
        }
        muteFlag = App.getInstance().getPlayerMuteFlag();
        device = DeviceFactory.createDevice(cameraInfo);
        player = new AliLivePlayerHelper(cameraInfo);
        // The player is built and its listeners attached before the layout exists; its texture
        // view can only be set after setContentView has created the player view.
        player.initPlayer();
        player.setOnPreparedListener(preparedListener);
        player.setOnRenderedFirstFrameListener(firstFrameListener);
        player.setPlayerEventListener(playerEventListener);
        // past the device's play-time limit playing stops, offering to play again
        player.setPlayTimeLimitListener(() -> current().onSeekEnd());
        speakerHelper = new AliSpeakerHelper(cameraInfo);
        // Talk-back is tied to this player instance, and onDestroy releases the speaker helper
        // before the player.
        speakerHelper.init(player);
        ptzControlDelegate = new PtzControlDelegate(this, cameraInfo);

        portraitPresenter = new CameraPortraitPresenter(this, player);
        landscapePresenter = new CameraLandscapePresenter(this, player);
        setContentView(R.layout.activity_camera);
        playerView = findViewById(R.id.view_player);
        player.setTextureView(playerView);
        // Both presenters load their data up front, although only one is shown, so a rotation
        // needs only refreshUi and setupListeners.
        portraitPresenter.initData();
        landscapePresenter.initData();
        // The starting orientation picks the presenter; the other presenter's root is hidden, so
        // in landscape the portrait root is made invisible and the reverse in portrait.
        landscape = Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation;
        findViewById(landscape ? R.id.layout_portrait_presenter_root : R.id.layout_landscape_presenter_root)
                .setVisibility(View.INVISIBLE);
        current().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        current().onStart();
        ptzControlDelegate.onRockerPressed();
        // Long.MAX_VALUE keeps the timer ticking until onStop stops it.
        recordTimer.start(Long.MAX_VALUE);
        // the page plays an online camera while it is shown
        if (cameraInfo.isOnline()) {
            player.start3();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        current().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        current().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        current().onStop();
        recordTimer.stop();
        handler.removeCallbacks(restart);
        // the frame the page leaves on becomes the camera's cover on the Devices tab
        Bitmap frame = player.snapshot();
        if (frame != null) {
            BackgroundService.startSaveCameraPoster(this, cameraInfo, frame);
        }
        player.stop2();
        ptzControlDelegate.onRockerReleased();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only after onCreate finished the page early; nothing else was created then, so
        // there is nothing to release.
        if (player == null) {
            return;
        }
        portraitPresenter.onDestroy();
        landscapePresenter.onDestroy();
        speakerHelper.release();
        player.release2();
        playerView.release();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean toLandscape = Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation;
        // Changes that leave the orientation as it was are ignored, as is any change arriving
        // after an early finish, when player is null.
        if (player == null || toLandscape == landscape) {
            return;
        }
        landscape = toLandscape;
        (landscape ? portraitPresenter : landscapePresenter).refreshUi();
        current().setupListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the matching result clears the pending code; every result is still passed on to the
        // current presenter.
        if (requestCode == pendingPermissionRequest) {
            pendingPermissionRequest = 0;
        }
        current().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /** The presenter of the current orientation. */
    private PlayerView2 current() {
        return landscape ? landscapePresenter : portraitPresenter;
    }

    public BaseIotDevice getDevice() {
        return device;
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    public PtzControlDelegate getPtzControlDelegate() {
        return ptzControlDelegate;
    }

    public AliSpeakerHelper getSpeakerHelper() {
        return speakerHelper;
    }

    /** The stored "player muted" preference. */
    public PreferenceFlag getMuteFlag() {
        return muteFlag;
    }

    /** The panorama being built, or null when none runs. */
    public PanoramaProcessor getPanoramaProcessor() {
        // PanoramaProcessor keeps static state that is not tied to this page; it is reported here
        // only while running.
        return PanoramaProcessor.isRunning() ? PanoramaProcessor.current() : null;
    }

    /** Player touches drive the PTZ like the rocker does. */
    public View.OnTouchListener getPlayerTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches go to the player view's own handling, and its return value tells Android
                // whether the touch was consumed.
                return playerView.onTouchEvent(event);
            }
        };
    }

    public Bitmap captureFrame() {
        return player.snapshot();
    }

    public void openPvr() {
        PVRActivity.startForDevice(this, cameraInfo);
    }

    /** Back from full screen returns to portrait; back from portrait leaves the page. */
    public void exitPage() {
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            finish();
        }
    }

    public void switchToFullscreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /** Talk-back holds the orientation, so the page is not rebuilt while speaking. */
    public void lockOrientation() {
        // The sensor variant of the current orientation still allows its upside-down form;
        // unlockOrientation2 hands the choice back to the system.
        setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public void unlockOrientation2() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** A data-card device whose lease has run out (device status 3). */
    public boolean isDataPlanExpired() {
        return cameraInfo.isOnline() && 3 == cameraInfo.getIpcDeviceStatus();
    }

    public boolean isSpeakingMode() {
        return speakingMode;
    }

    public void onSpeakStarted() {
        speakingMode = true;
    }

    public void onSpeakStopped() {
        speakingMode = false;
    }

    public void onPermissionRequired(int requestCode) {
        pendingPermissionRequest = requestCode;
    }

    public void onViewStatusRefreshed() {
        portraitPresenter.refreshCameraInfo();
    }

    public VipInfo getCachedVipInfo() {
        return cachedVipInfo;
    }

    public void setCachedVipInfo(VipInfo vipInfo) {
        cachedVipInfo = vipInfo;
    }

    /** The one-shot "first start" flag: the controls guide shows once per page. */
    public boolean isGuideRequired() {
        return guideRequired;
    }

    public void setGuideRequired(boolean guideRequired) {
        this.guideRequired = guideRequired;
    }
}
