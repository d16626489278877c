/*
 * Adapter for the NVR's channel list, backed by a SparseArray of cameras keyed by channel number
 * starting at 1. Row position p shows channel p+1, so the rows cover channels 1 to the array's
 * size, and a channel with no entry is labelled as having no signal. One row, chosen through
 * setSelectedPosition, is drawn in the selected state.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

public class DeviceListAdapter extends BaseAdapter {

    private static final String TAG = "DeviceListAdapter";
    private SparseArray<CameraInfo> devices = null;
    private Context context;
    /**
     * Zero-based row position, not a channel number; row 0 is channel 1.
     */
    private int selectedPosition = 0;

    public DeviceListAdapter(Context context, SparseArray<CameraInfo> devices) {
        this.context = context;
        this.devices = devices;
    }

    /**
     * Builds the row title from the channel text resource and the number. For example, channel 3
     * with stream name Gate gives the resource text, then 3, then ：Gate, while a device with an
     * empty stream name keeps just the prefix and number.
     */
    public String getChannelLabel(int channel){

        CameraInfo device = devices.get(channel);
        String label = context.getString(R.string.channel)+channel;
        if(device == null){
            label += "：" + "(NO SIGNAL)";
        }else if(!TextUtils.isEmpty(device.getStreamName())){
            label += "：" + device.getStreamName();
        }
        return label;
    }

    @Override
    public CameraInfo getItem(int channel) {
        return devices.get(channel);
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null != devices ? devices.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_nvr_sub_device_list_item, null);
            // Inflating with a null parent drops the root's XML layout params, so the full width
            // and fixed row height are set here.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.turn_on_off_item_view_height));
            convertView.setLayoutParams(lp);
            holder = new ViewHolder();
            holder.coverView = (ImageView)convertView.findViewById(R.id.view_cover);
            holder.nameView = (TextView)convertView.findViewById(R.id.view_device_name);
            holder.channelView = (TextView)convertView.findViewById(R.id.view_chanel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        int channel = position + 1;
        String name = getChannelLabel(channel);
        holder.nameView.setText(name);
        holder.coverView.setImageResource(R.drawable.nvr_img);

        // Shows the channel over the row count, e.g. position 2 of eight rows shows 3/8.
        holder.channelView.setText(channel+"/"+getCount());
        // Both branches set the selected state because a recycled row keeps whatever state it last
        // had.
        if(position == selectedPosition){
            holder.nameView.setSelected(true);
            holder.channelView.setSelected(true);
        } else {
            holder.nameView.setSelected(false);
            holder.channelView.setSelected(false);
        }

        return convertView;
    }

    // 用于存放的实例创建的viewholder
    class ViewHolder {
        public ImageView coverView;
        public TextView nameView;
        public TextView channelView;
    }
}
