/*
 * Extends the shared response type with the uploaded file's details, read from the JSON data key
 * as a MediaFile.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.MediaFile;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class UploadResponse extends BaseResponse {
	@SerializedName("data")
	private MediaFile data;

	public MediaFile getData() {
		return data;
	}

	public void setData(MediaFile data) {
		this.data = data;
	}
}
