/*
 * Runs one update check off the main thread: doInBackground asks the store API for the app's
 * details by package name, and onPostExecute, on the main thread, checks the reply step by step
 * and shows the upgrade dialog if a higher version code is offered. Activities register and
 * unregister through weak references, so the list itself holds no strong reference to them; the
 * dialog goes to the last listed activity that is started. Each failed check logs and stops
 * without retrying. Found details are stored in AppUpgradeManager before the download check, so
 * they are kept even when no dialog follows.
 */
package com.zennetra.picamera.update;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.BuildConfig;
import com.zennetra.picamera.skyhttp.RetrofitClients;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateCheckTask extends AsyncTask<Object, Integer, Response<AppDetailsResult>> {

    private static final String logTag = "GlobalCheckApkVersionTask";

    /**
     * Set true just before the request and back to false when there is no network or the request
     * throws IOException; isRunning reports it.
     */
    private boolean running = false;

    /**
     * Cleared entries are pruned on each register and unregister call.
     */
    private List<WeakReference<BaseActivity>> activityRefs = new ArrayList<>();

    private void showUpdateDialog(AppDetails details) {
        BaseActivity showActivity = null;

        // The loop doesn't stop at the first match, so among started activities the one latest in
        // the list wins. Example: A and B registered in that order and both started, B shows the
        // dialog.
        for (WeakReference<BaseActivity> ref : activityRefs) {
            BaseActivity activity = ref.get();
            if (activity == null) {
                continue;
            }
            if (activity.isStarted()) {
                showActivity = activity;
            }
        }

        if (showActivity == null) {
            AppLog.error(logTag, "showUpdateDialog there is no activity now. ignore show update dialog.");
            return;
        }

        AppUpgradeDialogs.showUpgradeDialog(details, showActivity);
    }

    public void registerActivity(BaseActivity activity) {
        // Cleared references are collected first and removed after the loop, because removing from
        // an ArrayList during a for-each loop throws ConcurrentModificationException.
        Stack<WeakReference<BaseActivity>> deletedRefs = new Stack<>();
        boolean exist = false;

        for (WeakReference<BaseActivity> ref : activityRefs) {
            BaseActivity refActivity = ref.get();
            if (refActivity == null) {
                deletedRefs.add(ref);
                continue;
            }
            if (refActivity == activity) {
                exist = true;
            }
        }

        while (!deletedRefs.isEmpty()) {
            activityRefs.remove(deletedRefs.pop());
        }

        // Registering the same activity twice keeps a single entry.
        if (exist) {
            return;
        }
        activityRefs.add(new WeakReference<>(activity));
    }

    public void unregisterActivity(BaseActivity activity) {
        Stack<WeakReference<BaseActivity>> deletedRefs = new Stack<>();

        for (WeakReference<BaseActivity> ref : activityRefs) {
            BaseActivity refActivity = ref.get();
            // Removes both the given activity and any reference whose activity was already
            // collected.
            if (refActivity == null || refActivity == activity) {
                deletedRefs.add(ref);
                continue;
            }
        }

        while (!deletedRefs.isEmpty()) {
            activityRefs.remove(deletedRefs.pop());
        }
    }

    @Override
    protected Response<AppDetailsResult> doInBackground(Object... objects) {
        // Offline, the task returns null at once, which onPostExecute treats as a failed check.
        if (!App.getInstance().getNetworkManager().isConnected()) {
            AppLog.error(logTag, "doInBackground network is not available.");
            running = false;
            return null;
        }

        Response<AppDetailsResult> requestResult = null;
        try {
            running = true;
            Call<AppDetailsResult> requestCall = RetrofitClients.createStoreApi().queryAppByPackageName("com.zennetra.intcamera");
            // execute() is synchronous and blocks this background thread until the reply or an
            // IOException; an HTTP error status still returns a Response, which onPostExecute
            // checks.
            requestResult = requestCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
            running = false;
        }

        return requestResult;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onPostExecute(Response<AppDetailsResult> response) {
        if (response == null) {
            AppLog.info(logTag, "onPostExecute request apk update version failed. response: null");
            return;
        }

        // Only HTTP 200 passes; any other status, including other 2xx codes, is dropped.
        if (200 != response.code()) {
            AppLog.info(logTag, "onPostExecute request apk update version failed. response code: " + response.code() + ", message: " + response.message());
            return;
        }

        AppDetailsResult responseInfo = response.body();
        if (responseInfo == null) {
            AppLog.info(logTag, "onPostExecute request apk update version failed. responseInfo: null");
            return;
        }

        // The body carries its own result code, and only 0 continues; anything else is logged with
        // its msg.
        if (responseInfo.getCode() != 0) {
            AppLog.info(logTag, "onPostExecute request apk update version failed. responseInfo code: " + responseInfo.getCode() + ", msg: " + responseInfo.getMsg());
            return;
        }

        AppDetails appDetails = responseInfo.getData();
        if (appDetails == null) {
            AppLog.info(logTag, "onPostExecute request apk update version failed. appDetails is null");
            return;
        }

        AppVersionInfo appVersion = appDetails.getAppVersion();
        if (appVersion == null) {
            AppLog.info(logTag, "onPostExecute request apk update version failed. appVersion is null");
            return;
        }

        if (appDetails.getApp() == null) {
            AppLog.info(logTag, "onPostExecute request apk update version failed. appDetails.app is null");
            return;
        }

        // The reply must name the same package that was queried, or it is ignored.
        if (!TextUtils.equals("com.zennetra.intcamera", appDetails.getApp().getPackageName())) {
            AppLog.info(logTag, "onPostExecute request apk update version failed. packageName not match. app.getPackageName: " + appDetails.getApp().getPackageName());
            return;
        }

        // BuildConfig.VERSION_CODE (20108) is the running build's code, as the log shows. An equal
        // or lower server code means nothing is offered.
        if (appVersion.getVersionCode() <= BuildConfig.VERSION_CODE) {
            AppLog.error(logTag, "onPostExecute request apk update version success. not need to update. " + "curVersionCode: 20108, newVersionCode: " + appVersion.getVersionCode());
            return;
        }

        AppUpgradeManager.getInstance().setDetails(appDetails);

        // A download already running for these details suppresses a second dialog.
        if (AppDownloadTask.isDownloadRunning(appDetails)) {
            AppLog.error(logTag, "onPostExecute request apk update version success. already on running task");
            return;
        }

        showUpdateDialog(appDetails);
    }
}
