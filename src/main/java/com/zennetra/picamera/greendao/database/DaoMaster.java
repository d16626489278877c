/*
 * Defines schema version 11 for ten tables and the steps that set them up. Static helpers create
 * or drop each table through its DAO, the constructor registers every DAO class with the base
 * class, and each new DaoSession receives the resulting config map. OpenHelper passes the same
 * version to the platform open helper and creates all the tables when the database file is new.
 */
package com.zennetra.picamera.greendao.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 11): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Stored in the database file and compared when it is opened; it has to change whenever a
     * table built by createAllTables changes.
     */
    public static final int SCHEMA_VERSION = 11;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, a table that already exists makes its CREATE statement throw,
        // and the tables after it are not created.
        TbContentCacheDao.createTable(db, ifNotExists);
        TbDeviceDao.createTable(db, ifNotExists);
        TbDeviceCapacityInfoDao.createTable(db, ifNotExists);
        TbDeviceProductInfoDao.createTable(db, ifNotExists);
        TbNvrChannelInfoDao.createTable(db, ifNotExists);
        TbOnvifAccountDao.createTable(db, ifNotExists);
        TbOperationLogDao.createTable(db, ifNotExists);
        TbRefreshTokenDao.createTable(db, ifNotExists);
        TbTvDeviceDao.createTable(db, ifNotExists);
        TbUserDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Drops the same ten tables in the same order; with ifExists false, a missing table throws
        // and stops the rest.
        TbContentCacheDao.dropTable(db, ifExists);
        TbDeviceDao.dropTable(db, ifExists);
        TbDeviceCapacityInfoDao.dropTable(db, ifExists);
        TbDeviceProductInfoDao.dropTable(db, ifExists);
        TbNvrChannelInfoDao.dropTable(db, ifExists);
        TbOnvifAccountDao.dropTable(db, ifExists);
        TbOperationLogDao.dropTable(db, ifExists);
        TbRefreshTokenDao.dropTable(db, ifExists);
        TbTvDeviceDao.dropTable(db, ifExists);
        TbUserDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw platform database so the rest of the code works through greenDAO's
        // Database interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds a config for that DAO from its Properties and table name. A DAO
        // left out here would have no entry in daoConfigMap, and DaoSession's lookup for it would
        // return null.
        registerDaoClass(TbContentCacheDao.class);
        registerDaoClass(TbDeviceDao.class);
        registerDaoClass(TbDeviceCapacityInfoDao.class);
        registerDaoClass(TbDeviceProductInfoDao.class);
        registerDaoClass(TbNvrChannelInfoDao.class);
        registerDaoClass(TbOnvifAccountDao.class);
        registerDaoClass(TbOperationLogDao.class);
        registerDaoClass(TbRefreshTokenDao.class);
        registerDaoClass(TbTvDeviceDao.class);
        registerDaoClass(TbUserDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so loading the same row twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope, for example None to get a new object on each
        // load.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false because a new database has no tables yet, so a plain CREATE TABLE is enough.
            createAllTables(db, false);
        }
    }
}
