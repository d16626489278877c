/*
 * Configures Glide so network image loads go through an OkHttp client with longer timeouts, and
 * records whether Glide is on the classpath.
 */
package com.zennetra.picamera.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@GlideModule
public class CameraAppGlideModule extends AppGlideModule {
    public static boolean hasGlide;
    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from also scanning the manifest for modules, so
        // configuration comes from annotated modules like this one.
        return false;
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Allows 60 seconds to connect and 30 seconds for each read and write.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // replace swaps out Glide's default GlideUrl to InputStream loader, so URL image fetches
        // use this client.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }

    // detect whether Glide is available on the classpath
    static {
        try {
            // Runs once when the class is initialized; a ClassNotFoundException leaves hasGlide
            // false.
            Class.forName("com.bumptech.glide.Glide");
            hasGlide = true;
        } catch (ClassNotFoundException e) {
            hasGlide = false;
        }
    }
}
