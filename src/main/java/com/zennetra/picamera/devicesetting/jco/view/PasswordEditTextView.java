/*
 * Password field built from a left icon, a text input and a checkbox, inflated from a layout and
 * configured by XML attributes. The input-mode attribute picks a masked and a plain input type,
 * and the checkbox switches between them, with checked meaning masked. A length filter caps input
 * at the max-length attribute; in alphanumeric mode it also drops every character outside ASCII
 * letters and digits. The minimum length is only stored for callers, and getPassword returns the
 * current text.
 */
package com.zennetra.picamera.devicesetting.jco.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

public class PasswordEditTextView extends androidx.constraintlayout.widget.ConstraintLayout {
    
    private static final String logTag = "PasswordEditTextView";
    /**
     * Values of the input-mode attribute; an unknown value is logged and leaves both input types
     * at 0.
     */
    private final int MODE_TEXT = 0;  // normal text
    private final int MODE_NUMBER = 1; // digit only
    private final int MODE_PASSWORD = 2; // password
    private final int MODE_ALPHANUMERIC = 3; // A..z, 0..9

    /**
     * passwordInputType masks the text and plainInputType shows it; both are chosen once in the
     * constructor.
     */
    private int passwordInputType;
    private int plainInputType;

    private ImageView   leftIcon;
    private EditText    inputField;
    private CheckBox    showPasswordCheck;
    
    private int minLength;

    /* 
     * filter out max length limit, and non-alphameric char if needed
     */
    private class PasswordLengthFilter extends InputFilter.LengthFilter {
        private int inputMode;

        public PasswordLengthFilter(int inputMode, int max) {
            super(max);
            this.inputMode = inputMode;
        }

        /**
         * Keeps only ASCII 0-9, a-z and A-Z; null or empty input is returned as it is.
         */
        private String stripNonAlphanumeric(String input) {
            if (TextUtils.isEmpty(input)) {
                return input;
            }

            char[] characters = input.toCharArray();
            StringBuilder sb = new StringBuilder();
            for (char ch : characters) {
              if ((ch >= '0' && ch <= '9') ||
                  (ch >= 'a' && ch <= 'z') ||
                  (ch >= 'A' && ch <= 'Z') ) {
                  sb.append(ch);
              }
            }
            return sb.toString();
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // check input mode.
            if (inputMode != MODE_ALPHANUMERIC) {
                // Any mode other than alphanumeric gets the plain LengthFilter truncation.
                return super.filter(source, start, end, dest, dstart, dend);
            }

            // only allows alphanumeric for MODE_ALPHANUMERIC
            String sourceText = source.toString();
            String filtered = stripNonAlphanumeric(sourceText);

            // check length
            int keep = getMax() - (dest.length() - (dend - dstart));
            if (keep <= 0) {
                return "";
            }
            if (keep >= end - start) {
                if (sourceText.equals(filtered)) {
                    // null tells the framework to accept the source unchanged; otherwise the
                    // stripped text replaces it, so 'a-b' becomes 'ab'.
                    return null;
                } else {
                    return filtered;
                }
            }
            else {
                keep += start;
                // Backs off one char so a surrogate pair is not split at the cut; if nothing then
                // remains, the input is rejected.
                if (Character.isHighSurrogate( source.charAt( keep - 1 ) ) ) {
                  --keep;
                  if ( keep == start ) {
                    return "";
                  }
                }
                // The cut is taken from the stripped text and clamped to its length.
                return filtered.subSequence(start, Math.min(keep, filtered.length()));
            }
        }
    }

    public PasswordEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children must be inflated into this layout before findViewById can find them.
        this.inflate(context, R.layout.view_password_input, this);
        inputField = findViewById(R.id.view_input_text);
        leftIcon = findViewById(R.id.view_left_icon);
        showPasswordCheck = findViewById(R.id.view_show_password_switch);
        
        Drawable leftDrawable = null;
        Drawable checkBoxOnDrawable = null;
        String hint = null;
        int inputMode = MODE_PASSWORD;
        int maxLength = Integer.MAX_VALUE;

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PasswordEditTextView);
        leftDrawable = attributes.getDrawable(R.styleable.PasswordEditTextView_petv_b_left_drawable);
        checkBoxOnDrawable = attributes.getDrawable(R.styleable.PasswordEditTextView_petv_c_check_on_drawable);
        hint = attributes.getString(R.styleable.PasswordEditTextView_petv_a_hint);
        // When the attribute is absent, the default 0 selects MODE_TEXT and replaces the
        // MODE_PASSWORD initial value.
        inputMode = attributes.getInt(R.styleable.PasswordEditTextView_petv_d_input_mode, 0);
        minLength = attributes.getInt(R.styleable.PasswordEditTextView_petv_f_min_length, 0);
        // The Integer.MAX_VALUE default leaves the length unlimited in practice.
        maxLength = attributes.getInt(R.styleable.PasswordEditTextView_petv_e_max_length, Integer.MAX_VALUE);
        attributes.recycle();

        switch(inputMode) {
            case MODE_TEXT:
                plainInputType = InputType.TYPE_CLASS_TEXT;
                passwordInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case MODE_NUMBER:
                plainInputType = InputType.TYPE_CLASS_NUMBER;
                passwordInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                break;
            case MODE_PASSWORD:
                plainInputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                passwordInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case MODE_ALPHANUMERIC:
                plainInputType = InputType.TYPE_CLASS_TEXT;
                passwordInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            default:
                AppLog.error(logTag, "PasswordEditTextView: invalid inputType value:" + inputMode);
                break;
        }

        leftIcon.setImageDrawable(leftDrawable);

        // The field starts masked.
        inputField.setInputType(passwordInputType);
        if (!TextUtils.isEmpty(hint)) {
            inputField.setHint(hint);
        }

        // check filters.
        inputField.setFilters(new InputFilter[]{ new PasswordLengthFilter(inputMode, maxLength)});

        // bind events
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked masks the text and unchecked shows it; moving the selection to the end
                // keeps the cursor after the last character.
                inputField.setInputType(isChecked ? passwordInputType : plainInputType);
                inputField.setSelection(inputField.getText().length());
            }
        });

        // init value
        showPasswordCheck.setChecked(true);
    }

    /**
     * This view does not enforce it; callers compare it with getPassword().length().
     */
    public int getMinLength() {
        return minLength;
    }

    public String getPassword() {
        Editable editable = inputField.getText();

        // Returns an empty string rather than null when the field has no text.
        if (editable != null) { return editable.toString(); }

        return "";
    }
}
