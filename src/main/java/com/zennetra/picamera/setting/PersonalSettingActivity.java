/*
 * Shows the personalized ad recommendation switch and keeps it in step with AppPreferences. The
 * saved value is loaded into the switch when the views are set up. Each click writes whatever
 * isChecked reports at that moment back to the preference.
 */
package com.zennetra.picamera.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

public class PersonalSettingActivity extends BaseActivity implements View.OnClickListener {
    private TurnOnOffSettingItemView adRecommendView;
    public static void start(Context context){
        context.startActivity(new Intent(context, PersonalSettingActivity.class));
    }

    @Override
    protected void initViews2() {
        adRecommendView = findViewById(R.id.view_ad_recommend);
        // The switch starts from the stored preference, not from any layout default.
        adRecommendView.setChecked(AppPreferences.isAdPersonalRecommend(this));
        adRecommendView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.view_ad_recommend:
                // Saves the switch state as it reads during the click, with no further check.
                AppPreferences.setAdPersonalRecommend(this, adRecommendView.isChecked());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting);
    }
}
