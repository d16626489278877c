/*
 * Adapts a list of DeviceMatcher entries into a RecyclerView of section titles, selectable sound
 * rows and an add button, using each entry's getType value directly as its view type.
 * onCreateViewHolder picks a layout and holder for each type. Every holder implements
 * AlarmSoundItemHolder, so onBindViewHolder can bind without knowing the type. Row clicks, long
 * clicks and add taps go to the optional OnAlarmSoundActionListener and are dropped while none is
 * set. setSelectedId and removeItem both rebind the whole list, which refreshes the selection
 * marks and the positions the sound rows capture.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.devicesetting.sky.enhance.DeviceMatcher;

import java.util.List;

public class AlarmSoundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied: getItems returns this same list and removeItem changes it, so
     * the caller's list shrinks too. A null list shows as empty.
     */
    private List<DeviceMatcher> items;
    private String selectedId = "";
    private OnAlarmSoundActionListener listener;

    public AlarmSoundAdapter(List<DeviceMatcher> items) {
        this.items = items;
    }

    public List<DeviceMatcher> getItems() {
        return items;
    }

    /**
     * Removes only the first entry whose matches call accepts the given item and skips null
     * entries. Nothing happens on an empty or null list, or when no entry matches.
     */
    public void removeItem(DeviceMatcher item) {
        if (getItemCount() == 0) {
            return;
        }

        // 不采用迭代器
        int removeIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            DeviceMatcher matcher = items.get(i);
            if (matcher != null && matcher.matches(item)) {
                removeIndex = i;
                break;
            }
        }

        if (removeIndex >= 0) {
            items.remove(removeIndex);
            // A full refresh rather than a single-item removal notice, so every row is rebound and
            // the positions stored by NormalViewHolder after the removed index are brought up to
            // date.
            notifyDataSetChanged();
        }
    }

    public void setListener(OnAlarmSoundActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The raw type is returned, so types 2 and 3 get separate holder pools even though they
        // share a layout.
        return items.get(position).getType();
    }

    public void setSelectedId(String id) {
        this.selectedId = id;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DeviceMatcher item = items.get(position);
        // The cast holds because every holder that onCreateViewHolder returns implements
        // AlarmSoundItemHolder.
        AlarmSoundItemHolder itemHolder = (AlarmSoundItemHolder) holder;
        itemHolder.bind(item, position);
    }

    // 1: 标题, 2/3: 铃声条目, 4: 添加按钮
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_sound_title, parent, false);
            return new TitleViewHolder(itemView);
        } else if (viewType == 2 || viewType == 3) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_sound, parent, false);
            return new NormalViewHolder(itemView);
        } else if (viewType == 4) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_add, parent, false);
            return new AddViewHolder(itemView);
        } else {
            // Unknown types fall back to the sound-row layout, but bind sets click listeners only
            // for types 2 and 3.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_sound, parent, false);
            return new NormalViewHolder(itemView);
        }
    }

    //获取下一个元素ITEM类型
    public int getNextItemType(int position) {
        // position + 2 <= count means a next entry exists. With 5 entries, position 3 returns the
        // type of entry 4, while position 4, the last, returns 0, which is not the title type.
        if (position + 2 <= getItemCount()) {
            return items.get(position + 1).getType();
        } else {
            return 0;
        }
    }

    public interface OnAlarmSoundActionListener {
        void onItemClick(View view, int position, DeviceMatcher matcher);

        void onNormalItemClick(View view, int position, DeviceMatcher matcher);

        void onItemLongClick(View view, int position, DeviceMatcher matcher);

        void onAddClick();
    }

    public interface AlarmSoundItemHolder {
        void bind(DeviceMatcher item, int position);

        boolean isRemovable();
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder implements AlarmSoundItemHolder {
        private TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.view_title);
        }

        public void bind(DeviceMatcher item, int position) {
            titleView.setText(item.getName());
        }

        @Override
        public boolean isRemovable() {
            return false;
        }
    }

    public class NormalViewHolder extends RecyclerView.ViewHolder implements AlarmSoundItemHolder {
        private TextView titleView;
        private ImageView iconView;
        /**
         * Stored at bind time for isRemovable; the click listeners capture the same bind position.
         */
        private int position;

        public NormalViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.view_main_title);
            iconView = itemView.findViewById(R.id.view_right_icon);
        }

        public void bind(DeviceMatcher item, int position) {
            this.position = position;
            titleView.setText(item.getName());
            // 是否选中
            boolean isSelected = TextUtils.equals(selectedId, item.getKey());
            iconView.setSelected(isSelected);
            itemView.setSelected(isSelected);

            // Type 3 rows report taps through onNormalItemClick and also offer a long-click
            // action. Type 2 rows report through onItemClick and have long click cleared.
            if (item.getType() == 3) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onNormalItemClick(v, position, item);
                        }
                    }
                });

                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.onItemLongClick(v, position, item);
                        }
                        // Returning true consumes the long press, so the click listener does not
                        // also fire.
                        return true;
                    }
                });
            } else if (item.getType() == 2) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(v, position, item);
                        }
                    }
                });

                itemView.setOnLongClickListener(null);
            }
        }

        @Override
        public boolean isRemovable() {
            // A row is removable unless the entry right after it is a title (type 1). So a row
            // just before the next section's title can't be removed, while the list's final entry
            // can, since getNextItemType returns 0 there.
            boolean isRemove = getNextItemType(position) != 1;
            return isRemove;
        }
    }

    public class AddViewHolder extends RecyclerView.ViewHolder implements AlarmSoundItemHolder {
        private TextView addButton;

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.view_add);
        }

        public void bind(DeviceMatcher item, int position) {
            // The bound item is ignored; the button only calls onAddClick.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        }

        @Override
        public boolean isRemovable() {
            return false;
        }
    }
}
