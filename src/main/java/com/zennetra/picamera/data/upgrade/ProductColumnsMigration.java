/*
 * Adds two TEXT columns to the product info table, then empties the table, so after this step no
 * product row remains and neither new column holds a value. Neither ALTER checks whether its
 * column exists, so the step fits only a database that lacks both.
 */
package com.zennetra.picamera.data.upgrade;

import com.sky.clientcommon.AppLog;

import org.greenrobot.greendao.database.Database;

// upgrade from 10 to 11: add model and propaganda name columns to the product info table
public class ProductColumnsMigration implements DbMigration {

    private static final String TAG = "CameraDb5To6";

    private static final String SQL_ALTER_PRODUCT_MODEL = "ALTER TABLE \"tb_sky_product_info\" ADD COLUMN \"productModel\" TEXT";
    private static final String SQL_ALTER_PROPAGANDA_NAME = "ALTER TABLE \"tb_sky_product_info\" ADD COLUMN \"propagandaName\" TEXT";
    private static final String SQL_DELETE_ALL_PRODUCTS = "DELETE FROM tb_sky_product_info";

    private void addProductColumns(Database db) {
        // Both columns are nullable TEXT, which lets ALTER add them to a table that already has
        // rows.
        db.execSQL(SQL_ALTER_PRODUCT_MODEL);
        db.execSQL(SQL_ALTER_PROPAGANDA_NAME);

        db.execSQL(SQL_DELETE_ALL_PRODUCTS);
    }

    @Override
    public void migrate(Database db) {
        AppLog.debug(TAG, "upgrade");
        addProductColumns(db);
    }
}
