/*
 * Renders share notices in a RecyclerView, one row per RecordItem. Each row shows the formatted
 * start time, the category text, and either agree and refuse buttons or a status label. Taps on
 * the buttons go to one listener along with the row's item, plus true for agree or false for
 * refuse.
 */
package com.zennetra.picamera.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.RecordItem;
import com.zennetra.picamera.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {
    /**
     * Holds its own copy of the list passed in, so later changes to the caller's list do not reach
     * the rows.
     */
    private List<RecordItem> noticeList = new ArrayList<>();
    private OnNoticeActionListener actionListener;

    public NoticeAdapter(List<RecordItem> list) {
        noticeList.addAll(list);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final RecordItem recordItem = noticeList.get(position);
        holder.dateView.setText(TimeFormatter.format(recordItem.getStartTime()));
        holder.descriptionView.setText(recordItem.getCategory());
        // Everything is hidden first because holders are recycled. Code -1 then shows both
        // buttons, 0 shows user_agree, 1 user_refuse and 3 out_of_date. Any other code leaves
        // neither buttons nor status: a row with code 2 shows only the date and the text.
        holder.agreeView.setVisibility(View.GONE);
        holder.disagreeView.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.GONE);
        if (recordItem.getCode() == -1) {
            holder.agreeView.setVisibility(View.VISIBLE);
            holder.disagreeView.setVisibility(View.VISIBLE);
        } else {
            if (recordItem.getCode() == 0) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText(R.string.user_agree);
            } else if (recordItem.getCode() == 1) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText(R.string.user_refuse);
            } else if (recordItem.getCode() == 3) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText(R.string.out_of_date);
            }
        }

        //同意
        holder.agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are set on every bind, even while the buttons are hidden, and capture
                // this position's item. The listener field is read at tap time.
                if (actionListener != null) {
                    actionListener.onAction(v, recordItem, true);
                }
            }
        });

        //拒绝
        holder.disagreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAction(v, recordItem, false);
                }
            }
        });
    }

    @NonNull
    @Override
    public NoticeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, parent, false);
        return new ViewHolder(view);
    }

    public void setOnActionListener(OnNoticeActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public int getItemCount() {
        return noticeList == null ? 0 : noticeList.size();
    }

    public interface OnNoticeActionListener{
        void onAction(View view, RecordItem recordItem, boolean approved);
    }

    /**
     * The fields are private but still reachable from onBindViewHolder, because the holder is an
     * inner class of the adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView descriptionView;
        private TextView agreeView;
        private TextView disagreeView;
        private TextView statusView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.view_date);
            descriptionView = itemView.findViewById(R.id.view_description);
            agreeView = itemView.findViewById(R.id.view_agree);
            disagreeView = itemView.findViewById(R.id.view_disagree);
            statusView = itemView.findViewById(R.id.view_status);
        }
    }
}
