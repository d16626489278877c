/*
 * Hosts a call button that, once a camera has been set, sends a call-creation request for that
 * camera's location label and opens the video-calling screen with the call data that comes back. A
 * click runs startCall, which builds a CallMessage with the current user as sender and the label
 * as the only receiver. createCallObservable turns that message into a JSON body and runs the
 * request synchronously on an IO thread, and the results are handled on the main thread. The
 * calling flag is set before the request and cleared on completion, on error or on an HTTP
 * success, and it blocks repeat clicks while a request is in flight. The lifecycle callbacks are
 * empty, and all setup happens in initData, which the constructor calls.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ActivityLifecycle;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.model.CallMessage;
import com.zennetra.picamera.skyhttp.model.CallMessageResponse;
import com.zennetra.picamera.skyhttp.model.ReceiverInfo;
import com.zennetra.picamera.tvtelephonecall.VideoCallingActivity;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Response;

public class SkyOttControlLayout extends ConstraintLayout implements View.OnClickListener,
    ActivityLifecycle {

  private View callButton;
  private CameraInfo phoneCallCamera;
  /**
   * Guards against overlapping requests: onClick ignores taps while this is true.
   */
  private boolean calling = false;

  public SkyOttControlLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Inflation and click wiring run here, so the button works as soon as the view is constructed;
    // initViews and setupListeners do nothing.
    initData();
  }

  /**
   * Sends one call request to a single receiver. A successful response that carries data launches
   * the video-calling activity, and every other outcome shows a toast.
   */
  private void startCall(String receiver) {

    CallMessage callMessage = new CallMessage();
    // Captured as final so the callback can later write it into the returned data as its receiver
    // id.
    final String sender = App.getInstance().getUserInfo().getId();
    callMessage.setSender(sender);
    callMessage.setSenderType(1);
    List<ReceiverInfo> receivers = new ArrayList<>();
    ReceiverInfo receiverInfo = new ReceiverInfo();
    receiverInfo.setReceiverId(receiver);
    receiverInfo.setReceiverType(2);
    receivers.add(receiverInfo);
    callMessage.setReceivers(receivers);

    // Set before subscribing so that a second tap during the network round trip is dropped by
    // onClick.
    calling = true;

    // The blocking execute() in createCallObservable runs on the IO scheduler. The callbacks run
    // on the main thread because they read resources, show toasts and start an activity.
    createCallObservable(callMessage).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Response<CallMessageResponse>>() {

          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onNext(Response<CallMessageResponse> cm) {
            if (cm != null) {
              String errorMsg;
              // Three failure paths feed one toast. An HTTP error uses the status message. An
              // unsuccessful body uses its msg, or the generic string when the body is null. A
              // successful body without data uses the generic string.
              if (cm.isSuccessful()) {
                calling = false;
                CallMessageResponse call = cm.body();
                if (call != null && call.isSuccess()) {
                  CallMessage data = call.getData();
                  if (data != null) {
                    // The receiver id of the returned data is overwritten with the local user id
                    // before the data is handed to the calling screen.
                    data.setReceiverId(sender);
                    VideoCallingActivity.startFromCallInfo(getContext(), data, true);
                    // Returning here skips the toast below, which runs only for failures.
                    return;
                  } else {
                    errorMsg = getResources().getString(R.string.call_error);
                  }
                } else {
                  errorMsg = call != null ? call.getMsg() : getResources().getString(R.string.call_error);
                }
              } else {
                errorMsg = cm.message();
              }
              ToastHelper2.showToast(errorMsg);
            }
          }

          @Override
          public void onError(Throwable e) {
            e.printStackTrace();
            // Network or serialisation failures end here; clearing the flag makes the button
            // usable again.
            calling = false;
            ToastHelper2.showToast(getResources().getString(R.string.call_error));
          }

          @Override
          public void onComplete() {
            // Clears the flag for every end that is not an error, including HTTP failures, for
            // which onNext leaves the flag set.
            calling = false;
          }
        });
  }


  @Override
  public void onClick(View v) {
    // Only a click on the call button counts, and only when no request is pending and a camera has
    // been supplied through setPhoneCallCamera.
    if (v.getId() == R.id.view_phone_call_btn && !calling && phoneCallCamera != null) {
      startCall(phoneCallCamera.getLocationLabel());
    }
  }

  @Override
  public void initViews() {

  }

  @Override
  public void initData() {
    inflate(getContext(), R.layout.layout_ott_control, this);
    callButton = findViewById(R.id.view_phone_call_btn);
    callButton.setOnClickListener(this);
    setBackgroundResource(R.color.background);
  }

  @Override
  public void setupListeners() {

  }

  @Override
  public void refreshUi() {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

  }

  @Override
  public void onStart() {
  }

  @Override
  public void onResume() {


  }

  @Override
  public void onPause() {


  }

  @Override
  public void onStop() {

  }

  @Override
  public void onDestroy() {
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {

  }

  /**
   * Builds a cold Observable: nothing is sent until something subscribes, and each subscription
   * issues a new request. It emits exactly one Response and then completes. It errors on a null
   * message, and RxJava routes anything thrown inside subscribe to onError.
   */
  public Observable<Response<CallMessageResponse>> createCallObservable(CallMessage callMessage) {
    return Observable.create(new ObservableOnSubscribe<Response<CallMessageResponse>>() {
      @Override
      public void subscribe(ObservableEmitter<Response<CallMessageResponse>> emitter) throws Exception {
        if (callMessage == null) {
          emitter.onError(new IllegalArgumentException("callMessage is null"));
          return;
        }

        JsonObject callJson = new JsonObject();
        callJson.addProperty("sender", callMessage.getSender());
        callJson.addProperty("senderType", callMessage.getSenderType());

        JsonArray receivers = new JsonArray();
        // Each receiver becomes an object with receiverId and receiverType; for the message built
        // by startCall the array has one element.
        for (ReceiverInfo ri : callMessage.getReceivers()) {
          JsonObject jo = new JsonObject();
          jo.addProperty("receiverId", ri.getReceiverId());
          jo.addProperty("receiverType", ri.getReceiverType());
          receivers.add(jo);
        }
        callJson.add("receivers", receivers);

        callJson.addProperty("devTenantId","YOUR_DEV_TENANT_ID");

        RequestBody res = RequestBodyUtils.jsonObjectBody(callJson);

        // execute() blocks the subscribing thread, which is why startCall subscribes on the IO
        // scheduler. An HTTP error status still arrives here as a Response, not as an exception.
        Response<CallMessageResponse> response = RetrofitClients.getVideoCallApi().createRoom(res).execute();

        emitter.onNext(response);
        emitter.onComplete();
      }
    });
  }

  /**
   * Must be called before a click can start a call; passing null makes clicks do nothing again.
   */
  public void setPhoneCallCamera(CameraInfo info) {
    phoneCallCamera = info;
  }
}
