/*
 * Image view that passes every onVisibilityChanged call, after the default handling, to an
 * optional listener, so callers learn when this view or one of its ancestors changes visibility.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class ImageExView extends AppCompatImageView {
    public ImageExView(Context context) {
        super(context);
    }

    public ImageExView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageExView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnVisibilityChangedListener {
        void onVisibilityChange(@NonNull View changedView, int visibility);
    }

    /**
     * Public, and also set through setOnVisibilityChangedListener. Null means changes are not
     * forwarded, and a new listener replaces the old one.
     */
    public OnVisibilityChangedListener visibilityListener = null;

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(changedView, visibility);
        }
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener l) {
        visibilityListener = l;
    }
}
