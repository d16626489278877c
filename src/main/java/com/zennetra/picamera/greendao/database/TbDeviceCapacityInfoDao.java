/*
 * Stores DeviceAbilityInfo objects in t_device_capacity_info, a table with no primary key: all
 * eight columns are plain values and only appVersionCode is NOT NULL. bindValues writes the fields
 * in column order, and the two readEntity methods read the same order back. Because the key type
 * is Void, every key method reports no key, so the DAO cannot tie an in-memory entity to a
 * particular row. Finding a stored row again means querying column values such as iotId.
 */
package com.zennetra.picamera.greendao.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zennetra.picamera.data.DeviceAbilityInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "t_device_capacity_info".
*/
public class TbDeviceCapacityInfoDao extends AbstractDao<DeviceAbilityInfo, Void> {

    public static final String TABLENAME = "t_device_capacity_info";

    /**
     * Properties of entity DeviceAbilityInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 match the CREATE TABLE order and the cursor offsets used in readEntity;
         * the fourth argument is false for every property, so none is a primary key.
         */
        public final static Property IotId = new Property(0, String.class, "iotId", false, "iotId");
        public final static Property FirmwareVersion = new Property(1, String.class, "firmwareVersion", false, "firmwareVersion");
        public final static Property AppVersionCode = new Property(2, int.class, "appVersionCode", false, "appVersionCode");
        public final static Property AbilitySnapshot = new Property(3, String.class, "abilitySnapshot", false, "abilitySnapshot");
        public final static Property TslModelText = new Property(4, String.class, "tslModelText", false, "tslModelText");
        public final static Property SkyAbilityText = new Property(5, String.class, "skyAbilityText", false, "skyAbilityText");
        public final static Property JcpAbilityText = new Property(6, String.class, "jcpAbilityText", false, "jcpAbilityText");
        public final static Property SkyHttpAbilityText = new Property(7, String.class, "skyHttpAbilityText", false, "skyHttpAbilityText");
    }


    public TbDeviceCapacityInfoDao(DaoConfig config) {
        super(config);
    }
    
    public TbDeviceCapacityInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Nothing in this schema makes iotId unique, so inserting two entities with the same iotId
        // leaves two rows.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"t_device_capacity_info\" (" + //
                "\"iotId\" TEXT," + // 0: iotId
                "\"firmwareVersion\" TEXT," + // 1: firmwareVersion
                "\"appVersionCode\" INTEGER NOT NULL ," + // 2: appVersionCode
                "\"abilitySnapshot\" TEXT," + // 3: abilitySnapshot
                "\"tslModelText\" TEXT," + // 4: tslModelText
                "\"skyAbilityText\" TEXT," + // 5: skyAbilityText
                "\"jcpAbilityText\" TEXT," + // 6: jcpAbilityText
                "\"skyHttpAbilityText\" TEXT);"); // 7: skyHttpAbilityText
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_device_capacity_info\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceAbilityInfo entity) {
        // The statement is reused, so bindings are cleared first; null fields are then skipped and
        // stored as NULL instead of carrying a value over from the previous entity.
        stmt.clearBindings();
 
        String iotId = entity.getIotId();
        if (iotId != null) {
            // Column n binds at index n+1: iotId (0) at 1, firmwareVersion (1) at 2, and so on up
            // to skyHttpAbilityText (7) at 8.
            stmt.bindString(1, iotId);
        }
 
        String firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            stmt.bindString(2, firmwareVersion);
        }
        // appVersionCode is a primitive int and is always bound, which meets the column's NOT NULL
        // constraint; bindLong widens it to long.
        stmt.bindLong(3, entity.getAppVersionCode());
 
        String abilitySnapshot = entity.getAbilitySnapshot();
        if (abilitySnapshot != null) {
            stmt.bindString(4, abilitySnapshot);
        }
 
        String tslModelText = entity.getTslModelText();
        if (tslModelText != null) {
            stmt.bindString(5, tslModelText);
        }
 
        String skyAbilityText = entity.getSkyAbilityText();
        if (skyAbilityText != null) {
            stmt.bindString(6, skyAbilityText);
        }
 
        String jcpAbilityText = entity.getJcpAbilityText();
        if (jcpAbilityText != null) {
            stmt.bindString(7, jcpAbilityText);
        }
 
        String skyHttpAbilityText = entity.getSkyHttpAbilityText();
        if (skyHttpAbilityText != null) {
            stmt.bindString(8, skyHttpAbilityText);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceAbilityInfo entity) {
        // Mirror of the SQLiteStatement overload for greenDAO's Database wrapper; the index
        // mapping must stay identical in both.
        stmt.clearBindings();
 
        String iotId = entity.getIotId();
        if (iotId != null) {
            stmt.bindString(1, iotId);
        }
 
        String firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            stmt.bindString(2, firmwareVersion);
        }
        stmt.bindLong(3, entity.getAppVersionCode());
 
        String abilitySnapshot = entity.getAbilitySnapshot();
        if (abilitySnapshot != null) {
            stmt.bindString(4, abilitySnapshot);
        }
 
        String tslModelText = entity.getTslModelText();
        if (tslModelText != null) {
            stmt.bindString(5, tslModelText);
        }
 
        String skyAbilityText = entity.getSkyAbilityText();
        if (skyAbilityText != null) {
            stmt.bindString(6, skyAbilityText);
        }
 
        String jcpAbilityText = entity.getJcpAbilityText();
        if (jcpAbilityText != null) {
            stmt.bindString(7, jcpAbilityText);
        }
 
        String skyHttpAbilityText = entity.getSkyHttpAbilityText();
        if (skyHttpAbilityText != null) {
            stmt.bindString(8, skyHttpAbilityText);
        }
    }

    @Override
    public void readEntity(Cursor cursor, DeviceAbilityInfo entity, int offset) {
        // Setter-based read into an existing instance; its offsets must match readEntity(Cursor,
        // int) below, which builds a new object from the same columns.
        entity.setIotId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFirmwareVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Read with getInt and no null check, relying on the NOT NULL column.
        entity.setAppVersionCode(cursor.getInt(offset + 2));
        entity.setAbilitySnapshot(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTslModelText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSkyAbilityText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setJcpAbilityText(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSkyHttpAbilityText(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /**
     * With no key column, the SQLite row id produced by the insert is dropped and nothing is
     * written back to the entity.
     */
    @Override
    protected final Void updateKeyAfterInsert(DeviceAbilityInfo entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(DeviceAbilityInfo entity) {
        // Null for every entity, so there is no identity the DAO can use for key-based operations.
        return null;
    }

    @Override
    public boolean hasKey(DeviceAbilityInfo entity) {
        // False for every entity, so each one is treated as having no stored key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public DeviceAbilityInfo readEntity(Cursor cursor, int offset) {
        // Constructor arguments run in column order 0 to 7; only offset + 2 skips the null check,
        // matching the single NOT NULL column.
        DeviceAbilityInfo entity = new DeviceAbilityInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // iotId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // firmwareVersion
            cursor.getInt(offset + 2), // appVersionCode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // abilitySnapshot
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // tslModelText
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // skyAbilityText
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // jcpAbilityText
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // skyHttpAbilityText
        );
        return entity;
    }
     
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so nothing is read and null is returned.
        return null;
    }
}
