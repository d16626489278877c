package com.zennetra.picamera.greendao.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zennetra.picamera.data.DeviceRecord2;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "tb_user".
*/
public class TbUserDao extends AbstractDao<DeviceRecord2, String> {

    public static final String TABLENAME = "tb_user";

    /**
     * Properties of entity DeviceRecord2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "ownerName", true, "id");
        public final static Property OpenId = new Property(1, String.class, "serialNo", false, "open_id");
        public final static Property Avatar = new Property(2, String.class, "version", false, "avatar");
        public final static Property Email = new Property(3, String.class, "ip", false, "email");
        public final static Property PhoneNumber = new Property(4, String.class, "mac", false, "phone_number");
        public final static Property PhoneCode = new Property(5, String.class, "model", false, "phone_code");
        public final static Property NickName = new Property(6, String.class, "firmware", false, "nick_name");
        public final static Property CreateTime = new Property(7, java.util.Date.class, "updatedAt", false, "create_time");
    }

    public TbUserDao(DaoConfig config) {
        super(config);
    }

    public TbUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"tb_user\" (" + //
                "\"id\" TEXT PRIMARY KEY NOT NULL," + // 0: ownerName
                "\"open_id\" TEXT," + // 1: serialNo
                "\"avatar\" TEXT," + // 2: version
                "\"email\" TEXT," + // 3: ip
                "\"phone_number\" TEXT," + // 4: mac
                "\"phone_code\" TEXT," + // 5: model
                "\"nick_name\" TEXT," + // 6: firmware
                "\"create_time\" INTEGER);"); // 7: updatedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tb_user\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceRecord2 entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceRecord2 entity) {
        stmt.clearBindings();
        String ownerName = entity.getOwnerName();
        if (ownerName != null) {
            stmt.bindString(1, ownerName);
        }
        String serialNo = entity.getSerialNo();
        if (serialNo != null) {
            stmt.bindString(2, serialNo);
        }
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(3, version);
        }
        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(4, ip);
        }
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(5, mac);
        }
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(6, model);
        }
        String firmware = entity.getFirmware();
        if (firmware != null) {
            stmt.bindString(7, firmware);
        }
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(8, updatedAt.getTime());
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DeviceRecord2 readEntity(Cursor cursor, int offset) {
        DeviceRecord2 entity = new DeviceRecord2();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceRecord2 entity, int offset) {
        entity.setOwnerName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSerialNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIp(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMac(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setModel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFirmware(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUpdatedAt(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
    }

    @Override
    protected final String updateKeyAfterInsert(DeviceRecord2 entity, long rowId) {
        return entity.getOwnerName();
    }

    @Override
    public String getKey(DeviceRecord2 entity) {
        if(entity != null) {
            return entity.getOwnerName();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceRecord2 entity) {
        return entity.getOwnerName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
