/*
 * Shows an upgrade status as an image and a hint text inflated from a fixed layout, and callers
 * update each part through the two setters.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class UpgradeStatusView extends ConstraintLayout {
    private ImageView statusImage;
    private TextView statusHint;

    public UpgradeStatusView(Context context) {
        super(context);
        initView();
    }

    public UpgradeStatusView(Context context, AttributeSet attrs) {
        super(context,attrs);
        initView();
    }

    public UpgradeStatusView(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        initView();
    }

    /**
     * All three constructors share this method, so both child references are set however the view
     * is created.
     */
    private void initView() {
        inflate(getContext(), R.layout.item_upgrade_status, this);
        statusImage = findViewById(R.id.view_image_status);
        statusHint = findViewById(R.id.view_status_hint);
    }

    public void setStatusHintView(String hint) {
        statusHint.setText(hint);
    }

    /**
     * res must be a drawable resource id, which is passed straight to setImageResource.
     */
    public void setStatusImageView(int res) {
        statusImage.setImageResource(res);
    }

}
