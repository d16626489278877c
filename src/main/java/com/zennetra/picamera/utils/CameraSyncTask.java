package com.zennetra.picamera.utils;

import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.greendao.database.TbDeviceProductInfoDao;

import java.util.List;

/**
 * Gives each camera its stored product info (tb_sky_product_info row of its Ali product key and
 * device name). Cameras that already have one keep it unless reload is set.
 */
public class CameraSyncTask implements Runnable {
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
        for (CameraInfo camera : cameras) {
            if ((!reload && camera.getDeviceKind() != null) || camera.getAliDevice() == null) {
                continue;
            }
            List<DeviceDetail> rows = dao.queryBuilder()
                    .where(TbDeviceProductInfoDao.Properties.AliProductKey.eq(camera.getProductKey()),
                            TbDeviceProductInfoDao.Properties.AliDeviceName.eq(camera.getDeviceName()))
                    .limit(1).list();
            if (!rows.isEmpty()) {
                camera.setDeviceKind(rows.get(0));
            }
        }
    }
}
