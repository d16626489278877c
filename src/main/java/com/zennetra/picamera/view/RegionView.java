/*
 * A clickable row that inflates its own layout and shows a region name. A tap on the row or on its
 * text starts RegionSelectActivity, passing the type and class stored through the setters. The
 * type defaults to 1 and the class to null until they are set.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.login.RegionSelectActivity;

public class RegionView extends ConstraintLayout implements View.OnClickListener {

    private TextView regionText;
    private int type = 1;
    private Class<?> aClass;

    public RegionView(Context context) {
        this(context, null);
    }

    public RegionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        setBackgroundResource(R.drawable.location_bg);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_region, this);
        regionText = findViewById(R.id.view_region_text);
        setOnClickListener(this);
        // Both the container and the text get this listener, so either tap leads to the same
        // onClick.
        regionText.setOnClickListener(this);
    }

    public int getType() {
        return type;
    }

    public Class<?> getaClass() {
        return aClass;
    }

    @Override
    public void onClick(View view) {
        // Reads the type and class at tap time, so setters called after layout still take effect;
        // the boolean passed is always false.
        RegionSelectActivity.start(getContext(), false, getaClass(), type);
    }

    public void setRegion(String region) {
        // Null or empty names are ignored, which keeps the text from the layout or from an earlier
        // call.
        if (!TextUtils.isEmpty(region)) {
            regionText.setText(region);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setaClass(Class<?> aClass) {
        this.aClass = aClass;
    }
}
