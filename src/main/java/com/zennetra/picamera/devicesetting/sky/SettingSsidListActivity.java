/*
 * Fills a list with the SSIDs from the device's last Wi-Fi scan and returns the tapped SSID to the
 * caller. On Android 6.0 and later, coarse location must be granted first; without it the
 * permission is requested and the list is filled from the permission callback. Each fill reads the
 * cached scan results into an SSID-keyed map, then replaces the adapter's contents with the map's
 * keys.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists SSIDs from the last Wi-Fi scan. Picking one finishes with RESULT_OK and its SSID in
 * "ssid".
 */
public class SettingSsidListActivity extends BaseActivity {
    private static final String TAG = "CameraSettingSsidListAc";

    private static final int REQUEST_LOCATION_PERMISSION = 1;

    /**
     * Keyed by SSID, so networks sharing a name collapse into one row and the later scan entry
     * wins; rows appear in the map's iteration order, not scan order.
     */
    private Map<String, ScanResult> scanResultMap = new ArrayMap<>();
    private ListView ssidListView;
    private ArrayAdapter<String> ssidAdapter;

    /**
     * Refreshes immediately when location is already granted or the platform predates runtime
     * permissions; otherwise it only asks, and onRequestPermissionsResult does the refill.
     */
    private void refreshSsidList() {

        //注册定位权限,android 6.0 扫描权限需要打开定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int checkPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                //权限没有获取到
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            } else {
                scanWifiNetworks();
                ssidAdapter.clear();
                ssidAdapter.addAll(scanResultMap.keySet());

                AppLog.debug(TAG, "registerPermission: " + scanResultMap.size());
                ssidAdapter.notifyDataSetChanged();
            }
        } else {

            scanWifiNetworks();
            ssidAdapter.clear();
            ssidAdapter.addAll(scanResultMap.keySet());

            AppLog.debug(TAG, "registerPermission: " + scanResultMap.size());
            ssidAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initViews2() {

        ssidListView = findViewById(R.id.view_ssid_list);
        // Backed by a new ArrayList so the adapter accepts clear and addAll on each refresh.
        ssidAdapter = new ArrayAdapter<>(this, R.layout.item_simple_list_text_view, new ArrayList<String>());
        ssidListView.setAdapter(ssidAdapter);
        ssidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent data = new Intent();
                // Row text is the SSID, returned under "ssid" as the network screens read it.
                data.putExtra("ssid", ssidAdapter.getItem(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // The first fill happens during view setup; it may trigger the permission request.
        refreshSsidList();
    }

    /**
     * Reads the results WifiManager already holds and does not start a new scan; the map is
     * cleared first, so a null or empty result list leaves the SSID list empty.
     */
    public void scanWifiNetworks() {

        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(WIFI_SERVICE);
        List<ScanResult> scanResults = wifiManager.getScanResults();

        scanResultMap.clear();
        if (null != scanResults && scanResults.size() > 0) {

            for (int i = 0; i < scanResults.size(); i++) {

                ScanResult scanResult = scanResults.get(i);
                scanResultMap.put(scanResult.SSID, scanResult);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_ssid_list);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Refills for this request code whatever grantResults holds.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {

            scanWifiNetworks();
            ssidAdapter.clear();
            ssidAdapter.addAll(scanResultMap.keySet());
            ssidAdapter.notifyDataSetChanged();
        }
    }
}
