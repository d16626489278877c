package com.zennetra.picamera.camera;

import android.util.Log;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.zennetra.picamera.query.app.GenericProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles player errors and manages retry logic with configurable intervals.
 * This class provides common error handling logic for Ali devices during playback.
 */
public class AliPlayerErrorHelper implements OnErrorListener {
    private String LOG_TAG = "AliPlayerOnErrorHelper";
    private int errorCount;                              // Current error count
    /**
     * Used only for code 8, subcode 1100 retries. Every other retry passes its own fixed delay.
     */
    public long retryIntervalMs = 3000;                   // Retry interval in milliseconds
    /**
     * Set by scheduleRetry and cleared only by reset, so it stays true from the first retry until
     * a final error or an explicit reset.
     */
    private boolean retryScheduled = false;               // Whether a retry is scheduled
    private ErrorHistory errorHistory = new ErrorHistory(); // History of encountered errors
    private PlayerEventListener listener = null;         // Error event listener

    public AliPlayerErrorHelper(String logTag) {
        this.LOG_TAG = logTag;
    }

    /**
     * Reports a final error that cannot be recovered from.
     *
     * @param error The player exception that occurred
     */
    private void reportFinalError(PlayerException error) {
        // The listener is notified before reset, so it still sees isRetryScheduled() and the
        // history as they were. After the reset, the next error starts a fresh count.
        if (listener != null) {
            listener.onPlayError(error);
        }

        reset();
    }

    /**
     * Processes rendering-related errors (code 7).
     *
     * @param error The player exception that occurred
     */
    private void handleRenderError(PlayerException error) {
        // The count includes the error onError just recorded. A count of 1 or 2 gives a retry; the
        // third same code and subcode within 60 s is final.
        int errorCount1 = errorHistory.countByCodeAndSubCode(error.getCode(), error.getSubCode(), 60000);
        if (error.getSubCode() == 1000) {
            if (errorCount1 < 3) {
                scheduleRetry(error, 2000);
            } else {
                reportFinalError(error);
            }
        } else {
            Log.w(LOG_TAG, "processRenderError() unhandle subCode: " + error.getSubCode());
            if (errorCount1 < 3) {
                scheduleRetry(error, 2000);
            } else {
                reportFinalError(error);
            }
        }
    }

    /**
     * Processes source-related errors (code 6).
     *
     * @param error The player exception that occurred
     */
    private void handleSourceError(PlayerException error) {
        // Source errors that are reported without retrying
        if (1008 == error.getSubCode()) {
            // Subcodes 1008, 1007 and 1101 are reported at once, with no retry.
            reportFinalError(error);
        } else if (error.getSubCode() == 1007
                || error.getSubCode() == 1101) {
            reportFinalError(error);
        } else if (error.getSubCode() == 1006) {
            // Uses a shorter 20 s window, so the third 1006 within 20 s is final.
            int errorCount = errorHistory.countByCodeAndSubCode(error.getCode(), error.getSubCode(), 20000);
            if (errorCount < 3) {
                scheduleRetry(error, 2000);
            } else {
                reportFinalError(error);
            }
        } else if (error.getSubCode() == 1009) {
            int errorCount = errorHistory.countByCodeAndSubCode(error.getCode(), error.getSubCode(), 20000);
            Log.w(LOG_TAG, "processSourceError() unhandle subCode: " + error.getSubCode());

            // Retry with increasing delay
            if (errorCount < 3) {
                // The count is at least 1 here, so the delays are 2000 ms and then 3000 ms. The
                // third 1009 within 20 s is final.
                scheduleRetry(error, 1000 + 1000 * errorCount);
            } else {
                reportFinalError(error);
            }
        } else {
            // All other source errors, retry 3 times with 2-second intervals
            int errorCount = errorHistory.countByCodeAndSubCode(error.getCode(), error.getSubCode(), 20000);
            Log.w(LOG_TAG, "processSourceError() unhandle subCode: " + error.getSubCode() + ", errorCount: " + errorCount);

            if (errorCount < 3) {
                scheduleRetry(error, 2000);
            } else {
                reportFinalError(error);
            }
        }
    }

    /**
     * Processes unexpected errors (code 8).
     *
     * @param error The player exception that occurred
     */
    private void handleUnexpectedError(PlayerException error) {
        int errorCode = error.getCode();
        int subCode = error.getSubCode();
        int errorCount2 = errorHistory.countByCodeAndSubCode(errorCode, subCode, 60000);
        Log.w(LOG_TAG, "processUnexpectedError() subCode: " + subCode + ", errorCount: " + errorCount2);

        if (error.getSubCode() == 1100) {
            if (errorCount2 < 3) {
                // Uses the configurable retryIntervalMs, 3000 ms by default, instead of the fixed
                // 2000 ms.
                scheduleRetry(error, retryIntervalMs);
            } else {
                reportFinalError(error);
            }
        } else {
            // All other unexpected errors, retry 3 times with 2-second intervals
            Log.w(LOG_TAG, "processUnexpectedError() unhandle subCode: " + error.getSubCode());

            if (errorCount2 < 3) {
                scheduleRetry(error, 2000);
            } else {
                reportFinalError(error);
            }
        }
    }

    /**
     * Checks if a retry is currently scheduled.
     *
     * @return true if a retry is scheduled, false otherwise
     */
    public boolean isRetryScheduled() {
        return retryScheduled;
    }

    /**
     * Resets the error count, retry state, and error history.
     */
    public void reset() {
        errorCount = 0;
        retryScheduled = false;
        errorHistory.clear();
    }

    public void setListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    /**
     * Schedules a player reconnect retry.
     *
     * @param error         The player exception that triggered the retry
     * @param millisSeconds The delay in milliseconds before retrying
     */
    public void scheduleRetry(PlayerException error, long millisSeconds) {
        // This class starts no timer. The delay is only handed to the listener, and retryScheduled
        // plus errorCount record the attempt.
        if (listener != null) {
            listener.onRetryFailed(error, millisSeconds);
        }

        retryScheduled = true;
        errorCount++;
    }

    /**
     * Main error handler that dispatches to specific error handlers based on error code.
     *
     * @param error Player exception with code and subcode
     */
    @Override
    public void onError(PlayerException error) {
        // Recorded before dispatch so the handlers' counts include this error. Codes outside 6 to
        // 8 are recorded too, but they trigger neither a retry nor a listener call.
        errorHistory.record(error);

        switch (error.getCode()) {
            case 6:
                // Source errors
                handleSourceError(error);
                break;
            case 7:
                // Rendering errors
                handleRenderError(error);
                break;
            case 8:
                // Unexpected errors
                handleUnexpectedError(error);
                break;
            default:
                // Other errors, log directly
                Log.w(LOG_TAG, "onError process code: " + error.getCode());
                break;
        }
    }

    /**
     * Error history tracker for monitoring error rates and patterns.
     * Maintains a record of recent errors.
     */
    protected static class ErrorHistory {
        // Ordered list of errors (newest first)
        private List<GenericProperty<PlayerException>> errors = new ArrayList<>();

        public ErrorHistory() {
        }

        /**
         * Records an error occurrence.
         * Creates a copy of the error for storage.
         */
        public void record(PlayerException error) {
            // Only the code, subcode and message are copied. The stack trace and cause are not
            // kept.
            GenericProperty<PlayerException> entry = new GenericProperty<>();
            entry.setTimestamp(System.currentTimeMillis());
            entry.setValue(new PlayerException(error.getCode(), error.getSubCode(), error.getMessage()));
            errors.add(0, entry); // Add to beginning of list (newest first)
        }

        /**
         * Counts errors with the specified code within the time window.
         */
        public int countByCode(int code, long timeWindowMs) {
            // An entry stamped exactly now - timeWindowMs still counts. For example, window 20000
            // at now 100000 counts entries stamped 80000 or later.
            long minTimestamp = System.currentTimeMillis() - timeWindowMs;
            int count = 0;
            for (int i = 0; i < errors.size(); i++) {
                GenericProperty<PlayerException> entry = errors.get(i);
                // Entries are kept newest first by record, so every later entry is older too. This
                // ordering is what makes the early stop correct.
                if (entry.getTimestamp() < minTimestamp) {
                    break; // Stop checking once we've passed the time window
                }

                if (entry.getValue().getCode() == code) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Counts errors with the specified code and subcode within the time window.
         */
        public int countByCodeAndSubCode(int code, int subCode, long timeWindowMs) {
            long minTimestamp = System.currentTimeMillis() - timeWindowMs;
            int count = 0;
            for (int i = 0; i < errors.size(); i++) {
                GenericProperty<PlayerException> entry = errors.get(i);
                if (entry.getTimestamp() < minTimestamp) {
                    break; // Stop checking once we've passed the time window
                }

                if (entry.getValue().getCode() == code && entry.getValue().getSubCode() == subCode) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Counts all errors within the time window.
         */
        public int countSince(long timeWindowMs) {
            long minTimestamp = System.currentTimeMillis() - timeWindowMs;
            int count = 0;
            for (int i = 0; i < errors.size(); i++) {
                if (errors.get(i).getTimestamp() < minTimestamp) {
                    break; // Stop checking once we've passed the time window
                }
                count++;
            }
            return count;
        }

        /**
         * Clears all error history.
         */
        public void clear() {
            errors.clear();
        }
    }
}
