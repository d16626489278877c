/*
 * Runs the push connection as a bound Android service and routes each incoming message. onCreate
 * builds the queue and client settings, then connectMqtt fetches a password on a worker thread and
 * connects the PushAgent, whose listener callbacks mark registration and bind the user alias. Each
 * payload is parsed as a PushMessage and expired ones are dropped. Image messages wait for their
 * picture to preload. A message whose body carries a room id goes through the WeakHandler to a
 * room check that may open the incoming-call screen. Any other message reaches the bound client's
 * callback, or waits in a bounded queue until setCallback drains it.
 */
package com.zennetra.picamera.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.UserInfo;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.SkyHttpConstants;
import com.zennetra.picamera.skyhttp.model.CallMessage;
import com.zennetra.picamera.skyhttp.model.ReceiverInfo;
import com.zennetra.picamera.tvtelephonecall.CallDataResponse;
import com.zennetra.picamera.tvtelephonecall.RoomStatus;
import com.zennetra.picamera.tvtelephonecall.VideoInActivity;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.view.ToastHelper2;

import app.cloud.mqtt.MqttConfig;
import app.cloud.mqtt.PushAgent;
import app.cloud.mqtt.PushCallback;
import app.cloud.mqtt.MessageListener;

import com.zennetra.picamera.push.message.PushMessage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import retrofit2.Response;

public class MqttService extends Service implements MessageListener, WeakHandler.MessageListener {
    private final static String TAG = "MqttService";
    /**
     * The what code that carries a parsed CallMessage from processPushMessage to handleMessage.
     */
    private final static int MSG_INCOMING_CALL = 1;

    /**
     * Capacity of pendingMessages: once 100 messages wait, offer() returns false and each further
     * message is dropped until a callback drains the queue.
     */
    public final static int MAX_QUEUE_SIZE = 100;
    /**
     * Set per user in connectMqtt and passed to MqttConfig.init; being static, it is shared by
     * every instance of this class.
     */
    private static String secretKey;
    private PushAgent mqttClient;
    /**
     * Delivers MSG_INCOMING_CALL back to handleMessage, because this service is its listener, and
     * runs the runnables posted while draining the queue.
     */
    private final WeakHandler handler = new WeakHandler(this);
    public MessageCallback2 callback;
    /**
     * Set by onRegistered, which onConnected calls; cleared by error code 4000 or by a connect
     * attempt that finds no user or no password.
     */
    private boolean registered = false;
    /**
     * Guards creation of mqttClient together with destroyed, so a connect thread that finishes
     * after onDestroy returns without creating a client.
     */
    private final Object clientLock = new Object();
    private boolean destroyed = false;
    /**
     * Created in onCreate, so dispatchPushMessage and setCallback must not run before it.
     */
    private ArrayBlockingQueue<String> pendingMessages;
    private Gson gson;

    // Binder given to clients
    private LocalBinder binder = new LocalBinder();

    /**
     * Called from setCallback while that method holds the service monitor. Polls until null,
     * posting one runnable per message.
     */
    private void drainPendingMessages() {
        if (pendingMessages.isEmpty()) {
            AppLog.error(TAG, "queue is empty");
            return;
        }

        while (true) {
            String message = pendingMessages.poll();
            if (message == null)
                break;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Each runnable reads callback when it runs, not when it was posted. If the
                    // callback has been cleared in between, the message is logged and not
                    // re-queued.
                    MessageCallback2 cb = callback;
                    if (cb != null) {
                        cb.onPushMessage(message);
                    } else {
                        AppLog.info(TAG, "deQueue， callback is null");
                    }
                }
            });
        }
    }

    /**
     * 有回调则直接分发消息，否则入队列等待
     */
    private synchronized void dispatchPushMessage(String message) {
        // Synchronized with setCallback, so a message cannot slip into the queue between a
        // callback being set and the drain. A present callback runs on the caller's thread, unlike
        // drained messages, which go through the handler.
        if (TextUtils.isEmpty(message)) {
            AppLog.error(TAG, "dispatchPushMessage, message is empty");
            return;
        }

        if (callback != null) {
            callback.onPushMessage(message);
        } else {
            // offer() does not block; when the queue is full it returns false and the message is
            // dropped.
            pendingMessages.offer(message);
        }
    }

    /**
     * 绑定别名
     */
    private void bindAlias(String aliasName, String aliasType) {
        // Does nothing until connectMqtt has created mqttClient; the alias result is only logged.
        if (mqttClient == null)
            return;

        mqttClient.addAlias(aliasName, aliasType, new PushCallback() {
            @Override
            public void onResult(boolean success, String msg) {
                AppLog.error(TAG, "add alias:" + success + ", aliasName:" + aliasName + ", aliasType:" + aliasType);
            }
        });
    }


    /**
     * 生成clientId
     */
    private String buildClientId(String userId) {
        // The prefix is a random number from 0 to 99999999, made once and stored in preferences,
        // so the device keeps one clientId per user. For example, prefix 4211 and user 77 give
        // "4211//77//pai_app_push".
        String regionId = AppPreferences.getPrefixClientId(this);
        if (TextUtils.isEmpty(regionId)) {
            regionId = "" + (int) (Math.random() * 100000000);
            AppPreferences.setPrefixClientId(this, regionId);
        }

        String clientId = regionId + "//" + userId + "//" + PushConstants.PUSH_APP_NAME;
        AppLog.error(TAG, "clientId:" + clientId);
        return clientId;
    }

    /**
     * 处理推送消息
     */
    private void processPushMessage(PushMessage message, String messageString) {
        // 图片消息先预加载图片
        if (preloadImageIfNeeded(message, messageString)) {
            AppLog.error(TAG, "preload image message");
            return;
        }


        AppLog.error(TAG, "send message");
        // Only non-image messages get here. A body that fails to parse, or that has no room id,
        // falls through to the normal dispatch below.
        CallMessage tvCallInfo = null;
        try {
            tvCallInfo = new Gson().fromJson(message.getMessageBody(),
                    CallMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A room id marks a call. The CallMessage goes through the handler to handleMessage, and
        // the raw string is never given to the callback.
        if (null != tvCallInfo && !TextUtils.isEmpty(tvCallInfo.getRoomId())){
            AppLog.debug(TAG, "tvCallInfo.getRoomId()="+tvCallInfo.getRoomId());
            // 呼叫消息
            Message msg=new Message();
            msg.what = MSG_INCOMING_CALL;
            msg.obj = tvCallInfo;
            handler.sendMessage(msg);
            return;
        }

        dispatchPushMessage(messageString);
    }

    @SuppressLint("CheckResult")
    private void handleCallInvite(CallMessage tvCallInfo) {
        // Validates the room on an io thread, with up to three attempts in all because retry(2)
        // resubscribes twice on error. On the main thread it then refuses busy calls or opens
        // VideoInActivity. A missing or unsuccessful response ends silently, and errors only print
        // a stack trace.
        if (tvCallInfo == null) {
            return;
        }
        getRoomInfo(tvCallInfo.getRoomId())
                .subscribeOn(Schedulers.io())
                .retry(2) //重试2
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<CallDataResponse>>() {
                    @Override
                    public void accept(Response<CallDataResponse> callDataResponseResponse) throws Exception {
                        if (callDataResponseResponse == null
                                || callDataResponseResponse.body() == null
                                || !callDataResponseResponse.body().isSuccess()
                        ) {
                            return;
                        }
                        RoomStatus roomStatus = callDataResponseResponse.body()
                                .getData();
                        if (roomStatus == null || !roomStatus.isAvailable()) {
                            //房间不存在
                            Log.i(TAG, "room is unavailable, ignore the call!!!");
                            return;
                        }

                        Log.i(TAG," senderId:" + tvCallInfo.getSender() +
                                " receiverId:" + tvCallInfo.getReceiverId());

                        // Busy means a call screen is on top. The server is told of the refusal
                        // and a toast appears instead of a second call screen.
                        if (isBusyNow()) {
                            Log.i(TAG, "room is isBusyNow, ignore the call!!!");
                            // notify server this request is rejected
                            rejectCall(tvCallInfo.getRoomId());
                            ToastHelper2.showToastWithDuration(getString(R.string.str_new_call), Toast.LENGTH_LONG);
                            return;
                        }

                        // Puts the caller first in the receiver list before the call screen opens.
                        CallMessage receiverCallInfo = addReceiverDevice(
                                tvCallInfo);

                        VideoInActivity.start(MqttService.this, receiverCallInfo);
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 预加载图片，并在图片下载成功后dispatch pushMessage
     *
     * @return 是否预加载图片
     */
    private boolean preloadImageIfNeeded(PushMessage message, final String messageString) {
        // Returns true for TYPE_IMAGE as soon as the preload starts. The message then reaches
        // dispatchPushMessage only from onResourceReady, so an image that fails to load is never
        // dispatched.
        AppLog.error(TAG, "messageString:" + messageString);
        if (message == null) {
            AppLog.info(TAG, "message is empty");
            return false;
        }

        if (message.getMessageType() == PushConstants.TYPE_IMAGE) {
            ImagePreloadManager.getInstance().preload(message.getFileName(), new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    AppLog.info(TAG, "onLoadFailed:" + message.getFileName());
                    // Returning false leaves Glide's own failure handling in place.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    AppLog.error(TAG, "onResourceReady:" + message.getFileName());
                    dispatchPushMessage(messageString);
                    return false;
                }
            });
            return true;
        }

        return false;
    }


    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    /**
     * 根据roomId获取room信息
     */
    public Single<Response<CallDataResponse>> getRoomInfo(final String roomId) {
        // execute() runs the request synchronously on the subscribing thread, which is why callers
        // subscribe on Schedulers.io. HTTP error statuses still arrive as a successful Response.
        // An exception thrown in subscribe, such as an IOException, becomes the Single's error.
        return Single.create(new SingleOnSubscribe<Response<CallDataResponse>>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<Response<CallDataResponse>> e) throws Exception {
                if (TextUtils.isEmpty(roomId)) {
                    e.onError(new Exception("room id is empty"));
                } else {
                    Response<CallDataResponse> response = RetrofitClients.getVideoCallApi()
                            .validateRoom(roomId).execute();
                    e.onSuccess(response);
                }
            }
        });

    }

    @Override
    public void onError(int errCode, String s, String s1) {
        Log.e(TAG, "onError err_code : " + errCode + ", s: " + s + " ,s1: " + s1);
        // Only code 4000 clears registered; other codes are just logged.
        if (errCode == 4000) {
            registered = false;
        }
    }

    // PushAgent hands each message here with its type and topic; only the payload is read.
    @Override
    public void onMessage(int msgType, String topic, String payload) {
        onMessage(payload);
    }

    @Override
    public void onPayload(String payload) {
        Log.i(TAG, "onPayload: " + payload);
    }

    @Override
    public void onConnected(String appName) {
        // Treats a connection as registration; appName is used only in the log line.
        onRegistered(appName);
    }

    /**
     * Malformed JSON leaves message null, and the payload is dropped after printing the stack
     * trace.
     */
    public void onMessage(String msg) {
        AppLog.error(TAG, "onMessage:" + msg);
        if (TextUtils.isEmpty(msg)) {
            AppLog.info(TAG, "onMessage, message is empty");
            return;
        }

        PushMessage message = null;
        try {
            message = gson.fromJson(msg, PushMessage.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        // 消息体转化成功
        if (message != null) {
            // 如果消息已经过期，则丢弃消息
            if (message.getExpireTime() > 0 && message.getExpireTime() <= System.currentTimeMillis()) {
                AppLog.info(TAG, "message is Expires:" + message.getExpireTime());
                return;
            }
            // Reached only when expireTime is zero or negative, meaning no limit, or is still
            // later than the current epoch milliseconds.
            processPushMessage(message, msg);
        }


    }

    @Override
    public void onTopicList(String deviceToken) {
        Log.i(TAG, "onTopiclist, deviceToken:" + deviceToken);
        // With no logged-in user, or an empty id, no alias is bound.
        String userId = App.getInstance().getUserInfo() == null ? "" : App.getInstance().getUserInfo().getId();
        if (!TextUtils.isEmpty(userId)) {
            bindAlias(userId, "userId");
        } else {
            AppLog.error(TAG, "doSubTopicAlias, userId is empty");
        }

    }


    public void onRegistered(String deviceToken) {
        Log.i(TAG, "register success, deviceToken:" + deviceToken);
        registered = true;

    }



    /**
     * Receives raw payload strings; this service ignores the boolean result.
     */
    public interface MessageCallback2 {
        public boolean onPushMessage(String message);
    }


    /**
     * Binder returning this service to local clients.
     */
    public class LocalBinder extends Binder {
        /**
         * Lets a client bound in the same process reach the service directly, for example to call
         * setCallback.
         */
        public MqttService getService() {
            return MqttService.this;
        }
    }


    @Override
    public void handleMessage(Message msg) {
        // Other what codes are ignored.
        if (msg.what == MSG_INCOMING_CALL) {
            handleCallInvite((CallMessage) msg.obj);
        }
    }


    //拒绝接听
    public void rejectCall(final String roomId) {
        // Sends the busy refusal on an io thread and ignores the response. With no logged-in user,
        // nothing is emitted or sent.
        Observable.create(new ObservableOnSubscribe<Response<BaseResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<BaseResponse>> emitter) throws Exception {
                UserInfo userInfo = App.getInstance().getUserInfo();
                if (userInfo != null) {
                    emitter.onNext(RetrofitClients.getVideoCallApi().busyRefuse(
                            roomId, userInfo.getId()
                    ).execute());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<BaseResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<BaseResponse> response) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    // connect mqtt
    public void connectMqtt() {
        AppLog.error(TAG, "connectMqtt");

        // Each call starts a new thread, so the password fetch and client setup stay off the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = App.getInstance().getUserInfo() == null ? "" : App.getInstance().getUserInfo().getId();
                // With no user or no password, registered is cleared and no connection is
                // attempted.
                if (TextUtils.isEmpty(userId)) {
                    AppLog.info(TAG, "userId is null, stopSelf");
                    registered = false;
                    return;
                }

                // 服务端提供的鉴权口令
                secretKey = MqttConfig.fetchPassword(userId);
                if (TextUtils.isEmpty(secretKey)) {
                    AppLog.info(TAG, "SecretKey is null, stopSelf");
                    registered = false;
                    return;
                }

                AppLog.error(TAG, "SecretKey fetched");

                // 客户端的Instance ID
                String instancedId = "YOUR_INSTANCE_ID";
                String clientId = buildClientId(userId);

                // 初始化MQTT客户端配置参数
                MqttConfig.init(MqttService.this,
                        clientId,
                        instancedId,
                        userId,
                        PushConstants.PUSH_APP_NAME,
                        secretKey,
                        null);

                // Checking destroyed under clientLock means a service destroyed while the password
                // was being fetched never creates or connects a client.
                synchronized (clientLock) {
                    if (destroyed) {
                        return;
                    }
                    mqttClient = PushAgent.initWithContext(MqttService.this);

                    // 建立Mqtt连接
                    mqttClient.connect(MqttService.this);
                }
            }
        }).start();


    }

    // disconnect mqtt
    public void disconnectMqtt() {
        // Nothing to disconnect if connect never got as far as creating the client.
        if (mqttClient == null)
            return;

        mqttClient.disconnectAsync(new PushCallback() {
            @Override
            public void onResult(boolean success, String msg) {
                AppLog.debug(TAG, "Disconnect mqtt:" + success + ", message:" + msg);
            }
        });
    }


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        AppLog.error(TAG, "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String url = SkyHttpConstants.normalizeHost(SkyHttpConstants.BASE_URL);
        AppLog.error(TAG, "onCreate, connectMqtt:" + url);
        // The queue and Gson are built before connectMqtt, so messages arriving after connection
        // can be parsed and queued.
        pendingMessages = new ArrayBlockingQueue<>(MAX_QUEUE_SIZE);
        gson = new Gson();
        MqttConfig.configureClient(0, 1, url, 10000);
        connectMqtt();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.error(TAG, "onDestroy");

        // 断开mqtt连接
        synchronized (clientLock) {
            // Set under clientLock, so a connect thread has either created mqttClient already,
            // which is disconnected here, or will see destroyed and stop.
            destroyed = true;
            disconnectMqtt();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.error(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    public MessageCallback2 getCallback() {
        return callback;
    }

    /**
     * Builds a ReceiverInfo from the sender fields and inserts it at index 0 of the message's own
     * receiver list. It modifies and returns the same object, so that list must be non-null and
     * accept additions.
     */
    public CallMessage addReceiverDevice(CallMessage tvCallInfo) {
        List<ReceiverInfo> receivers = tvCallInfo
                .getReceivers();
        //加入发起者为接收者中
        ReceiverInfo  receiverModel = new ReceiverInfo();
        receiverModel.setReceiverId(tvCallInfo.getSender());
        receiverModel.setReceiverType(tvCallInfo.getSenderType());
        receiverModel.setAlias(tvCallInfo.getSenderName());
        receiverModel.setReceiverAvatar(tvCallInfo
                .getSenderAvatar());
        receiverModel.setReceiverDeviceInfo(tvCallInfo.getReceiverDeviceInfo());
        Log.i(TAG, "tvCallInfo.getReceiverDeviceInfo()=" +  tvCallInfo.getReceiverDeviceInfo());
        receivers.add(0, receiverModel);
        return tvCallInfo;
    }

    /**
     * getRunningTasks(1) reads only the top task, whose class name is compared case-insensitively
     * with the two call screens. A SecurityException or an empty result counts as not busy.
     */
    public boolean isBusyNow() {
        try {
            // 获取最近运行的任务信息.
            List<ActivityManager.RunningTaskInfo> task = ((ActivityManager) getSystemService(Context
                    .ACTIVITY_SERVICE)).getRunningTasks(1);
            if (task != null && !task.isEmpty()) {
                // 栈顶部的Activity的类名
                String className = task.get(0).topActivity.getClassName();
                Log.d(TAG, " getTopActivity =" + className);
                return "com.zennetra.picamera.tvtelephonecall.VideoInActivity".equalsIgnoreCase(className) // 在房间界面
                        || "com.zennetra.picamera.tvtelephonecall.VideoCallingActivity".equalsIgnoreCase(className); //在呼叫界面
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }


    public boolean isRegistered() {
        return registered;
    }

    /**
     * Setting a callback flushes, through the handler, every message queued while none was set.
     * Setting null only makes later messages queue.
     */
    public synchronized void setCallback(MessageCallback2 callback) {
        this.callback = callback;
        drainPendingMessages();
    }

}
