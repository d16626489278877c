/*
 * Lists every group from GroupManager, each row showing the name and a device-count hint, and
 * hands row taps to an optional listener. The adapter registers with the manager at construction
 * and, on each change callback, replaces its list with getGroups and rebinds every row. addGroup
 * only hands a new ItemGroup to the manager, so the rows change only when onGroupChanged is
 * called. GroupActivity removes the listener in onDestroy.
 */
package com.zennetra.picamera.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.ItemGroup;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;

import java.util.List;

public class GroupSettingAdapter extends RecyclerView.Adapter implements
        GroupManager.GroupListener {

    interface OnItemClickListener {

        void onItemClick(View view, ItemGroup item);
    }

    /**
     * Field initializers run before the constructor body, so the manager is set before the adapter
     * registers.
     */
    private GroupManager groupManager = GroupManager.getInstance();
    private List<ItemGroup> groups;
    private OnItemClickListener itemClickListener;

    public GroupSettingAdapter() {
        groupManager.addListener(this);
        groups = groupManager.getGroups();
    }

    private void reloadGroups() {
        groups = groupManager.getGroups();
        // The whole list is replaced and every row rebound, with no per-item changes worked out.
        notifyDataSetChanged();
    }

    @Override
    public void onGroupChanged() {
        reloadGroups();
    }

    public void addGroup(String groupName) {
        ItemGroup itemGroup = new ItemGroup();
        itemGroup.setGroupName(groupName);
        // No row is added here; the list changes only through the manager's change callback.
        groupManager.addGroups(itemGroup);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list from the manager counts as no groups.
        if (groups == null) {
            return 0;
        } else {
            return groups.size();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemGroup group = groups.get(position);
        // The cast requires the root view of item_group_setting to be a
        // CommonSettingItemWithHintView.
        CommonSettingItemWithHintView itemView = (CommonSettingItemWithHintView) holder.itemView;
        itemView.setMainTitle(group.getGroupName());
        List<CameraInfo> items = group.getItems();
        // A null item list counts as zero devices; a group with 3 cameras formats
        // group_manager_device_format with 3.
        String hint = itemView.getResources().getString(
                R.string.group_manager_device_format,
                items == null ? 0 : items.size());
        itemView.setHintText(hint);
        // The listener keeps the group object bound to this row, not its position, and the rebind
        // after each reload replaces it.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, group);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_group_setting,
                parent,
                false
        );
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
