/*
 * Holds a scheduled reboot plan, read under both Gson and JCP field names: an enable flag, a
 * reboot time and a comma-separated list of repeat day names, which it can turn into weekday
 * flags.
 */
package com.zennetra.picamera.bean.alarm;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class RebootPlanItem {
    public static final String TAG = "RebootPlanItem";

    @SerializedName("RepeatDays")
    @JCPSerializedName("RepeatDays")
    private String repeatDays;
    @SerializedName("Enable")
    @JCPSerializedName("Enable")
    private int enable;
    @SerializedName("RebootTime")
    @JCPSerializedName("RebootTime")
	private int rebootTime;

	/**
	 * Index 0 is Monday and 6 is Sunday, unlike TimePeriod's Sunday-first numbering. Only exact
	 * lowercase three-letter names count, so unknown or space-padded tokens are skipped and a null
	 * list gives all false; for example, mon,fri sets indexes 0 and 4.
	 */
	public boolean[] getWeekdayFlags() {
		// mon,tue,wed,thu,fri,sat,sun
		boolean[] result = {false, false, false, false, false, false, false};
		if (repeatDays == null) {
			return result;
		}
		String[] days = repeatDays.split(",");
		for (String day : days) {
			switch (day) {
				case "mon":
					result[0] = true;
					break;
				case "tue":
					result[1] = true;
					break;
				case "wed":
					result[2] = true;
					break;
				case "thu":
					result[3] = true;
					break;
				case "fri":
					result[4] = true;
					break;
				case "sat":
					result[5] = true;
					break;
				case "sun":
					result[6] = true;
					break;
			}
		}
		return result;
	}

    public int getEnable() {
        return enable;
    }

    public String getRepeatDays() {
        return repeatDays;
    }

	public int getRebootTime() {
		return rebootTime;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public void setRepeatDays(String repeatDays) {
		this.repeatDays = repeatDays;
	}

	public void setRebootTime(int rebootTime) {
		this.rebootTime = rebootTime;
	}
}
