/*
 * Opens the greenDAO database and brings an older schema up to date. onCreate defers to the
 * generated helper, while onUpgrade rebuilds everything for versions below 3 or otherwise walks a
 * chain of migration steps, one per version. Each step raises the local oldVersion so the next
 * step's check matches. After the chain, createAllTables with its if-not-exists flag adds any
 * table still absent.
 */
package com.zennetra.picamera.data.upgrade;

import android.content.Context;
import android.util.Log;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.greendao.database.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class DbOpenHelper extends DaoMaster.OpenHelper {

    private static final String TAG = "CameraDaoOpenHelper";

    public DbOpenHelper(Context context, String name) {
        super(context, name);
    }

    private void seedPreData(Database db) {
        InitialDataSeeder dataSeeder = new InitialDataSeeder();
        dataSeeder.seed(db);
    }

    @Override
    public void onCreate(Database db) {
        super.onCreate(db);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // newVersion is only logged; how far the chain runs depends on oldVersion alone.
        Log.i(TAG, "onUpgrade, oldVersion " + oldVersion + ", newVersion: " + newVersion);

        // This branch throws away every stored row for these old versions.
        if (oldVersion < 3) {
            // too old to migrate step by step: recreate every table
            DaoMaster.dropAllTables(db, true);
            DaoMaster.createAllTables(db, true);
            return;
        }

        // The checks are sequential ifs, not else-ifs, so starting at 8 runs the 8, 9 and 10 steps
        // in turn and ends with oldVersion 11; using else or reordering them would stop after one
        // step.
        if (3 == oldVersion) {
            AppLog.error(TAG,"upgrade database from 3 to 4");

            new Migration3To4().migrate(db);

            ++ oldVersion;
            Log.i(TAG, "onUpgrade manual increase oldVersion to " + oldVersion);
        }

        if (4 == oldVersion) {
            new FavoriteLocationMigration().migrate(db);
            ++ oldVersion;
            Log.i(TAG, "onUpgrade manual increase oldVersion to " + oldVersion);
        }

        if (5 == oldVersion) {
            new PhoneCodeMigration().migrate(db);
            ++ oldVersion;
            Log.i(TAG, "onUpgrade manual increase oldVersion to " + oldVersion);
        }

        if (6 == oldVersion) {
            new Product4GMigration().migrate(db);
            ++ oldVersion;
            Log.i(TAG, "onUpgrade manual increase oldVersion to " + oldVersion);
        }

        if (7 == oldVersion) {
            new OperationLogMigration().migrate(db);
            ++ oldVersion;
            Log.i(TAG, "onUpgrade manual increase oldVersion to " + oldVersion);
        }

        if (8 == oldVersion) {
            new NvrChannelMigration().migrate(db);
            ++ oldVersion;
            Log.i(TAG, "onUpgrade manual increase oldVersion to " + oldVersion);
        }

        if (9 == oldVersion) {
            new TvDeviceMigration().migrate(db);
            ++ oldVersion;
            Log.i(TAG, "onUpgrade manual increase oldVersion to " + oldVersion);
        }

        if (10 == oldVersion) {
            new ProductColumnsMigration().migrate(db);
            ++ oldVersion;
            Log.i(TAG, "onUpgrade manual increase oldVersion to " + oldVersion);
        }

        // create all missing tables; existing tables are left untouched
        DaoMaster.createAllTables(db, true);
    }
}
