package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

/**
 * Icon on the left and single-line text to its right, both centered vertically. While unread, a
 * filled dot sits on the icon's top-right corner.
 */
public class RedPointImageView extends ViewGroup {
    private static final String TAG = "RedPointImageView";
    private boolean unread = false;
    private int radius;
    private Drawable icon;
    private String text;
    private int textSize;
    private int imageWidth;
    private int imageHeight;
    private int gap;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ImageView imageView;
    private TextView textView;

    public RedPointImageView(Context context) {
        this(context, null);
    }

    public RedPointImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RedPointImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RedPointImageView);
        int color = typedArray.getColor(R.styleable.RedPointImageView_ic_background, 0xFFFF0303);
        radius = typedArray.getDimensionPixelSize(R.styleable.RedPointImageView_ic_radius, context.getResources().getDimensionPixelSize(R.dimen.lazydimen_10));
        textSize = typedArray.getDimensionPixelSize(R.styleable.RedPointImageView_ic_text_dimen, context.getResources().getDimensionPixelSize(R.dimen.lazydimen_30));
        imageWidth = typedArray.getDimensionPixelSize(R.styleable.RedPointImageView_ic_drawable_width, context.getResources().getDimensionPixelSize(R.dimen.lazydimen_64));
        imageHeight = typedArray.getDimensionPixelSize(R.styleable.RedPointImageView_ic_drawable_height, context.getResources().getDimensionPixelSize(R.dimen.lazydimen_64));
        gap = typedArray.getDimensionPixelSize(R.styleable.RedPointImageView_ic_gap, context.getResources().getDimensionPixelSize(R.dimen.lazydimen_15));
        icon = typedArray.getDrawable(R.styleable.RedPointImageView_ic_drawable);
        this.text = typedArray.getString(R.styleable.RedPointImageView_ic_text);
        paint.setColor(color);
        typedArray.recycle();
        textView = new TextView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Long text is cut to one line ending in an ellipsis once it reaches this width.
        textView.setMaxWidth(getResources().getDimensionPixelOffset(R.dimen.lazydimen_300));
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLayoutParams(params);
        addView(textView);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        imageView = new ImageView(context);
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.width = imageWidth;
        params1.height = imageHeight;
        imageView.setLayoutParams(params1);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageDrawable(icon);
        addView(imageView);
        // ViewGroups skip onDraw by default, and without this the dot is never drawn.
        setWillNotDraw(false);
        setClipChildren(false);
    }

    public boolean isUnread() {
        return unread;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        AppLog.debug(TAG, "onDraw: " + unread);
        if (unread) {
            // The dot is centered on the icon's top-right corner, so it overlaps the icon and
            // extends past its edge by radius.
            canvas.drawCircle(imageView.getRight(), imageView.getTop(), radius, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View imageChild = imageView;
        View textChild = this.textView;
        int childHeight = b - t;
        int imageHeight = imageView.getMeasuredHeight();
        int leftI = 0;
        // Example: a height of 80 and a 64 px icon give a top of 8.
        int topI = (childHeight - imageHeight) / 2;
        int rightI = leftI + imageView.getMeasuredWidth();
        int bottomI = topI + imageHeight;
        imageChild.layout(leftI, topI, rightI, bottomI);
        imageView.setImageDrawable(icon);

        int textHeight = textChild.getMeasuredHeight();
        int topT = (childHeight - textHeight) / 2;
        // Text starts at the configured icon width plus gap, whatever width the icon was measured
        // at.
        int leftT = imageWidth + gap;
        int rightT = leftT + textChild.getMeasuredWidth();
        int bottomT = topT + textHeight;
        textChild.layout(leftT, topT, rightT, bottomT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Example: text 200, icon 64 and gap 15 give a width of 279. Padding is added to the
        // height only.
        int width = textView.getMeasuredWidth() + imageView.getMeasuredWidth() + gap;
        int height = Math.max(imageView.getMeasuredHeight(), textView.getMeasuredHeight()) + (getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(width, height);
    }

    public void setUnread(boolean unread) {
        AppLog.debug(TAG, "setUnread: " + unread);
        this.unread = unread;
        // postInvalidate lets this be called from a non-UI thread. The dot changes on the next
        // draw.
        postInvalidate();
    }
}
