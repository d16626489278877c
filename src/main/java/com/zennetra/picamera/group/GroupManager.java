/*
 * Keeps the camera groups in memory as a map from group name to ItemGroup, plus an "ungroup" entry
 * holding every camera that no saved group claims. The singleton constructor rebuilds the map from
 * a SharedPreferences JSON object of group names to camera ids, together with the app's current
 * camera list. Every change ends in notifyListeners, which first writes the named groups back to
 * that preference and then calls each registered GroupListener.
 */
package com.zennetra.picamera.group;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.ItemGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupManager {

    private static final String TAG = "GroupManager";
    private String currentGroup;
    private static GroupManager instance;
    private Map<String,ItemGroup> groups = new ArrayMap<>();
    /**
     * Key and name of the entry for cameras in no group; save skips it, and the constructor
     * refills it with whatever cameras the saved groups left over.
     */
    private static final String UNGROUP_KEY = "ungroup";
    public interface GroupListener{
        void onGroupChanged();
    }
    /**
     * Saving comes before the callbacks, so a change is written even when no listener is
     * registered.
     */
    private void notifyListeners(){
        save();
        for(GroupListener listener:listeners){
            listener.onGroupChanged();
        }
    }
    /**
     * The camera is taken out of every group's list and then appended to the named group; if no
     * group has that name, it ends up in none. Removal goes through List.remove, so matching
     * follows CameraInfo's equality.
     */
    public void moveCameraToGroup( CameraInfo info, String targetGroupName){
        AppLog.debug(TAG, "addCameraInfoToGroup: "+targetGroupName);
        if(TextUtils.equals(info.getLegacyName(),targetGroupName)){
            //原来就属于这个分组，不需要添加
            return;
        }
        for(ItemGroup group:groups.values()){
            if(group.getItems()!=null){
                group.getItems().remove(info);
            }
        }
        ItemGroup target = groups.get(targetGroupName);
        if(target!=null){
            target.getItems().add(info);
        }
        notifyListeners();
    }
    /**
     * Each group is stored under its own name and replaces any group already there; a null array
     * returns without saving.
     */
    public void addGroups(ItemGroup...groups){
        if(groups==null){
            return;
        }
        for(ItemGroup group:groups){
            this.groups.put(group.getGroupName(),group);
        }
        notifyListeners();
    }
    private Set<GroupListener> listeners = new HashSet<>();
    public void  addListener(GroupListener listener){
        listeners.add(listener);
    }
    /**
     * An unknown name changes nothing and saves nothing. Otherwise the removed group's cameras go
     * to the end of the ungroup entry, which is created first if it is absent, as after
     * clearGroups. Removing "ungroup" itself recreates it with the same cameras.
     */
    public void removeGroup(String groupName){
        ItemGroup group = groups.remove(groupName);
        if(group!=null){
            List<CameraInfo> cameraInfos = group.getItems();
            ItemGroup ungroup = groups.get(UNGROUP_KEY);
            if(ungroup==null){
                //没有未分组的分组
                ungroup = new ItemGroup();
                ungroup.setGroupName(UNGROUP_KEY);
                ungroup.setItems(new ArrayList<>());
                this.groups.put(UNGROUP_KEY,ungroup);
            }
            ungroup.getItems().addAll(cameraInfos);
            notifyListeners();
        }

    }

    public ItemGroup getGroup(String groupName){
        return groups.get(groupName);
    }

    /**
     * Listeners is already an empty set here, since field initializers run before this body. The
     * closing notifyListeners therefore only saves, and it rewrites the preference without ids
     * that no longer matched a camera.
     */
    private GroupManager(){
        Map<String,List<CameraInfo>> groups = new HashMap<>();
        // Saved groups: name -> iotIds of their cameras; ids of cameras no longer bound are dropped.
        Map<String,List<String>> saved = new Gson().fromJson(App.getInstance().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).getString(PREFS_KEY, "{}"), new TypeToken<Map<String,List<String>>>(){}.getType());
        List<CameraInfo> ungrouped = new ArrayList<>(App.getInstance().getAppState().getCameraList());
        for(Map.Entry<String,List<String>> entry:saved.entrySet()){
            List<CameraInfo> items = new ArrayList<>();
            for(String iotId:entry.getValue()){
                CameraInfo camera = App.getInstance().getAppState().getCameraById(iotId);
                // A camera is claimed only once, because removing it from the ungrouped copy
                // succeeds only the first time. If groups "A" and "B" both list its id, whichever
                // entry is read first keeps it.
                if(camera!=null && ungrouped.remove(camera)){
                    items.add(camera);
                }
            }
            groups.put(entry.getKey(),items);
        }
        AppLog.debug(TAG, "GroupManager: "+groups);
        Set<String> keys = groups.keySet();
        for(String key:keys){
            ItemGroup group = new ItemGroup();
            group.setGroupName(key);
            group.setItems(groups.get(key));
            this.groups.put(key,group);
        }
        ItemGroup ungroup = new ItemGroup();
        ungroup.setGroupName(UNGROUP_KEY);
        ungroup.setItems(ungrouped);
        this.groups.put(UNGROUP_KEY,ungroup);
        notifyListeners();

    }

    private List<CameraInfo> otherCameras = new ArrayList<>();
    /**
     * Concatenates the cameras of all entries except exceptGroup, the ungroup entry included: with
     * A{c1}, B{c2} and ungroup{c3}, passing "A" gives c2 and c3. The same list object is returned
     * every time and cleared on the next call, so a result that a caller keeps will change.
     */
    public List<CameraInfo> getOtherCameras(String exceptGroup) {
        AppLog.debug(TAG, "getOtherCamera: "+exceptGroup);
        otherCameras.clear();
        Set<String> keys = groups.keySet();
        //获取以外其他的分组下的相机
        for(String key:keys) {
            if (!TextUtils.equals(exceptGroup,key)) {
                ItemGroup group = groups.get(key);
                if(group!=null){
                    otherCameras.addAll(group.getItems());
                }
            }
        }
        return otherCameras;
    }


    public void clearGroups() {
        groups.clear();
        notifyListeners();
    }

    /**
     * Returns a new list of the live ItemGroups, minus the ungroup entry.
     */
    public List<ItemGroup> getGroups(){
        List<ItemGroup> result = new ArrayList<>(this.groups.values());
        //去除未分组的
        result.remove(groups.get(UNGROUP_KEY));

        return result;
    }

    public void updateCameraGroup(CameraInfo cameraInfo, String groupName) {
        // Taken out of its group, the camera goes back to the ungrouped ones.
        moveCameraToGroup(cameraInfo, UNGROUP_KEY);

    }

    /**
     * The first call builds the instance from the camera list App holds at that moment. Saved ids
     * of cameras not yet known are dropped, and the constructor's save persists that loss.
     */
    public static GroupManager getInstance(){
        if(instance==null){
            synchronized (GroupManager.class){
                if(instance==null){
                    instance = new GroupManager();
                }
            }
        }
        return instance;
    }

    private static final String PREFS_NAME = "camera_groups";
    private static final String PREFS_KEY = "groups";

    /**
     * Writes each named group as the getAliDeviceId values of its cameras, which are the ids the
     * constructor later passes to getCameraById; apply() queues the write instead of waiting for
     * it.
     */
    private void save() {
        Map<String,List<String>> saved = new HashMap<>();
        for(ItemGroup group:groups.values()){
            if(!UNGROUP_KEY.equals(group.getGroupName())){
                List<String> iotIds = new ArrayList<>();
                for(CameraInfo camera:group.getItems()){
                    iotIds.add(camera.getAliDeviceId());
                }
                saved.put(group.getGroupName(),iotIds);
            }
        }
        App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(PREFS_KEY, new Gson().toJson(saved)).apply();
    }

    public void removeListener(GroupListener listener) {
        listeners.remove(listener);
    }
}
