package com.sky.clientcommon.download;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Download callback that also reports progress, I/O errors and missing files for each url, plus
 * failures with an error code and message.
 */
public interface DownloadListener2 extends DownloadCallback {
    void onIoError(String url, IOException ex);

    void onFileNotFound(String url, FileNotFoundException ex);

    void onProgress(String url, int progress);

    void onSuccess(String url, String message);

    void onFailed(String url, int errorCode, String errorMessage);
}
