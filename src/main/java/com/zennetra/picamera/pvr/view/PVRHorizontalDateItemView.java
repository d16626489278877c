/*
 * A list item that shows one day as MM-dd and reports it as yyyyMMdd, both formatted in UTC.
 * Because of this, a time of p × 86400000 ms always prints day p after 1970-01-01, whatever the
 * device zone. setTime reuses one Date per view, which recycling rebinds, and setSelected shows or
 * hides the marker icon alongside the normal selected state.
 */
package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PVRHorizontalDateItemView extends ConstraintLayout {
    private static final String TAG = "PVRHorizontalDateItemView";
    private SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private Date date = new Date();
    private TextView dateText = null;
    private ImageView selectedIcon = null;

    public PVRHorizontalDateItemView(Context context) {
        super(context);
        // Inflates into this view itself, so the findViewById calls below resolve the layout's
        // children.
        ViewGroup.inflate(context, R.layout.view_pvr_horizontal_date_text, this);
        dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateText = findViewById(R.id.view_date_text);
        selectedIcon = findViewById(R.id.view_image);
    }

    /**
     * Reflects the last setTime; before any call it holds the moment of construction.
     */
    public String getDateText() {
        return dateFormat.format(date);
    }

    public long getTime() {
        return date.getTime();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        AppLog.debug(TAG, "selected: " + selected + ", text: " + dateText.getText());
        // INVISIBLE rather than GONE keeps the icon's layout space.
        selectedIcon.setVisibility(selected ? VISIBLE : INVISIBLE);
    }

    /**
     * For example, 86400000 shows 01-02, and getDateText then returns 19700102.
     */
    public void setTime(long timeStampMs) {
        date.setTime(timeStampMs);
        String text = dayFormat.format(date);
        AppLog.debug(TAG, "text: " + text);
        dateText.setText(text);
    }
}
