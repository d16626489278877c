/*
 * Password field that reads the standard Android hint, maxLength and inputType attributes and adds
 * a checkbox for showing or hiding the text. The input class of the declared inputType is kept, so
 * toggling picks number or text password variations to match. getPassword is the only way to read
 * the entered value.
 */
package com.zennetra.picamera.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class PasswordEditTextView extends ConstraintLayout {
    private static final String TAG = "PasswordEditTextView";

    private EditText passwordInput;
    private CheckBox showPasswordSwitch;

    private int inputType;
    private int inputClass;

    public PasswordEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_login_phone_password_input, this);

        // getString and getInt below index into this array's order: 0 hint, 1 maxLength, 2
        // inputType.
        int[] attrIds = {android.R.attr.hint, android.R.attr.maxLength, android.R.attr.inputType};
        TypedArray array = context.obtainStyledAttributes(attrs, attrIds);

        String hint = array.getString(0);
        // -1 marks an absent maxLength, in which case no length filter is installed.
        int max = array.getInt(1, -1);
        inputType = array.getInt(2, InputType.TYPE_CLASS_TEXT);
        array.recycle();

        passwordInput = findViewById(R.id.view_input_text);
        // Keeps only the class bits, e.g. TYPE_CLASS_NUMBER | TYPE_NUMBER_VARIATION_PASSWORD masks
        // to TYPE_CLASS_NUMBER, so the variation can be swapped later.
        inputClass = inputType & InputType.TYPE_MASK_CLASS;
        passwordInput.setInputType(inputType);

        if (!TextUtils.isEmpty(hint)) {
            passwordInput.setHint(hint);
        }

        if (max != -1) {
            InputFilter[] inputFilter = new InputFilter[1];
            inputFilter[0] = new InputFilter.LengthFilter(max);
            // setFilters replaces any filters already on the field with this single length limit.
            passwordInput.setFilters(inputFilter);
        }

        showPasswordSwitch = findViewById(R.id.view_show_password_switch);
        showPasswordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int t;

                // Number input needs number variations and every other class uses text variations,
                // e.g. a numeric PIN shown becomes TYPE_CLASS_NUMBER |
                // TYPE_NUMBER_VARIATION_NORMAL.
                if (isChecked) {
                    if (inputClass == InputType.TYPE_CLASS_NUMBER)
                        t = InputType.TYPE_NUMBER_VARIATION_NORMAL;
                    else
                        t = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }
                else {
                    if (inputClass == InputType.TYPE_CLASS_NUMBER)
                        t = InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                    else
                        t = InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }

                // Only class and variation are rebuilt, so other flags from the declared inputType
                // are dropped on the first toggle.
                passwordInput.setInputType(inputClass | t);
                // Places the cursor after the last character so typing carries on at the end after
                // the toggle.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });
    }

    public String getPassword() {
        Editable pwd = passwordInput.getText();
        return (pwd != null) ? pwd.toString() : "";
    }
}
