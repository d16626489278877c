/*
 * Plays one camera's live stream through an AliLivePlayerHelper and shows its state on the
 * inflated player layout. Player callbacks (prepared, first frame, state change, retry failure,
 * play error, stop) and lifecycle calls (attach, onShow/onRefresh, onHide, detach) are turned into
 * MediaActionView calls, which are forwarded to mediaPlayerView. mediaPlayerView is set only when
 * layout_player implements MediaActionView; otherwise the calls are just logged. setCameraInfo
 * must run before onRefresh can start playback, and onRefresh binds the listeners that onHide
 * unbinds. releasePlayer drops the helper, so the next initPlayer builds a new one.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aliyun.iotx.linkvisual.media.video.HardwareDecoderable;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.apirequest.ThingInfoGetRequest;
import com.zennetra.picamera.base.MediaActionView;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DeviceInfo2;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.PlayerEventListener;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.nvr.view.PlayStatusLayout;
import com.zennetra.picamera.view.BasePlayerLayout;

import java.io.File;

/**
 * Acts both as the MediaActionView its owner drives and as a relay that passes most of those calls
 * to the inner player layout; the calls it handles as "ignore" or leaves empty have no effect.
 */
public class SimplePlayView extends ConstraintLayout implements View.OnClickListener, MediaActionView, CameraItemView3 {
    private static final String TAG = "SimplePlayView";
    private BasePlayerLayout playerLayout;
    private MediaActionView mediaPlayerView;
    /**
     * Set only when the inflated player layout is a PlayStatusLayout or
     * CameraPortraitPlayerLayout; clicking it runs onFailedViewClick.
     */
    private View failedView = null;
    /**
     * Null until initPlayer runs, and again after releasePlayer; initPlayer creates it at most
     * once per release.
     */
    private AliLivePlayerHelper player = null;
    private CameraInfo cameraInfo = null;
    private TextView channelNumberView;
    private TextureView textureView;

    private OnRenderedFirstFrameListener firstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            AppLog.debug(TAG, "onFirstPicShow");
            // The first frame can arrive after the view has left the window, so the UI is updated
            // only while attached.
            if (!isAttachedToWindow()){
                AppLog.error(TAG, "onRenderedFirstFrame, is not Attached To Window:");
                return;
            }
            showPlaying();
        }
    };

    private OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            AppLog.debug(TAG, "onPrepared()");
            notifyConnecting();
        }
    };

    /**
     * Status 2 leads to notifyNoNetwork and status 3 to notifyDeviceOnRebooting; any other status
     * of an online device takes the generic path.
     */
    private PlayerEventListener playerCallback = new PlayerEventListener() {
        @Override
        public void onRetryFailed(PlayerException exception, long delayTimeMillSec) {
            AppLog.debug(TAG, "CameraInfo isOnline: " + player.getDevice().isOnline() + ", delayTimeMillSec: " + delayTimeMillSec);
            // Cancels a pending resume before deciding again, so at most one delayed restart is
            // queued.
            removeCallbacks(resumeTask);
            // Only online devices get status-specific handling; any other device is shown offline
            // straight away.
            if (player.getDevice().isOnline()) {
                int status = player.getDevice().getIpcDeviceStatus();
                if (2 == status) {
                    notifyNoNetwork();
                } else if (3 == status) {
                    notifyDeviceOnRebooting();
                } else {
                    // With delayTimeMillSec = 3000, resumeTask runs about 3 s later and restarts
                    // only if the view is still attached and the player is in its restart state.
                    postDelayed(resumeTask, delayTimeMillSec);
                    showWaiting();
                }
            } else {
                showCameraOffline();
            }
        }

        @Override
        public void onPlayError(PlayerException exception) {
            if (player.getDevice().isOnline()) {
                int status = player.getDevice().getIpcDeviceStatus();
                if (2 == status) {
                    notifyNoNetwork();
                } else if (3 == status) {
                    notifyDeviceOnRebooting();
                } else {
                    showRetry();
                }
            } else {
                showCameraOffline();
            }
        }

        @Override
        public void onPlayStopped() {
            RequestSender<ThingInfoGetRequest, DeviceInfo2> sender = new RequestSender<>();
            ThingInfoGetRequest apiRequest = new ThingInfoGetRequest();
            apiRequest.setIotId(player.getDevice().getAliDeviceId());
            sender.setRequestInfo(apiRequest).send(new RequestCallback<ThingInfoGetRequest, DeviceInfo2>() {
                @Override
                public void onTimeout(ApiRequest<ThingInfoGetRequest> request) {

                }

                @Override
                public void onFailure(ApiRequest<ThingInfoGetRequest> request, Exception e) {

                }

                @Override
                public void onResponse(ApiRequest<ThingInfoGetRequest> request, IoTResult<DeviceInfo2> result) {
                    if (!isAttachedToWindow()){
                        AppLog.error(TAG, "onRenderedFirstFrame, is not Attached To Window:");
                        return;
                    }
                    // Any code other than 200 leaves the stored status and the player untouched.
                    if (result.getCode() != 200) {
                        return;
                    }
                    DeviceInfo2 deviceInfo = result.getData();
                    // The fetched status is stored before the online check below.
                    player.getDevice().getAliDevice().setStatusLast(deviceInfo.getStatus());
                    AppLog.debug(TAG, "updateThingInfo status: " + deviceInfo.getStatus());
                    // Offline devices stop playback and recording. Online devices restart
                    // unless already playing, in which case nothing else happens.
                    if (!player.getDevice().isOnline()) {
                        player.stop2();
                        player.stopRecord();
                    } else {
                        if (player.isPlaying()) {
                            return;
                        }
                        player.restart();
                    }
                    // Same as showWaiting(): both forward to mediaPlayerView.notifyConnecting().
                    notifyConnecting();
                }

                @Override
                public Class<DeviceInfo2> getDataType() {
                    return DeviceInfo2.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return true;
                }
            });
        }
    };

    private OnPlayerStateChangedListener stateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int newState) {
            // Playing is shown for state 3 only once a frame has rendered. If state 3 comes first,
            // the first-frame listener shows playing later, so the two listeners cover either
            // order.
            if (newState == 3 && player.isFirstFrameRendered()) {
                showPlaying();
            }
        }
    };

    /**
     * Called from initUI, when cameraInfo is still null, and from setCameraInfo. The helper is
     * built once with forced software decoding and attached to the texture view; later calls only
     * point it at the current camera.
     */
    private void initPlayer() {
        if (null == player) {
            AppLog.error(TAG, "initPlayer:" + (cameraInfo != null ? cameraInfo.getDisplayName() : ""));
            player = new AliLivePlayerHelper(cameraInfo, HardwareDecoderable.DecoderStrategy.FORCE_SOFTWARE);
            player.setTextureView(textureView);
        }
        player.setDevice(cameraInfo);
    }

    /**
     * Done in onRefresh just before start3, so every callback in this class applies to the run
     * that follows.
     */
    private void bindPlayerListeners() {
        player.setOnRenderedFirstFrameListener(firstFrameListener);
        player.setOnPreparedListener(preparedListener);
        player.setPlayerEventListener(playerCallback);
        player.setOnPlayerStateChangedListener(stateListener);
    }

    /**
     * Called from onHide after stop2, so a stopped player stops reporting into this view until
     * onRefresh binds the listeners again.
     */
    private void unbindPlayerListeners() {
        player.setOnRenderedFirstFrameListener(null);
        player.setOnPreparedListener(null);
        player.setPlayerEventListener(null);
        player.setOnPlayerStateChangedListener(null);
    }

    // Restarts playback after a failed retry, once the delay has elapsed
    private Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            // Both checks are needed: the delay may outlast the view's attachment, or the player
            // may have left its restart state during the wait.
            if (isAttachedToWindow()) {
                if (player.isOnRestartState()) {
                    player.restart();
                }
            }
        }
    };

    public SimplePlayView(Context context) {
        this(context, null);
    }

    public SimplePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimplePlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SimplePlayView);
        // play_layout may name a custom layout. -1 means none was given, so the default
        // layout is inflated.
        int layoutId = ta.getResourceId(R.styleable.SimplePlayView_play_layout, -1);
        // With no play_layout attribute, layoutId is -1 and view_simple_play is inflated; a given
        // id such as a portrait layout is inflated instead, and initUI then finds its views by the
        // same ids.
        ViewGroup.inflate(context, -1 == layoutId ? R.layout.view_simple_play : layoutId, this);
        ta.recycle();
        initUI();
    }

    private void initUI() {
        AppLog.error(TAG, "SimplePlayView initUI");
        textureView = findViewById(R.id.view_texture_player);
        playerLayout = findViewById(R.id.layout_player);
        channelNumberView = findViewById(R.id.view_chanel_number);
        // Only these two layout types expose a failed view; for any other layout no retry click is
        // wired.
        if (playerLayout instanceof PlayStatusLayout) {
            failedView = ((PlayStatusLayout) playerLayout).getFailedView();
        } else if (playerLayout instanceof CameraPortraitPlayerLayout) {
            failedView = ((CameraPortraitPlayerLayout) playerLayout).getFailedView();
        }

        if (null != failedView) {
            failedView.setOnClickListener(this);
        }
        if (playerLayout instanceof MediaActionView) {
            mediaPlayerView = (MediaActionView) playerLayout;
        }
        // cameraInfo is null at this point, so the helper is created with no camera and gets one
        // later through setCameraInfo.
        initPlayer();
    }

    @Override
    public void notifyBuffering() {

    }

    @Override
    public void notifyFailed() {
        if (null != mediaPlayerView) {
            mediaPlayerView.notifyFailed();
        } else {
            AppLog.warn(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void notifyOffline() {
        showCameraOffline();
    }

    /**
     * Each show* method forwards to a MediaActionView call, for example this one to
     * notifyOffline().
     */
    public void showCameraOffline() {
        if (null != mediaPlayerView) {
            mediaPlayerView.notifyOffline();
        } else {
            AppLog.warn(TAG, "skyMediaPlayerView is null");
        }
    }

    public void showWaiting() {
        if (null != mediaPlayerView) {
            mediaPlayerView.notifyConnecting();
        } else {
            AppLog.warn(TAG, "skyMediaPlayerView is null");
        }
    }

    /**
     * Forwards to notifyDeviceShutdown, so the retry state looks the same as a device-shutdown
     * state.
     */
    public void showRetry() {
        if (null != mediaPlayerView) {
            mediaPlayerView.notifyDeviceShutdown();
        } else {
            AppLog.warn(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void showProgress() {

    }

    public void showPlaying() {
        if (null != mediaPlayerView) {
            mediaPlayerView.notifyVideoReady();
        } else {
            AppLog.warn(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void notifyNoNetwork() {
        if (null != mediaPlayerView) {
            mediaPlayerView.notifyNoNetwork();
        } else {
            AppLog.warn(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void notifyDeviceOnRebooting() {
        if (null != mediaPlayerView) {
            mediaPlayerView.notifyDeviceOnRebooting();
        } else {
            AppLog.warn(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void notifyVideoReady() {
        // ignore
    }

    @Override
    public void onEditEnd() {
        // ignore
    }

    @Override
    public void notifySeekLoading() {
        // ignore
    }

    @Override
    public void notifyNoVideo() {
        // ignore
    }

    @Override
    public void notifyConnecting() {
        if (null != mediaPlayerView) {
            mediaPlayerView.notifyConnecting();
        } else {
            AppLog.warn(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void notifyNoSignal() {
        if (null != mediaPlayerView) {
            mediaPlayerView.notifyNoSignal();
        } else {
            AppLog.warn(TAG, "skyMediaPlayerView is null");
        }
    }

    /**
     * Stops the stream and unbinds listeners but keeps the helper for reuse. Nothing is stopped
     * when no camera has been set.
     */
    @Override
    public void onHide() {
        if (null == cameraInfo) {
            AppLog.error(TAG, "stopPlayer, camera is null");
            return;
        }
        AppLog.debug(TAG, "stopPlayer:" + cameraInfo.getDisplayName() + ", player:" + player);

        if (player != null) {
            player.stop2();
            unbindPlayerListeners();
        }
    }

    /**
     * release2 then clearing the field makes the next initPlayer build a fresh helper; the camera
     * check afterwards only affects the log line.
     */
    public void releasePlayer() {
        if (null != player) {
            AppLog.error(TAG, "releasePlayer:");
            player.release2();
            player = null;
        }
        if (null == cameraInfo) {
            AppLog.error(TAG, "releasePlayer, camera is null");
            return;
        }
        AppLog.debug(TAG, "releasePlayer:" + cameraInfo.getDisplayName());
    }

    public void onStateReserved(int state) {

    }

    public void onReserved() {

    }

    @Override
    public void showMobileNetworkTip() {

    }

    public void onDelayUpdated(long delayMillis) {

    }

    @Override
    public void notifyDeviceShutdown() {
        if (null != mediaPlayerView) {
            mediaPlayerView.notifyDeviceShutdown();
        } else {
            AppLog.warn(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void showCloudMessagePicture(CameraInfo camera, AlarmMessage alarmMessage) {
        // ignore
    }

    @Override
    public void onChildTouch(View selectionView, int... excludeViewIds) {
        // ignore
    }

    @Override
    public void onSaveFile(CameraInfo camera, File file, boolean isVideo) {
        // ignore
    }

    @Override
    public void showPvrMessagePicture(CameraInfo camera, AlarmMessage alarmMessage) {
        // ignore
    }

    /**
     * Same effect as showPlaying; used when a click finds the player already playing.
     */
    public void notifyPlayerPrepared() {
        AppLog.debug(TAG, "notifyPlayerPrepared");
        if (null != mediaPlayerView) {
            mediaPlayerView.notifyVideoReady();
        } else {
            AppLog.warn(TAG, "skyMediaPlayerView is null");
        }
    }

    @Override
    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        // A null camera, or one whose stream is not ready, gets the no-signal state.
        if (cameraInfo == null || !cameraInfo.isStreamReady()){
            notifyNoSignal();
        }

        if (channelNumberView != null) {
            // The channel number is shown only for cameras reporting isSubDevice(), and is cleared
            // and hidden otherwise.
            if (cameraInfo != null && cameraInfo.isSubDevice()) {
                channelNumberView.setText(String.valueOf(cameraInfo.getCameraIndex()));
                channelNumberView.setVisibility(View.VISIBLE);
            } else {
                channelNumberView.setText("");
                channelNumberView.setVisibility(View.GONE);
            }
        }

        // Playback does not start here; it starts only from onShow/onRefresh. For an existing
        // helper this just switches the device.
        initPlayer();
    }

    private void onFailedViewClick() {
        // Clicks are ignored for offline devices. If already playing, only the playing state is
        // shown; otherwise playback starts and the waiting state is shown.
        if (!player.getDevice().isOnline()) {
            return;
        }
        if (player.isPlaying()) {
            notifyPlayerPrepared();
        } else {
            player.start3();
            notifyConnecting();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == failedView) {
            onFailedViewClick();
        }
    }


    /**
     * Sets the initial status only; playback starts only from onShow/onRefresh.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppLog.debug(TAG, "onAttachedToWindow:" + (cameraInfo != null ? cameraInfo.getDisplayName()+cameraInfo.getDeviceName() : ""));
        if (null == cameraInfo) {
            notifyNoSignal();
            AppLog.error(TAG, "startPlayer, camera is null");
            return;
        }

        // Order matters: a null camera, then an offline one, then a stream that is not
        // ready, each end the method before the waiting state.
        if (!cameraInfo.isOnline()) {
            AppLog.error(TAG, "camera is offline:" + cameraInfo.getDisplayName());
            notifyOffline();
            return;
        }

        // A camera that is not a sub-device is not checked for stream readiness here, unlike
        // setCameraInfo, which shows no signal for any camera whose stream is not ready.
        if (cameraInfo.isSubDevice() && !cameraInfo.isStreamReady()) {
            AppLog.error(TAG, "startPlayer, sub device not exist");
            notifyNoSignal();
            return;
        }

        notifyConnecting();
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        AppLog.debug(TAG, "onDetachedFromWindow:" + (cameraInfo != null ? cameraInfo.getDisplayName() : ""));
        // Detaching stops the player through onHide but does not release it, so reattaching and
        // refreshing can reuse it.
        onHide();
    }


    // Shown on screen: the player starts, as a refresh starts it.
    @Override
    public void onShow() {
        onRefresh();
    }

    /**
     * Repeats the attach checks, then acts on the player state. A paused player shows connecting
     * only. A playing one shows playing. Otherwise listeners are bound, audio is muted and start3
     * begins the stream. A null player is only logged.
     */
    @Override
    public void onRefresh() {
        if (null == cameraInfo) {
            AppLog.error(TAG, "startPlayer, camera is null");
            return;
        }

        if (!cameraInfo.isOnline()) {
            AppLog.error(TAG, "camera is offline:" + cameraInfo.getDisplayName());
            notifyOffline();
            return;
        }

        if (cameraInfo.isSubDevice() && !cameraInfo.isStreamReady()) {
            AppLog.error(TAG, "startPlayer, sub device not exist");
            notifyNoSignal();
            return;
        }

        if (player != null) {
            if (player.isPaused()) {
                notifyConnecting();
            } else if (player.isPlaying()) {
                AppLog.error(TAG, "player is playing");
                showPlaying();
            } else {
                AppLog.debug(TAG, "surface is available: " + textureView.isAvailable());
                bindPlayerListeners();
                player.setMute(true);
                player.start3();
                notifyConnecting();
            }
        } else {
            AppLog.error(TAG, "player is null");
        }
    }

    /**
     * Releases the player when the view is garbage-collected, in case releasePlayer was never
     * called.
     */
    @Override
    protected void finalize() throws Throwable {
        AppLog.debug(TAG, "finalize:");
        super.finalize();
        releasePlayer();
    }
}
