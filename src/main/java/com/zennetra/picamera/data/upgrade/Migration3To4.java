/*
 * Creates the device product and capacity tables, drops the daily count view, the user-device
 * index and three tables, then adds an open_id column to tb_user. It then fills that column for
 * the logged-in user only, reading the open id stored under the same phone in tb_refresh_token.
 * The drops use IF EXISTS and the creates pass if-not-exists, but the ALTER TABLE has no guard and
 * fails if open_id already exists.
 */
package com.zennetra.picamera.data.upgrade;

import android.database.Cursor;
import android.text.TextUtils;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.greendao.database.TbDeviceCapacityInfoDao;
import com.zennetra.picamera.greendao.database.TbDeviceProductInfoDao;
import com.zennetra.picamera.utils.AppPreferences;

import org.greenrobot.greendao.database.Database;

// upgrade from 3 to 4
public class Migration3To4 implements DbMigration {

    private static final String TAG = "CameraDb3To4";

    private static final String SQL_DROP_ID_INDEX = "DROP INDEX IF EXISTS \"IDX_t_user_device_mapping_userId_deviceId\"";
    private static final String SQL_DROP_ALARMMESSAGE_TABLE = "DROP TABLE IF EXISTS \"t_alarm_message\"";
    private static final String SQL_DROP_ALARM_PICTURE_TABLE = "DROP TABLE IF EXISTS \"t_alarm_picture\"";
    private static final String SQL_DROP_USER_DEVICE_MAPPING_TABLE = "DROP TABLE IF EXISTS \"t_user_device_mapping\"";
    private static final String SQL_DROP_VIEW_DAILY_COUNT = "DROP VIEW IF EXISTS \"view_daily_count\"";

    private static final String SQL_ADD_OPEN_ID = "ALTER TABLE \"tb_user\" ADD COLUMN \"open_id\" TEXT";
    private static final String SQL_UPDATE_OPEN_ID = "UPDATE \"tb_user\" SET open_id=? WHERE phone_number=?";
    private static final String SQL_QUERY_OPEN_ID = "SELECT open_id FROM tb_refresh_token WHERE phone=?";

    private void dropUserDeviceIndex(Database db) {
        db.execSQL(SQL_DROP_ID_INDEX);
    }

    private void dropAlarmMessageTable(Database db) {
        db.execSQL(SQL_DROP_ALARMMESSAGE_TABLE);
    }

    private void dropAlarmPictureTable(Database db) {
        db.execSQL(SQL_DROP_ALARM_PICTURE_TABLE);
    }

    private void dropUserDeviceMappingTable(Database db) {
        db.execSQL(SQL_DROP_USER_DEVICE_MAPPING_TABLE);
    }

    private void dropDailyCountView(Database db) {
        db.execSQL(SQL_DROP_VIEW_DAILY_COUNT);
    }

    private void createDeviceCapacityTable(Database db) {
        TbDeviceCapacityInfoDao.createTable(db, true);
    }

    private void createDeviceProductTable(Database db) {
        TbDeviceProductInfoDao.createTable(db, true);
    }

    private void addUserOpenId(Database db) {
        // The column is added before the phone check, so tb_user gets open_id even when no user is
        // logged in.
        db.execSQL(SQL_ADD_OPEN_ID);

        // The phone number comes from app preferences through the App singleton, so the
        // application instance must exist when the upgrade runs.
        String phoneNumber = AppPreferences.getLoginPhoneNumber(App.getInstance());
        if(TextUtils.isEmpty(phoneNumber)) { // no logged-in phone number
            return;
        }

        // copy the open id of the logged-in user from the refresh token table
        Cursor c = db.rawQuery(SQL_QUERY_OPEN_ID, new String[] {phoneNumber});
        if(c != null) {
            try {
                // On an empty result moveToFirst leaves the cursor after the last row, which
                // isAfterLast detects; if several token rows share the phone, only the first one's
                // open id is used.
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    String openId = c.getString(0);
                    // A null or empty open id leaves the new column null for that user.
                    if(!TextUtils.isEmpty(openId)) {
                        db.execSQL(SQL_UPDATE_OPEN_ID, new String[] {openId, phoneNumber});
                    }
                }
            } finally {
                // Closing in finally releases the cursor even if reading or the update throws.
                c.close();
            }
        }
    }

    @Override
    public void migrate(Database db) {
        AppLog.error(TAG, "upgrade");
        createDeviceProductTable(db);
        createDeviceCapacityTable(db);
        dropDailyCountView(db);
        dropUserDeviceIndex(db);
        dropUserDeviceMappingTable(db);
        dropAlarmPictureTable(db);
        dropAlarmMessageTable(db);

        addUserOpenId(db);
    }
}
