/*
 * Fans activity results out to registered listeners held only through weak references, so a
 * listener with no strong reference elsewhere drops out without an explicit remove. Each method
 * that scans the list gathers cleared or removed references into the shared pendingRemovals stack
 * and drains it before returning, so the list is never changed while being walked. Adding and
 * removing must happen on the main thread; nextRequestCode hands out rising codes for callers to
 * match against results.
 */
package com.zennetra.picamera.utils;

import android.content.Intent;
import android.os.Looper;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.base.ActivityResultListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ActivityResultDispatcher {
    private static final String logTag = "a";
    public static final int NO_CODE = -1;
    /**
     * Pre-incremented by nextRequestCode, so the first code handed out is 2, then 3, and so on.
     */
    private int requestCode = 1;
    /**
     * Scratch stack for references to drop; it is empty between calls because each method that
     * fills it drains it before returning.
     */
    private Stack<WeakReference<ActivityResultListener>> pendingRemovals = new Stack<>();
    private List<WeakReference<ActivityResultListener>> listeners = new ArrayList<>();

    public int nextRequestCode() {
        return ++requestCode;
    }

    public void dispatchActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Iterating a copy lets a listener add or remove listeners from inside its callback
        // without disturbing this loop.
        List<WeakReference<ActivityResultListener>> snapshot = new ArrayList<>(listeners);
        for (int i = 0; i < snapshot.size(); i++) {
            WeakReference<ActivityResultListener> listenerRef = snapshot.get(i);
            ActivityResultListener listener = listenerRef.get();
            if (listener != null) {
                // Every live listener gets every result; matching on requestCode is left to the
                // listener.
                listener.onActivityResult2(activity, requestCode, resultCode, data);
            } else {
                pendingRemovals.add(listenerRef);
            }
        }
        while (!pendingRemovals.isEmpty()) {
            listeners.remove(pendingRemovals.pop());
        }
    }

    public final void addListener(ActivityResultListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException("must be call on main thread.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener not allow null.");
        }
        // Duplicates are found by identity, so adding the same object twice keeps one entry; the
        // scan stops at the match, leaving any later cleared references for a later call.
        boolean found = false;
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<ActivityResultListener> listenerRef = listeners.get(i);
            ActivityResultListener exist = listenerRef.get();
            if (exist != null) {
                if (exist == listener) {
                    found = true;
                    break;
                }
            } else {
                pendingRemovals.add(listenerRef);
            }
        }
        while (!pendingRemovals.isEmpty()) {
            listeners.remove(pendingRemovals.pop());
        }
        if (!found) {
            listeners.add(new WeakReference<ActivityResultListener>(listener));
        }
    }

    public final void removeListener(ActivityResultListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException("must be call on main thread.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener not allow null.");
        }
        for (int i = 0; i < listeners.size(); ++i) {
            WeakReference<ActivityResultListener> listenerRef = listeners.get(i);
            ActivityResultListener exist = listenerRef.get();
            // Both cleared references and matches are queued, so a removal also prunes dead
            // entries.
            if (exist == null) {
                pendingRemovals.add(listenerRef);
            } else if (exist == listener) {
                pendingRemovals.add(listenerRef);
            }
        }
        while (!pendingRemovals.isEmpty()) {
            // remove matches WeakReference objects by identity, so only the exact entries
            // collected above are taken out.
            listeners.remove(pendingRemovals.pop());
        }
    }
}
