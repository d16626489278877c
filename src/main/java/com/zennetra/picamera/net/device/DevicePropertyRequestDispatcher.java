/*
 * Coordinates property fetches per camera so that concurrent requests for the same product key and
 * iot id share one background fetch. requestPropertyValue either joins a pending RequestTask or
 * queues a new one on the app executor. The task reads properties synchronously and stores them in
 * the CameraInfo. It then notifies its one-shot DeviceListeners and, on success, every
 * ResultListener registered for that device through addListener. ResultListeners are held weakly
 * and pruned through the staleListeners queue, and listeners of the MainThread types are posted to
 * a main-looper Handler.
 */
package com.zennetra.picamera.net.device;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.net.BaseIotDevice;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DevicePropertyRequestDispatcher {
    private static final String TAG = "DevicePropertyRequestDispatcher";

    private static DevicePropertyRequestDispatcher instance;
    private Handler mainHandler = null;
    /**
     * Entries waiting to leave listeners, either because their listener was collected or because
     * it was passed to removeListener; only drainStaleListeners empties this queue.
     */
    private LinkedBlockingQueue<ListenerEntry> staleListeners = new LinkedBlockingQueue<>();
    private LinkedBlockingQueue<ListenerEntry> listeners = new LinkedBlockingQueue<>();
    /**
     * Holds each task from its creation until the end of its run; requestPropertyValue scans this
     * queue to merge duplicate requests.
     */
    private LinkedBlockingQueue<RequestTask> requestTasks = new LinkedBlockingQueue<>();

    /**
     * The first call creates the instance under the class lock, and later calls return it without
     * locking.
     */
    public static DevicePropertyRequestDispatcher getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (DevicePropertyRequestDispatcher.class) {
            if (instance == null) {
                instance = new DevicePropertyRequestDispatcher();
            }
        }

        return instance;
    }

    /**
     * Builds the main-looper Handler lazily. Every RequestTask is created after this call, so
     * mainHandler is set before any notify method can post.
     */
    private synchronized void ensureMainHandler() {
        if (mainHandler != null)
            return;

        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void onTaskFinished(RequestTask task) {
        synchronized (requestTasks) {
            boolean result = requestTasks.remove(task);
            AppLog.error(TAG, "CameraItemView onTaskFinish: iotId:" + task.iotId + " result:" + result);
        }
    }

    public void requestWithCameraInfo(@NonNull CameraInfo cameraInfo, @NonNull ResultListener listener) {
        DeviceEntity dev = cameraInfo.getAliDevice();
        addListener(dev.getProductKeyValue(), dev.getIotIdValue(), listener);
    }

    /**
     * Registers a listener for every future successful fetch of this device, without starting a
     * fetch. The same instance for the same device is added once, compared by identity, while the
     * same instance for another device gets its own entry. The scan also queues entries whose
     * listener has been collected, and these are removed after the lock is released.
     */
    public void addListener(@NonNull String productKey,
                            @NonNull String iotId,
                            @NonNull ResultListener listener) {
        synchronized (listeners) {
            boolean found = false;
            for (ListenerEntry entry : listeners) {
                if (TextUtils.equals(productKey, entry.getProductKey()) &&
                        TextUtils.equals(iotId, entry.getIotId())) {
                    ResultListener oldListener = entry.getListener();
                    if (listener != null && oldListener == listener) {
                        found = true;
                    }
                }

                if (entry.getListener() == null) {
                    staleListeners.add(entry);
                }
            }

            if (!found) {
                ListenerEntry entry = new ListenerEntry(productKey, iotId, listener);
                listeners.add(entry);
            }
        }

        drainStaleListeners();
    }

    public void requestWithDeviceListener(@NonNull CameraInfo cameraInfo,
                                          @NonNull DeviceListener listener) {
        DeviceEntity dev = cameraInfo.getAliDevice();
        requestPropertyValue(dev.getProductKeyValue(), dev.getIotIdValue(), listener);
    }

    public void requestPropertyValue(@NonNull String productKey,
                                     @NonNull String iotId,
                                     @NonNull DeviceListener listener) {
        ensureMainHandler();

        synchronized (requestTasks) {
            AppLog.error(TAG, "CameraItemView requestDevicePropertyValue: iotId:" + iotId);
            // A matching task accepts listeners only until its fetch completes. After that
            // addDeviceListener returns false, the loop goes on, and if no other task accepts, a
            // new task is queued. For example, two calls for one device while its fetch is pending
            // cause one fetch, and both listeners are notified.
            for (RequestTask task : requestTasks) {
                if (!TextUtils.equals(productKey, task.getProductKey())) {
                    continue;
                }

                if (!TextUtils.equals(iotId, task.getIotId())) {
                    continue;
                }

                if (task.addDeviceListener(listener)) {
                    return;
                }
            }

            AppLog.debug(TAG, "CameraItemView requestDevicePropertyValue: iotId:" + iotId + " put into queue.");
            RequestTask task = new RequestTask(productKey, iotId, listener);
            requestTasks.add(task);
            App.getInstance().getExecutor().execute(task);
        }
    }

    /**
     * Removes every entry holding this listener instance, for all devices, plus any entry whose
     * listener was collected; DeviceListeners already waiting in tasks are unaffected.
     */
    public void removeListener(@NonNull ResultListener listener) {
        for (ListenerEntry entry : listeners) {
            if (listener == entry.getListener() || entry.getListener() == null) {
                staleListeners.add(entry);
            }
        }

        drainStaleListeners();
    }

    /**
     * ListenerEntry keeps Object equality, so each removal matches the exact entry instance, and a
     * second queued copy of the same entry does nothing.
     */
    private void drainStaleListeners() {
        synchronized (staleListeners) {
            while (true) {
                ListenerEntry entry = staleListeners.poll();
                if (null == entry)
                    break;

                listeners.remove(entry);
            }
        }
    }

    /**
     * One fetch for one device. lock guards completed and the listener set, so a listener is
     * either added before the result is delivered or refused, and never added and then missed.
     */
    private class RequestTask implements Runnable {
        private Object lock = new Object();
        private boolean completed = false;

        private String productKey;
        private String iotId;

        private BlockingQueue<DeviceListener> deviceListeners = new LinkedBlockingQueue<>();

        public RequestTask(String productKey, String iotId, DeviceListener listener) {
            this.productKey = productKey;
            this.iotId = iotId;
            deviceListeners.add(listener);
        }


        /**
         * MainThread-marked listeners are posted to mainHandler, and all others are called
         * directly on the executor thread that runs the task; the other two notify methods follow
         * the same rule.
         */
        private void notifyFailed(final DeviceListener listener) {
            if (listener instanceof MainThreadDeviceListener) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed();
                    }
                });
            } else {
                listener.onFailed();
            }
        }

        private void notifySucceeded(final DeviceListener listener, final BasePropertyValue value) {
            if (listener instanceof MainThreadDeviceListener) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSucceeded(value);
                    }
                });
            } else {
                listener.onSucceeded(value);
            }
        }

        private void notifyResultListener(final ResultListener listener, final String productKey,
                                          final String iotId, final BasePropertyValue value) {
            if (listener instanceof MainThreadResultListener) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(productKey, iotId, value);
                    }
                });
            } else {
                listener.onResult(productKey, iotId, value);
            }
        }

        public String getIotId() {
            return iotId;
        }

        public String getProductKey() {
            return productKey;
        }

        public void removeDeviceListener(DeviceListener listener) {
            synchronized (lock) {
                deviceListeners.remove(listener);
            }
        }

        /**
         * Returns false once completed is set, which tells the caller to start a new task. A
         * listener already present, compared by equals, is not added twice but still counts as
         * accepted.
         */
        public boolean addDeviceListener(DeviceListener listener) {
            synchronized (lock) {
                if (completed) {
                    return false;
                }

                if (!deviceListeners.contains(listener)) {
                    deviceListeners.add(listener);
                }
            }
            return true;
        }

        @Override
        public void run() {
            AppLog.error(TAG, "CameraItemView RequestTask running: iotId:" + iotId);
            CameraInfo cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
            // The device is unknown to the app state. The task is removed first so new requests do
            // not join it. Every listener is then failed through notifyFailed. ResultListeners are
            // not told.
            if (null == cameraInfo) {
                Log.w(TAG, "CameraItemView RequestTask run() but cameraInfo is null, remove task avoid cache exist.");
                onTaskFinished(this);

                synchronized (lock) {
                    for (DeviceListener listener : deviceListeners) {
                        notifyFailed(listener);
                    }
                }
                return;
            }

            BasePropertyValue result = null;
            // A null device and a null property result both end in onFailed for every
            // DeviceListener.
            BaseIotDevice device = DeviceFactory.createDevice(cameraInfo);
            if (null != device) {
                result = device.getPropertiesSync();
                if (null != result) {
                    // The fetch completion time in epoch milliseconds is stamped on the value
                    // before it becomes the camera's device status.
                    result.setTimestamp(Calendar.getInstance().getTimeInMillis());
                    //update device status info
                    if (cameraInfo != null) {
                        cameraInfo.setDeviceStatus(result);
                    }
                } else {
                    Log.w(TAG, "RequestTask run(), request Device property failed.");
                }
            } else {
                Log.e(TAG, "RequestTask run(), create PanelDevice failed. productKey: " + productKey + ", iotId: " + iotId);
            }

            // Setting completed under lock freezes deviceListeners, because addDeviceListener now
            // refuses newcomers, so the loop below sees the final set without holding lock.
            synchronized (lock) {
                completed = true;
            }

            for (DeviceListener listener : deviceListeners) {
                if (null != result) {
                    notifySucceeded(listener, result);
                } else {
                    notifyFailed(listener);
                }
            }

            // ResultListeners hear only of success; entries for this device whose listener was
            // collected are queued for removal.
            if (null != result) {
                for (ListenerEntry entry : listeners) {
                    if (!TextUtils.equals(entry.getProductKey(), productKey)
                            || !TextUtils.equals(entry.getIotId(), iotId)) {
                        continue;
                    }

                    ResultListener ls = entry.getListener();
                    if (null != ls) {
                        notifyResultListener(ls, entry.getProductKey(), entry.getIotId(), result);
                    } else {
                        staleListeners.add(entry);
                    }
                }
            }

            drainStaleListeners();

            // Clearing and removal come last, so a request that arrives during notification still
            // finds this task, is refused, and starts its own fetch.
            deviceListeners.clear();
            onTaskFinished(this);
        }
    }

    /**
     * Binds a ResultListener to one device through a WeakReference, so a listener that nothing
     * else references can be collected without removeListener; getListener then returns null and
     * the entry is pruned.
     */
    private static class ListenerEntry {
        private String productKey;
        private String iotId;
        private WeakReference<ResultListener> listenerRef;

        public ListenerEntry(String productKey, String iotId, ResultListener listener) {
            this.productKey = productKey;
            this.iotId = iotId;
            this.listenerRef = new WeakReference<>(listener);
        }

        public String getIotId() {
            return iotId;
        }

        public ResultListener getListener() {
            return listenerRef.get();
        }

        public String getProductKey() {
            return productKey;
        }

        @Override
        public String toString() {
            return "productKey: " + this.productKey + ", iotId: " + this.iotId + ", listener: " + listenerRef.get();
        }
    }

    /**
     * Called once per task the listener joined, with either onSucceeded or onFailed.
     */
    public interface DeviceListener {
        void onSucceeded(@NonNull BasePropertyValue value);
        void onFailed();
    }

    /**
     * Called after each successful fetch for the device it was registered with, no matter which
     * caller started the fetch.
     */
    public interface ResultListener {
        void onResult(@NonNull String productKey, @NonNull String iotId, @NonNull BasePropertyValue value);
    }

    /// call on mainThread
    public interface MainThreadDeviceListener extends DeviceListener {
    }

    /// call on mainThread
    public interface MainThreadResultListener extends ResultListener {
    }
}
