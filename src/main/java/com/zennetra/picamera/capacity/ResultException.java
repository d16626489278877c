/*
 * Checked exception whose two-argument form adds the cause's message to its own, so the chained
 * text appears wherever only getMessage is shown.
 */
package com.zennetra.picamera.capacity;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class ResultException extends Exception {
    private static final String TAG = "RxException";

    public ResultException(@NonNull String message) {
        super(message);
    }

    public ResultException(@NonNull String message, Throwable cause) {
        super(appendPreviousMessage(message, cause), cause);
    }


    private static String appendPreviousMessage(String message, Throwable cause) {

        // An empty or null cause message leaves the text as given. For example, "load failed" with
        // cause "timeout" gives "load failed--prev message-->timeout".
        if (TextUtils.isEmpty(cause.getMessage())) {
            return message;
        }

        return message + "--prev message-->" + cause.getMessage();
    }
}
