/*
 * Builds on the base device record with what is learned about one ONVIF camera: its identity
 * information, media profiles, stream URLs keyed by profile token, OSD name and playback URL.
 * Stream URLs are collected with addRtspUrl and turned into playable addresses by getPlayUrl,
 * which inserts the stored account and password. enableAuth and disableAuth set the base
 * credentials and needAuth flag together, and copy merges another device's state into this one.
 */
package com.zennetra.picamera.onvif.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sky.clientcommon.AppLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ONVIF 设备描述信息
 */
public class OnvifDevice extends BaseDevice {
  /**
   * 默认用户名
   */
  public static final String DEFAULT_ACCOUNT = "admin";
  private static final String TAG = "OnvifDevice";
  private static final String URL_PREFIX = "rtsp://";
  public static final Creator<OnvifDevice> CREATOR = new Creator<OnvifDevice>() {
    @Override
    public OnvifDevice createFromParcel(Parcel source) {
      return new OnvifDevice(source);
    }

    @Override
    public OnvifDevice[] newArray(int size) {
      return new OnvifDevice[size];
    }
  };
  /**
   * 设备描述信息
   */
  private DeviceInformation information;
  /**
   * 配置文件
   */
  private List<Profile> profileList;
  /**
   * rtsp 流地址列表. Kept in profile order, since the presenters label the streams by position
   * (R.array.stream_url_list: main first).
   */
  private Map<String, String> rtspMap = new LinkedHashMap<>();
  /**
   * OSD 名称
   */
  private String osdName;
  /**
   * 本地录像回看地址
   */
  private String lookBackUrl;

  /**
   * The map travels as a count followed by key/value string pairs, so it is rebuilt by reading
   * that count and then the pairs into a LinkedHashMap, which keeps the written order.
   */
  protected OnvifDevice(Parcel in) {
    super(in);
    information = in.readParcelable(DeviceInformation.class.getClassLoader());
    profileList = in.createTypedArrayList(Profile.CREATOR);
    int size = in.readInt();
    rtspMap = new LinkedHashMap<>(size);
    for (int i = 0; i < size; i++) {
      String key = in.readString();
      String value = in.readString();
      rtspMap.put(key, value);
    }
    osdName = in.readString();
    lookBackUrl = in.readString();
  }

  /**
   * The only public constructor, so every device created in code starts with an address and has
   * everything else filled in later.
   */
  public OnvifDevice(String address) {
    setAddress(address);
  }

  /**
   * 添加 rtsp 媒体源
   *
   * @param profileToken 配置文件 token
   * @param rtspUrl      rtsp 流 URL
   */
  public void addRtspUrl(String profileToken, String rtspUrl) {
    // Reusing a token replaces its URL but keeps that token's original position in the map.
    rtspMap.put(profileToken, rtspUrl);
  }

  /**
   * 清空媒体流地址
   */
  public void clearUrl() {
    rtspMap.clear();
  }

  @Override
  public void copy(BaseDevice device) {
    // Status and credentials come from the base copy. When the argument is an OnvifDevice, its
    // information is merged field by field into an existing object, or taken over as the same
    // reference when this one has none; afterwards the profile list and URL map are the argument's
    // own objects.
    super.copy(device);
    if (device instanceof OnvifDevice) {
      OnvifDevice dst = (OnvifDevice) device;
      if (this.information != null) {
        this.information.copy(dst.information);
      } else {
        this.information = dst.information;
      }
      this.lookBackUrl = dst.lookBackUrl;
      this.profileList = dst.profileList;
      this.rtspMap = dst.getRtspMap();
      this.osdName = dst.osdName;
    }
    AppLog.error(TAG, "copy:" + toString() + ", dst:" + device);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * 禁用鉴权相关配置
   */
  public void disableAuth() {
    setAccount(null);
    setPassword(null);
    setNeedAuth(false);
  }

  /**
   * 启用验证相关配置
   */
  public void enableAuth(String account, String password) {
    setAccount(account);
    setPassword(password);
    setNeedAuth(true);
  }

  /**
   * 获取设备描述信息
   */
  public DeviceInformation getInformation() {
    return information;
  }

  /**
   * 获取本地录像回看地址
   */
  public String getLookBackUrl() {
    return lookBackUrl;
  }

  public String getName() {
    // The serial number serves as the name; without device information an empty string is
    // returned.
    if (information != null) {
      return information.getSerialNumber();
    }
    return "";
  }

  public String getOsdName() {
    return osdName;
  }

  /**
   * 获取媒体流 URL
   */
  public String getPlayUrl(String rtspUrl) {
    if (!TextUtils.isEmpty(rtspUrl) && !TextUtils.isEmpty(getAccount()) && !TextUtils.isEmpty(getPassword())) {
      return rtspUrl.replace(URL_PREFIX, URL_PREFIX + Uri.encode(getAccount()) + ":" + Uri.encode(getPassword()) + "@");
    }
    return rtspUrl;
  }

  /**
   * 获取配置文件列表
   */
  public List<Profile> getProfileList() {
    return profileList;
  }

  /**
   * 获取 rtsp 流地址列表
   */
  public Map<String, String> getRtspMap() {
    return rtspMap;
  }

  /**
   * 根据设备生产商判断是否为自家设备
   */
  public boolean isSkyworthDevice() {
    // False when information is missing; otherwise the manufacturer must match the fixed string
    // exactly, case included.
    return information != null && TextUtils.equals("ZenneTraRT", information.getManufacturer());
  }

  public void setInformation(DeviceInformation information) {
    this.information = information;
  }

  /**
   * 设置本地录像回看地址
   */
  public void setLookBackUrl(String lookBackUrl) {
    this.lookBackUrl = lookBackUrl;
  }

  public void setOsdName(String osdName) {
    this.osdName = osdName;
  }

  public void setProfileList(List<Profile> profileList) {
    this.profileList = profileList;
  }

  /**
   * 设置 rtsp 流地址列表
   */
  public void setRtspMap(Map<String, String> rtspMap) {
    this.rtspMap = rtspMap;
  }

  @Override
  public String toString() {
    return "OnvifDevice{" +
        "information=" + information +
        ", profileList=" + profileList +
        ", rtspMap=" + rtspMap +
        ", osdName='" + osdName + '\'' +
        ", lookBackUrl='" + lookBackUrl + '\'' +
        '}';
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(information, flags);
    dest.writeTypedList(profileList);
    dest.writeInt(rtspMap.size());
    for (Map.Entry<String, String> entry : rtspMap.entrySet()) {
      dest.writeString(entry.getKey());
      dest.writeString(entry.getValue());
    }
    dest.writeString(osdName);
    dest.writeString(lookBackUrl);
  }
}
