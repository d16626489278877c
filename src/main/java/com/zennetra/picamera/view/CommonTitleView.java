/*
 * A title bar that inflates the layout named by title_layout, binds its back icon and title text,
 * styles them from XML attributes and reports taps to one stored listener. The integer
 * back_eventMode picks which full-height horizontal band counts as a hit: the icon, the title,
 * both together, or the icon widened by two configured margins. onTouchEvent sends each event to
 * the matching handler. Each handler rebuilds the shared hitRect and consumes events inside the
 * band, firing the listener on ACTION_UP.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ViewUtils;

public class CommonTitleView extends ConstraintLayout {
    private static final String tag = CommonTitleView.class.getSimpleName();

    private ImageView backIconView = null;
    private TextView titleView = null;

    /**
     * These are matched against the integer read from back_eventMode; any other value makes
     * onTouchEvent fall back to the superclass.
     */
    public static final int EVENT_MODE_BACK_ICON = -1;
    public static final int EVENT_MODE_TITLE = -2;
    public static final int EVENT_MODE_BACK_AND_TITLE = -3;
    public static final int EVENT_MODE_BACK_ICON_MARGIN = -4;

    /**
     * The back icon alone is the default when the attribute is absent.
     */
    private int eventMode = EVENT_MODE_BACK_ICON;

    /**
     * Extra pixels added left and right of the back icon's band; these are read only in
     * EVENT_MODE_BACK_ICON_MARGIN.
     */
    private int backIconEventMarginLeft = 0;
    private int backIconEventMarginRight = 0;

    /**
     * Scratch rect shared by all four handlers. Each one overwrites every edge before testing, so
     * nothing carries over between events.
     */
    private Rect hitRect = new Rect();

    private OnClickListener clickListener = null;

    /**
     * The band runs from the icon's left edge to the title's right edge and covers any gap between
     * them. Rect.contains is false for an empty rect, so if the title does not extend past the
     * icon, nothing matches.
     */
    private boolean handleBackAndTitleTouch(MotionEvent event) {
        hitRect.top = 0;
        hitRect.bottom = getHeight();

        hitRect.left = backIconView.getLeft();
        hitRect.right = titleView.getRight();
        // Returning true for an ACTION_DOWN inside the band keeps the rest of the gesture coming
        // here. The listener runs on an ACTION_UP inside the band, even if the finger left it in
        // between.
        if (hitRect.contains((int) event.getX(), (int) event.getY())) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                if (null != clickListener) {
                    clickListener.onClick(this);
                }
            }
            return true;
        }
        return false;
    }

    private boolean handleBackIconMarginTouch(MotionEvent event) {
        hitRect.top = 0;
        hitRect.bottom = getHeight();

        // Example: an icon spanning x 20 to 68, with margins 20 and 30, gives a band from 0 to 98;
        // Rect.contains excludes x 98 itself.
        hitRect.left = backIconView.getLeft() - backIconEventMarginLeft;
        hitRect.right = backIconView.getRight() + backIconEventMarginRight;
        if (hitRect.contains((int) event.getX(), (int) event.getY())) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                if (null != clickListener) {
                    clickListener.onClick(this);
                }
            }
            return true;
        }
        return false;
    }

    private boolean handleBackIconTouch(MotionEvent event) {
        hitRect.top = 0;
        hitRect.bottom = getHeight();

        hitRect.left = backIconView.getLeft();
        hitRect.right = backIconView.getRight();
        if (hitRect.contains((int) event.getX(), (int) event.getY())) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                if (null != clickListener) {
                    clickListener.onClick(this);
                }
            }
            return true;
        }
        return false;
    }

    private boolean handleTitleTouch(MotionEvent event) {
        hitRect.top = 0;
        hitRect.bottom = getHeight();

        hitRect.left = titleView.getLeft();
        hitRect.right = titleView.getRight();
        if (hitRect.contains((int) event.getX(), (int) event.getY())) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                if (null != clickListener) {
                    clickListener.onClick(this);
                }
            }
            return true;
        }
        return false;
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleView);
        // -1 marks a missing title_layout; without it there are no views to bind, so construction
        // fails.
        int layoutId = a.getResourceId(R.styleable.CommonTitleView_title_layout, -1);
        if (-1 == layoutId) {
            throw new IllegalArgumentException("MUST be setup title_layout properties");
        }
        inflate(context, layoutId, this);

        backIconView = findViewById(R.id.view_back_icon);
        ViewUtils.checkViewExists(backIconView, R.layout.class, layoutId, "view_back_icon");

        titleView = findViewById(R.id.view_title_text);
        ViewUtils.checkViewExists(titleView, R.layout.class, layoutId, "view_title_text");

        if (a.hasValue(R.styleable.CommonTitleView_back_icon)) {
            backIconView.setImageDrawable(a.getDrawable(R.styleable.CommonTitleView_back_icon));
        }

        if (a.hasValue(R.styleable.CommonTitleView_title_text)) {
            titleView.setText(a.getString(R.styleable.CommonTitleView_title_text));
        }
        // One colour tints both the title text and, through a colour filter, the back icon.
        if (a.hasValue(R.styleable.CommonTitleView_title_color)) {
            int titleColor = a.getColor(R.styleable.CommonTitleView_title_color, Color.BLACK);
            titleView.setTextColor(titleColor);
            backIconView.setColorFilter(titleColor);
        }
        if (a.hasValue(R.styleable.CommonTitleView_title_size)) {
            // getDimensionPixelSize already yields pixels, so COMPLEX_UNIT_PX applies the size
            // without scaling it again.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    a.getDimensionPixelSize(R.styleable.CommonTitleView_title_size,
                            getResources().getDimensionPixelSize(R.dimen.lazydimen_48)));
        }

        eventMode = a.getInt(R.styleable.CommonTitleView_back_eventMode, EVENT_MODE_BACK_ICON);
        // The margin attributes are required exactly in EVENT_MODE_BACK_ICON_MARGIN and rejected
        // in every other mode, so a mismatched layout fails at inflation instead of ignoring them.
        if (EVENT_MODE_BACK_ICON_MARGIN == eventMode) {
            if (a.hasValue(R.styleable.CommonTitleView_backIconEventMarginLeft)) {
                backIconEventMarginLeft = a.getDimensionPixelSize(R.styleable.CommonTitleView_backIconEventMarginLeft, 0);
            } else {
                throw new IllegalArgumentException("Must setting backIconEventMarginLeft when back_eventMode == backIconMarginHorizontal");
            }
            if (a.hasValue(R.styleable.CommonTitleView_backIconEventMarginRight)) {
                backIconEventMarginRight = a.getDimensionPixelSize(R.styleable.CommonTitleView_backIconEventMarginRight, 0);
            } else {
                throw new IllegalArgumentException("Must setting backIconEventMarginRight when back_eventMode == backIconMarginHorizontal");
            }
        } else {
            if (a.hasValue(R.styleable.CommonTitleView_backIconEventMarginLeft)) {
                throw new IllegalArgumentException("backIconEventMarginLeft is invalid with back_eventMode != backIconMarginHorizontal");
            }
            if (a.hasValue(R.styleable.CommonTitleView_backIconEventMarginRight)) {
                throw new IllegalArgumentException("backIconEventMarginRight is invalid with back_eventMode != backIconMarginHorizontal");
            }
        }
        a.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean processed = false;
        // Only events in the chosen band are consumed; an ACTION_DOWN outside it returns false, so
        // the rest of that gesture is not delivered here.
        switch (eventMode) {
            case EVENT_MODE_BACK_ICON:
                processed = handleBackIconTouch(event);
                break;
            case EVENT_MODE_TITLE:
                processed = handleTitleTouch(event);
                break;
            case EVENT_MODE_BACK_AND_TITLE:
                processed = handleBackAndTitleTouch(event);
                break;
            case EVENT_MODE_BACK_ICON_MARGIN:
                processed = handleBackIconMarginTouch(event);
                break;
            default:
                // clickListener is called only from the four handlers, so this path never reports
                // a click through it.
                processed = super.onTouchEvent(event);
                break;
        }
        return processed;
    }


    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setBackViewVisible(int visible) {
        backIconView.setVisibility(visible);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Kept here instead of passed to super, so clicks are reported only through the band
        // handlers.
        clickListener = listener;
    }

    public void setTitle(CharSequence title) {
        if (null != titleView) {
            titleView.setText(title);
        }
    }
}
