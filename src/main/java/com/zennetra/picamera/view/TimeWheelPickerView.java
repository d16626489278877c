/*
 * Inflates an hour picker (0–23) and a minute picker (0–59) and reports the time as zero-padded
 * "HH:mm". This view listens to both pickers and, when a listener is set, passes on the previous
 * and new time strings.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.zennetra.picamera.R;

import java.util.Locale;

public class TimeWheelPickerView extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private NumberPicker hourPicker, minutePicker;
    private OnTimeChangeListener valueChangeListener;

    public TimeWheelPickerView(Context context) {
        this(context, null);
    }

    public TimeWheelPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TimeWheelPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.view_time_picker, this, true);
        hourPicker = view.findViewById(R.id.hour);
        // The minimum is set after the maximum; the pickers cover every hour and minute of a day.
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setOnValueChangedListener(this);

        minutePicker = view.findViewById(R.id.minute);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setOnValueChangedListener(this);
    }

    public void setTime(int hour, int minutes){
        // NumberPicker.setValue does not notify its value-change listener, so setTime fires no
        // onTimeChanged.
        hourPicker.setValue(hour);
        minutePicker.setValue(minutes);
    }

    public String getValue() {
        // Example: hour 9 and minute 5 give "09:05".
        return String.format(Locale.getDefault(),"%02d:%02d",hourPicker.getValue(),minutePicker.getValue());
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (valueChangeListener != null) {
            String oldTime = null;
            // The old time is rebuilt by putting oldVal into the picker that changed. Any picker
            // other than hourPicker is treated as the minute picker. Example: the hour changing
            // from 9 to 10 at minute 5 reports "09:05" then "10:05".
            if (picker == hourPicker) {
                oldTime = String.format(Locale.getDefault(),"%02d:%02d",oldVal,minutePicker.getValue());
            } else {
                oldTime = String.format(Locale.getDefault(),"%02d:%02d",hourPicker.getValue(),oldVal);
            }

            valueChangeListener.onTimeChanged(this, oldTime, getValue());
        }
    }

    /**
     * 时间发生改变就会触发回调
     */
    public void setOnValueChangeListener(OnTimeChangeListener listener) {
        this.valueChangeListener = listener;
    }

    public interface OnTimeChangeListener {
        void onTimeChanged(View view, String oldTime, String newTime);
    }


}
