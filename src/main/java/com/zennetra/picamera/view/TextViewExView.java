/*
 * A text view that passes each visibility change, whether of itself or of an ancestor, to one
 * optional listener after the framework has handled it; changedView tells which view changed.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class TextViewExView extends AppCompatTextView {
    public TextViewExView(Context context) {
        super(context);
    }

    public TextViewExView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewExView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(@NonNull View changedView, int visibility);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // With no listener set, the change is handled only by the base class.
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(changedView, visibility);
        }
    }

    /**
     * Public and holding a single listener; a new listener replaces the old one, and null turns
     * off the callbacks.
     */
    public OnVisibilityChangedListener visibilityListener;

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        visibilityListener = listener;
    }

}
