/*
 * A horizontal selector ViewGroup that shows only the selected child when collapsed and spreads
 * all children into a row when expanded. An Adapter supplies and binds the child views, and
 * AdapterDataObserver rebuilds the children on every data change, reusing detached views through
 * ViewRecycler. onLayout places every child at the centre; the expanded row comes from
 * translationX toward childPositions, scaled by an integer animator value between 0 and 10000 that
 * also drives child alpha and the background bounds. Releasing a touch on the selected child while
 * collapsed starts expandAnimator. Releasing on any child while fully expanded selects it,
 * notifies the listener and starts shrinkAnimator. The value of currentAnimator is the state that
 * touch handling, drawing and child visibility all read.
 */
package com.zennetra.picamera.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ViewUtils;

import java.util.Stack;

/**
 * Listens to both animators for frame updates and start/end events, and to touches on each child,
 * since onChanged sets this view as every child's OnTouchListener.
 */
public class CentralFlexView extends ViewGroup implements ValueAnimator.AnimatorUpdateListener,
                                                          Animator.AnimatorListener,
                                                          View.OnTouchListener {
    private static final String TAG = CentralFlexView.class.getSimpleName();
    private static final int MIN_ANIMATOR_VALUE = 0;
    /**
     * Animator values are integers, and dividing by this gives a 0–1 fraction for offsets and
     * alpha; for example, 2500 gives a quarter of the full offset and alpha 0.25.
     */
    private static final int MAX_ANIMATOR_VALUE = 10000;

    /**
     * Used as the measure size for WRAP_CONTENT and MATCH_PARENT widths or heights, and as the
     * layout size of adapter views created without LayoutParams.
     */
    private int childWrapWidth = 0;
    private int childWrapHeight = 0;
    private int childSpacing = 0;

    private Drawable collapsedBackground = null;
    private Drawable expandedBackground = null;
    /**
     * Switched to expandedBackground when an expand starts from a tap, and back to
     * collapsedBackground when shrinkAnimator ends.
     */
    private Drawable currentBackground = null;
    private Drawable dividerDrawable = null;

    /**
     * Expanded left edge of each child, in this view's coordinates; it is sized to the item count
     * in onChanged and filled in calculateChildPositions.
     */
    private float[] childPositions = new float[0];

    /**
     * Stays -1 until an adapter change or a touch sets a selection.
     */
    private int selectedIndex = -1;

    private ViewRecycler viewRecycler = new ViewRecycler();
    private Adapter adapter = null;
    private AdapterDataObserver adapterDataObserver = new AdapterDataObserver();

    private final ValueAnimator expandAnimator = ValueAnimator.ofInt(MIN_ANIMATOR_VALUE,
            MAX_ANIMATOR_VALUE);
    private final ValueAnimator shrinkAnimator = ValueAnimator.ofInt(MAX_ANIMATOR_VALUE,
            MIN_ANIMATOR_VALUE);
    /**
     * Whichever animator ran last; its current value (0 collapsed, 10000 expanded) is treated as
     * the view's state.
     */
    private ValueAnimator currentAnimator = expandAnimator;

    /**
     * Maps a drawing position to a child index; it is rebuilt with one entry per item in
     * onChanged.
     */
    private int[] drawingOrder = new int[0];
    private OnItemClickListener onItemClickListener = null;

    /**
     * Reused by onTouchEvent for hit testing, so no Rect is allocated per event.
     */
    private Rect tempRect = new Rect();

    public CentralFlexView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CentralFlexView);

        collapsedBackground = a.getDrawable(R.styleable.CentralFlexView_cfv_collapsed_background);
        expandedBackground = a.getDrawable(R.styleable.CentralFlexView_cfv_expanded_background);
        dividerDrawable = a.getDrawable(R.styleable.CentralFlexView_cfv_divider);

        childWrapWidth = a.getDimensionPixelSize(R.styleable.CentralFlexView_cfv_child_wrap_width, 0);
        childWrapHeight = a.getDimensionPixelSize(R.styleable.CentralFlexView_cfv_child_wrap_height, 0);
        childSpacing = a.getDimensionPixelSize(R.styleable.CentralFlexView_cfv_child_spacing, 0);

        a.recycle();

        currentBackground = collapsedBackground;

        // Without this, getChildDrawingOrder and drawingOrder would not be used.
        setChildrenDrawingOrderEnabled(true);

        // Both animators report to this view: updates move and fade the children, and start/end
        // events switch child visibility.
        expandAnimator.addListener(this);
        expandAnimator.addUpdateListener(this);
        shrinkAnimator.addListener(this);
        shrinkAnimator.addUpdateListener(this);
    }

    //子View通过animatorValue(0-1w(整数), 0-1.0)进行偏移量和透明度设置。
    private void updateChildrenForAnimation(ValueAnimator animation, boolean update) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }

        int animatorInt = (int) animation.getAnimatedValue();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Offset is the distance from the centred layout position to the expanded position,
            // times the fraction; a child laid out at left 200 with target 40 is moved by
            // (40-200)*5000/10000 = -80 at value 5000, is drawn at 40 at 10000, and stays centred
            // at 0.
            float offset = (childPositions[i] - child.getLeft()) * (float) animatorInt
                    / MAX_ANIMATOR_VALUE;

            child.setTranslationX(offset);

            // Unselected children fade with the fraction, while the selected one stays opaque so
            // it alone shows in the collapsed state.
            if (i != selectedIndex) {
                child.setAlpha((float) animatorInt / MAX_ANIMATOR_VALUE);
            } else {
                child.setAlpha(1f);
            }
        }

        // onLayout passes false and animator updates pass true, so a redraw is requested only for
        // animation frames.
        if (update) {
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count = getChildCount();

        // The background is drawn before super.dispatchDraw, so the children appear on top of it.
        if (null != currentBackground && count > 0) {

            int animatorInt = (int) currentAnimator.getAnimatedValue();

            View selectedChild = null;
            // Also refreshes selectedIndex; if several children are selected, the last one wins.
            for (int i = 0; i < count; i++) {
                if (getChildAt(i).isSelected()) {
                    selectedIndex = i;
                    selectedChild = getChildAt(i);
                }
            }
            //当不知道哪个child已经被选中时，默认使用第一项。
            if (null == selectedChild) {
                Log.w(TAG, "dispatchDraw on MIN_ANIMATOR_VALUE. find select selectedChild failed"
                        + ". using default selectedChild which index of 0.");
                selectedIndex = 0;
                selectedChild = getChildAt(0);
            }

            View leftMostChild = getChildAt(0);
            //计算最左侧child当前的动画位置。
            float x = (float) leftMostChild.getLeft();
            // Applies the same fraction as updateChildrenForAnimation, giving the leftmost child's
            // current drawn position.
            float leftOffset = (childPositions[0] - leftMostChild.getLeft())
                    * (float) animatorInt / MAX_ANIMATOR_VALUE;
            //背景左侧取最左侧child与选中child中更靠左者。
            int bgLeft = Math.min((int) (x + leftOffset) - getPaddingLeft(),
                    selectedChild.getLeft() - getPaddingLeft());
            // When fully collapsed, the background fits the selected child exactly, without
            // padding.
            if (MIN_ANIMATOR_VALUE == animatorInt) {
                bgLeft = selectedChild.getLeft();
            }

            View rightMostChild = getChildAt(count - 1);
            x = (float) rightMostChild.getLeft();
            // Mirrors the left edge: the background's right edge is the larger of the animated
            // rightmost child's right edge and the selected child's right edge, each plus
            // paddingRight.
            float rightOffset = (childPositions[count - 1] - rightMostChild.getLeft())
                    * (float) animatorInt / MAX_ANIMATOR_VALUE;
            int bgRight = Math.max((int) (x + rightOffset) + rightMostChild.getWidth()
                            + getPaddingRight(),
                    selectedChild.getRight() + getPaddingRight());
            if (MIN_ANIMATOR_VALUE == animatorInt) {
                bgRight = selectedChild.getRight();
            }

            // The background always spans the full height of this view.
            currentBackground.setBounds(bgLeft, 0, bgRight, getHeight());
            currentBackground.draw(canvas);
        }

        super.dispatchDraw(canvas);

        //draw divider.
        if (null != dividerDrawable && (int) currentAnimator.getAnimatedValue() > 5000) {
            // Dividers appear only once the animator value passes 5000, half of
            // MAX_ANIMATOR_VALUE, and are inset vertically by the same dimension plus padding.
            final int wrapContentTempDimen = getResources().
                    getDimensionPixelSize(R.dimen.lazydimen_10);
            int top = wrapContentTempDimen + getPaddingTop();
            int bottom = getHeight() - (wrapContentTempDimen + getPaddingBottom());
            // Starting at 1 puts a divider only between neighbours; each fills the childSpacing
            // gap left of child i, and getX includes translation, so dividers follow the animated
            // positions.
            for (int i = 1; i < count; i++) {
                View child = getChildAt(i);
                dividerDrawable.setBounds((int) child.getX() - childSpacing, top,
                        (int) child.getX(), bottom);
                dividerDrawable.draw(canvas);
            }
        }
    }

    //按预先生成的绘制顺序返回，锁定Z序，解决child间覆盖问题。
    @Override
    protected int getChildDrawingOrder(int childCount, int position) {
        // The position-to-child mapping comes from drawingOrder, whose length must equal the child
        // count.
        return drawingOrder[position];
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Only the end of a shrink changes state; an expand leaves every child visible, while a
        // finished shrink keeps only the selected child visible.
        if (animation == shrinkAnimator) {
            currentBackground = collapsedBackground;

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);

                AppLog.debug(TAG, "onAnimationEnd count: "+count+", child["+i+"] isSelected: "+isSelected());

                if (child.isSelected()) {
                    child.setVisibility(VISIBLE);
                } else {
                    child.setVisibility(INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // All children are made visible as an expand starts, so the unselected ones can fade in by
        // alpha.
        if (animation == expandAnimator) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                child.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        updateChildrenForAnimation(animation, true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        //收起状态下拦截触摸事件
        if (MIN_ANIMATOR_VALUE == (int) currentAnimator.getAnimatedValue()) {
            // While collapsed, touches are taken from the children and handled in onTouchEvent
            // here; otherwise children receive them and forward them to onTouch.
            return true;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // Each child is centred in this view, e.g. width 600 and child 100 give left 250; the
            // expanded row exists only through translation.
            int childL = (r - l - child.getMeasuredWidth()) / 2;
            int childT = (b - t - child.getMeasuredHeight()) / 2;

            child.layout(childL, childT, childL + child.getMeasuredWidth(), childT + child.getMeasuredHeight());
        }

        // Positions depend on measured widths and must be filled before the current animator value
        // is applied to the children's translations.
        calculateChildPositions();
        updateChildrenForAnimation(currentAnimator, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int hostHeight = MeasureSpec.getSize(heightMeasureSpec);

        int count = getChildCount();
        int myWidth = 0;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            LayoutParams lp = view.getLayoutParams();

            int childWidthSpec, childHeightSpec;
            // Width rules: positive sizes are exact, WRAP_CONTENT measures freely with
            // childWrapWidth as a hint, MATCH_PARENT is capped at childWrapWidth, and any other
            // value throws.
            if (lp.width > 0) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            } else if (lp.width == LayoutParams.WRAP_CONTENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(childWrapWidth, MeasureSpec.UNSPECIFIED);
            } else if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(childWrapWidth, MeasureSpec.AT_MOST);
            } else {
                throw new IllegalStateException("unhandle child LayoutParams width: " + lp.width);
            }

            if (lp.height > 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(childWrapHeight, MeasureSpec.UNSPECIFIED);
            } else if (lp.height == LayoutParams.MATCH_PARENT) {
                // A MATCH_PARENT height fills this view's own height exactly.
                childHeightSpec = MeasureSpec.makeMeasureSpec(hostHeight, MeasureSpec.EXACTLY);
            } else {
                throw new IllegalStateException("unhandle child LayoutParams height: " + lp.height);
            }

            measureChild(view, childWidthSpec, childHeightSpec);
            myWidth += view.getMeasuredWidth();
        }

        // Width is the sum of the children's widths plus one spacing between each pair plus
        // horizontal padding; three 100px children, spacing 10 and padding 20+20 give 360.
        int mySize = myWidth + (getChildCount() - 1) * childSpacing
                + getPaddingLeft() + getPaddingRight();
        // The width is forced to this exact size, whatever spec the parent offered.
        int widthSpec = MeasureSpec.makeMeasureSpec(mySize, MeasureSpec.EXACTLY);
        setMeasuredDimension(widthSpec, heightMeasureSpec);
    }

    /**
     * Receives touches forwarded by each child; it always returns true, so children never handle
     * their own touches.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //仅在完全展开时处理点击。
        if (MAX_ANIMATOR_VALUE == (int) currentAnimator.getAnimatedValue()) {
            // A selection happens only on release while fully expanded: the touched child becomes
            // selected and every other child is deselected.
            if (MotionEvent.ACTION_UP == event.getAction()) {
                int count = getChildCount();

                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    if (child == v) {
                        selectedIndex = i; //当前view即为被选中的index
                        child.setSelected(true);
                    } else {
                        child.setSelected(false);
                    }
                    AppLog.debug(TAG, "i: "+i+", child isSelected: "+child.isSelected());
                }

                if (null != onItemClickListener) {
                    onItemClickListener.onItemClick(this, selectedIndex);
                }

                // The listener has already been told the new index before the 150 ms shrink
                // starts.
                currentAnimator = shrinkAnimator;
                currentAnimator.setDuration(150);
                currentAnimator.start();
            }

            return true;
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //收起状态下处理触摸事件
        if (MIN_ANIMATOR_VALUE == (int) currentAnimator.getAnimatedValue()) {
            // Reached only while collapsed, when onInterceptTouchEvent has routed the touch here.
            int x = (int) event.getX();
            int y = (int) event.getY();

            View selectedChild = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.isSelected()) {
                    selectedChild = child;
                }
            }
            //当不知道哪个child已经被选中时，默认使用第一项。
            if (null == selectedChild) {
                if (0 == getChildCount()) {
                    return true;
                }

                selectedChild = getChildAt(0);
            }

            tempRect.set(selectedChild.getLeft(),
                    selectedChild.getTop(),
                    selectedChild.getRight(),
                    selectedChild.getBottom());

            // Touches outside the selected child's bounds are consumed but ignored.
            if (!tempRect.contains(x, y)) {
                return true;
            }

            // Releasing inside the selected child starts the 250 ms expand with the expanded
            // background.
            if (MotionEvent.ACTION_UP == event.getAction()) {
                currentBackground = expandedBackground;

                currentAnimator = expandAnimator;
                currentAnimator.setDuration(250);
                currentAnimator.start();
            }

            return true;
        }

        // While animating, touches are swallowed so the state cannot change mid-animation.
        if (currentAnimator.isRunning()) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Collapses from code; it does nothing if already collapsed and idle, or if a shrink is
     * already current.
     */
    public void shrink() {
        AppLog.debug(TAG, "shrinkLayout");

        if (!currentAnimator.isRunning() && MIN_ANIMATOR_VALUE == (int) currentAnimator.getAnimatedValue()) {
            return;
        }

        // A running expand is cancelled and shrinkAnimator starts from its own start value,
        // MAX_ANIMATOR_VALUE.
        if (currentAnimator == expandAnimator) {
            if (currentAnimator.isRunning()) {
                currentAnimator.cancel();
            }

            currentAnimator = shrinkAnimator;
            currentAnimator.setDuration(150);
            currentAnimator.start();
        }
    }

    // each child has _Left edge_ position when expand.
    protected void calculateChildPositions() {
        int count = getChildCount();
        int currentLeft = getPaddingLeft();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);

            childPositions[i] = currentLeft;
            currentLeft += (view.getMeasuredWidth() + childSpacing);
        }
    }

    /**
     * The old observer is removed before the new one is registered, so only the current adapter
     * drives the children.
     */
    public void setAdapter(Adapter adapter) {
        if (null != this.adapter) {
            this.adapter.unregisterDataSetObserver(adapterDataObserver);
            this.adapter.notifyDataSetInvalidated();
        }

        this.adapter = adapter;

        if (null != this.adapter) {
            this.adapter.registerDataSetObserver(adapterDataObserver);
            // will call observer#onChanged to update UI.
            this.adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }


    //选择位置跟随，作废图层。
    public void setSelectPosition(int position){
        if(0 > position){
            throw new IllegalArgumentException("out of index position: "+position);
        }

        int lastSelectPosition = selectedIndex;
        if(lastSelectPosition != position) {
            getChildAt(lastSelectPosition).setVisibility(INVISIBLE);
            getChildAt(lastSelectPosition).setSelected(false);
            getChildAt(lastSelectPosition).setAlpha(0);

            selectedIndex = position;
            getChildAt(position).setSelected(true);
            getChildAt(selectedIndex).setVisibility(VISIBLE);
            getChildAt(selectedIndex).setAlpha(1);
        }
    }

    /**
     * Called after a release on a child while fully expanded, with the new selected index, before
     * the shrink starts.
     */
    public interface OnItemClickListener {

        void onItemClick(CentralFlexView parent, int position);
    }

    /**
     * Wraps a DataSetObservable; notifyDataSetChanged makes the registered observer rebuild all
     * children, and notifyDataSetInvalidated makes it detach them.
     */
    public static abstract class Adapter {
        private final DataSetObservable dataSetObservable = new DataSetObservable();

        public abstract int getItemCount();

        public abstract View createView(ViewGroup parentView);

        public abstract void bindView(View view, int position);

        public void notifyDataSetChanged() {
            dataSetObservable.notifyChanged();
        }

        public void notifyDataSetInvalidated() {
            dataSetObservable.notifyInvalidated();
        }

        public void registerDataSetObserver(DataSetObserver observer) {
            dataSetObservable.registerObserver(observer);
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            dataSetObservable.unregisterObserver(observer);
        }
    }

    /**
     * A LIFO pool of detached children, reused before the adapter is asked to create new views.
     */
    protected static class ViewRecycler {
        private Stack<View> scrapViews;

        {
            scrapViews = new Stack<View>();
        }

        public void clear() {
            scrapViews.clear();
        }

        public View getScrapView() {
            if (scrapViews.isEmpty()) {
                return null;
            }

            return scrapViews.pop();
        }

        /**
         * Position, touch listener and selection are reset, so a reused view carries none of its
         * earlier state.
         */
        public void addScrapView(View scrapView) {
            scrapView.setX(0);
            scrapView.setOnTouchListener(null);
            scrapView.setSelected(false);

            scrapViews.add(scrapView);
        }
    }

    protected class AdapterDataObserver extends DataSetObserver {

        @Override
        public void onInvalidated() {
            super.onInvalidated();

            // The animation is stopped before the children it moves are detached.
            currentAnimator.cancel();

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                viewRecycler.addScrapView(child);
            }
            detachAllViewsFromParent();
        }

        /**
         * Clamps a previous selection down to the last index, or picks the middle item when there
         * was none, e.g. 5 items gives 2. onChanged calls it only when there is at least one
         * child.
         */
        private void restoreSelection() {
            int count = getChildCount();
            // need restore selected index.
            if (-1 != selectedIndex) {
                while (selectedIndex >= count) {
                    selectedIndex--;
                }
            } else {
                // else, find one that at center.
                selectedIndex = count / 2;
            }

            getChildAt(selectedIndex).setSelected(true);
        }

        private void updateChildVisibility() {
            int count = getChildCount();

            // When collapsed, only the selected child is visible; otherwise every child is.
            if (MIN_ANIMATOR_VALUE == (int) currentAnimator.getAnimatedValue()) {
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    if (child.isSelected()) {
                        child.setVisibility(VISIBLE);
                    } else {
                        child.setVisibility(INVISIBLE);
                    }
                }
            } else {
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    child.setVisibility(VISIBLE);
                }
            }
        }

        @Override
        public void onChanged() {
            super.onChanged();

            int count = getChildCount();

            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);

                // The selection is read before recycling, because addScrapView clears each view's
                // selected state.
                if (child.isSelected()) {
                    selectedIndex = i;
                }

                viewRecycler.addScrapView(child);
            }

            detachAllViewsFromParent();

            // With no items, no children are attached; childPositions and drawingOrder keep their
            // old arrays.
            if (0 == adapter.getItemCount()) {
                requestLayout();
                return;
            }

            count = adapter.getItemCount();

            // generate drawing order
            drawingOrder = new int[count];
            ViewUtils.reverseArray(drawingOrder);

            // Filled later by calculateChildPositions during onLayout.
            childPositions = new float[count];

            for (int i = 0; i < count; i++) {
                View scrapView = viewRecycler.getScrapView();

                // A new view without LayoutParams gets default ones sized to childWrapWidth by
                // childWrapHeight.
                if (scrapView == null) {
                    scrapView = adapter.createView(CentralFlexView.this);

                    if (null == scrapView.getLayoutParams()) {
                        LayoutParams lp = CentralFlexView.this.generateDefaultLayoutParams();
                        lp.width = childWrapWidth;
                        lp.height = childWrapHeight;
                        scrapView.setLayoutParams(lp);
                    }
                }

                // Each child forwards its touches to onTouch here.
                scrapView.setOnTouchListener(CentralFlexView.this);

                // attachViewToParent does not request a layout per child; the single requestLayout
                // at the end covers all of them.
                attachViewToParent(scrapView, i, scrapView.getLayoutParams());
                adapter.bindView(scrapView, i);
            }

            restoreSelection();
            updateChildVisibility();

            requestLayout();
        }
    }

}
