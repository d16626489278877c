/*
 * Keeps a timestamped history of PlayerException reports and decides, for each one, whether the
 * client should retry or give up. Both outcomes are reported through a PlayerEventListener
 * callback. onError stores every exception first, but only code 701 is acted on. That code with
 * the same sub code seen fewer than five times in the last minute gives a retry notice; the fifth
 * occurrence is fatal. A fatal error also clears the history and counters. All other codes are
 * only logged.
 */
package com.zennetra.picamera.onvif;

import android.util.Log;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.zennetra.picamera.camera.PlayerEventListener;
import com.zennetra.picamera.query.app.GenericProperty;

import java.util.ArrayList;
import java.util.List;

public class PlayerErrorHandler implements OnErrorListener {

    private static String TAG = "AliPlayerOnErrorHelper";
    /**
     * The newest error sits at index 0, so each count walks from the front and stops at the first
     * entry older than the window. With historyDuration 60000 and the clock at 100000, the cutoff
     * is 40000: entries stamped 99000 and 70000 are counted, and the walk stops at 30000.
     */
    protected static class ErrorHistory {

        /**
         * 播放器错误列表 创建时间降序
         */
        private List<GenericProperty<PlayerException>> errors = new ArrayList<>();

        public ErrorHistory() {
        }

        /**
         * Stores a new PlayerException built from the code, sub code and message, stamped with the
         * current time, instead of keeping the caller's object.
         */
        public void record(PlayerException playerException) {
            GenericProperty<PlayerException> errorInfo = new GenericProperty<>();
            errorInfo.setTimestamp(System.currentTimeMillis());
            errorInfo.setValue(new PlayerException(
                    playerException.getCode(),
                    playerException.getSubCode(),
                    playerException.getMessage()
            ));
            errors.add(0, errorInfo);
        }

        public int countErrorsByCode(int errorCode, long historyDuration) {
            long oneMinuteAgo = System.currentTimeMillis() - historyDuration;
            int errorCount = 0;

            for (int i = 0; i < errors.size(); i++) {
                GenericProperty<PlayerException> errorInfo = errors.get(i);

                if (errorInfo.getTimestamp() < oneMinuteAgo) {
                    break;
                }

                if (errorInfo.getValue().getCode() == errorCode) {
                    errorCount++;
                }
            }

            return errorCount;
        }

        public int countErrorsByCodeAndSubCode(int errorCode, int exceptionCode, long historyDuration) {
            long errorTime = System.currentTimeMillis() - historyDuration;
            int errorCount = 0;

            for (int i = 0; i < errors.size(); i++) {
                GenericProperty<PlayerException> errorInfo = errors.get(i);


                if (errorInfo.getTimestamp() < errorTime) {
                    break;
                }

                if (errorInfo.getValue().getCode() == errorCode && errorInfo.getValue().getSubCode() == exceptionCode) {
                    errorCount++;
                }
            }

            return errorCount;
        }

        /**
         * Counts every error inside the window, whatever its code.
         */
        public int countRecentErrors(long historyDuration) {
            long oneMinuteAgo = System.currentTimeMillis() - historyDuration;
            int errorCount = 0;

            for (int i = 0; i < errors.size(); i++) {
                GenericProperty<PlayerException> errorInfo = errors.get(i);

                if (errorInfo.getTimestamp() < oneMinuteAgo) {
                    break;
                }

                errorCount++;
            }

            return errorCount;
        }

        public void clear() {
            errors.clear();
        }
    }



    private int errorCount;
    public long errorThresholdMs = 3000;
    private boolean retrying = false;
    private ErrorHistory errorHistory = new ErrorHistory();
    private PlayerEventListener callback = null;

    public PlayerErrorHandler(String streamName) {

    }

    public boolean isRetrying() {
        return retrying;
    }

    /**
     * Reports first, then resets, so later errors are counted against an empty history.
     */
    public void notifyFatalError(PlayerException exception) {
        if (callback != null) {
            callback.onPlayError(exception);
        }
        reset();
    }

    public void reset() {
        errorCount = 0;
        retrying = false;
        errorHistory.clear();
    }

    public void setCallback(PlayerEventListener listener) {
        this.callback = listener;
    }


    /**
     * Sets retrying and adds one to the retry count; both persist until reset.
     */
    public void notifyRetry(PlayerException exception, long nextRetryTime) {
        if (callback != null) {
            callback.onRetryFailed(exception, nextRetryTime);
        }
        retrying = true;
        ++errorCount;
    }

    private void handleUnexpectedError(PlayerException exception) {
        // This local count comes from the history, not from the errorCount field. Because onError
        // records the current error before dispatching, it is at least 1.
        int errorCount = errorHistory.countErrorsByCodeAndSubCode(exception.getCode(), exception.getSubCode(), 60000);
        Log.w(TAG, "processUnexpectedError() unhandle code: " + exception.getCode() + ", extra:" + exception.getSubCode() + ", errorCount: " + errorCount);

        // Four 701 errors with the same sub code within a minute each give a retry with a 500 ms
        // delay. The fifth brings the count to 5 and is fatal.
        if (errorCount < 5) {
            notifyRetry(exception, 500);
        } else {
            notifyFatalError(exception);
        }
    }

    @Override
    public void onError(PlayerException exception) {
        errorHistory.record(exception);
        switch (exception.getCode()) {
            case 701:
                handleUnexpectedError(exception);
                break;
            default:
                Log.w(TAG, "onError process code: " + exception.getCode());
        }

    }


}
