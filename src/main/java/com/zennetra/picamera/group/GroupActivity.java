/*
 * Lists every group from GroupManager and lets the user add one through an EditDialogFragment
 * opened by the floating button. Tapping a group, or confirming a new name, opens
 * GroupDetailActivity with the name under "group.name". setupGroupAdapter uses groupList, which
 * initViews2 assigns, so initViews2 must already have run by the time onCreate calls
 * setupGroupAdapter after setContentView. The adapter registered with GroupManager is removed
 * again in onDestroy.
 */
package com.zennetra.picamera.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.ItemGroup;
import com.zennetra.picamera.view.ToastHelper2;

public class GroupActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = GroupActivity.class.getSimpleName();
    /**
     * Must match the key GroupDetailActivity reads and the literal GroupInfoItemView writes, or
     * the detail screen receives a null name.
     */
    private static final String GROUP_NAME_EXTRA = "group.name";

    private RecyclerView groupList;
    private GroupSettingAdapter groupAdapter;
    private FloatingActionButton addButton;
    private EditDialogFragment editDialog;

    public GroupActivity() {

    }

    private void setupGroupAdapter() {
        // The adapter registers itself with GroupManager in its constructor, which is why
        // onDestroy has to remove it.
        groupAdapter = new GroupSettingAdapter();
        groupAdapter.setOnItemClickListener(new GroupSettingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ItemGroup item) {
                Intent intent = new Intent(GroupActivity.this,
                        GroupDetailActivity.class);
                intent.putExtra(GROUP_NAME_EXTRA, item.getGroupName());
                startActivity(intent);
            }
        });
        groupList.setAdapter(groupAdapter);
    }

    private void showEditDialog() {
        // The button stays hidden while the dialog is up and is shown again only after a valid
        // confirm.
        addButton.hide();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is put into view_dialog only the first time; later calls just show the
        // already added instance.
        if (!editDialog.isAdded()) {
            transaction.replace(R.id.view_dialog, editDialog);
        }

        transaction.show(editDialog);
        transaction.commit();
    }

    @Override
    protected void initViews2() {
        groupList = (RecyclerView)findViewById(R.id.view_device_group_list);
        addButton = (FloatingActionButton)findViewById(R.id.view_floating_button);

        groupList.setLayoutManager(new LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false));
        DividerItemDecoration decoration = new DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        groupList.addItemDecoration(decoration);

        editDialog = new EditDialogFragment();
        editDialog.setOnConfirmListener(new EditDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm() {
                String input = editDialog.getInputText();
                // A name of only spaces, such as "   ", trims to empty, so a toast appears and the
                // dialog stays open.
                if (input == null || input.trim().length() == 0) {
                    ToastHelper2.showToast(getString(R.string.group_name_not_allow_empty));
                } else {
                    input = input.trim();
                    // The trimmed name goes to the manager as a new group; this code does not
                    // check it against the existing names.
                    groupAdapter.addGroup(input);
                    addButton.show();
                    Intent intent = new Intent(GroupActivity.this,
                            GroupDetailActivity.class);
                    // The detail screen receives the same trimmed name that was stored, so it can
                    // look the new group up.
                    intent.putExtra(GROUP_NAME_EXTRA, input);
                    startActivity(intent);
                    editDialog.dismiss();
                }
            }
        });

        // The activity itself handles the click; onClick filters by the button's id.
        addButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.view_floating_button) {
            showEditDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        setupGroupAdapter();
    }

    @Override
    protected void onDestroy() {
        // The adapter registered itself with the process-wide GroupManager; a closed screen
        // leaves no listener behind.
        GroupManager.getInstance().removeListener(groupAdapter);
        super.onDestroy();
    }
}
