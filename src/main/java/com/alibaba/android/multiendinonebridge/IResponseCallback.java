/*
 * Callback that receives an integer response code and a message string.
 */
package com.alibaba.android.multiendinonebridge;

public interface IResponseCallback {
    void onResponse(final int code, final String message);
}
