/*
 * Sets up the message prompt sound screen. onCreate sets the layout and then calls init, which
 * makes sure the recording file exists in internal storage and hands its path to a
 * SoundRecordDialog. Clicks either mark the default prompt as selected or show that dialog in the
 * fragment_dialog container. The back key closes the dialog first, if it is showing, before
 * leaving the screen.
 */
package com.zennetra.picamera.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.CheckSettingItemView2;

import java.io.File;
import java.io.IOException;

public class MessageSoundActivity extends BaseActivity implements View.OnClickListener {
    private CheckSettingItemView2 defaultPromptView;
    private SoundRecordDialog recordDialog;

    /**
     * Makes sure custom_message_sound.amr exists in the app's internal files directory. Even if
     * creating the file fails, the error is only printed and the path is still given to the
     * dialog.
     */
    private void init() {
        String internalFilePath = getFilesDir().getAbsolutePath();
        File savedFille = new File(internalFilePath + File.separatorChar + "custom_message_sound.amr");
        if (!savedFille.exists()) {
            try {
                if (!savedFille.createNewFile()) {
                    throw new IOException("Failed to create new file ");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String path = savedFille.getAbsolutePath();
        recordDialog = new SoundRecordDialog();
        recordDialog.setSavePath(path);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MessageSoundActivity.class));
    }

    @Override
    protected void initViews2() {
        defaultPromptView = findViewById(R.id.view_default_prompt);
        findViewById(R.id.view_system_prompt_sound).setOnClickListener(this);
        findViewById(R.id.view_record_sound).setOnClickListener(this);
        defaultPromptView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // recordDialog is created in init from onCreate, so it is set before any back press. A
        // showing dialog takes the first back press.
        if (recordDialog.isVisible()) {
            recordDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_default_prompt:
                defaultPromptView.setSelected(true);
                break;
            case R.id.view_system_prompt_sound:
                break;
            case R.id.view_record_sound:
                // The dialog is shown through the support fragment manager inside the
                // fragment_dialog container, with the tag "recordSoundDialog".
                recordDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "recordSoundDialog");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_prompt_sound);
        // init runs after setContentView so that recordDialog exists before any click or back
        // press.
        init();
    }
}
