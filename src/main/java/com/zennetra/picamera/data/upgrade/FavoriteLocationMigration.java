/*
 * Adds the ONVIF account table, then removes the favorite location table. Both statements tolerate
 * reruns: the create passes true for if-not-exists and the drop uses IF EXISTS.
 */
package com.zennetra.picamera.data.upgrade;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.greendao.database.TbOnvifAccountDao;

import org.greenrobot.greendao.database.Database;

// upgrade from 4 to 5
public class FavoriteLocationMigration implements DbMigration {

    private static final String TAG = "CameraDb3To4";

    private static final String SQL_DROP_FAVORITE_LOCATION_TABLE = "DROP TABLE IF EXISTS \"tb_favorite_location\"";

    private void dropFavoriteLocationTable(Database db) {
        db.execSQL(SQL_DROP_FAVORITE_LOCATION_TABLE);
    }

    private void createOnvifAccountTable(Database db) {
        TbOnvifAccountDao.createTable(db, true);
    }

    @Override
    public void migrate(Database db) {
        AppLog.debug(TAG, "upgrade");
        createOnvifAccountTable(db);
        dropFavoriteLocationTable(db);
    }
}
