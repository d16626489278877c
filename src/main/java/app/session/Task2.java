package app.session;

/**
 * A unit of work of a mesh session, queued in app.queue.TaskQueue in arrival order.
 */
public interface Task2 {
}
