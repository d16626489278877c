/*
 * Builds the rows of a list of camera channels from a SparseArray of CameraInfo keyed by channel
 * number. Each row shows a label from getChannelLabel, a fixed cover image and an "n/total"
 * counter. setSelectedPosition records one highlighted row and redraws the list, so getView marks
 * that row's texts as selected. Row views are inflated once and then reused through a ViewHolder
 * kept in the view's tag.
 */
package com.zennetra.picamera.nvr;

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

public class NvrDeviceListAdapter extends BaseAdapter{
    private static final String TAG = "DeviceListAdapter";
    private Context context = null;
    /**
     * Holds the caller's array itself, not a copy, so the caller's later changes show up after
     * notifyDataSetChanged; keys are channel numbers.
     */
    private SparseArray<CameraInfo> devices = null;
    /**
     * Zero-based list position of the highlighted row; the first row is highlighted until set
     * otherwise.
     */
    private int selectedPosition = 0;

    public NvrDeviceListAdapter(Context context, SparseArray<CameraInfo> infos) {
        super();
        this.context = context;
        devices = infos;
    }

    /**
     * Looks the entry up by channel key, not by list position. For channel 3 with stream name
     * "Door" the result is the localized channel string, then "3", a full-width colon and "Door".
     * A missing entry or an empty name leaves only the string and the number.
     */
    public String getChannelLabel(int channel){
        CameraInfo info = devices.get(channel);
        String channelInfo = context.getString(R.string.channel) + channel;
        if (info != null){
            if (!TextUtils.isEmpty(info.getStreamName()))
                channelInfo += "："+info.getStreamName();
        }
        return channelInfo;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so the list shows no rows.
        if (devices != null) {
            return devices.size();
        }
        return 0;
    }

    @Override
    public CameraInfo getItem(int position) {
        // Takes the position-th key in ascending key order, so gaps between channel numbers are
        // skipped; for keys 1, 2 and 5, position 2 returns channel 5.
        int channel = devices.keyAt(position);
        return devices.get(channel);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int position){
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.layout_nvr_sub_device_list_item, null);
            // The view is inflated with no parent, so its layout params are set here, with the
            // height taken from a dimension resource.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.turn_on_off_item_view_height)));
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.view_cover);
            holder.deviceName = (TextView) convertView.findViewById(R.id.view_device_name);
            holder.channel = (TextView) convertView.findViewById(R.id.view_chanel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Row position 0 shows channel 1, because the label and the counter use position+1 as the
        // channel key rather than keyAt.
        int ch = position+1;
        String channelInfo = getChannelLabel(ch);
        holder.deviceName.setText(channelInfo);
        holder.cover.setImageResource(R.drawable.nvr_img);
        // Counter such as "2/5" for the second of five rows.
        String nof =  ch + "/" + getCount();
        holder.channel.setText(nof);

        // Both branches set the selected state because a reused view may still carry the selection
        // of the row it showed before.
        if (position == selectedPosition){
            holder.deviceName.setSelected(true);
            holder.channel.setSelected(true);
        }else {
            holder.deviceName.setSelected(false);
            holder.channel.setSelected(false);
        }

        return convertView;
    }

    class ViewHolder {
        public ImageView cover;
        public TextView deviceName;
        public TextView channel;
    }

}
