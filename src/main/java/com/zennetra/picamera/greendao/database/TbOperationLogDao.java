package com.zennetra.picamera.greendao.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zennetra.picamera.data.OperationLog;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "tb_operation_log".
*/
public class TbOperationLogDao extends AbstractDao<OperationLog, Void> {

    public static final String TABLENAME = "tb_operation_log";

    /**
     * Properties of entity OperationLog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Description = new Property(0, String.class, "description", false, "description");
        public final static Property Date = new Property(1, String.class, "date", false, "date");
        public final static Property Time = new Property(2, long.class, "time", false, "time");
        public final static Property Ip = new Property(3, String.class, "ip", false, "ip");
        public final static Property Model = new Property(4, String.class, "model", false, "model");
    }

    public TbOperationLogDao(DaoConfig config) {
        super(config);
    }

    public TbOperationLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"tb_operation_log\" (" + //
                "\"description\" TEXT," + // 0: description
                "\"date\" TEXT," + // 1: date
                "\"time\" INTEGER NOT NULL," + // 2: time
                "\"ip\" TEXT," + // 3: ip
                "\"model\" TEXT);"); // 4: model
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tb_operation_log\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OperationLog entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OperationLog entity) {
        stmt.clearBindings();
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(1, description);
        }
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }
        stmt.bindLong(3, entity.getTime());
        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(4, ip);
        }
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(5, model);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public OperationLog readEntity(Cursor cursor, int offset) {
        OperationLog entity = new OperationLog();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, OperationLog entity, int offset) {
        entity.setDescription(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setIp(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setModel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Void updateKeyAfterInsert(OperationLog entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(OperationLog entity) {
        return null;
    }

    @Override
    public boolean hasKey(OperationLog entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
