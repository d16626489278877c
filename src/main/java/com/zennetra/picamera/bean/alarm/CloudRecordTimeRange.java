/*
 * Describes one recorded file's time range as read from JSON, keeping begin and end times both as
 * given and as UTC text, plus file, snapshot and stream details. The static parseTimeMillis turns
 * that UTC text into epoch milliseconds through one shared formatter, so callers can compare or
 * sort ranges by number.
 */
package com.zennetra.picamera.bean.alarm;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class CloudRecordTimeRange {
	/**
	 * The quoted T and Z are literal characters, so the trailing Z is matched only as text and the
	 * zone comes from the formatter's UTC setting below.
	 */
	public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN);
	static {
		// Runs once when the class loads; without it the text would be read in the device's
		// default zone and each parsed value would shift by that zone's offset.
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * 将UTC时间描述的字符串转换为long类型的UTC时间戳
	 */
	public synchronized static long parseTimeMillis(String dateTime) {
		// The method is synchronized, so the shared formatter serves one caller at a time here;
		// null or empty text gives 0, the same value a parse failure returns, so callers cannot
		// tell the two apart.
		if (TextUtils.isEmpty(dateTime)) {
			return 0;
		}
		long ts = 0;
		try {
			ts = DATE_FORMAT.parse(dateTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ts;
	}

	@SerializedName("beginTime")
	private String beginTime;
	@SerializedName("beginTimeUTC")
	private String beginTimeUtc;
	@SerializedName("endTime")
	private String endTime;
	@SerializedName("endTimeUTC")
	private String endTimeUtc;
	@SerializedName("fileName")
	private String fileName;
	@SerializedName("fileSize")
	private int fileSize;
	@SerializedName("recordType")
	private int recordType;
	@SerializedName("snapshotUrl")
	private String snapshotUrl;
	@SerializedName("streamType")
	private int streamType;

	public String getBeginTime() {
		return beginTime;
	}

	public String getBeginTimeUtc() {
		return beginTimeUtc;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getEndTimeUtc() {
		return endTimeUtc;
	}

	public String getFileName() {
		return fileName;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getRecordType() {
		return recordType;
	}

	public String getSnapshotUrl() {
		return snapshotUrl;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public void setBeginTimeUtc(String beginTimeUtc) {
		this.beginTimeUtc = beginTimeUtc;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setEndTimeUtc(String endTimeUtc) {
		this.endTimeUtc = endTimeUtc;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public void setSnapshotUrl(String snapshotUrl) {
		this.snapshotUrl = snapshotUrl;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}
}
