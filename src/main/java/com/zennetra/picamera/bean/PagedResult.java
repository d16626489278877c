/*
 * Wraps one page of device share records together with its total count, page number and page size.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PagedResult {

    /**
     * The ints default to 0 when absent.
     */
    @SerializedName("total")
    private int total;

    @SerializedName("pageNo")
    private int pageNo;

    @SerializedName("pageSize")
    private int pageSize;

    /**
     * Null, not empty, when the JSON has no data key, since the field has no initializer; check
     * before iterating.
     */
    @SerializedName("data")
    private List<DeviceShareRecord> data;


    public List<DeviceShareRecord> getData() {
        return data;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setData(List<DeviceShareRecord> data) {
        this.data = data;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
