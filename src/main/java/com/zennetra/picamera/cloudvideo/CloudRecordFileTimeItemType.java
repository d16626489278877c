/*
 * Video data manager for CloudRecordFileItem entries, created with the fixed name
 * "CloudRecordFileTimeItem".
 */
package com.zennetra.picamera.cloudvideo;

import com.zennetra.picamera.pvr.VideoDataManager;

public class CloudRecordFileTimeItemType extends VideoDataManager<CloudRecordFileItem> {

    public CloudRecordFileTimeItemType() {
        super("CloudRecordFileTimeItem");
    }

}
