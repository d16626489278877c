/*
 * Compound view that inflates its own layout and shows one of three strength images, high, middle
 * or low, in a single ImageView. Each show method replaces the image set by the previous call.
 */
package com.zennetra.picamera.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class PasswordStrengthView extends ConstraintLayout {
    private ImageView strengthImage;

    public PasswordStrengthView(Context context) {
        this(context, null);
    }

    public PasswordStrengthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordStrengthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this view itself, so initViews can find the ImageView among its own
        // children right after.
        inflate(context, R.layout.view_password_strength, this);
        initViews();
    }

    private void initViews() {
        strengthImage = findViewById(R.id.view_password_strength);
    }

    public void showHighStrength() {
        strengthImage.setImageResource(R.drawable.password_strength_high);
    }

    public void showLowStrength() {
        strengthImage.setImageResource(R.drawable.password_strength_low);
    }

    public void showMiddleStrength() {
        strengthImage.setImageResource(R.drawable.password_strength_middle);
    }

}
