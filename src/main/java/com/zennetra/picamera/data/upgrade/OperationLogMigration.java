/*
 * Creates the operation log table through its generated DAO, passing true so an existing table is
 * kept rather than raising an error. Existing tables and rows stay as they are.
 */
package com.zennetra.picamera.data.upgrade;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.greendao.database.TbOperationLogDao;

import org.greenrobot.greendao.database.Database;

// upgrade from 7 to 8, add operation log table
public class OperationLogMigration implements DbMigration {

    private static final String TAG = "CameraDb7To8";

    private void createOperationLogTable(Database db) {
        TbOperationLogDao.createTable(db, true);
    }

    @Override
    public void migrate(Database db) {
        AppLog.debug(TAG, "upgrade");
        createOperationLogTable(db);
    }
}
