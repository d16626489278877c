/*
 * Adapts AlarmMessage entries held in a MessageDataSource to MessageItemView rows in a
 * RecyclerView. The adapter builds that data source with itself and ITEM_CALLBACK, reads counts
 * and items from it, and sends deletes and the select-all flag back to it. A mode flag decides
 * whether tapping a row goes to the ItemClickListener or toggles the message's selection, which is
 * reported through the SelectionListener. Changing the mode rebinds every row so each view shows
 * the current mode.
 */
package com.zennetra.picamera.home.tabmessage;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.base.ItemClickListener;
import com.zennetra.picamera.base.SelectionListener;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private static final String TAG = "MessageAdapter";
    public static final String READ_STATE = "read";
    public static final String SELECT_STATE = "select";

    public static final int MODE_NORMAL = 0;
    public static final int MODE_SELECT = 1;

    /**
     * Items match by id alone; contents match when id and read flag agree, so a change to any
     * other field of a message with the same id does not count as a content change.
     */
    public static final DiffUtil.ItemCallback<AlarmMessage> ITEM_CALLBACK = new DiffUtil.ItemCallback<AlarmMessage>() {

        @Override
        public boolean areItemsTheSame(@NonNull AlarmMessage oldItem, @NonNull AlarmMessage newItem) {
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull AlarmMessage oldItem, @NonNull AlarmMessage newItem) {
            return oldItem.getId() == newItem.getId() && oldItem.getRead() == newItem.getRead();
        }

    };

    private int selectionMode;
    private MessageDataSource dataSource;
    private ItemClickListener clickListener;
    private SelectionListener checkedListener;

    public MessageAdapter() {
        selectionMode = MODE_NORMAL;
        dataSource = new MessageDataSource(this, ITEM_CALLBACK);
    }

    public MessageDataSource getDataSource() {
        return dataSource;
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode == MODE_SELECT;
    }

    @Override
    public int getItemCount() {
        return dataSource.getCount();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // The mode is set on every bind, before the data, because a recycled holder would
        // otherwise keep the mode it was last bound with.
        holder.messageItemView.setSelectMode(selectionMode);
        // Positions at or past the data source count bind null, so the row is cleared instead of
        // reading out of range.
        if (position < dataSource.getCount()) {
            final AlarmMessage message = dataSource.getItem(position);
            holder.messageItemView.bindData(message);

            // In select mode a tap toggles the message's selected flag, redraws it and recomputes
            // the data source's select-all flag. The selection callback gets the position captured
            // at bind time. Outside select mode the click listener gets the holder's current
            // adapter position.
            holder.messageItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelectionMode()) {
                        message.setSelected(!message.isSelected());
                        holder.messageItemView.refreshSelectState();
                        if (getDataSource().isAllSelected()) {
                            getDataSource().setSelectAll(true);
                        } else {
                            getDataSource().setSelectAll(false);
                        }
                        if (checkedListener != null) {
                            checkedListener.onSelectionChanged(position, message.isSelected());
                        }
                    } else if (clickListener != null) {
                        clickListener.onItemClick((ViewGroup) v.getParent(), v, holder.getAdapterPosition());
                    }
                }
            });

            holder.messageItemView.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The message to delete is read from the clicked view's own data rather than
                    // the bound variable; a view that is not a ViewDataProvider ignores the click.
                    if (view instanceof ViewDataProvider) {
                        AlarmMessage message = (AlarmMessage) ((ViewDataProvider) view).getViewData();
                        UmengEventReporter.onHomeMessageDeleteClick(view.getContext());
                        dataSource.deleteMessage(message);
                    }
                }
            });

            // The right icon toggles selection exactly like a tap in select mode, but it does so
            // without checking the mode.
            holder.messageItemView.setOnRightIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    message.setSelected(!message.isSelected());
                    holder.messageItemView.refreshSelectState();
                    if (getDataSource().isAllSelected()) {
                        getDataSource().setSelectAll(true);
                    } else {
                        getDataSource().setSelectAll(false);
                    }
                    if (checkedListener != null) {
                        checkedListener.onSelectionChanged(position, message.isSelected());
                    }
                }
            });

        } else {
            holder.messageItemView.bindData(null);
        }
    }

    @NonNull
    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MessageItemView itemView = new MessageItemView(parent.getContext());
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // When the view brings no layout params, rows take the full parent width and a fixed
        // height from a dimension resource.
        if (layoutParams == null) {
            layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    parent.getResources().getDimensionPixelSize(R.dimen.lazydimen_198));
        }
        itemView.setLayoutParams(layoutParams);
        return new ViewHolder(itemView);
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        // Rebinding every row is what pushes the new mode into each view through setSelectMode in
        // onBindViewHolder.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemCheckedListener(SelectionListener listener) {
        this.checkedListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private MessageItemView messageItemView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // messageItemView stays null for any other view type; onCreateViewHolder always passes
            // a MessageItemView.
            if (itemView instanceof MessageItemView) {
                messageItemView = (MessageItemView) itemView;
            }
        }
    }

}
