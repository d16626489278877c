/*
 * Single-choice picker screen for a list of strings. A caller starts it from an Activity or a
 * Fragment with a title, the current value and the list; the list is parked in TimedObjectCache
 * and only its key travels in the intent. onPrepare reads these back, builds the adapter with the
 * current value highlighted, and a row tap returns that string under "extra_result" with RESULT_OK
 * and finishes. Leaving by back sets no result. onPrepare uses titleView and recyclerView, so
 * initViews2 must have bound them first.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;

import java.util.List;

public class CommonListActivity extends BaseActivity {

    private CommonTitleView titleView;
    private RecyclerView recyclerView;

    private List<String> dataList;
    private CommonAdapter adapter;
    private String selectedValue;
    private String title;

    public static void startFromActivity(Activity context, String title, String selectedValue, List<String> dataList, int requestCode) {
        Intent intent = new Intent(context, CommonListActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_select", selectedValue);

        // The list goes through the cache rather than the intent, and the key is passed instead;
        // the two start methods differ only in which component receives onActivityResult.
        String key = TimedObjectCache.getInstance().put(dataList);
        intent.putExtra("extra_data_key", key);

        context.startActivityForResult(intent, requestCode);
    }

    public static void startFromFragment(Fragment fragment, String title, String selectedValue, List<String> dataList, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), CommonListActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_select", selectedValue);

        String key = TimedObjectCache.getInstance().put(dataList);
        intent.putExtra("extra_data_key", key);

        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("extra_title");

            // An empty or missing title keeps whatever title the layout already shows.
            if (!TextUtils.isEmpty(title)) {
                titleView.setTitle(title);
            }

            selectedValue = intent.getStringExtra("extra_select");

            String key = intent.getStringExtra("extra_data_key");
            // Unchecked cast; if the key is missing or the cache yields null, dataList is null and
            // getItemCount reports zero rows instead of failing.
            dataList = (List<String>) TimedObjectCache.getInstance().pop(key);

            adapter = new CommonAdapter(dataList, selectedValue);

            recyclerView.setAdapter(adapter);

            // Taps before this listener is attached are ignored, because the adapter checks for a
            // null listener.
            adapter.setItemSelectListener(new ItemSelectListener() {
                @Override
                public void onItemSelected(View v, String item) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_result", item);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void initViews2() {

        titleView = findViewById(R.id.view_title);

        recyclerView = findViewById(R.id.view_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);

        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));

        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_list);
        onPrepare();
    }

    public interface ItemSelectListener {
        void onItemSelected(View v, String item);
    }

    class CommonAdapter extends RecyclerView.Adapter<CommonAdapter.CommonViewHolder> {
        private List<String> items;

        /**
         * The adapter keeps its own copy of the selection, updated on tap, separate from the
         * activity's field.
         */
        private String selectedValue;

        private ItemSelectListener listener;

        public CommonAdapter(List<String> items, String selectedValue) {
            this.items = items;
            this.selectedValue = selectedValue;
        }

        @Override
        public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
            String item = items.get(position);

            holder.settingItem.setMainTitle(item);

            // A new listener is created on each bind, capturing that row's string.
            holder.settingItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection changes only when a listener exists, so the highlight never moves
                    // without a result being delivered.
                    if (listener != null) {
                        selectedValue = item;
                        listener.onItemSelected(v, item);

                        // Rebinding every row moves the highlight to the tapped item, though the
                        // activity is finishing at that point.
                        notifyDataSetChanged();
                    }
                }
            });

            // TextUtils.equals is null-safe; a null selectedValue highlights no row.
            boolean selected = TextUtils.equals(selectedValue, item);
            holder.settingItem.setSelected(selected);
        }

        @NonNull
        @Override
        public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common, parent, false);

            return new CommonViewHolder(view);
        }

        public void setItemSelectListener(ItemSelectListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        class CommonViewHolder extends RecyclerView.ViewHolder {
            private CheckSettingItemView2 settingItem;

            public CommonViewHolder(@NonNull View itemView) {
                super(itemView);

                // The cast requires item_common's root view to be a CheckSettingItemView2,
                // otherwise view holder creation throws ClassCastException.
                settingItem = (CheckSettingItemView2) itemView;
            }
        }
    }
}
