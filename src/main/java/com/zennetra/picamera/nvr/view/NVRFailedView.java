/*
 * Error placeholder for a failed stream, showing a message and a retry button. Only taps on the
 * retry button reach the registered listener, which receives this panel as the clicked view.
 * setOnLandscape switches the text sizes and the button's top margin between orientations.
 */
package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class NVRFailedView extends ConstraintLayout implements View.OnClickListener {
    private final static String TAG = NVRFailedView.class.getSimpleName();

    private TextView errorMessageView;
    private TextView retryView;
    /**
     * Listener registered through the overridden setOnClickListener; null means retry taps are
     * dropped.
     */
    private OnClickListener clickListener = null;

    public NVRFailedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.camera_video_bg);
        inflate(context, R.layout.view_nvr_failed, this);
        errorMessageView = (TextView)findViewById(R.id.view_error_message);
        retryView = (TextView)findViewById(R.id.view_retry);
        retryView.setOnClickListener(this);
    }

    /**
     * Only the retry button registers this view as its listener, so this runs only for that
     * button.
     */
    @Override
    public void onClick(View v) {
        if (null != clickListener) {
            clickListener.onClick(this);
        }
    }

    /**
     * Does not pass the listener to View, so taps elsewhere on the panel trigger nothing.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.clickListener = l;
    }

    /**
     * Both branches give the button the same size and background. Landscape uses txsize_42 text
     * and a lazydimen_40 top margin; portrait uses txsize_30 and lazydimen_19.
     */
    public void setOnLandscape(boolean landscape) {
        ConstraintLayout.LayoutParams layoutParams;
        if (landscape) {
            errorMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_42));
            layoutParams = (LayoutParams)retryView.getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_400);
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.lazydimen_101);
            layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_40);
            retryView.setLayoutParams(layoutParams);
            retryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_42));
            retryView.setBackgroundResource(R.drawable.index_btn_bg);
        } else {
            errorMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_30));
            layoutParams = (LayoutParams)retryView.getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_400);
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.lazydimen_101);
            layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.lazydimen_19);
            retryView.setLayoutParams(layoutParams);
            retryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_30));
            retryView.setBackgroundResource(R.drawable.index_btn_bg);
        }
    }

    /**
     * Takes a string resource id; the String overload below sets literal text.
     */
    public void setText(int resId) {
        errorMessageView.setText(resId);
    }

    public void setText(String message) {
        errorMessageView.setText(message);
    }
}
