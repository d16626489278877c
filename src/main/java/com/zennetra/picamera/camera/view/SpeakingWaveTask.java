/*
 * Builds a frame animation off the UI thread from the PNG assets under speaking_wave/xxhdpi and
 * installs it on the ImageView given to the constructor. doInBackground decodes the frames in name
 * order, redraws each scaled to the view's size (or to a screen-derived size if the view has no
 * size yet), and adds it at 50 ms. onPostExecute, on the UI thread, sets the animation unless the
 * view already holds one, then starts the view's animation if the view is visible.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.sky.clientcommon.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

class SpeakingWaveTask extends AsyncTask<ImageView, Integer, AnimationDrawable> {

    private static final String TAG = "SpeakingOnTalkingWaveAnimationDrawableTask";
    private ImageView imageView = null;

    public SpeakingWaveTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected AnimationDrawable doInBackground(ImageView... imageViews) {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        Context context = imageView.getContext();
        AssetManager assetManager = context.getAssets();
        try {
            final String waveDirectoryPath = "speaking_wave/xxhdpi";
            String[] fileNames = assetManager.list(waveDirectoryPath);
            if (null == fileNames) {
                AppLog.error(TAG, "initBitmaps failed. open waveDirectoryPath: " + waveDirectoryPath);
                return null;
            }

            InputStream inputStream;
            Bitmap tmpBitmap;
            int width = imageView.getWidth();
            int height = imageView.getHeight();

            //绘制波动图像帧
            if (width == 0 || height == 0) {
                final DisplayMetrics dm = imageView.getResources().getDisplayMetrics();
                // Sized from the screen's shorter side: 1080 px gives 598×121, and 720 px gives
                // 398×80 after integer division.
                width = 598 * Math.min(dm.widthPixels, dm.heightPixels) / 1080;
                height = 121 * Math.min(dm.widthPixels, dm.heightPixels) / 1080;
            }

            Paint paint = new Paint();
            Matrix matrix = new Matrix();

            // Plain string order, so "10.png" sorts before "2.png".
            Arrays.sort(fileNames);   // 顺序
            for (String fileName : fileNames) {
                AppLog.debug(TAG, "fileName: " + fileName);
                if (fileName.endsWith(".png")) {
                    inputStream = assetManager.open(waveDirectoryPath + "/" + fileName);
                    tmpBitmap = BitmapFactory.decodeStream(inputStream);

                    // 创建缩放后的位图
                    Bitmap itemBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    matrix.reset();
                    // Stretches each frame to exactly width×height; e.g. a 299×60 source going to
                    // 598×121 uses factors 2.0 and about 2.017.
                    matrix.setScale((float) width / tmpBitmap.getWidth(), (float) height / tmpBitmap.getHeight());
                    Canvas canvas = new Canvas(itemBitmap);         //根据bitmap对象构建
                    canvas.drawBitmap(tmpBitmap, matrix, paint);

                    BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(), itemBitmap);
                    animationDrawable.addFrame(drawable, 50);

                    tmpBitmap.recycle();
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return animationDrawable;
    }

    @Override
    protected void onPostExecute(AnimationDrawable animationDrawable) {
        if (null == animationDrawable) {
            AppLog.info(TAG, "onPostExecute create animationDrawable failed.");
            return;
        }
        // If the view already shows an AnimationDrawable, the new one is dropped and the existing
        // one is started below.
        if (!(imageView.getDrawable() instanceof AnimationDrawable)) {
            imageView.setImageDrawable(animationDrawable);
        }
        if (imageView.getDrawable() != null && View.VISIBLE == imageView.getVisibility()) {
            ((AnimationDrawable)imageView.getDrawable()).start();
        }
    }
}
