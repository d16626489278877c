/*
 * Thin static wrappers over Glide's process-wide singleton. They expose the instance and its cache
 * directories, test-only hooks that install or tear down the singleton, and with* factories that
 * return a lifecycle-scoped request manager cast to ImageRequestManager.
 */
package com.zennetra.picamera.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class GlideUtils {
    /**
     * The private constructor keeps the class static-only.
     */
    private GlideUtils() {
    }

    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        return Glide.get(context);
    }

    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    @Nullable
    public static File getNamedPhotoCacheDir(@NonNull Context context,
                                             @NonNull String cacheName) {
        // Same as getPhotoCacheDir, but under a subdirectory name chosen by the caller.
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void initGlide(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Test-only hook that builds the singleton from the given builder; the lint suppression
        // lets this non-test class call Glide's test-visible API.
        Glide.init(context, builder);
    }

    @Deprecated
    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void initGlideDeprecated(Glide glide) {
        Glide.init(glide);
    }

    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void tearDown() {
        // Releases the current singleton, so the next getGlide or with* call builds a new one.
        Glide.tearDown();
    }

    @NonNull
    public static ImageRequestManager withActivity(@NonNull Activity activity) {
        // Each with* cast succeeds only if Glide hands back an ImageRequestManager; any other
        // RequestManager type throws ClassCastException here.
        return (ImageRequestManager) Glide.with(activity);
    }

    //Application Fragment已经被废弃
    @Deprecated
    @NonNull
    public static ImageRequestManager withFragment(@NonNull Fragment fragment) {
        return (ImageRequestManager) Glide.with(fragment);
    }

    @NonNull
    public static ImageRequestManager withContext(@NonNull Context context) {
        return (ImageRequestManager) Glide.with(context);
    }

    @NonNull
    public static ImageRequestManager withView(@NonNull View view) {
        // Glide looks up the fragment or activity that hosts the view to scope the requests to its
        // lifecycle.
        return (ImageRequestManager) Glide.with(view);
    }

    @NonNull
    public static ImageRequestManager withSupportFragment(@NonNull androidx.fragment.app.Fragment fragment) {
        return (ImageRequestManager) Glide.with(fragment);
    }

    @NonNull
    public static ImageRequestManager withFragmentActivity(@NonNull FragmentActivity activity) {
        return (ImageRequestManager) Glide.with(activity);
    }
}
