/*
 * Wraps device lookups for a CameraInfo as RxJava Observable and Single sources: the thing model,
 * the capacity set, sub-device lists, NVR channel sync, cloud device details and NVR property
 * values. Most methods first check a value already stored on the camera and return it at once;
 * otherwise the work runs inside subscribe, either as a blocking call (CapacityTask.run, Retrofit
 * execute, getPropertiesSync) or through a loader whose callback feeds the emitter. Failures are
 * mostly emitted as an ApiResult with success false, while exceptions thrown inside subscribe
 * reach subscribers through onError. The CameraInfo is the shared state: syncNvrChannels writes
 * sub-devices, the channel map, child cameras and the device status onto it, and the NVR property
 * methods later return that stored status instead of asking the device.
 */
package com.zennetra.picamera.capacity;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.DeviceInfo2;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.discovery.DeviceCard;
import com.zennetra.picamera.data.NvrChannelInfo;
import com.zennetra.picamera.net.BlockingResult;
import com.zennetra.picamera.net.PanelBase;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.nvr2.NvrIotDevice;
import com.zennetra.picamera.device.capacity.CapacityTask;
import com.zennetra.picamera.api.settings.JcpUtils;
import com.zennetra.picamera.nvr.ChannelValidator;
import com.zennetra.picamera.nvr.model.ChannelInfo;
import com.zennetra.picamera.query.NvrPropertyValue;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.device.query.SubDeviceLoader;
import com.zennetra.picamera.response.ListDataResponse;
import com.zennetra.picamera.response.SingleDataResponse;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.thingmodel.TslModel;
import com.zennetra.picamera.thingmodel.TslModelCache;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 基于Rx流处理的 Op
 */
public class DeviceRx
{
    /**
     * Tag passed to every AppLog call in this class, so all of its log lines can be filtered
     * together.
     */
    private static final String LOG_TAG = "SimpleRx";

    /**
     * Overwrites each child camera's play URL with the model text that the NVR reports in its
     * modelList, keyed by channel number. It returns with nothing changed when deviceStatus is not
     * an NvrPropertyValue, when modelList or its value is missing or empty, when there are no child
     * cameras, or when parsing yields no entries.
     */
    private static void fixNvrSubdeviceModel(CameraInfo nvr, BasePropertyValue deviceStatus)
    {
        // The instanceof test alone already rejects null, so any status that is not an
        // NvrPropertyValue, including a missing one, leaves the child cameras untouched.
        if (deviceStatus == null || !(deviceStatus instanceof NvrPropertyValue))
        {
            AppLog.warn(LOG_TAG, "fixNvrSubdeviceModel， modelList is null");
            return;
        }
        NvrPropertyValue property = (NvrPropertyValue) deviceStatus;
        if (property.getModelList() == null)
        {
            AppLog.warn(LOG_TAG, "fixNvrSubdeviceModel， modelList is null");
            return;
        }
        // 修复NVR，子设备的 model信息
        SparseArray<CameraInfo> cameraArray = nvr.getChildCameras();
        // Child cameras are keyed by channel number in a SparseArray, and the parsed keys are
        // looked up in it below, so with no children nothing could match.
        if (cameraArray == null || cameraArray.size() == 0)
        {
            AppLog.warn(LOG_TAG, "fixNvrSubdeviceModel, cameraArray is empty:" + cameraArray);
            return;
        }
        // A null or empty value string ends the method before any play URL is cleared, so earlier
        // values stay in place.
        String modelList = property.getModelList().getValue();
        AppLog.error(LOG_TAG, "fixNvrSubdeviceModel, modelList:" + modelList + ", dn：" + nvr.getDeviceName());
        if (TextUtils.isEmpty(modelList))
        {
            return;
        }
        // parseParamMap is given ',' as its separator; a null or empty map also returns before the
        // clearing step.
        Map<String, String> channelModels = JcpUtils.parseParamMap(modelList, ",");
        if (channelModels == null || channelModels.isEmpty())
        {
            return;
        }
        // Every child's play URL is cleared first, so a channel with no entry in the map ends with
        // an empty string rather than a value left from an earlier sync.
        for (int i = 0; i < cameraArray.size(); i++)
        {
            CameraInfo camera = cameraArray.get(cameraArray.keyAt(i));
            if (camera != null)
            {
                camera.setPlayUrl("");
            }
        }
        // key 为通道号，value 中 '-' 之后的部分为型号

        Set<Map.Entry<String, String>> entrySet = channelModels.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            try
            {
                // A key that is not a decimal integer throws NumberFormatException, which the
                // catch below absorbs, so only that entry is skipped.
                int channelNumber = Integer.parseInt(key);
                // SparseArray.get returns null for a channel with no child camera, so entries for
                // unknown channels are ignored.
                CameraInfo camera = cameraArray.get(channelNumber);
                if (camera != null)
                {
                    // The whole trimmed value is stored first, so a value without '-' is kept as
                    // it is; for example ' ABC ' becomes 'ABC'.
                    camera.setPlayUrl(value.trim());
                    if (!TextUtils.isEmpty(value) && value.contains("-"))
                    {
                        // Only the text after the first '-' is kept; for example ' 4-XY-9 ' gives
                        // 'XY-9 ', stored as 'XY-9', and 'Q-' leaves an empty play URL.
                        value = value.substring(value.indexOf("-") + 1);
                        camera.setPlayUrl(value == null ? "" : value.trim());
                    }
                }
            }
            catch (Exception e)
            {
                // An exception while handling one entry is printed and the loop goes on with the
                // remaining entries.
                e.printStackTrace();
            }
        }
    }

    /**
     * 用于获取设备详情信息回调
     */
    public static final Observable<ApiResult<TslModel>> observeDeviceInfo(final CameraInfo camera)
    {
        // A record state already on the camera is returned at once as a success with code 200, and
        // no load is started.
        if (camera.getRecordState() != null)
        {
            ApiResult<TslModel> apiResult = new ApiResult<>();
            apiResult.setCode(200);
            apiResult.setData(camera.getRecordState());
            apiResult.setSuccess(true);
            return Observable.just(apiResult);
        }

        // Nothing runs until subscription; each subscriber starts its own TslModelCache.loadModel
        // call, and the callback that fires emits one ApiResult and completes the stream.
        return Observable.create(new ObservableOnSubscribe<ApiResult<TslModel>>()
        {
            @Override
            public void subscribe(final ObservableEmitter<ApiResult<TslModel>> emitter) throws Exception
            {
                final BlockingResult<ApiResult<TslModel>> result = new BlockingResult<>();
                TslModelCache.LoadCallback loadCallback = new TslModelCache.LoadCallback()
                {
                    @Override
                    public void onFailure(int code, String message)
                    {
                        // A load failure is sent as a normal item with success false and the
                        // loader's code and message, not through onError, so subscribers must
                        // check the success flag.
                        ApiResult<TslModel> api = new ApiResult<>();
                        api.setCode(code);
                        api.setSuccess(false);
                        api.setMessage(message);
                        emitter.onNext(api);
                        emitter.onComplete();
                    }

                    @Override
                    public void onSuccess(TslModel model)
                    {
                        // The model argument is not used; the data is read from
                        // camera.getRecordState() when the callback runs, so it carries whatever
                        // the camera holds at that moment.
                        ApiResult<TslModel> api = new ApiResult<>();
                        api.setCode(200);
                        api.setData(camera.getRecordState());
                        api.setSuccess(true);
                        emitter.onNext(api);
                        emitter.onComplete();
                    }
                };
                TslModelCache.getInstance().loadModel(camera, loadCallback);
            }
        });
    }

    /**
     * 用于获取设备能力集回调
     */
    public static final Observable<Boolean> observeCapacityFetch(final CameraInfo camera)
    {
        DeviceInfo2 aliThingInfo = camera.getDetailInfo();
        PanelBase capacity = camera.getCloudState();
        // The stored capacity counts as current when its identifier equals the detail info's
        // firmware version; for example firmware 'fw1' and identifier 'fw1' emit true at once,
        // while a missing capacity, missing detail info or any mismatch runs the task.
        if (capacity != null && aliThingInfo != null
                && TextUtils.equals(aliThingInfo.getFirmwareVersion(), capacity.getIdentifier()))
        {
            return Observable.just(Boolean.TRUE);
        }
        return Observable.create(new ObservableOnSubscribe<Boolean>()
        {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception
            {
                // CapacityTask.run is called directly inside subscribe, so its work happens on the
                // subscribing thread, and the emitted flag is isCapacityCreated read after run
                // returns.
                CapacityTask task = new CapacityTask(camera);
                task.run();
                emitter.onNext(task.isCapacityCreated());
                emitter.onComplete();
            }
        });
    }

    /**
     * 仅获取云端详情通道
     */
    public static final Single<ApiResult<TslModel>> singleDeviceInfo(final CameraInfo camera)
    {
        // Same cache short-cut as observeDeviceInfo, but as a Single that yields one value, or
        // onError only if subscribe itself throws.
        if (camera.getRecordState() != null)
        {
            ApiResult<TslModel> apiResult = new ApiResult<>();
            apiResult.setCode(200);
            apiResult.setData(camera.getRecordState());
            apiResult.setSuccess(true);
            return Single.just(apiResult);
        }
        return Single.create(new SingleOnSubscribe<ApiResult<TslModel>>()
        {
            @Override
            public void subscribe(final SingleEmitter<ApiResult<TslModel>> emitter) throws Exception
            {
                final BlockingResult<ApiResult<TslModel>> result = new BlockingResult<>();
                TslModelCache.LoadCallback loadCallback = new TslModelCache.LoadCallback()
                {
                    @Override
                    public void onFailure(int code, String message)
                    {
                        ApiResult<TslModel> api = new ApiResult<>();
                        api.setCode(code);
                        api.setSuccess(false);
                        api.setMessage(message);
                        // A load failure still leaves through onSuccess with success false and the
                        // failure code and message, so this Single does not error for a failed
                        // load.
                        emitter.onSuccess(api);
                    }

                    @Override
                    public void onSuccess(TslModel model)
                    {
                        ApiResult<TslModel> api = new ApiResult<>();
                        api.setCode(200);
                        // As in observeDeviceInfo, the data comes from the camera, not from the
                        // model argument.
                        api.setData(camera.getRecordState());
                        api.setSuccess(true);
                        emitter.onSuccess(api);
                    }
                };
                TslModelCache.getInstance().loadModel(camera, loadCallback);
            }
        });
    }

    /**
     * 获取能力集
     */
    public static Single<Boolean> singleOfDeviceCapacity(final CameraInfo camera)
    {
        DeviceInfo2 aliThingInfo = camera.getDetailInfo();
        PanelBase capacity = camera.getCloudState();
        AppLog.debug(LOG_TAG, "capacity:" + capacity + "\n" + "aliThingInfo:" + aliThingInfo);
        // Uses the same freshness rule as observeCapacityFetch: the capacity identifier must equal
        // the detail info's firmware version.
        if (capacity != null && aliThingInfo != null
                && TextUtils.equals(aliThingInfo.getFirmwareVersion(), capacity.getIdentifier()))
        {
            // Even with a current capacity, the cache is used only when the device is not
            // a sub-device, or in the sub-device case below; every other path runs CapacityTask
            // again.
            if (!camera.isSubDevice())
            {
                AppLog.error(LOG_TAG, "return true form cache");
                return Single.just(true);
            } else {
                AppLog.error(LOG_TAG, "singleOfDeviceCapacity, isDefaultCapacity:" + (capacity != null ? capacity.isEnabled() : "Capacity is null")
                        + ", capacityModel:" + (capacity != null ? capacity.getRawContent() : "Capacity is null") + ", subDeviceInsideMode：" + camera.getPlayUrl());
                // A sub-device takes the cached answer only when its capacity is not enabled and
                // its non-empty play URL equals the capacity's raw content; fixNvrSubdeviceModel
                // stores model text in NVR child play URLs, so play URL 'M1' with raw content 'M1'
                // and isEnabled false returns true without running the task.
                if (!capacity.isEnabled() && !TextUtils.isEmpty(camera.getPlayUrl()) && TextUtils.equals(camera.getPlayUrl(), capacity.getRawContent())) {
                    // 此时为子设备，不开启设备能力集查询
                    AppLog.error(LOG_TAG, "NVR sub device return true form cache");
                    return Single.just(true);
                }
            }
        }

        // All other cases, such as an enabled capacity, a different play URL or a stale
        // identifier, run CapacityTask synchronously on the subscribing thread; a false flag is
        // emitted as a value, not as an error.
        return Single.create(new SingleOnSubscribe<Boolean>()
        {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception
            {
                CapacityTask task = new CapacityTask(camera);
                task.run();
                AppLog.debug(LOG_TAG, "return:" + task.isCapacityCreated());
                emitter.onSuccess(task.isCapacityCreated());
            }
        });
    }

    /**
     * Emits the camera's stored sub-device cards, or loads them through SubDeviceLoader with
     * PAGE_SIZE when none are stored; a null load becomes an empty list. Unlike syncNvrChannels, a
     * loaded list is not written back to the camera, so the next call loads again.
     */
    public static Single<List<DeviceCard>> singleDeviceList(final CameraInfo camera)
    {
        return Single.create(new SingleOnSubscribe<List<DeviceCard>>()
        {
            @Override
            public void subscribe(SingleEmitter<List<DeviceCard>> emitter) throws Exception
            {
                List<DeviceCard> subDeviceList = camera.getSubDevices();
                if (subDeviceList == null || subDeviceList.isEmpty())
                {
                    subDeviceList = SubDeviceLoader.loadSubDevices(camera.getAliDeviceId(), SubDeviceLoader.PAGE_SIZE);
                }
                if (subDeviceList == null)
                {
                    AppLog.info(LOG_TAG, "request Device List failed");
                    subDeviceList = new ArrayList<>();
                }
                emitter.onSuccess(subDeviceList);
            }
        });
    }


    /**
     * 同步NVR，子设备的通道信息
     *
     * @param camera NVR, 主设备
     * @return 返回通道信息
     */
    public static Single<ApiResult<SparseArray<CameraInfo>>> syncNvrChannels(final CameraInfo camera)
    {
        // The whole sync runs in order inside subscribe, and each stage writes its output onto the
        // NVR camera before the next reads it: sub-device cards, channel map, child cameras,
        // device status, then the persisted channel JSON.
        return Single.create(new SingleOnSubscribe<ApiResult<SparseArray<CameraInfo>>>()
        {
            @Override
            public void subscribe(SingleEmitter<ApiResult<SparseArray<CameraInfo>>> emitter) throws Exception
            {
                ApiResult<SparseArray<CameraInfo>> result = new ApiResult<>();

                // Stored sub-devices are reused; an empty store triggers a fresh load, and a null
                // or empty load ends the sync with success false and the sub-device failure
                // message, with no code set.
                List<DeviceCard> subDeviceList = camera.getSubDevices();
                if (subDeviceList == null || subDeviceList.isEmpty())
                {
                    subDeviceList = SubDeviceLoader.loadSubDevices(camera.getAliDeviceId(), SubDeviceLoader.PAGE_SIZE);
                }
                if (subDeviceList == null || subDeviceList.isEmpty())
                {
                    AppLog.info(LOG_TAG, "request sub Device List failed");
                    result.setSuccess(false);
                    result.setData(null);
                    result.setMessage(App.getInstance().getResources().getString(R.string.get_sub_device_failed));
                    emitter.onSuccess(result);
                    return;
                }
                camera.setSubDevices(subDeviceList);

                ChannelValidator validator = new ChannelValidator();
                // A channel map already on the camera is reused as is; only a missing or empty one
                // is rebuilt by ChannelValidator.matchChannels from the sub-device list.
                SparseArray<DeviceCard> channelArray = camera.getSubDeviceMap();
                if (channelArray == null || channelArray.size() == 0)
                {
                    channelArray = validator.matchChannels(camera, subDeviceList);
                }
                if (channelArray == null || channelArray.size() == 0)
                {
                    AppLog.info(LOG_TAG, "sync channel info failed, channelArray size:" + (channelArray == null ? "null" : channelArray.size()) + camera.getDeviceName());
                    result.setSuccess(false);
                    result.setData(null);
                    result.setMessage(App.getInstance().getResources().getString(R.string.get_sub_device_failed));
                    emitter.onSuccess(result);
                    return;
                }
                camera.setSubDeviceMap(channelArray);

                // 把channelArray转变成CameraInfo
                SparseArray<CameraInfo> cameraArray = validator.filterValidChannels(channelArray);
                // An empty result from filterValidChannels fails with the channel-info message,
                // while the two earlier exits share the sub-device message, so the failure stages
                // can be told apart only by text.
                if (cameraArray == null || cameraArray.size() == 0)
                {
                    AppLog.info(LOG_TAG, "sync channel info failed, cameraArray size:" + (cameraArray == null ? "null" : cameraArray.size()) + camera.getDeviceName());
                    result.setSuccess(false);
                    result.setData(null);
                    result.setMessage(App.getInstance().getResources().getString(R.string.get_channel_info_failed));
                    emitter.onSuccess(result);
                    return;
                }
                // Child cameras must be stored before fixNvrSubdeviceModel runs, because it reads
                // them back through camera.getChildCameras().
                camera.setChildCameras(cameraArray);

                AppLog.error(LOG_TAG, "getPropertiesSync:" + camera.getDeviceName());
                // The factory result is cast to NvrIotDevice, so this method expects an NVR
                // camera; a ClassCastException, like any exception thrown in subscribe, reaches
                // the subscriber through onError.
                NvrIotDevice nvrIotDevice = (NvrIotDevice) DeviceFactory.createDevice(camera);
                NvrPropertyValue nvrPropertyValue = (NvrPropertyValue) nvrIotDevice.getPropertiesSync();
                if (nvrPropertyValue != null)
                {
                    // The fetch time is stamped on the property value before it is stored as the
                    // device status.
                    nvrPropertyValue.setTimestamp(Calendar.getInstance().getTimeInMillis());
                    if (camera != null)
                    {
                        camera.setDeviceStatus(nvrPropertyValue);
                    }
                }
                else
                {
                    AppLog.warn(LOG_TAG, "NVRDevicePropertyValue is null");
                }
                // 用设备状态中的 modelList 更新子设备信息
                fixNvrSubdeviceModel(camera, camera.getDeviceStatus());

                // Built after the model fix, so the stored JSON carries the updated play URLs.
                String channelInfo = buildChannelJson(camera);

                NvrChannelInfo nvrChannelInfo = new NvrChannelInfo(camera.getDeviceName(), camera.getProductKey(), channelInfo);
                // insertOrReplace replaces any row with the same primary key instead of failing on
                // it; the row holds the NVR device name, product key and channel JSON.
                App.getInstance().getDaoSession().getTbNvrChannelInfoDao().insertOrReplace(nvrChannelInfo);

                // 返回通道信息
                result.setSuccess(true);
                result.setMessage("success");
                // The data is the array from filterValidChannels, the same reference passed to
                // setChildCameras.
                result.setData(cameraArray);
                emitter.onSuccess(result);
            }

            // Serializes each non-null child camera as a ChannelInfo keyed by its channel number,
            // in ascending SparseArray key order; with no children the JSON is '[]'.
            private String buildChannelJson(CameraInfo camera)
            {
                // 生成存储的通道信息
                List<ChannelInfo> channelList = new ArrayList<>();
                SparseArray<CameraInfo> channels = camera.getChildCameras();
                if (channels != null)
                {
                    for (int i = 0; i < channels.size(); i++)
                    {
                        int key = channels.keyAt(i);
                        CameraInfo child = channels.get(key);
                        // A null slot is logged and skipped, so the JSON lists only channels that
                        // have a camera object.
                        if (child == null)
                        {
                            AppLog.info(LOG_TAG, "NVR sub camera is null, key:" + key);
                            continue;
                        }
                        // The play URL written here holds the model text set by
                        // fixNvrSubdeviceModel where the NVR reported one, and an empty string
                        // where it did not.
                        channelList.add(new ChannelInfo(key, child.getProductKey(), child.getDeviceName(),
                                child.getStreamName(), child.isStreamReady(), child.getPlayUrl()));
                    }
                }
                Gson gson = new Gson();
                String channelInfo = gson.toJson(channelList);
                AppLog.error(LOG_TAG, "getChannelInfo:" + channelInfo);
                return channelInfo;
            }
        });
    }

    /**
     * 获取云端设备详细信息
     *
     * @param skyDeviceKey 云端设备key
     * @return 云端设备信息
     */
    public static Single<ApiResult<DeviceDetail>> requestCloudDeviceInfo(@NonNull final String skyDeviceKey)
    {
        return Single.create(new SingleOnSubscribe<ApiResult<DeviceDetail>>()
        {
            @Override
            public void subscribe(SingleEmitter<ApiResult<DeviceDetail>> emitter) throws Exception
            {
                // call.execute() is synchronous, so the request runs on the subscribing thread; an
                // IOException it throws is not caught here and reaches the subscriber through
                // onError.
                Call<SingleDataResponse> call = RetrofitClients.getMainApi().getDeviceBase(skyDeviceKey);
                retrofit2.Response<SingleDataResponse> response = call.execute();
                ApiResult<DeviceDetail> apiResult = new ApiResult<>();
                // A non-200 HTTP status copies the status code and message and falls through to
                // the shared failure exit at the end.
                if (response.code() != 200)
                {
                    AppLog.warn(LOG_TAG, "requestCloudDeviceInfo failed. " +
                            "skyDeviceKey: " + skyDeviceKey + ", " +
                            "http code: " + response.code() + ", " +
                            "message: " + response.message());
                    apiResult.setCode(response.code());
                    apiResult.setMessage(response.message());
                }
                else
                {
                    SingleDataResponse body = response.body();
                    if (body == null)
                    {
                        AppLog.warn(LOG_TAG, "requestCloudDeviceInfo failed. " +
                                "skyDeviceKey: " + skyDeviceKey + ", " +
                                "parse DeviceBaseResponse failed. response.body: null.");
                        apiResult.setCode(response.code());
                        apiResult.setMessage("parse DeviceBaseResponse failed");
                        apiResult.setSuccess(false);
                        emitter.onSuccess(apiResult);
                        return;
                    }

                    // A body that reports failure or has no data is handled like a missing body:
                    // success false, HTTP code kept, fixed message.
                    if (!body.isSuccess() || body.getData() == null)
                    {
                        AppLog.warn(LOG_TAG, "requestCloudDeviceInfo failed. " +
                                "skyDeviceKey: " + skyDeviceKey + ", " +
                                "parse DeviceBaseResponse failed. body: " + body);
                        apiResult.setCode(response.code());
                        apiResult.setMessage("parse DeviceBaseResponse failed");
                        apiResult.setSuccess(false);
                        emitter.onSuccess(apiResult);
                        return;
                    }
                    // On success the code and message come from the response body rather than from
                    // the HTTP layer.
                    apiResult.setData(body.getData());
                    apiResult.setCode(body.getCode());
                    apiResult.setMessage(body.getMsg());
                    apiResult.setSuccess(true);
                    emitter.onSuccess(apiResult);
                    return;
                }
                // Only the non-200 branch reaches here; every other path has already emitted and
                // returned.
                apiResult.setSuccess(false);
                emitter.onSuccess(apiResult);
            }
        });
    }

    // 使用 pk + dn 查询云端设备信息
    public static Single<ApiResult<DeviceDetail>> queryAliyunDeviceInfo(@NonNull final String productKey,
                                                                           @NonNull final String deviceName)
    {
        return Single.create(new SingleOnSubscribe<ApiResult<DeviceDetail>>()
        {
            @Override
            public void subscribe(SingleEmitter<ApiResult<DeviceDetail>> emitter) throws Exception
            {
                // The request body is a JSON array holding one object, for example
                // [{"aliyunProductKey":"pk1","aliyunDeviceName":"dn1"}], wrapped by
                // RequestBodyUtils.jsonArrayBody.
                JsonArray params = new JsonArray();
                JsonObject param = new JsonObject();
                param.addProperty("aliyunProductKey", productKey);
                param.addProperty("aliyunDeviceName", deviceName);
                params.add(param);

                RequestBody body = RequestBodyUtils.jsonArrayBody(params);

                // Appended to each warning so every log line names the device that was queried.
                String pkDnLog = "pk: " + productKey + ", dn: " + deviceName;
                Call<ListDataResponse> call = RetrofitClients.getMainApi().getDeviceBaseForAliyunDevice(body);
                try
                {
                    ApiResult<DeviceDetail> apiResult = new ApiResult<>();
                    Response<ListDataResponse> response = call.execute();
                    if (response.code() != 200)
                    {
                        AppLog.warn(LOG_TAG, "request cloud device info failed. http failed. " +
                                "code: " + response.code() + ", " +
                                "message: " + response.message() + pkDnLog);
                        apiResult.setCode(response.code());
                        apiResult.setMessage(response.message());
                        apiResult.setSuccess(false);
                        emitter.onSuccess(apiResult);
                        return;
                    }

                    if (response.body() == null)
                    {
                        AppLog.warn(LOG_TAG, "request cloud device info failed. body is null " + pkDnLog);
                        // A missing body and a null or empty list both report code -1, which keeps
                        // them apart from HTTP failures that carry the real status code.
                        apiResult.setCode(-1);
                        apiResult.setMessage("body is null");
                        apiResult.setSuccess(false);
                        emitter.onSuccess(apiResult);
                        return;
                    }

                    List<DeviceDetail> data = response.body().getData();
                    if (data == null || data.isEmpty())
                    {
                        apiResult.setCode(-1);
                        String msg = null;
                        if (data == null)
                        {
                            msg = "deviceInfo list null";
                            AppLog.warn(LOG_TAG, "request cloud device info failed. deviceInfo list is null " + pkDnLog);
                        }
                        else
                        {
                            msg = "deviceInfo list empty";
                            AppLog.warn(LOG_TAG, "request cloud device info failed. deviceInfo list is empty " + pkDnLog);
                        }
                        apiResult.setMessage(msg);
                        apiResult.setSuccess(false);
                        emitter.onSuccess(apiResult);
                        return;
                    }
                    apiResult.setCode(200);
                    apiResult.setMessage("success");
                    // Only the first entry of the returned list is used; any further entries are
                    // ignored.
                    apiResult.setData(data.get(0));
                    apiResult.setSuccess(true);
                    emitter.onSuccess(apiResult);
                }
                catch (IOException e)
                {
                    AppLog.warn(LOG_TAG, "request cloud device info failed. " + e.getMessage() + ". " + pkDnLog);
                    e.printStackTrace();
                    // Unlike the failure results above, an IOException goes out through onError,
                    // so subscribers see network errors as stream errors and service errors as
                    // values.
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * 次函数只获取一次NVR的设备状态
     */
    public Observable<ApiResult<BasePropertyValue>> observeNvrPropertyOnce(final CameraInfo camera)
    {
        // An instance method, unlike the static ones above, so callers need a DeviceRx object; a
        // status already on the camera is returned at once with success true, regardless of its
        // timestamp, and no code set.
        BasePropertyValue cache = camera.getDeviceStatus();
        if (cache != null)
        {
            ApiResult<BasePropertyValue> result = new ApiResult<>();
            result.setData(cache);
            result.setSuccess(true);
            return Observable.just(result);
        }

        return Observable.create(new ObservableOnSubscribe<ApiResult<BasePropertyValue>>()
        {
            @Override
            public void subscribe(final ObservableEmitter<ApiResult<BasePropertyValue>> emitter) throws Exception
            {
                // Each subscription sends its own request through the dispatcher; the first
                // listener callback emits one result and completes, and an emitter ignores
                // anything sent after completion.
                DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(camera, new DevicePropertyRequestDispatcher.DeviceListener()
                {
                    @Override
                    public void onFailed()
                    {
                        // A failure carries neither code nor message, only success false.
                        ApiResult<BasePropertyValue> apiResult = new ApiResult<>();
                        apiResult.setSuccess(false);
                        emitter.onNext(apiResult);
                        emitter.onComplete();
                    }

                    @Override
                    public void onSucceeded(@NonNull BasePropertyValue value)
                    {
                        ApiResult<BasePropertyValue> result = new ApiResult<>();
                        result.setSuccess(true);
                        result.setData(value);
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    /**
     * 此函数用于返回NVR的所有的状态
     */
    public Observable<ApiResult<BasePropertyValue>> observeNvrPropertyStream(final CameraInfo camera)
    {
        // Same cache check as observeNvrPropertyOnce, so once syncNvrChannels has stored a status
        // this does not ask the device again.
        BasePropertyValue cache = camera.getDeviceStatus();
        if (cache != null)
        {
            ApiResult<BasePropertyValue> propertyApi = new ApiResult<>();
            propertyApi.setData(cache);
            propertyApi.setSuccess(true);
            return Observable.just(propertyApi);
        }

        return Observable.create(new ObservableOnSubscribe<ApiResult<BasePropertyValue>>()
        {
            @Override
            public void subscribe(final ObservableEmitter<ApiResult<BasePropertyValue>> emitter) throws Exception
            {
                // Each callback completes the stream right after its single onNext, so a
                // subscriber gets at most one result per subscription, as with
                // observeNvrPropertyOnce.
                DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(camera, new DevicePropertyRequestDispatcher.DeviceListener()
                {
                    @Override
                    public void onFailed()
                    {
                        ApiResult<BasePropertyValue> apiResult = new ApiResult<>();
                        apiResult.setSuccess(false);
                        emitter.onNext(apiResult);
                        emitter.onComplete();
                    }

                    @Override
                    public void onSucceeded(@NonNull BasePropertyValue value)
                    {
                        ApiResult<BasePropertyValue> result = new ApiResult<>();
                        result.setSuccess(true);
                        result.setData(value);
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    /**
     * Single form of the NVR property lookup: the stored device status when present, otherwise one
     * dispatcher request whose failure is emitted through onSuccess with success false.
     */
    public Single<ApiResult<BasePropertyValue>> singleNvrProperty(final CameraInfo camera)
    {
        BasePropertyValue cache = camera.getDeviceStatus();
        if (cache != null)
        {
            ApiResult<BasePropertyValue> propertyValue = new ApiResult<>();
            propertyValue.setData(cache);
            propertyValue.setSuccess(true);
            return Single.just(propertyValue);
        }


        return Single.create(new SingleOnSubscribe<ApiResult<BasePropertyValue>>()
        {
            @Override
            public void subscribe(final SingleEmitter<ApiResult<BasePropertyValue>> emitter) throws Exception
            {
                DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(camera, new DevicePropertyRequestDispatcher.DeviceListener()
                {
                    @Override
                    public void onFailed()
                    {
                        ApiResult<BasePropertyValue> propertyValue = new ApiResult<>();
                        propertyValue.setSuccess(false);
                        // The dispatcher's onFailed gives no reason, so the result signals only
                        // success false.
                        emitter.onSuccess(propertyValue);
                    }

                    @Override
                    public void onSucceeded(@NonNull BasePropertyValue value)
                    {
                        ApiResult<BasePropertyValue> result = new ApiResult<>();
                        result.setSuccess(true);
                        result.setData(value);
                        emitter.onSuccess(result);
                    }
                });
            }
        });
    }

    /**
     * Behaves like singleNvrProperty: stored status first, otherwise one dispatcher request, with
     * failure delivered as a value rather than as an error.
     */
    public Single<ApiResult<BasePropertyValue>> singleNvrPropertyValue(final CameraInfo camera)
    {
        BasePropertyValue cache = camera.getDeviceStatus();
        if (cache != null)
        {
            ApiResult<BasePropertyValue> apiResult = new ApiResult<>();
            apiResult.setData(cache);
            apiResult.setSuccess(true);
            return Single.just(apiResult);
        }

        return Single.create(new SingleOnSubscribe<ApiResult<BasePropertyValue>>()
        {
            @Override
            public void subscribe(final SingleEmitter<ApiResult<BasePropertyValue>> emitter) throws Exception
            {
                DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(camera, new DevicePropertyRequestDispatcher.DeviceListener()
                {
                    @Override
                    public void onFailed()
                    {
                        ApiResult<BasePropertyValue> result = new ApiResult<>();
                        result.setSuccess(false);
                        emitter.onSuccess(result);
                    }

                    @Override
                    public void onSucceeded(@NonNull BasePropertyValue value)
                    {
                        ApiResult<BasePropertyValue> result = new ApiResult<>();
                        // The value from the listener is not written back to the camera, so a
                        // later call still finds no stored status and requests again.
                        result.setSuccess(true);
                        result.setData(value);
                        emitter.onSuccess(result);
                    }
                });
            }
        });
    }
}
