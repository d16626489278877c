// Stand-in for the IoT LinkKit SDK's MobileChannel: the platform stand-in's (standin.iot.IotCloud)
// downstream pushes (/thing/properties, /thing/status, ...) reach the registered listeners, on the
// main thread when asked. Connected while a session is open on the platform.
package com.aliyun.alink.linksdk.channel.mobile.api;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.iot.IotCloud;

public class MobileChannel {
    private static final MobileChannel INSTANCE = new MobileChannel();

    public static MobileChannel getInstance() {
        return INSTANCE;
    }

    private final Map<IMobileDownstreamListener, IotCloud.Downstream> downstream = new ConcurrentHashMap<>();
    private final Map<IMobileConnectListener, Boolean> connect = new ConcurrentHashMap<>();
    private final Set<String> topics = new HashSet<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public MobileConnectState getMobileConnectState() {
        return IotCloud.get().getIdentity() != null ? MobileConnectState.CONNECTED : MobileConnectState.DISCONNECTED;
    }

    public void registerDownstreamListener(final boolean uiThread, final IMobileDownstreamListener listener) {
        IotCloud.Downstream d = (topic, data) -> {
            if (!listener.shouldHandle(topic)) {
                return;
            }
            if (uiThread) {
                main.post(() -> listener.onCommand(topic, data));
            } else {
                listener.onCommand(topic, data);
            }
        };
        IotCloud.Downstream old = downstream.put(listener, d);
        if (old != null) {
            IotCloud.get().removeDownstream(old);
        }
        IotCloud.get().addDownstream(d);
    }

    public void unRegisterDownstreamListener(IMobileDownstreamListener listener) {
        IotCloud.Downstream d = downstream.remove(listener);
        if (d != null) {
            IotCloud.get().removeDownstream(d);
        }
    }

    /**
     * The listener hears only the state at the moment it registers, because nothing here reads the
     * connect map when a session opens or closes, whereas the SDK calls it again on every
     * connection change.
     */
    public void registerConnectListener(boolean uiThread, final IMobileConnectListener listener) {
        connect.put(listener, uiThread);
        final MobileConnectState state = getMobileConnectState();
        if (uiThread) {
            main.post(() -> listener.onConnectStateChange(state));
        } else {
            IotCloud.get().post(() -> listener.onConnectStateChange(state));
        }
    }

    public void unRegisterConnectListener(IMobileConnectListener listener) {
        connect.remove(listener);
    }

    /**
     * The topic is only recorded, and downstream delivery here does not depend on it, while the
     * SDK receives a topic's messages only after subscribing to it.
     */
    public void subscrbie(final String topic, final IMobileSubscrbieListener listener) {
        answer(listener, topic, () -> {
            synchronized (topics) {
                topics.add(topic);
            }
        });
    }

    public void unSubscrbie(final String topic, final IMobileSubscrbieListener listener) {
        answer(listener, topic, () -> {
            synchronized (topics) {
                topics.remove(topic);
            }
        });
    }

    private void answer(final IMobileSubscrbieListener listener, final String topic, final Runnable change) {
        IotCloud.get().post(() -> {
            Runnable r;
            if (getMobileConnectState() != MobileConnectState.CONNECTED) {
                final com.aliyun.alink.linksdk.channel.core.base.AError e = new com.aliyun.alink.linksdk.channel.core.base.AError();
                e.setCode(4201);
                e.setMsg("mobile channel not connected");
                r = () -> listener.onFailed(topic, e);
            } else {
                change.run();
                r = () -> listener.onSuccess(topic);
            }
            if (listener.needUISafety()) {
                main.post(r);
            } else {
                r.run();
            }
        });
    }
}
