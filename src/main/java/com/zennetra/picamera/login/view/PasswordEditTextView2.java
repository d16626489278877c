/*
 * Text password field with a show/hide checkbox, configured only by a styled hint attribute.
 * Unlike PasswordEditTextView, toggling always uses the text input class, whatever type the layout
 * declares. Callers can also set the password, add text watchers, change the hint and set the
 * checkbox from code.
 */
package com.zennetra.picamera.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class PasswordEditTextView2 extends ConstraintLayout {
    private static final String TAG = "PasswordEditTextView";

    private EditText passwordInput;
    private CheckBox showPasswordSwitch;

    public PasswordEditTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_login_phone_password_input_2, this);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs,R.styleable.PasswordEditTextView2);
        // Index 0 is the hint's position in the PasswordEditTextView2 styleable.
        String hint = styledAttributes.getString(0);
        styledAttributes.recycle();

        passwordInput = findViewById(R.id.view_input_text);

        if (!TextUtils.isEmpty(hint)) {
            // An empty or missing hint keeps whatever hint the layout defines.
            passwordInput.setHint(hint);
        }

        showPasswordSwitch = findViewById(R.id.view_show_password_switch);
        showPasswordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int t;

                if (isChecked) {
                    t = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }
                else {
                    t = InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }

                // The first toggle replaces the layout's input type with TYPE_CLASS_TEXT plus a
                // password variation, dropping any other flags.
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|t);
                // Keeps the cursor at the end after the input type changes.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });
    }

    public String getHint() {
        // Returns the hint set by the constructor or setInputHint, or the layout's hint if neither
        // set one.
        return (String) passwordInput.getHint();
    }

    public String getPassword() {
        Editable pwd = passwordInput.getText();
        return (pwd != null) ? pwd.toString() : "";
    }

    public void addPasswordTextWatcher(TextWatcher watcher) {
        this.passwordInput.addTextChangedListener(watcher);
    }

    public void setCheckable(boolean checkable) {
        // Sets the checked state; when that state changes, the listener fires and switches
        // visibility, with true showing the password.
        showPasswordSwitch.setChecked(checkable);
    }

    public void setInputHint(String hint) {
        // Replaces any hint from XML or the constructor.
        passwordInput.setHint(hint);
    }

    public void setPassword(String password) {
        passwordInput.setText(password);
    }
}
