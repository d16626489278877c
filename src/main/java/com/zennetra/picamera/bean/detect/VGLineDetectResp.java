/*
 * Holds a single-line detection payload and converts its eight coordinate fields to and from a
 * list of four Points. Points 0 and 1 come from x0/y0 and x1/y1, and points 2 and 3 come from
 * dx0/dy0 and dx1/dy1. getPoints builds that list and setPoints writes it back. The direction
 * field is not a JSON key. It is derived from the four points through
 * DeviceAlarmUtil.getTurnDirection, and getPoints, setPoints and setDirection all rewrite it, so
 * even the getter has a side effect.
 */
package com.zennetra.picamera.bean.detect;

import android.graphics.Point;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.bean.config.BaseResponse;

import device.alarm.detect.area.model.PointPair;
import device.alarm.util.DeviceAlarmUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 单警戒线路检测
 */
public class VGLineDetectResp extends BaseResponse {
    @SerializedName("enable")
    private int enable;
    @SerializedName("indoor")
    private int indoor;
    @SerializedName("thresh")
    private int thresh;
    @SerializedName("level")
    private int level;
    @SerializedName("blink")
    private int blink;
    /**
     * x0/y0 and x1/y1 become points 0 and 1 of getPoints; when both sit at the origin, getPoints
     * treats the line as unset.
     */
    @SerializedName("x0")
    private int x0;
    @SerializedName("y0")
    private int y0;
    @SerializedName("x1")
    private int x1;
    @SerializedName("y1")
    private int y1;
    /**
     * dx0/dy0 and dx1/dy1 become points 2 and 3 of getPoints, the pair that setDirection swaps,
     * merges or regenerates.
     */
    @SerializedName("dx0")
    private int dx0;
    @SerializedName("dy0")
    private int dy0;
    @SerializedName("dx1")
    private int dx1;
    @SerializedName("dy1")
    private int dy1;
    /**
     * Key case is kept as sent, so AtoB_alarm_enable maps to atoBAlarmEnable.
     */
    @SerializedName("AtoB_alarm_enable")
    private int atoBAlarmEnable;
    @SerializedName("AtoB_alarm_type")
    private int atoBAlarmType;
    @SerializedName("BtoA_alarm_enable")
    private int btoAAlarmEnable;
    @SerializedName("BtoA_alarm_type")
    private int btoAAlarmType;
    @SerializedName("white_light")
    private int whiteLight;
    @SerializedName("duration")
    private int duration;
    @SerializedName("timestrategy")
    private String timeStrategy;

    /**
     * With Expose false on both sides, a Gson built to honour Expose skips this field. Its value
     * is only derived from the points, and after parsing it stays 0 until getPoints or setPoints
     * runs.
     */
    @Expose(deserialize = false, serialize = false)
    @IgnoreJsonORM
    private int direction;

    public void setBtoAAlarmType(int btoAAlarmType) {
        this.btoAAlarmType = btoAAlarmType;
    }

    /**
     * Reshapes points 2 and 3 for the requested direction and writes them back; a value equal to
     * the current field returns at once without touching any coordinate.
     */
    public void setDirection(int direction) {
        // preDirection is whatever the field last held, so it is stale if nothing has recomputed
        // it since parsing.
        int preDirection = this.direction;
        if (preDirection == direction) {
            return;
        }
        this.direction = direction;
        // getPoints returns fresh Point objects and also recomputes this.direction from the stored
        // coordinates, overwriting the value assigned just above.
        List<Point> points = getPoints();
        // For any value other than 0 or 1, point 3 is moved onto point 2: with point 2 at (10,20)
        // and point 3 at (30,40), both end at (10,20).
        if (direction != 0 && direction != 1) {
            points.get(3).x = points.get(2).x;
            points.get(3).y = points.get(2).y;
        } else {
            // Going from 0 to 1 or back, points 2 and 3 trade places, so (10,20) and (30,40)
            // become (30,40) and (10,20).
            if (preDirection != 2) {
                // swap dxx dyy
                int tmpX = points.get(3).x;
                int tmpY = points.get(3).y;
                points.get(3).x = points.get(2).x;
                points.get(3).y = points.get(2).y;
                points.get(2).x = tmpX;
                points.get(2).y = tmpY;
            } else {
                // Coming from 2, points 2 and 3 coincide, so a new pair is built from the line
                // endpoints by createDetectArea, called with the fixed arguments 1920 and 1080.
                Point p0 = points.get(0);
                Point p1 = points.get(1);
                PointPair dt = DeviceAlarmUtil.createDetectArea(p0, p1, 1920, 1080);
                int idirection = DeviceAlarmUtil.getTurnDirection(p0, p1, dt.getPointA(), dt.getPointB());
                // If the generated pair A, B already yields the requested turn direction, it goes
                // in as points 2 and 3; otherwise it goes in reversed.
                if(idirection == direction) {
                    points.get(2).x = dt.getPointA().x;
                    points.get(2).y = dt.getPointA().y;

                    points.get(3).x = dt.getPointB().x;
                    points.get(3).y = dt.getPointB().y;
                } else {
                    points.get(3).x = dt.getPointA().x;
                    points.get(3).y = dt.getPointA().y;

                    points.get(2).x = dt.getPointB().x;
                    points.get(2).y = dt.getPointB().y;
                }
            }
        }
        // Copies the edited coordinates back into the fields, and setPoints then sets direction
        // from getTurnDirection on the new points.
        setPoints(points);
    }

    public void setDuration(int duration) {
        this.duration = duration;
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

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public void setWhiteLight(int whiteLight) {
        this.whiteLight = whiteLight;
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

    /**
     * A null list or one shorter than four zeroes all eight coordinates and direction, despite the
     * NonNull annotation; entries past index 3 are ignored.
     */
    public void setPoints(@NonNull List<Point> points) {
        if(points == null || points.size() < 4) {
            this.x0 = 0;
            this.y0 = 0;
            this.x1 = 0;
            this.y1 = 0;
            this.dx0 = 0;
            this.dy0 = 0;
            this.dx1 = 0;
            this.dy1 = 0;
            direction = 0;
        } else {
            this.x0 = points.get(0).x;
            this.y0 = points.get(0).y;
            this.x1 = points.get(1).x;
            this.y1 = points.get(1).y;
            this.dx0 = points.get(2).x;
            this.dy0 = points.get(2).y;
            this.dx1 = points.get(3).x;
            this.dy1 = points.get(3).y;
            // Unlike in getPoints, a result of -1 is stored here as is.
            direction = DeviceAlarmUtil.getTurnDirection(points.get(0), points.get(1), points.get(2), points.get(3));
        }
    }

    public int getAtoBAlarmEnable() {
        return atoBAlarmEnable;
    }

    public int getAtoBAlarmType() {
        return atoBAlarmType;
    }

    public int getBlink() {
        return blink;
    }

    public int getBtoAAlarmEnable() {
        return btoAAlarmEnable;
    }

    public int getBtoAAlarmType() {
        return btoAAlarmType;
    }

    public int getDirection() {
        return direction;
    }

    public int getDuration() {
        return duration;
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

    public List<Point> getPoints() {
        // Each call builds new Point objects, so changing them has no effect on the fields until
        // they are passed to setPoints.
        Point p0 = new Point(getX0(), getY0());
        Point p1 = new Point(getX1(), getY1());
        Point p2 = new Point(getDx0(), getDy0());
        Point p3 = new Point(getDx1(), getDy1());
        List<Point> points = new ArrayList<>();
        points.add(p0);
        points.add(p1);
        points.add(p2);
        points.add(p3);
        // Both line endpoints at the origin count as no line: direction becomes 0 and no turn is
        // computed.
        if(p0.x == 0 && p0.y == 0 && p1.x == 0 && p1.y == 0) {
            this.direction = 0;
            return points;
        }
        int turnDirection = DeviceAlarmUtil.getTurnDirection(p0, p1, p2, p3);
        // A -1 from getTurnDirection is stored as 0.
        if(-1 == turnDirection) {
            turnDirection = 0;
        }
        this.direction = turnDirection;
        return points;
    }

    public int getThresh() {
        return thresh;
    }

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public int getWhiteLight() {
        return whiteLight;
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

    @Override
    public String toString() {
        // Lists every serialized field but not direction.
        return "VGLineDetectResp{" +
                "enable=" + enable +
                ", indoor=" + indoor +
                ", thresh=" + thresh +
                ", level=" + level +
                ", blink=" + blink +
                ", x0=" + x0 +
                ", y0=" + y0 +
                ", x1=" + x1 +
                ", y1=" + y1 +
                ", dx0=" + dx0 +
                ", dy0=" + dy0 +
                ", dx1=" + dx1 +
                ", dy1=" + dy1 +
                ", AtoBAlarmEnable=" + atoBAlarmEnable +
                ", AtoBAlarmType=" + atoBAlarmType +
                ", BtoAAlarmEnable=" + btoAAlarmEnable +
                ", BtoAAlarmType=" + btoAAlarmType +
                ", whiteLight=" + whiteLight +
                ", duration=" + duration +
                ", timeStrategy='" + timeStrategy + '\'' +
                '}';
    }

    public void setAtoBAlarmEnable(int atoBAlarmEnable) {
        this.atoBAlarmEnable = atoBAlarmEnable;
    }

    public void setAtoBAlarmType(int atoBAlarmType) {
        this.atoBAlarmType = atoBAlarmType;
    }

    public void setBlink(int blink) {
        this.blink = blink;
    }

    public void setBtoAAlarmEnable(int btoAAlarmEnable) {
        this.btoAAlarmEnable = btoAAlarmEnable;
    }

}
