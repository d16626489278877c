/*
 * Caches product metadata per model code, a four-character slice of a device name, in a
 * process-wide singleton. getProductInfo reads only the cache. fetchProductInfo answers from the
 * cache unless force is set; otherwise it returns a Single that, on subscription, performs a
 * blocking HTTP request, stores a successful result in the cache and emits an ApiResult. Non-OK
 * responses and unsuccessful bodies still complete the Single normally, with the outcome carried
 * in the ApiResult.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;
import android.util.Log;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.newcamera.product.ProductInfoResp;
import com.zennetra.picamera.skyhttp.RetrofitClients;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Response;

public class ProductInfoManager {
    private static final String TAG = "ProductInfoManager";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ProductInfoManager instance;
    private Map<String, ProductInfo> productInfos;

    private ProductInfoManager() {
        // A concurrent map, because writes happen on whatever thread subscribes to
        // fetchProductInfo while reads may come from others.
        productInfos = new ConcurrentHashMap<>();
    }

    /**
     * Takes the characters at indices 2 to 5, e.g. "AB1234CD" gives "1234"; a null or empty name,
     * or one shorter than six characters, yields "".
     */
    private String extractModelCode(String deviceName) {
        if (TextUtils.isEmpty(deviceName) || deviceName.length() < 6) {
            AppLog.info(TAG, "device name not a valid:" + deviceName);
            return "";
        }

        return deviceName.substring(2, 6);
    }

    public static ProductInfoManager getInstance() {
        if (instance == null) {
            synchronized (ProductInfoManager.class) {
                if (instance == null) {
                    instance = new ProductInfoManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns null both for an unusable device name and for a model code not yet fetched.
     */
    public ProductInfo getProductInfo(String deviceName) {
        String modelCode = extractModelCode(deviceName);
        if (TextUtils.isEmpty(modelCode)) {
            return null;
        }

        return productInfos.get(modelCode);
    }

    public Single<ApiResult<ProductInfo>> fetchProductInfo(String productKey,
            String deviceName, boolean force) {

        final ProductInfo productInfo = getProductInfo(deviceName);
        final String modelCode = extractModelCode(deviceName);

        AppLog.debug(TAG, "insideModelCode:" + modelCode + ", productInfo:" + productInfo);

        // A cached entry is returned without any request; force bypasses it even when cached.
        if (productInfo != null && !force) {
            ApiResult<ProductInfo> rsp = new ApiResult<>();
            rsp.setSuccess(true);
            rsp.setData(productInfo);
            return Single.just(rsp);
        }

        return Single.create(new SingleOnSubscribe<ApiResult<ProductInfo>>() {
            @Override
            public void subscribe(SingleEmitter<ApiResult<ProductInfo>> emitter) throws Exception {
                // execute() blocks the subscribing thread, so this Single should be subscribed on
                // a background scheduler; an IOException thrown here reaches the subscriber as
                // onError.
                Response<ProductInfoResp> response = RetrofitClients
                        .getMainApi()
                        .getDeviceMetadataByModel(productKey, modelCode)
                        .execute();

                ApiResult<ProductInfo> result = new ApiResult<>();

                // The HTTP status is recorded in every result, whether it succeeds or not.
                result.setCode(response.code());

                if (response.code() == HttpURLConnection.HTTP_OK) {
                    ProductInfoResp body = response.body();
                    if (body != null && body.isSuccess()) {
                        ProductInfo productInfo = body.getProductInfo();

                        // Only a 200 response whose body reports success updates the cache, so
                        // that later getProductInfo calls see it.
                        productInfos.put(modelCode, productInfo);

                        result.setData(productInfo);
                        result.setSuccess(true);
                    } else {
                        AppLog.debug(TAG, "retrieveProductInfo failed. productKey: " + productKey +
                                " parse ProductInfoResp failed. body: " + body);

                        result.setMessage("subscribe: body is null");
                        result.setSuccess(false);
                    }
                } else {
                    Log.w(TAG,
                            "retrieveProductInfo  failed productKey: " + productKey
                                    + ". http response code  = " + response.code()
                                    + " ,msg = " + response.message());

                    result.setMessage(response.message());
                    result.setSuccess(false);
                }

                // Every completed exchange ends in onSuccess, so callers must check the result's
                // success flag rather than rely on onError.
                emitter.onSuccess(result);
            }
        });
    }

}
