/*
 * Dispatches events to reflectively bound handler methods. register asks the finder for an
 * object's producer and subscriber methods keyed by event type and stores them in two concurrent
 * maps; post looks up subscribers by the event's exact runtime class and invokes each on the
 * calling thread. Every public method first passes the bus to the enforcer. A producer's result
 * goes at once to subscribers of its type, and each newly registered subscriber gets the current
 * producer's result, so it sees a value without waiting for a post.
 */
package app.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Publish/subscribe bus: register(object) adds its @Subscribe methods (and @Produce methods, whose
 * event goes at once to the type's subscribers); post(event) calls every subscriber of the event's
 * exact type, on the calling thread, after the enforcer allows it.
 */
public class EventBus {
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Subscribe {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Produce {
    }

    private final String name;
    private final ThreadEnforcer enforcer;
    private final HandlerFinder finder = HandlerFinder.DEFAULT;
    /**
     * Event type to its subscriptions; the sets are CopyOnWriteArraySet, so post can iterate while
     * unregister removes entries.
     */
    private final ConcurrentHashMap<Class<?>, Set<Subscription>> subscribers = new ConcurrentHashMap<>();
    /**
     * At most one producer per event type; a second one for a type is refused with
     * IllegalArgumentException.
     */
    private final Map<Class<?>, Producer> producers = new ConcurrentHashMap<>();

    public EventBus(String name, ThreadEnforcer enforcer) {
        this.name = name;
        this.enforcer = enforcer;
    }

    public void register(Object object) {
        enforcer.enforce(this);
        Map<Class<?>, Producer> found = finder.findProducers(object);
        for (Map.Entry<Class<?>, Producer> e : found.entrySet()) {
            if (producers.containsKey(e.getKey())) {
                throw new IllegalArgumentException("Producer for type " + e.getKey() + " already registered");
            }
            producers.put(e.getKey(), e.getValue());
            Set<Subscription> subs = subscribers.get(e.getKey());
            // produce runs once per existing subscriber, so a producer with 3 subscribers is
            // invoked 3 times; with none it is never invoked.
            for (Subscription s : subs == null ? java.util.Collections.<Subscription>emptySet() : subs) {
                deliver(s, produce(e.getValue()));
            }
        }
        for (Map.Entry<Class<?>, Set<Subscription>> e : finder.findSubscribers(object).entrySet()) {
            Set<Subscription> subs = subscribers.get(e.getKey());
            if (subs == null) {
                subs = new CopyOnWriteArraySet<>();
                // putIfAbsent keeps a set created concurrently from being overwritten; if another
                // thread won, its set is used so no subscription is lost.
                Set<Subscription> prior = subscribers.putIfAbsent(e.getKey(), subs);
                if (prior != null) {
                    subs = prior;
                }
            }
            subs.addAll(e.getValue());
            // Only the new object's subscriptions get the produced event, not those already in the
            // set.
            Producer producer = producers.get(e.getKey());
            if (producer != null) {
                for (Subscription s : e.getValue()) {
                    deliver(s, produce(producer));
                }
            }
        }
    }

    public void unregister(Object object) {
        enforcer.enforce(this);
        for (Class<?> type : finder.findProducers(object).keySet()) {
            Producer p = producers.get(type);
            // Identity check: the producer is removed only when this object registered it, so
            // another object's producer of the same type stays.
            if (p != null && p.target == object) {
                producers.remove(type);
            }
        }
        // Emptied sets stay in the map; post then simply finds nobody to call.
        for (Set<Subscription> subs : subscribers.values()) {
            for (Subscription s : subs) {
                if (s.target == object) {
                    subs.remove(s);
                }
            }
        }
    }

    public void post(Object event) {
        enforcer.enforce(this);
        // Lookup is by exact class, so a subscriber to a supertype or interface is not called for
        // a subclass event; a null event throws NullPointerException here.
        Set<Subscription> subs = subscribers.get(event.getClass());
        if (subs != null) {
            for (Subscription s : subs) {
                deliver(s, event);
            }
        }
    }

    private static Object produce(Producer producer) {
        try {
            return producer.produce();
        } catch (Exception e) {
            throw new RuntimeException("Producer " + producer.method + " failed", e);
        }
    }

    /**
     * A null event, such as a producer returning null, is dropped silently; any handler exception
     * is rethrown unchecked and stops delivery to the remaining subscribers.
     */
    private static void deliver(Subscription s, Object event) {
        if (event == null) {
            return;
        }
        try {
            s.handle(event);
        } catch (Exception e) {
            throw new RuntimeException("Subscriber " + s.method + " failed on " + event, e);
        }
    }

    @Override
    public String toString() {
        return "[EventBus \"" + name + "\"]";
    }
}
