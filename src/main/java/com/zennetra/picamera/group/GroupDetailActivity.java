/*
 * Shows one group, named by the "group.name" extra: the cameras inside it through
 * CurrentGroupDetailAdapter and the cameras outside it through OtherGroupDetailAdapter, both
 * listening to GroupManager. A row tap in the upper list calls updateCameraGroup, and one in the
 * lower list calls moveCameraToGroup. The delete button opens a ConfirmDialog whose confirm
 * removes the group and finishes the activity. initViews2 reads the extra through onPrepare first,
 * because the title, both adapters and the dialog hint all need groupName.
 */
package com.zennetra.picamera.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonTitleView;

public class GroupDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = GroupDetailActivity.class.getSimpleName();
    /**
     * Must equal GroupActivity's key for the name to arrive.
     */
    private static final String GROUP_NAME_EXTRA = "group.name";
    public static final String EXTRA_GROUP_INFO = "extra_group_info";

    private CommonTitleView titleView;

    private RecyclerView currentGroupList;
    private RecyclerView otherGroupList;
    private CurrentGroupDetailAdapter currentGroupAdapter;
    private OtherGroupDetailAdapter otherGroupAdapter;
    private String groupName;
    private ConfirmDialog deleteDialog;

    public GroupDetailActivity() {
    }

    private void showDeleteDialog() {
        // The dialog goes into the view_dialog container under the tag "deleteGroupDialog".
        deleteDialog.showDialog(getSupportFragmentManager(),
                R.id.view_dialog,
                "deleteGroupDialog");
    }

    @Override
    protected void onPrepare() {
        Intent intent = getIntent();
        // Null when the activity is started without the extra; the title, both adapters and the
        // hint then all receive null.
        groupName = intent.getStringExtra(GROUP_NAME_EXTRA);
    }

    @Override
    protected void initViews2() {
        // Called here so that groupName is set before any of the views below use it.
        onPrepare();
        titleView = findViewById(R.id.view_title);
        titleView.setTitle(groupName);

        currentGroupList = (RecyclerView)findViewById(R.id.view_current_group_list);
        otherGroupList = (RecyclerView)findViewById(R.id.view_other_camera_list);

        currentGroupList.setLayoutManager(new LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false));
        // Each adapter registers with GroupManager in its constructor, so onDestroy has to remove
        // both.
        currentGroupAdapter = new CurrentGroupDetailAdapter(groupName);
        currentGroupList.setAdapter(currentGroupAdapter);

        otherGroupList.setLayoutManager(new LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false));
        otherGroupAdapter = new OtherGroupDetailAdapter(groupName);
        otherGroupList.setAdapter(otherGroupAdapter);

        // The listener reads deleteDialog only when the button is clicked, by which time the
        // dialog has been built below.
        findViewById(R.id.view_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });

        deleteDialog = new ConfirmDialog();
        deleteDialog.setTitle(getString(R.string.delete_current_group));
        deleteDialog.setConfirmText(getString(R.string.confirm));
        deleteDialog.setCancelText(getString(R.string.cancel));
        // The hint text has the group's name formatted into the delete_current_group_hint string.
        deleteDialog.setHintText(String.format(getString(R.string.delete_current_group_hint),
                groupName));
        deleteDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel(BaseDialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }

            @Override
            public void onConfirm(BaseDialogFragment dialogFragment) {
                // The group is removed by name before the dialog is dismissed and the screen is
                // closed.
                GroupManager.getInstance().removeGroup(groupName);
                dialogFragment.dismiss();
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detial);
    }

    @Override
    protected void onDestroy() {
        // Both adapters registered themselves with the process-wide GroupManager; a closed
        // screen leaves no listener behind.
        GroupManager.getInstance().removeListener(currentGroupAdapter);
        GroupManager.getInstance().removeListener(otherGroupAdapter);
        super.onDestroy();
    }
}
