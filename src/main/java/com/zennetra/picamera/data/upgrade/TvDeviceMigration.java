/*
 * Creates the TV device table through its generated DAO, passing true so an existing table is kept
 * rather than raising an error. No existing data is touched.
 */
package com.zennetra.picamera.data.upgrade;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.greendao.database.TbTvDeviceDao;

import org.greenrobot.greendao.database.Database;

// upgrade from 9 to 10, add tv device table
public class TvDeviceMigration implements DbMigration {
    private static final String TAG = "CameraDb9To10";

    private void createTvDeviceTable(Database db) {
        TbTvDeviceDao.createTable(db, true);
    }

    @Override
    public void migrate(Database db) {
        AppLog.debug(TAG, "upgrade");
        createTvDeviceTable(db);
    }
}
