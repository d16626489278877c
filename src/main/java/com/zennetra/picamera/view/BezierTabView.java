/*
 * Draws one bottom-bar tab onto a transparent surface that sits on top: a white band under a grey
 * top line, a title, an icon and an optional red count badge. While the tab is selected, the line
 * rises into a bump around the icon, traced from a degree-5 Bezier curve. Curve building and
 * drawing run on a private HandlerThread, driven by refresh and animate messages from setters,
 * surface callbacks and touches; the bounce animator also runs there and redraws on every frame.
 * controlPoints, curvePoints, tabX and animOffset are shared state, and updateCurve must rebuild
 * the curve before drawTab reads it. The thread is quit on detach and recreated on the next
 * attach.
 */
package com.zennetra.picamera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

import java.util.ArrayList;

/**
 * Custom BottomBar's tab item
 * The item data includes:
 * <ul>
 * <li>Title text;</li>
 * <li>Text color;</li>
 * <li>Text size;</li>
 * <li>Normal icon image;</li>
 * <li>Selected icon image;</li>
 * </ul>
 */
public class BezierTabView extends SurfaceView implements SurfaceHolder.Callback, Handler.Callback {
    /**
     * OnClickListener for the tab items
     */
    public interface OnTabClickListener {
        /**
         * Called on each ACTION_UP this view receives, after any selection change, with this view
         * as the argument; an up only arrives when the gesture started on the tab region.
         */
        public void onTabClick(View v);
    }

    /**
     * Also names the drawing HandlerThread.
     */
    private String TAG = "BezierTabView";

    /**
     * Redraw request: rebuild the curve from the current size and offsets, then draw one frame.
     */
    private static final int MSG_REFRESH = 1;
    /**
     * Starts the bounce animator on the drawing thread, creating it on first use.
     */
    private static final int MSG_ANIMATE = 2;

    /**
     * Base length in milliseconds; the bounce itself runs 120 ms shorter, 380 ms.
     */
    private static final int ANIMATION_DURATION = 500;

    /**
     * The normal icon resource ID
     */
    private int normalResId;

    /**
     * The selected icon resource ID
     */
    private int selectedResId;

    /**
     * The normal icon bitmap
     */
    private Bitmap normalBitmap;

    /**
     * The selected icon bitmap
     */
    private Bitmap selectedBitmap;

    /**
     * The text color state list
     */
    private ColorStateList textColors;

    /**
     * The title text String
     */
    private String title;

    /**
     * Text drawn in the badge: the count, shown as "99+" above 99; null or "0" hides the badge.
     */
    private String numberString;
    /**
     * Raw badge count; addNumber adds to this uncapped value.
     */
    private int number;
    /**
     * The title text size
     */
    private float textSize;

    /**
     * Distance of the tab's top line from the bottom of the view
     */
    private int bottomOffset;
    /**
     * Badge height in pixels, also its minimum width and the unit for the text inset.
     */
    private int badgeSize;
    /**
     * When false, taps still reach the listener but neither select nor bounce the tab, and
     * setSelected is ignored.
     */
    private boolean selectable = true;
    /**
     * Current X of the icon
     */
    private int tabX;
    /**
     * Width between the two control points
     */
    private int curveWidth;
    /**
     * Control point Y
     */
    private int curveTop;
    /**
     * Amplitude used for the bounce animation depths
     */
    private final int curveRadius;

    /**
     * Tab fill paint
     */
    private Paint fillPaint = new Paint();

    /**
     * Tab stroke paint
     */
    private Paint strokePaint = new Paint();

    /**
     * Tab's body paint
     */
    private Paint bitmapPaint = new Paint();

    /**
     * Text paint
     */
    private Paint titlePaint = new Paint();

    /**
     * Tab's badge fill paint
     */
    private Paint badgePaint = new Paint();

    /**
     * Tab's badge number paint
     */
    private Paint numberPaint = new Paint();

    /**
     * Generated curve points
     */
    private ArrayList<PointF> curvePoints = null;
    /**
     * Controller points
     */
    private final ArrayList<PointF> controlPoints = new ArrayList<PointF>();
    /**
     * Tab's Stroke path
     */
    private Path linePath = new Path();
    /**
     * Tab's fill path
     */
    private Path fillPath = new Path();
    /**
     * Tab's body bitmap source rect
     */
    private Rect srcRect;

    /**
     * Tab's body bitmap dst rect
     */
    private RectF dstRect;

    /**
     * Shift of the badge to the left of the icon's right edge.
     */
    private int badgeOffsetX;
    /**
     * Shift of the badge above the icon's top edge.
     */
    private int badgeOffsetY;
    /**
     * Tab's number text height
     */
    private int numberTextHeight;


    /**
     * OnClickListener for the tab item
     */
    private OnTabClickListener onTabClickListener;

    /**
     * Holder of this view's own surface; drawTab locks and posts its canvas.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Handler on the private drawing thread; it is replaced in onAttachedToWindow after a detach
     * has quit its looper.
     */
    private Handler handler;
    /**
     * Set once the drawing looper has quit, so the next attach knows to start a new thread.
     */
    private boolean handlerQuit;
    /**
     * Title line height from the top to the bottom font metric, used to place the icon above the
     * title.
     */
    private int fontHeight;
    /**
     * Bottom font metric; the title baseline is lifted by it so the lowest glyph parts stay inside
     * the view.
     */
    private int fontDescent;
    /**
     * Most negative offset, curveTop - curveRadius, which lifts the bump and icon the highest.
     */
    private int animDepthLow;
    /**
     * Other turning point of the bounce, curveTop + curveRadius + 13; e.g. curveTop -20 and
     * curveRadius 30 give a swing from -50 to 23.
     */
    private int animDepthHigh;
    /**
     * Offset for curve anim
     */
    private int animOffset;
    /**
     * Built lazily on the drawing thread and dropped on reattach, so a new one is made on the new
     * thread.
     */
    private ValueAnimator animator;

    public BezierTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Negated so the bump's middle control points sit above the view's top edge; the curve
        // never reaches its control points, so the peak lands lower than curveTop.
        curveTop = -getContext().getResources().getDimensionPixelSize(R.dimen.lazydimen_9);
        curveRadius = getContext().getResources().getDimensionPixelSize(R.dimen.lazydimen_15);
        srcRect = new Rect();
        dstRect = new RectF();
        badgeOffsetX = getContext().getResources().getDimensionPixelSize(R.dimen.lazydimen_9);
        badgeOffsetY = getContext().getResources().getDimensionPixelSize(R.dimen.lazydimen_8);
        animDepthLow = curveTop - curveRadius;
        animDepthHigh = curveTop + curveRadius + 13;
        animOffset = 0;

        // Must come before initPaints, which sizes the title font from textSize.
        readAttributes(context, attrs);
        initPaints();
    }

    /**
     * Add a controller point to the control points array
     *
     * @param x x of the controller point's position
     * @param y y of the controller point's position
     */
    private void addControlPoint(int x, int y) {
        controlPoints.add(new PointF(x, y));
    }

    /**
     * Build the curve points from controller points
     *
     * @return the array of curve points by count of controller points
     */
    private ArrayList<PointF> buildCurve() {
        ArrayList<PointF> points = new ArrayList<PointF>();
        // Degree of the curve is one less than the point count, 5 for the six points updateCurve
        // adds; the recursion needs at least two points to end.
        int controlCount = controlPoints.size() - 1;
        // Samples u from 0 to 1 in steps of 0.002, about 500 points.
        for (float u = 0; u <= 1; u += 0.002F) {
            points.add(new PointF(bezierX(controlCount, 0, u), bezierY(controlCount, 0, u)));
        }
        return points;
    }

    /**
     * Left edge that centres the icon now shown; e.g. width 200 and a 60 px icon give 100 - 30 =
     * 70. Both bitmaps must be loaded.
     */
    private void updateBitmapX() {
        tabX = (isSelected() ? getWidth() / 2 - selectedBitmap.getWidth() / 2 : getWidth() / 2 - normalBitmap
                .getWidth() / 2);
    }

    /**
     * De Casteljau recursion: the degree-n point over points i..i+n blends the two degree-(n-1)
     * points over i..i+n-1 and i+1..i+n, and degree 1 is a straight blend of two neighbours.
     */
    private float bezierX(int n, int i, float u) {
        return (n == 1) ? (1 - u) * controlPoints.get(i).x + u * controlPoints.get(i + 1).x :
                (1 - u) * bezierX(n - 1, i, u) + u * bezierX(n - 1, i + 1, u);
    }

    /**
     * Same recursion as bezierX, on the y coordinates.
     */
    private float bezierY(int n, int i, float u) {
        return (n == 1) ? (1 - u) * controlPoints.get(i).y + u * controlPoints.get(i + 1).y :
                (1 - u) * bezierY(n - 1, i, u) + u * bezierY(n - 1, i + 1, u);
    }

    private void drawNumberBadge(float x, float y, Canvas canvas) {
        // An empty or zero count draws nothing; negative counts still show.
        if (TextUtils.isEmpty(numberString) || "0".equals(numberString)) {
            return;
        }

        float numberTextWidth = numberPaint.measureText(numberString);
        // Width grows with the text as max(badgeSize, textWidth + badgeSize/2), e.g. badgeSize 40
        // and 50 px of text give 70; the height is always badgeSize.
        RectF rectF = new RectF(x, y, Math.max(badgeSize + x, numberTextWidth + x + badgeSize / 2.0F), y + badgeSize);
        // Stretched as a nine-patch so the red dot widens around longer text; it is decoded again
        // on each draw.
        Bitmap seg = BitmapFactory.decodeResource(getResources(), R.drawable.dot_red);
        NinePatch patch = new NinePatch(seg, seg.getNinePatchChunk(), null);
        patch.draw(canvas, rectF);

        // Text starts a quarter badge in; its baseline sits one text height below the top, raised
        // by a sixth of the badge.
        canvas.drawText(numberString, x + badgeSize / 4.0F, y + numberTextHeight - badgeSize / 6.0F, numberPaint);
    }

    private void createAnimator() {
        // Resets the offset so a freshly built animator starts from the rest shape.
        animOffset = 0;
        // Keyframes are rest, up to animDepthLow, rest, down to animDepthHigh and rest again,
        // eased in and out over the whole run.
        animator = ValueAnimator.ofInt(0, animDepthLow, 0, animDepthHigh, 0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Runs on the drawing thread, because the animator is started from its looper;
                // each frame rebuilds the curve at the new offset and redraws.
                BezierTabView.this.animOffset = (int) animation.getAnimatedValue();
                updateCurve();
                drawTab();
            }
        });
        animator.setDuration(ANIMATION_DURATION - 120L);
    }

    private void initPaints() {
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(Color.parseColor("#888888"));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(textSize);
        // Metrics are read after the size is set, so fontHeight and fontDescent match the title
        // size.
        Paint.FontMetricsInt fm = titlePaint.getFontMetricsInt();
        fontHeight = fm.bottom - fm.top;
        fontDescent = fm.bottom;
        bitmapPaint.setColor(Color.BLACK);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setStyle(Paint.Style.FILL);
        badgePaint.setColor(Color.parseColor("#FF0303"));
        badgePaint.setAntiAlias(true);
        badgePaint.setStyle(Paint.Style.FILL);
        numberPaint.setColor(Color.WHITE);
        numberPaint.setAntiAlias(true);
        numberPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.lazydimen_36));
        Paint.FontMetricsInt fm2 = numberPaint.getFontMetricsInt();
        // Ascent-to-descent span of the badge digits, used to place their baseline.
        numberTextHeight = fm2.descent - fm2.ascent;

        // Curve building and surface locking run on this thread rather than the UI thread.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);

        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        // A transparent format plus on-top ordering let the area above the bar line show what lies
        // behind; drawTab clears to transparent on every frame.
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        this.setZOrderOnTop(true);
    }

    /**
     * Read attributes from XML
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Both icons, the title and the text colours must be set here, because drawing reads them
        // all with no fallback.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BezierTabView);

        if (typedArray.hasValue(R.styleable.BezierTabView_btv_normal_icon)) {
            normalResId = typedArray.getResourceId(R.styleable.BezierTabView_btv_normal_icon, -1);
            normalBitmap = BitmapFactory.decodeResource(context.getResources(), normalResId);
        }

        if (typedArray.hasValue(R.styleable.BezierTabView_btv_selected_icon)) {
            selectedResId = typedArray.getResourceId(R.styleable.BezierTabView_btv_selected_icon, -1);
            selectedBitmap = BitmapFactory.decodeResource(context.getResources(), selectedResId);
            // The bump spreads two fifths of the selected icon width past each side, e.g. 100 px
            // gives 40 px.
            curveWidth = selectedBitmap.getWidth() * 2 / 5;
        }

        if (typedArray.hasValue(R.styleable.BezierTabView_btv_title)) {
            title = (String) typedArray.getText(R.styleable.BezierTabView_btv_title);
        }

        if (typedArray.hasValue(R.styleable.BezierTabView_btv_text_color)) {
            textColors = typedArray.getColorStateList(R.styleable.BezierTabView_btv_text_color);
        }

        // Falls back to a dimension resource when no size is given.
        textSize = typedArray.getDimension(R.styleable.BezierTabView_btv_text_size,
                getContext().getResources().getDimensionPixelSize(R.dimen.lazydimen_39));

        selectable = typedArray.getBoolean(R.styleable.BezierTabView_btv_selectable, true);

        typedArray.recycle();
        badgeSize = getContext().getResources().getDimensionPixelSize(R.dimen.lazydimen_42);
    }

    /**
     * Check whether the touch point is on tab
     */
    private boolean isTouchOnTab(MotionEvent event) {
        // Distances from the right and bottom edges. Because the band is symmetric, only the
        // middle 70% of the width counts, e.g. x 30 to 170 on a 200 px view, and only within
        // bottomOffset of the bottom.
        float x = (getWidth() - event.getX());
        float y = (getHeight() - event.getY());
        return !(x < getWidth() * 0.15F) && !(x > getWidth() * 0.85F) && !(y > bottomOffset);
    }

    /**
     * Add generated curve to path
     */
    private void addCurveToPath(Path path) {
        // The first point starts a contour with moveTo; the rest are joined with straight
        // segments.
        for (int i = 0; i < curvePoints.size(); i++) {
            PointF point = curvePoints.get(i);
            float x = point.x;
            float y = point.y;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
    }

    /**
     * Update curve points and control points
     */
    private void updateCurve() {
        // tabX is refreshed first because every control point hangs off it.
        updateBitmapX();
        // Locked because setBottomOffset may run this on a caller's thread while the drawing
        // thread rebuilds the curve.
        synchronized (controlPoints) {
            controlPoints.clear();
            // Six points: a flat start curveWidth left of the icon, a corner at the icon's left
            // edge, the raised top over both icon edges, a corner at the right edge, and a flat
            // end curveWidth to the right; the width always follows the selected icon.
            addControlPoint(tabX - curveWidth, getHeight() - bottomOffset);
            addControlPoint(tabX, getHeight() - bottomOffset);
            addControlPoint(tabX, curveTop + animOffset);
            addControlPoint(tabX + selectedBitmap.getWidth(), curveTop + animOffset);
            addControlPoint(tabX + selectedBitmap.getWidth(), getHeight() - bottomOffset);
            addControlPoint(tabX + selectedBitmap.getWidth() + curveWidth, getHeight() - bottomOffset);

            curvePoints = buildCurve();
        }
    }

    /**
     * Get tab's number badge integer
     */
    public int getNumber() {
        return this.number;
    }

    /**
     * Get tab's number badge string
     */
    public String getNumberString() {
        return this.numberString;
    }

    /**
     * Get OnTabClickListener
     */
    public OnTabClickListener getOnTabClickListener() {
        return this.onTabClickListener;
    }

    /**
     * Draw the tab with paints, path and icon bitmap
     */
    protected void drawTab() {
        // Null while the surface does not exist; the frame is skipped and surfaceCreated requests
        // a new one.
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas == null) {
            return;
        }

        // CLEAR wipes the last frame to full transparency.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        updateBitmapX();

        linePath.reset();
        linePath.moveTo(0, getHeight() - bottomOffset);
        // An unselected tab draws a straight line; a selected one detours through the curve, whose
        // first point is the point reached here.
        if (isSelected()) {
            linePath.lineTo(tabX - curveWidth, getHeight() - bottomOffset);
            addCurveToPath(linePath);
        }
        linePath.lineTo(getWidth(), getHeight() - bottomOffset);

        // The fill outline uses the same top edge, closed down the right side, along the bottom
        // and up the left.
        fillPath.reset();
        fillPath.addPath(linePath);
        fillPath.lineTo(getWidth(), getHeight());
        fillPath.lineTo(0, getHeight());
        fillPath.lineTo(0, getHeight() - bottomOffset);
        // Filled before stroking, so the grey line stays on top of the white band.
        canvas.drawPath(fillPath, fillPaint);
        canvas.drawPath(linePath, strokePaint);

        canvas.save();

        // Colour follows the drawable state, so selecting the tab changes the title colour.
        titlePaint.setColor(textColors.getColorForState(getDrawableState(), 0));
        // Centred horizontally; the baseline is lifted by the padding and the bottom font metric.
        canvas.drawText(title, getWidth() / 2F - titlePaint.measureText(title) / 2F,
                getHeight() - getPaddingBottom() - fontDescent, titlePaint);

        // draw body
        int bodyWidth = isSelected() ? selectedBitmap.getWidth() : normalBitmap.getWidth();
        int bodyHeight = isSelected() ? selectedBitmap.getHeight() : normalBitmap.getHeight();
        srcRect.set(0, 0, bodyWidth, bodyHeight);
        int bodyPaddingBottom = getContext().getResources().getDimensionPixelSize(R.dimen.lazydimen_3);
        // The icon sits just above the title line with a small gap, and moves by half of
        // animOffset, so it bounces half as far as the bump.
        dstRect.set(tabX, getHeight() - fontHeight - bodyHeight - getPaddingBottom() - bodyPaddingBottom + 0.5F * animOffset,
                tabX + bodyWidth,
                getHeight() - fontHeight - getPaddingBottom() - bodyPaddingBottom + 0.5F * animOffset);

        canvas.drawBitmap(isSelected() ? selectedBitmap : normalBitmap, srcRect, dstRect, bitmapPaint);

        // Anchored near the icon's top-right corner, shifted left and up by the badge offsets, and
        // moving with the icon.
        drawNumberBadge(tabX + bodyWidth - badgeOffsetX,
                getHeight() - fontHeight - bodyHeight - getPaddingBottom() + 0.5F * animOffset - badgeOffsetY,
                canvas);
        canvas.restore();

        // Posts only while the surface is still valid, since it can be destroyed between lock and
        // post.
        if (this.surfaceHolder != null && this.surfaceHolder.getSurface() != null && this.surfaceHolder.getSurface().isValid()) {
            this.surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH:
                updateCurve();
                drawTab();
                return true;
            case MSG_ANIMATE:
                // Created here rather than in the constructor, so it starts from the drawing
                // thread's looper.
                if (animator == null) {
                    createAnimator();
                }
                animator.start();
                return true;
            default:
                break;
        }
        // Any other message is logged and left unhandled.
        AppLog.warn(TAG, "handleMessage: unHandle msg, what:" + msg.what);
        return false;
    }

    /**
     * add the number badge and redraw
     */
    public void addNumber(int addend) {
        // Adds to the raw count, so a capped badge keeps counting; e.g. 98 plus 5 stores 103 and
        // shows "99+".
        setNumberString(this.number + addend);
    }

    /**
     * Handle the touch event, dispatch the onTabClick() to the listener
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a down outside the tab region means no later events of that
                // gesture arrive, so no click or bounce follows.
                return isTouchOnTab(event);

            case MotionEvent.ACTION_UP:
                if (selectable) {
                    // Calls View's setter directly, skipping this class's selectable check and
                    // refresh message; the bounce frames do the redraw.
                    super.setSelected(true);
                    startBounceAnimation();
                }
                if (onTabClickListener != null) {
                    onTabClickListener.onTabClick(this);
                }
                return true;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Set tab's bottom offset
     */
    void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
        // updateCurve also refreshes tabX. No redraw is posted here; the new line shows on the
        // next refresh or animation frame.
        updateBitmapX();
        updateCurve();
    }

    public void startBounceAnimation() {
        // Handled on the drawing thread; after a detach has quit its looper, the message is
        // dropped.
        handler.sendEmptyMessage(MSG_ANIMATE);
    }

    /**
     * Set tab's badge number and redraw
     */
    public void setNumberString(int number) {
        this.number = number;
        // Counts above 99 show as "99+", e.g. 150; 0 becomes "0", which hides the badge.
        this.numberString = number > 99 ? "99+" : String.valueOf(number);
        // Posted without checking attachment, unlike setSelected and setTitle.
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    /**
     * Set OnTabClickListener
     */
    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * Set whether the tab is selectable, default is true
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Set the tab selected or not, will trigger a redraw
     */
    @Override
    public void setSelected(boolean selected) {
        // A non-selectable tab ignores both selecting and deselecting.
        if (!selectable) {
            return;
        }
        super.setSelected(selected);
        // While detached or hidden no redraw is posted; the surface callbacks redraw once the
        // surface exists.
        if (isAttachedToWindow() && isShown()) {
            handler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    public void setTabSelected(boolean selected) {
        setSelected(selected);
    }

    /**
     * Set tab's title text and redraw
     */
    public void setTitle(String title) {
        this.title = title;
        if (isAttachedToWindow() && isShown()) {
            handler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first attach keeps the thread the constructor started; later attaches replace the
        // one quit on detach and drop the animator tied to it.
        if (handlerQuit) {
            animator = null;
            HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), this);
            handlerQuit = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Quitting discards pending refresh and animate messages.
        handler.getLooper().quit();
        handlerQuit = true;
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new surface has no content, so a full refresh is queued.
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A size change moves tabX and the bar line, so the curve is rebuilt.
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    /**
     * Nothing to release; drawTab skips frames once lockCanvas returns null.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
