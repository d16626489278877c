/*
 * Downloads the APK for one app version, shows its progress in a notification and opens the system
 * installer when done. run checks the details, picks a file path, names the notification after the
 * version code, and registers itself in the static runningTasks list unless a task for that
 * version is already there. It then runs a DownloadTask synchronously with this object as its
 * listener and deregisters when that returns. The notification builder and manager are created in
 * onStart, so the progress, cancel, complete and failed callbacks rely on onStart coming first.
 */
package com.zennetra.picamera.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.download.DownloadListener2;
import com.sky.clientcommon.download.DownloadTask;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.ToastHelper2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppDownloadTask implements Runnable, DownloadListener2 {

    private static final String TAG = "AppDownloadTask";

    private AppDetails details = null;
    private Context context = null;

    private NotificationCompat.Builder notificationBuilder = null;
    private NotificationManager notificationManager = null;
    private String notificationTag = null;

    /**
     * Tasks currently downloading, shared by all instances and guarded by synchronizing on the
     * list itself. Because run checks and adds inside one block, a version code appears at most
     * once.
     */
    private static final List<AppDownloadTask> runningTasks = new ArrayList<>();

    /**
     * 创建 APK 文件下载路径
     * 依次尝试 getExternalCacheDir()、getCacheDir()、getFilesDir() 下的 apkUpgradeFiles 目录
     *
     * @param appDetails AppDetails
     * @return String 失败时返回空字符串
     */
    private String createDownloadFilePath(AppDetails appDetails) {
        File fileDir = context.getExternalCacheDir();
        if (fileDir == null || !fileDir.exists()) {
            AppLog.error(TAG, "createDownloadFilePath context.getExternalCacheDir() not exist. try context.getCacheDir()");
            fileDir = context.getCacheDir();
        }
        if (fileDir == null || !fileDir.exists()) {
            AppLog.error(TAG, "createDownloadFilePath context.getCacheDir() not exist. try context.getFilesDir()");
            fileDir = context.getFilesDir();
        }
        if (fileDir != null && fileDir.exists()) {
            fileDir.setReadable(true, false);
            File downloadFile = new File(fileDir, "apkUpgradeFiles");
            if (!downloadFile.exists()) {
                downloadFile.mkdir();
                downloadFile.setReadable(true, false);
                downloadFile.setWritable(true, true);
            }
            if (downloadFile.exists()) {
                // Example: version code 120 gives ".../apkUpgradeFiles/SkyPiCamera_v120.apk", so a
                // later attempt at the same version writes to the same path.
                final String fileName = "SkyPiCamera_v" + appDetails.getAppVersion().getVersionCode() + ".apk";
                return downloadFile.getAbsolutePath() + File.separator + fileName;
            } else {
                AppLog.error(TAG, "createDownloadFilePath downloadFile is not exits.");
            }
        } else {
            AppLog.error(TAG, "createDownloadFilePath context.getFilesDir() not exist");
        }
        return "";
    }

    public AppDownloadTask(@NonNull Context _context, @NonNull AppDetails appDetails) {
        // Only the application context is kept, so the task can outlive the activity that created
        // it.
        context = _context.getApplicationContext();
        details = appDetails;
    }

    /**
     * Applies the same version-code test as run, under the same lock. run repeats the check
     * itself, so a caller that skips this still cannot start a second download of that version.
     */
    public static boolean isDownloadRunning(AppDetails appDetails) {
        synchronized (runningTasks) {
            Iterator<AppDownloadTask> iterator = runningTasks.iterator();
            while (iterator.hasNext()) {
                final AppDownloadTask task = iterator.next();
                if (appDetails.getAppVersion().getVersionCode() == task.details.getAppVersion().getVersionCode()) {
                    return true;
                }
            }
        }

        return false;
    }

    private void showDownloadNotification() {
        // The per-version tag is the channel id and, together with id 0, the notification key that
        // onProgress, onComplete, onCancel and onFailed reuse to update or cancel it.
        notificationBuilder = new NotificationCompat.Builder(context, notificationTag);
        notificationBuilder.setContentTitle(context.getString(R.string.apk_updating));
        notificationBuilder.setContentText(context.getString(R.string.apk_download_progress, 0));
        notificationBuilder.setTicker(context.getString(R.string.apk_updating));
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_round);
        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        notificationBuilder.setProgress(100, 0, false);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification posted to a channel that does not exist is not shown, so
        // the channel is created before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notificationTag, "simple", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(notificationTag, 0, notificationBuilder.build());
    }

    // 引导用户去设置允许应用安装页
    private void openUnknownSourcesSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * HTTP 错误回调
     *
     * @param url
     * @param code
     * @param error
     */
    @Override
    public void onFailed(String url, int code, String error) {
        AppLog.info(TAG, "onDownloadHttpError url: " + url + ", httpCode: " + code + ", error: " + error);
    }

    /**
     * 下载错误回调
     *
     * @param url
     * @param error
     */
    @Override
    public void onSuccess(String url, String error) {
        AppLog.info(TAG, "onDownloadError error:" + error);
    }

    /**
     * 下载IO异常回调
     *
     * @param url
     * @param e
     */
    @Override
    public void onIoError(String url, IOException e) {
        AppLog.info(TAG, "onDownloadHttpIOException url: " + url + ", message: " + e.getMessage());
    }

    /**
     * 是否在主线程回调
     *
     * @return boolean
     */
    @Override
    public boolean requiresMainThread() {
        AppLog.warn(TAG, "isPostToMainThread");
        return true;
    }

    /**
     * 下载完成回调
     *
     * @param url
     * @param targetPath
     */
    @Override
    public void onComplete(String url, String targetPath) {
        AppLog.warn(TAG, "onDownloadComplete");
        notificationManager.cancel(notificationTag, 0);
        installApk(targetPath);
    }

    /**
     * 开始下载回调
     *
     * @param url
     */
    @Override
    public void onStart(String url) {
        AppLog.warn(TAG, "onDownloadStart url:" + url);
        showDownloadNotification();
    }

    /**
     * 取消下载回调
     *
     * @param url
     */
    @Override
    public void onCancel(String url) {
        AppLog.warn(TAG, "onDownloadCancel");
        notificationManager.cancel(notificationTag, 0);
    }

    /**
     * 下载进度回调
     *
     * @param url
     * @param current
     * @param total
     */
    @Override
    public void onProgress(String url, long current, long total) {
        AppLog.warn(TAG, "onDownloadProgress");
        // Multiplying in long before the int cast avoids overflow on large files: 30,000,000 of
        // 120,000,000 bytes gives 3,000,000,000 / 120,000,000 = 25.
        final int progress = (int) (current * 100 / total);
        notificationBuilder.setProgress(100, progress, false);
        notificationBuilder.setContentText(context.getString(R.string.apk_download_progress, progress));
        notificationManager.notify(notificationTag, 0, notificationBuilder.build());
    }

    /**
     * 下载失败回调
     *
     * @param url
     * @param error
     */
    @Override
    public void onFailed(String url, String error) {
        notificationManager.cancel(notificationTag, 0);
        AppLog.info(TAG, "onDownloadFailed url: " + url + ", reason:" + error);
        // DownloadTask.run reports on this download thread, which can't show a toast
        com.sky.clientcommon.NetworkTaskManager.getInstance().postToMain(() -> ToastHelper2.showToast(context.getString(R.string.download_apk_failure)));
    }

    /**
     * 下载文件不存在回调
     *
     * @param url
     * @param e
     */
    @Override
    public void onFileNotFound(String url, FileNotFoundException e) {
        AppLog.info(TAG, "onDownloadHttpFileNotFoundException url: " + url + ", message: " + e.getMessage());
    }

    /**
     * HTTP 请求次数回调
     *
     * @param url
     * @param count
     */
    @Override
    public void onProgress(String url, int count) {
        AppLog.warn(TAG, "onDownloadHttp url: " + url + ", times: " + count);
    }

    public void installApk(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        try {
            //版本在7.0以上是不能直接通过uri访问的
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces any existing flags; NEW_TASK is added afterwards. The read
                // grant lets the installer open the content Uri.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority is the package name, so a FileProvider with exactly that authority
                // must be declared; otherwise getUriForFile throws and the catch below only prints
                // the stack trace.
                uri = FileProvider.getUriForFile(context, context.getPackageName(), new File(filePath));
            } else {
                uri = Uri.fromFile(new File(filePath));
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Required because the context is the application context, not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Missing details or version info ends the task before anything is registered or shown.
        if (details == null) {
            AppLog.info(TAG, "download failed. appDetails: null");
            return;
        }

        AppVersionInfo appVersionInfo = details.getAppVersion();
        if (appVersionInfo == null) {
            AppLog.info(TAG, "download failed. appDetails.getAppVersion(): null");
            return;
        }

        String downloadFilePath = createDownloadFilePath(details);
        if (TextUtils.isEmpty(downloadFilePath)) {
            AppLog.error(TAG, "download failed. createDownloadFilePath failed.");
            return;
        }

        // Set before the download starts because onStart builds the notification and its channel
        // with this tag.
        notificationTag = "SkyPiCameraDownloadApk_v" + appVersionInfo.getVersionCode();

        // 如果已经在下载则不再重复下载
        synchronized (runningTasks) {
            // Checking and adding under one lock means that two threads started for the same
            // version cannot both get past this block.
            boolean bFound = false;
            Iterator<AppDownloadTask> iterator = runningTasks.iterator();
            while (iterator.hasNext()) {
                final AppDownloadTask task = iterator.next();
                if (appVersionInfo.getVersionCode() == task.details.getAppVersion().getVersionCode()) {
                    bFound = true;
                    break;
                }
            }
            if (bFound) {
                AppLog.warn(TAG, "download AppDownloadTask already running not need to download again. appVersionCode: " + appVersionInfo.getVersionCode());
                return;
            }

            runningTasks.add(this);
        }

        // Runs on the calling thread, so run does not continue until DownloadTask.run has
        // returned.
        DownloadTask downloadTask = new DownloadTask(
                "picamera", appVersionInfo.getApkUrl(), downloadFilePath,
                appVersionInfo.getApkMd5(), false, appVersionInfo.getApkSize(),
                this);
        downloadTask.run();

        // Deregisters once the download returns, so the same version can be downloaded again
        // later.
        synchronized (runningTasks) {
            runningTasks.remove(this);
        }
    }
}
