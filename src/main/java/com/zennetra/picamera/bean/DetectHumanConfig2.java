/*
 * Stores human-detection settings that Gson maps to and from JSON by the SerializedName keys, plus
 * a line geometry kept as four points: two line endpoints (x0/y0, x1/y1) and two direction points
 * (dx0/dy0, dx1/dy1). The region value is never read from JSON; it is derived from those four
 * points through DeviceAlarmUtil.getTurnDirection. getPoints rebuilds the points from the fields
 * and refreshes region as a side effect, and setPoints writes points back into the fields and
 * recomputes region. setRegion chains the two: it reads the geometry, rearranges the direction
 * points for the requested region, then stores them.
 */
package com.zennetra.picamera.bean;

import android.graphics.Point;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

import device.alarm.detect.area.model.PointPair;
import device.alarm.util.DeviceAlarmUtil;

import java.util.ArrayList;
import java.util.List;

@TargetJsonORM
public class DetectHumanConfig2 {
    @Expose
    @SerializedName("enable")
    private int enable;//移动侦测开关
    @Expose
    @SerializedName("indoor")
    private int indoor;//场景
    @Expose
    @SerializedName("thresh")
    private int thresh;//灵敏度
    @Expose
    @SerializedName("level")
    private int level;//阈值等级
    @Expose
    @SerializedName("blink")
    private int blink;//点灯开关
    @Expose
    @SerializedName("white_light")
    private int whiteLight;//白天闪白光开关
    @Expose
    @SerializedName("duration")
    private int duration;//报警间隔
    @Expose
    @SerializedName("timestrategy")
    private String timeStrategy = "";//时间策略
    /**
     * x0/y0 is the first line endpoint, index 0 in the list from getPoints.
     */
    @Expose
    @SerializedName("x0")
    private int x0;
    @Expose
    @SerializedName("y0")
    private int y0;
    /**
     * x1/y1 is the second line endpoint, index 1 in getPoints.
     */
    @Expose
    @SerializedName("x1")
    private int x1;
    @Expose
    @SerializedName("y1")
    private int y1;//第二点
    /**
     * dx0/dy0 is the first direction point, index 2 in getPoints and setPoints.
     */
    @Expose
    @SerializedName("dx0")
    private int dx0;
    @Expose
    @SerializedName("dy0")
    private int dy0;
    /**
     * dx1/dy1 is the second direction point, index 3 in getPoints and setPoints.
     */
    @Expose
    @SerializedName("dx1")
    private int dx1;
    @Expose
    @SerializedName("dy1")
    private int dy1;


    @Expose
    @SerializedName("AtoB_alarm_enable")
    private int AtoBAlarmEnable;//A区到B区移动侦测开关
    @Expose
    @SerializedName("AtoB_alarm_type")
    private int AtoBAlarmType;//A区到B区移动侦测开关对应的策略
    @Expose
    @SerializedName("BtoA_alarm_enable")
    private int BtoAAlarmEnable;//B区到A区移动侦测开关
    @Expose
    @SerializedName("BtoA_alarm_type")
    private int BtoAAlarmType;//B区到A区移动侦测开关对应的策略
    /**
     * Both Expose flags are false and the field is marked IgnoreJsonORM, so its value comes only
     * from getPoints, setPoints or setRegion and not from JSON.
     */
    @Expose(deserialize = false, serialize = false)
    @IgnoreJsonORM
    private int region; //移动检测的区域，由四个点计算得出


    public void setBlink(int blink) {
        this.blink = blink;
    }

    /**
     * Leaves the points unchanged when the requested region already equals the one derived from
     * the stored coordinates; otherwise it changes only the two direction points and keeps the
     * line endpoints.
     */
    public void setRegion(int region) {
        // Derive the current region from the stored points before comparing.
        getPoints();
        int oldRegion = this.region;
        if (oldRegion == region) {
            return;
        }
        this.region = region;
        int vectorX, vectorY;
        List<Point> points = getPoints();
        // For a target of 0 or 1, coming from any region other than 2, it swaps the direction
        // points; for example dx0=(100,200), dx1=(300,400) become dx0=(300,400), dx1=(100,200).
        if (region == 0 || region == 1) {
            if (oldRegion != 2) {

                // Point 3 is saved first because the next two lines overwrite it with point 2.
                vectorX = points.get(3).x;
                vectorY = points.get(3).y;

                points.get(3).x = points.get(2).x;
                points.get(3).y = points.get(2).y;

                points.get(2).x = vectorX;
                points.get(2).y = vectorY;

            } else {
                // Coming from region 2, a new pair of direction points is built from the line
                // endpoints by createDetectArea.
                PointPair newPair = DeviceAlarmUtil.createDetectArea(points.get(0), points.get(1), 1920, 1080);
                // The pair is stored in whichever order makes getTurnDirection return the
                // requested region: A then B if that order already matches, otherwise B then A.
                if (DeviceAlarmUtil.getTurnDirection(points.get(0), points.get(1), newPair.getPointA(), newPair.getPointB()) == region) {
                    points.get(2).x = newPair.getPointA().x;
                    points.get(2).y = newPair.getPointA().y;
                    points.get(3).x = newPair.getPointB().x;
                    points.get(3).y = newPair.getPointB().y;
                } else {
                    points.get(3).x = newPair.getPointA().x;
                    points.get(3).y = newPair.getPointA().y;
                    points.get(2).x = newPair.getPointB().x;
                    points.get(2).y = newPair.getPointB().y;
                }

            }
        } else {
            // For any other target region, point 3 is collapsed onto point 2, so both direction
            // points coincide.
            points.get(3).x = points.get(2).x;
            points.get(3).y = points.get(2).y;
        }

        // setPoints writes the rearranged points back and recomputes region from them, so the
        // region left stored is whatever the new geometry yields.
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
     * 调用此方法的时候 会自动根据points 计算region属性
     */
    public void setPoints(@NonNull List<Point> points) {
        // A null list or one with fewer than four points zeroes all eight coordinates and region;
        // points after the fourth are ignored.
        if (points == null || points.size() < 4) {
            this.x0 = 0;
            this.y0 = 0;
            this.x1 = 0;
            this.y1 = 0;

            this.dx0 = 0;
            this.dy0 = 0;
            this.dx1 = 0;
            this.dy1 = 0;
            this.region = 0;
        } else {
            this.x0 = points.get(0).x;
            this.y0 = points.get(0).y;
            this.x1 = points.get(1).x;
            this.y1 = points.get(1).y;

            this.dx0 = points.get(2).x;
            this.dy0 = points.get(2).y;
            this.dx1 = points.get(3).x;
            this.dy1 = points.get(3).y;

            // The result is stored as returned, including -1, unlike getPoints, which maps -1 to
            // 0.
            this.region = DeviceAlarmUtil.getTurnDirection(points.get(0), points.get(1), points.get(2), points.get(3));
        }
    }

    public int getAtoBAlarmEnable() {
        return AtoBAlarmEnable;
    }

    public int getBtoAAlarmEnable() {
        return BtoAAlarmEnable;
    }

    public int getAtoBAlarmType() {
        return AtoBAlarmType;
    }

    public int getBtoAAlarmType() {
        return BtoAAlarmType;
    }

    public int getBlink() {
        return blink;
    }

    /**
     * Returns the last derived value; the coordinate setters do not update it, so after calling
     * them only getPoints, setPoints or setRegion refreshes it.
     */
    public int getRegion() {
        return region;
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

    /**
     * Builds four new Point objects on each call, so changing them does not touch the fields until
     * the list is passed to setPoints.
     */
    public List<Point> getPoints() {
        Point p0 = new Point(this.getX0(), this.getY0());
        Point p1 = new Point(this.getX1(), this.getY1());
        Point p2 = new Point(this.getDx0(), this.getDy0());
        Point p3 = new Point(this.getDx1(), this.getDy1());
        List<Point> list = new ArrayList<>();
        list.add(p0);
        list.add(p1);
        list.add(p2);
        list.add(p3);
        // When both line endpoints are (0,0), region is set to 0 without calling getTurnDirection.
        if (p0.x == 0 && p0.y == 0 && p1.x == 0 && p1.y == 0) {
            this.region = 0;
            return list;
        }
        this.region = DeviceAlarmUtil.getTurnDirection(p0, p1, p2, p3);
        // A -1 from getTurnDirection is stored as 0.
        if (-1 == this.region) {
            this.region = 0;
        }
        return list;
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

    public void setAtoBAlarmEnable(int AtoBAlarmEnable) {
        this.AtoBAlarmEnable = AtoBAlarmEnable;
    }

    public void setBtoAAlarmEnable(int BtoAAlarmEnable) {
        this.BtoAAlarmEnable = BtoAAlarmEnable;
    }

    public void setAtoBAlarmType(int AtoBAlarmType) {
        this.AtoBAlarmType = AtoBAlarmType;
    }

    public void setBtoAAlarmType(int BtoAAlarmType) {
        this.BtoAAlarmType = BtoAAlarmType;
    }
}
