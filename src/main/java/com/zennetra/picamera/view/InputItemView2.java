/*
 * Input row with a title, a hint title and an editable field. Title and hint title come from XML
 * attributes at construction. Unlike a plain hint, setInputHint puts its text into the field as
 * editable content, while inputHint is reused by the focus listener as the hint shown when the
 * field loses focus.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

/**
 * Common public layout.
 */
public class InputItemView2 extends ConstraintLayout {
    private static final String LOG_TAG = "InputItemView";

    private TextView titleView = null;
    private TextView hintTitleView = null;
    private EditText inputEdit = null;

    private String inputHint = "";

    public InputItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        // inflate layout
        inflate(context, R.layout.view_input_item2, this);

        // init layout
        initViews();

        // init customized values
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InputItemView2);
        String titleText = ta.getString(R.styleable.InputItemView2_iiv2_title);
        titleView.setText(titleText);
        String rangeText = ta.getString(R.styleable.InputItemView2_iiv2_range);
        // Without the attribute, the hint title keeps the layout's own text.
        if (rangeText != null) {
            hintTitleView.setText(rangeText);
        }
        ta.recycle();
    }

    private void initViews() {
        titleView = findViewById(R.id.view_title);
        hintTitleView = findViewById(R.id.view_hint_title);
        inputEdit = findViewById(R.id.view_input_text);

        inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hint hidden while focused, restored from inputHint afterwards.
                inputEdit.setHint(hasFocus ? "" : inputHint);
            }
        });
    }

    public String getInputText() {
        return inputEdit.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        final int childCount = getChildCount();
        // Enables or disables direct children only.
        for (int ii = 0; ii < childCount; ++ii) {
            getChildAt(ii).setEnabled(enabled);
        }
    }

    public void setInputHint(String text) {
        inputHint = text;
        // The text becomes the field's content rather than its hint, and the cursor moves to its
        // end: with "abc" the selection is placed at 3.
        inputEdit.setText(text);
        try {
            inputEdit.setSelection(inputHint.length());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
