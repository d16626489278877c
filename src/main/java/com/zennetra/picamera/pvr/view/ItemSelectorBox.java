/*
 * Draws a row of strings as a collapsible selector. Collapsed, only the selected string shows, in
 * white, on a box drawable centred in the view. Expanded, the box spans the full width and each
 * string sits centred in an equal slot, with the selected one in its own colour. onMeasure derives
 * every size from the widest string and rebuilds both animators, which tween the boxLeft and
 * boxRight values that onDraw and isTouchInside read. A touch that starts on the box toggles it on
 * release; the collapsing release picks the slot under the finger, starts the collapse and reports
 * the choice to listener.
 */
package com.zennetra.picamera.pvr.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Dimension;
import androidx.annotation.Nullable;

import com.zennetra.picamera.R;

import java.util.Arrays;
import java.util.List;

/**
 * Selector box: a tap expands it to show all items, the next tap selects an item and collapses it.
 */
public class ItemSelectorBox extends View {

    private static final String TAG = "ScaleSelectedBox";

    /**
     * Value of visibleCount that makes every item count toward the measured width; the
     * two-argument constructor also passes it as defStyleAttr.
     */
    public static final int NO_LIMIT = -1;
    private Drawable drawable;

    @Dimension
    private float padding; // 每个元素左右补充相同的px像素
    @Dimension
    private float textSize;
    /**
     * Current left and right edges of the box in view pixels. onMeasure sets them to the collapsed
     * box, the animators move them, and onDraw and isTouchInside read them.
     */
    private float boxLeft;
    private float boxRight;
    /**
     * Widest item text plus padding on both sides, which is the width of the collapsed box.
     */
    private float boxWidth;

    private List<String> items;
    private Drawable boxDrawable;
    private int visibleCount = ItemSelectorBox.NO_LIMIT;
    /**
     * Width of the widest item as measured by textPaint.
     */
    private float contentWidth;
    private float centerX;

    /**
     * Span the expanded box covers, from 0 to the full content width, set in onMeasure.
     */
    private float minScrollX;
    private float maxScrollX;

    private boolean expanded = false;

    /**
     * setItems changes this only when it is out of range for the new items. Otherwise only
     * setSelectedItem and a collapsing tap change it.
     */
    private int selectedIndex = 3;
    private int defaultIndex = 3;

    private TextPaint textPaint = null;
    private Paint fillPaint = null;
    private Paint strokePaint;

    private RectF boxRect = new RectF();
    private Path boxPath = new Path();

    @ColorInt
    private int unselectedTextColor;

    @ColorInt
    private int selectedTextColor;

    /**
     * onMeasure builds both from the geometry it has just computed. cancelAnimations and
     * onTouchEvent dereference them, so the view must be measured before its first tap.
     */
    private AnimatorSet collapseAnimator;
    private AnimatorSet expandAnimator;

    public ItemSelectorBox(Context context) {
        this(context, null);
    }

    public ItemSelectorBox(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, ItemSelectorBox.NO_LIMIT);
    }

    public ItemSelectorBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index from the ScaleSelectedBox styleable; padding falls back to
        // 30 px and text size to 40 px.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleSelectedBox);
        drawable = a.getDrawable(0);
        padding = a.getDimension(3, 30);
        unselectedTextColor = a.getColor(2, Color.WHITE);
        selectedTextColor = a.getColor(1, this.getResources().getColor(R.color.camera_gallery_tab_text_selected));
        textSize = a.getDimension(4, 40);


        a.recycle();

        initPaints();
    }

    public String getSelectedItemValue() {
        if (this.items == null) {
            return null;
        }
        // Assumes selectedIndex lies inside the current list.
        return this.items.get(this.selectedIndex);
    }

    public int getSelectedItemIndex() {
        return this.selectedIndex;
    }

    public boolean isTouchInside(MotionEvent event) {
        // Only the box's current horizontal span counts, over the full view height: the middle box
        // when collapsed, the whole width when expanded.
        RectF r = new RectF(boxLeft, 0, boxRight, getMeasuredHeight());
        return r.contains(event.getX(), event.getY());
    }

    /**
     * Splits the span that starts at boxLeft into count equal slots of width (maxScrollX +
     * minScrollX) / count and selects the slot under the touch. With 3 items over 420 px and
     * boxLeft 0 the slots are 0-140, 140-280 and 280-420, so a tap at x 300 picks index 2. The
     * bounds are strict, so a tap exactly on a slot edge or outside the view leaves selectedIndex
     * unchanged.
     */
    private void selectItemAt(MotionEvent event) {
        int count = this.items.size();
        int index = 0;
        float rx = ((this.maxScrollX + this.minScrollX) / count);
        float sx = this.boxLeft;
        while (index < count) {
            if (event.getX() > sx && event.getX() < sx + rx
                    && event.getY() > 0 && event.getY() < getMeasuredHeight()) {
                    this.selectedIndex = index;
                    break;
            }
            index++;
            sx = sx + rx;
        }
    }

    /**
     * Builds, without starting it, the 500 ms tween that widens the box from its collapsed edges
     * out to minScrollX and maxScrollX. A ValueAnimator given a single value runs from 0 to that
     * value. For a collapsed box at 130-290 in a 420 px view, the left edge goes from 130 to 0 and
     * the right edge from 290 to 420.
     */
    public void animateExpand() {
        ValueAnimator floatAnim = ValueAnimator.ofFloat(
                this.centerX - this.boxWidth / 2 - this.minScrollX);
        floatAnim.setDuration(500);
        floatAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                boxLeft = centerX - boxWidth / 2 - ((float)animation.getAnimatedValue());
                invalidate();
            }
        });

        ValueAnimator floatAnim2 = ValueAnimator.ofFloat(
                this.maxScrollX - this.centerX - this.boxWidth / 2);
        floatAnim2.setDuration(500);
        floatAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                boxRight = centerX + boxWidth / 2 + ((float)animation.getAnimatedValue());
                invalidate();
            }
        });

        this.expandAnimator = new AnimatorSet();
        this.expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        expandAnimator.playTogether(floatAnim, floatAnim2);
    }

    /**
     * Mirror of animateExpand and also left unstarted: the offsets start at 0, so the edges begin
     * at minScrollX and maxScrollX and finish on the collapsed box at centerX ± boxWidth / 2.
     */
    public void animateCollapse() {
        ValueAnimator floatAnim = ValueAnimator.ofFloat(
                this.centerX - this.boxWidth / 2.0f - this.minScrollX);
        floatAnim.setDuration(500);
        floatAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                boxLeft = minScrollX + ((float)animation.getAnimatedValue());
                invalidate();
            }
        });

        ValueAnimator floatAnim2 = ValueAnimator.ofFloat(this.maxScrollX - this.centerX - this.boxWidth / 2);
        floatAnim2.setDuration(500);
        floatAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                boxRight = maxScrollX - ((float)animation.getAnimatedValue());
                invalidate();
            }
        });

        this.collapseAnimator = new AnimatorSet();
        collapseAnimator.playTogether(floatAnim, floatAnim2);
    }

    private void cancelAnimations() {
        // Stops any running tween so the two animators never drive the edges at the same time.
        this.expandAnimator.cancel();
        this.collapseAnimator.cancel();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a down outside the box means this view gets no further
                // events from that gesture, so only taps that start on the box toggle it.
                return this.isTouchInside(event);
            case MotionEvent.ACTION_UP:
                this.cancelAnimations();

                // Each release toggles the state: an expanding tap only opens the box, while the
                // collapsing tap also selects.
                this.expanded = !this.expanded;

                if (this.expanded) {
                    this.expandAnimator.start();
                } else {
                    // Runs before the collapse starts, so the slots are measured from boxLeft as
                    // the expand animation left it.
                    this.selectItemAt(event);
                    this.collapseAnimator.start();
                    this.performClick();

                    if (this.listener != null) {
                        // The listener gets the index and text chosen by this tap, or the previous
                        // ones if the tap hit no slot.
                        this.listener.onItemSelected(this,  this.selectedIndex, this.items.get(this.selectedIndex));
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }

        return super.onTouchEvent(event);
    }



    /**
     * Text starts in the unselected colour; onDraw sets the colour again for each item it draws.
     */
    public void initPaints() {
        this.textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextSize(this.textSize);
        this.textPaint.setColor(this.unselectedTextColor);

        this.fillPaint = new Paint(TextPaint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(Color.parseColor("#dd6A6766"));

        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(5f); // 5px
        this.strokePaint.setColor(Color.parseColor("#818181"));

    }

    public interface OnItemSelectedListener2 {
        void onItemSelected(View v, int position, String text);
    }

    public OnItemSelectedListener2 listener;

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.items == null) {
            return;
        }

        if (this.drawable != null) {
            // The box drawable is stretched between the animated edges over the full height.
            this.drawable.setBounds(Math.round(this.boxLeft), 0, Math.round(this.boxRight), getHeight());
            this.drawable.draw(canvas);
        }

        // 绘制文字
        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        // Distance from the vertical centre to the baseline that centres the glyph box, top to
        // bottom, at getHeight() / 2.
        float offset = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        float baseLine = getHeight() / 2.0f + offset;

        if (this.expanded) {
            for (int index = 0; index < this.items.size(); index++) {
                String text = this.items.get(index);
                float textWidth = this.textPaint.measureText(text);

                if (index == this.selectedIndex) {
                    this.textPaint.setColor(this.selectedTextColor);
                } else {
                    this.textPaint.setColor(this.unselectedTextColor);

                }
                // Centres item i in the i-th of n equal slots: for a width of 420 and 3 items the
                // centres are 70, 210 and 350.
                canvas.drawText(text, getWidth() / (float) this.items.size() * (index * 2 + 1) / 2 - textWidth / 2, baseLine, this.textPaint);
            }
        } else {
            String text = this.items.get(this.selectedIndex);
            float textWidth = this.textPaint.measureText(text);

            // Collapsed, only the selected item is drawn, always in white and centred on centerX.
            this.textPaint.setColor(Color.WHITE);
            canvas.drawText(this.items.get(this.selectedIndex), this.centerX - textWidth / 2, baseLine, this.textPaint);
        }

    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(widthMeasureSpec);

        float width = 0;

        // Starts at the lowest int so that the loop keeps the widest text.
        this.contentWidth = Integer.MIN_VALUE;
        if (this.items != null) {
            int count = visibleCount;
            if (visibleCount == ItemSelectorBox.NO_LIMIT) {
                count = this.items.size();
            }
            for (String text : this.items) {
                float textWidth = textPaint.measureText(text);
                this.contentWidth = Math.max(this.contentWidth, textWidth);
            }
            // All items plus 2 * padding between each pair of neighbours: 3 items 100 px wide with
            // padding 30 give 300 + 120 = 420.
            width = contentWidth * count + (count - 1) * 2 * this.padding;
        }

        // The box is one item wide plus padding on each side, centred in the view. In that example
        // boxWidth is 160, centerX is 210 and the edges are at 130 and 290.
        this.boxWidth = contentWidth + padding * 2;
        this.centerX = width / 2;
        this.boxLeft = this.centerX - this.boxWidth / 2;
        this.boxRight = this.centerX + this.boxWidth / 2;

        this.minScrollX = 0;
        this.maxScrollX = width;

        // The animators capture their end values when built, so they are rebuilt on every measure
        // to follow new sizes or items.
        this.animateCollapse();
        this.animateExpand();

        // The measured width is the full content width, and the measured height is the box width.
        setMeasuredDimension(Math.round(width), Math.round(this.boxWidth));
    }

    public void setItems(List<String> items) {
        this.items = items;
        if (this.items != null) {
            // The middle item: 5 items give index 2, and 4 items also give 2.
            this.defaultIndex = this.items.size() / 2;
            if (this.selectedIndex >= this.items.size()) {
                this.selectedIndex = this.defaultIndex;
            }
        }
    }

    public void setItems(String[] items) {
        setItems(Arrays.asList(items));
    }

    public void setSelectedItem(int index) {
        if (this.items == null) {
            return;
        }

        // Indices at or past the end throw; with no items set, the call is ignored.
        if (index >= this.items.size()) {
            throw new IndexOutOfBoundsException();
        }

        this.selectedIndex = index;
    }
}
