package com.zennetra.picamera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.discovery.AliSdkInit;
import com.zennetra.picamera.mine.ProtocolActivity;
import com.zennetra.picamera.utils.AppPreferences;

/**
 * Base of the screens a user reaches first (login, home): until the service terms and privacy
 * policy are accepted, they stand over the screen. Agree records it (AppPreferences
 * setAgreeProtocol) and starts the IoT SDK that waits for it; disagree leaves the app.
 */
public abstract class AgreeProtocolActivity extends BaseActivity {
    private static final String TAG = "AgreeProtocolActivity";

    private View agreementPanel;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After the subclass's onCreate, so its setContentView does not replace the panel.
        if (!AppPreferences.isAgreeProtocol(this)) {
            showAgreement();
        }
    }

    private void showAgreement() {
        ViewGroup content = findViewById(android.R.id.content);
        agreementPanel = LayoutInflater.from(this).inflate(R.layout.view_agree_protocol, content, false);
        agreementPanel.findViewById(R.id.view_service_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolActivity.start(AgreeProtocolActivity.this, ProtocolActivity.SERVICE_TERMS_URL);
            }
        });
        agreementPanel.findViewById(R.id.view_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolActivity.start(AgreeProtocolActivity.this, ProtocolActivity.PRIVACY_POLICY_URL);
            }
        });
        agreementPanel.findViewById(R.id.view_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgree();
            }
        });
        agreementPanel.findViewById(R.id.view_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.warn(TAG, "agreement declined");
                finishAffinity();
            }
        });
        content.addView(agreementPanel);
    }

    private void onAgree() {
        AppPreferences.setAgreeProtocol(this, true);
        AliSdkInit.init(getApplication());
        ((ViewGroup) agreementPanel.getParent()).removeView(agreementPanel);
        agreementPanel = null;
    }
}
