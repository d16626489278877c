/*
 * Titled text password field with a show/hide checkbox. The constructor reads a hint and a title
 * from styled attributes, sets the title if one is given, and draws the hint at the size of
 * R.dimen.txsize_12 by wrapping it in an AbsoluteSizeSpan, which leaves typed text at the layout's
 * size. The checkbox switches the field between visible and hidden text password variations.
 */
package com.zennetra.picamera.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class PasswordEditTextView3 extends ConstraintLayout {
    private static final String TAG = "PasswordEditTextView";

    private TextView titleView;
    private EditText passwordInput;
    private CheckBox showPasswordSwitch;

    public PasswordEditTextView3(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_login_phone_password_input_3, this);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs,R.styleable.PasswordEditTextView3);
        // Index 1 is the title and index 0 the hint in the PasswordEditTextView3 styleable; only
        // the indexes matter, not the order of reading.
        String title =  styledAttributes.getString(1);
        String hint = styledAttributes.getString(0);
        styledAttributes.recycle();

        titleView = findViewById(R.id.view_title);
        // An empty or missing title leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        passwordInput = findViewById(R.id.view_input_text);

        if (!TextUtils.isEmpty(hint)) {
            SpannableString ss = new SpannableString(hint);
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.txsize_12),true);
            // The span covers the whole hint, from 0 to its length, so every hint character is
            // resized.
            ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Stored as an immutable SpannedString copy of the spannable.
            passwordInput.setHint(new SpannedString(ss));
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

                // Always uses the text class, so the layout's declared input class is replaced on
                // the first toggle.
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|t);
                // Keeps the cursor at the end after the input type changes.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });
    }

    public String getHint() {
        // The hint may be a SpannedString set in the constructor
        CharSequence hint = passwordInput.getHint();
        // toString drops the size span and returns plain text; null comes back when no hint
        // exists.
        return (hint != null) ? hint.toString() : null;
    }

    public String getPassword() {
        Editable pwd = passwordInput.getText();
        return (pwd != null) ? pwd.toString() : "";
    }

    public void addPasswordTextWatcher(TextWatcher watcher) {
        this.passwordInput.addTextChangedListener(watcher);
    }

    public void setCheckable(boolean checkable) {
        // Sets the checked state; when that state changes, the listener fires and true shows the
        // password.
        showPasswordSwitch.setChecked(checkable);
    }

    public void setInputHint(String hint) {
        // A hint set here is plain and does not get the smaller size applied in the constructor.
        passwordInput.setHint(hint);
    }
}
