/*
 * A Runnable that takes the crash log with the greatest file name from CrashHandler, parses the
 * time stamp in that name, and passes the file's text to AppLog and EventReporter.reportCrash only
 * when the stamp lies within 5000 ms of the current clock. The constructor keeps the application
 * context, and run() stops early, with a log line, on a true isEnabled() flag, a null context, no
 * files, an unparseable name or a stale stamp. No state is kept between runs, so it may be run
 * again.
 */
package com.zennetra.picamera.analytics;

import android.content.Context;
import android.util.Log;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.CrashHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import okio.BufferedSource;
import okio.Okio;

/**
 * Reports the newest crash log if it was written within the last 5000 ms.
 */

public class RecentCrashLogReportTask implements Runnable {

    private static final String TAG = "ReportRecentlyCrashLogTask";
    /**
     * Holds only the application context, so a task created from an activity does not keep that
     * activity alive.
     */
    private final Context appContext;

    public RecentCrashLogReportTask(Context applicationContext) {
        this.appContext = applicationContext.getApplicationContext();
    }

    private long parseCrashTime(String fileName) {
        // The quoted parts are literals, so only names shaped crash-yyyy-MM-dd_HH-mm-ss.log parse;
        // these are read in the default time zone at whole-second precision, and any other name
        // prints a stack trace and yields -1.
        SimpleDateFormat fileSdf = new SimpleDateFormat("'crash-'yyyy-MM-dd_HH-mm-ss'.log'");
        Date date = null;
        try {
            date = fileSdf.parse(fileName);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return -1;

    }

    @Override
    public void run() {
        // Same flag source as the trackers, but read on each run rather than cached.
        if (CommonUtils.isEnabled()) return;
        if (appContext == null) {
            Log.w(TAG, "run() context: null");
            return;
        }

        File[] logFiles = CrashHandler.getCrashLogFiles(appContext);

        if (logFiles.length == 0) {
            Log.w(TAG, "run() logFiles is empty.");
            return;
        }
        // Name order equals time order because the zero-padded stamp sorts as text, so a name
        // ending _12-00-09 sorts before one ending _12-00-10 and the last element is the newest.
        Arrays.sort(logFiles, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        File recentlyFile = logFiles[logFiles.length - 1];

        AppLog.debug(TAG, "recentlyFile: " + recentlyFile.getName());

        long crashTimeMill = parseCrashTime(recentlyFile.getName());
        // Only the newest file is tried; if its name fails to parse, the run stops even when older
        // files would parse.
        if (-1 == crashTimeMill) {
            Log.w(TAG, "run() parseTimeMillSec parse time failed. recentlyFile: " + recentlyFile.getName());
            return;
        }
        long nowTimeMill = System.currentTimeMillis();

        // abs also admits a stamp up to 5000 ms ahead of the clock; for example, a stamp 3 s old
        // gives 3000 and is reported, while one 6 s old gives 6000 and is skipped.
        long period = Math.abs(nowTimeMill - crashTimeMill);
        if (period > 5000) {
            Log.i(TAG, "run() crash log file is out of 5000ms, ignore report log.");
            return;
        }

        // try-with-resources closes the source on both paths, and the whole file is read into
        // memory as UTF-8 before anything is reported.
        try (BufferedSource bs = Okio.buffer(Okio.source(recentlyFile))) {
            String logContent = bs.readUtf8();

            Log.i(TAG, "run() report crash log to umeng, recentlyFile: " + recentlyFile.getName());
            AppLog.error(TAG, "run() error: " + logContent);
            EventReporter.reportCrash(appContext, logContent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
