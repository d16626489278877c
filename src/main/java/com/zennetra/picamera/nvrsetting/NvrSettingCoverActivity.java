/*
 * Lets the user choose a cover image for one camera device and stores the choice in that device's
 * database row. launch passes the device id in an intent extra. onPrepare resolves that id to a
 * CameraInfo from the app state and starts loadCoverSetting, which reads the row on an IO thread
 * and then, on the main thread, marks either the default option or the matching grid item. The
 * grid lists the image files under the assets folder "cover". Picking a grid item, the custom
 * option or the default option calls saveCoverSetting, which writes the choice to the row and to
 * the in-memory CameraInfo on an IO thread. Both background tasks share the lazily fetched
 * daoSession and need device to be set first.
 */
package com.zennetra.picamera.nvrsetting;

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
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.SelectableItem;
import com.zennetra.picamera.data.DeviceRecord;
import com.zennetra.picamera.devicesetting.sky.OptionalAdapter;
import com.zennetra.picamera.devicesetting.sky.PictureSelectorRecyclerView;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.greendao.database.TbDeviceDao;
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

public class NvrSettingCoverActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = NvrSettingCoverActivity.class.getSimpleName();
    private PictureSelectorRecyclerView coverRecyclerView;
    private CheckSettingItemView customCoverView;
    private CheckSettingItemView defaultCoverView;
    /**
     * Filled on first use by whichever background task runs first, then reused by both.
     */
    private DaoSession daoSession;
    /**
     * Set in onPrepare from the intent's device id; both background tasks dereference it, so it
     * must be resolved before either runs.
     */
    private CameraInfo device;
    private OptionalAdapter<SelectableItem> coverAdapter;

    /**
     * Spaces grid cells so that every column loses the same total width. This keeps cells equal in
     * size while the gaps between them stay even.
     */
    static class GridItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Raw pixel offsets, since Rect offsets are applied in pixels with no density scaling
         * here.
         */
        private int horizontalSpacing = 18;
        private int verticalSpacing = 30;

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            if (layoutManager != null) {
                int spanCount = layoutManager.getSpanCount();
                int position = parent.getChildAdapterPosition(view);
                GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
                int groupIndex = spanSizeLookup.getSpanGroupIndex(position, spanCount);
                // Only the first row gets a top margin; each row gets a bottom margin, so rows end
                // up 30 apart with 30 above the first row.
                if (groupIndex == 0) {
                    outRect.top = verticalSpacing;
                }
                outRect.bottom = verticalSpacing;
                // This assumes every item spans exactly one column. With a single column, index 0
                // is both first and last, and the first branch wins.
                int columnIndex = position % spanCount;
                // first column sets only the right edge, last column only the left edge
                if (columnIndex == 0) {
                    // With 18 this gives 12. In three columns, each column loses 12 in total (12,
                    // 6+6, 12), and both gaps are 12+6=18. In the two columns used here, the gap
                    // is 12+12=24.
                    outRect.right = horizontalSpacing * 2 / 3;
                } else if (columnIndex == spanCount - 1) {
                    outRect.left = horizontalSpacing * 2 / 3;
                } else {
                    outRect.left = horizontalSpacing / 3;
                    outRect.right = horizontalSpacing / 3;
                }
            }
        }
    }

    private void setupCoverList() {
        coverRecyclerView = findViewById(R.id.view_optional_cover);
        // Two columns, so the decoration's middle-column branch is never reached here.
        coverRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        List<SelectableItem> list = loadCoverList();
        coverAdapter = new OptionalAdapter<>(R.layout.item_optional_cover, list);
        coverRecyclerView.setAdapter(coverAdapter);
        coverRecyclerView.addItemDecoration(new GridItemDecoration());
        // Change animations are turned off so that rebinding an item after its checked state
        // changes redraws it in place, instead of cross-fading.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) coverRecyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }
        coverRecyclerView.setItemSelectedListener(new PictureSelectorRecyclerView.ItemSelectedListener() {
            @Override
            public void onItemSelected(int position, boolean selected) {
                // Deselection events are ignored; only a new selection clears the default option
                // and persists the picked asset address as type 1.
                if (selected) {
                    defaultCoverView.setSelected(false);
                    saveCoverSetting(1, coverAdapter.getItemAt(position).getDetail());
                }
            }
        });
    }

    private List<SelectableItem> loadCoverList() {
        List<SelectableItem> coverList = new ArrayList<>();
        AssetManager assets = getAssets();
        try {
            // If listing without a trailing slash returns nothing, the same folder is tried again
            // with one.
            String[] covers = assets.list("cover");
            if (covers == null || covers.length == 0) {
                covers = assets.list("cover/");
            }
            if (covers != null) {
                for (String cover : covers) {
                    AppLog.debug(TAG, "initUI: " + cover);
                    coverList.add(new SelectableItem(cover, "file:///android_asset/cover/" + cover, -1));
                }
            }
        } catch (IOException e) {
            // A listing failure is only printed, and the screen shows an empty grid.
            e.printStackTrace();
        }
        return coverList;
    }

    public static void launch(Context context, CameraInfo device) {
        Intent intent = new Intent(context, NvrSettingCoverActivity.class);
        // Only the device id travels in the intent; the receiving activity looks the full object
        // up again in the shared app state.
        intent.putExtra("extra_iot_id", device.getAliDeviceId());
        context.startActivity(intent);
    }

    @Override
    protected void onPrepare() {
        // Without an intent, device stays null and the load below has no device to query.
        if (getIntent() != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getAppState().getCameraById(deviceId);
        }
        loadCoverSetting();
    }

    @Override
    protected void initViews2() {
        setupCoverList();
        defaultCoverView = findViewById(R.id.view_default_cover);
        defaultCoverView.setOnClickListener(this);
        customCoverView = findViewById(R.id.view_custom_cover);
        customCoverView.setOnClickListener(this);
        // The activity registers itself through the inherited addListener as well; the title id
        // handled in onClick reaches it that way or through a layout click attribute.
        addListener(this);
        onPrepare();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title:
                finish();
                break;
            case R.id.view_default_cover:
                // The default choice is stored as type 2 with no address; the device picture then
                // falls back to the row's device model value, if one is set.
                defaultCoverView.setSelected(true);
                coverRecyclerView.setSelected(false);
                saveCoverSetting(2, null);
                break;
            case R.id.view_custom_cover:
                defaultCoverView.setSelected(false);
                coverRecyclerView.setSelected(true);
                // Choosing the custom option without picking a picture saves the first grid item
                // as the cover.
                saveCoverSetting(1, coverAdapter.getItemAt(0).getDetail());
                break;
            default:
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

    // type 1: cover picked from the list, type 2: default cover
    public void saveCoverSetting(final int type, final String data) {
        // The work runs on an IO thread, and no observeOn is applied, so the logging observer
        // below also runs there.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                if (daoSession == null) {
                    daoSession = App.getInstance().getDaoSession();
                }
                String deviceId = device.getAliDeviceId();
                // greenDAO unique() returns null when no row matches. The dereference below then
                // throws, and Observable.create routes that exception to onError.
                DeviceRecord record = daoSession.getTbDeviceDao()
                        .queryBuilder()
                        .where(TbDeviceDao.Properties.Id.eq(deviceId)).unique();
                // The cover type is stored in the record's appVersionCode field and mirrored on
                // the device's cover config, so the in-memory state agrees with the row.
                record.setAppVersionCode(type);
                device.getCoverConfig().setAppVersionCode(type);
                switch (type) {
                    case 1:
                        // For type 1 the picked address goes into the firmwareVersion field. The
                        // cached bitmap is cleared so the picture is rebuilt from the new Uri.
                        record.setFirmwareVersion(data);
                        device.setBitmap(null);
                        device.setUri(Uri.parse(data));
                        break;
                    case 2:
                        // For type 2 the stored firmwareVersion is left untouched, so a previously
                        // picked address stays in the row.
                        if (record.getDeviceModel() != null) {
                            device.setUri(Uri.parse(record.getDeviceModel()));
                        }
                        break;
                    default:
                        break;
                }
                daoSession.getTbDeviceDao().update(record);
                // No value is emitted; success is signalled only by completion.
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        AppLog.debug(TAG, "onSubscribe: ");
                    }

                    @Override
                    public void onNext(Boolean b) {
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

    public void loadCoverSetting() {
        Observable.create(new ObservableOnSubscribe<DeviceRecord>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceRecord> emitter) throws Exception {
                if (daoSession == null) {
                    daoSession = App.getInstance().getDaoSession();
                }
                String deviceId = device.getAliDeviceId();
                DeviceRecord record = daoSession.getTbDeviceDao()
                        .queryBuilder()
                        .where(TbDeviceDao.Properties.Id.eq(deviceId)).unique();
                // A null record cannot pass through onNext: RxJava 2's emitter turns it into a
                // NullPointerException delivered to onError.
                if (!emitter.isDisposed()) {
                    emitter.onNext(record);
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceRecord>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is kept in the inherited disposables collection. This
                        // subscription is tracked there, unlike the one from saveCoverSetting.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(DeviceRecord deviceRecord) {
                        int appVersionCode = deviceRecord.getAppVersionCode();
                        // Any value other than 1, including 2 or an unset 0, shows the default
                        // option as selected.
                        if (appVersionCode != 1) {
                            defaultCoverView.setSelected(true);
                        } else {
                            List<SelectableItem> items = coverAdapter.getItems();
                            // Every item is unchecked first, then the one whose address equals the
                            // stored firmwareVersion is checked. TextUtils.equals tolerates nulls,
                            // and if nothing matches, no item stays checked.
                            for (SelectableItem item : items) {
                                item.setChecked(false);
                                if (TextUtils.equals(item.getDetail(), deviceRecord.getFirmwareVersion())) {
                                    item.setChecked(true);
                                }
                            }
                            // A full rebind is needed because any number of items may have changed
                            // state.
                            coverAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // With no stored row the choice is unset, which shows the default cover.
                        defaultCoverView.setSelected(true);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
