/*
 * A compound view that inflates an icon and a title from item_entry_view into itself, then applies
 * optional XML attributes for the icon drawable and size and the title text, size, color and top
 * margin. Every constructor runs the same initView after super, so the children exist before any
 * attribute is applied.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class EntryView extends ConstraintLayout {
    protected ImageView iconView;
    protected TextView titleView;

    public EntryView(final Context context) {
        super(context);
        initView(context, null);
    }

    public EntryView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public EntryView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(final Context context, final AttributeSet attrs) {
        // Attaches the inflated layout to this view, which is what lets findViewById find both
        // children.
        inflate(context, R.layout.item_entry_view, this);
        iconView = (ImageView) findViewById(R.id.view_icon);
        titleView = (TextView) findViewById(R.id.view_title);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(final Context context, final AttributeSet attrs) {
        // Without attributes, the layout's own values are kept.
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EntryView);
            if (typedArray.hasValue(R.styleable.EntryView_ev_icon)) {
                iconView.setImageDrawable(typedArray.getDrawable(R.styleable.EntryView_ev_icon));
            }
            if (typedArray.hasValue(R.styleable.EntryView_ev_title)) {
                titleView.setText(typedArray.getString(R.styleable.EntryView_ev_title));
            }
            if (typedArray.hasValue(R.styleable.EntryView_ev_title_size)) {
                // Uses pixel units because getDimensionPixelSize has already converted the
                // dimension; the fallback of 20 is never used, since hasValue is checked first.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(R.styleable.EntryView_ev_title_size, 20));
            }
            if (typedArray.hasValue(R.styleable.EntryView_ev_title_color)) {
                // The color is taken as a resource reference and loaded as a ColorStateList, so
                // selector colors can change with state.
                int resId = typedArray.getResourceId(R.styleable.EntryView_ev_title_color, -1);
                titleView.setTextColor(context.getResources().getColorStateList(resId));
            }
            if (typedArray.hasValue(R.styleable.EntryView_ev_title_margin_top)) {
                // Relies on the inflated title having MarginLayoutParams, which the
                // ConstraintLayout params extend.
                MarginLayoutParams lp = (MarginLayoutParams) titleView.getLayoutParams();
                lp.topMargin = typedArray.getDimensionPixelSize(R.styleable.EntryView_ev_title_margin_top, 0);
                titleView.setLayoutParams(lp);
            }
            // Width and height are each changed only when given; the params are reassigned either
            // way.
            final ViewGroup.LayoutParams iconLayoutParams = iconView.getLayoutParams();

            if (typedArray.hasValue(R.styleable.EntryView_ev_icon_width)) {
                iconLayoutParams.width = typedArray.getDimensionPixelSize(R.styleable.EntryView_ev_icon_width, 60);
            }
            if (typedArray.hasValue(R.styleable.EntryView_ev_icon_height)) {
                iconLayoutParams.height = typedArray.getDimensionPixelSize(R.styleable.EntryView_ev_icon_height, 60);
            }
            iconView.setLayoutParams(iconLayoutParams);
            // Recycled only after every attribute has been read.
            typedArray.recycle();
        }
    }

    public void setIcon(final int srcId) {
        iconView.setImageResource(srcId);
    }

    public void setTitle(final int resId) {
        titleView.setText(resId);
    }

    public void setTitle(final String title) {
        titleView.setText(title);
    }
}
