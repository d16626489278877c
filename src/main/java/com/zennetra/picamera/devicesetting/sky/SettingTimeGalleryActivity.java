/*
 * Holds a time-gallery setting screen with an on/off switcher, an infrared option block that
 * depends on it, and three retention items for a year, a month and a week. launch starts it with
 * the camera's id as a string extra. initViews2 wires all clicks to this activity and syncs the
 * infrared block to the switcher once. Each switcher click syncs the block again, and a click on a
 * retention item marks that item selected.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

public class SettingTimeGalleryActivity extends BaseActivity implements  View.OnClickListener{

    private TurnOnOffSettingItemView switcherView;
    private CommonSettingLayout infraredLayout;
    private CheckSettingItemView2 oneYearView;
    private CheckSettingItemView2 oneMonthView;
    private CheckSettingItemView2 oneWeekView;

    /**
     * The infrared block is enabled exactly when the switcher reports checked, and disabled
     * otherwise.
     */
    private void refreshInfraredLayout(){
        infraredLayout.setEnabled(switcherView.isChecked());
    }

    /**
     * Only the id string is put in the intent, not the CameraInfo object, so device must be
     * non-null here.
     */
    public static void launch(Context context,CameraInfo device){
        Intent intent = new Intent(context,SettingTimeGalleryActivity.class);
        intent.putExtra("extra_device_id",device.getAliDeviceId());
        context.startActivity(intent);
    }
    @Override
    protected void initViews2() {
        oneYearView = (CheckSettingItemView2) findViewById(R.id.view_one_year);
        oneMonthView = findViewById(R.id.view_one_month);
        oneWeekView = findViewById(R.id.view_one_week);
        oneYearView.setOnClickListener(this);
        oneMonthView.setOnClickListener(this);
        oneWeekView.setOnClickListener(this);
        switcherView = findViewById(R.id.view_switcher);
        switcherView.setOnClickListener(this);
        infraredLayout = findViewById(R.id.layout_infrared_option);

        // Applies the switcher's starting state right away, so the block is not left enabled while
        // the switcher is off.
        refreshInfraredLayout();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.view_switcher:{
                // The click only re-reads isChecked; the switcher view itself decides whether its
                // state has changed by this point.
                refreshInfraredLayout();
                break;
            }
            case R.id.view_one_year:{
                // Like the other two retention branches, this marks the tapped item selected and
                // leaves the other two items as they are.
                oneYearView.setSelected(true);
                break;
            }
            case R.id.view_one_month:{
                oneMonthView.setSelected(true);
                break;
            }
            case R.id.view_one_week:{
                oneWeekView.setSelected(true);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_time_gallery);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
