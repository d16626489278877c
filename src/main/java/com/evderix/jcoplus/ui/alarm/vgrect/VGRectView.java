/*
 * Draws a white grid over the video area and lets the user mark a four-vertex alarm region by
 * touch. The first four accepted taps become vertices. After that, a touch near a vertex drags
 * that vertex, and a touch inside the quadrilateral drags the whole region. onTouchEvent routes
 * events to addPoint, startDragAt and dragTo, which change the shared points list and pointCount
 * and call invalidate so onDraw repaints. setRect loads a region from base coordinates and
 * getRectData exports it, both scaling through the viewWidth and viewHeight that onMeasure
 * records.
 */
package com.evderix.jcoplus.ui.alarm.vgrect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import device.alarm.util.DeviceAlarmUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VGRectView extends View {
    /**
     * Vertices in screen pixels, in the order they were tapped or stored by setRect. dragTo and
     * startDragAt treat index order as perimeter order: i and i+1 are neighbours, and 3 and 0
     * close the loop.
     */
    private List<Point> points; // 多边形的顶点
    private int viewWidth; // 当前画布宽度
    private int viewHeight; // 当前画布的高度
    private Paint gridPaint; // 网格画笔
    private Paint fillPaint; // 填充画笔
    private Paint strokePaint; // 框描边画笔
    private Paint pointPaint; // 顶点画笔
    /**
     * Kept equal to points.size() by addPoint, resetPoints and setRect. The value 4 switches touch
     * handling from adding vertices to dragging.
     */
    private int pointCount; // 当前顶点数量
    /**
     * Computed in onMeasure. cellHeight * 3 is also the spacing that addPoint and dragTo pass to
     * isWithinDistance when testing vertices against each other.
     */
    private float cellHeight; // 单元格高度
    private float cellWidth; // 单元格宽度

    // 网格管线的数量
    private static final int ROW_COUNT = 19;
    private static final int COLUMN_COUNT = 23;
    // 管线属性
    private static final int LINE_COLOR = Color.parseColor("#FFFFFF");
    /**
     * Pixels reserved for each grid line when the view is split into cells.
     */
    private static final float LINE_SPACING = 1;
    // 选中的顶点
    private int selectedIndex = -1;
    // 是否画图
    private boolean videoPlaying;

    // 划入规则区域内
    private boolean insideRect;
    // 顶点半径（凸点）
    private static final float POINT_RADIUS = 10;
    /**
     * Set by ACTION_MOVE, so ACTION_UP repeats dragTo only when at least one move has happened.
     */
    private boolean dragging; // 是否拖拽中
    /**
     * Touch position that the next whole-region offset is measured from. After every step it is
     * advanced by the offset actually applied.
     */
    private float dragStartX, dragStartY; // 拖拽时的触摸点

    /**
     * Every constructor ends in initPaints, which also creates the empty points list, so points is
     * non-null from construction on.
     */
    public VGRectView(Context context) {
        super(context);
        initPaints(context);
    }

    public VGRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public VGRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Nothing is drawn unless setVideoPlaying(true) was called. With four points the fill is
     * painted last, on top of the outline and vertex circles.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!videoPlaying) {
            return;
        }
        // 绘制网格
        drawGrid(canvas);
        // Four points give a closed, filled quadrilateral. One to three points give dots joined by
        // an open polyline. With a single point the path holds only a moveTo, so just its circle
        // shows.
        if (pointCount == 4) {
            // 绘制凸点
            drawPoints(canvas);
            // 绘制框描边
            drawRectOutline(canvas);
            // 绘制框填充
            drawFilledRect(canvas);
        } else if (pointCount > 0) {
            // 绘制凸点
            drawPoints(canvas);
            // 绘制管线
            Path path = new Path();
            path.moveTo(points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
            // 绘制未闭合的折线
            canvas.drawPath(path, strokePaint);
        }
    }

    // 测量视图大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Nineteen horizontal lines bound 18 rows and 23 vertical lines bound 22 columns. Example:
        // a height of 1000 gives cellHeight = (1000 - 19) / 18 = 54.5, and a width of 1100 gives
        // cellWidth = (1100 - 23) / 22 ≈ 48.95.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // 通过画布宽/高计算出单元格宽/高（留出管线粗细空间）
        cellHeight = (viewHeight * 1.0F - ROW_COUNT * LINE_SPACING) / (ROW_COUNT - 1);
        cellWidth = (viewWidth * 1.0F - COLUMN_COUNT * LINE_SPACING) / (COLUMN_COUNT - 1);
    }

    /**
     * Returning true for every action, ACTION_DOWN included, makes the view consume the gesture,
     * so Android keeps sending it the MOVE and UP events that drive dragging. Touches are handled
     * even while videoPlaying is false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 添加首点触摸
                if (pointCount < 4) {
                    // While fewer than four vertices exist, every down event is a candidate
                    // vertex, and addPoint may still reject it.
                    addPoint(event.getX(), event.getY());
                } else {
                    // 确定移动点
                    startDragAt(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move does nothing unless startDragAt picked a vertex or found the touch inside
                // the region.
                if (selectedIndex >= 0 || insideRect) {
                    dragging = true;
                    // 拖动顶点
                    dragTo(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (selectedIndex >= 0 || insideRect) {
                    if (dragging) {
                        dragTo(event.getX(), event.getY());
                    }
                }
            // ACTION_UP has no break and falls through here, so both release and cancel clear the
            // selection and drag state. startDragAt relies on selectedIndex being back at -1 for
            // the next gesture.
            case MotionEvent.ACTION_CANCEL:
                selectedIndex = -1;
                dragging = false;
                insideRect = false;
                dragStartX = 0;
                dragStartY = 0;
                break;
        }
        return true;
    }

    // 绘制网格
    private void drawGrid(Canvas canvas) {
        // 绘制水平管线
        for (int i = 0; i < ROW_COUNT; i++) {
            // 计算水平线的Y坐标
            float y = i * cellHeight + (i > 0 ? (i - 1) * LINE_SPACING : 0);
            // 绘制水平线
            canvas.drawLine(0, y, viewWidth, y, gridPaint);
        }
        // 绘制垂直管线
        for (int i = 0; i < COLUMN_COUNT; i++) {
            // 计算垂直线的X坐标
            float x = i * cellWidth + (i > 0 ? (i - 1) * LINE_SPACING : 0);
            // 绘制垂直线
            canvas.drawLine(x, 0, x, viewHeight, gridPaint);
        }
    }

    // 绘制填充矩形
    private void drawFilledRect(Canvas canvas) {
        // Vertices are joined in list order, so the filled shape follows the order in which they
        // were tapped or set.
        if (points != null && points.size() != 0) {
            Path path = new Path();
            path.moveTo(points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
            path.lineTo(points.get(0).x, points.get(0).y); // 回到起点以关闭路径
            // 填充多边形
            canvas.drawPath(path, fillPaint);
        }
    }

    // 绘制多边形框
    private void drawRectOutline(Canvas canvas) {
        if (points != null && points.size() != 0) {
            // 绘制管线
            Path path = new Path();
            path.moveTo(points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
            path.lineTo(points.get(0).x, points.get(0).y); // 回到起点以关闭路径
            // 描边边框
            canvas.drawPath(path, strokePaint);
        }
    }

    // 绘制框顶点
    private void drawPoints(Canvas canvas) {
        if (points == null || points.size() == 0) {
            return;
        }
        for (int i = 0; i < points.size(); i++) {
            // 在顶点绘制圆形
            canvas.drawCircle(points.get(i).x, points.get(i).y, POINT_RADIUS, pointPaint);
        }
    }

    // 初始化画笔属性
    private void initPaints(Context context) {
        // 初始化网格画笔
        gridPaint = new Paint();
        gridPaint.setColor(LINE_COLOR); // 设置线条颜色
        gridPaint.setStrokeWidth(1); // 设置线条宽度
        gridPaint.setAntiAlias(true); // 抗锯齿
        // 初始化填充多边形画笔
        fillPaint = new Paint();
        fillPaint.setStrokeWidth(1);
        fillPaint.setStyle(Paint.Style.FILL); // 填充
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.parseColor("#FF7200")); // 设置填充颜色
        // setAlpha must follow setColor, because setColor replaces the alpha with the colour's own
        // opaque value.
        fillPaint.setAlpha(67); // 设置透明度约26%
        // 初始化描边多边形画笔
        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#FF7200"));
        strokePaint.setStrokeWidth(1);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        // 初始化顶点画笔
        pointPaint = new Paint();
        pointPaint.setColor(Color.parseColor("#FF7200")); // 设置顶点填充颜色
        pointPaint.setAntiAlias(true);
        // 初始化点的集合
        points = new ArrayList<Point>();
    }

    // 开始触摸
    private void startDragAt(float x, float y) {
        // Acts only once the region is complete. It first looks for a vertex inside a box reaching
        // POINT_RADIUS * 5 = 50 px each way from the touch, and the first match in index order
        // wins. Example: a touch at (200, 300) selects a vertex at (240, 260) but not one at (251,
        // 300).
        if (pointCount == 4) {
            // 检查是否触摸到已有顶点
            for (int i = 0; i < points.size(); i++) {
                Point point = points.get(i);
                if (point.x >= x - POINT_RADIUS * 5 && point.x <= x + POINT_RADIUS * 5
                        && point.y >= y - POINT_RADIUS * 5 && point.y <= y + POINT_RADIUS * 5) {
                    selectedIndex = i;
                    break;
                }
            }
            // No vertex was hit, so the next step is to test whether the touch lies inside the
            // quadrilateral, which would let the whole region be dragged.
            if (selectedIndex == -1) {
                int releaseX = (int) x;
                int releaseY = (int) y;
                // 不在外接矩形内，直接返回
                Map<String, Integer> rectValues = DeviceAlarmUtil.getBounds(points);
                // A quick test against the min_x, max_x, min_y and max_y entries from getBounds
                // rejects touches outside the region before the ray test. In that case insideRect
                // stays false.
                if ((releaseX < rectValues.get("min_x") || releaseX > rectValues.get("max_x"))
                    || (releaseY < rectValues.get("min_y") || releaseY > rectValues.get("max_y"))) {
                    return;
                }
                // 拖动体
                // 射线法，从(x,y)向X轴正方向引射线，统计与各边的交点个数
                boolean isIn = false;
                // j trails i around the perimeter as (3,0), (0,1), (1,2), (2,3). An edge counts
                // only when its ends lie on opposite sides of releaseY, which also means the
                // divisor is never zero. Each crossing right of the touch toggles isIn. Example:
                // square (0,0),(100,0),(100,100),(0,100) with a touch at (50,50) crosses only the
                // edge at x = 100, so isIn is true. The arithmetic is integer.
                for (int i = 0, j = 3; i < 4; j = i, i++) {
                    if (((points.get(i).y > releaseY) != (points.get(j).y > releaseY))
                        && (releaseX < (points.get(j).x - points.get(i).x) * (releaseY - points.get(i).y) / (points.get(j).y - points.get(i).y) + points.get(i).x)) {
                        isIn = !isIn;
                    }
                }
                insideRect = isIn;

                // The touch becomes the origin for the first offset in dragTo.
                if (insideRect) {
                    // 开始拖拽
                    dragStartX = x;
                    dragStartY = y;
                }
                return;
            }
        }
    }

    // 拖动顶点或规则区域
    private void dragTo(float x, float y) {
        // 如果超出边界，边界紧贴边界移动，继续滑动无效果
        if (selectedIndex > -1) {
            // 是否在其他顶点范围内
            int releaseX = (int) x;
            int releaseY = (int) y;
            // The move is dropped, leaving the vertex where it was, when isWithinDistance places
            // the new position within cellHeight * 3 of any other vertex.
            for (int i = 0; i < points.size(); i++) {
                if (i == selectedIndex) {
                    continue;
                }
                if (DeviceAlarmUtil.isWithinDistance(new Point(releaseX, releaseY), points.get(i), cellHeight * 3)) {
                    return;
                }
            }
            // 取被拖动顶点的对角顶点及其相邻顶点
            int oppositeIndex;
            // Picks the vertex diagonally across from the dragged one: 0 and 2 pair up, and 1 and
            // 3 pair up, with 1 handled by default.
            switch (selectedIndex) {
                case 0:
                    oppositeIndex = 2;
                    break;
                case 2:
                    oppositeIndex = 0;
                    break;
                case 3:
                    oppositeIndex = 1;
                    break;
                default:
                    oppositeIndex = 3;
                    break;
            }
            // prev and next wrap around the four indices, so together with the opposite vertex
            // they are exactly the three vertices not being dragged. Example: dragging 0 gives
            // opposite 2, prev 1 and next 3. The four points are passed to isConvexQuad starting
            // at the new position, and the move is dropped if it returns false.
            int prevIndex = oppositeIndex - 1 != -1 ? oppositeIndex - 1 : 3;
            int nextIndex = oppositeIndex + 1 != 4 ? oppositeIndex + 1 : 0;
            // 新位置须与其余三个顶点构成有效四边形
            if (!DeviceAlarmUtil.isConvexQuad(
                    new Point(releaseX, releaseY), points.get(prevIndex), points.get(oppositeIndex), points.get(nextIndex))) {
                return;
            }
            // 边界值测试
            if (releaseX < POINT_RADIUS) {
                releaseX = (int) POINT_RADIUS;
            }
            if (releaseY < POINT_RADIUS) {
                releaseY = (int) POINT_RADIUS;
            }
            if (releaseX > viewWidth - POINT_RADIUS) {
                releaseX = (int) (viewWidth - POINT_RADIUS);
            }
            if (releaseY > viewHeight - POINT_RADIUS) {
                releaseY = (int) (viewHeight - POINT_RADIUS);
            }
            // The position has been clamped to POINT_RADIUS from each view edge. Example: on a
            // 1100 px wide view, x = 1095 becomes 1090 and x = 3 becomes 10. A new Point replaces
            // the list entry.
            Point point = new Point(releaseX, releaseY);
            points.set(selectedIndex, point);
        } else {
            // The whole region is dragged only when startDragAt found the touch inside the
            // quadrilateral.
            if (!insideRect) {
                return;
            }
            // 拖动体 判断是否超出边界
            // 获取偏移量
            float offsetX = x - dragStartX;
            float offsetY = y - dragStartY;
            // 取矩形外界偏移量
            Map<String, Integer> rectValues = DeviceAlarmUtil.getBounds(points);
            // 拖动体左上边界偏移量
            float upLeftXOffset = rectValues.get("min_x") + offsetX;
            float upLeftYOffset = rectValues.get("min_y") + offsetY;
            // The offset is clamped so the bounding box stays POINT_RADIUS inside the view.
            // Example: with min_x = 30 and a finger move of -25, 30 - 25 = 5 < 10, so offsetX
            // becomes 10 - 30 = -20 and the region stops at the left margin.
            if (upLeftXOffset < POINT_RADIUS) {
                offsetX = POINT_RADIUS - rectValues.get("min_x");
            }
            if (upLeftYOffset < POINT_RADIUS) {
                offsetY = POINT_RADIUS - rectValues.get("min_y");
            }
            // 拖动体右下边界偏移量
            float downRightXOffset = rectValues.get("max_x") + offsetX;
            float downRightYOffset = rectValues.get("max_y") + offsetY;
            // The right and bottom limits are checked after the left and top ones, using the
            // offset those may already have adjusted.
            if (downRightXOffset > viewWidth - POINT_RADIUS) {
                offsetX = viewWidth - POINT_RADIUS - rectValues.get("max_x");
            }
            if (downRightYOffset > viewHeight - POINT_RADIUS) {
                offsetY = viewHeight - POINT_RADIUS - rectValues.get("max_y");
            }
            // The origin moves by the applied offset, not to the raw touch. Finger travel past a
            // border is therefore not applied, and the region follows again only once the finger
            // comes back to where it met the border.
            dragStartX += offsetX;
            dragStartY += offsetY;
            // Each vertex is shifted in place, and the cast truncates fractional offsets toward
            // zero.
            for (int i = 0; i < points.size(); i++) {
                points.get(i).x = (int) (points.get(i).x + offsetX);
                points.get(i).y = (int) (points.get(i).y + offsetY);
            }
        }
        // 触发重新绘制
        invalidate();
    }

    // 添加点
    private void addPoint(float x, float y) {
        // 点画好了，就不添加了
        if (pointCount == 4) {
            return;
        }
        // The first vertex is always taken. The second is refused when isWithinDistance puts it
        // within cellHeight * 3 of the first. The third is refused when isCollinear reports it in
        // line with the first two. The fourth is kept only when isConvexQuad accepts it together
        // with the first three. A refused tap causes no redraw.
        boolean flag = false;
        if (pointCount == 0) {
            flag = true;
        } else if (pointCount == 1) {
            // 两点距离大于3个单元格子
            flag = !DeviceAlarmUtil.isWithinDistance(
                    new Point((int) x, (int) y), points.get(0), cellHeight * 3);
        } else if (pointCount == 2) {
            flag = !DeviceAlarmUtil.isCollinear(points.get(0), points.get(1), new Point((int) x, (int) y));
        } else if (pointCount == 3) {
            // The candidate is passed first, followed by vertices 0, 1 and 2, yet it is appended
            // as index 3.
            flag = DeviceAlarmUtil.isConvexQuad(
                    new Point((int)x, (int)y), points.get(0), points.get(1), points.get(2));
        }
        if (flag) {
            // 添加新的点到点的集合中
            points.add(new Point((int) x, (int) y));
            pointCount++;
            // 触发重新绘制
            invalidate();
        }
    }

    // 重置点（全部删除）
    public void resetPoints() {
        // Does nothing, with no redraw, when no vertex has been placed.
        if (pointCount > 0) {
            pointCount = 0;
            points.clear();
            // 触发重新绘制
            invalidate();
        }
    }

    // 获取规则区域数据
    public List<Point> getRectData() {
        // Returns null until four points exist. The order comes from sortPoints, and each point is
        // copied into a new Point scaled to base coordinates with the current view size.
        if (pointCount != 4 || (points == null || points.size() != 4)) {
            return null;
        }
        List<Point> result = DeviceAlarmUtil.sortPoints(points);

        List<Point> resultPoints = new ArrayList<Point>();
        for (Point point : result) {
            resultPoints.add(new Point(DeviceAlarmUtil.scaleXToBase(viewWidth, point.x)
                    , DeviceAlarmUtil.scaleYToBase(viewHeight, point.y)));
        }
        return resultPoints;
    }

    // 设置规则区域
    public void setRect(Point leftTop, Point rightTop, Point leftBottom, Point rightBottom) {
        // A null corner makes the call a no-op, as do leftTop and rightTop both sitting at (0,0).
        // In those cases the current region is left unchanged.
        if (leftTop != null && rightTop != null && leftBottom != null && rightBottom != null) {
            if (leftTop.x == 0 && leftTop.y == 0 && rightTop.x == 0 && rightTop.y == 0) {
                return;
            }
            // Points are stored in perimeter order (left top, right top, right bottom, left
            // bottom) and converted using the view size. Call this
            // after the view has been measured, because before that both sizes are 0.
            pointCount = 4;
            // Replaces any existing vertices. Because pointCount is now 4, later down events drag
            // instead of adding.
            if (points == null) {
                points = new ArrayList<>();
            } else {
                points.clear();
            }
            points.add(new Point(DeviceAlarmUtil.scaleXToScreen(viewWidth, leftTop.x)
                    , DeviceAlarmUtil.scaleYToScreen(viewHeight, leftTop.y)));
            points.add(new Point(DeviceAlarmUtil.scaleXToScreen(viewWidth, rightTop.x)
                    , DeviceAlarmUtil.scaleYToScreen(viewHeight, rightTop.y)));
            points.add(new Point(DeviceAlarmUtil.scaleXToScreen(viewWidth, rightBottom.x)
                    , DeviceAlarmUtil.scaleYToScreen(viewHeight, rightBottom.y)));
            points.add(new Point(DeviceAlarmUtil.scaleXToScreen(viewWidth, leftBottom.x)
                    , DeviceAlarmUtil.scaleYToScreen(viewHeight, leftBottom.y)));
            invalidate();
        }
    }

    // 动态设置是否画图
    public void setVideoPlaying(boolean playing) {
        // Turning playback off hides the grid and region in onDraw, but the points are kept and
        // touches still edit them.
        this.videoPlaying = playing;
        invalidate();
    }
}
