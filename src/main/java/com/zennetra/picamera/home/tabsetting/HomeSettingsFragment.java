/*
 * Runs the home screen's settings tab. It binds the tab's rows, sends every tap to onClick to open
 * another screen, and keeps a few status marks up to date: user details, a share-notice red dot, a
 * third-party authorization label, cloud rows, an app-update red dot and a banner. onResume starts
 * most of these refreshes, onStart loads the banner, and onHiddenChanged repeats only the
 * share-notice check and the cloud-row update when the tab is shown again. Local reads and the
 * version query run on RxJava io threads and report on the main thread. The RequestSender calls
 * ask for UI-thread callbacks, so they can update views directly.
 */
package com.zennetra.picamera.home.tabsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.BuildActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.bind.AuthIdentitySessionRequest;
import com.zennetra.picamera.bean.DeviceShareRecord;
import com.zennetra.picamera.bean.PagedResult;
import com.zennetra.picamera.data.DeviceRecord2;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.friend.FriendManagerActivity;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.group.GroupActivity;
import com.zennetra.picamera.home.HomeBaseFragment;
import com.zennetra.picamera.banner.BannerConfigUtils;
import com.zennetra.picamera.banner.BannerItem;
import com.zennetra.picamera.banner.BannerPage;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.mine.AboutActivity;
import com.zennetra.picamera.mine.FeedBackActivity;
import com.zennetra.picamera.mine.NoticeActivity;
import com.zennetra.picamera.mine.PersonalProfileActivity;
import com.zennetra.picamera.mine.ShareManagerActivity;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.linkedaccounts.LinkedAccount;
import com.zennetra.picamera.net.AuthIdentityResult;
import com.zennetra.picamera.onvif.ApDeviceActivity;
import com.zennetra.picamera.onvif.OnvifActivityV2;
import com.zennetra.picamera.setting.GeneralSettingActivity;
import com.zennetra.picamera.apirequest.ShareNoticeListRequest;
import com.zennetra.picamera.thirdpartyaccount.ThirdPartyAccountGetRequest;
import com.zennetra.picamera.thirdpartyaccount.ThirdPartyAccountUnbindRequest;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
import com.zennetra.picamera.update.AppDetails;
import com.zennetra.picamera.update.AppDetailsResult;
import com.zennetra.picamera.update.AppUpgradeDialogs;
import com.zennetra.picamera.update.AppUpgradeManager;
import com.zennetra.picamera.uploadlog.UploadLogActivity;
import com.zennetra.picamera.utils.AccountStateUtils;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.view.CommonSettingItemView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Response;

/**
 * createView inflates the tab's layout and bindView looks up its rows and registers this fragment
 * as the click listener on each one, so every tap on the tab goes through the single onClick
 * below.
 */
public class HomeSettingsFragment extends HomeBaseFragment implements View.OnClickListener {
    private static final String TAG = HomeSettingsFragment.class.getSimpleName();

    private ImageView userPhotoView;
    private TextView userNameView;
    private TextView userAccountView;

    /**
     * Shows the image of the first configured banner. Tapping it opens whatever bannerInfo
     * describes.
     */
    private ImageView posterView;
    private EnterPhotoManagerView groupManagerView;
    private EnterPhotoManagerView photoAlbumView;
    private EnterPhotoManagerView shareManagerView;
    /**
     * Its red dot is set only by checkNewShareNotice.
     */
    private EnterPhotoManagerView systemNoticeView;
    /**
     * Its label is set by loadTmallAuthorization and cleared after a successful unbind. onClick
     * also reads its right title to decide whether to offer unbinding.
     */
    private CommonSettingItemView tmallAuthorizeView;
    /**
     * Its red dot reflects the cached or freshly fetched app details, compared by
     * AppUpgradeDialogs.
     */
    private CommonSettingItemView aboutView;

    /**
     * Last user record found by loadLocalUser. It is never cleared, so a later query with no match
     * redraws the views from this earlier record.
     */
    private DeviceRecord2 currentUser;
    private AuthIdentityResult profileInfo;

    private BuildActivity.TapCounter buildHelper;

    /**
     * First entry of the stored banner config, or null until one loads. A later load that finds no
     * entry leaves the previous value in place.
     */
    private BannerItem bannerInfo;

    /**
     * Subscription of the local user query, kept so onPause can cancel it. onPause then sets it
     * back to null.
     */
    private Disposable localUserDisposable;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        buildHelper = new BuildActivity.TapCounter(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Cases that build an Intent break out to the shared startActivity at the end. Cases that
        // launch through a static helper return on their own.
        Context context = v.getContext();
        Intent intent;

        switch (v.getId()) {
            case R.id.layout_group_manager:
                intent = new Intent(context, GroupActivity.class);
                break;
            case R.id.layout_photo_album:
                UmengEventReporter.onHomeSettingMyGalleryClick(getContext());

                intent = new Intent(context, GalleryActivity.class);
                break;
            case R.id.layout_share_manager:
                // 我的分享
                UmengEventReporter.onHomeSettingMyShareClick(getContext());

                // Sharing is offered only when at least one camera is owned by this account (see
                // hasBoundDevice). Otherwise a toast is shown and nothing opens.
                if (hasBoundDevice()) {
                    ShareManagerActivity.start(context);
                } else {
                    ToastHelper2.showToast(getString(R.string.no_bind_device));
                }
                return;

            case R.id.layout_system_notice:
                UmengEventReporter.onHomeSettingSystemNotificationClick(getContext());
                intent = new Intent(context, NoticeActivity.class);
                break;

            case R.id.view_upload_log:
                // When CommonUtils.isEnabled() is true the feedback screen opens; otherwise the
                // upload-log screen opens.
                if (CommonUtils.isEnabled()) {
                    FeedBackActivity.start(context);
                }
                else {
                    //历史遗留问题
                    UploadLogActivity.start(context);
                }
                return;
            case R.id.view_user_photo:
                // There is no break here, so an avatar tap records its analytics event and then
                // falls through to open the profile screen, the same as a tap on the name or
                // account text.
                UmengEventReporter.onHomeSettingAvatarClick(getContext());
            case R.id.view_user_account:
            case R.id.view_user_name:
                startActivity(new Intent(context, PersonalProfileActivity.class));
                return;

            case R.id.view_poster:
                UmengEventReporter.onHomeSettingBannerClick(getContext());
                // bannerInfo stays null until loadBanner delivers an entry, so a tap before then
                // only records the event.
                if (bannerInfo != null) {
                    BannerConfigUtils.handleBannerClick(getActivity(), bannerInfo);
                }
                return;

            case R.id.view_about:
                AboutActivity.launch(context);
                return;

            case R.id.view_tmall_authorize:
                // Unbinding is offered only when the row's right title holds text. A tap on the
                // row while that title is empty does nothing.
                if (!TextUtils.isEmpty(tmallAuthorizeView.getRightTitle())) {
                    showUnbindConfirmDialog();
                }
                return;

            case R.id.view_cloud_service:
                UmengEventReporter.onHomeSettingCloudMarketClick(getContext());
                CloudMarketActivity.startDevice(context, null);
                return;
            case R.id.view_cloud_4g:
                CloudMarketActivity.startHomePage(context);
                return;
            case R.id.view_soft_ap_device:
                ApDeviceActivity.start(context);
                return;
            case R.id.view_friend_manager:
                UmengEventReporter.onHomeSettingFriendManageClick(getContext());
                FriendManagerActivity.start(context);
                return;
            case R.id.view_lan_onvif_device:
                OnvifActivityV2.start(context);
                return;
            case R.id.view_common_setting:
                UmengEventReporter.onHomeSettingCommonSettingClick(getContext());
                GeneralSettingActivity.start(context);
                return;
            // Returning here means every path that reaches the final startActivity has assigned
            // intent, which Java's definite-assignment rule requires.
            default:
                return;
        }
        context.startActivity(intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLog.error(TAG, "onHiddenChanged: hidden:" + hidden);
        // Showing or hiding a fragment through a transaction does not call onResume, so this
        // branch is the refresh when the tab is switched back in. It repeats only the share-notice
        // check and the cloud-row visibility, not the user, authorization or version refresh.
        if (!hidden) {
            // 每次显示时，检查视频分享信息
            refreshShareNotice();
            updateCloudServiceVisibility();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AppLog.error(TAG, "onResume");
        // The calls below each start their own asynchronous work, so their order does not matter.
        // Each one updates its own views when its result arrives.
        loadLocalUser();
        refreshShareNotice();

        // The update check runs only when the flag is false. When it is true, the about row's red
        // dot is never set from here.
        if (!CommonUtils.isEnabled()) {
            updateApkVersionState();
        }
        loadTmallAuthorization();
        updateCloudServiceVisibility();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loaded in onStart rather than onResume, so switching the tab back in through
        // onHiddenChanged does not reload the banner.
        loadBanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The local user query is started again in onResume.
        if (localUserDisposable != null) {
            localUserDisposable.dispose();
            localUserDisposable = null;
        }
    }

    @Override
    protected String getUmengTag() {
        // This is a literal string, unlike TAG, which comes from the class's runtime simple name.
        return "HomeSettingsFragment";
    }

    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home_settings, container, false);
    }

    @Override
    protected void bindView(View view) {
        userPhotoView = view.findViewById(R.id.view_user_photo);
        userNameView = view.findViewById(R.id.view_user_name);
        userAccountView = view.findViewById(R.id.view_user_account);
        posterView = view.findViewById(R.id.view_poster);
        systemNoticeView = (EnterPhotoManagerView) view.findViewById(R.id.layout_system_notice);
        tmallAuthorizeView = (CommonSettingItemView) view.findViewById(R.id.view_tmall_authorize);
        aboutView = (CommonSettingItemView) view.findViewById(R.id.view_about);

        view.findViewById(R.id.layout_photo_album).setOnClickListener(this);
        view.findViewById(R.id.layout_system_notice).setOnClickListener(this);
        view.findViewById(R.id.layout_share_manager).setOnClickListener(this);
        view.findViewById(R.id.layout_group_manager).setOnClickListener(this);
        tmallAuthorizeView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        view.findViewById(R.id.view_upload_log).setOnClickListener(this);
        view.findViewById(R.id.view_cloud_service).setOnClickListener(this);
        view.findViewById(R.id.view_cloud_4g).setOnClickListener(this);
        view.findViewById(R.id.view_soft_ap_device).setOnClickListener(this);
        view.findViewById(R.id.view_lan_onvif_device).setOnClickListener(this);
        view.findViewById(R.id.view_friend_manager).setOnClickListener(this);
        view.findViewById(R.id.view_common_setting).setOnClickListener(this);

        posterView.setOnClickListener(this);
        userPhotoView.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        userAccountView.setOnClickListener(this);

        // When the flag is on, the 4G cloud row and the third-party authorization row are hidden.
        // updateCloudServiceVisibility skips this case too, so the 4G row stays hidden.
        if (CommonUtils.isEnabled()) {
            view.findViewById(R.id.view_cloud_4g).setVisibility(View.GONE);
            tmallAuthorizeView.setVisibility(View.GONE);
        }
    }


    private void loadUserInfo() {
        RequestSender<AuthIdentitySessionRequest, AuthIdentityResult> sender = new RequestSender<>();
        AuthIdentitySessionRequest requestInfo = new AuthIdentitySessionRequest();

        sender.setRequestInfo(requestInfo).send(new RequestCallback<AuthIdentitySessionRequest, AuthIdentityResult>() {

            @Override
            public void onTimeout(ApiRequest<AuthIdentitySessionRequest> request) {
                AppLog.debug(TAG, "onTimeout: ");
            }

            @Override
            public void onFailure(ApiRequest<AuthIdentitySessionRequest> request, Exception e) {
                AppLog.debug(TAG, "onFailed: ");
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest<AuthIdentitySessionRequest> request, IoTResult<AuthIdentityResult> response) {
                AppLog.debug(TAG, "onResponse:");
                if (response.getCode() == 200) {
                    profileInfo = response.getData();
                    if (profileInfo != null) {
                        userNameView.setText(profileInfo.getUserName());
                        userAccountView.setText(profileInfo.getAccountName());
                    }
                } else {
                    AppLog.debug(TAG, "code:" + response.getCode());
                }
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public Class<AuthIdentityResult> getDataType() {
                return AuthIdentityResult.class;
            }
        });
    }


    /**
     * Asks for page 1 with up to 200 notices grouped by batch and lights the system-notice red dot
     * when any record on that page has isReceiver 1 and status -1. Only that first page is
     * examined.
     */
    private void checkNewShareNotice() {
        RequestSender<ShareNoticeListRequest, PagedResult> sender = new RequestSender<>();
        ShareNoticeListRequest requestInfo = new ShareNoticeListRequest();
        requestInfo.setPageNo(1);
        requestInfo.setPageSize(200);
        requestInfo.setGroupBy("BATCH");

        // These callbacks touch views directly because runOnUiThread returns true.
        sender.setRequestInfo(requestInfo).send(new RequestCallback<ShareNoticeListRequest, PagedResult>() {

            @Override
            public void onTimeout(ApiRequest<ShareNoticeListRequest> request) {
                AppLog.debug(TAG, "hasNewShareNotice: Timeout");
            }

            @Override
            public void onFailure(ApiRequest<ShareNoticeListRequest> request, Exception e) {
                // A failure hides the dot. A timeout or a non-200 response leaves the dot as it
                // was.
                AppLog.debug(TAG, "hasNewShareNotice onFailed: " + e.getMessage());
                systemNoticeView.setRedDotVisible(false);
            }

            @Override
            public void onResponse(ApiRequest<ShareNoticeListRequest> request, IoTResult<PagedResult> response) {
                AppLog.debug(TAG, "respond:" + response);
                if (response.getCode() == 200) {
                    PagedResult data = response.getData();
                    List<DeviceShareRecord> dataList = data == null ? null : data.getData();
                    if (dataList != null && !dataList.isEmpty()) {
                        boolean hasNoticeToConfirm = false;
                        for (DeviceShareRecord recordInfo : dataList) {
                            // Example: for records (isReceiver 1, status 0) then (isReceiver 1,
                            // status -1), the second one lights the dot and the loop stops there.
                            // A record with isReceiver 0 never counts, whatever its status.
                            if (recordInfo.getIsReceiver() == 1 &&
                                    recordInfo.getStatus() == -1) {
                                hasNoticeToConfirm = true;
                                break;
                            }
                        }
                        systemNoticeView.setRedDotVisible(hasNoticeToConfirm);
                    } else {
                        // A 200 response with missing data or an empty list hides the dot.
                        systemNoticeView.setRedDotVisible(false);
                    }
                }

            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public Class<PagedResult> getDataType() {
                return PagedResult.class;
            }
        });
    }

    /**
     * 是否有绑定的设备，用来控制视频分享的入口
     */
    private boolean hasBoundDevice() {
        // Reads the camera list held in the app state. A null or empty list gives false.
        List<com.zennetra.picamera.bean.CameraInfo> cameraInfoList = App.getInstance().getAppState().getCameraList();
        boolean result = false;
        if (cameraInfoList != null && !cameraInfoList.isEmpty()) {
            for (com.zennetra.picamera.bean.CameraInfo cameraInfo : cameraInfoList) {
                // Only a device whose owned flag is exactly 1 counts. Cameras with any other value
                // are skipped.
                if (cameraInfo.getAliDevice().getOwned() == 1) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Queries the linked third-party account of the type set below. The row shows the
     * already-authorized label only for a 200 response whose data carries a non-empty account id.
     * A timeout, a failure or any other response clears the label.
     */
    private void loadTmallAuthorization() {
        RequestSender sender = new RequestSender<>();
        ThirdPartyAccountGetRequest request = new ThirdPartyAccountGetRequest();
        request.setAccountType("TAOBAO");
        sender.setRequestInfo(request);
        sender.send(new RequestCallback<ThirdPartyAccountGetRequest, LinkedAccount>() {
            @Override
            public void onTimeout(ApiRequest<ThirdPartyAccountGetRequest> request) {
                tmallAuthorizeView.setValueText("");
            }

            @Override
            public void onFailure(ApiRequest<ThirdPartyAccountGetRequest> request, Exception exception) {
                tmallAuthorizeView.setValueText("");
            }

            @Override
            public void onResponse(ApiRequest<ThirdPartyAccountGetRequest> request, IoTResult<LinkedAccount> response) {
                if (response.getCode() == 200 &&
                        response.getData() != null && !TextUtils.isEmpty(response.getData().getAccountId())) {
                    tmallAuthorizeView.setValueText(getString(R.string.already_authorized));
                } else {
                    tmallAuthorizeView.setValueText("");
                }
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public Class<LinkedAccount> getDataType() {
                return LinkedAccount.class;
            }
        });
    }

    /**
     * Fetches app details for a fixed package name from the store API, caches them in
     * AppUpgradeManager and sets the about row's red dot from
     * AppUpgradeDialogs.isUpgradeAvailable. Without a network connection it clears the dot and
     * sends nothing.
     */
    private void requestApkVersionInfo() {
        if (!App.getInstance().getNetworkManager().isConnected()) {
            AppLog.error(TAG, "requestApkVersionInfo network is not available.");
            aboutView.setRedDotVisible(false);
            return;
        }
        Observable.create(new ObservableOnSubscribe<Response<AppDetailsResult>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<AppDetailsResult>> emitter) throws Exception {
                // execute() is a blocking Retrofit call, so it runs inside subscribe on the io
                // scheduler, and its single response is emitted as one item.
                emitter.onNext(RetrofitClients.createStoreApi().queryAppByPackageName("com.zennetra.intcamera").execute());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<AppDetailsResult>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<AppDetailsResult> iotResponse) {
                        BaseActivity baseActivity;
                        baseActivity = (BaseActivity) getActivity();
                        // The result can arrive after the fragment has left its activity or after
                        // the activity has stopped. In both cases the response is dropped without
                        // touching views.
                        if (baseActivity == null){
                            return;
                        }
                        if (!baseActivity.isStarted())
                            return;

                        AppDetails details = null;
                        // A non-200 code, a missing body or missing data logs the general failure.
                        // Data without an app version logs a separate message. In both cases
                        // nothing is cached and the red dot keeps its state.
                        if (200 == iotResponse.code()
                                && null != iotResponse.body()
                                && null != iotResponse.body().getData()) {
                            details = iotResponse.body().getData();
                            if (null != details.getAppVersion()) {
                                // keep the app update info
                                AppUpgradeManager.getInstance().setDetails(details);
                                aboutView.setRedDotVisible(AppUpgradeDialogs.isUpgradeAvailable(details));
                                return;
                            }
                            AppLog.error(TAG, "requestApkVersionInfo request failed. appVersion: null");
                            return;
                        }

                        AppLog.error(TAG, "requestApkVersionInfo request failed.");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Reads the locally stored page banner config off the main thread and keeps only its first
     * entry. The image is loaded once the stream completes.
     */
    private void loadBanner() {
        Observable.create(new ObservableOnSubscribe<BannerItem>() {
            @Override
            public void subscribe(ObservableEmitter<BannerItem> emitter) throws Exception {
                BannerPage bannerConfig = BannerConfigUtils.readMyPageBanners();
                // A null config, a null list or an empty list emits nothing and simply completes,
                // so bannerInfo keeps any earlier value.
                if (bannerConfig != null && bannerConfig.getBannerConfigList() != null && !bannerConfig.getBannerConfigList().isEmpty()) {
                    emitter.onNext(bannerConfig.getBannerConfigList().get(0));
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BannerItem>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BannerItem bannerItem) {
                        AppLog.error(TAG, "onNext");
                        bannerInfo = bannerItem;
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        AppLog.error(TAG, "onComplete");
                        // Loads only when there is a URL, with the drawable placeholder shown
                        // while it loads. Without a URL the poster keeps whatever it already
                        // showed.
                        if (bannerInfo != null && !TextUtils.isEmpty(bannerInfo.getImageUrl()))
                            Glide.with(posterView).load(bannerInfo.getImageUrl()).placeholder(R.drawable.my_setting_banner).into(posterView);
                    }
                });


    }

    /**
     * Uses details cached by an earlier check when present, so the network request happens only
     * while nothing is cached.
     */
    private void updateApkVersionState() {
        AppDetails details = AppUpgradeManager.getInstance().getDetails();
        if (null != details) {
            aboutView.setRedDotVisible(AppUpgradeDialogs.isUpgradeAvailable(details));
        } else {
            requestApkVersionInfo();
        }
    }

    private void showUnbindConfirmDialog() {
        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getResources().getString(R.string.hint_confirm_to_unbind))
                .setLeftText(getString(R.string.cancel), false)
                .setRightText(getString(R.string.unbind), true);
        // Cancel only dismisses the dialog. Unbind dismisses it first and then sends the unbind
        // request.
        dialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                unbindTmallAuthorization();
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    /**
     * A non-empty code is appended after a colon; for example, response code 500 shows the failure
     * text followed by ":500". Timeouts and failures pass null and show the bare text.
     */
    private void showUnbindFailureDialog(String errorCode) {
        String msg = getString(R.string.unbind_failure);
        if (!TextUtils.isEmpty(errorCode)) {
            msg += (":" + errorCode);
        }
        SingleButtonDialog dialog = new SingleButtonDialog();
        dialog.setMessage(msg)
                .setGravity(Gravity.CENTER)
                .setButton(getString(R.string.confirm), true);
        dialog.setListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog dialog) {
                dialog.dismiss();
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    private void showUnbindSuccessDialog() {
        SingleButtonDialog dialog = new SingleButtonDialog();
        dialog.setMessage(getString(R.string.unbind_success))
                .setGravity(Gravity.CENTER)
                .setButton(getString(R.string.confirm), true);
        dialog.setListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog dialog) {
                dialog.dismiss();
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    /**
     * Unbinds the third-party account of the same type that loadTmallAuthorization queries. Only a
     * 200 response clears the row label and shows the success dialog. Any other code, a timeout or
     * a failure shows the failure dialog and leaves the label unchanged.
     */
    private void unbindTmallAuthorization() {
        RequestSender sender = new RequestSender<>();
        ThirdPartyAccountUnbindRequest request = new ThirdPartyAccountUnbindRequest();
        request.setAccountType("TAOBAO");
        sender.setRequestInfo(request);
        sender.send(new RequestCallback<ThirdPartyAccountUnbindRequest, Object>() {
            @Override
            public void onTimeout(ApiRequest<ThirdPartyAccountUnbindRequest> request) {
                showUnbindFailureDialog(null);
            }

            @Override
            public void onFailure(ApiRequest<ThirdPartyAccountUnbindRequest> request, Exception exception) {
                showUnbindFailureDialog(null);
            }

            @Override
            public void onResponse(ApiRequest<ThirdPartyAccountUnbindRequest> request, IoTResult<Object> response) {
                if (response.getCode() == 200) {
                    tmallAuthorizeView.setValueText("");
                    showUnbindSuccessDialog();
                } else {
                    showUnbindFailureDialog(String.valueOf(response.getCode()));
                }
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }
        });
    }

    /**
     * Acts only when CommonUtils.isEnabled() is false; the two cloud rows then follow
     * AccountStateUtils.isMarketAllowed(). It reads rows through rootView, so it is called only
     * from onResume and onHiddenChanged, after the view exists.
     */
    private void updateCloudServiceVisibility() {
        if (!CommonUtils.isEnabled()) {
            if (!AccountStateUtils.isMarketAllowed()) {
                rootView.findViewById(R.id.view_cloud_service).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_cloud_4g).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.view_cloud_service).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.view_cloud_4g).setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshShareNotice() {
        checkNewShareNotice();
    }


    /**
     * 查询本地用户信息
     *
     * */
    private void loadLocalUser() {
        // On an io thread, looks up the local user table using the current access token as the
        // openId key. The first match, if any, becomes currentUser.
        Observable.create(new ObservableOnSubscribe<DeviceRecord2>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceRecord2> emitter) throws Exception {
                String openId = LoginBusiness2.getInstance().getAccessToken();

                // 根据 openId，去查询当前用户的信息
                List<DeviceRecord2> userList = App.getInstance().getDaoSession().getTbUserDao().queryBuilder()
                        .where(TbUserDao.Properties.OpenId.eq(openId))
                        .orderAsc(TbUserDao.Properties.OpenId).list();
                // When nothing matches, nothing is emitted and onComplete redraws from whatever
                // currentUser already holds.
                if (userList.size() > 0) {
                    // 用户已经存在
                    emitter.onNext(userList.get(0));
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceRecord2>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeping the disposable lets onPause cancel this query.
                        localUserDisposable = d;
                    }

                    @Override
                    public void onNext(DeviceRecord2 user) {
                        currentUser = user;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // The record's fields feed the views directly: getVersion is the image
                        // source, getFirmware the name text, and getMac the account text, with
                        // getIp used when the mac value is empty.
                        if (null != currentUser) {
                            // 加载用户头像
                            Glide.with(userPhotoView).asDrawable().placeholder(R.drawable.my_account_pic).load(currentUser.getVersion()).into(userPhotoView);

                            // 设置当前用户的昵称
                            userNameView.setText(currentUser.getFirmware());

                            // 显示当前用户的账号信息
                            userAccountView.setText(TextUtils.isEmpty(currentUser.getMac()) ? currentUser.getIp() : currentUser.getMac());
                        }
                    }
                });
    }
}
