/*
 * Keeps one process-wide login token record, a FileRecord read lazily from the greenDAO
 * refresh-token table by the phone number stored in AppPreferences, and serves it to the rest of
 * the app. The getters, isLoggedIn and refreshToken share currentToken and the loaded flag under
 * the instance lock, while saveRefreshToken and clearLocalToken are the only methods that change
 * that table. refreshToken makes a blocking Retrofit call on the caller's thread. logout starts a
 * worker thread for its call, and its results, like the expiry notice, are posted to the main
 * looper through handler. writeLog appends JSON snapshots to a per-day file in the external cache.
 */
package com.zennetra.picamera.skyhttp.auth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.data.FileRecord;
import com.zennetra.picamera.greendao.database.TbRefreshTokenDao;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.api.UserApi;
import com.zennetra.picamera.utils.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.greenrobot.greendao.AbstractDao;

import retrofit2.Call;
import retrofit2.Response;

public class LoginBusiness2 {

    private static final String TAG = "SkyLoginBusiness";
    /**
     * Created eagerly when the class loads, so getInstance needs no lock and every caller shares
     * one token state.
     */
    private static LoginBusiness2 INSTANCE = new LoginBusiness2();

    /**
     * Gives eight digits for the current day, so writeLog starts a new file each calendar day and
     * appends to it for the rest of that day.
     */
    private DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    private DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Volatile because loadRefreshToken reads it outside the lock as a fast path; set by
     * loadRefreshToken and saveRefreshToken, cleared only by clearLocalToken.
     */
    private volatile boolean loaded = false;
    /**
     * Null when no phone number is stored or no row matches it; its checked flag set to true marks
     * a bad login state, which isLoggedIn and refreshToken treat as logged out.
     */
    private FileRecord currentToken = null;
    /**
     * Main-looper handler used to deliver logout results and the expiry notice on the UI thread;
     * created lazily by ensureHandler or by each load.
     */
    private Handler handler = null;

    private void ensureHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * loaded is also set when the phone number is empty, so that still counts as loaded. It is not
     * retried until clearLocalToken resets the flag.
     */
    private void loadRefreshToken() {
        if (loaded) {
            return;
        }
        synchronized (this) {
            // A fresh main-looper handler is made on every real load, replacing any earlier one.
            handler = new Handler(Looper.getMainLooper());
            String phonenumber = AppPreferences.getLoginPhoneNumber(App.getInstance());
            if (TextUtils.isEmpty(phonenumber)) {
                loaded = true;
                return;
            }
            // May still be null if the table has no row for this phone number; loaded is set
            // either way, so a miss is not retried on the next call.
            currentToken = queryRefreshToken(phonenumber);
            loaded = true;
        }
    }

    public static LoginBusiness2 getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the last row whose Phone column equals the given number, or null when none match.
     */
    private FileRecord queryRefreshToken(String phonenumber) {

        TbRefreshTokenDao dao = App.getInstance().getDaoSession().getTbRefreshTokenDao();
        List<FileRecord> list = dao.queryBuilder().where(TbRefreshTokenDao.Properties.Phone.eq(phonenumber))
                .list();
        if (list != null && list.size() > 0) {
            FileRecord refreshToken = list.get(list.size() - 1);
            // Clears the bad-login mark on the returned entity, so a freshly loaded token counts
            // as logged in for isLoggedIn.
            refreshToken.setChecked(false);
            return refreshToken;
        }
        return null;
    }

    public interface LoginListener {

    }

    public static interface RefreshCallback {

    }

    public void onRefreshResult(final RefreshCallback callback) {

    }

    public void addListener(final LoginListener listener) {

    }

    /**
     * Does not trigger a load: until another call has loaded or saved a token this returns "" even
     * if the table holds one. The value comes from the record's getRemoteUrl.
     */
    public synchronized String getAccessToken() {
        if (!loaded) {
            return "";
        }
        return currentToken != null ? currentToken.getRemoteUrl() : "";
    }

    public synchronized String getRefreshToken() {
        if (!loaded) {
            return "";
        }
        // The value comes from the record's getFileName; "" when nothing is loaded.
        return currentToken != null ? currentToken.getFileName() : "";
    }

    /**
     * Loads on first use; loadRefreshToken locks the same monitor again, which Java allows because
     * the lock is reentrant.
     */
    public synchronized FileRecord getCurrentToken() {
        loadRefreshToken();
        return currentToken;
    }

    /**
     * True only when a record exists and its checked flag is false; this method takes no lock of
     * its own.
     */
    public boolean isLoggedIn() {
        loadRefreshToken();
        if (currentToken == null) {
            return false;
        }
        return !currentToken.isChecked();
    }

    /**
     * Codes 10 and 11 mean the request itself failed (non-200 status or IOException); 20 and 21
     * mean a 200 reply with no body or with a server code other than 200 or 13200.
     */
    public interface LogoutCallback {
        int CODE_HTTP_FAILED = 10;
        int CODE_EXCEPTION = 11;
        int CODE_EMPTY_BODY = 20;
        int CODE_SERVER_ERROR = 21;

        void onFailure(int code, String msg);

        void onSuccess();
    }

    /**
     * Runs the blocking network work on a new named thread and returns at once; the callback runs
     * later on the main thread.
     */
    public void logout(@NonNull final LogoutCallback callback) {
        Thread thread = new Thread(new LogoutTask(callback));
        thread.setName("SkyLogoutTask");
        thread.start();
    }

    private class LogoutTask implements Runnable {

        private LogoutCallback callback = null;

        public LogoutTask(LogoutCallback logoutCallback) {
            callback = logoutCallback;
        }

        @Override
        public void run() {
            // With no record, or one marked bad, the server call is skipped but local data is
            // still cleared and success reported.
            boolean check = checkRefreshTokenState();
            if (check) {
                boolean logout = logoutSkyAccount();
                // The failure was already posted inside logoutSkyAccount, so this returns without
                // touching any local state.
                if (!logout) {
                    AppLog.error(TAG, "LogoutTask finish. logoutSkyAccount: false");
                    return;
                }
            } else {
                AppLog.error(TAG, "LogoutTask not need to logout. checkRefreshTokenState: false");
            }

            // Reached only when the server call succeeded or was skipped; the token is removed
            // before device rows are deleted and success is posted last.
            clearLocalToken();
            App.getInstance().getAppState().clear();
            clearCaches();

            // Removes every row of the TV device table, not only rows tied to this account.
            App.getInstance().getDaoSession().getTbTvDeviceDao().deleteAll();

            AppLog.error(TAG, "LogoutTask finish. getTbTvDeviceDao: deleteAll");
            notifySuccess(callback);
        }


        private boolean checkRefreshTokenState() {
            // Loads the record first if nothing has been loaded yet.
            FileRecord curRefreshToken = getCurrentToken();
            if (curRefreshToken == null) {
                AppLog.error(TAG, "checkRefreshTokenState refreshToken: null");
                return false;
            } else if (curRefreshToken.isChecked()) {
                AppLog.error(TAG, "checkRefreshTokenState refreshToken is bad login state.");
                return false;
            }
            return true;
        }

        /**
         * Each failure path posts exactly one notifyFailure before returning false, so run must
         * not post a second result.
         */
        private boolean logoutSkyAccount() {
            try {
                Call<BaseResponse> call = RetrofitClients.getMainApi().logout();
                Response<BaseResponse> response = call.execute();
                // Only status 200 passes: a 204 or 401 ends here with CODE_HTTP_FAILED and the
                // status in the message.
                if (200 != response.code()) {
                    notifyFailure(LogoutCallback.CODE_HTTP_FAILED, "logoutSkyAccount failed. http request failed. http response  code: " + response.code(), callback);
                    return false;
                }

                if (response.body() == null) {
                    notifyFailure(LogoutCallback.CODE_EMPTY_BODY, "logoutSkyAccount failed. http request failed. responseInfo: null", callback);
                    return false;
                }

                BaseResponse info = response.body();
                // 13200 means the token is already invalid, so the account counts as logged out
                if (200 != info.getCode() && 13200 != info.getCode()) {
                    notifyFailure(LogoutCallback.CODE_SERVER_ERROR, "logoutSkyAccount failed. http request failed. responseInfo  code: " + info.getCode() + ", msg: " + info.getMsg(), callback);
                    return false;
                }

            } catch (IOException e) {
                // An IOException covers network failures; non-I/O exceptions are not caught and
                // end the worker thread without any callback.
                e.printStackTrace();
                notifyFailure(LogoutCallback.CODE_EXCEPTION, "logoutSkyAccount failed. http request IOException. exception: " + e.getClass().getName() + ", exception message: " + e.getMessage(), callback);
                return false;
            }
            return true;
        }

        private void clearCaches() {

        }

        private void notifyFailure(final int code, final String msg, final LogoutCallback callback) {
            // Makes sure a main-looper handler exists so the callback never runs on the worker
            // thread.
            ensureHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(code, msg);
                }
            });
        }


        private void notifySuccess(final LogoutCallback callback) {
            ensureHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }

    }

    /**
     * Posts to the main thread and does nothing if no activity is tracked as current when the post
     * runs.
     */
    public void onLoginExpired() {
        ensureHandler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                BaseActivity current = App.getInstance().getActivityTracker().getCurrentActivity();
                if (current != null) {
                    current.onSkyRefreshTokenInvalid();
                }
            }
        });

    }

    public void clearLocalToken() {
        synchronized (this) {
            // If nothing is in memory, the row is looked up by phone number so the stored token is
            // still deleted.
            if (currentToken == null) {
                String phonenumber = AppPreferences.getLoginPhoneNumber(App.getInstance());
                if (!TextUtils.isEmpty(phonenumber)) {
                    currentToken = queryRefreshToken(phonenumber);
                }
            }
            if (currentToken != null) {
                TbRefreshTokenDao dao = App.getInstance().getDaoSession().getTbRefreshTokenDao();
                // Deletes every row whose UserId equals the record's getFilePath, not just the one
                // loaded.
                dao.queryBuilder().where(TbRefreshTokenDao.Properties.UserId.eq(currentToken.getFilePath())).buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }
            currentToken = null;
            // Resetting loaded makes the next getter load again from whatever rows remain.
            loaded = false;
        }
    }

    /**
     * Holds the instance lock for the whole network call, so the synchronized getters wait until
     * it returns. Returns true only when the server answers status 200 with code 200 and a data
     * object.
     */
    public synchronized boolean refreshToken() {
        loadRefreshToken();
        if (currentToken == null) {
            AppLog.info(TAG, "updateRefreshToken. curRefreshToken: null");
            return false;
        }

        if (currentToken.isChecked()) {
            AppLog.info(TAG, "updateRefreshToken. curRefreshToken.isBadLoginState: true");
            return false;
        }

        currentToken.setChecked(false);
        UserApi api = RetrofitClients.getDnsApi();
        // Logs only whether each value is empty, never the value itself.
        AppLog.debug(TAG, "testRefreshToken blade --> " + (TextUtils.isEmpty(currentToken.getMd5()) ? "<empty>" : "<hidden>"));
        AppLog.debug(TAG, "testRefreshToken refresh_token --> " + (TextUtils.isEmpty(currentToken.getMimeType()) ? "<empty>" : "<hidden>"));
        // The record's getMimeType value is passed as the refresh-token argument with an empty
        // JSON body.
        Call<TokenResponse> call = api.refreshToken(currentToken.getMimeType(), RequestBodyUtils.emptyJsonBody());
        try {
            Response<TokenResponse> response = call.execute();
            AppLog.debug(TAG, "response code: " + response.code() + ", body: " + response.body());
            if (200 == response.code()) {
                TokenResponse result = response.body();
                if (result == null) {
                    return false;
                }
                if (200 == result.getCode()) {
                    if (result.getData() != null) {
                        RefreshTokenInfo refreshTokenInfo = result.getData();
                        // saveRefreshToken takes the same lock again, which is allowed, and
                        // replaces both the table row and currentToken.
                        saveRefreshToken(new FileRecord(refreshTokenInfo));
                        return true;
                    }

                    // A 200 code without data falls through; the 13200 check below then fails and
                    // the method returns false.
                    AppLog.warn(TAG, "updateRefreshTokenInfo failed. query refreshToken failed. refreshTokenInfo: null");

                }

                // 13200: the refresh token was rejected, mark the login state as bad
                if (13200 == result.getCode()) {
                    // The bad mark is kept only in memory; queryRefreshToken clears it when the
                    // record is loaded again.
                    currentToken.setChecked(true);
                    onLoginExpired();
                    return false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void writeLog(final String prefix, final Object logObject, final Class<?> clazz) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        String path = "token" + dayFormat.format(Calendar.getInstance().getTime()) + ".log";
        // Logs go to a skyworthtoken folder under the external cache directory, one file per day.
        File logPath = new File(App.getInstance().getExternalCacheDir(), "skyworthtoken");
        if (!logPath.exists()) {
            logPath.mkdirs();
        }
        // mkdirs can fail, so the method checks again and drops the entry silently.
        if (!logPath.exists()) {
            return;
        }
        File logFile = new File(logPath, path);
        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            AppLog.debug(TAG, "file path: " + logFile.getAbsolutePath());
            // Appends one line per call: prefix, timestamp, " --> ", then the object as JSON with
            // null fields written out because of serializeNulls.
            FileUtils.writeStringToFile(logFile, prefix + dateTimeFormat.format(Calendar.getInstance().getTime()) + " --> " + gson.toJson(logObject, clazz) + "\n", Charset.forName("utf-8"), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void saveRefreshToken(FileRecord token) {
        synchronized (this) {
            // Stores the token's getFileName value as the login phone number, which
            // loadRefreshToken later uses to find this row.
            AppPreferences.saveLoginPhoneNumber(App.getInstance(), token.getFileName());
            AbstractDao dao = App.getInstance().getDaoSession().getTbRefreshTokenDao();
            List<FileRecord> list = dao.queryBuilder().where(TbRefreshTokenDao.Properties.UserId.eq(token.getFilePath())).list();
            // Any rows with the same UserId are deleted first, so after the insert exactly one row
            // holds this user's id.
            if (list != null && list.size() > 0) {
                AppLog.error(TAG, "writeRefreshTokenInfo: has old token, will removed.");
                dao.queryBuilder().where(TbRefreshTokenDao.Properties.UserId.eq(token.getFilePath())).buildDelete().executeDeleteWithoutDetachingEntities();
            }
            dao.insert(token);
            // Marks the state loaded so the next getter uses this record instead of querying the
            // table again.
            loaded = true;
            currentToken = token;
        }
    }


}
