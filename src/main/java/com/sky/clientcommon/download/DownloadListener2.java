package com.sky.clientcommon.download;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Download callback that also reports progress, I/O errors and missing files for each path, plus
 * failures with an error code and message.
 */
public interface DownloadListener2 extends DownloadCallback {
    void onIoError(String s, IOException ex);

    void onFileNotFound(String s, FileNotFoundException ex);

    void onProgress(String s, int progress);

    void onSuccess(String s, String s1);

    void onFailed(String savePath, int errorCode, String errorMessage);
}
