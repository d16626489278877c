/*
 * Backs a RecyclerView grid of saved positions (PtzLocation), each shown as a rounded thumbnail
 * loaded from a file whose path comes from the device id and the entry's X and Y. An entry whose
 * index equals ADD_LOCATION_ID acts as an add button and normally sits last. setLocations,
 * removeLocation and addLocation edit the same list and keep that placeholder at the end. Edit
 * mode, the long-press switch and the guard position are read while binding, so their setters
 * refresh every item. Taps reach the OnItemClickListener by a route that depends on the mode and
 * on whether the item is the placeholder.
 */
package com.zennetra.picamera.camera;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.alarm.GuardPosition;
import com.zennetra.picamera.query.PtzLocation;
import com.zennetra.picamera.utils.FavoriteManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavoriteLocationItemAdapter extends RecyclerView.Adapter<FavoriteLocationItemAdapter.ViewHolder>
{
    private static final String TAG = "FavoriteLocationItemAdapter";

    /**
     * Grid size including the placeholder: addAddButton refuses at this count, and addLocation
     * then overwrites the last slot instead of growing the list.
     */
    public static final int MAX_LOCATIONS = 8;
    /**
     * Any entry with this index is treated as the add placeholder, whatever its coordinates.
     */
    private static final int ADD_LOCATION_ID = -10000;

    /**
     * Only ever cleared and refilled in place, never reassigned, so the null checks do not fire
     * from this class's own calls.
     */
    private List<PtzLocation> locations = new ArrayList<>();
    private OnItemClickListener listener;
    private GuardPosition guard;
    private boolean editMode = false;
    private boolean longPressEnabled = false;
    private String deviceId;

    public FavoriteLocationItemAdapter(String deviceId) {
        this.deviceId = deviceId;
    }

    public void addLocation(@NonNull PtzLocation location)
    {
        // The new entry goes before the last item, which is normally the placeholder. With 3 saved
        // entries plus the placeholder, the count is 4, so the entry is inserted at 3 and the
        // placeholder moves to 4.
        int index = getItemCount() - 1;
        if (locations == null) {
            AppLog.info(TAG, "locationList not init");
            return;
        }
        // An empty list just gets the entry appended, with no placeholder added.
        if (index < 0) {
            locations.add(location);
            notifyDataSetChanged();
        } else if (getItemCount() >= MAX_LOCATIONS) {
            locations.set(index, location);
            notifyItemChanged(index);
        } else {
            locations.add(index, location);
            notifyItemInserted(index);
        }
    }

    /**
     * Appends the placeholder only when the list is below MAX_LOCATIONS and holds none yet, and
     * returns whether it did.
     */
    public boolean addAddButton() {
        if (getItemCount() >= MAX_LOCATIONS) {
            return false;
        }

        for (PtzLocation location : locations) {
            if (location.getIndex() == ADD_LOCATION_ID) {
                return false;
            }
        }

        PtzLocation location = new PtzLocation();
        location.setIndex(ADD_LOCATION_ID);
        location.setPositionX(0);
        location.setPositionY(0);
        locations.add(location);
        notifyItemInserted(getItemCount() - 1);
        return true;
    }

    public boolean isEditMode()
    {
        return editMode;
    }

    @Override
    public int getItemCount()
    {
        return locations == null ? 0 : locations.size();
    }

    public Boolean getLongPressEnabled() {
        return longPressEnabled;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        final PtzLocation location = locations.get(position);
        final boolean isAdd = (location.getIndex() == ADD_LOCATION_ID) ? true : false;

        AppLog.error(TAG, "guardPosition:" + guard);
        AppLog.error(TAG, "location:" + location);
        // Every item that GuardPosition.matchesPosition accepts shows the guard label; with no
        // guard set, all labels are hidden.
        if (guard != null && guard.matchesPosition(location)) {
            holder.guardText.setVisibility(View.VISIBLE);
        } else {
            holder.guardText.setVisibility(View.GONE);
        }
        //1.非编辑模式：不显示删除按钮，仅点击有效
        //2.编辑模式：显示删除按钮，可删除收藏
        if (!editMode)//非编辑模式，不显示删除按钮
        {
            // INVISIBLE rather than GONE keeps the delete button's layout space in both modes.
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // editMode is read again at tap time, because a holder bound earlier keeps
                    // this listener until it is rebound.
                    if (listener != null && !editMode) {  //非编辑模式下点击有效
                        if (isAdd) {
                            listener.onAddClick(view, location);
                        } else {
                            listener.onItemClick(view, location);
                        }
                    }
                }
            });

            //非编辑模式下执行长按，同时长按监听开关打开
            if (longPressEnabled)
            {
                // The placeholder never starts a long press; the listener's return value becomes
                // the consumed flag.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        if(listener != null && !editMode && !isAdd)
                        {
                            return listener.onItemLongClick(v, guard, location);
                        }
                        return false;
                    }
                });
            }
            else
            {
                // Cleared explicitly because a recycled holder keeps the listener from an earlier
                // bind.
                holder.itemView.setOnLongClickListener(null);
            }
        }
        else//编辑模式
        {
            holder.deleteButton.setVisibility(isAdd ? View.INVISIBLE : View.VISIBLE);
            // Delete taps are reported through onGuardClick together with the current guard. The
            // placeholder's button stays hidden and ignores taps.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isAdd && listener != null) {
                        listener.onGuardClick(view, guard, location);
                    }
                }
            });

            // Both item listeners are removed so that in edit mode only the delete button
            // responds.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
        }

        if (location.getIndex() == ADD_LOCATION_ID) {
            holder.imageView.setImageResource(R.drawable.nvr_add_site);
        } else {
            // Two entries with equal X and Y resolve to the same image file.
            final String imagePath = FavoriteManager.buildImagePath(deviceId, location.getPositionX(),
                                                                    location.getPositionY());
            final File imageFile = new File(imagePath);

            // 增加版本控制，设置了相同的imagePath时，每次修改后的图片都不会更新缓存，所以需要增加版本控制
            String signature = imagePath + "_" + imageFile.lastModified();
            // File.lastModified gives 0 for a missing file, so a missing thumbnail still gets a
            // stable key, and the error drawable shows when loading fails.
            Glide.with(holder.imageView)
                 .asDrawable()
                 .load(imagePath)
                 .apply(RequestOptions.bitmapTransform(new RoundedCorners(holder.imageView.getResources().getDimensionPixelSize(R.dimen.lazydimen_12))))
                 .error(R.drawable.camera_collect_bg)
                 .signature(new ObjectKey(signature)).into(holder.imageView);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_camera_favorite_location, viewGroup, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView imageView;
        private ImageView deleteButton;
        private TextView guardText;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            imageView = itemView.findViewById(R.id.view_image);
            deleteButton = itemView.findViewById(R.id.view_delete);
            guardText = itemView.findViewById(R.id.view_guard_text);
        }
    }

    /**
     * Matches by coordinates, not by index, and removes only the first match. It then calls
     * addAddButton, so 8 saved entries with no placeholder become 7 plus the placeholder; the
     * placeholder check runs even when nothing was removed.
     */
    public void removeLocation(@NonNull PtzLocation location) {
        if (locations == null || locations.isEmpty()) {
            AppLog.info(TAG, "removeItem, locationList is null");
            return;
        }

        int index = -1;
        for (int i = 0; i < getItemCount(); i++) {
            PtzLocation item = locations.get(i);
            if (item.getPositionX() == location.getPositionX() && item.getPositionY() == location.getPositionY()) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            AppLog.debug(TAG, "remove index:" + index + ", idx:" + locations.get(index).getIndex());
            locations.remove(index);
            notifyItemRemoved(index);
        } else {
            AppLog.debug(TAG, "location not found:" + location.getIndex());
        }
        addAddButton();
    }

    public void setEditMode(boolean enabled)
    {
        this.editMode = enabled;
        notifyDataSetChanged();
    }

    public void setGuard(GuardPosition position) {
        this.guard = position;
        notifyDataSetChanged();
    }

    public void setLocations(List<PtzLocation> locationList) {
        // A null or empty argument leaves only the placeholder. The full refresh runs first, and
        // then addAddButton's own insert notice adds the placeholder.
        locations.clear();
        if (locationList != null && !locationList.isEmpty()) {
            locations.addAll(locationList);
        }
        notifyDataSetChanged();
        addAddButton();
    }

    /**
     * onGuardClick carries delete-button taps in edit mode, onAddClick carries placeholder taps,
     * and onItemLongClick returns the long-press consumed flag.
     */
    public interface OnItemClickListener {
        void onGuardClick(View view, GuardPosition guard, PtzLocation location);

        void onItemClick(View view, PtzLocation location);

        boolean onItemLongClick(View view, GuardPosition guard, PtzLocation location);

        void onAddClick(View view, PtzLocation location);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The long-click listener is attached only while binding, hence the full refresh.
     */
    public void setLongPressEnabled(boolean enabled) {
        longPressEnabled = enabled;
        notifyDataSetChanged();
    }
}
