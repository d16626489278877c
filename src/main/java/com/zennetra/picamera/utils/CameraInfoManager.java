/*
 * Keeps the in-memory list of cameras for the logged-in account and derives from it the list shown
 * on the home screen. The full list is refilled either from cached JSON at startup (fillFromDb) or
 * from a fresh list (updateCameraList), reusing existing objects matched by device id. Both paths
 * then attach cached NVR channel data or database records, run a CameraSyncTask, and drop devices
 * whose product info fails the filter. The home list is then rebuilt with TV devices linked to
 * their monitors and ordered by a saved device-name sequence. Writers hold the cameraList monitor
 * while the list is rebuilt.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BuildConfig;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.ContentCache;
import com.zennetra.picamera.data.ContentCacheHelper;
import com.zennetra.picamera.data.DeviceRecord;
import com.zennetra.picamera.data.FileRecord;
import com.zennetra.picamera.data.LocationInfo;
import com.zennetra.picamera.data.NvrChannelInfo;
import com.zennetra.picamera.discovery.DeviceEntity;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.greendao.database.TbDeviceDao;
import com.zennetra.picamera.home.tabcamera.DeviceLoader;
import com.zennetra.picamera.nvr.model.ChannelInfo;
import com.zennetra.picamera.settings.device.SubDeviceInfo;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
import com.zennetra.picamera.skyhttp.model.DeviceCredentials;
import com.zennetra.picamera.data.DeviceDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public class CameraInfoManager {
    private static final String TAG = "CameraInfoManager";
    /**
     * Replaced as a whole rather than edited by the rebuild, so a reader holding a previous list
     * never sees a half-built one.
     */
    private volatile List<CameraInfo> homeCameraList;
    /**
     * Copy-on-write, so the many unlocked loops below iterate a snapshot and never fail on
     * concurrent edits.
     */
    private final CopyOnWriteArrayList<CameraInfo> cameraList;

    public CameraInfoManager() {
        cameraList = new CopyOnWriteArrayList<>();
        homeCameraList = new ArrayList<>();
    }

    /**
     * Links each TV device to a monitor camera using the relation JSON cached for the logged-in
     * phone number. The TV objects come from buildTvDeviceList and are not in cameraList, while
     * the monitors are looked up in cameraList.
     */
    private void contactTvDevicesWithMonitors(List<CameraInfo> tvDeviceList) {
        if (tvDeviceList == null || tvDeviceList.isEmpty()) {
            AppLog.error(TAG, "contactTvDevice2Monitor, tv device list is empty!");
            return;
        }
        String phoneNo = AppPreferences.getLoginPhoneNumber(App.getInstance());
        if (TextUtils.isEmpty(phoneNo)) {
            AppLog.info(TAG, "saveCameraListSequence, getLastLoginPhoneNo is null, return");
            return;
        }
        ContentCache tbContentCache = ContentCacheHelper.getInstance().queryRecentContentCache(phoneNo,
                "OttAndMonitorRelation");
        if (tbContentCache == null) {
            AppLog.error(TAG, "contactTvDevice2Monitor, cache is null");
            return;
        }
        String monitorListResult = tbContentCache.getDataValue();
        if ( TextUtils.isEmpty(monitorListResult)) {
            AppLog.error(TAG, "result is empty");
            return;
        }
        AppLog.debug(TAG, "result:" + monitorListResult);
        Gson gson = new Gson();
        // The cached value is a JSON array of DeviceCredentials whose device id names a TV and
        // whose device key is the monitor's device name.
        DeviceCredentials[] monitorList = gson.fromJson(monitorListResult, DeviceCredentials[].class);
        // 构建用于查找匹配关系的Map
        Map<String, String> deviceRelationMap = new HashMap<>();
        if (monitorList != null) {
            for (DeviceCredentials device : monitorList) {
                // On duplicate device ids the later entry overwrites the earlier one.
                deviceRelationMap.put(device.getDeviceId(), device.getDeviceKey());
            }

            // 遍历TV设备列表，设置对应的监控设备
            for (CameraInfo tvDevice : tvDeviceList) {
                // The TV's location label is matched against the relation's device id. The mapped
                // key is then used as a device name; no match, or a null key, leaves the TV
                // unlinked.
                String monitorIotId = deviceRelationMap.get(tvDevice.getLocationLabel());
                CameraInfo monitor = getCameraByDeviceName(monitorIotId);
                AppLog.error(TAG, "contact OTT and monitor, TvDeviceId:" + tvDevice.getLocationLabel()
                        + ", monitor:" + (monitor != null ? monitor.getDeviceName() : "not found"));

                if (monitor != null) {
                    // The link goes both ways: the monitor becomes the TV's parent, and the TV is
                    // stored as the monitor's weak parent.
                    tvDevice.setParent(monitor);
                    monitor.setWeakParent(tvDevice);
                }
            }
        }
    }

    /**
     * For every NVR or gateway camera, rebuilds its child table from the cached channel rows whose
     * device name equals the camera's. Each channel's JSON is a list of ChannelInfo.
     */
    private void loadNvrChannelsFromCache() {
        DaoSession daoSession = App.getInstance().getDaoSession();
        List<NvrChannelInfo> channelInfos = daoSession.getTbNvrChannelInfoDao().loadAll();
        if (channelInfos == null || channelInfos.isEmpty()) {
            AppLog.error(TAG, "nvr channel local cache is empty");
            return;
        }
        Gson gson = new Gson();
        for (CameraInfo camera : cameraList) {
            if (!camera.isNvrOrGateway()) {
                continue;
            }
            // Keyed by channel number, so a later channel with the same number replaces an earlier
            // one.
            SparseArray<CameraInfo> childCameraList = new SparseArray<>();
            for (NvrChannelInfo channelInfo : channelInfos) {
                if (!TextUtils.equals(channelInfo.getDeviceName(), camera.getDeviceName())) {
                    continue;
                }
                List<ChannelInfo> channelList = gson.fromJson(channelInfo.getChannelJson(),
                        new TypeToken<List<ChannelInfo>>() {
                        }.getType());
                for (ChannelInfo subChannelInfo : channelList) {
                    CameraInfo subCamera = getCameraByDeviceName(subChannelInfo.getDeviceName());
                    if (subCamera != null) {
                        subCamera.setCameraIndex(subChannelInfo.getChannelNumber());
                        subCamera.setStreamInfo(
                                new SubDeviceInfo(
                                        subChannelInfo.getOsdName(),
                                        subChannelInfo.isDeviceExist()));
                        // An empty inside model code is stored as an empty play URL rather than
                        // null.
                        subCamera.setPlayUrl(TextUtils.isEmpty(subChannelInfo.getInsideModelCode()) ?
                                "" : subChannelInfo.getInsideModelCode());
                    } else {

                        AppLog.error(TAG, "camera is null:" + subChannelInfo.getDeviceName());
                    }
                    // Runs even when no camera matched, so that channel number still gets a slot
                    // holding null.
                    childCameraList.put(subChannelInfo.getChannelNumber(), subCamera);
                }
            }
            camera.setChildCameras(childCameraList);
        }
    }

    /**
     * Builds a one-line log description. It returns "null" for a null camera and a short marker
     * when the device entity is missing, so it can be called on inputs that failed validation.
     */
    private String describeCamera(CameraInfo cameraInfo){
        if (cameraInfo == null) {
            return "null";
        }
        DeviceEntity aliDevice = cameraInfo.getAliDevice();
        if (aliDevice == null) {
            return "(deviceInfo: null)";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("nickName: ").append(aliDevice.getNickName()).append(", productKey: ").append(aliDevice.getProductKeyValue());
        sb.append(", deviceName: ").append(aliDevice.getDeviceName()).append(", iotId: ").append(aliDevice.getIotIdValue());

        DeviceDetail deviceKind = cameraInfo.getDeviceKind();
        if (deviceKind == null) {
            sb.append(", deviceProductInfo: null");
        } else {
            sb.append(", manufacturerCode: ").append(deviceKind.getManufacturerCode());
            sb.append(", deviceType: ").append(deviceKind.getDeviceType());
        }

        return sb.toString();
    }

    /**
     * Turns every stored TV row into a new CameraInfo whose nick name, device name and iot id are
     * all the row's device id, with the row attached as location info.
     */
    private List<CameraInfo> buildTvDeviceList() {
        List<CameraInfo> tvDeviceList = new ArrayList<>();
        DaoSession daoSession = App.getInstance().getDaoSession();
        List<LocationInfo> monitorList = daoSession.getTbTvDeviceDao().loadAll();
        for (LocationInfo device : monitorList) {
            DeviceEntity info = new DeviceEntity();
            info.setNickName(device.getDeviceId());
            info.setDeviceName(device.getDeviceId());
            info.setIotId(device.getDeviceId());
            CameraInfo infoVo = new CameraInfo(info);
            infoVo.setLocationInfo(device);
            tvDeviceList.add(infoVo);
        }
        AppLog.debug(TAG, "getTvDeviceList: cameraInfos size:" + tvDeviceList.size());
        return tvDeviceList;
    }

    /**
     * Checks run in order and the first failure is logged with the caller's prefix. A device is
     * kept only if it has a device entity and product info, its manufacturer code equals one of
     * two fixed codes, and its type is exactly "NVR" or "IPC".
     */
    private boolean shouldKeepDevice(CameraInfo cameraInfo, String logPrefix) {
        if (cameraInfo == null) {
            AppLog.error(TAG, logPrefix + " remove device because cameraInfo is null.");
            return false;
        }
        if (cameraInfo.getAliDevice() == null) {
            AppLog.error(TAG, logPrefix + " remove device because aliDeviceInfo is null. cameraInfo --> {" +
                    describeCamera(cameraInfo) + "}");
            return false;
        }

        DeviceDetail deviceKind = cameraInfo.getDeviceKind();
        if (deviceKind == null) {
            AppLog.error(TAG, logPrefix + " remove device because deviceProductInfo is null. cameraInfo --> {" +
                    describeCamera(cameraInfo) + "}");
            return false;
        }
        boolean manufacturerCodeMatch = TextUtils.equals("03", deviceKind.getManufacturerCode())
                || TextUtils.equals("22", deviceKind.getManufacturerCode());
        if (!manufacturerCodeMatch) {
            AppLog.error(TAG, logPrefix + " remove device manufacturerCode not match. cameraInfo --> {" +
                    describeCamera(cameraInfo) + "}");
            return false;
        }

        boolean deviceTypeMatch = TextUtils.equals("NVR", deviceKind.getDeviceType()) ||
                TextUtils.equals("IPC", deviceKind.getDeviceType());
        if (!deviceTypeMatch) {
            AppLog.error(TAG, logPrefix + " remove device deviceType not match. cameraInfo --> {" +
                    describeCamera(cameraInfo) + "}");
            return false;
        }

        return true;
    }

    /**
     * Sub-devices are always kept; others must pass shouldKeepDevice. Removal happens after the
     * scan.
     */
    private void removeInvalidDevices() {
        AppLog.debug(TAG, "removeNullProductInfoDevices.");
        List<CameraInfo> removeList = new ArrayList<>();
        for (CameraInfo cameraInfo : cameraList) {
            // Sub-devices skip the check; any other camera that fails it is collected first and
            // removed after the loop.
            if (!cameraInfo.isSubDevice() && !shouldKeepDevice(cameraInfo, "removeNullProductInfoDevices")) {
                removeList.add(cameraInfo);
            }
        }

        for (CameraInfo cameraInfo : removeList) {
            cameraList.remove(cameraInfo);
        }
    }

    /**
     * Persists the home order as comma-joined device names, e.g. cameras a, b, c give "a,b,c". It
     * is static and writes on the app executor, so a read right after it may still see the
     * previous sequence.
     */
    public static void saveCameraListSequence(List<CameraInfo> list) {
        final String phoneNo = AppPreferences.getLoginPhoneNumber(App.getInstance());
        if (TextUtils.isEmpty(phoneNo)) {
            AppLog.info(TAG, "saveCameraListSequence, getLastLoginPhoneNo is null, return");
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i).getDeviceName());
                if (i != list.size() - 1) {
                    sb.append(",");
                }
            }
        }
        final String requenceList = sb.toString();
        AppLog.error(TAG, "camera list requence list:" + requenceList);
        // An empty list, or one whose names join to an empty string, is not saved, so the stored
        // sequence keeps its old value.
        if (!TextUtils.isEmpty(requenceList)) {
            App.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Updates the most recent "ListSequence" row for this account in place; a new
                    // row with version code, account and key is created only when none exists.
                    ContentCache tbContentCache = ContentCacheHelper.getInstance().queryRecentContentCache(phoneNo,
                            "ListSequence");
                    if (tbContentCache == null) {
                        tbContentCache = new ContentCache();
                        tbContentCache.setAppVersionCode(BuildConfig.VERSION_CODE);
                        tbContentCache.setAccountId(phoneNo);
                        tbContentCache.setDataKey("ListSequence");
                    } else {
                        AppLog.error(TAG, "recordId:" + tbContentCache.getId());
                    }
                    tbContentCache.setModifyTime(System.currentTimeMillis());
                    tbContentCache.setDataValue(requenceList);
                    long insertId = ContentCacheHelper.getInstance().saveContentCache(tbContentCache);
                    AppLog.error(TAG, "save camera list requence list finish, insertId:" + insertId);
                }
            });
        }
    }

    /**
     * Orders the list by the saved sequence. Each saved name's position is written into that
     * camera's connect state and the list is sorted ascending on it. For saved "b,a", b gets 0 and
     * a gets 1, so b comes first.
     */
    private void sortBySavedSequence(List<CameraInfo> newHomeCameraList) {
        String phoneNo = AppPreferences.getLoginPhoneNumber(App.getInstance());
        if (TextUtils.isEmpty(phoneNo)) {
            AppLog.info(TAG, "saveCameraListSequence, getLastLoginPhoneNo is null, return");
            return;
        }
        ContentCache tbContentCache = ContentCacheHelper.getInstance().queryRecentContentCache(phoneNo,
                "ListSequence");
        AppLog.error(TAG, "sort newHomeCameraList, tbContentCache:" + tbContentCache);
        if (tbContentCache != null) {
            String requenceList = tbContentCache.getDataValue();
            if (!TextUtils.isEmpty(requenceList)) {
                String[] deviceList = requenceList.split(",");
                if (deviceList != null && deviceList.length > 0) {
                    for (int i = 0; i < deviceList.length; i++) {
                        String deviceName = deviceList[i];
                        // Names are looked up in cameraList, so TV devices and cameras absent from
                        // the saved sequence keep their current connect state value.
                        CameraInfo cameraInfo = getCameraByDeviceName(deviceName);
                        if (cameraInfo != null) {
                            cameraInfo.setConnectState(i);
                        }
                    }
                    // Collections.sort is stable, so cameras with equal values keep their order
                    // from before the sort.
                    Collections.sort(newHomeCameraList, new Comparator<CameraInfo>() {
                        @Override
                        public int compare(CameraInfo first, CameraInfo second) {
                            return Integer.valueOf(first.getConnectState())
                                    .compareTo(second.getConnectState());
                        }
                    });
                }
            }
        }
    }

    /**
     * Matches by ali device id against the previous list. On a match the old instance is updated
     * from the new one and reused, so references held elsewhere, and the identity test in
     * containsCamera, stay valid. Otherwise the new object is added.
     */
    private void mergeCameraInfo(List<CameraInfo> copyOnWriteArrayList,
                                 List<CameraInfo> oldList, CameraInfo cameraInfo) {
        boolean found = false;
        for (CameraInfo oldCameraInfo : oldList) {
            if (TextUtils.equals(oldCameraInfo.getAliDeviceId(), cameraInfo.getAliDeviceId())) {
                found = true;
                oldCameraInfo.copyFrom(cameraInfo);
                copyOnWriteArrayList.add(oldCameraInfo);
                break;
            }
        }
        if (!found) {
            copyOnWriteArrayList.add(cameraInfo);
        }
    }

    private void runCameraSync() {
        new CameraSyncTask(cameraList).run();
    }

    /**
     * The home list holds cameras that have a device kind and are neither sub-devices nor
     * special, with TV devices prepended. The TV devices are added before the sort, so the sort
     * also orders them; the list becomes homeCameraList only once it is fully built.
     */
    private void updateHomeCameraInfoList() {
        List<CameraInfo> newHomeCameraList = new ArrayList<>();
        for (CameraInfo camera : cameraList) {
            if (camera.getDeviceKind() != null && !camera.isSubDevice()
                    && !CommonUtils.isSpecialDevice(camera)) {
                newHomeCameraList.add(camera);
            }
        }
        // 加载电视设备列表构建 List<CameraInfo>
        List<CameraInfo> tvDeviceList = buildTvDeviceList();
        // TV devices are inserted at the front before linking and sorting. The saved order then
        // decides where they end up.
        newHomeCameraList.addAll(0, tvDeviceList);
        contactTvDevicesWithMonitors(tvDeviceList);

        sortBySavedSequence(newHomeCameraList);
        // Assigned only after sorting, so readers never see the list mid-build.
        homeCameraList = newHomeCameraList;
        AppLog.debug(TAG, "updateHomeCameraInfoList: homeList size:" + homeCameraList.size());
    }

    /**
     * Gives every camera without a cover config a DeviceRecord whose id is the camera's ali device
     * id. An existing row is reused; otherwise a new one is inserted. All lookups and inserts run
     * in one transaction, and nothing runs when every camera already has one.
     */
    private void ensureDbEntities() {
        final List<CameraInfo> notInitedDbEntitiesCameras = new ArrayList<>();
        for (CameraInfo camera : cameraList) {
            if (camera.getCoverConfig() == null) {
                notInitedDbEntitiesCameras.add(camera);
            }
        }
        if (notInitedDbEntitiesCameras.isEmpty()) {
            return;
        }

        final DaoSession daoSession = App.getInstance().getDaoSession();
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (CameraInfo camera : notInitedDbEntitiesCameras) {
                    DeviceRecord deviceRecord;
                    final AbstractDao<DeviceRecord, ?> deviceDao = daoSession.getTbDeviceDao();
                    QueryBuilder<DeviceRecord> queryBuilder = deviceDao.queryBuilder();
                    queryBuilder.where(TbDeviceDao.Properties.Id.eq(camera.getAliDeviceId()));
                    final List<DeviceRecord> deviceInfos = queryBuilder.list();
                    if (deviceInfos != null && deviceInfos.size() > 0) {
                        deviceRecord = deviceInfos.get(0);
                    } else {
                        deviceRecord = new DeviceRecord(camera);
                        deviceDao.insertOrReplace(deviceRecord);
                    }
                    camera.setCoverConfig(deviceRecord);
                }
            }
        });
    }

    public void clear() {
        cameraList.clear();
        // A fresh list is assigned instead of clearing, so a list already returned by
        // getHomeCameraList stays unchanged.
        homeCameraList = new ArrayList<>();
    }

    /**
     * Compares by reference, not equals, so only the very instance held in the list counts.
     */
    public boolean containsCamera(CameraInfo info) {
        if (info == null) {
            return false;
        }
        for (CameraInfo cameraInfo : cameraList) {
            if (cameraInfo == info) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also false when the camera with that id lacks product info, because getCameraById returns
     * null then.
     */
    public boolean isCameraPresent(final String id) {
        return getCameraById(id) != null;
    }

    /**
     * Loads cameras from the cached "AliDeviceList" JSON only when the list is empty, and only if
     * a current token exists. The token's file path is used as the account id for the cache query.
     */
    public void fillFromDb() {
        AppLog.debug(TAG, "fillManagerCameraWithDb");
        synchronized (cameraList) {
            if (cameraList == null || cameraList.isEmpty()) {
                final FileRecord token = LoginBusiness2.getInstance().getCurrentToken();
                AppLog.debug(TAG, "fillManagerCameraWithDb: get refresh token:" + (token == null ? "null" : "ok"));
                if (token == null) {
                    return;
                }
                String phoneNumber = token.getFilePath();
                List<ContentCache> listCaches = ContentCacheHelper.getInstance().queryContentCaches(phoneNumber,
                        "AliDeviceList");
                // 获取设备列表
                if (listCaches != null && !listCaches.isEmpty()) {
                    // Only the first cache row returned is used.
                    ContentCache tbContentCache = listCaches.get(0);
                    Gson gson = new Gson();
                    DeviceEntity[] deviceInfos = gson.fromJson(
                            tbContentCache.getDataValue(), DeviceEntity[].class);
                    if (deviceInfos != null) {
                        List<CameraInfo> cameraInfos = DeviceLoader.toDeviceInfoList(Arrays.asList(deviceInfos));
                        cameraList.clear();
                        cameraList.addAll(cameraInfos);
                        AppLog.debug(TAG, String.format("fillManagerCameraWithDb: new size after reset:%s", cameraList.size()));
                        // 1. 从本地加载通道信息，构建vo列表，即刷新NVR通道信息的绑定
                        loadNvrChannelsFromCache();
                        // Unlike updateCameraList, this path passes true to the sync task and
                        // neither creates database records nor saves the sequence.
                        new CameraSyncTask(cameraList, true).run();
                        removeInvalidDevices();
                        updateHomeCameraInfoList();
                        AppLog.debug(TAG, "updateCameraInfoList1 end");
                    }
                }
            }
        }
    }

    /**
     * The first camera with a matching id decides the result: if it has no product info, null is
     * returned even when a later entry has the same id.
     */
    public CameraInfo getCameraById(final String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (CameraInfo cameraInfo : cameraList) {
            if (TextUtils.equals(id, cameraInfo.getAliDeviceId())) {
                if (cameraInfo.getDeviceKind() != null) {
                    return cameraInfo;
                } else {
                    AppLog.error(TAG, "Device Product Info is null:" + cameraInfo.getAliDeviceId()
                            + ", dn:" + cameraInfo.getDeviceName());
                    return null;
                }
            }
        }
        return null;
    }

    public CameraInfo getCameraByDeviceName(final String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            return null;
        }
        for (CameraInfo cameraInfo : cameraList) {
            if (TextUtils.equals(deviceName, cameraInfo.getDeviceName())) {
                return cameraInfo;
            }
        }
        return null;
    }

    /**
     * Returns the live list itself, not a copy; changes by the caller affect the manager.
     */
    public List<CameraInfo> getCameraList() {
        return cameraList;
    }

    /**
     * Keeps only cameras whose thing type is exactly "DEVICE"; a camera with no device entity is
     * not handled here.
     */
    public List<CameraInfo> getDevices() {
        List<CameraInfo> list = new ArrayList<>();
        for (CameraInfo cameraInfo : cameraList) {
            if (TextUtils.equals(cameraInfo.getAliDevice().getThingTypeValue(), "DEVICE")) {
                list.add(cameraInfo);
            }
        }
        return list;
    }

    public List<CameraInfo> getHomeCameraList() {
        return homeCameraList;
    }

    public List<String> getCameraIds() {
        List<String> idList = new ArrayList<>();
        for (CameraInfo cameraInfo : cameraList) {
            idList.add(cameraInfo.getAliDeviceId());
        }
        return idList;
    }

    /**
     * Removes the camera from both lists under the same lock the rebuilds use, so it cannot be
     * re-added mid-rebuild. The home list is edited in place here.
     */
    public void removeCamera(CameraInfo cameraInfo) {
        synchronized (cameraList) {
            if (cameraInfo == null) {
                return;
            }
            if (cameraList != null) {
                cameraList.remove(cameraInfo);
            }
            if (homeCameraList != null) {
                homeCameraList.remove(cameraInfo);
            }
        }
    }

    public int getCameraCount() {
        synchronized (cameraList) {
            return cameraList.size();
        }
    }

    /**
     * Merges the incoming list into the current one, skipping null entries and those without an
     * ali device id. The merged result is built in a separate list and then copied into
     * cameraList.
     */
    public void updateCameraList(List<CameraInfo> newCameraList) {
        AppLog.debug(TAG, "updateCameraInfoList");
        synchronized (cameraList) {
            try {
                List<CameraInfo> oldCameraInfoList = new ArrayList<>(cameraList);
                CopyOnWriteArrayList<CameraInfo> copyOnWriteArrayList = new CopyOnWriteArrayList<>();
                AppLog.debug(TAG, String.format("updateCameraInfoList: old size:%s, new size:%s",
                        oldCameraInfoList.size(), newCameraList.size()));
                for (CameraInfo cameraInfo : newCameraList) {
                    if (cameraInfo == null || TextUtils.isEmpty(cameraInfo.getAliDeviceId())) {
                        Log.w(TAG, "updateCameraInfoList camera id is empty camera --> {"
                                + describeCamera(cameraInfo) + "}");
                        continue;
                    }
                    mergeCameraInfo(copyOnWriteArrayList, oldCameraInfoList, cameraInfo);
                }
                cameraList.clear();
                cameraList.addAll(copyOnWriteArrayList);
                AppLog.debug(TAG, String.format("updateCameraInfoList: new size after reset:%s", cameraList.size()));
            } finally {
                AppLog.debug(TAG, "updateCameraInfoList: finally");
                ensureDbEntities();
                runCameraSync();
                removeInvalidDevices();
                updateHomeCameraInfoList();
                // Saving the sequence uses the list just sorted by the previous sequence, so the
                // stored order keeps itself in step with the current device set.
                saveCameraListSequence(homeCameraList);
                AppLog.debug(TAG, "updateCameraInfoList: finally end");
            }
        }
    }
}
