/*
 * Lets the user name a newly added camera and sends that name to the device and to each sub-device
 * listed for it. On creation it reads the device id from the launching intent. It then renames the
 * device and its sub-devices to a default recommended name in the background, and when
 * CommonUtils.isEnabled() is true it also pushes the phone's time zone and clock format to the
 * device. The user can edit the name box, clear it, or tap a recommended name; pressing complete
 * runs the same batch rename with the typed name and closes the screen only when no request
 * failed. Both rename batches share the renameFailed flag under renameLock, and each batch uses a
 * latch that waits for one callback per device.
 */
package com.zennetra.picamera.newcamera.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.apirequest.SetDeviceNickNameRequest;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.RegionItem;
import com.zennetra.picamera.data.DeviceRecord;
import com.zennetra.picamera.discovery.DeviceCard;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.device.query.SubDeviceLoader;
import com.zennetra.picamera.login.model.LocalTimeZone;
import com.zennetra.picamera.login.model.TimeZoneListResponse;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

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

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

/**
 * 设备命名界面
 */
public class NamedDeviceActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = "NamedDeviceActivity";

    /**
     * Intent extra key for the device id; start() writes it and onPrepare reads it back.
     */
    public static final String IOT_ID_EXTRA = "iotId";
    public static final String DEVICE_NAME_EXTRA = "device_name";

    private EditText deviceNameEdit;

    private FlexboxLayout recommendLayout;

    private View clearButton;

    private View completeButton;

    /**
     * Loaded in onCreate from the recommend_device_name array resource; addRecommendNameViews
     * builds one chip per entry, so this array must be set before that method runs.
     */
    private String[] recommendNames;

    /**
     * Id of the device being named. It is the root of both rename batches and the device whose
     * cached camera entry the time zone sync looks up.
     */
    private String iotId;

    /**
     * Shown when complete is pressed with an empty box, reused for the setting_failed text after a
     * failed rename, and hidden again as soon as the user types.
     */
    private TextView emptyHint;

    /**
     * Shown by saveDeviceName and syncTimeZone while their requests run, and hidden again by their
     * result and error handlers.
     */
    private LoadingView loadingView;

    /**
     * Failure flag for the current rename batch. Any RenameCallback that times out, fails or gets
     * a non-200 code sets it to true, and the batch reads it once its latch reaches zero.
     */
    private boolean renameFailed = false;

    /**
     * Makes the default-name batch and the user-name batch run one after the other, so neither
     * clears renameFailed while the other is waiting on its latch.
     */
    private final Object renameLock = new Object();

    @Override
    protected void onPrepare() {
        Intent intent = getIntent();
        iotId = intent.getStringExtra(IOT_ID_EXTRA);
    }

    @Override
    protected void initViews2() {
        recommendLayout = (FlexboxLayout)findViewById(R.id.view_recommend_name);
        deviceNameEdit = (EditText) findViewById(R.id.view_device_name);
        emptyHint = (TextView)findViewById(R.id.view_empty_hint);
        loadingView = (LoadingView)findViewById(R.id.view_loading);

        clearButton = findViewById(R.id.view_clear_device_name);
        clearButton.setOnClickListener(this);
        completeButton = findViewById(R.id.view_complete);
        completeButton.setOnClickListener(this);

        deviceNameEdit.setText(R.string.my_camera);

        // The box starts with text, so the clear button is shown here directly; the text watcher
        // added below reacts only to later edits.
        clearButton.setVisibility(View.VISIBLE);
        // Puts the cursor after the filled-in text, so typing adds to the end instead of the
        // start.
        deviceNameEdit.setSelection(deviceNameEdit.getText().length());
        deviceNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clear is visible only while there is text. Typing hides the empty hint, but
                // emptying the box does not bring it back; only pressing complete with no text
                // does.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);

                    //输入时, 则隐藏命名提示
                    emptyHint.setVisibility(View.INVISIBLE);

                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        deviceNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Both branches clear the hint. Text is aligned to the start while editing and
                // centred again when focus leaves.
                if (hasFocus) {
                    //获取编辑框焦点时，隐藏提示文本
                    deviceNameEdit.setHint("");
                    deviceNameEdit.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                } else {
                    //丢失编辑框焦点时，收起键盘
                    deviceNameEdit.setHint("");
                    deviceNameEdit.setGravity(Gravity.CENTER);

                    // Closes the soft keyboard through the box's window token each time the box
                    // loses focus.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(deviceNameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        //动态添加推荐的设备名列表
        addRecommendNameViews();
    }

    @Override
    public void onClick(View v) {
        // Clear empties the box, and the text watcher then hides the clear button. Complete sends
        // the text untrimmed, so a name made only of spaces passes the isEmpty check. An empty box
        // shows emptyHint and sends nothing.
        switch (v.getId()) {
            case R.id.view_clear_device_name:
                deviceNameEdit.setText("");
                break;

            case R.id.view_complete:
                String deviceName = deviceNameEdit.getText().toString();
                if(!TextUtils.isEmpty(deviceName)){
                    saveDeviceName(iotId,deviceName);
                }else{
                    emptyHint.setVisibility(View.VISIBLE);
                }
                break;

            default:
                AppLog.debug(LOG_TAG, "onClick: default");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the layout and before onPrepare, so the chip list has its source ready.
        recommendNames = getResources().getStringArray(R.array.recommend_device_name);
        setContentView(R.layout.activity_camera_named_device);

        onPrepare();
        // Runs at once, before the user chooses anything. The device and its sub-devices first get
        // a default name, and saveDeviceName later sends the user's choice to the same devices.
        renameRecommendedDevices(iotId);
        // The time zone sync runs only when CommonUtils.isEnabled() returns true.
        if(CommonUtils.isEnabled()) {
            syncTimeZone(iotId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Launches this screen with only the device id extra; the device name extra is not filled
     * here.
     */
    public static void start(Context context, String iotId) {
        Intent intent = new Intent(context, NamedDeviceActivity.class);
        intent.putExtra(IOT_ID_EXTRA, iotId);

        context.startActivity(intent);
    }

    /**
     * Appends one wrap-content TextView chip per recommended name to the flex layout. Every chip
     * gets the same selector resources for text colour and background, and all share one click
     * listener. Calling this twice would add every chip twice.
     */
    public void addRecommendNameViews(){
        for (String name : recommendNames){
            TextView textView = new TextView(this);
            textView.setText(name);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColorStateList(R.color.recommend_name_item_text_selector));
            textView.setBackgroundResource(R.drawable.recommend_name_item_bg_selector);

            // One dimension is used for the left and right padding and the other for top and
            // bottom, on both sides.
            int pWidth = getResources().getDimensionPixelSize(R.dimen.lazydimen_50);
            int pHeight = getResources().getDimensionPixelSize(R.dimen.lazydimen_17);
            textView.setPadding(pWidth, pHeight, pWidth, pHeight);

            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            textView.setOnClickListener(recommendClickListener);

            recommendLayout.addView(textView);
        }
    }

    /**
     * Copies the tapped chip's text into the name box and moves the cursor to the end. The
     * instanceof check ignores any view that is not a TextView.
     */
    private View.OnClickListener recommendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v instanceof TextView){
                TextView textView = (TextView)v;
                deviceNameEdit.setText(textView.getText());
                deviceNameEdit.setSelection(deviceNameEdit.getText().length());
            }
        }
    };

    /**
     * Shows the loading view, then on an io thread loads the sub-devices of iotId, with a null
     * result turned into an empty list. It renames the device and every sub-device to deviceName
     * and waits until each callback has reported. The Boolean result is handled on the main
     * thread: true shows the failure text, and false closes the screen if it is still started.
     */
    private void saveDeviceName(String iotId, String deviceName) {
        loadingView.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<List<DeviceCard>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceCard>> emitter) throws Exception {
                List<DeviceCard> subDevices = SubDeviceLoader.loadSubDevices(iotId, 64);
                if(subDevices == null) {
                    subDevices = new ArrayList<>();
                }
                emitter.onNext(subDevices);
                emitter.onComplete();
            }
        }).map(new Function<List<DeviceCard>, Boolean>() {
            @Override
            public Boolean apply(List<DeviceCard> subDevices) throws Exception {
                // One latch count per request: the root device plus each sub-device. For example,
                // with 3 sub-devices the latch starts at 4, and await returns after the fourth
                // callback counts down.
                int taskCount = subDevices.size() + 1;
                CountDownLatch latch = new CountDownLatch(taskCount);
                // The flag is cleared at the start of each batch. Any callback that fails sets it,
                // so a single failed device marks the whole batch failed. Batches run one at a
                // time so that each reads only its own result.
                synchronized (renameLock) {
                    renameFailed = false;

                    sendRename(iotId, deviceName, new RenameCallback(iotId, deviceName, latch));
                    for (DeviceCard device : subDevices) {
                        sendRename(device.getIotId(), deviceName, new RenameCallback(device.getIotId(), deviceName, latch));
                    }
                    // Blocks the io thread, not the UI thread. Each RenameCallback method counts
                    // down once, so the wait ends when every request has answered, failed or timed
                    // out.
                    latch.await();

                    AppLog.debug(LOG_TAG, "updateDeviceName:" + renameFailed);
                    return renameFailed;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isFailed) throws Exception {
                        AppLog.error(LOG_TAG, "updateDeviceName:" + renameFailed);
                        loadingView.setVisibility(View.GONE);
                        if (isFailed) {
                            emptyHint.setText(R.string.setting_failed);
                            emptyHint.setVisibility(View.VISIBLE);
                        } else {
                            // The result arrives asynchronously, so finish is called only while
                            // the activity still reports itself started.
                            if (isStarted()) {
                                finish();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.error(LOG_TAG, "updateDeviceName, onError:");
                        throwable.printStackTrace();
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Callback for one nickname request in a batch. A timeout, failure or non-200 code sets the
     * shared renameFailed flag. A 200 updates the cached camera's nickname and starts a background
     * save of the name. Every path counts down the batch latch exactly once.
     */
    private class RenameCallback implements RequestCallback<SetDeviceNickNameRequest, Object> {

        private String deviceId = null;
        private String deviceName = null;
        private CountDownLatch latch = null;

        public RenameCallback(String deviceId, String deviceName, CountDownLatch latch) {
            this.deviceId = deviceId;
            this.deviceName = deviceName;
            this.latch = latch;
        }

        @Override
        public void onTimeout(ApiRequest<SetDeviceNickNameRequest> apiRequest) {
            AppLog.debug(LOG_TAG, "rename onTimeout: " + deviceId);
            renameFailed = true;
            latch.countDown();
        }

        @Override
        public void onFailure(ApiRequest<SetDeviceNickNameRequest> apiRequest, Exception e) {
            AppLog.debug(LOG_TAG, "rename onFailed: " + deviceId);
            renameFailed = true;
            latch.countDown();
        }

        @Override
        public void onResponse(ApiRequest<SetDeviceNickNameRequest> setDeviceNickNameRequestApiRequest, IoTResult<Object> result) {
            // Only code 200 counts as success; any other code marks the whole batch failed even
            // though a response arrived.
            if (result.getCode() == 200) {
                //update local data
                CameraInfo cameraInfo = App.getInstance().getAppState().getCameraById(deviceId);
                if (cameraInfo != null) {
                    if (cameraInfo.getAliDevice() != null) {
                        cameraInfo.getAliDevice().setNickName(deviceName);
                    }
                }
                //update local nick name
                updateLocalName(deviceId, deviceName);
            } else {
                renameFailed = true;
            }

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
    };

    /**
     * Uses the same batch pattern as saveDeviceName, but picks the name itself. The result is only
     * logged, and the loading view is not shown at the start; only the error path touches it.
     */
    private void renameRecommendedDevices(String iotId) {
        Observable.create(new ObservableOnSubscribe<List<DeviceCard>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceCard>> emitter) throws Exception {
                List<DeviceCard> subDevices = SubDeviceLoader.loadSubDevices(iotId, 64);
                if(subDevices == null) {
                    subDevices = new ArrayList<>();
                }
                emitter.onNext(subDevices);
                emitter.onComplete();
            }
        }).map(new Function<List<DeviceCard>, Boolean>() {
            @Override
            public Boolean apply(List<DeviceCard> subDevices) throws Exception {
                int taskCount = subDevices.size() + 1;
                CountDownLatch latch = new CountDownLatch(taskCount);
                synchronized (renameLock) {
                    renameFailed = false;

                    String recommend = getString(R.string.my_camera);
                    // Example: a root device with 2 sub-devices gets my_nvr and the latch waits
                    // for 3 callbacks; a device with no sub-devices keeps my_camera and waits for
                    // 1.
                    if (!subDevices.isEmpty()) {
                        recommend = getString(R.string.my_nvr);
                    }

                    sendRename(iotId, recommend, new RenameCallback(iotId, recommend, latch));
                    for (DeviceCard device : subDevices) {
                        sendRename(device.getIotId(), recommend, new RenameCallback(device.getIotId(), recommend, latch));
                    }
                    latch.await();

                    AppLog.debug(LOG_TAG, "updateDeviceName:" + renameFailed);
                    return renameFailed;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isFailed) throws Exception {
                        AppLog.error(LOG_TAG, "updateDeviceName:" + renameFailed);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.error(LOG_TAG, "updateDeviceName, onError:");
                        throwable.printStackTrace();
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Builds a new sender and SetDeviceNickNameRequest for one device id and name, then sends it.
     * The outcome and the latch travel in the callback, so this method returns without waiting.
     */
    private void sendRename(String iotId, String deviceName, RequestCallback<SetDeviceNickNameRequest, Object> callback) {
        RequestSender<SetDeviceNickNameRequest, Object> requestSender = new RequestSender<>();
        SetDeviceNickNameRequest deviceNickNameRequest = new SetDeviceNickNameRequest();
        deviceNickNameRequest.setIotId(iotId);
        deviceNickNameRequest.setNickName(deviceName);
        requestSender.setRequestInfo(deviceNickNameRequest);
        requestSender.send(callback);
    }

    /**
     * On an io thread, finds the cached camera for deviceId, sets its nickname, writes the name
     * into its cover-config DeviceRecord and saves that record. An unknown id is skipped, and
     * errors are only printed.
     */
    private void updateLocalName(String deviceId, String deviceName) {
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                CameraInfo cameraInfo = App.getInstance().getAppState().getCameraById(deviceId);
                if (cameraInfo != null) {
                    cameraInfo.getAliDevice().setNickName(deviceName);
                    DeviceRecord deviceRecord = cameraInfo.getCoverConfig();
                    deviceRecord.setDeviceName(deviceName);
                    deviceRecord.save();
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
     * Sends a time zone only when the device is a CameraSettingsClient and the bundled list has an
     * entry whose offset equals timezoneOffset exactly; otherwise nothing is sent. The response is
     * only logged, and its callback is asked to run off the UI thread.
     */
    private void setTimezoneOnDevice(BaseIotDevice device, int timezoneOffset) {
        if (device == null) {
            AppLog.warn(LOG_TAG, "iotDevice is null");
            return;
        }

        if (device instanceof CameraSettingsClient) {
            CameraSettingsClient panelClient = (CameraSettingsClient) device;
            final RegionItem timeZone = findTimeZoneByOffset(timezoneOffset);
            if (timeZone != null) {
                panelClient.setTimeZone(timeZone, new JsonPanelCallback() {
                    @Override
                    public boolean runOnUiThread() {
                        return false;
                    }

                    @Override
                    public void dispatchResponse(@NonNull PanelResponse panelResponse) {
                        AppLog.error(LOG_TAG, "set timezone:" + panelResponse);
                    }
                });
            }
        }
    }

    /**
     * Linear search that returns the first entry with an equal offset, so when several zones share
     * an offset the order in the file decides. Returns null for an empty or unreadable list or
     * when nothing matches.
     */
    private RegionItem findTimeZoneByOffset(int offset) {
        List<RegionItem> timeZoneList = loadTimeZoneList();
        if (timeZoneList == null || timeZoneList.isEmpty()) {
            AppLog.info(LOG_TAG, "timezone list is empty!");
            return null;
        }

        for (RegionItem timeZone : timeZoneList) {
            if (timeZone.getOffset() == offset) {
                AppLog.debug(LOG_TAG, "find timeZone:" + timeZone);
                return timeZone;
            }
        }
        return null;
    }

    /**
     * Reads timezone/timezone.json from the app assets as UTF-8 and parses it with Gson into
     * RegionItem entries; try-with-resources closes both streams. An IOException keeps the empty
     * list created above. Gson returns null for an empty document, which is why the caller checks
     * for null as well as empty.
     */
    private ArrayList<RegionItem> loadTimeZoneList() {
        ArrayList<RegionItem> timeZoneList = new ArrayList<>();
        try {
            final AssetManager assets = getAssets();
            try (InputStream inputStream = assets.open("timezone/timezone.json");
                 InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
                Gson gson = new Gson();
                timeZoneList = (ArrayList<RegionItem>) gson.fromJson(reader, new TypeToken<List<RegionItem>>() {
                }.getType());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return timeZoneList;
    }

    /**
     * Does nothing unless the camera is cached, a device client can be built for it, and that
     * client is a CameraSettingsClient. It then fetches the server's time zone list, picks the
     * entry that fits the phone's default zone, and sends daylight-time and 12/24-hour settings.
     * Separately, setTimezoneOnDevice sends a matching zone from the bundled assets.
     */
    private void syncTimeZone(String iotId) {
        AppLog.debug(LOG_TAG, "setTimeZone:" + iotId);
        CameraInfo cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
        if (cameraInfo == null) {
            AppLog.warn(LOG_TAG, "camera is null:" + iotId);
            return;
        }

        BaseIotDevice iotDevice = DeviceFactory.createDevice(cameraInfo);
        if(iotDevice == null) {
            AppLog.warn(LOG_TAG, "iotDevice is null");
            return;
        }

        if(iotDevice instanceof CameraSettingsClient) {
            CameraSettingsClient panelClient = (CameraSettingsClient)iotDevice;
            // Phone's default zone. getRawOffset is in milliseconds and leaves out daylight
            // saving, for example 28800000 for UTC+8. Server deviation amounts are compared with
            // it directly, so they are taken in the same unit.
            final TimeZone timeZone = TimeZone.getDefault();
            loadingView.setVisibility(View.VISIBLE);
            RetrofitClients.getDnsApi().getTimeZoneList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<TimeZoneListResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Adds the subscription to the inherited disposables container.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(TimeZoneListResponse resp) {
                            if (200 == resp.getCode()) {
                                AppLog.debug(LOG_TAG, "timeZone.getRawOffset()=" + timeZone.getRawOffset());
                                AppLog.debug(LOG_TAG, "timeZone.getId()=" + timeZone.getID());
                                List<LocalTimeZone> list = resp.getData();
                                LocalTimeZone matchingTimeZone = null;
                                // Two-level match. The first entry with the same raw offset is
                                // kept as a fallback, and an entry whose zone name equals the
                                // phone's zone id replaces it and ends the loop. For example, with
                                // the phone on Asia/Shanghai at 28800000, a list holding
                                // Asia/Hong_Kong then Asia/Shanghai at that offset keeps Hong_Kong
                                // first, then switches to Shanghai and stops.
                                for (LocalTimeZone t : list) {
                                    if (t.getDeviationAmount() == timeZone.getRawOffset()) {
                                        if (matchingTimeZone == null) {
                                            AppLog.debug(LOG_TAG, "setTimeZone,first Time zone offset matching successful,timeZone : " + t.getTimeZone());
                                            matchingTimeZone = t;
                                        }
                                        if (timeZone.getID().equals(t.getTimeZone())) {
                                            AppLog.debug(LOG_TAG, "setTimeZone, Time zone matching successful,timeZone : " + t.getTimeZone());
                                            matchingTimeZone = t;
                                            break;
                                        }
                                    }
                                }
                                // With no offset match nothing is sent, so the loading view must
                                // be hidden here because no callback will hide it.
                                if (matchingTimeZone == null) {
                                    AppLog.info(LOG_TAG, "setTimeZone,no time zone matching");
                                    loadingView.setVisibility(View.GONE);
                                    return;
                                }
                                ContentResolver cv = getContentResolver();
                                // The date format is only logged; only the 12/24-hour setting
                                // changes what is sent.
                                String strTimeFormat = Settings.System.getString(cv, Settings.System.DATE_FORMAT);
                                String strHour = Settings.System.getString(cv, Settings.System.TIME_12_24);
                                AppLog.debug(LOG_TAG, "strTimeFormat=" + strTimeFormat + "hour=" + strHour);
                                panelClient.setDaylightTime(matchingTimeZone, new JsonPanelCallback() {
                                    @Override
                                    public boolean runOnUiThread() {
                                        return true;
                                    }

                                    @Override
                                    public void dispatchResponse(@NonNull PanelResponse panelResponse) {
                                        AppLog.error(LOG_TAG, "set setDaylightTime:" + panelResponse);
                                        // This callback ends the loading view shown at the start
                                        // of the sync, and it shows sync_success whatever the
                                        // response contains.
                                        ToastHelper2.showToast(getString(R.string.sync_success));
                                        loadingView.setVisibility(View.GONE);
                                    }
                                }, true);

                                // Any value other than "12", including null when the setting is
                                // unset, counts as 24-hour. setDateTime then gets 1 for 24-hour
                                // and 0 for 12-hour.
                                boolean is24Hour = !"12".equalsIgnoreCase(strHour);
                                panelClient.setDateTime(0, is24Hour ? 1 : 0, new JsonPanelCallback() {
                                    @Override
                                    public boolean runOnUiThread() {
                                        return true;
                                    }

                                    @Override
                                    public void dispatchResponse(@NonNull PanelResponse panelResponse) {
                                        AppLog.error(LOG_TAG, "set setDateTimeCfg:" + panelResponse);
                                    }
                                });
                            } else { // 失败
                                // A non-200 reply hides the loading view without a message, unlike
                                // onError, which also shows network_error.
                                loadingView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppLog.info(LOG_TAG, "onError :" + e.getMessage());
                            e.printStackTrace();
                            ToastHelper2.showToast(getString(R.string.network_error));
                            loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
            // Runs right after the server request is subscribed, without waiting for its answer,
            // so the zone from the bundled assets is sent while the server list may still be
            // loading.
            setTimezoneOnDevice(iotDevice, timeZone.getRawOffset());
        }
    }
}
