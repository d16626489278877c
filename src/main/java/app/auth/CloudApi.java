/*
 * Declares the cloud calls for mesh device authentication, provisioning, status reporting and
 * control as annotated methods, each returning a Call typed with its response model. Each method's
 * @Request names a pair of request classes, one from app.auth.request and one from
 * app.auth.requestv2. Its @Parameters or @CommonParameters lists names that mirror the Java
 * parameters in the same order. Nothing here holds state, and all behavior comes from the network
 * library that reads these annotations.
 */
package app.auth;

import androidx.annotation.NonNull;

import com.alibaba.ailabs.tg.network.Call;
import com.alibaba.ailabs.tg.network.annotation.CommonParameters;
import com.alibaba.ailabs.tg.network.annotation.Parameters;
import com.alibaba.ailabs.tg.network.annotation.Request;
import com.alibaba.fastjson.JSONArray;

import app.auth.model.AuthStatusData;
import app.model.ConfigData;
import app.model.ConfigHolderData;
import app.auth.model.GroupParamsData;
import app.model.LabelData;
import app.model.MapData;
import app.model.ProductData;
import app.auth.model.ProvisionAuthData;
import app.auth.model.ProvisionBaseData;
import app.auth.model.ProvisionConfirmData;
import app.model.SettingsData;
import app.auth.model.SkillControlData;
import app.model.StatusData;
import app.auth.request.AuthStatusRequest;
import app.auth.request.BatchCommandRequest;
import app.auth.request.CommonInfoRequest;
import app.auth.request.DeviceQueryRequest;
import app.auth.request.DeviceStatusRequest;
import app.auth.request.GroupParamsRequest;
import app.auth.request.ModuleInvokeRequest;
import app.auth.request.NodeConfigRequest;
import app.auth.request.ProvisionAuthRequest;
import app.auth.request.ProvisionBaseRequest;
import app.auth.request.ProvisionCompleteRequest;
import app.auth.request.ProvisionConfirmRequest;
import app.auth.request.SkillControlRequest;
import app.auth.request.UnbindRequest;
import app.auth.requestv2.AuthStatusRequestV2;
import app.auth.requestv2.BatchCommandRequestV2;
import app.auth.requestv2.CommonInfoRequestV2;
import app.auth.requestv2.DeviceQueryRequestV2;
import app.auth.requestv2.DeviceStatusRequestV2;
import app.auth.requestv2.GroupParamsRequestV2;
import app.auth.requestv2.ModuleInvokeRequestV2;
import app.auth.requestv2.NodeConfigRequestV2;
import app.auth.requestv2.ProvisionAuthRequestV2;
import app.auth.requestv2.ProvisionBaseRequestV2;
import app.auth.requestv2.ProvisionCompleteRequestV2;
import app.auth.requestv2.ProvisionConfirmRequestV2;
import app.auth.requestv2.SkillControlRequestV2;
import app.auth.requestv2.UnbindRequestV2;

/**
 * 云端接口定义
 */
public interface CloudApi {

    /**
     * Takes no arguments: authInfo is declared as a common parameter rather than a method
     * parameter, unlike queryAuthStatus, which receives it explicitly.
     */
    @CommonParameters("authInfo")
    @Request({CommonInfoRequest.class, CommonInfoRequestV2.class})
    Call<MapData> queryAuthInfo();

    @Parameters({"authInfo", "uuid"})
    @Request({DeviceQueryRequest.class, DeviceQueryRequestV2.class})
    Call<SettingsData> queryDeviceByUuid(@NonNull String authInfo, String uuid);

    @Parameters({"authInfo", "provisionCompleteReq"})
    @Request({ProvisionCompleteRequest.class, ProvisionCompleteRequestV2.class})
    Call<ConfigHolderData> reportProvisionComplete(@NonNull String authInfo, @NonNull String provisionCompleteReq);

    @Parameters({"authInfo", "module", "func", "args"})
    @Request({ModuleInvokeRequest.class, ModuleInvokeRequestV2.class})
    Call<ProductData> invokeModuleFunc(@NonNull String authInfo, @NonNull String module, @NonNull String func, @NonNull String args);

    @Parameters({"authInfo", "deviceInfo", "unbindRequestJSONString"})
    @Request({UnbindRequest.class, UnbindRequestV2.class})
    Call<StatusData> unbindDevice(@NonNull String authInfo, @NonNull String deviceInfo, @NonNull String unbindRequestJSONString);

    /**
     * devicesStatusList is a single String, so the caller has to serialize the statuses before
     * calling.
     */
    @Parameters({"authInfo", "uuid", "devicesStatusList"})
    @Request({DeviceStatusRequest.class, DeviceStatusRequestV2.class})
    Call<LabelData> reportDevicesStatus(@NonNull String authInfo, @NonNull String uuid, @NonNull String devicesStatusList);

    /**
     * unicastAddresses is also passed as one String rather than as a list.
     */
    @Parameters({"authInfo", "unicastAddresses", "configurationReq"})
    @Request({NodeConfigRequest.class, NodeConfigRequestV2.class})
    Call<ConfigData> requestNodeConfiguration(@NonNull String authInfo, @NonNull String unicastAddresses, @NonNull String configurationReq);

    @Parameters({"authInfo", "provisionAuthorizationReq"})
    @Request({ProvisionAuthRequest.class, ProvisionAuthRequestV2.class})
    Call<ProvisionAuthData> requestProvisionAuthorization(@NonNull String authInfo, @NonNull String provisionAuthorizationReq);

    /**
     * The only method whose parameter names omit authInfo; it is keyed by familyId and groupId
     * instead, both primitive longs.
     */
    @Parameters({"familyId", "groupId", "params"})
    @Request({GroupParamsRequest.class, GroupParamsRequestV2.class})
    Call<GroupParamsData> updateGroupParams(@NonNull long familyId, @NonNull long groupId, @NonNull String params);

    @Parameters({"authInfo", "provisionBaseReq"})
    @Request({ProvisionBaseRequest.class, ProvisionBaseRequestV2.class})
    Call<ProvisionBaseData> requestProvisionBase(@NonNull String authInfo, @NonNull String provisionBaseReq);

    @Parameters("authInfo")
    @Request({AuthStatusRequest.class, AuthStatusRequestV2.class})
    Call<AuthStatusData> queryAuthStatus(@NonNull String authInfo);

    @Parameters({"authInfo", "devId", "skillId", "params"})
    @Request({SkillControlRequest.class, SkillControlRequestV2.class})
    Call<SkillControlData> controlSkill(@NonNull String authInfo, @NonNull String devId, @NonNull String skillId, @NonNull String params);

    @CommonParameters("authInfo")
    @Request({BatchCommandRequest.class, BatchCommandRequestV2.class})
    Call<Object> sendBatchCommand(@NonNull String authInfo, JSONArray commands);

    /**
     * Together with requestProvisionBase, requestProvisionAuthorization and
     * reportProvisionComplete, this forms the provisioning group of calls, each taking authInfo
     * plus one request String.
     */
    @Parameters({"authInfo", "provisionConfirmationReq"})
    @Request({ProvisionConfirmRequest.class, ProvisionConfirmRequestV2.class})
    Call<ProvisionConfirmData> requestProvisionConfirmation(@NonNull String authInfo, @NonNull String provisionConfirmationReq);
}
