/*
 * Lists the device-share notices sent to the user and lets them accept or refuse each one. Loading
 * runs in a fixed order: onPrepare clears the list, the friend list is fetched on an IO thread
 * into friendInfoMap, and only after that finishes or fails are the notices requested. That order
 * lets friend names be swapped into descriptions before the list is shown. Accepting or refusing
 * sends a confirm request and reloads the notices on success. An accepted share then opens
 * RenamedDeviceActivity's batch rename, either for one id or for the device ids found by a batch
 * query. Pull to refresh reruns the same load.
 */
package com.zennetra.picamera.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.DeviceShareRecord;
import com.zennetra.picamera.bean.PagedResult;
import com.zennetra.picamera.bean.RecordItem;
import com.zennetra.picamera.devicesetting.sky.RenamedDeviceActivity;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.friend.response.FriendListResponse;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.apirequest.ShareNoticeListRequest;
import com.zennetra.picamera.apirequest.SharedRecordQueryRequest;
import com.zennetra.picamera.bind.ConfirmShareRequest;
import com.zennetra.picamera.devicepaging.DevicePage;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.view.LoadingView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class NoticeActivity extends BaseActivity {
    private static final String TAG = NoticeActivity.class.getSimpleName();

    private RecyclerView noticeListView;
    private TextView emptyView;
    private LoadingView loadingView;
    private RefreshLayout refreshLayout;
    private ImageView loadingIcon = null;
    /**
     * Rebuilt on each load: onPrepare clears it and fillNoticeNames appends to it.
     */
    private List<RecordItem> noticeList = new ArrayList<>();
    /**
     * Friends keyed by their open id as text. It is not cleared between loads, so entries stay
     * until a later load writes the same key.
     */
    private HashMap<String, FriendInfo> friendInfoMap = new HashMap<>();
    /**
     * The response code that the RequestSender callbacks here treat as success; any other code
     * takes the failure path.
     */
    private static final int REQUEST_OK = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        // The loading view stays up until showNoticeList or a request callback hides it.
        showLoading(true);
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the subscriptions collected in onSubscribe of the friend-list load.
        disposables.clear();
    }

    @Override
    protected void onPrepare() {
        // Clearing before the fetch keeps a refresh, or a reload after a confirm, from appending
        // duplicates of notices already shown.
        noticeList.clear();
        loadFriendInfo();
    }

    @Override
    protected void initViews2() {
        emptyView = findViewById(R.id.view_empty);
        loadingView = findViewById(R.id.view_loading);
        refreshLayout = (RefreshLayout) findViewById(R.id.devicelist_refreshlayout);
        loadingIcon = (ImageView)findViewById(R.id.iv_home_camera_header_loading);

        noticeListView = findViewById(R.id.view_notice_list);
        noticeListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        noticeListView.addItemDecoration(itemDecoration);

        initRefresh();
    }

    /**
     * Runs once at the end of every load, whether it succeeded or failed. It hides the loading
     * view, ends any pull-to-refresh, then shows either the empty view or a fresh adapter. The
     * adapter copies noticeList into its own list, so the next clear in onPrepare does not change
     * the rows on screen until a new adapter replaces it.
     */
    private void showNoticeList() {
        showLoading(false);
        refreshLayout.finishRefresh();
        if (noticeList == null || noticeList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            noticeListView.setVisibility(View.GONE);
            return;
        }

        emptyView.setVisibility(View.GONE);
        noticeListView.setVisibility(View.VISIBLE);
        NoticeAdapter adapter = new NoticeAdapter(noticeList);
        adapter.setOnActionListener(new NoticeAdapter.OnNoticeActionListener() {
            @Override
            public void onAction(View view, RecordItem recordItem, boolean approved) {
                handleNoticeAction(recordItem, approved);
            }
        });
        noticeListView.setAdapter(adapter);
    }

    /**
     * Turns raw share records into list items, keeping only records whose getIsReceiver() is 1 and
     * whose description is non-empty. When the initiator alias is a key in friendInfoMap, each
     * occurrence of it in the description is replaced. The replacement is the friend's alias in
     * double quotes, else the phone, else the user name. Example: alias u42, friend alias Tom and
     * description "u42 shares a camera" give the same text with u42 replaced by Tom in double
     * quotes. With no matching friend, the description is kept as is.
     */
    private void fillNoticeNames(List<DeviceShareRecord> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        if (list == null || list.isEmpty()) {
            return;
        }

        for (DeviceShareRecord shareNotice : list) {
            if (shareNotice.getIsReceiver() == 1) {
                String description = shareNotice.getDescription();
                shareNotice.setDescription(description);
                if (!TextUtils.isEmpty(description)) {
                    FriendInfo friendInfo = friendInfoMap.get(shareNotice.getInitiatorAlias());
                    if (friendInfo != null) {
                        String oldName;
                        String newName = null;
                        if (TextUtils.isEmpty(friendInfo.getAlias())) {
                            if (TextUtils.isEmpty(friendInfo.getFriendPhone())) {
                                oldName = shareNotice.getInitiatorAlias();
                                newName = friendInfo.getFriendUserName();
                            } else {
                                oldName = shareNotice.getInitiatorAlias();
                                newName = friendInfo.getFriendPhone();
                            }
                        } else {
                            oldName = shareNotice.getInitiatorAlias();
                            newName = "\"" + friendInfo.getAlias() + "\"";
                        }
                        shareNotice.setDescription(description.replace(oldName, newName));
                    }

                    noticeList.add(new RecordItem(shareNotice));
                }
            }
        }
    }

    /**
     * Confirms or refuses one notice. An item with an empty description is sent by batch id, taken
     * from getCoverUrl(). Otherwise its description is sent as the only entry of the record id
     * list. The agree flag is 1 for approval and 0 for refusal.
     */
    private void handleNoticeAction(RecordItem recordItem, boolean approved) {
        showLoading(true);
        RequestSender requestSender = new RequestSender<>();
        ConfirmShareRequest request = new ConfirmShareRequest();
        if (TextUtils.isEmpty(recordItem.getDescription())) {
            request.setBatchId(recordItem.getCoverUrl());
        } else {
            List<String> recordList = new ArrayList<>();
            recordList.add(recordItem.getDescription());
            request.setRecordIdList(recordList);
        }
        request.setAgree(approved?1:0);

        requestSender.setRequestInfo(request)
                .send(new RequestCallback<ConfirmShareRequest, Object>() {
                    @Override
                    public void onTimeout(ApiRequest<ConfirmShareRequest> request) {
                        // A timeout only hides the loading view and shows no message.
                        showLoading(false);
                        AppLog.debug(TAG, "onResponse: Timeout");
                    }

                    @Override
                    public void onFailure(ApiRequest<ConfirmShareRequest> request, Exception error) {
                        AppLog.debug(TAG, "onFailed: " + error.getMessage());
                        showLoading(false);
                        Toast.makeText(NoticeActivity.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(ApiRequest<ConfirmShareRequest> request, IoTResult<Object> respond) {
                        // On success the list is reloaded. For an approval, getPageUrl() picks the
                        // next step: empty means the batch's devices are looked up first, and
                        // non-empty means that value is the single id passed to the rename screen.
                        AppLog.debug(TAG, "respond:" + respond);
                        if (respond.getCode() == REQUEST_OK) {
                            onPrepare();
                            if (approved) {
                                if (TextUtils.isEmpty(recordItem.getPageUrl())) {
                                    loadNoticeByBatchId(recordItem.getCoverUrl());
                                } else {
                                    ArrayList<String> iotList = new ArrayList<>();
                                    iotList.add(recordItem.getPageUrl());
                                    startRenameActivity(iotList, getString(R.string.my_camera));
                                }
                            }
                        } else {
                            showLoading(false);
                            Toast.makeText(NoticeActivity.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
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

    private void loadFriendInfo() {
        // A blocking Retrofit call runs on an IO thread through subscribeOn, and the result
        // arrives on the main thread through observeOn, so the map is only touched there. A
        // missing body emits an empty list, so the notice load still goes ahead.
        Observable.create(new ObservableOnSubscribe<List<FriendInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<FriendInfo>> emitter) throws Exception {
                Call<FriendListResponse> call = RetrofitClients.getMainApi().getUserFriendList();
                Response<FriendListResponse> response = call.execute();
                List<FriendInfo> friendInfoList = response.body() == null ? new ArrayList<FriendInfo>() : response.body().getFriends();
                emitter.onNext(friendInfoList);
                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<FriendInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<FriendInfo> friendInfoList) {
                        // The activity may be destroyed before the IO call returns; in that case
                        // the map update is skipped.
                        if (isDestroyed()) {
                            AppLog.debug(TAG, "activity is destroyed");
                            return;
                        }

                        if (friendInfoList != null) {
                            for (FriendInfo friendInfo : friendInfoList) {
                                // Concatenating with an empty string turns the id into its text
                                // form, and a null id into the text null. fillNoticeNames looks
                                // these keys up by each record's initiator alias.
                                friendInfoMap.put("" + friendInfo.getFriendOpenId(), friendInfo);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Both completion and error lead to loadShareNotices, so a failed friend
                        // fetch still shows the notices, only without name replacement.
                        loadShareNotices();
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info(TAG, e.toString());
                        if (isDestroyed()) {
                            AppLog.debug(TAG, "activity is destroyed");
                            return;
                        }
                        loadShareNotices();
                    }
                });
    }

    /**
     * Requests only the first page, up to 200 records grouped by batch; no further pages are
     * fetched. Timeout, failure and a non-200 code all pass null to onNoticesLoaded, which ends in
     * the empty view. Each path checks isDestroyed first, so no view is touched after the activity
     * is gone.
     */
    private void loadShareNotices() {
        RequestSender requestSender = new RequestSender<>();
        ShareNoticeListRequest request = new ShareNoticeListRequest();
        request.setPageNo(1);
        request.setPageSize(200);
        request.setGroupBy("BATCH");
        requestSender.setRequestInfo(request)
                .send(new RequestCallback<ShareNoticeListRequest, PagedResult>() {
                    @Override
                    public void onTimeout(ApiRequest<ShareNoticeListRequest> request) {
                        AppLog.debug(TAG, "onResponse: Timeout");
                        if (isDestroyed()) {
                            return;
                        }
                        onNoticesLoaded(null);
                    }

                    @Override
                    public void onFailure(ApiRequest<ShareNoticeListRequest> request, Exception error) {
                        AppLog.debug(TAG, "getShareNotice onFailed: " + error.getMessage());
                        if (isDestroyed()) {
                            return;
                        }
                        onNoticesLoaded(null);
                    }

                    @Override
                    public void onResponse(ApiRequest<ShareNoticeListRequest> request, IoTResult<PagedResult> respond) {
                        AppLog.debug(TAG, "respond:" + respond);
                        if (respond.getCode() == REQUEST_OK) {
                            if (isDestroyed()) {
                                return;
                            }
                            List<DeviceShareRecord> deviceShareRecords = respond.getData().getData();
                            onNoticesLoaded(deviceShareRecords);
                        } else if (!isDestroyed()) {
                            onNoticesLoaded(null);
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
     * Looks up as many as 20 devices of an accepted batch and opens the rename screen with their
     * target ids under the my_nvr title. A timeout, failure, null page or empty device list only
     * hides the loading view, and a non-200 code hides it too, with no message.
     */
    private void loadNoticeByBatchId(String batchId) {
        showLoading(true);

        RequestSender requestSender = new RequestSender<>();
        SharedRecordQueryRequest request = new SharedRecordQueryRequest();
        request.setBatchId(batchId);
        request.setPageNo(1);
        request.setPageSize(20);
        requestSender.setRequestInfo(request)
                .send(new RequestCallback<SharedRecordQueryRequest, DevicePage>() {
                    @Override
                    public void onTimeout(ApiRequest<SharedRecordQueryRequest> request) {
                        AppLog.info(TAG, "getShareNoticeByBatchId，onResponse: Timeout");
                        showLoading(false);
                    }

                    @Override
                    public void onFailure(ApiRequest<SharedRecordQueryRequest> request, Exception error) {
                        AppLog.info(TAG, "getShareNoticeByBatchId,onFailed: " + error.getMessage());
                        showLoading(false);
                    }

                    @Override
                    public void onResponse(ApiRequest<SharedRecordQueryRequest> request, IoTResult<DevicePage> respond) {
                        AppLog.debug(TAG, "respond:" + respond);
                        showLoading(false);
                        if (respond.getCode() == REQUEST_OK) {
                            DevicePage devicePage = respond.getData();
                            if (devicePage == null) {
                                return;
                            }
                            ArrayList<String> iotList = new ArrayList<>();
                            if (devicePage.getDevices() == null || devicePage.getDevices().isEmpty()) {
                                AppLog.info(TAG, "share notice is null");
                                return;
                            }
                            for (DeviceShareRecord shareNotice : devicePage.getDevices()) {
                                iotList.add(shareNotice.getTargetId());
                            }
                            startRenameActivity(iotList, getString(R.string.my_nvr));
                        }
                    }

                    @Override
                    public boolean runOnUiThread() {
                        return true;
                    }

                    @Override
                    public Class<DevicePage> getDataType() {
                        return DevicePage.class;
                    }
                });
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The rotating header animation starts only when none is attached, so repeated
                // pulls do not restart it.
                if (loadingIcon.getAnimation() == null) {
                    Animation connroMockAnim = AnimationUtils.loadAnimation(
                            NoticeActivity.this, R.anim.loading);
                    LinearInterpolator lin = new LinearInterpolator();
                    connroMockAnim.setInterpolator(lin);
                    loadingIcon.startAnimation(connroMockAnim);
                }
                onPrepare();
            }
        });
    }

    /**
     * Shared end of every notice load. A null list leaves noticeList as onPrepare cleared it, so
     * the empty view is shown.
     */
    private void onNoticesLoaded(List<DeviceShareRecord> list) {
        fillNoticeNames(list);
        showNoticeList();
    }

    private void showLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * A null or empty id list is logged and ignored instead of opening the rename screen.
     */
    public void startRenameActivity(ArrayList<String> list, String headerTitle) {
        if (list == null || list.isEmpty()) {
            AppLog.info(TAG, "call startRenameActivity, iotId list is empty!");
            return;
        }

        RenamedDeviceActivity.startBatchRename(this, list, headerTitle);
    }
}
