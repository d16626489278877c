/*
 * Shows a vertical list of the app state's cameras that have no location info, and calls onRefresh
 * only on rows that are at least half on screen. playVisibleItems runs once after the first
 * layout, then again DELAY_MS after scrolling stops, a drag ends or the activity resumes; each of
 * those sites removes a pending playRunnable before posting, so a burst of triggers ends in one
 * pass. When a drag ends, the adapter's camera order is saved. onPause calls onHide on visible
 * rows, and onStop cancels a queued pass and drops the keep-screen-on flag.
 */
package com.zennetra.picamera.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.home.tabcamera.CameraListPlayAdapter;
import com.zennetra.picamera.utils.CameraInfoManager;
import com.zennetra.picamera.view.RecyclerViewSpacesItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CameraListPlayActivity extends BaseActivity implements WeakHandler.MessageListener {

    /**
     * Delay in milliseconds between an idle scroll, a drag end or a resume and the refresh pass.
     */
    private static final int DELAY_MS = 500;
    private RecyclerView recyclerView;
    private CameraListPlayAdapter adapter;
    /**
     * Built with this activity as its MessageListener; here it is used only to post and cancel
     * playRunnable.
     */
    WeakHandler handler = new WeakHandler(this);
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            playVisibleItems();
        }
    };

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Adds R.dimen.lazydimen_20, rounded down to whole pixels by getDimensionPixelOffset, as
        // row spacing under the name bottom_decoration.
        RecyclerViewSpacesItemDecoration itemDecoration = new RecyclerViewSpacesItemDecoration("bottom_decoration", getResources().getDimensionPixelOffset(R.dimen.lazydimen_20));
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new CameraListPlayAdapter();
        recyclerView.setAdapter(adapter);

        // The callback is given the adapter so drag events can act on its items; the listener
        // below adds lift, vibration, saving and a new refresh pass.
        final RecyItemTouchHelperCallback recyItemTouchHelperCallback = new RecyItemTouchHelperCallback(adapter);
        recyItemTouchHelperCallback.setItemStateListener(new RecyItemTouchHelperCallback.OnItemStateListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Any non-idle state, drag or swipe, lifts the row to translationZ 50 so it draws
                // above its neighbours, and gives one short vibration.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setTranslationZ(50);
                    vibrate(viewHolder.itemView.getContext());
                }
            }

            @Override
            public void onClearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Dropping restores elevation 0, then persists the adapter's camera list in its
                // current order.
                viewHolder.itemView.setTranslationZ(0);

                CameraInfoManager.saveCameraListSequence(((CameraListPlayAdapter)recyclerView.getAdapter()).getCameras());

                // Rows may have moved in or out of view, so visibility is checked again after the
                // delay.
                handler.removeCallbacks(playRunnable);
                handler.postDelayed(playRunnable, DELAY_MS);
            }
        });

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(recyItemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                AppLog.error(tag, "onScrollStateChanged， newState：" + newState);
                // Dragging and settling states only log; rows are checked once the list stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.removeCallbacks(playRunnable);
                    handler.postDelayed(playRunnable, DELAY_MS);
                }
            }
        });

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                AppLog.error(tag, "onGlobalLayout");
                // Removed on its first call so it runs once; holders are laid out by then, so
                // findViewHolderForAdapterPosition can find them.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                playVisibleItems();
            }
        });
    }

    private void releaseHolders() {
        // Visits every adapter position; only positions with a laid-out holder return non-null, so
        // off-screen rows are skipped.
        for (int index = 0; index < recyclerView.getAdapter().getItemCount(); ++index) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
            if (viewHolder != null && viewHolder instanceof CameraListPlayAdapter.CameraListViewHolder) {
                CameraListPlayAdapter.CameraListViewHolder cameraListViewHolder = (CameraListPlayAdapter.CameraListViewHolder)viewHolder;
                cameraListViewHolder.onShow();
            }
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, CameraListPlayActivity.class));
    }

    /**
     * A row is refreshed when at least half its height is on screen, tested as rect.height() * 2
     * >= getHeight(). Example: a 400 px row with 200 px showing gives 400 >= 400 and is refreshed;
     * with 199 px showing, 398 < 400, so it is not.
     */
    private void playVisibleItems() {
        AppLog.error(tag, "changePlayState, getScrollState:" + recyclerView.getScrollState());

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            AppLog.error(tag, "first:" + firstVisibleItem + ", last:" + lastVisibleItem);

            // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when nothing is
            // laid out; first is clamped to 0, and an empty list then exits on last == -1.
            if (firstVisibleItem < 0) {
                firstVisibleItem = 0;
            }
            if (firstVisibleItem == -1 || lastVisibleItem == -1 || (lastVisibleItem < firstVisibleItem)) {
                AppLog.error(tag, "invalid visible, after correct, first:" + firstVisibleItem + ", last:" + lastVisibleItem);
                return;
            }

            // One Rect is reused; getGlobalVisibleRect overwrites it for each row and returns
            // false when the row is fully clipped.
            Rect rect = new Rect();
            for (; firstVisibleItem <= lastVisibleItem; ++firstVisibleItem) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(firstVisibleItem);
                if (viewHolder != null && viewHolder instanceof CameraListPlayAdapter.CameraListViewHolder) {
                    CameraListPlayAdapter.CameraListViewHolder cameraListViewHolder = (CameraListPlayAdapter.CameraListViewHolder)viewHolder;
                    boolean cover = viewHolder.itemView.getGlobalVisibleRect(rect);
                    AppLog.error(tag, "index：" + firstVisibleItem
                            + ", height:" + rect.height()
                            + " , getHeight:" + viewHolder.itemView.getHeight()
                            + ", cover:" + cover);
                    if (cover && rect.height() * 2 >= viewHolder.itemView.getHeight()) {
                        cameraListViewHolder.onRefresh();
                    }
                }
            }
        }
    }

    /**
     * Uses the same visible range as playVisibleItems but calls onHide on every visible row, with
     * no half-height rule.
     */
    private void pauseVisibleItems() {
        AppLog.error(tag, "changePlayState, getScrollState:" + recyclerView.getScrollState());

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            AppLog.error(tag, "first:" + firstVisibleItem + ", last:" + lastVisibleItem);

            if (firstVisibleItem < 0) {
                firstVisibleItem = 0;
            }
            if (firstVisibleItem == -1 || lastVisibleItem == -1 || (lastVisibleItem < firstVisibleItem)) {
                AppLog.error(tag, "invalid visible, after correct, first:" + firstVisibleItem + ", last:" + lastVisibleItem);
                return;
            }

            for (; firstVisibleItem <= lastVisibleItem; ++firstVisibleItem) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(firstVisibleItem);
                if (viewHolder != null && viewHolder instanceof CameraListPlayAdapter.CameraListViewHolder) {
                    CameraListPlayAdapter.CameraListViewHolder cameraListViewHolder = (CameraListPlayAdapter.CameraListViewHolder) viewHolder;
                    cameraListViewHolder.onHide();
                }
            }
        }
    }


    @Override
    protected void initViews2() {
        recyclerView = findViewById(R.id.layout_vertical_view);
        initRecyclerView();
    }

    private void showDeviceList(List<CameraInfo> list) {
        // A null list logs size -1 and is ignored, leaving the adapter's current items in place.
        AppLog.warn(tag, "showDeviceListView: size:" + ((list != null)? list.size() : -1));
        if (list == null) {
            AppLog.warn(tag, "showDeviceListView: should not be null, check please.");
            return;
        }

        adapter.updateList(list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_list_play);

        List<CameraInfo> allCameraInfos = App.getInstance().getAppState().getCameraList();
        // Filtering a copy leaves the shared list in the app state unchanged.
        List<CameraInfo> cameraInfos = new ArrayList<>(allCameraInfos);
        Iterator<CameraInfo> iterator = cameraInfos.iterator();
        while (iterator.hasNext())
        {
            CameraInfo info = iterator.next();
            // Only cameras with location info are dropped; null entries stay in the list.
            if (info != null && info.hasLocationInfo())
            {
                iterator.remove();
            }
        }

        showDeviceList(cameraInfos);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseHolders();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing hides every visible row at once, without the delay used before refreshing them.
        pauseVisibleItems();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are refreshed through the delayed runnable, so onResume itself refreshes nothing.
        handler.removeCallbacks(playRunnable);
        handler.postDelayed(playRunnable, DELAY_MS);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AppLog.debug(tag, "onStart()");
        // The screen stays on while the activity is started; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();

        AppLog.debug(tag, "onStop");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Cancels a queued pass so it can't refresh rows after the activity is stopped.
        handler.removeCallbacks(playRunnable);
    }

    /**
     * Gives one 30 ms vibration at default amplitude; API 26 and later use VibrationEffect, older
     * releases the plain millisecond overload. A device without a vibrator gets nothing.
     */
    public void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (!vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(30);
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }
}
