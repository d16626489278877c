/*
 * Checks that TaskQueue hands tasks back in the order they were added, reports nothing pending
 * once both are taken, and then returns null from next.
 */
package app.queue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import app.session.Task2;

public class TaskQueueTest {
    @Test
    public void tasksLeaveInArrivalOrderThenNull() {
        TaskQueue queue = new TaskQueue();
        Task2 a = new Task2() { }, b = new Task2() { };
        queue.add(a);
        queue.add(b);
        assertSame(a, queue.next());
        assertSame(b, queue.next());
        assertFalse(queue.hasPending());
        assertNull(queue.next());
    }
}
