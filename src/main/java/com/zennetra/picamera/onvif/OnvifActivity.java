/*
 * Hosts one setup fragment chosen by the launch type: the soft-AP fragment for type 1, otherwise
 * the ONVIF LAN device fragment with its title. The launch intent adds NEW_TASK and CLEAR_TOP, so
 * it can start from a non-activity context and reuses an existing instance, clearing activities
 * above it.
 */
package com.zennetra.picamera.onvif;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.fragment.OnvifFragment;
import com.zennetra.picamera.onvif.fragment.SoftApFragment;
import com.zennetra.picamera.view.TitleView;

public class OnvifActivity extends BaseActivity {

    private TitleView titleView = null;

    private SoftApFragment softApFragment;
    private OnvifFragment onvifFragment;

    public static final String EXTRA_TYPE = "extra_type";
    public static final int TYPE_SOFT_AP = 1;
    public static final int TYPE_ONVIF = 2;

    public static void launch(Context context, int type) {
        Intent intent = new Intent(context, OnvifActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    private void replaceFragment(Fragment targetFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_layout, targetFragment);
        ft.commit();
    }

    @Override
    protected void onPrepare() {
        Fragment currentFragment;
        // A missing extra falls back to the ONVIF fragment; only that branch sets the title.
        int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_ONVIF);

        if (type == TYPE_SOFT_AP) {
            softApFragment = new SoftApFragment();
            currentFragment = softApFragment;
        } else {
            titleView.setTitle(getString(R.string.lan_device));
            onvifFragment = new OnvifFragment();
            currentFragment = onvifFragment;
        }

        replaceFragment(currentFragment);
    }

    @Override
    protected void initViews2() {
        titleView = findViewById(R.id.view_title);
    }

    /**
     * Creates the ONVIF fragment once and reuses it, replacing whichever fragment is shown, such
     * as the soft-AP one.
     */
    public void showOnvifFragment() {
        if (onvifFragment == null) {
            onvifFragment = new OnvifFragment();
        }

        replaceFragment(onvifFragment);
    }

    public TitleView getTitleView() {
        return titleView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_v2);
        onPrepare();
    }

}
