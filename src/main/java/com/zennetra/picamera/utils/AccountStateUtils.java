/*
 * Decides whether market-related features may be shown, from the logged-in user's phone number and
 * the camera list held by the App singleton.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.UserInfo;

import java.util.List;

public class AccountStateUtils {
    private static final String TAG = "HuaweiMarketUtils";
    /**
     * When set, isMarketAllowed returns true without checking the account or the camera list.
     */
    public static boolean bypassCheck;
    /**
     * 判断是否有设备
     */
    public static boolean isCameraListEmpty(){
        // A null list, as before any list has been loaded, counts as empty.
        List<CameraInfo> mCameraList = App.getInstance().getAppState().getCameraList();
        if (mCameraList == null || mCameraList.isEmpty()){
            return true;
        }
        return false;
    }

    /**
     * 非测试账号且设备列表不为空时返回 true
     */
    public static boolean isMarketAllowed(){
        // Checks run in order and stop at the first one that fails, each logging which rule
        // failed.
        if (bypassCheck) return true;
        if (isTestAccount()){
            AppLog.error(TAG,"isTestAccount： true");
            return false;
        }
        if (isCameraListEmpty()){
            AppLog.error(TAG,"isCameraListEmpty： true");
            return false;
        }
        return true;
    }

    private static boolean isTestAccount(){
        UserInfo info = App.getInstance().getUserInfo();
        // A missing user is never treated as the test account, and TextUtils.equals tolerates a
        // null mobile.
        return info != null && TextUtils.equals(info.getMobile(), "10000000000");
    }
}
