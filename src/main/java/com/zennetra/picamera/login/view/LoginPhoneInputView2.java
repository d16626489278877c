/*
 * Account input field whose keyboard type is chosen by a styled attribute: plain text, phone or
 * email. The constructor reads the mode and an optional hint, inflates the layout, then initViews
 * applies the input type and wires a clear button that shows only while the field holds text.
 * getPhoneNo returns the trimmed text, and setPhoneNo moves the cursor to the end.
 */
package com.zennetra.picamera.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class LoginPhoneInputView2 extends ConstraintLayout {
    private static final String TAG = LoginPhoneInputView2.class.getSimpleName();

    private EditText inputText = null;
    private ImageView deleteButton = null;

    /**
     * Set from styled attributes before initViews runs; any value other than MODE_PHONE or
     * MODE_EMAIL gives plain text input.
     */
    private int inputMode = 0;

    private static final int MODE_TEXT = 0;
    private static final int MODE_PHONE = 1;
    private static final int MODE_EMAIL = 2;

    public LoginPhoneInputView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs,R.styleable.LoginPhoneInputView2);
        // Indexes 0 and 1 follow the attribute order of the LoginPhoneInputView2 styleable, so
        // reordering those attributes changes what is read here.
        inputMode = styledAttributes.getInt(0, MODE_TEXT);
        String hint = styledAttributes.getString(1);
        styledAttributes.recycle();

        inflate(context, R.layout.view_login_phone_input_2, this);
        // initViews must follow inflate, because it looks up child views that exist only once the
        // layout is added.
        initViews();

        // The hint is applied after initViews, since inputText is null until then; an empty hint
        // keeps the layout's default.
        if (!TextUtils.isEmpty(hint)) {
            inputText.setHint(hint);
        }
    }

    private void initViews() {
        inputText = findViewById(R.id.view_input_text);
        deleteButton = findViewById(R.id.view_delete);

        if (inputMode == MODE_PHONE) {
            setPhoneInputMode();
        }
        else if (inputMode == MODE_EMAIL) {
            setEmailInputMode();
        }
        else {
            inputText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only toggles visibility; before the first text change the button keeps whatever
                // visibility the layout gives it.
                if (s.length() == 0) {
                    deleteButton.setVisibility(GONE);
                }
                else {
                    deleteButton.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text calls onTextChanged with length 0, which hides this button
                // again.
                inputText.setText("");
            }
        });
    }

    public String getPhoneNo() {
        Editable account = inputText.getText();
        // Trims leading and trailing whitespace, e.g. " 12345 " becomes "12345"; the other input
        // views return their text untrimmed.
        return (account != null) ? account.toString().trim() : "";
    }

    public void addInputTextWatcher(TextWatcher watcher) {
        this.inputText.addTextChangedListener(watcher);
    }

    public void setHint(String hint) {
        inputText.setHint(hint);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        if (inputText != null) {
            inputText.setOnEditorActionListener(editorActionListener);
        }
    }

    public void setPhoneNo(String phoneNo) {
        inputText.setText(phoneNo);
        if (!TextUtils.isEmpty(phoneNo)) {
            // Puts the cursor after the last character so typing appends; the emptiness check also
            // avoids calling length() on null.
            inputText.setSelection(phoneNo.length());
        }
    }

    public void clearInput() {
        inputText.setText("");
    }

    public void setEmailInputMode() {
        // These setters can override the XML mode at any time; they change only the input type and
        // leave inputMode as it was.
        inputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public void setPhoneInputMode() {
        inputText.setInputType(InputType.TYPE_CLASS_PHONE);
    }
}
