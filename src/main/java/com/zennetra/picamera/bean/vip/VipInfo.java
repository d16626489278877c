/*
 * Holds a membership record that Gson fills from the "vipStatus" and "expireDate" JSON keys. Two
 * predicates test the stored code against the status constants.
 */
package com.zennetra.picamera.bean.vip;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class VipInfo
{
    /**
     * Named codes for vipStatus; setVipStatus and Gson accept any other int unchanged.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_VIP = 1;
    public static final int STATUS_SVIP = 2;

    @SerializedName("vipStatus")
    private int vipStatus;

    @SerializedName("expireDate")
    private long expireDate;

    public long getExpireDate()
    {
        return expireDate;
    }

    public int getVipStatus()
    {
        return vipStatus;
    }

    public boolean isNotVip() {
        // Only an exact 1 counts as VIP here, so an SVIP code of 2, the default 0 and any unknown
        // code all return true.
        return vipStatus != STATUS_VIP;
    }

    public boolean isSvip() {
        return vipStatus == STATUS_SVIP;
    }

    public void setExpireDate(long expireDate)
    {
        this.expireDate = expireDate;
    }

    public void setVipStatus(int vipStatus)
    {
        this.vipStatus = vipStatus;
    }

    @Override
    @NonNull
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("vipStatus:" + vipStatus);
        sb.append(", expireDate:" + expireDate);
        sb.append("]");

        return sb.toString();
    }
}
