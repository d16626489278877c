/*
 * Holds one page of device share records as Gson reads it from a paged JSON reply, with page
 * number, page size and overall total. Absent keys leave the ints at 0 and the list null.
 */
package com.zennetra.picamera.devicepaging;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.DeviceShareRecord;

import java.util.List;

public class DevicePage
{
	@SerializedName(value = "total")
	private int total;

	@SerializedName(value = "pageNo")
	private int pageNo;

	@SerializedName(value = "pageSize")
	private int pageSize;

	/**
	 * Filled from the JSON key data, so the Java field name can change without breaking the
	 * mapping.
	 */
	@SerializedName(value = "data")
	private List<DeviceShareRecord> devices;

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List<DeviceShareRecord> getDevices() {
		return devices;
	}

	public int getTotal() {
		return total;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setDevices(List<DeviceShareRecord> devices) {
		this.devices = devices;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
