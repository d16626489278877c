/*
 * A row with a title and a signal indicator made of an icon and a low, middle or high label.
 * setCellularSignal and setWifiSignal each map a raw reading to a level and pass it to setLevel,
 * which chooses one of five drawables and a label. Title text, colour and size come from XML
 * attributes.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

public class SignalItemView extends ConstraintLayout {

    private static final String TAG = "SignalItemView";
    private TextView titleView;
    private ImageView signalImage;
    private TextView signalText;

    /**
     * Only the attribute-set constructor exists, so the view is built by layout inflation or with
     * explicit attributes.
     */
    public SignalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.item_signal_view, this);
        initViews();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SignalItemView);
        String title = typedArray.getString(R.styleable.SignalItemView_ic_signal_item_title);
        if (typedArray.hasValue(R.styleable.SignalItemView_ic_signal_item_text_color)) {
            ColorStateList colorStateList = typedArray.getColorStateList(R.styleable.SignalItemView_ic_signal_item_text_color);
            if (colorStateList != null) {
                titleView.setTextColor(colorStateList);
            } else {
                titleView.setTextColor(typedArray.getColor(R.styleable.SignalItemView_ic_signal_item_text_color, Color.BLACK));
            }
        }
        // Size is read in pixels and applied with COMPLEX_UNIT_PX so it is not scaled again.
        float textSize = typedArray.getDimension(R.styleable.SignalItemView_ic_signal_item_text_size, context.getResources().getDimensionPixelSize(R.dimen.lazydimen_45));
        typedArray.recycle();
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setText(title);
    }

    private void initViews() {
        titleView = findViewById(R.id.view_title);
        signalImage = findViewById(R.id.view_signal);
        signalText = findViewById(R.id.view_signal_text);
    }

    public void setCellularSignal(int signal) {
        AppLog.error(TAG, "setCellularSignal:" + signal);
        int level;
        // The thresholds are strict: 56 and above gives 5, 46 to 55 gives 4, 36 to 45 gives 3, 26
        // to 35 gives 2, and 25 or less, including negatives, gives 1.
        if (signal > 55) {
            level = 5;
        } else if (signal > 45) {
            level = 4;
        } else if (signal > 35) {
            level = 3;
        } else if (signal > 25) {
            level = 2;
        } else {
            level = 1;
        }
        setLevel(level);
    }

    public void setLevel(int level) {
        // Levels 1 and 2 both read low, and 4 and 5 both read high. Values below 1 take the lowest
        // step and values above 5 the highest, so every level changes both views.
        if (level <= 1) {
            signalImage.setImageResource(R.drawable.signal01);
            signalText.setText(R.string.signal_low);
        } else if (level == 2) {
            signalImage.setImageResource(R.drawable.signal02);
            signalText.setText(R.string.signal_low);
        } else if (level == 3) {
            signalImage.setImageResource(R.drawable.signal03);
            signalText.setText(R.string.signal_middle);
        } else if (level == 4){
            signalImage.setImageResource(R.drawable.signal04);
            signalText.setText(R.string.signal_high);
        } else if (level >= 5) {
            signalImage.setImageResource(R.drawable.signal05);
            signalText.setText(R.string.signal_high);
        }
    }

    public void setWifiSignal(int signal) {
        // Scales a 0 to 100 reading to 0 to 5 and adds 0.5 before truncating. For example, 50
        // gives 3 (2.5 + 0.5), 30 gives 2 (1.5 + 0.5), and 9 gives 0, which setLevel shows as the
        // lowest step.
        int level = (int) (5 * (signal / 100.0) + 0.5);
        AppLog.error(TAG, "level:" + level + ", signal:" + signal);
        setLevel(level);
    }
}
