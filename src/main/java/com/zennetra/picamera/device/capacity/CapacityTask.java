/*
 * Fills a CameraInfo with its capacity data. run uses the first source that works, in this order:
 * a predefined configuration, a stored database record that matches the reported firmware, a fresh
 * fetch of the TSL model and the server ability map, and finally a default status panel. Each
 * source ends by passing a PanelBase built by DeviceFactory to setCloudState, and a valid TSL
 * model goes to setRecordState when none is set. The network helpers block the calling thread
 * until a reply or callback arrives, so run belongs on a background thread. Database reads and the
 * delete-then-insert save share one lock on the class, so a query never falls between a delete and
 * its insert.
 */
package com.zennetra.picamera.device.capacity;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.apirequest.ThingInfoGetRequest;
import com.zennetra.picamera.apirequest.ThingTslGetRequest;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DeviceInfo2;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.data.DeviceAbilityInfo;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.greendao.database.TbDeviceCapacityInfoDao;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.AnnotationRequest;
import com.zennetra.picamera.iotrequest.IoTRequestUtils;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.net.BlockingResult;
import com.zennetra.picamera.net.PanelBase;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.thingmodel.TslModel;
import com.zennetra.picamera.thingmodel.TslModelCache;
import com.zennetra.picamera.utils.CommonUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

import retrofit2.Call;
import retrofit2.Response;

public class CapacityTask implements Runnable {

    private static final String TAG = "CapacityTask";

    /**
     * After run finishes normally this is true on every path, because each failure ends in
     * createDefaultCapacity. It stays false before run, or if run throws before setting it.
     */
    private boolean capacityCreated = false;
    private CameraInfo deviceInfo = null;

    /**
     * Keeps a reference to the CameraInfo itself, and run writes detail info, record state and
     * cloud state back into that object.
     */
    public CapacityTask(@NonNull CameraInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * 尝试从预定义的设备信息中创建设备能力信息。
     *
     * @return 能否从预定义的设备信息中创建设备能力信息。
     */
    private boolean createFromPredefine() {
        // Only product keys that CommonUtils.isSkyProductId accepts take this path; any other
        // returns false, and run goes on to the database and network sources.
        if (!CommonUtils.isSkyProductId(deviceInfo.getProductKey())) {
            return false;
        }

        // This path uses the factory's config panel, while the default and fill paths use the
        // status panel; the device id ties the panel to this camera.
        PanelBase device = DeviceFactory.createDevice(deviceInfo).getDeviceConfig();
        device.setDeviceId(deviceInfo.getAliDeviceId());
        DeviceInfo2 info = deviceInfo.getDetailInfo();
        // Detail info is fetched only when the CameraInfo lacks it and is stored back there for
        // later readers. If the fetch fails, the panel's identifier is simply not set here.
        if (null == info) {
            info = requestAliThingInfoSync();
            if (null != info) {
                deviceInfo.setDetailInfo(info);
            }
        }

        if (null != info) {
            device.setIdentifier(info.getFirmwareVersion());
        }
        String model = getInsideModelCode();
        device.setRawContent(model);
        deviceInfo.setCloudState(device);
        // Returns true even when detail info could not be fetched, so this path does not depend on
        // a firmware version.
        return true;
    }

    /**
     * 创建默认的设备能力信息。
     */
    private void createDefaultCapacity() {
        // Fallback with no ability data: an enabled status panel, and the flag set so
        // isCapacityCreated reports true.
        PanelBase device = DeviceFactory.createDevice(deviceInfo).getDeviceStatus();
        device.setEnabled(true);
        deviceInfo.setCloudState(device);

        capacityCreated = true;
    }

    /**
     * 填充设备能力信息
     *
     * @param dbCapacityInfo 设备能力信息。
     * @return 能否填充能力信息。
     */
    private boolean fillCapacityInfo(DeviceAbilityInfo dbCapacityInfo) {
        if (null == dbCapacityInfo) {
            AppLog.error(TAG, "fillCameraInfoForCapacityInfo invalid argument. deviceCapacityInfo: " + dbCapacityInfo);
            return false;
        }

        // The TSL model only fills an empty record state, and an invalid model is ignored. Neither
        // case affects the return value.
        if (null == deviceInfo.getRecordState()) {
            TslModel tslModel = TslModel.parse(dbCapacityInfo.getTslModelText());
            if (tslModel.isValid()) {
                deviceInfo.setRecordState(tslModel);
            }
        }

        // The ability text is the whole server response as serialized by
        // requestAbilityFromSkyServer, so it is parsed back into SkyAbilityResponseInfo. Its map
        // is then merged into the status panel's properties through updateAbilityInfo. The return
        // value depends only on this text being present.
        if (!TextUtils.isEmpty(dbCapacityInfo.getSkyHttpAbilityText())) {
            String abilityText = dbCapacityInfo.getSkyHttpAbilityText();
            Gson gson = new GsonBuilder().serializeNulls().create();
            SkyAbilityResponseInfo abilityResponseInfo = gson.fromJson(abilityText, SkyAbilityResponseInfo.class);

            PanelBase device = DeviceFactory.createDevice(deviceInfo).getDeviceStatus();
            device.setProperties(SkyAbilityResponseInfo.updateAbilityInfo(device.getProperties(), abilityResponseInfo.getAbilityMap()));
            // The identifier comes from the record's firmware version, which the database copy
            // carries and which run stamps before filling from the network. The raw content is the
            // inside model code, as in the predefined path.
            device.setIdentifier(dbCapacityInfo.getFirmwareVersion());
            device.setRawContent(getInsideModelCode());

            deviceInfo.setCloudState(device);

            return true;
        }

        return false;
    }

    /**
     * Sub-devices use the play URL field as the inside model code; others read it from the
     * device kind, which must then be non-null. The result may be empty.
     */
    private String getInsideModelCode() {
        String insideMode = "";
        if (deviceInfo.isSubDevice()) {
            AppLog.debug(TAG, ", getSubDeviceInsideMode:" + deviceInfo.getPlayUrl());
            insideMode = deviceInfo.getPlayUrl();
        } else {
            DeviceDetail deviceDetail = deviceInfo.getDeviceKind();
            insideMode = deviceDetail.getInsideModelCode();
        }
        AppLog.debug(TAG, "getInsideModelCode:" + insideMode);
        return insideMode;
    }

    /**
     * 检查设备能力信息是否有效，是否能填充设备的能力信息。
     *
     * @param capacityInfo 需要检查的设备能力信息。
     * @return 设备能力信息是否有效。
     */
    private boolean isValidCapacityInfo(DeviceAbilityInfo capacityInfo) {
        // Both texts must be non-empty; the firmware version is not checked here, and run compares
        // it separately for database records.
        if (null == capacityInfo) {
            AppLog.error(TAG, "isValidCapacityInfo invalid. capacityInfo: null");
            return false;
        }

        if (TextUtils.isEmpty(capacityInfo.getTslModelText())) {
            AppLog.error(TAG, "isValidCapacityInfo invalid. tsl model text is empty");
            return false;
        }

        if (TextUtils.isEmpty(capacityInfo.getSkyHttpAbilityText())) {
            AppLog.error(TAG, "isValidCapacityInfo invalid. skyHttpAbilityText is empty");
            return false;
        }

        return true;
    }

    /**
     * 从数据库中查询设备能力信息。
     *
     * @return 设备能力信息。可能为null。
     */
    private DeviceAbilityInfo queryCapacityFromDatabase() {
        // Shares the class-wide lock with saveCapacityToDatabase, so a query runs either before a
        // replacement's delete or after its insert.
        synchronized (CapacityTask.class) {
            DeviceEntity deviceEntity = deviceInfo.getAliDevice();
            List<DeviceAbilityInfo> iotList = App.getInstance().getDaoSession().getTbDeviceCapacityInfoDao().queryBuilder().where(TbDeviceCapacityInfoDao.Properties.IotId.eq(deviceInfo.getAliDeviceId())).list();

            // When several rows match, the first in query order is returned.
            if (iotList != null && !iotList.isEmpty()) {
                return iotList.get(0);
            } else {
                AppLog.error(TAG, "query device capacity information from database is empty." + "nickName: " + deviceEntity.getNickName() + ", dn: " + deviceEntity.getDeviceName() + ", iotId: " + deviceEntity.getIotIdValue());
                return null;
            }
        }
    }

    /**
     * 从云服务器请求设备能力信息。
     *
     * @param requireFields 设备信息，提供固件版本。可为null。
     * @param capacityInfo  设备能力输出。
     * @return 是否获取到设备能力信息。
     */
    private boolean requestAbilityFromSkyServer(@Nullable DeviceInfo2 requireFields, DeviceAbilityInfo capacityInfo) {

        // An empty firmware version is sent when there is no detail info, so the request still
        // goes out.
        String firmwareVersion = "";
        if (requireFields != null) {
            firmwareVersion = requireFields.getFirmwareVersion();
        }

        DeviceDetail deviceDetail = deviceInfo.getDeviceKind();
        String insideMode = getInsideModelCode();

        // Without an inside model code no request is made and the ability text stays unset.
        if (TextUtils.isEmpty(insideMode)) {
            AppLog.warn(TAG, "requestAbilityFromSkyServer, insideMode is null");
            return false;
        }

        // Retrofit's execute runs the call synchronously on the calling thread; a transport
        // failure throws IOException, which is caught below and turned into false.
        Call<SkyAbilityResponseInfo> call = RetrofitClients.getMainApi().getDeviceAbility(deviceDetail.getDeviceType(), insideMode, firmwareVersion);
        try {
            Response<SkyAbilityResponseInfo> response = call.execute();
            // Success needs HTTP 200, a non-null body, a body code of 200 and a non-empty ability
            // map; every other case returns false with the ability text unset.
            if (200 != response.code()) {
                AppLog.warn(TAG, "request ability from sky server failed. " + "code: " + response.code() + ", message: " + response.message());
                return false;
            }

            if (null == response.body()) {
                AppLog.debug(TAG, "request ability from sky server failed. retrofit response body: null");
                return false;
            }

            SkyAbilityResponseInfo abilityResponseInfo = response.body();
            if (200 == abilityResponseInfo.getCode()) {

                if (null == abilityResponseInfo.getAbilityMap()) {
                    AppLog.warn(TAG, "request ability from sky server failed. abilityMap: null");
                    return false;
                } else if (abilityResponseInfo.getAbilityMap().isEmpty()) {
                    AppLog.warn(TAG, "request ability from sky server failed. abilityMap is empty");
                    return false;
                }

                // The whole response is stored, not just the map, with nulls kept;
                // fillCapacityInfo parses this text back with the same Gson settings.
                Gson gson = new GsonBuilder().serializeNulls().create();
                String abilityText = gson.toJson(abilityResponseInfo, SkyAbilityResponseInfo.class);
                capacityInfo.setSkyHttpAbilityText(abilityText);
            } else {
                AppLog.debug(TAG, "request ability from sky server failed. responseInfo: " + abilityResponseInfo);
                return false;
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 同步请求阿里IoT服务器中的设备TSL模型。
     *
     * @param capacityInfo 设备能力输出。
     */
    private void requestAliTslModelSync(DeviceAbilityInfo capacityInfo) {
        // A cached model for the product key is reused with no network request, and only its raw
        // JSON is copied into the record.
        DeviceEntity deviceEntity = deviceInfo.getAliDevice();
        TslModel tslModel = TslModelCache.getInstance().findModel(deviceEntity.getProductKeyValue());
        if (null != tslModel) {
            capacityInfo.setTslModelText(tslModel.getRawJson());
            return;
        }

        BlockingResult<TypedPanelResponse<TslModel>> result = new BlockingResult<>();
        ThingTslGetRequest apiRequest = new ThingTslGetRequest(deviceInfo.getAliDeviceId());
        AnnotationRequest apiClientRequest = new AnnotationRequest(apiRequest);
        // An invalid request returns at once, leaving the TSL text unset so the record later fails
        // isValidCapacityInfo.
        if (!apiClientRequest.isValid()) {
            Log.w(TAG, "requestAliTSLModelSync, send failed. request is invalid");
            TypedPanelResponse<TslModel> response = new TypedPanelResponse<>();
            response.setMessage("send failed. request is invalid");
            response.setSuccess(false);
            return;
        }

        // The response object is set before sending because both callbacks write into
        // result.getValue() instead of creating their own.
        result.setValue(new TypedPanelResponse<TslModel>());
        IoTRequestUtils.createClient().send(apiClientRequest, new IoTCallback() {

            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                String message = e.getMessage();
                Log.w(TAG, "requestAliTSLModelSync IotCallback::onFailure error: " + e.getMessage());
                result.getValue().setMessage(message);
                result.getValue().setSuccess(false);

                result.setReady(true);
                result.signal();
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                TypedPanelResponse<TslModel> panelResponse = result.getValue();
                int code = ioTResponse.getCode();
                String message = ioTResponse.getMessage();
                panelResponse.setCode(code);
                panelResponse.setMessage(ioTResponse.getMessage());
                panelResponse.setLocalizedMsg(ioTResponse.getLocalizedMsg());

                // Only a 200 response whose parsed model is valid caches the model and writes the
                // TSL text. The finally block releases the waiting thread even if parsing throws.
                if (200 == code) {
                    try {
                        // The raw bytes are decoded as UTF-8, and that text becomes both the
                        // model's raw JSON and the record's TSL text, the same form the cache path
                        // copies.
                        String content = new String(ioTResponse.getRawData(), StandardCharsets.UTF_8);
                        TslModel tslModel = TslModel.parse(content);
                        panelResponse.setData(tslModel);
                        if (tslModel.isValid()) {
                            TslModelCache.getInstance().addModel(tslModel);
                            tslModel.setRawJson(content);
                            capacityInfo.setTslModelText(content);
                            panelResponse.setSuccess(true);
                        } else {
                            panelResponse.setSuccess(false);
                            Log.w(TAG, "requestAliTSLModelSync IotCallback::onSuccess. model is invalid. failed.");
                        }
                    } finally {
                        result.setReady(true);
                        result.signal();
                    }
                } else {
                    AppLog.warn(TAG, "requestAliTSLModelSync IotCallback::onSuccess. request failed. code: " + code + ", message: " + message);
                    panelResponse.setSuccess(false);

                    result.setReady(true);
                    result.signal();
                }
            }
        });

        // The ready check skips the wait when a callback has already finished before send
        // returned; otherwise this blocks until a callback signals.
        if (!result.isReady()) {
            result.await();
        }
    }

    /**
     * 同步请求阿里IoT的设备信息。
     *
     * @return 设备信息。返回null，表示请求失败。
     */
    private DeviceInfo2 requestAliThingInfoSync() {

        BlockingResult<TypedPanelResponse<DeviceInfo2>> result = new BlockingResult<>();

        RequestSender<ThingInfoGetRequest, DeviceInfo2> requestSender = new RequestSender<>();
        ThingInfoGetRequest apiRequest = new ThingInfoGetRequest();
        apiRequest.setIotId(deviceInfo.getAliDeviceId());

        // The failure and response callbacks each set the value, mark it ready and signal, which
        // ends the wait below.
        requestSender.setRequestInfo(apiRequest).send(new RequestCallback<ThingInfoGetRequest, DeviceInfo2>() {
            @Override
            public void onTimeout(ApiRequest<ThingInfoGetRequest> request) {
            }

            @Override
            public void onFailure(ApiRequest<ThingInfoGetRequest> request, Exception e) {
                AppLog.warn(TAG, "requestAliThingInfoSync() onFailed. error: " + e.getMessage());
                TypedPanelResponse<DeviceInfo2> panelResponse = new TypedPanelResponse<DeviceInfo2>();
                // A failure response carries no data, so the method returns null.
                panelResponse.setCode(-1);
                panelResponse.setMessage(e.getMessage());
                panelResponse.setSuccess(false);

                result.setValue(panelResponse);
                result.setReady(true);
                result.signal();
            }

            @Override
            public void onResponse(ApiRequest<ThingInfoGetRequest> request, IoTResult<DeviceInfo2> response) {
                TypedPanelResponse<DeviceInfo2> typedPanelResponse = new TypedPanelResponse<DeviceInfo2>();

                try {
                    // A non-200 code is reported to Umeng analytics when the activity tracker has
                    // a current activity. No data is set, so the method returns null.
                    if (response.getCode() == 200) {
                        DeviceInfo2 deviceInfo2 = response.getData();

                        typedPanelResponse.setCode(response.getCode());
                        typedPanelResponse.setMessage("success");
                        typedPanelResponse.setSuccess(true);
                        typedPanelResponse.setData(deviceInfo2);
                    } else {
                        AppLog.warn(TAG, "requestAliThingInfoSync() failed. response, code: " + response.getCode() + ", message: " + response.getMessage());
                        BaseActivity activity = App.getInstance().getActivityTracker().getCurrentActivity();
                        if (activity != null) {
                            UmengEventReporter.reportNumericEvent(activity, response.getCode(), response.getMessage());
                        }
                        typedPanelResponse.setCode(response.getCode());
                        typedPanelResponse.setMessage(response.getMessage());
                        typedPanelResponse.setLocalizedMsg(response.getLocalizedMsg());
                        typedPanelResponse.setSuccess(false);
                    }
                } finally {
                    // These run in finally so the waiting caller is released even when building
                    // the response or reporting the event throws.
                    result.setValue(typedPanelResponse);
                    result.setReady(true);
                    result.signal();
                }
            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public Class<DeviceInfo2> getDataType() {
                return DeviceInfo2.class;
            }
        });

        if (!result.isReady()) {
            result.await();
        }

        // Only the 200 branch sets data, so any other outcome yields null.
        return result.getValue().getData();
    }

    /**
     * 从设备属性中请求设备能力信息。
     *
     * @param capacityInfo 设备能力输出。
     * @return 是否能成功请求设备能力信息。
     */
    @Deprecated
    private boolean requestSkyAbility(DeviceAbilityInfo capacityInfo) {
        if (!TextUtils.equals("03", deviceInfo.getDeviceKind().getManufacturerCode())) {
            return false;
        }

        BlockingResult<Boolean> result = new BlockingResult<>();
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(deviceInfo, new DevicePropertyRequestDispatcher.DeviceListener() {
            @Override
            public void onFailed() {
                AppLog.warn(TAG, "requestSkyAbility() onFailed.");
                result.setReady(true);
                result.signal();
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue propertyValue) {
                result.setValue(false);

                try {
                    if (propertyValue instanceof DeviceProperties) {
                        GenericProperty<String> property = ((DeviceProperties) propertyValue).getDeviceAbility();
                        if (null == property || TextUtils.isEmpty(property.getValue())) {
                            AppLog.warn(TAG, "requestSkyAbility() onSuccess. propertyValue ability item is invalid ");
                        } else {
                            capacityInfo.setSkyAbilityText(property.getValue());
                            result.setValue(true);
                        }
                    } else {
                        AppLog.warn(TAG, "requestSkyAbility() onSuccess. propertyValue is not skyworth device property. property: " + propertyValue);
                    }
                } finally {
                    result.setReady(true);
                    result.signal();
                }

            }
        });

        if (!result.isReady()) {
            result.await();
        }

        return result.getValue();
    }

    /**
     * 保存设备能力到数据库。自动替换指定iotId的设备能力信息。
     *
     * @param capacityInfo 设备能力信息。
     */
    private void saveCapacityToDatabase(DeviceAbilityInfo capacityInfo, DeviceInfo2 deviceInfo) {
        // Uses the same class-wide lock as queryCapacityFromDatabase, so other tasks see the
        // delete and insert below together.
        synchronized (CapacityTask.class) {
            // The parameter shadows the field: this.deviceInfo is the camera and the bare name is
            // the fetched detail info. Its firmware version is what a later run compares against.
            capacityInfo.setIotId(this.deviceInfo.getAliDeviceId());
            capacityInfo.setAppVersionCode(20108);
            capacityInfo.setFirmwareVersion(deviceInfo.getFirmwareVersion());

            DeviceEntity deviceEntity = this.deviceInfo.getAliDevice();
            AbstractDao dao = App.getInstance().getDaoSession().getTbDeviceCapacityInfoDao();
            // Deletes every row under the entity's iot id before inserting, so the new record
            // replaces them instead of sitting beside them.
            dao.queryBuilder().where(TbDeviceCapacityInfoDao.Properties.IotId.eq(deviceEntity.getIotIdValue())).buildDelete().executeDeleteWithoutDetachingEntities();
            dao.insert(capacityInfo);
        }
    }

    public boolean isCapacityCreated() {
        return capacityCreated;
    }

    @Override
    public void run() {
        // The predefined configuration takes priority; when it applies, no database or network
        // work is done.
        capacityCreated = createFromPredefine();
        if (capacityCreated) {
            AppLog.error(TAG, "create capacity from predefine. cameraInfo: " + deviceInfo.getProductKey());
            return;
        }

        // Detail info supplies the firmware version used to match the stored record, to query the
        // server and to stamp a new record. A failed fetch leaves it null and run continues
        // without it.
        DeviceInfo2 requireFields = deviceInfo.getDetailInfo();
        if (null == requireFields) {
            requireFields = requestAliThingInfoSync();
            if (null == requireFields) {
                AppLog.error(TAG, "request ali thing failed. device --> " + deviceInfo.toDebugString());
            } else {
                deviceInfo.setDetailInfo(requireFields);
            }
        }

        boolean onlineUpgradeFailed = (null != requireFields) && TextUtils.isEmpty(requireFields.getFirmwareVersion());

        // A stored record written for the firmware the device now reports is used without asking
        // the servers again.
        DeviceAbilityInfo dbCapacityInfo = queryCapacityFromDatabase();
        // Without detail info the stored record cannot be matched to a firmware version, so it is
        // skipped. isValidCapacityInfo comes first because it rejects a null record, and
        // fillCapacityInfo comes last because it writes to the CameraInfo. Example: a stored
        // "1.1.0" against a reported "1.2.0" fails the match, so the data is fetched again and the
        // record replaced.
        if (null != requireFields && isValidCapacityInfo(dbCapacityInfo)
                && TextUtils.equals(dbCapacityInfo.getFirmwareVersion(), requireFields.getFirmwareVersion())
                && fillCapacityInfo(dbCapacityInfo)) {
            capacityCreated = true;
            return;
        }

        // Both fetches write into this fresh record. The boolean from the server request is
        // ignored because isValidCapacityInfo checks both texts afterwards, so if either fetch
        // fails the default capacity is used.
        DeviceAbilityInfo netCapacityInfo = new DeviceAbilityInfo();
        requestAliTslModelSync(netCapacityInfo);
        requestAbilityFromSkyServer(requireFields, netCapacityInfo);
        if (!isValidCapacityInfo(netCapacityInfo)) {
            AppLog.warn(TAG, "run request ability failed. net capacity info is invalid.");
            if (!capacityCreated) {
                AppLog.warn(TAG, "request ability failed 2, create default capacity --> " + deviceInfo.toDebugString());
                createDefaultCapacity();
            }
            return;
        }

        // Stamping the reported firmware version gives the panel its identifier in
        // fillCapacityInfo and lets the next run match the saved record.
        if (null != requireFields) {
            netCapacityInfo.setFirmwareVersion(requireFields.getFirmwareVersion());
        }

        capacityCreated = fillCapacityInfo(netCapacityInfo);
        // Saving needs the detail info, whose firmware version saveCapacityToDatabase reads;
        // without it the fetched data serves this run only.
        if (capacityCreated && null != requireFields) {
            saveCapacityToDatabase(netCapacityInfo, requireFields);
        }
        if (!capacityCreated) {
            AppLog.warn(TAG, "request ability failed 3, create default capacity --> " + deviceInfo.toDebugString());
            createDefaultCapacity();
        }
    }
}
