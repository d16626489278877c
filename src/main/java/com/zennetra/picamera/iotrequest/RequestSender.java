/*
 * Sends one annotated request object through the IoT API client and delivers the outcome to a
 * RequestCallback. send() wraps the request info in an AnnotationRequest and reports an invalid
 * one through onFailure; otherwise it sends the request and, with a timeout, posts a delayed
 * timeout check. On a response, the SDK callback checks the code for an invalid login, parses the
 * JSON data element into the callback's data type and wraps both in a DataResponse. setRequestInfo
 * must come before send(), and each send() overwrites callback, request and completed.
 */
package com.zennetra.picamera.iotrequest;

import android.os.Handler;
import android.util.Log;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.AppLog;

import java.nio.charset.StandardCharsets;

/**
 * Each send() builds and sends one request. With timeout > 0, only the first of onFailure,
 * onResponse or onTimeout runs, guarded by completed under lock. Without a timeout
 * there is no such guard.
 */
public class RequestSender<REQUEST_INFO, RESPONSE_DATA> {

    private static final String TAG = "IOTRequestHelper";

    /**
     * Guards only the completed flag shared by the SDK callback, the timer and send().
     */
    private Object lock = new Object();
    private REQUEST_INFO requestInfo = null;
    /**
     * Replaced on each send() and handed back to the callback as the ApiRequest.
     */
    private AnnotationRequest request = null;
    private RequestCallback<REQUEST_INFO, RESPONSE_DATA> callback = null;

    /**
     * Milliseconds, passed to postDelayed; zero or less turns off both the timer and the completed
     * guard.
     */
    private long timeout = 0;

    private boolean completed = false;

    private IoTCallback ioTCallback = new IoTCallback() {
        @Override
        public void onFailure(IoTRequest request, Exception e) {
            if (hasTimeout()) {
                synchronized (lock) {
                    if (completed) {
                        return;
                    }
                    completed = true;
                }
            }

            if (callback.runOnUiThread()) {
                // On the UI path the callback gets a new Exception whose cause is the SDK's, while
                // the direct path passes the SDK exception itself.
                Exception exception = new Exception(e);

                // handlerHelper was copied when this sender was built; it is null here if
                // IoTRequestUtils.init() had not run by then.
                Handler mainHandler = handlerHelper.getMainHandler();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(RequestSender.this.request, exception);
                    }
                });
            } else {
                callback.onFailure(RequestSender.this.request, e);
            }
        }

        @Override
        public void onResponse(IoTRequest request, IoTResponse response) {
            if (hasTimeout()) {
                synchronized (lock) {
                    if (completed) {
                        return;
                    }
                    completed = true;
                }
            }

            //process login failure
            IoTRequestUtils.checkAliTokenInvalid(response.getCode());

            // Parsing runs on the thread the SDK delivered on, before any posting, so only the
            // callback call moves to the UI thread.
            RESPONSE_DATA data = parseResponse(response);
            IoTResult<RESPONSE_DATA> result = new DataResponse(response, data);

            if (callback.runOnUiThread()) {
                Handler mainHandler = handlerHelper.getMainHandler();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(RequestSender.this.request, result);
                    }
                });
            } else {
                callback.onResponse(RequestSender.this.request, result);
            }
        }
    };

    private IoTAPIClient client = IoTRequestUtils.createClient();

    /**
     * Copied once at construction; later init() or destroy() calls do not update this sender.
     */
    private HandlerHelper handlerHelper = IoTRequestUtils.getHandlerHelper();

    private boolean hasTimeout() {
        return timeout > 0;
    }

    private RESPONSE_DATA parseResponse(IoTResponse response) {
        // Every failure path returns null, and the callback still gets a DataResponse whose
        // getData() is null.
        if (response.getRawData() == null) {
            Log.w(TAG, "parse. parse failed. ioTResponse.getRawData(): null");
            return null;
        }

        String jsonText = "";
        try {
            jsonText = new String(response.getRawData(), StandardCharsets.UTF_8);
            AppLog.error(TAG, "AliIoTResponse parse jsonText --> " + jsonText);

            // The body must be a JSON object with a data member; the parsed value comes from data
            // alone, not the whole body.
            JsonObject jsonObject = new JsonParser().parse(jsonText).getAsJsonObject();
            JsonElement jsonElement = jsonObject.get("data");
            if (jsonElement == null) {
                Log.w(TAG, "AliIoTResponse parse failed. json data element is no exist");
                return null;
            } else if (jsonElement.isJsonNull()) {
                Log.w(TAG, "AliIoTResponse parse failed. json data element is json null");
                return null;
            } else {
                if (callback.getDataType() == null) {
                    Log.w(TAG, "AliIoTResponse parse failed. callback.getDataType(): null. Must be define target dataType");
                    return null;
                }

                Class<RESPONSE_DATA> dataType = callback.getDataType();
                // Object.class as the data type means the caller wants no parsing, so data stays
                // null.
                if (Object.class == dataType) {
                    Log.w(TAG, "AliIoTResponse parse ignore. callback.getDataType(): Object.class not need to parse");
                    return null;
                }
                // String data is returned as it is for a String type, e.g. {"data":"ok"} gives
                // "ok"; for other types a blank string gives null and a non-blank one goes on to
                // Gson.
                if (jsonElement.isJsonPrimitive() && jsonElement.getAsJsonPrimitive().isString()) {
                    String s = jsonElement.getAsJsonPrimitive().getAsString();
                    if (callback.getDataType() == String.class) {
                        return (RESPONSE_DATA) s;
                    }
                    if (s == null || s.trim().isEmpty()) {
                        Log.w(TAG, "AliIoTResponse parse ignore failed. 'data' is empty");
                        return null;
                    }
                }
                // Objects, arrays, numbers and non-blank strings are converted by Gson into the
                // callback's data type.
                return new Gson().fromJson(jsonElement, callback.getDataType());
            }
        } catch (JsonSyntaxException e) {
            AppLog.error(TAG, "AliIoTResponse parse JsonSyntaxException jsonText --> " + jsonText);
            e.printStackTrace();
        } catch (JsonParseException e) {
            AppLog.error(TAG, "AliIoTResponse parse JsonParseException jsonText --> " + jsonText);
            e.printStackTrace();
        }
        return null;
    }

    private void scheduleTimeout(long timeout) {
        // Captures this send's request so the timer can tell whether a later send() has replaced
        // it.
        final AnnotationRequest sent = request;
        Runnable timeoutRun = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // A timer left from an earlier send() of this sender does not end a later one.
                    if (completed || sent != request) {
                        return;
                    }
                    completed = true;
                }

                // Called outside the lock, after completed is set, so a response arriving later
                // returns early.
                callback.onTimeout(request);
            }
        };

        // The timer uses the same thread choice as delivery, so onTimeout runs on the UI thread
        // only when the callback asks for it.
        if (callback.runOnUiThread()) {//超时回调
            handlerHelper.getMainHandler().postDelayed(timeoutRun, timeout);
        } else {
            handlerHelper.getWorkHandler().postDelayed(timeoutRun, timeout);
        }
    }

    public void send(RequestCallback<REQUEST_INFO, RESPONSE_DATA> callback) {
        // Set first, so the SDK callback and the timer of this send both see this callback.
        this.callback = callback;
        synchronized (lock) {
            // Reset under the lock because the SDK callback and the timer test and set completed
            // under it.
            completed = false;
        }

        // requestInfo must have been set; a null one makes the AnnotationRequest constructor throw
        // NullPointerException.
        request = new AnnotationRequest(requestInfo);
        if (!request.isValid()) {
            final String msg = "send failed. request is invalid";
            Log.w(TAG, msg);
            Exception exception = new Exception(msg);
            if (callback.runOnUiThread()) {
                Handler mainHandler = handlerHelper.getMainHandler();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An invalid request never reaches the client, and no timer is scheduled
                        // for it.
                        callback.onFailure(request, exception);
                    }
                });
            } else {
                callback.onFailure(request, exception);
            }
        } else {
            client.send(request, ioTCallback);

            if (hasTimeout()) {
                // The timer is scheduled after client.send() returns, with at least one second:
                // timeout 300 fires after 1000 ms, while 5000 fires after 5000 ms.
                scheduleTimeout(Math.max(timeout, 1000));
            }
        }
    }

    public RequestSender<REQUEST_INFO, RESPONSE_DATA> setRequestInfo(REQUEST_INFO requestInfo) {
        this.requestInfo = requestInfo;
        return this;
    }

    /**
     * Any value of zero or less disables the timer and the completed guard for later sends.
     */
    public RequestSender<REQUEST_INFO, RESPONSE_DATA> setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }
}
