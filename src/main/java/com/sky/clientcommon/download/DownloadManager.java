/*
 * Runs downloads on an executor and keeps one task per url-and-file-name key, passing each task's
 * events on to registered callbacks. startDownload hashes the url and file name into a key and a
 * file path under the app's files directory. It then reports completion at once if that file
 * already validates, reuses a live task for the same key, or replaces a cancelled or failed one.
 * Each task owns a CallbackGroup that updates the task's status fields, holds callbacks strongly
 * or weakly, and delivers each event either on the reporting thread or, for callbacks needing the
 * main thread, through a main-looper Handler with pooled Bundles. Changes to the task map are
 * reported to an optional DownloadListener, and release drops cancelled and failed tasks and shuts
 * the executor down.
 */
package com.sky.clientcommon.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pools;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.CommonUtils;
import com.sky.clientcommon.HashUtils;
import com.sky.clientcommon.MemoryLevel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public class DownloadManager {
    private static final String
            TAG = "DownloadManager";

    // The only message code; the handler ignores any other what value.
    private static final int
            MSG_DISPATCH = 1;

    // Bundle keys for event arguments, plus the method tags that dispatchMessage matches to pick
    // which DownloadCallback method to invoke.
    private static final String
            // bundle
            EXTRA_METHOD = "extra_method",
            EXTRA_URL = "extra_url",
            EXTRA_FILE_PATH = "extra_filePath",
            EXTRA_TOTAL_SIZE = "extra_totalSize",
            EXTRA_DOWNLOADED_SIZE = "extra_downloadedSize",
            EXTRA_ERROR_MSG = "extra_errorMsg",

            // method
            METHOD_ON_START = "onDownloadStart",
            METHOD_ON_PROGRESS = "onDownloadProgress",
            METHOD_ON_COMPLETE = "onDownloadComplete",
            METHOD_ON_CANCEL = "onDownloadCancel",
            METHOD_ON_FAILED = "onDownloadFailed";

    protected ExecutorService executor = null;
    protected Context context = null;
    protected DownloadListener listener = null;
    // Tasks keyed by the md5 key from buildKey. Completed tasks remove themselves in onSuccess;
    // cancelled and failed ones stay until removeFinishedTasks, removeTask or a restart in
    // startDownload replaces them.
    protected ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    // Recycles the Bundles that carry arguments for main-thread callbacks; the constructor sizes
    // it from the device memory level.
    protected BundlePool bundlePool;

    // 在主线程中分发回调
    @SuppressLint ("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // Only MSG_DISPATCH messages, built by CallbackGroup and notifyAlreadyComplete, are
            // routed to dispatchMessage.
            if (MSG_DISPATCH == what) {
                DownloadManager.this.dispatchMessage(msg);
            }
        }
    };

    // The task reports events through the DownloadCallback and lifecycle interfaces. Each handler
    // first updates the DownloadInfo fields, then snapshots the registered callbacks and delivers
    // the event to each one. DownloadCompletionObserver instances are held strongly; any other
    // callback is held only through a WeakReference, so the group alone does not keep it
    // reachable.
    protected class CallbackGroup implements
            DownloadTask.DownloadCallback, DownloadTask.DownloadLifecycleListener, Comparator<DownloadCallback> {

        /**
         * Scratch lists for callback snapshots, so a delivery loop does not allocate a new list
         * each time. Each delivery borrows a list and hands it back cleared; up to four are kept.
         */
        protected ListPool listPool = new ListPool(4);

        /**
         * 强引用回调
         */
        protected CopyOnWriteArrayList<DownloadCallback> strongCallbacks = new CopyOnWriteArrayList<>();

        /**
         * 弱引用回调
         */
        protected CopyOnWriteArrayList<WeakReference<DownloadCallback>> weakCallbacks = new CopyOnWriteArrayList<>();

        /**
         * Guards both callback lists across addCallback, removeCallback and collectCallbacks, so a
         * snapshot never interleaves with a check-then-add.
         */
        protected Object lock = new Object();

        public CallbackGroup() {
        }

        public CallbackGroup(DownloadCallback... callbacks) {
            // A null array leaves both lists empty.
            if (null == callbacks) {
                return;
            }
            // 用于检测重复回调
            final Set<DownloadCallback> set = Collections.newSetFromMap(new IdentityHashMap<DownloadCallback, Boolean>());

            // Null entries are skipped. Duplicates are decided by identity, not equals: passing
            // one instance twice throws, while two distinct instances that compare equal are both
            // kept.
            for (int i = 0; i < callbacks.length; i++) {
                DownloadCallback callback = callbacks[i];
                if (callback == null) {
                    continue;
                }

                // 不可重复添加
                if (!set.add(callback)) {
                    throw new IllegalArgumentException("duplicate download callback. " + callback);
                }

                // Strong versus weak storage follows the same rule as addCallback.
                if (callback instanceof DownloadCompletionObserver) {
                    strongCallbacks.add(callback);
                } else {
                    weakCallbacks.add(new WeakReference<>(callback));
                }
            }

            set.clear();
        }

        /**
         * Neither status nor callbacks are touched here; start is reported separately through
         * onStart.
         */
        @Override
        public void onBegin(DownloadInfo info, String url) {
        }

        @Override
        public void onCancel(DownloadInfo info, String url) {
            // The status is written before callbacks run, so a callback reading the task already
            // sees CANCELLED.
            info.setStatus(DownloadInfo.STATUS_CANCELLED);
            // Callbacks are snapshotted into a pooled list, so callbacks added or removed during
            // delivery do not change this loop. The list is returned to the pool afterwards.
            ArrayList<DownloadCallback> copy = listPool.acquire();
            collectCallbacks(copy);
            for (int i = 0; i < copy.size(); i++) {
                DownloadCallback callback = copy.get(i);
                // A main-thread callback gets a Message whose obj is the callback and whose Bundle
                // carries the method tag and arguments; dispatchMessage unpacks it later on the
                // main looper. Other callbacks run right here, on the thread that reported the
                // event.
                if (callback.requiresMainThread()) {
                    Message msg = handler.obtainMessage(MSG_DISPATCH);
                    msg.obj = callback;
                    Bundle bundle = bundlePool.acquire();
                    bundle.putString(EXTRA_METHOD, METHOD_ON_CANCEL);
                    bundle.putString(EXTRA_URL, url);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    callback.onCancel(url);
                }
            }
            listPool.recycle(copy);
        }

        @Override
        public void onProgress(DownloadInfo info, String url, long downloadedSize, long totalSize) {
            // Only the status and downloaded size are stored on the info; totalSize is just
            // forwarded. For example, an event reporting 40 of 100 sets getDownloadedSize to 40
            // and leaves getTotalSize as it was.
            info.setStatus(DownloadInfo.STATUS_PROGRESS);
            info.setDownloadedSize(downloadedSize);
            ArrayList<DownloadCallback> copy = listPool.acquire();
            collectCallbacks(copy);
            for (int i = 0; i < copy.size(); i++) {
                DownloadCallback callback = copy.get(i);
                if (callback.requiresMainThread()) {
                    Message msg = handler.obtainMessage(MSG_DISPATCH);
                    msg.obj = callback;
                    Bundle bundle = bundlePool.acquire();
                    bundle.putString(EXTRA_METHOD, METHOD_ON_PROGRESS);
                    bundle.putString(EXTRA_URL, url);
                    bundle.putLong(EXTRA_DOWNLOADED_SIZE, downloadedSize);
                    bundle.putLong(EXTRA_TOTAL_SIZE, totalSize);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    callback.onProgress(url, downloadedSize, totalSize);
                }
            }
            listPool.recycle(copy);
        }

        @Override
        public void onEnd(DownloadInfo info, String url) {
            // Clears both lists once the task ends, so this group no longer references any
            // callback afterwards.
            weakCallbacks.clear();
            strongCallbacks.clear();
        }

        @Override
        public void onFailed(DownloadInfo info, String url, String errorMsg) {
            // The pause flag is cleared and the message stored before notification, so getErrorMsg
            // matches what the callbacks receive.
            info.setStatus(DownloadInfo.STATUS_FAILED);
            info.setPaused(false);
            info.setErrorMsg(errorMsg);
            ArrayList<DownloadCallback> copy = listPool.acquire();
            collectCallbacks(copy);
            for (int i = 0; i < copy.size(); i++) {
                DownloadCallback callback = copy.get(i);
                if (callback.requiresMainThread()) {
                    Message msg = handler.obtainMessage(MSG_DISPATCH);
                    msg.obj = callback;
                    Bundle bundle = bundlePool.acquire();
                    bundle.putString(EXTRA_METHOD, METHOD_ON_FAILED);
                    bundle.putString(EXTRA_URL, url);
                    bundle.putString(EXTRA_ERROR_MSG, errorMsg);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    callback.onFailed(url, errorMsg);
                }
            }
            listPool.recycle(copy);
        }

        @Override
        public void onSuccess(DownloadInfo info, String url, String filePath) {
            info.setStatus(DownloadInfo.STATUS_COMPLETED);
            info.setPaused(true);
            // The task leaves the manager's map, and the listener hears of it, before any
            // completion callback runs. A callback or a later startDownload with the same key
            // therefore no longer finds this task.
            if (info instanceof DownloadTask) {
                notifyTaskRemoved((DownloadTask) info);
                tasks.remove(((DownloadTask) info).getTaskName());
            }
            ArrayList<DownloadCallback> callbacks = listPool.acquire();
            collectCallbacks(callbacks);
            for (int i = 0; i < callbacks.size(); i++) {
                DownloadCallback callback = callbacks.get(i);
                if (callback.requiresMainThread()) {
                    Message msg = handler.obtainMessage(MSG_DISPATCH);
                    msg.obj = callback;
                    Bundle bundle = bundlePool.acquire();
                    bundle.putString(EXTRA_METHOD, METHOD_ON_COMPLETE);
                    bundle.putString(EXTRA_URL, url);
                    bundle.putString(EXTRA_FILE_PATH, filePath);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    callback.onComplete(url, filePath);
                }
            }

            // 回收
            listPool.recycle(callbacks);
        }

        @Override
        public void onStart(DownloadInfo info, String url) {
            // Marks the info STARTED before delivering onStart.
            info.setStatus(DownloadInfo.STATUS_STARTED);
            ArrayList<DownloadCallback> copy = listPool.acquire();
            collectCallbacks(copy);
            for (int i = 0; i < copy.size(); i++) {
                DownloadCallback callback = copy.get(i);
                if (callback.requiresMainThread()) {
                    Message msg = handler.obtainMessage(MSG_DISPATCH);
                    msg.obj = callback;
                    Bundle bundle = bundlePool.acquire();
                    bundle.putString(EXTRA_METHOD, METHOD_ON_START);
                    bundle.putString(EXTRA_URL, url);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    callback.onStart(url);
                }
            }

            // 回收
            listPool.recycle(copy);
        }

        /**
         * A null callback is rejected with NullPointerException. Strong entries are deduplicated
         * with contains, which uses equals, while weak entries are compared by identity against
         * each still-live referent.
         */
        public void addCallback(DownloadCallback callback) {
            Objects.requireNonNull(callback, "callback is null");
            synchronized (lock) {
                if (callback instanceof DownloadCompletionObserver) {
                    if (!strongCallbacks.contains(callback)) {
                        strongCallbacks.add(callback);
                    }
                } else {
                    // 先检查是否存在
                    for (int i = 0; i < weakCallbacks.size(); i++) {
                        WeakReference<DownloadCallback> reference = weakCallbacks.get(i);
                        if (reference.get() == callback) {
                            return;
                        }
                    }
                    weakCallbacks.add(new WeakReference<>(callback));
                }
            }
        }

        /**
         * Orders a snapshot so that main-thread callbacks are posted before the others are
         * invoked. For example, if o1 needs the main thread and o2 does not, the result is -1 and
         * o1 comes first. Ties, including two main-thread callbacks, fall through to the hash code
         * difference.
         */
        @Override
        public int compare(DownloadCallback o1, DownloadCallback o2) {
            // 主线程回调放前面
            if (o1.requiresMainThread() && o2.requiresMainThread()) {
                // 分不出高低
            } else if (o1.requiresMainThread()) {
                // o1在前
                return -1;
            } else if (o2.requiresMainThread()) {
                // o2在前
                return 1;
            }
            return o1.hashCode() - o2.hashCode();
        }

        /**
         * Strong entries are removed by equals. For weak entries, only the first reference whose
         * referent is this exact instance is removed. A callback that is not registered is
         * ignored.
         */
        public void removeCallback(DownloadCallback callback) {
            Objects.requireNonNull(callback, "callback is null");
            synchronized (lock) {
                if (callback instanceof DownloadCompletionObserver) {
                    strongCallbacks.remove(callback);
                } else {
                    WeakReference<DownloadCallback> removedRef = null;
                    boolean contains = false;
                    for (int i = 0; i < weakCallbacks.size(); i++) {
                        WeakReference<DownloadCallback> reference = weakCallbacks.get(i);
                        if (reference.get() == callback) {
                            removedRef = reference;
                            contains = true;
                            break;
                        }
                    }

                    // 移除
                    if (contains) {
                        weakCallbacks.remove(removedRef);
                    }
                }
            }
        }

        /**
         * Appends the live weak referents, skipping those already collected, then every strong
         * callback, and sorts the result with compare. Cleared references stay in weakCallbacks
         * and are only skipped. Anything outCallbacks already holds is kept and sorted in with the
         * rest; pooled lists arrive empty because recycle clears them.
         */
        public void collectCallbacks(List<DownloadCallback> outCallbacks) {
            synchronized (lock) {
                for (int i = 0; i < weakCallbacks.size(); i++) {
                    DownloadCallback callback = weakCallbacks.get(i).get();
                    if (null != callback) {
                        outCallbacks.add(callback);
                    }
                }
                outCallbacks.addAll(strongCallbacks);
                Collections.sort(outCallbacks, this);
            }
        }
    }

    // acquire returns a pooled Bundle, or a new one when the pool is empty. recycle clears a
    // Bundle before pooling it, so no argument carries over into the next event.
    protected static class BundlePool {

        private Pools.SynchronizedPool<Bundle> pool;

        public BundlePool(int maxSize) {
            pool = new Pools.SynchronizedPool<>(maxSize);
        }

        public Bundle acquire() {
            Bundle ret = pool.acquire();
            if (null == ret) {
                ret = new Bundle();
            }
            return ret;
        }

        public void recycle(Bundle bundle) {
            bundle.clear();
            pool.release(bundle);
        }
    }

    // Uses the same acquire-or-create and clear-on-recycle pattern for the callback snapshot
    // lists.
    static class ListPool {

        private Pools.Pool<ArrayList<DownloadCallback>> pool;

        public ListPool(int maxSize) {
            pool = new Pools.SynchronizedPool<>(maxSize);
        }

        ArrayList<DownloadCallback> acquire() {
            ArrayList<DownloadCallback> ret = pool.acquire();
            if (null == ret) {
                ret = new ArrayList<>();
            }
            return ret;
        }

        void recycle(ArrayList<DownloadCallback> list) {
            list.clear();
            pool.release(list);
        }
    }

    // Builds a fixed pool of nThreads threads, which bounds how many submitted tasks run at the
    // same time.
    public DownloadManager(Context context, int nThreads) {
        this(context, Executors.newFixedThreadPool(nThreads));
    }

    public DownloadManager(Context context, ExecutorService executor) {
        this.context = context;
        this.executor = executor;
        // Unknown, low and medium memory levels get a pool of 4 Bundles; any other level gets 8.
        // Pool size only limits reuse, since acquire creates new Bundles when the pool is empty.
        int memoryLevel = MemoryLevel.memoryLevel(context);
        // 0~1都返回低：
        if (MemoryLevel.levelUnknown == memoryLevel || MemoryLevel.levelLow == memoryLevel) {
            bundlePool = new BundlePool(4);
        } else if (MemoryLevel.levelMedium == memoryLevel) {
            bundlePool = new BundlePool(4);
        } else {
            bundlePool = new BundlePool(8);
        }
    }

    // Each ObjectCallback's wrapped object becomes the task's tag. A null array is ignored. With
    // more than one ObjectCallback, IllegalStateException is thrown only after the loop, once the
    // tag has already been set.
    private void attachConcern(DownloadTask downloadTask, DownloadCallback[] callbacks) {
        if (null != callbacks) {
            int concernCount = 0;
            for (int i = 0; i < callbacks.length; i++) {
                DownloadCallback callback = callbacks[i];
                if (callback instanceof ObjectCallback) {
                    concernCount++;
                    // 将关心对象设置给DownloadTask
                    ObjectCallback objectCallback = (ObjectCallback) callback;
                    downloadTask.setTag(objectCallback.getWrapped());
                }
            }
            if (concernCount > 1) {
                throw new IllegalStateException("too many concern object in callbacks. count: " + concernCount);
            }
        }
    }

    // Inserts an underscore and the key between the base name and the extension returned by
    // CommonUtils. Because the key includes the url, different urls saved under the same file name
    // get different files.
    protected static String buildFileName(String realFileName, String key) {
        return CommonUtils.getFileNameWithoutExtension(realFileName) + "_" + key + CommonUtils.getFileExtension(realFileName);
    }

    /**
     * 文件已下载完成时，直接通知各回调下载完成
     */
    private void notifyAlreadyComplete(final String url, final String filePath, DownloadCallback[] callbacks) {
        // Used when the target file already validates: no task is created, so callbacks hear only
        // onComplete, and neither the map nor the listener sees anything.
        AppLog.error(TAG, "onDownloadCompleteBeforeDownloadTask, url: " + url + ", filePath: " + filePath + ", callbacks: " + (callbacks == null ? "null" : callbacks.length));
        if (null != callbacks && callbacks.length > 0) {
            for (int i = 0; i < callbacks.length; i++) {
                DownloadCallback callback = callbacks[i];
                // A null or empty array and any null entries are skipped.
                if (null != callback) {
                    // 主线程判断
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        // On the main thread, callbacks that don't need it are handed to the
                        // executor, while main-thread callbacks are called directly. Off the main
                        // thread the roles swap: main-thread callbacks are posted through the
                        // handler as CallbackGroup does, and the rest run on the calling thread.
                        if (!callback.requiresMainThread()) {
                            executor.execute(new CompleteRunnable(url, filePath, callback));
                        } else {
                            callback.onComplete(url, filePath);
                        }
                    } else {
                        if (callback.requiresMainThread()) {
                            Message msg = handler.obtainMessage(MSG_DISPATCH);
                            msg.obj = callback;
                            Bundle bundle = bundlePool.acquire();
                            bundle.putString(EXTRA_METHOD, METHOD_ON_COMPLETE);
                            bundle.putString(EXTRA_URL, url);
                            bundle.putString(EXTRA_FILE_PATH, filePath);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else {
                            callback.onComplete(url, filePath);
                        }
                    }
                }
            }
        }
    }

    // Carries one completion event to the executor for a callback that should not run on the main
    // thread.
    private static class CompleteRunnable implements Runnable {

        private String url;
        private String filePath;
        private DownloadCallback callback;

        public CompleteRunnable(String url, String filePath, DownloadCallback callback) {
            this.url = url;
            this.filePath = filePath;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (null != callback) {
                callback.onComplete(url, filePath);
            }
        }
    }

    // Runs on the main looper. Every extra is read regardless of the method, and missing ones come
    // back null or 0. For example, a cancel event yields a null filePath and zero sizes, which
    // onCancel never uses.
    private void dispatchMessage(Message msg) {
        DownloadCallback callback = (DownloadCallback) msg.obj;
        Bundle bundle = msg.getData();
        String url = bundle.getString(EXTRA_URL);
        String filePath = bundle.getString(EXTRA_FILE_PATH);
        long total = bundle.getLong(EXTRA_TOTAL_SIZE);
        long downloadSize = bundle.getLong(EXTRA_DOWNLOADED_SIZE);
        String errorMsg = bundle.getString(EXTRA_ERROR_MSG);
        String method = bundle.getString(EXTRA_METHOD);
        // 清除引用
        msg.setData(null);
        // The Bundle is cleared and pooled before the callback runs, so the callback never sees or
        // holds the pooled object; everything it needs is already in locals.
        bundlePool.recycle(bundle);

        if (TextUtils.equals(method, METHOD_ON_START)) {
            callback.onStart(url);
        } else if (TextUtils.equals(method, METHOD_ON_PROGRESS)) {
            callback.onProgress(url, downloadSize, total);
        } else if (TextUtils.equals(method, METHOD_ON_COMPLETE)) {
            callback.onComplete(url, filePath);
        } else if (TextUtils.equals(method, METHOD_ON_CANCEL)) {
            callback.onCancel(url);
        } else if (TextUtils.equals(method, METHOD_ON_FAILED)) {
            callback.onFailed(url, errorMsg);
        } else {
            // An unknown tag throws on the main thread. Only the five METHOD_ constants are ever
            // written by this class.
            throw new RuntimeException("postToMainThread not match method: " + method);
        }
    }

    // Attaches a callback to the task stored under taskKey, following CallbackGroup.addCallback's
    // strong and weak rules. A blank key, a null callback or a key with no task does nothing.
    public void addCallback(String taskKey, DownloadCallback callback) {
        if (CommonUtils.isBlank(taskKey) || null == callback) {
            return;
        }
        DownloadTask downloadTask = tasks.get(taskKey);
        if (null != downloadTask) {
            // The cast assumes the task's callback is a CallbackGroup, as startDownload installs.
            CallbackGroup cb = (CallbackGroup) downloadTask.getCallback();
            cb.addCallback(callback);
        }
    }

    // The key is the md5 of url followed by fileName, so the same pair always maps to one task. An
    // empty string marks blank input and makes startDownload give up.
    protected String buildKey(String url, String fileName) {
        if (CommonUtils.isBlank(url) || CommonUtils.isBlank(fileName)) {
            return "";
        }
        return HashUtils.md5String(url + fileName);
    }

    protected String getDownloadDir() {
        // Grants read and search permission on the files directory to the owner only, on every
        // call.
        File dir = context.getFilesDir();
        dir.setReadable(true, true);
        dir.setExecutable(true, true);
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * 获取文件信息
     *
     * @param taskKey 任务key
     *
     * @return 文件信息
     */
    public DownloadInfo getDownloadInfo(String taskKey) {
        // Blank and unknown keys both give null. Otherwise the returned object is the task stored
        // in the map itself.
        if (CommonUtils.isBlank(taskKey)) {
            return null;
        }
        return tasks.get(taskKey);
    }

    // A new ArrayList filled from the map's values, so later additions or removals in the map do
    // not change it.
    public ArrayList<DownloadTask> getAllTasks() {
        ArrayList<DownloadTask> ret = new ArrayList<>();
        Set<Map.Entry<String, DownloadTask>> entries = tasks.entrySet();
        for (Map.Entry<String, DownloadTask> entry : entries) {
            ret.add(entry.getValue());
        }
        return ret;
    }

    // Rebuilds the same key and path that startDownload uses, then lets DownloadUtils.isFileValid
    // judge the file against md5Sum and totalSize.
    public boolean isDownloaded(String url, String fileName, String md5Sum, long totalSize) {
        String key = buildKey(url, fileName);
        String filePath = getDownloadDir() + File.separator + buildFileName(fileName, key);
        return DownloadUtils.isFileValid(filePath, md5Sum, totalSize);
    }

    protected void notifyTaskAdded(DownloadTask task) {
        // The listener is read once into a local, so a concurrent setListener(null) between the
        // check and the call cannot cause a NullPointerException.
        DownloadListener l = listener;
        if (null != l) {
            l.onTaskAdded(task);
        }
    }

    protected void notifyTaskRemoved(DownloadTask task) {
        DownloadListener l = listener;
        if (null != l) {
            l.onTaskRemoved(task);
        }
    }

    protected void notifyTaskReplaced(DownloadTask newTask, DownloadTask oldTask) {
        DownloadListener l = listener;
        if (null != l) {
            l.onTaskReplaced(newTask, oldTask);
        }
    }

    // Only one listener is held: a new one replaces the old, and null turns notices off.
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 清除已取消/失败的DownloadTask，并关闭线程池
     */
    public void release() {
        // 清除已取消的/失败的DownloadTask
        removeFinishedTasks();
        // Shutdown lets already submitted tasks finish but accepts no new ones, so this manager
        // cannot start new tasks after release.
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
    }

    // Mirror of addCallback(String, DownloadCallback): a blank key, a null callback or a key with
    // no task is ignored.
    public void removeCallback(String taskKey, DownloadCallback callback) {
        if (CommonUtils.isBlank(taskKey) || null == callback) {
            return;
        }
        DownloadTask downloadTask = tasks.get(taskKey);
        if (null != downloadTask) {
            CallbackGroup cb = (CallbackGroup) downloadTask.getCallback();
            cb.removeCallback(callback);
        }
    }

    /**
     * 清除已取消的/失败的DownloadTask
     */
    public void removeFinishedTasks() {
        // Keys are gathered first and removed in a second pass, and each removal is reported to
        // the listener. Completed tasks never appear here because onSuccess already removed them
        // from the map.
        Stack<String> recycle = new Stack<>();
        Set<Map.Entry<String, DownloadTask>> entries = tasks.entrySet();
        for (Map.Entry<String, DownloadTask> entry : entries) {
            DownloadTask task = entry.getValue();
            if (DownloadInfo.STATUS_CANCELLED == task.getStatus()
                    || DownloadInfo.STATUS_FAILED == task.getStatus()) {
                recycle.add(entry.getKey());
            }
        }
        while (!recycle.isEmpty()) {
            DownloadTask downloadTask = tasks.remove(recycle.pop());
            notifyTaskRemoved(downloadTask);
        }
    }

    // Cancels the task before taking it out of the map and reporting the removal; a key with no
    // task does nothing.
    public void removeTask(String taskKey) {
        DownloadTask downloadTask = tasks.get(taskKey);
        if (null != downloadTask) {
            downloadTask.cancel();
            tasks.remove(taskKey);
            notifyTaskRemoved(downloadTask);
        }
    }

    // Pausing cancels the task but keeps it in the map, so a later startDownload that finds it
    // CANCELLED builds and runs a copy. If the task is still PENDING after cancel, the cancel path
    // is fired here through its CallbackGroup, which marks it CANCELLED and notifies its
    // callbacks.
    public void pauseTask(String taskKey) {
        DownloadTask downloadTask = tasks.get(taskKey);
        if (null != downloadTask) {
            downloadTask.cancel();
            if (downloadTask.getStatus() == DownloadInfo.STATUS_PENDING)
                downloadTask.getCallback().onCancel(downloadTask, downloadTask.getUrl());
        }
    }

    /**
     * 启动下载
     *
     * @param url       url
     * @param fileName  保存文件名
     * @param md5Sum    文件md5验证
     * @param callbacks 回调们
     *
     * @return 返回{@code url}与{@code fileName}的唯一标识
     */
    public String download(String url, String fileName, String md5Sum, long totalSize, DownloadCallback... callbacks) {
        // Same as startDownload with ignoreMd5sum set to false.
        return startDownload(url, fileName, md5Sum, false, totalSize, callbacks);
    }

    /**
     * 启动下载；已存在的未结束任务会复用，已取消/失败的任务会重新创建
     *
     * @param url       url
     * @param fileName  保存文件名
     * @param md5Sum    文件md5验证
     * @param callbacks 回调们
     *
     * @return 返回{@code url}与{@code fileName}的唯一标识，生成失败时返回空字符串
     */
    public String startDownload(String url, String fileName, String md5Sum, boolean ignoreMd5sum, long totalSize, DownloadCallback... callbacks) {
        // A blank url or file name yields an empty key, and the call returns an empty string
        // without touching the map.
        final String taskName = buildKey(url, fileName);
        if (CommonUtils.isBlank(taskName)) {
            Log.w(TAG, "download(), genKey failed. url or file name invalid. url: " + url + ", fileName: " + fileName);
            return "";
        }

        final String filePath = getDownloadDir() + File.separator + buildFileName(fileName, taskName);
        AppLog.debug(TAG, "key: " + taskName + ", filePath: " + filePath);

        // A file that already validates short-circuits everything: callbacks are told of
        // completion at once and the key is returned, even if a task for that key is still in the
        // map.
        if (isDownloaded(url, fileName, md5Sum, totalSize)) {
            AppLog.error(TAG, "download(), file already download complete. url: " + url + ", fileName: " + fileName);
            // 立即回调完成
            notifyAlreadyComplete(url, filePath, callbacks);
            return taskName;
        }

        // An existing CANCELLED or FAILED task is replaced by a new DownloadTask built from it.
        // Any other status reuses the live task and only adds the new callbacks.
        DownloadTask task = tasks.get(taskName);
        if (null != task) {
            DownloadTask tmp;
            if (DownloadInfo.STATUS_CANCELLED == task.getStatus()) {
                // 需要恢复一个新的Task
                tmp = new DownloadTask(task);
            } else if (DownloadInfo.STATUS_FAILED == task.getStatus()) {
                // 需要恢复一个新的Task
                tmp = new DownloadTask(task);
            } else {
                // 未完成状态
                tmp = task;
            }
            // Callbacks are added one by one, which skips those already registered. A null entry,
            // however, reaches addCallback's null check and throws, whereas the CallbackGroup
            // constructor used for new tasks skips nulls.
            CallbackGroup group = (CallbackGroup) tmp.getCallback();
            if (null != callbacks) {
                for (int i = 0; i < callbacks.length; i++) {
                    group.addCallback(callbacks[i]);
                }
            }
            // 关心对象
            attachConcern(tmp, callbacks);

            // 新增的任务需要保存
            if (tmp != task) {
                // The replacement overwrites the old entry under the same key before it is
                // submitted, and then the listener hears of the swap. A reused task is neither
                // resubmitted nor reported.
                tasks.put(taskName, tmp);
                executor.execute(tmp);
                notifyTaskReplaced(tmp, task);
            }
        } else {
            // 新建下载任务
            CallbackGroup group = new CallbackGroup(callbacks);
            // The group is built before the task so the task reports into it from its first event.
            // Duplicate instances in callbacks throw inside the constructor, before anything is
            // stored.
            task = new DownloadTask(taskName, url, filePath, md5Sum, ignoreMd5sum, totalSize, group);

            // 关心对象
            attachConcern(task, callbacks);
            // The task is stored and announced before submission, so getDownloadInfo can already
            // find it by the time it reports its first event.
            tasks.put(taskName, task);
            notifyTaskAdded(task);
            executor.execute(task);
        }


        // Every path past the blank-key check returns the key, whether the file was already
        // complete, an existing task was joined or a new one started.
        return taskName;
    }
}
