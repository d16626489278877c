/*
 * A settings row that inflates a layout chosen by attribute, finds a label and a spinner in it,
 * and sets the label text from another attribute. The spsi_setting_layout attribute is required:
 * without it construction fails with IllegalArgumentException, and the finally block recycles the
 * TypedArray either way. The remaining methods pass straight through to the label or the spinner.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ViewUtils;

public class SpinnerSettingItemView extends ConstraintLayout {
    private TextView labelView;
    private Spinner optionSpinner;

    public SpinnerSettingItemView(Context context) {
        this(context, null);
    }

    public SpinnerSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init attributes
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpinnerSettingItemView);
        try {
        int innerLayout = typedArray.getResourceId(R.styleable.SpinnerSettingItemView_spsi_setting_layout, -1);
        // -1 is the default requested above, so it means the attribute was not given.
        if (-1 == innerLayout) {
            throw new IllegalArgumentException("MUST be setup setting_layout properties");
        }
        inflate(context, innerLayout, this);

        labelView = findViewById(R.id.view_label);
        // Each required view is found by id and passed to ViewUtils.checkViewExists together with
        // the layout and the id name it should have.
        ViewUtils.checkViewExists(labelView, R.layout.class, innerLayout, "view_label");

        optionSpinner = findViewById(R.id.view_option);
        ViewUtils.checkViewExists(optionSpinner, R.layout.class, innerLayout, "view_option");

        final String labelText = typedArray.getString(R.styleable.SpinnerSettingItemView_spsi_label);
        labelView.setText(labelText);
        } finally {
        typedArray.recycle();
        }
    }

    public void setAdapter(SpinnerAdapter adapter) {
        optionSpinner.setAdapter(adapter);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only direct children change; deeper views keep their own enabled state.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    public void setLabelText(CharSequence text) {
        labelView.setText(text);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        optionSpinner.setOnItemSelectedListener(listener);
    }

    public void setSelection(int index) {
        optionSpinner.setSelection(index);
    }
}
