package com.sky.clientcommon;

/**
 * A network task run by NetworkTaskManager under its id. It leaves the manager's table when it
 * ends; a cancelled task is skipped if it has not started yet.
 */
public abstract class Update implements Runnable {
    protected final int id;
    private NetworkTaskManager manager;
    protected volatile boolean cancelled;

    public Update(int id) {
        this.id = id;
    }

    void attach(NetworkTaskManager manager) {
        this.manager = manager;
    }

    public void cancel() {
        cancelled = true;
    }

    protected abstract void doWork();

    @Override
    public void run() {
        try {
            if (!cancelled) {
                doWork();
            }
        } finally {
            if (manager != null) {
                manager.removeTask(id);
            }
        }
    }
}
