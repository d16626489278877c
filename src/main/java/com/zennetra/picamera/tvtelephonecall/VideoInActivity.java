/*
 * Shows an incoming call from the CallMessage passed in the launch intent, and labels it with the
 * sender name, or with the sender id when the name is empty. A button press sends either accept or
 * hang-up for the call's room and the signed-in user's id. The request runs on an IO thread and
 * its result comes back on the main thread. Only an accept whose reply body reports success opens
 * the calling screen. Every outcome, errors included, closes this screen.
 */
package com.zennetra.picamera.tvtelephonecall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.UserInfo;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.model.CallMessage;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Incoming call screen (opened by MqttService for a valid room). Answering tells the server and
 * opens VideoCallingActivity as the receiving side; declining hangs up this receiver.
 */
public class VideoInActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "VideoInActivity";

    /**
     * Extra key shared by start, which writes the call, and onCreate, which reads it back.
     */
    private static final String EXTRA_CALL_INFO = "tvCallInfo";

    private CallMessage callInfo;

    public static void start(Context c, CallMessage callInfo) {
        Intent starter = new Intent(c, VideoInActivity.class);
        // Needed because the caller may pass a non-Activity context, such as a service, and
        // Android requires a new task to start an activity from there.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.putExtra(EXTRA_CALL_INFO, callInfo);
        c.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videocall_activity_in);
        callInfo = (CallMessage) getIntent().getSerializableExtra(EXTRA_CALL_INFO);
        // Without a call there is nothing to show; the return also keeps the click listeners
        // unregistered, so onClick never runs with a null callInfo.
        if (callInfo == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_caller)).setText(TextUtils.isEmpty(callInfo.getSenderName())
                ? callInfo.getSender() : callInfo.getSenderName());
        findViewById(R.id.btn_accept).setOnClickListener(this);
        findViewById(R.id.btn_reject).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click that is not the accept button is handled as a rejection.
        final boolean accept = v.getId() == R.id.btn_accept;
        UserInfo userInfo = App.getInstance().getUserInfo();
        // No signed-in user means no receiver id, so the screen closes without telling the server.
        if (userInfo == null) {
            finish();
            return;
        }
        final String roomId = callInfo.getRoomId();
        final String receiverId = userInfo.getId();
        // execute() blocks, which is why the call is wrapped in fromCallable and subscribed on the
        // IO scheduler.
        Single.<Response<BaseResponse>>fromCallable(() -> accept
                        ? RetrofitClients.getVideoCallApi().acceptCall(roomId, receiverId).execute()
                        : RetrofitClients.getVideoCallApi().hangUp(roomId, receiverId).execute())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Response<BaseResponse> response) -> {
                    // An accept answered with a null body or a failed result just closes the
                    // screen without opening the call.
                    if (accept && response.body() != null && response.body().isSuccess()) {
                        VideoCallingActivity.startFromCallInfo(this, callInfo, false);
                    }
                    finish();
                }, e -> {
                    // On a network error nothing is retried; the screen closes whether the user
                    // accepted or declined.
                    AppLog.error(TAG, "answer failed: " + e);
                    finish();
                });
    }
}
