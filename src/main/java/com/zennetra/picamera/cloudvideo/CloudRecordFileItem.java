/*
 * Wraps one cloud recording time range as a timed value. Its begin and end time strings become the
 * start and end times in milliseconds through CloudRecordTimeRange.parseTimeMillis.
 */
package com.zennetra.picamera.cloudvideo;

import com.zennetra.picamera.bean.alarm.CloudRecordTimeRange;
import com.zennetra.picamera.pvr.TimedValue;

public class CloudRecordFileItem extends TimedValue<CloudRecordTimeRange> {

    public CloudRecordFileItem(CloudRecordTimeRange value) {
        super(value);
        // 格式化开始结束时间
        this.setStartTime(CloudRecordTimeRange.parseTimeMillis(value.getBeginTime()));
        this.setEndTime(CloudRecordTimeRange.parseTimeMillis(value.getEndTime()));
    }
}
