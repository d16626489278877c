/*
 * Records uncaught exceptions to a log file, then passes them on. The constructor resolves a
 * crash-log directory once through getCrashLogDir. That method tries an external location first
 * and falls back to a crashlogs folder in the app's private data directory. register() must be
 * called to install the instance as the process-wide default handler; it keeps whatever handler
 * was there before. From then on, uncaughtException writes each crash through saveCrash and
 * writeCrashToFile and forwards it to the saved handler. getCrashLogFiles reads the same directory
 * back so the logs can be listed.
 */
package com.zennetra.picamera.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "PicameraUncaughtExceptionHandler";
    /**
     * Resolved once in the constructor. It is null when no candidate directory could be created
     * and written, and then saveCrash writes nothing.
     */
    private String crashLogDir = null;
    private static final String CRASH_LOG_DIR_NAME = "crashlogs";
    /**
     * Handler that was installed before register() ran; it is kept so the previous handler still
     * receives each crash.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;

    public CrashHandler(Context context) {
        crashLogDir = getCrashLogDir(context);
    }

    private static String getCacheCrashLogDir(Context context) {
        // The parent of getCacheDir() is the app's private data directory, so logs go to <data
        // dir>/crashlogs and not inside the cache folder.
        File cacheDir = context.getCacheDir().getParentFile();
        File crashLogDir = new File(cacheDir.getAbsolutePath(), CRASH_LOG_DIR_NAME);
        // Gives up only if the directory is missing and cannot be created. An existing plain file
        // with that name passes this check and is rejected by the isDirectory test below.
        if (!crashLogDir.exists() && !crashLogDir.mkdirs()) {
            return null;
        }
        if (crashLogDir.isDirectory() &&
                crashLogDir.canWrite()) {
            return crashLogDir.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Lines are joined by "\n" with no newline after the last one; writeCrashToFile appends this
     * text at the end of each crash file.
     */
    public static String getDeviceInfo() {
        StringBuilder builder = new StringBuilder();
        int sdk = Build.VERSION.SDK_INT;
        builder.append("Build.VERSION.RELEASE: ").append(Build.VERSION.RELEASE).append("\n");
        builder.append("Build.VERSION.SDK_INT: ").append(sdk).append("\n");
        // The two CPU ABI fields are written only below API 21.
        if (sdk < Build.VERSION_CODES.LOLLIPOP) {
            builder.append("Build.CPU_ABI: ").append(Build.CPU_ABI).append("\n");
            builder.append("Build.CPU_ABI2: ").append(Build.CPU_ABI2).append("\n");
        }

        builder.append("Build.BOARD: ").append(Build.BOARD).append("\n");
        builder.append("Build.PRODUCT: ").append(Build.PRODUCT).append("\n");
        builder.append("Build.MODEL: ").append(Build.MODEL).append("\n");
        builder.append("Build.ID: ").append(Build.ID).append("\n");
        builder.append("Build.HARDWARE: ").append(Build.HARDWARE).append("\n");

        // Package, version and build fields are fixed literals, not read from the installed
        // package.
        builder.append("packageName: ").append("com.zennetra.intcamera").append("\n");
        builder.append("versionCode: ").append("2.01.08").append("\n");
        builder.append("versionName: ").append(20108).append("\n");
        builder.append("buildTime: ").append("2023-06-07 15:22:34 \u4e0b\u5348").append("\n");
        builder.append("buildType: ").append("release");

        return builder.toString();
    }

    /**
     * Never returns null: an unresolved path, a missing directory or a failed listing all give an
     * empty array. Resolving the path through getCrashLogDir may create the directory as a side
     * effect.
     */
    public static File[] getCrashLogFiles(Context context) {
        File[] files = new File[0];
        String path = getCrashLogDir(context);
        if (path == null) {
            Log.w(TAG, "getLogFiles, logWritePath: null");
            return files;
        }
        File file = new File(path);
        if (!file.exists()) {
            return files;
        }
        // listFiles returns null on an I/O error or when the path is not a directory, hence the
        // check below.
        files = file.listFiles();
        if (files == null) {
            return new File[0];
        }
        return files;
    }

    /**
     * Used only below API 19. Builds <external storage root>/<package name>/crashlogs, and both
     * the root and the final directory must be directories and writable, otherwise null.
     */
    private static String getExternalCrashLogDir(Context context) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        if ((!dir.isDirectory()) || (!dir.canWrite())) {
            return null;
        }
        path = path + File.separator + context.getPackageName();
        dir = new File(path, CRASH_LOG_DIR_NAME);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        if ((!dir.isDirectory()) || (!dir.canWrite())) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /**
     * Names have one-second resolution. Two crashes in the same second get the same name, and
     * since writeCrashToFile opens without append, the second one replaces the first.
     */
    public static String createCrashLogFileName() {
        return "crash-" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA).
                format(Calendar.getInstance().getTime()) + ".log";
    }

    /**
     * Returns null if neither the external choice nor the private fallback can be created and
     * written.
     */
    public static String getCrashLogDir(Context context) {
        String dirPath = null;
        // Below KitKat (API 19), use <external root>/<package>/crashlogs; otherwise use crashlogs
        // beside the external cache. Internal storage is the fallback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            dirPath = getExternalCrashLogDir(context);
        } else {
            dirPath = getExternalCacheCrashLogDir(context);
        }

        if (dirPath == null) {
            dirPath = getCacheCrashLogDir(context);
        }

        if (dirPath != null) {
            File dir = new File(dirPath);
            // Lets only the app list the directory; the return values are ignored.
            dir.setReadable(true, true);
            dir.setExecutable(true, true);
        }

        return dirPath;
    }


    /**
     * Uses the directory resolved at construction and does not re-resolve it. If that directory
     * has since vanished, canWrite on it is false and the crash is dropped without a log entry.
     */
    private void saveCrash(Throwable e) {
        if (TextUtils.isEmpty(crashLogDir)) {
            Log.w(TAG, "saveCrash2sdcard mCrashLogDirFilePath is empty.");
            return;
        }

        String name = createCrashLogFileName();
        File crashFile = new File(this.crashLogDir, name);
        File parentFile = crashFile.getParentFile();
        if (parentFile.canWrite()) {
            writeCrashToFile(crashFile, e);
        }
    }

    /**
     * Used from API 19. Needs emulated external storage and uses the parent of
     * getExternalCacheDir(), the app-specific external folder, plus crashlogs.
     * getExternalCacheDir() is null when that storage is unavailable.
     */
    private static String getExternalCacheCrashLogDir(Context context) {
        if (!Environment.isExternalStorageEmulated()) {
            return null;
        }
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir == null) {
            return null;
        }
        if (externalCacheDir.getParentFile() == null) {
            return null;
        }

        File parentDir = externalCacheDir.getParentFile();
        File crashDir = new File(parentDir.getAbsolutePath(), CRASH_LOG_DIR_NAME);
        if (!crashDir.exists()) {
            if (!crashDir.mkdirs()) {
                return null;
            }
        }
        if ((!crashDir.isDirectory()) || (!crashDir.canWrite())) {
            return null;
        }
        return crashDir.getAbsolutePath();
    }

    /**
     * Writes the printStackTrace text, then the message, the frames one per line, the cause, the
     * local time and the device info. It flushes after each section so earlier sections stay on
     * disk if a later write fails. Returns true only if writing and every close succeed.
     */
    public static boolean writeCrashToFile(File file, Throwable throwable) {
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        // createNewFile returns false without throwing when it cannot create the file, so
        // existence is checked again.
        if (!file.exists()) {
            return false;
        }

        if (!file.canWrite()) {
            return false;
        }

        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufferedWriter = null;

        try {
            // Opens in truncating mode, so an existing file of the same name is overwritten.
            fileOutputStream = new FileOutputStream(file);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);
            bufferedWriter = new BufferedWriter(outputStreamWriter);

            bufferedWriter.write("===========printStackTrace()============\n");
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter, true);
            throwable.printStackTrace(printWriter);
            bufferedWriter.write(stringWriter.getBuffer().toString());
            bufferedWriter.flush();

            bufferedWriter.write("\n\n===========next============\n");
            bufferedWriter.flush();
            // A null message is written as the text "null".
            bufferedWriter.write(throwable.getMessage() + "\n");
            bufferedWriter.flush();

            StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            if (stackTraceElements != null) {
                int length = stackTraceElements.length;
                for (int i = 0; i < length; i++) {
                    bufferedWriter.write(stackTraceElements[i].toString() + "\n");
                }

                bufferedWriter.flush();
            }

            // A throwable without a cause writes "Cause by null".
            bufferedWriter.write("Cause by " + throwable.getCause() + "\n");
            bufferedWriter.flush();

            bufferedWriter.write("\n\n===========device info============\n");
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            String time = format.format(Calendar.getInstance().getTime());
            bufferedWriter.write("Local time: " + time + "\n");
            bufferedWriter.flush();

            bufferedWriter.write(getDeviceInfo());
            bufferedWriter.flush();

            // This true still passes through the finally block, and a failing close there replaces
            // it with false.
            return true;
        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            // A failed close aborts the remaining cleanup and reports failure
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            // Makes the log readable by all; skipped if any close failed, because those branches
            // return first.
            file.setReadable(true, false);
        }

        // Reached only after an IOException in the try block.
        return false;
    }

    /**
     * Call once per instance. A second call would store this instance as its own previous handler,
     * and forwarding would then call itself without end.
     */
    public void register() {
        try {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Null throwables are not logged but are still forwarded below.
        if (throwable != null) {
            // Writing the log needs memory, so OutOfMemoryError is skipped. It is still forwarded
            // to the previous handler.
            if (throwable instanceof OutOfMemoryError) {
                Log.w(TAG, "uncaughtException not save Exception of OutOfMemoryError");
            } else {
                saveCrash(throwable);
            }
        }

        // Forwarding happens after the log is written, so the file exists before the previous
        // handler runs.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
