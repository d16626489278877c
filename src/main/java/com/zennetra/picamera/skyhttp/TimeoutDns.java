/*
 * Each lookup runs Dns.SYSTEM.lookup on a new thread and waits at most timeout milliseconds for
 * it. Every failure reaches OkHttp as an UnknownHostException. A timeout of 0 fails any lookup
 * that has not already finished.
 */
package com.zennetra.picamera.skyhttp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Dns;

/**
 * System DNS lookup that gives up after a time limit (milliseconds).
 */
public class TimeoutDns implements Dns {
    private final long timeout;

    public TimeoutDns(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        FutureTask<List<InetAddress>> task = new FutureTask<>(() -> Dns.SYSTEM.lookup(hostname));
        new Thread(task, "dns-" + hostname).start();
        try {
            return task.get(timeout, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // The resolver's own UnknownHostException is passed on unchanged. Any other failure is
            // wrapped in one that names the host and keeps the cause.
            if (e.getCause() instanceof UnknownHostException) {
                throw (UnknownHostException) e.getCause();
            }
            throw (UnknownHostException) new UnknownHostException(hostname).initCause(e.getCause());
        } catch (TimeoutException | InterruptedException e) {
            // cancel(true) interrupts the lookup thread; its result is dropped.
            task.cancel(true);
            throw (UnknownHostException) new UnknownHostException("dns timeout: " + hostname).initCause(e);
        }
    }
}
