/*
 * Static helpers for downloads: one checks that a file on disk has the expected size and MD5 hash,
 * the other takes a file name from a plain http URL. Each logs a warning before returning its
 * failure value (false or an empty string).
 */
package com.sky.clientcommon.download;

import android.util.Log;

import com.sky.clientcommon.CommonUtils;
import com.sky.clientcommon.HashUtils;

import java.io.File;

public class DownloadUtils {
    private static final String TAG = "DownloadUtils";

    /**
     * Returns true only for an existing, non-empty regular file whose length equals totalSize and
     * whose MD5 matches md5 ignoring case. A negative totalSize skips the size check. The hash is
     * computed only after the cheaper checks pass.
     */
    public static boolean isFileValid(String filePath, String md5, long totalSize) {
        File file = new File(filePath);
        if (!file.exists() || file.isDirectory() || 0 == file.length()) {
            Log.w(TAG, "checkMd5sum failed. filePath: " + filePath + ", exists: " + file.exists() + ", directory: " + file.isDirectory() + ", file length: " + file.length());
        } else if (totalSize >= 0 && file.length() != totalSize) {
            Log.w(TAG, "checkMd5sum failed. size not satisfy. filePath: " + filePath + ", file length: " + file.length() + ", totalSize: " + totalSize);
        } else if (CommonUtils.isBlank(md5)) {
            Log.w(TAG, "checkMd5sum failed because md5 is invalid. filePath: " + filePath);
        } else {
            String fileMd5 = HashUtils.md5File(file);
            if (!CommonUtils.isBlank(fileMd5)) {
                return fileMd5.equalsIgnoreCase(md5);
            }
            Log.w(TAG, "checkMd5sum failed because fileMd5 is invalid. filePath: " + filePath);
        }
        return false;
    }

    public static String getFileNameFromUrl(String httpUrl) {
        if (!CommonUtils.isBlank(httpUrl)) {
            httpUrl = httpUrl.trim();
            if (httpUrl.startsWith("http://")) {
                int index = httpUrl.indexOf('?');
                if (0 != index) {
                    // strip the query part
                    if (index > 0) {
                        httpUrl = httpUrl.substring(0, index);
                    }
                    index = httpUrl.lastIndexOf('/');
                    // the last '/' must come after "http://" and must not end the url
                    if (index >= 7 && index != httpUrl.length() - 1) {
                        return httpUrl.substring(index + 1);
                    }
                }
            }
        }
        Log.w(TAG, "getFileName httpUrl invalid. httpUrl: " + httpUrl);
        return "";
    }
}
