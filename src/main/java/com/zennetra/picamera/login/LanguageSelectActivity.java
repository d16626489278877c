/*
 * Lists five app languages. On a tap it stores the chosen one, applies it to the locale, the SDK
 * and the alarm labels, and redraws the list so the check mark moves. onPrepare reads the
 * back-button flag and other extras from the intent. The adapter marks a row selected when its
 * ordinal matches the stored language. Leaving through the title bar or the back key opens general
 * settings in a fresh task.
 */
package com.zennetra.picamera.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.AlarmType;
import com.zennetra.picamera.discovery.AliSdkInit;
import com.zennetra.picamera.setting.GeneralSettingActivity;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.LanguageType;
import com.zennetra.picamera.view.CommonTitleView;

import java.util.ArrayList;
import java.util.List;

public class LanguageSelectActivity extends BaseActivity {

    private static final String TAG = LanguageSelectActivity.class.getSimpleName();
    private ListView regionListView;
    private String regionCode;
    private LanguageAdapter adapter;
    private boolean showBackView = false;
    private int activityType;
    private Class<?> nextClass;

    @Override
    protected void onPrepare() {
        showBackView = getIntent().getBooleanExtra("extra_data_key", false);
        nextClass = (Class<?>) getIntent().getSerializableExtra("extra_data_key_2");
        activityType = getIntent().getIntExtra("extra_activity_type", 1);
        if (App.getInstance().getRegionInfo() != null) {
            regionCode = App.getInstance().getRegionInfo().getPhoneCode();
        } else {
            AppLog.error(TAG, "region is null");
        }
        AppLog.error(TAG, "selectRegionCode:" + regionCode);
    }

    private void backToSettings() {
        GeneralSettingActivity.startClearTask(this);
        finish();
    }

    /**
     * Below Android N the locale is applied directly. On every version the ordinal is stored,
     * which the adapter reads for the selected row, and the SDK language and alarm type labels are
     * refreshed.
     */
    private void applyLanguage(int languageType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            CommonUtils.applyLocale(this, languageType);
        }
        AppPreferences.setAppLanguageOrdinal(this, languageType);
        AliSdkInit.setLanguage(languageType);
        AlarmType.refreshLabels();
    }

    @Override
    protected void initViews2() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.view_title);
        titleView.setBackViewVisible(showBackView ? View.VISIBLE : View.GONE);
        // A click anywhere on the title view returns to general settings with the task cleared.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToSettings();
            }
        });
        regionListView = (ListView) findViewById(R.id.view_region_list);
        regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the enum ordinal as the language type. notifyDataSetChanged then re-binds
                // every row so the selected icon follows the new stored value.
                applyLanguage(adapter.getItem(position).ordinal());
                adapter.notifyDataSetChanged();
            }
        });
    }

    public static void start(Context context, boolean showBackView, Class<?> nextClass, int loginType) {
        Intent intent = new Intent(context, LanguageSelectActivity.class);
        intent.putExtra("extra_data_key", showBackView);
        intent.putExtra("extra_data_key_2", nextClass);
        intent.putExtra("extra_activity_type", loginType);
        context.startActivity(intent);
    }

    /**
     * Runs the default back handling, then opens general settings in a cleared task.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GeneralSettingActivity.startClearTask(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
        setContentView(R.layout.activity_language_select);
        // This order is the display order, but selection is stored by ordinal, not by position.
        // For example, tapping row 0 stores CHINESE's ordinal.
        List<LanguageType> dataList = new ArrayList<>();
        dataList.add(LanguageType.CHINESE);
        dataList.add(LanguageType.ENGLISH);
        dataList.add(LanguageType.RUSSIAN);
        dataList.add(LanguageType.Spanish);
        dataList.add(LanguageType.Vietnam);

        adapter = new LanguageAdapter(dataList);
        // regionListView is assigned only in initViews2, which must have run by this point.
        regionListView.setAdapter(adapter);
    }

    private static class LanguageAdapter extends BaseAdapter {

        private List<LanguageType> languages;
        private String label;

        public LanguageAdapter(List<LanguageType> languages) {
            this.languages = languages;
        }

        @Override
        public LanguageType getItem(int position) {
            return languages != null ? languages.get(position) : null;
        }

        @Override
        public int getCount() {
            return languages != null ? languages.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.item_language_info, parent, false);
            }
            TextView titleView = (TextView) convertView.findViewById(R.id.view_title);
            ImageView selectView = (ImageView) convertView.findViewById(R.id.view_select_icon);
            titleView.setText(languages.get(position).getDisplayName());
            // The row is selected when the stored language equals this item's ordinal. If no item
            // matches, no row is marked.
            selectView.setSelected(AppPreferences.getAppLanguage(convertView.getContext()) == languages.get(position).ordinal());
            return convertView;
        }
    }
}
