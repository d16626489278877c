/*
 * Lets the user pick a start time and an end time through one shared TimePickerDialogFragment. A
 * tap on either row records that row in clickedView and shows the dialog. When a time is
 * confirmed, it is written as the right title of the recorded row and the dialog is dismissed.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView3;

public class RemindPeriodActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CameraSettingRemindPeri";

    private CommonSettingItemView3 startTimeView;
    private CommonSettingItemView3 endTimeView;
    private TimePickerDialogFragment timePickerDialog;
    /**
     * The row the picker was last opened for; it is set on every tap before the dialog is shown.
     */
    private View clickedView;

    @Override
    protected void initViews2() {
        findViewById(R.id.view_start_time).setOnClickListener(this);
        findViewById(R.id.view_end_time).setOnClickListener(this);
        startTimeView = findViewById(R.id.view_start_time);
        startTimeView.setOnClickListener(this);
        endTimeView = findViewById(R.id.view_end_time);
        endTimeView.setOnClickListener(this);

        timePickerDialog = new TimePickerDialogFragment();
        timePickerDialog.setListener(new TimePickerDialogFragment.OnTimeConfirmListener() {
            @Override
            public void onTimeConfirmed(BaseDialogFragment dialog, String value) {
                // Both rows are CommonSettingItemView3, so this matches after any tap. If
                // clickedView were still null, nothing would be written and the dialog would stay
                // open.
                if (clickedView instanceof CommonSettingItemView3) {
                    ((CommonSettingItemView3)clickedView).setRightTitle(value);
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancel(BaseDialogFragment dialog) {

            }

            @Override
            public void onConfirm(BaseDialogFragment dialog) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_start_time:
            case R.id.view_end_time:
                clickedView = v;
                // The same dialog instance is reused for both rows; only clickedView tells them
                // apart.
                timePickerDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "timePickerDialog");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_remind);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
