/*
 * Keeps one process-wide list of valid thing models, matched by product key, and requests any
 * missing model, merging concurrent loads for the same key into one request. loadModel tries the
 * model already on the camera, then the cache, then joins or starts a ModelRequestTask. The task
 * sends the request, parses the reply, caches a valid model through addModel, passes the result to
 * each registered callback and removes itself from pendingRequests. Callbacks that implement
 * MainThreadLoadCallback are posted to the main looper; the others run on the thread that delivers
 * the result.
 */
package com.zennetra.picamera.thingmodel;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.apirequest.ThingTslGetRequest;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotrequest.AnnotationRequest;
import com.zennetra.picamera.iotrequest.IoTRequestUtils;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TslModelCache {

    private static final String TAG = "AliTSLModelCache";

    /**
     * Eagerly created singleton returned by getInstance.
     */
    private static final TslModelCache instance = new TslModelCache();

    /**
     * Holds only models that passed isValid (see addModel), so each one has a profile with a
     * non-empty product key.
     */
    private CopyOnWriteArrayList<TslModel> models = new CopyOnWriteArrayList<>();

    /**
     * Tasks whose request has not finished yet, at most one per product key while lookups go
     * through loadModel; lookups and additions are synchronized on this list.
     */
    private List<ModelRequestTask> pendingRequests = new CopyOnWriteArrayList<>();


    public static TslModelCache getInstance() {
        return instance;
    }

    /**
     * 根据提供的 ProductKey 查找保存的 TSL 模型
     * @param productKey 产品KEY, 填空或者Null返回Null
     * @return TSL模型
     */
    public synchronized TslModel findModel(String productKey) {
        // Linear scan where the first match wins. getProfile() is never null here, because
        // addModel stores only models that pass isValid.
        for (TslModel model : models) {
            if (TextUtils.equals(productKey, model.getProfile().getProductKey())) {
                return model;
            }
        }

        return null;
    }

    public void loadModel(CameraInfo camera, LoadCallback callback) {
        // A model already attached to the camera is returned at once, with no cache lookup and no
        // request.
        TslModel model = camera.getRecordState();
        if (model != null) {
            camera.setRecordState(model);
            callback.onSuccess(model);
            return;
        }

        String productKey = camera.getProductKey();
        model = findModel(productKey);
        if (model != null) {
            camera.setRecordState(model);
            callback.onSuccess(model);
            return;
        }

        // 开始网络请求
        ModelRequestTask task = null;
        // Lookup and registration share the pendingRequests monitor, so two callers for the same
        // key cannot both miss and start separate tasks. A new task gets its callback before it is
        // added and started, so it cannot finish without reporting to it.
        synchronized (pendingRequests) {
            for (ModelRequestTask requestTask : pendingRequests) {
                if (TextUtils.equals(productKey, requestTask.getProductKey())) {
                    task = requestTask;
                    break;
                }
            }

            if (task == null) {
                task = new ModelRequestTask(productKey, camera.getAliDeviceId());
                task.addCallback(callback);
                pendingRequests.add(task);
                task.run();
                return;
            }
        }

        // 查找有任务在执行中，这里要分支处理
        if (!task.addCallback(callback)) {
            // 添加失败，说明任务正好在刚执行完、回调列表已经进入清理中
            // 这里创建新的任务执行
            synchronized (pendingRequests) {
                // Reached only when the task found above has already finished and cleared its
                // callbacks. Rather than waiting on a task that will never call back, this caller
                // starts a fresh one for the same key.
                task = new ModelRequestTask(productKey, camera.getAliDeviceId());
                task.addCallback(callback);
                pendingRequests.add(task);
                task.run();
            }
        }
    }

    /**
     * Only valid models are cached; this keeps getProfile() non-null for findModel and for the
     * duplicate check below.
     */
    public synchronized void addModel(@NonNull TslModel tslModel) {
        if (tslModel == null || !tslModel.isValid()) {
            AppLog.error(TAG, "addAliTSLModel invalid argument"
                    + " tslModel is null or invalid. "
                    + ", tslModel: " + ((tslModel == null) ? "null" : "invalid")
            );
            return;
        }

        // Duplicates are decided by product key alone. If a model with key "k" is cached, a later
        // valid model with key "k" is dropped and the first one stays.
        boolean exists = false;
        for (TslModel model : models) {
            if (TextUtils.equals(tslModel.getProfile().getProductKey(),
                    model.getProfile().getProductKey())) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            models.add(tslModel);
        }
    }

    public interface LoadCallback {

        void onSuccess(TslModel model);

        void onFailure(int code, String message);

    }

    /**
     * Marker interface with no methods of its own. Implementing it makes ModelRequestTask post the
     * result to the main looper instead of calling back on the delivering thread.
     */
    public interface MainThreadLoadCallback extends LoadCallback {

    }

    /**
     * One in-flight request for one product key, held in pendingRequests until it notifies. The
     * request is built from the device id; the product key is only used to match later loads.
     */
    private class ModelRequestTask implements Runnable {

        private String productKey = null;

        private String deviceId = null;

        private Object lock = new Object();

        /**
         * Read and written only under lock in the code shown. Once it is true, addCallback refuses
         * new callbacks.
         */
        private volatile boolean finished = false;

        private List<LoadCallback> callbacks = new CopyOnWriteArrayList<>();

        private Handler handler = null;

        public ModelRequestTask(String productKey, String deviceId) {
            this.productKey = productKey;
            this.deviceId = deviceId;
            handler = new Handler(Looper.getMainLooper());
        }

        private void notifyFailure(int code, String message) {
            synchronized (lock) {
                // Setting finished under the lock that addCallback also takes means each callback
                // either enters the list before this loop runs or is refused with false. No
                // callback is added after the clear and then lost.
                finished = true;

                // 通知回调
                for (LoadCallback callback : callbacks) {
                    if (callback instanceof MainThreadLoadCallback) {
                        // MainThreadLoadCallback 切换到主线程回调
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(code, message);
                            }
                        });
                    } else {
                        // 其他回调直接在当前线程执行
                        callback.onFailure(code, message);
                    }
                }

                // 清空任务
                callbacks.clear();
            }

            // 从任务队列删除当前任务
            synchronized (pendingRequests) {
                // Removal comes after notifying, so a load arriving in between can still find this
                // task. addCallback then returns false, and loadModel starts a new task.
                pendingRequests.remove(this);
            }
        }

        private void notifySuccess(TslModel model) {
            synchronized (lock) {
                finished = true;

                // 通知回调
                for (LoadCallback callback : callbacks) {
                    if (callback instanceof MainThreadLoadCallback) {
                        // MainThreadLoadCallback 切换到主线程回调
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(model);
                            }
                        });
                    } else {
                        // 其他回调直接在当前线程执行
                        callback.onSuccess(model);
                    }
                }

                // 清空任务
                callbacks.clear();
            }

            // 从任务队列删除当前任务
            synchronized (pendingRequests) {
                pendingRequests.remove(this);
            }
        }

        public String getProductKey() {
            return productKey;
        }

        /**
         * Callbacks are matched by reference, so registering the same object twice still produces
         * one notification. Returning true for it lets loadModel treat that caller as joined.
         */
        public boolean addCallback(LoadCallback callback) {
            synchronized (lock) {
                if (finished) {
                    return false;
                }

                for (LoadCallback existCallback : callbacks) {
                    if (existCallback == callback) {
                        return true;
                    }
                }

                callbacks.add(callback);
            }
            return true;
        }

        @Override
        public void run() {
            synchronized (lock) {
                // finished already starts false, so resetting it only matters if this task object
                // is run a second time.
                this.finished = false;
            }

            ThingTslGetRequest tslGetRequest = new ThingTslGetRequest(deviceId);
            AnnotationRequest request = new AnnotationRequest(tslGetRequest);
            // Local failures use code -1: an invalid request, a transport exception, a null body
            // or an invalid model.
            if (!request.isValid()) {
                Log.w(TAG, "TSLModelRequestTask::run(), send failed. request is invalid");
                notifyFailure(-1, "send failed. request is invalid");
                return;
            }

            IoTRequestUtils.createClient().send(request, new IoTCallback() {
                @Override
                public void onFailure(final IoTRequest ioTRequest, final Exception e) {
                    String message = e.getMessage();
                    Log.w(TAG, "TSLModelRequestTask::run() IotCallback::onFailure error: " + e.getMessage());
                    notifyFailure(-1, message);
                }

                @Override
                public void onResponse(final IoTRequest ioTRequest, final IoTResponse ioTResponse) {
                    int code = ioTResponse.getCode();
                    String message = ioTResponse.getMessage();

                    // Any non-200 response code is passed to callbacks unchanged, together with
                    // the server message.
                    if (HttpURLConnection.HTTP_OK != code) {
                        Log.w(TAG, "TSLModelRequestTask::run() IotCallback::onSuccess. request failed. code: " + code + ", message: " + message);
                        notifyFailure(code, message);
                        return;
                    }

                    if (ioTResponse.getRawData() == null) {
                        Log.w(TAG, "TSLModelRequestTask::run() IotCallback::onSuccess. request failed. response raw data is null");
                        notifyFailure(-1, "rawData is null");
                        return;
                    }

                    String rawData = new String(ioTResponse.getRawData(), StandardCharsets.UTF_8);

                    TslModel model = TslModel.parse(rawData);
                    // The model is cached before notification, so a callback that calls findModel
                    // for this key already finds a model, though it may be an earlier one kept by
                    // addModel. rawJson is set on the same object that addModel stored before any
                    // callback sees it.
                    if (model.isValid()) {
                        addModel(model);
                        model.setRawJson(rawData);
                        notifySuccess(model);
                    } else {
                        AppLog.warn(TAG, "TSLModelRequestTask::run() IotCallback::onSuccess. model is invalid. failed.");
                        notifyFailure(-1, "model is invalid");
                    }
                }
            });
        }
    }
}
