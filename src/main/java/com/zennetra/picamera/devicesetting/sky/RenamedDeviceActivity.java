/*
 * Lets the user pick or type a device nickname and sends it to one or more devices as nickname
 * requests. On success the screen closes; on failure it shows a hint. The launching intent chooses
 * the mode. Single mode renames the given device plus the sub-devices loaded for it, and list mode
 * renames every id in the passed list. Each batch sends one request per device and waits on a
 * CountDownLatch on an io thread until all reply, while any RenameCallback can set the shared
 * renameFailed flag. Successful replies update the cached camera info and persist the name in its
 * DeviceRecord, and in list mode the incoming or default name is also sent to the whole list as
 * soon as the screen is prepared.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.discovery.DeviceCard;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.apirequest.SetDeviceNickNameRequest;
import com.zennetra.picamera.device.query.SubDeviceLoader;
import com.zennetra.picamera.data.DeviceRecord;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TitleView;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 修改设备名称
 */
public class RenamedDeviceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RenamedDeviceActivity";

    /**
     * Mode values carried in the extra_rename_type intent extra; onPrepare falls back to single
     * mode when the extra is absent.
     */
    public static final int RENAME_TYPE_SINGLE = 1;
    public static final int RENAME_TYPE_LIST = 2;

    private View clearButton;
    private EditText nameInput;
    private FlexboxLayout recommendLayout;
    /**
     * Filled from the recommend_device_name array in onCreate; fillRecommendNames iterates it, so
     * it must be non-null by the time the views are initialized.
     */
    private String[] recommendNames;

    private TextView emptyHint;
    private String iotId = null;
    private int renameType = RENAME_TYPE_SINGLE;// 1: 单个修改，2：群改
    private ArrayList<String> iotIdList = null;
    /**
     * Shared by all RenameCallbacks of a batch. It is reset to false before the requests go out
     * and set to true by any timeout, failure or non-200 reply, so one failing device marks the
     * whole batch failed. It is read only after the latch is released.
     */
    private boolean renameFailed = false;
    /**
     * Held for the whole send-and-await of setDefaultNames and updateBatchNames, so one of these
     * batches cannot reset renameFailed while the other is still waiting on its latch.
     */
    private final Object renameLock = new Object();

    /**
     * Copies a tapped recommendation into the input and moves the cursor to the end; the non-empty
     * text then shows the clear button through the text watcher.
     */
    private View.OnClickListener recommendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                nameInput.setText(((TextView) v).getText());
                nameInput.setSelection(nameInput.getText().length());
            }
        }
    };
    private TitleView titleView;
    private LoadingView loadingView;

    /**
     * Reports the outcome of one device's nickname request. Each path (timeout, failure or
     * response) counts the shared latch down once, so a latch sized to the number of requests is
     * released only after every device has answered or given up.
     */
    private class RenameCallback implements RequestCallback<SetDeviceNickNameRequest, Object> {
        private String iotId = null;
        private String nickname = null;
        private CountDownLatch latch = null;

        public RenameCallback(String iotId, String nickname, CountDownLatch latch) {
            this.iotId = iotId;
            this.nickname = nickname;
            this.latch = latch;
        }

        @Override
        public void onTimeout(ApiRequest<SetDeviceNickNameRequest> request) {
            AppLog.debug(TAG, "rename onTimeout: " + iotId);
            renameFailed = true;
            latch.countDown();
        }

        @Override
        public void onFailure(ApiRequest<SetDeviceNickNameRequest> request, Exception e) {
            AppLog.debug(TAG, "rename onFailed: " + iotId);
            renameFailed = true;
            latch.countDown();
        }

        @Override
        public void onResponse(ApiRequest<SetDeviceNickNameRequest> request, IoTResult<Object> result) {
            // Only code 200 counts as success; any other code marks the batch failed and leaves
            // the stored name untouched.
            if (result.getCode() == 200) {
                // The cached nickname is updated here at once, and saveDeviceNickname repeats this
                // on an io thread while also persisting the DeviceRecord.
                CameraInfo info = App.getInstance().getAppState().getCameraById(iotId);
                if (info != null && info.getAliDevice() != null) {
                    info.getAliDevice().setNickName(nickname);
                }
                saveDeviceNickname(iotId, nickname);
            } else {
                renameFailed = true;
            }

            // Counted down after the success or failure bookkeeping, so the waiting thread already
            // sees renameFailed set when await returns.
            latch.countDown();
        }

        @Override
        public boolean runOnUiThread() {
            return false;
        }

        @Override
        public Class<Object> getDataType() {
            return Object.class;
        }
    }

    /**
     * Writes the nickname into the cached CameraInfo and its DeviceRecord and saves the record on
     * an io thread. A missing camera or record is skipped silently, and errors are only printed.
     */
    private void saveDeviceNickname(final String iotId, final String nickname) {
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                CameraInfo info = App.getInstance().getAppState().getCameraById(iotId);
                if (info != null) {
                    if (info.getAliDevice() != null) {
                        info.getAliDevice().setNickName(nickname);
                    }
                    DeviceRecord deviceRecord = info.getCoverConfig();
                    if (deviceRecord != null) {
                        deviceRecord.setDeviceName(nickname);
                        deviceRecord.save();
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Pushes one name to every listed id as soon as list mode is prepared. It runs on an io
     * thread, holding renameLock while it waits for all replies, and the outcome is only logged,
     * never shown to the user.
     */
    private void setDefaultNames(final List<String> iotIds, final String nickname) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                synchronized (renameLock) {
                renameFailed = false;
                // One count per request. An empty list gives a count of zero, so await returns at
                // once with renameFailed still false.
                CountDownLatch latch = new CountDownLatch(iotIds.size());
                for (String id : iotIds) {
                    renameDevice(id, nickname, new RenameCallback(id, nickname, latch));
                }

                // Blocks the io thread until each RenameCallback has counted down; for example,
                // three ids need three replies.
                latch.await();

                e.onNext(renameFailed);
                e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        AppLog.info(TAG, "setDefaultName onError:" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                        AppLog.error(TAG, "setDefaultName onComplete:" + renameFailed);
                    }
                });
    }

    /**
     * 单个设备修改
     *
     * @param currName 当前名字
     */
    public static void startSingleRename(Context context, String iotId, String currName) {
        // These extra keys must match the ones read in onPrepare; the current name pre-fills the
        // input.
        Intent intent = new Intent(context, RenamedDeviceActivity.class);
        intent.putExtra("extra_rename_type", RENAME_TYPE_SINGLE);
        intent.putExtra("extra_iot_id", iotId);
        intent.putExtra("extra_device_nickname", currName);
        context.startActivity(intent);
    }

    /**
     * 列表中的设备修改，传递设备的iotId列表
     */
    public static void startBatchRename(Context context, ArrayList<String> iotIds,
                                        String currName) {
        // iotIds travels as a string list extra; onPrepare reads it back and immediately renames
        // all of those devices to currName.
        Intent intent = new Intent(context, RenamedDeviceActivity.class);
        intent.putExtra("extra_rename_type", RENAME_TYPE_LIST);
        intent.putStringArrayListExtra("extra_iot_list", iotIds);
        intent.putExtra("extra_device_nickname", currName);
        context.startActivity(intent);
    }

    /**
     * Renames every listed id after the user confirms, with the loading view shown until the batch
     * completes.
     */
    private void updateBatchNames(final List<String> iotIds, final String nickname) {
        loadingView.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                synchronized (renameLock) {
                renameFailed = false;
                CountDownLatch latch = new CountDownLatch(iotIds.size());
                for (String id : iotIds) {
                    renameDevice(id, nickname, new RenameCallback(id, nickname, latch));
                }

                latch.await();
                // onNext carries the flag, but onComplete below reads renameFailed directly; both
                // hold the same value because the batch has finished.
                e.onNext(renameFailed);
                e.onComplete();
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        AppLog.error(TAG, "updateDeviceListName:" + renameFailed);
                        loadingView.setVisibility(View.GONE);
                        // Any failed device keeps the screen open with a failure hint; only an
                        // all-success batch closes it, and only while the activity is started.
                        if (renameFailed) {
                            emptyHint.setText(R.string.setting_failed);
                            emptyHint.setVisibility(View.VISIBLE);
                        } else {
                            if (isStarted()) {
                                finish();
                            }
                        }
                    }
                });
    }

    /**
     * Renames the device and every sub-device loaded for it to the same nickname.
     */
    private void updateSingleName(final String iotId, final String nickname) {
        loadingView.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<List<DeviceCard>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceCard>> e) throws Exception {
                // Runs on the io thread because subscribeOn covers the whole chain, including the
                // blocking map below.
                List<DeviceCard> cameraList = SubDeviceLoader.loadSubDevices(iotId, 64);
                e.onNext(cameraList);
                e.onComplete();
            }
        }).map(new Function<List<DeviceCard>, Boolean>() {
            @Override
            public Boolean apply(List<DeviceCard> cameraList) throws Exception {
                // One extra count for the parent device. With 3 sub-devices the latch starts at 4
                // and is released after all 4 requests report.
                int deviceNum = cameraList.size() + 1;
                CountDownLatch latch = new CountDownLatch(deviceNum);
                // Reset here without renameLock, just before the requests go out.
                renameFailed = false;
                renameDevice(iotId, nickname, new RenameCallback(iotId, nickname, latch));

                for (DeviceCard card : cameraList) {
                    renameDevice(card.getIotId(), nickname,
                            new RenameCallback(card.getIotId(), nickname, latch));
                }

                latch.await();
                AppLog.debug(TAG, "updateDeviceName:" + renameFailed);
                // true means at least one device failed.
                return renameFailed;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        AppLog.error(TAG, "updateDeviceName:" + renameFailed);
                        loadingView.setVisibility(View.GONE);
                        // Uses the emitted value: true shows the failure hint, and false finishes
                        // the activity if it is started.
                        if (aBoolean) {
                            emptyHint.setText(R.string.setting_failed);
                            emptyHint.setVisibility(View.VISIBLE);
                        } else {
                            if (isStarted()) {
                                finish();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        AppLog.error(TAG, "updateDeviceName, onError:");
                        e.printStackTrace();
                        // An error while loading or awaiting only hides the loading view; the
                        // activity stays open without a hint.
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Builds one SetDeviceNickNameRequest for a single id and sends it; the result arrives only
     * through the callback.
     */
    private void renameDevice(String iotId, String nickname,
                              RequestCallback<SetDeviceNickNameRequest, Object> callback) {
        RequestSender<SetDeviceNickNameRequest, Object> renameSender = new RequestSender<>();
        SetDeviceNickNameRequest setNameRequest = new SetDeviceNickNameRequest();
        setNameRequest.setIotId(iotId);
        setNameRequest.setNickName(nickname);
        renameSender.setRequestInfo(setNameRequest);
        renameSender.send(callback);
    }

    /**
     * Routes the confirmed name by the mode read in onPrepare: list mode uses iotIdList, and any
     * other mode uses the single iotId.
     */
    private void submitName(final String name) {
        if (renameType == RENAME_TYPE_LIST) {
            updateBatchNames(iotIdList, name);
        } else {
            updateSingleName(iotId, name);
        }
    }

    @Override
    protected void onPrepare() {
        // Reads the launch extras set by startSingleRename or startBatchRename. It writes to
        // nameInput, so the views must already be bound when it runs.
        Intent intent = getIntent();
        String currName = intent.getStringExtra("extra_device_nickname");
        // An empty or missing name becomes the default camera name, both shown and sent to a
        // list as its default name.
        if (TextUtils.isEmpty(currName)) {
            currName = getString(R.string.my_camera);
        }

        renameType = intent.getIntExtra("extra_rename_type", RENAME_TYPE_SINGLE);
        if (renameType == RENAME_TYPE_LIST) { // 列表重命名
            iotIdList = intent.getStringArrayListExtra("extra_iot_list");
            // Sends the name to the listed devices right away, before the user edits anything.
            setDefaultNames(iotIdList, currName);
        } else {// 单独重命名
            iotId = intent.getStringExtra("extra_iot_id");
        }

        nameInput.setText(currName);
        // Puts the cursor at the end of the pre-filled name.
        nameInput.setSelection(nameInput.getText().length());
    }

    @Override
    protected void initViews2() {
        titleView = findViewById(R.id.view_title);
        recommendLayout = findViewById(R.id.view_recommend_name);
        nameInput = findViewById(R.id.view_device_name);
        emptyHint = findViewById(R.id.view_empty_hint);
        loadingView = findViewById(R.id.view_loading);
        clearButton = findViewById(R.id.view_clear_device_name);
        clearButton.setOnClickListener(this);
        // Non-empty text shows the clear button and hides any earlier error hint. Empty text hides
        // the clear button but leaves the hint as it is.
        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the hint's space, so the layout does not
                    // shift.
                    emptyHint.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // A focused input is left-aligned for editing; an unfocused one is centered and the soft
        // keyboard is hidden. The hint is cleared in both states.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameInput.setHint("");
                    nameInput.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                } else {
                    nameInput.setHint("");
                    nameInput.setGravity(Gravity.CENTER);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameInput.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The title's right text confirms the edit. An empty name is rejected with the
        // name_not_allow_empty hint instead of sending any requests.
        titleView.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    submitName(name);
                } else {
                    emptyHint.setText(R.string.name_not_allow_empty);
                    emptyHint.setVisibility(View.VISIBLE);
                }
            }
        });

        // Needs recommendNames to be loaded, which onCreate does before setContentView.
        fillRecommendNames();
    }

    @Override
    public void onClick(View v) {
        // Handles the clear button registered in initViews2 and a view_complete id. The complete
        // path shows emptyHint with whatever text it last held.
        switch (v.getId()) {
            case R.id.view_clear_device_name:
                nameInput.setText("");
                break;
            case R.id.view_complete: {
                String name = nameInput.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    submitName(name);
                } else {
                    emptyHint.setVisibility(View.VISIBLE);
                }

            }
            break;
            default:
                AppLog.debug(TAG, "onClick: default");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before setContentView so the array exists when the recommendation views are
        // filled.
        recommendNames = getResources().getStringArray(R.array.recommend_device_name);
        setContentView(R.layout.activity_camera_renamed_device);
        onPrepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adds one tappable TextView per recommended name to the flexbox. Each is styled with the
     * selector text color and background, padded from dimension resources and sized to wrap
     * content, so the flexbox can wrap the items into rows.
     */
    public void fillRecommendNames() {
        for (String name : recommendNames) {
            TextView item = new TextView(this);
            item.setText(name);
            item.setGravity(Gravity.CENTER);
            ColorStateList textColorList = getResources().getColorStateList(R.color.recommend_name_item_text_selector);
            item.setTextColor(textColorList);
            item.setBackgroundResource(R.drawable.recommend_name_item_bg_selector);
            int horizontal = getResources().getDimensionPixelSize(R.dimen.lazydimen_50);
            int vertical = getResources().getDimensionPixelSize(R.dimen.lazydimen_17);
            item.setPadding(horizontal, vertical, horizontal, vertical);
            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            item.setLayoutParams(lp);
            item.setOnClickListener(recommendClickListener);
            recommendLayout.addView(item);

        }
    }
}
