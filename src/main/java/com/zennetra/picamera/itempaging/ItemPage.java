/*
 * Gson model of one page of device entities from a paged JSON reply, with the page number, page
 * size and overall total next to the list. Missing keys leave the ints at 0 and the list null.
 */
package com.zennetra.picamera.itempaging;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.discovery.DeviceEntity;

import java.util.List;

public class ItemPage
{
	@SerializedName(value = "total")
	private int total;

	@SerializedName(value = "pageNo")
	private int pageNo;

	@SerializedName(value = "pageSize")
	private int pageSize;

	/**
	 * Read from the JSON key data.
	 */
	@SerializedName(value = "data")
	private List<DeviceEntity> items;

	public List<DeviceEntity> getItems()
	{
		return items;
	}

	public int getPageNo()
	{
		return pageNo;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public int getTotal()
	{
		return total;
	}

	public void setItems(List<DeviceEntity> items)
	{
		this.items = items;
	}

	public void setPageNo(int pageNo)
	{
		this.pageNo = pageNo;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public void setTotal(int total)
	{
		this.total = total;
	}
}
