/*
 * A white row that shows a group's name and opens GroupDetailActivity for that group when tapped.
 * The title can come from the group_info_title XML attribute, and setData replaces it with the
 * group's name.
 */
package com.zennetra.picamera.group;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.ItemGroup;

public class GroupInfoItemView extends RelativeLayout implements View.OnClickListener {

    private TextView titleView = null;
    private ItemGroup itemGroup;
    /**
     * Null for the code-only constructor; obtainStyledAttributes then returns only defaults, so
     * the title from the layout stays.
     */
    private AttributeSet attrs;

    public GroupInfoItemView(Context context) {
        super(context);
        initView(context);
    }

    public GroupInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned before initView because initView reads this field.
        this.attrs = attrs;
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        inflate(context, R.layout.item_group_info_view, this);
        // The row is its own click listener, so a tap anywhere on it opens the detail screen.
        setClickable(true);
        setOnClickListener(this);

        titleView = (TextView)findViewById(R.id.view_title);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GroupInfoItemView);
        String title = array.getString(R.styleable.GroupInfoItemView_group_info_title);
        // A missing or empty title leaves the layout's text unchanged.
        if (TextUtils.isEmpty(title) == false) {
            titleView.setText(title);
        }
        array.recycle();
    }

    @Override
    public void onClick(View v) {
        // setData must have been called first, because the group name comes from itemGroup.
        Intent intent = new Intent(getContext(), GroupDetailActivity.class);
        intent.putExtra("group.name", itemGroup.getGroupName());
        getContext().startActivity(intent);
    }

    public void setData(ItemGroup itemGroup) {
        this.itemGroup = itemGroup;
        this.titleView.setText(itemGroup.getGroupName());
    }
}
