/*
 * Gson model of one step in a device upgrade, tied to a device by iotId, with a step number, an
 * upgrade status code, a success flag, a needConfirm flag and a description. Absent keys leave the
 * ints at 0 and the flags false.
 */
package com.zennetra.picamera.devices;

import com.google.gson.annotations.SerializedName;

public class UpgradeStep
{
	@SerializedName("step")	private int step;
	
	@SerializedName("success") private boolean success;

	@SerializedName("upgradeStatus") private int upgradeStatus;

	@SerializedName("desc")	private String desc;

	@SerializedName("iotId") private String iotId;

	@SerializedName("needConfirm")	private boolean needConfirm;

	public String getDesc()
	{
		return desc;
	}

	public String getIotId()
	{
		return iotId;
	}

	public int getStep()
	{
		return step;
	}

	public int getUpgradeStatus()
	{
		return upgradeStatus;
	}

	public boolean isNeedConfirm()
	{
		return needConfirm;
	}

	public boolean isSuccess()
	{
		return success;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public void setIotId(String iotId)
	{
		this.iotId = iotId;
	}

	public void setNeedConfirm(boolean needConfirm)
	{
		this.needConfirm = needConfirm;
	}

	public void setStep(int step)
	{
		this.step = step;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public void setUpgradeStatus(int upgradeStatus)
	{
		this.upgradeStatus = upgradeStatus;
	}

	/**
	 * Constants 0 through 4; setUpgradeStatus and Gson accept any int, so upgradeStatus may hold
	 * values outside this set.
	 */
	public final static int STATUS_0 = 0;
	public final static int STATUS_1 = 1;
	public final static int STATUS_2 = 2;
	public final static int STATUS_3 = 3;
	public final static int STATUS_4 = 4;
	
	
}
