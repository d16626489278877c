/*
 * Shows preset thumbnails in a RecyclerView, up to six items including an add item marked by
 * ADD_PRESET_ID, which is kept last when there is room. Preset tiles load an image from a path
 * built from basePath and the mask id, while the add tile shows a fixed drawable. Outside edit
 * mode, tapping a tile reports a preset or add click. In edit mode, only the delete badge on
 * non-add tiles reacts. The list given to setPresets is the caller's own and is changed in place
 * by the add and remove methods.
 */
package com.zennetra.picamera.nvr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.encoder.MaskRegion;
import com.zennetra.picamera.utils.FavoriteManager;

import java.io.File;
import java.util.List;

public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.ViewHolder> {
    private static final String TAG = "PresetAdapter";
    private List<MaskRegion> presets;
    private boolean editMode = false;
    private String basePath;

    public interface OnPresetActionListener {
        void onDeleteClick(View view, MaskRegion maskRegion);

        void onAddClick(View view, MaskRegion maskRegion);

        void onPresetClick(View view, MaskRegion maskRegion);
    }

    private OnPresetActionListener actionListener;

    /**
     * Assumes the last slot holds the add item. Below six items the preset goes in just before it,
     * e.g. 3 presets plus add (4 items) becomes 5 with the new one at index 3. At six items the
     * last slot is overwritten, leaving six presets and no add item.
     */
    public void addPreset(MaskRegion maskRegion) {
        int pos = getItemCount() - 1; // 最后一个槽位（“添加”按钮所在位置）
        if (getItemCount() >= MAX_PRESET_COUNT) {
            presets.set(pos, maskRegion); // 已允许的预设已到达最大限制，且前个槽位已经是“添加”按钮，替换之
            notifyItemChanged(pos);
        } else {
            presets.add(pos, maskRegion); // 在“添加”按钮左侧插入一个条目
            notifyItemInserted(pos);
        }
    }

    /**
     * Appends an add item only when there are fewer than six items and none is present yet. The
     * add item counts toward the limit, so at most five presets sit beside it.
     */
    public boolean addAddButton() {
        if (getItemCount() >= MAX_PRESET_COUNT) {
            return false; // The number of preset reached the maximum limit.
        }
        for (MaskRegion maskRegion : presets) {
            if (maskRegion.getMaskId() == ADD_PRESET_ID)
                return false;
        }

        MaskRegion addPresetItem = new MaskRegion();
        addPresetItem.setMaskId(ADD_PRESET_ID);
        addPresetItem.setEnable(1);
        presets.add(addPresetItem);
        notifyItemInserted(getItemCount() - 1);
        return true;
    }

    public boolean isEditMode() {
        return editMode;
    }

    private static final int MAX_PRESET_COUNT = 6;
    /**
     * Mask id that marks the add item. Both binding and removal match items by this id.
     */
    private static final int ADD_PRESET_ID = 10000;


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MaskRegion preset = presets.get(position);
        AppLog.debug(TAG, "onBindViewHolder:" + position + ", " + preset.getMaskId());

        // Captured at bind time for the delete path. The click path below checks the id again at
        // click time.
        boolean isAddItem = (preset.getMaskId() == ADD_PRESET_ID);

        if (!editMode) {
            holder.deleteView.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isAdd = (preset.getMaskId() == ADD_PRESET_ID);

                    // editMode is read when the click happens, not when the item was bound, so
                    // after switching into edit mode these taps do nothing.
                    if (actionListener != null && !editMode) {
                        if (isAdd) {
                            actionListener.onAddClick(v, preset);
                        } else {
                            actionListener.onPresetClick(v, preset);
                        }
                    }
                }
            });
        } else {
            // Delete
            holder.deleteView.setVisibility(isAddItem ? View.INVISIBLE : View.VISIBLE);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isAddItem && actionListener != null) {
                        actionListener.onDeleteClick(v, preset);
                    }
                }
            });
        }

        if (preset.getMaskId() == ADD_PRESET_ID) {
            holder.imageView.setImageResource(R.drawable.nvr_add_site);
        } else {
            // The thumbnail path is built from basePath with the mask id passed twice.
            String path = FavoriteManager.buildImagePath(basePath, preset.getMaskId(), preset.getMaskId());
            File file = new File(path);
            // The last-modified time is in the cache key, so rewriting the image at the same path
            // makes Glide load it again instead of reusing the cached copy.
            String signature = path + "_" + file.lastModified();
            Glide.with(holder.imageView)
                    .asDrawable()
                    .load(path)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(holder.imageView.getResources().getDimensionPixelSize(R.dimen.lazydimen_12))))
                    .error(R.drawable.camera_collect_bg)
                    .signature(new ObjectKey(signature))
                    .into(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return presets == null ? 0 : presets.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nvr_preset, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Removes the first item whose mask id matches, then restores the add item if there is room.
     * For example, six presets minus one gives five, then the add item is appended, giving six. An
     * empty list returns before any of this.
     */
    public void removePreset(MaskRegion maskRegion) {
        if (presets == null || presets.isEmpty()) {
            AppLog.info(TAG, "removeItem, presetList is null");
            return;
        }
        int pos = -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (presets.get(i).getMaskId() == maskRegion.getMaskId()) {
                pos = i;
                break;
            }
        }

        if (pos >= 0) {
            presets.remove(pos);
            notifyItemRemoved(pos);
        }

        addAddButton();
    }

    /**
     * Rebinds every row so that badges and click handlers follow the new mode.
     */
    public void setEditMode(boolean edit) {
        this.editMode = edit;
        notifyDataSetChanged();
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void setActionListener(OnPresetActionListener listener) {
        this.actionListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView deleteView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.view_image);
            deleteView = itemView.findViewById(R.id.view_delete);
        }
    }

    /**
     * Keeps the caller's list by reference, so later add and remove calls change it directly.
     */
    public void setPresets(List<MaskRegion> presets) {
        this.presets = presets;
        notifyDataSetChanged();
    }
}
