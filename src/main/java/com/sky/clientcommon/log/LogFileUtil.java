/*
 * Finds a writable log directory, names log files by timestamp, gathers device and app details,
 * and writes crash reports. getLogWritePath is the entry point for locating files. Below KitKat it
 * uses a "log" folder under the package-named folder in external storage. From KitKat on, it uses
 * a "log" folder beside the external cache directory, but only when external storage is emulated.
 * If either of those returns null, it falls back to a "log" folder beside the internal cache
 * directory. Each candidate directory is created if missing and accepted only if it is a writable
 * directory. writeCrashLog then fills a file with the stack trace, message, frames, cause, local
 * time and the text from buildDeviceInfo.
 */
package com.sky.clientcommon.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Log;

import com.sky.clientcommon.DeviceUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Log file utilities, includes:
 *   - Files name creation.
 *   - Path of writing logs.
 *   - Writing log to file.
 *
 */
public class LogFileUtil {
    private static final String TAG = TaggedLogger.getCallerSimpleName();
    private static final String LOG_DIR_NAME = "log";


    /**
     * Returns the "log" sibling of the external cache directory. If the cache is at <base>/cache,
     * the result is <base>/log. It returns null at the first step that fails.
     */
    private static String getExternalCacheLogDir(Context context) {
        // 仅在外部存储为模拟存储时使用
        if (!Environment.isExternalStorageEmulated()) {
            return null;
        }

        // 获取外部存储私有目录（随应用程序的卸载而删除）
        File root = context.getExternalCacheDir();
        if (root == null) {
            return null;
        }

        // 存放日志的私有目录（随应用程序的卸载而删除）
        File parent = root.getParentFile();
        if (parent == null) {
            return null;
        }
        File dir = new File(parent.getAbsolutePath(), LOG_DIR_NAME);
        // 创建日志存放目录
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // exists() alone is not enough, because a plain file named "log" would pass it; the path
        // must be a directory the app can write to.
        if (!dir.isDirectory() || !dir.canWrite()) {
            return null;
        }

        return dir.getAbsolutePath();
    }


    /**
     * 获得内部存储中，该应用程序存放日志的路径（cache目录的上级目录下）
     *
     */
    private static String getInternalLogDir(Context context) {
        // Same create-then-check sequence as the external variant, applied to the parent of the
        // internal cache directory.
        File cacheDir = context.getCacheDir();
        File parent = cacheDir.getParentFile();
        File dir = new File(parent.getAbsolutePath(), LOG_DIR_NAME);
        // 创建目录
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }

        if (!dir.isDirectory() || !dir.canWrite()) {
            return null;
        }

        return dir.getAbsolutePath();
    }


    /**
     * 获得外部存储区的应用程序目录（用于SDK 4.4 以下版本存日志）
     *
     */
    private static String getExternalLogDir(Context context) {
        // 获取外部存储根目录: /mnt/sdcard
        String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The external storage root must exist and be writable before the package subfolder is
        // attempted.
        File root = new File(externalStoragePath);
        // 创建目录
        if (!root.exists() && !root.mkdirs()) {
            return null;
        }
        if (!root.isDirectory() || !root.canWrite()) {
            return null;
        }

        // 存放应用程序日志根目录: /mnt/sdcard/package_name
        String appFileDirStr = externalStoragePath + File.separator + context.getPackageName();
        // Gives <external root>/<package name>/log, with any missing folders created by mkdirs
        // below.
        File appFileDir = new File(appFileDirStr, LOG_DIR_NAME);
        // 创建日志存放目录
        if (!appFileDir.exists() && !appFileDir.mkdirs()) {
            return null;
        }
        if (!appFileDir.isDirectory() || !appFileDir.canWrite()) {
            return null;
        }

        return appFileDir.getAbsolutePath();
    }


    /**
     * 获得在该App中存储日志文件的路径
     *
     */
    public static String getLogWritePath(Context context) {
        String path;
        // The SDK level chooses which external location is tried first; the internal directory is
        // only the fallback.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {


            path = getExternalLogDir(context);
        } else {


            path = getExternalCacheLogDir(context);
        }
        // A null from the external choice, for any of its reasons, falls through to internal
        // storage, which can also return null.
        if (path == null) {
            path = getInternalLogDir(context);
        }

        if (path != null) {
            File logPathFile = new File(path);
            // Passing true for ownerOnly grants read, and directory traversal, to the app only.
            logPathFile.setReadable(true, true);
            logPathFile.setExecutable(true, true);
        }

        return path;
    }


    /**
     * 获取log文件列表
     * @param context The application context.
     * @return Array of log Files.
     */
    public static File[] getLogFiles(Context context) {
        // Returns null when no directory resolves or it does not exist. listFiles can also return
        // null on an I/O error, and an empty directory gives an empty array.
        String path = getLogWritePath(context);
        if (path == null) {
            Log.w(TAG, "getLogFiles, logWritePath: null");
            return null;
        }


        File root = new File(path);
        if (!root.exists()) {
            return null;
        }

        return root.listFiles();
    }


    /**
     * 生成log文件名
     *
     */
    public static String createLogFileName(Context context) {



        // The name is a fixed prefix, a local timestamp in yyyy-MM-dd_HH-mm-ss and ".txt". The
        // context is not read. Two calls within the same second give the same name, so the second
        // writeCrashLog truncates the first file.
        StringBuilder builder = new StringBuilder("mifenglog");
        builder.append(new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA).
                format(Calendar.getInstance().getTime()));
        builder.append(".txt");
        return builder.toString();
    }


    /**
     * 生成带指定前缀的log文件名
     *
     */
    public static String createPrefixedLogFileName(Context context, String prefix) {
        // Same timestamp format as createLogFileName, with the caller's prefix instead; string
        // concatenation turns a null prefix into the text "null".
        return prefix + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA).
                format(Calendar.getInstance().getTime()) + ".txt";
    }



    // ===========================================device info of crash========================================================

    /**
     * Read device information, then return.
     */
    public static String buildDeviceInfo(Context context) {

        // Each field becomes one "key: value" line ending in a newline, so the result can be
        // written to the crash file verbatim.
        StringBuilder deviceInfo = new StringBuilder();

        int sdkInt = android.os.Build.VERSION.SDK_INT;

        deviceInfo.append("Build.VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE + "\n");
        deviceInfo.append("Build.VERSION.SDK_INT: " + sdkInt + "\n");
        // The two CPU ABI fields are only added on SDK levels below Lollipop.
        if (sdkInt < android.os.Build.VERSION_CODES.LOLLIPOP) {
            deviceInfo.append("Build.CPU_ABI: " + android.os.Build.CPU_ABI + "\n");
            deviceInfo.append("Build.CPU_ABI2: " + android.os.Build.CPU_ABI2 + "\n");
        }
        deviceInfo.append("Build.BOARD: " + android.os.Build.BOARD + "\n");
        deviceInfo.append("Build.PRODUCT: " + android.os.Build.PRODUCT + "\n");
        deviceInfo.append("Build.MODEL: " + android.os.Build.MODEL + "\n");
        deviceInfo.append("Build.ID: " + android.os.Build.ID + "\n");
        deviceInfo.append("Build.HARDWARE: " + android.os.Build.HARDWARE + "\n");

        String mac = DeviceUtil.getDeviceMac(context);
        deviceInfo.append("deviceMac: " + mac + "\n");

        // 获取应用程序版本号等信息
        if (context.getPackageManager() == null) {
            return deviceInfo.toString();
        }
        if (context.getPackageName() == null) {
            return deviceInfo.toString();
        }
        PackageInfo pi;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return deviceInfo.toString();
        }
        if (pi != null) {
            deviceInfo.append("packageName: " + context.getPackageName() + "\n");
            deviceInfo.append("versionCode: " + pi.versionCode + "\n");
            deviceInfo.append("versionName: " + pi.versionName + "\n");
        }

        return deviceInfo.toString();
    }



    // =======================================log file====================================================

    /**
     * Write crash log to file, make it readable.
     *
     * @param outputFile The output File.
     * @param deviceInfo The device information created by buildDeviceInfo().
     * @param e The throwable include stack trace.
     * @return TRUE if success, FALSE otherwise.
     */
    public static boolean writeCrashLog(Context context, File outputFile, String deviceInfo, Throwable e) {
        // createNewFile returning false without throwing is caught by the re-check that follows.
        if (!outputFile.exists()) {
            try {
                outputFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
                return false;
            }
        }
        if (!outputFile.exists() || !outputFile.canWrite()) {
            return false;
        }

        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufferedWriter = null;

        try {
            // A non-append FileOutputStream truncates any existing content, so each call writes
            // the file from scratch.
            fileOutputStream = new FileOutputStream(outputFile);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, "utf-8");
            bufferedWriter = new BufferedWriter(outputStreamWriter);

            // Sections in order: full printStackTrace text, then message with one line per frame,
            // then the cause, then local time and device info.
            bufferedWriter.write("===========printStackTrace()============\n");
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer, true);
            e.printStackTrace(printWriter);
            StringBuffer buffer = writer.getBuffer();
            bufferedWriter.write(buffer.toString());
            bufferedWriter.flush();

            bufferedWriter.write("\n\n===========next============\n");
            bufferedWriter.flush();

            // A throwable without a message writes the line "null" here; likewise a missing cause
            // below writes "Cause by null".
            bufferedWriter.write(e.getMessage() + "\n");
            bufferedWriter.flush();
            if (e.getStackTrace() != null) {
                for (StackTraceElement streElement : e.getStackTrace()) {
                    bufferedWriter.write(streElement.toString() + "\n");
                }
                bufferedWriter.flush();
            }

            bufferedWriter.write("Cause by " + e.getCause() + "\n");
            bufferedWriter.flush();

            bufferedWriter.write("\n\n===========device info============\n");
            bufferedWriter.write("Local time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Calendar.getInstance().getTime()) + "\n");
            bufferedWriter.flush();
            bufferedWriter.write(deviceInfo);
            bufferedWriter.flush();

            // The finally block still runs after this return. If a close throws there, its return
            // false replaces this true.
            return true;

        } catch (IOException e1) {
            e1.printStackTrace();

        } finally {
            try {
                // Writers are closed from the outermost in; closing the BufferedWriter already
                // closes the inner streams, so the later close calls act on closed streams.
                if (bufferedWriter != null)
                    bufferedWriter.close();
                if (outputStreamWriter != null)
                    outputStreamWriter.close();
                if (fileOutputStream != null)
                    fileOutputStream.close();

                // The finished file is made readable by all users.
                outputFile.setReadable(true, false);

            } catch (IOException e1) {
                e1.printStackTrace();
                // 关闭失败时一律返回失败
                return false;
            }
        }

        // Reached only after an IOException inside the try, once cleanup has finished without its
        // own exception.
        return false;
    }

}
