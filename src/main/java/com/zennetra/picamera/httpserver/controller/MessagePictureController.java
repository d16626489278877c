/*
 * Serves alarm-event pictures for the /message/picture path by turning a local request into a
 * cloud lookup followed by an image download. handle reads iotId, eventId and mode. requestPicture
 * then sends a picture-by-event request, and its callback fills a shared BlockingResult while the
 * server thread waits on it. On success the callback downloads the first picture's thumbnail or
 * full URL with a synchronous OkHttp call, buffers the whole body and stores an OK response.
 * Failures, timeouts and empty lists store the notFoundResponse marker, which requestPicture
 * replaces with a fresh 404.
 */
package com.zennetra.picamera.httpserver.controller;

import android.text.TextUtils;
import android.util.Log;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.alarm.AlarmPictureInfo;
import com.zennetra.picamera.httpserver.HttpController;
import com.zennetra.picamera.httpserver.LocalHttpServer;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.net.BlockingResult;
import com.zennetra.picamera.api.plan.PictureByEventRequest;
import com.zennetra.picamera.picture.AlarmPictureList;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class MessagePictureController implements HttpController {
    private static final String TAG = "MessagePictureController";
    public static final String PICTURE_PATH = "/message/picture";
    /**
     * Static, so all controller instances share one OkHttp client and its connection pool.
     */
    private static OkHttpClient httpClient = new OkHttpClient.Builder().build();
    /**
     * Used only as a marker compared by identity in requestPicture; the response sent for a
     * failure is always a new object.
     */
    private final NanoHTTPD.Response notFoundResponse = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/html;charset=UTF-8", "not found");

    public static String buildPictureUrl(String iotId, String eventId, String mode) {
        return "http://" + "localhost" + ":" + LocalHttpServer.getInstance().getListeningPort() +
                PICTURE_PATH + "?iotId=" + iotId + "&eventId=" + eventId + "&mode=" + mode;
    }

    private NanoHTTPD.Response requestPicture(String iotId, String eventId, boolean isThumb) {
        final String logInfo = "iotId: " + iotId + ", eventId: " + eventId + ", isThumb: " + isThumb;
        // Shared between this thread, which waits on it, and the callback thread, which sets the
        // value, marks it ready and signals.
        final BlockingResult<NanoHTTPD.Response> blockingResult = new BlockingResult<NanoHTTPD.Response>();

        final RequestSender<PictureByEventRequest, AlarmPictureList> requestSender = new RequestSender<>();
        final PictureByEventRequest request = new PictureByEventRequest();
        request.setIotId(iotId);
        // Asks for one event's pictures; onResponse uses only the first entry of the returned
        // list.
        request.addEventIds(eventId);

        final RequestCallback<PictureByEventRequest, AlarmPictureList> requestCallback = new RequestCallback<PictureByEventRequest, AlarmPictureList>() {
            /**
             * Called when retrieving the picture info fails.
             *
             * @param exception the error that occurred.
             */
            @Override
            public void onFailure(ApiRequest<PictureByEventRequest> request, Exception exception) {
                AppLog.warn(TAG, "requestPictureByMessageInfo#onResponse: retrieve " +
                        "picture info error :" + exception + ", " + logInfo);
                blockingResult.setValue(notFoundResponse);
                blockingResult.setReady(true);
                blockingResult.signal();
            }

            /**
             * Called with the picture info; downloads the picture it points to.
             *
             * @param response the result of the request.
             */
            @Override
            public void onResponse(ApiRequest<PictureByEventRequest> request, IoTResult<AlarmPictureList> response) {
                String imageUrl = null;

                try {
                    // A non-200 result code stores the marker and returns; the finally block still
                    // marks the result ready and signals, as it does for every return in this
                    // method.
                    if (HttpURLConnection.HTTP_OK != response.getCode()) {
                        Log.w(TAG, "requestPictureByMessageInfo#onResponse request failed. iotResponse code: " + response.getCode() + ", message: " + response.getMessage() + ", " + logInfo);
                        blockingResult.setValue(notFoundResponse);
                        return;
                    }

                    final List<AlarmPictureInfo> pictureInfoList = response.getData().getPictureList();
                    if (pictureInfoList == null || pictureInfoList.isEmpty()) {
                        Log.w(TAG, "requestPictureByMessageInfo#onResponse request failed. pictureList is empty. " + logInfo);
                        blockingResult.setValue(notFoundResponse);
                        return;
                    }

                    // Only the first picture is used; the mode chosen in handle decides between
                    // its thumbnail and its full URL.
                    final AlarmPictureInfo pictureInfo = pictureInfoList.get(0);

                    imageUrl = isThumb ? pictureInfo.getThumbUrl() : pictureInfo.getPicUrl();

                    final Request imageRequest = new Request.Builder().url(imageUrl).build();
                    // execute() is synchronous and blocks this callback thread until the image
                    // server answers.
                    final okhttp3.Response imageResponse = httpClient.newCall(imageRequest).execute();

                    // The upstream Content-Type is passed to the local response unchanged and is
                    // null if the header is absent.
                    final String contentType = imageResponse.header("Content-Type");
                    final ResponseBody responseBody = imageResponse.body();
                    int code = imageResponse.code();

                    if (!imageResponse.isSuccessful()) {
                        Log.w(TAG, "responsePicture: code = " + code);
                        if (responseBody != null) {
                            Log.w(TAG, "responsePicture: body = " + responseBody.string());
                        }

                        blockingResult.setValue(notFoundResponse);
                        return;
                    } else {
                        if (responseBody == null) {
                            Log.w(TAG, "requestPictureByMessageInfo#responsePicture body: null. " + logInfo + ", imageUrl: " + imageUrl);
                            blockingResult.setValue(notFoundResponse);
                            return;
                        }

                        InputStream inputStream = responseBody.byteStream();
                        if (inputStream == null) {
                            Log.w(TAG, "requestPictureByMessageInfo#responsePicture body.byteStream(): null." + logInfo + ", imageUrl: " + imageUrl);
                            blockingResult.setValue(notFoundResponse);
                            return;
                        }

                        byte[] buffer = new byte[4096];// 4k
                        int rlen;
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        while (true) {
                            // Example: a 10000-byte image takes reads of 4096, 4096 and 1808 bytes
                            // before -1, so the whole image is in memory before it is wrapped as a
                            // chunked OK response.
                            rlen = inputStream.read(buffer);
                            if (-1 == rlen) {
                                break;
                            }

                            outputStream.write(buffer, 0, rlen);
                        }

                        blockingResult.setValue(NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK, contentType, new ByteArrayInputStream(outputStream.toByteArray())));
                        return;
                    }
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "requestPictureByMessageInfo#onResponse IOException " + e.getMessage() + ", " + logInfo + ", imageUrl: " + imageUrl);
                    blockingResult.setValue(notFoundResponse);
                    e.printStackTrace();
                } finally {
                    blockingResult.setReady(true);
                    blockingResult.signal();
                }
            }

            /**
             * If this request should run on the UI thread.
             *
             * @return False, the callback runs on a background thread.
             */
            @Override
            public boolean runOnUiThread() {
                // Returning false keeps this callback, with its blocking download, off the UI
                // thread, where Android rejects network calls.
                return false;
            }

            /**
             * Get the data type.
             *
             * @return the data type.
             */
            @Override
            public Class<AlarmPictureList> getDataType() {
                return AlarmPictureList.class;
            }


            /**
             * Called when the request timed out.
             *
             * @param request the request that timed out.
             */
            @Override
            public void onTimeout(ApiRequest<PictureByEventRequest> request) {
                Log.w(TAG, "requestPictureByMessageInfo#onTimeout: retrieve picture info time out. " + logInfo);
                // A timeout resolves the same way as a failure, so the waiting server thread is
                // released with the marker.
                blockingResult.setValue(notFoundResponse);
                blockingResult.setReady(true);
                blockingResult.signal();
            }
        };


        requestSender.setRequestInfo(request).send(requestCallback);
        // Skips waiting when the callback has already marked the result ready.
        if (!blockingResult.isReady()) {
            blockingResult.await();
        }

        // Reference comparison against the marker; a fresh 404 is returned so the field's
        // instance, kept by this controller across requests, is never sent.
        if (notFoundResponse == blockingResult.getValue()) {
            Log.w(TAG, "requestPictureByMessageInfo request failed. " + logInfo);
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/html;charset=UTF-8", "not found");
        }
        return blockingResult.getValue();
    }

    @Override
    public NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
        // NanoHTTPD's decoded parameter map; a missing key gives null, which is passed on as is.
        final Map<String, String> params = session.getParms();

        final String iotId = params.get("iotId");
        final String eventId = params.get("eventId");
        final String mode = params.get("mode");
        // Only a mode of exactly "thumb" selects the thumbnail; any other value, or none, selects
        // the full picture.
        return requestPicture(iotId, eventId, TextUtils.equals(mode, "thumb"));
    }
}
