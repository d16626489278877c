/*
 * Copies each file under the wxqrcode asset folder into a same-named folder under the app's files
 * directory, skips files already there, and logs failures instead of throwing them.
 */
package com.zennetra.picamera.wxqrcode;

import android.content.Context;
import android.content.res.AssetManager;

import com.sky.clientcommon.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The QR decoder's model files: shipped under assets/wxqrcode and copied once into the app's
 * files folder, where the decoder reads them by path.
 */
public class WxModelFiles {

    private static final String TAG = "WxModelFiles";
    private static final String ASSET_DIR = "wxqrcode";

    public static String getModelDir(Context context) {
        return new File(context.getFilesDir(), ASSET_DIR).getAbsolutePath();
    }

    /**
     * Synchronized on the class, so two callers cannot copy the same files at the same time.
     */
    public static synchronized void ensureModelFiles(Context context) {
        AssetManager assets = context.getAssets();
        File dir = new File(getModelDir(context));
        try {
            String[] names = assets.list(ASSET_DIR);
            if (names == null || names.length == 0) {
                return;
            }
            if (!dir.isDirectory() && !dir.mkdirs()) {
                AppLog.error(TAG, "cannot create " + dir);
                return;
            }
            byte[] buffer = new byte[8192];
            for (String name : names) {
                File target = new File(dir, name);
                // An existing target is taken as complete; this method gives a file its final name
                // only through the rename below, after its copy has finished.
                if (target.exists()) {
                    continue;
                }
                // Writing to a .part file first means a copy cut short never leaves a partial file
                // under the real name.
                File part = new File(dir, name + ".part");
                try (InputStream in = assets.open(ASSET_DIR + "/" + name);
                     OutputStream out = new FileOutputStream(part)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                if (!part.renameTo(target)) {
                    AppLog.error(TAG, "cannot rename " + part);
                }
            }
        } catch (IOException e) {
            // One IO error stops the remaining files as well; files already renamed stay in place.
            AppLog.error(TAG, "copy model files failed: " + e.getMessage());
        }
    }
}
