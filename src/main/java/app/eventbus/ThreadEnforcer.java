/*
 * Check that an event bus runs on the calling thread: NONE accepts any thread, while MAIN_THREAD
 * throws unless called on Android's main looper thread.
 */
package app.eventbus;

import android.os.Looper;

public interface ThreadEnforcer {
    void enforce(EventBus bus);

    ThreadEnforcer NONE = new ThreadEnforcer() {
        @Override
        public void enforce(EventBus bus) {
            // No-op.
        }
    };
    ThreadEnforcer MAIN_THREAD = new ThreadEnforcer() {
        @Override
        public void enforce(EventBus bus) {
            // Looper.myLooper() is null on a thread without a looper, so such a thread also fails
            // this check.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Event bus " + bus + " accessed from non-main thread " + Looper.myLooper());
            }
        }
    };
}
