/*
 * Renders one camera row and keeps it in step with device events. setData binds a CameraInfo: it
 * drops the listeners of any previous device, builds the device client, requests properties,
 * registers status and "DeviceStatus" property listeners for the device id, then refreshes title,
 * offline view, online state, poster and badges. Channel and property callbacks redraw the row
 * only while the hosting activity is visible. Attaching to a window rebinds the stored camera and
 * detaching unregisters it, so listeners live only while the row is on screen. Taps on the poster
 * open a player activity, and the three icons report an analytics event and forward to an optional
 * OnItemActionListener.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.base.EventListener;
import com.zennetra.picamera.base.ValueChangeListener;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.channel.ChannelDownstreamManager;
import com.zennetra.picamera.channel.DeviceInfo2;
import com.zennetra.picamera.channel.ThingInfo;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.device.validation.PropertyTypeChecks;
import com.zennetra.picamera.device.validation.ValidationLog;
import com.zennetra.picamera.friend.model.SharedDevice;
import com.zennetra.picamera.nvr.NVRActivity;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.net.device.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.utils.FriendCache;
import com.zennetra.picamera.view.RedPointImageView;
import com.zennetra.picamera.view.ToastHelper2;

/**
 * Most public methods read cameraInfo without a null check, so they need setData to have run
 * first.
 */
public class CameraItemView extends ConstraintLayout implements View.OnClickListener, EventListener,
        ValueChangeListener, DevicePropertyRequestDispatcher.MainThreadResultListener
{
    private static final String TAG = CameraItemView.class.getSimpleName();
    public static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_ALT = 1;
    /**
     * Cover loaded when the camera has neither a poster bitmap nor a poster URI.
     */
    public static final String DEFAULT_COVER_URI = "file:///android_asset/cover/home_indow_photos02.jpg";
    /**
     * URIs starting with this prefix are loaded through Glide instead of ImageView.setImageURI.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private ImageView leftIcon = null;
    private TextView titleText = null;
    private TextView lineStateText = null;
    private ImageView posterView = null;
    private CameraOfflineItemView offlineView = null;
    private RedPointImageView videoIcon = null;
    private RedPointImageView newsIcon = null;
    private RedPointImageView settingIcon = null;
    /**
     * Null until setData. The value is kept across detach so onAttachedToWindow can rebind it.
     */
    private CameraInfo cameraInfo = null;
    /**
     * Rebuilt on every setData; the power-on path needs it to be a CameraSettingsClient.
     */
    private BaseIotDevice iotDevice;
    /**
     * May stay null; each icon click checks it before forwarding.
     */
    private OnItemActionListener unreadButtonListener;

    /**
     * Inflates the layout into this view and wires click handling for the poster and the three
     * icons, which are the only ids onClick accepts. It also sets its own background and margin
     * layout params.
     */
    public CameraItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup.inflate(context, R.layout.view_camera_item_view, this);

        posterView = findViewById(R.id.view_player_placeholder);
        posterView.setOnClickListener(this);
        leftIcon = findViewById(R.id.view_left_icon);
        titleText = findViewById(R.id.view_title_text);
        lineStateText = findViewById(R.id.view_line_state_text);

        offlineView = findViewById(R.id.view_offline_view);
        videoIcon = findViewById(R.id.view_icon_video);
        videoIcon.setOnClickListener(this);
        newsIcon = findViewById(R.id.view_icon_news);
        newsIcon.setOnClickListener(this);
        settingIcon = findViewById(R.id.view_icon_setting);
        settingIcon.setOnClickListener(this);

        // Needs setData to have run first, since cameraInfo is read without a null check. For
        // online devices, only status 2 sends a power-control request; any other status does
        // nothing. Offline devices go to the offline view's help flow.
        offlineView.setOnWatchHelpButtonClick(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cameraInfo.isOnline()) {
                    if (cameraInfo.getIpcDeviceStatus() == 2) {
                        if (!(iotDevice instanceof CameraSettingsClient)) {
                            AppLog.error(TAG, "onImageFlipClick() device not skyworth");
                            return;
                        }
                        SharedDevice device = FriendCache.getInstance().getFriend(cameraInfo.getAliDeviceId());
                        // Allowed when the account owns the device or the shared-device entry
                        // grants control; otherwise a permission toast is shown.
                        if (!(cameraInfo.isOwner() || device.canControlDevice())) {
                            ToastHelper2.showToast(getResources()
                                    .getString(R.string.no_operation_permission));
                            return;
                        }
                        CameraSettingsClient cameraSettingsClient = (CameraSettingsClient) iotDevice;
                        if (null != cameraSettingsClient) {
                            cameraSettingsClient.setPowerControl(1, 1, new JsonPanelCallback() {
                                @Override
                                public boolean runOnUiThread() {
                                    return true;
                                }

                                @Override
                                public void dispatchResponse(@NonNull PanelResponse response) {
                                    if (response.isSuccess()) {
                                        ToastHelper2.showToast(getContext()
                                                .getString(R.string.startup_success));
                                        ToastUtils.logOperation(String.format(getContext()
                                                .getString(R.string.log_device_on), cameraInfo.getDisplayName()));
                                    } else {
                                        ToastHelper2.showToast(getContext()
                                                .getString(R.string.startup_failed));
                                    }
                                }
                            });
                        }
                    }
                } else {
                    offlineView.onWatchHelpClick(cameraInfo);
                }
            }
        });

        Resources res = context.getResources();
        setBackground(res.getDrawable(R.drawable.home_camera_item_view_bg_default));

        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.MATCH_PARENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        lp.topMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_40);
        lp.leftMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_30);
        lp.rightMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_30);
        setLayoutParams(lp);
    }

    /**
     * A null camera does nothing. The channel listeners are removed by device id, while the
     * dispatcher listener is removed for this view as a whole.
     */
    private void unregisterCamera(CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            return;
        }
        ChannelDownstreamManager.getInstance().removeStatusListener(cameraInfo.getAliDeviceId(), this);
        ChannelDownstreamManager.getInstance().removePropertyListener(cameraInfo.getAliDeviceId(), "DeviceStatus", this);
        DevicePropertyRequestDispatcher.getInstance().removeListener(this);
    }

    /**
     * Picks the left icon from the product morphology string. Example: "3" online gives the online
     * NVR icon, "5" offline gives the offline boom icon. A missing kind, an empty morphology, "4"
     * or any unknown value falls back to the default icons, and all of these except "4" also log a
     * warning.
     */
    private int getOnlineStatusIcon(boolean isOnline) {
        final int onLineDefault = R.drawable.index_icon_singlegroup_online;
        final int offLineDefault = R.drawable.index_icon_singlegroup_offline;
        if (cameraInfo.getDeviceKind() == null) {
            AppLog.warn(TAG, "getStatusIcon: device product info is null, use old icon");
            return isOnline ? onLineDefault : offLineDefault;
        }

        if (TextUtils.isEmpty(cameraInfo.getDeviceKind().getProductMorphology())) {
            AppLog.warn(TAG, "getStatusIcon: device product morphology is empty, use old icon");
            return isOnline ? onLineDefault : offLineDefault;
        }

        final String productMorphology = cameraInfo.getDeviceKind().getProductMorphology();
        switch (productMorphology) {
            case "1":
            case "2":
                return isOnline ? R.drawable.index_icon_singlegroup_online_bullet : R.drawable.index_icon_singlegroup_offline_bullet;
            case "3":
                return isOnline ? R.drawable.index_icon_singlegroup_online_nvr : R.drawable.index_icon_singlegroup_offline_nvr;
            case "5":
            case "6":
                return isOnline ? R.drawable.index_icon_singlegroup_online_boom : R.drawable.index_icon_singlegroup_offline_boom;
            case "4":
                return isOnline ? onLineDefault : offLineDefault;
            default:
                AppLog.warn(TAG, String.format("getStatusIcon: productMorphology is invalid: %s, use old icon", productMorphology));
                return isOnline ? onLineDefault : offLineDefault;
        }
    }

    /**
     * Same fallback rules as getOnlineStatusIcon, keyed on the device type instead. Example: "IPC"
     * online gives the online boom icon, and "ipc" hits the default branch because the switch is
     * case-sensitive.
     */
    private int getDeviceTypeIcon(boolean isOnline) {
        final int onLineDefault = R.drawable.index_icon_singlegroup_online;
        final int offLineDefault = R.drawable.index_icon_singlegroup_offline;
        if (cameraInfo.getDeviceKind() == null) {
            AppLog.warn(TAG, "getStatusIcon: device product info is null, use old icon");
            return isOnline ? onLineDefault : offLineDefault;
        }

        if (TextUtils.isEmpty(cameraInfo.getDeviceKind().getDeviceType())) {
            AppLog.warn(TAG, "getStatusIcon: device type is empty, use old icon");
            return isOnline ? onLineDefault : offLineDefault;
        }

        final String deviceType = cameraInfo.getDeviceKind().getDeviceType();
        switch (deviceType) {
            case "NVR":
                return isOnline ? R.drawable.index_icon_singlegroup_online_nvr : R.drawable.index_icon_singlegroup_offline_nvr;
            case "2":
                return isOnline ? R.drawable.index_icon_singlegroup_online_bullet : R.drawable.index_icon_singlegroup_offline_bullet;
            case "IPC":
                return isOnline ? R.drawable.index_icon_singlegroup_online_boom : R.drawable.index_icon_singlegroup_offline_boom;

            default:
                AppLog.warn(TAG, String.format("getStatusIcon: deviceType is invalid: %s, use old icon", deviceType));
                return isOnline ? onLineDefault : offLineDefault;
        }
    }

    /**
     * Glide.with(this) ties the load to this view's lifetime, so a pending request is dropped when
     * the view goes away.
     */
    private void loadPosterUri(Uri uri)
    {
        Glide.with(this).load(uri).into(posterView);
    }

    /**
     * The setting badge shows only while an update is in progress for this device id.
     */
    public void refreshSettingUnread() {
        boolean isUnread = UpdateManager.getInstance().isUpdating(cameraInfo.getAliDeviceId());
        settingIcon.setUnread(isUnread);
    }

    /**
     * Picks the poster in priority order: a fixed cover for NVR or gateway devices, then the
     * cached bitmap, then the URI, then the default cover. A null cameraInfo leaves the current
     * image in place.
     */
    public void updatePoster()
    {
        if (cameraInfo == null)
        {
            return;
        }

        if (cameraInfo.isNvrOrGateway())
        {
            posterView.setImageResource(R.drawable.index_cover_nvr);
            return;
        }
        Uri posterUri;
        Bitmap posterBitmap;
        // Reads the URI and bitmap together under the cameraInfo monitor, so they form one pair
        // against any code that locks the same object.
        synchronized (cameraInfo)
        {
            posterUri = cameraInfo.getUri();
            posterBitmap = cameraInfo.getBitmap();
        }

        if (posterBitmap != null)
        {
            posterView.setImageBitmap(posterBitmap);
        }
        else if (posterUri != null)
        {
            AppLog.error(TAG, "posterUri:" + posterUri);
            if (posterUri.toString().startsWith(ASSET_PREFIX))
            {
                loadPosterUri(posterUri);
            }
            else
            {
                posterView.setImageURI(posterUri);
            }
        }
        else
        {
            loadPosterUri(Uri.parse(DEFAULT_COVER_URI));
        }
    }

    /**
     * A status event rebinds the whole row with the same camera. That removes and re-adds the
     * listeners and sends a new property request before redrawing.
     */
    @Override
    public void onEvent(@NonNull String iotId, @NonNull DeviceInfo2 thingInfo) {
        AppLog.error(TAG, "onThingStatusChanged: iotId:" + iotId);
        if (!CommonUtils.isActivityVisible(getContext())) {
            return;
        }
        setData(cameraInfo);
    }

    /**
     * Drops values that fail the DeviceProperties type check, results for other device ids,
     * results without a DeviceStatus, and any result while the activity is hidden. The received
     * status is only logged; refreshViewStatus then reads the status stored on cameraInfo.
     */
    @Override
    public void onResult(@NonNull final String productKey,
                         @NonNull final String iotId,
                         @NonNull final BasePropertyValue props) {
        final String TAG = CameraItemView.TAG;
        AppLog.debug(TAG, "onDevicePropertyUpdate: productKey = " + productKey + "，iotId = " + iotId);
        if (!PropertyTypeChecks.isDeviceProperties(props)) {
            ValidationLog.logInvalidProperty(TAG, props, "onDevicePropertyUpdate iotId:" + iotId);
            return;
        }

        DeviceProperties deviceProperty = (DeviceProperties) props;
        if (!CommonUtils.isActivityVisible(getContext()))
        {
            return;
        }

        if (cameraInfo != null && TextUtils.equals(iotId, cameraInfo.getAliDeviceId()) && deviceProperty.getDeviceStatus() != null) {
            int deviceStatus = deviceProperty.getDeviceStatus().getValue();
            AppLog.debug(TAG, "onDevicePropertyUpdate: nickname:" + cameraInfo.getDisplayName() + " deviceStatus = " + deviceStatus + " cameraInfo.deviceStatus:" + cameraInfo.getIpcDeviceStatus());
            refreshViewStatus();
            refreshNickname();
        }
    }

    /**
     * Always true, so the dispatcher never treats this listener as stale.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Only "DeviceStatus" changes redraw the row. That is also the only property setData registers
     * for.
     */
    @Override
    public void onValueChanged(@NonNull String iotId,
                                         @NonNull String propName,
                                         @NonNull ThingInfo thingInfo,
                                         @Nullable Object oldVal,
                                         @NonNull Object newVal) {
        Log.d(TAG, "onThingPropertiesChanged: " + propName);
        if (!CommonUtils.isActivityVisible(getContext())) {
            return;
        }

        if (TextUtils.equals(propName, "DeviceStatus")) {
            refreshViewStatus();
        }
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public OnItemActionListener getOnUnreadButtonListener() {
        return unreadButtonListener;
    }

    /**
     * Each of the four views that set this listener has a case. Any other id throws, so a new
     * clickable child must get a case here. The poster opens NVRActivity for NVR or gateway
     * devices and CameraActivity otherwise.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_player_placeholder:
                if (cameraInfo.isNvrOrGateway()) {
                    NVRActivity.launch(getContext(), cameraInfo);
                } else {
                    CameraActivity.launch(getContext(), cameraInfo);
                }
                break;
            case R.id.view_icon_video:
                UmengEventReporter.onHomeDeviceListItemPvrClick(getContext());
                if (unreadButtonListener != null) {
                    unreadButtonListener.onVideoClick(cameraInfo);
                }
                break;
            case R.id.view_icon_news:
                UmengEventReporter.onHomeDeviceListItemMessageClick(getContext());
                if (unreadButtonListener != null) {
                    unreadButtonListener.onNewsClick(cameraInfo);
                }
                break;
            case R.id.view_icon_setting:
                UmengEventReporter.onHomeDeviceListItemSettingClick(getContext());
                if (unreadButtonListener != null) {
                    unreadButtonListener.onSettingClick(cameraInfo);
                }
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + view.getId());
        }
    }

    /**
     * cameraInfo must be non-null, because its device id is read right away. The old camera is
     * unregistered before the field is replaced; otherwise its listeners would keep calling this
     * view after it shows another device. The refresh calls read the field, so they must come
     * after the assignment. INVISIBLE keeps the video icon's space in the layout for NVR or
     * gateway rows.
     */
    public void setData(CameraInfo cameraInfo)
    {
        unregisterCamera(this.cameraInfo);
        this.cameraInfo = cameraInfo;
        iotDevice = DeviceFactory.createDevice(cameraInfo);
        DevicePropertyRequestDispatcher.getInstance().requestWithCameraInfo(cameraInfo, this);
        ChannelDownstreamManager.getInstance().addStatusListener(cameraInfo.getAliDeviceId(), this);
        ChannelDownstreamManager.getInstance().addPropertyListener(cameraInfo.getAliDeviceId(), "DeviceStatus", this);
        refreshNickname();
        offlineView.queryFlowInfo(cameraInfo);
        refreshViewStatus();
        if (cameraInfo.isNvrOrGateway())
        {
            videoIcon.setVisibility(INVISIBLE);
        }
        else
        {
            videoIcon.setVisibility(VISIBLE);
        }
        // Only the message and setting badges are recomputed here; the video badge changes only
        // through setPVRUnread.
        refreshMessageUnread();
        refreshSettingUnread();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cameraInfo != null) {
            setData(cameraInfo);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterCamera(cameraInfo);
        super.onDetachedFromWindow();
    }

    public void setMessageUnread(boolean unread) {
        newsIcon.setUnread(unread);
    }

    public void setOnUnreadButtonListener(OnItemActionListener listener)
    {
        unreadButtonListener = listener;
    }

    public void setPVRUnread(boolean unread) {
        videoIcon.setUnread(unread);
    }

    public void setSettingUnread(boolean unread) {
        settingIcon.setUnread(unread);
    }

    /**
     * Online only when isOnline is true and the status equals 1. Example: true with status 2
     * shows the offline state. The poster is refreshed only when online.
     */
    public void refreshViewStatus()
    {
        boolean isOnline = cameraInfo.isOnline();
        AppLog.error(TAG, String.format("changeViewStatus: nickname:%s, isOnline:%s, deviceStatus:%s", cameraInfo.getDisplayName(), isOnline, cameraInfo.getIpcDeviceStatus()));
        if (!isOnline || cameraInfo.getIpcDeviceStatus() != 1) {
            leftIcon.setImageResource(getOnlineStatusIcon(false));
            lineStateText.setText(R.string.offline);
        } else {
            leftIcon.setImageResource(getOnlineStatusIcon(true));
            lineStateText.setText(R.string.online);
            updatePoster();
        }
        // Runs in both branches, so the offline overlay always follows the same cameraInfo as the
        // status text.
        offlineView.changeViewStatus(cameraInfo);
    }

    /**
     * Any count above zero shows the badge; zero or a negative count clears it.
     */
    public void refreshMessageUnread()
    {
        int messageCount = MessageUnreadCounter.getInstance().getCount(cameraInfo.getAliDeviceId());
        boolean isUnread = messageCount > 0;
        newsIcon.setUnread(isUnread);
    }

    public void refreshNickname()
    {
        // A null display name leaves the title blank, since TextView treats null text as empty.
        String title = cameraInfo.getDisplayName();
        titleText.setText(title);
    }

    /**
     * Receives the bound camera when its icon is tapped; each call comes after that icon's
     * analytics event has been reported.
     */
    public interface OnItemActionListener
    {
        void onNewsClick(CameraInfo cameraInfo);

        void onSettingClick(CameraInfo cameraInfo);

        void onVideoClick(CameraInfo cameraInfo);
    }
}
