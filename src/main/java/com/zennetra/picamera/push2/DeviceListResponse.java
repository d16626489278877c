/*
 * Gson model of a list reply: entries from the JSON key data, plus nextToken and maxResults.
 */
package com.zennetra.picamera.push2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceListResponse
{
	@SerializedName("data")
	private List<AlarmPushMessage> devices;

	/**
	 * Integer, not int, so an absent key gives null rather than 0, letting a caller tell a missing
	 * token from a zero.
	 */
	@SerializedName(value = "nextToken")
	private Integer nextToken;

	@SerializedName(value = "maxResults")
	private Integer maxResults;

	public List<AlarmPushMessage> getDevices()
	{
		return devices;
	}

	public Integer getMaxResults()
	{
		return maxResults;
	}

	public Integer getNextToken()
	{
		return nextToken;
	}

	public void setDevices(List<AlarmPushMessage> devices)
	{
		this.devices = devices;
	}

	public void setMaxResults(Integer maxResults)
	{
		this.maxResults = maxResults;
	}

	public void setNextToken(Integer nextToken)
	{
		this.nextToken = nextToken;
	}

}
