/*
 * Single video tile that inflates item_video_view and pairs a TXCloudVideoView surface with a name
 * label and a loading image. The image's frame animation starts as soon as the tile is built.
 * stopLoading hides that image, and takeVideoView does so before handing out the surface, while
 * getVideoView returns the surface without touching the indicator. The label text also serves as
 * the tile's identity for RemotesGridView, which compares it with user ids.
 */
package com.zennetra.picamera.tvtelephonecall.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class SkyRemoteVideoView extends RelativeLayout implements View.OnClickListener  {
    private Context context;
    private TXCloudVideoView videoView;
    private TextView userNameView;
    private ImageView loadingImage;

    public SkyRemoteVideoView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SkyRemoteVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SkyRemoteVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_video_view, null);
        addView(view);
        userNameView = view.findViewById(R.id.user_name);
        videoView = view.findViewById(R.id.videoView);
        loadingImage = view.findViewById(R.id.loading_img);
        if (loadingImage != null) {
            loadingImage.clearAnimation();
        }
        // Casts the loading image's background to AnimationDrawable, so the layout must give it
        // one or this throws ClassCastException; start() then begins the frame animation.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    /**
     * Clears any view animation and sets the image to GONE, which also frees its layout space; it
     * does not call stop() on the background AnimationDrawable.
     */
    public void stopLoading() {
        if (loadingImage != null) {
            loadingImage.clearAnimation();
        }
        loadingImage.setVisibility(GONE);
    }

    public TXCloudVideoView takeVideoView() {
        stopLoading();
        return videoView;
    }

    /**
     * Reads back the label, which RemotesGridView may have filled with either a display name or a
     * receiver id.
     */
    public String getTextUserName() {
        return userNameView.getText().toString();
    }

    public void setTextUserName(String name) {
        userNameView.setText(name);
    }

    public TXCloudVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loadingImage != null) {
            loadingImage.clearAnimation();
        }
    }
}
