/*
 * Decides whether the server's version data calls for an upgrade and shows either a forced or an
 * optional dialog. In both dialogs, choosing to upgrade starts an AppDownloadTask on a new thread
 * and reports the choice to analytics.
 */
package com.zennetra.picamera.update;

import androidx.fragment.app.FragmentActivity;

import com.zennetra.picamera.BuildConfig;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.utils.FragmentUtils;

public class AppUpgradeDialogs {

    /**
     * Compared with AppVersionInfo.getUpgradeType(); only 1 is tested, and any other value counts
     * as non-forced.
     */
    private static final int TYPE_NORMAL = 0;//非强制
    private static final int TYPE_FORCE = 1;//强制升级

    /**
     * True only when the server's version code is strictly greater than the installed
     * BuildConfig.VERSION_CODE: 15 against 14 is true, 14 against 14 is false. Null details or
     * null version info give false.
     */
    public static boolean isUpgradeAvailable(AppDetails appDetails) {

        if (appDetails == null) {
            return false;
        }

        if (appDetails.getAppVersion() == null) {
            return false;
        }

        int versionCode = BuildConfig.VERSION_CODE;

        if (appDetails.getAppVersion().getVersionCode() > versionCode) {
            return true;
        }
        return false;
    }


    public static void showUpgradeDialog(AppDetails appDetails, FragmentActivity activity) {

        boolean isAvailable = isUpgradeAvailable(appDetails);
        // Forced is the default. The optional dialog needs an available upgrade, an upgrade type
        // other than 1, and a minimum version no higher than the installed one. With 14 installed,
        // type 0 and minVersion 12 give the optional dialog, while type 0 and minVersion 15 still
        // force.
        int type = TYPE_FORCE;
        if(isAvailable && appDetails.getAppVersion().getUpgradeType() != TYPE_FORCE
                && appDetails.getAppVersion().getMinVersion() <= BuildConfig.VERSION_CODE){
            type = TYPE_NORMAL;
        }

        if (isAvailable) {
            if(type != TYPE_NORMAL){
                showForceUpgradeDialog(appDetails, activity);
            }else{
                showNormalUpgradeDialog(appDetails, activity);
            }
        }
    }
    private static void showForceUpgradeDialog(AppDetails appDetails, final FragmentActivity activity){

        SingleButtonDialog forceUpgradeDialog = new SingleButtonDialog()
                .setTitle(activity.getString(R.string.app_upgrade_has_new_version,
                        appDetails.getAppVersion().getVersionName()))
                .setMessage(appDetails.getAppVersion().getUpdateDesc())
                .setButton(activity.getString(R.string.upgrade_now),true);
        // Not cancelable, so back presses and outside touches do not close it; the button is the
        // only way out, and it always starts the download.
        forceUpgradeDialog.setCancelable(false);
        forceUpgradeDialog.setListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog dialog) {
                dialog.dismiss();
                // Several tasks for one version may be started this way, but AppDownloadTask.run
                // lets only one of them download.
                AppDownloadTask task = new AppDownloadTask(activity, appDetails);
                new Thread(task).start();
                UmengEventReporter.reportForceUpgradeDialog(activity);
            }
        });
        FragmentUtils.showFragment(activity.getSupportFragmentManager(),forceUpgradeDialog,"forceUpgradeDialog");
    }
    private static void showNormalUpgradeDialog(AppDetails appDetails, final FragmentActivity activity) {

        CenterDialog centerDialog = new CenterDialog()
                .setTitle(activity.getString(R.string.app_upgrade_has_new_version,
                        appDetails.getAppVersion().getVersionName()))
                .setHintText(appDetails.getAppVersion().getUpdateDesc())
                .setLeftText(activity.getString(R.string.later),false)
                .setRightText(activity.getString(R.string.upgrade_now),true);

        centerDialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                // Only dismisses and reports; nothing records the refusal, so the next
                // showUpgradeDialog call shows the dialog again.
                dialog.dismiss();
                UmengEventReporter.reportNormalUpgradeDialog(activity,false);
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                AppDownloadTask task = new AppDownloadTask(activity, appDetails);
                new Thread(task).start();
                UmengEventReporter.reportNormalUpgradeDialog(activity,true);
            }
        });
        FragmentUtils.showFragment(activity.getSupportFragmentManager(),centerDialog,"normalUpgradeDialog");

    }

}
