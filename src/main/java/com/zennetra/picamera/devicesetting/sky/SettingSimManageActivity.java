/*
 * Shows the SIM cards installed in one camera, lets the user switch the active card, and turns the
 * camera's smart card-switching on or off. onPrepare looks the camera up from the intent extra and
 * loads the card list from the server on an io thread. In the same step it reads the device's
 * properties synchronously, stores them on the CameraInfo and marks which card is in use. It then
 * builds one SimCardView per card and sets the smart switch from those stored properties. A switch
 * request is followed by a two-second poll of the stored status until the target slot is reported
 * or the poll gives up. The stored status on device is what isTargetSelected and
 * refreshSmartSwitch read.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.query.app.IntProperty;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.model.SimInfo;
import com.zennetra.picamera.skyhttp.model.SimInfoListResponse;
import com.zennetra.picamera.utils.DeviceStatsReporter;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SimCardView;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Also acts as the SwitchListener for every SimCardView it creates, so taps on a card or its
 * switch button come back into this activity.
 */
public class SettingSimManageActivity extends BaseActivity implements SimCardView.SwitchListener {
    private CommonSettingLayout contentLayout;
    private LoadingView loadingView;
    private TurnOnOffSettingItemView intelligentSwitch;
    private TextView buyFlowView;

    private CameraInfo device;
    private BaseIotDevice controller;

    /**
     * Maps raw card state codes from the server to display text; filled by loadStateNames before
     * any card list is loaded.
     */
    private Map<String, String> stateNames = new HashMap<>();

    private ConfirmDialog confirmDialog;
    private CenterDialog closeSwitchDialog;

    /**
     * Holds the card views in the same ascending slot order as the sorted list; replaced wholesale
     * on each non-empty load.
     */
    private SimCardView[] simCardViews;
    /**
     * At most one switch poll is kept; a new poll disposes the previous one, and onDestroy
     * disposes it too.
     */
    private Disposable pollDisposable;

    /**
     * Returns true only when the camera's stored status is a DeviceProperties whose selected-card
     * value equals targetPosition. A null device, a null or other-typed status, or a missing value
     * all give false. It reads the cached status only and sends no request of its own.
     */
    private boolean isTargetSelected(int targetPosition) {
        if (null != device && null != device.getDeviceStatus()) {
            BasePropertyValue value = device.getDeviceStatus();
            if (!(value instanceof DeviceProperties)) {
                return false;
            }
            DeviceProperties properties = (DeviceProperties) value;
            IntProperty valueItem = properties.getSimCardSelected();
            AppLog.error(tag, "valueItem:" + valueItem + ", targetPosition:" + targetPosition);

            if (null != valueItem
                    && valueItem.getValue() == targetPosition)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The map step runs on the io thread, so the blocking getPropertiesSync call and the
     * state-name rewrite happen off the main thread. Only the subscriber touches views.
     */
    private void loadSimCards() {
        loadingView.setVisibility(View.VISIBLE);

        addDisposable(RetrofitClients.getMainApi()
                .listCardsForDevice(device.getDeviceName())
                .map(new Function<SimInfoListResponse, List<SimInfo>>() {
                    @Override
                    public List<SimInfo> apply(SimInfoListResponse simInfoListResponse) throws Exception {
                        AppLog.error(tag, "simInfoResponse:" + simInfoListResponse);
                        List<SimInfo> list = null;
                        // Card data and device properties are both used only when the response is
                        // a success with code 200; otherwise an empty list goes downstream.
                        if (simInfoListResponse.isSuccess()
                                && simInfoListResponse.getCode() == 200) {
                            list = simInfoListResponse.getData();
                            if (list != null && !list.isEmpty()) {
                                for (SimInfo info : list) {
                                    // The raw state code is replaced in place by its display text,
                                    // so the views later show the mapped name and not the code.
                                    info.setCstate(getStateName(info.getCstate()));
                                }
                            }

                            if (controller != null) {
                                BasePropertyValue value = controller.getPropertiesSync();
                                if (null != value) {
                                    // The fresh properties get the current time as their timestamp
                                    // before they replace the camera's stored status, which later
                                    // checks read.
                                    value.setTimestamp(Calendar.getInstance().getTimeInMillis());

                                    if (device != null) {
                                        device.setDeviceStatus(value);
                                    }

                                    markSelectedSim(value, list);
                                }
                            } else {
                                AppLog.info(tag, "iot device is null");
                            }
                        }

                        // A null list becomes empty, so the subscriber never receives null;
                        // showSimCards then leaves the existing views as they are.
                        if (null == list) {
                            list = new ArrayList<>();
                        }
                        return list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SimInfo>>() {
                    @Override
                    public void accept(List<SimInfo> simInfos) throws Exception {
                        // The request can finish after the activity is gone; returning early
                        // avoids touching its views.
                        if (isDestroyed()) {
                            return;
                        }
                        AppLog.error(tag, "simInfoResponse:" + (null != simInfos ? simInfos.size() : -1));
                        loadingView.setVisibility(View.GONE);
                        showSimCards(simInfos);

                        // Runs after the map step has stored the properties, so the smart switch
                        // reflects the values just fetched.
                        refreshSmartSwitch();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.info(tag, "getSimCardList error:" + throwable.getMessage());
                        throwable.printStackTrace();
                        loadingView.setVisibility(View.GONE);
                    }
                }));
    }

    /**
     * Both an empty code and a code missing from stateNames fall back to the alarm_type_other
     * string.
     */
    private String getStateName(String state) {
        if (TextUtils.isEmpty(state)) {
            return getString(R.string.alarm_type_other);
        }
        String name = stateNames.get(state);
        if (null == name) {
            name = getString(R.string.alarm_type_other);
        }
        return name;
    }

    /**
     * Keys and values are paired by index; keys beyond the end of the value array are dropped. For
     * example, four keys with three values give three entries.
     */
    private void loadStateNames() {
        String[] keys = getResources().getStringArray(R.array.sim_card_state_key_list);
        String[] values = getResources().getStringArray(R.array.sim_card_state_value_list);

        if (null != keys && null != values) {
            for (int i = 0; i < keys.length; i++) {
                if (i < values.length) {
                    stateNames.put(keys[i], values[i]);
                }
            }
        }
    }

    /**
     * Marks the card in the given slot as in use (state 1) and every other card as 0. It then
     * re-sets each view's own SimInfo so the view redraws with the changed state.
     */
    private void updateSimSelection(int position) {
        if (null != simCardViews && simCardViews.length > 0) {
            for (SimCardView view : simCardViews) {
                if (view.getSimInfo() != null && view.getSimInfo().getCardPosition() == position) {
                    view.getSimInfo().setCardUseState(1);
                } else {
                    view.getSimInfo().setCardUseState(0);
                }
                view.setSimInfo(view.getSimInfo());
            }
        }
    }

    /**
     * Enables the switch only when the smart-switch property is valid, and shows it checked only
     * for the value 1; any other valid value shows unchecked.
     */
    private void refreshSmartSwitch() {
        BasePropertyValue value = device.getDeviceStatus();
        DeviceProperties properties = (DeviceProperties) value;
        if (null == properties) {
            AppLog.debug(tag, "propertyValue is null");
            return;
        }
        IntProperty prop = properties.getSimCardSmartSwitch();
        if (null != prop && prop.isValid()) {
            intelligentSwitch.setEnabled(true);
            if(1 == prop.getValue()) {
                intelligentSwitch.setChecked(true);
            } else {
                intelligentSwitch.setChecked(false);
            }
        } else {
            AppLog.error(tag, "refreshCardSelectedMode: SimCardSmartSwitch is invalid");
            intelligentSwitch.setEnabled(false);
        }

    }

    /**
     * Polls every 2000 ms, first tick after two seconds. Each tick sends a property request
     * through the dispatcher and then checks the stored status for the target slot. The listener
     * does nothing, so each tick's result comes only from whatever is stored on device at check
     * time.
     */
    private void pollSwitchResult(int targetPosition, final String iccid) {
        final DevicePropertyRequestDispatcher.DeviceListener listener =
                new DevicePropertyRequestDispatcher.DeviceListener() {
                    @Override
                    public void onSucceeded(@NonNull BasePropertyValue basePropertyValue) {

                    }

                    @Override
                    public void onFailed() {
                    }
                };

        loadingView.setHint(getString(R.string.switching));
        loadingView.setVisibility(View.VISIBLE);


        // Only one poll may run; an earlier one is cancelled before starting, so two switch
        // attempts never report over each other.
        if (pollDisposable != null && !pollDisposable.isDisposed()) {
            pollDisposable.dispose();
        }
        pollDisposable = Observable.interval(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        DevicePropertyRequestDispatcher.getInstance().requestWithDeviceListener(device, listener);
                        // On success the local views are updated first, then the result is
                        // reported to the server, and the poll stops itself.
                        if (isTargetSelected(targetPosition)) { //已经激活，更新活动卡
                            updateSimSelection(targetPosition);

                            //上传切卡结果
                            syncSwitchSimInfo(iccid);

                            ToastHelper2.showToast(getString(R.string.switch_sim_success));
                            loadingView.setVisibility(View.GONE);
                            if (pollDisposable != null && !pollDisposable.isDisposed()) {
                                pollDisposable.dispose();
                            }
                        } else if (aLong >= 100) {
                            ToastHelper2.showToast(getString(R.string.switch_sim_failed));
                            loadingView.setVisibility(View.GONE);
                            if (pollDisposable != null && !pollDisposable.isDisposed()) {
                                pollDisposable.dispose();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.info(tag, "refreshSwitchResult:" + throwable.toString());
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Builds a fresh client from the device on each call instead of using controller, and sends 1
     * for on or 0 for off. Nothing happens if the factory returns null.
     */
    private void setIntelligentSwitch(boolean checked) {
        CameraSettingsClient client = (CameraSettingsClient) DeviceFactory.createDevice(device);
        if(null != client) {
            loadingView.setVisibility(View.VISIBLE);
            client.setSimCardSmartSwitch(checked ? 1 : 0, new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse panelResponse) {
                    AppLog.error(tag, "setIntelligentSwitch:" + panelResponse);
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (!panelResponse.isSuccess() || panelResponse.getCode() != 200) {
                        // The switch was already shown in the requested state, so a failed or
                        // non-200 reply flips it back to the previous state.
                        intelligentSwitch.setChecked(!checked);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Sorts cards by slot ascending before building views: slots 2, 0, 1 are shown as 0, 1, 2. All
     * old views are removed first, so repeated loads do not stack cards.
     */
    private void showSimCards(List<SimInfo> list) {
        if (null == list || list.isEmpty()) {
            AppLog.error(tag, "list is empty:");
            return;
        }
        AppLog.error(tag, "list size:" + list.size());
        Collections.sort(list, new Comparator<SimInfo>() {
            @Override
            public int compare(SimInfo o1, SimInfo o2) {
                return Integer.valueOf(o1.getCardPosition()).compareTo(o2.getCardPosition());
            }
        });
        contentLayout.removeAllViews();
        simCardViews = new SimCardView[list.size()];
        for (int i = 0; i < list.size(); i++) {
            SimCardView v = new SimCardView(this);
            contentLayout.addView(v);
            simCardViews[i] = v;
            v.setSimInfo(list.get(i));
            v.setSwitchInterface(this);
        }
    }

    @Override
    public void onSimSelected(SimInfo simInfo) {
        CloudMarketActivity.startWithIccid(this, device.getAliDeviceId(), device.getDeviceName(), simInfo.getIccid());
    }

    @Override
    public void onSwitchSim(SimCardView simView, SimInfo simInfo) {
        showSwitchConfirmDialog(simInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_sim_manage);
        onPrepare();

        // Runs after onPrepare, so device has already been looked up from the intent when it is
        // passed here.
        DeviceStatsReporter.refreshFlow(device);
    }

    @Override
    protected void onDestroy() {
        if (pollDisposable != null && !pollDisposable.isDisposed()) {
            pollDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * The dialog is built once and reused. Cancel restores the switch by flipping it back, since
     * it was already shown off. Confirm sends off to the device.
     */
    private void showCloseSwitchPrompt() {
        if (null == closeSwitchDialog) {
            closeSwitchDialog = new CenterDialog()
                    .setHintText(getString(R.string.close_intelligent_switch_prompt))
                    .setLeftText(getString(R.string.close_cancel), true)
                    .setRightText(getString(R.string.close_anyway), false);

            closeSwitchDialog.setListener(new CenterDialog.ButtonListener() {
                @Override
                public void onLeftClick(CenterDialog dialog) {
                    dialog.dismiss();
                    intelligentSwitch.setChecked(!intelligentSwitch.isChecked());
                }

                @Override
                public void onRightClick(CenterDialog dialog) {
                    dialog.dismiss();
                    setIntelligentSwitch(false);
                }
            });
        }
        FragmentUtils.showFragment(getSupportFragmentManager(), closeSwitchDialog, "close_intelligent_prompt");
    }

    /**
     * Only the device ID travels in the intent; the CameraInfo itself is looked up again in
     * onPrepare through the app state.
     */
    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingSimManageActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    /**
     * Sends the slot number to the device through controller. A success reply only means the
     * request was accepted, so the poll then waits for the device to report the new slot. A null
     * simInfo does nothing.
     */
    private void switchSim(SimInfo simInfo) {
        if (null != simInfo) {
            final CameraSettingsClient client = (CameraSettingsClient) controller;
            client.setSimCardSelected(simInfo.getCardPosition(), new JsonPanelCallback() {
                @Override
                public boolean runOnUiThread() {
                    return true;
                }

                @Override
                public void dispatchResponse(@NonNull PanelResponse panelResponse) {
                    if(panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                        pollSwitchResult(simInfo.getCardPosition(), simInfo.getIccid());
                    } else {
                        ToastHelper2.showToast(getString(R.string.switch_sim_failed));
                    }
                }
            });
        }
    }

    /**
     * Changes use states only when the device's selected slot matches a card in the list. With
     * slot 1 and cards in slots 0 and 1, slot 1 gets 1 and slot 0 gets 0. With slot 3 the states
     * from the server are left alone.
     */
    private void markSelectedSim(BasePropertyValue propertyValue, List<SimInfo> list) {
        if (!(propertyValue instanceof DeviceProperties)) {
            return;
        }
        DeviceProperties properties = (DeviceProperties) propertyValue;
        IntProperty valueItem = properties.getSimCardSelected();
        AppLog.error(tag, "valueItem:" + valueItem);
        if (valueItem != null) {
            int targetPosition = valueItem.getValue();
            if (list != null && !list.isEmpty()) {
                boolean have = false;
                for (SimInfo si : list) {
                    if (si.getCardPosition() == targetPosition) {
                        have = true;
                        break;
                    }
                }

                if (have) {
                    for (SimInfo si : list) {
                        if (si.getCardPosition() == targetPosition) {
                            si.setCardUseState(1);
                        } else {
                            si.setCardUseState(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * The dialog is created once, but its listener is replaced on every call, so its buttons
     * always act on the card most recently tapped.
     */
    public void showSwitchConfirmDialog(final SimInfo simInfo) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog();
            confirmDialog.setTitle(getString(R.string.reminder))
                    .setHintText(getString(R.string.switching_sim))
                    .setConfirmText(getString(R.string.cancel_switch))
                    .setCancelText(getString(R.string.go_on_switch))
                    .setGravity(Gravity.CENTER);
        }
        confirmDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment dialog) {
                // The texts are swapped above, so the cancel-side view reads go_on_switch: the
                // switch request is sent from here, and the dialog then closes itself.
                switchSim(simInfo);
                dialog.dismiss();
            }

            @Override
            public void onConfirm(BaseDialogFragment dialog) {
                dialog.dismiss();
            }
        });
        // Shown with the tag rebootDialog inside the fragment_dialog container.
        confirmDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "rebootDialog");
    }

    @Override
	protected void onPrepare() {
        loadStateNames();
        //获取deviceId
        if(getIntent() != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            AppLog.debug(tag, "deviceId: " + deviceId);
            device = App.getInstance().getAppState().getCameraById(deviceId);
            // The cast is what lets switchSim use controller to set the selected card.
            controller = (CameraSettingsClient)DeviceFactory.createDevice(device);
            loadSimCards();
        }
    }

    //上传切卡结果
    public void syncSwitchSimInfo(String mIccid) {
        JsonObject json = new JsonObject();
        json.addProperty("iccid",mIccid);

        json.addProperty("clientType","app");
        //用户切卡成功
        json.addProperty("switchType",1);

        RetrofitClients.getMainApi().switchCard(RequestBodyUtils.jsonObjectBody(json))
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse simInfoResponse) throws Exception {
                        AppLog.error(tag, "syncSwitchSimInfo:" + simInfoResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.info(tag, "syncSwitchSimInfo error:" + throwable.getMessage());
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    protected void initViews2() {
        contentLayout = findViewById(R.id.layout_content);
        loadingView = findViewById(R.id.view_loading);
        buyFlowView = findViewById(R.id.view_buy_flow);
        intelligentSwitch = findViewById(R.id.view_intelligent_switch);

        buyFlowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudMarketActivity.startPackages(SettingSimManageActivity.this, device.getAliDeviceId(), device.getDeviceName());
            }
        });
        intelligentSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch state is read inside the click handler: if it reads unchecked, the
                // user is asked to confirm turning off; if checked, on is sent at once.
                if(!intelligentSwitch.isChecked()){
                    showCloseSwitchPrompt();
                } else {
                    setIntelligentSwitch(true);
                }
            }
        });
        intelligentSwitch.setEnabled(false);
    }
}
