/*
 * Backs the operation log RecyclerView with a list of OperationLog entries. Each row shows the
 * description, the IP with an "IP:" prefix, the model, and the time as yyyy-MM-dd HH:mm:ss.
 * addLogs appends pages to the held list and notifies only the inserted range.
 */
package com.zennetra.picamera.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.data.OperationLog;
import com.zennetra.picamera.utils.TimeFormatter;

import java.util.List;

public class OperationLogAdapter extends RecyclerView.Adapter<OperationLogAdapter.LogViewHolder>{
    private List<OperationLog> logs;
    public OperationLogAdapter(List<OperationLog> list){
        // Keeps the given list itself, so later addLogs calls add to that same list object.
        logs = list;
    }

    /**
     * With 100 rows held and 50 added, this calls notifyItemRangeInserted(100, 50). With no list
     * held yet, the given list is adopted and the whole data set is refreshed.
     */
    public void addLogs(List<OperationLog> list){
        if(null == logs){
            logs = list;
            notifyDataSetChanged();
        }else {
            int start = logs.size();
            logs.addAll(list);
            notifyItemRangeInserted(start, list.size());

        }
    }

    @Override
    public void onBindViewHolder(@NonNull LogViewHolder viewHolder, int i) {
        OperationLog log = logs.get(i);
        viewHolder.descView.setText(log.getDescription());
        viewHolder.ipView.setText("IP:"+log.getIp());
        viewHolder.modelView.setText(log.getModel());
        viewHolder.dateView.setText(TimeFormatter.format(log.getTime(), "yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    @NonNull
    public LogViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_operation_log, viewGroup, false);
        return new LogViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return logs == null ? 0 : logs.size();
    }

    public static class LogViewHolder extends RecyclerView.ViewHolder{
        private TextView descView;
        private TextView ipView;
        private TextView modelView;
        private TextView dateView;

        public LogViewHolder(@NonNull View view){
            super(view);
            descView = view.findViewById(R.id.view_desc);
            ipView = view.findViewById(R.id.view_ip);
            modelView = view.findViewById(R.id.view_model);
            dateView = view.findViewById(R.id.view_date);
        }

    }
}
