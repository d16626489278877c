/*
 * A labelled setting row that wraps a seek bar and shows its current value in a text view. It
 * enforces a lower bound that the seek bar itself does not have. Title, title colour, text size,
 * max and min come from XML attributes. Seek bar callbacks are forwarded to one optional listener
 * after clamping. Both setProgress and onProgressChanged clamp to min, and a snapping flag stops
 * the nested change from being reported twice.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class SeekBarSettingItemView extends ConstraintLayout implements SeekBar.OnSeekBarChangeListener{

    private TextView titleView;
    private TextView progressView;
    private SeekBar seekBar;
    /**
     * Lower bound kept here instead of on the seek bar. Progress below it is pushed back up in
     * onProgressChanged and setProgress.
     */
    private int min;
    private SeekBar.OnSeekBarChangeListener changeListener;
    /**
     * True only while onProgressChanged resets a too-low value, so any nested callback caused by
     * that reset is not forwarded.
     */
    private boolean snapping;

    public SeekBarSettingItemView(Context context) {
        this(context, null);
    }

    public SeekBarSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation and initViews must come before the attributes are applied, because the title,
        // text size and max are written into the inflated children.
        inflate(context, R.layout.item_setting_seekbar_view, this);
        initViews();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SeekBarSettingItemView);
        String title = typedArray.getString(R.styleable.SeekBarSettingItemView_ic_seekbar_title);
        if (typedArray.hasValue(R.styleable.SeekBarSettingItemView_ic_seekbar_title_color)) {
            ColorStateList colorStateList = typedArray.getColorStateList(R.styleable.SeekBarSettingItemView_ic_seekbar_title_color);
            if (colorStateList != null) {
                titleView.setTextColor(colorStateList);
            } else {
                titleView.setTextColor(typedArray.getColor(R.styleable.SeekBarSettingItemView_ic_seekbar_title_color, Color.BLACK));
            }
        }
        // Size is read in pixels, with a dimension resource as fallback, and applied with
        // COMPLEX_UNIT_PX so it is not scaled a second time.
        float textSize = typedArray.getDimension(R.styleable.SeekBarSettingItemView_ic_seekbar_text_size, context.getResources().getDimensionPixelSize(R.dimen.lazydimen_45));
        // With no attributes the range runs from 0 to 10.
        int max = typedArray.getInt(R.styleable.SeekBarSettingItemView_ic_seekbar_max, 10);
        min = typedArray.getInt(R.styleable.SeekBarSettingItemView_ic_seekbar_min, 0);
        typedArray.recycle();
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setText(title);
        seekBar.setMax(max);
    }

    private void initViews() {
        titleView = findViewById(R.id.view_title);
        progressView = findViewById(R.id.view_progress);
        seekBar = findViewById(R.id.view_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public int getMax() {
        return seekBar.getMax();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example with min 3: dragging to 1 sets the flag and calls setProgress(3). The nested
        // callback for 3 updates the label but is not forwarded. The listener then receives 3
        // once.
        if (progress < min) {
            snapping = true;
            setProgress(min);
            snapping = false;
            if (changeListener != null) {
                changeListener.onProgressChanged(seekBar, min, fromUser);
            }
        } else {
            if (changeListener != null && !snapping) {
                changeListener.onProgressChanged(seekBar, progress, fromUser);
            }
            progressView.setText(String.valueOf(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (changeListener != null) {
            changeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (changeListener != null) {
            changeListener.onStopTrackingTouch(seekBar);
        }
    }

    /**
     * Only direct children are enabled or disabled with the row; deeper descendants change only if
     * a child passes the state on itself.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setMin(int min) {
        // Only stores the bound. The current progress is not re-checked until the next change or
        // setProgress call.
        this.min = min;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        changeListener = onSeekBarChangeListener;
    }

    public void setProgress(int progress) {
        // Clamps before setting. Example with min 2 and max 10: 15 becomes 10 and 0 becomes 2.
        if (progress > seekBar.getMax()) {
            progress = seekBar.getMax();
        } else if (progress < min) {
            progress = min;
        }
        seekBar.setProgress(progress);
        // The label is also set here, so it shows the value even when the seek bar reports no
        // change, for example when the value is the same as before.
        progressView.setText(String.valueOf(progress));
    }

    public void setTitle(@Nullable String text) {
        titleView.setText(text);
    }
}
