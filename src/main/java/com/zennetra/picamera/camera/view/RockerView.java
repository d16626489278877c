/*
 * Turns single-finger drags on a round on-screen joystick into one of four directions and reports
 * them to two optional listeners. onMeasure sizes the thumb, panel and direction-icon children and
 * stores the center, thumb radius and action radius that every touch method reads. onTouchEvent
 * starts a gesture only inside the action circle, moves and clamps the thumb, and rotates the
 * direction icon. Direction changes go through the WeakHandler to handleMessage, with throttling
 * in postDirectionEvent. Delayed messages posted on down decide at release whether the gesture was
 * a tap or a hold, and a short animation then returns the thumb to the center.
 */
package com.zennetra.picamera.camera.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.R;

public class RockerView extends ViewGroup implements WeakHandler.MessageListener {

    private static final String TAG = RockerView.class.getSimpleName();

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    public static final int DIRECTION_UP = 2;
    public static final int DIRECTION_DOWN = 3;
    /**
     * Value that lastDirection holds between gestures; it is restored at ACTION_UP or
     * ACTION_CANCEL.
     */
    private static final int INVALID_DIRECTION = -1;

    private static final int MSG_ROCKER_MOVE = 1000;
    /**
     * handleMessage never acts on this code. While it is still queued it serves as a timer, and
     * onTouchEvent checks for it at release to tell a tap from a hold.
     */
    private static final int MSG_LONG_PRESS = 1001;
    private static final int MSG_REPEAT = 1002;

    /**
     * Window in milliseconds, measured from the last handled move message, inside which
     * postDirectionEvent may replace a queued move message with a new direction.
     */
    private static final int MOVE_EVENT_INTERVAL = 200;

    private ImageView panelView;
    private RockerTouchView touchView;
    private ImageView directionView;
    /**
     * Half the measured width, set in onMeasure. It is used as both the x and the y of the center,
     * so the vertical center also comes from the width.
     */
    private float centerOffset;         //center X, Y
    private float touchRadius;           //radius of touch view
    /**
     * Radius of the circle, around the center, in which a touch can start a gesture; onMeasure
     * sets it from touchActionRatioText or from half the width.
     */
    private float actionRadius;         //rocker action radius

    private Drawable panelDrawable;
    private Drawable directionDrawable;
    private Drawable touchDrawable;
    private int rockerMode;

    private String touchActionRatioText;       //ToucView(thumb) layout ratio relative to parent(rocker view) width and height
    private String touchIconRatioText;         //TouchView(thumb) Icon(drawable) size ratio relative to parent(rocker view) width and height

    private int touchIconWidth;                 //TouchView(thumb) Icon(drawable) width
    private int touchIconHeight;                //TouchView(thumb) Icon(drawable) height

    private Paint paint;
    private final int defaultPanelWidth = 100;
    private final int defaultPanelHeight = 120;

    /**
     * The setter names cross over: setOnRockChangeListener fills this OnRockerEventListener, and
     * setOnRockerEventListener fills rockerEventListener below.
     */
    private OnRockerEventListener rockListener;             //rock change listener
    private OnRockerRepeatListener rockerEventListener;       //touch event listener

    /**
     * Updated at ACTION_DOWN and whenever a move message is handled. postDirectionEvent compares
     * against it, and MSG_REPEAT reports it.
     */
    private int lastDirection;                              //last direction of rocker view
    /**
     * Time the last move message was handled, read by the throttle in postDirectionEvent; it
     * starts at 0.
     */
    private long lastEventTime;

    public interface OnRockerEventListener {
        void onRockerDown(RockerView v, int lastDirection);

        void onRockerTap(RockerView v, int direction);                       //just a click event

        void onRockerRepeat(RockerView v, int direction);

        void onRockerUp(RockerView v, int lastDirection);

        void onDirectionChanged(RockerView v, int newDirection);

        void setTouchListener(OnRockerTouchListener listener);          //touch event listener
    }

    public interface OnRockerRepeatListener {
        void onRockerEvent(RockerView v, int direction);
    }

    /**
     * Delays in milliseconds after ACTION_DOWN for the long-press marker and the single repeat
     * message; both are fixed in the constructor.
     */
    private final int longPressDelay;       //long press event delay
    private final int repeatDelay;          //press and hold delay

    /**
     * call back for {@link RockerView} touch direction
     */
    public interface OnRockerTouchListener {
        void onRockerDirection(int direction);
    }

    private ObjectAnimator animator = null;
    private WeakHandler handler;

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lastDirection = INVALID_DIRECTION;
        lastEventTime = 0;
        // The handler calls back into handleMessage on this view.
        handler = new WeakHandler(this);
        paint = new Paint();
        paint.setColor(Color.parseColor("#FF7F50"));
        // Inflating with this view as root attaches the thumb, panel and direction icon as
        // children, so the findViewById calls below can find them.
        inflate(context, R.layout.layout_rocker_touch_view, this);

        panelView = (ImageView) findViewById(R.id.view_panel);
        touchView = (RockerTouchView) findViewById(R.id.view_rocker_touch);
        directionView = (ImageView) findViewById(R.id.view_direction_icon);

        // Attributes are read by index from the RockerView styleable, so the indices must follow
        // the order of that styleable.
        TypedArray isIconSizeType = context.obtainStyledAttributes(attrs,
                R.styleable.RockerView);
        panelDrawable = isIconSizeType.getDrawable(0);

        directionDrawable = isIconSizeType.getDrawable(1);

        touchDrawable = isIconSizeType.getDrawable(4);

        touchActionRatioText = isIconSizeType.getString(3);

        touchIconRatioText = isIconSizeType.getString(5);

        touchIconWidth = isIconSizeType.getDimensionPixelSize(7, 0);

        touchIconHeight = isIconSizeType.getDimensionPixelSize(6, 0);

        rockerMode = isIconSizeType.getInt(2, 0);
        isIconSizeType.recycle();

        // A malformed ratio string throws IllegalArgumentException here, so a bad layout attribute
        // fails when the view is inflated, not at first measure.
        checkTouchActionRatio();
        checkTouchIconRatio();

        if (directionDrawable != null) {
            directionView.setImageDrawable(directionDrawable);
        }
        if (touchDrawable != null) {
            touchView.setImageDrawable(touchDrawable);
        }
        if (panelDrawable != null) {
            panelView.setImageDrawable(panelDrawable);
        }

        // With splitting turned off, the pointers of one gesture are not split across different
        // child views.
        setMotionEventSplittingEnabled(false);

        longPressDelay = 100;
        repeatDelay = 120;
    }

    /**
     * Picks the axis with the larger offset from (radius, radius); ties go to the vertical axis,
     * and screen y grows downward. Example: center 100 and touch (150, 120) give dx 50 and dy 20,
     * so RIGHT. A touch exactly at the center gives UP.
     */
    private int directionOf(float x, float y, float radius) {
        float dx = x - radius;
        float dy = y - radius;
        return (Math.abs(dx) > Math.abs(dy) ?
                (dx > 0 ? DIRECTION_RIGHT : DIRECTION_LEFT) : (dy > 0 ? DIRECTION_DOWN : DIRECTION_UP));
    }

    private void checkTouchActionRatio() {
        // touchActionDimenRatioText must have format: "RockerViewDimenValue:touchActionDimenValue"
        if (!TextUtils.isEmpty(touchActionRatioText)) {
            // Accepts only digits, one colon, then digits, as in "3:2". Digit runs too long for an
            // int still pass the check but later make Integer.valueOf throw NumberFormatException.
            if (!touchActionRatioText.matches("[\\d]+:[\\d]+")) {
                throw new IllegalArgumentException("touchActionDimenRatioText: " + touchActionRatioText
                        + " is wrong format. Please format like \"RockerViewWidthValue:touchActionWidthValue\"");
            }
        }

    }

    private void checkTouchIconRatio() {
        // touchIconDimenRatioText must have format: "RockerViewWidthValue:touchIconWidthValue"
        if (!TextUtils.isEmpty(touchIconRatioText)) {
            if (!touchIconRatioText.matches("[\\d]+:[\\d]+")) {
                throw new IllegalArgumentException("touchIconDimenRatioText: " + touchIconRatioText
                        + " is wrong format. Please format like \"RockerViewWidthValue:touchIconWidthValue\"");
            }
        }
    }

    /**
     * Returns half of the width scaled by the ratio. Example: "300:200" and a width of 600 give
     * 600 * 200 / 300 / 2 = 200. Call it only when the text is not empty, because indexOf would
     * return -1 and substring would throw.
     */
    private int calcTouchActionRadius(int viewWidth) {

        int colonIndex = touchActionRatioText.indexOf(":");
        int rokcerViewWidth = Integer.valueOf(touchActionRatioText.substring(0, colonIndex));
        int touchActionWidth = Integer.valueOf(touchActionRatioText.substring(colonIndex + 1));

        if (rokcerViewWidth == 0) {
            throw new ArithmeticException("ratioText: " + touchActionRatioText);
        }

        // Multiplying before dividing keeps integer truncation to the last steps; dividing the
        // ratio first would give 200 / 300 = 0.
        return viewWidth * touchActionWidth / rokcerViewWidth / 2;
    }

    /**
     * Full, not halved, scaled size. Example: "4:1" with 400 gives 400 * 1 / 4 = 100. onMeasure
     * calls it once for the width and once for the height.
     */
    private int calcTouchIconSize(int viewWdith) {
        int colonIndex = touchIconRatioText.indexOf(":");
        int rokcerViewWidth = Integer.valueOf(touchIconRatioText.substring(0, colonIndex));
        int touchActionWidth = Integer.valueOf(touchIconRatioText.substring(colonIndex + 1));

        if (rokcerViewWidth == 0) {
            throw new ArithmeticException("ratioText: " + touchIconRatioText);
        }

        return viewWdith * touchActionWidth / rokcerViewWidth;
    }

    /**
     * Euclidean distance from the center; a touch exactly on the action radius still counts as
     * inside.
     */
    private boolean isTouchInsideAction(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        float deltaX = touchX - centerOffset;
        float deltaY = touchY - centerOffset;

        AppLog.debug(TAG, "x: " + touchX + ", y: " + touchY + ", deltaX: " + deltaX + ", deltaY: " + deltaY
                + ", deltaLen: " + Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2)) + ", touchActionRadius: " + actionRadius);

        double len = Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
        return len <= actionRadius;
    }

    /**
     * Post a message to handler for UI update.
     *
     * @param event Mainly use to get current update position.
     */
    private void postDirectionEvent(MotionEvent event) {
        // Listeners hear about a change at once, but lastDirection changes only when handleMessage
        // runs. Further moves before that point can therefore report the same change again.
        int newDirection = directionOf(event.getX(), event.getY(), centerOffset);
        AppLog.debug(TAG, String.format("postToRockerEventListener: %d,%d", lastDirection, newDirection));
        if (lastDirection != newDirection && rockListener != null) {
            rockListener.onDirectionChanged(this, newDirection);
        }

        Message message = handler.obtainMessage(MSG_ROCKER_MOVE);
        message.arg1 = newDirection;

        // With a move message already queued: within the window, a new direction replaces it and
        // the same direction is dropped; past the window, the queued message is kept and the new
        // one is dropped. Example: last handled at t=0 with RIGHT queued, and UP arrives at t=150,
        // so RIGHT is removed and UP is sent.
        if (handler.hasMessages(MSG_ROCKER_MOVE)) {
            if (System.currentTimeMillis() - lastEventTime < MOVE_EVENT_INTERVAL) {
                if (lastDirection != newDirection) {
                    handler.removeMessages(MSG_ROCKER_MOVE);
                } else {
                    return;
                }
            } else {
                // A message is already pending; let it be consumed.
                return;
            }
        }
        handler.sendMessage(message);
    }

    /**
     * Move touchView to the touch position, kept within (actionRadius - touchRadius) of the center.
     *
     * @param x touch position x
     * @param y touch position y
     */
    private void moveTouchView(float x, float y) {
        // Keeps the thumb's edge inside the action circle. Example: center 100, action radius 80,
        // thumb radius 20 (limit 60), touch (200, 100): distance 100 > 60, so x becomes 100 * 60 /
        // 100 + 100 = 160.
        float radius = actionRadius - touchRadius;
        double distance = Math.sqrt(Math.pow(x - centerOffset, 2) + Math.pow(y - centerOffset, 2));
        // The distance check prevents a division by zero when the limit is negative and the touch
        // sits exactly on the center.
        if (distance > radius && distance != 0) {
            x = (float) ((x - centerOffset) * radius / distance) + centerOffset;
            y = (float) ((y - centerOffset) * radius / distance) + centerOffset;
        }

        // setX and setY place the top-left corner, so the thumb radius is subtracted to center the
        // thumb on the point.
        touchView.setX(x - touchRadius);
        touchView.setY(y - touchRadius);
    }

    private void resetTouchView() {
        // A new release cancels any return animation still running, so two animators never drive x
        // and y at the same time.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        // The "x" and "y" properties go through View.setX and setY, the same calls moveTouchView
        // uses.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", centerOffset - touchRadius);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", centerOffset - touchRadius);

        animator = ObjectAnimator.ofPropertyValuesHolder(touchView, pvhX, pvhY);
        animator.setDuration(40);
        animator.start();
    }

    private void updateDirectionIcon(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        float deltaX = touchX - centerOffset;
        float deltaY = touchY - centerOffset;

        // Same axis split as directionOf, with ties going vertical. Rotation 0 is used for up, 180
        // for down and ±90 for right and left.
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            if (deltaX > 0) {
                directionView.setRotation(90);
            } else {
                directionView.setRotation(-90);
            }
        } else {
            if (deltaY > 0) {
                directionView.setRotation(180);
            } else {
                directionView.setRotation(0);
            }
        }

        directionView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // measureChildWithMargins casts each child's params to MarginLayoutParams, so all three
        // generateLayoutParams overrides must return that type.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p.width, p.height);
    }

    @Override
    public void handleMessage(Message msg) {
        AppLog.debug(TAG, "handleMessage: " + msg);
        if (msg.what == MSG_ROCKER_MOVE) {
            // Records the direction and time that the throttle in postDirectionEvent checks, then
            // forwards the direction to OnRockerRepeatListener.
            lastDirection = msg.arg1;
            lastEventTime = System.currentTimeMillis();
            if (rockerEventListener != null) {
                rockerEventListener.onRockerEvent(this, msg.arg1);
            }
        } else if (msg.what == MSG_REPEAT) {
            if (rockListener != null) {
                rockListener.onRockerRepeat(this, lastDirection);
            }
        } else {
            // MSG_LONG_PRESS ends up here when the finger is held longer than longPressDelay.
            AppLog.debug(TAG, "handleMessage: not handle , what = " + msg.what);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            // All children are laid out at the origin. The direction icon shares the panel's size
            // so that it rotates about the same center.
            panelView.layout(0, 0, panelView.getMeasuredWidth(), panelView.getMeasuredHeight());
            directionView.layout(0, 0, panelView.getMeasuredWidth(), panelView.getMeasuredHeight());
            touchView.layout(0, 0, touchView.getMeasuredWidth(), touchView.getMeasuredHeight());

            // Places the thumb at the center using the centerOffset and touchRadius that onMeasure
            // stored just before.
            touchView.setX(centerOffset - touchRadius);
            touchView.setY(centerOffset - touchRadius);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A non-empty ratio string wins over touchIconWidth and touchIconHeight, and only a
        // warning is logged when both are set.
        if (!TextUtils.isEmpty(touchIconRatioText)) {
            //Ratio is high priority
            if (touchIconWidth > 0 && touchIconHeight > 0) {
                Log.w(TAG, "RockerView conflict attribute. touchIconWidth: " + touchIconWidth + ", touchIconHeight: " + touchIconHeight +
                        ", are override by touchIconDimenRatioText: " + touchIconRatioText);
            }

            // Width and height are scaled separately, so a non-square view gives a non-square
            // thumb.
            int width = calcTouchIconSize(getMeasuredWidth());
            int height = calcTouchIconSize(getMeasuredHeight());
            AppLog.debug(TAG, "width: " + width + ", height: " + height + ", parent width: " + getMeasuredWidth() + ", parent height: "
                    + getMeasuredHeight() + ", touchIconDimenRatioText: " + touchIconRatioText
                    + ", paddingLeft: " + getPaddingLeft() + ", paddingTop: " + getPaddingTop()
                    + ", paddingRight: " + getPaddingRight() + ", paddingBottom: " + getPaddingBottom());
            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            touchView.measure(widthSpec, heightSpec);
        } else {
            if (touchIconWidth > 0 && touchIconHeight > 0) {
                int widthSpec = MeasureSpec.makeMeasureSpec(touchIconWidth, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(touchIconHeight, MeasureSpec.EXACTLY);
                touchView.measure(widthSpec, heightSpec);
            } else {
                //Measure touch view with touch view's size
                LayoutParams params = touchView.getLayoutParams();
                AppLog.debug(TAG, "measure touch view with touch view's layoutParams params.width: " + params.width + ", params.height: " + params.height);
                int touchWidthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
                int touchHeightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
                measureChildWithMargins(touchView, touchWidthSpec, 0, touchHeightSpec, 0);
            }
        }
        AppLog.debug(TAG, "touch view width: " + touchView.getMeasuredWidth() + ", height: " + touchView.getMeasuredHeight());

        // Without a ratio string, the action radius falls back to half the width, which is the
        // panel's full inner circle.
        if (!TextUtils.isEmpty(touchActionRatioText)) {
            //Ratio is high priority
            actionRadius = calcTouchActionRadius(getMeasuredWidth());
        } else {
            actionRadius = getMeasuredWidth() / 2.0f;
            Log.w(TAG, "onMeasure touchActionDimenRatioText is empty. Please set it");

        }
        // Read only after the thumb is measured, because touchRadius comes from its measured
        // width.
        centerOffset = getMeasuredWidth() / 2.0f;
        touchRadius = touchView.getMeasuredWidth() / 2.0f;

        AppLog.debug(TAG, "radius: " + centerOffset + ", touchRadius: " + touchRadius);
        AppLog.debug(TAG, "measuredWidth: " + getMeasuredWidth() + ", measuredHeight: " + getMeasuredHeight());

        int panelWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int panelHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        // The panel and direction icon get the view's own measured size, less padding and margins.
        measureChildWithMargins(panelView, panelWidthSpec, 0, panelHeightSpec, 0);
        measureChildWithMargins(directionView, panelWidthSpec, 0, panelHeightSpec, 0);

        AppLog.debug(TAG, "panelView. measuredWidth: " + panelView.getMeasuredWidth() + ", measuredHeight: " + panelView.getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            AppLog.error(TAG, "onTouchEvent, isEnable:false");
            // A disabled view declines the gesture and fires no callbacks.
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning false on a down outside the action circle means this view gets none of the
            // gesture's later events.
            if (!isTouchInsideAction(event)) {
                return false;
            }

            int direction = directionOf(event.getX(), event.getY(), centerOffset);
            if (rockListener != null) {
                rockListener.onRockerDown(this, direction);
            }

            touchView.setPressed(true);

            //set direction icon
            updateDirectionIcon(event);

            // lastDirection is set after onRockerDown, so the move throttle compares later moves
            // against the starting direction.
            lastDirection = direction;
            moveTouchView(event.getX(), event.getY());
            // Both timers start at down, with the long-press marker at 100 ms and the repeat at
            // 120 ms. The tap check at release depends on whether the marker is still queued.
            handler.sendEmptyMessageDelayed(MSG_LONG_PRESS, this.longPressDelay);
            handler.sendEmptyMessageDelayed(MSG_REPEAT, repeatDelay);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //set direction icon
            updateDirectionIcon(event);

            // Only the direction is throttled; the thumb and icon follow every move event.
            postDirectionEvent(event);
            moveTouchView(event.getX(), event.getY());
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            AppLog.debug(TAG, "\n");
            handler.removeMessages(MSG_REPEAT);
            handler.removeMessages(MSG_ROCKER_MOVE);
            // A release before longPressDelay has passed counts as a tap. The direction comes from
            // the release point, not from lastDirection.
            if (handler.hasMessages(MSG_LONG_PRESS) && event.getAction() == MotionEvent.ACTION_UP) {
                handler.removeMessages(MSG_LONG_PRESS);
                //Treat the time before long click as tap
                if (rockListener != null) {
                    rockListener.onRockerTap(this, directionOf(event.getX(), event.getY(), centerOffset));
                }
            } else {
                // A hold or a cancel ends with onRockerUp. ACTION_CANCEL always goes here, even
                // when the marker is still queued.
                handler.removeMessages(MSG_LONG_PRESS);
                if (rockListener != null) {
                    rockListener.onRockerUp(this, directionOf(event.getX(), event.getY(), centerOffset));
                }
            }
            touchView.setPressed(false);
            directionView.setVisibility(View.INVISIBLE);
            resetTouchView();
            // Resetting keeps the next gesture's first move from being compared with an old
            // direction.
            lastDirection = INVALID_DIRECTION;
            return true;
        }

        // Other actions, such as pointer events that getAction encodes with an index, go to the
        // default handling.
        return super.onTouchEvent(event);
    }

    public void setOnRockChangeListener(OnRockerEventListener rockListener) {
        this.rockListener = rockListener;
    }

    public void setOnRockerEventListener(OnRockerRepeatListener listener) {
        this.rockerEventListener = listener;
    }

}
