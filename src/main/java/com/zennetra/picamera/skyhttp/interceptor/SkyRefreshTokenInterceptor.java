/*
 * OkHttp interceptor that reads the JSON code in successful 200 responses and reacts to session
 * errors. Body code 13200 is reported to LoginBusiness2 as an expired login, and the response is
 * returned as is. Body code 401 triggers a token refresh and, if that succeeds and a current token
 * exists, one retry. Every other case, including HTTP errors and bodies with no numeric code,
 * returns the original response.
 */
package com.zennetra.picamera.skyhttp.interceptor;

import android.util.Log;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Response;

public class SkyRefreshTokenInterceptor implements Interceptor {
    private final static String TAG = "SkyRefreshTokenInterceptor";

    private boolean isNeedRefreshToken(Integer code) {
        if (code == null) {
            Log.d(TAG, "isNeedRefreshToken code: null");
            return false;
        }

        AppLog.debug(TAG, "code: " + code.intValue());
        // 401: not authorization
        return HttpURLConnection.HTTP_UNAUTHORIZED == code.intValue();
    }

    /**
     * Null or blank content skips parsing and yields null, which isNeedRefreshToken treats as "no
     * refresh".
     */
    private Integer parseCodeFromContent(String content) {
        if (content == null || content.trim().isEmpty()) {
            Log.w(TAG, "isNeedRefreshToken content empty");
            return null;
        }

        return ResponseParser.parseCode(content);
    }

    // 拦截器, 刷新access token
    @Override
    public Response intercept(Chain chain) throws IOException {
        AppLog.debug(TAG, "intercept");

        Response response = chain.proceed(chain.request());

        if (!response.isSuccessful()) {
            return response;
        }

        if (HttpURLConnection.HTTP_OK != response.code()) {
            return response;
        }

        // readBody only peeks, so the body stays intact for whoever receives this response.
        String content = ResponseParser.readBody(response);
        Integer code = parseCodeFromContent(content);
        if (code != null && code == 13200) {
            Log.i(TAG, "intercept, refresh_token is invalid, code: ." + code.intValue());
            LoginBusiness2.getInstance().onLoginExpired();

            return response;
        }

        if (!isNeedRefreshToken(code)) {
            Log.i(TAG, "intercept, isNeedRefreshToken(): false");
            return response;
        }

        // refresh access token
        Log.i(TAG, "intercept() access_token is invalid. try to refresh token");
        // refreshToken returns a boolean before the code goes on. If it returns false, the caller
        // gets the original 401-coded response.
        if (!LoginBusiness2.getInstance().refreshToken()) {
            Log.w(TAG, "intercept, refresh token failed.");
            return response;
        }

        Log.i(TAG, "intercept() refresh token success.");
        if (LoginBusiness2.getInstance().getCurrentToken() == null) {
            Log.w(TAG, "intercept() getRefreshToken failed. newRefreshToken: null");
            return response;
        }

        // try request again
        Log.i(TAG, "intercept() try request again.");
        // The first response is closed before the second proceed, as OkHttp requires. The retry
        // resends chain.request() as it reached this interceptor, so a new token is only sent if
        // an interceptor later in the chain adds it. The retry's result is returned without being
        // checked again.
        response.close();
        return chain.proceed(chain.request());
    }
}
