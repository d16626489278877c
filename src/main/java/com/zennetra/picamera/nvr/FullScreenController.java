/*
 * Puts the NVR activity into immersive full-screen display and stretches its view pager over the
 * whole window. Every other NVRPortraitView lifecycle and playback callback does nothing. Both
 * onCreate and setupListeners run the same two steps, enterFullScreen then resetLayoutMargins, so
 * either call on its own applies the full-screen layout.
 */
package com.zennetra.picamera.nvr;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

public class FullScreenController implements NVRPortraitView {
    private static final String logTag = "g";
    /**
     * Source of the window, the support action bar and the view pager that every step here
     * changes.
     */
    private NVRActivity activity;

    public FullScreenController(NVRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        // onPlaybackStart has an empty body, so initData changes nothing.
        onPlaybackStart();
    }

    @Override
    public void setupListeners() {
        enterFullScreen();
        resetLayoutMargins();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void refreshUi() {

    }

    @Override
    public void notifyVideoReady() {

    }

    @Override
    public void notifyPlayerRenderedFirstFrame() {

    }

    @Override
    public void seekTo(long time) {

    }

    @Override
    public void notifyConnecting() {

    }

    @Override
    public void notifyPlayerOnTryRestart() {

    }

    @Override
    public void notifyPlayerPrepared() {

    }

    @Override
    public void notifyNetworkSpeed(int speed) {

    }

    @Override
    public void notifyFailed() {

    }

    @Override
    public void notifyDeviceOffline() {

    }

    @Override
    public void notifyPlayerOnFatalError() {

    }

    @Override
    public void notifyDevicePropertyValueUpdate() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same sequence as setupListeners. Running it twice only sets the same flags and layout
        // values again.
        enterFullScreen();
        resetLayoutMargins();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    private void onPlaybackStart() {

    }

    /**
     * The window flags, the decor view's system UI flags and the action bar are set on every call.
     * The status bar and navigation bar are hidden with the sticky immersive flag, so a swipe
     * shows them only for a moment.
     */
    private void enterFullScreen() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes(); // 获取窗口属性对象
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;  // 设置全屏标志
        window.setAttributes(attrs); // 应用窗口属性设置
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); // 允许窗口超出屏幕边界
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏底部导航栏
                | View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏状态栏
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); // 保持沉浸模式标志
        // The activity may have no support action bar, depending on its theme, so hide() runs only
        // when one exists.
        ActionBar actionBar = activity.getSupportActionBar();  // 获取应用栏
        if (actionBar != null) {
            actionBar.hide(); // 隐藏应用栏
        }
    }

    /**
     * The pager's layout params must be MarginLayoutParams, or the cast throws ClassCastException.
     * setLayoutParams is needed so the cleared top margin and the MATCH_PARENT size take effect in
     * a new layout pass.
     */
    private void resetLayoutMargins() {
        ViewGroup viewPager = activity.getViewPager();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
        params.topMargin = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        viewPager.setLayoutParams(params);
    }
}
