/*
 * Looks up, for a target object, its subscriptions per event type (a set each) and its producers
 * per event type (one each).
 */
package app.eventbus;

import java.util.Map;
import java.util.Set;

interface HandlerFinder {
    Map<Class<?>, Set<Subscription>> findSubscribers(Object target);

    Map<Class<?>, Producer> findProducers(Object target);

    /**
     * Default implementation forwards both lookups to MethodFinder unchanged.
     */
    HandlerFinder DEFAULT = new HandlerFinder() {
        @Override
        public Map<Class<?>, Set<Subscription>> findSubscribers(Object target) {
            return MethodFinder.findSubscribers(target);
        }

        @Override
        public Map<Class<?>, Producer> findProducers(Object target) {
            return MethodFinder.findProducers(target);
        }
    };
}
