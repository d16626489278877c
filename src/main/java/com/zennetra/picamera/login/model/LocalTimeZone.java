/*
 * A time zone entry that Gson reads from JSON and that is passed between Android components as a
 * Parcelable. It holds a Chinese name, an English name, an integer offset and a zone string.
 * getLocalizedName returns the Chinese name when CommonUtils reports a Chinese locale, and the
 * English name otherwise.
 */
package com.zennetra.picamera.login.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;
import com.zennetra.picamera.utils.CommonUtils;

@TargetJsonORM
public class LocalTimeZone implements Parcelable {
    @SerializedName("nameChn")
    private String nameChn;

    @SerializedName("nameEng")
    private String nameEng;

    @SerializedName("deviationAmount")
    private int deviationAmount;

    @SerializedName("timeZone")
    private String timeZone;

    public LocalTimeZone() {}

    /**
     * Fields are read in exactly the order writeToParcel writes them: nameChn, nameEng,
     * deviationAmount, timeZone. Changing the order on one side without the other scrambles the
     * values after a round trip.
     */
    protected LocalTimeZone(Parcel in) {
        nameChn = in.readString();
        nameEng = in.readString();
        deviationAmount = in.readInt();
        timeZone = in.readString();
    }

    public String getNameChn() {
        return nameChn;
    }

    public String getNameEng() {
        return nameEng;
    }

    public int getDeviationAmount() {
        return deviationAmount;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setNameChn(String nameChn) {
        this.nameChn = nameChn;
    }

    public void setNameEng(String nameEng) {
        this.nameEng = nameEng;
    }

    public void setDeviationAmount(int deviationAmount) {
        this.deviationAmount = deviationAmount;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Returns null when the chosen name was missing from the JSON; there is no fallback to the
     * other language.
     */
    public String getLocalizedName() {
        if (CommonUtils.isChineseLocale()) {
            return nameChn;
        } else {
            return nameEng;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nameChn);
        dest.writeString(nameEng);
        dest.writeInt(deviationAmount);
        dest.writeString(timeZone);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild LocalTimeZone objects and arrays
     * from a Parcel.
     */
    public static final Creator<LocalTimeZone> CREATOR = new Creator<LocalTimeZone>() {
        @Override
        public LocalTimeZone createFromParcel(Parcel in) {
            return new LocalTimeZone(in);
        }

        @Override
        public LocalTimeZone[] newArray(int size) {
            return new LocalTimeZone[size];
        }
    };

    @Override
    public String toString() {
        // Prints deviationAmount under the label offset, and the two names as name_chn and
        // name_eng.
        return "LocalTimeZone{" +
                "name_chn='" + nameChn + '\'' +
                ", name_eng='" + nameEng + '\'' +
                ", offset=" + deviationAmount +
                ", timeZone=" + timeZone +
                '}';
    }
}
