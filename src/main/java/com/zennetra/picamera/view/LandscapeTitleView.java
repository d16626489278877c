/*
 * Title bar for landscape screens that inflates a fixed layout and forwards text to its single
 * title TextView, given either as a string resource id or as a literal string.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class LandscapeTitleView extends ConstraintLayout {
    private static final String LOG_TAG = LandscapeTitleView.class.getSimpleName();

    private TextView titleView;

    /**
     * Every constructor inflates the layout and binds titleView.
     */
    public LandscapeTitleView(Context context) {
        this(context, null);
    }

    public LandscapeTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LandscapeTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_landscape_title, this);
        titleView = findViewById(R.id.view_title_text);
    }

    /**
     * The int overload takes a string resource id, not a number to display.
     */
    public void setText(int strId) {
        titleView.setText(strId);
    }

    public void setText(String text) {
        titleView.setText(text);
    }
}
