/*
 * Lists the cameras the signed-in account owns and opens the friend-sharing screen for the one
 * tapped. onCreate sets the layout and then calls onPrepare, which filters the app-wide camera
 * list held in App state and hands the result to ShareManagerAdapter. The RecyclerView it fills is
 * looked up in initViews2 and given a vertical layout with inset dividers.
 */
package com.zennetra.picamera.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.friend.FriendShareActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareManagerActivity extends BaseActivity {
    private RecyclerView recyclerView;

    public static void start(Context context) {
        // No extras are passed; the screen reads its cameras from the app state.
        Intent intent = new Intent(context, ShareManagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        // recyclerView must already be assigned by initViews2 when this runs. A null or empty
        // camera list gives an empty adapter rather than an error.
        List<CameraInfo> cameraInfoList = App.getInstance().getAppState().getCameraList();
        List<CameraInfo> myDeviceList = new ArrayList<>();
        if (cameraInfoList != null && !cameraInfoList.isEmpty()) {
            for (CameraInfo cameraInfo : cameraInfoList) {
                // Only entries with owner type 1, that is devices the account owns, are listed.
                if (cameraInfo.getAliDevice().getOwned() == 1 && cameraInfo.isOwner()) {
                    myDeviceList.add(cameraInfo);
                }
            }
        }
        ShareManagerAdapter adapter = new ShareManagerAdapter(myDeviceList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ShareManagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, CameraInfo camera) {
                // The tapped camera is handed to the friend-sharing screen.
                FriendShareActivity.start(ShareManagerActivity.this, camera);
            }
        });
    }

    @Override
    protected void initViews2() {
        recyclerView = findViewById(R.id.view_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_share);
        // onPrepare comes after setContentView so that the list view exists when the adapter is
        // attached.
        onPrepare();
    }
}
