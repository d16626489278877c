package com.zennetra.picamera.settings.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiskManagerTest {

    // The NVR's "disklist" answer: the count, then one index per disk position.
    @Test
    public void diskListGivesCountAndIndexPerPosition() {
        DiskManager manager = new DiskManager();
        manager.parseDiskList("disk_count=2;disk_index_1=sda;disk_index_2=sdb");
        assertEquals(2, manager.getCount());
        assertEquals("sda", manager.getIndexByOrder(1));
        assertEquals("sdb", manager.getIndexByOrder(2));
    }

    // Positions beyond the announced count are not listed, nor entries before the count.
    @Test
    public void positionsBeyondTheCountAreDropped() {
        DiskManager manager = new DiskManager();
        manager.parseDiskList("disk_index_1=early;disk_count=1;disk_index_1=a;disk_index_2=b;junk");
        assertEquals("a", manager.getIndexByOrder(1));
        assertNull(manager.getIndexByOrder(2));
    }

    // The storage screen reloads the list while a disk's details are on the way; the detail
    // answer still carries the index read before the reload.
    @Test
    public void orderIsFoundAfterTheListIsReloaded() {
        DiskManager manager = new DiskManager();
        manager.parseDiskList("disk_count=2;disk_index_1=sda;disk_index_2=sdb");
        String index = manager.getIndexByOrder(2);
        manager.parseDiskList("disk_count=2;disk_index_1=sda;disk_index_2=sdb");
        assertEquals(2, manager.getOrderByIndex(index));
    }
}
