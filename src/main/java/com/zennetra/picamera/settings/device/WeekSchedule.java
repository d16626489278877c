/*
 * Holds a weekly schedule entry: an int enable flag, an int time, and a repeat string that
 * getRepeatDays turns into seven day flags.
 */
package com.zennetra.picamera.settings.device;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class WeekSchedule {
	@JCPSerializedName("enable")
	private int enable;
	@JCPSerializedName("time")
	private int time;
	@JCPSerializedName(value = "repeat", isMustExists = false)
	private String repeat;

	public int getEnable() {
		return enable;
	}

	public String getRepeat() {
		return repeat;
	}

	// Index 0 is Monday, index 6 is Sunday
	public boolean[] getRepeatDays() {
		// A new array is built on each call, so callers may change it freely, and a null repeat
		// gives all false.
		boolean[] b = new boolean[]{false, false, false, false, false, false, false};
		String r = repeat;
		if (r == null) {
			return b;
		}
		// Tokens must match exactly, with case-sensitive matching and no trimming, so "mon, tue"
		// marks only Monday. Unknown tokens are skipped, and repeated ones set the same flag
		// again. For example, "mon,wed,sun" sets indices 0, 2 and 6.
		String[] days = r.split(",");
		for (String day : days) {
			switch (day) {
				case "mon":
					b[0] = true;
					break;
				case "tue":
					b[1] = true;
					break;
				case "wed":
					b[2] = true;
					break;
				case "thu":
					b[3] = true;
					break;
				case "fri":
					b[4] = true;
					break;
				case "sat":
					b[5] = true;
					break;
				case "sun":
					b[6] = true;
					break;
				default:
					break;
			}
		}
		return b;
	}

	public int getTime() {
		return time;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
