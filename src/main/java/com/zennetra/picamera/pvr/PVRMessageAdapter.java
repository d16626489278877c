/*
 * Shows one day's alarm messages from a DayMessageInfo in a RecyclerView, creating a fixed-height
 * PVRMessageItemView for each row. The adapter itself is the click listener of every row: a click
 * maps the row view back to its adapter position and forwards that to the ItemClickListener. Until
 * setDayMessageInfo is called, the list reports zero items and no further pages.
 */
package com.zennetra.picamera.pvr;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.base.ItemClickListener;
import com.zennetra.picamera.pvr.view.PVRMessageItemView;

public class PVRMessageAdapter extends RecyclerView.Adapter<PVRMessageAdapter.LocalViewHolder> implements View.OnClickListener {

    private static final String TAG = "PVRMessageAdapter";

    private ItemClickListener itemClickListener = null;

    private PVRMessageDataManager.DayMessageInfo dayMessageInfo = null;

    /**
     * Reads the held list directly, so a DayMessageInfo must already be set and position must lie
     * within its list.
     */
    public AlarmMessage getMessageItem(int position) {
        return dayMessageInfo.getMessageList().get(position);
    }

    public PVRMessageDataManager.DayMessageInfo getDayMessageInfo() {
        return dayMessageInfo;
    }

    /**
     * True while the day's paging token is not the finished marker; false when no day is set.
     */
    public boolean hasMore() {
        if (dayMessageInfo == null) {
            Log.w(TAG, "hasMore() dayMessageInfo: null");
            return false;
        }

        return !dayMessageInfo.isFinished();
    }

    @Override
    public void onBindViewHolder(@NonNull LocalViewHolder holder, int position) {
        AlarmMessage alarm = dayMessageInfo.getMessageList().get(position);

        holder.itemView.setMessage(alarm);
    }

    @NonNull
    @Override
    public LocalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every row gets the same height from the dimension resource, with its width filling the
        // parent.
        int height = parent.getResources().getDimensionPixelSize(R.dimen.lazydimen_198);
        PVRMessageItemView container = new PVRMessageItemView(parent.getContext());
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height);


        container.setLayoutParams(layoutParams);
        container.setClickable(true);

        //绑定点击事件回调
        container.setOnClickListener(this);


        return new LocalViewHolder(container);
    }


    /**
     * Only swaps the reference; it does not notify the RecyclerView, so the caller must refresh
     * the list itself.
     */
    public void setDayMessageInfo(@NonNull PVRMessageDataManager.DayMessageInfo dayMessageInfo) {
        this.dayMessageInfo = dayMessageInfo;
    }

    @Override
    public int getItemCount() {
        if (dayMessageInfo != null) {
            return dayMessageInfo.getMessageList().size();
        } else {
            return 0;
        }
    }

    public void setItemClickListener(ItemClickListener clickListener) {

        itemClickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {

            // Relies on each row being a direct child of the RecyclerView, as the views built in
            // onCreateViewHolder are.
            RecyclerView recyclerView = (RecyclerView) v.getParent();

            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);

            // RecyclerView reports a negative position while a row has no current adapter
            // position, so such clicks are dropped.
            if (holder != null && holder.getAdapterPosition() >= 0) {

                itemClickListener.onItemClick(recyclerView, v, holder.getAdapterPosition());
            }
        }
    }

    static class LocalViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides ViewHolder.itemView with a typed field, so holder.itemView in onBindViewHolder
         * reaches setMessage; the field stays null if a view of another type is passed in.
         */
        private PVRMessageItemView itemView;

        public LocalViewHolder(View itemView) {
            super(itemView);

            if (itemView instanceof PVRMessageItemView) {
                this.itemView = (PVRMessageItemView) itemView;
            }
        }


    }


}
