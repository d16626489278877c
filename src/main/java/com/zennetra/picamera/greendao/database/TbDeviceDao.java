/*
 * Persists DeviceRecord objects in t_device, keyed by a text id that the app supplies rather than
 * one SQLite generates. The columns are named coverType, coverUri, frameUri and groupName.
 * bindValues and readEntity fill them from the record's app version code, firmware version, device
 * model and product key, in that order. Reading maps each column back to the same field, so a
 * round trip keeps every value. A change to one mapping must be repeated in both bindValues
 * overloads and both readEntity methods.
 */
package com.zennetra.picamera.greendao.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zennetra.picamera.data.DeviceRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "t_device".
*/
public class TbDeviceDao extends AbstractDao<DeviceRecord, String> {

    public static final String TABLENAME = "t_device";

    /**
     * Properties of entity DeviceRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property names follow the column names, so a QueryBuilder condition on CoverUri, for
         * example, filters on the firmware version that bindValues stores in that column.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property CoverType = new Property(2, int.class, "coverType", false, "coverType");
        public final static Property CoverUri = new Property(3, String.class, "coverUri", false, "coverUri");
        public final static Property FrameUri = new Property(4, String.class, "frameUri", false, "frameUri");
        public final static Property GroupName = new Property(5, String.class, "groupName", false, "groupName");
    }


    public TbDeviceDao(DaoConfig config) {
        super(config);
    }
    
    public TbDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id is TEXT PRIMARY KEY NOT NULL, so a plain insert with an id already in the table fails
        // with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"t_device\" (" + //
                "\"id\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"name\" TEXT," + // 1: name
                "\"coverType\" INTEGER NOT NULL ," + // 2: coverType
                "\"coverUri\" TEXT," + // 3: coverUri
                "\"frameUri\" TEXT," + // 4: frameUri
                "\"groupName\" TEXT);"); // 5: groupName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_device\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceRecord entity) {
        // Bindings are cleared because the statement is reused; null strings are then left unbound
        // and stored as NULL.
        stmt.clearBindings();
 
        String id = entity.getDeviceId();
        if (id != null) {
            // A null device id leaves index 1 unbound, that is NULL, which the NOT NULL primary
            // key rejects, so every record needs its id set before insert.
            stmt.bindString(1, id);
        }
 
        String name = entity.getDeviceName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // Column 2 (coverType) at index 3 takes getAppVersionCode, a primitive, so it is always
        // bound as the NOT NULL column requires.
        stmt.bindLong(3, entity.getAppVersionCode());
 
        // coverUri, frameUri and groupName (columns 3 to 5, indexes 4 to 6) receive the firmware
        // version, device model and product key.
        String coverUri = entity.getFirmwareVersion();
        if (coverUri != null) {
            stmt.bindString(4, coverUri);
        }
 
        String frameUri = entity.getDeviceModel();
        if (frameUri != null) {
            stmt.bindString(5, frameUri);
        }
 
        String groupName = entity.getProductKey();
        if (groupName != null) {
            stmt.bindString(6, groupName);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceRecord entity) {
        // Same mapping as the SQLiteStatement overload, through greenDAO's Database wrapper.
        stmt.clearBindings();
 
        String id = entity.getDeviceId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.getDeviceName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getAppVersionCode());
 
        String coverUri = entity.getFirmwareVersion();
        if (coverUri != null) {
            stmt.bindString(4, coverUri);
        }
 
        String frameUri = entity.getDeviceModel();
        if (frameUri != null) {
            stmt.bindString(5, frameUri);
        }
 
        String groupName = entity.getProductKey();
        if (groupName != null) {
            stmt.bindString(6, groupName);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public DeviceRecord readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order; position 2 is read with getInt and passed
        // where the setter path calls setAppVersionCode.
        DeviceRecord entity = new DeviceRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2), // coverType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // coverUri
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // frameUri
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // groupName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeviceRecord entity, int offset) {
        // The setters mirror bindValues column by column: offset + 3 goes to setFirmwareVersion,
        // offset + 4 to setDeviceModel and offset + 5 to setProductKey.
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDeviceName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppVersionCode(cursor.getInt(offset + 2));
        entity.setFirmwareVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDeviceModel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProductKey(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final String updateKeyAfterInsert(DeviceRecord entity, long rowId) {
        // The key is the device id the entity already holds, so the SQLite row id is ignored and
        // nothing is written back.
        return entity.getDeviceId();
    }
    
    @Override
    public String getKey(DeviceRecord entity) {
        if(entity != null) {
            return entity.getDeviceId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceRecord entity) {
        // A record whose device id is null counts as having no key.
        return entity.getDeviceId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
