/*
 * Crops margin pixels off every side of the picture and then rounds its corners with Glide's
 * roundedCorners. The disk-cache key, equals and hashCode are all built from radius, margin and
 * corners. This lets Glide's caches tell differently configured instances apart.
 */
package com.zennetra.picamera.transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation rounding the corners of a picture by radius, inset by margin.
 */
public class CornerTransform extends BitmapTransformation {
    public enum Corners {
        ALL
    }

    private final int radius;
    private final int margin;
    private final Corners corners;

    public CornerTransform(int radius, int margin, Corners corners) {
        this.radius = radius;
        this.margin = margin;
        this.corners = corners;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A 100x80 picture with margin 5 becomes the 90x70 region starting at (5, 5). margin must
        // stay below half of each side, or createBitmap gets a non-positive size. outWidth and
        // outHeight are not used.
        Bitmap source = margin > 0 ? Bitmap.createBitmap(toTransform, margin, margin,
                toTransform.getWidth() - 2 * margin, toTransform.getHeight() - 2 * margin) : toTransform;
        return TransformationUtils.roundedCorners(pool, source, radius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(("CornerTransform" + radius + "," + margin + "," + corners).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornerTransform && ((CornerTransform) o).radius == radius
                && ((CornerTransform) o).margin == margin && ((CornerTransform) o).corners == corners;
    }

    @Override
    public int hashCode() {
        // Hashes the same string the cache key uses, so instances that are equal also hash alike.
        return ("CornerTransform" + radius + "," + margin + "," + corners).hashCode();
    }
}
