/*
 * Lets the user place, move and drag a two-point line fence over a grid while video plays, and
 * converts it to and from base coordinates. Touches go through onTouchEvent: the first two taps
 * add endpoints through addPoint, later presses grab an endpoint or the whole fence in
 * findTouchedPoint, and moves are applied by moveOrDrag. All of them share the points list:
 * endpoints at indexes 0 and 1 and, once two endpoints exist, two side points at 2 and 3 whose
 * order follows direction. onMeasure sets the sizes used for the grid, edge clamping and
 * coordinate scaling, and onDraw paints nothing until setVideoPlaying(true).
 */
package com.evderix.jcoplus.ui.alarm.vgline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zennetra.picamera.R;

import fence.core.alarm.common.base.CollectionUtil;
import device.alarm.detect.area.model.PointPair;
import device.alarm.util.DeviceAlarmUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VGLineView extends View {
    private static final String TAG = "VGLineView";

    /**
     * Radius of each endpoint dot and the margin that moves and drags keep from the view's edges.
     */
    private static final float POINT_RADIUS = 10f;
    static final float GRID_LINE_WIDTH = 1f;
    /**
     * Number of vertical and horizontal grid lines; onMeasure splits the space left after the
     * lines into one fewer cell per axis.
     */
    static final int GRID_COLUMNS = 23;
    static final int GRID_ROWS = 19;

    static final int DIRECTION_A_TO_B = 0;  /** 双（单）向箭头，A指向B */
    static final int DIRECTION_B_TO_A = 1;  /** 双（单）向箭头，B指向A */
    static final int DIRECTION_A_AND_B = 2; /** 双向箭头，AB相向 */

    /**
     * Also fixes how side points are ordered in points: A then B for A-to-B, B then A for B-to-A,
     * and A twice for the two-way case.
     */
    int direction = DIRECTION_A_TO_B;

    private static final int LINE_COLOR = Color.parseColor("#FFFFFF"); // 网格线颜色
    private Paint gridPaint, textPaint, linePaint, pointPaint;

    /**
     * -1 means no endpoint is grabbed; set by findTouchedPoint and reset on up or cancel.
     */
    private int selectedIndex = -1;
    private int displayWidth;
    private int displayHeight;
    private float cellWidth;
    private float cellHeight; // 每个格子的宽度和高度
    private List<Point> points;
    /**
     * Counts endpoints only (0 to 2), while points grows to 4 once the second endpoint adds the
     * side points.
     */
    private int pointCount;
    /**
     * canDrag is set when a press lands inside the fence bounds; dragging becomes true once a move
     * is applied; dragStartX and dragStartY hold the last applied drag position.
     */
    private boolean canDrag;
    private boolean dragging;
    private float dragStartX;
    private float dragStartY;

    private VGLineDrawHelper drawHelper;

    /**
     * Gates onDraw: while false the view draws nothing, not even the grid.
     */
    private boolean videoPlaying;

    public VGLineView(Context context) {
        super(context);
        initPaints(context);
        drawHelper = new VGLineDrawHelper(this);
    }

    public VGLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
        drawHelper = new VGLineDrawHelper(this);
    }

    public VGLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
        drawHelper = new VGLineDrawHelper(this);
    }

    private void drawArrow(Canvas canvas, Point midPt, double angle) {
        Point ptA = new Point(), ptB = new Point(), ptC = new Point(), ptD = new Point(), ptE = new Point(), ptF = new Point(), ptG = new Point();
        int lineWidth = 6;
        double hypotenuse, angle1;
        int x = lineWidth / 2;
        int y = 10;
        hypotenuse = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        angle1 = Math.atan(lineWidth / 2.0 / 10);

        x = lineWidth / 2 + 5;
        double hypotenuse1 = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        double angle2 = Math.atan(x / (double)y);

        ptA.x = (int)Math.ceil((midPt.x - Math.cos(-angle + Math.PI / 2) * (lineWidth / 2.0)));
        ptA.y = (int)Math.ceil((midPt.y + Math.sin(-angle + Math.PI / 2) * (lineWidth / 2.0)));
        ptB.x = (int)Math.ceil((midPt.x + Math.cos(-angle + Math.PI / 2) * (lineWidth / 2.0)));
        ptB.y = (int)Math.ceil((midPt.y - Math.sin(-angle + Math.PI / 2) * (lineWidth / 2.0)));

        ptC.x = (int)Math.ceil((midPt.x + Math.cos(-angle + angle1) * hypotenuse));
        ptC.y = (int)Math.ceil((midPt.y - Math.sin(-angle + angle1) * hypotenuse));

        ptD.x = (int)Math.ceil((midPt.x + Math.cos(-angle + angle2) * hypotenuse1));
        ptD.y = (int)Math.ceil((midPt.y - Math.sin(-angle + angle2) * hypotenuse1));

        x = 20;
        ptE.x = (int)Math.ceil((midPt.x + Math.cos(angle) * x));
        ptE.y = (int)Math.ceil((midPt.y + Math.sin(angle) * x));

        ptF.x = (int)Math.ceil((midPt.x + Math.cos(angle + angle2) * hypotenuse1));
        ptF.y = (int)Math.ceil((midPt.y + Math.sin(angle + angle2) * hypotenuse1));

        ptG.x = (int)Math.ceil((midPt.x + Math.cos(angle + angle1) * hypotenuse));
        ptG.y = (int)Math.ceil((midPt.y + Math.sin(angle + angle1) * hypotenuse));

        Path path = new Path();
        path.moveTo(ptA.x, ptA.y);
        path.lineTo(ptB.x, ptB.y);
        path.lineTo(ptC.x, ptC.y);
        path.lineTo(ptD.x, ptD.y);
        path.lineTo(ptE.x, ptE.y);
        path.lineTo(ptF.x, ptF.y);
        path.lineTo(ptG.x, ptG.y);
        path.lineTo(ptA.x, ptA.y);

        canvas.drawPath(path, linePaint);
    }

    /**
     * Iterates pointCount rather than the list size, so the side points at indexes 2 and 3 are
     * never drawn as dots.
     */
    private void drawPoints(Canvas canvas) {
        if (points == null || points.size() == 0) {
            return;
        }
        for (int i = 0; i < pointCount; i++) {
            canvas.drawCircle(points.get(i).x, points.get(i).y, POINT_RADIUS, pointPaint);
        }
    }

    private void drawLabels(Canvas canvas) {
        PointPair rect;
        if (CollectionUtil.isEmpty(points) || pointCount != 2 || points.size() != 4) {
            return;
        }
        rect = DeviceAlarmUtil.createDetectArea(points.get(0), points.get(1), 1080, 1920);
        if (rect == null) return;

        canvas.drawText("A", rect.getPointA().x, rect.getPointA().y, textPaint);
        canvas.drawText("B", rect.getPointB().x, rect.getPointB().y, textPaint);

        Point point = new Point();
        point.x = (points.get(0).x + points.get(1).x) / 2;
        point.y = (points.get(0).y + points.get(1).y) / 2;

        double angle;
        if (direction == DIRECTION_A_TO_B) {
            // A指向B
            angle = rect.getAngle() + Math.PI / 2;
        } else if (DIRECTION_B_TO_A == direction || direction == DIRECTION_A_AND_B) {
            // B指向A 或者 A和B交互
            angle = rect.getAngle() - Math.PI / 2;
        } else {
            return;
        }

        drawArrow(canvas, point, angle);
    }

    /**
     * Requires the full four-entry list but passes only the endpoints; the helper recomputes its
     * own side points, so the stored ones do not affect what is drawn.
     */
    private void drawRectOverlay(Canvas canvas) {
        if (CollectionUtil.isEmpty(points) || pointCount != 2 || points.size() != 4) {
            return;
        }
        drawHelper.drawArrowOverlay(canvas, points.get(0), points.get(1), direction);
    }

    private void drawGrid(Canvas canvas) {
        int i;
        float start, y, x;

        // Line i sits at i cells plus (i - 1) line widths; with height 1000 each cell is (1000 -
        // 19) / 18 = 54.5, so the last row line is at 18 * 54.5 + 17 = 998.
        for (i = 0; i < GRID_ROWS; i++) {
            start = i * cellHeight;
            start += (i > 0) ? (i-1) * GRID_LINE_WIDTH : 0;
            y = start;
            canvas.drawLine(0, y, displayWidth, y, gridPaint);
        }
        for (i = 0; i < GRID_COLUMNS; i++) {
            start = i * cellWidth;
            start += (i > 0) ? (i-1) * GRID_LINE_WIDTH : 0;
            x = start;
            canvas.drawLine(x, 0, x, displayHeight, gridPaint);
        }
    }

    private void drawLines(Canvas canvas) {
        if (points == null || points.size() == 0 || pointCount != 2) {
            return;
        }
        canvas.drawLine(points.get(0).x, points.get(0).y, points.get(1).x, points.get(1).y, linePaint);
    }

    /**
     * Only acts on a complete fence; selectedIndex must already be -1, as the up/cancel reset
     * leaves it.
     */
    private void findTouchedPoint(float x, float y) {
        if (pointCount != 2) {
            return;
        }
        int i;
        // A 100 px square around each endpoint counts as a hit; index 0 is tested first, so it
        // wins when both endpoints are in range.
        for (i = 0; i < pointCount; i++) {
            Point point = points.get(i);
            if (point.x >= x - 50 && point.x <= x + 50 && point.y >= y - 50 && point.y <= y + 50) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex == -1) {
            // getBounds receives the whole list, side points included, so a press anywhere in that
            // box can start a drag.
            Map<String, Integer> map = DeviceAlarmUtil.getBounds(points);
            if ((int)x >= map.get("min_x") && (int)x <= map.get("max_x") &&
                    (int)y >= map.get("min_y") && (int)y <= map.get("max_y")) {
                // A touch inside the box starts a drag of the whole fence and records its start.
                canDrag = true;
                dragStartX = x;
                dragStartY = y;
            }
        }
    }

    private void initPaints(Context context) {
        int lineWidth;
        gridPaint = new Paint();
        gridPaint.setColor(LINE_COLOR);
        gridPaint.setStrokeWidth(GRID_LINE_WIDTH);
        gridPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(36);

        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#EB604A"));
        lineWidth = getResources().getDimensionPixelSize( R.dimen.lazydimen_3);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);

        pointPaint = new Paint();
        pointPaint.setColor(Color.parseColor("#EB604A"));
        pointPaint.setAntiAlias(true);

        // Created here so the list is non-null before any touch or draw.
        points = new ArrayList<>();
    }

    /**
     * Either moves the grabbed endpoint, rebuilding the side points, or shifts the whole fence by
     * the finger's movement, then redraws.
     */
    private void moveOrDrag(float x, float y) {
        int i, nx, ny;

        if (selectedIndex > -1) {
            // 移动顶点
            nx = (int)x;
            ny = (int)y;
            // A candidate within three cell heights of the other endpoint drops the move entirely,
            // leaving the endpoint where it was.
            for (i = 0; i < pointCount; i++) {
                if (i != selectedIndex) {
                    // 移动的那个顶点，不要与其它顶点靠近
                    if (DeviceAlarmUtil.isWithinDistance(new Point(nx, ny), points.get(i), cellHeight*3)) {
                        return;
                    }
                }
            }
            // Clamps so the dot stays inside the view: with width 1080, x 1075 becomes 1070.
            if (nx < POINT_RADIUS) nx = (int)POINT_RADIUS;
            if (ny < POINT_RADIUS) ny = (int)POINT_RADIUS;
            if (nx > displayWidth - (int)POINT_RADIUS) nx = displayWidth - (int)POINT_RADIUS;
            if (ny > displayHeight - (int)POINT_RADIUS) ny = displayHeight - (int)POINT_RADIUS;

            Point a, b;
            if (selectedIndex == 0) {
                a = new Point(nx, ny);
                b = (points.size() == 1) ? points.get(0) : points.get(1);
            } else {
                a = points.get(0);
                b = new Point(nx, ny);
            }
            // When no fence can be built for the new position the move is dropped before anything
            // is written.
            PointPair rectPair = DeviceAlarmUtil.createDetectArea(a, b, 1080, 1920);
            if (rectPair == null) {
                return;
            }

            points.set(selectedIndex, new Point(nx, ny));

            if (direction == DIRECTION_B_TO_A) {
                points.set(2, rectPair.getPointB());
                points.set(3, rectPair.getPointA());
            } else if (direction == DIRECTION_A_AND_B) {
                points.set(2, rectPair.getPointA());
                // A copy rather than the same object, so in-place edits of one entry in
                // setDirection leave the other unchanged.
                points.set(3, new Point(rectPair.getPointA()));
            } else {
                points.set(2, rectPair.getPointA());
                points.set(3, rectPair.getPointB());
            }
        } else {
            if (!canDrag) {
                return;
            }
            // 相对移动电子围栏（双点模型）
            float dx = x - dragStartX;
            float dy = y - dragStartY;
            // 防止超出屏幕
            Map<String, Integer> map = DeviceAlarmUtil.getBounds(points.subList(0, 2));
            if (map.get("min_x")+dx < POINT_RADIUS) {
                dx = (int)POINT_RADIUS - map.get("min_x");
            }
            if (map.get("min_y")+dy < POINT_RADIUS) {
                dy = (int)POINT_RADIUS - map.get("min_y");
            }
            if (map.get("max_x")+dx > displayWidth - (int) POINT_RADIUS) {
                dx = displayWidth - (int)POINT_RADIUS - map.get("max_x");
            }
            if (map.get("max_y")+dy > displayHeight - (int) POINT_RADIUS) {
                dy = displayHeight - (int)POINT_RADIUS - map.get("max_y");
            }
            // Advancing by the clamped delta rather than to the touch means movement lost at an
            // edge is not made up; moving back moves the fence at once.
            dragStartX += dx;
            dragStartY += dy;
            // All stored points, the endpoints and the side points, are shifted here.
            for (i = 0; i < points.size(); i++) {
                // Each step truncates the float delta to int for every point.
                points.set(i, new Point((int) (points.get(i).x + dx), (int) (points.get(i).y + dy)));
            }
        }
        invalidate();
    }

    /**
     * Accepts the first endpoint freely, the second only when it is far enough from the first and
     * a fence can be built; on the second, the side points are appended too.
     */
    private void addPoint(float x, float y) {

        boolean bAllow = false; // 是否允许添加该点
        PointPair rectPair = null;

        if (pointCount == 2) {
            // 已经有2个点，不能再添加了，只能移动已有点
            bAllow = false;
        } else if (pointCount == 0) {
            // 第一个点没有约束条件
            bAllow = true;
        } else if (pointCount == 1) {
            // 与第一个点不能太近，且能生成电子围栏时才允许放置

            Point a, b;
            a = points.get(0);
            b = new Point((int)x, (int)y);
            // Minimum spacing is three cell heights, the same limit moveOrDrag enforces.
            if (!DeviceAlarmUtil.isWithinDistance(new Point((int)x, (int)y), points.get(0), cellHeight*3)) {
                rectPair = DeviceAlarmUtil.createDetectArea(a, b, 1080, 1920);
                if (rectPair != null) {
                    bAllow = true; // 该方案满足要求，可以添加该点
                }
            }
        }
        if (bAllow) {
            points.add(new Point((int)x, (int)y));
            pointCount++;
            // Side points are appended at indexes 2 and 3 in the order direction requires.
            if (pointCount == 2 && rectPair != null) {
                // 按zone_direction设计先生成另2个点
                if (direction == DIRECTION_A_TO_B) {
                    points.add(rectPair.getPointA());
                    points.add(rectPair.getPointB());
                } else if (DIRECTION_B_TO_A == direction) {
                    points.add(rectPair.getPointB());
                    points.add(rectPair.getPointA());
                } else if (DIRECTION_A_AND_B == direction) {
                    points.add(rectPair.getPointA());
                    points.add(rectPair.getPointA());
                }
            }
            invalidate();
        }
    }

    /**
     * 清除画面上所有点
     */
    public void clear() {
        // Resets points and count but keeps direction; redraws only when there was something to
        // clear.
        if (pointCount > 0) {
            pointCount = 0;
            points.clear();
            invalidate();
        }
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    /** 获取当前电子围栏，只支持双点模型 */
    public PointPair getRectLineVO() {
        // Rebuilt from the two endpoints each call, not from the stored side points.
        if (pointCount == 2 && points != null && points.size() == 4) {
            return DeviceAlarmUtil.createDetectArea(points.get(0), points.get(1), 1080, 1920);
        }
        return null;
    }

    /**
     * 获取当前电子围栏的4个点坐标，只支持双点模型
     * 并且以采集视频的宽高作为基准坐标
     */
    public List<Point> getRectPointList() {
        // For one-way directions first rewrites stored side points from a fresh pair, leaving
        // two-way entries untouched, then returns new Points scaled to base coordinates in the
        // order endpoint, endpoint, side, side.
        if (pointCount == 2 && points != null && points.size() == 4) {
            PointPair pair = getRectLineVO();
            if (pair != null) {
                // 需要把计算出来的新点给绘制出来
                if (direction == DIRECTION_A_TO_B) {
                    points.set(2, pair.getPointA());
                    points.set(3, pair.getPointB());
                } else if (direction == DIRECTION_B_TO_A) {
                    points.set(2, pair.getPointB());
                    points.set(3, pair.getPointA());
                }
            }
            List<Point> list = new ArrayList<>();
            for (Point point : points) {
                list.add(new Point(DeviceAlarmUtil.scaleXToBase(displayWidth, point.x), DeviceAlarmUtil.scaleYToBase(displayHeight, point.y)));
            }
            return list;
        }
        return null;
    }

    /**
     * 按传入的4个点坐标，显示相应的电子围栏
     * @param direction vgline的direction
     */
    public void setRect(Point a, Point b, Point c, Point d, int direction) {
        // Any null argument ignores the whole call. Values are scaled with the current
        // displayWidth and displayHeight, which onMeasure sets, and c and d are stored as given
        // rather than recomputed.
        if (a == null || b == null || c == null || d == null) return;
        pointCount = 2;
        if (points == null) {
            points = new ArrayList<>();
        } else {
            points.clear();
        }
        points.add(new Point(DeviceAlarmUtil.scaleXToScreen(displayWidth, a.x), DeviceAlarmUtil.scaleYToScreen(displayHeight, a.y)));
        points.add(new Point(DeviceAlarmUtil.scaleXToScreen(displayWidth, b.x), DeviceAlarmUtil.scaleYToScreen(displayHeight, b.y)));
        points.add(new Point(DeviceAlarmUtil.scaleXToScreen(displayWidth, c.x), DeviceAlarmUtil.scaleYToScreen(displayHeight, c.y)));
        points.add(new Point(DeviceAlarmUtil.scaleXToScreen(displayWidth, d.x), DeviceAlarmUtil.scaleYToScreen(displayHeight, d.y)));
        this.direction = direction;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!videoPlaying) {
            // 没有进行视频播放，直接返回，不要画任何内容
            return;
        }
        drawGrid(canvas);
        // One endpoint shows only its dot; two show dots, the line and the overlay.
        if (pointCount == 1) {
            drawPoints(canvas);
        } else if (pointCount == 2) {
            drawPoints(canvas);
            drawLines(canvas);
            drawRectOverlay(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        displayWidth = getMeasuredWidth();
        displayHeight = getMeasuredHeight();
        // Space left after the grid lines is split into one fewer cell than there are lines.
        cellHeight = (displayHeight*1.0f - GRID_ROWS*GRID_LINE_WIDTH) / (GRID_ROWS-1);
        cellWidth = (displayWidth*1.0f - GRID_COLUMNS*GRID_LINE_WIDTH) / (GRID_COLUMNS-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x, y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                // Presses add endpoints until there are two; after that they only select an
                // endpoint or start a drag.
                if (pointCount < 2) {
                    // 不存在电子围栏，新增电子围栏
                    addPoint(x, y);
                } else {
                    // 电子围栏存在2个点，移动电子围栏
                    findTouchedPoint(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are applied only while an endpoint is grabbed or a drag was started.
                if (selectedIndex >= 0 || canDrag) {
                    dragging = true;
                    moveOrDrag(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                // The last position is applied only if a move already happened; with no break,
                // control falls into the cancel case to reset touch state.
                if ((selectedIndex >= 0 || canDrag) && dragging) {
                    moveOrDrag(event.getX(), event.getY());
                }
            case MotionEvent.ACTION_CANCEL:
                selectedIndex = -1;
                dragging = false;
                canDrag = false;
                dragStartX = dragStartY = 0;
                break;
        }
        // Returning true for every event keeps move and up events coming to this view.
        return true;
    }

    /** 修改电子围栏箭头方向 */
    public void setDirection(int newDirection) {
        // An unchanged direction is a no-op; with an incomplete fence only the field is updated.
        if (direction == newDirection) {
            return;
        }

        if (pointCount == 2 && points != null && points.size() == 4) {
            // 已绘制好一个电子围栏
            if (newDirection == VGLineView.DIRECTION_A_TO_B || newDirection == VGLineView.DIRECTION_B_TO_A) {
                if (direction == VGLineView.DIRECTION_A_AND_B) {
                    // 从A和B方向改为A指向B 或者 B指向A
                    int mx = points.get(0).x + points.get(1).x - points.get(2).x;
                    int my = points.get(0).y + points.get(1).y - points.get(2).y;
                    // A-to-B keeps index 2 and puts the reflection in 3; B-to-A moves the stored
                    // point to 3 and puts the reflection in 2.
                    if (newDirection == VGLineView.DIRECTION_A_TO_B) {
                        points.get(3).x = mx;
                        points.get(3).y = my;
                    } else {
                        points.get(3).x = points.get(2).x;
                        points.get(3).y = points.get(2).y;
                        points.get(2).x = mx;
                        points.get(2).y = my;
                    }
                } else {
                    // 从 A指向B 改为 B指向A ； 从 B指向A 改为 A指向B
                    int x = points.get(3).x;
                    int y = points.get(3).y;
                    points.get(3).x = points.get(2).x;
                    points.get(3).y = points.get(2).y;
                    points.get(2).x = x;
                    points.get(2).y = y;
                }
            } else {
                // 从A指向B/B指向A改为 A和B方向
                if (direction == VGLineView.DIRECTION_B_TO_A) {
                    points.get(2).x = points.get(3).x;
                    points.get(2).y = points.get(3).y;
                } else {
                    points.get(3).x = points.get(2).x;
                    points.get(3).y = points.get(2).y;
                }
            }
            direction = newDirection;
            invalidate();
            return;
        }
        direction = newDirection;
    }

    public void setVideoPlaying(boolean playing) {
        // Redraws so the grid and fence appear or vanish at once.
        this.videoPlaying = playing;
        invalidate();
    }
}
