/*
 * Lists the friends of one camera, marks which of them the camera is already shared with, and lets
 * the user share, unshare, set privileges, rename or delete a friend. onCreate resolves the camera
 * from the intent id, and onPrepare then loads it. For a gateway or NVR it loads the sub-devices
 * first, then fetchFriendList, then fetchFriendPrivileges, whose bindings combineFriendData merges
 * into friendList before showFriendList binds the adapter. Sharing runs showPrivilegePopup, then
 * the confirm button, then setFriendPrivilege, and in share mode shareDeviceToFriend; unsharing
 * runs cancelShare, then setPrivilegesDisable and a reload. The fields selectedFriend,
 * privilegeAdapter, friendAdapter and the pending-share pair carry state between these
 * asynchronous steps, and every Rx subscription goes into the shared disposables.
 */
package com.zennetra.picamera.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.capacity.DeviceRx;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.UserInfo;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.discovery.DeviceCard;
import com.zennetra.picamera.device.query.SubDeviceLoader;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.friend.model.SimplePrivilege;
import com.zennetra.picamera.friend.response.FriendListResponse;
import com.zennetra.picamera.friend.response.IdentityResponse;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.apirequest.ListBindingByDevRequest;
import com.zennetra.picamera.bind.ShareDevicesRequest;
import com.zennetra.picamera.bind.UnbindByManagerRequest;
import com.zennetra.picamera.net.PanelBase;
import com.zennetra.picamera.privilege.CapacityItem;
import com.zennetra.picamera.privilege.PrivilegeManager;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Every network callback checks isStarted or runs through Rx on the main thread before touching
 * views, because responses can arrive after the screen stops.
 */
public class FriendShareActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FriendShareActivity.class.getSimpleName();
    private RecyclerView privilegeListView;
    private PrivilegeAdapter privilegeAdapter;
    private PopupWindow privilegePopup;
    private TextView addAliasView;

    private PopupWindow friendMenuPopup;
    private RecyclerView friendListView;
    private ItemFriendAdapter  friendAdapter;
    private RefreshLayout refreshLayout;
    private LoadingView loadingView;
    private TextView emptyView;
    private CameraInfo camera;
    private ImageView loadingImage = null;
    private View deleteView;

    /**
     * Friend the privilege popup was last opened for; the confirm button and the privilege and
     * share responses all read it, so it must be set before any of them runs.
     */
    private FriendInfo selectedFriend;
    /**
     * Friends from the last fetch; combineFriendData sets shared flags and identity ids on these
     * same objects, which the adapter then displays.
     */
    private List<FriendInfo> friendList;

    /**
     * Matches the AddFriendActivity result in onActivityResult2 to the request this screen
     * started.
     */
    private int requestCode = nextRequestCode();
    /**
     * One-shot flag set when a friend was just added; handleImmediateShare clears it on the next
     * list display.
     */
    private boolean pendingImmediateShare = false;
    /**
     * Phone or user name returned by AddFriendActivity, compared with both fields of each friend
     * to find the new entry.
     */
    private String newFriendPhone = null;

    /**
     * Centres a menu of width lazydimen_210 over the anchor and places it lazydimen_15 above the
     * anchor's bottom edge, so it slightly overlaps the row. Example: a 600px anchor and a 210px
     * dimension give x = (600 - 210) / 2 = 195, and an anchor at y 400 with height 120 and a 15px
     * dimension gives y = 505. The x value is relative to the anchor width only, not to its left
     * position in the window.
     */
    private int[] calculateMenuLocation(View anchor) {
        int anchorLoc[] = new int[2];
        // 获取anchor组件的位置
        anchor.getLocationInWindow(anchorLoc);
        int xPos = (anchor.getWidth() - getResources().getDimensionPixelSize(R.dimen.lazydimen_210)) / 2;
        int yPos = anchorLoc[1] + anchor.getHeight() - getResources().getDimensionPixelSize(R.dimen.lazydimen_15);
        AppLog.debug(TAG, "location[1]: " + anchorLoc[1] + ", addDevicesView.getHeight: " + anchor.getHeight());
        return new int[]{xPos, yPos};
    }

    /**
     * Runs on create, on each pull-to-refresh and after a cancelled share. The capacity request
     * starts only while the camera has no cloud state and runs alongside the list load;
     * showPrivilegePopup later reads that state. Gateways load their sub-devices first because
     * collectDeviceIds adds them to every share and unshare.
     */
    @Override
    protected void onPrepare() {
        if (null == camera.getCloudState()) {
            requestDeviceCapacity();
        }
        if (camera.isNvrOrGateway()) {
            requestSubDevices(camera);
        } else {
            fetchFriendList();
        }
    }

    /**
     * Fills the camera's capacity data on an io thread; the result is only logged, and the
     * subscription joins the shared disposables.
     */
    private void requestDeviceCapacity() {
        AppLog.error(TAG, "ensureDeviceCapacityInfo");
        Disposable disposable = DeviceRx.singleOfDeviceCapacity(camera).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean resultOk) throws Exception {
                        if (!resultOk) {
                            AppLog.warn(TAG, "request device capacity failed. cameraInfo: " + camera.toDebugString());
                        }
                        if (!isStarted()) {
                            return;
                        }
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Finishes only when a pull-refresh is active, so the initial load and other non-pull paths
     * can call this without side effects.
     */
    private void stopRefreshing() {
        // 结束下拉刷新
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Binds the list, empty and loading views, and builds the refresh listener and the reusable
     * privilege popup that later load and share callbacks depend on.
     */
    @Override
    protected void initViews2() {
        emptyView = findViewById(R.id.view_empty);
        loadingView = findViewById(R.id.view_loading);
        friendListView = findViewById(R.id.view_friend_list);
        refreshLayout = findViewById(R.id.devicelist_refreshlayout);
        loadingImage = findViewById(R.id.iv_home_camera_header_loading);

        friendListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration hItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        hItemDecoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        friendListView.addItemDecoration(hItemDecoration);
        // Only the add-friend button is routed to onClick.
        findViewById(R.id.view_add_friend).setOnClickListener(this);
        initRefreshLayout();
        initPrivilegePopup();
    }

    /**
     * Opens AddFriendActivity with 2 and this screen's requestCode; the added friend comes back
     * through onActivityResult2.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_add_friend:
                AddFriendActivity.startForResult(this, 2, requestCode);
                break;
        }
    }

    /**
     * readCameraFromIntent calls finish on an unknown id, but finish does not end this method, so
     * the null check stops the layout and requests from running without a camera.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readCameraFromIntent();
        if (null == camera) {
            return;
        }

        setContentView(R.layout.activity_friend_share);
        // The loading view stays up until showFriendList or showEmptyMessage hides it.
        showLoading(true);
        onPrepare();
    }

    /**
     * For each friend, scans the bindings for one whose identity alias equals the friend's open id
     * as text, then sets the shared flag and copies that binding's identity id. Example: open id
     * 123 matches alias "123", so that friend becomes shared. An empty or null friend list returns
     * at once. An empty or null binding list leaves every flag as it was. A friend's identity id
     * is overwritten only when a non-empty one is found.
     */
    private void combineFriendData(List<FriendDevice> deviceBindingList) {
        int friendCount = (null == friendList ? 0 : friendList.size());
        boolean isConvert = (friendCount != 0);
        if (!isConvert) {
            AppLog.error(TAG, "combineData, friendList is empty");
            return;
        }

        if (null != deviceBindingList && !deviceBindingList.isEmpty()) {
            for (int index = 0; index < friendCount; index++) {
                FriendInfo friend = friendList.get(index);
                boolean isShared = false;
                String identityId = null;
                for (FriendDevice deviceBinding: deviceBindingList) {
                    // Appending "" turns the open id into a string so TextUtils.equals can compare
                    // it with the alias.
                    if (TextUtils.equals(deviceBinding.getIdentityAlias(), friend.getFriendOpenId() + "")) {
                        isShared = true;
                        identityId = deviceBinding.getIdentityId();
                        break;
                    }// end if
                }// end for

                friend.setShared(isShared);
                if (!TextUtils.isEmpty(identityId)) {
                    friend.setIdentityId(identityId);
                }
            }// end for
        }// end if


    }

    /**
     * Redraws the rows from their current FriendInfo data each time the screen returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (friendAdapter != null) {
            //update adapter
            friendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for the device's bindings, first page only, up to 100 entries, and merges them into
     * friendList. Only a 200 code with data reaches showFriendList; a timeout, failure, other code
     * or missing data shows an error text and ends any pull-refresh.
     */
    private void fetchFriendPrivileges() {
        RequestSender<ListBindingByDevRequest, FriendDevicePage> requestSender = new RequestSender<>();
        ListBindingByDevRequest target = new ListBindingByDevRequest();
        target.setIotId(camera.getAliDeviceId());
        target.setPageNo(1);
        target.setPageSize(100);
        target.setOwned(0);

        RequestCallback<ListBindingByDevRequest, FriendDevicePage> bindingCallback = new RequestCallback<ListBindingByDevRequest, FriendDevicePage>() {
            @Override
            public void onTimeout(ApiRequest<ListBindingByDevRequest> apiRequest) {
                AppLog.debug(TAG, "onResponse: Timeout");

                // Skips UI updates once the activity is no longer started, since the response can
                // outlive it.
                if (!isStarted()) {
                    return;
                }

                showEmptyMessage(getString(R.string.time_out));
                stopRefreshing();
            }

            @Override
            public void onFailure(ApiRequest<ListBindingByDevRequest> apiRequest, Exception e) {
                AppLog.debug(TAG, "onFailed: " + e.getMessage());

                if (!isStarted()) {
                    return;
                }

                showEmptyMessage(getString(R.string.get_friend_privilege_error));
                stopRefreshing();
            }

            @Override
            public void onResponse(ApiRequest<ListBindingByDevRequest> apiRequest, IoTResult<FriendDevicePage> response) {
                AppLog.debug(TAG, "respond:" + response);

                if (!isStarted()) {
                    return;
                }

                // Both the null-data branch and the non-200 branch fall back to the same error
                // message.
                if (response.getCode() == 200) {
                    FriendDevicePage deviceBindingResponse = response.getData();
                    if (null != deviceBindingResponse) {
                        AppLog.debug(TAG, "goto combineData:");
                        combineFriendData(deviceBindingResponse.getDevices());
                        showFriendList(friendList);
                    } else {
                        showEmptyMessage(getString(R.string.get_friend_privilege_error));
                        stopRefreshing();
                    }
                } else {
                    showEmptyMessage(getString(R.string.get_friend_privilege_error));
                    stopRefreshing();
                }
            }

            @Override
            public boolean runOnUiThread() {
                return true;
            }

            @Override
            public Class<FriendDevicePage> getDataType() {
                return FriendDevicePage.class;
            }
        };
        requestSender.setRequestInfo(target).send(bindingCallback);
    }

    /**
     * Looks the camera up in the app state by the "extra_iot_id" that start() puts in the intent.
     * An unknown id leaves camera null, shows a toast and finishes the screen.
     */
    private void readCameraFromIntent() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            CameraInfo cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
            camera = cameraInfo;
        }

        if (null == camera) {
            Toast.makeText(this, R.string.camera_is_null, Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * On success from AddFriendActivity, stores the returned text, triggers a pull-refresh whose
     * listener runs onPrepare, and arms pendingImmediateShare so the reloaded list opens the
     * privilege popup for the new friend. The intent data is read without a null check when the
     * result is OK.
     */
    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if ((requestCode == this.requestCode) && (resultCode == RESULT_OK)) {
            String iotId = data.getStringExtra("extra_result");
            newFriendPhone = iotId;
            refreshLayout.autoRefresh();
            pendingImmediateShare = true;
        }
    }

    /**
     * Runs a blocking Retrofit call on an io thread and delivers the response on the main thread.
     * A null response becomes an empty FriendListResponse. A null body makes RxJava 2's emitter
     * signal onError, which shows the error text.
     */
    private void fetchFriendList() {
        // 从后台获取好友列表
        Observable.create(new ObservableOnSubscribe<FriendListResponse>() {
            @Override
            public void subscribe(ObservableEmitter<FriendListResponse> emitter) throws Exception {
                SkyworthApi skyworthApi = RetrofitClients.getMainApi();
                Call<FriendListResponse> call = skyworthApi.getUserFriendPrivilegeList(camera.getAliDevice().getIotId());
                Response<FriendListResponse> response = call.execute();
                FriendListResponse friendListResponse = null;
                if (response != null) {
                    friendListResponse = response.body();
                } else {
                    AppLog.warn(TAG, "getFriendPrivilegeList，response is null");
                    friendListResponse = new FriendListResponse();
                }
                emitter.onNext(friendListResponse);
                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<FriendListResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(FriendListResponse friendListResponse) {
                        // A friend list leads to the binding request, so shared flags are set
                        // before anything is drawn; a null list goes straight to the empty message
                        // through showFriendList(null).
                        friendList = friendListResponse.getFriends();

                        if (friendList != null) {
                            fetchFriendPrivileges();
                        } else {
                            showFriendList(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.warn(TAG, "getFriendInfoList onError:" + e.toString());
                        showEmptyMessage(getString(R.string.get_friend_privilege_error));
                        stopRefreshing();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Gson serialises the entries into a JSON tree so the request always sends an array. Example:
     * two entries become an array of two objects, and a null list becomes [].
     */
    private JsonArray toJsonArray(List<SimplePrivilege> privilegeEntries) {
        JsonElement jsonElement = null;
        if (privilegeEntries != null) {
            Gson gson = new Gson();
            jsonElement = gson.toJsonTree(privilegeEntries);
        } else {
            jsonElement = new JsonArray();
        }

        return jsonElement.getAsJsonArray();
    }

    /**
     * Returns the main device id first, followed by every cached sub-device id when the camera is
     * an NVR or gateway. Example: a gateway with two sub-devices yields three ids. Share and
     * unshare both use this list, so they always act on the same set of devices.
     */
    private List<String> collectDeviceIds(CameraInfo cameraInfo) {
        List<String> iotIdList = new ArrayList<String>();
        iotIdList.add(cameraInfo.getAliDevice().getIotId());

        if (cameraInfo.isNvrOrGateway()) {
            List<DeviceCard> subDevices = cameraInfo.getSubDevices();
            if (null == subDevices || subDevices.isEmpty()) {
                AppLog.error(TAG, "GatewayDevice has not subdevice!");
            } else {
                for (DeviceCard subDevice : subDevices) {
                    iotIdList.add(subDevice.getIotId());
                }
            }
        }

        return iotIdList;
    }

    /**
     * Consumes the one-shot flag before searching, so a later refresh cannot reopen the popup. It
     * picks the first friend whose phone or user name equals newFriendPhone. If there is no match,
     * or the friend is already shared, it only shows the success toast; otherwise it opens the
     * popup in share mode.
     */
    private void handleImmediateShare(List<FriendInfo> friendList) {
        AppLog.debug(TAG, "handleImmediateShare:" + pendingImmediateShare + ", newFriendPhone:" + newFriendPhone);

        if (pendingImmediateShare) {
            pendingImmediateShare = false;
            FriendInfo targetFriend = null;
            int length = (null == friendList) ? 0 : friendList.size();

            for (int i = 0; i < length; i++) {
                FriendInfo info = friendList.get(i);
                if (TextUtils.equals(info.getFriendPhone(), newFriendPhone) || TextUtils.equals(info.getFriendUserName(), newFriendPhone)) {
                    targetFriend = info;
                    break;
                }
            }// end for

            AppLog.error(TAG, "targetFriend:" + targetFriend);
            if ((null == targetFriend) || (targetFriend.isShared())) {
                ToastHelper2.showToast(getString(R.string.share_success));
            } else {
                showPrivilegePopup(targetFriend, true);
            }
        }
    }

    /**
     * Builds the privilege side popup once and reuses it for every friend. Reset clears all
     * toggles in the current adapter. Confirm sends the chosen entries and passes the adapter's
     * select-all flag as generateIdentityId, so that flag decides whether a share follows.
     */
    private void initPrivilegePopup() {
        View privilegeView = getLayoutInflater().inflate(R.layout.layout_friend_slide_privilege, null);
        // The popup is narrower than the screen by a fixed number of pixels, leaving part of the
        // dimmed list visible.
        int width = getResources().getDisplayMetrics().widthPixels - 169 + 8;
        privilegePopup = new PopupWindow(privilegeView, width, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView confirmButton = privilegeView.findViewById(R.id.view_confirm_button);
        TextView resetButton = privilegeView.findViewById(R.id.view_reset_button);
        privilegeListView = privilegeView.findViewById(R.id.view_permission_list);
        privilegeListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration hItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        hItemDecoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        privilegeListView.addItemDecoration(hItemDecoration);

        privilegePopup.setAnimationStyle(R.style.slide_right);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != privilegeAdapter) {
                    privilegeAdapter.disableAll();
                } else {
                    AppLog.warn(TAG, "privilege adapter is null");
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != privilegeAdapter) {
                    showLoading(true);
                    // selectedFriend was set by showPrivilegePopup before the popup appeared.
                    // Loading stays visible until setFriendPrivilege or the share it starts hides
                    // it.
                    setFriendPrivilege(camera, selectedFriend.getFriendUserId(), privilegeAdapter.getPrivilegeEntries(), privilegeAdapter.isSelectAll());
                    privilegePopup.dismiss();
                } else {
                    AppLog.warn(TAG, "privilege adapter is null");
                }
            }
        });

        // Restores the window opacity that showPrivilegePopup dropped to 0.5, whichever way the
        // popup closes.
        privilegePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * A pull starts the header spinner only when no animation is already attached, then reloads
     * everything through onPrepare.
     */
    private void initRefreshLayout() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (loadingImage.getAnimation() == null) {
                    Animation animation = AnimationUtils.loadAnimation(FriendShareActivity.this, R.anim.loading);
                    LinearInterpolator lin = new LinearInterpolator();
                    animation.setInterpolator(lin);
                    loadingImage.startAnimation(animation);
                }
                onPrepare();
            }
        });
    }

    /**
     * A sub-device list already cached on the camera, even an empty one, skips loading and goes
     * straight to the friends. Otherwise the list is loaded on io and saved on the camera, so
     * later refreshes and collectDeviceIds reuse it.
     */
    private void requestSubDevices(CameraInfo cameraInfo) {
        if (null == cameraInfo) {
            AppLog.info(TAG, "requestSubDeviceList: cameraInfo is null");
            return;
        }

        final CameraInfo camera = cameraInfo;
        List<DeviceCard> subDevices = camera.getSubDevices();
        if (null != subDevices) {
            fetchFriendList();
        } else {
            showLoading(true);
            Observable.create(new ObservableOnSubscribe<List<DeviceCard>>() {
                @Override
                public void subscribe(ObservableEmitter<List<DeviceCard>> emitter) throws Exception {
                    List<DeviceCard> subDevices = SubDeviceLoader.loadSubDevices(camera.getAliDeviceId(), SubDeviceLoader.PAGE_SIZE);
                    camera.setSubDevices(subDevices);
                    emitter.onNext(subDevices);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<DeviceCard>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(List<DeviceCard> devices) {
                            if (null == devices) {
                                showEmptyMessage(getString(R.string.request_sub_device_failed));
                            } else {
                                fetchFriendList();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            showEmptyMessage(getString(R.string.request_sub_device_failed));
                            stopRefreshing();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Sets the alpha of the whole activity window; 0.5 dims the list behind the privilege popup.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * Posts iotId, friendUserId, the identity-id flag, the privilege array, the user's nickname
     * and phone, and the device name on an io thread. On a 200 code the entries are stored on
     * selectedFriend. In share mode a returned identity id hands off to shareDeviceToFriend; an
     * empty one shows share_fail. A non-200 code shows share_fail or setting_failed depending on
     * the mode, and a missing body shows privilege_setting_fail.
     */
    private void setFriendPrivilege(CameraInfo cameraInfo, long friendUserId, List<SimplePrivilege> privilegeEntries, boolean generateIdentityId) {
        Observable.create(new ObservableOnSubscribe<IdentityResponse>() {
            @Override
            public void subscribe(ObservableEmitter<IdentityResponse> emitter) throws Exception {
                SkyworthApi skyworthApi = RetrofitClients.getMainApi();
                Call<IdentityResponse> call;
                JsonObject jsonParams = new JsonObject();
                jsonParams.addProperty("iotId", cameraInfo.getAliDeviceId());
                jsonParams.addProperty("friendUserId", friendUserId);
                // Sends 1 only in share mode, asking the server for the identity id that the share
                // request needs.
                jsonParams.addProperty("getAliIdentityId", generateIdentityId ? 1 : 0);
                JsonArray array = toJsonArray(privilegeEntries);
                jsonParams.add("privilege", array);
                UserInfo userInfo = App.getInstance().getUserInfo();
                if (null != userInfo) {
                    // Falls back to the mobile number when the nickname is empty; without user
                    // info both fields are omitted.
                    String nickName = TextUtils.isEmpty(userInfo.getNickName()) ? userInfo.getMobile() : userInfo.getNickName();
                    jsonParams.addProperty("nickName", nickName);
                    jsonParams.addProperty("phone", userInfo.getMobile());
                }
                jsonParams.addProperty("deviceName", cameraInfo.getDisplayName());

                call = skyworthApi.setFriendPrivilege(RequestBodyUtils.jsonObjectBody(jsonParams));
                Response<IdentityResponse> response = call.execute();
                IdentityResponse result = response.body();
                AppLog.debug(TAG, "setFriendPrivilege, result:" + result);
                if (result != null) {
                    emitter.onNext(result);
                } else {
                    emitter.onError(new Throwable("request failed"));
                }
                // After onError this onComplete is ignored, because an RxJava emitter delivers
                // only one terminal event.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<IdentityResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(IdentityResponse response) {
                        AppLog.error(TAG, "setFriendPrivilege, result:");
                        String message = null;
                        if (response.getCode() == 200) {
                            if (null != selectedFriend) {
                                selectedFriend.setPrivileges(privilegeEntries);
                            }
                            if (generateIdentityId) {
                                String identityId = response.getIdentityId();
                                AppLog.error(TAG, "setFriendPrivilege, identityId:" + identityId);
                                if (!TextUtils.isEmpty(identityId)) {
                                    shareDeviceToFriend(identityId);
                                    // Returns without hiding the loading view, which the share
                                    // callbacks hide once that request ends.
                                    return;
                                } else {
                                    message = getString(R.string.share_fail);
                                }
                            }
                        } else {
                            message = generateIdentityId ? getString(R.string.share_fail) : getString(R.string.setting_failed);
                        }
                        if (message != null) {
                            showToast(message);
                        }
                        showLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info(TAG,"setFriendPrivilege onError:"+e.toString());
                        showToast(getString(R.string.privilege_setting_fail));
                        showLoading(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Runs after a successful unshare and only logs its outcome. A null body or a network
     * exception raises an error, and retry(3) resubscribes up to three more times, which allows
     * four attempts in all.
     */
    private void setPrivilegesDisable(long friendUserId) {
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {
                SkyworthApi skyworthApi = RetrofitClients.getMainApi();
                Call<BaseResponse> call = skyworthApi.disableFriendPrivileges(friendUserId,camera.getAliDevice().getIotId());
                Response<BaseResponse> response = call.execute();
                BaseResponse result = response.body();
                if (result != null) {
                    emitter.onNext(result);
                } else {
                    emitter.onError(new Throwable("request failed"));
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        AppLog.error(TAG, "setPrivilegesDisable, result:" + response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info(TAG,"setPrivilegesDisable, onError:"+e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Shares the main and sub-device ids with the friend's identity. A 200 code marks
     * selectedFriend shared with that identity id, redraws the rows, shows a toast and logs the
     * operation with the device name. Code 2088 shows the wait-for-agreement toast, and any other
     * code shows the server's localised message. Loading is hidden on each path that passes the
     * isStarted check.
     */
    private void shareDeviceToFriend(String targetIdentityId) {
        RequestSender<ShareDevicesRequest, Object> requestSender = new RequestSender<>();
        ShareDevicesRequest target = new ShareDevicesRequest();
        target.setIotIdList(collectDeviceIds(camera));
        target.setTargetIdentityId(targetIdentityId);

        RequestCallback<ShareDevicesRequest, Object> shareCallback = new RequestCallback<ShareDevicesRequest, Object>() {
            @Override
            public void onTimeout(ApiRequest<ShareDevicesRequest> apiRequest) {
                AppLog.info(TAG, "shareDeviceToFriend, " + "onTimeout:");
                if (!isStarted()) {
                    return;
                }

                showLoading(false);
            }

            @Override
            public void onFailure(ApiRequest<ShareDevicesRequest> apiRequest, Exception e) {
                AppLog.info(TAG, "shareDeviceToFriend, " + "onFailed:" + e.toString());
                if (!isStarted()) {
                    return;
                }

                showLoading(false);
            }

            @Override
            public void onResponse(ApiRequest<ShareDevicesRequest> apiRequest, IoTResult<Object> response) {
                AppLog.error(TAG, "shareDeviceToFriend, response:" + response);

                if (!isStarted()) {
                    return;
                }

                showLoading(false);
                if (response != null) {
                    AppLog.error(TAG, "respond:" + response.getMessage() + " code:" + response.getCode());

                    if (response.getCode() == 200) {
                        if (null != selectedFriend) {
                            selectedFriend.setShared(true);
                            selectedFriend.setIdentityId(targetIdentityId);
                        }
                        if (friendAdapter != null) {
                            friendAdapter.notifyDataSetChanged();
                        }
                        showToast(getString(R.string.share_success));
                        ToastUtils.logOperation(String.format(getString(R.string.log_device_share), camera.getDisplayName()));
                    } else if (response.getCode() == 2088) {
                        ToastHelper2.showToast(getString(R.string.wait_for_friend_agree));
                    } else {
                        showToast(response.getLocalizedMsg());
                    }
                } else {
                    AppLog.error(TAG, "shareDeviceToFriend, respond is null");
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
        };

        requestSender.setRequestInfo(target).send(shareCallback);
    }

    /**
     * Confirming passes the friend user id and the identity id that combineFriendData recorded to
     * cancelShare; Keep only closes the dialog.
     */
    private void showCancelShareDialog(final long friendUserId, final String identityId) {
        CenterDialog centerDialog = new CenterDialog();
        centerDialog.setHintText(getString(R.string.cancel_share_dialog_hint))
                .setLeftText(getString(R.string.keep_share), false)
                .setRightText(getString(R.string.confirm), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        cancelShare(friendUserId, identityId);
                    }
                });

        FragmentUtils.showFragment(getSupportFragmentManager(), centerDialog, "cancel_share");
    }

    /**
     * Deletion runs only after the user confirms with the right button.
     */
    private void showDeleteDialog(final FriendInfo friendInfo) {
        AppLog.debug(TAG, "showDeleteDialog, friendInfo:" + friendInfo.getFriendPhone());
        CenterDialog centerDialog = new CenterDialog();
        centerDialog.setHintText(getString(R.string.delete_friend_dialog_hint))
                .setLeftText(getString(R.string.cancel), false)
                .setRightText(getString(R.string.delete), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        deleteFriend(friendInfo);
                    }
                });

        FragmentUtils.showFragment(getSupportFragmentManager(), centerDialog, "friend_delete");
    }

    /**
     * Hides the loading view and the list but leaves the pull-refresh running, so callers that
     * need it stopped call stopRefreshing themselves.
     */
    private void showEmptyMessage(String message) {
        showLoading(false);
        friendListView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(message);
    }

    /**
     * Hides loading, ends the refresh and resolves any pending share before binding. Each call
     * builds a new adapter, and friendAdapter always points at the newest one. Long-press opens
     * the alias and delete menu. The delete callback opens the privilege popup in edit mode with
     * the friend's current entries, and the share callback either confirms an unshare or opens the
     * popup in share mode.
     */
    private void showFriendList(List<FriendInfo> friendList) {
        showLoading(false);
        stopRefreshing();
        handleImmediateShare(friendList);

        if (null != friendList && !friendList.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            friendListView.setVisibility(View.VISIBLE);
            friendAdapter = new ItemFriendAdapter(friendList);
            friendListView.setAdapter(friendAdapter);
            friendAdapter.setOnItemActionListener(new ItemFriendAdapter.OnItemActionListener() {
                @Override
                public void onItemLongClick(View view, FriendInfo friendInfo) {
                    showFriendMenu(view, friendInfo);
                }

                @Override
                public void onDeleteClick(View view, FriendInfo friendInfo) {
                    showPrivilegePopup(friendInfo, false);
                }

                @Override
                public void onShareClick(View view, FriendInfo friendInfo, boolean isCancel) {
                    if (isCancel) {
                        showCancelShareDialog(friendInfo.getFriendUserId(), friendInfo.getIdentityId());
                    } else {
                        showPrivilegePopup(friendInfo, true);
                    }
                }
            });
        } else {
            showEmptyMessage(getString(R.string.friend_list_empty));
        }
    }

    private void showLoading(boolean isShow) {
        int visibility = isShow ? View.VISIBLE : View.GONE;
        loadingView.setVisibility(visibility);
    }

    /**
     * The popup is inflated once, then reused; it is not focusable and closes on outside touch.
     * Its listeners are rebound on every call so they capture the current anchor and friend. The
     * anchor stays selected while the menu is open. The alias button reads add or modify depending
     * on whether an alias exists, and that label is passed to SetFriendAliasActivity.
     */
    private void showFriendMenu(final View anchor, final FriendInfo friendInfo) {
        if (friendMenuPopup == null) {
            View popupView = LayoutInflater.from(this).inflate(R.layout.popup_window_friend_menu, null);
            friendMenuPopup = new PopupWindow(popupView,
                    getResources().getDimensionPixelSize(R.dimen.lazydimen_300), getResources().getDimensionPixelSize(R.dimen.lazydimen_340));
            friendMenuPopup.setOutsideTouchable(true);//外部可点击
            friendMenuPopup.setFocusable(false);//不获取焦点，让外部view可以获取焦点
            friendMenuPopup.setBackgroundDrawable(new ColorDrawable(0));//需要设置背景

            addAliasView = popupView.findViewById(R.id.view_add_alias);
            deleteView = popupView.findViewById(R.id.view_delete);
        }

        friendMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setSelected(false);
            }
        });

        if (TextUtils.isEmpty(friendInfo.getAlias())) {
            addAliasView.setText(R.string.add_friend_alias);
        } else {
            addAliasView.setText(R.string.modify_friend_alias);
        }

        addAliasView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friendMenuPopup.dismiss();
                SetFriendAliasActivity.start(FriendShareActivity.this, addAliasView.getText().toString(), friendInfo);
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(friendInfo);
                friendMenuPopup.dismiss();
            }
        });

        int[] menuLocation = calculateMenuLocation(anchor);
        anchor.setSelected(true);
        friendMenuPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, menuLocation[0], menuLocation[1]);
    }

    /**
     * Records the friend, builds the capacity items from the camera's cloud state (null if
     * capacity has not loaded yet), and fills a new adapter. In share mode no existing entries are
     * passed and select-all is set; in edit mode the friend's current privileges are shown. The
     * popup is attached at the end edge of the root view and dims the window.
     */
    private void showPrivilegePopup(final FriendInfo selectedFriendInfo, boolean isAll) {
        selectedFriend = selectedFriendInfo;
        PanelBase cloudState = (camera == null) ? null : camera.getCloudState();
        List<CapacityItem> capacityItems = new PrivilegeManager().getPrivileges(cloudState);
        List<SimplePrivilege> privilegeEntries = isAll ? null : selectedFriendInfo.getPrivileges();
        privilegeAdapter = new PrivilegeAdapter(capacityItems, privilegeEntries);
        privilegeAdapter.setSelectAll(isAll);
        privilegeListView.setAdapter(privilegeAdapter);
        privilegePopup.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.END, 0, 0);
        setWindowAlpha(0.5f);
    }

    /**
     * Passes only the device id; readCameraFromIntent resolves the camera again from the app
     * state.
     */
    public static void start(Context context, CameraInfo camera) {
        Intent intent = new Intent(context, FriendShareActivity.class);
        intent.putExtra("extra_iot_id", camera.getAliDeviceId());
        context.startActivity(intent);
    }

    private void showToast(String message) {
        ToastHelper2.showToast(message);
    }

    /**
     * Unbinds the main and sub-device ids from the friend's identity. On a 200 code it disables
     * the friend's privileges on the server and reloads the list and shared flags through
     * onPrepare; any other code shows a toast with that code. A timeout or failure only hides
     * loading.
     */
    private void cancelShare(final long friendUserId, String identityId) {
        showLoading(true);
        RequestSender<UnbindByManagerRequest, Object> requestSender = new RequestSender<>();
        UnbindByManagerRequest target = new UnbindByManagerRequest();
        target.setIotIdList(collectDeviceIds(camera));
        target.setTargetIdentityId(identityId);

        RequestCallback<UnbindByManagerRequest, Object> bindingCallback = new RequestCallback<UnbindByManagerRequest, Object>() {
            @Override
            public void onTimeout(ApiRequest<UnbindByManagerRequest> apiRequest) {
                AppLog.debug(TAG, "onTimeout:");

                if (!isStarted()) {
                    return;
                }

                showLoading(false);
            }

            @Override
            public void onFailure(ApiRequest<UnbindByManagerRequest> apiRequest, Exception e) {
                AppLog.debug(TAG, "onFailed:" + e.toString());

                if (!isStarted()) {
                    return;
                }

                showLoading(false);
            }

            @Override
            public void onResponse(ApiRequest<UnbindByManagerRequest> apiRequest, IoTResult<Object> response) {
                AppLog.debug(TAG, "respond:" + response);

                if (!isStarted()) {
                    return;
                }

                showLoading(false);

                if (response.getCode() == 200) {
                    setPrivilegesDisable(friendUserId);

                    onPrepare();
                }else {
                    Toast.makeText(FriendShareActivity.this, "cancel send fail：" + response.getCode(), Toast.LENGTH_LONG).show();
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
        };

        requestSender.setRequestInfo(target).send(bindingCallback);
    }

    /**
     * Deletes the friend on an io thread. A null response or body becomes a new BaseResponse, so a
     * missing body is judged by that object's code. On 200 the row is removed from the current
     * adapter, and an emptied list switches to the empty message; any other code or an error shows
     * delete_failed.
     */
    private void deleteFriend(final FriendInfo friendInfo) {
        loadingView.setVisibility(View.VISIBLE);
        AppLog.debug(TAG, "deleteFriend");

        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {
                SkyworthApi skyworthApi = RetrofitClients.getMainApi();
                Call<BaseResponse> call = skyworthApi.deleteFriend(friendInfo.getFriendUserId());
                Response<BaseResponse> response = call.execute();
                AppLog.error(TAG, "deleteFriend:" + (response != null ? response.body(): ""));

                BaseResponse result = response != null && response.body() != null ? response.body() : new BaseResponse();
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        AppLog.debug(TAG, "deleteFriend:" + baseResponse);
                        loadingView.setVisibility(View.GONE);
                        if (baseResponse.getCode() == 200) {
                            // friendAdapter exists here because deletion is reached only from a
                            // row of a bound adapter.
                            friendAdapter.removeItem(friendInfo);
                            List<FriendInfo> friendList = friendAdapter.getFriendInfoList();
                            if (friendList == null || friendList.isEmpty()) {
                                showFriendList(null);
                            }
                        } else {
                            ToastHelper2.showToast(getString(R.string.delete_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info(TAG, "deleteFriend:" + e.toString());
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.delete_failed));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
