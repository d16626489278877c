/*
 * Shows the login layout when created. initViews2 is empty, so no views are bound and no listeners
 * are set here.
 */
package com.zennetra.picamera.login;

import android.os.Bundle;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;

public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initViews2() {

    }
}
