/*
 * Loading indicator that spins an icon and shows a hint text. The hint comes from the standard
 * android:text attribute or from setHint. The rotation is built once in the constructor, started
 * or stopped by setVisibility and cleared again on detach, so it stops whenever the view is hidden
 * or leaves the window.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.AppConstants;

public class LoadingView extends RelativeLayout {
    private static final String LOG_TAG = "LoggingView";

    private ImageView iconView;
    private TextView hintView;
    private final RotateAnimation rotateAnimation;

    public LoadingView(@NonNull Context context) {
        this(context, null);
    }

    public LoadingView(@NonNull Context context,
                       @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_login_be_logging_in, this);
        iconView = findViewById(R.id.view_icon);
        hintView = findViewById(R.id.view_hint);

        // Reads only android:text; index 0 refers to it because it is the sole entry in the array.
        TypedArray a =
                context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        if (a.hasValue(0)) {
            hintView.setText(a.getString(0));
        }
        a.recycle();

        // Set the animation
        // TODO 这个参数可以做一个控件属性
        final int rotateRatio = 2000;
        // One full turn about the icon's centre every 2000 ms, at constant speed, repeating until
        // cleared.
        rotateAnimation =
                new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F,
                        Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(rotateRatio);
        rotateAnimation.setInterpolator(AppConstants.LINEAR_INTERPOLATOR);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing here stops the endless animation once the view leaves the window.
        iconView.clearAnimation();
    }

    public void setHint(String hint) {
        hintView.setText(hint);
    }

    @Override
    public void setVisibility(int visibility) {
        // The animation changes before the visibility itself; setting VISIBLE again restarts the
        // turn from 0 degrees.
        if (visibility != View.VISIBLE) {
            iconView.clearAnimation();
        } else {
            iconView.startAnimation(rotateAnimation);
        }
        super.setVisibility(visibility);
    }
}
