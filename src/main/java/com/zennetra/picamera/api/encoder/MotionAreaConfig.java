/*
 * Holds a motion detection area as eight coordinate ints, two origin points and two diagonal
 * points, alongside enable, indoor, thresh, level and blink settings and a timestrategy string.
 * setPoints and getPoints convert between those ints and a four-point list ordered origin 1,
 * origin 2, diagonal 1, diagonal 2, and both recompute the derived shape through
 * DeviceAlarmUtil.getTurnDirection. setShape reads the points, moves the diagonal pair and writes
 * the points back through setPoints.
 */
package com.zennetra.picamera.api.encoder;

import android.graphics.Point;

import androidx.annotation.NonNull;

import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.JCPSerializedName;

import java.util.ArrayList;
import java.util.List;

import device.alarm.detect.area.model.PointPair;
import device.alarm.util.DeviceAlarmUtil;

public class MotionAreaConfig {

    @JCPSerializedName("enable")
    private int enable;
    @JCPSerializedName("indoor")
    private int indoor;
    @JCPSerializedName("timestrategy")
    private String timeStrategy;
    @JCPSerializedName("thresh")
    private int thresh;
    @JCPSerializedName("level")
    private int level;
    @JCPSerializedName("blink")
    private int blink;
    @JCPSerializedName("x0")
    private int x0;

    @JCPSerializedName("y0")
    private int y0;

    @JCPSerializedName("x1")
    private int x1;

    @JCPSerializedName("y1")
    private int y1;

    @JCPSerializedName("dx0")
    private int dx0;

    @JCPSerializedName("dy0")
    private int dy0;

    @JCPSerializedName("dx1")
    private int dx1;

    @JCPSerializedName("dy1")
    private int dy1;

    /**
     * shape is marked IgnoreJsonORM and is derived from the points. It changes only when
     * setPoints, getPoints or setShape runs, so a direct setter such as setX0 leaves it stale
     * until then.
     */
    @IgnoreJsonORM
    private int shape;

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public void setX0(int x0) {
        this.x0 = x0;
    }

    public void setX1(int x1) {
        this.x1 = x1;
    }

    public void setY0(int y0) {
        this.y0 = y0;
    }

    public void setY1(int y1) {
        this.y1 = y1;
    }

    public void setPoints(@NonNull List<Point> points) {
        // A null list or one with fewer than four points resets all eight coordinates and shape to
        // 0; any points beyond the fourth are ignored.
        if(points == null || points.size() < 4) {
            this.x0 = 0;
            this.y0 = 0;

            this.x1 = 0;
            this.y1 = 0;

            this.dx0 = 0;
            this.dy0 = 0;

            this.dx1 = 0;
            this.dy1 = 0;

            this.shape = 0;
        }
        else {
            this.x0 = points.get(0).x;
            this.y0 = points.get(0).y;

            this.x1 = points.get(1).x;
            this.y1 = points.get(1).y;

            this.dx0 = points.get(2).x;
            this.dy0 = points.get(2).y;

            this.dx1 = points.get(3).x;
            this.dy1 = points.get(3).y;

            // shape takes getTurnDirection's raw result here, including -1, while getPoints maps
            // -1 to 0.
            this.shape = DeviceAlarmUtil.getTurnDirection(
                    points.get(0), points.get(1), points.get(2), points.get(3));
        }
    }

    public int getBlink() {
        return blink;
    }

    public int getShape() {
        return shape;
    }

    public int getDx0() {
        return dx0;
    }

    public int getDx1() {
        return dx1;
    }

    public int getDy0() {
        return dy0;
    }

    public int getDy1() {
        return dy1;
    }

    public int getEnable() {
        return enable;
    }

    public int getIndoor() {
        return indoor;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Returns new Point objects, so changing them does not touch the fields until the list is
     * passed to setPoints; this getter also rewrites shape.
     */
    public List<Point> getPoints() {
        Point originPt1 = new Point(getX0(), getY0());
        Point originPt2 = new Point(getX1(), getY1());
        Point diagonalPt1 = new Point(getDx0(), getDy0());
        Point diagonalPt2 = new Point(getDx1(), getDy1());
        List<Point> ptList = new ArrayList<>();
        ptList.add(originPt1);
        ptList.add(originPt2);
        ptList.add(diagonalPt1);
        ptList.add(diagonalPt2);

        // When both origin points sit at (0,0), shape becomes 0 without calling getTurnDirection.
        if(originPt1.x == 0 && originPt1.y == 0
                && originPt2.x == 0 && originPt2.y == 0) {
            shape = 0;
        }
        else {
            shape = DeviceAlarmUtil.getTurnDirection(originPt1, originPt2, diagonalPt1,diagonalPt2);
            if(-1 == shape) {
                shape = 0;
            }
        }

        return ptList;
    }

    public int getThresh() {
        return thresh;
    }

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public int getX0() {
        return x0;
    }

    public int getX1() {
        return x1;
    }

    public int getY0() {
        return y0;
    }

    public int getY1() {
        return y1;
    }

    public void setBlink(int blink) {
        this.blink = blink;
    }

    /**
     * Moves the last two area points so that they match the new shape.
     */
    public void setShape(int shape) {
        int originShape = this.shape;
        // Compares against the cached shape, which matches the points only as of the last
        // getPoints or setPoints call.
        if(originShape == shape) {
            return;
        }

        this.shape = shape;

        // getPoints recomputes this.shape from the current coordinates and replaces the value just
        // set. The final shape comes from setPoints at the end, after the diagonal points have
        // moved.
        List<Point> points = this.getPoints();
        if(shape == 0 || shape == 1) {
            if(originShape == 2) {
                // Leaving shape 2 rebuilds the diagonal pair from the two origin points with
                // createDetectArea and the fixed arguments 1920 and 1080. It then orders the pair
                // so that getTurnDirection on the result equals the requested shape, swapping A
                // and B when it does not.
                PointPair newPair = DeviceAlarmUtil.createDetectArea(points.get(0),points.get(1), 1920, 1080);
                if(DeviceAlarmUtil.getTurnDirection(points.get(0), points.get(1), newPair.getPointA(), newPair.getPointB()) == shape) {
                    points.get(2).x = newPair.getPointA().x;
                    points.get(2).y = newPair.getPointA().y;

                    points.get(3).x = newPair.getPointB().x;
                    points.get(3).y = newPair.getPointB().y;
                }
                else {
                    points.get(3).x = newPair.getPointA().x;
                    points.get(3).y = newPair.getPointA().y;

                    points.get(2).x = newPair.getPointB().x;
                    points.get(2).y = newPair.getPointB().y;
                }
            }
            else {
                // With originShape other than 2, the diagonal points swap: p2 = (100,200) and p3 =
                // (300,400) become p2 = (300,400) and p3 = (100,200).
                int tmpX = points.get(3).x;
                int tmpY = points.get(3).y;

                points.get(3).x = points.get(2).x;
                points.get(3).y = points.get(2).y;

                points.get(2).x = tmpX;
                points.get(2).y = tmpY;
            }
        }
        else {
            // Any other target shape copies diagonal 1 onto diagonal 2, so p2 = (100,200) leaves
            // both at (100,200).
            points.get(3).x = points.get(2).x;
            points.get(3).y = points.get(2).y;
        }

        // Needed because the list holds copies; this writes the moved points back and recomputes
        // shape from them.
        setPoints(points);
    }

    public void setDx0(int dx0) {
        this.dx0 = dx0;
    }

    public void setDx1(int dx1) {
        this.dx1 = dx1;
    }

    public void setDy0(int dy0) {
        this.dy0 = dy0;
    }

    public void setDy1(int dy1) {
        this.dy1 = dy1;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setIndoor(int indoor) {
        this.indoor = indoor;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setThresh(int thresh) {
        this.thresh = thresh;
    }
}
