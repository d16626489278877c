/*
 * Checks the message center requests against the in-process IotCloud. Each request object is
 * turned into a path, auth type and params by AnnotationRequest and passed to dispatch. load
 * builds one day's query for one device and maps the reply into AlarmMessage rows. The test posts
 * three alarms, lists a day, deletes the newest and lists again.
 */
package com.zennetra.picamera.message;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.iotrequest.AnnotationRequest;
import com.zennetra.picamera.message.request.MessageQueryParams;
import com.zennetra.picamera.message.request.MessageRecordDeleteRequest;
import com.zennetra.picamera.message.request.PushMessageQueryRequest;
import com.zennetra.picamera.push2.AlarmPushMessage;
import com.zennetra.picamera.push2.DeviceListResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import standin.iot.HomePaths;
import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    private final IotCloud cloud = IotCloud.get();

    private IotCloud.Reply send(Object requestInfo) {
        AnnotationRequest<Object> request = new AnnotationRequest<>(requestInfo);
        // The reply's data holds the result and its code holds the status, which the delete check
        // compares with 200.
        return cloud.dispatch(request.getPath(), request.getAuthType(), request.getParams());
    }

    /** One page of a day's messages, as the messages tab asks for them. */
    private List<AlarmMessage> load(String iotId, long start, long end) {
        PushMessageQueryRequest query = new PushMessageQueryRequest();
        query.setStartCreateTime(start);
        query.setEndCreateTime(end);
        query.setIotIds(Collections.singletonList(iotId));
        // A page of 20 is more than the three alarms the test posts, so one page holds the whole
        // day.
        query.setMaxResults(20);
        query.setType("NOTICE");
        query.setMessageType("device");
        // The reply data is written out with fastjson and read back with Gson as
        // DeviceListResponse, and each device entry is wrapped as an AlarmMessage.
        DeviceListResponse page = new Gson().fromJson(JSON.toJSONString(send(query).data), DeviceListResponse.class);
        List<AlarmMessage> out = new ArrayList<>();
        for (AlarmPushMessage m : page.getDevices()) {
            out.add(new AlarmMessage(m));
        }
        return out;
    }

    // Messages of a day come newest first with their alarm type; a deleted one is gone.
    @Test
    public void dayMessagesListAndDelete() {
        // A random identity and a random device name keep this test's camera apart from anything
        // else in the same cloud.
        cloud.setIdentity(UUID.randomUUID().toString());
        IotCloud.Device camera = cloud.deviceFor("pk", "cam-" + UUID.randomUUID());
        cloud.bind(cloud.getIdentity(), camera);
        HomePaths.alarm(cloud, camera.iotId, 1, "Motion", "motion seen", 1000L);
        HomePaths.alarm(cloud, camera.iotId, 2, "Sound", "sound heard", 2000L);
        // 90,000,000 ms is 25 hours, past the day's end of 86,399,999 ms (one millisecond short of
        // 24 hours), so this alarm is outside the query.
        HomePaths.alarm(cloud, camera.iotId, 1, "Motion", "next day", 90_000_000L);

        List<AlarmMessage> day = load(camera.iotId, 0, 86_399_999L);
        assertEquals(2, day.size());
        // Newest first: the 2000 ms alarm comes before the 1000 ms one and keeps alarm type 2.
        assertEquals(2000L, day.get(0).getGmtCreate());
        assertEquals(2, day.get(0).getAlarmType());

        MessageQueryParams params = new MessageQueryParams();
        params.setMessageId(day.get(0).getId());
        params.setType("NOTICE");
        MessageRecordDeleteRequest delete = new MessageRecordDeleteRequest();
        delete.setRequestDTO(params);
        // The delete is keyed by the first row's message id with type NOTICE.
        assertEquals(200, send(delete).code);

        day = load(camera.iotId, 0, 86_399_999L);
        // Only the 1000 ms alarm is left for the day.
        assertEquals(1, day.size());
        assertEquals(1000L, day.get(0).getGmtCreate());
    }
}
