package com.zennetra.picamera.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.zennetra.picamera.push2.AlarmPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmMessageTest {

    // The alarm push carries its extParam as a JSON string inside the JSON; the alarm entry reads
    // the image, type and level out of it.
    @Test
    public void alarmPushWithNestedExtParamFillsTheAlarm() {
        String json = "{\"id\":7,\"isRead\":1,\"thumbUrl\":\"t.jpg\",\"gmtCreate\":1000,"
                + "\"extData\":{\"iotId\":\"dev1\",\"extParam\":"
                + "\"{\\\"imageUrl\\\":\\\"a.jpg\\\",\\\"alarmType\\\":3,\\\"level\\\":2}\"}}";
        AlarmMessage message = new AlarmMessage(new Gson().fromJson(json, AlarmPushMessage.class));
        assertEquals("dev1", message.getIotId());
        assertEquals(1, message.getRead());
        assertEquals("a.jpg", message.getImageUrl());
        assertEquals(3, message.getAlarmType());
        assertEquals(2, message.getLevel());
        assertEquals("t.jpg", message.getThumbUrl());
        assertEquals(1000, message.getGmtCreate());
    }

    // A push without device data still makes an entry, with no device fields.
    @Test
    public void alarmPushWithoutDeviceKeepsDefaults() {
        AlarmMessage message = new AlarmMessage(new Gson().fromJson("{\"id\":8}", AlarmPushMessage.class));
        assertNull(message.getIotId());
        assertEquals(0, message.getAlarmType());
    }
}
