/*
 * A tab view that fills itself from the item_home_tabview layout at construction and makes itself
 * clickable, so it receives and consumes taps.
 */
package com.zennetra.picamera.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetra.picamera.R;

public class HomeTabView extends FrameLayout {
    private static final String TAG = HomeTabView.class.getSimpleName();
    private ImageView iconView;

    public HomeTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.item_home_tabview, this);
        setClickable(true);
    }
}
