/*
 * Wraps one JSON page of cloud record files, reading the recordFileList array into
 * CloudRecordTimeRange items; the list stays null when that key is absent.
 */
package com.zennetra.picamera.bean.alarm;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

import java.util.List;

@TargetJsonORM
public class RecordListPage {
	@SerializedName("recordFileList")
	private List<CloudRecordTimeRange> recordFiles;

	public List<CloudRecordTimeRange> getRecordFiles() {
		return recordFiles;
	}

	public void setRecordFiles(List<CloudRecordTimeRange> recordFiles) {
		this.recordFiles = recordFiles;
	}
}
