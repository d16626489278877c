/*
 * Adds a nullable TEXT phone_code column to tb_user, so existing rows get null. The ALTER has no
 * existence guard, so it fails if the column is already there.
 */
package com.zennetra.picamera.data.upgrade;

import com.sky.clientcommon.AppLog;

import org.greenrobot.greendao.database.Database;

// upgrade user info table from 5 to 6
public class PhoneCodeMigration implements DbMigration {

    private static final String TAG = "CameraDb5To6";

    private static final String SQL_ALTER_PHONE_CODE = "ALTER TABLE \"tb_user\" ADD COLUMN \"phone_code\" TEXT";

    private void addPhoneCodeColumn(Database db) {
        db.execSQL(SQL_ALTER_PHONE_CODE);
    }

    @Override
    public void migrate(Database db) {
        AppLog.debug(TAG, "upgrade");
        addPhoneCodeColumn(db);
    }
}
