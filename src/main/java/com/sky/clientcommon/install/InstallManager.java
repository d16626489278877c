/*
 * Queues APK installs and runs them one at a time on a single-thread executor, then reports each
 * result to registered callbacks. install() puts an InstallTask in taskQueue and submits an
 * InstallRunnable. While a task with the same package and path is still queued, a repeated request
 * only attaches its callbacks. The runnable installs, then under the taskQueue lock gathers the
 * callbacks and removes the task. It delivers results directly or through the main-thread Handler
 * and deletes the APK after success.
 */
package com.sky.clientcommon.install;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.sky.clientcommon.CommonUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class InstallManager {
    private static final String TAG = "InstallManager";

    private static final String APK_PATH_KEY = "apkPath";
    private static final String PACKAGE_NAME_KEY = "packageName";
    private static final String FAIL_MESSAGE_KEY = "failMessage";

    private Context context = null;
    /**
     * A single thread means installs run strictly in submission order, never two at once.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds every submitted task until its install has finished, including the one currently
     * running; it also serves as the lock for duplicate checks.
     */
    private LinkedBlockingQueue<InstallTask> taskQueue = new LinkedBlockingQueue<InstallTask>();
    /**
     * Each message carries the callback in obj, the result code in arg1 and the path, package and
     * fail message in its Bundle.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String apkPath = bundle.getString(APK_PATH_KEY);
            String packageName = bundle.getString(PACKAGE_NAME_KEY);
            InstallCallback callback = (InstallCallback) msg.obj;

            if (1 == msg.arg1) {
                callback.onSuccess(apkPath, packageName);

            } else {
                String failMessage = bundle.getString(FAIL_MESSAGE_KEY);
                callback.onFailed(apkPath, packageName, msg.arg1, failMessage);
            }
        }
    };

    public InstallManager(Context context) {
        this.context = context.getApplicationContext();
    }

    private BeeInstaller beeInstaller = null;

    /**
     * Creates the BeeInstaller lazily on the first fallback. Its constructor does file I/O, which
     * here runs on the executor thread.
     */
    private boolean installWithBee(String apkPath) {
        if (null == beeInstaller) {
            beeInstaller = new BeeInstaller(context);
            Log.w(TAG, "installAsLoadJar. init BeeInstallationCompat");
        }
        int resultType = beeInstaller.install(apkPath);

        return 1 == resultType;
    }

    private int installApk(String apkPath) {
        File apkFile = new File(apkPath);
        // Grants read and execute permission to all users, not only the owner, before the path is
        // passed to an installer.
        apkFile.setReadable(true, false);
        apkFile.setExecutable(true, false);

        // Below ICE_CREAM_SANDWICH no branch runs, so 0 is returned and reported as a failure.
        int resultType = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resultType = SystemInstaller.install(context, apkPath);
            // fall back to the bundled installer jar
            if (1 != resultType) {
                if (!installWithBee(apkPath)) {
                    resultType = -1000000;

                } else {
                    resultType = 1;
                }
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resultType = SystemInstaller.install(context, apkPath);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            resultType = SystemInstaller.installLegacy(context, apkPath);
        }

        return resultType;
    }

    /**
     * Work submitted to this executor waits behind any queued installs.
     */
    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * A blank apkPath is dropped without calling any callback. A blank packageName is only logged;
     * the install still runs, but duplicate detection never matches it because
     * getInstallingApkPath returns "" for a blank name.
     */
    public void install(String apkPath, String packageName, InstallCallback... callbacks) {
        if (CommonUtils.isBlank(apkPath)) {
            Log.w(TAG, "install apk path is invalid., packageName: " + packageName);
            return;
        }

        if (CommonUtils.isBlank(packageName)) {
            Log.w(TAG, "install apk packageName is invalid. apkPath: " + apkPath);
        }

        InstallTask task;
        synchronized (taskQueue) {
            // Done under the lock so the runnable cannot remove the task between this check and
            // attaching callbacks. Example: with ("a.apk", "com.x") queued, a new ("a.apk",
            // "com.x", cb) only attaches cb, while ("b.apk", "com.x") is queued as a second task.
            if (null != callbacks && TextUtils.equals(apkPath, this.getInstallingApkPath(packageName))) {
                Log.w(TAG, "install on installing. apkPath: " + apkPath + ", packageName: " + packageName);

                for (int index = 0; index < callbacks.length; ++index) {
                    // Attaches to every queued task with this package, not only the one whose path
                    // matched.
                    this.addCallback(packageName, callbacks[index]);
                }

                return;
            }

            task = new InstallTask(apkPath, packageName, callbacks);
            taskQueue.add(task);
        }
        // Submitted outside the lock; the task is already queued, so lookups see it before it
        // starts.
        executor.execute(new InstallRunnable(task));
    }

    /**
     * Returns the path of the first queued task with this package in queue order, or "" when the
     * name is blank or none matches.
     */
    public String getInstallingApkPath(String packageName) {
        if (CommonUtils.isBlank(packageName)) {
            return "";
        }

        synchronized (taskQueue) {
            Iterator<InstallTask> iterator = taskQueue.iterator();
            while (iterator.hasNext()) {
                InstallTask task = iterator.next();

                if (TextUtils.equals(task.packageName, packageName)) {
                    return task.apkPath;
                }
            }
        }

        return "";
    }

    /**
     * packageName is not used: the callback is removed from every queued task.
     */
    public void removeCallback(String packageName, InstallCallback callback) {
        Iterator<InstallTask> iterator = taskQueue.iterator();
        while (iterator.hasNext()) {
            InstallTask diffTask = iterator.next();
            diffTask.removeCallback(callback);
        }
    }

    /**
     * Installs already submitted still run; the executor rejects later execute calls.
     */
    public void shutdown() {
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
    }

    /**
     * Does nothing when no queued task has this package, so the callback is then never invoked.
     */
    public void addCallback(String packageName, InstallCallback callback) {
        Iterator<InstallTask> iterator = taskQueue.iterator();
        while (iterator.hasNext()) {
            InstallTask diffTask = iterator.next();

            if (TextUtils.equals(diffTask.packageName, packageName)) {
                diffTask.addCallback(callback);
            }
        }
    }

    /**
     * Ordinary callbacks are held weakly so registering does not keep them alive.
     * PersistentInstallCallback instances are held strongly until the result is delivered.
     */
    private static class InstallTask {
        String packageName;
        String apkPath;
        /**
         * A callback that is garbage-collected before the result arrives is silently skipped.
         */
        CopyOnWriteArrayList<WeakReference<InstallCallback>> weakCallbacks = new CopyOnWriteArrayList
                <WeakReference<InstallCallback>>();
        CopyOnWriteArrayList<InstallCallback> strongCallbacks = new CopyOnWriteArrayList<InstallCallback>();

        private CallbackComparator comparator = new CallbackComparator();

        InstallTask() { }

        InstallTask(String apkPath, String packageName, InstallCallback... callbacks) {
            this.apkPath = apkPath;
            this.packageName = packageName;

            if (null != callbacks) {
                for (int index = 0; index < callbacks.length; ++index) {
                    this.addCallback(callbacks[index]);
                }
            }
        }

        private void addCallback(InstallCallback callback) {
            if (null == callback) {
                Log.w(TAG, "install add callback. the callback is null.");
                return;
            }

            // The lock makes the duplicate check and the add atomic. Strong entries are compared
            // with equals through contains, weak entries by identity.
            synchronized (weakCallbacks) {
                if (callback instanceof PersistentInstallCallback) {
                    if (!strongCallbacks.contains(callback)) {
                        strongCallbacks.add(callback);
                    }

                } else {
                    boolean hasAdd = false;
                    for (int index = 0; index < weakCallbacks.size(); ++index) {
                        // A cleared reference yields null and never matches; it stays in the list
                        // until clearCallbacks runs.
                        InstallCallback diffCallback = weakCallbacks.get(index).get();

                        if (diffCallback == callback) {
                            hasAdd = true;
                            break;
                        }
                    }

                    if (!hasAdd) {
                        weakCallbacks.add(new WeakReference<InstallCallback>(callback));
                    }
                }
            }
        }

        private void clearCallbacks() {
            weakCallbacks.clear();
            strongCallbacks.clear();
        }

        /**
         * Appends the live weak callbacks and then the strong ones, then sorts so main-thread
         * callbacks come first.
         */
        private void collectCallbacks(List<InstallCallback> callbacks) {
            InstallCallback callback;
            for (int index = 0; index < weakCallbacks.size(); ++index) {
                callback = weakCallbacks.get(index).get();
                if (null != callback) {
                    callbacks.add(callback);
                }
            }

            callbacks.addAll(strongCallbacks);
            Collections.sort(callbacks, comparator);
        }

        private void removeCallback(InstallCallback callback) {
            if (null == callback) {
                return;
            }

            if (callback instanceof PersistentInstallCallback) {
                strongCallbacks.remove(callback);

            } else {
                int indexToRemove = -1;
                for (int index = 0; index < weakCallbacks.size(); ++index) {
                    InstallCallback diffCallback = weakCallbacks.get(index).get();

                    if (diffCallback == callback) {
                        indexToRemove = index;
                        break;
                    }
                }

                // addCallback never stores the same callback twice, so removing the first match
                // removes it fully.
                if (indexToRemove >= 0) {
                    weakCallbacks.remove(indexToRemove);
                }
            }
        }
    }

    // Orders main-thread callbacks before the others.
    private static class CallbackComparator implements Comparator<InstallCallback> {
        @Override
        public int compare(InstallCallback lhs, InstallCallback rhs) {
            // Two main-thread or two non-main callbacks are ordered by hashCode; a main-thread
            // callback sorts before a non-main one, for example returning -1 for (main, non-main).
            if (lhs.isMainThread() && rhs.isMainThread()) {
                // pass

            } else if (lhs.isMainThread()) {
                return -1;

            } else if (rhs.isMainThread()) {
                return 1;
            }

            return lhs.hashCode() - rhs.hashCode();
        }
    }

    /**
     * Runs on the single executor thread. It installs, leaves the queue as it collects callbacks,
     * then notifies and deletes the APK on success.
     */
    private class InstallRunnable implements Runnable {
        private InstallTask task = null;

        public InstallRunnable(InstallTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // Blocks the executor thread until the install attempt returns, so later tasks wait.
            int resultCode = installApk(task.apkPath);

            String failMessage = "";
            if (1 != resultCode) {
                // On success the fail message stays "", and that is what the handler's Bundle
                // carries.
                failMessage = InstallResults.getFailMessage(resultCode);
            }

            List<InstallCallback> callbacks = new ArrayList<>();
            synchronized (taskQueue) {
                task.collectCallbacks(callbacks);
                taskQueue.remove(task);
            }

            InstallCallback callback = null;
            for (int index = 0; index < callbacks.size(); ++index) {
                callback = callbacks.get(index);

                if (null != callback) {
                    // Main-thread callbacks are posted and run later. The others run synchronously
                    // here, before the next install starts. Because of the sort, every post is
                    // sent before any direct call.
                    if (callback.isMainThread()) {
                        Message message = mainHandler.obtainMessage();
                        message.obj = callback;

                        Bundle bundle = message.getData();
                        bundle.putString(APK_PATH_KEY, task.apkPath);
                        bundle.putString(PACKAGE_NAME_KEY, task.packageName);
                        bundle.putString(FAIL_MESSAGE_KEY, failMessage);

                        // The handler treats arg1 == 1 as success and passes any other value to
                        // onFailed as the code.
                        message.arg1 = resultCode;
                        mainHandler.sendMessage(message);

                    } else {
                        String apkPath = task.apkPath;
                        String packageName = task.packageName;

                        if (1 == resultCode) {
                            callback.onSuccess(apkPath, packageName);

                        } else {
                            callback.onFailed(apkPath, packageName, resultCode, failMessage);
                        }
                    }
                }
            }

            // Drops every reference so the finished task keeps no callbacks alive.
            task.clearCallbacks();
            callbacks.clear();

            // The APK is deleted only after success; after a failure the file stays, so the same
            // path can be installed again.
            if (1 == resultCode) {
                File srcFile = new File(task.apkPath);
                if (!srcFile.delete()) {
                    Log.w(TAG, "InstallTask install \"" + task.packageName + "\" success, but delete apk file: \"" +
                            task.apkPath + "\" failed.");
                }

            } else {
                Log.w(TAG, "InstallTask install \"" + task.packageName + "\" failed, apkPath: \"" + task.apkPath + "\", " +
                        "resultCode: " + resultCode + ", failMessage: " + failMessage);
            }

            // Removed together with collecting callbacks, so a repeated request either joins this
            // task before that point or is queued again after it.
        }
    }
}
