/*
 * Maps DeviceDetail objects to the 17-column text table tb_sky_product_info, keyed by productKey.
 * Three lists must stay in step: the Properties ordinals, the column order in createTable, and the
 * bind and cursor indexes. The statement index is the ordinal plus one, and the cursor index is
 * the offset plus the ordinal. Writes go through bindValues, reads go through readEntity, and the
 * key methods let the base class find, cache and update rows by productKey. Each field is an
 * optional string written as SQL NULL when null, except the key, which the table requires.
 */
package com.zennetra.picamera.greendao.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zennetra.picamera.data.DeviceDetail;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "tb_sky_product_info".
*/
public class TbDeviceProductInfoDao extends AbstractDao<DeviceDetail, String> {

    /**
     * The SQL statements below repeat this name literally, so renaming the table means changing
     * them too.
     */
    public static final String TABLENAME = "tb_sky_product_info";

    /**
     * Properties of entity DeviceDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name;
         * ordinal 0 with true makes productKey the key.
         */
        public final static Property ProductKey = new Property(0, String.class, "productKey", true, "productKey");
        public final static Property AliDeviceName = new Property(1, String.class, "aliDeviceName", false, "aliDeviceName");
        public final static Property ManufacturerCode = new Property(2, String.class, "manufacturerCode", false, "manufacturerCode");
        public final static Property ManufacturerName = new Property(3, String.class, "manufacturerName", false, "manufacturerName");
        public final static Property DeviceType = new Property(4, String.class, "deviceType", false, "deviceType");
        public final static Property AliProductKey = new Property(5, String.class, "aliProductKey", false, "aliProductKey");
        public final static Property DeviceId = new Property(6, String.class, "deviceId", false, "deviceId");
        public final static Property DeviceKey = new Property(7, String.class, "deviceKey", false, "deviceKey");
        public final static Property InsideModel = new Property(8, String.class, "insideModel", false, "insideModel");
        public final static Property InsideModelCode = new Property(9, String.class, "insideModelCode", false, "insideModelCode");
        public final static Property OutsideModel = new Property(10, String.class, "outsideModel", false, "outsideModel");
        public final static Property SerializeNumber = new Property(11, String.class, "serializeNumber", false, "serializeNumber");
        public final static Property ProductMorphology = new Property(12, String.class, "productMorphology", false, "productMorphology");
        public final static Property NetworkType = new Property(13, String.class, "networkType", false, "networkType");
        /**
         * The property name and column name differ here: queries use IsFourG, while the SQL column
         * is is4G.
         */
        public final static Property IsFourG = new Property(14, String.class, "isFourG", false, "is4G");
        public final static Property ProductModel = new Property(15, String.class, "productModel", false, "productModel");
        public final static Property PropagandaName = new Property(16, String.class, "propagandaName", false, "propagandaName");
    }

    public TbDeviceProductInfoDao(DaoConfig config) {
        super(config);
    }

    public TbDeviceProductInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty string when false, giving a plain CREATE TABLE that fails if the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // bindValues and readEntity assume this column order; a column added in the middle would
        // shift every later index.
        db.execSQL("CREATE TABLE " + constraint + "\"tb_sky_product_info\" (" + //
                "\"productKey\" TEXT PRIMARY KEY NOT NULL," + // 0: productKey
                "\"aliDeviceName\" TEXT," + // 1: aliDeviceName
                "\"manufacturerCode\" TEXT," + // 2: manufacturerCode
                "\"manufacturerName\" TEXT," + // 3: manufacturerName
                "\"deviceType\" TEXT," + // 4: deviceType
                "\"aliProductKey\" TEXT," + // 5: aliProductKey
                "\"deviceId\" TEXT," + // 6: deviceId
                "\"deviceKey\" TEXT," + // 7: deviceKey
                "\"insideModel\" TEXT," + // 8: insideModel
                "\"insideModelCode\" TEXT," + // 9: insideModelCode
                "\"outsideModel\" TEXT," + // 10: outsideModel
                "\"serializeNumber\" TEXT," + // 11: serializeNumber
                "\"productMorphology\" TEXT," + // 12: productMorphology
                "\"networkType\" TEXT," + // 13: networkType
                "\"is4G\" TEXT," + // 14: isFourG
                "\"productModel\" TEXT," + // 15: productModel
                "\"propagandaName\" TEXT);"); // 16: propagandaName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes the table and all its rows; with ifExists false, a missing table makes execSQL
        // throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tb_sky_product_info\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceDetail entity) {
        // Adapts the raw platform statement so that both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceDetail entity) {
        // The statement is reused across entities, so old bindings are cleared first. A null field
        // then stays unbound and is written as NULL, instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
        String productKey = entity.getProductKey();
        if (productKey != null) {
            // Statement indexes start at 1, one above the ordinal. A null productKey leaves this
            // slot unbound, and the NOT NULL key column then rejects the row.
            stmt.bindString(1, productKey);
        }
        String aliDeviceName = entity.getAliDeviceName();
        if (aliDeviceName != null) {
            stmt.bindString(2, aliDeviceName);
        }
        String manufacturerCode = entity.getManufacturerCode();
        if (manufacturerCode != null) {
            stmt.bindString(3, manufacturerCode);
        }
        String manufacturerName = entity.getManufacturerName();
        if (manufacturerName != null) {
            stmt.bindString(4, manufacturerName);
        }
        String deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindString(5, deviceType);
        }
        String aliProductKey = entity.getAliProductKey();
        if (aliProductKey != null) {
            stmt.bindString(6, aliProductKey);
        }
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(7, deviceId);
        }
        String deviceKey = entity.getDeviceKey();
        if (deviceKey != null) {
            stmt.bindString(8, deviceKey);
        }
        String insideModel = entity.getInsideModel();
        if (insideModel != null) {
            stmt.bindString(9, insideModel);
        }
        String insideModelCode = entity.getInsideModelCode();
        if (insideModelCode != null) {
            stmt.bindString(10, insideModelCode);
        }
        String outsideModel = entity.getOutsideModel();
        if (outsideModel != null) {
            stmt.bindString(11, outsideModel);
        }
        String serializeNumber = entity.getSerializeNumber();
        if (serializeNumber != null) {
            stmt.bindString(12, serializeNumber);
        }
        String productMorphology = entity.getProductMorphology();
        if (productMorphology != null) {
            stmt.bindString(13, productMorphology);
        }
        String networkType = entity.getNetworkType();
        if (networkType != null) {
            stmt.bindString(14, networkType);
        }
        String isFourG = entity.getIsFourG();
        if (isFourG != null) {
            // Ordinal 14 plus one gives index 15, which is the is4G column.
            stmt.bindString(15, isFourG);
        }
        String productModel = entity.getProductModel();
        if (productModel != null) {
            stmt.bindString(16, productModel);
        }
        String propagandaName = entity.getPropagandaName();
        if (propagandaName != null) {
            stmt.bindString(17, propagandaName);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, so the key is read at offset +
        // 0; a NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DeviceDetail readEntity(Cursor cursor, int offset) {
        // Creates an empty DeviceDetail and fills it through the three-argument overload, so both
        // read paths share one mapping.
        DeviceDetail entity = new DeviceDetail();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceDetail entity, int offset) {
        // The cursor index is offset plus ordinal; with offset 5, networkType (ordinal 13) is read
        // from column 18. A NULL column becomes null, not an empty string.
        entity.setProductKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAliDeviceName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setManufacturerCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setManufacturerName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDeviceType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAliProductKey(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDeviceId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDeviceKey(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setInsideModel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setInsideModelCode(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOutsideModel(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSerializeNumber(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setProductMorphology(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setNetworkType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIsFourG(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setProductModel(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPropagandaName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    @Override
    protected final String updateKeyAfterInsert(DeviceDetail entity, long rowId) {
        // The key is a text value set by the caller, so SQLite's rowId is ignored and the entity's
        // existing productKey is returned.
        return entity.getProductKey();
    }

    @Override
    public String getKey(DeviceDetail entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getProductKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceDetail entity) {
        // True only once productKey is set, since it is the only key column.
        return entity.getProductKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class fill an existing DeviceDetail through readEntity(cursor, entity,
        // offset), which the setters allow.
        return true;
    }
}
