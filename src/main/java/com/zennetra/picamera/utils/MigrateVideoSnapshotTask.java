/*
 * Moves older video recordings and snapshots into the app's current video and picture folders, as
 * a Runnable whose run checks the write-storage permission and then migrates videos before
 * snapshots. Videos come from a record_videos folder under the public Downloads directory and go
 * to CommonUtils.getVideoSaveDir. Snapshots come from the SnapPicture folder and go to
 * CommonUtils.getPictureDir. Both migrations share migrateFiles, which copies each file the
 * destination lacks, deletes the source after a successful copy, and removes the source folder
 * once it is empty. A missing source or destination folder ends that migration without any
 * message.
 */
package com.zennetra.picamera.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

// 将旧目录中的录像和截图文件迁移到新目录
public class MigrateVideoSnapshotTask implements Runnable {
    private final Context context;
    private static final String TAG = "MigrateOldVideoSnapshotTask";

    public MigrateVideoSnapshotTask(Context context) {
        this.context = context;
    }

    /**
     * The snapshot source is a "SnapPicture" folder beside the external cache dir, inside that
     * cache dir's parent; null while the shared storage is unavailable (no external cache dir).
     */
    private static File getSnapPictureDir(Context context) {
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir == null) {
            return null;
        }
        File filterDir = externalCacheDir.getParentFile();
        return new File(filterDir, "SnapPicture");
    }

    private static File getRecordVideosDir() {
        String state = Environment.getExternalStorageState();
        boolean state_mounted = TextUtils.equals(Environment.MEDIA_MOUNTED, state);
        // Without mounted shared storage there is no Downloads folder to read, so null tells the
        // caller to skip video migration.
        if (!state_mounted) {
            return null;
        }
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (downloadsDir == null) {
            return null;
        }
        if (!downloadsDir.exists()) {
            return null;
        }
        File recordVideosDir = new File(downloadsDir, "record_videos");
        try {
            // Creates record_videos when it is absent; a failure is only printed and the path is
            // still returned, and migrateRecordVideos then stops on its exists check.
            FileUtils.forceMkdir(recordVideosDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return recordVideosDir;
    }

    private void migrateSnapPictures() {
        File snapPictureDir = getSnapPictureDir(context);
        if (snapPictureDir == null || !snapPictureDir.exists()) {
            return;
        }
        File pictureDir = CommonUtils.getPictureDir(context);
        // The destination is never created here; if it does not yet exist, the snapshots stay
        // where they are.
        if (!pictureDir.exists()) {
            return;
        }
        migrateFiles(snapPictureDir, pictureDir);
    }

    private void migrateRecordVideos() {
        File recordVideoDir = getRecordVideosDir();
        if (recordVideoDir == null || !recordVideoDir.exists()) {
            return;
        }
        File videoSaveDir = CommonUtils.getVideoSaveDir(context);
        if (!videoSaveDir.exists()) {
            return;
        }
        migrateFiles(recordVideoDir, videoSaveDir);
    }

    private void migrateFiles(File src, File dest) {
        File[] files = src.listFiles();
        if (files == null) {
            return;
        }
        // Copy failures are counted across the whole folder: the first three failures are skipped
        // over, and the fourth logs and abandons the migration, leaving the source folder in
        // place.
        int fileCopyFailedCount = 0;
        for (File file : files) {
            File copyDestFile = new File(dest, file.getName());
            // A same-named file already at the destination is never overwritten; the source file
            // stays, which also keeps the source folder from being deleted.
            if (copyDestFile.exists()) {
                continue;
            }
            // The destination was just found absent, so its length reads 0: a non-empty source is
            // copied, while a zero-length source skips the copy and is deleted below.
            long copyFileLength = copyDestFile.length();
            long fileLength = file.length();
            if (copyFileLength != fileLength) {
                try {
                    FileUtils.copyFile(file, copyDestFile);
                    // The source is deleted only after copyFile has returned without an exception.
                    file.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    fileCopyFailedCount++;
                    if (fileCopyFailedCount > 3) {
                        Log.e(TAG, "migrate file src: " + src.getAbsolutePath()
                                + ", dest: " + dest.getAbsolutePath() + ", failed more than 3 times.");
                        return;
                    }
                }
                continue;
            }
            file.delete();
        }
        // Lists again because skipped or failed files may remain, and File.delete removes only an
        // empty directory.
        File[] remainedFiles = src.listFiles();
        if (remainedFiles == null || remainedFiles.length == 0) {
            src.delete();
        }
    }

    @Override
    public void run() {
        // Without WRITE_EXTERNAL_STORAGE granted, neither folder is migrated.
        boolean permission_granted = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!permission_granted) {
            return;
        }
        migrateRecordVideos();
        migrateSnapPictures();
    }
}
