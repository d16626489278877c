/*
 * Inflates a fixed layout into itself and turns off child, outline and padding clipping, with no
 * other behaviour. PortraitPhoneCallView shows it in the normal state and takes its own size from
 * it.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

/**
 * 描述:（竖屏模式下）电话呼叫视图中普通状态的子视图。
 */
public class PortraitPhoneCallNormalSubView extends ConstraintLayout {
    private static final String TAG = PortraitPhoneCallNormalSubView.class.getSimpleName();

    /**
     * 构造函数，初始化View
     * @param context
     * @param attrs
     */
    public PortraitPhoneCallNormalSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated before clipping is set, so clipping applies with the layout's children already
        // attached.
        inflate(context, R.layout.view_portrait_phone_call_normal_sub, this);

        setClipChildren(false);
        setClipToOutline(false);
        setClipToPadding(false);
    }
}
