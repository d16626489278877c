package com.zennetra.picamera.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.zennetra.picamera.apirequest.ShareNoticeListRequest;
import com.zennetra.picamera.bean.DeviceShareRecord;
import com.zennetra.picamera.bean.PagedResult;
import com.zennetra.picamera.bean.RecordItem;
import com.zennetra.picamera.bind.ConfirmShareRequest;
import com.zennetra.picamera.bind.ShareDevicesRequest;
import com.zennetra.picamera.iotrequest.AnnotationRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.UUID;

import standin.iot.IotCloud;

@RunWith(RobolectricTestRunner.class)
public class ShareNoticeTest {
    /**
     * One cloud instance is shared by all helpers, so the identity set last applies to the next
     * send.
     */
    private final IotCloud cloud = IotCloud.get();

    private IotCloud.Reply send(Object requestInfo) {
        AnnotationRequest<Object> request = new AnnotationRequest<>(requestInfo);
        return cloud.dispatch(request.getPath(), request.getAuthType(), request.getParams());
    }

    /** Shares a new camera of owner with friend, as FriendShareActivity does; returns its iotId. */
    private String share(String owner, String friend) {
        cloud.setIdentity(owner);
        // A random device name gives a camera that no other test has bound.
        IotCloud.Device camera = cloud.deviceFor("pk", "cam-" + UUID.randomUUID());
        cloud.bind(owner, camera);
        ShareDevicesRequest share = new ShareDevicesRequest();
        share.setIotIdList(Collections.singletonList(camera.iotId));
        share.setTargetIdentityId(friend);
        // Code 200 is the cloud's success reply.
        assertEquals(200, send(share).code);
        return camera.iotId;
    }

    /** The friend's notices as NoticeActivity reads them. */
    private RecordItem onlyNotice(String friend) {
        cloud.setIdentity(friend);
        ShareNoticeListRequest list = new ShareNoticeListRequest();
        list.setPageNo(1);
        list.setPageSize(200);
        // A page size of 200 lets one page hold every notice of a fresh friend.
        list.setGroupBy("BATCH");
        PagedResult page = new Gson().fromJson(JSON.toJSONString(send(list).data), PagedResult.class);
        assertEquals(1, page.getData().size());
        DeviceShareRecord record = page.getData().get(0);
        // A value of 1 marks the friend as the receiving side of the record.
        assertEquals(1, record.getIsReceiver());
        return new RecordItem(record);
    }

    private IotCloud.Reply answer(RecordItem notice, int agree) {
        ConfirmShareRequest confirm = new ConfirmShareRequest();
        // The notice's description carries the record id here.
        confirm.setRecordIdList(Collections.singletonList(notice.getDescription()));
        confirm.setAgree(agree);
        return send(confirm);
    }

    // A shared camera shows among the friend's notices and is the friend's once accepted.
    @Test
    public void sharedCameraReachesTheFriendOnAccept() {
        // Fresh random accounts keep notices from other tests out, so exactly one notice is found.
        String friend = UUID.randomUUID().toString();
        String iotId = share(UUID.randomUUID().toString(), friend);
        RecordItem notice = onlyNotice(friend);
        // The notice's page URL holds the shared camera's iot id.
        assertEquals(iotId, notice.getPageUrl());
        // Sharing alone does not bind the camera to the friend; answering with agree set to 1
        // does.
        assertFalse(cloud.boundIds(friend).contains(iotId));
        assertEquals(200, answer(notice, 1).code);
        assertTrue(cloud.boundIds(friend).contains(iotId));
    }
}
