/*
 * Shows a selectable device filter list: an "all" row at position 0, plain device rows, and title
 * rows whose child channels are inserted into or removed from the flat items list when the title
 * is expanded or collapsed. Clicks change the selected and expanded flags of the FilterItem
 * objects in place and then notify the RecyclerView. Selection is read back as device ids through
 * getSelectedNames and reapplied through restoreSelection. Each change recomputes the "all" row
 * from isAllSelected, and the click handlers that touch row 0 assume the list is non-empty and
 * starts with that row.
 */
package com.zennetra.picamera.home;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceFilterAdapter extends RecyclerView.Adapter<DeviceFilterAdapter.FilterHolder> {
    private static final String TAG = "DeviceFilterAdapter";
    /**
     * Row types stored in FilterItem.getType; getItemViewType returns them directly, and the
     * selection code treats only TYPE_ITEM and TYPE_SUB_ITEM rows as selectable.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_SUB_ITEM = 3;

    class FilterHolder extends RecyclerView.ViewHolder {
        public FilterHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class FirstTitleHolder extends FilterHolder {
        public ImageView arrowIcon;
        public TextView titleText;
        public TextView tipText;

        public FirstTitleHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.view_title);
            tipText = itemView.findViewById(R.id.view_tip);
            arrowIcon = itemView.findViewById(R.id.view_right_icon);
        }
    }

    class FirstItemHolder extends FilterHolder {
        private TextView titleText;
        private ImageView iconView;

        public FirstItemHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.view_main_title);
            iconView = itemView.findViewById(R.id.view_right_icon);
        }
    }

    class SecondItemHolder extends FilterHolder {
        private TextView titleText;
        private ImageView iconView;

        public SecondItemHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.view_main_title);
            iconView = itemView.findViewById(R.id.view_right_icon);
        }
    }

    private Context context = null;
    private List<FilterItem<CameraInfo>> items = null;

    public DeviceFilterAdapter(Context c) {
        context = c;
    }

    /**
     * The list is kept, not copied, so expanding and collapsing titles inserts into and removes
     * from the caller's own list.
     */
    public void setItems(List<FilterItem<CameraInfo>> d) {
        items = d;
        notifyDataSetChanged();
    }

    public List<FilterItem<CameraInfo>> getItems() {
        return items;
    }
    @Override
    public int getItemViewType(int position) {
        FilterItem<CameraInfo> surInfo = items.get(position);
        return surInfo.getType();
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_ALL and TYPE_ITEM share one layout and holder; any type other than the four
        // constants falls through to the child-row layout.
        switch (viewType) {
            case TYPE_ALL:
            case TYPE_ITEM:
                return new FirstItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_filter_first, parent, false));
            case TYPE_TITLE:
                return new FirstTitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_filter_title_first, parent, false));
            case TYPE_SUB_ITEM:
            default:
                return new SecondItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_filter_second, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        FilterItem<CameraInfo> surInfo = items.get(position);
        // Dispatch is by holder class, which follows from the view type chosen in
        // onCreateViewHolder.
        if (holder instanceof FirstItemHolder) {
            bindFirstItem(surInfo, (FirstItemHolder) holder, position);
        } else if (holder instanceof FirstTitleHolder) {
            bindTitle(surInfo, (FirstTitleHolder) holder, position);
        } else if (holder instanceof SecondItemHolder) {
            bindSecondItem(surInfo, (SecondItemHolder) holder);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Binds both the "all" row and plain device rows.
     */
    private void bindFirstItem(FilterItem<CameraInfo> sourceInfo, FirstItemHolder holder, int position) {
        int icon = sourceInfo.isSelected() ? R.drawable.news_list_choose02_selected : R.drawable.news_list_choose02_normal;
        holder.iconView.setImageResource(icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sourceInfo.getType() == TYPE_ALL) {
                    // Tapping "all" sets every row and child to the opposite of the "all" row's
                    // current state.
                    boolean isSelected = !sourceInfo.isSelected();
                    setAllSelected(isSelected);
                } else {
                    sourceInfo.setSelected(!sourceInfo.isSelected());
                    // Only this row and row 0 are refreshed; row 0 becomes selected once no
                    // selectable row or child is left unselected.
                    notifyItemChanged(holder.getAdapterPosition());
                    items.get(0).setSelected(isAllSelected());
                    notifyItemChanged(0);
                }
            }
        });
        if (sourceInfo.getType() == TYPE_ALL) {
            holder.titleText.setText(context.getString(R.string.all));
        } else {
            holder.titleText.setText(sourceInfo.getData().getDisplayName());
        }
    }

    /**
     * The tip takes (selected children, total children). For example, 2 of 5 selected gives format
     * args (2, 5), and "2" is coloured.
     */
    private void bindTitle(FilterItem<CameraInfo> sourceInfo, FirstTitleHolder holder, int position) {
        int selectedCount = countSelected(sourceInfo.getChildren());
        int totalCount = sourceInfo.getChildren() == null ? 0 : sourceInfo.getChildren().size();
        String tip = String.format(context.getString(R.string.message_filter_nvr_select_tips), selectedCount, totalCount);
        // highlightText colours only the first place the count's digits appear in the tip, so if
        // the formatted text holds those digits earlier, that earlier text is coloured.
        holder.tipText.setText(highlightText(tip, String.valueOf(selectedCount)));
        holder.titleText.setText(sourceInfo.getData().getDisplayName());
        if (sourceInfo.isExpanded()) {
            holder.arrowIcon.setImageResource(R.drawable.news_icon_arrowon);
        } else {
            holder.arrowIcon.setImageResource(R.drawable.news_icon_arrowright);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title without children only logs, so its expanded flag never changes.
                if (sourceInfo.getChildren() == null || sourceInfo.getChildren().isEmpty()) {
                    AppLog.debug(TAG, "sub device is empty");
                } else {
                    if (sourceInfo.isExpanded()) {
                        sourceInfo.setExpanded(false);
                        notifyItemChanged(holder.getAdapterPosition());
                        // Collapsing relies on the title's children being the rows right after it,
                        // which expanding put there; the count is the children list size at this
                        // moment.
                        removeRange(holder.getAdapterPosition() + 1, sourceInfo.getChildren().size());
                    } else {
                        sourceInfo.setExpanded(true);
                        notifyItemChanged(holder.getAdapterPosition());
                        // The child FilterItem objects themselves go into items, so selecting a
                        // visible child row also changes the entry held in the title's children
                        // list.
                        items.addAll(holder.getAdapterPosition() + 1, sourceInfo.getChildren());
                        notifyItemRangeInserted(holder.getAdapterPosition() + 1, sourceInfo.getChildren().size());
                    }
                }
            }
        });
    }

    private void bindSecondItem(FilterItem<CameraInfo> sourceInfo, SecondItemHolder holder) {
        String title = buildChannelLabel(sourceInfo.getData());
        holder.titleText.setText(title);
        int icon = sourceInfo.isSelected() ? R.drawable.news_list_choose02_selected : R.drawable.news_list_choose02_normal;
        holder.iconView.setImageResource(icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sourceInfo.setSelected(!sourceInfo.isSelected());
                items.get(0).setSelected(isAllSelected());
                // The whole list is redrawn because the parent title's tip counts selected
                // children and row 0 may change, and the parent's position is not tracked here.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the text unstyled when the target is absent. For s = "2/5" and text = "2", start is
     * 0 and characters 0 to 1 get the primary colour.
     */
    private SpannableStringBuilder highlightText(String s, String text) {
        int start = s.indexOf(text);
        if (start < 0) {
            return new SpannableStringBuilder(s);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary));
        builder.setSpan(foregroundColorSpan, start, start + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * For index 3 and stream name "Main" this gives the channel string followed by "3：Main"; an
     * index of 0 or below drops the channel part, an empty name drops the colon part, and null
     * info gives an empty string.
     */
    private String buildChannelLabel(CameraInfo surInfo) {
        StringBuilder builder = new StringBuilder();
        if (surInfo != null && surInfo.getCameraIndex() > 0) {
            builder.append(context.getString(R.string.channel) + surInfo.getCameraIndex());
        }
        if (surInfo != null && !TextUtils.isEmpty(surInfo.getStreamName())) {
            builder.append("：" + surInfo.getStreamName());
        }
        return builder.toString();
    }

    private int countSelected(List<FilterItem<CameraInfo>> children) {
        int count = 0;
        if (children == null) {
            return count;
        }
        for (FilterItem<CameraInfo> child : children) {
            if (child.isSelected()) {
                count++;
            }
        }
        return count;
    }

    private void removeRange(int startPosition, int count) {
        // Rows are collected first and removed by object afterwards, so removals don't shift the
        // indexes still being read; each remove drops the first entry equal to that object.
        List<FilterItem<CameraInfo>> toBeDeleted = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            FilterItem<CameraInfo> item = items.get(startPosition + i);
            toBeDeleted.add(item);
        }
        for (FilterItem item : toBeDeleted) {
            items.remove(item);
        }
        notifyItemRangeRemoved(startPosition, count);
    }

    public boolean isAllSelected() {
        // Children are checked through their title as well as, when expanded, as rows of their
        // own, so collapsed children still count. Title and "all" rows are skipped, and an empty
        // list gives true.
        for (FilterItem<CameraInfo> sourceInfo : items) {
            if (isSelectable(sourceInfo) && !sourceInfo.isSelected()) {
                return false;
            }
            if (sourceInfo.getChildren() != null) {
                for (FilterItem<CameraInfo> child : sourceInfo.getChildren()) {
                    if (isSelectable(child) && !child.isSelected()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean isSelectable(FilterItem<CameraInfo> item) {
        return item.getType() == TYPE_ITEM || item.getType() == TYPE_SUB_ITEM;
    }

    private void setAllSelected(boolean b) {
        // Also sets the "all" row and title rows, which isAllSelected ignores; a null list does
        // nothing.
        if (items != null) {
            for (FilterItem<CameraInfo> item : items) {
                item.setSelected(b);
                if (item.getChildren() != null) {
                    for (FilterItem<CameraInfo> child : item.getChildren()) {
                        child.setSelected(b);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    public List<String> getSelectedNames() {
        List<String> selected = new ArrayList<>();
        if (items != null) {
            for (FilterItem<CameraInfo> item : items) {
                // Child rows in items are skipped because every title's children are read below
                // whether or not it is expanded, so each child id is added once. Title and "all"
                // rows add no id of their own.
                if (item.getType() == TYPE_ALL || item.getType() == TYPE_SUB_ITEM) {
                    continue;
                }
                if (item.getType() == TYPE_ITEM) {
                    if (item.isSelected()) {
                        selected.add(item.getData().getAliDeviceId());
                    }
                    continue;
                }
                if (item.getType() == TYPE_TITLE) {
                    if (item.getChildren() != null && !item.getChildren().isEmpty()) {
                        for (FilterItem<CameraInfo> child : item.getChildren()) {
                            if (child.isSelected()) {
                                selected.add(child.getData().getAliDeviceId());
                            }
                        }
                    }
                }
            }
        }
        return selected;
    }

    public void clearSelection() {
        setAllSelected(false);
    }

    /**
     * A null list means "select everything". Otherwise each id marks the first visible row with
     * that device id. A title match also selects all its children. Children are matched through
     * their title too, so a child of a collapsed title, which is not in items, is selected as well.
     */
    public void restoreSelection(List<String> selectedNames) {
        // Clears every flag first, so only the ids in selectedNames end up selected.
        setAllSelected(false);
        if (selectedNames == null) {
            if (items == null || items.isEmpty()) {
                return;
            }
            for (FilterItem<CameraInfo> item : items) {
                if (item.getType() == TYPE_ALL) {
                    continue;
                }
                List<FilterItem<CameraInfo>> children = item.getChildren();
                // Title rows are marked here as well; in the id branch a title is marked only when
                // its own id is listed.
                item.setSelected(true);
                if (children != null) {
                    for (FilterItem<CameraInfo> child : item.getChildren()) {
                        child.setSelected(true);
                    }
                }
            }
        } else {
            // Each id is looked up separately, and the scan stops at the first row whose own id
            // matches, so children of later rows are not checked for that id. getChildren returns
            // an empty list rather than null, so the child loop runs zero times for rows without
            // children.
            for (String selectedName : selectedNames) {
                for (FilterItem<CameraInfo> item : items) {
                    if (item.getData() == null) {
                        continue;
                    }
                    for (FilterItem<CameraInfo> child : item.getChildren()) {
                        if (TextUtils.equals(selectedName, child.getData().getAliDeviceId())) {
                            child.setSelected(true);
                        }
                    }
                    String deviceId = item.getData().getAliDeviceId();
                    if (TextUtils.equals(selectedName, deviceId)) {
                        item.setSelected(true);
                        if (item.getType() == TYPE_TITLE && item.getChildren() != null) {
                            for (FilterItem<CameraInfo> child : item.getChildren()) {
                                child.setSelected(true);
                            }
                        }
                        break;
                    }
                }
            }
        }
        if (items != null && items.size() > 0) {
            // The "all" row is derived after every mark is set; for example, it stays unselected
            // if one selectable child is still off.
            items.get(0).setSelected(isAllSelected());
            notifyItemChanged(0);
        }
    }
}
