/*
 * Lazily creates and caches one network-backed implementation per service interface: the first
 * request builds a GeniusNetwork client and creates it, and later requests reuse that instance.
 */
package app.auth;

import com.alibaba.ailabs.tg.network.GeniusNetwork;

import java.util.HashMap;

public class ServiceFactory {

    private static HashMap<Class, Object> services = new HashMap<Class, Object>();

    public static <T> T getService(Class<T> clazz) {
        Object instance = services.get(clazz);
        if (instance == null) {
            instance = new GeniusNetwork.Builder()
                    .build()
                    .create(clazz);
            services.put(clazz, instance);
        }
        // clazz.cast checks the cached object against the requested type before returning it.
        return clazz.cast(instance);
    }
}
