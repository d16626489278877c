/*
 * Groups CameraInfo items under a name; the list starts empty, so getItems returns a non-null list
 * unless setItems passes null.
 */
package com.zennetra.picamera.bean;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {

    private String groupName;
    /**
     * getItems returns this same list, so callers that add to it change the group directly.
     */
    private List<CameraInfo> items = new ArrayList<>();

    public List<CameraInfo> getItems() {
        return items;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setItems(List<CameraInfo> items) {
        this.items = items;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
