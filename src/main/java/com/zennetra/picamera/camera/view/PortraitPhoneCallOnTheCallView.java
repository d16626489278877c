/*
 * Inflates a fixed layout that holds one title text view and shows the call-duration string in it.
 * PortraitPhoneCallView resets the text to 00:00:00 when entering the call state and forwards
 * setDuration here.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

/**
 * 描述:（竖屏模式下）通话中状态的子视图，显示通话时间文字。
 */
public class PortraitPhoneCallOnTheCallView extends ConstraintLayout {

    private TextView titleView = null;                  // 标题

    /**
     * 视图的构造函数
     * @param context
     * @param attrs
     */
    public PortraitPhoneCallOnTheCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_portrait_phone_call_on_the_call, this);

        setClipChildren(false);
        setClipToOutline(false);
        setClipToPadding(false);

        // 标题
        titleView = (TextView) findViewById(R.id.view_title);
    }

    /**
     * 设置显示的时间文字内容
     * @param text：时间文字。不用带格式化。
     */
    public void setText(String text) {
        // The string is shown exactly as given, with no formatting applied here.
        titleView.setText(text);
    }
}
