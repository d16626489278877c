/*
 * Settings row whose content layout comes from the psi_setting_layout attribute and is inflated
 * into this ConstraintLayout. The row then shows a label, a progress bar and an option text found
 * by fixed ids. setProgress recolors the bar, and the first legend's icon when present, in three
 * bands by fraction of the maximum: at least 80%, at least 60%, or below. Call setMaxValue before
 * setProgress, because the band uses the bar's current maximum.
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

public class ProgressSettingItemView extends ConstraintLayout {
    private TextView labelView;
    private ProgressBar progressBar;
    private TextView optionView;

    private TextView firstLegendView;
    private TextView secondLegendView;

    public ProgressSettingItemView(Context context) {
        this(context, null);
    }

    /**
     * Throws IllegalArgumentException when psi_setting_layout is missing. The label and option
     * strings are read from the same TypedArray, so they are applied before it is recycled at the
     * end.
     */
    public ProgressSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressSettingItemView);
        final int layoutId = typedArray.getResourceId(R.styleable.ProgressSettingItemView_psi_setting_layout, -1);
        if (-1 == layoutId) {
            throw new IllegalArgumentException("MUST be setup setting_layout properties");
        }

        inflate(context, layoutId, this);

        /**
         * The layout given by setting_layout may vary, but it MUST provide these ids.
         */
        labelView = findViewById(R.id.view_label);
        // Label, progress and option views are required. The legend views may be absent, and
        // setProgress skips view_first_legend when it is missing.
        ViewUtils.checkViewExists(labelView, R.layout.class, layoutId, "view_label");

        progressBar = findViewById(R.id.view_progress);
        ViewUtils.checkViewExists(progressBar, R.layout.class, layoutId, "view_progress");

        optionView = findViewById(R.id.view_option);
        ViewUtils.checkViewExists(optionView, R.layout.class, layoutId, "view_option");

        firstLegendView = findViewById(R.id.view_first_legend);
        secondLegendView = findViewById(R.id.view_second_legend);

        labelView.setText(typedArray.getString(R.styleable.ProgressSettingItemView_psi_label));
        optionView.setText(typedArray.getString(R.styleable.ProgressSettingItemView_psi_option));

        typedArray.recycle();
    }

    public void setLabelText(CharSequence text) {
        labelView.setText(text);
    }

    /**
     * Does not re-evaluate the color band; the next setProgress call does.
     */
    public void setMaxValue(int max) {
        progressBar.setMax(max);
    }

    /**
     * The fraction uses float division. Example: max 100 and progress 75 give 0.75, the 60% band.
     * With a max of 0, any positive progress gives Infinity and takes the 80% band, while progress
     * 0 gives NaN, fails both tests and takes the default band. The drawable is swapped before the
     * progress value is set.
     */
    public void setProgress(int progress) {
        float percentage = (float) progress / (float) progressBar.getMax();
        if (percentage >= 0.8f) {

            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.setting_progress_drawable_more_than_80_persent));
            if (firstLegendView != null)
            firstLegendView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.camera_activity_setting_storage_more_than_80),
                    null, null, null);

        } else if (percentage >= 0.6f) {

            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.setting_progress_drawable_more_than_60_persent));
            if (firstLegendView != null)
            firstLegendView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.camera_activity_setting_storage_more_than_60),
                    null, null, null);

        } else {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.setting_progress_drawable));
            if (firstLegendView != null)
            firstLegendView.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.camera_activity_setting_storage_first_legend),
                    null, null, null);
        }

        progressBar.setProgress(progress);
    }

    public void setProgressText(CharSequence text) {
        optionView.setText(text);
    }
}
