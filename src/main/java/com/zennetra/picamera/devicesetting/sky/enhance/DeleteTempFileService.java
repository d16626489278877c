/*
 * Deletes cached files under the app's external cache directory on a background worker. Each
 * static start method sends an intent aimed at this class. IntentService runs onHandleIntent for
 * each intent on a worker thread, one at a time, and the action picks the job: emptying the video
 * folder, trimming the watchlog folder to its 20 newest files, or, with no action, removing files
 * named with the temp_ prefix from the record folder.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class DeleteTempFileService extends IntentService {

    private static final String TAG = "deleteTempFileService";

    /**
     * Only record-folder entries whose names start with this prefix are deleted.
     */
    public static final String TEMP_FILE_PREFIX = "temp_";

    public static final String ACTION_CLEAR_LOG_FILE = "com.xpt.ACTION.CLEAR_LOG_FILE";

    public static final String ACTION_CLEAR_VIDEO = "com.xpt.ACTION.CLEAR_VIDEO";

    public DeleteTempFileService(String name) {
        super(name);
    }

    public DeleteTempFileService() {
        super(TAG);
    }

    /**
     * A path that is missing or is not a directory ends the job with an info log.
     */
    private void clearLogFile () {
        AppLog.error(TAG, "clearLogFile start");
        File logFileDir = new File(App.getInstance().getExternalCacheDir(), "watchlog");
        if (!logFileDir.isDirectory() || ! logFileDir.exists()) {
            AppLog.info(TAG, "invalid Directory:" + logFileDir.getAbsolutePath());
            return;
        }
        File[] logFileList = logFileDir.listFiles();
        // keep the 20 most recently modified log files, delete the older ones
        if (logFileList != null && logFileList.length > 20) {
            // Sorts by last-modified time, oldest first. Comparing the sign avoids truncating the
            // long difference to an int.
            Arrays.sort(logFileList, new Comparator<File>() {
                public int compare(File file1, File file2) {
                    long diff = file1.lastModified()-file2.lastModified();
                    if(diff > 0) {
                        return 1;
                    }
                    else if(diff == 0) {
                        return 0;
                    }
                    else {
                        return -1;
                    }
                }
                public boolean equals(Object obj){
                    return true;
                }
            });
            // With 25 files the loop deletes indices 0 to 4, the five oldest, and leaves 20. A
            // failed delete is only logged.
            for (int index = 0; index < logFileList.length - 20; index++) {
                File subFile = logFileList[index];
                boolean result = subFile.delete();
                AppLog.error(TAG, "delete file:" + subFile.getName() + ", result:" + result);
            }
        }
    }

    public static void startClearLogFile(Context context) {
        AppLog.error(TAG, "start clear log file Service");
        Intent clearLogFileIntent = new Intent(context, DeleteTempFileService.class);
        clearLogFileIntent.setAction(ACTION_CLEAR_LOG_FILE);
        clearLogFileIntent.setPackage(context.getPackageName());
        context.startService(clearLogFileIntent);
    }

    public static void startClearVideo(Context context) {
        AppLog.error(TAG, "start clear video Service");
        Intent clearLogFileIntent = new Intent(context, DeleteTempFileService.class);
        clearLogFileIntent.setAction(ACTION_CLEAR_VIDEO);
        clearLogFileIntent.setPackage(context.getPackageName());
        context.startService(clearLogFileIntent);
    }

    /**
     * The deletion loop needs a non-null, non-empty listing, and listFiles returns null when the
     * path cannot be listed.
     */
    private void clearTempFiles() {
        AppLog.error(TAG, "clearTempFile start");
        File recordDir = new File(App.getInstance().getExternalCacheDir(), "record");
        if (!recordDir.isDirectory() || ! recordDir.exists()) {
            AppLog.info(TAG, "invalid Directory:" + recordDir.getAbsolutePath());
            return;
        }
        File[] tempFiles = recordDir.listFiles();
        if (tempFiles == null) {
            return;
        }
        if (tempFiles.length <= 0) {
            return;
        }
        for (File tempFile : tempFiles) {
            if (tempFile == null) {
                continue;
            }
            if (tempFile.getName().startsWith(TEMP_FILE_PREFIX)) {
                boolean result = tempFile.delete();
                AppLog.error(TAG, "delete file:" + tempFile.getName() + ", result:" + result);
            }
        }
    }

    /**
     * No action is set, so onHandleIntent falls through to clearTempFiles.
     */
    public static void startClearAll(Context context){
        AppLog.error(TAG, "start clear Service");
        Intent deleteAllIntent = new Intent(context, DeleteTempFileService.class);
        deleteAllIntent.setPackage(context.getPackageName());
        context.startService(deleteAllIntent);
    }

    /**
     * Every entry in the video folder is deleted whatever its name, and File.delete removes a
     * subdirectory only when it is empty.
     */
    private void clearVideo(){
        AppLog.error(TAG, "clearVideo start");
        File recordDir = new File(App.getInstance().getExternalCacheDir(), "video");
        if (!recordDir.isDirectory() || ! recordDir.exists()) {
            AppLog.info(TAG, "invalid Directory:" + recordDir.getAbsolutePath());
            return;
        }
        File[] videos = recordDir.listFiles();
        if (videos == null) {
            return;
        }
        if (videos.length <= 0) {
            return;
        }
        for (File video : videos) {
            boolean result = video.delete();
            AppLog.error(TAG, "delete file:" + video.getName() + ", result:" + result);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.error(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.error(TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        AppLog.error(TAG, "onStartCommand");
        // The superclass queues the intent for onHandleIntent and returns the service's restart
        // mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // TextUtils.equals also accepts a null action, and a null action leads to clearTempFiles.
        if (TextUtils.equals(intent.getAction(), ACTION_CLEAR_VIDEO)) {
            clearVideo();
        } else if (TextUtils.equals(intent.getAction(), ACTION_CLEAR_LOG_FILE)) {
            clearLogFile();
        } else {
            clearTempFiles();
        }

    }
}
