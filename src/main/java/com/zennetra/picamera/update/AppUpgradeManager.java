/*
 * Singleton that starts the version check as an UpdateCheckTask and holds the last AppDetails set
 * on it, for other code to read.
 */
package com.zennetra.picamera.update;

import android.os.AsyncTask;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;

public class AppUpgradeManager {

    private static AppUpgradeManager instance;
    private AppDetails details;
    private String TAG ="AppUpgradeManager";
    private UpdateCheckTask checkTask = null;


    private AppUpgradeManager(){

    }

    public static AppUpgradeManager getInstance(){

        if(instance==null){
            synchronized (AppUpgradeManager.class){
                if(instance==null){
                    instance = new AppUpgradeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing while offline. Each check needs a new task because an AsyncTask can execute
     * only once. A task is started when none exists, or when the previous one has FINISHED and its
     * isRunning() is false; a pending or running task is left alone.
     */
    public void checkApkVersion() {
        if(!App.getInstance().getNetworkManager().isConnected()) {
            AppLog.warn(TAG, "checkApkVersion network is not available.");
            return;
        }


        if(checkTask ==null) {
            AppLog.warn(TAG, "checkApkVersion new Task. globalCheckApkVersionTask is null.");
            checkTask = new UpdateCheckTask();
            checkTask.execute();
        }else if(AsyncTask.Status.FINISHED == checkTask.getStatus()) {
            if(!checkTask.isRunning()) {
                AppLog.warn(TAG, "checkApkVersion new Task. globalCheckApkVersionTask hasRequestVersion: false.");

                checkTask = new UpdateCheckTask();
                checkTask.execute();
            } else {
                AppLog.warn(TAG, "checkApkVersion hasRequestVersion: true. globalCheckApkVersionTask already request.");
            }
        } else if(AsyncTask.Status.RUNNING == checkTask.getStatus()) {

            AppLog.warn(TAG, "checkApkVersion new Task. globalCheckApkVersionTask is on RUNNING now.");

        }
    }

    /**
     * Synchronized together with setDetails, so a value set on one thread is seen by reads on
     * another.
     */
    public synchronized AppDetails getDetails() {
        return details;
    }

    public UpdateCheckTask getCheckTask() {
        return checkTask;
    }

    public synchronized void setDetails(AppDetails details) {
        this.details = details;
    }
}
