/*
 * Marker type for download callbacks, adding no methods of its own.
 */
package com.sky.clientcommon.download;

public interface DownloadCompletionObserver extends DownloadCallback {
}
