/*
 * Gson model of an app's update details: the "appversion" object holds version and download data
 * and the "app" object maps to AppInfo; a missing key leaves its field null.
 */
package com.zennetra.picamera.update;

import com.google.gson.annotations.SerializedName;

public class AppDetails {
    @SerializedName("appversion")
    private AppVersionInfo appVersion;
    @SerializedName("app")
    private AppInfo app;

    public AppInfo getApp() {
        return app;
    }

    public AppVersionInfo getAppVersion() {
        return appVersion;
    }

    public void setApp(AppInfo app) {
        this.app = app;
    }

    public void setAppVersion(AppVersionInfo appVersion) {
        this.appVersion = appVersion;
    }

}
