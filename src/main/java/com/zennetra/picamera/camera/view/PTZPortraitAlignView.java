/*
 * A clickable composite item made of an icon, a shadow icon and a title, filled from XML
 * attributes when it is inflated. Both constructors run the same initialisation. The title colour
 * comes from a colour state list, so it follows the view's state. Measuring only adds logging
 * around the normal ConstraintLayout pass.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;
import com.zennetra.picamera.R;

public class PTZPortraitAlignView extends ConstraintLayout {

    private final static String TAG = "PTZPortraitItemView";

    private ImageView iconView = null;
    private ImageView shadowIconView = null;
    private TextView titleView = null;

    public PTZPortraitAlignView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context, attrs);
    }

    public PTZPortraitAlignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_ptz_portrait_align, this);

        // Makes the item clickable, so the state-dependent title colour can follow its touch
        // state.
        setClickable(true);

        iconView = findViewById(R.id.view_icon);
        shadowIconView = findViewById(R.id.view_shadow_icon);
        titleView = findViewById(R.id.view_title);
        titleView.setTextColor(getResources().getColorStateList(R.color.ptz_portrait_align_text_selector));

        // Indexes 0, 1 and 2 below are positions in the R.styleable.PTZPortraitAlignView array,
        // not named constants. An attribute that is absent yields null and leaves its view empty.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PTZPortraitAlignView);

        iconView.setImageDrawable(typedArray.getDrawable(0));
        shadowIconView.setImageDrawable(typedArray.getDrawable(1));
        titleView.setText(typedArray.getText(2));

        // Recycling returns the array to the shared pool, so it must not be read after this line.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Logs the incoming specs before measuring and the resulting size after.
        AppLog.debug(TAG, "widthMeasureSpec: " + DebugUtils.measureSpecToString(widthMeasureSpec) + ", heightMeasureSpec: " + DebugUtils.measureSpecToString(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        AppLog.debug(TAG, "measuredWidth: " + getMeasuredWidth() + ", measuredHeight: " + getMeasuredHeight());
    }
}
