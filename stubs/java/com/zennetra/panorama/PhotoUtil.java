// Stand-in for the bitmap helpers of the panorama library, which ship with its native stitcher
// (see MobileNetssd) and are not here: a bitmap scaled by a factor, and a picture file decoded
// with its longest side sampled down to at most 4096 px.
package com.zennetra.panorama;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PhotoUtil {
    /** Longest side a decoded panorama keeps; larger files are sampled down by powers of two. */
    private static final int MAX_SIDE = 4096;

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null || scale <= 0) {
            return null;
        }
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    public static Bitmap getScaleBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
