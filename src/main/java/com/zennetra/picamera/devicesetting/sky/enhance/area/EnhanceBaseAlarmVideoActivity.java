/*
 * Plays a muted live stream for the camera named by the extra_iot_id intent extra in a
 * TextureView, with a connecting overlay covering it until the first frame renders. initViews2
 * must run before onPrepare, because onPrepare hands textureView and connectingView to the player
 * and the overlay. Playback follows the activity's visible lifetime: onStart registers this
 * activity as the player's listener and starts the stream, onStop stops it and unregisters, and
 * onDestroy releases the player. Most player callbacks are left empty.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area;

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

public abstract class EnhanceBaseAlarmVideoActivity extends BaseActivity implements OnPreparedListener, OnRenderedFirstFrameListener, OnPlayerStateChangedListener, PlayerEventListener {
    protected ViewGroup videoContainer = null;

    private CameraConnectingView connectingView = null;
    protected TextureView textureView = null;
    protected CameraInfo cameraInfo = null;
    protected BaseIotDevice iotDevice = null;
    protected AliLivePlayerHelper player = null;

    //开始播放视频
    private void startPlayback() {
        // Listeners are attached before start3 so that prepare, first-frame and state callbacks
        // reach this activity from the start of playback.
        player.setOnPreparedListener(this);
        player.setOnRenderedFirstFrameListener(this);
        player.setOnPlayerStateChangedListener(this);
        player.setPlayerEventListener(this);
        player.start3();
        player.setMute(true);

        // 显示连接
        connectingView.onResume();
        connectingView.setVisibility(View.VISIBLE);
    }

    private void stopPlayback() {
        player.stop2();
        // Listeners are cleared after stopping, so a stopped player holds no callbacks into this
        // activity until the next onStart registers them again.
        player.setOnPreparedListener(null);
        player.setOnRenderedFirstFrameListener(null);
        player.setOnPlayerStateChangedListener(null);
        player.setPlayerEventListener(null);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        String iotId = getIntent().getStringExtra("extra_iot_id");
        cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
        // The same cameraInfo feeds the device wrapper, the player and the connecting overlay.
        iotDevice = DeviceFactory.createDevice(cameraInfo);

        player = new AliLivePlayerHelper(cameraInfo);
        player.setTextureView(textureView);
        connectingView.setCameraInfo(cameraInfo);
    }

    @Override
    protected void initViews2() {
        videoContainer = (ViewGroup) findViewById(R.id.layout_alarm_video);
        textureView = videoContainer.findViewById(R.id.view_player);
        connectingView = (CameraConnectingView) findViewById(R.id.view_connecting);
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onRenderedFirstFrame() {
        // 第一帧渲染，取消状态
        connectingView.onPause();
        connectingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPlayStopped() {
    }

    @Override
    public void onPlayError(PlayerException e) {
    }

    @Override
    public void onRetryFailed(PlayerException error, long playErrorCount) {
    }

    @Override
    public void onPlayerStateChange(int newState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        startPlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // In the normal lifecycle onStop runs before onDestroy, so stopPlayback has already used
        // the player before it is released and dropped here.
        player.release2();
        player = null;
    }
}
