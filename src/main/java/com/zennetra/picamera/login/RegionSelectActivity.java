/*
 * Lets the user pick a country or region by phone code from a list loaded from the app API. The
 * list can be filtered by typing a code. A tap stores the choice in App and RegionUtils, then
 * initialises the SDK country on a background thread before finishSelection closes the screen and,
 * if asked, opens the captcha step. regionList holds the full list, and a new RegionAdapter is
 * built for each filter change, each marked with selectedRegionCode.
 */
package com.zennetra.picamera.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.model.RegionInfo;
import com.zennetra.picamera.login.model.RegionListResponse;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.utils.RegionUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class RegionSelectActivity extends BaseActivity {
    private static final String TAG = RegionSelectActivity.class.getSimpleName();
    private ListView regionListView;
    private ImageView deleteButton;
    /**
     * Phone code of the region App held when the screen opened; each new adapter uses it to mark
     * the current row.
     */
    private String selectedRegionCode;
    private LoadingView loadingView;
    private RegionAdapter adapter;
    private EditText countryCodeInput;
    private int activityType;//进入区域选择页面类型
    /**
     * Full list from the server. It is null until loadRegions succeeds, and filtering reads from
     * it.
     */
    private List<RegionInfo> regionList;
    private Class<?> targetClass;
    private boolean captchaRequired = false; // 是否需要发送captcha
    /**
     * When captcha was requested, the captcha flow (type 1) is started before this screen closes;
     * otherwise closing returns to the caller.
     */
    private void finishSelection() {
        if (captchaRequired) {
            CaptchaObtainActivity.start(this, 1);
        }
        finish();
    }
    /**
     * Fetches the list on an io thread. A missing response or body becomes an empty list, which
     * shows request_fail and leaves the list blank.
     */
    private void loadRegions() {
        loadingView.setVisibility(View.VISIBLE);
        Single.create(new SingleOnSubscribe<List<RegionInfo>>() {
            @Override
            public void subscribe(SingleEmitter<List<RegionInfo>> emitter) throws Exception {
                Response<RegionListResponse> response = RetrofitClients.getAppApi().getCountryInfoList().execute();
                emitter.onSuccess(response != null && response.body() != null ? response.body().getData() : Collections.emptyList());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<RegionInfo>>() {
            @Override
            public void accept(List<RegionInfo> regionInfoList) throws Exception {
                // Returns before touching views if the activity was destroyed during the request.
                if (isDestroyed()) {
                    AppLog.error(TAG, "onSuccess: activity has been destroyed");
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (regionInfoList.isEmpty()) {
                    AppLog.warn(TAG, "onSuccess: regionList is empty");
                    ToastHelper2.showToast((getString(R.string.request_fail)));
                    return;
                }
                regionList = regionInfoList;
                adapter = new RegionAdapter(regionInfoList);
                regionListView.setAdapter(adapter);
                // The adapter is attached before the selection is set; the code is read in
                // getView, so rows drawn later show the mark.
                adapter.setSelectedCode(selectedRegionCode);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                AppLog.info(TAG, "loadRegionInfo failed:" + e.toString());
                loadingView.setVisibility(View.GONE);
            }
        });

    }
    /**
     * Packs the captcha flag, a target class and the activity type into extras read back in
     * onPrepare.
     */
    public static void start(Context context, boolean requireCaptcha, Class<?> targetClass, int activityType) {
        Intent intent = new Intent(context, RegionSelectActivity.class);
        intent.putExtra("extra_data_key", requireCaptcha);
        intent.putExtra("extra_data_key_2", targetClass);
        intent.putExtra("extra_activity_type", activityType);
        context.startActivity(intent);
    }
    /**
     * Runs AliSdkInit.initCountry for the chosen phone code on an io thread. Only on completion
     * does the screen close; on error the loading view is hidden and the user stays on the list.
     */
    private void saveRegion(String phoneCode) {
        loadingView.setVisibility(View.VISIBLE);
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                com.zennetra.picamera.discovery.AliSdkInit.initCountry(phoneCode);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                loadingView.setVisibility(View.GONE);
                finishSelection();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                AppLog.error(TAG, "initCountry failed:" + e.toString());
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onPrepare() {
        captchaRequired = getIntent().getBooleanExtra("extra_data_key", false);
        this.targetClass = (Class<?>) getIntent().getSerializableExtra("extra_data_key_2");
        // activityType defaults to 1 when the extra is absent.
        this.activityType = getIntent().getIntExtra("extra_activity_type", 1);

        // selectedRegionCode stays null when App has no region yet, so no row is marked.
        if (App.getInstance().getRegionInfo() != null) {
            selectedRegionCode = App.getInstance().getRegionInfo().getPhoneCode();
        } else {
            AppLog.error(TAG, "region is null");
        }
        AppLog.error(TAG, "selectRegionCode:" + selectedRegionCode);
    }

    @Override
    protected void initViews2() {
        CommonTitleView titleView = findViewById(R.id.view_title);
        // When the captcha step follows, the title's back view is hidden.
        titleView.setBackViewVisible(captchaRequired ? View.GONE : View.VISIBLE);
        regionListView = findViewById(R.id.view_region_list);
        loadingView = findViewById(R.id.view_loading);
        countryCodeInput = findViewById(R.id.input_country_code);
        deleteButton = findViewById(R.id.view_delete_button);
        regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The region is stored in App and saved through RegionUtils before the SDK country
                // call, and the check mark is redrawn at once while that call runs.
                RegionInfo regionInfo = adapter.getItem(position);
                App.getInstance().setRegionInfo(regionInfo);
                RegionUtils.saveRegion(regionInfo);
                final String selectedCode = regionInfo.getPhoneCode();
                adapter.setSelectedCode(selectedCode);
                adapter.notifyDataSetChanged();
                saveRegion(selectedCode);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty string, which restores
                // the full list.
                countryCodeInput.setText("");
                deleteButton.setVisibility(View.GONE);
            }
        });

        countryCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An exact case-insensitive code match goes to the front of the filtered list, and
                // codes that merely contain the text go after it. For example, typing "86" keeps
                // "86" and "886" and drops "852".
                String phoneCode = s.toString();
                if (TextUtils.isEmpty(phoneCode)) {
                    deleteButton.setVisibility(View.GONE);
                    adapter = new RegionAdapter(regionList);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                    List<RegionInfo> temp = new ArrayList<>();
                    if (regionList != null) {
                        for (RegionInfo regionInfo : regionList) {
                            if (regionInfo.getPhoneCode().equalsIgnoreCase(phoneCode)) {
                                temp.add(0, regionInfo);
                            } else if (regionInfo.getPhoneCode().contains(phoneCode)) {
                                temp.add(regionInfo);
                            }
                        }
                    }
                    // 排序
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            temp.sort(new Comparator<RegionInfo>() {
                                @Override
                                public int compare(RegionInfo o1, RegionInfo o2) {
                                    // Codes are trimmed and parsed as integers. If one is not a
                                    // number, the exception is caught below and temp keeps
                                    // whatever order it has.
                                    int one = Integer.parseInt(o1.getPhoneCode().trim());
                                    int two = Integer.parseInt(o2.getPhoneCode().trim());
                                    AppLog.error(TAG, "regionInfo one=" + one + "two=" + two);
                                    if (one > two) {
                                        return 1;
                                    }

                                    if (one == two) {
                                        return 0;
                                    }

                                    return -1;
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // The adapter constructor then moves the row matching the default locale's
                    // country to the top, so that row can come before the sorted ones.
                    adapter = new RegionAdapter(temp);
                }
                regionListView.setAdapter(adapter);
                adapter.setSelectedCode(selectedRegionCode);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onPrepare reads the intent extras and current region before the layout is set and before
        // loadRegions starts.
        onPrepare();
        setContentView(R.layout.activity_region_select);
        loadRegions();
    }

    /**
     * Holds the list shown in the ListView and the phone code whose row gets a selected icon.
     */
    private static class RegionAdapter extends BaseAdapter {
        private List<RegionInfo> regions;
        private String selectedCode;

        public RegionAdapter(List<RegionInfo> regionInfoList) {
            // The list is kept by reference, and the swap below reorders the caller's list in
            // place.
            this.regions = regionInfoList;
            // 与系统默认国家名称相同的区域排在第一位

            AppLog.debug(TAG, "getDisplayCountry=" + Locale.getDefault().getDisplayCountry());
            // Only the first row whose country name matches
            // Locale.getDefault().getDisplayCountry(), ignoring case, is swapped with row 0.
            for (int i = 0; regions != null && i < regions.size(); i++) {
                if (regions.get(i).getCountryName().equalsIgnoreCase(Locale.getDefault().getDisplayCountry())) {
                    AppLog.debug(TAG, "swap regionInfo=");
                    Collections.swap(regions, 0, i);
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return regions != null ? regions.size() : 0;
        }

        @Override
        public RegionInfo getItem(int position) {
            return regions != null ? regions.get(position) : null;
        }

        public void setSelectedCode(String selectedCode) {
            this.selectedCode = selectedCode;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given and inflates item_region_info only
            // otherwise.
            View view = convertView;
            TextView resView;
            TextView titleView;
            ImageView iconView;

            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region_info, parent, false);
            }

            titleView = view.findViewById(R.id.view_title);
            resView = view.findViewById(R.id.view_region_code);
            iconView = view.findViewById(R.id.view_select_icon);

            RegionInfo regionInfo = regions.get(position);
            titleView.setText(regionInfo.getCountryName());
            // Codes are stored without the plus sign, so it is added for display.
            resView.setText("+" + regionInfo.getPhoneCode());
            // The icon is selected when the row's code equals selectedCode; TextUtils.equals makes
            // a null selectedCode mark nothing.
            iconView.setSelected(TextUtils.equals(selectedCode, regionInfo.getPhoneCode()));
            return view;
        }
    }
}
