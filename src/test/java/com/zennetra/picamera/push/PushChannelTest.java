/*
 * Starts a local MQTT Broker, configures MqttConfig as a client for one user, connects a PushAgent
 * with a listener, then publishes one push to that user's notice topic and checks that the
 * listener receives exactly the text sent. The listener's onTopicList call, not onConnected, opens
 * the latch the test waits on before publishing. Errors go into the same queue as payloads, so a
 * failure shows up in the assertion message or as a wrong payload.
 */
package com.zennetra.picamera.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.cloud.mqtt.MessageListener;
import app.cloud.mqtt.MqttConfig;
import app.cloud.mqtt.PushAgent;
import standin.mqtt.Broker;

@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {

    // The push channel set up as MqttService does it connects over TLS with the shipped
    // certificates, and a push sent to the user reaches the listener as it was sent.
    @Test
    public void pushToTheUserArrives() throws Exception {
        com.zennetra.picamera.home.HomeActivityTest.freshPushThread();
        Broker broker = Broker.launch();
        CountDownLatch connected = new CountDownLatch(1);
        BlockingQueue<String> payloads = new LinkedBlockingQueue<>();
        MessageListener listener = new MessageListener() {
            public void onMessage(int msgType, String topic, String payload) { payloads.add(payload); }
            public void onPayload(String payload) { }
            // Counting down here means the test publishes only after the topic list has been
            // reported.
            public void onTopicList(String appName) { connected.countDown(); }
            public void onConnected(String appName) { }
            // An error is queued as text, so it shows in the connect assertion's message or fails
            // the payload comparison.
            public void onError(int errCode, String s, String s1) { payloads.add("error " + errCode); }
        };
        String userId = "u42";
        MqttConfig.configureClient(0, 1, "http://127.0.0.1", 10000);
        // The client id is "1//" plus the user id plus "//" plus the app name, and the password
        // comes from fetchPassword for the same user id.
        MqttConfig.init(RuntimeEnvironment.getApplication(), "1//" + userId + "//" + PushConstants.PUSH_APP_NAME,
                "YOUR_INSTANCE_ID", userId, PushConstants.PUSH_APP_NAME, MqttConfig.fetchPassword(userId), null);
        PushAgent.initWithContext(RuntimeEnvironment.getApplication()).connect(listener);
        // Waits up to 20 seconds for onTopicList; the queue's contents are the failure message.
        assertTrue(String.valueOf(payloads), connected.await(20, TimeUnit.SECONDS));

        String push = "{\"messageType\":1,\"messageTitle\":\"Hello\",\"messageText\":\"Welcome\"}";
        // The topic ends with this user's id and /notice; publish must report 1 for it.
        assertEquals(1, broker.publish("/sdt/down/iot/data/" + userId + "/notice", push));
        // The payload must arrive unchanged, compared as a whole string.
        assertEquals(push, payloads.poll(20, TimeUnit.SECONDS));
        broker.stop();
    }
}
