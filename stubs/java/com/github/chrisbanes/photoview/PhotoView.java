package com.github.chrisbanes.photoview;

import android.widget.ImageView;
import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
