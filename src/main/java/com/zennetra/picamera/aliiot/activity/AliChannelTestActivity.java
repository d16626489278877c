/*
 * Runs a test screen for the mobile channel, working with one device that is handed over through
 * the object cache. onCreate registers two listeners: one accepts and logs every downstream
 * command, and one logs connection-state changes. It then restores the device by reading a cache
 * key from the intent in onPrepare. The three fixed topics are subscribed in onStart and
 * unsubscribed in onStop, so subscriptions exist only between those calls, while the listeners
 * stay registered until onDestroy. A button handler looks up a settings client for the device and
 * sends one alarm-switch request, logging the reply.
 */
package com.zennetra.picamera.aliiot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileSubscrbieListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.utils.TimedObjectCache;

public class AliChannelTestActivity extends BaseActivity {
    private static final String TAG = AliChannelTestActivity.class.getSimpleName();
    /**
     * This one key names both the intent extra and the saved-state bundle entry, and in both its
     * value is a cache key string rather than the device itself.
     */
    private static final String KEY_EXTRA_DEVICE_INFO = "extra_device_info";
    private static final String topicStatus = "/thing/status";
    private static final String topicProperties = "/thing/properties";
    private static final String topicEvents = "/thing/events";
    private DeviceEntity device = null;
    private IMobileDownstreamListener downstreamListener = null;
    private IMobileConnectListener connectListener = null;

    /**
     * Returns the topic unchanged; subscribe and unsubscribe both pass through it, so they always
     * use identical topic strings.
     */
    private String normalizeTopic(String topic) {
        return topic;
    }

    /**
     * Both listeners are kept in fields because onDestroy must hand the same instances back to
     * unregister them.
     */
    private void registerChannelListeners() {
        downstreamListener = new IMobileDownstreamListener() {
            @Override
            public boolean shouldHandle(String topic) {
                AppLog.debug(TAG, "initChannelListener shouldHandle method: " + topic);
                // Returning true accepts every topic offered, with no filtering down to the three
                // topics subscribed in onStart.
                return true;
            }

            @Override
            public void onCommand(String topic, String data) {
                // 订阅的数据通知
                AppLog.debug(TAG, "initChannelListener onCommand Topic method: " + topic + ", data --> " + data);
            }
        };
        MobileChannel.getInstance().registerDownstreamListener(true, downstreamListener);

        connectListener = new IMobileConnectListener() {
            @Override
            public void onConnectStateChange(MobileConnectState state) {
                // 连接状态回调
                AppLog.debug(TAG, "initChannelListener onConnectStateChange，state: " + state);
            }
        };
        MobileChannel.getInstance().registerConnectListener(true, connectListener);
    }

    /**
     * The result is only logged; a failed subscription is not retried and changes no state. The
     * callbacks touch no views.
     */
    private void subscribeTopic(String topic) {
        MobileChannel.getInstance().subscrbie(topic, new IMobileSubscrbieListener() {
            @Override
            public boolean needUISafety() {
                return false;
            }

            @Override
            public void onSuccess(String topic) {
                AppLog.debug(TAG, "onSuccess, topic = " + topic);
            }

            @Override
            public void onFailed(String topic, AError aError) {
                AppLog.debug(TAG, "onFailed, topic = " + topic);
            }
        });
    }

    /**
     * Only the key returned by the cache goes into the intent, not the device; the new instance
     * fetches the device back by that key in onPrepare.
     */
    public static void start(Context context, DeviceEntity device) {
        String key = TimedObjectCache.getInstance().put(device);
        Intent intent = new Intent(context, AliChannelTestActivity.class);
        intent.putExtra(KEY_EXTRA_DEVICE_INFO, key);
        context.startActivity(intent);
    }

    private void unsubscribeTopic(String topic) {
        MobileChannel.getInstance().unSubscrbie(topic, new IMobileSubscrbieListener() {
            @Override
            public boolean needUISafety() {
                return false;
            }

            @Override
            public void onSuccess(String topic) {
                AppLog.debug(TAG, "onSuccess, topic = " + topic);
            }

            @Override
            public void onFailed(String topic, AError aError) {
                AppLog.debug(TAG, "onFailed, topic = " + topic);
            }
        });
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        Intent intent = getIntent();
        String key = intent.getStringExtra(KEY_EXTRA_DEVICE_INFO);
        // The device stays null if the extra is missing or the cache returns nothing for the key,
        // and alarmSwitchOnClick relies on it being set.
        this.device = (DeviceEntity)TimedObjectCache.getInstance().pop(key);
    }

    @Override
    protected void initViews2() {
    }

    public void alarmSwitchOnClick(View view) {
        // The device's product key and IoT id select the client, and the result is cast to the
        // settings client type.
        CameraSettingsClient deviceClient = (CameraSettingsClient)DeviceFactory.getDeviceByKey(this.device.getProductKeyValue(), this.device.getIotIdValue());
        // The value is always false, whatever the current setting is, and the response is only
        // written to the log.
        deviceClient.setAlarmSwitch(false, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                AppLog.debug(TAG, "response --> " + response.toString());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_mobile_channel_test);

        // Listener registration does not depend on the device, so it happens before the device is
        // restored.
        registerChannelListeners();
        // On re-creation, the key saved in onSaveInstanceState overwrites the intent extra, so
        // onPrepare reads that newer key instead of the one start wrote.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_EXTRA_DEVICE_INFO)) {
            getIntent().putExtra(KEY_EXTRA_DEVICE_INFO, savedInstanceState.getString(KEY_EXTRA_DEVICE_INFO));
        }
        onPrepare();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.device != null) {
            // The device is put into the cache again, and the fresh key it returns is what gets
            // saved. Nothing is saved when no device was restored.
            outState.putString(KEY_EXTRA_DEVICE_INFO, TimedObjectCache.getInstance().put(this.device));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start subscribes all three topics again, matching the unsubscribes done on each
        // stop.
        subscribeTopic(normalizeTopic(topicStatus));
        subscribeTopic(normalizeTopic(topicProperties));
        subscribeTopic(normalizeTopic(topicEvents));
    }

    @Override
    public void onStop() {
        super.onStop();

        unsubscribeTopic(normalizeTopic(topicStatus));
        unsubscribeTopic(normalizeTopic(topicProperties));
        unsubscribeTopic(normalizeTopic(topicEvents));
    }

    @Override
    protected void onDestroy() {
        // These are the same instances that registerChannelListeners stored; the listeners are
        // removed before the superclass teardown.
        MobileChannel.getInstance().unRegisterDownstreamListener(downstreamListener);
        MobileChannel.getInstance().unRegisterConnectListener(connectListener);
        super.onDestroy();
    }
}
