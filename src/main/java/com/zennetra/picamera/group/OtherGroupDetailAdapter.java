/*
 * Lists the cameras that GroupManager reports as outside the named group, showing each one's
 * display name and legacy name. A tap passes that camera and the group name to moveCameraToGroup.
 * The adapter registers as a listener at construction and reloads and rebinds everything on each
 * change callback. GroupDetailActivity removes the listener in onDestroy.
 */
package com.zennetra.picamera.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

import java.util.List;

public class OtherGroupDetailAdapter extends RecyclerView.Adapter implements
        GroupManager.GroupListener {

    private GroupManager groupManager;
    private String groupName;
    /**
     * Null until loadCameras runs, and null whenever the manager returns null; getItemCount then
     * reports no rows.
     */
    private List<CameraInfo> otherCameras = null;

    public OtherGroupDetailAdapter(String groupName) {
        this.groupName = groupName;
        groupManager = GroupManager.getInstance();
        groupManager.addListener(this);
        loadCameras();
    }

    private void loadCameras() {
        // The list is fetched again on each change rather than edited in place, so a camera moved
        // elsewhere by any screen shows up here.
        otherCameras = groupManager.getOtherCameras(groupName);
    }

    @Override
    public void onGroupChanged() {
        loadCameras();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (otherCameras == null) {
            return 0;
        } else {
            return otherCameras.size();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CameraInfo camera = otherCameras.get(position);
        // The cast requires the root view of item_other_group to be an OtherGroupDetailItemView.
        OtherGroupDetailItemView itemView = (OtherGroupDetailItemView) holder.itemView;
        itemView.setMainTitle(camera.getDisplayName());
        itemView.setHintText(camera.getLegacyName());

        // The item view fires this listener only when a touch ends inside its right icon.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, since the list may have been reloaded after
                // binding; NO_POSITION, as after notifyDataSetChanged and before layout, drops the
                // click.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                CameraInfo camerInfo = otherCameras.get(adapterPosition);
                groupManager.moveCameraToGroup(camerInfo, groupName);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_other_group,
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
