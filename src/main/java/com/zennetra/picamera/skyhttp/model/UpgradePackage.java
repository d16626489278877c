package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * 设备软件升级包信息模型类
 *
 * 该类用于封装设备固件/软件升级包的相关数据，包含版本信息、设备类型、
 * 升级包文件详情和发布状态等信息。
 *
 * 数据结构特点：
 * - 版本信息（升级包版本、硬件版本）
 * - 设备类型与客户信息
 * - 升级包文件详情，包括下载地址、大小、MD5校验值
 * - 发布状态信息
 * - 中英文描述信息
 * - 时间戳信息
 *
 * 使用Gson@SerializedName注解确保与服务器通信的字段名称匹配。
 */
public class UpgradePackage {
    /** 包ID，用于唯一标识升级包 */
    @SerializedName(value="id")
    private long id;

    /** 所属客户ID，标识升级包的归属客户 */
    @SerializedName(value="customerid")
    private String customerid;

    /** 设备类型，标识可升级的设备型号或类型 */
    @SerializedName(value="devicetype")
    private String devicetype;

    /** 硬件版本，标识可升级的设备硬件版本 */
    @SerializedName(value="hardversion")
    private String  hardversion;

    /** allsoft字段 */
    @SerializedName(value="allsoft")
    private String allsoft;

    /** 发布状态，标识升级包是否已发布 */
    @SerializedName(value="isPublish")
    private String isPublish;

    /** 当前数量 */
    @SerializedName(value="currnumber")
    private String currnumber;

    /** 最大数量 */
    @SerializedName(value="maxnumber")
    private String maxnumber;

    /** 发布时间，标识升级包的发布日期时间 */
    @SerializedName(value="releasetime")
    private String releasetime;

    /** 存储文件名，标识升级包在服务器上的存储名称 */
    @SerializedName(value="storeFileName")
    private String storeFileName;

    /** 升级包下载地址，用于设备下载升级包文件 */
    @SerializedName(value="pkgurl")
    private String pkgurl;

    /** 升级包MD5校验值，用于确保升级包完整性 */
    @SerializedName(value="pkgmd5")
    private String pkgmd5;

    /** 升级包版本号，标识升级包的版本信息 */
    @SerializedName(value="pkgversion")
    private String pkgversion;

    /** 中文升级包描述，包含升级内容的中文说明 */
    @SerializedName(value="pkgcndesc")
    private String pkgcndesc;

    /** 英文升级包描述，包含升级内容的英文说明 */
    @SerializedName(value="pkgendesc")
    private String pkgendesc;

    /** 升级包描述 */
    @SerializedName(value="pkgdesc")
    private String pkgdesc;

    /** 强制升级标识 */
    @SerializedName(value="forceupgrade")
    private String forceupgrade;

    /** 升级包类型 */
    @SerializedName(value="pkgtype")
    private String pkgtype;

    /** 升级包大小 */
    @SerializedName(value="pkgsize")
    private long pkgsize;

    /** 提交时间，标识升级包提交到服务器的时间 */
    @SerializedName(value="committime")
    private String committime;

    /** 修改时间，标识升级包信息的最后修改时间 */
    @SerializedName(value="modifytime")
    private String modifytime;

    /**
     * 设置强制升级标识
     * @param forceupgrade 强制升级标识
     */
    public void setForceupgrade(String forceupgrade) {
        // The flag is kept as text, so callers must compare it as a string; nothing in this class
        // parses or validates it.
        this.forceupgrade = forceupgrade;
    }

    /**
     * 设置硬件版本
     * @param hardversion 硬件版本
     */
    public void setHardversion(String hardversion) {
        // Stored exactly as received; this class never compares it against any other version.
        this.hardversion = hardversion;
    }

    /**
     * 设置包ID
     * @param id 包ID
     */
    public void setId(long id) {
        // A primitive long, so a response without "id" leaves it at 0 rather than null.
        this.id = id;
    }

    /**
     * 设置发布状态
     * @param isPublish 发布状态
     */
    public void setIsPublish(String isPublish) {
        // Kept as text like the other flags; a missing key leaves it null.
        this.isPublish = isPublish;
    }

    /**
     * 设置最大数量
     * @param maxnumber 最大数量
     */
    public void setMaxnumber(String maxnumber) {
        // Both counts are strings, so comparing currnumber with maxnumber needs the caller to
        // parse each one first.
        this.maxnumber = maxnumber;
    }

    /**
     * 设置修改时间
     * @param modifytime 修改时间
     */
    public void setModifytime(String modifytime) {
        this.modifytime = modifytime;
    }

    /**
     * 设置中文升级包描述
     * @param pkgcndesc 中文升级包描述
     */
    public void setPkgcndesc(String pkgcndesc) {
        this.pkgcndesc = pkgcndesc;
    }

    /**
     * 设置英文升级包描述
     * @param pkgendesc 英文升级包描述
     */
    public void setPkgendesc(String pkgendesc) {
        this.pkgendesc = pkgendesc;
    }

    /**
     * 设置升级包MD5校验值
     * @param pkgmd5 升级包MD5校验值
     */
    public void setPkgmd5(String pkgmd5) {
        // No digest is computed or checked in this class; the value is only carried over from the
        // "pkgmd5" key.
        this.pkgmd5 = pkgmd5;
    }

    /**
     * 设置升级包大小
     * @param pkgsize 升级包大小
     */
    public void setPkgsize(long pkgsize) {
        // The only numeric size field, and a long, so values above 2,147,483,647 still fit; a
        // missing "pkgsize" key leaves it at 0.
        this.pkgsize = pkgsize;
    }

    /**
     * 设置升级包类型
     * @param pkgtype 升级包类型
     */
    public void setPkgtype(String pkgtype) {
        this.pkgtype = pkgtype;
    }

    /**
     * 设置升级包下载地址
     * @param pkgurl 升级包下载地址
     */
    public void setPkgurl(String pkgurl) {
        // This class neither fetches nor checks the address.
        this.pkgurl = pkgurl;
    }

    /**
     * 设置升级包版本号
     * @param pkgversion 升级包版本号
     */
    public void setPkgversion(String pkgversion) {
        // A string, so versions compare as text unless parsed first: with String.compareTo, "10"
        // sorts before "9".
        this.pkgversion = pkgversion;
    }

    /**
     * 设置升级包描述
     * @param pkgdesc 升级包描述
     */
    public void setPkgdesc(String pkgdesc) {
        // Separate from pkgcndesc and pkgendesc; each of the three has its own JSON key, and none
        // falls back to another.
        this.pkgdesc = pkgdesc;
    }

    /**
     * 设置发布时间
     * @param releasetime 发布时间
     */
    public void setReleasetime(String releasetime) {
        this.releasetime = releasetime;
    }

    /**
     * 设置存储文件名
     * @param storeFileName 存储文件名
     */
    public void setStoreFileName(String storeFileName) {
        // This JSON key is camel-case while most keys in this class are lower-case; the
        // @SerializedName value must match the server's spelling exactly, or the field silently
        // stays null.
        this.storeFileName = storeFileName;
    }

    /**
     * 获取allsoft字段
     * @return allsoft字段
     */
    public String getAllsoft() {
        // Returned unparsed; null when the key is missing.
        return allsoft;
    }

    /**
     * 获取提交时间
     * @return 提交时间
     */
    public String getCommittime() {
        return committime;
    }

    /**
     * 获取当前数量
     * @return 当前数量
     */
    public String getCurrnumber() {
        return currnumber;
    }

    /**
     * 获取所属客户ID
     * @return 所属客户ID
     */
    public String getCustomerid() {
        return customerid;
    }

    /**
     * 获取设备类型
     * @return 设备类型
     */
    public String getDevicetype() {
        return devicetype;
    }

    /**
     * 获取强制升级标识
     * @return 强制升级标识
     */
    public String getForceupgrade() {
        return forceupgrade;
    }

    /**
     * 获取硬件版本
     * @return 硬件版本
     */
    public String getHardversion() {
        return hardversion;
    }

    /**
     * 获取包ID
     * @return 包ID
     */
    public long getId() {
        return id;
    }

    /**
     * 获取发布状态
     * @return 发布状态
     */
    public String getIsPublish() {
        return isPublish;
    }

    /**
     * 获取最大数量
     * @return 最大数量
     */
    public String getMaxnumber() {
        return maxnumber;
    }

    /**
     * 获取修改时间
     * @return 修改时间
     */
    public String getModifytime() {
        return modifytime;
    }

    /**
     * 获取中文升级包描述
     * @return 中文升级包描述
     */
    public String getPkgcndesc() {
        return pkgcndesc;
    }

    /**
     * 获取英文升级包描述
     * @return 英文升级包描述
     */
    public String getPkgendesc() {
        return pkgendesc;
    }

    /**
     * 获取升级包MD5校验值
     * @return 升级包MD5校验值
     */
    public String getPkgmd5() {
        return pkgmd5;
    }

    /**
     * 获取升级包大小
     * @return 升级包大小
     */
    public long getPkgsize() {
        return pkgsize;
    }

    /**
     * 获取升级包类型
     * @return 升级包类型
     */
    public String getPkgtype() {
        return pkgtype;
    }

    /**
     * 获取升级包下载地址
     * @return 升级包下载地址
     */
    public String getPkgurl() {
        return pkgurl;
    }

    /**
     * 获取升级包版本号
     * @return 升级包版本号
     */
    public String getPkgversion() {
        return pkgversion;
    }

    /**
     * 获取升级包描述
     * @return 升级包描述
     */
    public String getPkgdesc() {
        return pkgdesc;
    }

    /**
     * 获取发布时间
     * @return 发布时间
     */
    public String getReleasetime() {
        return releasetime;
    }

    /**
     * 获取存储文件名
     * @return 存储文件名
     */
    public String getStoreFileName() {
        return storeFileName;
    }

    /**
     * 设置allsoft字段
     * @param allsoft allsoft字段
     */
    public void setAllsoft(String allsoft) {
        this.allsoft = allsoft;
    }

    /**
     * 设置提交时间
     * @param committime 提交时间
     */
    public void setCommittime(String committime) {
        this.committime = committime;
    }

    /**
     * 设置当前数量
     * @param currnumber 当前数量
     */
    public void setCurrnumber(String currnumber) {
        this.currnumber = currnumber;
    }

    /**
     * 设置所属客户ID
     * @param customerid 所属客户ID
     */
    public void setCustomerid(String customerid) {
        this.customerid = customerid;
    }

    /**
     * 设置设备类型
     * @param devicetype 设备类型
     */
    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }
}
