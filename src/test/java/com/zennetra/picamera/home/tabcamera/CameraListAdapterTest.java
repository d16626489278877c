/*
 * Checks the row type CameraListAdapter gives each entry: an entry with location info gets a type
 * other than TYPE_ITEM, while a plain camera keeps TYPE_ITEM.
 */
package com.zennetra.picamera.home.tabcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.LocationInfo;
import com.zennetra.picamera.discovery.DeviceEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraListAdapterTest {

    /**
     * Only the iot id and status are set; the location, which decides the card, is added by the
     * test itself.
     */
    private static CameraInfo device(String iotId) {
        DeviceEntity entity = new DeviceEntity();
        entity.setIotId(iotId);
        entity.setStatus(1);
        return new CameraInfo(entity);
    }

    // Only a TV-call entry (one with a location) gets the TV-call card; an online camera keeps the camera card.
    @Test
    public void tvEntriesAndCamerasGetTheirOwnCards() {
        CameraInfo tv = device("tv1");
        tv.setLocationInfo(new LocationInfo());
        // No rows are created here, so getItemViewType is asked directly after updateList, with a
        // null constructor argument.
        CameraListAdapter adapter = new CameraListAdapter(null);
        adapter.updateList(Arrays.asList(tv, device("cam1")));
        assertNotEquals(CameraListAdapter.TYPE_ITEM, adapter.getItemViewType(0));
        assertEquals(CameraListAdapter.TYPE_ITEM, adapter.getItemViewType(1));
    }
}
