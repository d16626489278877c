/*
 * Turns app calls into MQTT operations (connect, publish, subscribe, unsubscribe, disconnect) and
 * runs them one at a time on a single background HandlerThread through the MqttHelper native
 * client. Each public request method packs its arguments into a Payload inside a Message, and
 * messageCallback picks the private worker by msg.what. Results reach callers through
 * PushCallback.onResult, and incoming traffic goes to the shared MqttMessageDispatcher. The thread
 * and handler are static and are built by initThread, which getInstance runs. The inputData
 * connection state is created only when a connect message is handled, so that message must come
 * before publishes or subscriptions can succeed.
 */
package app.cloud.mqtt;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.zennetra.cloud.jnilib.InputData;
import com.zennetra.cloud.jnilib.MqttHelper;
import com.zennetra.cloud.jnilib.PublishData;
import com.zennetra.cloud.jnilib.RETURN_CODES;
import com.zennetra.cloud.jnilib.TopicInfo;
import com.zennetra.cloud.jnilib.TopicInfoData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.iot.common.FileUtil;
import app.iot.common.Payload;
import app.iot.common.UserMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 推送服务管理员
 *
 */
public class PushAgent {

    private static final String TAG = "PushAgent";

    /**
     * Created once by initThread and never replaced, so every queued request for the whole process
     * runs on this one looper, in the order it was sent.
     */
    private static HandlerThread processThread;

    /**
     * Stays null until initThread runs. Each public request method posts through it, so calling
     * them on an instance that did not come from getInstance would fail.
     */
    private static Handler handler;

    /**
     * One dispatcher shared by every connection attempt. connect swaps its listener, and
     * connectMqtt hands it to the native client as the incoming-message sink.
     */
    private static MqttMessageDispatcher mListener = new MqttMessageDispatcher();

    private InputData inputData;

    /**
     * The holder creates the instance, and initThread runs on every call. The null check there
     * means only the first call starts the thread.
     */
    public static PushAgent getInstance() {
        InstanceHolder.instance.initThread();
        return InstanceHolder.instance;
    }

    public static PushAgent initWithContext(Context context) {
        return getInstance();
    }

    /**
     * The null check has no lock, so the first getInstance call is the one that builds the thread
     * and the handler bound to its looper.
     */
    private void initThread() {
        if (processThread == null) {
            Log.d(TAG, "PushAgent init");
            processThread = new HandlerThread("mProcessThread");
            processThread.start();
            handler = new Handler(processThread.getLooper(), messageCallback);
        }
    }

    /**
     * The JVM builds the instance when this holder class is first loaded, which happens on the
     * first getInstance call.
     */
    private static class InstanceHolder {
        private static PushAgent instance = new PushAgent();

    }

    private PushAgent() {
    }

    //发布命令
    public void sendCommand(HashMap map, PushCallback callback) {
        // The topic for each data kind is fixed here; the action string placed in the body tells
        // the receiver which kind it is.
        publishAction("/sdt/up/iot/data/command", "command", map, callback);
    }

    //发布事件
    public void sendEvent(HashMap map, PushCallback callback) {
        publishAction("/sdt/up/iot/data/event", "event", map, callback);
    }

    //发布属性
    public void sendProperty(HashMap map, PushCallback callback) {
        publishAction("/sdt/up/iot/data/property", "property", map, callback);
    }

    /**
     * Serializes the caller's map to JSON and hands it to publishMessage, which wraps it in a
     * UserMessage envelope. The map JSON ends up as a string field inside the outer JSON.
     */
    private void publishAction(String suffix, String actionType, HashMap data, PushCallback callback) {
        // This writes into the caller's own map, so the "action" key stays in it after the call
        // and overwrites any existing entry with that key.
        data.put("action", actionType);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.enableComplexMapKeySerialization();
        Gson gson = gsonBuilder.create();
        String content = gson.toJson(data);
        Log.d(TAG, "content string : " + content);
        publishMessage(suffix, content, callback);
    }

    /**
     * The listener is stored before the connect is queued, so messages arriving from the new
     * connection already reach it. Config errors go to the same listener's onError.
     */
    public void connect(MessageListener listeners) {
        mListener.setListener(listeners);
        connectDelayed(listeners, 0);
    }

    /**
     * 主动连接服务端
     */
    private boolean connectMqtt(String clientId, String deviceKey, String productKey, String deviceSecret) {
        // inputData is only assigned here: until a connect message has been handled, publish and
        // subscribe return false, and unsubscribe still depends on one. Each reconnect builds a
        // fresh one.
        inputData = new InputData();
        inputData.deviceKey = deviceKey;
        inputData.deviceSecret = deviceSecret;
        inputData.domainName = "";
        inputData.productKey = productKey;
        inputData.appName = MqttConfig.getAlias();
        inputData.clientId = clientId;
        inputData.userKeepAliveInterval = 30000; //连接保持时间
        Log.d(TAG, "######## parent:" + MqttConfig.getTrustStorePath());
        inputData.setCrtPath(MqttConfig.getClientCertPath());
        inputData.setKeyPath(MqttConfig.getClientKeyPath());
        inputData.setTrustStorePath(MqttConfig.getTrustStorePath());
        // Success here only means the native call returned SK_SUCCESS. Later events come back
        // through mListener.
        RETURN_CODES ret = MqttHelper.mqttClientConnect(inputData, mListener);
        return ret == RETURN_CODES.SK_SUCCESS;
    }

    /**
     * 主动断开服务端
     */
    private boolean disconnectMqtt() {
        return MqttHelper.mqttClientDisconnect() == RETURN_CODES.SK_SUCCESS;
    }

    /**
     * 发送消息
     */
    private boolean publish(String topic, String message) {
        boolean retCode = false;
        Log.d("####", "发布:" + topic);
        if (topic == null || topic.isEmpty()) {
            return retCode;
        }
        // inputData is null until a connect message has been handled, so anything published
        // earlier returns false through the callback.
        if (message == null || message.isEmpty() || inputData == null) {
            return retCode;
        }

        PublishData pubdata = new PublishData();
        // Every publish uses QoS 1, no retain flag and dup flag 0.
        pubdata.setDupFlag(0);

        pubdata.setQosLevel(1);
        pubdata.setRetain(0);
        pubdata.setPublishTopic(topic);
        pubdata.setPublishContent(message);
        // The publish slot of the shared inputData is overwritten each time. That is safe only
        // because all publishes run one after another on the handler thread.
        inputData.setPubData(pubdata);
        RETURN_CODES ret = MqttHelper.mqttClientPublishTopic(inputData);
        return ret == RETURN_CODES.SK_SUCCESS;
    }

    /**
     * 订阅主题列表
     */
    private boolean subscribeTopics(List<String> topics, String callback) {
        boolean retCode = false;
        RETURN_CODES ret = RETURN_CODES.SK_FAILED;


        TopicInfoData topicInfoData = new TopicInfoData();
        List<TopicInfo> tpilist = new ArrayList<TopicInfo>();
        // Null or empty entries are skipped but still logged. If every entry is skipped, no native
        // call is made and false is returned.
        for (int loop = 0; loop < topics.size(); loop++) {
            String topic = topics.get(loop);
            if (topic != null && !topic.isEmpty()) {
                TopicInfo tpi = new TopicInfo();
                tpi.setQosLevel(1);
                tpi.setSubTopic(topics.get(loop));
                tpilist.add(tpi);
            }

            Log.e("####", "订阅:" + topic);
        }
        if (tpilist.size() > 0) {
            topicInfoData.setTopicInfo(tpilist);
            topicInfoData.setTopicNum(tpilist.size());
            inputData.setSubData(topicInfoData);
            Log.e("####", "订阅前线程id：" + Thread.currentThread().getId() + " name：" + Thread.currentThread().getName());
            ret = MqttHelper.mqttClientSubTopic(inputData);
            retCode = ret == RETURN_CODES.SK_SUCCESS;
        }

        return retCode;
    }

    /**
     * 订阅主题
     */
    private boolean subscribeTopic(String topic, String callback) {
        boolean retCode = false;
        RETURN_CODES ret = RETURN_CODES.SK_FAILED;
        Log.e("####", "订阅:" + topic);
        // Returns false without calling the native client when the topic is blank or no connect
        // has been handled yet.
        if (topic == null || topic.isEmpty() || inputData == null) {
            return retCode;
        }

        TopicInfoData topicInfoData = new TopicInfoData();
        List<TopicInfo> tpilist = new ArrayList<TopicInfo>();
        TopicInfo tpi = new TopicInfo();
        // Subscriptions use QoS 1, matching the publish side.
        tpi.setQosLevel(1);
        tpi.setSubTopic(topic);
        tpilist.add(tpi);
        topicInfoData.setTopicInfo(tpilist);
        topicInfoData.setTopicNum(tpilist.size());
        inputData.setSubData(topicInfoData);
        Log.e("####", "订阅前线程id：" + Thread.currentThread().getId() + " name：" + Thread.currentThread().getName());
        ret = MqttHelper.mqttClientSubTopic(inputData);
        retCode = ret == RETURN_CODES.SK_SUCCESS;

        return retCode;
    }

    private boolean unsubscribeTopic(String successTpoic, String callback) {
        RETURN_CODES retCode = RETURN_CODES.SK_FAILED;
        Log.e("####", "取消订阅:" + successTpoic);
        // An empty or null topic returns false right away, because retCode still holds SK_FAILED.
        if (successTpoic == null || successTpoic.isEmpty()) {
            return retCode == RETURN_CODES.SK_SUCCESS;
        }
        TopicInfoData topicInfoData = new TopicInfoData();
        List<TopicInfo> tpilist = new ArrayList<TopicInfo>();
        TopicInfo tpi = new TopicInfo();
        // The unsubscribe entry sets only the topic; unlike subscribe, no QoS is set.
        tpi.setSubTopic(successTpoic);
        tpilist.add(tpi);
        topicInfoData.setTopicNum(tpilist.size());
        topicInfoData.setTopicInfo(tpilist);
        inputData.setUnSubData(topicInfoData);
        retCode = MqttHelper.mqttClientUnSubTopic(inputData);
        return retCode == RETURN_CODES.SK_SUCCESS;
    }

    private boolean unsubscribeTopics(List<String> topics, String callback) {
        RETURN_CODES retCode = RETURN_CODES.SK_FAILED;
        TopicInfoData topicInfoData = new TopicInfoData();
        List<TopicInfo> tpilist = new ArrayList<TopicInfo>();
        // Same filtering as subscribeTopics: blank entries are dropped, and an all-blank list
        // leaves retCode at SK_FAILED.
        for (int i = 0; i < topics.size(); i++) {
            String topic = topics.get(i);
            if (topic != null && !topic.isEmpty()) {
                TopicInfo tpi = new TopicInfo();
                tpi.setSubTopic(topic);
                tpilist.add(tpi);
            }

            Log.e("####", "取消订阅:" + topic);
        }
        if (tpilist.size() > 0) {
            topicInfoData.setTopicNum(tpilist.size());
            topicInfoData.setTopicInfo(tpilist);
            inputData.setUnSubData(topicInfoData);
            retCode = MqttHelper.mqttClientUnSubTopic(inputData);
        }
        return retCode == RETURN_CODES.SK_SUCCESS;
    }

    /**
     * delay is passed unchanged to sendMessageDelayed, so it is in milliseconds. The connection
     * fields are read from MqttConfig when this runs, not when the message is handled.
     */
    public void connectDelayed(MessageListener callback, int delay) {
        Message message = null;
        Payload payload = null;
        Bundle bundle = null;
        // The check runs on the calling thread. On failure the listener gets the error code
        // through onError and nothing is queued.
        int code = checkConfig("");
        if (code != 0) {
            if (callback != null) {
                callback.onError(code, "", "");
            }
            return;
        }
        message = Message.obtain();
        payload = new Payload();
        payload.setLabel("skyMqttClientConnect");
        // The handler reads value as productKey, extra as deviceKey, detail as deviceSecret and
        // meta as clientId. So the app name goes in as the product key and the app key as the
        // secret.
        payload.setValue(MqttConfig.getAppName());
        payload.setExtra(MqttConfig.getDeviceKey());
        payload.setDetail(MqttConfig.getAppKey());
        payload.setMeta(MqttConfig.getClientId());
        message.what = 1;
        bundle = new Bundle();
        bundle.putSerializable("MessageUtils", payload);
        message.setData(bundle);
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Builds a topic from the native alias template with topicA and topicB filled in, then queues
     * a subscription to it (what 2). The callback receives the filled topic.
     */
    public void addAlias(String topicA, String topicB, PushCallback callback) {
        Message message = null;
        Payload payload = null;
        Bundle bundle = null;
        String pathTopic = null;
        message = Message.obtain();
        payload = new Payload();
        payload.setLabel("skyMqttClientAddAlias");
        // The template is fetched on the calling thread, before the message is queued.
        pathTopic = MqttHelper.mqttClientGetAlias();
        pathTopic = MqttConfig.fillPlaceholders(pathTopic, null, null, topicA, topicB);
        payload.setValue(pathTopic);
        payload.setRequest(callback);
        message.what = 2;
        bundle = new Bundle();
        bundle.putSerializable("MessageUtils", payload);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Queued with no delay, so it runs after requests already waiting and before requests sent
     * later.
     */
    public void disconnectAsync(PushCallback callback) {
        Message message = null;
        Payload payload = null;
        Bundle bundle = null;
        message = Message.obtain();
        payload = new Payload();
        payload.setLabel("skyMqttClientDisconnect");
        payload.setRequest(callback);
        message.what = 6;
        bundle = new Bundle();
        bundle.putSerializable("MessageUtils", payload);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * The raw message becomes the data field of a UserMessage envelope, which carries the device
     * key as user id, the app name as product key, a timestamp and a message id.
     */
    public void publishMessage(String topic, String message, PushCallback callback) {
        String msgString = null;
        Message mesg = null;
        Payload payload = null;
        Bundle bundle = null;
        UserMessage msg = new UserMessage();
        msg.setUserType("Device");
        msg.setUserId(MqttConfig.getDeviceKey());
        msg.setTopic(topic);
        msg.setTenantId("");
        msg.setProductKey(MqttConfig.getAppName());
        // A random UUID with its four hyphens removed, which leaves a 32-character hex id.
        msg.setMessageId(UUID.randomUUID().toString().replace("-", ""));
        msg.setTime(System.currentTimeMillis());
        msg.setAppName("OTT");
        msg.setData(message);
        msgString = new Gson().toJson(msg);

        Log.d(TAG, "msgString : " + msgString);

        mesg = Message.obtain();
        payload = new Payload();
        payload.setLabel("skyMqttClientPublishTopic");
        // The queued topic is the plain topic string; the envelope built above goes in extra as
        // the publish body.
        payload.setValue(topic);
        payload.setExtra(msgString);
        payload.setRequest(callback);
        mesg.what = 3;
        bundle = new Bundle();
        bundle.putSerializable("MessageUtils", payload);
        mesg.setData(bundle);
        handler.sendMessage(mesg);
    }

    /**
     * Runs only on processThread. Each case pulls its Payload from the same "MessageUtils" bundle
     * key that the sender used.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "接收到handleMessage");
            switch (msg.what) {
                // 1 is connect, 2 subscribe, 3 publish, 5 reconnect, 6 disconnect and 7
                // unsubscribe. The sender and this switch must use the same numbers.
                case 1: {
                    Payload payload = (Payload) msg.getData().getSerializable("MessageUtils");
                    String productKey = (String) payload.getValue();
                    String deviceKey = (String) payload.getExtra();
                    String deviceSecret = (String) payload.getDetail();
                    String clientId = (String) payload.getMeta();
                    connectMqtt(clientId, deviceKey, productKey, deviceSecret);
                }
                break;
                case 5:
                    // reconnect posts its own disconnect and a delayed connect, so those run later
                    // on this thread, not inside this case.
                    reconnect(null);
                    break;
                case 2: {
                    Payload payload = (Payload) msg.getData().getSerializable("MessageUtils");
                    String topic = (String) payload.getValue();
                    PushCallback callback = (PushCallback) payload.getRequest();
                    boolean result = subscribeTopic(topic, "");
                    if (callback != null) {
                        callback.onResult(result, topic);
                    }
                }
                break;
                case 3: {
                    Payload payload = (Payload) msg.getData().getSerializable("MessageUtils");
                    String topic = (String) payload.getValue();
                    String msgContent = (String) payload.getExtra();
                    PushCallback callback = (PushCallback) payload.getRequest();
                    boolean result = publish(topic, msgContent);
                    if (callback != null) {
                        callback.onResult(result, topic);
                    }
                }
                break;
                case 6: {
                    Payload payload = (Payload) msg.getData().getSerializable("MessageUtils");
                    PushCallback callback = (PushCallback) payload.getRequest();
                    boolean result = disconnectMqtt();
                    if (callback != null) {
                        callback.onResult(result, null);
                    }
                }
                break;
                case 7: {
                    Payload payload = (Payload) msg.getData().getSerializable("MessageUtils");
                    String topicfirst = (String) payload.getValue();
                    String topiclast = (String) payload.getExtra();
                    PushCallback callback = (PushCallback) payload.getRequest();
                    // Extra carries topicA, which unsubscribeTopic takes as its second parameter.
                    // Only value, the filled alias topic, is unsubscribed.
                    boolean result = unsubscribeTopic(topicfirst, topiclast);
                    if (callback != null) {
                        callback.onResult(result, topicfirst);
                    }
                }
                break;
                default:
                    Log.w(TAG, "错误的msg，请检查");
                    break;
            }
            // Returning false lets the Handler's own handleMessage run afterwards; a plain Handler
            // does nothing there.
            return false;
        }
    };

    /**
     * Mirrors addAlias with the same template and placeholders, so the same topicA and topicB pair
     * unsubscribes the topic that addAlias subscribed.
     */
    public void deleteAlias(String topicA, String topicB, PushCallback callback) {
        Message message = null;
        Payload payload = null;
        Bundle bundle = null;
        String pathTopic = null;
        message = Message.obtain();
        payload = new Payload();
        pathTopic = MqttHelper.mqttClientGetAlias();
        pathTopic = MqttConfig.fillPlaceholders(pathTopic, null, null, topicA, topicB);
        payload.setLabel("skyMqttClientDeleteAlias");
        payload.setValue(pathTopic);
        payload.setExtra(topicA);
        payload.setRequest(callback);
        message.what = 7;
        bundle = new Bundle();
        bundle.putSerializable("MessageUtils", payload);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Each failing check overwrites result, so the last failure wins. For example, a missing
     * device key together with a missing trust store file returns 3006, not 3001. Zero means all
     * six checks passed.
     */
    private int checkConfig(String errormsg) {
        int result = 0;
        String errormessage = errormsg;

        if (MqttConfig.getDeviceKey() == null || MqttConfig.getDeviceKey().isEmpty()) {
            result = 3001;
            errormessage += "Device key is error;  \n";
        }

        if (MqttConfig.getAppName() == null || MqttConfig.getAppName().isEmpty()) {
            result = 3002;
            errormessage += "Product key is error;  \n";
        }

        if (MqttConfig.getAppKey() == null || MqttConfig.getAppKey().isEmpty()) {
            result = 3003;
            errormessage += "Secret key is error  \n";
        }

        // The three certificate paths must point at files that exist and are not empty, as
        // FileUtil.isNonEmptyFile checks.
        if (!FileUtil.isNonEmptyFile(MqttConfig.getClientCertPath())) {
            result = 3004;
            errormessage += "Client certificate is error  \n";
        }

        if (!FileUtil.isNonEmptyFile(MqttConfig.getClientKeyPath())) {
            result = 3005;
            errormessage += "Client Key certificate is error  \n";
        }

        if (!FileUtil.isNonEmptyFile(MqttConfig.getTrustStorePath())) {
            result = 3006;
            errormessage += "Client Root certificate is error  \n";
        }

        return result;
    }

    /**
     * Both messages go on the same looper. The disconnect is queued first with no delay, and the
     * connect is queued with a 2000 ms delay, so the disconnect runs first.
     */
    public void reconnect(PushCallback callback) {
        disconnectAsync(callback);
        // The null callback means a failed config check during a reconnect is reported to nobody.
        connectDelayed(null, 2 * 1000);
    }

}
