package com.sky.clientcommon.log;

import android.content.Context;

import java.io.File;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Write crash log to log file when the app crashed on it.
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = TaggedLogger.getCallerSimpleName();


    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static volatile CrashHandler instance = null;

    private Lock lock = new ReentrantLock();
    private Condition condition = lock.newCondition();
    private int pendingCount = 0;

    // Basic preferences of the device.
    private String deviceInfo = null;


    /**
     * Constructor, private for singleton.
     * @param context Application context.
     */
    private CrashHandler(Context context) {
        this.context = context;
        try {
            // Device info is gathered once, when the handler is installed, not at crash time.
            deviceInfo = LogFileUtil.buildDeviceInfo(context);

            // set crash handler
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Get singleton, private constructor.
     * @param context The context of application.
     * @return The singleton of CrashHandler.
     */
    public synchronized static CrashHandler getInstance(Context context) {
        // Only the first call creates the handler. Later calls return it and ignore their context.
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }


    /**
     * 当程序crash下来的时候会调用这个方法
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) {
            // The log is written on its own thread while this thread waits on condition until
            // pendingCount returns to 0. If the writer finishes before the increment, the count
            // goes -1 then 0, and the loop never waits.
            new CrashLogWriter(ex).start();
            try {
                lock.lock();
                pendingCount++;
                while (pendingCount > 0) {
                    condition.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
        // The previous handler runs only after the wait, so the log is written before it takes
        // over.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }


    /**
     * Write crash log in a new Thread.
     */
    private class CrashLogWriter extends Thread {
        private Throwable throwable = null;

        public CrashLogWriter(Throwable throwable) {
            this.throwable = throwable;
        }

        @Override
        public void run() {
            try {
                saveCrashLog();
            } finally {
                lock.lock();
                // The decrement and signal happen under the same lock the crashing thread waits on.
                pendingCount--;
                condition.signalAll();
                lock.unlock();
            }
        }

        /**
         * Find log path and save a crash log file under it.
         */
        private void saveCrashLog() {
            String path = LogFileUtil.getLogWritePath(context);
            if (path == null) {
                return;
            }

            // 创建存储文件的路径
            String fileName = LogFileUtil.createLogFileName(context);
            File file = new File(path, fileName);
            // The parent is the log directory returned by getLogWritePath.
            if (!file.getParentFile().canWrite()) {
                // 日志目录不可写
                return;
            }

            // 写入到日志文件中
            LogFileUtil.writeCrashLog(context, file, deviceInfo, throwable);
        }
    }
}
