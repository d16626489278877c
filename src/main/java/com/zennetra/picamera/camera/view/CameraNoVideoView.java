/*
 * Shows a still picture in place of video, chosen in a fixed order: the player helper's last
 * snapshot, then the current camera's bitmap, then its uri, then an image bundled in the app's
 * assets. The two setBackground overloads do the same for two player helper types and act only
 * once the helper reports its player as created; otherwise they log and keep the current picture.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.cloudvideo.CloudVideoPlayerHelper;
import com.zennetra.picamera.pvr.AliPvrPlayerHelper;

/**
 * 摄像机无视频播放界面
 */
public class CameraNoVideoView extends ConstraintLayout {
    private static final String TAG = CameraNoVideoView.class.getSimpleName();
    private ImageView pictureView = null;

    public CameraNoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //初始化图像显示
        ViewGroup.inflate(context, R.layout.view_camera_no_video, this);

        pictureView = findViewById(R.id.view_picture);
    }

    private void loadCover(CameraInfo cameraInfo) {
        Uri uri;
        Bitmap bitmap;
        // cameraInfo must not be null, since synchronizing on null throws NullPointerException;
        // the lock keeps uri and bitmap from the same update.
        synchronized (cameraInfo) {
            uri = cameraInfo.getUri();
            bitmap = cameraInfo.getBitmap();
        }
        if (bitmap != null) {
            Glide.with(getContext()).load(bitmap).into(pictureView);
        } else if (uri != null) {
            Glide.with(pictureView).asBitmap().load(uri).into(pictureView);
        } else {
            // With no bitmap or uri, a fixed image from the app's assets fills the picture.
            Glide.with(getContext()).load(Uri.parse("file:///android_asset/cover/home_indow_photos02.jpg")).into(pictureView);
        }
    }

    public void setBackground(CloudVideoPlayerHelper h) {
        if (!h.isPlayerCreated()) {
            Log.w(TAG, "setVisible, isValid: false");
            return;
        }
        // A snapshot from the running player is preferred over any stored cover.
        Bitmap lastSnapshot = h.getLastSnapshot();
        if (lastSnapshot != null) {
            Glide.with(getContext()).load(lastSnapshot).into(pictureView);
        } else {
            CameraInfo cameraInfo = h.getCurrentVideo();
            loadCover(cameraInfo);
        }
    }

    public void setBackground(AliPvrPlayerHelper h) {
        if (!h.isPlayerCreated()) {
            Log.w(TAG, "setVisible, isValid: false");
            return;
        }
        Bitmap lastSnapshot = h.getLastSnapshot();
        if (lastSnapshot != null) {
            Glide.with(getContext()).load(lastSnapshot).into(pictureView);
        } else {
            CameraInfo cameraInfo = h.getCurrentVideo();
            loadCover(cameraInfo);
        }
    }
}
