/*
 * Logs the step and makes no schema change, since migrate only calls an empty method; running it
 * any number of times leaves the database as it was.
 */
package com.zennetra.picamera.data.upgrade;

import com.sky.clientcommon.AppLog;

import org.greenrobot.greendao.database.Database;

public class Migration10To11 implements DbMigration {

    private static final String TAG = "CameraDb10To11";

    private void noChanges(Database db) {

    }

    @Override
    public void migrate(Database db) {
        AppLog.debug(TAG, "upgrade");
        noChanges(db);
    }
}
