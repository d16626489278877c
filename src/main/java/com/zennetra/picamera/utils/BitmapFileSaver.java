/*
 * Saves camera snapshots as JPEG files in one picture directory and scans that directory to list
 * and group image files. saveBitmap asks createSnapFile for a new empty file named from the
 * current time, with a numbered suffix when the name is taken, and then compresses the bitmap into
 * it. getMediaFiles scans the directory recursively and refills the shared files cache.
 * refreshGroupedFiles builds day-keyed PhotoItem lists from that scan, and getGroupedFiles builds
 * them lazily. clearCache empties both caches, so the next getGroupedFiles call rescans the disk.
 */
package com.zennetra.picamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.ArrayMap;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.gallery.PhotoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class BitmapFileSaver extends CameraMediaManager {
    private static final String TAG = "BitmapFileSaver";
    public static final String FILE_PREFIX = "snap_";
    public static final String FILE_EXTENSION = ".jpeg";
    private Context context = null;
    private static BitmapFileSaver instance;
    /**
     * Timestamps have one-second resolution, so two saves in the same second collide and
     * createSnapFile adds a numbered suffix; the formatter is shared, so createSnapFile locks it
     * while formatting.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd_HH-mm-ss");
    /**
     * Shared zero-length array: it is returned when the directory is unusable, and it is passed to
     * toArray so that a correctly typed array is allocated.
     */
    private File[] emptyFiles = new File[0];
    /**
     * Day key (yyyy-MM-dd) to the photos modified that day; it is filled only by
     * refreshGroupedFiles.
     */
    private Map<String, List<PhotoItem>> groupedFiles = new ArrayMap<>();
    /**
     * Result of the last successful getMediaFiles scan; a copy-on-write list, so readers can
     * iterate it while a rescan clears and refills it.
     */
    private final List<File> files = new CopyOnWriteArrayList<>();

    private BitmapFileSaver(Context context) {
        this.context = context;

    }

    /**
     * Lazily creates the single instance, and each call replaces its context, so directory lookups
     * use the most recent caller's context.
     */
    public static BitmapFileSaver getInstance(Context context) {
        if (null == instance) {
            instance = new BitmapFileSaver(context);
        }
        instance.context = context;
        return instance;
    }

    @Override
    public File[] getMediaFiles() {
        File mediaDir = new File(getMediaDirectoryName());
        // When the directory is missing or is a plain file, the shared empty array is returned and
        // the files cache keeps its previous contents.
        if (!mediaDir.exists()) {
            return emptyFiles;
        }
        if (!mediaDir.isDirectory()) {
            return emptyFiles;
        }

        // Recursive scan matching the png, jpg and jpeg extensions.
        Collection<File> listFiles = FileUtils.listFiles(mediaDir, new String[]{"png", "jpg", "jpeg"}, true);
        // update cached files
        files.clear();
        files.addAll(listFiles);

        return listFiles.toArray(emptyFiles);
    }

    @Override
    public String getMediaDirectoryName() {
        // Uses CommonUtils' picture directory when CommonUtils.isEnabled() is true; otherwise it
        // uses a "SnapPicture" folder next to the external cache directory, inside its parent. The
        // path is recomputed and logged on every call.
        String pictureDir = CommonUtils.isEnabled() ? CommonUtils.getPictureDir(context).getAbsolutePath() : context.getExternalCacheDir().getParentFile().getAbsolutePath() + File.separator + "SnapPicture";
        AppLog.info(TAG, "SnapPicture path:" + pictureDir);
        return pictureDir;
    }

    public void clearCache() {
        groupedFiles.clear();
        files.clear();
    }

    public Map<String, List<PhotoItem>> getGroupedFiles() {
        // An empty map counts as not built, so after clearCache, or when no images exist, each
        // call rescans the disk.
        if (groupedFiles == null || groupedFiles.isEmpty()) {
            refreshGroupedFiles();
        }
        return groupedFiles;
    }

    public List<File> getFiles() {
        return files;
    }

    /**
     * 保存图片到本地的方法
     *
     * @param bitmap 传入的图片资源
     */
    public String saveBitmap(Bitmap bitmap) {
        // Returns the absolute path of the written file, or an empty string if the file could not
        // be created, compression failed or an IOException occurred.
        FileOutputStream fos = null;
        String filePath = "";
        try {
            File file = createSnapFile();
            if (!file.exists()) {
                AppLog.error(TAG, "saveBitmap failed. create file failed. file: " + file.getAbsolutePath());
                return filePath;
            }
            // Append mode is off, so any existing bytes in the file are replaced.
            fos = new FileOutputStream(file, false);
            // Quality 100 is the highest JPEG quality.
            boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            if (success) {
                filePath = file.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fos);
        }
        return filePath;
    }

    private File createSnapFile() {
        String timestamp;
        // SimpleDateFormat keeps mutable state, so concurrent format calls on the shared instance
        // must be serialized.
        synchronized (dateFormat) {
            timestamp = dateFormat.format(Calendar.getInstance().getTime());
        }
        String fileName = getMediaDirectoryName() + File.separator + FILE_PREFIX + timestamp + FILE_EXTENSION;
        File file = new File(fileName);
        if (!file.getParentFile().exists()) {
            try {
                FileUtils.forceMkdirParent(file);
            } catch (IOException e) {
                e.printStackTrace();
                // When the parent directory cannot be made, the file is returned without being
                // created, and saveBitmap then fails its exists() check.
                return file;
            }
        }
        // Holding the class lock across the existence checks and createNewFile keeps two callers
        // in this process from claiming the same name.
        synchronized (BitmapFileSaver.class) {
            int index = 1;
            while (file.exists()) {
                String baseName = FilenameUtils.getBaseName(file.getName());
                // Text from the first '(' onward is replaced by the new suffix. If snap_T.jpeg
                // exists, the loop tries snap_T(1).jpeg, then snap_T(2).jpeg, instead of stacking
                // suffixes such as snap_T(1)(2).
                int begin = baseName.indexOf("(");
                String name = -1 != begin ? new StringBuilder().append(baseName.substring(0, begin)).append("(").append(index).append(")").toString()
                        : new StringBuilder().append(baseName).append("(").append(index).append(")").toString();
                file = new File(file.getParent(), name + "." + FilenameUtils.getExtension(file.getName()));
                index++;
            }
            try {
                // Creating the empty file here reserves the name before the bitmap is written.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return file;
        }
    }

    /**
     * Synchronized, so two refreshes cannot interleave their clear and fill steps on the shared
     * map.
     */
    public synchronized void refreshGroupedFiles() {
        groupedFiles.clear();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        File[] mediaFiles = getMediaFiles();
        if (mediaFiles != null) {
            for (File file : mediaFiles) {
                // The day key comes from each file's last-modified time, in the default locale and
                // time zone.
                String dateKey = dateFormat.format(file.lastModified());
                List<PhotoItem> itemList = groupedFiles.get(dateKey);
                if (itemList == null) {
                    itemList = new ArrayList<>();
                    groupedFiles.put(dateKey, itemList);
                }
                itemList.add(new PhotoItem(file));
            }
        }
        for (String key : groupedFiles.keySet()) {
            // Each day's list is sorted by PhotoItem's own ordering.
            Collections.sort(groupedFiles.get(key));
        }
    }
}
