/*
 * Displays discovered LAN devices in a RecyclerView using two row layouts. View type 2 gets a
 * JcoDeviceHolder bound to a JcoDevice, and any other type gets a DeviceHolder bound to an
 * OnvifDevice, so getDeviceType must agree with the concrete class or the casts in
 * onBindViewHolder fail. Callers feed rows through upsertDevice or setDevices. Updates are sent
 * with payload markers, so a data change rebinds one holder in place and an upgrade-state change
 * redraws only its upgrade button. Upgrade state comes from the DeviceUpgrader obtained per
 * OnvifDevice, and taps are forwarded to a DeviceActionListener and a
 * DeviceUpgrader.UpgradeListener set by the owner.
 */
package com.zennetra.picamera.onvif.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.bean.BaseDevice;
import com.zennetra.picamera.onvif.bean.JcoDevice;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.upgrade.DeviceUpgrader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final String TAG = "DeviceAdapter";

    /**
     * Payload markers passed to notifyItemChanged; the payload-aware onBindViewHolder compares the
     * first payload against them to choose a full field rebind or a button-only redraw.
     */
    private static final String PAYLOAD_CHANGE = "PAYLOAD_DATA_CHANGE";
    private static final String PAYLOAD_UPGRADE_BUTTON = "PAYLOAD_DATA_UPGRADE_BUTTON";
    private Context context;
    /**
     * Backing list, held by reference until setDevices swaps in a fresh copy; every position-based
     * method reads this field.
     */
    private List<BaseDevice> devices;


    /**
     * Read only when a JcoDeviceHolder binds; setSelectMode does not notify, so rows show a new
     * mode only after their next bind.
     */
    private boolean selectMode = false;

    private DeviceActionListener actionListener;

    /**
     * Handed to each device's upgrader on bind and in queryAllUpgradeStatus, and called directly
     * when an upgrade button is tapped, so it should be set before rows bind.
     */
    private DeviceUpgrader.UpgradeListener upgradeListener;

    public DeviceAdapter(Context context, List<BaseDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    private String extractHost(String urlString) {
        URL url;
        String ip = "";
        try {
            url = new URL(urlString);
            ip = url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Matches with equals through List.indexOf, so an equal but different instance is found;
     * returns -1 when absent or when the list is null.
     */
    private int indexOfDevice(OnvifDevice device) {
        if (devices != null) return devices.indexOf(device);
        return -1;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no rows before a list is supplied.
        return (devices == null) ? 0 : devices.size();
    }


    @Override
    public int getItemViewType(int position) {
        // The returned type decides the layout in onCreateViewHolder and therefore which holder
        // class and cast are used in binding.
        return devices.get(position).getDeviceType();
    }

    /**
     * An equal device is replaced in place. An unequal one is appended; for example, with 3 rows
     * it lands at index 3, which is devices.size() - 1 after the add. A replacing OnvifDevice is
     * also passed to its upgrader through updateDevice. Synchronized with setDevices on the
     * adapter instance.
     */
    public synchronized void upsertDevice(BaseDevice device) {
        if (devices.contains(device)) {
            int index = devices.indexOf(device);
            devices.set(index, device);
            if (device instanceof OnvifDevice) {
                DeviceUpgrader.getInstance((OnvifDevice) device).updateDevice((OnvifDevice) device);
            }
            // Sending a payload lets RecyclerView's default item animator reuse the same holder
            // instead of crossfading a new one, and routes to the payload-aware bind.
            notifyItemChanged(index, PAYLOAD_CHANGE);
        } else {
            devices.add(device);
            notifyItemInserted(devices.size() - 1);
        }
    }

    public synchronized void setDevices(Set<? extends BaseDevice> set) {
        // Copies the set into a new ArrayList, so row order follows the set's iteration order and
        // later changes to the set do not reach the adapter. Every row is invalidated because no
        // per-item change is known.
        devices = new ArrayList<>(set);
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Redraws only the upgrade button of the device's row. When the device is not found (index
     * -1), the payload goes to every row, and rows whose holder is not a DeviceHolder ignore it.
     */
    public void notifyRefreshButton(OnvifDevice device) {
        int index = indexOfDevice(device);
        AppLog.error(TAG, "notifyRefreshButton:" + index);
        if (index >= 0) {
            notifyItemChanged(index, PAYLOAD_UPGRADE_BUTTON);
        } else {
            notifyItemRangeChanged(0, getItemCount(), PAYLOAD_UPGRADE_BUTTON);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Full bind; the holder class chosen in onCreateViewHolder decides which device cast and
        // bind method run.
        BaseDevice device = devices.get(position);
        if (holder instanceof JcoDeviceHolder) {
            ((JcoDeviceHolder) holder).bind((JcoDevice) device);
        } else {
            ((DeviceHolder) holder).bind((OnvifDevice) device);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind was requested, so the two-argument overload
        // does the work.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is inspected and it is cast to String, so only this adapter's
            // marker strings are expected here.
            String type = (String) payloads.get(0);
            if (PAYLOAD_CHANGE.equals(type)) {
                BaseDevice device = devices.get(position);
                if (holder instanceof JcoDeviceHolder) {
                    ((JcoDeviceHolder) holder).bind((JcoDevice) device);
                } else {
                    ((DeviceHolder) holder).bind((OnvifDevice) device);
                }
            } else if (PAYLOAD_UPGRADE_BUTTON.equals(type)) {
                BaseDevice device = devices.get(position);
                // JCO rows have no upgrade button, so this payload leaves them unchanged.
                if (holder instanceof DeviceHolder) {
                    ((DeviceHolder) holder).refreshUpgradeButton((OnvifDevice) device);
                }
            }

        }
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 根据 ViewType 动态加载不同的布局
        if (viewType == 2) {
            // Must mirror getItemViewType: type 2 inflates the JCO layout, and every other value
            // falls through to the LAN layout below.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jco_device, parent, false);
            return new JcoDeviceHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lan_device, parent, false);
            return new DeviceHolder(view);
        }


    }

    /**
     * Binds upgradeListener, with flag true, to the upgrader of each OnvifDevice in list order.
     * The try wraps the whole loop, so an exception on one device stops the remaining devices from
     * being bound.
     */
    public void queryAllUpgradeStatus() {
        try {
            for (int i = 0; i < getItemCount(); i++) {
                BaseDevice baseDevice = devices.get(i);
                if (baseDevice instanceof OnvifDevice) {
                    DeviceUpgrader.getInstance((OnvifDevice) baseDevice).bindListener(true, upgradeListener);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;

    }

    public void setActionListener(DeviceActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setUpgradeListener(DeviceUpgrader.UpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    /**
     * Row for an OnvifDevice; child views are looked up once in the constructor and reused each
     * time the holder is recycled for another position.
     */
    class DeviceHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView deviceName;
        private TextView model;
        private TextView firmwareVersion;
        private TextView serialNumber;
        private TextView ip;
        private TextView connectButton;

        private TextView upgradeStatus;


        public DeviceHolder(@NonNull View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.view_icon);
            this.deviceName = itemView.findViewById(R.id.view_device_name);
            this.model = itemView.findViewById(R.id.view_model);
            this.firmwareVersion = itemView.findViewById(R.id.view_firmware_version);
            this.serialNumber = itemView.findViewById(R.id.view_sn);
            this.ip = itemView.findViewById(R.id.view_ip);
            this.connectButton = itemView.findViewById(R.id.view_connect);
            this.upgradeStatus = itemView.findViewById(R.id.view_upgrade_status);
        }

        public void bind(OnvifDevice device) {
            // Without device information, model, serial and firmware all show the unknown string;
            // for example, the model row reads the onvif_model label followed by the unknow text.
            if (device.getInformation() == null) {
                model.setText(context.getString(R.string.onvif_model) + context.getString(R.string.unknow));
                serialNumber.setText(context.getString(R.string.onvif_sn) + context.getString(R.string.unknow));
                firmwareVersion.setText(context.getString(R.string.lan_device_version, context.getString(R.string.unknow)));
            } else {
                model.setText(context.getString(R.string.onvif_model) + device.getInformation().getModel());
                String sn = device.getInformation().getSerialNumber();
                serialNumber.setText(context.getString(R.string.onvif_sn) + sn);
                firmwareVersion.setText(context.getString(R.string.lan_device_version, device.getInformation().getFirmwareVersion()));
            }
            String ipString = extractHost(device.getAddress());
            ip.setText(context.getString(R.string.onvif_ip) + ipString);
            // Reassigned on every bind because holders are recycled; the closure captures this
            // position's device, and actionListener is read at click time.
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != actionListener) {
                        actionListener.onConnect(device);
                    }
                }
            });

            // Each bind attaches the shared upgrade listener, with flag false, to this device's
            // upgrader. A tap hands that upgrader to onUpgraderBound, and the button is then drawn
            // from the upgrader's current status.
            DeviceUpgrader deviceUpgrader = DeviceUpgrader.getInstance(device);
            deviceUpgrader.bindListener(false, upgradeListener);
            upgradeStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeListener.onUpgraderBound(deviceUpgrader);
                }
            });
            refreshUpgradeButton(device);

        }

        /**
         * Maps upgrader status to the button. Idle and checking show an enabled check action, and
         * a found version shows an enabled start action. Downloading and sending disable it and
         * add a spinner. Failure and success disable it with their own backgrounds. Any other
         * status is logged and drawn like idle.
         */
        public void refreshUpgradeButton(OnvifDevice device) {
            int deviceStatus = DeviceUpgrader.getInstance(device).getStatus();
            switch (deviceStatus) {
                case DeviceUpgrader.STATUS_IDLE:
                case DeviceUpgrader.STATUS_CHECKING_VERSION: {
                    this.upgradeStatus.setText(App.getInstance().getText(R.string.upgrade_check));
                    this.upgradeStatus.setTextColor(App.getInstance().getResources().getColor(R.color.mainTitleTextColor));
                    this.upgradeStatus.setEnabled(true);
                    // Clearing the compound drawables removes a spinner that a recycled holder may
                    // still carry from a downloading or sending state.
                    this.upgradeStatus.setCompoundDrawables(null, null, null, null);
                    this.upgradeStatus.setBackgroundResource(R.drawable.button_gray_selector);
                    break;
                }
                case DeviceUpgrader.STATUS_NEW_VERSION_FOUND: {
                    this.upgradeStatus.setText(App.getInstance().getText(R.string.upgrade_start));
                    this.upgradeStatus.setTextColor(App.getInstance().getResources().getColor(R.color.mainTitleTextColor));
                    this.upgradeStatus.setEnabled(true);
                    this.upgradeStatus.setCompoundDrawables(null, null, null, null);
                    this.upgradeStatus.setBackgroundResource(R.drawable.button_gray_selector);
                    break;
                }

                case DeviceUpgrader.STATUS_DOWNLOADING: {
                    this.upgradeStatus.setText(App.getInstance().getText(R.string.upgrade_downloading));
                    this.upgradeStatus.setTextColor(Color.WHITE);
                    this.upgradeStatus.setBackgroundResource(R.drawable.button_confirm_normal);
                    this.upgradeStatus.setEnabled(false);
                    // setCompoundDrawables draws with the drawable's own bounds, so bounds are set
                    // to its intrinsic size first or nothing would appear; start() then runs the
                    // frame animation.
                    AnimationDrawable deleting = (AnimationDrawable) ContextCompat.getDrawable(App.getInstance().getApplicationContext(), R.drawable.loading_juhua);
                    deleting.setBounds(0, 0, deleting.getIntrinsicWidth(), deleting.getIntrinsicHeight());
                    this.upgradeStatus.setCompoundDrawables(null, null, deleting, null);
                    deleting.start();
                    break;
                }
                case DeviceUpgrader.STATUS_SENDING_PACKAGE: {
                    this.upgradeStatus.setText(App.getInstance().getText(R.string.upgrade_ing));
                    this.upgradeStatus.setTextColor(Color.WHITE);
                    this.upgradeStatus.setBackgroundResource(R.drawable.button_confirm_normal);
                    this.upgradeStatus.setEnabled(false);
                    AnimationDrawable deleting = (AnimationDrawable) ContextCompat.getDrawable(App.getInstance().getApplicationContext(), R.drawable.loading_juhua);
                    deleting.setBounds(0, 0, deleting.getIntrinsicWidth(), deleting.getIntrinsicHeight());
                    this.upgradeStatus.setCompoundDrawables(null, null, deleting, null);
                    deleting.start();
                    break;
                }

                // Failure and success leave the button disabled, so taps do not reach the upgrade
                // listener until the status changes and the row is redrawn.
                case DeviceUpgrader.STATUS_FAILED: {
                    this.upgradeStatus.setText(App.getInstance().getText(R.string.upgrade_failure));
                    this.upgradeStatus.setTextColor(Color.WHITE);
                    this.upgradeStatus.setEnabled(false);
                    this.upgradeStatus.setCompoundDrawables(null, null, null, null);
                    this.upgradeStatus.setBackgroundResource(R.drawable.button_confirm_pressed);
                    break;
                }
                case DeviceUpgrader.STATUS_SUCCESS: {
                    this.upgradeStatus.setText(App.getInstance().getText(R.string.upgrade_success));
                    this.upgradeStatus.setTextColor(Color.WHITE);
                    this.upgradeStatus.setEnabled(false);
                    this.upgradeStatus.setCompoundDrawables(null, null, null, null);
                    this.upgradeStatus.setBackgroundResource(R.drawable.buttom_green_circular);
                    break;
                }

                default: {
                    AppLog.warn(TAG, String.format("refreshButtonUI: invalid mStatus:%d, please check!", deviceStatus));
                    // unknown status: show the same check button as the stopped state
                    this.upgradeStatus.setText(App.getInstance().getText(R.string.upgrade_check));
                    this.upgradeStatus.setTextColor(App.getInstance().getResources().getColor(R.color.mainTitleTextColor));
                    this.upgradeStatus.setEnabled(true);
                    this.upgradeStatus.setCompoundDrawables(null, null, null, null);
                    this.upgradeStatus.setBackgroundResource(R.drawable.button_gray_selector);
                    break;
                }
            }
        }
    }

    /**
     * Row for a JcoDevice, with modify-IP and factory-reset actions and a selection marker whose
     * visibility follows selectMode.
     */
    class JcoDeviceHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView deviceName;
        private TextView model;
        private TextView firmwareVersion;
        private TextView serialNumber;
        private TextView ip;
        private TextView modifyIp;

        private TextView resetFactory;

        private ImageView selectImage;


        public JcoDeviceHolder(@NonNull View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.view_icon);
            this.deviceName = itemView.findViewById(R.id.view_device_name);
            this.model = itemView.findViewById(R.id.view_model);
            this.firmwareVersion = itemView.findViewById(R.id.view_firmware_version);
            this.serialNumber = itemView.findViewById(R.id.view_sn);
            this.ip = itemView.findViewById(R.id.view_ip);
            this.modifyIp = itemView.findViewById(R.id.view_modify_ip);
            this.resetFactory = itemView.findViewById(R.id.view_reset_factory);

            this.selectImage = itemView.findViewById(R.id.view_select_image);
        }

        public void bind(JcoDevice device) {
            // The device id fills the serial-number field, and the address is shown as given
            // rather than passed through extractHost.
            model.setText(context.getString(R.string.onvif_model) + device.getModel());
            serialNumber.setText(context.getString(R.string.onvif_sn) + device.getId());
            ip.setText(context.getString(R.string.onvif_ip) + device.getAddress());
            // TextUtils.isEmpty treats both null and an empty string as missing, so either case
            // shows the unknown text.
            if (TextUtils.isEmpty(device.getFirmwareVersion())) {
                firmwareVersion.setText(context.getString(R.string.lan_device_version, context.getString(R.string.unknow)));
            } else {
                firmwareVersion.setText(context.getString(R.string.lan_device_version, device.getFirmwareVersion()));
            }

            // The marker and the row click listener follow selectMode at bind time; outside select
            // mode the listener is removed by passing null.
            selectImage.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            this.itemView.setOnClickListener(selectMode ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            } : null);

            // Both action buttons capture this position's device and check actionListener at click
            // time, so taps before a listener is set are ignored.
            modifyIp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != actionListener) {
                        actionListener.onModifyIp(device);
                    }
                }
            });

            resetFactory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != actionListener) {
                        actionListener.onResetFactory(device);
                    }
                }
            });

        }
    }

    /**
     * Row callbacks: onConnect comes only from OnvifDevice rows, while onModifyIp and
     * onResetFactory come only from JCO rows.
     */
    public interface DeviceActionListener {
        void onConnect(OnvifDevice device);

        void onModifyIp(JcoDevice device);

        void onResetFactory(JcoDevice device);
    }


}
