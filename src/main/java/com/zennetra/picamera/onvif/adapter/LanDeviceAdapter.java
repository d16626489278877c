/*
 * Shows LAN devices in a RecyclerView, each wrapped in a Selectable so it carries a selection
 * flag, using one of two row layouts chosen by device type. Discovery results arrive through
 * addOrUpdateDevice or setDevices, which change the list and post notifications, and RecyclerView
 * then calls back into onCreateViewHolder and the two bind paths. Every bind reads the select mode
 * and the two visibility flags set by setFilter, so a new filter shows only after rows are
 * rebound. Row buttons forward to a DeviceActionListener, and upgrade state comes from a
 * DeviceUpgrader per ONVIF device, redrawn through the upgrade-button payload.
 */
package com.zennetra.picamera.onvif.adapter;

import android.annotation.SuppressLint;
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
import com.zennetra.picamera.onvif.bean.Selectable;
import com.zennetra.picamera.onvif.upgrade.DeviceUpgrader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("NotifyDataSetChanged")
@SuppressWarnings("unused")
public class LanDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "LanDeviceAdapter";
    /**
     * The three-argument onBindViewHolder compares payloads to these strings with equals; this one
     * makes it rebind the whole row from the device data.
     */
    private static final String payloadDataChange = "PAYLOAD_DATA_CHANGE";
    /**
     * This payload makes the partial bind redraw only the upgrade button of ONVIF rows.
     */
    private static final String payloadUpgradeButton = "PAYLOAD_DATA_UPGRADE_BUTTON";
    private Context context;
    /**
     * A row's position is its index in this list, and getItemViewType, both binds and all
     * selection methods index into it.
     */
    private List<Selectable<BaseDevice>> devices;
    private boolean selectMode = false; // 默认为常规模式，并非选择模式。
    /**
     * When this or showJco is false, rows of that type stay listed, but their child views are
     * disabled at bind time and toggleSelectAll skips them.
     */
    private boolean showOnvif = true;
    private boolean showJco = true;


    private DeviceActionListener listener;
    /**
     * Tapping a row's upgrade button hands that row's DeviceUpgrader to this callback; the binds
     * and checkAllUpgrades also attach it to upgraders.
     */
    private DeviceUpgrader.UpgradeListener upgradeCallback;

    public LanDeviceAdapter(Context context, List<Selectable<BaseDevice>> devices) {
        this.context = context;
        this.devices = devices;
    }

    /**
     * 提取主机IP
     */
    private String extractHost(String url) {
        // Callers get this empty string when the address can't be parsed, so the IP line shows
        // only its label.
        String host = "";

        try {
            URL aURL = new URL(url);
            // Only the host part is kept; scheme, port and path are dropped.
            host = aURL.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return host;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder picks the layout from this type: 2 gives the Jco row and any other
        // value the ONVIF row.
        return devices.get(position).getData().getDeviceType();
    }

    /**
     * 添加或更新局域网设备
     */
    public synchronized void addOrUpdateDevice(BaseDevice newDevice) {
        // Matching uses BaseDevice.equals, so a rediscovered device updates its existing row
        // instead of adding a duplicate.
        int index = indexOfDevice(newDevice);
        if (index >= 0) {
            // 找到对应设备。就直接替换；
            BaseDevice oldDevice = devices.get(index).getData();
            // Copying into the existing object keeps the same Selectable wrapper, so the row's
            // selection flag survives the update.
            oldDevice.copy(newDevice);
            AppLog.error(TAG, "addOrReplace, device info:" + oldDevice);
            // The payload sends this to the partial bind, which rebinds only this row.
            notifyItemChanged(index, payloadDataChange);
        } else {
            // 未找到对应设备，则添加到设备列表中
            Selectable<BaseDevice> selectable = new Selectable(newDevice);
            devices.add(selectable);
            // Example: with three rows and no match, the device goes to index 3 and
            // notifyItemInserted(3) adds just that row.
            notifyItemInserted(devices.size() - 1);
        }
    }

    /**
     * 设置设备列表
     */
    public synchronized void setDevices(Set<? extends BaseDevice> devices) {
        // A null set keeps the current list, but the notify below still runs and rebinds whatever
        // is shown.
        if (devices != null) {
            // A fresh list of fresh wrappers drops every previous selection, and row order follows
            // the set's iteration order.
            this.devices = new ArrayList<>();
            for (BaseDevice onvifDevice : devices) {
                this.devices.add(new Selectable(onvifDevice));
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class, fixed in onCreateViewHolder from the view type, decides which bind
        // runs; a DeviceHolder bind casts the data to OnvifDevice.
        Selectable<BaseDevice> selectable = devices.get(position);
        if (holder instanceof JcoDeviceHolder) {
            ((JcoDeviceHolder) holder).bind(selectable);
        } else {
            ((DeviceHolder) holder).bind(selectable);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full rebind was requested, as after notifyDataSetChanged or
        // notifyItemInserted.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, and it must be a String; if several notifications
            // were merged into one bind, the rest are ignored.
            String type = (String) payloads.get(0);
            if (payloadDataChange.equals(type)) {
                Selectable<BaseDevice> selectable = devices.get(position);
                if (holder instanceof JcoDeviceHolder) {
                    ((JcoDeviceHolder) holder).bind(selectable);
                } else {
                    ((DeviceHolder) holder).bind(selectable);
                }
            } else if (payloadUpgradeButton.equals(type)) {
                BaseDevice device = devices.get(position).getData();
                // Jco rows have no upgrade button, so they ignore this payload.
                if (holder instanceof DeviceHolder) {
                    ((DeviceHolder) holder).refreshUpgradeButton((OnvifDevice) device);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 类型 2 为萝卜头设备
        if (viewType == 2) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jco_device, parent, false);
            return new JcoDeviceHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lan_device, parent, false);
            return new DeviceHolder(view);
        }
    }

    /**
     * 获取选中的设备列表
     */
    public List<BaseDevice> getSelectedDevices() {
        // 存储已选中的设备列表
        List<BaseDevice> selectedDevices = new ArrayList<>();
        // No filter is checked here, so devices of hidden types are included when their flag is
        // set.
        if (devices != null) {
            for (Selectable<BaseDevice> selectable : devices) {
                if (selectable.isSelected()) {
                    selectedDevices.add(selectable.getData());
                }
            }
        }
        return selectedDevices;
    }

    /**
     * 获取设备位置
     * @param device 待查询设备
     * @return 设备存在于列表中，则返回对应的位置 p，且 p>=0；否则返回 p =-1
     */
    public int indexOfDevice(BaseDevice device) {
        int p = -1;

        // The linear scan stops at the first match; device must be non-null because equals is
        // called on it.
        for (int i = 0; i < devices.size(); i++) {
            BaseDevice old = devices.get(i).getData();
            if (device.equals(old)) {
                p = i;
                break;
            }
        }

        return p;
    }

    /**
     * 是否为选择模式
     */
    public boolean isSelectMode() {
        return this.selectMode;
    }

    /**
     * 刷新设备的升级按钮状态；设备不在列表中时刷新全部
     */
    public void notifyRefreshButton(OnvifDevice onvif) {
        // positionOf returns -1 when the list is null or List.indexOf finds no element equal to
        // the given device, and then every row gets the payload.
        int index = positionOf(onvif);
        AppLog.error(TAG, "notifyRefreshButton:" + index);
        if (index >=0) {
            notifyItemChanged(index, payloadUpgradeButton);
        } else {
            // Jco holders in the range ignore this payload, so only ONVIF rows redraw their
            // button.
            notifyItemRangeChanged(0, getItemCount(), payloadUpgradeButton);
        }
    }

    /**
     * 为所有ONVIF设备绑定升级回调
     */
    public void checkAllUpgrades() {
        try {
            // Each ONVIF device's upgrader gets upgradeCallback through bindListener(true, ...),
            // whereas the row bind attaches with false and only when no listener exists.
            for (int i = 0; i < getItemCount(); i++) {
                BaseDevice device = devices.get(i).getData();
                if (device instanceof OnvifDevice) {
                    DeviceUpgrader upgrader = DeviceUpgrader.getInstance((OnvifDevice) device);
                    upgrader.bindListener(true, upgradeCallback);
                }
            }
        } catch (Exception e) {
            // An exception ends the loop, so devices after the failing one get no listener.
            e.printStackTrace();
        }
    }

    /**
     * 全选状态取反
     */
    public void toggleSelectAll() {
        // With no rows there is nothing to toggle, so the method logs and returns without
        // notifying.
        if (getItemCount() <= 0) {
            AppLog.warn(TAG, "invalid item count:" + getItemCount());
            return;
        }

        // 判断是否全部选中
        boolean isAllSelected = true;
        // Rows of hidden types are skipped both here and in the setting loop, so their flags stay
        // as they are.
        for (Selectable<BaseDevice> selectable : devices) {
            if (!showJco && selectable.getData() instanceof JcoDevice)
                continue;
            if (!showOnvif && selectable.getData() instanceof OnvifDevice)
                continue;
            if (!selectable.isSelected()) {
                isAllSelected = false;
                break;
            }
        }

        // 反选
        boolean newSelectedState = !isAllSelected;
        for (Selectable<BaseDevice> selectable : devices) {
            if (!showJco && selectable.getData() instanceof JcoDevice)
                continue;
            if (!showOnvif && selectable.getData() instanceof OnvifDevice)
                continue;
            selectable.setSelected(newSelectedState);
        }

        // 通知更新
        notifyDataSetChanged();
    }

    /**
     * 清除所有选中项状态
     */
    public void clearSelection() {
        // Unlike toggleSelectAll, this also clears rows of hidden types.
        for (Selectable<BaseDevice> selectable : devices) {
            selectable.setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * 设置设备过滤规则
     * @param selectMode 是否为选择模式
     * @param showJco 是否显示萝卜头设备
     * @param showOnvif 是否显示ONVIF设备
     */
    public void setFilter(boolean selectMode, boolean showJco, boolean showOnvif) {
        // No notification is posted, so bound rows keep the old mode and enabled state until the
        // caller triggers a rebind.
        this.selectMode = selectMode;
        this.showJco = showJco;
        this.showOnvif = showOnvif;
    }

    public void setListener(DeviceActionListener listener) {
        this.listener = listener;
    }

    public void setUpgradeCallback(DeviceUpgrader.UpgradeListener upgradeCallback) {
        this.upgradeCallback = upgradeCallback;
    }

    private int positionOf(OnvifDevice onvif){
        // A null list gives -1, which notifyRefreshButton treats as a request to refresh all rows.
        return devices != null ? devices.indexOf(onvif) : -1;
    }



    /**
     * Holder for rows of view type 2; as an inner class it reads the adapter's context, flags and
     * listener at bind time.
     */
    class JcoDeviceHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView deviceName;       // 备注名称
        private TextView model;            // 设备型号
        private TextView firmwareVersion;  // 固件版本
        private TextView serialNumber;     // 序列号
        private TextView ip;               // IP地址
        private ImageView selectImage;
        private TextView modifyIpButton;
        private TextView resetFactoryButton;

        public JcoDeviceHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.view_icon);
            deviceName = itemView.findViewById(R.id.view_device_name);
            model = itemView.findViewById(R.id.view_model);
            firmwareVersion = itemView.findViewById(R.id.view_firmware_version);
            serialNumber = itemView.findViewById(R.id.view_sn);
            ip = itemView.findViewById(R.id.view_ip);
            modifyIpButton = itemView.findViewById(R.id.view_modify_ip);
            resetFactoryButton = itemView.findViewById(R.id.view_reset_factory);
            selectImage = itemView.findViewById(R.id.view_select_image);
        }

        public void bind(Selectable<BaseDevice> selectable) {
            // Each direct child is enabled or disabled from showJco, so a hidden type stays in the
            // list but looks inactive; the row root must be a ViewGroup.
            int total = ((ViewGroup) itemView).getChildCount();
            for (int i = 0; i < total; ++i) {
                View child = ((ViewGroup) itemView).getChildAt(i);
                child.setEnabled(showJco);
            }

            JcoDevice device = (JcoDevice) selectable.getData();
            model.setText(LanDeviceAdapter.this.context.getString(R.string.onvif_model) + device.getModel());
            serialNumber.setText(LanDeviceAdapter.this.context.getString(R.string.onvif_sn) + device.getId());
            ip.setText(LanDeviceAdapter.this.context.getString(R.string.onvif_ip) + device.getAddress());
            // An empty or null firmware version is shown as the unknown string inside the version
            // format.
            if (TextUtils.isEmpty(device.getFirmwareVersion())) {
                firmwareVersion.setText(LanDeviceAdapter.this.context.getString(R.string.lan_device_version, context.getString(R.string.unknow)));
            } else {
                firmwareVersion.setText(LanDeviceAdapter.this.context.getString(R.string.lan_device_version, device.getFirmwareVersion()));
            }
            selectImage.setVisibility(selectMode ? View.VISIBLE : View.GONE);

            if (selectMode) {
                selectImage.setSelected(selectable.isSelected());

                // Holders are recycled, so listeners are set on every bind and the other mode's
                // listeners are cleared; a tap flips the flag and the marker directly, without
                // notifying the adapter.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.debug(TAG, "onclick:" + selectable.isSelected());
                        selectable.setSelected(!selectable.isSelected());
                        selectImage.setSelected(selectable.isSelected());
                    }
                });

                modifyIpButton.setVisibility(View.GONE);
                resetFactoryButton.setVisibility(View.GONE);
                modifyIpButton.setOnClickListener(null);
                resetFactoryButton.setOnClickListener(null);
            } else {
                itemView.setOnClickListener(null);

                modifyIpButton.setVisibility(View.VISIBLE);
                resetFactoryButton.setVisibility(View.VISIBLE);
                // The click captures this bind's device, and listener is read at click time, so a
                // later setListener still applies.
                modifyIpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onModifyIp(device);
                        }
                    }
                });
                resetFactoryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onResetFactory(device);
                        }
                    }
                });
            }
        }
    }

    /**
     * Holder for every view type other than 2; it expects OnvifDevice data and also drives the
     * upgrade button.
     */
    class DeviceHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView deviceName;       // 备注名称
        private TextView model;            // 设备型号
        private TextView firmwareVersion;  // 固件版本
        private TextView serialNumber;     // 序列号
        private TextView ip;               // IP地址
        private ImageView selectImage;     // 选中状态
        private TextView connectButton;    // 连接按钮
        private TextView upgradeStatus;    // 升级按钮状态

        public DeviceHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.view_icon);
            deviceName = itemView.findViewById(R.id.view_device_name);
            model = itemView.findViewById(R.id.view_model);
            firmwareVersion = itemView.findViewById(R.id.view_firmware_version);
            serialNumber = itemView.findViewById(R.id.view_sn);
            ip = itemView.findViewById(R.id.view_ip);
            connectButton = itemView.findViewById(R.id.view_connect);
            upgradeStatus = itemView.findViewById(R.id.view_upgrade_status);
            selectImage = itemView.findViewById(R.id.view_select_image);
        }

        @SuppressLint("SetTextI18n")
        public void bind(Selectable<BaseDevice> selectable) {
            // The same enabling rule as the Jco row, driven by showOnvif.
            int total = ((ViewGroup) itemView).getChildCount();
            for (int i = 0; i < total; ++i) {
                View child = ((ViewGroup)itemView).getChildAt(i);
                child.setEnabled(showOnvif);
            }

            OnvifDevice device = (OnvifDevice) selectable.getData();
            // Without device information, model, serial and firmware all show the unknown string.
            if (device.getInformation() == null) {
                model.setText(context.getString(R.string.onvif_model) + context.getString(R.string.unknow));
                serialNumber.setText(context.getString(R.string.onvif_sn) + context.getString(R.string.unknow));
                firmwareVersion.setText(context.getString(R.string.lan_device_version, context.getString(R.string.unknow)));
            } else {
                model.setText(context.getString(R.string.onvif_model) + device.getInformation().getModel());
                serialNumber.setText(context.getString(R.string.onvif_sn) + device.getInformation().getSerialNumber());
                firmwareVersion.setText(context.getString(R.string.lan_device_version, device.getInformation().getFirmwareVersion()));
            }
            // Only the host of the device address URL is shown, or just the label if parsing
            // fails.
            ip.setText(context.getString(R.string.onvif_ip) + extractHost(device.getAddress()));

            // 检查该设备是否已注册固件升级功能
            DeviceUpgrader upgrader = DeviceUpgrader.getInstance(device);
            // The callback is attached, with false, only when the upgrader has no listener yet, so
            // a rebind doesn't replace an existing binding.
            if (upgrader.getListener() == null) {
                upgrader.bindListener(false, upgradeCallback);
            }

            selectImage.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            if (selectMode) {
                selectImage.setSelected(selectable.isSelected());

                // As in the Jco row, a tap flips the selection flag and marker in place, and the
                // action buttons are hidden and cleared below.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.debug(TAG, "onclick:" + selectable.isSelected());
                        selectable.setSelected(!selectable.isSelected());
                        selectImage.setSelected(selectable.isSelected());
                    }
                });

                connectButton.setVisibility(View.GONE);
                upgradeStatus.setVisibility(View.GONE);
                connectButton.setOnClickListener(null);
                upgradeStatus.setOnClickListener(null);
            } else {
                itemView.setOnClickListener(null);

                connectButton.setVisibility(View.VISIBLE);
                upgradeStatus.setVisibility(View.VISIBLE);
                connectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onConnect(device);
                        }
                    }
                });
                upgradeStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // upgradeCallback must have been set through setUpgradeCallback before a
                        // row is shown in normal mode, since it is called here without a check.
                        upgradeCallback.onUpgraderBound(upgrader);
                    }
                });
            }

            // 刷新升级按钮状态
            refreshUpgradeButton(device);
        }

        /**
         * 刷新升级按钮的状态
         */
        public void refreshUpgradeButton(OnvifDevice device) {
            // The status is read from the upgrader on every refresh, so the button follows the
            // upgrader's state rather than anything stored in the row.
            DeviceUpgrader upgrader = DeviceUpgrader.getInstance(device);
            int status = upgrader.getStatus();
            switch (status) {
                // Idle, checking and unknown statuses look the same: the check text on an enabled
                // gray button.
                case DeviceUpgrader.STATUS_IDLE:
                    upgradeStatus.setText(App.getInstance().getText(R.string.upgrade_check));
                    upgradeStatus.setTextColor(App.getInstance().getResources().getColor(R.color.mainTitleTextColor));
                    upgradeStatus.setEnabled(true);
                    upgradeStatus.setCompoundDrawables(null, null, null, null);
                    upgradeStatus.setBackgroundResource(R.drawable.button_gray_selector);
                    break;
                case DeviceUpgrader.STATUS_CHECKING_VERSION:
                    upgradeStatus.setText(App.getInstance().getText(R.string.upgrade_check));
                    upgradeStatus.setTextColor(App.getInstance().getResources().getColor(R.color.mainTitleTextColor));
                    upgradeStatus.setEnabled(true);
                    upgradeStatus.setCompoundDrawables(null, null, null, null);
                    upgradeStatus.setBackgroundResource(R.drawable.button_gray_selector);
                    break;
                // When a new version is found, the same enabled gray button offers to start the
                // upgrade.
                case DeviceUpgrader.STATUS_NEW_VERSION_FOUND:
                    upgradeStatus.setText(App.getInstance().getText(R.string.upgrade_start));
                    upgradeStatus.setTextColor(App.getInstance().getResources().getColor(R.color.mainTitleTextColor));
                    upgradeStatus.setEnabled(true);
                    upgradeStatus.setCompoundDrawables(null, null, null, null);
                    upgradeStatus.setBackgroundResource(R.drawable.button_gray_selector);
                    break;
                case DeviceUpgrader.STATUS_DOWNLOADING:
                case DeviceUpgrader.STATUS_SENDING_PACKAGE:
                    // 3: 下载中，4: 升级中
                    if (status == DeviceUpgrader.STATUS_DOWNLOADING) {
                        upgradeStatus.setText(App.getInstance().getText(R.string.upgrade_downloading));
                    } else {
                        upgradeStatus.setText(App.getInstance().getText(R.string.upgrade_ing));
                    }
                    // While downloading or sending, the button is disabled and shows an animation
                    // on its right side.
                    upgradeStatus.setTextColor(Color.WHITE);
                    upgradeStatus.setBackgroundResource(R.drawable.button_confirm_normal);
                    upgradeStatus.setEnabled(false);
                    AnimationDrawable drawable = (AnimationDrawable) ContextCompat.getDrawable(App.getInstance().getApplicationContext(), R.drawable.loading_juhua);
                    // setCompoundDrawables uses the bounds as given, so without this the drawable
                    // would have no size and not appear.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    upgradeStatus.setCompoundDrawables(null, null, drawable, null);
                    // The animation starts only when start is called; a new drawable is loaded on
                    // each refresh.
                    drawable.start();
                    break;
                case DeviceUpgrader.STATUS_SUCCESS:
                    // Success and failure are disabled end states that differ only in text and
                    // background.
                    upgradeStatus.setText(App.getInstance().getText(R.string.upgrade_success));
                    upgradeStatus.setTextColor(Color.WHITE);
                    upgradeStatus.setEnabled(false);
                    upgradeStatus.setCompoundDrawables(null, null, null, null);
                    upgradeStatus.setBackgroundResource(R.drawable.buttom_green_circular);
                    break;
                case DeviceUpgrader.STATUS_FAILED:
                    upgradeStatus.setText(App.getInstance().getText(R.string.upgrade_failure));
                    upgradeStatus.setTextColor(Color.WHITE);
                    upgradeStatus.setEnabled(false);
                    upgradeStatus.setCompoundDrawables(null, null, null, null);
                    upgradeStatus.setBackgroundResource(R.drawable.button_confirm_pressed);
                    break;
                default:
                    // An unknown status code is logged and falls back to the idle look.
                    AppLog.warn(TAG, String.format("refreshButtonUI: invalid mStatus:%d, please check!", status));
                    upgradeStatus.setText(App.getInstance().getText(R.string.upgrade_check));
                    upgradeStatus.setTextColor(App.getInstance().getResources().getColor(R.color.mainTitleTextColor));
                    upgradeStatus.setEnabled(true);
                    upgradeStatus.setCompoundDrawables(null, null, null, null);
                    upgradeStatus.setBackgroundResource(R.drawable.button_gray_selector);
                    break;
            }
        }
    }

    /**
     * Callbacks for the row buttons in normal mode: connect on ONVIF rows, and modify IP or
     * factory reset on Jco rows.
     */
    public interface DeviceActionListener {
        void onConnect(OnvifDevice device);
        void onModifyIp(JcoDevice device);
        void onResetFactory(JcoDevice device);
    }
}
