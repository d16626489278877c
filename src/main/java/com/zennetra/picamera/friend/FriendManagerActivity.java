/*
 * Shows the user's friend list, lets the user pull to refresh it, and lets the user delete a
 * friend or change an alias. loadFriendList fetches the list on an IO thread and shows the rows or
 * an error text on the main thread; pull-to-refresh and a successful return from AddFriendActivity
 * both lead back to it. A tap on a row opens a delete confirmation dialog. A long press opens a
 * reused popup menu with alias and delete actions, and a confirmed delete calls deleteFriend. The
 * screen switches between list and empty text only through showFriendList and showEmptyMessage.
 */
package com.zennetra.picamera.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.friend.response.FriendListResponse;
import com.zennetra.picamera.mine.FriendMangerListAdapter;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Response;

public class FriendManagerActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FriendManagerActivity.class.getSimpleName();
    /**
     * Spinner image in the refresh header that is rotated while a pull-to-refresh is running.
     */
    private ImageView headerLoadingImage = null;
    private RefreshLayout refreshLayout;
    /**
     * Tags the AddFriendActivity launch so onActivityResult2 can recognise its result.
     */
    private int requestCode = nextRequestCode();
    private RecyclerView friendList;
    private TextView emptyView;
    private LoadingView loadingView;
    private FriendMangerListAdapter adapter;
    /**
     * Built lazily on the first long press and reused afterwards; aliasMenuItem and deleteMenuItem
     * are looked up from the same content view.
     */
    private PopupWindow menuWindow;
    private TextView aliasMenuItem;
    private View deleteMenuItem;

    @Override
    protected void initViews2() {
        emptyView = findViewById(R.id.view_empty);
        loadingView = findViewById(R.id.view_loading);
        refreshLayout = findViewById(R.id.devicelist_refreshlayout);
        headerLoadingImage = findViewById(R.id.iv_home_camera_header_loading);
        findViewById(R.id.view_add_friend).setOnClickListener(this);
        friendList = findViewById(R.id.view_friend_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        friendList.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        friendList.addItemDecoration(itemDecoration);
        setupRefresh();
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Starts the rotation only when none is attached, so repeated refreshes do not
                // stack animations.
                if (headerLoadingImage.getAnimation() == null) {
                    Animation rotateAnim = AnimationUtils.loadAnimation(FriendManagerActivity.this, R.anim.loading);
                    rotateAnim.setInterpolator(new LinearInterpolator());
                    headerLoadingImage.startAnimation(rotateAnim);
                }
                // Every pull-to-refresh, including the one started by autoRefresh, ends up here.
                loadFriendList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_add_friend) {
            // AddFriendActivity is opened in add mode; its RESULT_OK comes back through
            // onActivityResult2.
            AddFriendActivity.startForResult(this, AddFriendActivity.TYPE_ADD, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_manager);
        loadingView.setVisibility(View.VISIBLE);
        loadFriendList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Rebinds the rows from the adapter's current list when the screen comes back to the
            // front.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        disposables.clear();
    }

    /**
     * The Observable emits once, with the raw Retrofit response, on the IO thread and delivers it
     * on the main thread. The subscription goes into disposables, so onStop cancels a load still
     * in flight. The result is either the list (code 200), an empty text with the body's code, or,
     * when the body is null, an empty text with the HTTP status code. For example, an HTTP 500
     * with no body shows the request_error text followed by ":500".
     */
    private void loadFriendList() {
        AppLog.debug(TAG, "queryUserFriendList");
        Observable.create((ObservableOnSubscribe<Response<FriendListResponse>>) emitter -> {
            emitter.onNext(RetrofitClients.getMainApi().getUserFriendList().execute());
            emitter.onComplete();
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Response<FriendListResponse>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Response<FriendListResponse> response) {
                        FriendListResponse friendListResponse = response.body();
                        // When the screen is no longer started, the result is dropped without
                        // touching views.
                        if (!isStarted()) return;
                        if (friendListResponse != null) {
                            if (friendListResponse.getCode() == 200) {
                                showFriendList(friendListResponse.getFriends());
                            } else {
                                showEmptyMessage(getString(R.string.request_error) + ":" + friendListResponse.getCode());
                            }
                        } else {
                            showEmptyMessage(getString(R.string.request_error) + ":" + response.code());
                        }
                        loadingView.setVisibility(View.GONE);
                        // Ends the pull-to-refresh animation only if a refresh started this load;
                        // the first load from onCreate does not.
                        finishRefreshIfNeeded();
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info(TAG, e.toString());
                        if (!isStarted()) return;
                        // A network failure shows the "friend list empty" text, and
                        // showEmptyMessage hides the loading view too.
                        showEmptyMessage(getString(R.string.friend_list_empty));
                        finishRefreshIfNeeded();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void showDeleteDialog(FriendInfo friendInfo) {
        AppLog.debug(TAG, "showDeleteDialog, friendInfo:" + friendInfo.getFriendPhone());
        CenterDialog deleteFriendDialog = new CenterDialog();
        deleteFriendDialog.setHintText(getString(R.string.delete_friend_dialog_hint))
                .setLeftText(getString(R.string.cancel), false)
                .setRightText(getString(R.string.delete), true)
                .setListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        // The dialog is dismissed before the delete request starts; cancel only
                        // dismisses it.
                        deleteFriend(friendInfo);
                    }
                });
        FragmentUtils.showFragment(getSupportFragmentManager(), deleteFriendDialog, "friend_delete");
    }

    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for this screen's own request code triggers a reload, which goes
        // through the refresh listener with the header animation.
        if (this.requestCode == requestCode && resultCode == Activity.RESULT_OK) {
            refreshLayout.autoRefresh();
        }
    }

    private void showFriendList(List<FriendInfo> friendInfoList) {
        if (friendInfoList == null || friendInfoList.isEmpty()) {
            showEmptyMessage(getString(R.string.friend_list_empty));
        } else {
            emptyView.setVisibility(View.GONE);
            friendList.setVisibility(View.VISIBLE);
            // Each successful load builds a new adapter, and the click listener is attached to
            // that new instance.
            adapter = new FriendMangerListAdapter(friendInfoList);
            friendList.setAdapter(adapter);
            adapter.setOnItemClickListener(new FriendMangerListAdapter.OnItemClickListener() {
                @Override
                public void onItemLongClick(View v, FriendInfo friendInfo) {
                    showItemMenu(v, friendInfo);
                }

                @Override
                public void onItemClick(View v, FriendInfo friendInfo) {
                    // A plain tap asks to delete the friend; the long press opens the alias and
                    // delete menu.
                    showDeleteDialog(friendInfo);
                }
            });
        }
    }

    private void showItemMenu(View anchorView, FriendInfo friendInfo) {
        if (menuWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_friend_menu, null);
            menuWindow = new PopupWindow(contentView,
                    getResources().getDimensionPixelSize(R.dimen.lazydimen_400),
                    getResources().getDimensionPixelSize(R.dimen.lazydimen_440));
            menuWindow.setOutsideTouchable(true);
            menuWindow.setFocusable(false);
            menuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            aliasMenuItem = contentView.findViewById(R.id.view_add_alias);
            deleteMenuItem = contentView.findViewById(R.id.view_delete);
        }
        // Listeners are set again on every show so they capture the current friendInfo and anchor
        // row, not those of an earlier long press.
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the highlight that the row gets when the menu opens, however the menu is
                // closed.
                anchorView.setSelected(false);
            }
        });
        // The label says "add" or "modify" depending on whether the friend has an alias, and that
        // same label is passed on to SetFriendAliasActivity.
        if (TextUtils.isEmpty(friendInfo.getAlias())) {
            aliasMenuItem.setText(R.string.add_friend_alias);
        } else {
            aliasMenuItem.setText(R.string.modify_friend_alias);
        }
        aliasMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindow.dismiss();
                SetFriendAliasActivity.start(FriendManagerActivity.this, aliasMenuItem.getText().toString(), friendInfo);
            }
        });
        deleteMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(friendInfo);
                menuWindow.dismiss();
            }
        });
        int[] location = computeMenuLocation(anchorView);
        anchorView.setSelected(true);
        menuWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    /**
     * The empty text and the list are shown alternately, and the loading view is hidden on every
     * error or empty path.
     */
    private void showEmptyMessage(String message) {
        emptyView.setText(message);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        friendList.setVisibility(View.GONE);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FriendManagerActivity.class);
        context.startActivity(intent);
    }

    /**
     * x is half the width left over after the menu's dimension is taken from the row width, and it
     * does not include the row's own window x. y is the row's bottom edge, raised a little. For
     * example, a row 1000 px wide and 120 px tall at window y 300, with dimensions of 210 and 15
     * px, gives x = (1000 - 210) / 2 = 395 and y = 300 + 120 - 15 = 405.
     */
    private int[] computeMenuLocation(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int aliasPopupX = (view.getWidth() - getResources().getDimensionPixelSize(R.dimen.lazydimen_210)) / 2;
        // Negative, so the menu slightly overlaps the bottom of the row.
        int offsetY = -getResources().getDimensionPixelSize(R.dimen.lazydimen_15);
        int aliasPopupY = location[1] + view.getHeight() + offsetY;
        AppLog.debug(TAG, "location[1]: " + location[1] + ", addDevicesView.getHeight: " + view.getHeight());
        return new int[]{aliasPopupX, aliasPopupY};
    }

    private void deleteFriend(FriendInfo friendInfo) {
        loadingView.setVisibility(View.VISIBLE);
        AppLog.debug(TAG, "deleteFriend");
        Observable.create((ObservableOnSubscribe<BaseResponse>) emitter -> {
            // The friend is identified to the server by user id. The call blocks on the IO thread,
            // and an exception goes to onError.
            Response<BaseResponse> response = RetrofitClients.getMainApi().deleteFriend(friendInfo.getFriendUserId()).execute();
            AppLog.error(TAG, "deleteFriend:" + (response == null ? "" : response.body()));
            BaseResponse baseResponse;
            // A missing body becomes a default BaseResponse, which reaches onNext and is judged
            // only by its code.
            if (response == null || response.body() == null) {
                baseResponse = new BaseResponse();
            } else {
                baseResponse = response.body();
            }
            emitter.onNext(baseResponse);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        AppLog.debug(TAG, "deleteFriend:" + baseResponse);
                        loadingView.setVisibility(View.GONE);
                        if (baseResponse.getCode() == 200) {
                            // The row is removed only after the server reports code 200. If that
                            // leaves the list empty, showFriendList(null) switches the screen to
                            // the empty text.
                            adapter.removeItem(friendInfo);
                            List<FriendInfo> list = adapter.getFriendInfoList();
                            if (list == null || list.isEmpty()) {
                                showFriendList(null);
                            }
                        } else {
                            ToastHelper2.showToast(getString(R.string.delete_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info(TAG, "deleteFriend:" + e.toString());
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.delete_failed));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void finishRefreshIfNeeded() {
        // finishRefresh is only called while the layout is actually in its refreshing state.
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
    }
}
