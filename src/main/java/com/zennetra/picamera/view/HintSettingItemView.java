/*
 * A ConstraintLayout subclass that only passes the XML inflation constructor on to its parent and
 * adds no behaviour of its own.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class HintSettingItemView extends ConstraintLayout {
    private static final String TAG = HintSettingItemView.class.getSimpleName();

    public HintSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
