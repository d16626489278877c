/*
 * Screen that only inflates the activity_draglayout layout on creation; its initViews2 hook does
 * nothing.
 */
package com.zennetra.picamera.test;

import android.os.Bundle;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;

/**
 * 测试类。拖动布局
 *
 */
@Deprecated
public class DrageLayoutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draglayout);
    }

    @Override
    protected void initViews2() {
    }
}
