/*
 * Lists nearby Wi-Fi networks whose SSID starts with a fixed prefix, rescans every few seconds,
 * and connects to the one the user taps. Attaching creates the SkyWifiManager and registers a
 * Wi-Fi state receiver. When Wi-Fi becomes enabled or the confirm button is clicked, location
 * permission is requested and, if it is granted, MSG_SCAN is posted to the WeakHandler, whose
 * handleMessage reschedules itself, scans, filters and rebuilds the list. Tapped networks go
 * through onItemClick, with encrypted ones first asking for a password in WifiPasswordFragment.
 * SkyWifiManager reports back through onConnected, onConnectFailed or onTimeout, and success stops
 * the scan loop and returns to the host's ONVIF screen.
 */
package com.zennetra.picamera.onvif.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.OnvifActivity;
import com.zennetra.picamera.onvif.adapter.WifiAdapter;
import com.zennetra.picamera.onvif.utils.ErrorInfo;
import com.zennetra.picamera.onvif.utils.SkyWifiManager;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.List;

public class SoftApFragment extends Fragment implements View.OnClickListener, WeakHandler.MessageListener, WifiAdapter.ScanResultClickListener, SkyWifiManager.WifiConnectListener {

    private static final String TAG = SoftApFragment.class.getSimpleName();

    /**
     * Holds the status last returned by PermissionUtils.requestPermission; it is only compared
     * against PERMISSION_GRANTED.
     */
    private int permissionResult = 0;
    private WeakHandler handler;
    private BroadcastReceiver wifiStateReceiver;
    private SkyWifiManager wifiHelper;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    /**
     * The same value is used when removing messages, so only this fragment's scan loop is cleared.
     */
    private static final int MSG_SCAN = 10000;
    /**
     * Delay between scan rounds: 3 * 1000 = 3000 ms.
     */
    private long scanInterval = 3 * 1000;

    public SoftApFragment() {
        // The handler is built here with this fragment as its listener, so handleMessage receives
        // every scan message.
        handler = new WeakHandler(this);
    }

    private void populateWifiList(List<ScanResult> resultList) {
        // A new adapter is created on every scan round, so the whole list is replaced roughly
        // every 3 seconds and the click listener must be set again each time.
        WifiAdapter adapter = new WifiAdapter(getContext(), resultList);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void returnToOnvif() {
        FragmentActivity activity = getActivity();
        // Hosts other than OnvifActivity get no navigation; the call does nothing for them.
        if (activity instanceof OnvifActivity) {
            ((OnvifActivity)activity).showOnvifFragment();
        }
    }

    private void unregisterWifiReceiver() {
        getActivity().unregisterReceiver(wifiStateReceiver);
    }

    private void requestLocationPermission() {
        // If permission is not granted yet, no scan starts here; a later confirm click or Wi-Fi
        // enable event calls this again.
        permissionResult = PermissionUtils.requestPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
            loadingView.setVisibility(View.VISIBLE);
            // Removing pending scans before sending keeps a single loop; without it each call
            // would start another self-rescheduling chain and multiply the scan rate.
            handler.removeMessages(MSG_SCAN);
            handler.sendEmptyMessage(MSG_SCAN);
        } else {
            AppLog.debug(TAG, "requestPermissions Manifest.permission.ACCESS_FINE_LOCATION");
        }
    }

    private void initViews(View view) {
        View confirmBtn = view.findViewById(R.id.view_confirm);
        confirmBtn.setOnClickListener(this);

        loadingView = view.findViewById(R.id.view_loading);
        recyclerView = view.findViewById(R.id.view_soft_ap_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void registerWifiReceiver() {
        // A new receiver is built on each registration, and the field keeps the latest one so
        // unregisterWifiReceiver removes that instance.
        wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                AppLog.debug(TAG, "action:" + action);
                if (TextUtils.equals(action, WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    // A missing extra falls back to WIFI_STATE_UNKNOWN, which never matches
                    // WIFI_STATE_ENABLED.
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    AppLog.debug(TAG, "state:" + state);
                    if (state == WifiManager.WIFI_STATE_ENABLED) {
                        // start scan imminently
                        requestLocationPermission();
                    }
                }
            }
        };
        // WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so the current state is delivered right
        // after registering, and an already enabled Wi-Fi triggers the permission check without
        // waiting for a change.
        getActivity().registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    @Override
    public void onConnectFailed(String ssid, ErrorInfo errorInfo) {
        AppLog.warn(TAG, "connectFailed " + ssid + " info:" + errorInfo);
        // A failure only hides the loading view; the scan loop keeps running so the list stays
        // fresh for another attempt.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onConnected(String ssid) {
        AppLog.error(TAG, "connectSuccess ssid:" + ssid);
        // The scan loop is stopped before leaving this screen so no further scans or list rebuilds
        // happen.
        handler.removeMessages(MSG_SCAN);
        loadingView.setVisibility(View.GONE);
        returnToOnvif();
    }

    @Override
    public void onTimeout(String ssid) {
        // Unlike a plain failure, a timeout is shown to the user as a toast.
        ToastHelper2.showToast("connect " + ssid + " timeout");
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View view, final ScanResult result) {
        // For encrypted networks the connection starts only from the dialog's onConfirm, which is
        // also where the loading view appears; cancelling does nothing.
        if (SkyWifiManager.isEncrypted(result)) {
            WifiPasswordFragment fragment = new WifiPasswordFragment();
            fragment.setSsid(result.SSID);
            fragment.setListener(new WifiPasswordFragment.InputListener() {
                @Override
                public void onCancel(WifiPasswordFragment fragment) {

                }

                @Override
                public void onConfirm(WifiPasswordFragment dialog, String password) {
                    wifiHelper.connectWithPassword(result.SSID, password, SoftApFragment.this);
                    loadingView.setVisibility(View.VISIBLE);
                }
            });
            FragmentUtils.showFragment(getActivity().getSupportFragmentManager(), fragment, "input_pwd");
        } else {
            // An open network that is already the current connection needs no reconnect, so the
            // screen returns at once.
            if (wifiHelper.isCurrentConnection(result.SSID)) {
                returnToOnvif();
            } else {
                // if current connection not equal to this
                wifiHelper.connect(result.SSID, this);
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_SCAN) {
            // The next round is scheduled before scanning, so the loop continues every
            // scanInterval until onConnected or onDestroy removes it.
            handler.sendEmptyMessageDelayed(MSG_SCAN, scanInterval);
            // The startScan result is only logged; findScanResults reads whatever results are
            // available, which may come from an earlier scan.
            boolean result = wifiHelper.startScan();
            AppLog.debug(TAG, "startScan result:" + result);
            final String SSID_PREFIX = "SKY-IPC";
            // keep only the camera's soft AP networks
            List<ScanResult> resultList = wifiHelper.findScanResults(SSID_PREFIX);
            AppLog.debug(TAG, "resultList size:" + resultList.size());
            populateWifiList(resultList);
            // The loading view is hidden only once at least one matching network is found; an
            // empty list leaves it showing.
            if (resultList != null && !resultList.isEmpty()) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is cast to Activity, so this fragment expects to be attached directly to an
        // Activity.
        wifiHelper = new SkyWifiManager((Activity)context);
        registerWifiReceiver();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_confirm) {
            requestLocationPermission();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_soft_ap, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending scan messages are dropped so the handler stops scanning once the fragment is
        // destroyed.
        handler.removeMessages(MSG_SCAN);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterWifiReceiver();
    }
}
