// Stand-in for the modified OpenCV build's loader (OpenCVLoader; obfuscated names kept). Nothing
// native is needed here: a(...) marks the library loaded and reports success (status 0) to the
// callback on the main thread, as the asynchronous loader does; b() tells whether it is loaded.
package org.opencv.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class m_2 {
    private static volatile boolean loaded;

    public static boolean b() {
        return loaded;
    }

    public static boolean a(String version, Context context, final b_2 callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                callback.b(0);
            }
        });
        return true;
    }
}
