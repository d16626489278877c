package device.alarm.detect.area.model;

import android.graphics.Point;

/**
 * The two side points of a detection line (one on each side of its midpoint), with the line's
 * angle in radians and its length.
 */
public class PointPair {
    private Point pointA;
    private Point pointB;
    private double angle;
    private double length;

    public Point getPointA() {
        return pointA;
    }

    public void setPointA(Point pointA) {
        this.pointA = pointA;
    }

    public Point getPointB() {
        return pointB;
    }

    public void setPointB(Point pointB) {
        this.pointB = pointB;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }
}
