/*
 * Plays the current ONVIF device's live stream behind a setting screen, for subclasses that draw
 * over the video. Each start builds a new VideoPlayerHelper with this activity as every listener,
 * starts playback and shows a connecting overlay. The first rendered frame hides that overlay.
 * Stop halts playback and detaches the listeners, and destroy releases the player.
 */
package com.zennetra.picamera.onvif.setting.alarm;

import android.view.View;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.camera.PlayerEventListener;
import com.zennetra.picamera.camera.view.CameraConnectingView;
import com.zennetra.picamera.onvif.VideoPlayerHelper;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.view.IjkPlayerView;

public class OnvifBaseVideoActivity extends OnvifBaseActivity implements OnPreparedListener, OnRenderedFirstFrameListener,
        OnPlayerStateChangedListener, PlayerEventListener {
    private VideoPlayerHelper playerController = null;
    private IjkPlayerView playerView = null;
    private CameraConnectingView connectingView = null;

    private void initPlayer() {
        // A player left from an earlier start is released before being replaced, so a restart does
        // not keep two players.
        if (null != playerController) {
            playerController.releasePlayer();
        }
        playerController = new VideoPlayerHelper(this,
                playerView, onvifDevice);
        playerController.setPreparedListener(this);
        playerController.setRenderedFirstFrameListener(this);
        playerController.setPlayerStateListener(this);
        playerController.setPlayerCallback(this);
    }

    private void startPlayer() {
        AppLog.error(tag, "startPlayer: " + ((null == onvifDevice) ? "null" : (onvifDevice.getName() + " address:" + onvifDevice.getAddress())));
        playerController.startPlayer();
        connectingView.onResume();
        connectingView.setVisibility(View.VISIBLE);
    }

    private void stopPlayer() {
        // Clears every listener that initPlayer set; the next start registers them again on a new
        // helper.
        playerController.stopPlayback();
        playerController.setPreparedListener(null);
        playerController.setRenderedFirstFrameListener(null);
        playerController.setPlayerStateListener(null);
        playerController.setPlayerCallback(null);
    }

    @Override
    protected void initViews2() {
        // Subclasses must run this before onStart, because startPlayer and the first-frame
        // callback use these views.
        playerView = findViewById(R.id.view_player);
        connectingView = findViewById(R.id.view_connecting);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != playerController) {
            playerController.releasePlayer();
            playerController = null;
        }
    }

    @Override
    public void onPlayError(PlayerException e) {

    }

    @Override
    public void onPlayerStateChange(int playerState) {

    }

    @Override
    public void onPlayStopped() {

    }

    @Override
    public void onPrepared() {
        // Preview audio is always muted once the stream is prepared.
        playerController.setMuted(true);
    }

    @Override
    public void onRenderedFirstFrame() {
        // Pauses and hides the connecting overlay once video is on screen.
        connectingView.onPause();
        connectingView.setVisibility(View.GONE);
    }

    @Override
    public void onRetryFailed(PlayerException e, long l) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The player must be built before startPlayer uses it.
        initPlayer();
        startPlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // playerController is null only when no start has built one.
        if(null != playerController) {
            stopPlayer();
        }
    }
}
