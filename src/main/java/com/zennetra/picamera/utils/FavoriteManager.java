/*
 * Stores favorite images as JPEG files in a "favorite" folder beside the app's external cache
 * directory, with one subfolder per device name. buildImagePath produces the path, saveBitmap
 * writes a bitmap there and creates missing parent folders through createFile, and deleteImage
 * removes a saved file.
 */
package com.zennetra.picamera.utils;

import android.graphics.Bitmap;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

//收藏类
public class FavoriteManager {
    private static final String TAG = "FavoriteManager";

    //创建文件
    private static File createFile(String filePath) {
        // Returns null only when the parent folders cannot be made. If createNewFile fails, the
        // exception is printed and the File is still returned. An existing file is left in place
        // so that saveBitmap can overwrite it.
        File saveFile = new File(filePath);
        if (!saveFile.getParentFile().exists()) {
            try {
                FileUtils.forceMkdirParent(saveFile);
            } catch (IOException io) {
                io.printStackTrace();
                return null;
            }
        }
        try {
            saveFile.createNewFile();
        } catch (IOException io) {
            io.printStackTrace();
        }
        return saveFile;
    }

    public static void deleteImage(String fullPath){
        File saveFile = new File(fullPath);
        if (saveFile.exists()){
            saveFile.delete();
            AppLog.error(TAG,"deleteImage:" + saveFile.getAbsolutePath());
        }
    }
    //图片路径构建
    public static String buildImagePath(String deviceName, int itemId, int imageIndex) {
        // The root is the parent of the external cache dir. For device "cam1", item 7 and index 2
        // the result is <root>/favorite/cam1/7_2.jpg.
        String rootPath = App.getInstance().getExternalCacheDir().getParentFile().getAbsolutePath();
        String path = rootPath + File.separator + "favorite" + File.separator + deviceName + File.separator + itemId + "_" + imageIndex + ".jpg";
        AppLog.debug(TAG, "filePath:" + path);
        return path;
    }

    //保存位图
    public static boolean saveBitmap(Bitmap bitmap, String filePath) {
        boolean result = false;
        FileOutputStream fos = null;
        File file = createFile(filePath);
        try {
            if (file != null) {
                if (!file.exists()) {
                    AppLog.info(TAG, "saveBitmap failed. create file failed. file: " + file.getAbsolutePath());
                }
                // append=false truncates any earlier image at this path before the JPEG is written
                // at quality 100. A null bitmap leaves an empty file and returns false.
                fos = new FileOutputStream(file, false);
                if (bitmap != null) {
                    result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
            }
        } catch (IOException e) {
            AppLog.info(TAG, "" + e.toString());
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fos);
        }
        return result;
    }
}
