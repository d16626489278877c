/*
 * Copies the app's whole private data directory, the parent of its files directory, into a new
 * timestamped folder under the external cache directory. Copy errors are printed and swallowed, so
 * backup() returns normally whether or not the copy succeeded.
 */
package com.zennetra.picamera.data.upgrade;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.sky.clientcommon.AppLog;

import org.apache.commons.io.FileUtils;

public class DatabaseBackup {

    private static final String TAG = "DatabaseBackup";
    private Context context = null;

    public DatabaseBackup(Context context) {
        this.context = context;
    }

    public void backup() {
        // The pattern gives date, underscore, then time to the second, so two backups in the same
        // second get the same folder name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
        String backupName = "picamera_db" + timeStamp;
        File currentFile = this.context.getFilesDir().getParentFile();
        File backupDir = new File(this.context.getExternalCacheDir(), backupName);
        if (backupDir.exists()) {
            backupDir.deleteOnExit();
        }

        backupDir.mkdirs();

        try {
            FileUtils.copyDirectory(currentFile, backupDir);
            AppLog.debug(TAG, "backup data from " + currentFile.getAbsolutePath() + " to " + backupDir.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
