/*
 * Lets one thread block until another publishes a value: the producer calls setValue,
 * setReady(true) and then signal, and await returns once ready is seen true under the lock.
 * setReady and reset wake no one, and signal alone leaves ready unchanged, so both calls are
 * needed in that order.
 */
package com.zennetra.picamera.net;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class BlockingResult<T> {
    private ReentrantLock lock = new ReentrantLock();
    private Condition resultReady = lock.newCondition();
    private T value;

    private volatile boolean ready = false;

    public BlockingResult() {
        ready = false;
    }

    /**
     * Loops until ready is true; an interrupt is logged and the wait resumes, so it returns only
     * after ready is true.
     */
    public void await() {
        while (true) {
            try {
                lock.lock();
                if (ready)
                    break;
                resultReady.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
    }

    public T getValue() {
        try {
            lock.lock();
            return value;
        } finally {
            lock.unlock();
        }
    }

    public boolean isReady() {
        try {
            lock.lock();
            return ready;
        } finally {
            lock.unlock();
        }
    }

    public void reset() {
        lock.lock();
        ready = false;
        lock.unlock();
    }

    public void setReady(boolean ready) {
        lock.lock();
        this.ready = ready;
        lock.unlock();
    }

    public void setValue(T value) {
        lock.lock();
        this.value = value;
        lock.unlock();
    }

    public void signal() {
        lock.lock();
        resultReady.signalAll();
        lock.unlock();
    }
}
