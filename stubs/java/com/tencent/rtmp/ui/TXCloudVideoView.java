package com.tencent.rtmp.ui;

import android.widget.FrameLayout;
import android.content.Context;
import android.util.AttributeSet;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
