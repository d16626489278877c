/*
 * Warms Glide's cache for push images. One eagerly created instance holds a rounded-corner
 * transform sized from a dimension resource. Each preload fetches the URL with the application
 * context, keeps the fetched source data on disk, and reports the outcome to the caller's
 * listener.
 */
package com.zennetra.picamera.push;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

public class ImagePreloadManager {
    private static final String TAG = "ImagePreloadManager";

    /**
     * Created when the class loads, which also runs the transform initializer below, so
     * App.getInstance() must already return a usable application by then.
     */
    private static ImagePreloadManager INSTANCE = new ImagePreloadManager();

    public static ImagePreloadManager getInstance() {
        return INSTANCE;
    }

    private RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(App.getInstance().getResources().getDimensionPixelOffset(R.dimen.lazydimen_20)));


    public void preload(String url, RequestListener<Drawable> requestListener) {
        //加载圆角图片
        Glide.with(App.getInstance()).load(url).diskCacheStrategy(DiskCacheStrategy.DATA).apply(requestOptions).addListener(requestListener).preload();
    }
}
