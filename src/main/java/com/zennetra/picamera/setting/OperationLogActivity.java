/*
 * Shows stored operation log entries, newest first, in pages of PAGE_SIZE rows read from the
 * greenDAO operation log table. loadPage queries on an IO thread and delivers on the main thread,
 * where it creates or extends the adapter. It also advances page and turns load-more on only while
 * rows remain. onCreate loads page 0, and each later load-more pull loads the current page.
 * totalCount and page are shared between the background query and the main-thread result handler.
 */
package com.zennetra.picamera.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.data.OperationLog;
import com.zennetra.picamera.greendao.database.TbOperationLogDao;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class OperationLogActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private LoadingView loadingView;
    /**
     * Rows per page; the offset of page n is n * PAGE_SIZE.
     */
    private static final int PAGE_SIZE =100;
    private ImageView footLoadingView = null;
    /**
     * Read from the table only when page 0 loads, then reused for later pages.
     */
    private long totalCount = 0;
    /**
     * Index of the next page to load; it goes up only after a page comes back with rows.
     */
    private int page = 0;
    private OperationLogAdapter adapter;

    private void initRefresh(){
        // Pull-to-refresh stays off. Load-more starts off and is turned on by loadPage only when
        // more rows remain.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Starts the footer spin animation only if none is attached already, so repeated
                // pulls do not restart it.
                if(null == footLoadingView.getAnimation()) {
                    Animation anim = AnimationUtils.loadAnimation( OperationLogActivity.this, R.anim.loading);
                    anim.setInterpolator(new LinearInterpolator());
                    footLoadingView.startAnimation(anim);
                }
                loadPage(page);
            }
        });
    }

    /**
     * With 250 rows: page 0 (offset 0) gives 100 rows, page becomes 1, and 100 < 250 keeps
     * load-more on. Page 1 gives 100 more, page becomes 2, and 200 < 250 keeps it on. Page 2
     * (offset 200) gives 50 rows, page becomes 3, and 300 < 250 turns it off.
     */
    private void loadPage(final int pageNum){
        Single.create(new SingleOnSubscribe<List<OperationLog>>() {
            @Override
            public void subscribe(SingleEmitter<List<OperationLog>> emitter) throws Exception {
                List<OperationLog> list = null;
                if(pageNum == 0){
                    totalCount = App.getInstance().getDaoSession().getTbOperationLogDao().count();
                }
                AppLog.debug(tag, "count：" + totalCount + ", page:"+pageNum);
                // An empty table skips the query and emits an empty list, so the handler shows the
                // no-log toast.
                if(totalCount>0) {
                    int offset = pageNum * PAGE_SIZE;
                    list = App.getInstance().getDaoSession().getTbOperationLogDao().queryBuilder()
                            .offset(offset)
                            .orderDesc(TbOperationLogDao.Properties.Time).limit(PAGE_SIZE).list();
                    AppLog.debug(tag, "list:" + (null != list ? list.size() : -1));
                }else{
                    list = new ArrayList<>();
                }
                emitter.onSuccess(list);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<OperationLog>>() {
            @Override
            public void accept(List<OperationLog> data) throws Exception {
                // Every result ends the load-more state, even an empty one.
                refreshLayout.finishLoadMore();
                if(null != data && !data.isEmpty()) {
                    // The first non-empty page creates the adapter and attaches it; later pages
                    // are appended to it.
                    if(adapter == null){
                        adapter = new OperationLogAdapter(data);
                        recyclerView.setAdapter(adapter);
                    }else{
                        adapter.addLogs(data);
                    }
                    page++;
                    refreshLayout.setEnableLoadMore( page * PAGE_SIZE < totalCount);
                }else{
                    // The no-log toast appears only when the very first page is empty; an empty
                    // later page changes nothing.
                    if(page == 0){
                        ToastHelper2.showToast(getString(R.string.no_operation_log));
                    }
                }
            }
        });
    }

    public static  void start(Context context){
        context.startActivity(new Intent(context, OperationLogActivity.class));
    }

    @Override
    protected void initViews2() {
        recyclerView = findViewById(R.id.view_list);
        loadingView = findViewById(R.id.view_loading);
        refreshLayout = findViewById(R.id.devicelist_refreshlayout);
        footLoadingView = findViewById(R.id.view_foot_loading);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.inset_recyclerview_divider);
        dividerDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(dividerDecoration);
        initRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_log);
        loadPage(page);
    }
}
