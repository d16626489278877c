/*
 * Binds one subscriber method to its object and invokes it reflectively with the event.
 */
package app.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One subscriber method (@EventBus.Subscribe, one parameter) bound to its object.
 */
class Subscription {
    final Object target;
    final Method method;

    Subscription(Object target, Method method) {
        this.target = target;
        this.method = method;
        // setAccessible lets private subscriber methods be called.
        method.setAccessible(true);
    }

    void handle(Object event) throws InvocationTargetException, IllegalAccessException {
        method.invoke(target, event);
    }
}
