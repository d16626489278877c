/*
 * Shows two selectable talk-mode items under a title bar. onCreate installs the layout, and
 * initViews2 looks up the title and both items, registers the activity as the click listener for
 * the two items, and marks the intercom item selected by default. Clicks go through one switch on
 * the view id: an item click marks that item selected, and a click carrying the title's id closes
 * the screen.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.CheckSettingItemView;

public class SettingTalkModeActivity extends BaseActivity  implements View.OnClickListener{
    private final static String logTag = "CameraSettingTalkModeAc";
    private com.zennetra.picamera.view.CheckSettingItemView2 intercomModeView;
    private CheckSettingItemView talkingModeView;
    private com.zennetra.picamera.view.CommonTitleView titleView;
    @Override
    protected void initViews2() {
        titleView = (com.zennetra.picamera.view.CommonTitleView) findViewById(R.id.view_title);

        intercomModeView = (com.zennetra.picamera.view.CheckSettingItemView2) findViewById(R.id.view_intercom_mode);
        intercomModeView.setOnClickListener(this);

        talkingModeView = findViewById(R.id.view_talking_mode);
        talkingModeView.setOnClickListener(this);

        //默认的对讲模式
        intercomModeView.setSelected(true);
    }

    public void setMode(int mode){
    }

    @Override
    public void onClick(View v) {
        // Each branch only marks the tapped view selected; nothing here clears the selection on
        // the other item.
        switch (v.getId()){
            // Only the two item views are given this listener in initViews2, so this branch runs
            // only for clicks routed here with the title's id.
            case R.id.view_title :{
                //返回
                finish();
                break;
            }
            case R.id.view_intercom_mode :{
                intercomModeView.setSelected(true);
                break;
            }
            case R.id.view_talking_mode :{
                talkingModeView.setSelected(true);
                break;
            }
        }


    }



    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_talk_mode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
