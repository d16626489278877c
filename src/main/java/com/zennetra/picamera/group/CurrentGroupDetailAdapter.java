/*
 * Lists the cameras of one named group in a RecyclerView and keeps that list in step with the
 * shared GroupManager. The constructor registers the adapter as a listener and loads the group by
 * name, and each change callback reloads it and rebinds every row. Tapping a row passes that
 * camera and this group's name to updateCameraGroup. GroupDetailActivity removes the listener in
 * onDestroy.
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

public class CurrentGroupDetailAdapter extends RecyclerView.Adapter implements
        GroupManager.GroupListener {

    private GroupManager groupManager;
    private String groupName;
    /**
     * Null until loadGroup runs, and null again whenever the manager has no group under this name;
     * getItemCount then reports no rows.
     */
    private ItemGroup currentGroup = null;

    /**
     * Registration happens in the constructor, so the adapter stays in the manager's listener list
     * until someone calls removeListener with it.
     */
    public CurrentGroupDetailAdapter(String groupName) {
        this.groupName = groupName;
        groupManager = GroupManager.getInstance();
        groupManager.addListener(this);
        loadGroup();
    }

    private void loadGroup() {
        currentGroup = groupManager.getGroup(groupName);
    }

    @Override
    public void onGroupChanged() {
        // The group is looked up again by name rather than kept, so a replaced or removed group is
        // picked up; notifyDataSetChanged then rebinds every row because no per-item change is
        // worked out.
        loadGroup();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A missing group and a group whose item list is null both count as empty, so
        // onBindViewHolder is never asked for a row in either case.
        if (currentGroup == null) {
            return 0;
        } else {
            if (currentGroup.getItems() == null) {
                return 0;
            } else {
                return currentGroup.getItems().size();
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // position is below getItemCount, so both currentGroup and its item list are non-null
        // here.
        CameraInfo cameraInfo = currentGroup.getItems().get(position);
        // The cast requires the root view of item_current_group to be a
        // CurrentGroupDetailItemView.
        CurrentGroupDetailItemView itemView = (CurrentGroupDetailItemView) holder.itemView;
        itemView.setMainTitle(cameraInfo.getDisplayName());
        // The item view stores this listener itself and fires it only when a touch ends over its
        // right icon.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not taken from binding, because the list may
                // have been reloaded since then; NO_POSITION, as after notifyDataSetChanged and
                // before the next layout, drops the click.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                CameraInfo camera = currentGroup.getItems().get(adapterPosition);
                groupManager.updateCameraGroup(camera, groupName);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_current_group,
                parent,
                false
        );
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
