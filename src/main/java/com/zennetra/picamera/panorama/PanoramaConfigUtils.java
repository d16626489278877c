/*
 * Loads, selects and interprets panorama capture configuration for a product.
 * retrievePanoramaConfig fetches the config list with an Etag-conditional request and caches it as
 * a JSON file named after the Etag. It falls back to readLocalConfig when the download or the
 * selection fails, and both paths use findCorrectConfig to choose one entry. retrievePaFile
 * handles a pa file the same Etag way on an IO thread, then tells an observer on the main thread
 * whether a usable file exists. The remaining static helpers turn a chosen PanoramaConfig into
 * split bounds, maxima and counts, and map a picture index to the nearest bounds.
 */
package com.zennetra.picamera.panorama;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.net.BlockingResult;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.skyhttp.RetrofitClients;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;

import retrofit2.Response;

/**
 * Panorama配置工具类, 主要功能包括解析panorama配置文件,
 * 辅助生成拼图的分割点
 * 将拼图中显示高亮控件的位置信息
 */
public class PanoramaConfigUtils {

    private static final String TAG = "PanoramaConfigInfoUtils";
    /**
     * The only version value findCorrectConfig accepts. Entries whose version is empty (read as 0)
     * or any other number are skipped.
     */
    private static final int DEFAULT_PANORAMA_TYPE = 2;

    /**
     * Walks the list in order and keeps the last entry that passes all three checks. Each accepted
     * entry raises the bar: its non-empty firmware and app minimums become the starting points the
     * next entry must strictly exceed. Example with firmware 300, every version "2" and empty app
     * minimums: for firmware minimums "100", "200", "150", the first is accepted (100 > -1) and
     * then the second (200 > 100). The third is rejected (150 is not above 200), so the "200"
     * entry is returned. Null or empty input gives null.
     */
    private static PanoramaConfig findCorrectConfig(List<PanoramaConfig> configList,
                                                    int firmwareVersionInt) {
        PanoramaConfig panoramaConfig = null;
        if (configList == null || configList.isEmpty()) {
            AppLog.warn(TAG, "findCorrectConfig: configList is empty");
            return null;
        }

        // Starting at -1 lets an entry with an empty minimum, read as 0, still pass the strict
        // greater-than test.
        int firmwareVersionMinStart = -1;
        int appVersionMinStart = -1;
        for (PanoramaConfig config : configList) {

            //appVersion: 20108, hard code
            int appVersion = 20108;

            if (isFirmwareVersionMatch(firmwareVersionInt, firmwareVersionMinStart, config)
                    && isAppVersionMatch(appVersion, appVersionMinStart, config)
                    && isVersionMatch(DEFAULT_PANORAMA_TYPE, config)) {
                // An empty minimum leaves its starting point unchanged. Non-numeric text throws
                // NumberFormatException out of this method.
                if (!TextUtils.isEmpty(config.getFirmwareVersionMin())) {
                    firmwareVersionMinStart = Integer.valueOf(config.getFirmwareVersionMin());
                }
                if (!TextUtils.isEmpty(config.getAppVersionMin())) {
                    appVersionMinStart = Integer.valueOf(config.getAppVersionMin());
                }
                panoramaConfig = config;
            }
        }

        return panoramaConfig;
    }

    public static int getCoordinateMaxX(PanoramaConfig panoramaConfig) {
        return panoramaConfig.getCoordinateMaxX();
    }

    public static int getCoordinateMaxY(PanoramaConfig panoramaConfig) {
        return panoramaConfig.getCoordinateMaxY();
    }

    /**
     * Number of reverse x capture positions, or 0 when the config is null or the list is null or
     * empty.
     */
    @SuppressWarnings("unused")
    public static int getImageCountInverseX(PanoramaConfig panoramaConfig) {
        if (panoramaConfig == null) {
            AppLog.warn(TAG, "getImageCountInverseX: panoramaConfig is null");
            return 0;
        }
        List<Integer> captureXReverse = panoramaConfig.getCaptureXReverse();
        if (captureXReverse == null || captureXReverse.isEmpty()) {
            AppLog.warn(TAG, "getImageCountInverseX: reverseXList is empty");
            return 0;
        }
        return captureXReverse.size();
    }

    /**
     * Counts stand x capture positions, with the same zero fallbacks as the reverse variant.
     */
    @SuppressWarnings("unused")
    public static int getImageCountStand(PanoramaConfig panoramaConfig) {
        if (panoramaConfig == null) {
            AppLog.warn(TAG, "getImageCountStand: panoramaConfig is null");
            return 0;
        }
        List<Integer> captureXStand = panoramaConfig.getCaptureXStand();
        if (captureXStand == null || captureXStand.isEmpty()) {
            AppLog.warn(TAG, "getImageCountStand: standXList is empty");
            return 0;
        }
        return captureXStand.size();
    }

    /**
     * 获取图片中的分割点信息
     *
     * @param panoramaConfig global 的panorama 配置信息
     * @param isReverse      是否翻转
     * @return 分割点列表, 从小到大排序
     */
    @SuppressWarnings("WeakerAccess")
    public static List<ViewBounds> getSplitPointsInImage(PanoramaConfig panoramaConfig, boolean isReverse) {
        // Never returns null: every rejected input below yields this empty list.
        List<ViewBounds> targetList = new ArrayList<>();
        if (panoramaConfig == null) {
            AppLog.warn(TAG, "getSplitPointsInImage: panoramaConfig is null, please check.");
            return targetList;
        }

        List<Integer> list = isReverse
                ? panoramaConfig.getImagePxInfoReverse() : panoramaConfig.getImagePxInfoStand();

        if (list == null || list.isEmpty()) {
            AppLog.warn(TAG, "getSplitPointsInImage: imagePxInfo is empty, please check.");
            return targetList;
        }

        // A single null element rejects the whole list rather than producing partial bounds.
        if (list.contains(null)) {
            AppLog.warn(TAG, "getSplitPointsInImage: imagePxInfo contains null value, please check.");
            return targetList;
        }

        // 每组5个值
        int step = 5;
        // This only logs a warning. Integer division drops the leftovers, so 12 values give 2
        // groups and the last 2 values are ignored.
        if (list.size() % step != 0) {
            AppLog.warn(TAG, "getSplitPointsInImage: imagePxInfo is not an integral multiple to per group's length, will go on");
        }

        int length = list.size() / step;
        for (int i = 0; i < length; i++) {
            ViewBounds viewBounds = new ViewBounds();
            viewBounds.setTop(list.get(i * step));
            viewBounds.setLeft(list.get(i * step + 1));
            viewBounds.setRight(list.get(i * step + 2));
            viewBounds.setBottom(list.get(i * step + 3));

            // 存储所有可能的宽度信息
            viewBounds.setWidth(list.get(i * step + 4)); //index 4:可能的宽度
            targetList.add(viewBounds);
        }

        // Orders by top ascending and breaks ties by right ascending. For example, groups with
        // (top, right) of (226, 423), (0, 310) and (0, 300) come out as (0, 300), (0, 310), (226,
        // 423).
        Collections.sort(targetList, new Comparator<ViewBounds>() {
            @Override
            public int compare(ViewBounds o1, ViewBounds o2) {
                int result = o1.getTop() - o2.getTop();
                //如果结果相等则比较 右边界
                if (result == 0) {
                    result = o1.getRight() - o2.getRight();
                }
                return result;
            }
        });

        AppLog.error(TAG, String.format("getMergeImageInfos() final object list:%s", Arrays.toString(targetList.toArray())));

        return targetList;
    }

    /**
     * Returns the value after currentIndex. Passing the last index throws
     * ArrayIndexOutOfBoundsException, so callers must stop one short of the end.
     */
    public static int getNextElement(int currentIndex, int[] zoomCoreValues) {
        return zoomCoreValues[currentIndex + 1];
    }

    /**
     * Largest reverse or stand y capture value. It starts at 0, so a null list, an empty list or
     * all-negative values give 0. panoramaConfig must not be null.
     */
    public static int getMaxCaptureY(PanoramaConfig panoramaConfig, boolean isReverse) {
        int captureY = 0;
        List<Integer> captureYList = isReverse ? panoramaConfig.getCaptureYReverse() : panoramaConfig.getCaptureYStand();
        if (captureYList == null) {
            return captureY;
        }

        for (int current : captureYList) {
            if (current > captureY) {
                captureY = current;
            }
        }

        return captureY;
    }

    /**
     * 老版本的默认配置信息
     */
    @Deprecated
    public static List<Integer> getDefaultPixelList(boolean isReverse){
        Integer[] integers = {1314, 2, 783, 399, 0, 1314, 10, 395, 379, 1, 930, 10, 431, 379, 2, 578, 2, 431, 383, 3, 226, 6, 423, 383, 4, 0, 6, 301, 383, 5, 2746, 6, 131, 383, 5, 2402, 10, 435, 379, 6, 2066, 14, 31, 35, 6, 1734, 2, 311, 387, 7, 2045, 2, 472, 387, 7};
        // Arrays.asList is fixed-size, so the values are copied into an ArrayList that callers can
        // add to or remove from. The same values are returned whatever isReverse is.
        List<Integer> pixelList = Arrays.asList(integers);
        return new ArrayList<Integer>(pixelList);
    }

    /**
     * 获取最大的横坐标
     */
    public static int getMaxCaptureX(PanoramaConfig panoramaConfig, boolean isReverse) {
        // Same maximum search as getMaxCaptureY, over the x capture lists; a null or empty list
        // gives 0.
        int captureX = 0;
        List<Integer> captureXList = isReverse ? panoramaConfig.getCaptureXReverse() : panoramaConfig.getCaptureXStand();
        if (captureXList == null) {
            return captureX;
        }

        for (int current : captureXList) {
            if (current > captureX) {
                captureX = current;
            }
        }

        return captureX;
    }

    /**
     * Passes when the app version reaches the entry's minimum (empty read as 0) and that minimum
     * is strictly above the minimum of the previously accepted entry. Example: app 20108 with
     * minimum "20000" and start -1 passes. A later entry with "20000" again fails, because 20000
     * is not above 20000.
     */
    private static boolean isAppVersionMatch(int appVersionInt, int appVersionMinStart, PanoramaConfig config) {
        int minAppVersionInt;
        if (TextUtils.isEmpty(config.getAppVersionMin())) {
            minAppVersionInt = 0;
        } else {
            minAppVersionInt = Integer.valueOf(config.getAppVersionMin());
        }
        return appVersionInt >= minAppVersionInt && minAppVersionInt > appVersionMinStart;
    }

    /**
     * Firmware counterpart of isAppVersionMatch: firmwareVersionInt must reach the minimum, and
     * the minimum must exceed firmwareVersionMinStart.
     */
    private static boolean isFirmwareVersionMatch(int firmwareVersionInt,
                                                  int firmwareVersionMinStart,
                                                  PanoramaConfig config) {
        int minFirmwareVersionInt;
        if (TextUtils.isEmpty(config.getFirmwareVersionMin())) {
            minFirmwareVersionInt = 0;
        } else {
            minFirmwareVersionInt = Integer.valueOf(config.getFirmwareVersionMin());
        }
        return firmwareVersionInt >= minFirmwareVersionInt && minFirmwareVersionInt > firmwareVersionMinStart;
    }

    /**
     * Parses version with empty read as 0 and requires an exact match with the requested type.
     */
    private static boolean isVersionMatch(int defaultPanoramaType, PanoramaConfig config) {
        int version = TextUtils.isEmpty(config.getVersion()) ? 0 : Integer.valueOf(config.getVersion());
        return version == defaultPanoramaType;
    }

    /**
     * @return if is true, the camera will move from right to left. if false, the camera will move from *left to right*.
     */
    static boolean isMovingRightToLeft(List<Integer> movePointList) {
        // Compares only the first two points. [300, 100] gives true and [100, 300] gives false.
        // Equal values give false, and a null or one-element list defaults to true.
        if (movePointList == null || movePointList.size() < 2) {
            AppLog.warn(TAG, "isMovingRightToLeft: movePointList invalid, tread as right to left, please check the parameter!!");
            return true;
        } else {
            return movePointList.get(0) > movePointList.get(1);
        }
    }

    @SuppressWarnings("unused")
    public static ViewBounds locateAtPictureIndex(int pictureIndex,
                                                  List<ViewBounds> mergeImageInfos) throws IllegalArgumentException {

        // Empty or null input is rejected with an exception, while an index outside every range
        // returns null instead.
        if (mergeImageInfos == null || mergeImageInfos.isEmpty()) {
            AppLog.warn(TAG, "locateAtPictureIndex: mergeImageInfos length is invalid.");
            throw new IllegalArgumentException("split array is invalid.");
        }

        ViewBounds highlightViewBounds = null;
        // Any match with a positive span scores at most 0.5, so this starting value of 10 only
        // ensures the first match is taken.
        float floatMiddleDiff = 10;
        for (ViewBounds infoModel : mergeImageInfos) {
            // Treats top as the start and right as the span. For top 100 and right 200 the range
            // is 100 to 300, and index 180 scores |80/200 - 0.5| = 0.1. The bounds whose range
            // holds the index and whose score is smallest, meaning closest to the middle, wins; on
            // a tie the earlier one stays.
            if (pictureIndex >= infoModel.getTop() && pictureIndex <= infoModel.getTop() + infoModel.getRight()) {
                float temp = Math.abs((float) (pictureIndex - infoModel.getTop()) / infoModel.getRight() - 0.5f);
                if (temp < floatMiddleDiff) {
                    // mark the nearest position.
                    floatMiddleDiff = temp;
                    highlightViewBounds = infoModel;
                }
            }
        }
        return highlightViewBounds;
    }

    /**
     * Fallback path: reads the cached config JSON for the product key from storage, parses it with
     * Gson and picks an entry with findCorrectConfig. A read failure returns null. A missing file
     * leaves configList null, which also ends in null.
     */
    private static PanoramaConfig readLocalConfig(@NonNull ProductInfo channelEntry,
                                                  String firmwareInfo) {
        List<PanoramaConfig> configList = null;
        AppLog.error(TAG, "onComplete: has no new config file, will use local existed file.");
        if (channelEntry == null || channelEntry.getIndexInfo() == null) {
            AppLog.warn(TAG, "readExistLocalConfigIfFailure: lose param info,please check.");
            return null;
        }
        ProductInfo.IndexInfo indexInfo = channelEntry.getIndexInfo();
        String configFilePath = PanoramaImageManager.getInstance().findSdcardConfigFile(indexInfo.getProductKey());
        File file = new File(configFilePath);
        if (file.exists() && file.isFile()) {
            AppLog.error(TAG, "subscribe: exist local config file.");
            String readFromFile;
            try {
                readFromFile = FileUtils.readFileToString(file, Charset.defaultCharset());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            Gson gson = new Gson();
            configList = gson.fromJson(readFromFile, new TypeToken<List<PanoramaConfig>>() {
            }.getType());
        }
        // Empty firmware text means 0; non-numeric text throws NumberFormatException.
        int fwVersion = TextUtils.isEmpty(firmwareInfo) ? 0 : Integer.valueOf(firmwareInfo);
        PanoramaConfig panoramaConfig = findCorrectConfig(configList, fwVersion);
        if (panoramaConfig == null) {
            AppLog.warn(TAG, "subscribe: has no panorama config.");
        }

        return panoramaConfig;
    }

    static void retrievePaFile(String paUrl, String paName, boolean isReverse,
                               Observer<Boolean> observer) {
        AppLog.error(TAG, "retrievePafile");
        // Runs the lookup, download and cleanup on an IO scheduler. It delivers one Boolean,
        // followed by completion, to the observer on the Android main thread.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                /* 1. 比较是否有新文件*/
                //判断本地是否存在
                String paFile = PanoramaImageManager
                        .getInstance().findSdcardPaFile(paName, isReverse);
                //获取本地etag
                String localEtag = PanoramaImageManager.getInstance().getPaFileEtag(paFile);
                Response<ResponseBody> paResponse;
                boolean hasNewPaFile = false;
                boolean hasExistedPaFile;
                try {
                    // Blocking call that sends the local Etag. An IOException leaves paResponse
                    // null; like any non-2xx reply, this skips straight to reporting whether the
                    // old file exists.
                    paResponse = RetrofitClients.createBucketApi().downloadStreamWithEtag(paUrl, localEtag).execute();
                } catch (IOException e) {
                    paResponse = null;
                    e.printStackTrace();
                }

                /* 2. 下载文件, 同时删除旧文件*/
                if (paResponse != null && paResponse.isSuccessful()) {
                    // Any 2xx reply counts as a new file. It is written to a path built from the
                    // converted Etag of the reply.
                    AppLog.error(TAG, "subscribe: has new pa file.");
                    String newETag = paResponse.headers().get("Etag");
                    AppLog.error(TAG, "subscribe: new Etag:" + newETag);
                    //pa文件也用Etag命名
                    newETag = PanoramaImageManager.getInstance().toEtagOfPath(newETag);
                    String targetPaFilePath = PanoramaImageManager.getInstance().getPaFilePath(paName, newETag, isReverse);
                    hasNewPaFile = writeResponseBodyToDisk(paResponse.body(), targetPaFilePath);

                    //如果本地有旧的文件, 就删除旧文件
                    if (!TextUtils.isEmpty(paFile) && hasNewPaFile) {
                        // The old file is deleted only after the new one was fully written, so a
                        // failed write keeps the previous file usable.
                        FileUtils.deleteQuietly(new File(paFile));
                        paFile = null;
                    }
                }

                // True when a new file was written or an old one is still present; false only when
                // neither is available.
                hasExistedPaFile = !TextUtils.isEmpty(paFile);
                emitter.onNext(hasNewPaFile || hasExistedPaFile);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /**
     * Blocks the calling thread until the request finishes. Downloads the config list, caches it
     * and returns the entry chosen by findCorrectConfig. Missing input, a failed request, an empty
     * list or a failed selection all fall through to readLocalConfig.
     */
    public static PanoramaConfig retrievePanoramaConfig(ProductInfo channelEntry, String firmwareInfo) {

        ProductInfo.IndexInfo indexInfo = null;
        Map<String, String> fileUrlMap = null;
        if (channelEntry == null || channelEntry.getIndexInfo() == null) {
            AppLog.warn(TAG, "Panorama subscribe: product info is null");
            return null;
        } else {
            indexInfo = channelEntry.getIndexInfo();
            fileUrlMap = channelEntry.getFileUrlMap();
        }

        if (indexInfo == null || fileUrlMap == null) {
            AppLog.warn(TAG, "retrievePanoramaConfig: lose productInfo");
        } else {

            // The map is keyed by the config name from the index info, and the value found is used
            // as the request URL.
            String configUrl = fileUrlMap.get(indexInfo.getMobilePanoramaConfig());
            List<PanoramaConfig> configList = null;

            /* 1. 比较是否有新文件*/
            //获取本地etag
            String existedFile = PanoramaImageManager
                    .getInstance().findSdcardConfigFile(indexInfo.getProductKey());
            String localETag = PanoramaImageManager.getInstance().getConfigFileEtag(existedFile);
            Response<List<PanoramaConfig>> configListResponse = null;
            try {
                // Any exception, not only IOException, is swallowed here and leads to the local
                // fallback.
                configListResponse = RetrofitClients.createBucketApi().getCachedListWithEtag(configUrl, localETag).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

            /* 2. 下载文件, 同时删除旧文件*/
            if (configListResponse != null && configListResponse.isSuccessful()) {
                configList = configListResponse.body();
                if (configList != null && !configList.isEmpty()) {
                    // 写入到文件
                    //如果存在旧的文件, 先删除旧文件
                    if (!TextUtils.isEmpty(existedFile)) {
                        // The previous cache file is removed before the new one is written under
                        // an Etag-based name.
                        FileUtils.deleteQuietly(new File(existedFile));
                    }

                    Gson gson = new Gson();
                    // The parsed list is serialized back to JSON for the cache, so the stored file
                    // holds only the fields PanoramaConfig maps.
                    String configJson = gson.toJson(configList, new TypeToken<List<PanoramaConfig>>() {
                    }.getType());
                    // 将新的配置信息写入到本地文件
                    String newEtag = configListResponse.headers().get("Etag");
                    AppLog.error(TAG, "subscribe: new Etag:" + newEtag);
                    //将etag转换后用于文件命名
                    String newEtag2 = PanoramaImageManager.getInstance().toEtagOfPath(newEtag);
                    String targetPath = PanoramaImageManager.getInstance().getConfigFilePath(indexInfo.getProductKey(), newEtag2);

                    try {
                        // A failed write is only logged; selection continues from the in-memory
                        // list.
                        FileUtils.writeStringToFile(new File(targetPath), configJson, Charset.forName("utf8"));
                    } catch (IOException e) {
                        AppLog.warn(TAG, "subscribe: write file failure.");
                        e.printStackTrace();
                    }

                    int fwVersion = TextUtils.isEmpty(firmwareInfo) ? 0 : Integer.valueOf(firmwareInfo);
                    PanoramaConfig panoramaConfig = findCorrectConfig(configList, fwVersion);
                    if (panoramaConfig != null) {
                        return panoramaConfig;
                    }
                }
            }
        }
        // Reached when no entry could be returned from the download; the cached file is read
        // instead.
        return readLocalConfig(channelEntry, firmwareInfo);
    }

@SuppressWarnings("unused")
    public static boolean isRequestSuccessful(CameraSettingsClient client, final int ptzOpt) {
        // Sends a PTZ mode change through the client and blocks on blockingResult until
        // dispatchResponse sets and signals the value. Returns true only for reply code 200.
        final BlockingResult<Boolean> blockingResult = new BlockingResult<>();
        client.setPtzOperationMode(ptzOpt, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                blockingResult.setValue(200 == response.getCode());
                blockingResult.setReady(true);
                blockingResult.signal();
            }
        });
        blockingResult.await();
        return blockingResult.getValue();
    }

    /**
     * Copies the body to filePath in 4096-byte chunks, replacing any existing file and creating
     * parent directories first. Returns true only after the full stream is written and flushed.
     * Any IOException, including one from closing the streams, gives false.
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, String filePath) {
        try {
            AppLog.error(TAG, "writeResponseBodyToDisk path:" + filePath);
            File targetFile = new File(filePath);

            if (targetFile.exists()) {
                boolean delete = targetFile.delete();
                if (!delete) {
                    AppLog.warn(TAG, "writeResponseBodyToDisk: delete exist file failure.");
                }
            }

            // mkdirs also returns false when the directories already exist, so this warning does
            // not by itself mean failure. The same holds for createNewFile when the file is
            // already there.
            boolean mkdirs = targetFile.getParentFile().mkdirs();
            if (!mkdirs) {
                AppLog.warn(TAG, "writeResponseBodyToDisk: parent dirs create failure.");
            }
            boolean createNewFile = targetFile.createNewFile();
            if (!createNewFile) {
                AppLog.warn(TAG, "writeResponseBodyToDisk: pa file create failure.");
            }


            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // May be -1 when the length is unknown; it is used only in the progress log.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(targetFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    AppLog.debug(TAG, "writeResponseBodyToDisk: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                e.printStackTrace();

                return false;
            } finally {
                // Both streams are closed here. An IOException from close replaces the earlier
                // return and reaches the outer catch, which returns false even after a complete
                // copy.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Instance method, unlike the static helpers here. It builds a new array on every call, so
     * callers may change it without affecting later calls.
     */
    @Deprecated
    public int[] getDefaultPointArray(boolean isReverse) {
        int[] resultArray;
        if (isReverse) {
            resultArray = new int[]{2713, 2640, 2357, 2165, 1855, 1495, 1150, 0, 0};
        } else {
            resultArray = new int[]{3001, 2895, 2498, 2138, 1716, 1311, 990, 574, 0};
        }

        return resultArray;
    }
}
