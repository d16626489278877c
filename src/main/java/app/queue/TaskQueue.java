package app.queue;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedList;
import java.util.Queue;

import app.session.Task2;

public class TaskQueue {
    @NonNull
    private final Queue<Task2> queue = new LinkedList<>();

    /**
     * Package-private, so only code in app.queue can create a queue.
     */
    TaskQueue() {
    }

    // Appends at the tail; next() takes from the head.
    void add(@NonNull Task2 task) {
        queue.add(task);
    }

    public void clear() {
        queue.clear();
    }

    // Returns null instead of throwing when the queue is empty.
    @Nullable
    Task2 next() {
        try {
            // Takes from the head, so tasks come out in the order they were added.
            return queue.remove();
        } catch (Exception e) {
            return null;
        }
    }

    boolean hasPending() {
        return !queue.isEmpty();
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    @IntRange(from = 0)
    public int size() {
        return queue.size();
    }
}
