package device.alarm.util;

import android.graphics.Point;

import device.alarm.detect.area.model.PointPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Geometry of the alarm areas drawn over the video, and the cell grid string (mbdesc) the devices
 * keep for motion and human detection. Device coordinates are on a 1920 x 1080 base; the grid has
 * GRID_ROWS rows of GRID_COLUMNS cells, each row a string of '0'/'1' and rows joined by ','.
 */
public class DeviceAlarmUtil {
    public static final int BASE_WIDTH = 1920;
    public static final int BASE_HEIGHT = 1080;
    public static final int GRID_COLUMNS = 22;
    public static final int GRID_ROWS = 18;

    /** Directions of a detection line, as VGLineView numbers them. */
    public static final int DIRECTION_A_TO_B = 0;
    public static final int DIRECTION_B_TO_A = 1;
    public static final int DIRECTION_A_AND_B = 2;

    public static double distance(Point a, Point b) {
        return Math.hypot(b.x - a.x, b.y - a.y);
    }

    public static double lineAngleRadians(Point a, Point b) {
        return Math.atan2(b.y - a.y, b.x - a.x);
    }

    public static boolean isWithinDistance(Point a, Point b, float distance) {
        return distance(a, b) <= distance;
    }

    private static long cross(Point o, Point a, Point b) {
        return (long) (a.x - o.x) * (b.y - o.y) - (long) (a.y - o.y) * (b.x - o.x);
    }

    public static boolean isCollinear(Point a, Point b, Point c) {
        return cross(a, b, c) == 0;
    }

    /**
     * True when p0..p3, in this order, outline a convex quadrilateral (no three corners on a line).
     */
    public static boolean isConvexQuad(Point p0, Point p1, Point p2, Point p3) {
        Point[] p = {p0, p1, p2, p3};
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            long c = cross(p[i], p[(i + 1) % 4], p[(i + 2) % 4]);
            if (c == 0) {
                return false;
            }
            int s = c > 0 ? 1 : -1;
            if (sign != 0 && s != sign) {
                return false;
            }
            sign = s;
        }
        return true;
    }

    /**
     * The side the direction points c, d mark on line a-b: the same point twice means both ways,
     * c on the left of a->b (screen coordinates) means A to B, on the right B to A, on the line -1.
     */
    public static int getTurnDirection(Point a, Point b, Point c, Point d) {
        if (c.equals(d.x, d.y)) {
            return DIRECTION_A_AND_B;
        }
        long side = cross(a, b, c);
        if (side == 0) {
            return -1;
        }
        return side < 0 ? DIRECTION_A_TO_B : DIRECTION_B_TO_A;
    }

    /**
     * The two direction points of line a-b: one on each side of its midpoint, a twentieth of the
     * shorter side of the width x height space away. null when a and b are the same point.
     */
    public static PointPair createDetectArea(Point a, Point b, int width, int height) {
        double length = distance(a, b);
        if (length == 0) {
            return null;
        }
        double space = Math.min(width, height) / 20.0;
        double angle = lineAngleRadians(a, b);
        double midX = (a.x + b.x) / 2.0;
        double midY = (a.y + b.y) / 2.0;
        double dx = Math.sin(angle) * space;
        double dy = -Math.cos(angle) * space;
        PointPair pair = new PointPair();
        pair.setAngle(angle);
        pair.setLength(length);
        pair.setPointA(new Point((int) Math.round(midX + dx), (int) Math.round(midY + dy)));
        pair.setPointB(new Point((int) Math.round(midX - dx), (int) Math.round(midY - dy)));
        return pair;
    }

    /** min_x, max_x, min_y, max_y of the points. */
    public static Map<String, Integer> getBounds(List<Point> points) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (Point p : points) {
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        Map<String, Integer> map = new HashMap<>();
        map.put("min_x", minX);
        map.put("max_x", maxX);
        map.put("min_y", minY);
        map.put("max_y", maxY);
        return map;
    }

    /** The four corners as left-top, right-top, left-bottom, right-bottom. */
    public static List<Point> sortPoints(List<Point> points) {
        List<Point> sorted = new ArrayList<>(points);
        Collections.sort(sorted, (p, q) -> p.y != q.y ? p.y - q.y : p.x - q.x);
        List<Point> result = new ArrayList<>();
        for (int i = 0; i + 1 < sorted.size(); i += 2) {
            Point p = sorted.get(i), q = sorted.get(i + 1);
            result.add(p.x <= q.x ? p : q);
            result.add(p.x <= q.x ? q : p);
        }
        if (sorted.size() % 2 == 1) {
            result.add(sorted.get(sorted.size() - 1));
        }
        return result;
    }

    public static int scaleXToBase(int viewWidth, int x) {
        return viewWidth <= 0 ? 0 : (int) ((long) x * BASE_WIDTH / viewWidth);
    }

    public static int scaleYToBase(int viewHeight, int y) {
        return viewHeight <= 0 ? 0 : (int) ((long) y * BASE_HEIGHT / viewHeight);
    }

    public static int scaleXToScreen(int viewWidth, int x) {
        return (int) ((long) x * viewWidth / BASE_WIDTH);
    }

    public static int scaleYToScreen(int viewHeight, int y) {
        return (int) ((long) y * viewHeight / BASE_HEIGHT);
    }

    /** The grid string as rows of cells; an empty or null string gives an all-clear grid. */
    public static char[][] parseGridString(String desc) {
        char[][] grid = new char[GRID_ROWS][GRID_COLUMNS];
        String[] rows = desc == null ? new String[0] : desc.split(",");
        for (int r = 0; r < GRID_ROWS; r++) {
            for (int c = 0; c < GRID_COLUMNS; c++) {
                boolean set = r < rows.length && c < rows[r].length() && rows[r].charAt(c) == '1';
                grid[r][c] = set ? '1' : '0';
            }
        }
        return grid;
    }

    public static String toGridString(char[][] grid) {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < grid.length; r++) {
            if (r > 0) {
                sb.append(',');
            }
            sb.append(grid[r]);
        }
        return sb.toString();
    }

    /** A grid with the cells of columns left..right and rows top..bottom set. */
    public static String buildRectGridString(int left, int top, int right, int bottom) {
        char[][] grid = parseGridString(null);
        for (int r = Math.max(0, top); r <= Math.min(bottom, GRID_ROWS - 1); r++) {
            for (int c = Math.max(0, left); c <= Math.min(right, GRID_COLUMNS - 1); c++) {
                grid[r][c] = '1';
            }
        }
        return toGridString(grid);
    }

    /**
     * leftIndex, topIndex, rightIndex, bottomIndex of the set cells; the whole grid when none is
     * set.
     */
    public static Map<String, Integer> parseDetectArea(String desc) {
        char[][] grid = parseGridString(desc);
        int left = GRID_COLUMNS, top = GRID_ROWS, right = -1, bottom = -1;
        for (int r = 0; r < GRID_ROWS; r++) {
            for (int c = 0; c < GRID_COLUMNS; c++) {
                if (grid[r][c] == '1') {
                    left = Math.min(left, c);
                    right = Math.max(right, c);
                    top = Math.min(top, r);
                    bottom = Math.max(bottom, r);
                }
            }
        }
        if (right < 0) {
            left = 0;
            top = 0;
            right = GRID_COLUMNS - 1;
            bottom = GRID_ROWS - 1;
        }
        Map<String, Integer> map = new HashMap<>();
        map.put("leftIndex", left);
        map.put("topIndex", top);
        map.put("rightIndex", right);
        map.put("bottomIndex", bottom);
        return map;
    }
}
