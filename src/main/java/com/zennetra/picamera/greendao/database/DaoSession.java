/*
 * Holds one DAO per table for a single session, built from the master's shared config map. Each
 * config is cloned before its identity scope is set, so the entity caches of two sessions from the
 * same DaoMaster stay apart. The DAOs are then registered under their entity classes, which lets
 * the base session route a call made with an entity to the matching DAO. clear empties every cache
 * at once.
 */
package com.zennetra.picamera.greendao.database;

import java.util.Map;

import com.zennetra.picamera.data.ContentCache;
import com.zennetra.picamera.data.DeviceRecord;
import com.zennetra.picamera.data.DeviceAbilityInfo;
import com.zennetra.picamera.data.DeviceDetail;
import com.zennetra.picamera.data.NvrChannelInfo;
import com.zennetra.picamera.data.OnvifAccount;
import com.zennetra.picamera.data.OperationLog;
import com.zennetra.picamera.data.FileRecord;
import com.zennetra.picamera.data.LocationInfo;
import com.zennetra.picamera.data.DeviceRecord2;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each carries this session's identity scope.
     */
    private final DaoConfig tbContentCacheDaoConfig;
    private final DaoConfig tbDeviceDaoConfig;
    private final DaoConfig tbDeviceCapacityInfoDaoConfig;
    private final DaoConfig tbDeviceProductInfoDaoConfig;
    private final DaoConfig tbNvrChannelInfoDaoConfig;
    private final DaoConfig tbOnvifAccountDaoConfig;
    private final DaoConfig tbOperationLogDaoConfig;
    private final DaoConfig tbRefreshTokenDaoConfig;
    private final DaoConfig tbTvDeviceDaoConfig;
    private final DaoConfig tbUserDaoConfig;

    private final TbContentCacheDao tbContentCacheDao;
    private final TbDeviceDao tbDeviceDao;
    private final TbDeviceCapacityInfoDao tbDeviceCapacityInfoDao;
    private final TbDeviceProductInfoDao tbDeviceProductInfoDao;
    private final TbNvrChannelInfoDao tbNvrChannelInfoDao;
    private final TbOnvifAccountDao tbOnvifAccountDao;
    private final TbOperationLogDao tbOperationLogDao;
    private final TbRefreshTokenDao tbRefreshTokenDao;
    private final TbTvDeviceDao tbTvDeviceDao;
    private final TbUserDao tbUserDao;

    /**
     * type sets the identity scope for all ten DAOs. daoConfigMap needs an entry for each DAO
     * class, as DaoMaster's constructor provides, because a missing entry makes get return null
     * before clone is called.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the shared config untouched, so the initIdentityScope call below changes
        // only this session's copy.
        tbContentCacheDaoConfig = daoConfigMap.get(TbContentCacheDao.class).clone();
        // For IdentityScopeType.Session this attaches a new, empty cache keyed by the DAO's key;
        // other sessions keep their own caches.
        tbContentCacheDaoConfig.initIdentityScope(type);

        tbDeviceDaoConfig = daoConfigMap.get(TbDeviceDao.class).clone();
        tbDeviceDaoConfig.initIdentityScope(type);

        tbDeviceCapacityInfoDaoConfig = daoConfigMap.get(TbDeviceCapacityInfoDao.class).clone();
        tbDeviceCapacityInfoDaoConfig.initIdentityScope(type);

        tbDeviceProductInfoDaoConfig = daoConfigMap.get(TbDeviceProductInfoDao.class).clone();
        tbDeviceProductInfoDaoConfig.initIdentityScope(type);

        tbNvrChannelInfoDaoConfig = daoConfigMap.get(TbNvrChannelInfoDao.class).clone();
        tbNvrChannelInfoDaoConfig.initIdentityScope(type);

        tbOnvifAccountDaoConfig = daoConfigMap.get(TbOnvifAccountDao.class).clone();
        tbOnvifAccountDaoConfig.initIdentityScope(type);

        tbOperationLogDaoConfig = daoConfigMap.get(TbOperationLogDao.class).clone();
        tbOperationLogDaoConfig.initIdentityScope(type);

        tbRefreshTokenDaoConfig = daoConfigMap.get(TbRefreshTokenDao.class).clone();
        tbRefreshTokenDaoConfig.initIdentityScope(type);

        tbTvDeviceDaoConfig = daoConfigMap.get(TbTvDeviceDao.class).clone();
        tbTvDeviceDaoConfig.initIdentityScope(type);

        tbUserDaoConfig = daoConfigMap.get(TbUserDao.class).clone();
        tbUserDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, because each DAO takes its
        // config, and with it the cache, when it is constructed.
        tbContentCacheDao = new TbContentCacheDao(tbContentCacheDaoConfig, this);
        tbDeviceDao = new TbDeviceDao(tbDeviceDaoConfig, this);
        tbDeviceCapacityInfoDao = new TbDeviceCapacityInfoDao(tbDeviceCapacityInfoDaoConfig, this);
        tbDeviceProductInfoDao = new TbDeviceProductInfoDao(tbDeviceProductInfoDaoConfig, this);
        tbNvrChannelInfoDao = new TbNvrChannelInfoDao(tbNvrChannelInfoDaoConfig, this);
        tbOnvifAccountDao = new TbOnvifAccountDao(tbOnvifAccountDaoConfig, this);
        tbOperationLogDao = new TbOperationLogDao(tbOperationLogDaoConfig, this);
        tbRefreshTokenDao = new TbRefreshTokenDao(tbRefreshTokenDaoConfig, this);
        tbTvDeviceDao = new TbTvDeviceDao(tbTvDeviceDaoConfig, this);
        tbUserDao = new TbUserDao(tbUserDaoConfig, this);

        // The keys are entity classes, so each class can appear only once. These pairs decide
        // which table receives an entity passed to the session's generic methods.
        registerDao(ContentCache.class, tbContentCacheDao);
        registerDao(DeviceRecord.class, tbDeviceDao);
        registerDao(DeviceAbilityInfo.class, tbDeviceCapacityInfoDao);
        registerDao(DeviceDetail.class, tbDeviceProductInfoDao);
        registerDao(NvrChannelInfo.class, tbNvrChannelInfoDao);
        registerDao(OnvifAccount.class, tbOnvifAccountDao);
        registerDao(OperationLog.class, tbOperationLogDao);
        registerDao(FileRecord.class, tbRefreshTokenDao);
        registerDao(LocationInfo.class, tbTvDeviceDao);
        registerDao(DeviceRecord2.class, tbUserDao);
    }

    /**
     * Empties each DAO's cache so later loads build new objects from the database; the rows
     * themselves are not touched.
     */
    public void clear() {
        tbContentCacheDaoConfig.clearIdentityScope();
        tbDeviceDaoConfig.clearIdentityScope();
        tbDeviceCapacityInfoDaoConfig.clearIdentityScope();
        tbDeviceProductInfoDaoConfig.clearIdentityScope();
        tbNvrChannelInfoDaoConfig.clearIdentityScope();
        tbOnvifAccountDaoConfig.clearIdentityScope();
        tbOperationLogDaoConfig.clearIdentityScope();
        tbRefreshTokenDaoConfig.clearIdentityScope();
        tbTvDeviceDaoConfig.clearIdentityScope();
        tbUserDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the single DAO made in the constructor, so all callers share one
     * instance and one cache per session.
     */
    public TbContentCacheDao getTbContentCacheDao() {
        return tbContentCacheDao;
    }

    public TbDeviceDao getTbDeviceDao() {
        return tbDeviceDao;
    }

    public TbDeviceCapacityInfoDao getTbDeviceCapacityInfoDao() {
        return tbDeviceCapacityInfoDao;
    }

    public TbDeviceProductInfoDao getTbDeviceProductInfoDao() {
        return tbDeviceProductInfoDao;
    }

    public TbNvrChannelInfoDao getTbNvrChannelInfoDao() {
        return tbNvrChannelInfoDao;
    }

    public TbOnvifAccountDao getTbOnvifAccountDao() {
        return tbOnvifAccountDao;
    }

    public TbOperationLogDao getTbOperationLogDao() {
        return tbOperationLogDao;
    }

    public TbRefreshTokenDao getTbRefreshTokenDao() {
        return tbRefreshTokenDao;
    }

    public TbTvDeviceDao getTbTvDeviceDao() {
        return tbTvDeviceDao;
    }

    public TbUserDao getTbUserDao() {
        return tbUserDao;
    }

}
