/*
 * Plays a single RTSP stream in an IjkVideoView, with one button to start it and one to stop it.
 * The URI comes from the uri intent extra, falling back to a fixed stream address. It is wrapped
 * in an OnvifDevice with one profile so that VideoPlayerHelper can play it, and onStop tears the
 * player down.
 */
package com.zennetra.picamera.rtsp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.VideoPlayerHelper;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.Profile;

import java.util.Collections;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class RtspTestActivity extends BaseActivity implements View.OnClickListener {


    private String videoPath;
    private TableLayout tableLayout;
    private IjkVideoView videoView;
    private VideoPlayerHelper controller;
    private TextView startButton, pauseButton;


    @Override
    protected void onPrepare() {
        super.onPrepare();
        // An empty or missing extra selects the built-in default stream.
        videoPath = getIntent().getStringExtra("uri");
        if (TextUtils.isEmpty(videoPath))
            videoPath = "rtsp://192.168.1.149:554/md0_0";

        AppLog.debug("RtspTestActivity", "mVideoPath:" + videoPath);
        // The stream is handed to the player as the only profile of a device at that address.
        OnvifDevice device = new OnvifDevice(videoPath);
        device.setProfileList(Collections.singletonList(new Profile(videoPath, videoPath)));
        device.addRtspUrl(videoPath, videoPath);
        // videoView must already have been assigned by initViews2 at this point, otherwise the
        // helper is built with null.
        controller = new VideoPlayerHelper(this, videoView, device);
    }

    @Override
    protected void initViews2() {
        videoView = (IjkVideoView) findViewById(R.id.videoView);
        startButton = findViewById(R.id.view_start);
        pauseButton = findViewById(R.id.view_pause);
        pauseButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_start:

                controller.startPlayer();
                break;

            case R.id.view_pause:

                // The pause button calls stopPlayback on the helper rather than a pause method, so
                // playback stops instead of pausing.
                controller.stopPlayback();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtsp_test);

        // onPrepare runs after setContentView, so the layout exists before the intent is read and
        // the controller is built.
        onPrepare();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Teardown runs in this order: stop playback, release the player, stop background play,
        // then end the native player's profiling.
        videoView.stopPlayback();
        videoView.release(true);
        videoView.stopBackgroundPlay();
        IjkMediaPlayer.native_profileEnd();
    }
}
