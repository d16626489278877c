/*
 * Describes one product's downloadable configuration. It holds the parsed index.json entry, a map
 * from file names to download URLs, and config documents that are fetched on demand and then
 * cached here. Each retrieve method returns the cached document at once if present. Otherwise it
 * returns a deferred Single or Observable; on subscription, that stream looks up a name from the
 * index in fileUrlMap, runs a blocking Retrofit call on the subscribing thread and caches a
 * successful body. The index and URL map must already be set, as ProductInfoDeserializer does;
 * without them a fetch reports failure without making a request.
 */
package com.zennetra.picamera.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.panorama.PanoramaConfig;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.api.CachedResourceApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * 产品信息
 */
public class ProductInfo {

    private static final String TAG = "ProductInfo";

    /**
     * 索引信息
     */
    static public class IndexInfo {
        /**
         * The config-file values in this entry are names, not URLs. The retrieve methods look them
         * up in fileUrlMap to get the address to download, for example mobile_network_config for
         * the network config.
         */
        @SerializedName("ver")
        private String ver;

        @SerializedName("device_type")
        private String deviceType;

        @SerializedName("product_key")
        private String productKey;

        @SerializedName("model")
        private String model;

        @SerializedName("mobile_network_config")
        private String mobileNetworkConfig;

        @SerializedName("mobile_ui_device_settings_config")
        private String mobileUiDeviceSettingsConfig;

        @SerializedName("camera_ro_config")
        private String cameraRoConfig;

        @SerializedName("camera_rw_config")
        private String cameraRwConfig;

        @SerializedName("mobile_panorama_config")
        private String mobilePanoramaConfig;

        @SerializedName("mobile_product_detail")
        private String mobileProductDetail;

        /**
         * 获取相机只读能力配置文件
         *
         * @return cameraRoConfig 相机只读能力配置文件
         */
        public String getCameraRoConfig() {
            return cameraRoConfig;
        }

        /**
         * 获取相机读写能力配置文件
         *
         * @return cameraRwConfig 相机读写能力配置文件
         */
        public String getCameraRwConfig() {
            return cameraRwConfig;
        }

        /**
         * 获取设备类型
         *
         * @return deviceType 设备类型
         */
        public String getDeviceType() {
            return deviceType;
        }

        /**
         * 获取网络配置文件
         *
         * @return mobileNetworkConfig 网络配置文件
         */
        public String getMobileNetworkConfig() {
            return mobileNetworkConfig;
        }

        /**
         * 获取全景相关内容配置文件
         *
         * @return mobilePanoramaConfig 全景相关内容配置文件
         */
        public String getMobilePanoramaConfig() {
            return mobilePanoramaConfig;
        }

        /**
         * 获取mobile产品详情文件
         *
         * @return mobileProductDetail mobile产品详情文件
         */
        public String getMobileProductDetail() {
            return mobileProductDetail;
        }

        /**
         * Name of the UI settings file; retrieveUiDeviceSettings uses it as its key into
         * fileUrlMap.
         */
        public String getMobileUiDeviceSettingsConfig() {
            return mobileUiDeviceSettingsConfig;
        }

        /**
         * 获取型号
         *
         * @return model 型号
         */
        public String getModel() {
            return model;
        }

        /**
         * 获取产品key
         *
         * @return productKey 产品key
         */
        public String getProductKey() {
            return productKey;
        }

        /**
         * 获取版本
         *
         * @return ver 版本
         */
        public String getVer() {
            return ver;
        }

        /**
         * 设置相机只读能力配置文件
         *
         * @param cameraRoConfig 相机只读能力配置文件
         */
        public void setCameraRoConfig(String cameraRoConfig) {
            this.cameraRoConfig = cameraRoConfig;
        }

        /**
         * 设置相机读写能力配置文件
         *
         * @param cameraRwConfig 相机读写能力配置文件
         */
        public void setCameraRwConfig(String cameraRwConfig) {
            this.cameraRwConfig = cameraRwConfig;
        }

        /**
         * 设置设备类型
         *
         * @param deviceType 设备类型
         */
        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        /**
         * 设置网络配置文件
         *
         * @param mobileNetworkConfig 网络配置文件
         */
        public void setMobileNetworkConfig(String mobileNetworkConfig) {
            this.mobileNetworkConfig = mobileNetworkConfig;
        }

        /**
         * 设置全景相关内容配置文件
         *
         * @param mobilePanoramaConfig 全景相关内容配置文件
         */
        public void setMobilePanoramaConfig(String mobilePanoramaConfig) {
            this.mobilePanoramaConfig = mobilePanoramaConfig;
        }

        /**
         * 设置mobile产品详情文件
         *
         * @param mobileProductDetail mobile产品详情文件
         */
        public void setMobileProductDetail(String mobileProductDetail) {
            this.mobileProductDetail = mobileProductDetail;
        }

        public void setMobileUiDeviceSettingsConfig(String mobileUiDeviceSettingsConfig) {
            this.mobileUiDeviceSettingsConfig = mobileUiDeviceSettingsConfig;
        }

        /**
         * 设置型号
         *
         * @param model 型号
         */
        public void setModel(String model) {
            this.model = model;
        }

        /**
         * 设置产品key
         *
         * @param productKey 产品key
         */
        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }

        /**
         * 设置版本
         *
         * @param ver 版本
         */
        public void setVer(String ver) {
            this.ver = ver;
        }
    }

    /**
     * Filled from the index.json member. ProductInfoDeserializer removes that member before
     * building fileUrlMap, so the map never contains it.
     */
    @SerializedName("index.json")
    private IndexInfo indexInfo;

    /**
     * Maps file names to URLs, with one entry for each top-level JSON key other than index.json.
     * The Expose annotation here and on the cached documents below tells Gson to skip these fields
     * when Expose filtering is on; they are filled through their setters instead.
     */
    @Expose(deserialize = false, serialize = false)
    private Map<String, String> fileUrlMap;

    /**
     * 网络配置文件
     */
    @Expose(deserialize = false, serialize = false)
    private NetworkConfig networkConfig;

    /**
     * UI模块配置文件
     */
    @Expose(deserialize = false, serialize = false)
    private ProductIntroduction uiDeviceSettings;

    /**
     * 全景配置列表
     */
    @Expose(deserialize = false, serialize = false)
    private List<PanoramaConfig> panoramaConfigList;

    /**
     * 产品详细参数配置文件
     */
    @Expose(deserialize = false, serialize = false)
    private ProductDetail productDetail;

    public Map<String, String> getFileUrlMap() {
        return fileUrlMap;
    }

    /**
     * 索引信息
     *
     * @return 索引信息
     */
    public IndexInfo getIndexInfo() {
        return indexInfo;
    }

    /**
     * 网络配置文件
     *
     * @return 网络配置文件
     */
    public synchronized NetworkConfig getNetworkConfig() {
        return networkConfig;
    }

    /**
     * 全景配置
     *
     * @return 全景配置
     */
    public List<PanoramaConfig> getPanoramaConfigList() {
        return panoramaConfigList;
    }

    /**
     * 产品详细参数配置文件
     *
     * @return 产品详细参数配置文件
     */
    public synchronized ProductDetail getProductDetail() {
        return productDetail;
    }

    public ProductIntroduction getUiDeviceSettings() {
        return uiDeviceSettings;
    }

    /**
     * The cache is checked when this method is called, not at subscription, so two calls made
     * before either fetch finishes both request the file. Failures are emitted through onSuccess
     * with success set to false: a missing index or map, a non-200 status, or an empty body. Only
     * an exception thrown by execute reaches onError, because RxJava routes exceptions thrown
     * inside subscribe there.
     */
    public Single<ApiResult<NetworkConfig>> retrieveNetworkConfig() {
        final NetworkConfig netConfig = getNetworkConfig();
        AppLog.error(TAG, "netConfig:" + netConfig);
        if (netConfig != null) {
            ApiResult<NetworkConfig> result = new ApiResult<>();
            result.setSuccess(true);
            result.setData(netConfig);
            return Single.just(result);
        }

        return Single.create(new SingleOnSubscribe<ApiResult<NetworkConfig>>() {
            @Override
            public void subscribe(SingleEmitter<ApiResult<NetworkConfig>> emitter) throws Exception {
                // A new client is created for each subscription, and the request runs
                // synchronously on whatever scheduler the caller subscribes on.
                CachedResourceApi api = RetrofitClients.createBucketApi();

                ProductInfo.IndexInfo indexInfo = getIndexInfo();
                Map<String, String> urlMap = getFileUrlMap();
                ApiResult<NetworkConfig> result = new ApiResult<>();

                if (indexInfo == null) {
                    AppLog.warn(TAG, "retrieveNetworkConfig " + "invalid argument. indexInfo: null");
                    result.setSuccess(false);
                } else if (urlMap == null) {
                    AppLog.warn(TAG, "retrieveNetworkConfig " + "invalid argument. fileUrlMap: null");
                    result.setSuccess(false);
                } else {
                    // The index supplies the file name and the map turns it into the URL. A name
                    // missing from the map is passed on as a null URL.
                    Response<NetworkConfig> response = api.getNetworkConfig(
                            urlMap.get(indexInfo.getMobileNetworkConfig()))
                                                          .execute();
                    // The HTTP code is recorded even when the request fails.
                    result.setCode(response.code());
                    if (HttpURLConnection.HTTP_OK != response.code()) {
                        String message = "request failed. "
                                         + ("http code: " + response.code() + ", message: " + response.message());
                        AppLog.warn(TAG, "retrieveNetworkConfig " + message);
                        result.setSuccess(false);
                        result.setMessage(response.message());
                    } else {
                        NetworkConfig networkConfig = response.body();
                        if (networkConfig != null) {
                            // Caches the body so the next call returns it without a request.
                            ProductInfo.this.setNetworkConfig(networkConfig);
                            result.setSuccess(true);
                            result.setData(networkConfig);
                        } else {
                            String message = "request failed. " + "parse productInfo failed. ";
                            AppLog.warn(TAG, "retrieveNetworkConfig " + message);
                            result.setSuccess(false);
                            result.setMessage(response.message());
                        }
                    }
                }

                emitter.onSuccess(result);
            }
        });
    }

    /**
     * Same flow as retrieveNetworkConfig, with one extra check: an empty product-detail name in
     * the index fails without making a request.
     */
    public Single<ApiResult<ProductDetail>> retrieveProductDetail() {
        ProductDetail productDetail = getProductDetail();
        if (productDetail != null) {
            ApiResult<ProductDetail> result = new ApiResult<>();
            result.setSuccess(true);
            result.setData(productDetail);
            return Single.just(result);
        }

        return Single.create(new SingleOnSubscribe<ApiResult<ProductDetail>>() {
            @Override
            public void subscribe(SingleEmitter<ApiResult<ProductDetail>> emitter) throws Exception {
                CachedResourceApi api = RetrofitClients.createBucketApi();

                ProductInfo.IndexInfo indexInfo = getIndexInfo();
                Map<String, String> urlMap = getFileUrlMap();
                ApiResult<ProductDetail> result = new ApiResult<>();

                if (indexInfo == null) {
                    AppLog.warn(TAG, "retrieveProductDetail " + "invalid argument. indexInfo: null");
                    result.setSuccess(false);
                } else if (urlMap == null) {
                    AppLog.warn(TAG, "retrieveProductDetail " + "invalid argument. fileUrlMap: null");
                    result.setSuccess(false);
                } else if (!TextUtils.isEmpty(indexInfo.getMobileProductDetail())) {
                    Response<ProductDetail> response = api.getProductDetail(
                            urlMap.get(indexInfo.getMobileProductDetail()))
                                                           .execute();
                    result.setCode(response.code());
                    if (HttpURLConnection.HTTP_OK != response.code()) {
                        String message = "request failed. "
                                         + ("http code: " + response.code() + ", message: " + response.message());
                        AppLog.warn(TAG, "retrieveProductDetail " + message);
                        result.setSuccess(false);
                        result.setMessage(response.message());
                    } else {
                        ProductDetail productDetail = response.body();
                        if (productDetail != null) {
                            result.setSuccess(true);
                            result.setData(productDetail);
                            ProductInfo.this.setProductDetail(productDetail);
                        } else {
                            String message = "request failed. " + "parse productDetail failed. ";
                            AppLog.warn(TAG, "retrieveProductDetail " + message);
                            result.setSuccess(false);
                            result.setMessage(response.message());
                        }
                    }
                } else {
                    AppLog.warn(TAG, "retrieveProductDetail " + "invalid argument. getMobileProductDetail: null");
                    result.setSuccess(false);
                }

                emitter.onSuccess(result);
            }
        });
    }

    /**
     * Returns an Observable that emits at most one item. That item is the cached settings at once,
     * or the fetched body after a 200 response. Any other failure, including a missing index or
     * map, is only logged and the stream completes without a value, so subscribers must handle an
     * empty completion. An exception from execute goes to onError.
     */
    public Observable<ProductIntroduction> retrieveUiDeviceSettings() {
        ProductIntroduction uiDevice = this.uiDeviceSettings;
        if (uiDevice != null) {
            return Observable.just(uiDevice);
        }

        return Observable.create(new ObservableOnSubscribe<ProductIntroduction>() {
            @Override
            public void subscribe(ObservableEmitter<ProductIntroduction> emitter) throws Exception {

                CachedResourceApi api = RetrofitClients.createBucketApi();

                ProductInfo.IndexInfo indexInfo = getIndexInfo();
                Map<String, String> urlMap = getFileUrlMap();

                if (indexInfo != null && urlMap != null) {
                    Response<ProductIntroduction> response = api.getProductIntroduction(
                            urlMap.get(indexInfo.getMobileUiDeviceSettingsConfig())).execute();
                    ProductIntroduction body = response.body();
                    // Both a 200 status and a non-null body are needed before the settings are
                    // cached and emitted.
                    if (HttpURLConnection.HTTP_OK == response.code() && body != null) {
                        setUiDeviceSettings(body);
                        emitter.onNext(body);
                    } else {
                        AppLog.warn(TAG, "retrieveUiDeviceSettings request failed. http code: " + response.code()
                                         + ", message: " + response.message());
                    }
                } else {
                    AppLog.debug(TAG, "subscribe: indexInfo is null OR fileUrlMap is null");
                }
                // Completes on every path that does not throw, after at most one onNext.
                emitter.onComplete();
            }
        });
    }

    public void setFileUrlMap(Map<String, String> fileUrlMap) {
        this.fileUrlMap = fileUrlMap;
    }

    /**
     * 设置索引信息
     *
     * @param indexInfo 索引信息
     */
    public void setIndexInfo(IndexInfo indexInfo) {
        this.indexInfo = indexInfo;
    }

    /**
     * 设置网络配置文件
     *
     * @param networkConfig 网络配置文件
     */
    public synchronized void setNetworkConfig(NetworkConfig networkConfig) {
        this.networkConfig = networkConfig;
    }

    /**
     * 设置全景配置
     *
     * @param panoramaConfig 全景配置
     */
    public void setPanoramaConfigList(List<PanoramaConfig> panoramaConfig) {
        this.panoramaConfigList = panoramaConfig;
    }

    /**
     * 设置产品详细参数配置文件
     *
     * @param productDetail 产品详细参数配置文件
     */
    public synchronized void setProductDetail(ProductDetail productDetail) {
        this.productDetail = productDetail;
    }

    public void setUiDeviceSettings(ProductIntroduction uiDeviceSettings) {
        this.uiDeviceSettings = uiDeviceSettings;
    }

    @Override
    public String toString() {
        return "ProductInfo{" + "indexInfo=" + indexInfo + ", fileUrlMap=" + fileUrlMap + ", networkConfig="
               + networkConfig + ", uiDeviceSettingConfig=" + uiDeviceSettings + ", panoramaConfigList="
               + panoramaConfigList + '}';
    }
}
