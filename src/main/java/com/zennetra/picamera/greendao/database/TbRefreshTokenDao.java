package com.zennetra.picamera.greendao.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zennetra.picamera.data.FileRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "tb_refresh_token".
*/
public class TbRefreshTokenDao extends AbstractDao<FileRecord, Void> {

    public static final String TABLENAME = "tb_refresh_token";

    /**
     * Properties of entity FileRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Phone = new Property(0, String.class, "fileName", false, "phone");
        public final static Property UserId = new Property(1, String.class, "filePath", false, "user_id");
        public final static Property UserName = new Property(2, String.class, "thumbnailPath", false, "user_name");
        public final static Property OpenId = new Property(3, String.class, "remoteUrl", false, "open_id");
        public final static Property AccessToken = new Property(4, String.class, "md5", false, "access_token");
        public final static Property RefreshToken = new Property(5, String.class, "mimeType", false, "refresh_token");
        public final static Property ExpiresIn = new Property(6, long.class, "modifiedTime", false, "expires_in");
    }

    public TbRefreshTokenDao(DaoConfig config) {
        super(config);
    }

    public TbRefreshTokenDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"tb_refresh_token\" (" + //
                "\"phone\" TEXT," + // 0: fileName
                "\"user_id\" TEXT," + // 1: filePath
                "\"user_name\" TEXT," + // 2: thumbnailPath
                "\"open_id\" TEXT," + // 3: remoteUrl
                "\"access_token\" TEXT," + // 4: md5
                "\"refresh_token\" TEXT," + // 5: mimeType
                "\"expires_in\" INTEGER NOT NULL);"); // 6: modifiedTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tb_refresh_token\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FileRecord entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileRecord entity) {
        stmt.clearBindings();
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(1, fileName);
        }
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(2, filePath);
        }
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(3, thumbnailPath);
        }
        String remoteUrl = entity.getRemoteUrl();
        if (remoteUrl != null) {
            stmt.bindString(4, remoteUrl);
        }
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(5, md5);
        }
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(6, mimeType);
        }
        stmt.bindLong(7, entity.getModifiedTime());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public FileRecord readEntity(Cursor cursor, int offset) {
        FileRecord entity = new FileRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FileRecord entity, int offset) {
        entity.setFileName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFilePath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setThumbnailPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRemoteUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMd5(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMimeType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setModifiedTime(cursor.getLong(offset + 6));
    }

    @Override
    protected final Void updateKeyAfterInsert(FileRecord entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(FileRecord entity) {
        return null;
    }

    @Override
    public boolean hasKey(FileRecord entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
