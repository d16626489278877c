/*
 * Input row built from an inflated layout holding a title, an editable field and a range label.
 * The constructor inflates, binds the three views, then fills title and range from XML attributes.
 * The field's hint is kept in inputHint so it can be hidden while the field has focus and restored
 * when focus leaves.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

/**
 * Common public layout.
 */
public class InputItemView extends ConstraintLayout {
    private static final String LOG_TAG = "InputItemView";

    private TextView titleView = null;
    private EditText inputEdit = null;
    private TextView rangeView = null;

    /**
     * Hint to restore when focus leaves the field; changed only by setInputHint.
     */
    private String inputHint = "";

    public InputItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // inflate layout
        inflate(context, R.layout.view_input_item, this);

        // init layout
        initViews();

        // init customized values
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InputItemView);
        String titleText = ta.getString(R.styleable.InputItemView_iiv_title);
        titleView.setText(titleText);
        String rangeText = ta.getString(R.styleable.InputItemView_iiv_range);
        // A missing range attribute leaves the layout's own text in place, whereas the title is
        // set even when the attribute is null.
        if (rangeText != null) {
            rangeView.setText(rangeText);
        }
        ta.recycle();
    }

    private void initViews() {
        titleView = findViewById(R.id.view_title);
        inputEdit = findViewById(R.id.view_input_text);
        rangeView = findViewById(R.id.view_range);

        inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Empty hint while editing, stored hint otherwise.
                inputEdit.setHint(hasFocus ? "" : inputHint);
            }
        });
    }

    public String getInputText() {
        return inputEdit.getText().toString();
    }

    public String getRightTitle() {
        // Returns the range label's text, or an empty string when it has none.
        if (rangeView.getText() != null) {
            return rangeView.getText().toString();
        }
        return "";
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        final int childCount = getChildCount();
        // Only direct children are toggled; deeper descendants keep their own state.
        for (int ii = 0; ii < childCount; ++ii) {
            getChildAt(ii).setEnabled(enabled);
        }
    }

    public void setInputHint(String text) {
        inputHint = text;
        inputEdit.setHint(text);
        // Clearing the text makes the new hint visible at once.
        inputEdit.setText("");
    }

    public void setInputText(String text) {
        // Null or empty input is ignored, so this cannot clear the field; setInputHint does that.
        if (!TextUtils.isEmpty(text)) {
            inputEdit.setText(text);
        }
    }

    public void setRangeText(String text) {
        rangeView.setText(text);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
