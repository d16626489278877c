/*
 * Loads the signed-in account's camera list in the background and reports the outcome to UI
 * callbacks. loadDevices either joins the running LoadTask or schedules a new one, so concurrent
 * callers share one load. The task fills the app state from the database when it holds no cameras.
 * It then runs syncUserDevices to rebuild the LocationInfo table and store monitor relations,
 * fetches all devices, updates the app state and caches them as JSON. Each queued callback then
 * gets onSuccess or onFailure once.
 */
package com.zennetra.picamera.home.tabcamera;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DeviceItem;
import com.zennetra.picamera.bean.FriendInfo2;
import com.zennetra.picamera.bean.UserInfo;
import com.zennetra.picamera.bean.response.AccountDetailResponse;
import com.zennetra.picamera.data.ContentCache;
import com.zennetra.picamera.data.ContentCacheHelper;
import com.zennetra.picamera.data.FileRecord;
import com.zennetra.picamera.data.LocationInfo;
import com.zennetra.picamera.device.query.AccountDeviceLoader;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
import com.zennetra.picamera.skyhttp.model.DeviceCredentials;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CommonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.RequestBody;

import org.greenrobot.greendao.AbstractDao;

import retrofit2.Call;
import retrofit2.Response;

public class DeviceLoader {
    private static String TAG = "DeviceLoader";

    private static final boolean DEBUG = true;

    private static DeviceLoader instance;

    /**
     * Current load task; it is read and replaced only inside the synchronized loadDevices.
     */
    private LoadTask loadTask;

    private DeviceLoader() {

    }

    /**
     * interface use to notify UI when device list updated.
     * @see DeviceLoader#loadDevices(DeviceLoadCallback)
     */
    public interface DeviceLoadCallback {
        void onCacheLoaded();
        void onSuccess();
        void onFailure();
    }

    /**
     * Wraps each entity in a CameraInfo, keeping input order; null or empty input yields a new
     * empty list, never null.
     */
    public static List<CameraInfo> toDeviceInfoList(List<DeviceEntity> deviceEntities) {
        if (null == deviceEntities || deviceEntities.isEmpty()) {
            return new ArrayList<>();
        }

        List<CameraInfo> deviceInfos =new ArrayList<>();
        for (DeviceEntity deviceEntity : deviceEntities) {
            deviceInfos.add(new CameraInfo(deviceEntity));
        }

        return deviceInfos;
    }

    public static DeviceLoader getInstance() {
        // The lock is taken only while the instance is unset; the inner check stops two racing
        // first callers from building two loaders.
        if (null == DeviceLoader.instance) {
            synchronized (DeviceLoader.class) {
                if (null == DeviceLoader.instance) {
                    DeviceLoader.instance = new DeviceLoader();
                }
            }
        }

        return DeviceLoader.instance;
    }

    /**
     * 获取关联APP设备列表
     */
    private void requestMonitorRelations(List<DeviceItem> deviceItems) {
        // 获取对应设备信息
        if (deviceItems == null || deviceItems.isEmpty()) {
            // With no devices it returns before any request and before saveMonitorRelations, so an
            // earlier stored relation entry is kept.
            AppLog.error(TAG, "user has not monitor device");
            return;
        }
        JsonObject targetRequest = new JsonObject();
        JsonArray array = new JsonArray();
        for (DeviceItem deviceItem : deviceItems) {
            array.add(deviceItem.getDeviceId());
        }
        targetRequest.add("deviceId", array);
        RequestBody body = RequestBodyUtils.jsonObjectBody(targetRequest);
        Call<com.zennetra.picamera.skyhttp.model.MonitorListResponse> request = RetrofitClients.getMainApi().getDeviceInfo(body);
        try {
            // execute blocks the calling thread until the reply arrives.
            Response<com.zennetra.picamera.skyhttp.model.MonitorListResponse> response = request.execute();
            if (response != null && response.code() == HttpURLConnection.HTTP_OK) {
                com.zennetra.picamera.skyhttp.model.MonitorListResponse monitorList = response.body();
                if (monitorList != null) {
                    // Relations are replaced only when both the HTTP status and the code inside
                    // the body equal 200.
                    if (HttpURLConnection.HTTP_OK == monitorList.getCode()) {
                        saveMonitorRelations(monitorList.getMonitorInfoList());
                        return;
                    }
                }
                // Reached when the body is missing or its code is not 200; a non-200 HTTP status
                // returns without logging.
                AppLog.warn(TAG, "requestAccountDetail requestAccountDetail failed. response: " + response);
            }
        } catch (IOException e) {
            // I/O errors are printed and swallowed, so syncUserDevices continues normally.
            e.printStackTrace();
        }
    }

    /**
     * 保存设备到数据库
     */
    private void saveMonitorRelations(List<DeviceCredentials> deviceCredentialsList) {
        // Keyed by the login phone number, whereas cacheDeviceList keys by the current token's
        // file path; without a number nothing is deleted or written.
        String accountId = AppPreferences.getLoginPhoneNumber(App.getInstance());
        if (TextUtils.isEmpty(accountId)) {
            AppLog.info(TAG, "saveCameraListSequence, getLastLoginPhoneNo is null, return");
            return;
        }
        // Deleting before the empty check lets an empty or null list clear the old entry, and lets
        // a non-empty list replace it.
        ContentCacheHelper.getInstance().deleteByAccountAndKey(accountId, "OttAndMonitorRelation");
        if (deviceCredentialsList == null || deviceCredentialsList.isEmpty()) {
            return;
        }
        ContentCache contentCache = new ContentCache();
        contentCache.setAppVersionCode(20108);
        contentCache.setModifyTime(System.currentTimeMillis());
        contentCache.setAccountId(accountId);
        contentCache.setDataKey("OttAndMonitorRelation");
        contentCache.setDataValue(new Gson().toJson(deviceCredentialsList));
        ContentCacheHelper.getInstance().saveContentCache(contentCache);
    }

    /**
     * Synchronized so checking and replacing loadTask is atomic. An unfinished task takes the
     * callback into its queue and nothing new is scheduled. A finished task is replaced by a new
     * task holding only this callback. Callbacks run on the executor thread.
     */
    public synchronized void loadDevices(@NonNull DeviceLoadCallback callback) {
        if (null == loadTask) {
            AppLog.error(TAG, "task is null, create task");
            loadTask = new LoadTask(callback);
        } else {
            AppLog.error(TAG, "requestDeviceList:");
            boolean added = loadTask.tryAddCallback(callback);
            AppLog.error(TAG, "tryAddCallback:" + added);
            if (!added) {
                AppLog.error(TAG, "add Listener failed, create a new task");
                loadTask = new LoadTask(callback);
            } else {
                return;
            }
        }

        App.getInstance().getExecutor().execute(loadTask);
    }

    /**
     * 注: sync不是request.
     */
    public void syncUserDevices() {
        // When CommonUtils.isEnabled() is true the sync is skipped, leaving the LocationInfo table
        // and stored relations unchanged.
        if (CommonUtils.isEnabled()) {
            AppLog.error(TAG, "oversea version didn't support full HD intercom, cancel request");
            return;
        }
        // Blocking call; stored data is touched only after HTTP 200, a body code of 200, non-null
        // data and a non-empty user id.
        Call<AccountDetailResponse> request = RetrofitClients.getMainApi().getConsumerUserDetail();
        try {
            Response<AccountDetailResponse> response = request.execute();
            if (response != null && 200 == response.code()) {
                AccountDetailResponse accountDetailResponse = response.body();
                if (accountDetailResponse != null && 200 == accountDetailResponse.getCode()) {
                    UserInfo userInfo = accountDetailResponse.getData();
                    if (null == userInfo) {
                        AppLog.warn(TAG, "requestAccountDetail requestAccountDetail failed. userInfo: null. response: " + response);
                        return ;
                    }

                    if (TextUtils.isEmpty(userInfo.getId())) {
                        AppLog.warn(TAG, "requestAccountDetail requestAccountDetail failed. userInfo.getId(): null. response: " + response);
                        return;
                    }

                    // The table is cleared only after those checks pass and is then rebuilt, so
                    // devices no longer listed for the user or a friend disappear.
                    AbstractDao dao = App.getInstance().getDaoSession().getTbTvDeviceDao();

                    // 这里要先清除location info表;
                    dao.deleteAll();
                    List<DeviceItem> deviceInfos = new ArrayList<>();
                    deviceInfos.addAll(userInfo.getDevices());
                    for (DeviceItem deviceItem : userInfo.getDevices()) {
                        // Own devices are stored with the user's id as owner and the device name
                        // as given.
                        LocationInfo tbTvDevice = new LocationInfo(deviceItem.getDeviceId(), userInfo.getId(),
                                deviceItem.getDeviceName());
                        if (DEBUG) {
                            AppLog.debug(TAG, "tbTvDeviceDao insert=" + tbTvDevice.getDeviceId());
                        }
                        dao.insert(tbTvDevice);

                    }
                    for (FriendInfo2 friendInfo2 : userInfo.getFriends()) {
                        deviceInfos.addAll(friendInfo2.getDevices());
                        for (DeviceItem deviceItem : friendInfo2.getDevices()) {
                            // Friend devices get the friend's id as owner and a composed name:
                            // friend name, then the R.string.de text, then device name, so friend
                            // A and device B give A, that text, B.
                            String deviceName = friendInfo2.getFriendName() + App.getInstance().getResources().getString(R.string.de) + deviceItem.getDeviceName();
                            LocationInfo friendTvDevice = new LocationInfo(deviceItem.getDeviceId(), friendInfo2.getFriendId(),
                                    deviceName);
                            dao.insert(friendTvDevice);
                            if (DEBUG) {
                                AppLog.debug(TAG, "tbTvDeviceDao friendInfo\u3000insert=" + friendTvDevice.getDeviceId());
                            }
                        }
                    }
                    AppLog.debug(TAG, "requestTelephoneCallAccountDetail deviceInfos=" + deviceInfos.size());
                    // Only the user's own devices are sent for monitor relations, not friends'.
                    requestMonitorRelations(userInfo.getDevices());
                } else {
                    AppLog.warn(TAG, "requestAccountDetail requestAccountDetail failed. response: " + response);
                }
            }
        } catch (IOException e) {
            // Runtime exceptions are not caught here; LoadTask logs them and carries on.
            e.printStackTrace();
        }
    }

    /**
     * One load run and the callbacks waiting for it; loadDevices may add callbacks from other
     * threads while run executes.
     */
    private class LoadTask implements Runnable {
        /**
         * Guarded by lock; set true after loading and before notifying, after which tryAddCallback
         * refuses new callbacks.
         */
        private boolean finished;

        private Object lock = new Object();

        /**
         * Concurrent queue: callbacks can be added while the worker iterates, and its weakly
         * consistent iterator does not throw on such additions.
         */
        private BlockingQueue<DeviceLoadCallback> callbacks = new LinkedBlockingQueue<>();

        public LoadTask(@NonNull DeviceLoadCallback callback) {
            callbacks.add(callback);
        }

        /**
         * Notifies each queued callback, then empties the queue so none hears the result twice.
         */
        private void notifyFailure() {
            for (DeviceLoadCallback callback : callbacks) {
                if (null != callback) {
                    callback.onFailure();
                }
            }

            callbacks.clear();
        }

        /**
         * Leaves the queue intact, because these callbacks still wait for the final result.
         */
        private void notifyCacheLoaded() {
            for (DeviceLoadCallback callback : callbacks) {
                if (null != callback) {
                    callback.onCacheLoaded();
                }
            }
        }

        private void notifySuccess() {
            for (DeviceLoadCallback callback : callbacks) {
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            callbacks.clear();
        }

        /**
         * Keyed by the current token's file path. With no token the old entry stays; an empty or
         * null list only deletes it.
         */
        private void cacheDeviceList(List<DeviceEntity> deviceEntityList) {
            FileRecord fileRecord = LoginBusiness2.getInstance().getCurrentToken();
            if (null == fileRecord) {
                return;
            }

            String accountId = fileRecord.getFilePath();

            ContentCacheHelper.getInstance().deleteByAccountAndKey(accountId, "AliDeviceList");
            if (deviceEntityList == null || deviceEntityList.isEmpty()) {
                return;
            }
            ContentCache contentCache = new ContentCache();
            contentCache.setAppVersionCode(20108);
            contentCache.setModifyTime(System.currentTimeMillis());
            contentCache.setAccountId(accountId);
            contentCache.setDataKey("AliDeviceList");
            contentCache.setDataValue(new Gson().toJson(deviceEntityList));
            ContentCacheHelper.getInstance().saveContentCache(contentCache);
        }

        /**
         * Returns false only once the run is finished; a callback already queued is not added
         * again, yet true is still returned.
         */
        public boolean tryAddCallback(@NonNull DeviceLoadCallback callback) {
            synchronized (lock) {
                if (finished) {
                    return false;
                } else {
                    if (!callbacks.contains(callback)) {
                        callbacks.add(callback);
                    }
                    return true;
                }
            }
        }

        @Override
        public void run() {
            synchronized (lock) {
                finished = false;
            }

            boolean success = false;

            DeviceLoader loader = DeviceLoader.this;
            AppLog.error (TAG, "RequestTask start");

            // The database fill and onCacheLoaded happen only when the app state has no cameras.
            List<CameraInfo> deviceInfos = App.getInstance().getAppState().getCameraList();
            if (null == deviceInfos || deviceInfos.isEmpty()) {
                AppLog.error(TAG, "load camera from database");
                App.getInstance().getAppState().fillFromDb();
                notifyCacheLoaded();
            }

            try {
                // A runtime failure in the sync is logged and does not fail the task; success
                // rests only on the device load below.
                loader.syncUserDevices();
            } catch (RuntimeException e) {
                AppLog.error(TAG, "syncUserDevices error: " + e);
            }

            List<DeviceEntity> deviceEntities = null;
            try {
                deviceEntities = AccountDeviceLoader.loadAllDevices();
            } catch (RuntimeException e) {
                AppLog.error(TAG, "loadAllDevices error: " + e);
            }
            // Any non-null result counts as success, including an empty list, which is still
            // pushed to the app state and clears the cached entry.
            if (deviceEntities != null) {
                AppLog.error (TAG, "onNext: size :" + deviceEntities.size());
                success = true;

                List<CameraInfo> cameraInfos = DeviceLoader.toDeviceInfoList(deviceEntities);
                App.getInstance().getAppState().updateCameraList(cameraInfos);

                cacheDeviceList(deviceEntities);
            } else {
                AppLog.error (TAG, "onNext: list null");
            }

            // Set before notifying, so every callback that tryAddCallback accepted is already in
            // the queue notified next.
            synchronized (lock) {
                finished = true;
            }
            AppLog.error (TAG, "RequestTask stop");

            if (success) {
                notifySuccess();
            } else {
                notifyFailure();
            }
        }
    }
}
