/*
 * Gson model of one page of device cards from a paged JSON reply, holding the page number, page
 * size and overall total alongside the list. Missing keys leave the ints at 0 and the list null.
 */
package com.zennetra.picamera.itempaging;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.discovery.DeviceCard;

import java.util.List;

public class ElementPage
{
	@SerializedName(value = "total")
	private int total;

	@SerializedName(value = "pageNo")
	private int pageNo;

	@SerializedName(value = "pageSize")
	private int pageSize;

	/**
	 * The list comes from the JSON key data.
	 */
	@SerializedName(value = "data")
	private List<DeviceCard> elements;

	public List<DeviceCard> getElements()
	{
		return elements;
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

	public void setElements(List<DeviceCard> elements)
	{
		this.elements = elements;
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
