/*
 * Runnable that queries an ONVIF device step by step and reports the result on the main thread.
 * The chain is device information, then profiles, then an RTSP stream URI per profile, then a
 * lookback URL, then saving the credentials, then onInfoReady. If the information or profiles
 * request fails with an auth error, tryLocalAccount loads credentials stored under the device UUID
 * plus account system and the whole chain runs again. Otherwise onInfoError is posted. retryCount
 * allows one such retry per run and is reset to 1 after success.
 */
package com.zennetra.picamera.onvif.info;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.config.LookbackUrlConfig;
import com.zennetra.picamera.data.OnvifAccount;
import com.zennetra.picamera.greendao.database.TbOnvifAccountDao;
import com.zennetra.picamera.iotrequest.IoTRequestUtils;
import com.zennetra.picamera.onvif.bean.DeviceInformation;
import com.zennetra.picamera.onvif.bean.GetStreamUriResponse;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.OnvifProfiles;
import com.zennetra.picamera.onvif.bean.OnvifResponse;
import com.zennetra.picamera.onvif.bean.Profile;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CommandBuilder;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.WhereCondition;

public class DeviceInfoTask implements Runnable {

    private static final String TAG = "GetInformationThread";
    private OnvifDevice device;
    private DeviceInfoCallback callback;
    private Handler handler;
    /**
     * Number of stored-credential retries left; the constructor sets it to 1.
     */
    private int retryCount = 0;

    public DeviceInfoTask(OnvifDevice device, DeviceInfoCallback callback) {
        this.device = device;
        this.callback = callback;
        // Callbacks are posted through the main handler, so the callback runs on the main thread
        // whatever thread runs this task.
        handler = IoTRequestUtils.getHandlerHelper().getMainHandler();
        retryCount = 1;
    }

    private void fetchDeviceInfo() {
        AppLog.debug(TAG, "device address:" + device.getAddress());
        AppLog.debug(TAG, "account:" + device.getAccount());
        DeviceInformation information = (DeviceInformation)OnvifUtils.getDeviceInformation(device);
        if (information != null && information.isSuccess()) {
            AppLog.debug(TAG, "information:" + information);
            device.setInformation(information);

            // 1. get profiles
            OnvifProfiles profiles = (OnvifProfiles)OnvifUtils.getProfiles(device);
            if (profiles != null && profiles.isSuccess()) {
                AppLog.debug(TAG, "profiles:" + profiles);
                // The profile list is stored even if it is null; the null check comes only before
                // requesting stream URIs.
                device.setProfileList(profiles.getProfileList());

                // 2. get rtsp
                if (profiles.getProfileList() != null) {
                    for (Profile profile : profiles.getProfileList()) {
                        // One request per profile, made in sequence; a failed URI for one profile
                        // is only logged and does not fail the task.
                        GetStreamUriResponse streamUri = (GetStreamUriResponse)OnvifUtils.getStreamUri(device, "RTSP", profile.getToken());
                        String msg;
                        if (streamUri != null && streamUri.isSuccess()) {
                            String rtspUrl = streamUri.getUrl();
                            device.addRtspUrl(profile.getName(), rtspUrl);

                            msg = "rtspUrl:" + streamUri;
                        } else {
                            msg = "rtspUrl is null:" + device.getAddress();
                        }
                        AppLog.debug(TAG, msg);
                    }
                }
                // A lookback URL failure is only logged and does not stop the device from becoming
                // ready.
                fetchLookBackUrl();
                // Credentials are saved only after information and profiles succeed, so only a
                // combination that worked gets stored.
                saveAccount();

                device.setInfoReady(true);
                // Resetting lets a later run of the same task object get its one retry again.
                retryCount = 1;
                notifyReady();
            } else {
                // get profiles error
                AppLog.info(TAG, "request profiles error:" + device.getAddress());
                device.setInfoReady(false);
                handleError(profiles);
            }
        } else {
            // get information error
            AppLog.info(TAG, "request OnvifDeviceInformation error:" + device.getAddress());
            device.setInfoReady(false);
            handleError(information);
        }
    }

    private void fetchLookBackUrl() {
        String command = CommandBuilder.build("SK_SETTING_GET_LOOKBACK_VIDEO_URL").toString();
        String json = OnvifUtils.callSkySystemData(device, command);
        LookbackUrlConfig lookbackUrlConfig = null;

        try {
            Gson mGson = new Gson();
            // Gson returns null for null input, which falls through to the error log below;
            // malformed JSON is caught instead.
            lookbackUrlConfig = mGson.fromJson(json, LookbackUrlConfig.class);
            if (lookbackUrlConfig != null && lookbackUrlConfig.isSuccess()) {
                // SDK_SETTING_GET_LOOKBACK_VIDEO_URL SUCCESS
                device.setLookBackUrl(lookbackUrlConfig.getLookbackUrl());

            } else {
                AppLog.info(TAG, "get look back url error:");
            }
        } catch (JsonSyntaxException e) {
            AppLog.debug(TAG, "parse look back url error:" + e.toString());
        }
    }

    private String buildAccountKey() {
        StringBuilder builder = new StringBuilder();
        // Key format is uuid, underscore, account system; for example UUID abc with account system
        // 2 gives abc_2.
        builder.append(device.getUuid());
        builder.append("_").append(AppPreferences.getAccountSystem(App.getInstance()));
        return builder.toString();
    }

    private void handleError(final OnvifResponse response) {
        // The rerun happens recursively on the same thread; because retryCount is then 0, a second
        // auth failure goes to the callback.
        if (response != null && response.isAuthError() && tryLocalAccount()) {
            // re-run
            fetchDeviceInfo();
        } else {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // needAuth is reported as the response's auth-error flag, and a null
                        // response counts as not an auth error.
                        boolean authError = false;
                        if (response != null) {
                            authError = response.isAuthError();
                        }
                        callback.onInfoError(device, authError);
                    }
                });
            }
        }
    }

    private void notifyReady() {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onInfoReady(device);
                }
            });
        }
    }

    private void saveAccount() {
        // Only devices that need auth are stored; insertOrReplace lets the same key be written
        // again on every successful run.
        if (device.isNeedAuth()) {
            AbstractDao<OnvifAccount, ?> dao = App.getInstance().getDaoSession().getTbOnvifAccountDao();
            String account = buildAccountKey();
            dao.insertOrReplace(new OnvifAccount(account, device.getAccount(), device.getPassword()));
        }
    }

    private boolean tryLocalAccount() {
        AppLog.debug(TAG, "tryWithLocalAccount retry count:" + retryCount);
        // The count is consumed before the lookup, so with a count of 1 only the first auth
        // failure can retry.
        if (retryCount > 0) {
            retryCount--;
        } else {
            return false;
        }

        // query local dao
        String account = buildAccountKey();
        AbstractDao<OnvifAccount, ?> dao = App.getInstance().getDaoSession().getTbOnvifAccountDao();
        WhereCondition eq = TbOnvifAccountDao.Properties.Uuid.eq(account);
        List<OnvifAccount> accountList = dao.queryBuilder().where(eq).list();
        AppLog.debug(TAG, "query result:" + ((accountList == null)? -1 : accountList.size()));
        if (accountList != null && !accountList.isEmpty()) {
            // Only the first matching row is used; marking the device as needing auth makes a
            // later success save these credentials again.
            OnvifAccount onvifAccount = accountList.get(0);
            device.setAccount(onvifAccount.getAccount());
            device.setPassword(onvifAccount.getPassword());
            device.setNeedAuth(true);
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        fetchDeviceInfo();
    }

    public interface DeviceInfoCallback {

        void onInfoReady(OnvifDevice device);

        void onInfoError(OnvifDevice device, boolean needAuth);
    }
}
