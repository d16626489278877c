/*
 * Inflates a fixed layout into itself and turns off child, outline and padding clipping, so
 * content may draw past its bounds; it holds no state and has no methods of its own.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

/**
 * 描述：（竖屏模式下）mute功能状态时的普通子视图。
 */
public class PortraitSpeakingNormalSubView extends ConstraintLayout {

    /**
     * 视图的构造函数
     * @param context
     * @param attrs
     */
    public PortraitSpeakingNormalSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated before clipping is set, so clipping applies with the layout's children already
        // attached.
        inflate(context, R.layout.view_portrait_speaking_normal_sub, this);

        setClipChildren(false);
        setClipToOutline(false);
        setClipToPadding(false);
    }
}
