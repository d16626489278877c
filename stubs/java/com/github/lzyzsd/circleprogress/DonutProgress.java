package com.github.lzyzsd.circleprogress;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;

public class DonutProgress extends View {

    public DonutProgress(Context context) {
        super(context);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
