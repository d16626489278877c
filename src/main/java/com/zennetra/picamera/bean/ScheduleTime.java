/*
 * Holds one schedule point as two ints, date and hour24, mapped to JSON by Gson and passed between
 * Android components as a Parcelable.
 */
package com.zennetra.picamera.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class ScheduleTime implements Parcelable {

    @SerializedName("date")
    private int date;

    @SerializedName("hour24")
    private int hour24;


    /**
     * The only constructor reads from a Parcel, so code outside the package or subclasses cannot
     * create an instance directly; fields are read in the order writeToParcel writes them.
     */
    protected ScheduleTime(Parcel in) {
        date = in.readInt();
        hour24 = in.readInt();
    }

    public static final Parcelable.Creator<ScheduleTime> CREATOR = new Parcelable.Creator<ScheduleTime>() {
        @Override
        public ScheduleTime createFromParcel(Parcel in) {
            return new ScheduleTime(in);
        }

        @Override
        public ScheduleTime[] newArray(int size) {
            return new ScheduleTime[size];
        }
    };

    public int getDate() {
        return date;
    }

    public int getHour24() {
        return hour24;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setHour24(int hour24) {
        this.hour24 = hour24;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // date must stay first here to match the constructor.
        dest.writeInt(date);
        dest.writeInt(hour24);
    }
}
