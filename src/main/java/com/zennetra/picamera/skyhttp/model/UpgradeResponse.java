package com.zennetra.picamera.skyhttp.model;

import com.zennetra.picamera.net.response.BaseResponse;

/**
 * Answer of /otav2/checkupgrade: code 0 with data when a newer package exists, code 1 when the
 * device is up to date.
 */
public class UpgradeResponse extends BaseResponse<UpgradeData> {
}
