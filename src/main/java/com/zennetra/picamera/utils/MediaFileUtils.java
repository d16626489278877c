/*
 * Moves media between app files and the shared MediaStore. saveImageToAlbum and saveVideoToAlbum
 * build a row with the matching build*Values method and insert it. They then copy the file bytes
 * into the new entry through copyFileToStream and broadcast a scan request. createImageUri only
 * inserts an image row under Pictures. getFileFromUri works the other way, turning a file or
 * content Uri into a local File and copying content into the external cache directory.
 */
package com.zennetra.picamera.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaFileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Copies the file and closes both streams, including the caller's stream. Returns
     * false when os is null or an IOException occurs.
     */
    private static boolean copyFileToStream(File from, OutputStream os) {
        boolean result = false;
        try (OutputStream out = os; InputStream is = new FileInputStream(from)) {
            // A null stream still opens the source first, so a missing source file ends in the
            // catch, and false is returned either way.
            if (os != null) {
                // At least 8 KB so that an empty or unknown-length stream cannot loop forever on a zero-length buffer
                byte[] buffer = new byte[Math.max(Math.min(is.available(), 1024 * 1024), 8192)];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }
                // These explicit closes run before try-with-resources closes both streams again on
                // exit.
                os.close();
                is.close();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    public static Uri createImageUri(Activity activity, String name, String dicName) {
        //提供外部数据
        ContentValues values = new ContentValues();
        //创建内容解析者对象，提供操作数据源
        ContentResolver resolver = activity.getContentResolver();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
        // A null or empty dicName gives Pictures, and "trips" gives Pictures/trips.
        String dic = (dicName == null || dicName.equals("")) ?  Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_PICTURES + "/" + dicName;
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, dic);
        // The returned Uri points to the new, still empty row, and the caller writes the image
        // through it. insert may return null.
        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        //返回图片插入后所在的Uri路径
        return resolver.insert(external, values);
    }

    /**
     * The taken, modified and added dates all receive the same value. RELATIVE_PATH is put only
     * from Android Q, the level that has this column. DATA, put only before Android Q, and SIZE
     * describe the source file, and SIZE is 0 if that file is missing.
     */
    public static ContentValues buildImageValues(File imageFile, long imageTaken) {
        ContentValues image = new ContentValues();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            image.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        } else {
            image.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
        }
        image.put(MediaStore.Images.Media.TITLE, imageFile.getName());
        image.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        image.put(MediaStore.Images.Media.DATE_TAKEN, imageTaken);
        image.put(MediaStore.Images.Media.DATE_MODIFIED, imageTaken);
        image.put(MediaStore.Images.Media.DATE_ADDED, imageTaken);
        // Orientation 0 records the image as needing no rotation.
        image.put(MediaStore.Images.Media.ORIENTATION, 0);
        image.put(MediaStore.Images.Media.SIZE, imageFile.length());
        return image;
    }

    /**
     * Builds the same columns as buildImageValues but for an MP4 video, without orientation. All
     * three dates share videoDateTaken, and SIZE is 0 if the file is missing.
     */
    public static ContentValues buildVideoValues(File videoFile, long videoDateTaken) {
        ContentValues video = new ContentValues();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            video.put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/Camera");
        } else {
            // from Q on the store names the file itself and refuses a _data value
            video.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        }
        video.put(MediaStore.Video.Media.TITLE, videoFile.getName());
        video.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
        video.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        video.put(MediaStore.Video.Media.DATE_TAKEN,videoDateTaken);
        video.put(MediaStore.Video.Media.DATE_MODIFIED, videoDateTaken);
        video.put(MediaStore.Video.Media.DATE_ADDED, videoDateTaken);
        video.put(MediaStore.Video.Media.SIZE, videoFile.length());
        return video;
    }

    public static boolean saveImageToAlbum(Context context, String imageFilePath){
        Log.d(TAG, "saveImgToAlbum() imageFile = [" + imageFilePath + "]");
        boolean result = false;
        try {
            //提供外部数据
            ContentResolver resolver = context.getContentResolver();
            File imageFile = new File(imageFilePath);
            // Any exception thrown while inserting, opening the entry or broadcasting is caught
            // below and yields false.
            ContentValues values = buildImageValues(imageFile, System.currentTimeMillis());
            Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // If the copy fails, the inserted row stays and the scan broadcast is still sent. Only
            // the return value reports the failure.
            result = copyFileToStream(imageFile, resolver.openOutputStream(insertUri, "w"));
            //发送广播更新相册
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, insertUri));
        } catch (Exception e) {
            AppLog.error(TAG, "saveImgToAlbum:" + e);
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static boolean saveVideoToAlbum(Context context, String videoFilePath) {
        Log.d(TAG, "saveVideoToAlbum() videoFile = [" + videoFilePath + "]");
        boolean result = false;
        try {
            //提供外部数据
            ContentResolver resolver = context.getContentResolver();
            File videoFile = new File(videoFilePath);
            ContentValues values = buildVideoValues(videoFile, System.currentTimeMillis());
            // Mirrors saveImageToAlbum with video values and the video collection, but failures
            // are only printed, not logged through AppLog.
            Uri insertUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            result = copyFileToStream(videoFile, resolver.openOutputStream(insertUri, "w"));
            //发送广播更新相册
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, insertUri));
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }


    /**
     * Returns null for a null Uri or scheme, for schemes other than file and content, and when no
     * row or external cache directory is found. It also returns null when the copy does not
     * finish. A file Uri is wrapped without checking that the file exists.
     */
    public static File getFileFromUri(final Context context, Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            Log.e(TAG, "uri is empty:" + uri);
            return null;
        }
        Log.e(TAG, "uri.getScheme()：" + uri.getScheme());
        String path = null;
        File uriFile = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE) && uri.getPath() != null) {
            path = uri.getPath();
            uriFile = new File(path);
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                String displayName = cursor.getString(index);
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    inputStream = resolver.openInputStream(uri);
                    if (context.getExternalCacheDir() != null) {
                        File cacheDir = context.getExternalCacheDir();
                        // Only the last segment of the display name is kept, so "a/b.jpg" becomes
                        // cacheDir/b.jpg and overwrites any earlier copy with that name. The
                        // canonical check below rejects names such as "..", which resolve to the
                        // cache dir's parent. The IOException it throws is caught and null is
                        // returned.
                        File copyFile = new File(cacheDir, new File(displayName).getName());
                        if (!copyFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                            throw new IOException("invalid display name: " + displayName);
                        }
                        outputStream = new FileOutputStream(copyFile);
                        int read;
                        if (inputStream != null) {
                            // At least 8 KB so that a stream reporting no available bytes cannot loop forever
                            byte[] buffers = new byte[Math.max(Math.min(inputStream.available(), 1024 * 1024), 8192)];
                            while ((read = inputStream.read(buffers)) != -1) {
                                outputStream.write(buffers, 0, read);
                            }
                            // Set only after the whole stream is copied. If a read or write fails,
                            // null is returned and any partial copy stays in the cache.
                            uriFile = copyFile;
                            outputStream.close();
                            inputStream.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    CommonUtils.closeQuietly(inputStream);
                    CommonUtils.closeQuietly(outputStream);
                }
            }
            // Closed whether or not a row was found.
            if (cursor != null) {
                cursor.close();
            }
        }
        return uriFile;
    }
}
