/*
 * Runs the multi-channel NVR viewer: a pager of channel pages, four reusable player slots, and a
 * portrait or fullscreen presenter picked by screen orientation. On create it resolves the camera
 * from the intent id and loads the child cameras, from the camera's cache or through DeviceRx. It
 * then builds the sub-device list and the pager. Each page switch moves the one four-player view
 * into the new page and rebinds the slots to cameras from cameraList. PageState holds the
 * position, page size and camera count that the pager, slots and list all read. A handler polls
 * device properties every 25 s, non-owners fetch shared-device data, owners may get an OTA dialog,
 * and lifecycle callbacks pause or resume the slots.
 */
package com.zennetra.picamera.nvr;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.NvrChannelStatus;
import com.zennetra.picamera.bean.PreferenceFlag;
import com.zennetra.picamera.camera.VersionRemindStore;
import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.query.NvrPropertyValue;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.query.app.GenericProperty;
import com.zennetra.picamera.devices.FirmwareInfo;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.friend.model.SharedDevice;
import com.zennetra.picamera.friend.response.SharedDeviceListResponse;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.nvr.listener.PlayerControl;
import com.zennetra.picamera.nvr.listener.ViewActionListener;
import com.zennetra.picamera.nvr.view.NVRConnectingView;
import com.zennetra.picamera.nvr.view.NVRControlPlayerView;
import com.zennetra.picamera.nvr.view.NVRFailedView;
import com.zennetra.picamera.nvr.view.NVRFourPlayerView;
import com.zennetra.picamera.nvr.view.NoScrollViewPager;
import com.zennetra.picamera.nvrsetting.NvrSettingUpgradeActivity;
import com.zennetra.picamera.nvrsetting.SkyNvrSettingUpgradeActivity;
import com.zennetra.picamera.net.response.UpgradeInfo;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.CameraInfoManager;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.utils.NestedMapCache;
import com.zennetra.picamera.utils.UpgradeChecker;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Response;

public class NVRActivity extends BaseActivity implements PlayerControl, ViewActionListener, WeakHandler.MessageListener {

    /**
     * What the WeakHandler carries to trigger a device-property poll; handleMessage reacts only to
     * this value.
     */
    private static final int MSG_DEVICE_PROPERTY = 10000;

    private static final String TAG = NVRActivity.class.getSimpleName();

    /**
     * Poll interval of 1000 * 25 ms, which is 25 seconds between device-property requests.
     */
    private static final long PROPERTY_REFRESH_DELAY = 1000 * 25;
    private CameraInfo cameraInfo;

    private NVRPortraitPresenter portraitPresenter;
    private FullScreenController landscapePresenter;
    private NoScrollViewPager viewPager;
    private NVRFourPlayerView portraitPlayer;
    private NVRFourPlayerView landscapePlayer;
    private NVRConnectingView connectingView;
    private NVRFailedView failedView;
    private ConstraintLayout subDeviceLayout;
    private ListView subDeviceList;
    private NvrDeviceListAdapter subDeviceAdapter;
    private NVRPagerAdapter pagerAdapter;
    /**
     * Child cameras keyed by channel number; slots read them by array index through keyAt, so keys
     * need not be contiguous.
     */
    private SparseArray<CameraInfo> cameraList = new SparseArray<>();
    /**
     * Active presenter, either portraitPresenter or landscapePresenter; player callbacks and
     * lifecycle events are forwarded to whichever one is held here.
     */
    private NVRPortraitView presenter = null;
    /**
     * Shared paging state (focused position, page size, camera count) that the pager listener,
     * slot selection and channel switching all read and update.
     */
    private PageState pageState = new PageState();
    /**
     * Exactly four slots, reused across pages; the slot at index i plays the camera at index
     * pageNo + i of cameraList.
     */
    private NVRPlayerPresenter[] playerSlots = new NVRPlayerPresenter[4];
    private PreferenceFlag appSettings = null;
    /**
     * Set by selectSlot to the slot that was focused before the latest selection, so it can be
     * stopped when focus moves.
     */
    private NVRPlayerPresenter previousSlot = null;
    private NVRPlayerPresenter currentSlot = null;
    /**
     * Makes onStart skip resumeSlots on the first start, so slots resume only after an onStop has
     * paused them.
     */
    private boolean firstStart = true;
    /**
     * Shared with the pager; refreshPlayerState points it at the focused slot's texture view and
     * tells it whether quad mode is on.
     */
    private TouchDispatchHelper touchHelper = new TouchDispatchHelper();

    /**
     * Posts MSG_DEVICE_PROPERTY back to this activity through handleMessage, which drives the
     * property polling loop.
     */
    private WeakHandler wh = new WeakHandler(this);

    /**
     * The id is stored under "extra_iot_id", which onCreate reads back to look the camera up in
     * the app state.
     */
    public static void launch(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, NVRActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getAliDeviceId());
        context.startActivity(intent);
    }

    /**
     * Starts play on each slot, then reapplies the active state from the app settings.
     */
    private void resumeSlots() {
        // Restarts every slot, including slots that are not bound to a camera on the current page.
        for (NVRPlayerPresenter slot : getSlots()) {
            slot.startPlay();
        }
        updateSlotsStatus(appSettings.isEnabled());
    }

    /**
     * Every slot is muted first. Only in single-view mode is the focused slot then set to
     * the given mute flag, so in quad mode the flag has no effect.
     */
    public void updateSlotsStatus(final boolean enabled) {
        for (NVRPlayerPresenter s : getSlots()) {
            s.setMute(true);
        }
        if (!pageState.isQuadMode()) {
            NVRPlayerPresenter slot = getCurrentSlot();
            if (slot != null) {
                slot.setMute(enabled);
            }
        }
    }

    /**
     * Copies each channel's state from the NVR property into the matching sub-camera's stream
     * info. Channels are matched by device name in the app-wide CameraInfoManager, so cameras
     * outside cameraList can be updated too.
     */
    private void applyDeviceProperty(NvrPropertyValue property) {
        if (property != null) {
            GenericProperty channelListProperty = property.getChannelList();
            // A missing or empty channel array ends the method quietly, leaving all existing
            // stream states unchanged.
            if ((channelListProperty == null) || (channelListProperty.getValue() == null) ||
                    (((NvrChannelStatus[]) (channelListProperty.getValue())).length == 0)) {
                return;
            }
            CameraInfoManager appState = App.getInstance().getAppState();
            NvrChannelStatus[] statusList = (NvrChannelStatus[]) channelListProperty.getValue();
            // Unknown device names are only logged, and a known camera without stream info is
            // skipped, so only the stream state is ever written.
            for (NvrChannelStatus status : statusList) {
                CameraInfo known = appState.getCameraByDeviceName(status.getDeviceName());
                if (known == null) {
                    AppLog.info(TAG, "sub device is null:" + status.getDeviceName());
                } else {
                    AppLog.info(TAG, "NvrChannelStatus:" + status);
                    if (known.getStreamInfo() != null) {
                        known.getStreamInfo().setState(status.getChannelState());
                    }
                }
            }
        } else AppLog.error(TAG, "NVRDevicePropertyValue is null");
    }

    /**
     * Each player callback is forwarded to the active presenter, so it reaches the portrait or
     * fullscreen UI depending on orientation; the slots receive this activity as their control
     * delegate in initPlayerViews.
     */
    @Override
    public void seekTo(long time) {
        presenter.seekTo(time);
    }

    @Override
    public void notifyPlayerOnTryRestart() {
        presenter.notifyPlayerOnTryRestart();
    }

    @Override
    public void notifyPlayerPrepared() {
        presenter.notifyPlayerPrepared();
    }

    @Override
    public void notifyNetworkSpeed(int speedValue) {
        presenter.notifyNetworkSpeed(speedValue);
    }

    public void changeChannelPage(int newPosition) {
        // Clamps a target past the last camera only when it differs from the current position;
        // with 6 cameras, 9 becomes 5.
        if (newPosition != pageState.getPosition() && newPosition > (pageState.getCameraCount() - 1)) {
            newPosition = pageState.getCameraCount() - 1;
        }
        pageState.setPosition(newPosition);
        // Flips the layout: quad mode goes to a page size of 1 showing only the focused texture
        // view, otherwise the page size becomes 4 with all four views shown.
        if (pageState.isQuadMode()) {
            pageState.setPageSize(1);
            landscapePlayer.setOneTextureView(pageState.getOffsetInPage());
        } else {
            pageState.setPageSize(4);
            landscapePlayer.setFourTextureViews();
        }
        AppLog.debug(TAG, "orientation:" + getResources().getConfiguration().orientation);
        // In landscape the focused slot's call, recording and snapshot are stopped before focus is
        // recomputed.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            stopSlot(currentSlot);
        }
        // Selection highlight, slide limits and player state must follow the new page size, so
        // they are refreshed after it is set.
        updateSlotSelection();
        updateSlideLock();
        refreshPlayerState();
        // Checked after the flip, so it runs when the view has just been reduced to a single
        // player.
        if (!pageState.isQuadMode()) {
            landscapePlayer.resetPlayerLayout();
        }
    }

    public void requestPortrait() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public void requestLandscape() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Falls back to the "channel" string plus n only while the sub-device adapter has not been
     * created yet.
     */
    public String getChannelName(int n) {
        String channelName = getString(R.string.channel) + n;
        if (subDeviceAdapter != null) {
            channelName = subDeviceAdapter.getChannelLabel(n);
        }
        return channelName;
    }

    /** 切换到全屏模式 */
    private void changeToLandscapePresenter() {
        AppLog.debug(TAG, "changeToLandscapePresenter");
        // Already fullscreen means nothing to do; otherwise the old presenter refreshes its UI
        // before the swap and the new one attaches its listeners.
        if (presenter instanceof FullScreenController) {
            return;
        }
        presenter.refreshUi();
        presenter = landscapePresenter;
        presenter.setupListeners();
    }

    /** 切换到半屏模式 */
    private void changeToPortraitPresenter() {
        AppLog.debug(TAG, "changeToPortraitPresenter");
        // Same guard as the landscape switch, so repeated portrait configuration changes do not
        // reattach listeners.
        if (presenter instanceof NVRPortraitPresenter) {
            return;
        }
        presenter.refreshUi();
        presenter = portraitPresenter;
        presenter.setupListeners();
    }

    public NVRPlayerPresenter getCurrentSlot() {
        return currentSlot;
    }

    public WeakHandler getHandler() {
        return wh;
    }

    public NVRPlayerPresenter getPreviousSlot() {
        return previousSlot;
    }

    /**
     * Player views are built and bound to the slots before either presenter's initData, so the
     * presenters see bound slots.
     */
    @Override
    protected void initViews2() {
        initPlayerViews();
        portraitPresenter.initData();
        landscapePresenter.initData();
        viewPager = findViewById(R.id.view_pager1);
        connectingView = findViewById(R.id.view_loading);
        failedView = findViewById(R.id.view_load_failed);
        subDeviceLayout = findViewById(R.id.layout_sub_device_list);
        subDeviceList = findViewById(R.id.listview_sub_device);
        // Tapping the backdrop of the sub-device list hides it.
        subDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subDeviceLayout.setVisibility(View.GONE);
            }
        });
        // Tapping the failure view hides it and retries loading the child cameras for the same
        // camera.
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                failedView.setVisibility(View.GONE);
                requestSubDeviceList(cameraInfo);
            }
        });
        // Touches on the pager are routed through touchHelper, which holds the zoom target set in
        // refreshPlayerState.
        viewPager.setTouchDispatchHelper(touchHelper);
    }

    public NVRPlayerPresenter[] getSlots() {
        return playerSlots;
    }

    /**
     * 初始化控制面包层的控制
     */
    private void initPlayerSlots() {
        // Fills all four slots; releaseSlots null-checks them because onDestroy can run when
        // onCreate returned before this call.
        for (int i = 0; i < playerSlots.length; i++) {
            playerSlots[i] = new NVRPlayerPresenter(this, this);
        }
    }

    private void initPlayerViews() {
        // One inflated four-player view is reused for every page; attachPlayerView moves it into
        // whichever page is shown.
        portraitPlayer = (NVRFourPlayerView) getLayoutInflater().inflate(R.layout.layout_nvr_four_player, null);
        // landscapePlayer is looked up inside the inflated layout by id, so both fields refer into
        // the same view tree.
        landscapePlayer = portraitPlayer.findViewById(R.id.layout_nvr_four_player);

        NVRControlPlayerView[] ntvs = landscapePlayer.getPlayerViews();
        // Requires initPlayerSlots to have run, since each slot is dereferenced; slots past the
        // number of player views get no view but still get the delegate.
        for (int i = 0; i < playerSlots.length; i++) {
            if (i < ntvs.length) {
                playerSlots[i].bindPlayerView(ntvs[i]);
            }
            playerSlots[i].setControlDelegate(this);
        }
    }

    public PageState getChannelState() {
        return pageState;
    }

    /**
     * Does nothing when there are no child cameras, so an empty NVR shows no pages.
     */
    public void setupPagerAdapter() {
        if (cameraList == null || cameraList.size() == 0) {
            AppLog.warn(TAG, "channel map is null");
            return;
        }
        pagerAdapter = new NVRPagerAdapter(this);
        // Runs on every page switch: pause if the slot block changes, move the player view, rebind
        // cameras, refresh selection and limits, then resume.
        pagerAdapter.setPageSwitchListener((group, oldPage, currPage, offset) -> {
            // Playback is paused and resumed only when the switch crosses into another block of
            // slots, so moving within a block keeps streams running.
            boolean isPlaySourceChange = pageState.crossesPage(oldPage, currPage);
            AppLog.debug(TAG, "updatePlayerResource,isPlaySourceChange:" + isPlaySourceChange);
            if (isPlaySourceChange) {
                pauseSlots();
            }
            // The player view must be inside the new page before updatePlayerResource changes its
            // texture layout.
            attachPlayerView(group);
            updatePlayerResource(oldPage, currPage, offset);
            updateSlotSelection();
            updateSlideLock();
            refreshPlayerState();
            if (isPlaySourceChange) {
                resumeSlots();
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // Starts at item 1000 so there are pages on both sides; positions come from item
        // differences, and updateSlideLock stops swiping past the first and last camera page.
        viewPager.setCurrentItem(1000);
    }

    public PreferenceFlag getAppSettings() {
        return appSettings;
    }

    public View getSubDeviceLayout() {
        return subDeviceLayout;
    }

    @Override
    public void onItemDrag(View view, int position) {
        AppLog.debug(TAG, "onDoubleTap position:" + position);
        changeChannelPage(position);
    }

    /**
     * Focuses the slot at the in-page offset and pushes the position to both presenters, the
     * channel text and the list; with position 2 of 6 cameras the text reads "3/6".
     */
    private void refreshPlayerState() {
        int position = pageState.getPosition();
        selectSlot(pageState.getOffsetInPage());
        portraitPresenter.onChannelSelected(position);
        landscapePlayer.onChannelSelected(position);
        landscapePlayer.setChannelText((position + 1) + "/" + pageState.getCameraCount());
        if (subDeviceAdapter != null) {
            subDeviceAdapter.setSelectedPosition(position);
        }
        // currentSlot must be non-null here, which holds because selectSlot always assigns it from
        // the slot array.
        touchHelper.setZoomableTextureView(currentSlot.getPlayerView().getTextureView());
        touchHelper.setMultiWindow(pageState.isQuadMode());
    }

    /**
     * n must be 0 to 3; the old slot's call and recordings stop only when focus really moves to a
     * different slot.
     */
    private void selectSlot(int n) {
        previousSlot = currentSlot;
        currentSlot = getSlots()[n];
        if (previousSlot != currentSlot) {
            stopSlot(previousSlot);
        }
    }

    /**
     * In quad mode only the first pageSize slots are updated, with the focused one highlighted; in
     * single mode no slot is highlighted.
     */
    private void updateSlotSelection() {
        int pageSize = pageState.getPageSize();
        int n = pageState.getOffsetInPage();
        if (pageState.isQuadMode()) {
            for (int i = 0; i < pageSize; i++) {
                getSlots()[i].setSelectedState(n == i);
            }
        } else {
            for (int i = 0; i < getSlots().length; i++) {
                getSlots()[i].setSelectedState(false);
            }
        }
    }

    /**
     * Null is ignored, which covers the first selection when no previous slot exists.
     */
    private void stopSlot(NVRPlayerPresenter slot) {
        if (slot != null) {
            slot.stopPhoneCall();
            slot.getPlayerView().stopRecordAndSnapshot();
        }
    }

    /**
     * Swiping left is blocked on the first page and right on the last, which bounds the otherwise
     * large pager item range.
     */
    private void updateSlideLock() {
        viewPager.setDisableLeftSlide(pageState.isFirstPage());
        viewPager.setDisableRightSlide(pageState.isLastPage());
    }

    private void pauseSlots() {
        for (NVRPlayerPresenter slot : getSlots()) {
            slot.stopPlay();
        }
    }

    /**
     * Each slot is null-checked because this runs from onDestroy even after an early return from
     * onCreate.
     */
    private void releaseSlots() {
        for (int i = 0; i < playerSlots.length; i++) {
            if (playerSlots[i] != null) {
                playerSlots[i].releasePlayer();
            }
        }
    }

    /**
     * No null checks, so this relies on initPlayerSlots having run before any property result
     * arrives.
     */
    private void refreshSlots() {
        for (int i = 0; i < playerSlots.length; i++) {
            playerSlots[i].updateOfflineState();
        }
    }

    private void setupSubDeviceList() {
        // The adapter shares cameraList, so it must be rebuilt whenever cameraList is replaced, as
        // requestSubDeviceList does.
        subDeviceAdapter = new NvrDeviceListAdapter(this, cameraList);
        subDeviceList.setAdapter(subDeviceAdapter);
        // Choosing a row closes the list, marks the row and jumps straight to that channel without
        // animation.
        subDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                subDeviceLayout.setVisibility(View.GONE);
                subDeviceAdapter.setSelectedPosition(position);
                quickChangeChannel(position);
            }
        });
    }

    /**
     * 快速切换某一个子设备
     *
     * @param newPosition 切换的 position
     */
    private void quickChangeChannel(int newPosition) {
        // Selecting the current position does nothing.
        AppLog.debug(TAG, "quickChangeChannel:" + newPosition + ", cur:" + pageState.getPosition());
        if (newPosition != pageState.getPosition()) {
            if (pageState.isQuadMode()) {
                // Page difference in blocks of four; from position 1 to 6 this is 6/4 - 1/4 = 1,
                // so the pager moves one item.
                int offsetPage = (newPosition / 4) - (pageState.getPosition() / 4);
                AppLog.debug(TAG, "quickChangeChannel 111, pageOffset:" + offsetPage);
                if (offsetPage == 0) {
                    // Same block: only the focus moves, with no page switch and no replay.
                    pageState.setPosition(newPosition);
                    updateSlotSelection();
                    refreshPlayerState();
                } else {
                    int curPage = viewPager.getCurrentItem();
                    int newPage = curPage + offsetPage;
                    AppLog.debug(TAG, "quickChangeChannel 111, pageNo:" + curPage + ", newPage:" + newPage);
                    // Tells the adapter which in-page slot to focus after the jump; for position 6
                    // this is 6 % 4 = 2.
                    pagerAdapter.setPageOffset(newPosition % 4);
                    viewPager.setCurrentItem(newPage, false);
                }
            } else {
                // In single mode each pager item holds one camera, so the item moves by the
                // position difference; from 2 to 5 at item 1002 the pager goes to 1005.
                int offset = newPosition - pageState.getPosition();
                int pageNo = viewPager.getCurrentItem();
                int newPage = pageNo + offset;
                AppLog.debug(TAG, "quickChangeChannel 222, offset:" + offset + ", pageNo:" + pageNo + ", newPage:" + newPage);
                viewPager.setCurrentItem(newPage, false);
            }
        }
    }

    public NoScrollViewPager getViewPager() {
        return viewPager;
    }

    private void attachPlayerView(ViewGroup pageLayout) {
        // A view can have only one parent, so the shared player view is detached from its previous
        // page before being added to the new one.
        if (portraitPlayer != null && portraitPlayer.getParent() != null) {
            ((ViewGroup) portraitPlayer.getParent()).removeView(portraitPlayer);
        } else {
            AppLog.debug(TAG, "playLayout.getParent() is null");
        }
        // Quad pages show all four texture views; single pages show only the one at the focused
        // offset.
        if (pageState.isQuadMode()) {
            portraitPlayer.setFourTextureViews();
        } else {
            portraitPlayer.setOneTextureView(pageState.getOffsetInPage());
        }
        pageLayout.addView(portraitPlayer);
    }

    /**
     * Derives the new focus from how many pager items were moved, then gives each slot its index,
     * camera and channel number.
     */
    private void updatePlayerResource(int oldPage, int newPage, int offset) {
        AppLog.debug(TAG, "updatePlayerResource, page:" + viewPager.getCurrentItem());
        AppLog.debug(TAG, "updatePlayerResource, oldPosition:" + oldPage + " ,currentPosition:" + newPage);

        int pageNo = 0;
        int pageOffset = newPage - oldPage;
        // On the first switch (oldPage -1) or a jump of 64 or more items, pageNo stays 0 and the
        // slots bind the first four cameras.
        if (oldPage != -1 && Math.abs(pageOffset) < 64) {
            if (pageState.isQuadMode()) {
                // Quad: the block index times four gives the first index; block 0 moved forward
                // one with offset 2 gives pageNo 4 and position 6.
                pageNo = pageState.getPageIndex() + pageOffset;
                pageNo *= 4;
                pageState.setPosition(pageNo + offset);
            } else {
                // Single: the focus moves by the item difference from the current page index.
                int focus = pageState.getPageIndex() + pageOffset;
                AppLog.debug(TAG, "focus:" + focus + " , old:" + pageState.getPosition() + ", pageOffset:" + pageOffset);
                pageState.setPosition(focus);
                // The slot block starts at the focus minus its in-page offset; with focus 6 and an
                // offset of 2, pageNo is 4 and the slots bind indices 4 to 7.
                pageNo = focus - pageState.getOffsetInPage();
                portraitPlayer.setOneTextureView(pageState.getOffsetInPage());
            }
        }

        for (int i = 0; i < playerSlots.length; i++) {
            AppLog.debug(TAG, "pageNo + i:" + (pageNo + i) + "  cameraList.size():" + cameraList.size());
            playerSlots[i].setPosition(pageNo + i);
            // Slot i binds the camera at index pageNo + i of the sparse array, which is an index,
            // not a key. With 6 cameras and pageNo 4, slots 0 and 1 get cameras, and slots 2 and 3
            // get null with channel numbers 7 and 8.
            if (pageNo + i >= cameraList.size() || pageNo + i < 0) {
                playerSlots[i].bindCamera(null);
                playerSlots[i].setChannelNumber(pageNo + i + 1);
            } else {
                int channel = cameraList.keyAt(pageNo + i);
                CameraInfo cam = cameraList.get(channel);
                playerSlots[i].bindCamera(cam);
                // In range, the channel number is the channel key rather than the index.
                playerSlots[i].setChannelNumber(channel);
            }
        }
    }

    @Override
    public void notifyConnecting() {
        presenter.notifyConnecting();
    }

    @Override
    public void refresh() {
        portraitPresenter.refresh();
        // The fullscreen four-player view is refreshed only in quad mode.
        if (pageState.isQuadMode()) {
            landscapePlayer.refresh();
        }
    }

    /** 接收 Handler 消息 */
    @Override
    public void handleMessage(Message msg) {
        // Only the property-poll message is handled; any other message is ignored.
        if (msg.what == MSG_DEVICE_PROPERTY) {
            ensureDevicePropertyValue();
        }
    }

    /**
     * Each call schedules the next one, forming a repeating 25 s loop that continues until
     * onDestroy removes the message.
     */
    private void ensureDevicePropertyValue() {
        // Removing any pending message first keeps a single scheduled poll, even when this is
        // called directly from onCreate.
        wh.removeMessages(MSG_DEVICE_PROPERTY);
        wh.sendEmptyMessageDelayed(MSG_DEVICE_PROPERTY, PROPERTY_REFRESH_DELAY);
        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(cameraInfo, new DevicePropertyRequestDispatcher.MainThreadDeviceListener() {
            @Override
            public void onFailed() {
                Log.w(TAG, "ensureDevicePropertyValue getPropertiesSync(): failed");
            }

            @Override
            public void onSucceeded(@NonNull BasePropertyValue property) {
                AppLog.debug(TAG, "ensureDevicePropertyValue getPropertiesSync(): success");
                // Results that arrive while the activity is not resumed are dropped; the next
                // scheduled poll tries again.
                if (!NVRActivity.this.isResumed()) {
                    return;
                }
                // Applies the status held by cameraInfo, then lets every slot recompute its
                // offline state.
                applyDeviceProperty((NvrPropertyValue) cameraInfo.getDeviceStatus());
                refreshSlots();
            }

        });
    }

    @Override
    public void notifyFailed() {
        presenter.notifyFailed();
    }

    @Override
    public void notifyDeviceOffline() {
        presenter.notifyDeviceOffline();
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /** 获取设备权限 */
    private void getDevicePrivileges() {
        // Loads the user's shared-device list so a non-owner's view can show the owner.
        Observable.create(new ObservableOnSubscribe<SharedDeviceListResponse>() {
            @Override
            public void subscribe(ObservableEmitter<SharedDeviceListResponse> emitter) throws Exception {
                // Blocking call, run on the IO scheduler through subscribeOn; a missing body
                // becomes an error.
                Response<SharedDeviceListResponse> response = RetrofitClients.getMainApi().getUserPrivileges().execute();
                if (response != null && response.body() != null) {
                    emitter.onNext(response.body());
                } else {
                    emitter.onError(new Throwable("request failed:" + response));
                }
                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<SharedDeviceListResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(SharedDeviceListResponse iotPrivilegeResponse) {
                        AppLog.debug(TAG, "getDevicePrivileges, resp:" + iotPrivilegeResponse);
                        // Only code 200 updates the friend cache; any other code is logged and the
                        // owner names stay as set in onCreate.
                        if (iotPrivilegeResponse.getCode() == 200) {
                            List<SharedDevice> iotPrivilegeList = iotPrivilegeResponse.getSharedDevices();
                            if (iotPrivilegeList != null) {
                                FriendCache.getInstance().updateFriends(iotPrivilegeList);
                            } else {
                                AppLog.error(TAG, "getDevicePrivileges, iotPrivilegeList is null");
                            }
                            // Runs after the friend cache update so both presenters look the owner
                            // up again with the same device id.
                            portraitPresenter.setOwnerName(cameraInfo.getAliDeviceId());
                            landscapePlayer.setOwnerName(cameraInfo.getAliDeviceId());
                        } else {
                            AppLog.error(TAG, "getDevicePrivileges, request privileges failed:" + iotPrivilegeResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.error(TAG, "getDevicePrivileges:" + e.toString());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void requestSubDeviceList(CameraInfo cameraInfo) {
        // A null camera shows the failure view with the not-found text and starts no request.
        if (cameraInfo == null) {
            AppLog.error(TAG, "requestSubDeviceList: cameraInfo is null");
            connectingView.setVisibility(View.GONE);
            failedView.setVisibility(View.VISIBLE);
            failedView.setText(R.string.camera_not_found);
            return;
        }

        // Cached child cameras build the list and pager at once, without the loading animation.
        boolean useCache = cameraInfo.getChildCameras() != null;
        if (useCache) {
            AppLog.debug(TAG, "load from memory cache");
            cameraList = cameraInfo.getChildCameras();
            pageState.setCameras(cameraList);
            pageState.setPageSize(4);
            setupSubDeviceList();
            setupPagerAdapter();
        } else {
            connectingView.setVisibility(View.VISIBLE);
            connectingView.startAnimation();
        }

        // The channel sync runs even with a cache, but its result is then ignored in accept.
        DeviceRx.syncNvrChannels(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<SparseArray<CameraInfo>>>() {

                    @Override
                    public void accept(ApiResult<SparseArray<CameraInfo>> sparseArrayApiResult) throws Exception {
                        AppLog.debug(TAG, "accept\uff0c useCache\uff1a" + useCache);
                        // useCache is fixed when the request starts, so a cached load never
                        // applies the sync result.
                        if (useCache) {
                            return;
                        }

                        // On success the channel states are applied and the slots updated before
                        // the list and pager are built.
                        if (sparseArrayApiResult.isSuccess()) {
                            applyDeviceProperty((NvrPropertyValue) cameraInfo.getDeviceStatus());
                            refreshSlots();
                        }

                        connectingView.stopAnimation();
                        connectingView.setVisibility(View.GONE);
                        failedView.setVisibility(View.GONE);
                        // A success replaces cameraList and resets paging to four per page before
                        // the list and pager are created.
                        if (sparseArrayApiResult.isSuccess()) {
                            cameraList = sparseArrayApiResult.getData();
                            pageState.setCameras(cameraList);
                            pageState.setPageSize(4);
                            setupSubDeviceList();
                            setupPagerAdapter();
                        } else {
                            // A failure shows the result's message; tapping the failure view
                            // starts the request again.
                            failedView.setText(sparseArrayApiResult.getMessage());
                            failedView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Back goes from fullscreen to portrait first, then closes the sub-device list, and only then
     * finishes the activity.
     */
    public void handleBack() {
        if (presenter instanceof FullScreenController) {
            // Only the orientation is requested here; the presenter swap happens in
            // onConfigurationChanged.
            requestPortrait();

        } else if (subDeviceLayout.getVisibility() == View.VISIBLE) {
            subDeviceLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLog.debug(TAG, "newConfig.orientation: " + newConfig.orientation + ", time: " + System.currentTimeMillis());

        // In both orientations the focused slot is stopped before the presenter is swapped; other
        // orientation values are only logged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            stopSlot(currentSlot);
            changeToPortraitPresenter();

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            stopSlot(currentSlot);
            changeToLandscapePresenter();

        } else {
            AppLog.info(TAG, "onConfigurationChanged unhandle orientation: " + newConfig.orientation);
        }
    }

    @Override
    public void onItemClick2(View v, int position) {
        // Tapping the focused channel does nothing; other positions are clamped to the camera
        // range and focused without a page change.
        AppLog.debug(TAG, "onSingleTap position:" + position);
        if (position == pageState.getPosition()) {
            AppLog.info(TAG, "focus not change");
            return;
        }

        // With 6 cameras, a tap at 8 becomes 5 and a tap at -1 becomes 0.
        if (position <= 0) {
            position = 0;

        } else if (position >= (cameraList.size() - 1)) {
            position = cameraList.size() - 1;
        }
        pageState.setPosition(position);
        updateSlotSelection();
        refreshPlayerState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(TAG, "onCreate");

        // Reads the id that launch stored and resolves it through the app state.
        String cameraId = getIntent().getStringExtra("extra_iot_id");
        cameraInfo = App.getInstance().getAppState().getCameraById(cameraId);

        // Without a camera the activity goes home and finishes, before slots, presenter or handler
        // polling are set up.
        if (cameraInfo == null) {
            AppLog.error(TAG, "camera is null, goto HomeActivity");
            HomeActivity.startHome(this, true);
            finish();
            return;
        }

        // The app-wide flag used by resumeSlots to set the focused slot's mute state.
        appSettings = App.getInstance().getPlayerMuteFlag();
        portraitPresenter = new NVRPortraitPresenter(this, cameraInfo);
        landscapePresenter = new FullScreenController(this);
        presenter = portraitPresenter;

        initPlayerSlots();
        AppLog.debug(TAG, "orientation:" + getResources().getConfiguration().orientation);
        // The starting presenter matches the current orientation, and the orientation is locked to
        // the sensor variant of that side.
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            presenter = portraitPresenter;
            requestPortrait();

        } else {
            presenter = landscapePresenter;
            requestLandscape();
        }

        // The layout must be set before requestSubDeviceList, which uses the views assigned in
        // initViews2.
        setContentView(R.layout.activity_nvr_content);
        presenter.onCreate(savedInstanceState);
        requestSubDeviceList(cameraInfo);

        // Non-owners see the device id as owner name
        // until the shared-device list arrives.
        boolean isOwner = cameraInfo.isOwner();
        // landscapePlayer comes from initPlayerViews, so these calls rely on the view setup having
        // run.
        landscapePlayer.setDeviceOwner(isOwner);
        portraitPresenter.setDeviceOwner(isOwner);
        if (!isOwner) {
            landscapePlayer.setOwnerName(cameraInfo.getAliDeviceId());
            portraitPresenter.setOwnerName(cameraInfo.getAliDeviceId());
            getDevicePrivileges();
        }

        // Owners may be shown an upgrade dialog; the check itself returns early for everyone else.
        checkOtaUpgrade();

        // 从后台获取节点状态
        ensureDevicePropertyValue();
    }

    @Override
    protected void onDestroy() {
        // cameraInfo is null after an early return from onCreate, so the cache clear is skipped
        // then.
        if (cameraInfo != null) {
            NestedMapCache.getInstance().clearGroup(cameraInfo.getDeviceName());
        }
        // Players are released before the presenter is destroyed.
        releaseSlots();

        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
        // Stops the property polling loop, since any pending message would otherwise keep
        // scheduling new polls.
        wh.removeMessages(MSG_DEVICE_PROPERTY);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and handled by handleBack; other keys go to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
        // The screen stays on only between onStart and onStop.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Slots paused by onStop are restarted here, but not on the first start or before the
        // pager exists.
        if (!firstStart && pagerAdapter != null) {
            resumeSlots();
        }
        firstStart = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Playback, calls and recordings stop whenever the activity is no longer visible.
        pauseSlots();
        stopSlot(currentSlot);
    }

    @Override
    public void notifyPlayerOnFatalError() {
        presenter.notifyPlayerOnFatalError();
    }

    @Override
    public void notifyVideoReady() {
        presenter.notifyVideoReady();
    }

    /**
     * Intentionally does nothing; property updates are applied through the polling loop instead.
     */
    @Override
    public void notifyDevicePropertyValueUpdate() {
    }

    @Override
    public void notifyPlayerRenderedFirstFrame() {
        presenter.notifyPlayerRenderedFirstFrame();
    }

    private void checkOtaUpgrade() {
        AppLog.info(TAG, "checkOtaUpgrade");

        // The check proceeds only when all hold: isOwner, CommonUtils.isEnabled() false, and
        // isOnline. Kinds that support NVR settings return next.
        if (!cameraInfo.isOwner() || CommonUtils.isEnabled() || !cameraInfo.isOnline()) {
            AppLog.info(TAG, "checkOtaUpgrade: not owner.");
            return;
        }

        // NVR-settings kinds stop here, so only other kinds reach the upgrade request.
        if (CommonUtils.isNvrSettingsSupported(cameraInfo.getDeviceKind())) {
            return;
        }

        // The callback prefers the server package info, then the older upgrade info, then the
        // firmware info, for the version and notes.
        UpgradeChecker.requestUpgradeSoftwareInfo(cameraInfo, new UpgradeChecker.UpgradeCheckCallback() {
            @Override
            public void onDeviceId(String deviceId) {

            }

            @Override
            public void onResult(boolean hasUpgrade, FirmwareInfo upgradeInfo, UpgradeResponse skyUpgradeInfo, UpgradeInfo oldUpgradeInfo) {
                if (!hasUpgrade) {
                    AppLog.info(TAG, "onSuccess: ota is latest.");
                    return;
                }

                String log;
                String version;
                // All three sources missing means an upgrade exists but has no version to show, so
                // only a warning is logged.
                if (skyUpgradeInfo != null && skyUpgradeInfo.getData() != null) {
                    log = skyUpgradeInfo.getData().getUpgradeInfo().getPkgdesc();
                    version = skyUpgradeInfo.getData().getUpgradeInfo().getPkgversion();
                } else if (oldUpgradeInfo != null) {
                    log = oldUpgradeInfo.getUpgradeLog();
                    version = oldUpgradeInfo.getUpgradeVersion();
                } else if (upgradeInfo != null) {
                    log = upgradeInfo.getDesc();
                    version = upgradeInfo.getVersion();
                } else {
                    AppLog.warn(TAG,
                            "onSuccess: ota has new version,but have no any available detail info.");
                    return;
                }

                // Message is the version line, the notes if present, a blank line, then the
                // upgrade hint.
                StringBuilder builder = new StringBuilder();
                builder.append(getString(R.string.hint_ota_device_version, version)).append("\n");
                if (!TextUtils.isEmpty(log)) {
                    builder.append(log).append("\n");
                }
                builder.append("\n").append(getString(R.string.hint_ota_upgrade_without_flow));

                // The dialog appears only if this version is new for this device in
                // VersionRemindStore.
                if (VersionRemindStore.getInstance().isNewVersion(cameraInfo.getAliDeviceId(), version)) {
                    showOtaDialog(builder.toString());
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * The left button only dismisses; the right button opens the upgrade screen that matches the
     * device kind.
     */
    private void showOtaDialog(String info) {
        CenterDialog dlg = new CenterDialog()
                .setTitle(getString(R.string.hint_ota_upgrade_title))
                .setHintText(info)
                .setLeftText(getString(R.string.later), false)
                .setRightText(getString(R.string.upgrade_now), true);
        dlg.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                // Kinds supporting NVR settings use the settings upgrade screen, other NVR kinds
                // the alternate one, and anything else is only logged.
                if (CommonUtils.isNvrSettingsSupported(cameraInfo.getDeviceKind())) {
                    NvrSettingUpgradeActivity.startAuto(NVRActivity.this, cameraInfo, true);
                } else if (CommonUtils.isNvrDevice(cameraInfo.getDeviceKind())) {
                    SkyNvrSettingUpgradeActivity.launch(NVRActivity.this, cameraInfo, true);
                } else {
                    AppLog.warn(TAG, "onRightButtonClick: unexpected device type, please check.");
                }
            }
        });
        // Shown through the fragment manager under a fixed tag.
        FragmentUtils.showFragment(getSupportFragmentManager(), dlg, "otaUpgradeDialog");
    }
}
