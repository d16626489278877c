/*
 * Keeps a paged list of alarm messages for a RecyclerView adapter, loading pages from a message
 * query request and applying mark-read and delete requests to the same list. loadMessage fetches
 * one page off the main thread, groups each new message under its creation date in groupMap,
 * advances token, and hands the page to internalCallback, which merges it into messageList on the
 * main thread and reports inserted rows to both the adapter and uiCallback. getItem starts the
 * next page when a bound row is within loadThreshold of the end. oldList is a copy of messageList
 * taken after each change, and deletions diff it against messageList with DiffUtil so the adapter
 * receives exact removals. resetWithCondition or resetWithTimeRange fill the query condition and
 * start from the first page.
 */
package com.zennetra.picamera.home.tabmessage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.message.request.BatchDeleteMessageRequest;
import com.zennetra.picamera.message.request.MessageAllDeleteRequest;
import com.zennetra.picamera.message.request.MessageQueryParams;
import com.zennetra.picamera.message.request.MessageRecordDeleteRequest;
import com.zennetra.picamera.message.request.MessageRecordModifyRequest;
import com.zennetra.picamera.message.request.PushMessageQueryRequest;
import com.zennetra.picamera.alarm.AlarmMessage;
import com.zennetra.picamera.push2.AlarmPushMessage;
import com.zennetra.picamera.push2.DeviceListResponse;
import com.zennetra.picamera.net.BlockingResult;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class MessageDataSource {
    private static final String TAG = "MessageDataSource";

    /**
     * Wraps the adapter given to the constructor; inserts, removals, row changes and DiffUtil
     * results are all reported through it.
     */
    private final ListUpdateCallback listUpdateCallback;
    private Handler mainHandler;
    /**
     * Runs each command on the main thread by posting it to mainHandler; callbacks that do not run
     * on the UI thread use it before touching uiCallback or the adapter.
     */
    private Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            //主线程的Handler
            mainHandler.post(command);
        }
    };
    /**
     * Guards only workerState, so the check-and-set in loadMessage and the resets in its callbacks
     * cannot interleave.
     */
    private final Object lock = new Object();
    /**
     * Distance from the end of oldList, in rows, at which getItem asks for the next page; set by
     * the reset methods.
     */
    private int loadThreshold;
    /**
     * Query parameters shared by every page request; the reset methods fill it, and refresh and
     * deleteSelected move its end time forward.
     */
    private Condition2 condition;
    /**
     * Keys are the yyyy-MM-dd creation date also stored in each message's remark; the lists are
     * shared with groupedSnapshot, because copying a HashMap copies references to its values, so
     * removing from a list here also removes from the snapshot.
     */
    private Map<String, List<AlarmMessage>> groupMap; //存放已经加载的数据
    /**
     * Shallow copy of groupMap rebuilt after each page load and each single delete; findMessage
     * and isFirstInGroup read it instead of groupMap.
     */
    private Map<String, List<AlarmMessage>> groupedSnapshot;  //加载数据完成之后，存放的数据
    private List<AlarmMessage> messageList; //存放已经加载的数据
    /**
     * Copy of messageList as last reported to the adapter; DiffUtil uses it as the old list, and
     * row positions for updates and the load threshold are taken from it.
     */
    private List<AlarmMessage> oldList;
    private DiffUtil.ItemCallback<AlarmMessage> itemCallback;
    private MessageDataSource.UiCallback uiCallback;
    /**
     * When true, messages from newly loaded pages start selected and hasSelection answers true
     * without scanning.
     */
    private boolean selectAll;
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_DONE = 2;
    /**
     * STATE_IDLE allows a new page request; STATE_LOADING blocks one while a request is in flight.
     */
    private @WorkerState
    int workerState = STATE_IDLE;
    /**
     * 0 requests the first page; the server's next token replaces it after each page, and a
     * returned 0 is stored as null.
     */
    private volatile Integer token = 0;// 下一页的token，为null表示加载结束

    /**
     * Action strings passed to onResult so the UI can tell mark-read results from delete results.
     */
    public static final String MARK_ACTION = "MARK";
    public static final String DELETE_ACTION = "DELETE";
    /**
     * Timeout in milliseconds for page queries, mark-read requests and device-wide deletes; 10 *
     * 1000 is ten seconds.
     */
    public static final int TIMEOUT_MS = 10 * 1000;

    @interface WorkerState {

    }

    @Retention(RetentionPolicy.SOURCE)
    @interface StateMarker {

    }

    /**
     * Creates an empty messageList and groupMap; oldList stays null until the first page arrives
     * or refresh runs. The item callback decides identity and content equality during deletion
     * diffs.
     */
    public MessageDataSource(final RecyclerView.Adapter adapter, DiffUtil.ItemCallback<AlarmMessage> itemCallback) {
        this.listUpdateCallback = new AdapterListUpdateCallback(adapter);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.groupMap = new HashMap<>();
        this.messageList = new ArrayList<>();
        this.itemCallback = itemCallback;
        this.condition = new Condition2();
    }

    /**
     * Receives a loaded page from the request callback thread and applies it on the main thread,
     * so messageList is only grown there.
     */
    private LoadCallback internalCallback = new LoadCallback() {
        @Override
        public void onLoaded(final List<AlarmMessage> loadedItems) {
            mainExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    int lastAccessIndex = 0;
                    final int count;
                    // A null page comes from a response with no device list; zero rows are
                    // reported as inserted at the current end, giving uiCallback a result without
                    // touching the adapter.
                    if (loadedItems == null) {
                        count = getCount();
                        if (uiCallback != null) {
                            uiCallback.onInserted(count, 0);
                        }
                        return;
                    }

                    if (messageList == null) {//首次加载
                        messageList = loadedItems;
                    } else { //分页加载
                        // The old size is where the new rows begin.
                        lastAccessIndex = getCount();
                        // A loaded message counts as a duplicate when an existing message has the
                        // same iotId and the same creation time, and duplicates are dropped. For
                        // example, with 20 rows and a page of 20 of which 3 are already present,
                        // 17 are appended and the adapter gets onInserted(20, 17).
                        boolean contain = false;
                        List<AlarmMessage> needAdd = new ArrayList<>();
                        for (AlarmMessage item2 : loadedItems) {
                            for (AlarmMessage item1 : messageList) {
                                if (TextUtils.equals(item1.getIotId(), item2.getIotId()) && item1.getGmtCreate() == item2.getGmtCreate()) {
                                    contain = true;
                                    break;
                                } else {
                                    contain = false;
                                }
                            }
                            if (!contain)
                                needAdd.add(item2);
                        }
                        messageList.addAll(needAdd);

                    }
                    // Taken after the merge so later diffs and loadMoreIfNeeded see the new size.
                    oldList = new ArrayList<>(messageList);
                    count = messageList.size() - lastAccessIndex;

                    Log.d(TAG, "run: lastAccessIndex = " + lastAccessIndex + ",count = " + count);
                    // count is the number of rows actually added. The adapter is told they were added
                    // at the old end of the list.
                    listUpdateCallback.onInserted(lastAccessIndex, count);
                    {
                        if (uiCallback != null) {
                            uiCallback.onInserted(lastAccessIndex, count);
                        }
                    }

                }
            });
        }
    };

    /**
     * Deletes one message by id with a NOTICE delete request; on a 200 response it removes the
     * message from messageList and its date group, diffs against oldList and reports the result,
     * and on timeout, failure or any other code it reports failure. The extra passed to onResult
     * is 1 if the message was unread, otherwise 0.
     */
    private void deleteSingle(final AlarmMessage message) {
        if (message == null)
            return;
        {
            // onStart is posted before the request is sent, so it reaches the UI ahead of any
            // result.
            if (uiCallback != null) {
                mainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        uiCallback.onStart();
                    }
                });
            }
        }
        RequestSender requestSender = new RequestSender();
        MessageQueryParams messageQueryParams = new MessageQueryParams();
        messageQueryParams.setMessageId(message.getId());
        messageQueryParams.setType("NOTICE");
        MessageRecordDeleteRequest deleteRequest = new MessageRecordDeleteRequest();
        deleteRequest.setRequestDTO(messageQueryParams);
        requestSender.setRequestInfo(deleteRequest).send(new RequestCallback<MessageRecordDeleteRequest, Object>() {
            @Override
            public void onTimeout(ApiRequest<MessageRecordDeleteRequest> request) {
                AppLog.debug(TAG, "onTimeout: ");
                mainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 1 when the deleted message was unread, so the UI can adjust an unread
                        // count; each branch below uses the same rule.
                        int unread = message.getRead() == 0 ? 1 : 0;
                        uiCallback.onResult(false, DELETE_ACTION, unread);
                        uiCallback.onFinished();
                    }
                });
            }

            @Override
            public void onFailure(ApiRequest<MessageRecordDeleteRequest> request, Exception exception) {
                AppLog.debug(TAG, "onFailed: ");
                mainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        int unread = message.getRead() == 0 ? 1 : 0;
                        uiCallback.onResult(false, DELETE_ACTION, unread);
                        uiCallback.onFinished();
                    }
                });
            }

            @Override
            public void onResponse(ApiRequest<MessageRecordDeleteRequest> request, IoTResult<Object> response) {
                if (response.getCode() == 200) {
                    //若成功则删除列表数据
                    messageList.remove(message);
                    // The remark holds the date key the message was grouped under when it was
                    // loaded, so it selects the group list to remove it from.
                    String remark = message.getRemark();
                    synchronized (groupMap) {
                        List<AlarmMessage> alarmMessages = groupMap.get(remark);
                        if (alarmMessages != null) {
                            alarmMessages.remove(message);
                        }
                        // Rebuilt under the groupMap lock so groupedSnapshot reflects the removal.
                        groupedSnapshot = new HashMap<>(groupMap);
                    }
                    if (token != null) {
                        token--;
                    }
                    // Compares oldList, the list the adapter last saw, with messageList after
                    // removal; items match by identity first and then through itemCallback, so the
                    // missing message becomes a single removal.
                    final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                        @Override
                        public int getOldListSize() {
                            return oldList.size();
                        }

                        @Override
                        public int getNewListSize() {
                            //新的数据源大小
                            return messageList.size();
                        }

                        @Override
                        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                            AlarmMessage oldItem = oldList.get(oldItemPosition);
                            AlarmMessage newItem = messageList.get(newItemPosition);
                            if (oldItem == newItem) {
                                return true;
                            }

                            if (oldItem != null && newItem != null) {
                                return itemCallback.areItemsTheSame(oldItem, newItem);
                            }

                            return false;
                        }

                        @Override
                        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                            AlarmMessage oldItem = oldList.get(oldItemPosition);
                            AlarmMessage newItem = messageList.get(newItemPosition);
                            if (oldItem == newItem) {
                                return true;
                            }
                            if (oldItem != null && newItem != null) {
                                return itemCallback.areContentsTheSame(oldItem, newItem);
                            }
                            return false;
                        }
                    });
                    // Replaced after the diff is computed so the next change diffs from the list
                    // the adapter now holds.
                    oldList = new ArrayList<>(messageList);
                    mainExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread through mainExecutor: the adapter is updated
                            // first, then onResult and onFinished follow in that order.
                            result.dispatchUpdatesTo(listUpdateCallback);
                            int unread = message.getRead() == 0 ? 1 : 0;
                            uiCallback.onResult(true, DELETE_ACTION, unread);
                            uiCallback.onFinished();
                        }
                    });
                } else {
                    mainExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            int unread = message.getRead() == 0 ? 1 : 0;
                            uiCallback.onResult(false, DELETE_ACTION, unread);
                            uiCallback.onFinished();
                        }
                    });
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
     * 生成去掉删除项后的list
     */
    private List<AlarmMessage> excludeIds(Set<String> idsDeleted) {
        List<AlarmMessage> newMsgList = new ArrayList<>();
        if (messageList == null || messageList.isEmpty()) {
            return newMsgList;
        }
        // With nothing deleted, messageList itself is returned rather than a copy; otherwise a new
        // list keeps each message whose id, as a decimal string, is not in the set, the same form
        // getSelectedIds produces.
        if (idsDeleted == null || idsDeleted.isEmpty()) {
            return messageList;
        }
        for (AlarmMessage item : messageList) {
            if (!idsDeleted.contains(String.valueOf(item.getId()))) {
                newMsgList.add(item);
            }
        }
        return newMsgList;
    }

    /**
     * Returns the selected messages in list order; an empty or missing messageList gives an empty
     * list.
     */
    public List<AlarmMessage> getSelectedMessages() {
        List<AlarmMessage> msgList = new ArrayList<>();
        if (messageList == null || messageList.isEmpty()) {
            return msgList;
        }
        for (AlarmMessage msg : messageList) {
            if (msg.isSelected()) {
                msgList.add(msg);
            }
        }

        return msgList;
    }

    /**
     * 加载更多数据。
     */
    private void loadMoreIfNeeded(int position) {
        // Example: with loadThreshold 5 and 20 rows in oldList, binding position 16 gives 21 > 20
        // and requests the next page, while position 15 gives 20 and does not.
        if (position + loadThreshold > oldList.size()) {
            loadMessage();
        }
    }


    /**
     * 获取消息数据。
     */
    private void loadMessage() {
        AppLog.debug(TAG, "loadMessage: load condition = " + condition);
        // A null token means the last page has been loaded, so nothing is requested.
        if (token == null) {
            AppLog.debug(TAG, "loadMessage: token = null");
            return;
        }
        AppLog.debug(TAG, "loadMessage:  token = " + token);

        // workerState is checked and set under the lock, so repeated calls from getItem while
        // rows bind start at most one page request. Every callback path below sets it back to
        // idle, or no further page could ever load.
        synchronized (lock) {
            if (workerState != STATE_IDLE) {
                AppLog.debug(TAG, "loadMessage: workerState = " + workerState);
                return;
            }
            workerState = STATE_LOADING;
        }

        final RequestSender requestSender = new RequestSender();
        PushMessageQueryRequest pushRequest = new PushMessageQueryRequest();
        // Each page uses the same time range, devices and page size from condition; only the token
        // changes between pages.
        pushRequest.setStartCreateTime(condition.start);
        pushRequest.setEndCreateTime(condition.end);
        pushRequest.setIotIds(condition.iotIds);
        pushRequest.setNextToken(token);
        pushRequest.setMaxResults(condition.pageSize);
        pushRequest.setType("NOTICE");
        pushRequest.setMessageType("device");
        // The callback returns false from runOnUiThread, and each of its UI or list updates is
        // posted through mainExecutor.
        requestSender.setRequestInfo(pushRequest).setTimeout(TIMEOUT_MS).send(new RequestCallback<PushMessageQueryRequest, DeviceListResponse>() {
            @Override
            public void onTimeout(ApiRequest<PushMessageQueryRequest> request) {
                // Going back to idle before reporting the error lets a retry start a new request
                // at once.
                synchronized (lock) {
                    AppLog.debug(TAG, "onResponse: workerState = " + workerState);
                    workerState = STATE_IDLE;
                }
                if (uiCallback != null) {
                    mainExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The current token is passed along; a timed-out request does not
                            // change it.
                            uiCallback.onError(token, App.getInstance().getString(R.string.time_out));
                        }
                    });
                }
            }

            @Override
            public void onFailure(final ApiRequest<PushMessageQueryRequest> request, final Exception exception) {
                synchronized (lock) {
                    AppLog.debug(TAG, "onResponse: workerState = " + workerState);
                    workerState = STATE_IDLE;
                }
                AppLog.info(TAG, "loadMessage onFailed:" + exception.toString());
                if (uiCallback != null) {
                    mainExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            uiCallback.onError(token, App.getInstance().getString(R.string.request_error));
                        }
                    });
                }
            }

            @Override
            public void onResponse(ApiRequest<PushMessageQueryRequest> request, final IoTResult<DeviceListResponse> response) {
                // A 200 with devices builds the page, a 200 without devices ends paging, and any
                // other code reports the server message while keeping the token for another
                // attempt.
                if (response.getCode() == 200) {
                    final DeviceListResponse responseData = response.getData();
                    List<AlarmPushMessage> devices = responseData.getDevices();
                    if (devices != null) {
                        List<AlarmMessage> loadedItems = new ArrayList<>();
                        // SimpleDateFormat uses the device's default locale and time zone, so the
                        // day key for a message depends on where the app runs.
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        // The whole page is grouped under the groupMap lock, matching the deletes
                        // that also lock it.
                        synchronized (groupMap) {
                        for (AlarmPushMessage device : devices) {
                            AlarmMessage msg = new AlarmMessage(device);
                            // New rows follow the current select-all state.
                            msg.setSelected(selectAll);
                            loadedItems.add(msg);
                            String group = format.format(device.getGmtCreate());
                            msg.setRemark(group);
                            List<AlarmMessage> list = groupMap.get(group);
                            if (list == null) {
                                list = new ArrayList<>();
                                groupMap.put(group, list);
                            }
                            list.add(msg);
                        }
                        groupedSnapshot = new HashMap<>(groupMap);
                        }
                        // The server's next token is kept for the following page; a 0 from the
                        // server marks the last page and becomes null.
                        token = responseData.getNextToken();
                        if (token == 0) {
                            token = null;
                        }
                        internalCallback.onLoaded(loadedItems);
                    } else {
                        // A missing device list ends paging and still calls onLoaded with null, so
                        // uiCallback gets an onInserted call.
                        token = null;
                        internalCallback.onLoaded(null);
                    }
                } else {
                    if (uiCallback != null) {
                        mainExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                AppLog.debug(TAG, "ERROR:" + response.getLocalizedMsg());
                                uiCallback.onError(token, response.getLocalizedMsg());
                            }
                        });
                    }
                }
                // Each onResponse path ends here with workerState back to idle, after the page has
                // been handed to internalCallback.
                synchronized (lock) {
                    workerState = STATE_IDLE;
                    AppLog.debug(TAG, "onResponse: workerState = " + workerState);
                }
            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public Class<DeviceListResponse> getDataType() {
                return DeviceListResponse.class;
            }
        });

    }

    /**
     * Sends one batch delete for the given ids and blocks the calling thread until a callback
     * stores the outcome; deleteSelected calls it on an io scheduler thread. Returns true only for
     * a 200 response; timeout, failure, any other code, or a null or empty list give false.
     */
    private boolean deleteBatchOnce(List<String> list) {
        if (list != null && !list.isEmpty()) {
            final BlockingResult<Boolean> result = new BlockingResult<>();
            RequestSender requestSender = new RequestSender();
            BatchDeleteMessageRequest deleteRequest = new BatchDeleteMessageRequest();
            deleteRequest.setIds(list);
            requestSender.setRequestInfo(deleteRequest).send(new RequestCallback<BatchDeleteMessageRequest, Object>() {
                @Override
                public void onTimeout(ApiRequest<BatchDeleteMessageRequest> request) {
                    result.setValue(false);
                    result.setReady(true);
                    result.signal();
                }

                @Override
                public void onFailure(ApiRequest<BatchDeleteMessageRequest> request, Exception exception) {
                    result.setValue(false);
                    result.setReady(true);
                    result.signal();
                }

                @Override
                public void onResponse(ApiRequest<BatchDeleteMessageRequest> request, IoTResult<Object> response) {
                    if (response.getCode() == 200) {
                        result.setValue(true);
                    } else {
                        result.setValue(false);
                    }
                    result.setReady(true);
                    result.signal();
                }

                @Override
                public boolean runOnUiThread() {
                    return false;
                }

                @Override
                public Class<Object> getDataType() {
                    return Object.class;
                }
            });
            // The callback may already have stored a value by this point, in which case no wait is
            // needed.
            if (result.getValue() == null) {
                result.await();
            }
            return result.getValue();
        } else {
            AppLog.warn(TAG, "deleteBatchMessagesOnce: list should not be empty.");
        }
        return false;
    }

    /**
     * Deletes the messages of the given devices; the caller's callback receives the outcome
     * directly, and the local list is left as it is.
     */
    public void deleteByIotIds(List<String> iotList, RequestCallback<MessageAllDeleteRequest, Object> requestCallback) {
        AppLog.debug(TAG, "deleteMessageByIotId:" + iotList);
        final RequestSender requestSender = new RequestSender();
        MessageAllDeleteRequest deleteRequest = new MessageAllDeleteRequest();
        deleteRequest.setIotIds(iotList);
        requestSender.setRequestInfo(deleteRequest).setTimeout(TIMEOUT_MS).send(requestCallback);
    }

    /**
     * Before returning the row it may start the next page through loadMoreIfNeeded, so reading
     * rows near the end has that effect.
     */
    public AlarmMessage getItem(int index) {
        if (messageList == null) {
            // With messageList null the row comes from oldList without starting a load; with
            // neither list there are no rows.
            if (oldList == null) {
                throw new IndexOutOfBoundsException("Item count is zero, getItem() call is invalid");
            } else {
                return oldList.get(index);
            }
        }

        loadMoreIfNeeded(index);
        return messageList.get(index);
    }


    /**
     * Falls back to oldList when messageList is null, matching what getItem reads in that case.
     */
    public int getCount() {
        // Falls back in the same order as getItem, so the count and the readable rows agree.
        if (messageList != null) {
            return messageList.size();
        }
        return oldList == null ? 0 : oldList.size();
    }


    /**
     * Looks up the date group by key (yyyy-MM-dd, as stored in the remark), then scans it for the
     * id; returns null when there is no snapshot, no such group or no match.
     */
    public AlarmMessage findMessage(String dateFlag, long id) {
        if (groupedSnapshot == null)
            return null;
        List<AlarmMessage> alarmMessages = groupedSnapshot.get(dateFlag);
        if (alarmMessages == null || alarmMessages.isEmpty()) {
            AppLog.debug(TAG, "there isn't a group named of " + dateFlag);
            return null;
        }
        for (AlarmMessage msg : alarmMessages) {
            if (msg.getId() == id) {
                return msg;
            }
        }
        AppLog.debug(TAG, "no found special data");
        return null;
    }

    /**
     * Implemented by internalCallback, which takes either a page of messages or null for a
     * response without a device list.
     */
    interface LoadCallback {
        void onLoaded(final List<AlarmMessage> loadedItems);
    }


    /**
     * Ids are returned as decimal strings, the form the batch delete request and excludeIds use.
     */
    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        if (messageList == null || messageList.isEmpty()) {
            return ids;
        }
        for (AlarmMessage message : messageList) {
            if (message.isSelected()) {
                ids.add(String.valueOf(message.getId()));
            }
        }
        return ids;
    }

    /**
     * One entry per selected message, so an iotId repeats when several selected messages share it.
     */
    public List<String> getSelectedIotIds() {
        List<String> iotIds = new ArrayList<>();
        if (messageList == null || messageList.isEmpty()) {
            return iotIds;
        }
        for (AlarmMessage message : messageList) {
            if (message.isSelected()) {
                iotIds.add(message.getIotId());
            }
        }
        return iotIds;
    }

    /**
     * Counts messages that are both selected and unread (read == 0); deleteSelected compares this
     * before and after removal to find how many unread messages were deleted.
     */
    public int countUnread() {
        int unread = 0;
        if (messageList == null || messageList.isEmpty()) {
            return 0;
        }
        for (AlarmMessage message : messageList) {
            if (message.isSelected() && message.getRead() == 0) {
                unread++;
            }
        }
        return unread;
    }

    /**
     * selectAll short-circuits to true even when the list is empty.
     */
    public boolean hasSelection() {
        if (selectAll)
            return true;
        if (messageList == null || messageList.isEmpty()) {
            AppLog.error(TAG, "hasSelectedItem message list is empty.");
            return false;
        }
        for (AlarmMessage msg : messageList) {
            if (msg.isSelected()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Starts a new query from the first page. Start 0 and end now cover everything up to this
     * moment. pageSize sets the page size, and loadThreshold is the distance from the end
     * that triggers the next page.
     */
    public void resetWithCondition(List<String> iotIds, int pageSize, int loadThreshold) {
        // Token 0 restarts paging from the first page.
        token = 0;
        condition.iotIds = iotIds;
        condition.pageSize = pageSize;
        condition.start = 0;
        condition.end = System.currentTimeMillis();
        this.loadThreshold = loadThreshold;
        // The size is read before clearing so onRemoved covers each row the adapter had before the
        // new query starts.
        int count = messageList.size();
        messageList.clear();
        groupMap.clear();
        listUpdateCallback.onRemoved(0, count);
        loadMessage();
    }

    /**
     * Same as resetWithCondition except that the caller supplies the time range in place of 0 to
     * now.
     */
    public void resetWithTimeRange(List<String> iotIds, long start, long end, int pageSize, int loadThreshold) {
        token = 0;
        condition.iotIds = iotIds;
        condition.pageSize = pageSize;
        condition.start = start;
        condition.end = end;
        this.loadThreshold = loadThreshold;
        int count = messageList.size();
        messageList.clear();
        groupMap.clear();
        listUpdateCallback.onRemoved(0, count);
        loadMessage();

    }


    /**
     * Query condition for page requests; start 0 with end set to the current time covers
     * everything up to the moment of the query.
     */
    public static class Condition2 {
        List<String> iotIds;
        long start;
        long end;
        int pageSize;

        @Override
        public String toString() {
            return "Condition{" +
                    "iotIds=" + iotIds +
                    ", start=" + start +
                    ", end=" + end +
                    ", pageSize=" + pageSize +
                    '}';
        }
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    /**
     * True when the message sits at index 0 of its date group in groupedSnapshot, that is, it was
     * the first message of that date to be loaded; false when no snapshot or group exists.
     */
    boolean isFirstInGroup(AlarmMessage message) {
        if (groupedSnapshot == null) {
            return false;
        }
        List<AlarmMessage> list = groupedSnapshot.get(message.getRemark());
        return list != null && !list.isEmpty() && list.indexOf(message) == 0;
    }

    /**
     * Returns false for an empty list even when selectAll is true, unlike hasSelection.
     */
    public boolean isAllSelected() {
        if (messageList == null || messageList.isEmpty()) {
            AppLog.error(TAG, "hasSelectedItem message list is empty.");
            return false;
        }
        for (AlarmMessage item : messageList) {
            if (!item.isSelected())
                return false;
        }
        return true;
    }

    /**
     * Sends a NOTICE modify request that sets isRead to 1 for this message id; on a 200 response
     * it marks the message read locally and updates its row with the "read" payload. onFinished is
     * posted after every response, success or not, and after timeouts and failures.
     */
    public void markAsRead(final AlarmMessage message) {
        if (uiCallback != null) {
            mainExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    uiCallback.onStart();
                }
            });
        }
        if (message == null)
            return;
        RequestSender requestSender = new RequestSender();
        MessageQueryParams messageQueryParams = new MessageQueryParams();
        messageQueryParams.setMessageId(message.getId());
        messageQueryParams.setType("NOTICE");
        messageQueryParams.setIsRead(1);
        MessageRecordModifyRequest modifyRequest = new MessageRecordModifyRequest();
        modifyRequest.setRequestDTO(messageQueryParams);
        requestSender.setRequestInfo(modifyRequest).setTimeout(TIMEOUT_MS).send(new RequestCallback<MessageRecordModifyRequest, Object>() {

            @Override
            public void onTimeout(ApiRequest<MessageRecordModifyRequest> request) {
                AppLog.debug(TAG, "onTimeout: ");
                mainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        uiCallback.onResult(false, MARK_ACTION, null);
                        uiCallback.onFinished();
                    }
                });
            }

            @Override
            public void onFailure(ApiRequest<MessageRecordModifyRequest> request, Exception exception) {
                AppLog.debug(TAG, "onFailed: ");
                mainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        uiCallback.onResult(false, MARK_ACTION, null);
                        uiCallback.onFinished();
                    }
                });
            }

            @Override
            public void onResponse(ApiRequest<MessageRecordModifyRequest> request, IoTResult<Object> response) {
                AppLog.debug(TAG, "onResponse: ");
                if (response.getCode() == 200) {
                    // Read before setRead, so it records the state before this call: 1 if the
                    // message was unread, 0 if it was already read.
                    int unread = message.getRead() == 0 ? 1 : 0;
                    message.setRead(1);
                    // The row position comes from oldList, the list the adapter last received.
                    final int index = oldList.indexOf(message);
                    mainExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listUpdateCallback.onChanged(index, 1, "read");
                            uiCallback.onResult(true, MARK_ACTION, unread);
                        }
                    });
                }
                mainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        uiCallback.onFinished();
                    }
                });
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
     * Stores the flag for later pages and applies it to each loaded message; the adapter is not
     * notified here.
     */
    public void selectAll(boolean selected) {
        this.selectAll = selected;
        if (messageList == null || messageList.isEmpty()) {
            AppLog.error(TAG, String.format("markSelectAll selected:%s.But message list is empty.", selected));
            return;
        }

        for (AlarmMessage msg : messageList) {
            msg.setSelected(selected);
        }

    }

    /**
     * Restarts paging with the current condition; when start is 0 the end time moves to now so
     * newer messages are included, while an explicit range keeps its end.
     */
    public void refresh() {
        token = 0;
        if (condition.start == 0) {
            condition.end = System.currentTimeMillis();
        }
        // Read before clearing so onRemoved covers each row the adapter had.
        int count = messageList.size();
        messageList.clear();
        groupMap.clear();
        // Reset to the now empty list so the next load and diff start from zero rows.
        oldList = new ArrayList<>(messageList);
        listUpdateCallback.onRemoved(0, count);
        loadMessage();
    }

    /**
     * Sets only the flag; unlike selectAll it leaves the selection of loaded messages unchanged.
     */
    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    /**
     * Used by the next page request; the loaded list is not cleared.
     */
    public void setSelectedIotIds(List<String> iotIds) {
        condition.iotIds = iotIds;
    }

    public void setUiCallback(MessageDataSource.UiCallback uiCallback) {
        this.uiCallback = uiCallback;
    }

    /**
     * Marks the message read locally and updates its row without sending a request; the result
     * extra is 1 if it was unread before.
     */
    public void markItemRead(AlarmMessage entity) {
        int unread = entity.getRead() == 0 ? 1 : 0;
        entity.setRead(1);
        final int index = oldList.indexOf(entity);
        mainExecutor.execute(new Runnable() {
            @Override
            public void run() {
                listUpdateCallback.onChanged(index, 1, "read");
                uiCallback.onResult(true, MARK_ACTION, unread);
            }
        });
    }


    /**
     * Deletes the selected messages in batches on an io thread, then on the main thread removes
     * those actually deleted from their date groups and from messageList, diffs against oldList
     * and reports the result. Nothing happens when no message is selected.
     */
    public void deleteSelected() {
        final List<String> ids = getSelectedIds();
        if (ids.isEmpty()) {
            AppLog.error(TAG, "deleteBatchMessages: has no selected item.");
            return;
        }

        Single.create(new SingleOnSubscribe<Set<String>>() {
            @Override
            public void subscribe(SingleEmitter<Set<String>> emitter) throws Exception {
                final int MAX_SIZE = 100;//每页最多100条。
                // Example: 250 selected ids give ceil(250 / 100) = 3 pages covering indexes 0-99,
                // 100-199 and 200-249.
                int pageTotal = (int) Math.ceil(ids.size() * 1f / MAX_SIZE);
                Set<String> idSet = new HashSet<>();
                AppLog.error(TAG, String.format("subscribe() allSize:%s, pageTotal:%s", ids.size(), pageTotal));
                int startIndex = 0;
                for (int i = 0; i < pageTotal; i++) {
                    AppLog.error(TAG, String.format("subscribe() page:%s, startIndex:%s", i, startIndex));
                    List<String> pageIds = ids.subList(startIndex, Math.min(startIndex + MAX_SIZE, ids.size()));
                    // The loop stops at the first failed batch, so idSet holds only ids from
                    // batches before it and later batches are never sent.
                    if (deleteBatchOnce(pageIds)) {
                        AppLog.error(TAG, "deleteBatchMessages success once time:" + i);
                        idSet.addAll(pageIds);
                    } else {
                        AppLog.warn(TAG, "deleteBatchMessages failure, finish.");
                        break;
                    }
                    startIndex += MAX_SIZE;
                }
                // Emits the set even when it is empty or partial, so a partial failure reaches
                // onSuccess rather than onError.
                emitter.onSuccess(idSet);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Set<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Set<String> idsDeleted) {
                        AppLog.error(TAG, "onSuccess: empty:" + idsDeleted.isEmpty());

                        // Group lists are updated first, and only for selected messages whose ids
                        // were deleted.
                        List<AlarmMessage> selectedMessages = getSelectedMessages();
                        for (int i = 0; i < selectedMessages.size(); i++) {
                            AlarmMessage msg = selectedMessages.get(i);
                            if (!idsDeleted.contains(String.valueOf(msg.getId()))) {
                                AppLog.error(TAG, "onSuccess: not contain");
                                continue;
                            }
                            AppLog.error(TAG, "onSuccess: contain, will remove");
                            String remark = msg.getRemark();
                            synchronized (groupMap) {
                                List<AlarmMessage> alarmMessages = groupMap.get(remark);
                                if (alarmMessages != null) {
                                    alarmMessages.remove(msg);
                                }
                            }
                        }
                        // Example: 5 selected unread messages before and 2 after removing the
                        // deleted ids gives 3 unread messages deleted.
                        int selectedUnreaded = countUnread();
                        messageList = excludeIds(idsDeleted);
                        int unread = selectedUnreaded - countUnread();
                        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                            @Override
                            public int getOldListSize() {
                                return oldList.size();
                            }

                            @Override
                            public int getNewListSize() {
                                //新的数据源大小
                                return messageList.size();
                            }

                            @Override
                            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                                AlarmMessage oldItem = oldList.get(oldItemPosition);
                                AlarmMessage newItem = messageList.get(newItemPosition);
                                if (oldItem == newItem) {
                                    return true;
                                }

                                if (oldItem != null && newItem != null) {
                                    return itemCallback.areItemsTheSame(oldItem, newItem);
                                }

                                return false;
                            }

                            @Override
                            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                                AlarmMessage oldItem = oldList.get(oldItemPosition);
                                AlarmMessage newItem = messageList.get(newItemPosition);
                                if (oldItem == newItem) {
                                    return true;
                                }

                                if (oldItem != null && newItem != null) {
                                    return itemCallback.areContentsTheSame(oldItem, newItem);
                                }

                                return false;
                            }
                        });

                        // When nothing was deleted the diff is not dispatched and onResult reports
                        // failure.
                        boolean changed = !idsDeleted.isEmpty();
                        if (changed) {
                            AppLog.error(TAG, "deleteBatchMessages onSuccess: refresh list");
                            result.dispatchUpdatesTo(listUpdateCallback);
                        }
                        oldList = new ArrayList<>(messageList);
                        uiCallback.onResult(changed, DELETE_ACTION, unread);
                        uiCallback.onFinished();
                        // With fewer than 20 rows left after a deletion, paging restarts from
                        // token 0 up to now without clearing the list; onLoaded drops rows already
                        // present by iotId and creation time.
                        boolean needRefreshAgain = changed && messageList.size() < 20;
                        if (needRefreshAgain) {
                            AppLog.error(TAG, "deleteBatchMessages onSuccess: load another page");
                            token = 0;
                            condition.end = System.currentTimeMillis();
                            loadMessage();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The observer already runs on the main thread; posting through
                        // mainExecutor delivers onResult and onFinished one step later on that
                        // same thread.
                        mainExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                uiCallback.onResult(false, DELETE_ACTION, null);
                                uiCallback.onFinished();
                            }
                        });
                    }
                });
    }

    /**
     * Delegates to deleteSingle.
     */
    public void deleteMessage(AlarmMessage msg) {
        deleteSingle(msg);
    }

    /**
     * Every call reaches it on the main thread: onStart before a request, onResult with a success
     * flag, the action (MARK or DELETE) and an extra that is an unread count or null, then
     * onFinished; onInserted and onError come from page loads.
     */
    interface UiCallback {
        void onStart();

        void onResult(boolean success, String action, Object extra);

        void onFinished();

        void onInserted(int position, int count);

        void onError(int token, String content);
    }
}
