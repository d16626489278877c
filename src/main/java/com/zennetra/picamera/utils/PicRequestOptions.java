/*
 * Narrows Glide's RequestOptions so that every chained call returns PicRequestOptions. Static
 * with* factories create a fresh instance carrying one setting, while cached* factories build one
 * shared instance on first use and return it afterwards. The shared instances are finished with
 * autoClone, so Glide applies any later change to a copy and the shared object keeps its single
 * setting. Each overridden instance method only calls the Glide implementation and casts the
 * result. The cast holds because Glide returns either the same object or a clone of it, and a
 * clone keeps the runtime class.
 */
package com.zennetra.picamera.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class PicRequestOptions extends RequestOptions implements Cloneable {
    /**
     * Each of these six shared instances stays null until its cached* factory runs for the first
     * time, and the same object is returned after that.
     */
    private static PicRequestOptions centerCropOptions;
    private static PicRequestOptions centerInsideOptions;
    private static PicRequestOptions fitCenterOptions;
    private static PicRequestOptions circleCropOptions;
    private static PicRequestOptions dontAnimateOptions;
    private static PicRequestOptions dontTransformOptions;

    @CheckResult
    @NonNull
    public static PicRequestOptions withErrorDrawable(@Nullable Drawable errorDrawable) {
        // Builds a new instance on each call. A null drawable is accepted, as the annotation
        // allows.
        return new PicRequestOptions().error(errorDrawable);
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions cachedFitCenter() {
        if (fitCenterOptions == null) {
            // autoClone locks the result and marks it for cloning. For example,
            // cachedFitCenter().override(100) returns a new copy with fit-center plus the
            // override, while the shared instance keeps only fit-center.
            fitCenterOptions = new PicRequestOptions().fitCenter().autoClone();
        }
        return fitCenterOptions;
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions withDecodeFormat(@NonNull DecodeFormat format) {
        return new PicRequestOptions().format(format);
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions withFrameTime(@IntRange(from = 0) long frameTimeMicros) {
        // The time is in microseconds and picks the frame Glide decodes from a video source.
        return new PicRequestOptions().frame(frameTimeMicros);
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions cachedDontAnimate() {
        if (dontAnimateOptions == null) {
            dontAnimateOptions = new PicRequestOptions().dontAnimate().autoClone();
        }

        return dontAnimateOptions;
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions cachedDontTransform() {
        if (dontTransformOptions == null) {
            // dontTransform clears any transformations, so this shared instance displays images
            // without scaling transforms.
            dontTransformOptions = new PicRequestOptions().dontTransform().autoClone();
        }

        return dontTransformOptions;
    }

    @CheckResult
    @NonNull
    public static <T> PicRequestOptions withOption(@NonNull Option<T> option,
                                               @NonNull T value) {
        // The value type must match the option's type parameter; the generic signature enforces
        // this at compile time.
        return new PicRequestOptions().set(option, value);
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions withOverrideSize(@IntRange(from = 0) int overrideSize) {
        // A single size sets width and height alike. For example, 200 requests a 200 by 200
        // target.
        return new PicRequestOptions().override(overrideSize);
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions withOverrideDimensions(@IntRange(from = 0) int width,
                                                              @IntRange(from = 0) int height) {
        return new PicRequestOptions().override(width, height);
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions withPlaceholderRes(@DrawableRes int drawableRes) {
        return new PicRequestOptions().placeholder(drawableRes);
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions withPlaceholderDrawable(@Nullable Drawable drawable) {
        return new PicRequestOptions().placeholder(drawable);
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions withTransform(@NonNull Transformation<Bitmap> transformation) {
        // Replaces the transformations with this one. An instance with an existing transform would
        // lose it.
        return new PicRequestOptions().transform(transformation);
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions withPriority(@NonNull Priority priority) {
        return new PicRequestOptions().priority(priority);
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions cachedCenterCrop() {
        if (centerCropOptions == null) {
            // Like the other cached factories, this finishes with autoClone, so callers that chain
            // further calls get a copy rather than altering the shared instance.
            centerCropOptions = new PicRequestOptions().centerCrop().autoClone();
        }
        return centerCropOptions;
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions cachedCenterInside() {
        if (centerInsideOptions == null) {
            centerInsideOptions = new PicRequestOptions().centerInside().autoClone();
        }
        return centerInsideOptions;
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions withSignature(@NonNull Key signature) {
        return new PicRequestOptions().signature(signature);
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions cachedCircleCrop() {
        if (circleCropOptions == null) {
            // circleCrop crops the bitmap into a circle. The shared copy is reused for every
            // caller, which avoids building a new instance per load.
            circleCropOptions = new PicRequestOptions().circleCrop().autoClone();
        }
        return circleCropOptions;
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions withSizeMultiplier(
            @FloatRange(from = 0, to = 1) float sizeMultiplier) {
        // The range 0 to 1 scales the target size. For example, 0.5 halves both dimensions before
        // decoding.
        return new PicRequestOptions().sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions withSkipMemoryCache(boolean skip) {
        return new PicRequestOptions().skipMemoryCache(skip);
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions withDecodeType(@NonNull Class<?> clazz) {
        return new PicRequestOptions().decode(clazz);
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions withTimeout(@IntRange(from = 0) int value) {
        // The value is a timeout for Glide's network loads in milliseconds, and zero or more is
        // required.
        return new PicRequestOptions().timeout(value);
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions withDiskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return new PicRequestOptions().diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions withDownsample(@NonNull DownsampleStrategy strategy) {
        return new PicRequestOptions().downsample(strategy);
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions withEncodeFormat(@NonNull Bitmap.CompressFormat format) {
        return new PicRequestOptions().encodeFormat(format);
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions withEncodeQuality(@IntRange(from = 0, to = 100) int quality) {
        // Quality runs from 0 to 100 and only affects bitmaps Glide encodes into its disk cache
        // with a lossy format.
        return new PicRequestOptions().encodeQuality(quality);
    }

    @CheckResult
    @NonNull
    public static PicRequestOptions withErrorRes(@DrawableRes int resId) {
        return new PicRequestOptions().error(resId);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions fallback(@DrawableRes int resId) {
        // From here on, each override forwards to Glide and only narrows the return type. Adding a
        // setting means following the same pattern so chains stay typed as PicRequestOptions.
        return (PicRequestOptions) super.fallback(resId);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions fallback(@Nullable Drawable drawable) {
        return (PicRequestOptions) super.fallback(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions fitCenter() {
        return (PicRequestOptions) super.fitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions format(@NonNull DecodeFormat format) {
        return (PicRequestOptions) super.format(format);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions frame(@IntRange(from = 0) long frameTimeMicros) {
        return (PicRequestOptions) super.frame(frameTimeMicros);
    }

    @NonNull
    @Override
    public PicRequestOptions lock() {
        // Carries no CheckResult because it marks this same instance as locked. Modifying a locked
        // instance afterwards fails in Glide unless autoClone is set.
        return (PicRequestOptions) super.lock();
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (PicRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions optionalCenterCrop() {
        // Optional variants apply a transformation only where a matching one exists for the
        // resource type and skip it otherwise, while the plain variants fail in that case.
        return (PicRequestOptions) super.optionalCenterCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions optionalCenterInside() {
        return (PicRequestOptions) super.optionalCenterInside();
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions optionalCircleCrop() {
        return (PicRequestOptions) super.optionalCircleCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions optionalFitCenter() {
        return (PicRequestOptions) super.optionalFitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (PicRequestOptions) super.optionalTransform(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> PicRequestOptions optionalTransform(
            @NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (PicRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions override(int size) {
        // Equivalent to override(size, size), so one number fixes a square target.
        return (PicRequestOptions) super.override(size);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions override(int width, int height) {
        return (PicRequestOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions placeholder(@DrawableRes int resourceId) {
        return (PicRequestOptions) super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions placeholder(@Nullable Drawable drawable) {
        return (PicRequestOptions) super.placeholder(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions apply(@NonNull BaseRequestOptions<?> other) {
        // Copies the settings present in other onto this instance. Where both set a value, the one
        // from other wins.
        return (PicRequestOptions) super.apply(other);
    }

    @NonNull
    @Override
    public PicRequestOptions autoClone() {
        // Locks this instance and turns on cloning-on-change. The cached factories rely on this to
        // keep their shared objects unchanged.
        return (PicRequestOptions) super.autoClone();
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions priority(@NonNull Priority priority) {
        return (PicRequestOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions centerCrop() {
        return (PicRequestOptions) super.centerCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> PicRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        // Stores a value for a decoding option. Setting the same option twice keeps the later
        // value.
        return (PicRequestOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions centerInside() {
        return (PicRequestOptions) super.centerInside();
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions signature(@NonNull Key signature) {
        return (PicRequestOptions) super.signature(signature);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions circleCrop() {
        return (PicRequestOptions) super.circleCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float value) {
        return (PicRequestOptions) super.sizeMultiplier(value);
    }

    @CheckResult
    @Override
    public PicRequestOptions clone() {
        // Has no NonNull mark, unlike the rest. The copy Glide returns is unlocked and does not
        // auto-clone, so it can be changed freely even when taken from a cached instance.
        return (PicRequestOptions) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions skipMemoryCache(boolean skip) {
        return (PicRequestOptions) super.skipMemoryCache(skip);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions decode(@NonNull Class<?> clazz) {
        // Sets the resource class to decode into, which also lets the typed transform overloads
        // know which transformations apply.
        return (PicRequestOptions) super.decode(clazz);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions theme(@Nullable Resources.Theme theme) {
        return (PicRequestOptions) super.theme(theme);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions disallowHardwareConfig() {
        // Stops Glide from decoding into hardware bitmaps, which is needed when the pixels must be
        // read or drawn in software.
        return (PicRequestOptions) super.disallowHardwareConfig();
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions timeout(@IntRange(from = 0) int value) {
        return (PicRequestOptions) super.timeout(value);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // Chooses which forms of the resource, original data or transformed result, are written to
        // the disk cache.
        return (PicRequestOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (PicRequestOptions) super.transform(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions dontAnimate() {
        // Turns off Glide's cross-fade and similar transitions; cachedDontAnimate shares one
        // instance of this setting.
        return (PicRequestOptions) super.dontAnimate();
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> PicRequestOptions transform(@NonNull Class<Y> resourceClass,
                                       @NonNull Transformation<Y> transformation) {
        // Registers a transformation for one resource class only, so a bitmap transform does not
        // touch other decoded types.
        return (PicRequestOptions) super.transform(resourceClass, transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions dontTransform() {
        return (PicRequestOptions) super.dontTransform();
    }

    /**
     * Declared final because Java permits SafeVarargs only on final, static or private methods;
     * the same holds for transforms below.
     */
    @SafeVarargs
    @CheckResult
    @NonNull
    @Override
    public final PicRequestOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        return (PicRequestOptions) super.transform(transformations);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (PicRequestOptions) super.downsample(strategy);
    }

    @Deprecated
    @SafeVarargs
    @CheckResult
    @NonNull
    @Override
    public final PicRequestOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        // Kept for callers still using the older name. It delegates to Glide's deprecated method
        // and behaves like transform with several transformations.
        return (PicRequestOptions) super.transforms(transformations);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions useAnimationPool(boolean flag) {
        // Controls whether animated resources use a separate thread pool for their frame decoding.
        return (PicRequestOptions) super.useAnimationPool(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (PicRequestOptions) super.encodeFormat(format);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        // Lets Glide use an unbounded pool for source fetches instead of its fixed-size one.
        return (PicRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return (PicRequestOptions) super.encodeQuality(quality);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions error(@DrawableRes int id) {
        // Shows this resource when loading fails. withErrorRes wraps this call in a fresh
        // instance.
        return (PicRequestOptions) super.error(id);
    }

    @CheckResult
    @NonNull
    @Override
    public PicRequestOptions error(@Nullable Drawable drawable) {
        // Accepts null as well. withErrorDrawable builds on this overload.
        return (PicRequestOptions) super.error(drawable);
    }
}
