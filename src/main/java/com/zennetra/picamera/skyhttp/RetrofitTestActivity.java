/*
 * An activity that only calls the base onCreate and leaves initViews2 empty, adding no behaviour
 * beyond BaseActivity.
 */
package com.zennetra.picamera.skyhttp;

import android.os.Bundle;

import com.zennetra.picamera.BaseActivity;

public class RetrofitTestActivity extends BaseActivity {
    private static final String TAG = RetrofitTestActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews2() {

    }
}
