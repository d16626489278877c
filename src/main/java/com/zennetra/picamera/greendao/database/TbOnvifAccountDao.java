/*
 * Persists OnvifAccount objects in tb_onvif_account as a uuid key plus an account name and
 * password, all kept as text. Writing binds the three fields in column order, and reading copies
 * them back from a cursor at a given offset. The key methods let the base class locate and cache
 * rows by uuid. A row with a null uuid cannot be stored, while a null account or password becomes
 * SQL NULL.
 */
package com.zennetra.picamera.greendao.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zennetra.picamera.data.OnvifAccount;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "tb_onvif_account".
*/
public class TbOnvifAccountDao extends AbstractDao<OnvifAccount, String> {

    public static final String TABLENAME = "tb_onvif_account";

    /**
     * Properties of entity OnvifAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the key flag true makes uuid the primary key; ordinals 1 and 2 match the
         * later column and bind positions.
         */
        public final static Property Uuid = new Property(0, String.class, "uuid", true, "uuid");
        public final static Property Account = new Property(1, String.class, "account", false, "account");
        public final static Property Password = new Property(2, String.class, "password", false, "password");
    }

    public TbOnvifAccountDao(DaoConfig config) {
        super(config);
    }

    public TbOnvifAccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked for, so a caller can run this against a database
        // that may already hold the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"tb_onvif_account\" (" + //
                "\"uuid\" TEXT PRIMARY KEY NOT NULL," + // 0: uuid
                "\"account\" TEXT," + // 1: account
                "\"password\" TEXT);"); // 2: password
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tb_onvif_account\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OnvifAccount entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OnvifAccount entity) {
        // Bindings from the previous entity are cleared so that a null account or password is
        // stored as NULL, not as the last value bound.
        stmt.clearBindings();
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
        String password = entity.getPassword();
        if (password != null) {
            // The password is bound as the same string the entity returns, at position 3, matching
            // ordinal 2.
            stmt.bindString(3, password);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the uuid from offset + 0, or null if that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public OnvifAccount readEntity(Cursor cursor, int offset) {
        OnvifAccount entity = new OnvifAccount();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, OnvifAccount entity, int offset) {
        // The fields are set in ordinal order from offset, offset + 1 and offset + 2.
        entity.setUuid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(OnvifAccount entity, long rowId) {
        // The uuid supplied by the caller stays the key; rowId is not used.
        return entity.getUuid();
    }

    @Override
    public String getKey(OnvifAccount entity) {
        if(entity != null) {
            return entity.getUuid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OnvifAccount entity) {
        return entity.getUuid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows a row to be read into an existing OnvifAccount through its setters.
        return true;
    }
}
