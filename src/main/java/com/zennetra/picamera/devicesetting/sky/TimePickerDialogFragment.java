/*
 * Dialog wrapping a TimeWheelPickerView that opens at the current hour and minute and reports the
 * chosen time, or a plain confirm, to the dialog's listener.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.TimeWheelPickerView;

import java.util.Calendar;

/**
 * 时间选择器, 参见:
 * {@link com.zennetra.picamera.view.TimeWheelPickerView}
 */
public class TimePickerDialogFragment extends BaseDialogFragment {

    /**
     * Set only in initContentView, so setTime works only after the content view has been built.
     */
    private TimeWheelPickerView timeWheelPicker;

    /**
     * 设置时间
     *
     * @param hour   小时
     * @param minute 分钟
     */
    public void setTime(int hour, int minute) {
        timeWheelPicker.setTime(hour, minute);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_time_picker;
    }

    @Override
    protected void initContentView(View root) {
        timeWheelPicker = root.findViewById(R.id.view_time_wheel_picker);
        Calendar now = Calendar.getInstance();
        // Starts at the device's local time; a later setTime call replaces it.
        timeWheelPicker.setTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        root.findViewById(R.id.view_confirm).setOnClickListener(v -> {
            // Only an OnTimeConfirmListener gets the picked value from getValue(). Any other
            // listener is told onConfirm instead.
            if (listener instanceof OnTimeConfirmListener) {
                ((OnTimeConfirmListener) listener).onTimeConfirmed(this, timeWheelPicker.getValue());
            } else {
                listener.onConfirm(this);
            }
        });
        // Cancel tells the listener and then dismisses; the confirm handler above does not
        // dismiss.
        root.findViewById(R.id.view_cancel).setOnClickListener(v -> {
            listener.onCancel(this);
            dismiss();
        });
    }

    @Override
    public void setListener(DialogListener listener) {
        super.setListener(listener);
    }

    public interface OnTimeConfirmListener extends DialogListener {
        void onTimeConfirmed(BaseDialogFragment dialog, String time);
    }
}
