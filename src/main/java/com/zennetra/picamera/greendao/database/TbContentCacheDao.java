/*
 * Maps ContentCache objects to rows of t_content_cache through greenDAO's AbstractDao, keyed by a
 * Long auto-increment id. The static createTable and dropTable calls manage the schema. bindValues
 * writes an entity into a prepared statement, and readEntity and readKey rebuild it from a cursor
 * row. Both directions depend on one fixed column order, id through base4DataValue at positions 0
 * to 5.
 */
package com.zennetra.picamera.greendao.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zennetra.picamera.data.ContentCache;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "t_content_cache".
*/
public class TbContentCacheDao extends AbstractDao<ContentCache, Long> {

    public static final String TABLENAME = "t_content_cache";

    /**
     * Properties of entity ContentCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property pairs a column ordinal, Java type and property name with the SQL column
         * name; the ordinal must match both the CREATE TABLE order and the cursor offsets read in
         * readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property AppVersionCode = new Property(1, int.class, "appVersionCode", false, "appVersionCode");
        public final static Property AccountId = new Property(2, String.class, "accountId", false, "accountId");
        public final static Property ModifyTime = new Property(3, long.class, "modifyTime", false, "modifyTime");
        public final static Property DataKey = new Property(4, String.class, "dataKey", false, "dataKey");
        /**
         * The SQL column is named base4DataValue while the property is base64DataValue, so raw SQL
         * must use the column name exactly as written here.
         */
        public final static Property Base64DataValue = new Property(5, String.class, "base64DataValue", false, "base4DataValue");
    }


    public TbContentCacheDao(DaoConfig config) {
        super(config);
    }
    
    public TbContentCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"t_content_cache\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"appVersionCode\" INTEGER NOT NULL ," + // 1: appVersionCode
                "\"accountId\" TEXT," + // 2: accountId
                "\"modifyTime\" INTEGER NOT NULL ," + // 3: modifyTime
                "\"dataKey\" TEXT," + // 4: dataKey
                "\"base4DataValue\" TEXT);"); // 5: base64DataValue
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_content_cache\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContentCache entity) {
        // The statement is reused for each entity, so old bindings are cleared first; a null field
        // is then left unbound and stored as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based and column ordinals 0-based, so column n binds at n+1: id
            // (0) at 1, base64DataValue (5) at 6. A null id stays unbound and AUTOINCREMENT
            // assigns one.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAppVersionCode());
 
        String accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindString(3, accountId);
        }
        stmt.bindLong(4, entity.getModifyTime());
 
        String dataKey = entity.getDataKey();
        if (dataKey != null) {
            stmt.bindString(5, dataKey);
        }
 
        String base64DataValue = entity.getEncodedDataValue();
        if (base64DataValue != null) {
            stmt.bindString(6, base64DataValue);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContentCache entity) {
        // Same binding as the SQLiteStatement overload, through greenDAO's Database wrapper; both
        // overloads must change together when a column changes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAppVersionCode());
 
        String accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindString(3, accountId);
        }
        stmt.bindLong(4, entity.getModifyTime());
 
        String dataKey = entity.getDataKey();
        if (dataKey != null) {
            stmt.bindString(5, dataKey);
        }
 
        String base64DataValue = entity.getEncodedDataValue();
        if (base64DataValue != null) {
            stmt.bindString(6, base64DataValue);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row, so the same reader works
        // when they do not begin at column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ContentCache readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which must match the column order;
        // appVersionCode and modifyTime skip the null check because their columns are NOT NULL.
        ContentCache entity = new ContentCache( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // appVersionCode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // accountId
            cursor.getLong(offset + 3), // modifyTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // dataKey
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // base64DataValue
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ContentCache entity, int offset) {
        // Same mapping as the constructor-based readEntity, written through setters into an
        // instance the caller already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppVersionCode(cursor.getInt(offset + 1));
        entity.setAccountId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setModifyTime(cursor.getLong(offset + 3));
        entity.setDataKey(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEncodedDataValue(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ContentCache entity, long rowId) {
        // For an AUTOINCREMENT key the SQLite row id is the id, so it is copied into the entity
        // and later updates or deletes target this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ContentCache entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContentCache entity) {
        // An entity whose id is still null counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
