/*
 * Serves a camera's cover image for the /requestCover path and builds the loopback URL that points
 * to it. handle reads the deviceId pair from the query string, URL-decodes it and looks the camera
 * up in the app state. It then picks an image source: an in-memory bitmap encoded as PNG, else the
 * camera's poster URI, else a path from the device's database record or a bundled default asset.
 * Only asset URIs and file URIs under the poster directory are opened. A missing parameter or
 * unknown camera gives 400, and no openable image gives 204.
 */
package com.zennetra.picamera.httpserver.controller;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.greendao.database.TbDeviceDao;
import com.zennetra.picamera.data.DeviceRecord;
import com.zennetra.picamera.httpserver.HttpController;
import com.zennetra.picamera.httpserver.LocalHttpServer;
import com.zennetra.picamera.utils.BitmapUtils;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.URLCodec;

public class CameraCoverController implements HttpController {
    private static final String TAG = "CameraCoverController";
    public static final String REQUEST_COVER_PATH = "/requestCover";
    public static final String DEVICE_ID_PARAM = "deviceId";
    public static final String ANDROID_ASSET_PREFIX = "file:///android_asset/";
    /**
     * Decodes the deviceId value in handle; it reverses the URLEncoder form used by buildCoverUrl,
     * so '+' becomes a space again.
     */
    private URLCodec urlCodec = new URLCodec();

    public static String buildCoverUrl(CameraInfo cameraInfo) {
        int port = LocalHttpServer.getInstance().getListeningPort();

        StringBuilder sb = new StringBuilder();

        try {
            sb.append("http://").append("127.0.0.1").append(":").append(port);
            sb.append(REQUEST_COVER_PATH).append("?");

            sb.append(DEVICE_ID_PARAM).append("=");
            sb.append(URLEncoder.encode(cameraInfo.getAliDeviceId(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so the full URL is returned; if
            // encoding did fail, the string would end at "deviceId=".
            e.printStackTrace();
        }

        return sb.toString();
    }

    private NanoHTTPD.Response newErrorResponse(NanoHTTPD.Response.Status status, String err) {
        return NanoHTTPD.newFixedLengthResponse(status, "text/plain", err);
    }

    private String stripAssetPrefix(String uri) {
        return uri.replaceFirst(ANDROID_ASSET_PREFIX, "");
    }

    private String resolveCoverPath(DeviceRecord device) {
        // A missing record or an empty firmware version field falls back to the bundled default
        // cover asset; otherwise that field's value is used as the cover URI.
        if (device == null || TextUtils.isEmpty(device.getFirmwareVersion())) {
            return ANDROID_ASSET_PREFIX + "cover/home_indow_photos02.jpg";
        } else {
            return device.getFirmwareVersion();
        }
    }

    private String findQueryValue(String[] keyValues, final String queryKey) {
        if (keyValues == null) {
            return "";
        }

        for (String text : keyValues) {
            AppLog.debug(TAG, "text: " + text + ", queryKey: " + queryKey);

            // Matches by prefix and returns at the first matching element, even when its value is
            // empty, without looking at later pairs.
            if (text == null || !text.startsWith(queryKey)) {
                continue;
            }

            final int pos = text.indexOf('=');

            // 保证"="存在, 并且不在开始或结尾处
            if (pos > 0 && pos != text.length() - 1) {
                return text.substring(pos + 1);
            } else {
                return "";
            }
        }

        return "";
    }

    private boolean isPosterFileUri(String uri) {
        // file://<files dir>/camera_poster_dir...
        return uri.startsWith("file://" + App.getInstance().getFilesDir().getAbsolutePath() + "/camera_poster_dir");
    }

    private boolean isAssetUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        return uri.startsWith(ANDROID_ASSET_PREFIX);
    }

    private InputStream openCoverStream(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        try {
            // A URI that is neither an asset nor a poster file, or that fails to open, yields
            // null, which handle turns into 204.
            if (isAssetUri(uri)) {
                final AssetManager assets = App.getInstance().getAssets();
                return assets.open(stripAssetPrefix(uri));
            } else if (isPosterFileUri(uri)) {
                return App.getInstance().getContentResolver().openInputStream(Uri.parse(uri));
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
        final String queryParameter = session.getQueryParameterString();
        if (TextUtils.isEmpty(queryParameter)) {
            final String err = "serveCover failed. queryParameter.";
            Log.w(TAG, "serveCover " + err);

            return newErrorResponse(NanoHTTPD.Response.Status.BAD_REQUEST, err);
        } else {
            AppLog.debug(TAG, "queryParameter: " + queryParameter);
        }

        // pairs: deviceId=xxxx
        final String[] pairs = queryParameter.split("\\&");
        String encDeviceId = findQueryValue(pairs, DEVICE_ID_PARAM);
        String deviceId = "";
        try {
            // A decode failure leaves deviceId empty, so it gets the same 400 as a missing id.
            deviceId = this.urlCodec.decode(encDeviceId);
        } catch (DecoderException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(deviceId)) {
            final String err = "serveCover failed. get deviceId failed.";
            Log.w(TAG, "serveCover " + err);

            return newErrorResponse(NanoHTTPD.Response.Status.BAD_REQUEST, err);
        }

        AppLog.info(TAG, "serveCover: " + "deviceId:" + deviceId);

        CameraInfo cameraInfo = App.getInstance().getAppState().getCameraById(deviceId);
        if (cameraInfo == null) {
            final String err = "serveCover failed. get DeviceInfo from CameraInfoManager failed. " +
                    "deviceId: " + deviceId;
            Log.w(TAG, "serveCover " + err);

            return newErrorResponse(NanoHTTPD.Response.Status.BAD_REQUEST, err);
        }

        InputStream is = null;

        // An in-memory bitmap takes precedence over every stored source.
        if (cameraInfo.getBitmap() != null) {
            AppLog.debug(TAG, "serveCover: have bitmap");
            final byte[] bytes = BitmapUtils.toBytes(cameraInfo.getBitmap(), Bitmap.CompressFormat.PNG);
            is = new ByteArrayInputStream(bytes);
        } else {
            String coverPath = null;

            if (cameraInfo.getUri() != null) {
                AppLog.debug(TAG, "serveCover: have poster uri: " + cameraInfo.getUri().toString());
                coverPath = cameraInfo.getUri().toString();
            } else {
                TbDeviceDao dao = App.getInstance().getDaoSession().getTbDeviceDao();
                // unique() returns null when no row has this id, which resolveCoverPath treats as
                // the default cover case.
                DeviceRecord device = dao.queryBuilder().
                        where(TbDeviceDao.Properties.Id.eq(cameraInfo.getAliDeviceId())).
                        unique();
                AppLog.debug(TAG, "serveCover: use system cover");

                coverPath = resolveCoverPath(device);
            }

            is = openCoverStream(coverPath);
        }

        if (is != null) {
            // Sent chunked, so the image length need not be known in advance.
            return NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK, "image/png", is);
        } else {
            AppLog.warn(TAG, "serveCover: error");
            return newErrorResponse(NanoHTTPD.Response.Status.NO_CONTENT, "have no cover image");
        }
    }
}
