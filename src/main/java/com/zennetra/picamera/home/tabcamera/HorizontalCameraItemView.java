/*
 * Builds one camera tile for a horizontal device list, made of a name, an online or offline icon
 * and a clickable cover image. The static helpers size tiles from the list length and use larger
 * dimensions when there are two or fewer items. setData stores the camera, sets the name and icon,
 * and loads the cover. A tap on the cover opens the NVR screen or the single-camera screen,
 * depending on the stored camera.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.nvr.NVRActivity;
import com.zennetra.picamera.utils.DisplayUtils;

public class HorizontalCameraItemView extends ConstraintLayout implements View.OnClickListener {
    public HorizontalCameraItemView(Context context, int width, int height) {
        super(context);
        setLayoutParams(new Constraints.LayoutParams(
                Constraints.LayoutParams.WRAP_CONTENT, Constraints.LayoutParams.WRAP_CONTENT));
        initViews(context, width, height);
    }

    /**
     * Two or fewer items get the larger width, and three or more get the smaller one.
     */
    public static int getItemWidth(int listSize) {
        return (listSize <= 2)
                ? App.getInstance().getResources().getDimensionPixelSize(R.dimen.lazydimen_273)
                : App.getInstance().getResources().getDimensionPixelSize(R.dimen.lazydimen_180);
    }

    public static int getItemHeight(int listSize) {
        return (listSize <= 2)
                ? App.getInstance().getResources().getDimensionPixelSize(R.dimen.lazydimen_495)
                : App.getInstance().getResources().getDimensionPixelSize(R.dimen.lazydimen_320);
    }

    public static int getItemSpacing(int listSize) {
        int itemWidth = getItemHeight(listSize);

        // At most three columns are counted, so a list of five items gets the same spacing as a
        // list of three.
        int xCount = listSize > 3 ?3 :listSize;
        if(xCount > 1) {
            // Spreads the leftover width evenly between columns. The leftover is the screen width
            // minus the left padding counted twice, minus xCount items of the size from
            // getItemHeight, and it is split across xCount - 1 gaps. For example, with a 1080
            // screen, padding 40, size 320 and 3 items: (1080 - 80 - 960) / 2 = 20. A negative
            // remainder gives negative spacing.
            float xSpacing = (float) (DisplayUtils.getScreenWidth() - (App.getInstance().getResources().getDimensionPixelSize(R.dimen.camera_item_view_title_layout_pdleft) * 2) - (itemWidth * xCount)) / (xCount -1);
            return (int) xSpacing;
        }else {
            // With zero or one item there is no gap to divide, so a fixed dimension is returned.
            return App.getInstance().getResources().getDimensionPixelSize(R.dimen.lazydimen_29);
        }
    }

    private static final String TAG = HorizontalCameraItemView.class.getSimpleName();
    public static final String DEFAULT_COVER_URI = "file:///android_asset/cover/home_indow_photos02.jpg";
    private TextView nameText = null;
    private ImageView stateIcon = null;
    private ImageView coverImage = null;
    private CameraInfo cameraInfo = null;
    private void initViews(Context context, int width, int height) {
        ViewGroup.inflate(context, R.layout.item_home_group_device, this);
        nameText = findViewById(R.id.view_camera_name);
        stateIcon = findViewById(R.id.view_camera_state_icon);
        coverImage = findViewById(R.id.view_camera_cover_image);
        coverImage.setOnClickListener(this);
        // A width of 0 keeps the cover size from the layout file. The height is applied only
        // together with a non-zero width.
        if(width != 0) {
            LayoutParams params = new LayoutParams(width, height);
            coverImage.setLayoutParams(params);
        }
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    @Override
    public void onClick(View v) {
        // Uses the camera stored by the last setData call.
        if(cameraInfo.isNvrOrGateway()) {
            NVRActivity.launch(getContext(), cameraInfo);
        } else {
            CameraActivity.launch(getContext(), cameraInfo);
        }
    }

    public void setData(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        nameText.setText(cameraInfo.getDisplayName());
        // The state icon depends only on the online flag.
        if(cameraInfo.isOnline()) {
            stateIcon.setImageResource(R.drawable.index_icon_online);
        } else {
            stateIcon.setImageResource(R.drawable.index_icon_offline);
        }
        updateCover();
    }

    public void updateCover() {
        AppLog.debug(TAG, "updateCover " + cameraInfo.getAliDevice().getName() + " porterUri: "+ cameraInfo.getUri());
        AppLog.debug(TAG, "updateCover " + cameraInfo.getAliDevice().getName() + " posterBitmap: " + cameraInfo.getBitmap());
        if (cameraInfo == null) {
            return;
        }
        Uri porterUri = null;
        Bitmap posterBitmap = null;
        synchronized (cameraInfo) {
            porterUri = cameraInfo.getUri();
            posterBitmap = cameraInfo.getBitmap();
        }
        RequestManager manager = Glide.with(this);
        RequestBuilder<?> requestBuilder = null;
        // A bitmap the camera already holds takes priority. Otherwise the camera's URI is used, or
        // the bundled default cover when there is no URI.
        if (posterBitmap != null) {
            requestBuilder = manager.load(posterBitmap);
        } else {
            String defaultUri = DEFAULT_COVER_URI;
            if (porterUri == null) {
                porterUri = Uri.parse(defaultUri);
            }
            requestBuilder = manager.load(porterUri);
        }
        // Loading into coverImage replaces any earlier Glide request on that image, so a slow old
        // load cannot overwrite the new cover.
        requestBuilder.into(coverImage);
    }
}
