/*
 * Base activity for screens that show a muted live camera preview under an overlay layout.
 * initViews2 looks up the overlay, the texture view and the connecting animation. onPrepare then
 * finds the camera from the "extra_iot_id" intent extra and builds its device interface and a
 * player helper bound to the texture view. Playback follows visibility: onStart registers this
 * activity as the player's listener and starts it with the animation showing, onStop stops it and
 * clears the listeners, and onDestroy releases it. The animation hides when the first frame
 * renders, and the other player callbacks are empty hooks.
 */
package com.zennetra.picamera.devicesetting.jco.alarm;

import android.content.Intent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.PlayerEventListener;
import com.zennetra.picamera.camera.view.CameraConnectingView;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.device.DeviceFactory;

/**
 * 说明：含视频回显的基类
 */
public abstract class JBaseAlarmVideoActivity extends BaseActivity
        implements OnPreparedListener, OnRenderedFirstFrameListener,
        OnPlayerStateChangedListener, PlayerEventListener {
    /* view */
    protected ViewGroup alarmLayout = null; //叠加层
    private CameraConnectingView connectingView = null; //动画
    protected TextureView playerView = null; //播放窗口

    protected CameraInfo device = null; //当前设备
    protected BaseIotDevice deviceInterface = null; //设备接口
    /* 播放器 */
    protected AliLivePlayerHelper player = null;

    @Override
    protected void onPrepare() {
        // Relies on initViews2 having already run, because playerView is handed to the player and
        // connectingView is dereferenced below.
        super.onPrepare();
        Intent intent = getIntent();
        /* 当前设备 */
        String iotId = intent.getStringExtra("extra_iot_id");
        // The same CameraInfo feeds the device interface, the player and the animation, so all
        // three address one camera.
        this.device = App.getInstance().getAppState().getCameraById(iotId);
        this.deviceInterface = DeviceFactory.createDevice(this.device);
        /* 播放器 */
        this.player = new AliLivePlayerHelper(this.device);
        this.player.setTextureView(this.playerView);
        /* 动画 */
        this.connectingView.setCameraInfo(this.device);
    }

    @Override
    protected void initViews2() {
        /* 初始化视图 */
        this.alarmLayout = findViewById(R.id.layout_alarm_video);
        // The player view is looked up inside the overlay layout, so that layout must contain
        // view_player.
        this.playerView = alarmLayout.findViewById(R.id.view_player);
        this.connectingView = findViewById(R.id.view_connecting);
    }

    /* 实现自己的video视频初始化接口 */

    @Override
    public void onPrepared() {

    }

    @Override
    public void onRenderedFirstFrame() {
        // The animation is paused and hidden once video shows; startPlayer resumes and shows it
        // again on the next onStart.
        this.connectingView.onPause();
        this.connectingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // player is nulled after release, so any later startPlayer or stopPlayer call would throw
        // a NullPointerException.
        this.player.release2();
        this.player = null;
    }

    @Override
    public void onPlayError(PlayerException e) {

    }
    @Override
    public void onRetryFailed(PlayerException e, long cost) {

    }

    @Override
    public void onPlayerStateChange(int newState) {

    }

    @Override
    public void onPlayStopped() {

    }

    /* 视频播放 */

    private void startPlayer() {
        this.player.setOnPreparedListener(this);
        this.player.setOnRenderedFirstFrameListener(this);
        this.player.setOnPlayerStateChangedListener(this);
        this.player.setPlayerEventListener(this);
        // Listeners are registered before start3, so callbacks fired during startup already reach
        // this activity.
        this.player.start3();
        this.player.setMute(true);
        this.connectingView.onResume();
        this.connectingView.setVisibility(View.VISIBLE);
    }

    private void stopPlayer() {
        // Stops playback first, then detaches every listener set in startPlayer.
        this.player.stop2();
        this.player.setOnPreparedListener(null);
        this.player.setOnRenderedFirstFrameListener(null);
        this.player.setOnPlayerStateChangedListener(null);
        this.player.setPlayerEventListener(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        /* 播放直播流 */
        startPlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        /* 停止播放 */
        stopPlayer();
    }

}
