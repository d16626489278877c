/*
 * Runs an RxJava interval on a new thread and handles each tick on the Android main thread. There
 * the remaining count is lowered and reported through TimerCallback. start sets the count and
 * subscribes only when no subscription is live, and stop disposes it. The tick handler disposes
 * the subscription itself once the count reaches zero or below. The lock guards the count and the
 * check-then-dispose at the end, and stop takes the same lock.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;

import com.sky.clientcommon.AppLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

// Countdown timer: subtracts the interval on every tick and reports the remaining time
public class IntervalTimer {
    private static final String TAG = "IntervalTimer";
    /**
     * Subtracted as-is on every tick, whatever timeUnit the ticks use, so total must be given in
     * the same unit as this value.
     */
    private long intervalMillis = 0;
    private TimeUnit timeUnit = TimeUnit.MILLISECONDS;
    private TimerCallback callback;
    private long currentTime = 0;
    private Disposable disposable = null;
    private Object lock = new Object();
    private String logPrefix = "";

    public IntervalTimer(long intervalMillis, TimeUnit timeUnit, TimerCallback callback) {
        this.intervalMillis = intervalMillis;
        this.timeUnit = timeUnit;
        this.callback = callback;
    }

    public void stop() {
        synchronized (lock) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
                disposable = null;
            }
        }
    }

    public boolean isStopped() {
        if (disposable != null) {
            return disposable.isDisposed();
        } else {
            return true;
        }
    }

    /**
     * A call while the timer runs only resets the count, with no onStart and no second
     * subscription. With intervalMillis 1000 and total 2500, onTick reports 1500 and then 500, and
     * the third tick reaches -500 and calls onFinish instead.
     */
    public void start(long total) {
        synchronized (lock) {
            currentTime = total;
        }
        // Only subscribe when no timer is running
        if (disposable == null || disposable.isDisposed()) {
            if (callback != null) {
                callback.onStart(this, total);
            }

            disposable = Observable.interval(intervalMillis, timeUnit)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long tick) throws Exception {
                            // Skips a tick that was already queued on the main thread before the
                            // subscription was disposed.
                            if (disposable.isDisposed()) {
                                if (!TextUtils.isEmpty(logPrefix)) {
                                    AppLog.error(TAG, logPrefix + "accept isDisposed: true");
                                }
                                return;
                            }
                            long curTime = 0;
                            synchronized (lock) {
                                currentTime -= intervalMillis;
                                curTime = currentTime;
                            }
                            if (!TextUtils.isEmpty(logPrefix)) {

                                AppLog.debug(TAG, logPrefix + " accept, curTime: " + curTime);
                            }
                            if (callback != null) {

                                // Only positive remainders are reported through onTick. Zero or
                                // below ends the timer, so onTick never reports 0.
                                if (curTime > 0) {
                                    callback.onTick(IntervalTimer.this, curTime);
                                } else {

                                    synchronized (lock) {
                                        if (!disposable.isDisposed()) {
                                            callback.onFinish(IntervalTimer.this);
                                            disposable.dispose();
                                            disposable = null;
                                        }

                                    }
                                }
                            }

                        }
                    });
        }

    }

    public void setLogPrefix(String logPrefix) {
        this.logPrefix = TextUtils.isEmpty(logPrefix) ? "" : logPrefix;
    }

    /**
     * onStart has an empty default and runs on the thread that calls start. onTick and onFinish
     * are called on the Android main thread.
     */
    public static abstract class TimerCallback {
        protected void onStart(IntervalTimer timer, long total) {

        }

        protected abstract void onTick(IntervalTimer timer, long remaining);

        protected abstract void onFinish(IntervalTimer timer);
    }
}
