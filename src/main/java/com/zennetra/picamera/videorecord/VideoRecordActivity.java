/*
 * Records a short video with a live camera preview, loops it back for review, and on request
 * uploads the clip and a PNG frame to object storage before posting a message that points at them.
 * onCreate reads the target device from the intent, binds the views and asks for camera and audio
 * permission; once that is granted, startRecording builds a CameraRecorder on a freshly added GL
 * preview view. The record button writes an mp4 into the external cache, and the recorder's
 * completion callback shows the send button and starts looped playback. The recorder, previewView,
 * switchingCamera and the player layout's visibility are shared state: switching lenses or
 * pressing back during playback releases the recorder first, and onCameraThreadFinish rebuilds it
 * only when switchingCamera is set. Upload runs on an io thread as one chain: fetch access info,
 * sign and PUT the video, extract and PUT a frame, then notify the API.
 */
package com.zennetra.picamera.videorecord;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.opengl.GLException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.daasuu.camerarecorder.CameraRecordListener;
import com.daasuu.camerarecorder.CameraRecorder;
import com.daasuu.camerarecorder.CameraRecorderBuilder;
import com.daasuu.camerarecorder.LensFacing;
import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.devicesetting.sky.enhance.DeleteTempFileService;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.BaseResponseInfo;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.videorecord.obs.ObsAccessInfo;
import com.zennetra.picamera.videorecord.signature.SignatureUtils;
import com.zennetra.picamera.videorecord.widget.TouchGLSurfaceView;
import com.zennetra.picamera.view.AudioRecordButton;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Call;

public class VideoRecordActivity extends AppCompatActivity {
    private static final String TAG = "VideoRecordActivity";

    /**
     * Built in a field initializer from this activity, so it exists before onCreate asks for
     * permissions.
     */
    private RxPermissions rxPermissions = new RxPermissions(this);
    private AudioRecordButton recordButton;

    protected CameraRecorder recorder;
    protected LensFacing cameraFacing = LensFacing.BACK;
    protected int outputWidth = 720;
    protected int outputHeight = 1280;
    /**
     * Copied from the output size once, at construction, so a later change to outputWidth or
     * outputHeight does not carry over to the preview size.
     */
    protected int previewWidth = outputWidth;
    protected int previewHeight = outputHeight;

    private TouchGLSurfaceView previewView;

    private VideoView videoView;
    private RelativeLayout playerLayout;
    /**
     * Set before the recorder is released so that onCameraThreadFinish rebuilds the recorder once
     * the old camera thread ends; that callback clears it again.
     */
    private boolean switchingCamera = false;
    private LoadingView loadingView = null;
    private Button sendButton;
    private String deviceId;
    private String dataKey;
    private String timestamp;
    /**
     * Assigned each time a recording starts; playback, upload, frame extraction and the notify
     * call all read it, and it is null until the first recording.
     */
    private String videoPath;
    private ImageView backButton;
    private ImageView switchCameraButton;

    /**
     * Set only by onPermissionResult; startRecording returns early while it is false, which covers
     * the first onResume that runs before the permission result arrives.
     */
    private boolean permissionGranted = false;

    /**
     * Replaces whatever wrap_view holds with a new TouchGLSurfaceView, so each recorder gets a
     * fresh surface; touches on it are forwarded to onTouchPreview.
     */
    private void addPreviewView() {
        FrameLayout wrap_view = findViewById(R.id.wrap_view);

        wrap_view.removeAllViews();
        previewView = null;
        previewView = new TouchGLSurfaceView(getApplicationContext());
        // These lambda parameters shadow the fields of the same name; they are the sizes the view
        // reports, not the configured camera size.
        previewView.setTouchListener((event, previewWidth, previewHeight) -> {
            onTouchPreview(event, previewWidth, previewHeight);
        });
        wrap_view.addView(previewView);
    }

    /**
     * showPlayer rebuilds the VideoView on every call, so listeners are attached to the new
     * instance; they are set after start() but still apply because preparation completes
     * asynchronously.
     */
    private void playVideo(String videoPath) {
        showPlayer();
        AppLog.error(TAG, "play FILE：" + videoPath);
        videoView.setVideoPath(videoPath);
        videoView.start();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                AppLog.error(TAG, "play onPrepared");
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                AppLog.error(TAG, "play onCompletion");
                // Restarting on completion makes playback loop until stopPlayback is called by a
                // camera switch or back press.
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                AppLog.error(TAG, "play onError,what:" + what + ", extra:" + extra);
                // Returning false hands the error to VideoView's default handling instead of
                // consuming it here.
                return false;
            }
        });
    }

    /**
     * Blocking call that must run off the main thread; uploadVideo calls it inside the
     * io-scheduled chain. It returns null when the call throws IOException, and a non-null
     * response must be closed by the caller. The write timeout is 60 s against 10 s for connect
     * and read, since the request body is the whole file.
     */
    private Response uploadToObs(ObsAccessInfo obsAccessInfo, File file) {
        RequestBody requestBody = RequestBody.create(MediaType.parse(obsAccessInfo.getContentType()), file);
        Request request = buildUploadRequest(obsAccessInfo, requestBody);
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .build();

        Response response = null;

        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Builds a PUT to the object's absolute path; the token, Authorization and date header values
     * come from the access info after SignatureUtils.signPut has filled them in.
     */
    private Request buildUploadRequest(ObsAccessInfo obsAccessInfo, RequestBody body) {
        return new Request.Builder()
                .url(obsAccessInfo.getApiAbsolutePath())
                .addHeader("x-obs-security-token", obsAccessInfo.getSessionToken())
                .addHeader("Authorization", obsAccessInfo.getAuthorization())
                .addHeader("x-obs-date", obsAccessInfo.getSignatureExpTime())
                .addHeader("Content-Type", obsAccessInfo.getContentType())
                .put(body)
                .build();
    }

    /**
     * The player layout's visibility is what onResume, onBackPressed and onSwitchCameraClick test
     * to tell playback mode from camera mode.
     */
    private void showPlayer() {
        playerLayout.setVisibility(View.VISIBLE);
        playerLayout.removeAllViews();
        videoView = new VideoView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        playerLayout.addView(videoView, layoutParams);
    }

    /**
     * Each step is null-checked and the fields are nulled afterwards, so calling this twice, for
     * example from a switch followed by onStop, is a no-op the second time.
     */
    private void releaseCamera() {
        if (previewView != null) {
            previewView.onPause();
        }
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        if (previewView != null) {
            FrameLayout wrap_view = findViewById(R.id.wrap_view);
            wrap_view.removeView(previewView);
            previewView = null;
        }
    }

    /**
     * RxPermissions emits a single true only when both permissions are granted; the result is
     * observed on the main thread because the handler touches views and may finish the activity.
     */
    private void requestPermissions() {
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(granted -> {
                    onPermissionResult(granted);
                });
    }

    /**
     * Blocking Retrofit call, run inside the upload chain on the io thread. It receives the PNG
     * access info, so the preview path is used as is and the video path is derived by swapping
     * "png" for "mp4". The locations are built from the device id and file name, e.g. device
     * "dev1" and "clip.mp4" give "/dev1/clip.mp4" and "/dev1/clip.png". It returns true only for
     * HTTP success with a body whose code is 200; any IOException or other code yields false.
     */
    private boolean notifyVideoUploaded(ObsAccessInfo obsAccessInfo) {
        File video = new File(videoPath);
        JsonObject params = new JsonObject();
        params.addProperty("senderId", App.getInstance().getUserInfo().getId());
        params.addProperty("receiverId", deviceId);
        params.addProperty("senderType", 1);
        params.addProperty("receiverType", 2);
        params.addProperty("videoFilePath", obsAccessInfo.getApiAbsolutePath().replace("png", "mp4"));
        params.addProperty("videoFileLocation", File.separator + deviceId + File.separator + video.getName());
        params.addProperty("videoPreviewPath", obsAccessInfo.getApiAbsolutePath());
        params.addProperty("videoPreviewLocation", File.separator + deviceId + File.separator + video.getName().replace("mp4", "png"));

        RequestBody requestBody = RequestBodyUtils.jsonObjectBody(params);
        Call<BaseResponse> call = RetrofitClients.getMainApi().sendVideoMessage(requestBody);
        try {
            retrofit2.Response<BaseResponse> response = call.execute();
            if (response.isSuccessful() && response.body() != null && response.body().getCode() == 200) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * resetPreview goes through runOnUiThread, which runs at once when the caller is already on
     * the main thread. Every caller here is on the main thread, so previewView is replaced before
     * the builder below receives it.
     */
    private void startRecording() {
        if (!permissionGranted) {//必须持有相关权限才能使用相机。
            return;
        }
        resetPreview();
        recorder = new CameraRecorderBuilder(this, previewView)
                .cameraRecordListener(new CameraRecordListener() {


                    @Override
                    public void onError(Exception exception) {
                        Log.e("CameraRecorder", exception.toString());
                    }

                    @Override
                    public void onRecordComplete() {
                        AppLog.error(TAG, "onRecordComplete");
                        // The send button stays hidden until a recording finishes, so upload
                        // always has a written file to send.
                        sendButton.setVisibility(View.VISIBLE);
                        if (previewView != null) {
                            previewView.onPause();
                        }
                        // The 500 ms delay gives the recorder time after completion before the
                        // file is opened for playback.
                        sendButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playVideo(videoPath);
                            }
                        }, 500);
                    }

                    @Override
                    public void onGetFlashSupport(boolean flashSupport) {
                        // Posted to the UI thread because it changes a view's enabled state.
                        runOnUiThread(() -> setFlashEnabled(flashSupport));

                    }

                    @Override
                    public void onRecordStart() {
                        AppLog.error(TAG, "onRecordStart");

                    }

                    @Override
                    public void onCameraThreadFinish() {
                        AppLog.error(TAG, "onCameraThreadFinish");

                        // After a lens switch or a back press from playback, this restarts
                        // recording with the current cameraFacing; the flag is cleared either way,
                        // so a finish without a pending switch does not restart.
                        if (switchingCamera) {
                            runOnUiThread(() -> restartRecording());
                        }
                        switchingCamera = false;
                    }

                    private void setFlashEnabled(boolean supported) {
                        findViewById(R.id.btn_flash).setEnabled(supported);
                    }

                    private void restartRecording() {
                        startRecording();
                    }
                })
                .cameraSize(previewWidth, previewHeight)
                .videoSize(outputWidth, outputHeight)
                .lensFacing(cameraFacing)
                .build();
    }

    /**
     * Must run after setContentView, since every lookup here goes through findViewById.
     */
    protected void bindViews() {
        recordButton = findViewById(R.id.view_record);
        // The record button caps a recording at 20,000 ms, i.e. 20 seconds.
        recordButton.setDuration(20 * 1000);
        recordButton.setRecordInterface(new AudioRecordButton.RecordCallback() {

            @Override
            public void onRecordStart() {
                // Each recording gets a name such as "<yyyyMMdd-HHmmss>.mp4" in the cache video
                // directory, so two starts within the same second produce the same path.
                timestamp = newTimestamp();
                videoPath = buildVideoPath(timestamp + ".mp4");
                // The recorder is null before permission is granted and between a release and the
                // rebuild, and a press in that window records nothing.
                if (recorder != null) {
                    recorder.start(videoPath);
                }
            }

            @Override
            public void onRecordFinish() {
                if (recorder != null) {
                    recorder.stop();
                }
            }
        });
        findViewById(R.id.btn_flash).setOnClickListener(view -> onFlashClick(view));
        switchCameraButton = findViewById(R.id.view_switch_camera);
        switchCameraButton.setOnClickListener(view -> onSwitchCameraClick(view));
        findViewById(R.id.btn_image_capture).setOnClickListener(view -> onCaptureClick(view));
        backButton = findViewById(R.id.view_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        sendButton = findViewById(R.id.view_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the button blocks repeated taps while uploading; both failure paths in
                // uploadVideo show it again.
                sendButton.setVisibility(View.GONE);
                uploadVideo();
            }
        });
        playerLayout = findViewById(R.id.layout_player);
        loadingView = findViewById(R.id.view_loading);
    }

    private String newTimestamp() {
        // Uses the device's default time zone and locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        return dateFormat.format(new Date());
    }

    private String buildVideoPath(String filename) {
        return getVideoCacheDir() + "/" + filename;
    }

    /**
     * Only acts when the recorder reports flash support; autofocus is triggered again after each
     * flash toggle.
     */
    private void onFlashClick(View v) {
        if (recorder != null && recorder.isFlashSupport()) {
            recorder.switchFlashMode();
            recorder.changeAutoFocus();
        }
    }

    /**
     * Leaves playback mode if it is showing, releases the current camera, flips the lens and sets
     * switchingCamera so onCameraThreadFinish rebuilds the recorder with the new lens.
     */
    private void onSwitchCameraClick(View v) {
        if (playerLayout.getVisibility() == View.VISIBLE) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            sendButton.setVisibility(View.GONE);
            playerLayout.setVisibility(View.GONE);
        }
        releaseCamera();
        if (cameraFacing == LensFacing.BACK) {
            cameraFacing = LensFacing.FRONT;
        } else {
            cameraFacing = LensFacing.BACK;
        }
        switchingCamera = true;
    }

    /**
     * Ignored until a preview exists; otherwise the GL surface is read at the view's current pixel
     * size and written as a PNG under the public Pictures directory.
     */
    private void onCaptureClick(View v) {
        if (previewView == null) {
            return;
        }
        String imagePath = newImagePath();
        captureBitmap(bitmap -> {
            new Handler().post(

                    () -> {
                    }
            );
        }, previewView.getWidth(), previewView.getHeight(), imagePath);
    }

    /**
     * Declared to throw because it runs inside an Rx Consumer. Denial shows a toast and finishes
     * the activity, since recording needs both permissions.
     */
    private void onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            AppLog.error(TAG, "all permission granted");
            permissionGranted = true;
            startRecording();
        } else {
            AppLog.error(TAG, "At least one permission is denied");
            permissionGranted = false;
            ToastHelper2.showToast(getString(R.string.please_open_camera_and_audio_permission));
            finish();
        }
    }

    private void resetPreview() {
        runOnUiThread(() -> {
            addPreviewView();
        });
    }

    /**
     * The device id is required, because parseIntent finishes the activity when it is empty; the
     * data key is what uploadVideo sends when asking for a directory permission.
     */
    public static void launch(Context context, String deviceId, String dataKey) {
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.putExtra("extra_device_id", deviceId);
        intent.putExtra("extra_data_key", dataKey);
        context.startActivity(intent);
    }

    /**
     * Returns before showing the loading view if the recorded file is missing. Otherwise one chain
     * runs on the io thread: get access info for dataKey, upload the video, save and upload a
     * frame, then notify. Any false step or thrown exception ends in a failure toast with the send
     * button shown again.
     */
    private void uploadVideo() {
        AppLog.error(TAG, "uploadVideo");

        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            AppLog.error(TAG, "file not found");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        RetrofitClients.getMainApi().getDirectoryReadWritePermission(dataKey)
                .flatMap(new Function<BaseResponseInfo<ObsAccessInfo>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@io.reactivex.annotations.NonNull BaseResponseInfo<ObsAccessInfo> obsAccessInfo) throws Exception {
                        boolean uploadSuccess = false;
                        AppLog.error(TAG, "obsAccessInfo:" + obsAccessInfo);
                        ObsAccessInfo obsInfo = obsAccessInfo.getData();
                        // A response without data leaves uploadSuccess false, so the subscriber
                        // reports failure.
                        if (obsInfo == null) {
                            AppLog.info(TAG, "obsAccessInfo is null");
                        } else {
                            obsInfo.setContentType("application/octet-stream");
                            // Each of the three path fields gets "/<deviceId>/<fileName>"
                            // appended; for a base path P, device "dev1" and "clip.mp4", the URL
                            // becomes "P/dev1/clip.mp4".
                            obsInfo.setApiAbsolutePath(obsInfo.getApiAbsolutePath() + File.separator + deviceId + File.separator + videoFile.getName());
                            obsInfo.setObjectKey(obsInfo.getObjectKey() + File.separator + deviceId + File.separator + videoFile.getName());
                            obsInfo.setCanonicalizedResource(obsInfo.getCanonicalizedResource() + File.separator + deviceId + File.separator + videoFile.getName());
                            // Signing happens only after all three path fields carry the final
                            // object name.
                            ObsAccessInfo signedObsInfo = SignatureUtils.signPut(obsInfo);
                            Response resp = uploadToObs(signedObsInfo, videoFile);
                            AppLog.error(TAG, "resp:" + resp);

                            // Only an exact HTTP 200 counts as success; on failure the body is
                            // read into the log, and OkHttp closes the body once string() has read
                            // it.
                            uploadSuccess = (resp != null && resp.code() == 200);
                            if (!uploadSuccess) {
                                AppLog.info(TAG, "resp:" + (resp != null && resp.body() != null ? resp.body().string() : "body is null"));
                            } else {
                                // Closed right away because the body is not used, which releases
                                // the connection.
                                resp.close();
                                Bitmap bitmap = extractFrame(videoPath);
                                // Derives the frame's path by swapping "mp4" for "png", e.g.
                                // "clip.mp4" becomes "clip.png" beside the video.
                                String imagePath = videoPath.replace("mp4", "png");
                                // The quality of 60 has no effect, since Bitmap.compress ignores
                                // quality for lossless PNG.
                                saveBitmap(bitmap, imagePath, 60);

                                File imageFile = new File(imagePath);
                                // saveBitmap only logs its I/O exceptions, so the existence check
                                // is what catches a failed write.
                                if (!imageFile.exists()) {
                                    uploadSuccess = false;
                                    AppLog.error(TAG, "image file create failed");
                                } else {
                                    // toPngAccessInfo edits the signed object's paths in place and
                                    // signs again, so the image PUT carries headers for the .png
                                    // key.
                                    ObsAccessInfo imageInfo = toPngAccessInfo(signedObsInfo);

                                    Response imageResponse = uploadToObs(imageInfo, imageFile);
                                    AppLog.error(TAG, "imageResponse:" + imageResponse);

                                    uploadSuccess = imageResponse != null && imageResponse.code() == 200;
                                    if (uploadSuccess) {
                                        imageResponse.close();
                                        // The notify call runs only after both uploads succeed,
                                        // and its result becomes the overall result.
                                        uploadSuccess = notifyVideoUploaded(imageInfo);
                                    } else {
                                        AppLog.info(TAG, "resp:" + (imageResponse != null && imageResponse.body() != null ? imageResponse.body().string() : "body is null"));
                                    }
                                }
                            }
                        }

                        // Exactly one boolean is emitted; an exception thrown inside apply reaches
                        // the error consumer instead.
                        return Observable.just(uploadSuccess);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        AppLog.error(TAG, "uploadVideo:" + success);
                        // Shows a raw "send:true/false" toast before the localized one.
                        ToastHelper2.showToast("send:" + success);
                        loadingView.setVisibility(View.GONE);
                        if (success) {
                            ToastHelper2.showToast(getString(R.string.upload_success));
                            // With the player still visible, onBackPressed leaves playback mode
                            // and restarts the camera rather than closing the activity.
                            onBackPressed();
                        } else {
                            ToastHelper2.showToast(getString(R.string.upload_failed));
                            sendButton.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        throwable.printStackTrace();
                        AppLog.error(TAG, "error:" + throwable);
                        ToastHelper2.showToast(getString(R.string.upload_failed));
                        sendButton.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * MediaMetadataRetriever picks a representative frame, which may be null; the retriever is
     * released in finally whether or not reading succeeds.
     */
    private Bitmap extractFrame(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Exceptions are logged and swallowed, so callers learn of a failure only by checking whether
     * the file exists.
     */
    public void saveBitmap(Bitmap bm, String picName, int quality) {
        try {
            File f = new File(picName);
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, quality, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The name ends in the timestamp followed by "cameraRecorder.png", inside the shared Pictures
     * directory.
     */
    public static String newImagePath() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        return getPicturesDir().getAbsolutePath() + "/" + dateFormat.format(new java.util.Date()) + "cameraRecorder.png";
    }


    private interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * glReadPixels needs the GL thread with its current context, so the read runs through
     * previewView.queueEvent. subscribeOn(io) only moves the act of queueing the work, and the
     * bitmap is delivered on the main thread.
     */
    private void captureBitmap(BitmapCallback callback, int width, int height, String imagePath) {
        Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull SingleEmitter<Bitmap> emitter) throws Exception {
                previewView.queueEvent(() -> {
                    EGL10 egl = (EGL10) EGLContext.getEGL();
                    GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();
                    Bitmap snapshotBitmap = readPixelsToBitmap(width, height, gl);
                    saveBitmap(snapshotBitmap, imagePath, 100);
                    emitter.onSuccess(snapshotBitmap);
                });
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        // Skips the callback when the read produced no bitmap.
                        if (bitmap != null) {
                            callback.onBitmapReady(bitmap);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.error(TAG, "captureBitmap error:" + throwable);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Reads width*height pixels from the current GL framebuffer into a Bitmap, or returns null on
     * GLException. On a little-endian device each GL_RGBA pixel reads as the int 0xAABBGGRR, so
     * red and blue are swapped to form ARGB: opaque red reads as 0xFF0000FF and comes out as
     * 0xFFFF0000.
     */
    private Bitmap readPixelsToBitmap(int width, int height, GL10 gl) {
        int screenshotSize = width * height;
        int pixelsBuffer[] = new int[screenshotSize];
        int bitmapContent[] = new int[screenshotSize];
        IntBuffer bb = IntBuffer.wrap(pixelsBuffer);

        bb.position(0);
        try {
            gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);
            int pixel;
            int r;
            int g;
            int b;
            int a;
            // RGBA -> ARGB，并上下翻转
            for (int i = 0; i < height; i++) {
                for (int k = 0; k < width; k++) {
                    pixel = pixelsBuffer[(i * width) + k];
                    r = (pixel << 16) & 0xff0000;
                    g = (pixel) & 0xff00;
                    // The arithmetic shift can pull in sign bits, but the 0xff mask keeps only the
                    // byte that was in bits 16-23.
                    b = (pixel >> 16) & 0xff;
                    a = (pixel) & 0xff000000;
                    pixel = a | r | g | b;
                    // GL rows start at the bottom and Bitmap rows at the top, so row i is written
                    // to row height-1-i; with a height of 1280, row 0 becomes row 1279.
                    bitmapContent[((height - i - 1) * width) + k] = pixel;
                }
            }
        } catch (GLException e) {
            Log.e("CreateBitmap", "createBitmapFromGLSurface: " + e.getMessage(), e);
            return null;
        }
        return Bitmap.createBitmap(bitmapContent, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Creates the "video" subdirectory of the app's external cache when needed, and returns null
     * if it still does not exist afterwards.
     */
    private String getVideoCacheDir() {
        File dir = new File(App.getInstance().getExternalCacheDir(), "video");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.exists() ? dir.getAbsolutePath() : null;
    }

    /**
     * Replaces "mp4" with "png" in the URL, object key and canonicalized resource of the given
     * object, then signs it again so the headers match the new key.
     */
    private ObsAccessInfo toPngAccessInfo(ObsAccessInfo obsInfo) {
        obsInfo.setApiAbsolutePath(obsInfo.getApiAbsolutePath().replace("mp4", "png"));
        obsInfo.setObjectKey(obsInfo.getObjectKey().replace("mp4", "png"));
        obsInfo.setCanonicalizedResource(obsInfo.getCanonicalizedResource().replace("mp4", "png"));
        return SignatureUtils.signPut(obsInfo);
    }

    public static File getPicturesDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /**
     * finish() does not end onCreate, so bindViews and requestPermissions still run after an empty
     * device id is reported.
     */
    private void parseIntent() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            deviceId = intent.getStringExtra("extra_device_id");
            dataKey = intent.getStringExtra("extra_data_key");
        }
        if (TextUtils.isEmpty(deviceId)) {
            ToastHelper2.showToast(getString(R.string.param_invalid));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        parseIntent();
        bindViews();
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeleteTempFileService.startClearVideo(this);
    }

    @Override
    protected void onResume() {
        // In playback mode the preview is kept paused and the clip replayed; otherwise recording
        // restarts, which does nothing before permission is granted.
        super.onResume();
        if (playerLayout.getVisibility() == View.VISIBLE) {
            if (previewView != null) {
                previewView.onPause();
            }
            playVideo(videoPath);
        } else {
            startRecording();
        }
    }

    @Override
    protected void onStop() {
        // The camera is released whenever the activity leaves the screen, and onResume rebuilds
        // it.
        super.onStop();
        releaseCamera();
    }


    @Override
    public void onBackPressed() {
        if (playerLayout.getVisibility() == View.VISIBLE) {
            sendButton.setVisibility(View.GONE);
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            playerLayout.setVisibility(View.GONE);
            if (recorder != null) {
                switchingCamera = true;
                releaseCamera();
            } else {
                startRecording();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Touches that arrive before a recorder exists are ignored; otherwise the touch point and the
     * view's reported size are passed on for manual focus.
     */
    private void onTouchPreview(MotionEvent event, int previewWidth, int previewHeight) {
        if (recorder == null) {
            //录制器还未初始化
            return;
        }
        recorder.changeManualFocusPoint(event.getX(), event.getY(), previewWidth, previewHeight);
    }

}
