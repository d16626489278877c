/*
 * Lets the user choose a camera's cover: one of the images bundled under the assets folder
 * "cover", or the default. The covers fill a two-column grid. A choice is stored on an IO thread
 * in the device's greenDAO row and copied onto the in-memory CameraInfo: cover type 1 stores the
 * asset URI, type 2 means default. The row's appVersionCode field holds the type and
 * firmwareVersion holds the URI. loadCurrentCover reads the same row on an IO thread, then on the
 * main thread selects the default item or checks the matching asset. Both paths use the device
 * resolved in onPrepare and a daoSession fetched lazily.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.bean.SelectableItem;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.DeviceRecord;
import com.zennetra.picamera.greendao.database.TbDeviceDao;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.view.CheckSettingItemView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingCoverActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SettingCoverActivity.class.getSimpleName();

    private PictureSelectorRecyclerView coverRecyclerView;
    private CheckSettingItemView defaultCoverItem;
    private CheckSettingItemView customCoverItem;

    /**
     * Items are built from the assets; each item's detail is the file URI that gets stored and
     * later compared.
     */
    private OptionalAdapter<SelectableItem> coverAdapter;
    /**
     * Fetched from App the first time either background task needs it.
     */
    private DaoSession daoSession;
    private CameraInfo device;

    /**
     * 初始化可选封面
     */
    private void initCoverList() {
        coverRecyclerView = (PictureSelectorRecyclerView) findViewById(R.id.view_optional_cover);
        // Two columns; GridItemDecoration reads this span count to work out spacing.
        coverRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        List<SelectableItem> list = loadCoverAssets();
        coverAdapter = new OptionalAdapter<SelectableItem>(R.layout.item_optional_cover, list);
        coverRecyclerView.setAdapter(coverAdapter);
        coverRecyclerView.addItemDecoration(new GridItemDecoration());
        // Turning off change animations lets items rebind without a cross-fade when
        // loadCurrentCover calls notifyDataSetChanged.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) coverRecyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }
        coverRecyclerView.setItemSelectedListener(new PictureSelectorRecyclerView.ItemSelectedListener() {
            @Override
            public void onItemSelected(int position, boolean selectedAll) {
                // Acts only when selectedAll is true. It deselects the default item and stores the
                // tapped item's URI as cover type 1.
                if (selectedAll) {
                    defaultCoverItem.setSelected(false);
                    UmengEventReporter.reportIpcSettingCoverCustomClick(SettingCoverActivity.this);
                    updateCoverSetting(1, coverAdapter.getItemAt(position).getDetail());
                }
            }
        });
    }

    private List<SelectableItem> loadCoverAssets() {
        List<SelectableItem> list = new ArrayList<>();
        AssetManager assets = getAssets();
        try {
            // Lists "cover" first and, if that gives null or nothing, tries "cover/" once more.
            String[] covers = assets.list("cover");
            if (null == covers || covers.length == 0) {
                covers = assets.list("cover/");
            }
            if (covers != null) {
                for (String cover : covers) {
                    AppLog.debug(TAG, "initUI: " + cover);
                    list.add(new SelectableItem(cover, "file:///android_asset/cover/" + cover, -1));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Only the device id is put in the intent; onPrepare finds the CameraInfo again from the app
     * state.
     */
    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingCoverActivity.class);
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getAppState().getCameraById(iotId);
        }
        // Runs even without an intent, reading the row for whatever device holds.
        loadCurrentCover();
    }

    @Override
    protected void initViews2() {
        // Builds coverAdapter, which loadCurrentCover's result walks when it checks the stored
        // cover.
        initCoverList();
        defaultCoverItem = (CheckSettingItemView) findViewById(R.id.view_default_cover);
        defaultCoverItem.setOnClickListener(this);
        customCoverItem = (CheckSettingItemView) findViewById(R.id.view_custom_cover);
        customCoverItem.setOnClickListener(this);
        addListener(this);
        onPrepare();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A click on the title bar closes the screen.
            case R.id.layout_title:
                finish();
                break;
            case R.id.view_default_cover:
                defaultCoverItem.setSelected(true);
                coverRecyclerView.setSelected(false);
                // 默认封面
                updateCoverSetting(2, null);
                break;
            case R.id.view_custom_cover:
                defaultCoverItem.setSelected(false);
                coverRecyclerView.setSelected(true);
                UmengEventReporter.reportIpcSettingCoverCustomClick(this);
                // Choosing custom stores the first asset in the list, index 0, as the cover.
                updateCoverSetting(1, coverAdapter.getItemAt(0).getDetail());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_cover);
        onPrepare();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 更新数据.
     *
     * @param coverType 1封面，2默认
     */
    public void updateCoverSetting(final int coverType, final String fileName) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                if (daoSession == null) {
                    daoSession = App.getInstance().getDaoSession();
                }
                String iotId = device.getAliDeviceId();
                TbDeviceDao deviceDao = daoSession.getTbDeviceDao();
                // unique() returns the single row whose Id equals the device id.
                DeviceRecord deviceRecord = deviceDao.queryBuilder()
                        .where(TbDeviceDao.Properties.Id.eq(iotId))
                        .unique();
                // The type goes both into the stored row and into the in-memory cover config, so
                // the rest of the app sees it without reloading.
                deviceRecord.setAppVersionCode(coverType);
                device.getCoverConfig().setAppVersionCode(coverType);
                if (coverType == 1) { // 封面
                    deviceRecord.setFirmwareVersion(fileName);
                    // The cached bitmap is cleared so the new URI is what gets shown.
                    device.setBitmap(null);
                    device.setUri(Uri.parse(fileName));
                } else if (coverType == 2) { // 默认封面
                    // For the default cover the URI comes from the row's deviceModel when it is
                    // set; firmwareVersion is left unchanged.
                    if (deviceRecord.getDeviceModel() != null) {
                        device.setUri(Uri.parse(deviceRecord.getDeviceModel()));
                    }
                }
                daoSession.getTbDeviceDao().update(deviceRecord);
                // Completes without calling onNext, so the observer's onNext never runs.
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        AppLog.debug(TAG, "onSubscribe: ");
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        AppLog.debug(TAG, "onNext: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        AppLog.debug(TAG, "onComplete: ");
                    }
                });
    }

    /**
     * 加载数据库中存存储的封面
     */
    public void loadCurrentCover() {
        Observable.create(new ObservableOnSubscribe<DeviceRecord>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceRecord> e) throws Exception {
                if (daoSession == null) {
                    daoSession = App.getInstance().getDaoSession();
                }
                String iotId = device.getAliDeviceId();
                TbDeviceDao tbDeviceDao = daoSession.getTbDeviceDao();
                DeviceRecord deviceRecord = tbDeviceDao.queryBuilder()
                        .where(TbDeviceDao.Properties.Id.eq(iotId))
                        .unique();
                // Skips emitting when the subscription has already been disposed.
                if (!e.isDisposed()) {
                    e.onNext(deviceRecord);
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceRecord>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in the activity's disposables collection.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(DeviceRecord deviceRecord) {
                        // Any type other than 1, including 0 for a row that never had a cover set,
                        // selects the default item.
                        if (deviceRecord.getAppVersionCode() != 1) {
                            defaultCoverItem.setSelected(true);
                        } else {
                            // Unchecks every cover, then checks those whose URI equals the stored
                            // one; with no match, none stays checked.
                            for (SelectableItem cover : coverAdapter.getItems()) {
                                cover.setChecked(false);
                                if (TextUtils.equals(cover.getDetail(), deviceRecord.getFirmwareVersion())) {
                                    cover.setChecked(true);
                                }
                            }
                            coverAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Grid Item装饰器
     */
    class GridItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Raw pixel values; they are not scaled by screen density.
         */
        private int horizontalSpacing = 18;
        private int verticalSpacing = 30;

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            int spanCount = layoutManager.getSpanCount();
            int position = parent.getChildAdapterPosition(view);
            // Group index 0 is the first row, and only that row gets top spacing.
            int groupIndex = layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
            if (groupIndex == 0) { // 位于第一行的Item
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing; // Item底部间距
            // Taking position modulo spanCount gives the column only because each item spans one
            // column.
            int childCol = position % spanCount;
            if (childCol == 0) { // 最左边列
                // With 18 and two columns, the left item gets right 12 and the right item gets
                // left 12, so the gap is 24. A middle column, when there are more than two, gets 6
                // on each side.
                outRect.right = (horizontalSpacing * 2) / 3;
            } else if (childCol == spanCount - 1) { // 最右边列
                outRect.left = (horizontalSpacing * 2) / 3;
            } else {
                outRect.left = horizontalSpacing / 3;
                outRect.right = horizontalSpacing / 3;
            }
        }
    }

}
