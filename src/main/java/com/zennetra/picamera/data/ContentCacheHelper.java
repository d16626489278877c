/*
 * Stores and loads ContentCache rows through the app's greenDAO session, keyed by account id and
 * data key. Saving Base64-encodes each row's plain dataValue into encodedDataValue before writing,
 * and queries decode it back into dataValue, so callers work with plain text while the stored
 * column holds the encoded form. Deletes remove rows by account, or by account and key, and one
 * shared instance is reached through getInstance.
 */
package com.zennetra.picamera.data;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.greendao.database.TbContentCacheDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;

public class ContentCacheHelper {
    private static final String TAG = "TbContentCacheHelper";

    /**
     * Public key strings for callers; no method in this class reads them.
     */
    public static final String ALL_BANNER_KEY = "AllBanner";
    public static final String ALI_DEVICE_LIST_KEY = "AliDeviceList";
    public static final String LIST_SEQUENCE_KEY = "ListSequence";
    public static final String OTT_MONITOR_RELATION_KEY = "OttAndMonitorRelation";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ContentCacheHelper instance;
    private ContentCacheHelper() {}
    /**
     * The fast path returns without locking once the instance exists; the second null check inside
     * the lock stops two threads that both saw null from creating two instances.
     */
    public static final ContentCacheHelper getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ContentCacheHelper.class) {
            if (instance == null) {
                instance = new ContentCacheHelper();
            }
        }
        return instance;
    }

    public void deleteByAccountId(@NonNull String accountId) {
        TbContentCacheDao dao = App.getInstance().getDaoSession().getTbContentCacheDao();
        DeleteQuery<ContentCache> deleteQuery = dao.queryBuilder().where(
                TbContentCacheDao.Properties.AccountId.eq(accountId))
                .buildDelete();
        // Runs one delete statement; entity objects already loaded into the session are not
        // detached by it.
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    public void deleteByAccountAndKey(@NonNull String accountId, @NonNull String dataKey) {
        TbContentCacheDao dao = App.getInstance().getDaoSession().getTbContentCacheDao();
        DeleteQuery<ContentCache> deleteQuery = dao.queryBuilder().where(
                    TbContentCacheDao.Properties.AccountId.eq(accountId),
                    TbContentCacheDao.Properties.DataKey.eq(dataKey)
                ).buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Returns the row id from insertOrReplace. A null or empty dataValue skips encoding, so any
     * encodedDataValue already on the object is written unchanged. Example: dataValue "abc"
     * encodes to "YWJj" followed by a newline, because Base64.DEFAULT wraps lines; getBytes uses
     * the platform default charset.
     */
    public long saveContentCache(@NonNull ContentCache contentCache) {
        TbContentCacheDao dao = App.getInstance().getDaoSession().getTbContentCacheDao();
        String dataValue = contentCache.getDataValue();
        if (!TextUtils.isEmpty(dataValue)) {
            String encodedDataValue = Base64.encodeToString(dataValue.getBytes(), Base64.DEFAULT);
            contentCache.setEncodedDataValue(encodedDataValue);
        }
        return dao.insertOrReplace(contentCache);
    }

    /**
     * Encodes every row first, then writes them all in one transaction through
     * insertOrReplaceInTx; the same empty-value rule as saveContentCache applies to each row.
     */
    public void saveContentCaches(@NonNull Iterable<ContentCache> contentCaches) {
        TbContentCacheDao dao = App.getInstance().getDaoSession().getTbContentCacheDao();
        for (ContentCache contentCache : contentCaches) {
            String dataValue = contentCache.getDataValue();
            if (!TextUtils.isEmpty(dataValue)) {
                String encodedDataValue = Base64.encodeToString(dataValue.getBytes(), Base64.DEFAULT);
                contentCache.setEncodedDataValue(encodedDataValue);
            }
        }
        dao.insertOrReplaceInTx(contentCaches);
    }

    public List<ContentCache> queryContentCaches(@NonNull String accountId, @NonNull String dataKey) {
        TbContentCacheDao dao = App.getInstance().getDaoSession().getTbContentCacheDao();
        List<ContentCache> contentCaches = dao.queryBuilder().where(
                TbContentCacheDao.Properties.AccountId.eq(accountId),
                TbContentCacheDao.Properties.DataKey.eq(dataKey)
                ).list();
        // Turns a null result into a fresh empty list, so callers can iterate without a null
        // check.
        if (contentCaches == null) {
            return new ArrayList<>();
        }
        // Decoding changes the returned entities in place; a row with empty encoded text keeps
        // whatever dataValue it already had.
        for (ContentCache contentCache : contentCaches) {
            String encodedDataValue = contentCache.getEncodedDataValue();
            if (!TextUtils.isEmpty(encodedDataValue)) {
                contentCache.setDataValue(new String(Base64.decode(encodedDataValue, Base64.DEFAULT)));
            }
        }
        return contentCaches;
    }

    /**
     * Orders matching rows by modifyTime descending so index 0 is the newest, and decodes only
     * that row. Returns null, after logging the account and key, when nothing matches.
     */
    public ContentCache queryRecentContentCache(@NonNull String accountId, @NonNull String dataKey) {
        TbContentCacheDao dao = App.getInstance().getDaoSession().getTbContentCacheDao();
        List<ContentCache> list = dao.queryBuilder().where(
                TbContentCacheDao.Properties.AccountId.eq(accountId),
                TbContentCacheDao.Properties.DataKey.eq(dataKey))
                .orderDesc(TbContentCacheDao.Properties.ModifyTime)
                .list();
        ContentCache contentCache = null;
        if (list == null || list.isEmpty()) {
            AppLog.error(TAG, "queryRecentlyContentCaches, not found result"
                    + ", accountId:" + accountId + ", dataKey:" + dataKey);
        } else {
            contentCache = list.get(0);
            String encodedDataValue = contentCache.getEncodedDataValue();
            if (!TextUtils.isEmpty(encodedDataValue)) {
                contentCache.setDataValue(new String(Base64.decode(encodedDataValue, Base64.DEFAULT)));
            }
        }
        return contentCache;
    }
}
