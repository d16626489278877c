/*
 * Adds a VipInfo under the "data" JSON key to the BaseResponse envelope; Gson leaves data null
 * when the key is absent.
 */
package com.zennetra.picamera.bean.vip;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class VipResponse extends BaseResponse
{
    @SerializedName("data")
    private VipInfo data;

    public VipInfo getData()
    {
        return data;
    }

    public void setData(VipInfo data)
    {
        this.data = data;
    }
}
