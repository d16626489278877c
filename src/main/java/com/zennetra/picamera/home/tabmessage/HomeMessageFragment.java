/*
 * Shows a paged list of camera alarm messages and lets the user filter it by device and by a
 * single day, delete or mark messages read in a multi-select mode, and pull to refresh. bindView
 * builds the title bar, the list, the statistics bar and two slide-in popups. Device choices from
 * the filter popup and the day from the calendar popup meet in performFilter, which resets the
 * MessageDataSource; the data source then reports back through dataSourceListener. Days that have
 * messages are fetched one month at a time and cached in schemeMap and loadedMonths. Tapping a
 * message marks it read and opens a phone call, PVR or cloud video page, chosen by the alarm type,
 * playback rights and cloud VIP info.
 */
package com.zennetra.picamera.home.tabmessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sky.clientcommon.AppLog;
import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.CalendarUtil;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.base.ItemClickListener;
import com.zennetra.picamera.base.SelectionListener;
import com.zennetra.picamera.bean.AlarmType;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.vip.VipInfo;
import com.zennetra.picamera.bean.vip.VipResponse;
import com.zennetra.picamera.camera.phonecall.PhoneCallActivity;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.friend.model.SharedDevice;
import com.zennetra.picamera.home.DeviceFilterAdapter;
import com.zennetra.picamera.home.FilterItem;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.HomeBaseFragment;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.message.request.MessageAllDeleteRequest;
import com.zennetra.picamera.message.request.PushMessageCountMonthRequest;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TitleView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import retrofit2.Response;

/**
 * Acts as the single click listener for the popup buttons and the statistics bar, which onClick
 * dispatches by view id, and as the pull-to-refresh listener of refreshLayout.
 */
public class HomeMessageFragment extends HomeBaseFragment implements View.OnClickListener, OnRefreshListener {
    private static final String TAG = HomeMessageFragment.class.getSimpleName();
    private RecyclerView messageList = null;
    private RecyclerView filterList = null;
    private DeviceFilterAdapter deviceFilterAdapter = null;
    /**
     * A Calendar built with no arguments; the calendar popup's dismiss listener compares against
     * it to tell an empty selection in the calendar view from a real day.
     */
    private final Calendar defaultCalendar = new Calendar();
    /**
     * The day confirmed for filtering; null means no date filter. onCalendarSelect compares it by
     * reference, so a second click on the same day instance clears it.
     */
    private com.zennetra.calendarview.Calendar selectedCalendar;
    /**
     * Keyed by Calendar.toString(), it collects marked days from every month loaded so far, and
     * the whole map is passed to setSchemeDate each time.
     */
    private Map<String, Calendar> schemeMap = new ArrayMap<>();
    /**
     * Keyed by the "yyyy-MM" month string; a month is set true only when its response held at
     * least one day with messages, so empty or failed months are requested again on the next
     * visit.
     */
    private Map<String, Boolean> loadedMonths = new ArrayMap<>();
    /**
     * Holds the subscription of the VIP expiry request in openMessage; onPause clears it, so a
     * pending result no longer reaches this fragment.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Timeout passed to the RequestSender for each monthly message count request.
     */
    private static final int REQUEST_TIMEOUT_MS = 5000;

    private TitleView titleView;
    private ConstraintLayout statisticsBar;
    private TextView checkAllView;
    private TextView deleteView;
    private TextView markReadView;

    private PopupWindow filterPopup;
    private PopupWindow calendarPopup;
    private View noMessageHintView;
    private View cameraHeaderView;
    private SmartRefreshLayout refreshLayout;
    private LoadingView loadingView;
    private TextView calendarYearView;
    private CalendarView calendarView;
    private MessageAdapter messageAdapter;
    /**
     * Page size and load threshold handed to the data source on every filter reset.
     */
    public static final int PAGE_SIZE = 20;
    public static final int LOAD_THRESHOLD = 10;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private MessageReadReceiver readReceiver;

    private View statusBarView;

    /**
     * Dims the whole activity window behind a popup: 0.5 while a popup is shown, and the filter
     * popup's dismiss listener sets it back to 1.0.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = requireActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        requireActivity().getWindow().setAttributes(lp);
    }

    private void showFilterPopup() {
        filterPopup.showAtLocation(rootView, Gravity.START, 0, 0);
        setWindowAlpha(0.5F);
    }

    /**
     * Before showing, the calendar scrolls without animation to the confirmed day or, when none is
     * set, to today.
     */
    private void showCalendarPopup() {
        if (selectedCalendar != null) {
            calendarView.scrollToCalendar(selectedCalendar.getYear(), selectedCalendar.getMonth(), selectedCalendar.getDay(), false, false);
        } else {
            calendarView.scrollToCalendar(calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay(), false, false);
        }
        calendarPopup.showAtLocation(rootView, Gravity.START, 0, 0);
        setWindowAlpha(0.5F);
    }

    /**
     * Undoes enterSelectionMode and also clears check-all and the selection of every message, then
     * rebinds the whole list because any row's check mark may change.
     */
    private void resetSelectionMode() {
        messageAdapter.setSelectionMode(MessageAdapter.MODE_NORMAL);
        titleView.hideRightText();
        titleView.showRightIcons();
        statisticsBar.setVisibility(View.GONE);
        ((HomeActivity) requireActivity()).setTabBarVisibility(View.VISIBLE);
        checkAllView.setSelected(false);
        messageAdapter.getDataSource().selectAll(false);
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * 点击消息时的回调，用于打开对应的视频查看消息
     */
    private ItemClickListener messageClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(ViewGroup parent, View view, int position) {
            UmengEventReporter.onHomeMessageItemClick(HomeMessageFragment.this.getContext());
            // The message is marked read before any branch, so it counts as read even when
            // playback is then denied.
            AlarmMessage info = messageAdapter.getDataSource().getItem(position);
            messageAdapter.getDataSource().markAsRead(info);
            // Phone call alarms are checked first, so they skip the playback privilege check
            // entirely.
            if (AlarmType.fromMessage(info).getCode() == AlarmType.PHONECALL.getCode()) {
                // 呼叫类型消息不需要打开PVR页面，直接打开语音流页面
                PhoneCallActivity.start(getContext(), info.getIotId(), true, true);
            } else if (!hasPlaybackPrivilege(info.getIotId())) {
                ToastHelper2.showToast(getString(R.string.sdcard_video_tip));
            } else {
                openMessage(info);
            }
        }
    };

    private void openMessage(AlarmMessage info) {
        // The camera is looked up again by iotId; if it has been removed from the app state, only
        // a toast is shown.
        CameraInfo camera = App.getInstance().getAppState().getCameraById(info.getIotId());
        if (camera == null) {
            AppLog.debug(TAG, "CameraInfo is Null");
            ToastHelper2.showToast(getContext().getString(R.string.play_message_video_failed_for_device_delete));
            return;
        }

        // With VIP expiry info already cached the video opens at once; otherwise it is fetched on
        // the io scheduler while the loading view is visible.
        VipInfo expireInfo = getCloudVipExpireInfo(camera.getAliDeviceId());
        if (null != expireInfo) {
            openVideo(camera, info, expireInfo);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            Observable.create(new ObservableOnSubscribe<Response<VipResponse>>() {
                @Override
                public void subscribe(ObservableEmitter<Response<VipResponse>> emitter) throws Exception {
                    // A synchronous Retrofit call, which is why the observable subscribes on
                    // Schedulers.io(); the body's data is saved there on the background thread.
                    Response<VipResponse> response = RetrofitClients.getDeviceApi().getVipExpireInfo(camera.getAliDeviceId()).execute();
                    if (response.body() != null && response.body().getData() != null) {
                        saveCloudVipExpireInfo(camera.getAliDeviceId(), response.body().getData());
                    }
                    emitter.onNext(response);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Observer<Response<VipResponse>>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(Response<VipResponse> response) {
                            // Results are ignored once the fragment is not resumed; a non-200 code
                            // is only logged, and the video still opens in onComplete.
                            if (!isResumed()) return;
                            if (HttpURLConnection.HTTP_OK != response.code()) {
                                Log.w(TAG, "checkVipExpire require CloudVipExpireInfo failed. response: "
                                        + response.toString());
                                return;
                            }

                            if (response.body() != null && response.body().getData() != null) {
                                saveCloudVipExpireInfo(camera.getAliDeviceId(), response.body().getData());
                            } else {
                                Log.w(TAG, "checkVipExpire require CloudVipExpireInfo failed response.body(): null. "
                                        + ".response: " + response.toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppLog.debug(TAG, "getVipExpire onError：" + e.toString());
                            e.printStackTrace();
                            // A failed request still opens the video, using whatever entry
                            // HomeActivity has cached; a null entry sends openVideo to the PVR
                            // page.
                            openVideo(camera, info, ((HomeActivity) getActivity()).getCachedEntry(camera.getAliDeviceId()));
                            loadingView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onComplete() {
                            // After a normal completion the entry is read back through
                            // HomeActivity.getCachedEntry, then the loading view is hidden.
                            openVideo(camera, info, ((HomeActivity) getActivity()).getCachedEntry(camera.getAliDeviceId()));
                            loadingView.setVisibility(View.INVISIBLE);
                        }
                    });

        }
    }

    /**
     * Delete the selected messages: by device when all are checked, otherwise one by one.
     */
    private void deleteSelectedMessages() {
        if (checkAllView.isSelected()) {
            // With check-all on, the request names every device selected in the filter popup
            // rather than the individual messages, through a MessageAllDeleteRequest.
            List<String> selectedIotId = deviceFilterAdapter.getSelectedNames();
            messageAdapter.getDataSource().deleteByIotIds(selectedIotId, new RequestCallback<MessageAllDeleteRequest, Object>() {
                @Override
                public void onTimeout(ApiRequest<MessageAllDeleteRequest> request) {
                    AppLog.debug(TAG, "onTimeout: " + request.getRequestInfo().getApiPath());
                    ToastHelper2.showToast(getString(R.string.request_timeout));
                }

                @Override
                public void onFailure(ApiRequest<MessageAllDeleteRequest> request, Exception e) {
                    AppLog.debug(TAG, "onFailed: " + request.getRequestInfo().getApiPath());
                    ToastHelper2.showToast(getString(R.string.delete_failed));
                }

                @Override
                public void onResponse(ApiRequest<MessageAllDeleteRequest> request, IoTResult<Object> result) {
                    AppLog.debug(TAG, "onResponse: " + result);
                    // Only a 200 result leaves selection mode and reloads the list; any other code
                    // keeps the selection, so the user can try again.
                    if (result.getCode() == HttpURLConnection.HTTP_OK) {
                        resetSelectionMode();
                        messageAdapter.getDataSource().refresh();
                    } else {
                        AppLog.debug(TAG, "deleteMessageByIotId request failed:" + selectedIotId);
                        ToastHelper2.showToast(getString(R.string.delete_failed));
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
        } else {
            // Without check-all, only the messages checked in the adapter are deleted, and the
            // data source does the work.
            messageAdapter.getDataSource().deleteSelected();
        }
    }

    /**
     * Counterpart of resetSelectionMode. It hides the activity's tab bar while the statistics bar
     * is shown, and it leaves the current selection as it is.
     */
    private void enterSelectionMode() {
        messageAdapter.setSelectionMode(MessageAdapter.MODE_SELECT);
        titleView.enableRightText();
        titleView.hideRightIcons();
        statisticsBar.setVisibility(View.VISIBLE);
        ((HomeActivity) requireActivity()).setTabBarVisibility(View.INVISIBLE);
    }

    /**
     * Turns a SparseArray of child cameras into sub-items in ascending key order and skips null
     * values; a null array gives an empty list.
     */
    private List<FilterItem<CameraInfo>> buildCameraItems(SparseArray<CameraInfo> infoArray) {
        List<FilterItem<CameraInfo>> ret = new ArrayList<>();
        if (infoArray == null) {
            return ret;
        }

        for (int i = 0; i < infoArray.size(); ++i) {
            int key = infoArray.keyAt(i);
            CameraInfo info = infoArray.get(key);
            if (info == null) {
                AppLog.info(TAG, "camera is null:" + key + ", i:" + i);
                continue;
            }

            FilterItem<CameraInfo> item = new FilterItem<>();
            item.setData(info);
            item.setType(DeviceFilterAdapter.TYPE_SUB_ITEM);
            ret.add(item);
        }

        return ret;
    }

    private boolean hasPlaybackPrivilege(String iotId) {
        SharedDevice friend;
        CameraInfo info = App.getInstance().getAppState().getCameraById(iotId);
        if (info == null) {
            AppLog.warn(TAG, "hasPlaybackVideoPrivilege return false, camera is null");
            return false;
        }
        // Owned cameras may always play back. Otherwise the FriendCache entry decides. For
        // sub-devices it is looked up by the parent's ali device id, and for others by the
        // given iotId. A missing parent denies playback.
        if (info.isOwner()) {
            return true;
        }

        if (info.isSubDevice()) {
            CameraInfo parent = info.getWeakParent();
            if (parent == null) {
                AppLog.debug(TAG, "parent device is null:" + iotId);
                return false;
            } else {
                friend = FriendCache.getInstance().getFriend(parent.getAliDeviceId());
            }
        } else {
            friend = FriendCache.getInstance().getFriend(iotId);
        }
        // For a shared camera, the friend entry's look-back right is the answer.
        return friend.canLookBackVideo();
    }

    /**
     * Builds the calendar popup. Because clipping is disabled and the popup fills the height, a
     * spacer the size of the system status bar is placed at the top so the content starts below
     * it.
     */
    private void initCalendarPopup() {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_home_message_calendar_filter, null);
        calendarYearView = popupView.findViewById(R.id.view_calendar_year);
        // Reads the platform's status_bar_height dimension by name; bindView and initFilterPopup
        // repeat the same lookup.
        int statusBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier(
                "status_bar_height", "dimen", "android"));
        View statusBar = popupView.findViewById(R.id.view_status_bar);
        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        statusBarHeight);
        params.startToStart = rootView.getId();
        params.endToEnd = rootView.getId();
        params.topToTop = rootView.getId();
        statusBar.setLayoutParams(params);

        int width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_948);
        // Focusable, so a touch outside or the back key dismisses it; it has the same width and
        // slide animation as the filter popup.
        calendarPopup = new PopupWindow(popupView, width, ViewGroup.LayoutParams.MATCH_PARENT, true);
        calendarPopup.setClippingEnabled(false);
        calendarPopup.setAnimationStyle(R.style.slide_left);
        // When the calendar's selection no longer matches the confirmed day, a confirmed day makes
        // the view scroll back to it. With no confirmed day, the view's selection is adopted
        // unless it equals the empty defaultCalendar, in which case it stays null.
        calendarPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AppLog.debug(TAG, "onDismiss: " + calendarView.getSelectedCalendar() + ","
                        + selectedCalendar);
                if (!calendarView.getSelectedCalendar().equals(selectedCalendar)) {
                    if (selectedCalendar != null) {
                        AppLog.debug(TAG, "onDismiss: init position");
                        calendarView.scrollToCalendar(selectedCalendar.getYear(), selectedCalendar.getMonth(),
                                selectedCalendar.getDay(), false, false);
                    } else if (!calendarView.getSelectedCalendar().equals(defaultCalendar)) {
                        selectedCalendar = calendarView.getSelectedCalendar();
                    } else {
                        selectedCalendar = null;
                    }
                }
            }
        });
        calendarView = popupView.findViewById(R.id.view_calendar);

        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                // The year label follows the visible month, and that month's marked days are
                // requested as "yyyy-MM", so year Y and month 3 give "Y-03".
                calendarYearView.setText(String.valueOf(year));
                String currentMonth = String.format(Locale.getDefault(), "%d-%02d", year, month);
                AppLog.debug(TAG, "onMonthChange: month = " + currentMonth);
                loadCalendarScheme(currentMonth);
            }
        });

        // Allows the previous month and the current one: the range starts on day 1 of the previous
        // month and ends on the last day of this month. For current month 1 it starts at month 12
        // of the prior year; for month 4 it starts at month 3 and ends on day 30.
        boolean includePreMonth = (calendarView.getCurMonth() == 1);
        calendarView.setRange(
                includePreMonth ? calendarView.getCurYear() - 1 : calendarView.getCurYear(),
                includePreMonth ? 12 : calendarView.getCurMonth() - 1,
                1, calendarView.getCurYear(),
                calendarView.getCurMonth(),
                CalendarUtil.getMonthDaysCount(calendarView.getCurYear(), calendarView.getCurMonth())
        );

        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(com.zennetra.calendarview.Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(com.zennetra.calendarview.Calendar calendar, boolean isClick) {
                // Only user clicks change the confirmed day; clicking the same instance again
                // deselects it and clears the view's selection.
                if (isClick) {
                    if (selectedCalendar == calendar) {
                        selectedCalendar = null;
                        calendarView.clearSingleSelect();
                    } else {
                        selectedCalendar = calendar;
                    }
                }
            }
        });
        // The popup opens with no day selected until the user picks one.
        calendarView.clearSingleSelect();

        // Both the back arrow and the confirm button go through this fragment's onClick.
        popupView.findViewById(R.id.view_title_back).setOnClickListener(this);
        popupView.findViewById(R.id.view_calendar_confirm).setOnClickListener(this);
    }

    /**
     * Builds the device filter popup with the same status bar spacer, width and animation as the
     * calendar popup; its dismiss listener restores full window brightness.
     */
    private void initFilterPopup() {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_new_home_message_filter, null);
        int statusBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier(
                "status_bar_height", "dimen", "android"));
        View statusBar = popupView.findViewById(R.id.view_status_bar);
        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        statusBarHeight);
        params.startToStart = rootView.getId();
        params.endToEnd = rootView.getId();
        params.topToTop = rootView.getId();
        statusBar.setLayoutParams(params);

        filterList = popupView.findViewById(R.id.recyclerview_filter_device);
        filterList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The divider is drawn with a transparent color, so rows are separated without a visible
        // line.
        DividerItemDecoration division = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        division.setDrawable(getResources().getDrawable(R.color.transparent));
        filterList.addItemDecoration(division);
        deviceFilterAdapter = new DeviceFilterAdapter(getContext());
        filterList.setAdapter(deviceFilterAdapter);

        int width = getResources().getDimensionPixelOffset(R.dimen.lazydimen_948);
        filterPopup = new PopupWindow(popupView, width, ViewGroup.LayoutParams.MATCH_PARENT, true);
        filterPopup.setClippingEnabled(false);
        filterPopup.setAnimationStyle(R.style.slide_left);
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });

        // Confirm, reset and the calendar button are all dispatched through onClick by view id.
        popupView.findViewById(R.id.view_confirm_button).setOnClickListener(this);
        popupView.findViewById(R.id.view_reset_button).setOnClickListener(this);
        popupView.findViewById(R.id.view_calendar_button).setOnClickListener(this);
    }

    /**
     * Sets up the message list. Its data source starts with every camera's ali device id selected,
     * sub-devices included, and reports loading back through dataSourceListener.
     */
    private void initMessageList() {
        noMessageHintView = rootView.findViewById(R.id.view_no_msg_hint);
        messageList = rootView.findViewById(R.id.view_message_list);
        LinearLayoutManager lm = new LinearLayoutManagerWrap(rootView.getContext(), RecyclerView.VERTICAL, false);
        messageList.setLayoutManager(lm);
        messageAdapter = new MessageAdapter();
        messageList.setAdapter(messageAdapter);

        messageList.setAnimation(null);
        // start with all bound cameras selected
        List<String> iotIds = new ArrayList<>();
        for (CameraInfo info : App.getInstance().getAppState().getCameraList()) {
            iotIds.add(info.getAliDeviceId());
        }
        MessageDataSource dataSource = messageAdapter.getDataSource();
        dataSource.setSelectedIotIds(iotIds);
        dataSource.setUiCallback(dataSourceListener);
        messageAdapter.setOnItemClickListener(messageClickListener);
        messageAdapter.setOnItemCheckedListener(selectionListener);

        // The group decoration reads the same data source as the adapter; onInserted invalidates
        // it so the group headers are drawn again.
        MessageGroupItemDecoration decoration = new MessageGroupItemDecoration(rootView.getContext());
        decoration.setDataSource(dataSource);
        messageList.addItemDecoration(decoration);
    }

    private void initStatisticsBar() {
        statisticsBar = rootView.findViewById(R.id.statistics_bar);
        checkAllView = rootView.findViewById(R.id.view_check_all);
        deleteView = rootView.findViewById(R.id.view_delete);
        markReadView = rootView.findViewById(R.id.view_mark_read);

        checkAllView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        markReadView.setOnClickListener(this);
    }

    private void initTitleBar() {
        titleView = rootView.findViewById(R.id.view_title);
        titleView.hideRightText();
        // The device list is built the first time the filter opens, or whenever it is still empty,
        // so cameras added later appear once the list is empty again.
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == deviceFilterAdapter.getItems() || deviceFilterAdapter.getItems().isEmpty()) {
                    buildDeviceFilterList();
                }
                showFilterPopup();
            }
        });
        // The right text shows only in selection mode and leaves it; the second right icon enters
        // it.
        titleView.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSelectionMode();
            }
        });
        titleView.setOnSecondRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterSelectionMode();
            }
        });
    }

    /**
     * Applies the filter: no selected device shows a toast, except when the user has no cameras at
     * all. Both popups are dismissed in every case.
     */
    private void performFilter() {
        List<String> usingNames = deviceFilterAdapter.getSelectedNames();
        if (usingNames.isEmpty()) {
            // ignore when user hasn't binded camera
            if (App.getInstance().getAppState().getCameraList().size() != 0) {
                ToastHelper2.showToast(getString(R.string.not_select_device));
            }
        } else {
            // A day with a non-positive time is treated as no date filter.
            if (selectedCalendar != null && selectedCalendar.getTimeInMillis() > 0) {
                long selectedTime = selectedCalendar.getTimeInMillis();
                // Finds local midnight: shift by the raw zone offset, cut down to whole days, then
                // shift back. With an offset of 28,800,000 and a time of 1,000,000,000, the shift
                // gives 1,028,800,000, cutting to days gives 950,400,000, and shifting back gives
                // a start of 921,600,000 and an end of 1,008,000,000.
                long millisInGTM = (selectedTime + TimeZone.getDefault().getRawOffset());
                long millisInDay = 24 * 60 * 60 * 1000;
                long startTime = (millisInGTM / millisInDay) * millisInDay - TimeZone.getDefault().getRawOffset();
                long endTime = startTime + millisInDay;
                AppLog.debug(TAG, "performFilter: with time");
                messageAdapter.getDataSource().resetWithTimeRange(
                        usingNames, startTime, endTime, PAGE_SIZE, LOAD_THRESHOLD);
            } else {
                AppLog.debug(TAG, "performFilter: without time");
                messageAdapter.getDataSource().resetWithCondition(usingNames, PAGE_SIZE, LOAD_THRESHOLD);
                // 时间为空时， 使用void进行上报
                UmengEventReporter.reportMessageFilterClick(getContext(), usingNames, null);
            }
        }
        filterPopup.dismiss();
        calendarPopup.dismiss();
    }

    /**
     * A null or non-VIP entry opens the PVR page; a VIP entry opens the cloud video page.
     */
    private void openVideo(CameraInfo info, AlarmMessage message, VipInfo expireInfo) {
        if (expireInfo == null || expireInfo.isNotVip()) {
            PVRActivity.startForMessage(requireContext(), info, message);
        } else {
            CloudVideoActivity.launchWithMessage(requireContext(), info, message);
        }
    }

    /**
     * Swaps the list for the empty hint whenever the adapter has no items.
     */
    private void refreshEmptyView() {
        Log.d(TAG, "refreshMessageListViewVisible: " + messageAdapter.getItemCount());
        if (messageAdapter.getItemCount() == 0) {
            messageList.setVisibility(View.INVISIBLE);
            noMessageHintView.setVisibility(View.VISIBLE);
        } else {
            messageList.setVisibility(View.VISIBLE);
            noMessageHintView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears the date and passes null to restoreSelection on the device adapter. The list changes
     * only when a confirm button later runs performFilter.
     */
    private void resetFilterCondition() {
        AppLog.debug(TAG, "resetFilterCondition: view_reset_button");
        calendarView.clearSingleSelect();
        selectedCalendar = null;
        deviceFilterAdapter.restoreSelection(null);
    }

    /**
     * Fired on each check or uncheck of a message in selection mode.
     */
    private SelectionListener selectionListener = new SelectionListener() {
        @Override
        public void onSelectionChanged(int position, boolean isSelected) {
            updateStatisticsBar(isSelected);
        }
    };

    /**
     * Message filtered by camera information, display only the associated message
     * @param info Camera information.
     */
    public void filterByCamera(CameraInfo info) {
        AppLog.debug(TAG, "filterCameraInfo: " + info);
        // A null camera passes null to restoreSelection; otherwise only that camera's ali device
        // id is kept selected, and the filter runs at once.
        List<String> list = null;
        if (info != null) {
            list = new ArrayList<>();
            list.add(info.getAliDeviceId());
            deviceFilterAdapter.restoreSelection(list);
        } else {
            deviceFilterAdapter.restoreSelection(list);
        }
        performFilter();
    }

    /**
     * Any view id without a case throws IllegalStateException, so any new view that uses this
     * listener needs its own case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_check_all: {
                // Toggles check-all, applies it to every message, and enables delete only while
                // everything is checked.
                boolean selected = !v.isSelected();
                v.setSelected(selected);
                messageAdapter.getDataSource().selectAll(selected);
                messageAdapter.notifyDataSetChanged();
                deleteView.setEnabled(selected);
                break;
            }
            case R.id.view_reset_button: {
                resetFilterCondition();
                break;
            }
            case R.id.view_confirm_button:
            case R.id.view_calendar_confirm: {
                // Both confirm buttons read the day from the calendar view, so a selection the
                // user did not confirm still counts here; a non-positive time clears it.
                selectedCalendar = calendarView.getSelectedCalendar();
                if (selectedCalendar != null) {
                    AppLog.debug(TAG, "onClick: selectCalendar.getTimeInMillis = " + selectedCalendar.getTimeInMillis());
                    if (selectedCalendar.getTimeInMillis() <= 0) {
                        selectedCalendar = null;
                    }
                }
                performFilter();
                break;
            }
            case R.id.view_delete: {
                if (deleteView.isEnabled()) {
                    deleteSelectedMessages();
                }
                break;
            }
            case R.id.view_mark_read:
                // Marks each selected message read, then leaves selection mode, which also clears
                // the selection.
                for (AlarmMessage message : messageAdapter.getDataSource().getSelectedMessages()) {
                    messageAdapter.getDataSource().markAsRead(message);
                }
                resetSelectionMode();
                break;
            case R.id.view_title_back:
                calendarPopup.dismiss();
                break;
            case R.id.view_calendar_button: {
                UmengEventReporter.onHomeMessageCalendarClick(getContext());
                showCalendarPopup();
                break;
            }
            default:
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }

    /**
     * Registers the receiver for message read changes.
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        if (context != null) {
            // The receiver holds this fragment only weakly; it listens on the local broadcast
            // action for read-state changes and stays registered until onDestroy.
            readReceiver = new MessageReadReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zennetra.picamera.action.READ_CHANGE");
            LocalBroadcastManager.getInstance(context).registerReceiver(readReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        Context context = getContext();
        // Unregisters only when onCreate had a context and registered the receiver.
        if (readReceiver != null && context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(readReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLog.debug(TAG, "onHiddenChanged: " + hidden);
        // When the tab becomes visible and no marked days are cached yet, the current month is
        // loaded.
        if (!hidden) {
            if (schemeMap.size() == 0) {
                loadCalendarScheme(
                        String.format(Locale.getDefault(), "%d-%02d",calendarView.getCurYear(), calendarView.getCurMonth())
                );
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending VIP request so no video page opens after the user has left, and hides
        // the loading view that openMessage may have left visible.
        disposables.clear();
        if (loadingView.getVisibility() == View.VISIBLE)
            loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * 响应下拉刷新信号
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        messageAdapter.getDataSource().refresh();
        // The indicator is finished at once; the data source reports the reload itself through
        // onInserted or onError.
        this.refreshLayout.finishRefresh(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 根据月份加载日历有消息的日期，月份格式yyyy-MM
     */
    public void loadCalendarScheme(String month) {
        // A month already marked loaded reapplies the whole cached map without a request.
        Boolean loaded = loadedMonths.get(month);
        if (loaded != null && loaded) {
            calendarView.setSchemeDate(schemeMap);
            return;
        }
        AppLog.debug(TAG, "loadCalendarScheme: start load scheme");
        RequestSender<PushMessageCountMonthRequest, Map> sender = new RequestSender<>();
        PushMessageCountMonthRequest request = new PushMessageCountMonthRequest();
        // Counts are asked for all of the user's camera ids for that month, with type NOTICE and
        // message type device.
        request.setIotIds(App.getInstance().getAppState().getCameraIds());
        request.setCurrentMonth(month);
        request.setType("NOTICE");
        request.setMessageType("device");

        // Timeout and failure do nothing, so the month stays unloaded and is requested again on
        // the next month change or tab show.
        sender.setTimeout(REQUEST_TIMEOUT_MS).setRequestInfo(request).send(new RequestCallback<PushMessageCountMonthRequest, Map>() {
            @Override
            public void onTimeout(ApiRequest<PushMessageCountMonthRequest> request) {

            }

            @Override
            public void onFailure(ApiRequest<PushMessageCountMonthRequest> request, Exception e) {

            }

            @Override
            public void onResponse(ApiRequest<PushMessageCountMonthRequest> request, IoTResult<Map> result) {
                if (result.getCode() != HttpURLConnection.HTTP_OK) {
                    return;
                }
                Map resultData = result.getData();
                if (resultData == null) {
                    return;
                }
                // Keys are dash-separated dates and values are counts read as Double; only
                // non-zero counts whose key splits into three parts become marked days, so
                // "Y-03-15" gives month 3, day 15.
                Set<String> keys = resultData.keySet();
                Map<String, Calendar> newSchemes = new ArrayMap<>();
                Double count = null;
                for (String key : keys) {
                    if ((count = (Double)resultData.get(key)) != null && count != 0) {
                        String[] dateSplited = key.split("-");
                        if (dateSplited.length == 3) {
                            int year = Integer.parseInt(dateSplited[0]);
                            int monthOfYear = Integer.parseInt(dateSplited[1]);
                            int day = Integer.parseInt(dateSplited[2]);
                            com.zennetra.calendarview.Calendar calendar = new com.zennetra.calendarview.Calendar();
                            calendar.setYear(year);
                            calendar.setMonth(monthOfYear);
                            calendar.setDay(day);
                            calendar.setScheme(key);
                            newSchemes.put(calendar.toString(), calendar);
                        }
                    }
                }
                AppLog.debug(TAG, "onResponse: " + newSchemes);
                // runOnUiThread returns false, so this callback runs off the main thread and the
                // map and view updates are posted to the activity.
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // New days are merged into the cache, and the month is marked loaded only
                        // when it produced at least one day.
                        schemeMap.putAll(newSchemes);
                        if (!newSchemes.isEmpty()) {
                            loadedMonths.put(month, true);
                        }
                        calendarView.setSchemeDate(schemeMap);
                    }
                });
            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public Class<Map> getDataType() {
                return Map.class;
            }
        });
    }

     private interface ResultCallback {
        /**
         * A result shape made of a success flag and a count.
         */
        void onResult(boolean success, int count);
     }

    /**
     * 消息列表的数据源加载监听
     */
    private MessageDataSource.UiCallback dataSourceListener = new MessageDataSource.UiCallback() {
        @Override
        public void onStart() {
            // Shows the loading view while the data source fetches; onFinished hides it.
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onInserted(int position, int count) {
            // Position 0 is a refresh and any other value a load-more; the matching indicator is
            // stopped.
            if (position == 0) {
                refreshLayout.finishRefresh(true);
            } else {
                refreshLayout.finishLoadMore(true);
            }
            refreshEmptyView();
            messageList.invalidateItemDecorations();
        }

        @Override
        public void onResult(boolean success, String op, Object data) {
            AppLog.debug(TAG, "onHandleResult: isSuccess = " + success + ",op = " + op);
            if (TextUtils.equals(op, "DELETE")) {
                if (data instanceof Integer) {
                    AppLog.error(TAG,String.format("onHandleResult() isSuccess:%s,op:%s,unReadCount:%s", success, op, data));
                    HomeActivity parent = (HomeActivity)getActivity();
                    if (parent != null) {
                        parent.decreaseBadge((Integer) data);
                    }
                }
            } else if (TextUtils.equals(op, "MARK")) {
                if (data instanceof Integer) {
                    HomeActivity parent = (HomeActivity)getActivity();
                    if (parent != null) {
                        parent.decreaseBadge((Integer) data);
                    }
                }
            }
            //Refresh empty view.
            refreshEmptyView();
        }

        @Override
        public void onFinished() {
            loadingView.setVisibility(View.INVISIBLE);
            refreshEmptyView();
        }

        @Override
        public void onError(int token, String errorMessage) {
            // As in onInserted, token 0 stands for a refresh and any other value for a load-more,
            // and the matching indicator is finished as failed.
            if (token == 0) {
                refreshLayout.finishRefresh(false);
            } else {
                refreshLayout.finishLoadMore(false);
            }
            ToastHelper2.showToast(errorMessage);
            refreshEmptyView();
        }
    };

    /**
     * 视频消息已读监听
     */
    static class MessageReadReceiver extends BroadcastReceiver {
        /**
         * A weak reference, so the registered receiver does not keep a destroyed fragment alive.
         */
        private WeakReference<HomeMessageFragment>fragmentRef;

        MessageReadReceiver(HomeMessageFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

         @Override
         public void onReceive(Context context, Intent intent) {
             AppLog.debug(TAG, "onReceive");
             // Both extras are required: -1 is the missing-id value and a null date also aborts;
             // the two key spellings must match the sender.
             long id = intent.getLongExtra("extra_message_id", -1);
             String messageDate = intent.getStringExtra("EXTRA_MESSAGE_DATE");
             if (messageDate == null || id == -1) {
                 AppLog.debug(TAG, "haven't parameter");
                 return;
             }
             HomeMessageFragment fragment = fragmentRef.get();
             if (null == fragment || null == fragment.messageAdapter) {
                 return;
             }

             MessageDataSource source = fragment.messageAdapter.getDataSource();
             if (source == null) return;
             // The message is looked up by date and id; a message not in the loaded list is
             // ignored.
             AlarmMessage entry = source.findMessage(messageDate, id);
             if (entry != null) {
                 source.markItemRead(entry);
                 AppLog.debug(TAG, "Update Message Read Success");
             }
         }
     }

    @Override
    protected String getUmengTag() {
        // Page name this fragment reports to the analytics base class.
        return "HomeMessageFragment";
    }

    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // Inflates the fragment layout that bindView then wires up.
        return inflater.inflate(R.layout.fragment_new_home_message, container, false);
    }

    // 摄像头过滤设备列表
    public void buildDeviceFilterList() {
        // The list is rebuilt from the app state on each call and replaces the adapter's items.
        List<CameraInfo> infos = App.getInstance().getAppState().getCameraList();
        List<FilterItem<CameraInfo>> deviceList = new ArrayList<>();
        if (infos != null) {
            for (CameraInfo info : infos) {
                //过滤出所有的亲友设备
                if (info.isSubDevice()) {
                    // Sub-devices get no filter entry. The initial selection in
                    // initMessageList still includes them.
                    continue;
                }
                FilterItem<CameraInfo> filterItem = new FilterItem<>();
                filterItem.setData(info);
                int type;
                // An NVR or gateway becomes a title row whose child cameras become sub-items
                // beneath it.
                if (info.isNvrOrGateway()) {
                    // build children
                    filterItem.setChildren(buildCameraItems(info.getChildCameras()));
                    type = DeviceFilterAdapter.TYPE_TITLE;
                } else {
                    type = DeviceFilterAdapter.TYPE_ITEM;
                }
                filterItem.setType(type);
                deviceList.add(filterItem);
            }
        }
        // add All item
        if (!deviceList.isEmpty()) {
            // The "All" item (TYPE_ALL) is inserted at index 0, and only when at least one device
            // exists, so an empty list stays empty. TYPE_TITLE is an NVR or gateway whose child
            // cameras become TYPE_SUB_ITEM items; TYPE_ITEM is a standalone camera.
            FilterItem<CameraInfo> all = new FilterItem<>();
            all.setType(DeviceFilterAdapter.TYPE_ALL);
            deviceList.add(0, all);
        }

        deviceFilterAdapter.setItems(deviceList);
    }

    @Override
    protected void bindView(View view) {
        // Sizes the status bar spacer to the system status bar height; a width of 0 with start and
        // end constraints makes it span the parent.
        statusBarView = view.findViewById(R.id.view_status_bar);
        loadingView = view.findViewById(R.id.view_loading);

        int statusBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier(
                "status_bar_height", "dimen", "android"));
        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(
                        0,
                        statusBarHeight);
        params.startToStart = view.getId();
        params.endToEnd = view.getId();
        params.topToTop = view.getId();
        statusBarView.setLayoutParams(params);

        refreshLayout = view.findViewById(R.id.view_message_refresh);
        cameraHeaderView = view.findViewById(R.id.iv_home_camera_header);
        refreshLayout.setOnRefreshListener(this);
        // The list and statistics bar must exist before the popups, and the title bar listeners
        // use the popups only when clicked, after all of these have run.
        initTitleBar();
        initMessageList();
        initStatisticsBar();
        initFilterPopup();
        initCalendarPopup();
    }


    /**
     * Delete is enabled while anything is selected. A deselect always clears check-all, while a
     * select sets it only once every message is selected.
     */
    public void updateStatisticsBar(boolean isCurrentSelected) {
        if (messageAdapter.getDataSource().hasSelection()) {
            deleteView.setEnabled(true);
        } else {
            deleteView.setEnabled(false);
        }

        if (!isCurrentSelected) {
            checkAllView.setSelected(false);
        } else {
            if (messageAdapter.getDataSource().isSelectAll()) {
                checkAllView.setSelected(true);
            }
        }
    }

    /**
     * 清除已选择的日期
     */
    public void clearSelectedDate() {
        // Clears the day in both the field and the calendar view without running the filter again.
        selectedCalendar = null;
        calendarView.clearSingleSelect();
    }

    /**
     * 处于多选模式时退出多选并返回true
     */
    public boolean handleBackPressed() {
        // In selection mode, back leaves that mode and is consumed; otherwise false lets the
        // caller handle it.
        if (messageAdapter.getSelectionMode() == MessageAdapter.MODE_SELECT) {
            resetSelectionMode();
            return true;
        }
        return false;
    }
}
