/*
 * Fills in each camera's product info in two passes. First each camera is looked up in the local
 * table. The misses then go to the cloud in a single blocking request, the returned rows are
 * stored, and the misses are looked up again. Cameras are updated in place through setDeviceKind
 * and nothing is returned. Failures are logged and leave the unresolved cameras without a kind.
 */
package com.zennetra.picamera.utils;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.greendao.database.TbDeviceProductInfoDao;
import com.zennetra.picamera.response.ListDataResponse;
import com.zennetra.picamera.skyhttp.RequestBodyHelper;
import com.zennetra.picamera.skyhttp.RetrofitClients;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Gives each camera its product info (tb_sky_product_info row of its Ali product key and device
 * name). Cameras with no stored row are asked of the cloud in one request (pk/dn pairs) and the
 * answers are stored first. Cameras that already have one keep it unless reload is set. Runs on
 * the caller's (worker) thread.
 */
public class CameraSyncTask implements Runnable {
    private static final String TAG = "CameraSyncTask";
    private final List<CameraInfo> cameras;
    private final boolean reload;

    public CameraSyncTask(List<CameraInfo> cameras) {
        this(cameras, false);
    }

    public CameraSyncTask(List<CameraInfo> cameras, boolean reload) {
        this.cameras = cameras;
        this.reload = reload;
    }

    @Override
    public void run() {
        TbDeviceProductInfoDao dao = App.getInstance().getDaoSession().getTbDeviceProductInfoDao();
        List<CameraInfo> unknown = new ArrayList<>();
        for (CameraInfo camera : cameras) {
            // Skipped: a camera that already has a kind when reload is off, and any camera without
            // an Ali device.
            if ((!reload && camera.getDeviceKind() != null) || camera.getAliDevice() == null) {
                continue;
            }
            DeviceDetail row = findRow(dao, camera);
            if (row != null) {
                camera.setDeviceKind(row);
            } else {
                unknown.add(camera);
            }
        }
        // When every camera was found locally, no request is made.
        if (unknown.isEmpty()) {
            return;
        }
        try {
            Response<ListDataResponse> response = RetrofitClients.getMainApi()
                    .getDeviceBaseForAliyunDevice(RequestBodyHelper.buildDeviceBody(unknown, CameraInfo.class)).execute();
            ListDataResponse body = response.body();
            // A null body or null data is logged with the HTTP code, and the cameras in unknown
            // stay without a kind.
            if (body == null || body.getData() == null) {
                AppLog.warn(TAG, "device base request failed, http code: " + response.code());
                return;
            }
            // All returned rows are written in one transaction, replacing any row that has the
            // same key.
            dao.insertOrReplaceInTx(body.getData());
        } catch (IOException e) {
            AppLog.warn(TAG, "device base request failed: " + e.getMessage());
            return;
        }
        // Cameras the cloud returned nothing for still find no row here and keep a null kind.
        for (CameraInfo camera : unknown) {
            DeviceDetail row = findRow(dao, camera);
            if (row != null) {
                camera.setDeviceKind(row);
            }
        }
    }

    private static DeviceDetail findRow(TbDeviceProductInfoDao dao, CameraInfo camera) {
        // limit(1) takes the first match if several rows share the product key and device name.
        List<DeviceDetail> rows = dao.queryBuilder()
                .where(TbDeviceProductInfoDao.Properties.AliProductKey.eq(camera.getProductKey()),
                        TbDeviceProductInfoDao.Properties.AliDeviceName.eq(camera.getDeviceName()))
                .limit(1).list();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
