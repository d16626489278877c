/*
 * Scans only an object's own declared methods, not inherited ones, for the bus annotations and
 * builds maps keyed by event type.
 */
package app.eventbus;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Finds the annotated subscriber and producer methods of an object, keyed by event type.
 */
final class MethodFinder {
    static Map<Class<?>, Set<Subscription>> findSubscribers(Object target) {
        Map<Class<?>, Set<Subscription>> found = new HashMap<>();
        for (Method m : target.getClass().getDeclaredMethods()) {
            // A @Subscribe method with other than one parameter is ignored; the parameter type is
            // the event type, and several methods of one type share a set.
            if (m.isAnnotationPresent(EventBus.Subscribe.class) && m.getParameterTypes().length == 1) {
                Class<?> type = m.getParameterTypes()[0];
                if (!found.containsKey(type)) {
                    found.put(type, new HashSet<Subscription>());
                }
                found.get(type).add(new Subscription(target, m));
            }
        }
        return found;
    }

    static Map<Class<?>, Producer> findProducers(Object target) {
        Map<Class<?>, Producer> found = new HashMap<>();
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.isAnnotationPresent(EventBus.Produce.class) && m.getParameterTypes().length == 0) {
                // The return type is the key, so of two producers of one type in an object only
                // the last one iterated is kept.
                found.put(m.getReturnType(), new Producer(target, m));
            }
        }
        return found;
    }
}
