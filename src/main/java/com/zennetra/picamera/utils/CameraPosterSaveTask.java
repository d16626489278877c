package com.zennetra.picamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.DeviceRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.io.IOUtils;

public class CameraPosterSaveTask implements Runnable {
    private static final String TAG = CameraPosterSaveTask.class.getSimpleName();
    public static final String CAMERA_POSTER_DIR = "camera_poster_dir";
    private Context context = null;
    private CameraInfo cameraInfo = null;
    private Bitmap bitmap = null;

    public CameraPosterSaveTask(Context context, CameraInfo cameraInfo, Bitmap bitmap) {
        this.context = context;
        this.cameraInfo = cameraInfo;
        this.bitmap = bitmap;
    }

    // 黑色像素少于一半时认为图片有效
    private boolean isBitmapValid() {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int size = w * h;
        int[] pixelColors = new int[size];
        bitmap.getPixels(pixelColors, 0, w, 0, 0, w, h);
        // Only pixels exactly equal to opaque Color.BLACK are counted. Example: 100x100 gives
        // 10000 pixels and a threshold of 5000, so 4999 black pixels pass and 5000 fail.
        int threshold = size * 50 / 100;
        int blackCount = 0;
        for (int i = 0; i < pixelColors.length; i++) {
            if (Color.BLACK == pixelColors[i]) {
                blackCount++;
            }
        }
        return blackCount < threshold;
    }

    private File getPosterDir() {
        File posterDir = new File(context.getFilesDir(), CAMERA_POSTER_DIR);
        if (!posterDir.exists()) {
            posterDir.mkdirs();
        }
        return posterDir;
    }

    private String buildFileName(CameraInfo cameraInfo) {
        // The name is the device id plus MMddHHmmss, so two saves for the same device within one
        // second produce the same name.
        long date = Calendar.getInstance().getTime().getTime();
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
        String suffix = format.format(date);
        return cameraInfo.getAliDeviceId() + "_" + suffix + ".png";
    }

    private File findOldFile(File newFile) {
        DeviceRecord record = cameraInfo.getCoverConfig();
        if (null == record) {
            return null;
        }
        String oldFileString = record.getDeviceModel();
        if (TextUtils.isEmpty(oldFileString)) {
            return null;
        }
        Uri uri = Uri.parse(oldFileString);
        if (!TextUtils.equals(uri.getScheme(), "file")) {
            return null;
        }
        // Returns null when the old path equals the new one, so the newly written file is never
        // deleted as the old one.
        if (TextUtils.equals(uri.getPath(), newFile.getAbsolutePath())) {
            return null;
        }
        File oldFile = new File(uri.getPath());
        if (!oldFile.exists()) {
            return null;
        }
        return oldFile;
    }

    /**
     * Returns false only when creating or opening the file throws IOException. The stream is
     * closed in every case.
     */
    private boolean saveBitmap(File file, Bitmap bitmap) {
        FileOutputStream fos = null;

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Passing false truncates any existing content instead of appending to it.
            fos = new FileOutputStream(file, false);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fos);
        }
        return false;
    }

    @Override
    public void run() {
        boolean checkBitmapColor = isBitmapValid();
        // A mostly black frame is dropped. The bitmap reference is released and no file or record
        // is changed.
        if (!checkBitmapColor) {
            AppLog.warn(TAG, "save camera failed. name: " + cameraInfo.getDisplayName()
                    + ", checkBitmapColor: " + false);
            cameraInfo.setBitmap(null);
            return;
        }
        cameraInfo.setBitmapValid(true);
        File dir = getPosterDir();
        File newFile = new File(dir, buildFileName(cameraInfo));
        // The old file is looked up before writing and deleted only after a successful save, so a
        // failed save keeps the previous poster.
        File oldFile = findOldFile(newFile);
        boolean success = saveBitmap(newFile, bitmap);
        if (success) {
            if (null != oldFile) {
                oldFile.delete();
            }
            Uri uri = Uri.fromFile(newFile);
            cameraInfo.getCoverConfig().setDeviceModel(uri.toString());
            cameraInfo.getCoverConfig().save();
            // The uri and bitmap are changed together under the cameraInfo lock, so code
            // synchronizing on it sees both changes at once.
            synchronized (cameraInfo) {
                cameraInfo.setUri(uri);
                cameraInfo.setBitmap(null);
            }
            App.getInstance().getDaoSession().getTbDeviceDao().insertOrReplace(cameraInfo.getCoverConfig());
            AppLog.debug(TAG, "save camera success name: " + cameraInfo.getDisplayName() + ", success delete old file: " + (null != oldFile ? oldFile.getAbsolutePath() : "null"));
        } else {
            AppLog.warn(TAG, "save camera failed. name: " + cameraInfo.getDisplayName() + ", failed not need to delete old file");
        }
    }
}
