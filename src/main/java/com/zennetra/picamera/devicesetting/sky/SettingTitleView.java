/*
 * Shows a settings heading: it inflates its layout into itself, finds the title text view, reads
 * the stv_title attribute from the XML and displays it. setTitle can replace the text later.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

public class SettingTitleView extends FrameLayout {
    private static final String TAG = SettingTitleView.class.getSimpleName();

    private TextView titleView = null;

    public SettingTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_camera_settings_title, this);

        titleView = (TextView) findViewById(R.id.view_title);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingTitleView);
        // The title is null when the attribute is absent, which leaves the title empty.
        String title = typedArray.getString(R.styleable.SettingTitleView_stv_title);
        AppLog.debug(TAG, "title: " + title);

        // The title string is read before recycling because the attribute array must not be used
        // after recycle returns it.
        typedArray.recycle();
        setTitle(title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
