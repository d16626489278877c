/*
 * Lists recorded mp4 videos and groups them by day. getMediaDirectoryName picks the save
 * directory, from CommonUtils when enabled and otherwise Downloads/record_videos, and creates it
 * on every call. getMediaFiles scans that directory and its subfolders for files ending in mp4.
 * groupVideosByDate buckets them by last-modified day, and getGroupedVideos builds those buckets
 * lazily.
 */
package com.zennetra.picamera.utils;

import android.content.Context;
import android.os.Environment;
import android.util.ArrayMap;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.gallery.PhotoItem;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class PhoneRecordManager extends CameraMediaManager {
    private Context context = null;
    /**
     * Zero-length array returned when the directory is unusable. It also serves as the type
     * template for toArray, which allocates a new array because this one has length zero.
     */
    private File[] videoFiles = new File[0];

    private DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd_HH-mm-ss");
    private Map<String, List<PhotoItem>> groupedVideos = new ArrayMap<>();
    private List<File> allVideoFiles = new ArrayList<>();

    public PhoneRecordManager(Context context) {
        this.context = context;
    }

    @Override
    public File[] getMediaFiles() {
        File dir = new File(getMediaDirectoryName());
        if (!dir.exists()) {
            return videoFiles;
        }

        if (!dir.isDirectory()) {
            return videoFiles;
        }

        return FileUtils.listFiles(dir, new String[]{"mp4"}, true)
                .toArray(videoFiles);
    }

    @Override
    public String getMediaDirectoryName() {
        File dir = null;
        if (CommonUtils.isEnabled()) {
            dir = CommonUtils.getVideoSaveDir(context);
        }else {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "record_videos");
        }

        AppLog.error("PhoneRecordManager", "PhoneRecord path:" + (dir != null ?
                        dir.getAbsolutePath() : "null"));
        try {
            // A failed mkdir is only printed; the path is returned anyway, and getMediaFiles then
            // finds no directory and returns the empty array.
            FileUtils.forceMkdir(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dir.getAbsolutePath();
    }

    public File getVideoFile(String timestamp) {
        return TimedFileHelper.createUniqueFile(getMediaDirectoryName(), timestamp, ".mp4");
    }

    public Map<String, List<PhotoItem>> getGroupedVideos() {
        // Rebuilds only while the map is empty, so videos added after the first grouping appear
        // only after groupVideosByDate is called again.
        if (groupedVideos == null || groupedVideos.isEmpty()) {
            groupVideosByDate();
        }
        return groupedVideos;
    }

    public void groupVideosByDate() {
        groupedVideos.clear();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        File[] videoFiles = getMediaFiles();

        if (videoFiles != null) {
            for (File file : videoFiles) {
                // Keys use the default time zone, so a file modified at 23:30 local time falls
                // under that day's "yyyy-MM-dd" key.
                String date = dateFormat.format(file.lastModified());
                List<PhotoItem> videosForDate = groupedVideos.get(date);
                if (videosForDate == null) {
                    videosForDate = new ArrayList<>();
                    groupedVideos.put(date, videosForDate);
                }
                videosForDate.add(new PhotoItem(file));
            }
        }

        // 对每个日期的视频列表进行排序
        for (String date : groupedVideos.keySet()) {
            List<PhotoItem> videos = groupedVideos.get(date);
            Collections.sort(videos);
        }
    }
}
