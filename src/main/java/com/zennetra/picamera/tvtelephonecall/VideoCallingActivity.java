package com.zennetra.picamera.tvtelephonecall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.UserInfo;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.model.CallMessage;
import com.zennetra.picamera.skyhttp.model.CallMessageResponse;
import com.zennetra.picamera.skyhttp.model.CallTimeResponse;
import com.zennetra.picamera.skyhttp.model.ReceiverInfo;
import com.zennetra.picamera.skyhttp.model.RotationInfo;
import com.zennetra.picamera.tvtelephonecall.view.RemotesGridView;
import com.zennetra.picamera.utils.TimeFormatter;
import com.zennetra.picamera.view.ToastHelper2;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Listens for its own button clicks and is the WeakHandler's message listener, so timer ticks end
 * up in handleMessage; onTrtcReady is overridden to enter the room as well.
 */
public class VideoCallingActivity extends TRTCBaseActivity implements View.OnClickListener, WeakHandler.MessageListener {

    private static final String TAG = "VideoCallingActivity";

    private static final int REQUEST_CODE = 1234;

    /**
     * Key for the serialized CallMessage that startFromCallInfo puts in and initCallFromIntent
     * reads back.
     */
    private static final String EXTRA_CALL_INFO = "tvCallInfo";

    /**
     * Read only when the call-info extra is present; the device path always marks this side as the
     * sender.
     */
    public static final String EXTRA_IS_SENDER = "isSender";

    /**
     * When this extra is present and there is no call info, initCallFromIntent creates a new room
     * on the server.
     */
    public static final String EXTRA_DEVICE_ID = "deviceId";

    /**
     * Length of the one-to-one wait: when the wait timer reaches this many one-second ticks, it
     * stops polling and hangs up.
     */
    private static final int MAX_WAIT_SECONDS = 30;

    /**
     * Posted by the call clock at 30 seconds and then every 60 seconds after that; handled as a
     * server deduction request.
     */
    private static final int MSG_DEDUCT_TIME = 1;

    /**
     * Posted on every clock tick with the seconds in arg1, so the clock text can be updated.
     */
    private static final int MSG_ELAPSED_TIME = 2;

    private static String VIDEO_ENCODE_PARAMS = "{\"api\":\"setVideoEncodeParamEx\",\"params\":{\"codecType\":1,\"softwareCodecParams\":{\"profile\":1,\"enableRealTime\":0},\"videoWidth\":720,\"videoHeight\":720,\"videoFps\":15,\"videoBitrate\":2000,\"minVideoBitrate\":500,\"streamType\":0,\"rcMethod\":2}}";

    private ImageView backIcon;
    private TextView roomTimeText;

    private TextView micText;
    private ImageButton hangupButton;
    private ImageButton micButton;
    private ImageButton switchCameraButton;
    private TextView hangupTipsText;

    private TXCloudVideoView mainVideoView;
    /**
     * Target of the first local preview in startTrtcRoom: mainVideoView for one-to-one calls, the
     * grid's self cell otherwise; setupVideoViews sets it.
     */
    private TXCloudVideoView currentVideoView;
    /**
     * Small self view that appears only when a one-to-one call connects, because the main view
     * then shows the remote user.
     */
    private TXCloudVideoView localVideoView;
    private RemotesGridView remotesGrid;

    /**
     * Carries MSG_ELAPSED_TIME and MSG_DEDUCT_TIME from the Timer thread to handleMessage, with
     * this activity as the listener.
     */
    private WeakHandler messageHandler = new WeakHandler(this);
    /**
     * At most one Timer is kept here; startCall cancels the wait timer through cancelTimer before
     * it creates the call clock.
     */
    private Timer timer;
    /**
     * Shared by the wait timer and the call clock: whichever starts resets it to 0, and it then
     * goes up once per tick on the timer thread.
     */
    private int elapsedSeconds;
    /**
     * onCreate sets this to true; switchCamera flips it before handing the new value to the device
     * manager.
     */
    private boolean frontCamera = false;
    /**
     * Counts failed deductions since the room was entered: the first failure warns and the third
     * ends the call.
     */
    private int outTimeCount;
    /**
     * Taken from the call data; its size decides isSingleCall and the grid rendering, and group
     * departures remove entries from it.
     */
    private List<ReceiverInfo> receivers = new ArrayList<>();
    private boolean speakerOn = true;
    /**
     * Set only by startCall, so only the first remote arrival changes the layout and later
     * arrivals leave it as it is.
     */
    private boolean callConnected = false;
    private boolean muted = false;

    private CallMessage callInfo;

    private TRTCCloud trtcCloud;
    private TXDeviceManager deviceManager;

    // 设备的基本信息
    private String userId;

    // 视频通话房间的基本信息
    private String roomId;
    /**
     * Users whose video is being drawn, in the order they arrived; setupVideoViews creates it
     * empty and onUserVideoAvailable adds and removes ids without duplicates.
     */
    private List<String> remoteUserIds;
    private int userCount = 0;
    /**
     * Sent as 1 or 0 with each deduction request.
     */
    private boolean isSender = false;

    //auth token
    private String userSig;


    /**
     * Chooses the layout before the room is entered; on the device path callInfo is still null
     * here, so the call counts as one-to-one.
     */
    private void setupVideoViews() {
        remoteUserIds = new ArrayList<>();

        if (isSingleCall()) {
            remotesGrid.setVisibility(View.GONE);
            mainVideoView.setVisibility(View.VISIBLE);
            localVideoView.setVisibility(View.GONE);
            currentVideoView = mainVideoView;
        } else {
            mainVideoView.setVisibility(View.GONE);
            localVideoView.setVisibility(View.GONE);
            // The grid is built from this user's id and the receiver list, and its self cell
            // becomes the preview target.
            remotesGrid.setUsers(userId, receivers);
            remotesGrid.setVisibility(View.VISIBLE);
            currentVideoView = remotesGrid.getSelfView().getVideoView();
        }
    }

    /**
     * Binds the views and click handlers, then lays out the video areas for the kind of call.
     */
    private void initViews() {
        roomTimeText = findViewById(R.id.tv_room_time);
        backIcon = findViewById(R.id.iv_back);
        muted = false;
        micButton = findViewById(R.id.onmic_item);
        micText = findViewById(R.id.onmic_text);
        switchCameraButton = findViewById(R.id.switch_camera);
        hangupButton = findViewById(R.id.view_hang);
        hangupTipsText = findViewById(R.id.hangup_tips);

        backIcon.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);

        mainVideoView = findViewById(R.id.txcvv_main);
        localVideoView = findViewById(R.id.show_local_view);
        remotesGrid = findViewById(R.id.remote_1tomore_list);
        setupVideoViews();

        // The camera and mic controls stay hidden while waiting; startCall shows them.
        findViewById(R.id.switch_camera_layout).setVisibility(View.GONE);
        findViewById(R.id.onmic_layout).setVisibility(View.GONE);
    }

    /**
     * With no call data yet the call counts as one-to-one. If this user is the sender, one
     * receiver means one-to-one (e.g. sender A with [B] gives true, with [B, C] false); otherwise
     * exactly two entries mean one-to-one ([B, C] gives true, [B, C, D] false).
     */
    private boolean isSingleCall() {
        return callInfo == null || (callInfo.getSender().equalsIgnoreCase(App.getInstance().getUserInfo().getId())
                ? receivers.size() == 1 : receivers.size() == 2);
    }

    /**
     * Flips muted and keeps the SDK's local audio mute, the mic icon and its label in step.
     */
    private void toggleMute() {
        muted = !muted;
        if (muted) {
            trtcCloud.muteLocalAudio(true);
            micButton.setImageResource(R.drawable.offmic);
            micText.setText(getString(R.string.videocall_close_mute_audio));
        } else {
            trtcCloud.muteLocalAudio(false);
            micButton.setImageResource(R.drawable.onmic);
            micText.setText(getString(R.string.videocall_mute_audio));
        }
    }

    /**
     * Copies identity and room from callInfo; its receiver id becomes this side's TRTC user id,
     * and the device path sets it to the sender's own id.
     */
    private void loadCallParams() {
        userId = callInfo.getReceiverId();

        roomId = callInfo.getRoomId();

        userSig = callInfo.getUserSig();

        receivers = callInfo.getReceivers();
        if (receivers == null) {
            ToastHelper2.showToast(getResources().getString(R.string.receivers_error));
            // finish() does not stop this method, so callers check isFinishing() afterwards before
            // they enter the room.
            finish();
        }
    }

    /**
     * Asks the server for room status on each wait tick, and the call keeps waiting while at least
     * one receiver is online. An unsuccessful response, an unavailable room or no online receiver
     * leaves the room and hangs up.
     */
    private void refreshValidReceivers() {
        Log.i(TAG, "refreshValidReceivers");
        validateRoom(roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<CallDataResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<CallDataResponse> response) {
                        Log.i(TAG, "validateRoom");
                        int validUserCount = 0;
                        boolean connected = false;
                        if (response != null && response.body() != null && response.body().isSuccess()) {
                            RoomStatus roomStatus = response.body().getData();
                            if (roomStatus != null && roomStatus.isAvailable()) {
                                if (roomStatus.getReceivers() != null && roomStatus.getReceivers().size() > 0) {
                                    for (ReceiverInfo receiver : roomStatus.getReceivers()) {
                                        if (receiver.isOnline()) {
                                            validUserCount++;
                                        } else {
                                            // An offline receiver with status 4 sets connected,
                                            // which only decides whether the busy toast is shown
                                            // below.
                                            if (receiver.getReceiverStatus() == 4) {
                                                connected = true;
                                            }
                                        }
                                    }
                                }
                                Log.i(TAG, "validUserCount=" + validUserCount);
                                if (validUserCount > 0) {
                                    return;
                                }
                                else
                                {
                                    Log.i(TAG, "all users is offline, exit the call!!!");
                                    if (connected) {
                                        ToastHelper2.showToast(getResources().getString(R.string.str_dial_busy));
                                    }
                                }
                            } else {
                                Log.i(TAG, "room is unavailable, exit the call!!!");
                            }
                        }
                        // Reached after an unsuccessful or empty response, an unavailable room or
                        // a count of zero online receivers.
                        exitTrtcRoom();
                        hangUpCall(roomId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error is only logged; the next wait tick sends a new request.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Moves from waiting to connected: shows the camera and mic controls, moves the local preview
     * in one-to-one calls and swaps the wait timer for the call clock.
     */
    private void startCall() {
        callConnected = true;
        findViewById(R.id.switch_camera_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.onmic_layout).setVisibility(View.VISIBLE);

        hangupTipsText.setText(R.string.hangup);

        if (isSingleCall()) {
            localVideoView.setVisibility(View.VISIBLE);
            remotesGrid.setVisibility(View.GONE);

            // The preview is stopped and then restarted so it moves out of mainVideoView, which
            // now shows the remote user, and into the small self view.
            trtcCloud.stopLocalPreview();
            trtcCloud.startLocalPreview(true, localVideoView);
        } else {
            mainVideoView.setVisibility(View.GONE);
            localVideoView.setVisibility(View.GONE);
            remotesGrid.setVisibility(View.VISIBLE);
        }

        // Cancelling here keeps the wait timer from hanging up at MAX_WAIT_SECONDS after the call
        // has connected.
        cancelTimer();
        elapsedSeconds = 0;
        sendElapsedTime(elapsedSeconds);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                sendElapsedTime(elapsedSeconds);
                // deduct call time after the first 30 seconds, then every 60 seconds
                if (elapsedSeconds == 30 || (elapsedSeconds - 30) % 60 == 0) {
                    // e.g. ticks 30, 90 and 150 post a deduction, while tick 60 does not, because
                    // (60 - 30) % 60 is 30.
                    messageHandler.sendEmptyMessage(MSG_DEDUCT_TIME);
                }
            }
        }, 1000, 1000);
    }

    /**
     * A new Message is built on every tick, with the seconds in arg1, so handleMessage can format
     * them into roomTimeText.
     */
    private void sendElapsedTime(int elapsedSeconds) {
        Message message = new Message();
        message.what = MSG_ELAPSED_TIME;
        message.arg1 = elapsedSeconds;
        messageHandler.sendMessage(message);
    }

    /**
     * Only started for one-to-one calls, so group calls have no wait timeout. Receivers are polled
     * at seconds 1 to 29, and at second 30 the call is hung up and the activity closes unless
     * startCall has cancelled this timer first.
     */
    private void startWaitTimer() {
        findViewById(R.id.switch_camera_layout).setVisibility(View.GONE);
        findViewById(R.id.onmic_layout).setVisibility(View.GONE);

        hangupTipsText.setText(R.string.wait_for_call_back);

        // The clock shows 0 at once; the first tick comes one second later.
        elapsedSeconds = 0;
        sendElapsedTime(elapsedSeconds);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                sendElapsedTime(elapsedSeconds);
                if (elapsedSeconds >= MAX_WAIT_SECONDS) {
                    // The counter is reset and the timer stopped before hanging up, and hangUpCall
                    // also finishes the activity.
                    elapsedSeconds = 0;
                    cancelTimer();

                    hangUpCall(roomId);
                } else {
                    // Each tick below the limit sends a new room check, so up to 29 checks go out
                    // while waiting.
                    refreshValidReceivers();
                }
            }
        }, 1000, 1000);
    }

    /**
     * Opens the screen for an existing call; CLEAR_TOP together with SINGLE_TOP brings an instance
     * already in the task to the top instead of stacking a second one.
     */
    public static void startFromCallInfo(Context c, CallMessage callInfo, boolean sender) {
        Intent starter = new Intent(c, VideoCallingActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable(EXTRA_CALL_INFO, callInfo);
        starter.putExtras(mBundle);
        starter.putExtra(EXTRA_IS_SENDER, sender);
        c.startActivity(starter);
        AppLog.debug(TAG, "22222 mUserId=" + callInfo.getReceiverId() + "mRoomId" + callInfo.getRoomId() + "SENDER_INFO=" + sender);
    }

    /**
     * Opens the screen to dial a single device; initCallFromIntent then asks the server to create
     * the room.
     */
    public static void startFromDevice(Context c, String deviceId) {
        Intent starter = new Intent(c, VideoCallingActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra(EXTRA_DEVICE_ID, deviceId);
        c.startActivity(starter);
        AppLog.debug(TAG, "22222 deviceId=" + deviceId);
    }

    /**
     * Receives the SDK room events. As an inner class it also reads the activity's fields, such as
     * trtcCloud, receivers and remoteUserIds, directly, besides the activity held in activityRef.
     */
    private class VideoCallingListener extends TRTCCloudListener {

        private WeakReference<VideoCallingActivity> activityRef;

        public VideoCallingListener(VideoCallingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.d(TAG, "sdk callback onError");
            // If the activity has been collected, the error is dropped without any message.
            VideoCallingActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            Toast.makeText(activity, "onError: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
            // entering the room failed
            if (errCode == -3301) {
                activity.exitTrtcRoom();
            }
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            super.onRemoteUserEnterRoom(userId);
            // Only the first remote arrival connects the call; startCall also cancels the wait
            // timer.
            if (!callConnected) {
                startCall();
            }
        }

        /**
         * Ends the call when the sender leaves, or when departures leave one receiver in the list.
         * e.g. with [B, C, D], C leaving leaves 2 and the call goes on; D leaving next leaves 1
         * and the room is exited. A sender's one-entry list ends the call at once.
         */
        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            super.onRemoteUserLeaveRoom(userId, reason);

            Log.d(TAG, "onRemoteUserLeaveRoom userId " + userId + " count:" + receivers.size());
            // trtcCloud is null once exitTrtcRoom has run, so callbacks that arrive after leaving
            // are ignored.
            if (trtcCloud == null) {
                return;
            }

            if (userId.equalsIgnoreCase(callInfo.getSender())) {
                Log.d(TAG, "onRemoteUserLeaveRoom,sender exit,so exit room");
            } else {
                if (receivers.size() >= 2) {
                    ReceiverInfo receiverInfo = findReceiverById(userId);
                    if (receiverInfo != null) {
                        receivers.remove(receiverInfo);
                    }
                }
                if (receivers.size() != 1) {
                    return;
                } else {
                    Log.d(TAG, "onRemoteUserLeaveRoom,all user exit,so exit room");
                }
            }
            exitTrtcRoom();
            hangUpCall(roomId);
        }

        /**
         * Keeps remoteUserIds in step with the users who publish video. In a one-to-one call a
         * newly available user is drawn straight into mainVideoView, with fill mode and their
         * device rotation. Group calls, and any stream that stops, go on to renderRemoteVideos.
         */
        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            Log.d(TAG, "onUserVideoAvailable userId " + userId + ", mUserCount " + userCount + ",available " + available);
            if (trtcCloud == null) {
                return;
            }

            // -1 means the user is not shown yet; repeated availability events for a user already
            // shown are ignored.
            int index = remoteUserIds.indexOf(userId);
            if (available) {
                if (index != -1) {
                    return;
                } else {
                    remoteUserIds.add(userId);
                    if (isSingleCall()) {
                        TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
                        params.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
                        params.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE;
                        params.rotation = getRotation(userId);
                        trtcCloud.setRemoteRenderParams(userId, 0, params);
                        trtcCloud.startRemoteView(userId, 0, mainVideoView);
                        return;
                    }
                }
            } else {
                if (index == -1) {
                    return;
                } else {
                    trtcCloud.stopRemoteView(userId);
                    remoteUserIds.remove(index);
                }
            }
            renderRemoteVideos();
        }

        /**
         * Starts the remote view again for every listed user. With more than one receiver each
         * user gets a grid cell, and ids of length 21 get their device rotation; with a single
         * receiver every user goes to mainVideoView without render params.
         */
        private void renderRemoteVideos() {
            if (trtcCloud == null) {
                return;
            }
            for (int i = 0; i < remoteUserIds.size(); i++) {
                String remoteUid = remoteUserIds.get(i);
                TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
                params.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT;
                params.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE;
                TXCloudVideoView view = mainVideoView;
                if (receivers.size() > 1) {
                    if (remoteUid.length() == 21) {
                        params.rotation = getRotation(remoteUid);
                    } else {
                        params.rotation = 0;
                    }
                    trtcCloud.setRemoteRenderParams(remoteUid, 0, params);
                    view = remotesGrid.showVideoView(remoteUid);
                }
                trtcCloud.startRemoteView(remoteUid, 0, view);
            }
        }
    }

    /**
     * deviceManager comes from startTrtcRoom; the switch button stays hidden until startCall shows
     * its layout.
     */
    private void switchCamera() {
        frontCamera = !frontCamera;
        deviceManager.switchCamera(frontCamera);
    }

    /**
     * Wraps a blocking Retrofit call that runs on the subscriber's scheduler. An empty room id
     * calls onError with null, which RxJava 2 turns into a NullPointerException for the
     * subscriber.
     */
    private Observable<Response<CallDataResponse>> validateRoom(String roomId) {
        return Observable.create(new ObservableOnSubscribe<Response<CallDataResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<CallDataResponse>> emitter) throws Exception {
                if (TextUtils.isEmpty(roomId)) {
                    emitter.onError(null);
                } else {
                    emitter.onNext(RetrofitClients.getVideoCallApi().validateRoom(roomId).execute());
                }
            }
        });
    }

    /**
     * Switches between earpiece and speakerphone; speakerOn starts true, so the first switch moves
     * the audio to the earpiece.
     */
    private void toggleAudioRoute() {
        if (speakerOn) {
            speakerOn = false;
            deviceManager.setAudioRoute(TXDeviceManager.TXAudioRoute.TXAudioRouteEarpiece); // 设置音频路由为听筒，声音会变小
        } else {
            speakerOn = true;
            deviceManager.setAudioRoute(TXDeviceManager.TXAudioRoute.TXAudioRouteSpeakerphone); // 设置音频路由为扬声器，声音会变大
        }
    }

    /**
     * Does nothing when there is no timer; clearing the field lets startCall and onDestroy call
     * this in any state.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Sets up the shared TRTCCloud instance and enters the room, using userId, roomId and userSig
     * from loadCallParams. One-to-one calls encode 1280x720 portrait at 2000, group calls 640x480
     * at 1000.
     */
    private void startTrtcRoom() {
        trtcCloud = TRTCCloud.sharedInstance(VideoCallingActivity.this.getApplicationContext());

        // 设置视频通话监听
        trtcCloud.setListener(new VideoCallingListener(this));

        // 获取设备管理对象.
        deviceManager = trtcCloud.getDeviceManager();

        // 设置视频通话房间信息
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = 1400597450;
        params.userId = userId;
        params.strRoomId = roomId; // 通话房间号
        params.userSig = userSig;

        //设置视频编码参数
        TRTCCloudDef.TRTCVideoEncParam trtcVideoEncParam;
        if (isSingleCall()) {
            trtcVideoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
            trtcVideoEncParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720;
            trtcVideoEncParam.videoFps = 15;
            trtcVideoEncParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
            trtcVideoEncParam.enableAdjustRes = false; // 是否允许分辨率小幅调整，不需要请设置为false
            trtcVideoEncParam.videoBitrate = 2000;
        } else {
            trtcVideoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
            trtcVideoEncParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480;
            trtcVideoEncParam.videoFps = 15;
            trtcVideoEncParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
            trtcVideoEncParam.enableAdjustRes = false; // 是否允许分辨率小幅调整，不需要请设置为false
            trtcVideoEncParam.videoBitrate = 1000;
        }
        // The minimum bitrate is half the target, so 1000 for one-to-one calls and 500 for group
        // calls.
        trtcVideoEncParam.minVideoBitrate = trtcVideoEncParam.videoBitrate / 2;

        trtcCloud.setVideoEncoderParam(trtcVideoEncParam);
        // With a fixed encoder rotation and the G-sensor off, the sent picture does not turn when
        // the device is rotated.
        trtcCloud.setVideoEncoderRotation(0);
        trtcCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);

        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.preference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_SMOOTH;
        trtcCloud.setNetworkQosParam(qosParam);

        // setupVideoViews normally sets currentVideoView, and mainVideoView is the fallback.
        if (currentVideoView != null) {
            trtcCloud.startLocalPreview(true, currentVideoView);
        } else {
            trtcCloud.startLocalPreview(true, mainVideoView);
        }
        // 开启麦克风采集
        trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);

        // Entering the room comes last, so the encoder, QoS, preview and microphone are all set up
        // before the call starts.
        trtcCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);

    }
    /**
     * Stops capture, leaves the room and detaches the listener, then drops and destroys the shared
     * instance. A second call skips the guarded block but still calls destroySharedInstance.
     */
    private void exitTrtcRoom() {
        if (trtcCloud != null) {
            trtcCloud.stopLocalAudio();
            trtcCloud.stopLocalPreview();
            trtcCloud.exitRoom();
            // With the listener removed, no further room events reach this activity.
            trtcCloud.setListener(null);
        }
        trtcCloud = null;
        TRTCCloud.destroySharedInstance();
    }
    /**
     * Starts this activity again with SINGLE_TOP and CLEAR_TOP so the existing instance returns to
     * the top; if the start fails, the error is only logged.
     */
    private void returnToCallScreen() {
        Intent intent = new Intent(VideoCallingActivity.this, VideoCallingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 栈顶加入该Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Case-sensitive match that returns the first receiver found, and TextUtils.equals accepts
     * null on either side; findReceiver matches while ignoring case.
     */
    private ReceiverInfo findReceiverById(String receiverId) {
        for (ReceiverInfo receiver : receivers) {
            if (TextUtils.equals(receiver.getReceiverId(), receiverId)) {
                Log.d(TAG, "delete tmp.getReceiverId():" + receiver.getReceiverId());
                return receiver;
            }
        }
        return null;
    }

    /**
     * There are two entry paths: a CallMessage extra is loaded at once, while a device id alone
     * sends a createRoom request, and its answer later supplies the call data and enters the room.
     * With neither extra, nothing happens here and the screen stays open with no call.
     */
    private void initCallFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            callInfo = (CallMessage) intent.getSerializableExtra(EXTRA_CALL_INFO);
            String deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
            if (callInfo != null) {
                if (intent.hasExtra(EXTRA_IS_SENDER)) {
                    isSender = intent.getBooleanExtra(EXTRA_IS_SENDER, false);
                }
                loadCallParams();
            } else if (!TextUtils.isEmpty(deviceId)) {
                isSender = true; //当前设备是拨打端

                // Builds the request with this user as a sender of type 1 and the device as the
                // only receiver, of type 2.
                CallMessage info = new CallMessage();
                String senderId = App.getInstance().getUserInfo().getId();
                info.setSender(senderId);
                info.setSenderType(1);

                List<ReceiverInfo> receivers = new ArrayList<>();
                ReceiverInfo receiver = new ReceiverInfo();
                receiver.setReceiverId(deviceId);
                receiver.setReceiverType(2);
                receivers.add(receiver);

                info.setReceivers(receivers);

                requestCall(info)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Response<CallMessageResponse>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Response<CallMessageResponse> response) {
                                // A screen already destroyed (left before the answer came) starts
                                // no call: onDestroy, which ends it, has run.
                                if (response == null || isDestroyed()) {
                                    return;
                                }

                                String errorStr;
                                if (response.isSuccessful()) {
                                    CallMessageResponse resp = response.body();
                                    if (resp != null && resp.isSuccess()) {
                                        CallMessage data = resp.getData();
                                        if (data != null) {
                                            // The server data gets this user's own id as its
                                            // receiver id, so loadCallParams joins the room as
                                            // this user.
                                            data.setReceiverId(senderId);
                                            VideoCallingActivity.this.callInfo = data;
                                            loadCallParams();
                                            // No receiver list: loadCallParams has closed the screen.
                                            if (isFinishing()) {
                                                return;
                                            }
                                            // Same start sequence as in onCreate: the failure
                                            // count is reset, the room entered, and the wait timer
                                            // started only for a one-to-one call.
                                            outTimeCount = 0;
                                            startTrtcRoom();
                                            if (isSingleCall())
                                            {
                                                startWaitTimer();
                                            }
                                            return;
                                        } else {
                                            errorStr = getResources().getString(R.string.call_error);
                                        }
                                    } else {
                                        // The error text is the server's message, or the generic
                                        // call error when there is no body; a failed HTTP response
                                        // uses its status message.
                                        errorStr = resp != null ? resp.getMsg() : getResources().getString(R.string.call_error);
                                    }
                                } else {
                                    errorStr = response.message();
                                }
                                ToastHelper2.showToast(errorStr);
                                finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                ToastHelper2.showToast(getResources().getString(R.string.call_error));
                                finish();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        } else {
            finish();
        }
        // On the device path these values are still null, because the room is known only after the
        // request answers.
        AppLog.debug(TAG, " mUserId=" + userId + "mRoomId" + roomId);
    }


    /**
     * Called by TRTCBaseActivity; it enters the room without the callInfo check that onCreate
     * makes.
     */
    @Override
    protected void onTrtcReady() {
        startTrtcRoom();
    }

    /**
     * Handles the two timer messages: a deduction message sends a server request, and an
     * elapsed-time message updates the clock text.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DEDUCT_TIME:
                deductRemainingTime()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Response<CallTimeResponse>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(Response<CallTimeResponse> response) {
                                // A response without a body is ignored and does not count as a
                                // failure.
                                if (response == null || response.body() == null) {
                                    return;
                                }
                                if (response.body().isSuccess()) {
                                    AppLog.debug(TAG, " deductUserRemainingTime isSuccessful");
                                } else {
                                    // e.g. failures at 30, 90 and 150 seconds: the first shows a
                                    // warning, the second is silent and the third ends the call; a
                                    // success in between does not reset the count.
                                    outTimeCount++;
                                    AppLog.debug(TAG, " checkUserRemainingTime outTime=" + outTimeCount);
                                    if (outTimeCount == 1) {
                                        ToastHelper2.showToast(getResources().getString(R.string.call_error_no_cast_time));
                                    } else if (outTimeCount >= 3) {
                                        ToastHelper2.showToast(getResources().getString(
                                                R.string.call_error_no_cast_time2));
                                        exitTrtcRoom();
                                        hangUpCall(roomId);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                break;

            case MSG_ELAPSED_TIME:
                // arg1 holds the seconds set by sendElapsedTime.
                roomTimeText.setText(TimeFormatter.formatSeconds(msg.arg1));
                break;
            default:
                break;
        }
    }

    /**
     * Back only finishes, so onDestroy leaves the room without any server hang-up; the hang button
     * leaves the room and also notifies the server.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id ==R.id.iv_back){
            finish();
        }else if(id ==R.id.onmic_item){
            toggleMute();
        }else if(id ==R.id.switch_camera){
            switchCamera();
        }else if(id ==R.id.iv_return){
            returnToCallScreen();
        }else if(id ==R.id.view_hang){
            exitTrtcRoom();
            hangUpCall(roomId);
        }
    }

    /**
     * Call data is read before the views are set up, so setupVideoViews can count the receivers.
     * The room is entered here only with permission and call data; the device path enters it
     * later, from the createRoom answer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videocall_activity_calling);
        initCallFromIntent();
        // Call data without a receiver list has closed the screen; nothing below may run then.
        if (isFinishing()) {
            return;
        }
        // Set before initViews; switchCamera flips it from here.
        frontCamera = true;
        initViews();
        if (checkPermission() && callInfo != null)
        {
            outTimeCount = 0;
            startTrtcRoom();
            if (isSingleCall())
            {
                startWaitTimer();
            }
        }
        // Keeps the display on for the whole call and turns it on when the activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

    }

    /**
     * The clock is stopped first so no more ticks post messages, then the room is left; no hang-up
     * request is sent from here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimer();
        exitTrtcRoom();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Turns the sender and each receiver into the createRoom JSON body and runs the request,
     * blocking, on the subscribing thread; a null CallMessage ends in onError.
     */
    public Observable<Response<CallMessageResponse>> requestCall(CallMessage callInfo) {
        return Observable.create(new ObservableOnSubscribe<Response<CallMessageResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<CallMessageResponse>> emitter) throws Exception {
                if (callInfo == null) {
                    emitter.onError(null);
                } else {
                    JsonObject json = new JsonObject();
                    json.addProperty("sender", callInfo.getSender());
                    json.addProperty("senderType", callInfo.getSenderType());
                    JsonArray receivers = new JsonArray();
                    // The receiver list must not be null; initCallFromIntent, the one caller
                    // shown, always passes a one-entry list.
                    for (ReceiverInfo receiver : callInfo.getReceivers()) {
                        JsonObject tmp = new JsonObject();
                        tmp.addProperty("receiverId", receiver.getReceiverId());
                        tmp.addProperty("receiverType", receiver.getReceiverType());
                        receivers.add(tmp);
                    }
                    json.add("receivers", receivers);
                    json.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
                    RequestBody body = RequestBodyUtils.jsonObjectBody(json);
                    emitter.onNext(RetrofitClients.getVideoCallApi().createRoom(body).execute());
                }
            }
        });
    }

    /**
     * Reports this room, this user and the sender flag as 1 or 0; the fields are read when the
     * request is subscribed, on the io thread.
     */
    public Observable<Response<CallTimeResponse>> deductRemainingTime() {
        return Observable.create(new ObservableOnSubscribe<Response<CallTimeResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<CallTimeResponse>> emitter) throws Exception {
                int isSenderFlag = (isSender? 1 : 0);
                emitter.onNext(RetrofitClients.getVideoCallApi().deductRemainingTime(roomId, userId, isSenderFlag).execute());
            }
        });
    }

    /**
     * Parses the receiver's device info JSON into RotationInfo and returns its rotation. An
     * unknown receiver, empty device info or a null parse result gives 0.
     */
    public int getRotation(String receiverId) {
        ReceiverInfo tvReceiverInfo = findReceiver(receiverId);
        if (tvReceiverInfo != null) {

            Log.i(TAG, "tvReceiverInfo = " + tvReceiverInfo.getReceiverId() + "getReceiverDeviceInfo=" + tvReceiverInfo.getReceiverDeviceInfo());

            if (!TextUtils.isEmpty(tvReceiverInfo.getReceiverDeviceInfo())) {
                Gson gson = new Gson();
                RotationInfo rotationInfo = gson.fromJson(tvReceiverInfo.getReceiverDeviceInfo(), RotationInfo.class);
                if (rotationInfo != null) {
                    int rotation = rotationInfo.getRotation();
                    Log.i(TAG, "rotation = " + rotation);
                    return rotation;
                }
            }
        }
        return 0;
    }

    /**
     * Case-insensitive lookup used for rotation; receiverId must not be null, since
     * equalsIgnoreCase is called on it.
     */
    public ReceiverInfo findReceiver(String receiverId) {
        for (ReceiverInfo mInfo : receivers) {
            if (receiverId.equalsIgnoreCase(mInfo.getReceiverId())) {
                return mInfo;
            }
        }
        return null;
    }

    /**
     * Tells the server this user has left and ignores the reply; the request runs on io. With no
     * stored user info, no request is sent.
     */
    public void hangUpCall(String roomId) {
        Observable.create(new ObservableOnSubscribe<Response<BaseResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<BaseResponse>> emitter) throws Exception {
                UserInfo userInfo = App.getInstance().getUserInfo();
                if (userInfo != null) {
                    emitter.onNext(RetrofitClients.getVideoCallApi().hangUp(roomId, userInfo.getId()).execute());
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<BaseResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<BaseResponse> baseResponseResponse) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        // finish() runs right after subscribing, without waiting for the server, so onDestroy's
        // cleanup may run while the request is still going.
        finish();
    }
}
