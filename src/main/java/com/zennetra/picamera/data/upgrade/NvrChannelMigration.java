/*
 * Creates the NVR channel table through its generated DAO, passing true so an existing table is
 * kept rather than raising an error. No existing data is touched.
 */
package com.zennetra.picamera.data.upgrade;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.greendao.database.TbNvrChannelInfoDao;

import org.greenrobot.greendao.database.Database;

// upgrade from 8 to 9, add nvr channel table
public class NvrChannelMigration implements DbMigration {
    private static final String TAG = "CameraDb8To9";

    private void createNvrChannelTable(Database db) {
        TbNvrChannelInfoDao.createTable(db, true);
    }

    @Override
    public void migrate(Database db) {
        AppLog.debug(TAG, "upgrade");
        createNvrChannelTable(db);
    }
}
