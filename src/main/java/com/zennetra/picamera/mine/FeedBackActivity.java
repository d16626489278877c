/*
 * Feedback screen that sets its layout in onCreate, binds no views, and offers a static start
 * helper.
 */
package com.zennetra.picamera.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;

public class FeedBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
    }

    /**
     * Nothing to bind; the layout is used as is.
     */
    @Override
    protected void initViews2() {

    }

    /**
     * Launches with an explicit Intent and no extras.
     */
    public static void start(Context context){
        context.startActivity(new Intent(context, FeedBackActivity.class));
    }
}
