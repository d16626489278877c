/*
 * Handles the page-level bridge calls for one activity: closing it, moving to home or login, and
 * answering token and user-info queries. WebJsBridge forwards its JavaScript calls here. The
 * navigation methods first finish the held activity and then start the next screen with it as the
 * context.
 */
package com.zennetra.picamera.mine.cloud.pay;

import android.app.Activity;

import com.google.gson.Gson;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.data.FileRecord;
import com.zennetra.picamera.mine.cloud.dto.UserInfo;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.LoginTypeHelper;

import java.util.Locale;

public class CloudPageActions implements PageActions {

    private String logTag = CloudPageActions.class.getSimpleName();
    private Activity activity;

    public CloudPageActions(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void closePage() {
        AppLog.error(logTag, "close page");
        activity.finish();
    }

    @Override
    public String getNewToken() {
        AppLog.debug(logTag, "refreshToken: thread:" + Thread.currentThread().getName());
        LoginBusiness2 loginBusiness = LoginBusiness2.getInstance();
        // The calling bridge thread waits until refreshToken returns. A failed refresh and a
        // missing record both give "".
        boolean success = loginBusiness.refreshToken();
        if (success) {
            FileRecord record = loginBusiness.getCurrentToken();
            if (record != null) {
                return record.getMd5();
            }
        }
        return "";
    }

    @Override
    public String getUserInfo() {
        UserInfo user = new UserInfo();
        user.setTenantId("YOUR_TENANT_ID");
        FileRecord token = LoginBusiness2.getInstance().getCurrentToken();
        if (token != null) {
            user.setToken(token.getMd5());
            // The phone field is filled from the token record's getFileName().
            user.setPhone(token.getFileName());
        }
        user.setAppKey("YOUR_APP_KEY");
        // countryCode comes from the app's region info.
        String countryCode = App.getInstance().getRegionInfo().getDomainAbbreviation();
        user.setCountryCode(countryCode);
        int appLanguage = AppPreferences.getAppLanguage(activity);
        // The stored language setting is an int. It is mapped to a Locale and only its language
        // code is sent, so English yields en.
        Locale locale = CommonUtils.getLocaleByLanguage(appLanguage);
        AppLog.debug(logTag, "getUserInfo: locale:" + locale.getLanguage());
        user.setAppLanguage(locale.getLanguage());
        Gson gson = new Gson();
        return gson.toJson(user);
    }

    @Override
    public void gotoHomePage() {
        AppLog.error(logTag, "go to home page");
        activity.finish();
        HomeActivity.startHome(activity, true);
    }

    @Override
    public void gotoLoginPage() {
        AppLog.error(logTag, "go to login page");
        activity.finish();
        LoginTypeHelper.startLoginActivity(activity);
    }
}
