package com.zennetra.picamera.login.view;

import android.text.TextWatcher;

/**
 * TextWatcher for the login inputs, which only react once the text has changed.
 */
public abstract class PasswordTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
