/*
 * Stores NvrChannelInfo objects in tb_nvr_channel_info, one row per device name, along with the
 * product key and the channel data as a single JSON text value. Properties, createTable,
 * bindValues and readEntity all share one column order: device_name, product_key, channel_json.
 * The device name is the key used for lookups, updates and caching; the other two fields may be
 * null.
 */
package com.zennetra.picamera.greendao.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zennetra.picamera.data.NvrChannelInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "tb_nvr_channel_info".
*/
public class TbNvrChannelInfoDao extends AbstractDao<NvrChannelInfo, String> {

    public static final String TABLENAME = "tb_nvr_channel_info";

    /**
     * Properties of entity NvrChannelInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Java names are camelCase while the columns are snake_case, so raw SQL must use the
         * column names, and queries can use these Property objects.
         */
        public final static Property DeviceName = new Property(0, String.class, "deviceName", true, "device_name");
        public final static Property ProductKey = new Property(1, String.class, "productKey", false, "product_key");
        public final static Property ChannelJson = new Property(2, String.class, "channelJson", false, "channel_json");
    }

    public TbNvrChannelInfoDao(DaoConfig config) {
        super(config);
    }

    public TbNvrChannelInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // device_name is TEXT PRIMARY KEY NOT NULL, so a plain insert of a second entity with the
        // same name fails, and an entity with no name cannot be stored.
        db.execSQL("CREATE TABLE " + constraint + "\"tb_nvr_channel_info\" (" + //
                "\"device_name\" TEXT PRIMARY KEY NOT NULL," + // 0: deviceName
                "\"product_key\" TEXT," + // 1: productKey
                "\"channel_json\" TEXT);"); // 2: channelJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tb_nvr_channel_info\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NvrChannelInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NvrChannelInfo entity) {
        // Cleared first because the statement is reused; a null field left unbound is written as
        // NULL.
        stmt.clearBindings();
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(1, deviceName);
        }
        String productKey = entity.getProductKey();
        if (productKey != null) {
            stmt.bindString(2, productKey);
        }
        String channelJson = entity.getChannelJson();
        if (channelJson != null) {
            // The JSON text is stored exactly as given; this DAO neither parses nor checks it.
            stmt.bindString(3, channelJson);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the column at offset + 0, the device name.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public NvrChannelInfo readEntity(Cursor cursor, int offset) {
        NvrChannelInfo entity = new NvrChannelInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NvrChannelInfo entity, int offset) {
        // The columns are read at offset, offset + 1 and offset + 2; with offset 0 these are
        // device_name, product_key and channel_json.
        entity.setDeviceName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setProductKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChannelJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(NvrChannelInfo entity, long rowId) {
        // The key is the device name set by the caller, so the SQLite rowId is not used.
        return entity.getDeviceName();
    }

    @Override
    public String getKey(NvrChannelInfo entity) {
        if(entity != null) {
            return entity.getDeviceName();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NvrChannelInfo entity) {
        // Only the device name counts as the key; the product key plays no part in it.
        return entity.getDeviceName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
