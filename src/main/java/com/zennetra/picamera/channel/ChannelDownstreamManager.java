/*
 * Receives downstream messages and connection-state changes from the Aliyun link SDK's
 * MobileChannel and passes them to in-app listeners. onCommand sends the properties topic to
 * handleProperties, which updates the matching camera's property values and notifies listeners
 * registered per device and per property. It sends the status topic to handleStatus, which updates
 * the camera's status and notifies listeners registered per device. Connection changes reach
 * registered callbacks through the inner ConnectListener. Every listener is held by WeakReference,
 * and cleared references found during a scan are gathered in a stack and removed after it; each
 * listener's own isConnected or isValid decides whether delivery is posted to the main thread or
 * made at once.
 */
package com.zennetra.picamera.channel;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.util.Pools;

import com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.base.EventListener;
import com.zennetra.picamera.base.MobileConnectionCallback;
import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.query.app.PropertyBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Registered with MobileChannel as its downstream listener; shouldHandle and onCommand are the
 * callbacks it receives.
 */
public class ChannelDownstreamManager implements IMobileDownstreamListener {

    private static final String TAG = "ChannelDownstreamManager";

    /**
     * Handler on the main looper, so every posted delivery task runs on the UI thread.
     */
    private Handler mainHandler = null;

    /**
     * Both registries and the connection listener are built once in the private constructor and
     * live as long as the singleton.
     */
    private StatusRegistry statusRegistry;
    private PropertyRegistry propertyRegistry;
    private ConnectListener connectListener;

    /**
     * Scratch stacks for collecting cleared references during a StatusRegistry scan, shared by all
     * its methods. Each stack is drained before release, so the pool only ever holds empty stacks.
     * The pool keeps at most five idle stacks; when it is empty a new stack is made, and when it
     * is full a released stack is dropped.
     */
    private Pools.SynchronizedPool<Stack<WeakReference<EventListener>>> statusStackPool;
    /**
     * The same scratch stacks, used by PropertyRegistry's scans.
     */
    private Pools.SynchronizedPool<Stack<WeakReference<ValueChangeListener>>> propertyStackPool;


    /**
     * volatile, so a thread that reads a non-null instance also sees the manager fully constructed
     * and registered.
     */
    private static volatile ChannelDownstreamManager instance;

    private ChannelDownstreamManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        statusRegistry = new StatusRegistry();
        propertyRegistry = new PropertyRegistry();
        connectListener = new ConnectListener();
        statusStackPool = new Pools.SynchronizedPool<>(5);
        propertyStackPool = new Pools.SynchronizedPool<>(5);
    }

    /**
     * Double-checked locking: the first check keeps later calls free of the lock, and the second
     * check inside the lock stops two racing threads from each building a manager.
     */
    public static ChannelDownstreamManager getInstance() {
        if (instance == null) {
            synchronized (ChannelDownstreamManager.class) {
                if (instance == null) {
                    ChannelDownstreamManager manager = new ChannelDownstreamManager();
                    // Listening starts with the first user of the manager, not only from the
                    // Wi-Fi setup screen; registering again there replaces the same listeners.
                    manager.registerListeners();
                    // Assigned only after registerListeners has run, so no caller receives an
                    // instance whose listeners are not yet registered with the channel.
                    instance = manager;
                }
            }
        }
        return instance;
    }

    // 连接通道状态变化
    private class ConnectListener implements IMobileConnectListener {

        // 使用一个 monitor , 所以 listeners 不能太大
        private List<WeakReference<MobileConnectionCallback>> listeners = new ArrayList<>();
        /**
         * Collects references that are cleared or marked for removal during a scan; they are
         * removed after the loop, because removing from the ArrayList inside a for-each over it
         * throws ConcurrentModificationException. It is only used while the listeners lock is
         * held.
         */
        private Stack<WeakReference<MobileConnectionCallback>> staleRefs = new Stack<>();

        /**
         * Carries one state change to one callback through the main handler; instances are reused
         * through taskPool.
         */
        private class ConnectTask implements Runnable {
            private MobileConnectState state = null;
            private MobileConnectionCallback listener = null;

            public void set(MobileConnectionCallback listener,
                            MobileConnectState state
            ) {
                this.listener = listener;
                this.state = state;
            }

            public void reset() {
                this.listener = null;
                this.state = null;
            }

            @Override
            public void run() {
                listener.onConnectStateChange(state);
                // The fields are cleared before the task goes back to the pool, so an idle pooled
                // task keeps no callback strongly reachable.
                reset();
                taskPool.release(this);
            }
        }

        /**
         * Keeps up to ten idle tasks; acquire returns null when the pool is empty, and
         * notifyListener then makes a new task.
         */
        private Pools.SynchronizedPool<ConnectTask> taskPool = new Pools.SynchronizedPool<>(10);

        /**
         * A callback whose isConnected returns true gets the state later on the main thread; any
         * other callback is called at once on the current thread, while the caller still holds the
         * listeners lock.
         */
        private void notifyListener(MobileConnectionCallback listener, MobileConnectState state) {
            if (listener.isConnected()) {
                ConnectTask task = taskPool.acquire();
                if (task == null) {
                    task = new ConnectTask();
                }
                task.set(listener, state);

                mainHandler.post(task);
            }
            else {
                listener.onConnectStateChange(state);
            }
        }

        /**
         * Adds the callback once, compared by identity, so adding the same object again changes
         * nothing; null is ignored. The same pass gathers cleared references and prunes them
         * before the lock is released.
         */
        public void addListener(MobileConnectionCallback listener) {
            if (listener == null) return;

            synchronized (listeners) {
                boolean found = false;

                for (WeakReference<MobileConnectionCallback> ref : listeners) {
                    MobileConnectionCallback l = ref.get();
                    if (l != null) {
                        if (listener == l) {
                            found = true;
                        }
                    }
                    else {
                        synchronized (staleRefs) {
                            staleRefs.add(ref);
                        }
                    }
                }

                if (!found) {
                    listeners.add(new WeakReference<>(listener));
                }

                synchronized(staleRefs) {
                    while (!staleRefs.isEmpty()) {
                        listeners.remove(staleRefs.pop());
                    }
                }
            }
        }

        /**
         * In one pass under the listeners lock, removes every reference to the given callback,
         * duplicates included, together with any cleared references.
         */
        public void removeListener(MobileConnectionCallback listener) {
            if (listener == null) return;

            synchronized (listeners) {
                for (WeakReference<MobileConnectionCallback> ref : listeners) {
                    MobileConnectionCallback l = ref.get();
                    if (l != null) {
                        if (listener == l) {
                            synchronized (staleRefs) {
                                staleRefs.add(ref);
                            }
                        }
                    }
                    else {
                        synchronized (staleRefs) {
                            staleRefs.add(ref);
                        }
                    }
                }

                synchronized(staleRefs) {
                    while (!staleRefs.isEmpty()) {
                        listeners.remove(staleRefs.pop());
                    }
                }
            }
        }

        /**
         * Delivers the state to each live callback in registration order and prunes cleared ones;
         * the lock is held for the whole pass, including callbacks that run synchronously.
         */
        @Override
        public void onConnectStateChange(MobileConnectState mobileConnectState) {
            Log.i(TAG, "onConnectStateChange mobileConnectState: " + mobileConnectState);

            synchronized (listeners) {

                for (WeakReference<MobileConnectionCallback> ref : listeners) {
                    MobileConnectionCallback l = ref.get();
                    if (l != null) {
                        notifyListener(l, mobileConnectState);
                    }
                    else {
                        synchronized (staleRefs) {
                            staleRefs.add(ref);
                        }
                    }
                }

                synchronized(staleRefs) {
                    while (!staleRefs.isEmpty()) {
                        listeners.remove(staleRefs.pop());
                    }
                }
            }
        }
    }

    /**
     * Listeners for device status messages, keyed by the device id that each status message
     * carries.
     */
    private class StatusRegistry {

        /**
         * Pooled carrier that delivers one status to one listener on the main thread.
         */
        private class StatusTask implements Runnable {
            EventListener listener;
            String deviceId;
            DeviceInfo2 status;

            public void set (EventListener listener, @NonNull String deviceId, @NonNull DeviceInfo2 status) {
                this.listener = listener;
                this.deviceId = deviceId;
                this.status = status;
            }

            public void reset() {
                this.listener = null;
                this.deviceId = null;
                this.status = null;
            }

            @Override
            public void run() {
                listener.onEvent(deviceId, status);
                this.reset();
                taskPool.release(this);
            }
        }

        /**
         * Maps a device id to its listener queue. The map is synchronized, and the queues are
         * concurrent so that notifyListeners can iterate one without a lock while other threads
         * add or remove.
         */
        private Map<String, ConcurrentLinkedQueue<WeakReference<EventListener>>> listenersByDevice;
        private Pools.SynchronizedPool<StatusTask> taskPool;

        private StatusRegistry () {
            listenersByDevice = Collections.synchronizedMap(new ArrayMap<String, ConcurrentLinkedQueue<WeakReference<EventListener>>>());
            taskPool = new Pools.SynchronizedPool<>(5);
        }

        /**
         * A listener whose isValid is true is called later on the main thread; any other listener
         * is called at once on the current thread.
         */
        private void dispatch(EventListener listener, @NonNull String deviceId, @NonNull DeviceInfo2 status) {
            if (listener.isValid()) {
                StatusTask task = taskPool.acquire();
                if (task == null) {
                    task = new StatusTask();
                }
                task.set(listener, deviceId, status);
                mainHandler.post(task);
            }
            else {
                listener.onEvent(deviceId, status);
            }
        }

        /**
         * A device's queue is created at most once: the plain get avoids the lock, and the
         * containsKey check inside synchronized(this) handles two threads racing to create it.
         * Adding the same listener twice leaves one entry.
         */
        public void addListener(String deviceId, EventListener listener) {
            ConcurrentLinkedQueue<WeakReference<EventListener>> listeners = listenersByDevice.get(deviceId);
            if (listeners == null) {
                synchronized (this) {
                    if (!listenersByDevice.containsKey(deviceId)) {
                        listeners = new ConcurrentLinkedQueue<>();
                        listenersByDevice.put(deviceId, listeners);
                    }
                    else {
                        listeners = listenersByDevice.get(deviceId);
                    }
                }
            }

            // Borrows a scratch stack for cleared references; it is drained and returned at the
            // end.
            Stack<WeakReference<EventListener>> refs = statusStackPool.acquire();
            if (refs == null) {
                refs = new Stack<>();
            }

            synchronized (listener) {
                boolean found = false;
                for (WeakReference<EventListener> ref : listeners) {
                    EventListener l = ref.get();
                    if (l != null) {
                        if (l == listener) {
                            found = true;
                        }
                    }
                    else {
                        refs.add(ref);
                    }
                }
                if (!found) {
                    listeners.add(new WeakReference<>(listener));
                }
            }

            while (!refs.isEmpty()) {
                listeners.remove(refs.pop());
            }
            statusStackPool.release(refs);
        }

        public void notifyListeners(@NonNull String deviceId, @NonNull DeviceInfo2 status) {
            ConcurrentLinkedQueue<WeakReference<EventListener>> listeners = listenersByDevice.get(deviceId);
            if (listeners == null) {
                return;
            }
            Stack<WeakReference<EventListener>> refs = statusStackPool.acquire();
            if (refs == null) {
                refs = new Stack<>();
            }

            // Iteration over a ConcurrentLinkedQueue is weakly consistent, so listeners added or
            // removed during this loop may or may not be seen, and no exception is thrown.
            for (WeakReference<EventListener> ref : listeners) {
                EventListener l = ref.get();

                if (l != null) {
                    dispatch(l, deviceId, status);
                }
                else {
                    refs.add(ref);
                }
            }

            while (!refs.isEmpty()) {
                listeners.remove(refs.pop());
            }
            statusStackPool.release(refs);
        }

        /**
         * Removes the matching listener's reference (the last match, if there are several) and
         * prunes cleared references; an unknown device does nothing.
         */
        public void removeListener(@NonNull String deviceId, @NonNull EventListener listener) {
            ConcurrentLinkedQueue<WeakReference<EventListener>> listeners = listenersByDevice.get(deviceId);
            if (listeners == null) {
                return;
            }
            Stack<WeakReference<EventListener>> refs = statusStackPool.acquire();
            if (refs == null) {
                refs = new Stack<>();
            }

            synchronized (listener) {
                WeakReference<EventListener> oldRef = null;
                for (WeakReference<EventListener> ref : listeners) {
                    EventListener l = ref.get();
                    if (l != null) {
                        if (l == listener) {
                            oldRef = ref;
                        }
                    }
                    else {
                        refs.add(ref);
                    }
                }
                if (oldRef != null) listeners.remove(oldRef);
            }
            while (!refs.isEmpty()) {
                listeners.remove(refs.pop());
            }
            statusStackPool.release(refs);
        }
    }

    /**
     * Listeners keyed by device id and then by property name; it follows the same add, notify and
     * remove pattern as StatusRegistry, with one more map level.
     */
    private class PropertyRegistry {

        private class PropertyTask implements Runnable {
            ValueChangeListener listener;
            String deviceId;
            String propertyKey;
            ThingInfo info;
            Object oldValue;
            Object newValue;

            public void set(ValueChangeListener listener, @NonNull String deviceId, @NonNull String propertyKey, @NonNull ThingInfo info, @Nullable Object oldValue, @Nullable Object newValue) {
                this.listener = listener;
                this.deviceId = deviceId;
                this.propertyKey = propertyKey;
                this.info = info;
                this.oldValue = oldValue;
                this.newValue = newValue;
            }

            public void reset() {
                this.listener = null;
                this.deviceId = null;
                this.propertyKey = null;
                this.info = null;
                this.oldValue = null;
                this.newValue = null;
            }

            @Override
            public void run() {
                listener.onValueChanged(deviceId, propertyKey, info, oldValue, newValue);
                this.reset();
                taskPool.release(this);
            }
        }

        /**
         * Maps a device id to a synchronized map from property name to listener queue.
         */
        private Map<String, Map<String, ConcurrentLinkedQueue<WeakReference<ValueChangeListener>>>> listenersByDevice;
        private Pools.SynchronizedPool<PropertyTask> taskPool;

        private PropertyRegistry () {
            listenersByDevice = Collections.synchronizedMap(new ArrayMap<String, Map<String, ConcurrentLinkedQueue<WeakReference<ValueChangeListener>>>>());
            taskPool = new Pools.SynchronizedPool<>(5);
        }

        /**
         * Picks the delivery thread in the same way as StatusRegistry.dispatch, based on isValid.
         */
        private void dispatch(ValueChangeListener listener, @NonNull String deviceId, @NonNull String propertyKey, @NonNull ThingInfo info, @Nullable Object oldValue, @Nullable Object newValue) {
            if (listener.isValid()) {
                PropertyTask task = taskPool.acquire();
                if (task == null) {
                    task = new PropertyTask();
                }
                task.set(listener, deviceId, propertyKey, info, oldValue, newValue);

                mainHandler.post(task);
            }
            else {
                listener.onValueChanged(deviceId, propertyKey, info, oldValue, newValue);
            }
        }

        public void addListener(@NonNull String deviceId, @NonNull String propertyKey, @NonNull ValueChangeListener listener) {
            Map<String, ConcurrentLinkedQueue<WeakReference<ValueChangeListener>>> listenersByProperty = listenersByDevice.get(deviceId);
            if (listenersByProperty == null) {
                synchronized (this) {
                    if (!listenersByDevice.containsKey(deviceId)) {
                        listenersByProperty = Collections.synchronizedMap(new ArrayMap<String, ConcurrentLinkedQueue<WeakReference<ValueChangeListener>>>());

                        listenersByDevice.put(deviceId, listenersByProperty);
                    }
                    else {
                        listenersByProperty = listenersByDevice.get(deviceId);
                    }
                }
            }

            // The second level is created the same way, but the lock is the per-device map, so
            // creating property queues for different devices does not contend.
            ConcurrentLinkedQueue<WeakReference<ValueChangeListener>> listeners = listenersByProperty.get(propertyKey);
            if (listeners == null) {
                synchronized (listenersByProperty) {
                    if (!listenersByProperty.containsKey(propertyKey)) {
                        listeners = new ConcurrentLinkedQueue<>();

                        listenersByProperty.put(propertyKey, listeners);
                    }
                    else {
                        listeners = listenersByProperty.get(propertyKey);
                    }
                }
            }

            Stack<WeakReference<ValueChangeListener>> refs = propertyStackPool.acquire();
            if (refs == null) {
                refs = new Stack<>();
            }
            synchronized (listener) {
                boolean found = false;
                for (WeakReference<ValueChangeListener> ref : listeners) {
                    ValueChangeListener l = ref.get();
                    if (l != null) {
                        if (l == listener) {
                            found = true;
                        }
                    }
                    else {
                        refs.add(ref);
                    }
                }
                if (!found) {
                    listeners.add(new WeakReference<>(listener));
                }
            }

            while (!refs.isEmpty()) {
                listeners.remove(refs.pop());
            }
            propertyStackPool.release(refs);
        }

        /**
         * Returns without effect when nobody listens to this device or property; oldValue is null
         * when no earlier value is reported.
         */
        public void notifyListeners(@NonNull String deviceId, @NonNull String propertyKey, @NonNull ThingInfo info, @Nullable Object oldValue, @Nullable Object newValue) {
            Map<String, ConcurrentLinkedQueue<WeakReference<ValueChangeListener>>> listenersByProperty = listenersByDevice.get(deviceId);
            if (listenersByProperty == null) {
                return;
            }
            ConcurrentLinkedQueue<WeakReference<ValueChangeListener>> listeners = listenersByProperty.get(propertyKey);
            if (listeners == null) {
                return;
            }
            Stack<WeakReference<ValueChangeListener>> refs = propertyStackPool.acquire();
            if (refs == null) {
                refs = new Stack<>();
            }

            for (WeakReference<ValueChangeListener> ref : listeners) {
                ValueChangeListener l = ref.get();

                if (l != null) {
                    dispatch(l, deviceId, propertyKey, info, oldValue, newValue);
                }
                else {
                    refs.add(ref);
                }
            }

            while (!refs.isEmpty()) {
                listeners.remove(refs.pop());
            }
            propertyStackPool.release(refs);
        }

        /**
         * Does nothing when the device or property has no queue; empty queues and maps stay in
         * place after their last listener leaves.
         */
        public void removeListener(@NonNull String deviceId, @NonNull String propertyKey, @NonNull ValueChangeListener listener) {
            Map<String, ConcurrentLinkedQueue<WeakReference<ValueChangeListener>>> listenersByProperty = listenersByDevice.get(deviceId);
            if (listenersByProperty == null) {
                return;
            }
            ConcurrentLinkedQueue<WeakReference<ValueChangeListener>> listeners = listenersByProperty.get(propertyKey);
            if (listeners == null) {
                return;
            }
            Stack<WeakReference<ValueChangeListener>> refs = propertyStackPool.acquire();
            if (refs == null) {
                refs = new Stack<>();
            }

            synchronized (listener) {
                WeakReference<ValueChangeListener> oldRef = null;
                for (WeakReference<ValueChangeListener> ref : listeners) {
                    ValueChangeListener l = ref.get();
                    if (l != null) {
                        if (l == listener) {
                            oldRef = ref;
                        }
                    }
                    else {
                        refs.add(ref);
                    }
                }
                if (oldRef != null) listeners.remove(oldRef);
            }
            while (!refs.isEmpty()) {
                listeners.remove(refs.pop());
            }
            propertyStackPool.release(refs);
        }
    }

    /**
     * Parses a status message into DeviceInfo2, copies its status value onto the known camera,
     * then notifies status listeners. Empty input and messages without an iot id are dropped.
     */
    private void handleStatus(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        // serializeNulls only changes output; when parsing, fields absent from the message stay
        // null.
        DeviceInfo2 info = new GsonBuilder().serializeNulls().create().fromJson(data, DeviceInfo2.class);
        if (info != null && !TextUtils.isEmpty(info.getIotId())) {
            {
                // A status for a camera missing from the app state still reaches the listeners;
                // only the local update is skipped.
                CameraInfo camera = App.getInstance().getAppState().getCameraById(info.getIotId());
                if (camera != null && info.getStatus() != null && camera.getAliDevice() != null)  {
                    camera.getAliDevice().setStatus(info.getStatus().getValue());
                }
            }
            statusRegistry.notifyListeners(info.getIotId(), info);
        }
    }

    /**
     * Parses a property message, updates each named item in the camera's property values, and
     * notifies that property's listeners with the old and new values. The JSON is parsed once into
     * a tree so the same tree feeds both the ThingInfo binding and the items object.
     */
    private void handleProperties(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        try {
            JsonElement element = new JsonParser().parse(data);

            ThingInfo info = new GsonBuilder().serializeNulls().create().fromJson(element, ThingInfo.class);
            if (info != null && !TextUtils.isEmpty(info.getIotId())) {

                CameraInfo camera = App.getInstance().getAppState().getCameraById(info.getIotId());
                // Nothing is updated or notified when the camera is unknown or has no property
                // values yet.
                if (camera != null && camera.getDeviceStatus() != null) {

                    BasePropertyValue propertyValue = camera.getDeviceStatus();

                    // items is expected to be an object keyed by property name; parseField
                    // receives that whole object plus the name to read.
                    JsonElement items = element.getAsJsonObject().get("items");

                    if (items != null && items.isJsonObject()) {
                        JsonObject object = items.getAsJsonObject();

                        Set<Map.Entry<String, JsonElement>> entrys = object.entrySet();
                        for (Map.Entry<String, JsonElement> entry : entrys) {
                            String name = entry.getKey();
                            if (!TextUtils.isEmpty(name)) {
                                // The old item is fetched before parseField so it can be compared
                                // with the item that results.
                                PropertyBase oldValue = propertyValue.getItemByName(name);
                                camera.getDeviceStatus().parseField(name, object);
                                PropertyBase newValue = propertyValue.getItemByName(name);
                                if (newValue != null) {    // 通知
                                    // The old value is passed only when it exists and its
                                    // timestamp is strictly earlier. For example, old 100 and new
                                    // 200 passes both, while equal timestamps of 200 and 200, or a
                                    // first value with no old item, pass null as the old value.
                                    if (oldValue != null && oldValue.getTimestamp() < newValue.getTimestamp()) {
                                        propertyRegistry.notifyListeners(info.getIotId(), name, info, oldValue, newValue);
                                    }
                                    else {
                                        propertyRegistry.notifyListeners(info.getIotId(), name, info, null, newValue);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * The registries hold listeners weakly, so a caller must keep its own reference, or the
     * listener stops being notified once it is collected.
     */
    public void addPropertyListener(String deviceId, String propertyId, ValueChangeListener listener) {
        propertyRegistry.addListener(deviceId, propertyId, listener);
    }

    public void addStatusListener(String deviceId, EventListener listener) {
        statusRegistry.addListener(deviceId, listener);
    }

    public void registerConnectListener2(@NonNull MobileConnectionCallback listener) {
        connectListener.addListener(listener);
    }

    public void removePropertyListener(String deviceId, String propertyId, ValueChangeListener listener) {
        propertyRegistry.removeListener(deviceId, propertyId, listener);
    }

    public void removeStatusListener(String deviceId, EventListener listener) {
        statusRegistry.removeListener(deviceId, listener);
    }

    public void removeConnectListener(@NonNull MobileConnectionCallback listener) {
        connectListener.removeListener(listener);
    }

    /**
     * Also called by getInstance before the instance is published.
     */
    public void registerListeners()
    {
        MobileChannel.getInstance().registerDownstreamListener(false, this);
        MobileChannel.getInstance().registerConnectListener(false, connectListener);
    }

    /**
     * Stops both kinds of delivery; the registries and their listeners stay in place.
     */
    public void unregisterListeners()
    {
        MobileChannel.getInstance().unRegisterDownstreamListener(this);
        MobileChannel.getInstance().unRegisterConnectListener(connectListener);
    }

    public boolean isConnected() {
        return MobileConnectState.CONNECTED == MobileChannel.getInstance().getMobileConnectState();
    }

    /**
     * Accepts every topic so that onCommand receives all downstream messages; the filtering is
     * done there.
     */
    @Override
    public boolean shouldHandle(String topic) {
        AppLog.debug(TAG, "topic: " + topic);
        return true;
    }

    /**
     * Only the two exact topics below are acted on; any other topic is ignored here.
     */
    @Override
    public void onCommand(String topic, String data) {
        if (TextUtils.equals("/thing/properties", topic)) {
            AppLog.debug(TAG, "topic: " + topic + ", data --> " + data);
            // 进行属性值更新, 通知
            this.handleProperties(data);
        }
        else if (TextUtils.equals("/thing/status", topic)) {
            AppLog.debug(TAG, "topic: " + topic + ", data --> " + data);
            this.handleStatus(data);
        }
    }
}
