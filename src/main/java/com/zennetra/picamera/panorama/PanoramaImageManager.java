/*
 * Manages the panorama folder under the app's external cache dir: it names, writes, finds and
 * deletes the files kept there. Numbered screenshots are saved as pano<index>.jpeg, passed by name
 * to the native MobileNetssd stitcher, and removed by clearScreenshotFiles; stitched images per
 * device are named pano_<device>_stand or _reverse with .jpeg. Config and pa file names end in an
 * etag, which the etag helpers convert to and from the quoted header form. The single instance
 * keeps lastReverse, written when getExistPanoramaImagePath finds a file and read by
 * deletePanoramaImage.
 */
package com.zennetra.picamera.panorama;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sky.clientcommon.AppLog;
import com.zennetra.panorama.MobileNetssd;
import com.zennetra.picamera.App;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class PanoramaImageManager {

    private static final String CACHE_DIR_NAME = "panorama";

    /**
     * Declared volatile so the double-checked getInstance cannot hand out a reference before
     * construction has finished.
     */
    private static volatile PanoramaImageManager instance;

    private String TAG = "PanoramaImageManager";
    /**
     * Starts false, so deletePanoramaImage targets the stand image until a lookup succeeds.
     */
    private boolean lastReverse;

    public final static String CONFIG_PREFIX = "config_";
    public final static String PA_FILE_PREFIX = "pa_";
    public static final String JSON_EXT = ".json";
    public static final String PANO_FILE_PREFIX = "pano_";

    public static final String PA_EXT = ".pa";
    private static final String JPEG_EXT = ".jpeg";
    private static final String PANO_PREFIX = "pano";


    private PanoramaImageManager() {
    }

    /**
     * Builds the pano<index>.jpeg file, creating missing parent folders (forceMkdirParent throws
     * IOException if it cannot) and deleting any old file first, so the new file starts empty.
     */
    private File createFile(int index) throws IOException {
        String path = getPanoFilePath(index);
        File file = new File(path);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            FileUtils.forceMkdirParent(file);
        }

        if (file.exists()) {
            file.delete();
        }

        file.createNewFile();
        return file;
    }

    /**
     * 截屏文件路径
     */
    private String getPanoFilePath(int index) {
        return getPanoramaDir() + File.separator + PANO_PREFIX + index + JPEG_EXT;
    }

    /**
     * Product "cam" gives "config_cam_"; the etag and .json follow directly after it.
     */
    private String getConfigNamePrefix(String productName) {
        return CONFIG_PREFIX + productName + '_';
    }

    private String getConfigPath(String type) {
        return getPanoramaDir() + File.separator + getConfigNamePrefix(type);
    }

    public static PanoramaImageManager getInstance() {
        if (instance == null) {
            synchronized (PanoramaImageManager.class) {
                if (instance == null) {
                    instance = new PanoramaImageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Product "cam" gives "pa_cam_stand_" or "pa_cam_reverse_", so getPaFilePath("cam", "abc",
     * false) ends in pa_cam_stand_abc.pa.
     */
    private String getPaNamePrefix(String productName, boolean reverse) {
        String prefix = PA_FILE_PREFIX + productName;
        if (reverse) {
            prefix += "_reverse_";
        } else {
            prefix += "_stand_";
        }
        return prefix;
    }

    private String getPaPath(String productName, boolean reverse) {
        return getPanoramaDir() + File.separator + getPaNamePrefix(productName, reverse);
    }

    public void clearScreenshotFiles() {
        AppLog.error(TAG, "clearScreenshotFiles");
        String dir = getPanoramaDir();
        File fdir = new File(dir);
        if(!fdir.exists())
            return;
        // The pattern matches numbered screenshots such as pano3.jpeg, pano12.jpeg or pano-1.jpeg,
        // and it skips device images like pano_cam_stand.jpeg because a digit or minus must follow
        // "pano".
        File[] files = fdir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().matches(".*"+PANO_PREFIX+"-?[0-9]\\d*\\.jpeg");
            }
        });
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Deletes only the orientation chosen by lastReverse; a missing path or a directory is left
     * alone.
     */
    public void deletePanoramaImage(String deviceId) {
        String path = this.getExistPanoramaImagePath(deviceId, lastReverse);
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    public String findSdcardConfigFile(String productName) {
        File parentDir = new File(getPanoramaDir());
        final String prefix = getConfigNamePrefix(productName);
        if (parentDir.exists() && parentDir.isDirectory()) {
            String[] list = parentDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (TextUtils.isEmpty(name) || !name.startsWith(prefix) || name.endsWith("\"" + JSON_EXT))
                        return false;
                    return true;
                }
            });
            // Several matches are only warned about, and the first one in File.list order, which
            // is unspecified, is returned. Null means there is no folder or no match.
            if (list != null && list.length > 0) {
                if (list.length != 1) {
                    AppLog.warn(TAG, "findSdcardConfigFileByProduct: unexpected configFileName list size:" + list.length);
                }
                return getPanoramaDir() + File.separator + list[0];
            }
            AppLog.error(TAG, "findSdcardConfigFileByProduct: has no local config file");
        } else {
            AppLog.error(TAG, "findSdcardConfigFileByProduct: has no parent dir.");
        }
        return null;
    }

    /**
     * Works the same way as the config lookup, but the prefix is keyed by both product and
     * orientation.
     */
    public String findSdcardPaFile(String productName, boolean reverse) {
        File parentDir = new File(getPanoramaDir());
        final String prefix = getPaNamePrefix(productName, reverse);
        if (parentDir.exists() && parentDir.isDirectory()) {
            String[] list = parentDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (TextUtils.isEmpty(name) || !name.startsWith(prefix) || name.endsWith("\"" + PA_EXT))
                        return false;
                    return true;
                }
            });
            if (list != null && list.length > 0) {
                if (list.length != 1) {
                    AppLog.warn(TAG, "findSdcardPaFileByProduct: unexpected paFileName list size:" + list.length);
                }
                return getPanoramaDir() + File.separator + list[0];
            }
            AppLog.error(TAG, "findSdcardPaFileByProduct: has no local pa file.");
        } else {
            AppLog.error(TAG, "findSdcardPaFileByProduct: has no parent dir.");
        }
        return null;
    }


    public boolean generatePanoramaImage(List<String> inputList, String inDirPath, String outDirPath) {
        // Empty or null input returns false without creating the native object.
        if (inputList == null || inputList.isEmpty()) {
            return false;
        }

        // Each call makes a new native instance, initialised with the panorama dir, and calls
        // Destory after PanoDo. Success means only that a non-null array came back; its contents
        // are just logged.
        MobileNetssd cpp = new MobileNetssd();
        cpp.Init(PanoramaImageManager.getInstance().getPanoramaDir());

        int[] resultArray = cpp.PanoDo(inputList.toArray(new String[inputList.size()]), inDirPath, outDirPath, 1);
        cpp.Destory();

        if (resultArray != null) {
            AppLog.debug(TAG, "generatePanoramaImage: resultArray："+ Arrays.toString(resultArray));
            return true;
        }
        return false;
    }

    public String getConfigFileEtag(String configPath) {
        if (TextUtils.isEmpty(configPath)) {
            AppLog.error(TAG, "getConfigFileEtag: configPath is empty:" + configPath);
            return null;
        }
        // Takes the text after the last underscore, drops .json and wraps it in quotes, so
        // config_cam_abc123.json gives "abc123" in quotes. With no underscore, lastIndexOf returns
        // -1 and the whole path is used.
        return "\"" + configPath.substring(configPath.lastIndexOf("_") + 1).replace(JSON_EXT, "") + "\"";
    }

    public String getConfigFilePath(String product, String etag) {
        return getConfigPath(product) + etag + JSON_EXT;
    }

    public String getExistPanoramaImagePath(String deviceId, boolean reverse) {
        String path = getPanoramaImagePath(deviceId, reverse);
        final File file = new File(path);
        // Returns null for a missing path or a directory; lastReverse changes only when a file is
        // found.
        if (!file.exists() || !file.isFile()) {
            AppLog.error(TAG, "getExistPanoramaImagePath not exist deviceName:"+deviceId);
            return null;
        }
        AppLog.error(TAG, "getExistPanoramaImagePath has exist");
        lastReverse = reverse;

        return path;
    }

    public String getPaFileEtag(String paPath) {
        if (TextUtils.isEmpty(paPath)) {
            AppLog.error(TAG, "getPaFileEtag: paPath is empty:" + paPath);
            return null;
        }
        // Follows the same rule as the config etag, but strips .pa instead.
        return "\"" + paPath.substring(paPath.lastIndexOf("_") + 1).replace(PA_EXT, "") + "\"";
    }

    public String getPaFilePath(String product, String etag, boolean reverse) {
        return getPaPath(product, reverse) + etag + PA_EXT;
    }


    /**
     * Recomputed on every call and creates nothing on disk; createFile makes the folder when it is
     * needed.
     */
    public String getPanoramaDir() {

        File dir = App.getInstance().getExternalCacheDir();

        return dir.getAbsolutePath() + File.separator + CACHE_DIR_NAME;

    }

    /**
     * 全景图路径
     */
    public String getPanoramaImagePath(String deviceName, boolean reverse) {
        // Device "cam" with reverse set gives <dir>/pano_cam_reverse.jpeg.
        String path;
        if (reverse) {
            path = getPanoramaDir() + File.separator + PANO_FILE_PREFIX + deviceName + "_reverse";
        } else {
            path = getPanoramaDir() + File.separator + PANO_FILE_PREFIX + deviceName + "_stand";
        }
        return path + JPEG_EXT;
    }

    /**
     * 保存jpg格式图片到指定文件,如果文件存在,则覆盖
     */
    public String saveScreenShot(Bitmap bitmap, int index) {

        // Returns the absolute path on success, and "" when the file cannot be made, compression
        // fails, or an IOException is caught. The stream is closed quietly in finally on every
        // path.
        FileOutputStream fos = null;
        try {
            File file = createFile(index);
            if (!file.exists()) {
                AppLog.warn(TAG, "saveScreenShots failed. create file failed. file: " + file.getAbsolutePath());
                return "";
            }
            fos = new FileOutputStream(file, false);
            //quality 0~100 如果图片比较大,则把第二个参数设置比较小.
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            if (result) {
                return file.getAbsolutePath();
            } else {
                return "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fos);
        }
        return "";
    }

    public String toEtagOfPath(String etagOfHeader) {
        if (TextUtils.isEmpty(etagOfHeader)) {
            AppLog.warn(TAG, "toEtagOfPath: etagOfHeader should not be empty, please check!");
            return "";
        }
        // Needs a quoted value with at least one character inside; "\"abc\"" gives abc, while
        // "\"\"" or an unquoted value gives "".
        if ((!etagOfHeader.startsWith("\"")) || (!etagOfHeader.endsWith("\"")) || (etagOfHeader.length() <= 2)) {
            AppLog.warn(TAG, "toEtagOfPath: etagOfHeader format invalid, please check!");
            return "";
        }
        String value = etagOfHeader.substring(1, etagOfHeader.length() - 1);
        AppLog.error(TAG, String.format("toEtagOfPath() value:%s", value));
        return value;
    }
}
