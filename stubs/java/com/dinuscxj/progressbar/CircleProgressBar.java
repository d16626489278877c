package com.dinuscxj.progressbar;

import android.widget.ProgressBar;
import android.content.Context;
import android.util.AttributeSet;

public class CircleProgressBar extends ProgressBar {

    public CircleProgressBar(Context context) {
        super(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
