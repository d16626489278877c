/*
 * Image view that always measures itself square: it takes the width offered by the parent's
 * measure spec and uses it as both width and height, so the drawable's own size never affects the
 * view's size.
 */
package com.zennetra.picamera.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * 宽高比例为1:1的ImageView
 */
public class RatioImageView extends AppCompatImageView {

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioImageView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width size is read; the height spec and both spec modes are ignored, and
        // super.onMeasure is not called.
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, w);
    }
}
