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

/**
 * Writes each uncaught throwable to a log file, then passes it to the handler that was the default
 * before register.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "PicameraUncaughtExceptionHandler";
    private String crashLogDir = null;
    private static final String CRASH_LOG_DIR_NAME = "crashlogs";
    private Thread.UncaughtExceptionHandler defaultHandler = null;

    public CrashHandler(Context context) {
        // Resolved once. If it is null, saveCrash writes nothing.
        crashLogDir = getCrashLogDir(context);
    }

    private static String getCacheCrashLogDir(Context paramContext) {
        // The parent of the cache dir is the app's data dir, so crashlogs sits beside cache.
        File cacheDir = paramContext.getCacheDir().getParentFile();
        File crashLogDir = new File(cacheDir.getAbsolutePath(), CRASH_LOG_DIR_NAME);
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

    public static String getDeviceInfo() {
        StringBuilder localStringBuilder = new StringBuilder();
        int sdk = Build.VERSION.SDK_INT;
        localStringBuilder.append("Build.VERSION.RELEASE: ").append(Build.VERSION.RELEASE).append("\n");
        localStringBuilder.append("Build.VERSION.SDK_INT: ").append(sdk).append("\n");
        if (sdk < 21) {
            localStringBuilder.append("Build.CPU_ABI: ").append(Build.CPU_ABI).append("\n");
            localStringBuilder.append("Build.CPU_ABI2: ").append(Build.CPU_ABI2).append("\n");
        }

        localStringBuilder.append("Build.BOARD: ").append(Build.BOARD).append("\n");
        localStringBuilder.append("Build.PRODUCT: ").append(Build.PRODUCT).append("\n");
        localStringBuilder.append("Build.MODEL: ").append(Build.MODEL).append("\n");
        localStringBuilder.append("Build.ID: ").append(Build.ID).append("\n");
        localStringBuilder.append("Build.HARDWARE: ").append(Build.HARDWARE).append("\n");

        // Fixed text, not read from the installed package.
        localStringBuilder.append("packageName: ").append("com.zennetra.intcamera").append("\n");
        localStringBuilder.append("versionCode: ").append("2.01.08").append("\n");
        localStringBuilder.append("versionName: ").append(20108).append("\n");
        localStringBuilder.append("buildTime: ").append("2023-06-07 15:22:34 \u4e0b\u5348").append("\n");
        localStringBuilder.append("buildType: ").append("release");

        return localStringBuilder.toString();
    }

    public static File[] getCrashLogFiles(Context paramContext) {
        File[] files = new File[0];
        // Resolving the path may create the directory. Every file in it is returned, and the
        // result is never null.
        String path = getCrashLogDir(paramContext);
        if (path == null) {
            Log.w(TAG, "getLogFiles, logWritePath: null");
            return files;
        }
        File file = new File(path);
        if (!file.exists()) {
            return files;
        }
        // listFiles gives null on an I/O error.
        files = file.listFiles();
        if (files == null) {
            return new File[0];
        }
        return files;
    }

    private static String getExternalCrashLogDir(Context paramContext) {
        String str = Environment.getExternalStorageDirectory().getAbsolutePath();
        File localFile = new File(str);
        if (!localFile.exists()) {
            if (!localFile.mkdirs()) {
                return null;
            }
        }
        if ((!localFile.isDirectory()) || (!localFile.canWrite())) {
            return null;
        }
        str = str + File.separator + paramContext.getPackageName();
        localFile = new File(str, CRASH_LOG_DIR_NAME);
        if (!localFile.exists()) {
            if (!localFile.mkdirs()) {
                return null;
            }
        }
        if ((!localFile.isDirectory()) || (!localFile.canWrite())) {
            return null;
        }
        return localFile.getAbsolutePath();
    }

    public static String createCrashLogFileName() {
        // The name only has one-second resolution, so two crashes in the same second write the
        // same file, and the later one replaces it.
        return "crash-" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA).
                format(Calendar.getInstance().getTime()) + ".log";
    }

    public static String getCrashLogDir(Context paramContext) {
        String str = null;
        // Below API 19, use <external root>/<package>/crashlogs; otherwise use crashlogs beside
        // the external cache. Internal storage is the fallback.
        if (Build.VERSION.SDK_INT < 19) {
            str = getExternalCrashLogDir(paramContext);
        } else {
            str = getExternalCacheCrashLogDir(paramContext);
        }

        if (str == null) {
            str = getCacheCrashLogDir(paramContext);
        }

        if (str != null) {
            File localFile = new File(str);
            // Lets only the app list the directory; the return values are ignored.
            localFile.setReadable(true, true);
            localFile.setExecutable(true, true);
        }

        return str;
    }


    private void saveCrash(Throwable e) {
        if (TextUtils.isEmpty(crashLogDir)) {
            Log.w(TAG, "saveCrash2sdcard mCrashLogDirFilePath is empty.");
            return;
        }

        String name = createCrashLogFileName();
        File localFile = new File(this.crashLogDir, name);
        File parentFile = localFile.getParentFile();
        if (parentFile.canWrite()) {
            writeCrashToFile(localFile, e);
        }
    }

    private static String getExternalCacheCrashLogDir(Context paramContext) {
        // Only emulated external storage is used.
        if (!Environment.isExternalStorageEmulated()) {
            return null;
        }
        File externalCacheDir = paramContext.getExternalCacheDir();
        if (externalCacheDir == null) {
            return null;
        }
        if (externalCacheDir.getParentFile() == null) {
            return null;
        }

        File localFile2 = externalCacheDir.getParentFile();
        File localFile1 = new File(localFile2.getAbsolutePath(), CRASH_LOG_DIR_NAME);
        if (!localFile1.exists()) {
            if (!localFile1.mkdirs()) {
                return null;
            }
        }
        if ((!localFile1.isDirectory()) || (!localFile1.canWrite())) {
            return null;
        }
        return localFile1.getAbsolutePath();
    }

    public static boolean writeCrashToFile(File paramFile, Throwable paramThrowable) {
        if (!paramFile.exists()) {
            try {
                paramFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        // createNewFile returns false if the file already exists, so existence is checked again
        // here.
        if (!paramFile.exists()) {
            return false;
        }

        if (!paramFile.canWrite()) {
            return false;
        }

        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufferedWriter = null;

        try {
            // Opened without append, so an existing file is truncated.
            fileOutputStream = new FileOutputStream(paramFile);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);
            bufferedWriter = new BufferedWriter(outputStreamWriter);

            bufferedWriter.write("===========printStackTrace()============\n");
            StringWriter localStringWriter = new StringWriter();
            PrintWriter localPrintWriter = new PrintWriter(localStringWriter, true);
            paramThrowable.printStackTrace(localPrintWriter);
            bufferedWriter.write(localStringWriter.getBuffer().toString());
            bufferedWriter.flush();

            bufferedWriter.write("\n\n===========next============\n");
            bufferedWriter.flush();
            // getMessage can be null, which writes the text "null"; the same applies to the cause
            // below.
            bufferedWriter.write(paramThrowable.getMessage() + "\n");
            bufferedWriter.flush();

            StackTraceElement[] stackTraceElements = paramThrowable.getStackTrace();
            if (stackTraceElements != null) {
                int length = stackTraceElements.length;
                for (int i = 0; i < length; i++) {
                    bufferedWriter.write(stackTraceElements[i].toString() + "\n");
                }

                bufferedWriter.flush();
            }

            bufferedWriter.write("Cause by " + paramThrowable.getCause() + "\n");
            bufferedWriter.flush();

            bufferedWriter.write("\n\n===========device info============\n");
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            String time = format.format(Calendar.getInstance().getTime());
            bufferedWriter.write("Local time: " + time + "\n");
            bufferedWriter.flush();

            bufferedWriter.write(getDeviceInfo());
            bufferedWriter.flush();

            // The finally block still runs, and a failed close there returns false instead.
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

            // Only reached when every close succeeded.
            paramFile.setReadable(true, false);
        }

        // Only reached after an IOException while writing.
        return false;
    }

    public void register() {
        try {
            // Call once. A second call would store this handler as its own predecessor, and each
            // crash would then recurse.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (throwable != null) {
            // Writing the log needs memory, so OutOfMemoryError is skipped. It is still forwarded
            // to the previous handler.
            if (throwable instanceof OutOfMemoryError) {
                Log.w(TAG, "uncaughtException not save Exception of OutOfMemoryError");
            } else {
                saveCrash(throwable);
            }
        }

        // Forwarding lets the previous handler, usually the platform's, end the process as usual.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
