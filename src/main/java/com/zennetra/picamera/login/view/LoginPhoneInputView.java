/*
 * Thin wrapper around an inflated text field for a phone number, with get and set for its text and
 * a hook for an editor-action listener. It adds no checking or formatting, so getPhoneNo returns
 * the text exactly as typed, spaces included.
 */
package com.zennetra.picamera.login.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class LoginPhoneInputView extends ConstraintLayout {
    private static final String TAG = LoginPhoneInputView.class.getSimpleName();

    private EditText inputText = null;

    private TextView.OnEditorActionListener editorActionListener;

    public LoginPhoneInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_login_phone_input, this);

        inputText = findViewById(R.id.view_input_text);
    }

    public String getPhoneNo() {
        Editable ps = inputText.getText();
        // Returns an empty string when the text is null, so callers need no null check.
        return (ps!=null) ? ps.toString() : "";
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        this.editorActionListener = editorActionListener;
        if (inputText!=null)
            inputText.setOnEditorActionListener(editorActionListener);
    }

    public void setPhoneNo(String phoneNo) {
        // Replaces the whole field content; passing null or "" empties it.
        inputText.setText(phoneNo);
    }
}
