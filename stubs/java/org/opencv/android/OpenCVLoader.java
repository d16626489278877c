// Stand-in for the modified OpenCV build's loader. Nothing native is needed here: initAsync(...)
// marks the library loaded and reports success (status 0) to the callback on the main thread, as
// the asynchronous loader does; initDebug() tells whether it is loaded.
package org.opencv.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OpenCVLoader {
    private static volatile boolean loaded;

    public static boolean initDebug() {
        return loaded;
    }

    public static boolean initAsync(String version, Context context, final BaseLoaderCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                callback.onManagerConnected(0);
            }
        });
        return true;
    }
}
