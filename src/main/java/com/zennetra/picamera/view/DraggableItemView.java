/*
 * A row layout that adds a right-hand button placed just past its own right edge, and reveals it
 * by scrolling the content left as the finger drags. During MOVE, scrollX follows the finger and
 * is clamped to between 0 and the button width. On UP or CANCEL, a Scroller animates to fully open
 * if more than half is revealed, or to closed otherwise, and computeScroll advances it each frame.
 * A press held 800 ms without moving past slop sends a long click through a WeakHandler message. A
 * tap while closed performs the row's own click.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.home.tabmessage.MessageItemView;

/**
 * 可拖动ItemView
 * <p>
 * 在ItemView的可滑动“出”右侧的区域，
 */
public class DraggableItemView extends ConstraintLayout implements WeakHandler.MessageListener {
    private static final String TAG = "DraggableItemView";
    private int touchSlop;
    private float lastX;
    private Scroller scroller;
    private float downX;
    private TextView rightButton;
    private final int LONG_PRESS_DELAY_MS = 800;
    /**
     * Recomputed at the end of each UP or CANCEL from whether the row snapped open.
     */
    private boolean rightRevealed = false;

    private static final int MSG_LONG_PRESS = 1002;
    /**
     * When false, MOVE and the release snap leave the scroll untouched.
     */
    private boolean canShowRightButton = true;
    private OnLongClickListener longClickListener;
    /**
     * Delivers MSG_LONG_PRESS back to handleMessage on this view.
     */
    private WeakHandler messageHandler = new WeakHandler(this);

    public DraggableItemView(Context context) {
        this(context, null);
    }

    public DraggableItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DraggableItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The button is built in code and added after the inflated children, not declared in a
        // layout.
        rightButton = new TextView(context);
        rightButton.setText(context.getString(R.string.delete));
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setTextAlignment(TEXT_ALIGNMENT_CENTER);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DraggableItemView);
        Drawable background = typedArray.getDrawable(R.styleable.DraggableItemView_div_right_background);

        if (background == null) {
            // Falls back to reading the same attribute as a color, red by default, when it is not
            // a drawable.
            int defaultBackgroundColor = typedArray.getColor(R.styleable.DraggableItemView_div_right_background, Color.RED);

            rightButton.setBackgroundColor(defaultBackgroundColor);
        } else {

            rightButton.setBackground(background);
        }
        // WRAP_CONTENT is used when div_right_width is absent.
        int rightButtonWidth = typedArray.getDimensionPixelSize(R.styleable.DraggableItemView_div_right_width, LayoutParams.WRAP_CONTENT);
        int rightTextColor = typedArray.getColor(R.styleable.DraggableItemView_div_right_text_color, Color.WHITE);
        rightButton.setLayoutParams(new ConstraintLayout.LayoutParams(rightButtonWidth, LayoutParams.MATCH_PARENT));
        rightButton.setTextColor(rightTextColor);
        typedArray.recycle();

        addView(rightButton);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        scroller = new Scroller(context);
    }

    /**
     * Each frame of a running snap applies the Scroller's current X and schedules another frame
     * until the scroll finishes.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LONG_PRESS:
                if (null != longClickListener) {
                    longClickListener.onLongClick(this);
                }
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Placed from this view's right edge outward, so it is hidden at scrollX 0 and fully shown
        // at scrollX equal to its width.
        rightButton.layout(getMeasuredWidth(), 0, getMeasuredWidth() + rightButton.getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the button against this view's specs before ConstraintLayout runs its own pass.
        measureChild(rightButton, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rawX;
        int width = 0;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    // Stops a running snap so that the finger takes over from the current scroll
                    // position.
                    scroller.abortAnimation();
                }
                lastX = event.getX();
                downX = event.getX();
                // The long press fires after 800 ms. A drag past touch slop, UP or CANCEL remove the pending message.
                messageHandler.sendEmptyMessageDelayed(MSG_LONG_PRESS, LONG_PRESS_DELAY_MS);
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float deltaX = lastX - currentX;
                // Uses the total movement since DOWN, so several small moves still cancel the long
                // press once they add up to slop.
                if (Math.abs(currentX - downX) >= touchSlop) {
                    messageHandler.removeMessages(MSG_LONG_PRESS);
                }
                if (canShowRightButton) {
                    if (deltaX > 0) {
                        // A positive deltaX means the finger moved left. Scroll is clamped to [0,
                        // button width]; scrollX 30, a 20 px move and an 80 px button give 50.
                        width = (int) Math.min(getScrollX() + deltaX, rightButton.getWidth());
                    } else {
                        // A finger moving right lowers the scroll, which stops at 0 (fully
                        // closed).
                        width = (int) Math.max(getScrollX() + deltaX, 0);
                    }
                    scrollTo(width, 0);
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Counts as a tap only if no snap is running and the finger moved less than
                    // slop overall.
                    if (scroller.isFinished() && Math.abs(event.getX() - downX) < touchSlop) {
                        //确定点击位置
                        rawX = event.getX() + this.getScrollX();
                        if (rightRevealed) {
                            float rightX = this.rightButton.getX();
                            if (rawX > rightX && rawX < rightX){
                                rightButton.performClick();
                            }
                        } else if (!rightRevealed) {
                            DraggableItemView.this.performClick();
                        }
                    }
                    messageHandler.removeMessages(MSG_LONG_PRESS);
                }
                // width is still 0 from the top of this call, because MOVE returns early. With a
                // 120 px button, scrollX 70 snaps open by 50, while scrollX 50 gives -50 and
                // closes.
                if (getScrollX() > rightButton.getWidth() / 2) {
                    width = rightButton.getWidth();
                    rightRevealed = true;
                } else {
                    rightRevealed = false;
                }
                int distanceX = Float.valueOf(width - getScrollX()).intValue();
                if (canShowRightButton) {
                    // Reported only when the snap is opening and the row is a MessageItemView.
                    if (distanceX > 0 && this instanceof MessageItemView){
                        UmengEventReporter.onHomeMessageItemDragLeftClick(getContext());
                    }
                    // startScroll without a duration uses the Scroller default of 250 ms.
                    scroller.startScroll(getScrollX(), 0, distanceX, 0);
                }
                messageHandler.removeMessages(MSG_LONG_PRESS);
                // Triggers the redraw that starts computeScroll stepping the snap.
                postInvalidate();
                return true;
        }
        // Consumes every action so that this view keeps receiving the whole gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Jumps to closed without animating.
     */
    public void resetScroll() {
        scrollTo(0, 0);
    }

    public boolean getCanShowRightButton() {
        return canShowRightButton;
    }

    public void setCanShowRightButton(boolean canShowRightButton) {
        this.canShowRightButton = canShowRightButton;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setOnRightClickListener(@Nullable final OnClickListener rightClickListener) {
        // Wraps the listener so it receives this row rather than the button, and a null listener
        // makes clicks a no-op.
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickListener != null) {
                    rightClickListener.onClick(DraggableItemView.this);
                }
            }
        });
    }

    /**
     * Creates layout params if the button has none yet, otherwise changes only the width.
     */
    protected void setRightButtonWidth(int width) {
        LayoutParams layoutParam = (LayoutParams) rightButton.getLayoutParams();
        if (null == layoutParam) {
            layoutParam =
                    new LayoutParams(width, LayoutParams.MATCH_PARENT);
        } else {
            layoutParam.width = width;
        }
        rightButton.setLayoutParams(layoutParam);
    }
}
