/*
 * Describes a region with a Chinese name, an English name and an int offset, filled by Gson from
 * "name_chn", "name_eng" and "offset". It implements Parcelable so it can travel in Android
 * Intents and Bundles. The CREATOR and the Parcel constructor rebuild it from the same field order
 * that writeToParcel uses. getName picks one of the two names from the current locale.
 */
package com.zennetra.picamera.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;
import com.zennetra.picamera.utils.CommonUtils;

@TargetJsonORM
public class RegionItem implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name_chn")
    private String nameChn;

    @SerializedName("name_eng")
    private String nameEng;

    @SerializedName("offset")
    private int offset;

    public RegionItem() {
    }

    /**
     * The read order must match writeToParcel exactly: id, nameChn, nameEng, offset. Swapping the
     * two strings would swap the names after a round trip.
     */
    protected RegionItem(Parcel in) {
        id = in.readInt();
        nameChn = in.readString();
        nameEng = in.readString();
        offset = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to unparcel RegionItem objects and
     * arrays. Renaming it or making it non-static breaks unparcelling.
     */
    public static final Creator<RegionItem> CREATOR = new Creator<RegionItem>() {
        @Override
        public RegionItem createFromParcel(Parcel in) {
            return new RegionItem(in);
        }

        @Override
        public RegionItem[] newArray(int size) {
            return new RegionItem[size];
        }
    };

    public int getId() {
        return id;
    }

    /**
     * Returns nameChn when CommonUtils.isChineseLocale() is true and nameEng otherwise. No
     * fallback is applied, so a missing name comes back as null.
     */
    public String getName() {
        if (CommonUtils.isChineseLocale()) {
            return nameChn;
        } else {
            return nameEng;
        }
    }

    public String getNameChn() {
        return nameChn;
    }

    public String getNameEng() {
        return nameEng;
    }

    /**
     * Returns 0 because the parcel carries only ints and strings, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    public int getOffset() {
        return offset;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNameChn(String nameChn) {
        this.nameChn = nameChn;
    }

    public void setNameEng(String nameEng) {
        this.nameEng = nameEng;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "{" +
                "id:" + id +
                ", name_chn:" + nameChn +
                ", nameEng:" + nameEng +
                ", offset:" + offset +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nameChn);
        dest.writeString(nameEng);
        dest.writeInt(offset);
    }
}
