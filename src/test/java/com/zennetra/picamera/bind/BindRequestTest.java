/*
 * Sends the app's bind requests through the IoT API client, wrapped in AnnotationRequest, and
 * checks the codes IotCloud answers for token, time-window and share-code binds. IotCloud's
 * current identity decides which account each request acts for, so every test sets it before
 * sending. AddPaths.powerOn registers the device whose token or name a bind refers to.
 */
package com.zennetra.picamera.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.zennetra.picamera.apirequest.GenerateShareQrCodeRequest;
import com.zennetra.picamera.iotrequest.AnnotationRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.iot.AddPaths;
import standin.iot.IotCloud;

// The bind requests as the app annotates them, answered by the platform stand-in.
@RunWith(RobolectricTestRunner.class)
public class BindRequestTest {

    /**
     * Turns the callback client into a blocking call: the future completes with the response or
     * fails with the callback's exception, and get throws TimeoutException if neither comes within
     * 5 s.
     */
    private static IoTResponse send(Object info) throws Exception {
        CompletableFuture<IoTResponse> reply = new CompletableFuture<>();
        new IoTAPIClientFactory().getClient().send(new AnnotationRequest<>(info), new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                reply.completeExceptionally(e);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                reply.complete(response);
            }
        });
        return reply.get(5, TimeUnit.SECONDS);
    }

    private static BindTokenRequest tokenBind(String dn, String token) {
        BindTokenRequest r = new BindTokenRequest();
        r.setProductKey("a1pk0000001");
        r.setDeviceName(dn);
        r.setToken(token);
        return r;
    }

    // Devices tab: a device bound by its token is listed for the account afterwards.
    @Test
    public void tokenBindListsTheDeviceAndRefusesWrongOrUsedTokens() throws Exception {
        IotCloud.get().setIdentity("user-token");
        IotCloud.Device d = AddPaths.powerOn("a1pk0000001", "tokendev1");
        // A wrong token gives 6608; the real token then answers 200 with the device's iotId as
        // data, and sending the same token again gives 6618.
        assertEquals(6608, send(tokenBind("tokendev1", "wrong")).getCode());
        IoTResponse ok = send(tokenBind("tokendev1", AddPaths.token(d)));
        assertEquals(200, ok.getCode());
        assertEquals(d.iotId, ok.getData());
        assertEquals(6618, send(tokenBind("tokendev1", AddPaths.token(d))).getCode());

        ListBindingsRequest list = new ListBindingsRequest();
        // Sent under the same identity, the list must now carry the bound iotId somewhere in its
        // data.
        IoTResponse listed = send(list);
        assertTrue(String.valueOf(listed.getData()).contains(d.iotId));
    }

    // Cellular/wired path: the time-window bind waits for the device (6220), binds it, and
    // another account is then told who owns it (2064).
    @Test
    public void timeWindowBindWaitsForTheDeviceAndRefusesOtherAccounts() throws Exception {
        TimeWindowBindRequest r = new TimeWindowBindRequest();
        r.setProductKey("a1pk0000001");
        r.setDeviceName("windowdev1");
        IotCloud.get().setIdentity("user-window");
        // Before powerOn the device is unknown, so the bind gives 6220; after powerOn the same
        // request object answers 200.
        assertEquals(6220, send(r).getCode());
        AddPaths.powerOn("a1pk0000001", "windowdev1");
        assertEquals(200, send(r).getCode());
        // Changing only the identity makes the identical request come from another account.
        IotCloud.get().setIdentity("someone-else");
        assertEquals(2064, send(r).getCode());
    }

    // A share code binds the shared device to the account that scans it, once.
    @Test
    @SuppressWarnings("unchecked")
    public void shareCodeBindsOnce() throws Exception {
        IotCloud.get().setIdentity("owner");
        IotCloud.Device d = AddPaths.powerOn("a1pk0000001", "sharedev1");
        // The owner binds the device first so the share code has a bound device to share.
        send(tokenBind("sharedev1", AddPaths.token(d)));
        GenerateShareQrCodeRequest gen = new GenerateShareQrCodeRequest();
        gen.setIotIdList(Collections.singletonList(d.iotId));
        String qrKey = (String) ((Map<String, Object>) send(gen).getData()).get("qrKey");

        IotCloud.get().setIdentity("friend");
        ScanShareQrCodeRequest scan = new ScanShareQrCodeRequest();
        scan.setQrKey(qrKey);
        // The friend's first scan binds; scanning the same key again gives 6618, the same code as
        // a reused bind token.
        assertEquals(200, send(scan).getCode());
        assertEquals(6618, send(scan).getCode());
    }
}
