/*
 * Runs the home tab that lists the account's cameras: a vertical list with a banner header,
 * pull-to-refresh, an add-device empty state and a no-network hint. Devices are read from the
 * shared app state. loadCameraList asks DeviceLoader for a fresh load, and its callbacks post
 * refreshDeviceListView onto the WeakHandler and then request NVR channels, share privileges and
 * unread or upgrade info. MessageManager and UpdateManager report back through onComplete and
 * onUpdateComplete, which queue handler messages that handleMessage turns into partial rebinds of
 * the visible rows. Tapping a camera's video checks privileges and cloud membership, then opens
 * either cloud video or device playback. Rx subscriptions live in a CompositeDisposable that
 * onStop clears.
 */
package com.zennetra.picamera.home.tabcamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.openaccount.util.NetworkUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.banner.AllBannerConfig;
import com.zennetra.picamera.banner.BannerConfigUtils;
import com.zennetra.picamera.banner.BannerItem;
import com.zennetra.picamera.banner.BannerPage;
import com.zennetra.picamera.banner.BannerResponse;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.bean.vip.VipResponse;
import com.zennetra.picamera.camera.HomeGroupDeviceAdapter;
import com.zennetra.picamera.camera.callback.OpenPvrAction;
import com.zennetra.picamera.camera.callback.PvrActionCallback;
import com.zennetra.picamera.camera.action.AliOpenPvrOnClickAction;
import com.zennetra.picamera.camera.action.JcpOpenPvrOnClickAction;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.devicesetting.sky.SettingStorageActivity;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.friend.model.SharedDevice;
import com.zennetra.picamera.home.CameraListPlayActivity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.HomeBaseFragment;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.net.device.CommonDevice;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.newcamera.ScanCamera2QRCodeActivity;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.capacity.ApiResult;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.utils.AccountStateUtils;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.DeviceStatsReporter;
import com.zennetra.picamera.utils.PreConnectManager;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.Banner;
import com.zennetra.picamera.view.BannerAdapter;
import com.zennetra.picamera.view.InfiniteLoopLayoutManager;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.RecyclerViewSpacesItemDecoration;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

/**
 * 首页设备列表
 */
public class HomeCamerasFragment extends HomeBaseFragment
        implements View.OnClickListener, WeakHandler.MessageListener, MessageManager.CompletionCallback,  UpdateManager.UpdateCallback{
    /**
     * Log tag shared by every AppLog call in this class.
     */
    private static final String TAG = HomeCamerasFragment.class.getSimpleName();
    /**
     * Value written to preferences when the tips overlay is dismissed in showNewTipsAndNewsView.
     */
    private static final int NEW_TIPS_VERSION = 21402;
    private ImageButton addDeviceButton = null; // 加设备
    private RecyclerView deviceListView = null; // 设备列表
    private RecyclerView horizontalListView = null; // 横排
    private ImageView addDeviceIcon;
    private TextView addDeviceTitle;
    private SmartRefreshLayout refreshLayout; // 头部刷新
    /**
     * Created in initDeviceList. Once initBanner has run, it carries the banner as a header row at
     * position 0. onResume reads its list, so bindView must have run before then.
     */
    private CameraListAdapter adapter;
    /**
     * Inflated once in initBanner. Each showBanner call gives it a new layout manager and adapter.
     */
    private Banner banner; // banner
    private ImageView headerLoadingIcon = null;
    private TextView addDeviceViewButton = null;
    private View addDeviceBackground; // 找不到设备时点击区域
    private LoadingView loadingView = null;

    /**
     * Registered in onCreate. onDestroy unregisters it and sets it to null, so a later onDestroy
     * skips the unregister.
     */
    private HomeBroadcastReceiver receiver;
    /**
     * Kept so initHorizontalList can remove the previous decoration before adding one sized for
     * the current device count, rather than stacking spacings.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    /**
     * Message codes handled in handleMessage. The first three become payload keys "setting",
     * "message" and "property" for refreshVisibleItems. MSG_TAB_BADGE only updates the bottom
     * badge.
     */
    private static final int MSG_SETTING  = 10000;
    private static final int MSG_MESSAGE  = 10001;
    private static final int MSG_PROPERTY = 10002;
    private static final int MSG_TAB_BADGE = 10003; // 底部badge
    /**
     * Delivers messages to handleMessage through the MessageListener interface. It also runs the
     * Runnables posted from DeviceLoader callbacks.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Created in onCreate and cleared in onStop. clear() disposes the current subscriptions but
     * leaves the container usable for ones added after the next start.
     */
    private CompositeDisposable disposables;
    /**
     * Shown or hidden only through setNetworkConnected.
     */
    private View netInvalidHint;

    /**
     * Shows the horizontal strip together with its title and icon, so the title and icon never
     * appear without the strip.
     */
    private void showListViews() {
        addDeviceTitle.setVisibility(View.VISIBLE);
        addDeviceIcon.setVisibility(View.VISIBLE);
        horizontalListView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the same three views that showListViews shows.
     */
    private void hideListViews() {
        addDeviceTitle.setVisibility(View.GONE);
        addDeviceIcon.setVisibility(View.GONE);
        horizontalListView.setVisibility(View.GONE);
    }

    /**
     * Acts only when the host is HomeActivity. It shows the activity's tips overlay and hides the
     * tab bar while the overlay covers the screen.
     */
    private void showNewTipsAndNewsView() {
        Activity tempActivity = requireActivity();
        if (tempActivity instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity) tempActivity;

            ConstraintLayout overlayRoot = activity.getNewTipsLayout();
            overlayRoot.setVisibility(View.VISIBLE);
            activity.setTabBarVisibility(View.GONE);

            // A tap anywhere on the overlay undoes both visibility changes and records
            // NEW_TIPS_VERSION in preferences.
            overlayRoot.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    overlayRoot.setVisibility(View.GONE);
                    activity.setTabBarVisibility(View.VISIBLE);
                    AppPreferences.setNewTipsVersion(getContext(), NEW_TIPS_VERSION);
                }
            });
        }
    }

    /**
     * Registered with LocalBroadcastManager from onCreate to onDestroy, so it can fire while the
     * fragment is stopped or hidden. Actions are matched case-insensitively.
     */
    private class HomeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.error(TAG, "onReceive action: " + intent.getAction());
            if ("com.zennetra.picamera.ACTION_GOT_CHILD_DEVICES_PRODUCT_INFO".equalsIgnoreCase(intent.getAction())) {
                // Child-device product info has arrived, so pre-connection is started again with
                // the same false argument that onResume uses.
                PreConnectManager.getInstance().preConnect(false);
            } else if ("com.zennetra.picamera.ACTION_REFRESH_UNREAD_MESSAGE_COUNT".equalsIgnoreCase(intent.getAction())){
                ((HomeActivity)requireActivity()).setBadgeNumber(MessageUnreadCounter.getInstance().getTotalCount());
            }
        }
    }

    /**
     * Given to CameraListAdapter in initDeviceList. The adapter's rows call back here with the
     * camera the user tapped.
     */
    private CameraItemView.OnItemActionListener itemListener = new CameraItemView.OnItemActionListener() {
        @Override
        public void onNewsClick(CameraInfo camera) {
            // Requires the host to be HomeActivity, or the cast throws. It refreshes messages
            // before showing the ones for this camera.
            HomeActivity activity = (HomeActivity) requireActivity();
            activity.refreshMessages();
            activity.showMessageForCamera(camera);
        }
        @Override
        public void onSettingClick(CameraInfo camera) {
            // Uses getActivity(), not requireActivity(), so a null activity is passed through to
            // CommonUtils rather than throwing here.
            CommonUtils.openDeviceSettings(getActivity(), camera);
        }

        @Override
        public void onVideoClick(final CameraInfo camera) {
            SharedDevice childDev = FriendCache.getInstance().getFriend(camera.getAliDeviceId());
            // Playback goes ahead if the account owns the camera, or if the friend-shared entry
            // allows looking back at recordings.
            if (!camera.isOwner() && !childDev.canLookBackVideo()) {
                ToastHelper2.showToast(getString(R.string.has_not_playback_privilege));
                return;
            }

            // A cached result opens the camera at once. Otherwise the loading view covers the
            // screen while fetchCloudVipInfo asks the server.
            VipInfo cloudVipExpireInfo = getCloudVipExpireInfo(camera.getAliDeviceId());
            AppLog.error(TAG, "cloudVipExpireInfo:" + cloudVipExpireInfo);
            if (cloudVipExpireInfo != null) {
                openCloudOrPlay(camera, cloudVipExpireInfo);
            } else {
                loadingView.setVisibility(View.VISIBLE);
                // The Single does a blocking Retrofit execute, so it subscribes on the io
                // scheduler and delivers on the main thread, where the views are touched.
                fetchCloudVipInfo(camera).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<VipInfo>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the subscription to disposables lets onStop cancel it. After
                        // that, neither onSuccess nor onError runs, which is why onStop hides
                        // loadingView itself.
                        disposables.add(d);
                    }


                    @Override
                    public void onSuccess(@NonNull VipInfo vipInfo) {
                        // The spinner is hidden before the resume check, so it never stays up. The
                        // early return keeps a screen from being opened while the fragment is
                        // paused.
                        loadingView.setVisibility(View.GONE);
                        if (!isResumed()) {
                            return;
                        }
                        openCloudOrPlay(camera, vipInfo);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.debug(TAG, "onError: " + e);
                        loadingView.setVisibility(View.GONE);
                        if (!isResumed()) {
                            return;
                        }
                        // A failed fetch is handled like a non-member: a null VipInfo sends
                        // openCloudOrPlay to the device-playback path.
                        openCloudOrPlay(camera, null);
                    }

                });
            }
        }
    };

    /**
     * The popup width comes from the same dimen that getPlusMenuOffset uses, so the computed x
     * lines the menu's right edge up under the button.
     */
    private void showPlusMenu() {

        View contentView = LayoutInflater.from(getActivity())
                .inflate(R.layout.popup_window_home_plus_menu, null);

        PopupWindow popupWindow = new PopupWindow(contentView, getResources().getDimensionPixelSize(R.dimen.home_plus_menu_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Together with focusable and outside-touchable, the background drawable lets a tap
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] locationRight = getPlusMenuOffset();

        // The offset is in window coordinates, and Gravity.NO_GRAVITY makes showAtLocation treat x
        // and y as the top-left corner relative to the root activity layout.
        popupWindow.showAtLocation((View) getActivity().findViewById(R.id.layout_root_activity),
                Gravity.NO_GRAVITY, locationRight[0], locationRight[1]);

        // Both menu entries start the same QR-scan activity, then dismiss the popup.
        contentView.findViewById(R.id.view_qrcode_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanCamera2QRCodeActivity.start(getActivity());
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.view_add_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanCamera2QRCodeActivity.start(requireContext());
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Reached from checkSdcardBeforePlay when the device reports no storage card. The left button
     * only closes the dialog.
     */
    private void showNotPluginDialog(CameraInfo cameraInfo) {
        CenterDialog centerDialog = new CenterDialog();
        centerDialog.setHintText(getString(R.string.tfcard_no_plugin))
                .setLeftText(getString(R.string.know_it), false)
                .setRightText(getString(R.string.goto_open_cloud_video), true)
                .setListener(new CenterDialog.ButtonListener() {

                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        // Cloud storage can only be bought from this dialog when isOwner()
                        // is true. Otherwise a toast explains why not.
                        if (cameraInfo.isOwner()) {
                            CloudMarketActivity.startDevice(requireContext(), cameraInfo);
                        } else {
                            ToastHelper2.showToast(getString(R.string.share_user_can_not_by_cloud_storage));
                        }
                    }
                });

        // The tag names this dialog in the activity's fragment manager.
        FragmentUtils.showFragment(requireActivity().getSupportFragmentManager(), centerDialog, "not_plugin_not_cloud_storage_fragment");
    }

    /**
     * Called from initBanner and on every pull-to-refresh. Until a usable response arrives, the
     * banner keeps whatever showBanner last set.
     */
    private void refreshBannerFromRemote() {
        BannerConfigUtils.fetchAllBannerConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BannerResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BannerResponse bannerResponse) {
                        // A response can arrive after the fragment has left its activity, so it is
                        // dropped before any view or resource is touched.
                        if (!isAdded() || isDetached()) {
                            AppLog.error(TAG, "tryUpdateBannerWithRemote onSuccess. fragment is detach");
                            return;
                        }
                        // This casts the host to BaseActivity and also drops the response when
                        // that activity has stopped.
                        if (getActivity() == null || !((BaseActivity) getActivity()).isStarted()) {
                            AppLog.error(TAG, "tryUpdateBannerWithRemote onSuccess. activity is null. or activity is stop");
                            return;
                        }

                        // Only code 200 with non-null data, normal config and home-page config
                        // reaches showBanner. Any other response leaves the banner unchanged.
                        if (200 == bannerResponse.getCode()) {
                            AllBannerConfig bannerRoot = bannerResponse.getData();
                            if (bannerRoot != null
                                    && bannerRoot.getNormalBannerConfig() != null
                                    && bannerRoot.getNormalBannerConfig().getHomePage() != null) {
                                showBanner(bannerRoot.getNormalBannerConfig().getHomePage());
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed, and the current banner stays.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Puts the menu's right edge menuMgRight left of the button's right edge, and its top
     * menuMgTop below the button. Example: button at (900,100), size 120x120, menu width 400,
     * mgRight 20, mgTop 10 gives x = 900+120-400-20 = 600 and y = 100+120+10 = 230.
     */
    private int[] getPlusMenuOffset()
    {
        int tempLocation[] = new int[2];
        int[] result = new int[2];
        addDeviceButton.getLocationInWindow(tempLocation);
        int menuWidth = getResources().getDimensionPixelSize(R.dimen.home_plus_menu_width);
        int menuMgRight = getResources().getDimensionPixelSize(R.dimen.home_plus_menu_locate_mgright);
        int menuMgTop = getResources().getDimensionPixelSize(R.dimen.home_plus_menu_locate_mgtop);
        result[0] = tempLocation[0] + addDeviceButton.getWidth() - menuWidth - menuMgRight;
        result[1] = tempLocation[1] + addDeviceButton.getHeight() + menuMgTop;
        AppLog.debug(TAG, "location[1]: " + tempLocation[1] + ", addDevicesView.getHeight: " + addDeviceButton.getHeight());
        return result;
    }

    /**
     * The cache is checked again here, so a value stored between the caller's check and now is
     * returned without a request.
     */
    private Single<VipInfo> fetchCloudVipInfo(final CameraInfo camera) {
        VipInfo cloudVipExpireInfo = getCloudVipExpireInfo(camera.getAliDeviceId());
        if (cloudVipExpireInfo != null) {
            return Single.just(cloudVipExpireInfo);
        }
        // Single.create runs the request on the subscribing thread, which onVideoClick sets to the
        // io scheduler.
        return Single.create(new SingleOnSubscribe<VipInfo>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<VipInfo> emitter) throws Exception {
                try {
                    Response<VipResponse> execute = RetrofitClients.getDeviceApi().getVipExpireInfo(camera.getAliDeviceId()).execute();
                    // A non-200 code, a null body or null data emits this new VipInfo instead of
                    // an error. Only non-null server data is saved to the cache.
                    VipInfo vipInfo = new VipInfo();
                    if (execute.code() == 200 && execute.body() != null) {
                        VipInfo data = execute.body().getData();
                        if (data != null) {
                            saveCloudVipExpireInfo(camera.getAliDeviceId(), data);
                            vipInfo = data;
                        }
                    }
                    emitter.onSuccess(vipInfo);

                } catch (Exception e) {
                    // Skipping onError after disposal keeps the exception from going to RxJava's
                    // global error handler.
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Stops the spinner that onRefresh started. finishRefresh is called only in the Refreshing
     * state, so loads started from onResume leave the layout alone.
     */
    private void hideRefreshLoading() {
        if (headerLoadingIcon.getAnimation() != null) {
            headerLoadingIcon.clearAnimation();
        }

        // Ends the pull-to-refresh state only when a refresh is actually running.
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Must run after initDeviceList, because it sets the header on the adapter. Inflating with
     * deviceListView as parent but not attached gives the banner RecyclerView layout params.
     */
    private void initBanner() {
        banner = (Banner) getLayoutInflater().inflate(R.layout.fragment_home_banner, deviceListView, false);
        BannerPage tempBanner = null;
        // A banner page handed over by the previous screen is looked up by the key in the intent
        // extra. pop takes it out of the cache, so it is used once. A null page makes showBanner
        // fall back to the built-in images.
        if (getActivity().getIntent() != null) {
            String bannerKey = getActivity().getIntent().getStringExtra("extra_banner_info");
            tempBanner = (BannerPage) TimedObjectCache.getInstance().pop(bannerKey);
        }
        adapter.setHeaderView(banner);
        showBanner(tempBanner);
        // The cached or default banner shows at once, and the remote config replaces it if it
        // arrives.
        refreshBannerFromRemote();
    }

    private void initDeviceList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        deviceListView.setLayoutManager(layoutManager);
        adapter = new CameraListAdapter(itemListener);
        deviceListView.setAdapter(adapter);
        // Only SCROLL_STATE_IDLE is acted on. When scrolling stops, the rows now on screen get a
        // "property" refresh through handleMessage.
        deviceListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                AppLog.error(TAG, "onScrollStateChanged， newState：" + newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        handler.sendEmptyMessage(MSG_PROPERTY);
                        break;
                }
            }
        });
    }

    /**
     * Each pull starts the spin animation unless one is already attached, so repeated pulls don't
     * restart it. Then it reloads devices and banner together.
     */
    private void initRefreshLayout() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                UmengEventReporter.onHomeDeviceListDragDown(getContext());
                if (headerLoadingIcon.getAnimation() == null) {
                    Animation loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
                    loadingAnimation.setInterpolator(new LinearInterpolator());
                    headerLoadingIcon.startAnimation(loadingAnimation);
                }
                loadCameraList(false);
                refreshBannerFromRemote();
            }
        });
    }

    /**
     * diff becomes a boolean key in the payload Bundle, so the adapter can rebind only that part
     * of each visible row.
     */
    private void refreshVisibleItems(String diff) {
        AppLog.error(TAG, "notifyAdapterRefresh:" + diff
                + ", getScrollState:" + deviceListView.getScrollState());
        final RecyclerView.LayoutManager layoutManager = deviceListView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
            AppLog.error(TAG,"first:" + firstPosition
                    + ", last:" + lastPosition);

            // With a header, row 0 is the banner, so the range starts at 1 at the earliest. After
            // this clamp, first is at least 0, so an empty list is caught by last being
            // NO_POSITION or below first. Example: only the banner visible gives first 0 and last
            // 0, first becomes 1 > 0, and the method returns.
            firstPosition = Math.max(adapter.getHeaderView() == null ? 0 : 1, firstPosition);

            if (firstPosition == RecyclerView.NO_POSITION ||
                    lastPosition == RecyclerView.NO_POSITION ||
                    lastPosition < firstPosition) {
                AppLog.error(TAG, "invalid visible, after correct, first:" + firstPosition
                        + ", last:" + lastPosition);
                return;
            }

            Bundle payload = new Bundle();
            payload.putBoolean(diff, true);
            // The count is inclusive. Example: visible 1..4 gives 4 - 1 + 1 = 4 rows.
            adapter.notifyItemRangeChanged(firstPosition,
                    lastPosition - firstPosition + 1, payload);
        }
    }

    /**
     * Both action classes get the same callback. An empty-storage report leads to
     * checkSdcardBeforePlay, and a full one leads to the format dialog.
     */
    private void openPvrOnClick(CameraInfo camera) {
        PvrActionCallback callback = new PvrActionCallback() {
            @Override
            public void onStorageEmpty() {
                checkSdcardBeforePlay(camera);
            }

            @Override
            public void onStorageFull() {
                showFormatSdcardDialog(camera);
            }
        };

        OpenPvrAction action = null;
        // The action class depends on the device object DeviceFactory builds for this camera: a
        // CommonDevice gets the Jcp action, and anything else gets the Ali one.
        if (DeviceFactory.createDevice(camera) instanceof CommonDevice) {
            AppLog.debug(TAG, "JCPOpenPvrOnClickAction");
            action = new JcpOpenPvrOnClickAction(requireActivity(), camera, callback);
        } else {
            AppLog.debug(TAG, "AliIotOpenPvrOnClickAction");
            action = new AliOpenPvrOnClickAction(requireActivity(), camera, callback);
        }
        action.onClick();
    }

    /**
     * If any of the three checks holds, the user only gets a toast. Otherwise the dialog offers
     * cloud storage instead.
     */
    private void checkSdcardBeforePlay(CameraInfo cameraInfo) {
        if (CommonUtils.isEnabled()
                || !AccountStateUtils.isMarketAllowed()
                || DeviceStatsReporter.isFlowEnabled(cameraInfo)) {
            ToastHelper2.showToast(getString(R.string.hint_not_insert_sdcard));
            return;
        }

        showNotPluginDialog(cameraInfo);
    }

    /**
     * A null or non-member VipInfo goes to on-device playback, and a member goes to cloud video. A
     * null camera does nothing.
     */
    private void openCloudOrPlay(CameraInfo camera,VipInfo vipInfo) {
        if (camera == null) {
            return;
        }
        if (vipInfo == null || vipInfo.isNotVip()) {
            openPvrOnClick(camera);
        } else {
            CloudVideoActivity.launch(requireContext(), camera);
        }
    }

    /**
     * Builds the list of image URLs for the banner. A null page, a null list or an empty list uses
     * the built-in R.array.banner strings.
     */
    private void showBanner(BannerPage bannerPage) {
        List<String> bannerList;
        if (bannerPage == null || bannerPage.getBannerConfigList() == null
                || bannerPage.getBannerConfigList().isEmpty()) {
            bannerList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.banner)));
        } else {
            List<BannerItem> bannerInfos = bannerPage.getBannerConfigList();
            bannerList = new ArrayList<>();
            for (BannerItem bannerInfo : bannerInfos) {
                AppLog.info(TAG, "refreshBannerViewData: url:" + bannerInfo.getImageUrl());
                bannerList.add(bannerInfo.getImageUrl());
            }
        }

        // When the market is not allowed, the built-in images replace even a valid remote list.
        // The click handler below checks the same flag, so these images have no click action.
        if (!AccountStateUtils.isMarketAllowed()) {
            bannerList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.banner)));
        }

        BannerAdapter bannerAdapter = new BannerAdapter(bannerList);
        bannerAdapter.setOnItemClickListener(new BannerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                UmengEventReporter.onHomeDeviceListBannerClick(getContext());
                // Clicks are looked up by position in bannerPage's own list, so only a remote page
                // that is actually shown has click actions.
                if (bannerPage != null && AccountStateUtils.isMarketAllowed()) {
                    List<BannerItem> bannerInfos = bannerPage.getBannerConfigList();
                    if (bannerInfos != null && !bannerInfos.isEmpty()) {
                        BannerItem item = bannerInfos.get(position);
                        AppLog.error(TAG, "onClick: action type:" + item.getActionType());
                        BannerConfigUtils.handleBannerClick(getActivity(), item);
                    }
                }
            }
        });

        // Looping and auto-play need at least two images. Example: a remote page with one item
        // gives enableLoop false and stopAutoPlay. Three items auto-advance every 5000 ms.
        boolean enableLoop = bannerList.size() > 1;
        banner.setLayoutManager(new InfiniteLoopLayoutManager(enableLoop));
        banner.setAdapter(bannerAdapter);
        if (enableLoop) {
            banner.startAutoPlay(5000);
        } else {
            banner.stopAutoPlay();
        }
    }

    /**
     * Both guards return without touching views when the fragment is detached or its activity has
     * stopped. diff is only used as the log text.
     */
    private void refreshDeviceListView() {
        AppLog.debug(TAG, "refreshDeviceListView");
        String diff = null;
        if (!isAdded() || isDetached()) {
            diff = "refreshDeviceListView onSuccess. fragment is detach";
            AppLog.error(TAG, diff);
            return;
        }
        if (getActivity() == null
                || !((BaseActivity)getActivity()).isStarted()) {
            diff = "refreshDeviceListView onSuccess. activity is null. or activity is stop";
            AppLog.error(TAG, diff);
            return;
        }

        // The list is read fresh from app state on each call, so it shows whatever the latest load
        // stored there.
        final List<CameraInfo> deviceList = App.getInstance().getAppState().getDevices();
        // An empty account clears the rows, shows the add-device prompt, resets the unread counter
        // and sets the tab badge to 0.
        if (deviceList.isEmpty()) {
            adapter.updateList(null);
            showAddDeviceView();
            MessageUnreadCounter.getInstance().clear();
            ((HomeActivity)requireActivity()).setBadgeNumber(0);
        } else {
            showDeviceListView(deviceList);
        }
    }

    /**
     * Item spacing, height and width are all computed from the device count, so the strip is
     * rebuilt when the count changes.
     */
    private void initHorizontalList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        horizontalListView.setLayoutManager(layoutManager);
        final List<CameraInfo> deviceList = App.getInstance().getAppState().getDevices();
        horizontalListView.removeItemDecoration(itemDecoration);
        itemDecoration = new RecyclerViewSpacesItemDecoration("right_decoration", HorizontalCameraItemView.getItemSpacing(deviceList.size()));
        horizontalListView.addItemDecoration(itemDecoration);
        int itemHeight = HorizontalCameraItemView.getItemHeight(deviceList.size());
        int itemWidth = HorizontalCameraItemView.getItemWidth(deviceList.size());
        HomeGroupDeviceAdapter homeGroupDeviceAdapter = new HomeGroupDeviceAdapter(itemHeight, itemWidth, deviceList);
        horizontalListView.setAdapter(homeGroupDeviceAdapter);
    }

    /**
     * Both managers report back through this fragment's onComplete and onUpdateComplete, which
     * queue the matching row refreshes.
     */
    private void requestDeviceInfo() {
        final List<CameraInfo> deviceList = App.getInstance().getAppState().getDevices();
        MessageManager.getInstance().requestMessageUnread(deviceList, this);
        UpdateManager.getInstance().requestUpgradeSoftwareInfo(deviceList, this);
    }

    /**
     * Asks the activity to re-request device privileges. The warning branch covers a host that is
     * not HomeActivity.
     */
    private void refreshSharePrivilege() {
        FragmentActivity activity = getActivity();
        if(activity instanceof HomeActivity){
            AppLog.error(TAG,"refreshSharePrivilege");
            ((HomeActivity)activity).requestDevicePrivileges(true);
        }
        else {
            AppLog.warn(TAG,"activity not HomeActivity, do no refresh Share Privilege");
        }
    }

    /**
     * Makes the tab bar visible again after a load, for example after showNewTipsAndNewsView hid
     * it.
     */
    private void refreshTabLayout(){
        FragmentActivity activity = getActivity();
        if(activity instanceof HomeActivity){
            ( (HomeActivity) activity).setTabBarVisibility(View.VISIBLE);
        }
        else {
            AppLog.warn(TAG,"activity not HomeActivity, do no refresh tab layout");
        }
    }

    /**
     * onCacheLoaded fills the list only while the adapter is empty, so cached data covers a blank
     * screen but never replaces rows already shown. onSuccess and onFailure both refresh the list
     * and stop the spinner.
     */
    private void loadCameraList(final boolean needLoadLocal) {
        DeviceLoader.getInstance().loadDevices(new DeviceLoader.DeviceLoadCallback() {
            @Override
            public void onCacheLoaded() {
                AppLog.error(TAG, "onFirstLoadLocalSuccess:" +
                        (adapter.getDeviceList() == null ? -1 : adapter.getDeviceList().size()));
                if (adapter.getDeviceList() == null || adapter.getDeviceList().isEmpty()) {
                    AppLog.error(TAG, "requestDeviceList onLoadLocalSuccess, refreshDeviceListView");
                    // UI work is posted to the handler, not run inside the loader callback.
                    // refreshDeviceListView still checks attachment itself, since this branch has
                    // no guard of its own.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshDeviceListView();
                            requestNvrChannelInfo();
                            requestDeviceInfo();
                        }
                    });
                }
            }

            @Override
            public void onSuccess() {
                AppLog.error(TAG, "onLoadedSuccess");
                if (!isAdded() || isDetached()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshDeviceListView();
                        hideRefreshLoading();
                        refreshTabLayout();
                    }
                });

                // These requests run directly in the callback, after the UI refresh has been
                // queued. Privileges are refreshed only on success.
                requestNvrChannelInfo();
                refreshSharePrivilege();
                requestDeviceInfo();
            }

            @Override
            public void onFailure() {
                AppLog.warn(TAG, "onLoadedFailure");
                if (!isAdded() || isDetached()) {
                    AppLog.error(TAG, "onLoadedFailure, return");
                    return;
                }
                // A failed load still redraws from whatever the app state holds and ends the
                // refresh, so the spinner doesn't keep turning.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshDeviceListView();
                        hideRefreshLoading();
                        requestNvrChannelInfo();
                        refreshTabLayout();
                    }
                });
            }
        });
    }

    /**
     * 请求nvr通道信息
     */
    private void requestNvrChannelInfo() {
        // A null list skips every request.
        List<CameraInfo> deviceList = App.getInstance().getAppState().getDevices();
        if (deviceList == null) {
            return;
        }

        for (final CameraInfo camera : deviceList) {
            if (camera.isNvrOrGateway()) {
                // Channels are fetched only once per NVR or gateway, while its sub-device map is
                // still empty, and only when isOnline() is true.
                if (camera.getSubDeviceMap() == null || camera.getSubDeviceMap().size() == 0) {
                    if (camera.isOnline()) {
                        // Uses the app's executor as an interruptible scheduler. The result is
                        // only logged here.
                        DeviceRx.syncNvrChannels(camera).subscribeOn(
                                Schedulers.from(App.getInstance().getExecutor(), true)).subscribe(
                                new Consumer<ApiResult<SparseArray<CameraInfo>>>() {
                                    @Override
                                    public void accept(
                                            ApiResult<SparseArray<CameraInfo>> result)
                                            throws Exception {
                                        AppLog.debug(TAG, "requestNvrChannelInfo, nvr:"
                                                + camera.getDeviceName()
                                                + ", result：" + result.isSuccess() + ", msg:" + result.getMessage());
                                    }
                                });
                    } else {
                        AppLog.error(TAG,
                                "NVR is offline:" + camera.getDeviceName() + ", cancel request channel info");
                    }
                } else {
                    AppLog.error(TAG, "channel info had obtained:" + camera.getDeviceName());
                }
            }
        }
    }

    /**
     * Shows the button and the area behind it that open the QR-scan screen when tapped (see
     * onClick).
     */
    private void showAddDeviceView() {
        AppLog.debug(TAG, "showAddDeviceView");
        addDeviceViewButton.setVisibility(View.VISIBLE);
        addDeviceBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the add-device prompt before the null check, so even a null list removes it.
     */
    private void showDeviceListView(List<CameraInfo> deviceList) {
        AppLog.warn(TAG, "showDeviceListView: size:" + (deviceList != null ? deviceList.size() : -1));
        hideAddDeviceView();
        if (deviceList==null) {
            AppLog.warn(TAG, "showDeviceListView: should not be null, check please.");
            return;
        }
        adapter.updateList(deviceList);

        // 一秒后再刷新一次可见项的属性
        handler.removeMessages(MSG_PROPERTY);
        handler.sendEmptyMessageDelayed(MSG_PROPERTY, 1000);

        // This runs once, the first time the main queue goes idle after the list is shown, because
        // queueIdle returns false. Passing false makes the hint VISIBLE (see
        // setNetworkConnected).
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (!NetworkUtils.isNetworkAvaiable(getContext())) {
                    setNetworkConnected(false);
                }
                return false;
            }
        });
    }

    private void hideAddDeviceView() {
        addDeviceViewButton.setVisibility(View.GONE);
        addDeviceBackground.setVisibility(View.GONE);
    }

    /**
     * Reached through the onStorageFull callback in openPvrOnClick. The right button opens the
     * storage settings for the camera.
     */
    public void showFormatSdcardDialog(CameraInfo cameraInfo) {
        CenterDialog centerDialog = new CenterDialog();
        centerDialog.setHintText(getString(R.string.sdcard_no_format))
                .setLeftText(getString(R.string.later), false)
                .setRightText(getString(R.string.goto_format), true)
                .setListener(new CenterDialog.ButtonListener() {

                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        SettingStorageActivity.start(requireContext(), cameraInfo);
                    }
                });

        FragmentUtils.showFragment(requireActivity().getSupportFragmentManager(), centerDialog, "not_format_fragment");
    }

    /**
     * Messages that arrive while the fragment is not resumed are dropped. They are not re-queued,
     * and onResume redraws the list from app state instead.
     */
    @Override
    public void handleMessage(Message msg) {
        AppLog.error(TAG, "handleMessage:" + msg);
        if (!isResumed() || !isAdded() || isDetached()) {
            return;
        }

        String diff = null;
        if (msg.what == MSG_MESSAGE) {
            diff = "message";

        } else if (msg.what == MSG_SETTING) {
            diff = "setting";

        } else if (msg.what == MSG_PROPERTY) {
            diff = "property";
        } else if (msg.what == MSG_TAB_BADGE) {
            // The badge branch leaves diff null, so no rows are rebound for it.
            final Activity activity = requireActivity();
            if (activity instanceof HomeActivity) {
                ((HomeActivity)activity).setBadgeNumber(MessageUnreadCounter.getInstance().getTotalCount());
            }
        }
        if (diff != null) {
            refreshVisibleItems(diff);
        }

    }

    /**
     * Removing before sending collapses several upgrade completions into one pending "setting"
     * refresh.
     */
    @Override
    public void onUpdateComplete() {
        if (!isAdded() || isDetached()) {
            return;
        }

        handler.removeMessages(MSG_SETTING);
        handler.sendEmptyMessage(MSG_SETTING);
    }

    /**
     * The row refresh is coalesced like the one in onUpdateComplete. The badge message is not
     * removed first, so each completion queues one.
     */
    @Override
    public void onComplete() {
        if (!isAdded() || isDetached()) {
            return;
        }

        handler.removeMessages(MSG_MESSAGE);
        handler.sendEmptyMessage(MSG_MESSAGE);
        handler.sendEmptyMessage(MSG_TAB_BADGE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_device_button:
                UmengEventReporter.onHomeDeviceListAddDeviceClick(getContext());
                ScanCamera2QRCodeActivity.start(requireContext());
                break;
            // Opening the play-all screen needs at least one bound device. A null or empty list
            // shows a toast.
            case R.id.view_list_play_icon:
                List<CameraInfo> deviceList = App.getInstance().getAppState().getDevices();
                if (deviceList == null || deviceList.isEmpty()) {
                    ToastHelper2.showToast(getString(R.string.no_bind_device));
                } else {
                    CameraListPlayActivity.start(getActivity());
                }
                break;
            case R.id.view_add_device_button:
                UmengEventReporter.onHomeDeviceListScanClick(getContext());
                ScanCamera2QRCodeActivity.start(requireContext());
                break;
        }
    }

    /**
     * disposables is created here, before any view code can subscribe. The receiver is registered
     * on the application context, so it spans view recreation until onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();
        receiver = new HomeBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zennetra.picamera.ACTION_GOT_CHILD_DEVICES_PRODUCT_INFO");
        filter.addAction("com.zennetra.picamera.ACTION_REFRESH_UNREAD_MESSAGE_COUNT");
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(App.getInstance()).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    /**
     * Each time the fragment becomes visible again, unread counts and upgrade info are requested,
     * and the results refresh rows through the callbacks.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLog.debug(TAG, "onHiddenChanged:" + hidden);
        if (!hidden) {
            requestDeviceInfo();
        }
    }

    /**
     * With no rows yet, NVR channel and device-info requests start before the redraw.
     * refreshDeviceListView then draws from app state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter.getDeviceList() == null || adapter.getDeviceList().isEmpty()) {
            AppLog.error(TAG, "onResume refreshDeviceListView");
            requestNvrChannelInfo();
            requestDeviceInfo();
        }
        refreshDeviceListView();

        // The extra defaults to true. When a caller sets it to false, this resume skips the load
        // and resets the flag, so the next resume loads again.
        boolean isLoadCamera = getActivity(). getIntent().getBooleanExtra("extra_need_load_camera", true);
        AppLog.debug(TAG, "onResume:" + isLoadCamera);
        if (isLoadCamera) {
            loadCameraList(true);
        } else {
            getActivity(). getIntent().putExtra("extra_need_load_camera", true);
        }

        PreConnectManager.getInstance().preConnect(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Clearing disposables cancels a pending membership or banner request, whose callbacks would
     * otherwise hide loadingView, so it is hidden here.
     */
    @Override
    public void onStop() {
        super.onStop();
        disposables.clear();
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * true (connected) hides the network hint and false shows it.
     */
    public void setNetworkConnected(boolean connected) {
        netInvalidHint.setVisibility(connected ? View.GONE : View.VISIBLE);
    }

    @Override
    protected String getUmengTag() {
        return "HomeCameraFragment";
    }

    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_cameras, container, false);
    }

    /**
     * The init order matters: initDeviceList creates the adapter that initBanner then gives its
     * header.
     */
    @Override
    protected void bindView(View view) {
        addDeviceButton = view.findViewById(R.id.add_device_button);
        addDeviceButton.setOnClickListener(this);
        view.findViewById(R.id.view_list_play_icon).setOnClickListener(this);
        deviceListView = view.findViewById(R.id.layout_vertical_view);
        refreshLayout = view.findViewById(R.id.devicelist_refreshlayout);
        headerLoadingIcon = view.findViewById(R.id.iv_home_camera_header_loading);
        addDeviceViewButton = view.findViewById(R.id.view_add_device_button);
        addDeviceBackground = view.findViewById(R.id.view_background);
        netInvalidHint = view.findViewById(R.id.view_home_net_invalid_hint);
        loadingView = view.findViewById(R.id.view_loading);
        addDeviceViewButton.setOnClickListener(this);


        initRefreshLayout();
        initDeviceList();
        initBanner();
    }
}
