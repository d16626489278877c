package com.contrarywind.view;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;

public class WheelView extends View {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
