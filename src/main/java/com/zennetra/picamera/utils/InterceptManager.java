package com.zennetra.picamera.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets a screen take over how another screen it opens finishes: the opener registers an
 * interceptor under a key and passes the key in the intent; the opened screen looks it up.
 */
public class InterceptManager {
    private static final InterceptManager INSTANCE = new InterceptManager();

    private final Map<String, FinishInterceptor> interceptors = new HashMap<>();

    public interface FinishInterceptor {
        void onFinish(Activity activity, String newValue);
    }

    public static InterceptManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String key, FinishInterceptor interceptor) {
        interceptors.put(key, interceptor);
    }

    public synchronized FinishInterceptor getInterceptor(String key) {
        return interceptors.get(key);
    }
}
