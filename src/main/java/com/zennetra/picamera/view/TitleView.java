/*
 * Builds a title bar by inflating a header layout into this RelativeLayout and setting up its
 * title text, left icon, two right icons and right text from the TitleView XML attributes. Each
 * optional part is made visible only when its attribute is present; otherwise the visibility set
 * in the inflated layout stays in place. The click setters wrap each child's clicks so that
 * listeners receive this TitleView rather than the child that was tapped. During measuring, both
 * right icons are resized into squares whose side equals the title text's height.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.zennetra.picamera.R;

public class TitleView extends RelativeLayout {
    private static final String TAG = "TitleView";

    private ColorStateList rightTextColor;
    private CharSequence rightTextValue;

    /**
     * Final because it is read once from the attributes and reapplied only in the constructor; no
     * setter changes the right text size afterwards.
     */
    private final float rightTextSize;
    private TextView titleText;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ImageView secondRightIcon;
    private TextView rightTextView;
    private CharSequence title;
    @ColorInt
    private int titleColor;
    private float titleSize;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Every other constructor passes through this one, so the inflation and attribute parsing
     * below run exactly once per instance.
     */
    public TitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the layout's children directly to this view, so the
        // lookups below search this view's own children.
        View rootView = inflater.inflate(R.layout.view_header_view, this);

        titleText = rootView.findViewById(R.id.view_title_text);
        leftIcon = rootView.findViewById(R.id.view_header_left);
        rightIcon = rootView.findViewById(R.id.view_header_right_icon1);
        secondRightIcon = rootView.findViewById(R.id.view_header_right_icon2);
        rightTextView = rootView.findViewById(R.id.view_header_right_text);

        // Every attribute read must happen before the recycle below, because the TypedArray cannot
        // be used after it is returned to the pool.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TitleView);

        titleColor = attributes.getColor(R.styleable.TitleView_tv_title_color, Color.BLACK);
        rightTextColor = attributes.getColorStateList(R.styleable.TitleView_tv_right_text_color);
        // getDimension converts the XML unit to pixels; when the attribute is missing, both the
        // title and the right text fall back to 10 px.
        titleSize = attributes.getDimension(R.styleable.TitleView_tv_title_size, 10);
        rightTextSize = attributes.getDimension(R.styleable.TitleView_tv_right_text_size, 10);

        if (attributes.hasValue(R.styleable.TitleView_tv_title)) {
            title = attributes.getString(R.styleable.TitleView_tv_title);
            titleText.setText(title);
        }

        if (attributes.hasValue(R.styleable.TitleView_tv_left_icon)) {
            Drawable drawable = attributes.getDrawable(R.styleable.TitleView_tv_left_icon);
            // Sizing applies only when the size attribute is given; otherwise the left icon keeps
            // the size from the inflated layout.
            if (attributes.hasValue(R.styleable.TitleView_tv_left_icon_size)) {
                int defaultValue = getResources().getDimensionPixelSize(R.dimen.lazydimen_48);
                int iconSize = attributes.getDimensionPixelSize(R.styleable.TitleView_tv_left_icon_size, defaultValue);

                // The existing params object is changed in place before the first layout pass, so
                // the new width and height take effect without a setLayoutParams call.
                ViewGroup.LayoutParams layoutParams = leftIcon.getLayoutParams();
                layoutParams.width = iconSize;
                layoutParams.height = iconSize;
            }
            leftIcon.setImageDrawable(drawable);
            leftIcon.setVisibility(View.VISIBLE);
        }

        if (attributes.hasValue(R.styleable.TitleView_tv_right_icon)) {
            Drawable drawable = attributes.getDrawable(R.styleable.TitleView_tv_right_icon);
            rightIcon.setImageDrawable(drawable);
            rightIcon.setVisibility(View.VISIBLE);
        }

        if (attributes.hasValue(R.styleable.TitleView_tv_right_icon2)) {
            Drawable drawable = attributes.getDrawable(R.styleable.TitleView_tv_right_icon2);
            secondRightIcon.setImageDrawable(drawable);
            secondRightIcon.setVisibility(View.VISIBLE);
        }

        if (attributes.hasValue(R.styleable.TitleView_tv_right_text)) {
            rightTextValue = attributes.getString(R.styleable.TitleView_tv_right_text);
            rightTextView.setText(rightTextValue);
            rightTextView.setVisibility(View.VISIBLE);
        }
        attributes.recycle();

        titleText.setTextColor(titleColor);
        // COMPLEX_UNIT_PX is used because getDimension has already produced pixels; the default sp
        // unit would scale the value a second time.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

        // The color state list is null when the attribute is absent, in which case the text color
        // from the layout is kept.
        if (rightTextColor != null) {
            rightTextView.setTextColor(rightTextColor);
        }
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
    }

    /**
     * The text stays visible but disabled, so a color state list with a disabled state can render
     * it dimmed, and its click listener stops firing.
     */
    public void disableRightText() {
        rightTextView.setEnabled(false);
        rightTextView.setVisibility(View.VISIBLE);
    }

    public void hideRightIcons() {
        rightIcon.setVisibility(View.GONE);
        secondRightIcon.setVisibility(View.GONE);
    }

    public void hideRightText() {
        rightTextView.setVisibility(View.GONE);
    }

    public void showRightIcons() {
        rightIcon.setVisibility(View.VISIBLE);
        secondRightIcon.setVisibility(View.VISIBLE);
    }

    public void enableRightText() {
        rightTextView.setEnabled(true);
        rightTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure has not run yet, so this reads the title height from the previous pass;
        // on the very first pass it is 0. For example, a title measured at 56 px gives both right
        // icons a 56 by 56 square from the next pass onward.
        LayoutParams rightLayout1 = (LayoutParams) rightIcon.getLayoutParams();
        rightLayout1.height = titleText.getMeasuredHeight();
        rightLayout1.width = titleText.getMeasuredHeight();

        LayoutParams rightLayout2 = (LayoutParams) secondRightIcon.getLayoutParams();
        rightLayout2.height = titleText.getMeasuredHeight();
        rightLayout2.width = titleText.getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The wrapper reports the TitleView itself as the clicked view, so one listener can serve
     * several title bars.
     */
    public void setOnLeftClickListener(final OnClickListener listener) {
        leftIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(TitleView.this);
            }
        });
    }

    public void setOnRightClickListener(final OnClickListener listener) {
        rightIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(TitleView.this);
            }
        });
    }

    public void setOnRightTextClickListener(final OnClickListener listener) {
        rightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(TitleView.this);
            }
        });
    }

    public void setOnSecondRightClickListener(final OnClickListener listener) {
        secondRightIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(TitleView.this);
            }
        });
    }

    /**
     * This changes only the text, not the visibility, so the text stays hidden unless the
     * attribute or enable/disable methods have made it visible.
     */
    public void setRightText(String value) {
        rightTextView.setText(value);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        titleText.setText(title);
    }

    public void setTitleColor(@ColorInt int titleColor) {
        this.titleColor = titleColor;
        titleText.setTextColor(titleColor);
    }

    /**
     * setTextSize(float) treats the value as sp, unlike the pixel size applied in the constructor,
     * so a value of 16 means 16 sp here.
     */
    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
        titleText.setTextSize(titleSize);
    }
}
