/*
 * Keeps one lazily created implementation per service interface: the first lookup builds a
 * GeniusNetwork client and creates the service, and later lookups return the same instance.
 */
package app.auth;

import com.alibaba.ailabs.tg.network.GeniusNetwork;

import java.util.HashMap;

public class ServiceLocator {

    private static HashMap<Class, Object> services = new HashMap<Class, Object>();

    public static <T> T getService(Class<T> clazz) {
        Object instance = services.get(clazz);
        if (instance == null) {
            instance = new GeniusNetwork.Builder()
                    .build()
                    .create(clazz);
            services.put(clazz, instance);
        }
        // The cast checks the stored object against the requested class.
        return clazz.cast(instance);
    }
}
