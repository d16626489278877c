/*
 * Shows a list of fixed light durations from 10 to 60 in steps of 5, marks the one given to
 * setSelectedDuration, and closes and reports the tapped value to a TimeSelectListener. The
 * adapter and the window size are set in onStart, so the caller must set the selected value and
 * the listener before show for the mark and the callback to take effect.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zennetra.picamera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimeListDialog extends Dialog implements AdapterView.OnItemClickListener {

    private static final String TAG = "TimeListDialog";

    private ListView listView;
    private TimeSelectListener listener;
    /**
     * Eleven values; the position of a tapped row indexes straight into this list.
     */
    private final List<Integer> durations = Arrays.asList(
            10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60);
    private int selectedDuration;

    public TimeListDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_camera_setting_alarm_light_time);
    }

    public int getLayoutId() {
        return R.layout.dialog_camera_setting_alarm_light_time;
    }

    /**
     * Runs on every onStart, rebuilding the adapter with the current selectedDuration and making
     * the window as wide as its parent with a height that wraps its content.
     */
    protected void initViews() {

        listView = findViewById(R.id.view_setting_alarm_light_time_list);
        listView.setAdapter(new TimeAdapter(durations, selectedDuration));
        listView.setOnItemClickListener(this);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedDuration(int selectedDuration) {
        this.selectedDuration = selectedDuration;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses before calling back; without a listener the picked value is dropped.
        dismiss();
        if (listener != null) {
            listener.onDurationSelected(durations.get(position));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initViews();
    }

    public interface TimeSelectListener {
        void onDurationSelected(int duration);
    }

    private static class TimeAdapter extends BaseAdapter {
        private List<Integer> values;

        private int selectedValue = -1;

        public TimeAdapter(List<Integer> values, int selectedValue) {
            // A null list becomes an empty one, so getCount returns 0 and no rows are drawn.
            this.values = values != null ? values : new ArrayList<>();
            this.selectedValue = selectedValue;
        }

        @Override
        public Integer getItem(int position) {
            return values.get(position);
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder vh;
            // Inflates only when there is no recycled row that carries a holder tag; otherwise it
            // reuses that row's holder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_light_alarm_time, parent, false);
                vh = new ItemViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ItemViewHolder) convertView.getTag();
            }
            // The Integer from getItem is unboxed against the int, so this compares values; a
            // selectedValue not in the list, such as 0 or 12, marks no row.
            vh.iconView.setSelected(selectedValue == getItem(position));
            vh.titleView.setText(parent.getResources().getString(R.string.light_delay_second, values.get(position)));
            return convertView;
        }
    }

    private static class ItemViewHolder {
        private TextView titleView;
        private ImageView iconView;

        ItemViewHolder(View view) {
            titleView = view.findViewById(R.id.view_main_title);
            iconView = view.findViewById(R.id.view_right_icon);
        }
    }

}
