/*
 * Supplies camera entries to a spinner and shows each entry's display name in one text view from
 * the shared spinner row layout. Rows are recycled: a ViewHolder kept in the row's tag holds the
 * text view, so the lookup runs once for each inflated row.
 */
package com.zennetra.picamera.uploadlog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

import java.util.List;

public class DeviceAdapter2 extends BaseAdapter {
    private Context context;
    private List<CameraInfo> devices;

    public DeviceAdapter2(Context context, List<CameraInfo> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public CameraInfo getItem(int position) {
        return devices.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the spinner shows no rows.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when none is offered for reuse. The row layout must contain
        // android.R.id.text1, which ViewHolder looks up.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback_spinner_text, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(devices.get(position).getDisplayName());
        return convertView;
    }

    private class ViewHolder {
        TextView textView;
        public ViewHolder(View convertView) {
            textView = (TextView)convertView.findViewById(android.R.id.text1);
        }
    }
}
