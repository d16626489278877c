/*
 * Gson model of upgrade progress: push messages from the key data and a separately read total, 0
 * when absent and not counted from the list.
 */
package com.zennetra.picamera.push2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpgradeProgress
{
	@SerializedName("data")
	private List<PushMessage> steps;
	
	@SerializedName("total")
	private int total;

	public List<PushMessage> getSteps()
	{
		return steps;
	}

	
	public int getTotal()
	{
		return total;
	}

	public void setSteps(List<PushMessage> steps)
	{
		this.steps = steps;
	}

	public void setTotal(int total)
	{
		this.total = total;
	}
}
