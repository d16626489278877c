/*
 * Bridges native MQTT callbacks to a MessageListener on a dedicated background thread. onCallback
 * packs the topic, payload and type into a Payload inside a Bundle and posts it; the handler
 * callback unpacks it on the worker thread and picks the listener method from the message code.
 * The listener must be set before events arrive, because messages that find no listener are logged
 * and dropped.
 */
package app.cloud.mqtt;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import app.iot.common.Payload;

import com.zennetra.cloud.jnilib.MessageCallback;

public class MqttMessageDispatcher extends MessageCallback {
    private static final String TAG = PushAgent.class.getSimpleName();
    private static int counter = 0;

    private Handler handler;
    private HandlerThread workerThread;
    private MessageListener listener;
    
    /**
     * Each dispatcher starts its own worker thread, so listener calls run there rather than on the
     * thread that invoked onCallback.
     */
    public MqttMessageDispatcher() {
	    // 创建一个新的HandlerThread
	    workerThread = new HandlerThread("mMqttMessageThread");
	    workerThread.start();
	
	    // 使用HandlerThread的Looper和回调函数初始化Handler
	    handler = new Handler(workerThread.getLooper(), callback);
    }

    public void setListener(MessageListener listener) {
	    this.listener = listener;
    }

    private Handler.Callback callback = new Handler.Callback() {
	    @Override
	    public boolean handleMessage(Message msg) {
	        Log.d(TAG, "processMqttMessageCallback");
	        if (listener == null) {
		        Log.e(TAG, "processMqttMessageCallback MessageListener is null");
		        return false;
	        }

	        // Codes 1, 10, 50 and 1000 are handled; any other code below 1000 reaches no case and
	        // is ignored.
	        switch (msg.what) {
	            case 10:
		            Log.d("##########", "skyRegisterCallback.onTopiclist");
		            listener.onTopicList(MqttConfig.getAppName() + "_" + MqttConfig.getAppName());
		            break;
	            case 1:
		            listener.onConnected(MqttConfig.getAppName() + "_" + MqttConfig.getAppName());
		            break;
	            case 50:
		            // For code 50 only the payload string, carried in the extra slot, is
		            // forwarded.
		            Payload payload50 = (Payload) msg.getData().getSerializable("MessageUtils");
		            String requestId = (String) payload50.getExtra();
		            listener.onPayload(requestId);
		            break;
	            case 1000:
		            Payload payload = (Payload) msg.getData().getSerializable("MessageUtils");
		            String msgTopic = (String) payload.getValue();
		            String msgStr = (String) payload.getExtra();
		            int msgType = (int) payload.getDetail();
		            listener.onMessage(msgType, msgTopic, msgStr);
		            break;
        	}
	        return false;
    }
    };

    @Override
    public void onCallback(String topicName, String payload, int msgType) {
	    Log.d("##########", "topicName:" + topicName);
	    Log.d("#########", "payload:" + payload);
	    Log.d("##########", "topicName:" + msgType);
	    Message msg = Message.obtain();
	    Payload payloadContainer = new Payload();
	    payloadContainer.setLabel("skyMqttMessageProcess");
	    payloadContainer.setValue(topicName);
	    payloadContainer.setExtra(payload);
	    payloadContainer.setDetail(msgType);
	    // Every type from 1000 up shares code 1000 while the exact type stays in the detail field,
	    // so type 1003 arrives as onMessage(1003, ...).
	    if (msgType >= 1000) {
	        msg.what = 1000;
	    } else {
	        msg.what = msgType;
	    }
	    Bundle data = new Bundle();
	    data.putSerializable("MessageUtils", payloadContainer);
	    msg.setData(data);
	    handler.sendMessage(msg);
    }
}
