// Stand-in for the AI Labs network library (mtop gateway client). create() turns an API
// interface into calls; each call names its request classes in @Request and is answered by the
// handler registered for the first of them. With no handler the gateway answers as mtop does for
// an unknown API (FAIL_SYS_API_NOT_FOUNDED): there is no such service on this machine.
package com.alibaba.ailabs.tg.network;

import com.alibaba.ailabs.tg.network.annotation.Request;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class GeniusNetwork {
    /** Answers one request class: returns the response data, or throws to fail with its message. */
    public interface Handler {
        Object handle(Object[] args) throws Exception;
    }

    private static final Map<Class<?>, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "genius-network");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger IDS = new AtomicInteger();

    public static void register(Class<?> requestClass, Handler handler) {
        HANDLERS.put(requestClass, handler);
    }

    public static class Builder {
        public GeniusNetwork build() {
            return new GeniusNetwork();
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            return new MethodCall<>(method, args);
        });
    }

    private static final class MethodCall<T> implements Call<T> {
        private final Method method;
        private final Object[] args;
        private NetworkLifecycle lifecycle;

        MethodCall(Method method, Object[] args) {
            this.method = method;
            this.args = args;
        }

        public Call<T> bindTo(NetworkLifecycleOwner owner) {
            lifecycle = owner == null ? null : owner.i();
            return this;
        }

        @SuppressWarnings("unchecked")
        public void enqueue(final Callback<T> callback) {
            final int id = IDS.incrementAndGet();
            WORKER.execute(() -> {
                Request request = method.getAnnotation(Request.class);
                Handler h = request == null || request.value().length == 0 ? null : HANDLERS.get(request.value()[0]);
                if (lifecycle != null && lifecycle.isEnded()) {
                    return;
                }
                if (h == null) {
                    callback.b(id, "FAIL_SYS_API_NOT_FOUNDED", "API not found: " + method.getName());
                    return;
                }
                try {
                    callback.c(id, (T) h.handle(args));
                } catch (Exception e) {
                    callback.b(id, "FAIL_BIZ", String.valueOf(e.getMessage()));
                }
            });
        }
    }
}
