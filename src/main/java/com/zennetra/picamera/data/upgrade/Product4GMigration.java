/*
 * Adds a TEXT is4G column to the product info table, then deletes every row in that table.
 * Existing rows are removed rather than filled in, so the table is empty after this step. The
 * ALTER fails on a database that already has the column.
 */
package com.zennetra.picamera.data.upgrade;

import com.sky.clientcommon.AppLog;

import org.greenrobot.greendao.database.Database;

// upgrade product info table from 6 to 7
public class Product4GMigration implements DbMigration {

    private static final String TAG = "CameraDb5To6";

    private static final String SQL_ALTER_ADD_4G_COLUMN = "ALTER TABLE \"tb_sky_product_info\" ADD COLUMN \"is4G\" TEXT";
    private static final String SQL_DELETE_ALL_PRODUCTS = "DELETE FROM tb_sky_product_info";

    private void addIs4GColumn(Database db) {
        db.execSQL(SQL_ALTER_ADD_4G_COLUMN);

        db.execSQL(SQL_DELETE_ALL_PRODUCTS);
    }

    @Override
    public void migrate(Database db) {
        AppLog.debug(TAG, "upgrade");
        addIs4GColumn(db);
    }
}
