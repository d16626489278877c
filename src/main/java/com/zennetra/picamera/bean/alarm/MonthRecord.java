/*
 * Holds one month's per-day recording flags, where a '1' character marks a day that has
 * recordings, and answers which days have them. The flag array must be set before
 * getRecordTimestamps or hasRecordOn is called; the recordFlags string is stored separately and is
 * not parsed into the array here.
 */
package com.zennetra.picamera.bean.alarm;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.utils.DateUtils2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class MonthRecord {
	private static final String TAG = "MonthRecordFlagsInfo";
	private String monthText;
	private String recordFlags;
	private char[] recordFlagsArray;

	public MonthRecord(String monthText) {
		this.monthText = monthText;
	}

	/**
	 * Counts the '1' flags first to size the result, then places each flagged day at the month's
	 * start plus its index in whole days; flags 0110, for example, yield the month start plus one
	 * day and plus two days. A month text that cannot be parsed gives an empty array.
	 */
	public long[] getRecordTimestamps(TimeZone timeZone) {
		final long DAY_MILLISECONDS = 24 * 60 * 60 * 1000L;
		int recordDays = 0;
		for (char have : recordFlagsArray) {
			if ('1' == have) {
				++recordDays;
			}
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		sdf.setTimeZone(timeZone);
		long timestamp;
		try {
			timestamp = sdf.parse(monthText).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return new long[0];
		}
		long[] timestamps = new long[recordDays];
		for (int index = 0, off = 0; index < recordFlagsArray.length; ++index) {
			if ('1' == recordFlagsArray[index]) {
				timestamps[off++] = index * DAY_MILLISECONDS + timestamp;
			}
		}
		return timestamps;
	}

	public String getRecordFlags() {
		return recordFlags;
	}

	public char[] getRecordFlagsArray() {
		return recordFlagsArray;
	}

	/**
	 * The day text is parsed as a 1-based day of the month, so day 1 reads flag index 0; a day
	 * past the array's end, or an unset array, gives false.
	 */
	public boolean hasRecordOn(String timeText) {
		String day = DateUtils2.getDayText(timeText);
		int dayIndex = Integer.parseInt(day);
		AppLog.debug(TAG, "dateText: " + timeText + ", dayText: " + day);
		if (recordFlagsArray != null && dayIndex-1 < recordFlagsArray.length) {
			AppLog.debug(TAG, "recordFlagsArray[" + dayIndex + "]: " + recordFlagsArray[dayIndex-1]);
			return ('1' == recordFlagsArray[dayIndex-1]);
		}
		return false;
	}

	public void setRecordFlags(String recordFlags) {
		this.recordFlags = recordFlags;
	}

	public void setRecordFlagsArray(char[] recordFlagsArray) {
		this.recordFlagsArray = recordFlagsArray;
	}

	@Override
	public String toString() {
		return "monthText: " + monthText
				+ "recordFlags: " +recordFlags
				+ "recordFlagsArray.length" + (recordFlagsArray == null ? "null" : String.valueOf(recordFlagsArray.length));
	}
}
