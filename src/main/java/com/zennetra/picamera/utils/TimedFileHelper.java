package com.zennetra.picamera.utils;

import java.io.File;

public class TimedFileHelper {
    /**
     * dir/timestamp + ext, or dir/timestamp_N + ext with the first N that names no existing file.
     */
    public static File createUniqueFile(String dirName, String timestamp, String ext) {
        File file = new File(dirName, timestamp + ext);
        for (int i = 1; file.exists(); i++) {
            file = new File(dirName, timestamp + "_" + i + ext);
        }
        return file;
    }
}
