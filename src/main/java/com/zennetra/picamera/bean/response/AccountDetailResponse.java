/*
 * Extends the shared response type with a payload read from the JSON data key as a UserInfo.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.UserInfo;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class AccountDetailResponse extends BaseResponse {
	@SerializedName("data")
	private UserInfo data;

	public UserInfo getData() {
		return data;
	}

	public void setData(UserInfo data) {
		this.data = data;
	}
}
