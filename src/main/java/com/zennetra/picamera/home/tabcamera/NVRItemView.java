/*
 * Shows one NVR or gateway device as a home-list card: a title, an offline overlay, message and
 * settings icons, and a pager in which one shared FourPlayView plays up to four child cameras per
 * page. setCameraInfo must come before the refresh, lifecycle and click paths, since they all read
 * cameraInfo. It rebuilds the pager, registers this view for status events on the device id, and
 * refreshes the title, status and badges. Pages are numbered from 1000. Each page switch moves the
 * single player grid into the new page's container and gives it the next four child cameras.
 * Status events arrive through onEvent; the listener is removed on detach and added again on
 * attach.
 */
package com.zennetra.picamera.home.tabcamera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.EventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.channel.ChannelDownstreamManager;
import com.zennetra.picamera.channel.DeviceInfo2;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.nvr.NVRActivity;
import com.zennetra.picamera.nvr.NVRPagerAdapter;
import com.zennetra.picamera.nvr.view.NoScrollViewPager;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.view.RedPointImageView;

public class NVRItemView extends ConstraintLayout implements View.OnClickListener, CameraItemView3, EventListener {
    private static final String TAG = NVRItemView.class.getSimpleName();

    private NoScrollViewPager viewPager;

    private TextView titleText = null;
    private CameraOfflineItemView offlineView = null;
    private RedPointImageView newsIcon = null;
    private RedPointImageView settingIcon = null;
    private FourPlayView fourPlayView;

    private CameraInfo cameraInfo = null;
    private NVRPagerAdapter pagerAdapter = null;

    /**
     * Kept as a field so removeCallbacks can cancel a start that is still pending, both on
     * repeated page switches and on detach.
     */
    private Runnable startPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            fourPlayView.onRefresh();
        }
    };

    public NVRItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_nvr_item_view, this);

        titleText = findViewById(R.id.view_title_text);
        offlineView = findViewById(R.id.view_offline_view);

        viewPager = findViewById(R.id.view_pager);
        viewPager.setDisableRightSlide(false);  // 必须主动置false

        // Inflated with no parent so the one instance can be attached to whichever page container
        // is current; a click on the grid opens NVRActivity for the whole device, not for a single
        // channel.
        fourPlayView = (FourPlayView) inflate(getContext(), R.layout.view_four_player, null);
        fourPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NVRActivity.launch(getContext(), cameraInfo);
            }
        });

        newsIcon = findViewById(R.id.view_icon_news);
        newsIcon.setOnClickListener(this);
        settingIcon = findViewById(R.id.view_icon_setting);
        settingIcon.setOnClickListener(this);


        offlineView.setOnWatchHelpButtonClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraOfflineHelpActivity.start(getContext(), cameraInfo);
            }
        });

        Resources res = context.getResources();
        int padding = res.getDimensionPixelOffset(R.dimen.lazydimen_20);
        // The right padding is zero, while left, top and bottom get the same dimension.
        setPadding(padding, padding, 0, padding);
        setBackground(res.getDrawable(R.drawable.home_camera_item_view_bg_default));
        MarginLayoutParams layoutParams = new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_30);
        layoutParams.rightMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_30);
        setLayoutParams(layoutParams);

        AppLog.error(TAG, "NVRItemView create");
    }

    // 设置page的范围为某个数值后，到了某个page后，限制ViewPager限制右滑
    private boolean isRightSlideDisabled(int pageIndex) {
        SparseArray<CameraInfo> subDevices = cameraInfo.getChildCameras();
        if (subDevices == null) {
            return true;
        }
        int count = subDevices.size();
        // pageCount is the child count divided by four, rounded up; e.g. 9 children give 2 + 1 = 3
        // pages (1000 to 1002), so on page 1002 index is not greater and right slide is blocked.
        // With 0 children pageCount is 0, index is 999, and page 1000 is already blocked.
        int pageCount = count / 4 + (count % 4 == 0 ? 0 : 1);
        int index = 1000 + pageCount - 1;
        return index > pageIndex ? false : true;
    }

    private void updateSlideLimits(int pageIndex) {
        // Page 1000 is the first page, so left slide is blocked there and at any lower index.
        viewPager.setDisableLeftSlide(pageIndex > 1000 ? false : true);
        viewPager.setDisableRightSlide(isRightSlideDisabled(pageIndex));
    }

    private boolean removeFourPlayerView() {
        AppLog.debug(TAG, "fourPlayerView:" + fourPlayView);
        // Returns true only when the grid was detached from a parent, which tells the page-switch
        // handler to restart playback after a delay.
        if (fourPlayView != null && fourPlayView.getParent() != null) {
            AppLog.debug(TAG, "playLayout.getParent() removeView fourPlayerView");
            ViewGroup parent = (ViewGroup) fourPlayView.getParent();
            parent.removeView(fourPlayView);

            return true;
        } else {
            AppLog.debug(TAG, "playLayout.getParent() is null");
        }
        return false;
    }

    private void unregisterDeviceListener(CameraInfo oldCameraInfo) {
        if (oldCameraInfo == null) {
            return;
        }
        ChannelDownstreamManager.getInstance().removeStatusListener(oldCameraInfo.getAliDeviceId(), this);
    }

    private void updateCamera(int pageIndex) {

        AppLog.error(TAG, "updateCamera:" + pageIndex);
        // For other device kinds the grid keeps whatever cameras it had.
        if (cameraInfo.isNvrOrGateway()) {
            SparseArray<CameraInfo> subCameraArray = cameraInfo.getChildCameras();
            if ((subCameraArray == null) || (subCameraArray.size() == 0)) {
                fourPlayView.setCameraInfos(null, null, null, null);
                AppLog.warn(TAG, "NVR sub device sparse array is empty:" + cameraInfo.getDisplayName() + ", deviceName:" + cameraInfo.getDeviceName());
                return;
            }

            // Children are read by keys baseInt+1 to baseInt+4, so page 1000 asks for keys 1–4 and
            // page 1001 for keys 5–8; a key with no entry gives null for that slot.
            int baseInt = (pageIndex - 1000) * 4;
            fourPlayView.setCameraInfos(
                    subCameraArray.get(baseInt + 1),
                    subCameraArray.get(baseInt + 2),
                    subCameraArray.get(baseInt + 3),
                    subCameraArray.get(baseInt + 4));

        }
    }

    private void addFourPlayerView(ViewGroup container) {
        AppLog.debug(TAG, "fourPlayerView:" + fourPlayView);
        if (fourPlayView != null) {
            // addView throws if the view still has a parent, which is why the page-switch handler
            // calls removeFourPlayerView before this.
            container.addView(fourPlayView);
        } else {
            AppLog.debug(TAG, "fourPlayerView is null");
        }
    }

    public void initPlayerPager() {
        // Builds a fresh adapter on each call, so every setCameraInfo resets the pager to its
        // first page.
        pagerAdapter = new NVRPagerAdapter(getContext());
        pagerAdapter.setPageSwitchListener(new NVRPagerAdapter.PageSwitchListener() {
            @Override
            public void onPageSwitched(ViewGroup container, int lastIndex, int currentItemIndex,
                                       int flag) {
                AppLog.debug(TAG, "updatePlayerResource," + "isPlaySourceChange," + " oldPageNo:" + lastIndex + ", newPageNo:" + currentItemIndex);

                // The order matters: set the slide limits, detach the grid, load the new page's
                // cameras, then attach the grid to the new container.
                updateSlideLimits(currentItemIndex);
                boolean removed = removeFourPlayerView();
                updateCamera(currentItemIndex);
                addFourPlayerView(container);

                // Playback restarts only when the whole card is on screen.
                if (isVisibleOnScreen()) {
                    // the player view was moved to another page, so start it again after a delay
                    if (removed) {
                        // Clearing any pending start first leaves one start, 1000 ms after the
                        // latest switch, when pages change quickly.
                        removeCallbacks(startPlayerRunnable);
                        postDelayed(startPlayerRunnable, 1000);
                    } else {
                        // The grid was not attached anywhere before, so it can start at once.
                        fourPlayView.onRefresh();
                    }
                }
            }
        });

        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(1000);
        // Loads the first four children directly, so page 1000 has its cameras without a
        // page-switch callback.
        updateCamera(1000);
    }

    protected boolean isVisibleOnScreen() {
        Rect rect = new Rect();
        if (getGlobalVisibleRect(rect)) {
            // True only when the visible rectangle covers the full measured size; a card partly
            // scrolled off screen counts as not visible.
            if (rect.width() >= getMeasuredWidth() && rect.height() >= getMeasuredHeight()) {
                return true;
            }
        }

        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 消息
    ///////////////////////////////////////////////////////////////////////////
    public void refreshNewsUnread() {
        // The badge shows when the counter for this device id is above zero.
        boolean unread = MessageUnreadCounter.getInstance().getCount(cameraInfo.getAliDeviceId()) > 0;
        newsIcon.setUnread(unread);
    }

    public void refreshTitle() {
        titleText.setText(cameraInfo.getDisplayName());
    }

    public void refreshSettingUnread() {
        // The settings badge stays on while an update for this device is running.
        boolean updating = UpdateManager.getInstance().isUpdating(cameraInfo.getAliDeviceId());
        settingIcon.setUnread(updating);
    }

    @Override
    public void onEvent(@NonNull String aliDeviceId, @NonNull DeviceInfo2 deviceInfo2) {
        AppLog.error(TAG, "onThingStatusChanged: iotId:" + aliDeviceId);
        // Events are dropped while the activity is not visible; onAttachedToWindow refreshes the
        // status again later.
        if (!CommonUtils.isActivityVisible(getContext())) {
            return;
        }

        refreshViewStatus();
    }

    public void setMessageUnread(boolean unread) {

    }

    public void setSettingUnread(boolean settingUnread) {

    }

    ///////////////////////////////////////////////////////////////////////////
    // 视图 相关
    ///////////////////////////////////////////////////////////////////////////
    public void refreshViewStatus() {

        boolean onLine = cameraInfo.isOnline();
        AppLog.error(TAG, String.format("changeViewStatus: nickname:%s, isOnline:%s, deviceStatus:%s", cameraInfo.getDisplayName(), onLine, cameraInfo.getIpcDeviceStatus()));


        // The online flag above is used only for logging; the overlay decides from the whole
        // CameraInfo.
        offlineView.changeViewStatus(cameraInfo);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implement of CameraItemView3
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void onHide() {
        AppLog.debug(TAG, "stopPlayer:" + cameraInfo.getDisplayName());
        // These CameraItemView3 lifecycle calls go straight to the shared player grid; cameraInfo
        // must already be set because each log line reads it.
        fourPlayView.onHide();
    }

    @Override
    public void onShow() {
        AppLog.debug(TAG, "releasePlayer:" + cameraInfo.getDisplayName());
        fourPlayView.onShow();
    }

    @Override
    public void onRefresh() {
        AppLog.debug(TAG, "startPlayer:" + cameraInfo.getDisplayName());
        fourPlayView.onRefresh();
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Override of View
    ////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppLog.debug(TAG, "onAttachedToWindow:" + (cameraInfo != null ? cameraInfo.getDisplayName() : ""));
        if (cameraInfo != null) {
            // Removing before adding keeps a re-attach from leaving two registrations for the same
            // device id.
            unregisterDeviceListener(cameraInfo);
            ChannelDownstreamManager.getInstance().addStatusListener(cameraInfo.getAliDeviceId(), this);
            refreshViewStatus();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_icon_news) {  // 消息
            Context context = getContext();
            if (context instanceof Activity) {
                // Reopens the home screen in message mode for this device and then finishes the
                // current activity.
                HomeActivity.startHomeForMessage(getContext(), cameraInfo);
                ((Activity) context).finish();
            }
        } else if (id == R.id.view_icon_setting) {  // 设置
            Context context = getContext();
            if (context instanceof Activity) {
                // Settings open only when the view's context is an Activity.
                CommonUtils.openDeviceSettings((Activity) context, cameraInfo);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLog.debug(TAG, "onDetachedFromWindow:" + (cameraInfo != null ? cameraInfo.getDisplayName() : ""));
        unregisterDeviceListener(cameraInfo);
        // Cancels a delayed start so the player is not started after the card has left the window.
        removeCallbacks(startPlayerRunnable);
    }

    @Override
    public void setCameraInfo(CameraInfo cameraInfo) {
        // The old device's listener is removed first so its events no longer reach this view; the
        // new cameraInfo must be non-null, since it is dereferenced straight away.
        unregisterDeviceListener(this.cameraInfo);
        this.cameraInfo = cameraInfo;

        AppLog.debug(TAG, "setData:" + cameraInfo.getDisplayName() + ", deviceName:" + cameraInfo.getDeviceName());
        initPlayerPager();

        ChannelDownstreamManager.getInstance().addStatusListener(cameraInfo.getAliDeviceId(), this);

        refreshTitle();
        refreshViewStatus();
        refreshNewsUnread();
        refreshSettingUnread();
    }

}
