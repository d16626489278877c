package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * SIM卡信息模型类
 *
 * 该类用于封装设备的SIM卡详细信息，包含SIM卡的状态、套餐信息、
 * 用量情况等信息。
 *
 * 该类使用Gson的@SerializedName注解确保JSON数据的正确解析，
 * 并提供getter和setter方法来访问SIM卡的各项属性。
 * 同时定义了状态的静态常量。
 */
public class SimInfo {
    /** 启用状态常量 */
    public static final int STATE_ENABLED = 1;
    /** 禁用状态常量 */
    public static final int STATE_DISABLED = 0;

    /** SIM卡唯一标识 */
    @SerializedName(value="id")
    private String id;

    /** 租户ID */
    @SerializedName(value="devTenantId")
    private String devTenantId;

    /** 卡号 */
    @SerializedName(value="cardNo")
    private String cardNo;

    /** ICCID，集成电路卡识别码 */
    @SerializedName(value="iccid")
    private String iccid;

    /** IMSI，国际移动用户识别码 */
    @SerializedName(value="imsi")
    private String imsi;

    /** 手机号码，SIM卡对应的电话号码 */
    @SerializedName(value="msisdn")
    private String msisdn;

    /** 运营商，SIM卡的服务提供商 */
    @SerializedName(value="serviceProvider")
    private String serviceProvider;

    /** 生产商 */
    @SerializedName(value="manufacturer")
    private String manufacturer;

    /** 销售客户 */
    @SerializedName(value="sellCustom")
    private String sellCustom;

    /** 卡体规格 */
    @SerializedName(value="cardBodyNorms")
    private String cardBodyNorms;

    /** 套餐名称 */
    @SerializedName(value="cardSetMeal")
    private String cardSetMeal;

    /** 激活时间 */
    @SerializedName(value="activeTime")
    private String activeTime;

    /** 卡状态 */
    @SerializedName(value="cstate")
    private String cstate;

    /** 设备状态 */
    @SerializedName(value="deviceState")
    private int deviceState;

    /** 设备SN，SIM卡所关联设备的序列号 */
    @SerializedName(value="deviceSnNo")
    private String deviceSnNo;

    /** 创建时间 */
    @SerializedName(value="createTime")
    private String createTime;

    /** 更新时间 */
    @SerializedName(value="updateTime")
    private String updateTime;

    /** 备注 */
    @SerializedName(value="remark")
    private String remark;

    /** 批次ID */
    @SerializedName(value="batchId")
    private String batchId;

    /** 状态码 */
    @SerializedName(value="status")
    private int status;

    /** IMEI */
    @SerializedName(value="imei")
    private String imei;

    /** 当月用量 */
    @SerializedName(value="thisMonthDosage")
    private String thisMonthDosage;

    /** 套餐已用量 */
    @SerializedName(value="setMealUsedData")
    private String setMealUsedData;

    /** 套餐总量 */
    @SerializedName(value="setMealCount")
    private String setMealCount;

    /** 套餐剩余量 */
    @SerializedName(value="setMealSurplus")
    private String setMealSurplus;

    /** 开通日期 */
    @SerializedName(value="openedDate")
    private String openedDate;

    /** 服务开始时间 */
    @SerializedName(value="serverStartDate")
    private String serverStartDate;

    /** 服务停止时间 */
    @SerializedName(value="serverStopDate")
    private String serverStopDate;

    /** 续费停止时间 */
    @SerializedName(value="renewStopDate")
    private String renewStopDate;

    /** 卡操作状态 */
    @SerializedName(value="opState")
    private int opState;

    /** sdState字段 */
    @SerializedName(value="sdState")
    private int sdState;

    /** 卡使用状态 */
    @SerializedName(value="cardUseState")
    private int cardUseState;

    /** 卡位置 */
    @SerializedName(value="cardPosition")
    private int cardPosition;

    /**
     * 获取服务停止时间
     * @return 服务停止时间
     */
    public String getServerStopDate(){
        // The date fields in this class are plain strings with no enforced format.
        return serverStopDate;
    }

    /**
     * 获取运营商
     * @return 运营商
     */
    public String getServiceProvider() {
        return serviceProvider;
    }

    /**
     * 获取套餐总量
     * @return 套餐总量
     */
    public String getSetMealCount() {
        // Usage totals are strings; of them, only the surplus has a numeric accessor in this
        // class.
        return setMealCount;
    }

    /**
     * 获取套餐剩余量
     * @return 套餐剩余量
     */
    public String getSetMealSurplus() {
        // Raw string from the server; getSetMealSurplusValue gives the parsed number.
        return setMealSurplus;
    }

    /**
     * 获取套餐已用量
     * @return 套餐已用量
     */
    public String getSetMealUsedData() {
        // Unparsed text; no unit or number format is enforced.
        return setMealUsedData;
    }

    /**
     * 获取状态码
     * @return 状态码
     */
    public int getStatus() {
        // An int; a response without "status" reads as 0.
        return status;
    }

    /**
     * 获取当月用量
     * @return 当月用量
     */
    public String getThisMonthDosage() {
        // Unparsed text like the other usage fields.
        return thisMonthDosage;
    }

    /**
     * 获取更新时间
     * @return 更新时间
     */
    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * 设置激活时间
     * @param activeTime 激活时间
     */
    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    /**
     * 设置批次ID
     * @param batchId 批次ID
     */
    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    /**
     * 设置卡体规格
     * @param cardBodyNorms 卡体规格
     */
    public void setCardBodyNorms(String cardBodyNorms) {
        this.cardBodyNorms = cardBodyNorms;
    }

    /**
     * 设置卡号
     * @param cardNo 卡号
     */
    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    /**
     * 设置卡位置
     * @param cardPosition 卡位置
     */
    public void setCardPosition(int cardPosition) {
        this.cardPosition = cardPosition;
    }

    /**
     * 设置套餐名称
     * @param cardSetMeal 套餐名称
     */
    public void setCardSetMeal(String cardSetMeal) {
        this.cardSetMeal = cardSetMeal;
    }

    /**
     * 设置卡使用状态
     * @param cardUseState 卡使用状态
     */
    public void setCardUseState(int cardUseState) {
        this.cardUseState = cardUseState;
    }

    /**
     * 设置创建时间
     * @param createTime 创建时间
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * 设置卡状态
     * @param cstate 卡状态
     */
    public void setCstate(String cstate) {
        this.cstate = cstate;
    }

    /**
     * 设置租户ID
     * @param devTenantId 租户ID
     */
    public void setDevTenantId(String devTenantId) {
        this.devTenantId = devTenantId;
    }

    /**
     * 设置设备SN
     * @param deviceSnNo 设备SN
     */
    public void setDeviceSnNo(String deviceSnNo) {
        this.deviceSnNo = deviceSnNo;
    }

    /**
     * 设置设备状态
     * @param deviceState 设备状态
     */
    public void setDeviceState(int deviceState) {
        this.deviceState = deviceState;
    }

    /**
     * 设置集成电路卡识别码
     * @param iccid 集成电路卡识别码
     */
    public void setIccid(String iccid) {
        // Kept as text: a numeric type would drop leading zeros, and a 20-digit value exceeds the
        // range of long.
        this.iccid = iccid;
    }

    /**
     * 设置SIM卡唯一标识
     * @param id SIM卡唯一标识
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 设置IMEI
     * @param imei IMEI
     */
    public void setImei(String imei) {
        // Kept as text like the other identifiers.
        this.imei = imei;
    }

    /**
     * 设置国际移动用户识别码
     * @param imsi 国际移动用户识别码
     */
    public void setImsi(String imsi) {
        // Kept as text for the same reason as iccid.
        this.imsi = imsi;
    }

    /**
     * 设置生产商
     * @param manufacturer 生产商
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * 设置手机号码
     * @param msisdn 手机号码
     */
    public void setMsisdn(String msisdn) {
        // Kept as text so that leading zeros and a leading "+" survive.
        this.msisdn = msisdn;
    }

    /**
     * 获取激活时间
     * @return 激活时间
     */
    public String getActiveTime() {
        return activeTime;
    }

    /**
     * 设置卡操作状态
     * @param opState 卡操作状态
     */
    public void setOpState(int opState) {
        this.opState = opState;
    }

    /**
     * 获取批次ID
     * @return 批次ID
     */
    public String getBatchId() {
        return batchId;
    }

    /**
     * 设置开通日期
     * @param openedDate 开通日期
     */
    public void setOpenedDate(String openedDate) {
        this.openedDate = openedDate;
    }

    /**
     * 获取卡体规格
     * @return 卡体规格
     */
    public String getCardBodyNorms() {
        return cardBodyNorms;
    }

    /**
     * 设置备注
     * @param remark 备注
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 获取卡号
     * @return 卡号
     */
    public String getCardNo() {
        return cardNo;
    }

    /**
     * 设置续费停止时间
     * @param renewStopDate 续费停止时间
     */
    public void setRenewStopDate(String renewStopDate) {
        this.renewStopDate = renewStopDate;
    }

    /**
     * 获取卡位置
     * @return 卡位置
     */
    public int getCardPosition() {
        // An int; a missing key gives 0.
        return cardPosition;
    }

    /**
     * 设置sdState字段
     * @param sdState sdState字段
     */
    public void setSdState(int sdState) {
        this.sdState = sdState;
    }

    /**
     * 获取套餐名称
     * @return 套餐名称
     */
    public String getCardSetMeal() {
        return cardSetMeal;
    }

    /**
     * 设置销售客户
     * @param sellCustom 销售客户
     */
    public void setSellCustom(String sellCustom) {
        this.sellCustom = sellCustom;
    }

    /**
     * 获取卡使用状态
     * @return 卡使用状态
     */
    public int getCardUseState() {
        // An int; a missing key gives 0.
        return cardUseState;
    }

    /**
     * 设置服务开始时间
     * @param serverStartDate 服务开始时间
     */
    public void setServerStartDate(String serverStartDate) {
        this.serverStartDate = serverStartDate;
    }

    /**
     * 获取创建时间
     * @return 创建时间
     */
    public String getCreateTime() {
        return createTime;
    }

    /**
     * 设置服务停止时间
     * @param serverStopDate 服务停止时间
     */
    public void setServerStopDate(String serverStopDate) {
        this.serverStopDate = serverStopDate;
    }

    /**
     * 获取卡状态
     * @return 卡状态
     */
    public String getCstate() {
        // A String, unlike the int state fields, so it must be compared as text.
        return cstate;
    }

    /**
     * 设置运营商
     * @param serviceProvider 运营商
     */
    public void setServiceProvider(String serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * 获取租户ID
     * @return 租户ID
     */
    public String getDevTenantId() {
        return devTenantId;
    }

    /**
     * 设置套餐总量
     * @param setMealCount 套餐总量
     */
    public void setSetMealCount(String setMealCount) {
        this.setMealCount = setMealCount;
    }

    /**
     * 获取设备SN
     * @return 设备SN
     */
    public String getDeviceSnNo() {
        return deviceSnNo;
    }

    /**
     * 设置套餐剩余量
     * @param setMealSurplus 套餐剩余量
     */
    public void setSetMealSurplus(String setMealSurplus) {
        this.setMealSurplus = setMealSurplus;
    }

    /**
     * 获取设备状态
     * @return 设备状态
     */
    public int getDeviceState() {
        // A missing "deviceState" reads as 0, the same value as STATE_DISABLED, so absence and
        // that state cannot be told apart.
        return deviceState;
    }

    /**
     * 设置套餐已用量
     * @param setMealUsedData 套餐已用量
     */
    public void setSetMealUsedData(String setMealUsedData) {
        this.setMealUsedData = setMealUsedData;
    }

    /**
     * 获取集成电路卡识别码
     * @return 集成电路卡识别码
     */
    public String getIccid() {
        return iccid;
    }

    /**
     * 设置状态码
     * @param status 状态码
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 获取SIM卡唯一标识
     * @return SIM卡唯一标识
     */
    public String getId() {
        // A String here, unlike the long id in UpgradePackage.
        return id;
    }

    /**
     * 设置当月用量
     * @param thisMonthDosage 当月用量
     */
    public void setThisMonthDosage(String thisMonthDosage) {
        this.thisMonthDosage = thisMonthDosage;
    }

    /**
     * 获取IMEI
     * @return IMEI
     */
    public String getImei() {
        return imei;
    }

    /**
     * 设置更新时间
     * @param updateTime 更新时间
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * 获取国际移动用户识别码
     * @return 国际移动用户识别码
     */
    public String getImsi() {
        return imsi;
    }

    /**
     * 获取生产商
     * @return 生产商
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * 将套餐剩余量解析为数值
     * @return 套餐剩余量
     */
    public float getSetMealSurplusValue() throws NumberFormatException{
        // Parses on every call. "12.5" gives 12.5f, and surrounding spaces are trimmed first; ""
        // or "abc" throws NumberFormatException, and a null value throws NullPointerException
        // instead.
        return Float.parseFloat(setMealSurplus);
    }

    /**
     * 获取手机号码
     * @return 手机号码
     */
    public String getMsisdn() {
        return msisdn;
    }

    /**
     * 获取卡操作状态
     * @return 卡操作状态
     */
    public int getOpState() {
        // An int; a missing key gives 0.
        return opState;
    }

    /**
     * 获取开通日期
     * @return 开通日期
     */
    public String getOpenedDate() {
        return openedDate;
    }

    /**
     * 获取备注
     * @return 备注
     */
    public String getRemark() {
        return remark;
    }

    /**
     * 获取续费停止时间
     * @return 续费停止时间
     */
    public String getRenewStopDate() {
        return renewStopDate;
    }

    /**
     * 获取sdState字段
     * @return sdState字段
     */
    public int getSdState() {
        // An int; a missing key gives 0.
        return sdState;
    }

    /**
     * 获取销售客户
     * @return 销售客户
     */
    public String getSellCustom() {
        return sellCustom;
    }

    /**
     * 获取服务开始时间
     * @return 服务开始时间
     */
    public String getServerStartDate() {
        return serverStartDate;
    }

    /**
     * 将对象转换为字符串表示
     * @return 包含所有成员变量的字符串表示
     */
    @Override
    public String toString() {
        // Lists every field in declaration order. String values are quoted and int values are not;
        // null strings print as 'null'.
        StringBuilder data = new StringBuilder();
        data.append("SIMInfo{");
        data.append("id='").append(id).append('\'');
        data.append(", devTenantId='").append(devTenantId).append('\'');
        data.append(", cardNo='").append(cardNo).append('\'');
        data.append(", iccid='").append(iccid).append('\'');
        data.append(", imsi='").append(imsi).append('\'');
        data.append(", msisdn='").append(msisdn).append('\'');
        data.append(", serviceProvider='").append(serviceProvider).append('\'');
        data.append(", manufacturer='").append(manufacturer).append('\'');
        data.append(", sellCustom='").append(sellCustom).append('\'');
        data.append(", cardBodyNorms='").append(cardBodyNorms).append('\'');
        data.append(", cardSetMeal='").append(cardSetMeal).append('\'');
        data.append(", activeTime='").append(activeTime).append('\'');
        data.append(", deviceState=").append(deviceState);
        data.append(", deviceSnNo='").append(deviceSnNo).append('\'');
        data.append(", createTime='").append(createTime).append('\'');
        data.append(", updateTime='").append(updateTime).append('\'');
        data.append(", remark='").append(remark).append('\'');
        data.append(", batchId='").append(batchId).append('\'');
        data.append(", status=").append(status);
        data.append(", imei='").append(imei).append('\'');
        data.append(", thisMonthDosage='").append(thisMonthDosage).append('\'');
        data.append(", setMealUsedData='").append(setMealUsedData).append('\'');
        data.append(", setMealCount='").append(setMealCount).append('\'');
        data.append(", setMealSurplus='").append(setMealSurplus).append('\'');
        data.append(", openedDate='").append(openedDate).append('\'');
        data.append(", serverStartDate='").append(serverStartDate).append('\'');
        data.append(", serverStopDate='").append(serverStopDate).append('\'');
        data.append(", renewStopDate='").append(renewStopDate).append('\'');
        data.append(", opState=").append(opState);
        data.append(", sdState=").append(sdState);
        data.append(", cardUseState=").append(cardUseState);
        data.append(", cardPosition=").append(cardPosition);
        data.append(", cstate='").append(cstate).append('\'');
        data.append('}');
        return data.toString();
    }

}
