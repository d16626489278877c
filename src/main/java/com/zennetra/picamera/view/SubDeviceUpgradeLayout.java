/*
 * Inflates a status layout into this ConstraintLayout and shows one status text view at a time:
 * version, start upgrade, upgrading, success or failed. Each show method records the new state,
 * hides every direct child and makes its own view visible, returning early when that state is
 * already current. Clicks set through setOnClickListener reach the start-upgrade and failed views.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.zennetra.picamera.R;

/**
 * 子设备升级进度视图
 */
public class SubDeviceUpgradeLayout extends ConstraintLayout {

    private static final int STATE_SUCCESS = 1;
    private static final int STATE_UPGRADE_FAILED = 2;
    private static final int STATE_UPGRADING = 3;
    private static final int STATE_START_UPGRADE = 4;
    private static final int STATE_VERSION = 5;


    /**
     * Starts at 0, which matches no state constant, so the first call to any show method always
     * applies.
     */
    private int state = 0;
    private TextView upgradeFailedView, startUpgradeView, successView, upgradingView, versionView;

    public SubDeviceUpgradeLayout(Context context) {
        this(context, null);
    }

    public SubDeviceUpgradeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubDeviceUpgradeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void hideAllChildren() {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            getChildAt(i).setVisibility(View.GONE);
        }
    }

    private void initViews(Context context) {
        inflate(context, R.layout.item_sub_device_upgrade_status, this);
        versionView = findViewById(R.id.view_version);
        upgradeFailedView = findViewById(R.id.view_upgrade_failed);
        startUpgradeView = findViewById(R.id.view_start_upgrade);
        upgradingView = findViewById(R.id.view_upgrading);
        successView = findViewById(R.id.view_success);
    }

    /**
     * 升级失败
     */
    public void showUpgradeFailed() {
        // Repeated calls for the current state change nothing.
        if (state == STATE_UPGRADE_FAILED) {
            return;
        }
        state = STATE_UPGRADE_FAILED;
        hideAllChildren();
        upgradeFailedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        startUpgradeView.setOnClickListener(l);
        upgradeFailedView.setOnClickListener(l);
    }

    /**
     * 显示当前版本号
     */
    public void setVersion(String version) {
        // A null or empty version shows the literal text "null".
        if(TextUtils.isEmpty(version)){
            versionView.setText("null");
        }else {
            versionView.setText(version);
        }
        // The text is set before this check, so repeated calls refresh the version without hiding
        // and showing views again.
        if (state == STATE_VERSION) {
            return;
        }
        state = STATE_VERSION;
        hideAllChildren();
        versionView.setVisibility(View.VISIBLE);
    }

    /**
     * 开始升级
     */
    public void showStartUpgrade() {
        if (state == STATE_START_UPGRADE) {
            return;
        }
        state = STATE_START_UPGRADE;
        hideAllChildren();
        startUpgradeView.setVisibility(View.VISIBLE);
    }

    /**
     * 升级成功
     */
    public void showSuccess() {
        if (state == STATE_SUCCESS) {
            return;
        }
        state = STATE_SUCCESS;
        hideAllChildren();
        successView.setVisibility(View.VISIBLE);
    }

    /**
     * 升级中
     */
    public void showUpgrading() {
        if (state == STATE_UPGRADING) {
            return;
        }
        state = STATE_UPGRADING;
        hideAllChildren();
        upgradingView.setVisibility(View.VISIBLE);
        // The cast needs the resource to be an animation-list. setCompoundDrawables uses the
        // drawable's existing bounds, so they are set to its intrinsic size first, and start
        // begins the frame animation. This runs only when entering the state, so repeated calls do
        // not restart it.
        AnimationDrawable drawable = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.loading_upgrade_sub_device);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        upgradingView.setCompoundDrawables(drawable, null, null, null);
        drawable.start();
    }
}
