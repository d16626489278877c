/*
 * Dumps the current logcat buffer in time format into cache/log/app.log, then zips the whole log
 * folder into cache/log.zip and returns that zip's path. With "-d", logcat prints what is buffered
 * and exits, so the read loop ends.
 */
package com.zennetra.picamera.uploadlog.capture;

import com.zennetra.picamera.App;
import com.zennetra.picamera.uploadlog.archive.FileZipper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Dumps the app's log buffer into the cache folder and zips it for upload.
 */
public class LogCollector {

    /**
     * @return path of the zip holding the captured log
     */
    public String captureLogs() {
        File dir = new File(App.getInstance().getCacheDir(), "log");
        dir.mkdirs();
        File logFile = new File(dir, "app.log");
        // Opening the stream truncates the dump from any earlier call.
        try (OutputStream out = new FileOutputStream(logFile)) {
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[FileZipper.BUFFER_SIZE];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            // A failed dump is only printed; the zip is still built and its path returned, so it
            // may hold a partial, empty or earlier log.
            e.printStackTrace();
        }
        File zip = new File(App.getInstance().getCacheDir(), "log.zip");
        FileZipper.zipToFile(dir.getAbsolutePath(), zip.getAbsolutePath());
        return zip.getAbsolutePath();
    }
}
