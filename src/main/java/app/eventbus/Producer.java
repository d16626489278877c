package app.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One producer method (@EventBus.Produce, no parameters) bound to its object: gives the current
 * event of its return type to each new subscriber.
 */
class Producer {
    final Object target;
    final Method method;

    Producer(Object target, Method method) {
        this.target = target;
        this.method = method;
        method.setAccessible(true);
    }

    Object produce() throws InvocationTargetException, IllegalAccessException {
        return method.invoke(target);
    }
}
