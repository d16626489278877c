/*
 * Describes one country or region entry, filled from JSON through the Gson names on each field and
 * passed between Android components as a Parcelable. Parcel writing and reading walk the same four
 * fields in the same order: code, Chinese name, English name, enable.
 */
package com.zennetra.picamera.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class CountryInfo implements Parcelable {

    @SerializedName("country_code")
    private String countryCode; // 国家代码

    @SerializedName("name_chn")
    private String nameChn; // 国家 or 地区中文名

    @SerializedName("name_eng")
    private String nameEng; // 国家 or 地区英文名

    /**
     * Kept as an int rather than a boolean, so the JSON number is stored as is.
     */
    @SerializedName("enable")
    private int enable; // 可用性


    public CountryInfo() {
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * values, e.g. nameChn would receive the country code.
     */
    protected CountryInfo(Parcel in) {
        countryCode = in.readString();
        nameChn = in.readString();
        nameEng = in.readString();
        enable = in.readInt();
    }

    /**
     * Android uses this creator to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<CountryInfo> CREATOR = new Creator<CountryInfo>() {
        @Override
        public CountryInfo createFromParcel(Parcel in) {
            return new CountryInfo(in);
        }

        @Override
        public CountryInfo[] newArray(int size) {
            return new CountryInfo[size];
        }
    };


    public String getCountryCode() {
        return countryCode;
    }

    public int getEnable() {
        return enable;
    }

    public String getNameChn() {
        return nameChn;
    }

    public String getNameEng() {
        return nameEng;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setNameChn(String nameChn) {
        this.nameChn = nameChn;
    }

    public void setNameEng(String nameEng) {
        this.nameEng = nameEng;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryCode);
        dest.writeString(nameChn);
        dest.writeString(nameEng);
        dest.writeInt(enable);
    }
}
