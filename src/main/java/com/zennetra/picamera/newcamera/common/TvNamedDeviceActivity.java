/*
 * Lets the user name a device, either by typing or by tapping one of the recommended names from a
 * string array, and returns the name to the caller. startForResult opens the screen. On
 * completion, a name that passes the character and length check is returned with RESULT_OK under
 * EXTRA_DEVICE_NAME; otherwise a hint explains the problem and the screen stays open. The input
 * starts filled with a default room-camera name.
 */
package com.zennetra.picamera.newcamera.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.LoadingView;

public class TvNamedDeviceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result extra key under which the caller reads the chosen name.
     */
    public static final String EXTRA_DEVICE_NAME = "device_name";
    private static final String TAG = "NamedDeviceActivity";
    private String[] recommendNames;
    private FlexboxLayout recommendLayout;
    private EditText deviceNameInput;
    private TextView emptyHint;
    private LoadingView loadingView;
    private View clearButton;
    private View completeButton;

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, TvNamedDeviceActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Copies a recommended chip's text into the input and moves the cursor to its end; the text
     * watcher then updates the clear button and the hint.
     */
    private View.OnClickListener recommendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                deviceNameInput.setText(((TextView) v).getText());
                deviceNameInput.setSelection(deviceNameInput.getText().length());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView; addRecommendViews, reached from initViews2, iterates this
        // array, so it must be loaded first.
        recommendNames = getResources().getStringArray(R.array.tv_recommend_device_name);
        setContentView(R.layout.activity_camera_named_device);
    }

    @Override
    protected void initViews2() {
        recommendLayout = (FlexboxLayout) findViewById(R.id.view_recommend_name);
        deviceNameInput = (EditText) findViewById(R.id.view_device_name);
        emptyHint = (TextView) findViewById(R.id.view_empty_hint);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        clearButton = findViewById(R.id.view_clear_device_name);
        clearButton.setOnClickListener(this);
        completeButton = findViewById(R.id.view_complete);
        completeButton.setOnClickListener(this);
        // The prefill happens before the text watcher is attached, so the clear button is shown by
        // hand here.
        deviceNameInput.setText(R.string.room_camera);
        clearButton.setVisibility(View.VISIBLE);
        deviceNameInput.setSelection(deviceNameInput.getText().length());
        deviceNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing hides an earlier validation hint; emptying the text hides the clear
                // button but leaves the hint as it was.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    emptyHint.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        deviceNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The text is left-aligned while editing and centred otherwise, and losing focus
                // also hides the soft keyboard.
                if (hasFocus) {
                    deviceNameInput.setHint("");
                    deviceNameInput.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                } else {
                    deviceNameInput.setHint("");
                    deviceNameInput.setGravity(Gravity.CENTER);
                    //隐藏输入法
                    InputMethodManager methodManager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    methodManager.hideSoftInputFromWindow(deviceNameInput.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        addRecommendViews();
    }


    /**
     * Turns each recommended name into a wrap-content TextView chip with selector colours and
     * fixed padding, all sharing recommendClickListener, and FlexboxLayout wraps them into rows.
     */
    public void addRecommendViews() {
        for (String name : recommendNames) {
            TextView view = new TextView(this);
            view.setText(name);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(getResources().getColorStateList(R.color.recommend_name_item_text_selector));
            view.setBackgroundResource(R.drawable.recommend_name_item_bg_selector);
            int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.lazydimen_50);
            int paddingVertical = getResources().getDimensionPixelSize(R.dimen.lazydimen_17);
            view.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            view.setLayoutParams(new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setOnClickListener(recommendClickListener);
            recommendLayout.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_complete:
                String deviceName = deviceNameInput.getText().toString();
                if (!TextUtils.isEmpty(deviceName)) {
                    // Accepts 1 to 16 characters drawn from ASCII letters, digits, @, hyphen,
                    // parentheses, whitespace and the CJK range U+4E00 to U+9FA5; for example
                    // "Room(2)" passes, but "Room_2" fails on the underscore.
                    if (deviceName.matches("[A-Za-z0-9@\\-()\\s\\u4e00-\\u9fa5]{1,16}")) {
                        Intent data = new Intent();
                        data.putExtra(EXTRA_DEVICE_NAME, deviceName);
                        setResult(RESULT_OK, data);
                        finish();
                        return;
                    }
                    // An invalid name replaces the hint text with the naming rules; an empty name
                    // skips this and shows the hint with whatever text it already has.
                    emptyHint.setText(R.string.naming_requirements);
                }
                emptyHint.setVisibility(View.VISIBLE);
                break;
            case R.id.view_clear_device_name:
                // Clearing the text fires the text watcher, which hides the clear button.
                deviceNameInput.setText("");
                break;
            default:
                AppLog.debug(TAG, "onClick: default");
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
