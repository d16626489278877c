/*
 * Drives a camera through one panorama run: it checks the device, loads a panorama config and a pa
 * file, puts the PTZ unit into a panorama mode, steps through a list of pan positions taking a
 * snapshot at each, and stitches the snapshots into one image for the callback. The steps are
 * chained asynchronously; each stage starts the next only from its observer, in the order start,
 * loadPanoramaConfig, tryLoadPaFile, checkPtzOperationMode, uploadPtzPanoramaMode, then
 * startMovingCapture. Blocking work runs on the RxJava io scheduler and results come back on the
 * main thread. Subscriptions are tracked in one CompositeDisposable so stop() can cancel the
 * chain. The camera position, PTZ mode and stream quality changed for the run are put back by
 * resetState() when capture ends or is cancelled.
 */
package com.zennetra.picamera.panorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.panorama.PhotoUtil;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.query.PtzLocation;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.device.validation.PropertyTypeChecks;
import com.zennetra.picamera.device.validation.ValidationLog;
import com.zennetra.picamera.utils.ProductInfoManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide singleton whose fields are replaced on every getInstance call, so all callers share
 * one run state and the most recent callback.
 */
public class PanoramaProcessor {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PanoramaProcessor instance;
    private Context context;
    private AliLivePlayerHelper player;
    private CameraInfo device;
    private CameraSettingsClient ptzController;
    /**
     * PTZ position read just before capture; restoreOriginalLocation moves back to it and then
     * clears it, and it stays null if the query response never arrived.
     */
    private PtzLocation originalLocation;
    private CompositeDisposable disposables;

    private PanoramaCallback callback;
    /**
     * True when the device reports an image flip value of 1; it picks the reverse or stand X list,
     * the pa file, the crop limits and the output path for the whole run.
     */
    private boolean reverse;
    private PanoramaConfig panoramaConfig;
    private String logTag = "PanoramaProcessor";
    /**
     * Stream quality reported before setStreamQualityHigh forced it up, used by
     * restoreStreamQuality; null if the device status had no quality value.
     */
    private IntProperty savedQuality = null;

    /**
     * Receives the outcome of a run; the running flag it holds is what PanoramaProcessor.isRunning
     * reports.
     */
    public abstract static class PanoramaCallback {
        /**
         * Set by start() through markStarted and cleared by markStopped on each stop, error or
         * result path.
         */
        private boolean running;
        protected abstract void showError(@Nullable String errorString);
        protected abstract void showResult(PanoramaDisplayInfo info);
        protected void markStopped() {
            running = false;
        }
        protected void markStarted() {
            running = true;
        }
    }

    private PanoramaProcessor() {
    }

    /**
     * Sends the camera back to the position recorded by queryOriginalLocation; with nothing
     * recorded it only logs a warning and returns.
     */
    private void restoreOriginalLocation() {
        if (originalLocation == null) {
            AppLog.warn(logTag, "Panorama restoreOriginalLocation: location has not been record.");
            return;
        }

        AppLog.error(logTag, "Panorama restoreOriginalLocation: x=" + originalLocation.getPositionX() +
                " y=" + originalLocation.getPositionY());

        ptzController.moveToLocation(originalLocation.getPositionX(), originalLocation.getPositionY(), new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                AppLog.error(logTag, "Panorama restoreOriginalLocation response:" + response.toString());
            }
        });

        // Cleared right after the move request is sent, so a second resetState (for example from
        // the stop dialog and then from capture completion) does not move the camera again.
        originalLocation = null;
    }

    /**
     * Requests PTZ operation mode 0 through PanoramaConfigUtils.isRequestSuccessful, the
     * counterpart of the mode 2 request made in uploadPtzPanoramaMode; the request runs on an io
     * thread and its result is only logged. This subscription is not added to disposables, so
     * stop() does not cancel it.
     */
    private void restorePtzOperationMode() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                emitter.onNext(PanoramaConfigUtils.isRequestSuccessful(ptzController, 0));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    private Disposable disposable;
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Boolean success) {
                        if (success) {
                            AppLog.error(logTag, "onNext: ptzOperationMode restore success");
                        } else {
                            AppLog.warn(logTag, "onNext: ptzOperationMode restore failure");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.warn(logTag, "onError: restorePtzOperationMode exception:" + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Puts back the quality saved by setStreamQualityHigh; if nothing was saved no request is
     * sent.
     */
    private void restoreStreamQuality() {
        if (savedQuality != null) {
            ptzController.setStreamVideoQuality(savedQuality.getValue(), new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return false;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse response) {
                    if (200 == response.getCode()) {
                        AppLog.error(logTag, "onResponse: restore stream quality success.");
                    } else {
                        AppLog.warn(logTag, "onResponse: restore stream quality failure.");
                    }
                }
            });
        }
    }

    /**
     * Reads the flip state from the cached device status and stores it in reverse; returns false
     * without touching reverse when the status is missing, is not DeviceProperties, or has no flip
     * state.
     */
    private boolean retrieveCameraOrientation() {
        BasePropertyValue devicePropertyValue = device.getDeviceStatus();
        if (devicePropertyValue == null) {
            AppLog.warn(logTag, "PanoramaProcessor retrieveCameraOrientation: failure devicePropertyValue is null");
            return false;
        }
        if (!PropertyTypeChecks.isDeviceProperties(devicePropertyValue)) {
            ValidationLog.logPropertyMismatch(logTag, devicePropertyValue, "retrieveCameraOrientationSuccess");
            return false;
        }
        DeviceProperties propertyInfo = (DeviceProperties) devicePropertyValue;
        IntProperty imageFlipState = propertyInfo.getImageFlipState();
        if (imageFlipState == null) {
            AppLog.warn(logTag, "PanoramaProcessor retrieveCameraOrientation: failure imageFlipState is null");
            return false;
        }
        // Only the value 1 counts as reversed; any other value, including 0, means standing.
        reverse = 1 == imageFlipState.getValue() ? true : false;
        AppLog.error(logTag, String.format("retrieveCameraOrientationSuccess: %s",
                (reverse ? "reverse" : "stand")));
        return true;
    }

    /**
     * Runs the capture loop on an io thread and reports the stitched image path, or an empty
     * string on any failure, to an observer on the main thread.
     */
    private void startMovingCapture() {
        // The config is set by loadPanoramaConfig; without it the PTZ mode is handed back and the
        // run ends with a generic error.
        if (panoramaConfig == null) {
            AppLog.warn(logTag, "startMovingCapture: should not be null, please check!");
            restorePtzOperationMode();
            if (callback != null) {
                callback.showError(null);
                callback.markStopped();
            }

            return;
        }

        AppLog.error(logTag, "PanoramaProcessor startMovingCapture");
        int xCo = PanoramaConfigUtils.getMaxCaptureX(panoramaConfig, reverse);
        final int targetY = PanoramaConfigUtils.getMaxCaptureY(panoramaConfig, reverse);

        int cropWidth = panoramaConfig.getCropWidth();
        float cropHeight = panoramaConfig.getCropHeight();

        AppLog.debug(logTag, "Panorama startMovingCapture: xCo:" + xCo +
                " yCo:" + targetY + " cropWidth:" + cropWidth + " cropHeight:" + cropHeight);
        // Emits exactly one String followed by onComplete on each normal exit path; the only exits
        // without a value are disposal and interruption.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                List<Integer> xCoArr;

                if (reverse) {
                    xCoArr = panoramaConfig.getCaptureXReverse();
                } else {
                    xCoArr = panoramaConfig.getCaptureXStand();
                }

                // Positions are visited in list order; the direction flag is computed once from
                // the whole list and passed to every wait.
                Iterator<Integer> iterator = xCoArr.iterator();
                boolean isMovingRight = PanoramaConfigUtils.isMovingRightToLeft(xCoArr);

                List<String> savedImageSet = new ArrayList<>();
                PtzMoveWaiter ptzMoveWaiter = new PtzMoveWaiter();
                // Stays true until the first snapshot is saved, so only the first wait of a run is
                // told it is the first move.
                boolean firstOfRound = true;
                int curScreenshotSeq = 0;
                while (iterator.hasNext()) {
                    int targetX = iterator.next();
                    AppLog.debug(logTag, "Panorama startMovingCapture: targetX:" + targetX);

                    ptzController.moveToLocation(targetX, targetY, new JsonPanelCallback() {
                        @Override
                        public boolean runOnUiThread() {
                            return true;
                        }

                        @Override
                        public void dispatchResponse(@NonNull PanelResponse response) {
                            AppLog.debug(logTag, " Panorama startPTZMoveToLocation response:" + response.toString());
                        }
                    });

                    // Blocks this io thread until PtzMoveWaiter decides the camera has reached
                    // targetX; the move itself was only requested above and its response is just
                    // logged.
                    ptzMoveWaiter.waitMovingTo(targetX, firstOfRound, ptzController, isMovingRight);

                    // Checked after each wait so that stop() ends the loop between positions
                    // without taking another snapshot.
                    if (emitter.isDisposed()) {
                        AppLog.error(logTag, "generatePanoramaImage task has been dispose");
                        return;
                    }

                    // If the waiter reports it is finished, the run gives up and emits an empty
                    // path, which the observer treats as a failed generation.
                    if (ptzMoveWaiter.isFinished()) {
                        AppLog.warn(logTag, "generatePanoramaImage() query location error, finish capture and quit generate panorama");
                        emitter.onNext("");
                        emitter.onComplete();
                        return;
                    }


                    // Fixed 1300 ms pause after the move is confirmed and before the snapshot is
                    // taken.
                    try {
                        Thread.sleep(1300);
                    } catch (InterruptedException e) {
                        AppLog.error(logTag, "generatePanoramaImage task has been dispose");
                        return;
                    }

                    Bitmap screenShot = null;
                    // A snapshot is only taken while the player is playing; otherwise screenShot
                    // stays null and the run fails below.
                    if (player.isPlaying()) {
                        screenShot = player.snapshot();
                    } else {
                        AppLog.warn(logTag, "subscribe: LivePlayer is not playing");
                    }

                    if (screenShot != null) {
                        // Scales each frame to the configured crop height; for a cropHeight of 720
                        // and a 1080-pixel-high frame the scale is 720 / 1080 = 0.667. cropHeight
                        // is a float, so this is floating-point division, not integer.
                        float scale = cropHeight / screenShot.getHeight();
                        Bitmap scaledBitmap = PhotoUtil.scaleBitmap(screenShot, scale);
                        String path = PanoramaImageManager.getInstance()
                                .saveScreenShot(scaledBitmap, curScreenshotSeq);
                        AppLog.error(logTag, "Panorama generatePanoramaImage: path:" + path);
                        savedImageSet.add(path);

                        // The sequence number rises only after a successful save, so three
                        // positions give files numbered 0, 1 and 2.
                        ++curScreenshotSeq;
                        firstOfRound = false;
                    } else {
                        AppLog.warn(logTag, "panorama subscribe: HAVE NO capture picture");
                        emitter.onNext("");
                        emitter.onComplete();
                        return;
                    }
                }

                // capture done, start generate image.
                String destImagePath = PanoramaImageManager.getInstance().getPanoramaImagePath(device.getDeviceName(), reverse);

                // The pa file is looked up by product key and orientation, the same pair
                // tryLoadPaFile used when downloading it.
                AppLog.debug(logTag, "Panorama before findSdcardPaFileByProduct");
                String paFilePath = PanoramaImageManager.getInstance().
                        findSdcardPaFile(device.getProductKey(), reverse);

                AppLog.debug(logTag, "Panorama before generatePanoramaImage picList:" + savedImageSet.size());
                // Stitches the saved screenshots in capture order into destImagePath.
                boolean success = PanoramaImageManager.getInstance().generatePanoramaImage(savedImageSet, destImagePath, paFilePath);
                AppLog.error(logTag, "Panorama generate result:" + success);
                // Screenshot files are cleared whether or not stitching succeeded.
                PanoramaImageManager.getInstance().clearScreenshotFiles();

                // A failed stitch is reported as an empty path rather than an error, so it reaches
                // onNext and not onError.
                if (success) {
                    emitter.onNext(destImagePath);
                } else {
                    emitter.onNext("");
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    private Disposable disposable;
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(String panoramaPath) {
                        // TextUtils.isEmpty also treats null as empty, so any failure path above
                        // lands here.
                        if (TextUtils.isEmpty(panoramaPath)) {
                            AppLog.warn(logTag, "Panorama generate failure");
                            if (callback == null) {
                                return;
                            }
                            callback.showError(context.getString(R.string.hint_panorama_generate_failure));
                        } else {
                            AppLog.error(logTag, "Panorama generate success");
                            if (callback == null) {
                                return;
                            }

                            PanoramaDisplayInfo displayInfo = new PanoramaDisplayInfo();
                            displayInfo.setConfig(panoramaConfig);
                            displayInfo.setImagePath(panoramaPath);
                            displayInfo.setReverse(reverse);

                            callback.showResult(displayInfo);
                        }

                        callback.markStopped();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        disposables.remove(disposable);
                        // Capture is over either way, so the camera position, PTZ mode and stream
                        // quality are put back.
                        resetState();

                        if (callback != null) {
                            callback.showError(null);
                            callback.markStopped();
                        }
                    }

                    @Override
                    public void onComplete() {
                        AppLog.error(logTag, "Panorama generate panorama onComplete");
                        disposables.remove(disposable);
                        // Normal completion restores the device state as well, after onNext has
                        // already shown the result or error.
                        resetState();

                        if (callback != null) {
                            callback.markStopped();
                        }
                    }
                });
    }

    /**
     * Works out orientation, picks the localized pa file name for it and downloads the file; only
     * a completed download with a true result moves the chain on to checkPtzOperationMode.
     */
    private void tryLoadPaFile(PanoramaConfig config) {
        AppLog.error(logTag, "tryLoadPaFile");
        if (!retrieveCameraOrientation()) {
            if (callback != null) {
                callback.showError(context.getString(R.string.hint_panorama_orientation_failure));
                callback.markStopped();
            }

            return;
        }

        // Product info for this device name is expected to be cached by the time start() has
        // called loadPanoramaConfig.
        final ProductInfo channel = ProductInfoManager.getInstance().getProductInfo(device.getDeviceName());
        String paFileUrl;
        if (reverse) {
            paFileUrl = config.getLocalizedPaNameReverse(channel);
        } else {
            paFileUrl = config.getLocalizedPaNameStand(channel);
        }

        if (TextUtils.isEmpty(paFileUrl)) {
            AppLog.warn(logTag, "PanoramaProcessor paFileUrl is empty");

            if (callback != null) {
                callback.showError(null);
                callback.markStopped();
            }
            return;
        }

        // retrievePaFile reports its result through this observer; retrieved starts false and is
        // set only from onNext.
        PanoramaConfigUtils.retrievePaFile(paFileUrl, device.getProductKey(), reverse, new Observer<Boolean>() {
            private Disposable disposable;
            private boolean retrieved;
            @Override
            public void onSubscribe(Disposable d) {
                AppLog.debug(logTag, "onSubscribe: retrievePafile");
                disposable = d;
                disposables.add(d);
            }

            @Override
            public void onNext(Boolean aBoolean) {
                AppLog.error(logTag, String.format("onNext() retrievePaFile success:%s", String.valueOf(aBoolean)));
                // A false result shows the download-failure hint here, and onComplete then skips
                // the next step.
                retrieved = aBoolean;
                if (!retrieved) {
                    if (callback != null) {
                        callback.showError(context.getString(R.string.hint_panorama_config_download_failure));
                        callback.markStopped();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                AppLog.info(logTag, "onError: retrievePafile");
                e.printStackTrace();
                disposables.remove(disposable);

                if (callback != null) {
                    callback.showError(null);
                    callback.markStopped();
                }
            }

            @Override
            public void onComplete() {
                AppLog.error(logTag, "onComplete: retrievePafile");
                // Only here does the chain continue; if onNext never arrived, retrieved is still
                // false and nothing further happens.
                if (retrieved) {
                    checkPtzOperationMode();
                } else {
                    disposables.remove(disposable);
                }
            }
        });
    }

    /**
     * Fetches the panorama config for the device's product info and model on an io thread, then
     * continues to tryLoadPaFile on the main thread.
     */
    private void loadPanoramaConfig() {
        final ProductInfo channel = ProductInfoManager.getInstance().getProductInfo(this.device.getDeviceName());
        Observable.create(new ObservableOnSubscribe<PanoramaConfig>() {
            @Override
            public void subscribe(ObservableEmitter<PanoramaConfig> emitter) throws Exception {
                // A null config emits nothing and just completes, which onComplete detects through
                // panoramaConfig still being null.
                PanoramaConfig config = PanoramaConfigUtils.retrievePanoramaConfig(channel, device.getAliDevice().getModel());
                if (config != null) {
                    emitter.onNext(config);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PanoramaConfig>() {
                    private Disposable disposable;
                    @Override
                    public void onSubscribe(Disposable d) {
                        AppLog.error(logTag, "onSubscribe");
                        disposable = d;
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(PanoramaConfig config) {
                        AppLog.error(logTag, "onNext");
                        panoramaConfig = config;
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info(logTag, "onError");
                        e.printStackTrace();
                        disposables.remove(disposable);
                        callback.showError(context.getString(R.string.hint_panorama_config_lose));
                        callback.markStopped();
                    }

                    @Override
                    public void onComplete() {
                        AppLog.error(logTag, "onComplete");
                        disposables.remove(disposable);
                        // The missing-config hint is shown when no config was emitted for this
                        // run.
                        if (panoramaConfig == null) {
                            callback.showError(context.getString(R.string.hint_panorama_config_lose));
                            callback.markStopped();
                            return;
                        }

                        tryLoadPaFile(panoramaConfig);
                    }
                });

    }

    /**
     * Asks the PTZ unit for operation mode 2 on an io thread, then starts capture whether or not
     * that request reported success.
     */
    private void uploadPtzPanoramaMode() {
        AppLog.error(logTag, "uploadPtzPanoramaMode");
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                AppLog.error(logTag, "subscribe: uploadPtzPanoramaMode");
                // The Boolean reports whether PanoramaConfigUtils.isRequestSuccessful succeeded
                // for mode 2; it only decides which log line is written.
                emitter.onNext(PanoramaConfigUtils.isRequestSuccessful(ptzController, 2));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    private Disposable disposable;
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(Boolean success) {
                        AppLog.error(logTag, "onNext: uploadPtzPanoramaMode");
                        if (success) {
                            AppLog.error(logTag, "panorama onNext: upload panorama mode success.");
                        } else {
                            AppLog.warn(logTag, "panorama onNext: upload panorama mode failure.");
                        }

                        // set stream video quality to high
                        setStreamQualityHigh();
                        // Saving the stream quality and requesting the current position come
                        // before capture starts, since resetState relies on both values; the
                        // position query is asynchronous, so its result may not be set yet when
                        // capture begins.
                        queryOriginalLocation();
                        startMovingCapture();
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info(logTag, "onError: uploadPtzPanoramaMode");
                        e.printStackTrace();
                        disposables.remove(disposable);
                        // An error in the mode request still continues into capture, in the same
                        // order as onNext.
                        setStreamQualityHigh();
                        queryOriginalLocation();
                        startMovingCapture();
                    }

                    @Override
                    public void onComplete() {
                        AppLog.error(logTag, "onComplete: uploadPtzPanoramaMode");
                        disposables.remove(disposable);
                    }
                });
    }

    /**
     * Reads the current PTZ operation mode from the cached device status; modes 1 and 2 end the
     * run with a waiting hint, and any other value goes on to uploadPtzPanoramaMode.
     */
    private void checkPtzOperationMode() {
        AppLog.debug(logTag, "checkPtzOperationMode");
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                AppLog.debug(logTag, "subscribe: checkPtzOperationMode");
                BasePropertyValue devicePropertyValue = device.getDeviceStatus();
                try {
                    // A missing status, a status of the wrong type and a missing mode all emit 0,
                    // so capture is attempted in those cases.
                    if(devicePropertyValue == null) {
                        emitter.onNext(Integer.valueOf(0));
                        return;
                    }
                    if (PropertyTypeChecks.isDeviceProperties(devicePropertyValue)) {
                        DeviceProperties propertyInfo = (DeviceProperties) devicePropertyValue;
                        IntProperty operationMode = propertyInfo.getPtzOperationMode();
                        emitter.onNext(operationMode == null ? Integer.valueOf(0) : Integer.valueOf(operationMode.getValue()));
                    } else {
                        ValidationLog.logPropertyMismatch(logTag, devicePropertyValue, "checkPtzOperationMode");
                        emitter.onNext(Integer.valueOf(0));
                    }
                } finally{
                    // The finally block runs even after the early return above, so onComplete
                    // always follows the single onNext.
                    AppLog.debug(logTag, "subscribe: onComplete");
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    private Disposable disposable;
                    @Override
                    public void onSubscribe(Disposable d) {
                        AppLog.debug(logTag, "onSubscribe checkPtzOperationMode");
                        disposable = d;
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(Integer operationMode) {
                        AppLog.error(logTag, String.format("onNext() operationMode:%s",
                                (operationMode == null ? "null" : String.valueOf(operationMode))));

                        // 1 means calibration, as marked; the run stops with the calibration wait
                        // hint and the device is left unchanged.
                        if (1 == operationMode) { // is calibration
                            if (callback == null) {
                                return;
                            }

                            callback.showError(context.getString(R.string.hint_panorama_ptz_calibration_wait));
                            callback.markStopped();

                            return;
                        } else if (2 == operationMode) {
                            if (callback == null) {
                                return;
                            }

                            callback.showError(context.getString(R.string.hint_panorama_ptz_panorama_wait));
                            callback.markStopped();

                            return;
                        }
                        // Only a value other than 1 or 2 reaches this line.
                        uploadPtzPanoramaMode();
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info(logTag, "checkPtzOperationMode onError: " + e.getMessage());
                        e.printStackTrace();
                        disposables.remove(disposable);

                        // An error while reading the mode is not fatal; the chain moves on as if
                        // the mode were free.
                        uploadPtzPanoramaMode();
                    }

                    @Override
                    public void onComplete() {
                        AppLog.debug(logTag, "checkPtzOperationMode onComplete");
                        disposables.remove(disposable);
                    }
                });
    }

    /**
     * Records the current stream quality in savedQuality and then requests quality 2; if the
     * status or the quality value is missing, nothing is saved or sent.
     */
    private void setStreamQualityHigh() {
        BasePropertyValue devicePropertyValue = device.getDeviceStatus();
        if (devicePropertyValue == null) {
            AppLog.warn(logTag, "panorama queryStreamVideoQuality: property info null");
            return;
        }
        if (!PropertyTypeChecks.isDeviceProperties(devicePropertyValue)) {
            ValidationLog.logPropertyMismatch(logTag, devicePropertyValue, "queryStreamVideoQuality");
            return;
        }
        DeviceProperties propertyInfo = (DeviceProperties) devicePropertyValue;
        IntProperty quality = propertyInfo.getStreamVideoQuality();
        if (quality == null) {
            AppLog.warn(logTag, "panorama queryStreamVideoQuality: quality info null");
            return;
        }
        // remember the current quality so it can be restored afterwards
        savedQuality = quality;
        // The response only logs success; a failed request leaves savedQuality set, so resetState
        // still sends the saved value back.
        ptzController.setStreamVideoQuality(2, new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
                if(200 == response.getCode()) {
                    AppLog.error(logTag, "onResponse: set stream quality to high success.");
                }
            }
        });
    }

    /**
     * Lazily creates the singleton and then re-initialises it with these arguments on every call,
     * replacing the previous callback, player and device.
     */
    public static PanoramaProcessor getInstance(Context context, AliLivePlayerHelper player, CameraInfo device,
                                                CameraSettingsClient ptzController, PanoramaCallback callback) {
        if (instance == null) {
            synchronized (PanoramaProcessor.class) {
                if (instance == null) {
                    instance = new PanoramaProcessor();
                }
            }
        }

        // Runs on every call, outside the lock, so the newest caller's objects are always the ones
        // in use.
        instance.init(context, player, device, ptzController, callback);

        return instance;
    }

    /** The processor last set up by getInstance, without re-initialising it; null before that. */
    public static PanoramaProcessor current() {
        return instance;
    }

    /**
     * Only swaps collaborators; it does not reset run state such as panoramaConfig,
     * originalLocation or savedQuality.
     */
    private void init(Context context, AliLivePlayerHelper player, CameraInfo device,
                      CameraSettingsClient controller,PanoramaCallback callback) {
        this.callback = callback;
        // The application context is stored so the long-lived singleton does not keep the passed
        // Context, which may be an activity.
        this.context = context.getApplicationContext();
        this.player = player;
        this.device = device;
        this.ptzController = controller;
    }

    /**
     * False when no processor has been created or it has no callback; otherwise reports the
     * callback's running flag.
     */
    public static boolean isRunning() {
        if (instance == null || instance.callback == null) {
            return false;
        }

        return instance.callback.running;
    }

    /**
     * Asynchronously records the current PTZ position in originalLocation when the response code
     * is 200; any other code leaves it unchanged.
     */
    private void queryOriginalLocation() {
        ptzController.queryPtzLocation(new ObjectPanelCallback<PtzLocation>() {
            @Override
            public Class<?> getType() {
                return PtzLocation.class;
            }
            @Override
            public boolean runOnUiThread() {
                return false;
            }
            @Override
            public void onResult(TypedPanelResponse<PtzLocation> response) {
                if (200 == response.getCode()) {
                    originalLocation = response.getData();
                    AppLog.error(logTag, "Panorama queryOriginalLocation onResponse: x=" + originalLocation.getPositionX() +
                            " y=" + originalLocation.getPositionY());
                }
            }
        });
    }

    /**
     * Puts back position, PTZ mode and stream quality; each restore is a separate request and none
     * waits for the others.
     */
    public void resetState() {
        restoreOriginalLocation();
        restorePtzOperationMode();
        restoreStreamQuality();
    }

    /**
     * Begins a run: marks the callback started, makes sure product info for the device is
     * available, then hands over to loadPanoramaConfig.
     */
    public void start() {
        // A disposed CompositeDisposable disposes anything added to it afterwards, so a new one is
        // needed after stop().
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }

        if (callback != null) {
            AppLog.error(logTag, "PanoramaProcessor onStart");
            callback.markStarted();
        }

        // With product info already cached the fetch is skipped; otherwise it is fetched first,
        // with up to 3 retries on error.
        ProductInfo channelEntry = ProductInfoManager.getInstance()
                . getProductInfo(device.getDeviceName());
        if (channelEntry != null) {
            loadPanoramaConfig();
        } else {
            ProductInfoManager.getInstance()
                    .fetchProductInfo(device.getProductKey(), device.getDeviceName(),false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retry(3L)
                    .subscribe(new SingleObserver<ApiResult<ProductInfo>>() {
                        private Disposable disposable;

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                            disposables.add(disposable);
                        }

                        @Override
                        public void onSuccess(ApiResult<ProductInfo> value) {
                            disposables.remove(disposable);
                            if (!value.isSuccess()) {
                                if (callback != null) {
                                    callback.showError(context.getString(R.string.hint_panorama_lose_product_info));
                                    callback.markStopped();
                                }
                                return;
                            }

                            loadPanoramaConfig();
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppLog.error(logTag, "PanoramaProcessor onError");
                            e.printStackTrace();
                            disposables.remove(disposable);

                            if (callback != null) {
                                callback.showError(context.getString(R.string.hint_panorama_lose_product_info));
                                callback.markStopped();
                            }
                        }
                    });
        }
    }

    /**
     * Cancels every tracked subscription, which ends a capture loop at its next disposal check or
     * interrupt, and marks the callback stopped; it does not restore the device, so callers call
     * resetState first.
     */
    public void stop() {
        // The isDisposed check makes repeated stop calls harmless for the disposables.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        callback.markStopped();
    }
}
