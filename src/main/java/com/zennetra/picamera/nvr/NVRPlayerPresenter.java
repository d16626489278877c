/*
 * Drives one channel of the NVR grid. It owns an AliLivePlayerHelper, a PTZ delegate and an
 * optional speaker session, and sends player events to its BaseNVRPlayerView. Events go on to the
 * callback PlayerControl only when this channel's position equals the activity's channel-state
 * position. The constructor wires the player listeners and registers with the app network manager.
 * bindPlayerView must run before bindCamera, setChannelNumber, setSelectedState and the notify
 * methods, because they use playerView without a null check. bindCamera resets the first-frame
 * flag, rebuilds the talk session and requests device capacity and properties asynchronously.
 * releasePlayer releases the player and unregisters the network listener.
 */
package com.zennetra.picamera.nvr;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.base.ListRefreshCallback;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.PlayerEventListener;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.network.NetConnectivityHelper;
import com.zennetra.picamera.nvr.listener.PlayerControl;
import com.zennetra.picamera.nvr.listener.ViewActionListener;
import com.zennetra.picamera.nvr.view.BaseNVRPlayerView;
import com.zennetra.picamera.nvr.view.NVRControlPlayerView;
import com.zennetra.picamera.nvr.view.NoScrollViewPager;
import com.zennetra.picamera.view.ZoomableTextureView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class NVRPlayerPresenter implements PlayerControl, ZoomableTextureView.TextureListener {
    private static final String logTag = "i";
    private NVRActivity activity;

    private PlayerControl callback;

    private AliLivePlayerHelper player;

    private BaseNVRPlayerView playerView;

    private PtzControlDelegate ptzControl;

    /**
     * Channel index set through setPosition. It is compared with the channel state's position to
     * decide whether events go upward.
     */
    private int position;

    private ViewActionListener controlDelegate;

    /**
     * Null until bindCamera finds a camera whose stream is ready. Each bind replaces it.
     */
    private NvrSpeakerHelper cameraSession = null;

    private CameraInfo cameraInfo = null;

    private NetConnectivityHelper connectionManager = null;

    /**
     * Only the selected channel reports to the callback. For example, with position 2 and
     * channel-state position 2, events are forwarded; with channel-state position 3, only this
     * channel's own view is updated.
     */
    private boolean isCurrentPosition() {
        int pos = activity.getChannelState().getPosition();
        return position == pos;
    }

    /**
     * Registered with the network manager in the constructor and removed in releasePlayer.
     */
    private ListRefreshCallback controlListener = new ListRefreshCallback() {
        @Override
        public void onRefresh2() {
        }

        @Override
        public void onItemChanged(int pos, boolean res) {
            // Acts only when res is true and pos equals 1, and then shows the mobile-network tip
            // only while this player is playing.
            if (res && 1 == pos) {
                if (null != player && player.isPlaying()) {
                    NVRPlayerPresenter.this.playerView.showMobileNetworkTip();
                }
            }
        }
    };

    private PlayerEventListener playerListener = new PlayerEventListener() {

        @Override
        public void onRetryFailed(PlayerException errorInfo, long nextRetryDelayMs) {
            AppLog.error(logTag, "tryRestartPlayer\uff1a" + errorInfo.toString());
            AppLog.error(logTag, "tryRestartPlayer\uff1a" + nextRetryDelayMs);
            // For online devices, the view shows the connecting state, a restart is posted 1000 ms
            // later on the activity handler, and notifyPlayerOnTryRestart reports it. Other devices
            // clear the first-frame flag and report through notifyDeviceOffline, which shows the
            // offline state.
            if(player.getDevice().isOnline()) {
                NVRPlayerPresenter.this.playerView.notifyConnecting();
                NVRPlayerPresenter.this.activity.getHandler().postDelayed(restartRunnable, 1000);
                NVRPlayerPresenter.this.notifyPlayerOnTryRestart();
            } else {
                player.setFirstFrameRendered(false);
                notifyDeviceOffline();
            }
        }

        @Override
        public void onPlayError(PlayerException errorInfo) {
            AppLog.debug(logTag, "onFatalError\uff1a" + errorInfo.toString());
            // Online devices report it through notifyPlayerOnFatalError(), which shows play-failed.
            // Other devices show the offline state instead.
            if (player.getDevice().isOnline()) {
                notifyPlayerOnFatalError();
                player.setFirstFrameRendered(false);
            } else {
                player.setFirstFrameRendered(false);
                notifyDeviceOffline();
            }
        }

        @Override
        public void onPlayStopped() {
        }

    };

    /**
     * Posted on the activity handler 1000 ms after a failed retry. It restarts the same player
     * instance that already holds the device.
     */
    private Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                player.restart();
            }
        }
    };


    /**
     * Only state 3 is handled. notifyVideoReady only logs, so the view's ready state actually
     * comes from the first-frame callback.
     */
    private OnPlayerStateChangedListener stateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int playerState) {
            // 3 表示视频已就绪
            if (playerState == 3) {
                notifyVideoReady();
            }
        }
    };

    private OnRenderedFirstFrameListener firstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            // player中有缓存是否真正展示第一帧了
            AppLog.debug(logTag, "onFirstPicShow");
            // The flag is set before notifyPlayerRenderedFirstFrame runs; updateOfflineState reads
            // it to leave the view alone while frames are already shown.
            player.setFirstFrameRendered(true);
            notifyPlayerRenderedFirstFrame();
        }
    };

    /**
     * The PTZ delegate gets onRockerPressed once at construction. Listeners are bound before any
     * device is set, so the first playback already reports through them.
     */
    public NVRPlayerPresenter(NVRActivity activity, PlayerControl callback) {
        this.activity = activity;
        this.callback = callback;
        player = new AliLivePlayerHelper();
        ptzControl = new PtzControlDelegate();
        ptzControl.onRockerPressed();

        bindListeners();

        // From here on the network manager holds this presenter's listener until releasePlayer is
        // called.
        connectionManager = App.getInstance().getNetworkManager();
        connectionManager.addListener(controlListener);
    }

    private void bindListeners() {
        player.setOnRenderedFirstFrameListener(firstFrameListener);
        player.setPlayerEventListener(playerListener);
        player.setOnPlayerStateChangedListener(stateListener);
    }

    private void startSession(CameraInfo cameraInfo) {
        // The old session is released first, so only one session is ever attached to the player. A
        // camera that is not ready leaves cameraSession null, so isPhoneCallPending, isPhoneCalling
        // and isTalking then return false.
        if (null != cameraSession) {
            cameraSession.release();
            cameraSession = null;
        }
        if (null == cameraInfo || !cameraInfo.isStreamReady()) {
            return;
        }
        cameraSession = new NvrSpeakerHelper(cameraInfo);
        cameraSession.initIntercom(player);
    }

    /**
     * The PTZ delegate is attached only when a camera is bound and the view is a control view;
     * other views get no PTZ handling.
     */
    private void bindPtzControl(NVRControlPlayerView controlPlayerView) {
        AppLog.error(logTag, "setPtzControlDelegate, camera:" + cameraInfo + ", controlPlayerView:" + controlPlayerView);
        if(cameraInfo != null && controlPlayerView != null) {
            controlPlayerView.setPtzControlDelegate(ptzControl);
        }
    }

    /**
     * Capacity is fetched on an io thread and handled on the main thread. The camera is captured
     * in a local, and a result is applied only if the Ali device id still matches the bound
     * camera, so a late reply for an earlier camera is dropped. Only a success calls refresh,
     * which in turn forwards only for the current position.
     */
    private void ensureDeviceCapacity() {
        if (null == cameraInfo || !cameraInfo.isStreamReady()) {
            AppLog.error(logTag, "ensureDeviceCapacityInfo, cameraInfo is null, position:" + position);
            return;
        }

        final CameraInfo camera = cameraInfo;
        DeviceRx.singleOfDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean succeed) throws Exception {
                        if (!succeed) {
                            AppLog.warn(logTag, "request device capacity failed. cameraInfo: " + camera.toDebugString());
                        }

                        // The field is checked again here because it can change while the request
                        // is in flight.
                        if (null == cameraInfo) {
                            return;
                        }
                        // 摄像头已切换则忽略结果
                        if (!camera.getAliDeviceId().equals(cameraInfo.getAliDeviceId())) {
                            return;
                        }

                        AppLog.error(logTag, "onSuccess init device capacity success. " +camera.toDebugString());
                        if (succeed) {
                            refresh();
                        } else {
                            AppLog.warn(logTag, "onFailed init device capacity");
                        }
                    }
                });
    }

    private void ensureDeviceProperties() {
        if (null == cameraInfo || !cameraInfo.isStreamReady()) {
            AppLog.error(logTag, "ensureDevicePropertyValue, cameraInfo is null, position:" + position);
            return;
        }

        // The success callback runs on the main thread and refreshes the resolution UI through
        // notifyDevicePropertyValueUpdate, unless the camera was cleared meanwhile.
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(
                player.getDevice(), new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
                    @Override
                    public void onFailed() {
                        Log.w(logTag, "ensureDevicePropertyValue getPropertiesSync(): failed");
                    }

                    @Override
                    public void onSucceeded(@NonNull BasePropertyValue basePropertyValue) {
                        AppLog.debug(logTag, "ensureDevicePropertyValue getPropertiesSync(): success");
                        if (null == cameraInfo) {
                            return;
                        }
                        notifyDevicePropertyValueUpdate();
                    }
                });
    }

    @Override
    public void seekTo(long time) {
        if (isCurrentPosition()) {
            if (callback != null) {
                callback.seekTo(time);
            }
        }
    }

    /**
     * All three talk queries return false while no session exists.
     */
    public boolean isPhoneCallPending() {
        return cameraSession != null && cameraSession.isPhoneCallPending();
    }

    public boolean isPhoneCalling() {
        return cameraSession != null && cameraSession.isPhoneCalling();
    }

    public boolean isTalking() {
        // True only when speaking is prepared and the session is also active.
        return cameraSession != null && cameraSession.isSpeakPrepared() && cameraSession.isActive();
    }

    // The record entries read isRecording, the controls isPlayerPlaying.
    public boolean isRecording() {
        return player != null && player.isRecording();
    }

    public boolean isPlayerPlaying() {
        return player != null && player.isPlaying();
    }

    public void updateOfflineState() {
        // Skipped only when the player is both playing and has rendered a frame; otherwise the
        // view updates its offline state.
        boolean cancel = player != null && player.isPlaying() && player.isFirstFrameRendered();
        if (cancel) {
            AppLog.error(logTag, "is playing or Video Image Load Complete, do nothing");
            return;
        }

        playerView.updateOfflineState();
    }

    public void stopPhoneCall() {
        if (cameraSession != null && cameraSession.isPhoneCalling()) {
            cameraSession.stopPhoneCall();
        }
    }

    /**
     * Safe to call once per presenter. After it, network changes no longer reach controlListener.
     */
    public void releasePlayer() {
        player.release2();
        if (connectionManager != null) {
            connectionManager.removeListener(controlListener);
        }
    }

    /**
     * The view gets both this channel's number and the total camera count from the channel state.
     */
    public void setChannelNumber(int channelNumber) {
        int count = activity.getChannelState().getCameraCount();
        playerView.setChannelNumber(channelNumber, count);
    }

    public void setSelectedState(boolean selected) {
        playerView.setSelected(selected);
    }


    public void setControlDelegate(ViewActionListener listener) {
        controlDelegate = listener;
    }


    public void setMute(boolean mute) {
        if (playerView != null) {
            playerView.setMute(mute);
        }
    }


    /**
     * Connects the view's texture to the player and hands the player to the view. It registers
     * this presenter as the zoom listener, so long presses and double taps reach controlDelegate.
     * For a control view, scroll-ability changes switch the activity's view pager scrolling on or
     * off.
     */
    public void bindPlayerView(BaseNVRPlayerView playerView) {
        this.playerView = playerView;
        player.setTextureView(playerView.getTextureView());
        playerView.setPlayer(player);
        playerView.setOnZoomableTextureListener(this);

        if (playerView instanceof NVRControlPlayerView) {
            ((NVRControlPlayerView) playerView).setOnScrollAbilityChangeListener(new NoScrollViewPager.ScrollStateListener() {
                @Override
                public void onScrollStateChanged(boolean canScroll) {
                    activity.getViewPager().setCanScroll(canScroll);
                }
            });
        }
    }

    /**
     * Order matters here. The device is set and the first-frame flag is cleared, so
     * updateOfflineState does not skip the view. startSession runs before setSpeaker, so a control
     * view receives the new session, or null for a camera that is not ready. The texture view's
     * zoom is switched off on every bind.
     */
    public void bindCamera(final CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        playerView.setCameraInfo(cameraInfo);
        player.setDevice(cameraInfo);
        player.setFirstFrameRendered(false);
        ptzControl.setCameraInfo(cameraInfo);
        startSession(cameraInfo);
        playerView.getTextureView().setZoomable(false);
        if (playerView instanceof NVRControlPlayerView) {
            NVRControlPlayerView controlPlayerView = (NVRControlPlayerView) playerView;
            controlPlayerView.setSpeaker(cameraSession);
            bindPtzControl(controlPlayerView);
        }
        AppLog.error(logTag, "position:" + position + " dn:" + (cameraInfo != null ? cameraInfo.getAliDevice().getDeviceName() : "null"));
        // 设备能力和属性都取，目的不一样
        ensureDeviceCapacity();
        ensureDeviceProperties();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void startPlay() {
        if (playerView != null) {
            playerView.startPlay();
        }
    }

    public void stopPlay() {
        AppLog.error(logTag, "call stopPlay, position:" + position);
        if(playerView != null) {
            playerView.stopPlay();
        }
    }

    @Override
    public void onZoomChanged(ZoomableTextureView view, float scale) {

    }

    @Override
    public void onTouchUp(ZoomableTextureView view, MotionEvent event) {

    }

    /**
     * The event is consumed only when a control delegate is set. The delegate receives the texture
     * view's parent together with this channel's position.
     */
    @Override
    public boolean onLongPress(ZoomableTextureView view, MotionEvent event) {
        if (controlDelegate != null) {
            controlDelegate.onItemClick2((View) view.getParent(), position);
            return true;
        }
        return false;
    }

    /**
     * Unlike a long press, a double tap passes the whole player view to the delegate.
     */
    @Override
    public boolean onDoubleTap(ZoomableTextureView view, MotionEvent event) {
        if (controlDelegate != null) {
            controlDelegate.onItemDrag(playerView, position);
            return true;
        }
        return false;
    }

    /**
     * The own view is always updated; the callback hears about it only for the current position.
     * The other notify methods follow the same pattern.
     */
    @Override
    public void notifyConnecting() {
        playerView.notifyConnecting();

        if (isCurrentPosition()) {
            if (callback != null) {
                callback.notifyConnecting();
            }
        }
    }

    @Override
    public void refresh() {
        if (isCurrentPosition()) {
            if (callback != null) {
                callback.refresh();
            }
        }
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    @Override
    public void notifyPlayerOnTryRestart() {
        // A restart attempt shows the same connecting state as a new connection.
        playerView.notifyConnecting();

        if (isCurrentPosition()) {
            if (callback != null) {
                callback.notifyPlayerOnTryRestart();
            }
        }
    }

    @Override
    public void notifyPlayerPrepared() {
        if (isCurrentPosition()) {
            if (callback != null) {
                callback.notifyPlayerPrepared();
            }
        }
    }

    @Override
    public void notifyNetworkSpeed(int speed) {
        playerView.showNetworkSpeed(speed);
        if (isCurrentPosition()) {
            if (callback != null) {
                callback.notifyNetworkSpeed(speed);
            }
        }
    }

    @Override
    public void notifyFailed() {
        AppLog.debug(logTag, "notifyFailed position:" + position + " dn:" + (cameraInfo != null ? cameraInfo.getAliDevice().getDeviceName() : "null"));
        playerView.notifyFailed();
        if (isCurrentPosition()) {
            if (callback != null) {
                callback.notifyFailed();
            }
        }
    }

    /**
     * This calls the view's updateOfflineState directly and skips the presenter's check for
     * playing with a rendered frame, so offline is shown even if frames were on screen.
     */
    @Override
    public void notifyDeviceOffline() {
        playerView.updateOfflineState();

        if (isCurrentPosition()) {
            if (callback != null) {
                callback.notifyDeviceOffline();
            }
        }
    }

    @Override
    public void notifyPlayerOnFatalError() {
        AppLog.debug(logTag, "notifyPlayerOnFatalError position:" + position + " dn:" + (cameraInfo != null? cameraInfo.getAliDevice().getDeviceName() : "null"));
        // Fatal errors and ordinary failures show the same failed state on the view.
        playerView.notifyFailed();
        if (isCurrentPosition()) {
            if (callback != null) {
                callback.notifyPlayerOnFatalError();
            }
        }
    }

    /**
     * Only logs. Neither the view nor the callback is told.
     */
    @Override
    public void notifyVideoReady() {
        AppLog.debug(logTag, "notifyVideoReady, position:" + position);
    }

    /**
     * Shows the video, hides the offline overlay and forwards to the callback for the current
     * position. The mobile-network tip is then shown whenever the connection is mobile, for any
     * channel.
     */
    @Override
    public void notifyPlayerRenderedFirstFrame() {
        playerView.notifyVideoReady();
        playerView.hideOfflineState();

        AppLog.debug(logTag, "notifyPlayerRenderedFirstFrame position:" + position + " dn:" + (cameraInfo != null ? cameraInfo.getAliDevice().getDeviceName() : "null"));

        if (isCurrentPosition()) {
            if (callback != null) {
                callback.notifyPlayerRenderedFirstFrame();
            }
        }
        AppLog.debug(logTag, "mobileNetwork: " + connectionManager.isMobile());
        if (connectionManager.isMobile()) {
            playerView.showMobileNetworkTip();
        }
    }

    @Override
    public void notifyDevicePropertyValueUpdate() {
        // Only control views have resolution UI. Other views ignore property updates.
        if(playerView instanceof NVRControlPlayerView) {
            NVRControlPlayerView controlPlayerView = (NVRControlPlayerView) playerView;
            controlPlayerView.refreshResolutionUi(Boolean.FALSE);
        }
    }

    public NvrSpeakerHelper getCameraSession() {
        return cameraSession;
    }


    public PtzControlDelegate getPtzControl() {
        return ptzControl;
    }

    public AliLivePlayerHelper getPlayer() {
        return player;
    }

    public BaseNVRPlayerView getPlayerView() {
        return playerView;
    }
}
