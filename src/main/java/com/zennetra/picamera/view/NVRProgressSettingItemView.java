/*
 * Setting row whose layout is chosen per use through a required XML attribute and must contain a
 * label, a progress bar and two text views with fixed ids. The constructor inflates that layout,
 * binds and checks each view, then fills their texts from attributes. Afterwards setMaxValue and
 * setProgress drive the bar, and setProgress also swaps the bar's drawable and the left text's
 * legend icon according to how full the bar is.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ViewUtils;

/**
 * Setting item with a label, a progress bar and progress hints on its left and right.
 */

public class NVRProgressSettingItemView extends ConstraintLayout {
    private TextView labelView;
    private ProgressBar progressBar;
    private TextView leftTextView;
    private TextView rightTextView;

    public NVRProgressSettingItemView(Context context) {
        this(context, null);
    }

    public NVRProgressSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get custom properties
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NVRProgressSettingItemView);
        // -1 marks the attribute as absent; without a layout there is nothing to bind, so
        // construction fails with IllegalArgumentException.
        int layoutRrcId = a.getResourceId(R.styleable.NVRProgressSettingItemView_npsi_setting_layout, -1);
        if (-1 == layoutRrcId) {
            throw new IllegalArgumentException("MUST be setup setting_layout properties");
        }
        inflate(context, layoutRrcId, this);

        labelView = findViewById(R.id.view_label);
        // Each bound view is passed to ViewUtils.checkViewExists together with the layout resource
        // and the name of the expected id.
        ViewUtils.checkViewExists(labelView, R.layout.class, layoutRrcId, "view_label");
        progressBar = findViewById(R.id.view_progress);
        ViewUtils.checkViewExists(progressBar, R.layout.class, layoutRrcId, "view_progress");
        leftTextView = findViewById(R.id.view_left_text);
        ViewUtils.checkViewExists(leftTextView, R.layout.class, layoutRrcId, "view_left_text");
        rightTextView = findViewById(R.id.view_right_text);
        ViewUtils.checkViewExists(rightTextView, R.layout.class, layoutRrcId, "view_right_text");

        // Absent text attributes yield null, which leaves the views empty.
        labelView.setText(a.getString(R.styleable.NVRProgressSettingItemView_npsi_label));
        leftTextView.setText(a.getString(R.styleable.NVRProgressSettingItemView_npsi_left_text));
        rightTextView.setText(a.getString(R.styleable.NVRProgressSettingItemView_npsi_right_text));
        a.recycle();
    }

    public void setLabelText(CharSequence text) {
        labelView.setText(text);
    }

    public void setMaxValue(int value) {
        progressBar.setMax(value);
    }

    public void setProgress(int value) {
        // Thresholds use the ratio to the current max, so setMaxValue should come first. With max
        // 100, a value of 65 gives 0.65 and picks the 60 percent set, and 85 picks the 80 percent
        // set. A max of 0 yields Infinity for positive values, picking the 80 percent set, and NaN
        // for 0, which fails both tests and falls to the default.
        float progressRate = (float) value / progressBar.getMax();
        if (progressRate >= 0.80f) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.setting_progress_drawable_more_than_80_persent));
            leftTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.camera_activity_nvr_setting_storage_more_than_80), null, null, null);
        } else if (progressRate >= 0.60f) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.setting_progress_drawable_more_than_60_persent));
            leftTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.camera_activity_nvr_setting_storage_more_than_60), null, null, null);
        } else {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.setting_progress_drawable));
            leftTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.camera_activity_nvr_setting_storage_first_legend), null, null, null);
        }
        // The drawable is set before the value, so the new progress draws with the matching
        // drawable.
        progressBar.setProgress(value);
    }

    public void setProgressLeftText(CharSequence text) {
        leftTextView.setText(text);
    }

    public void setProgressRightText(CharSequence text) {
        rightTextView.setText(text);
    }
}
