/*
 * Duplicates a GenericProperty that wraps a DetectHumanConfig2. set refreshes a destination
 * property that already exists, and get produces a new one for an empty destination field. Each
 * path copies the timestamp and, if the source holds a value, builds a new DetectHumanConfig2
 * filled through paired getters and setters, ending with the time strategy. The two lists must
 * stay identical; a property missing from one would differ depending on whether the destination
 * field was null.
 */
package com.zennetra.picamera.copier;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.DetectHumanConfig2;
import com.zennetra.picamera.query.accessor.FieldAccessor;
import com.zennetra.picamera.query.app.GenericProperty;

public class ExtendedConfigCopyAction implements FieldAccessor {

    /**
     * The destination property keeps its identity; its timestamp is overwritten and its value is
     * swapped for a new config, or for null when the source has none.
     */
    @Override
    public void set(@NonNull Object destObject, @NonNull Object srcObject) {
        GenericProperty<DetectHumanConfig2> srcProperty = (GenericProperty<DetectHumanConfig2>) srcObject;
        GenericProperty<DetectHumanConfig2> destProperty = (GenericProperty<DetectHumanConfig2>) destObject;

        destProperty.setTimestamp(srcProperty.getTimestamp());
        if (srcProperty.getValue() != null) {
            DetectHumanConfig2 newValue = new DetectHumanConfig2();
            DetectHumanConfig2 oldValue = srcProperty.getValue();

            // Enable flags and alarm types are copied separately for the AtoB and BtoA variants;
            // each of the four needs its own line.
            newValue.setAtoBAlarmEnable(oldValue.getAtoBAlarmEnable());
            newValue.setBtoAAlarmEnable(oldValue.getBtoAAlarmEnable());
            newValue.setAtoBAlarmType(oldValue.getAtoBAlarmType());
            newValue.setBtoAAlarmType(oldValue.getBtoAAlarmType());
            newValue.setBlink(oldValue.getBlink());
            newValue.setIndoor(oldValue.getIndoor());
            newValue.setDuration(oldValue.getDuration());
            newValue.setEnable(oldValue.getEnable());
            newValue.setLevel(oldValue.getLevel());
            newValue.setThresh(oldValue.getThresh());
            newValue.setWhiteLight(oldValue.getWhiteLight());
            // x0/y0/x1/y1 and dx0/dy0/dx1/dy1 are distinct properties; all eight are copied
            // explicitly, and any left out keeps its constructor default.
            newValue.setX0(oldValue.getX0());
            newValue.setY0(oldValue.getY0());
            newValue.setX1(oldValue.getX1());
            newValue.setY1(oldValue.getY1());
            newValue.setDx0(oldValue.getDx0());
            newValue.setDy0(oldValue.getDy0());
            newValue.setDx1(oldValue.getDx1());
            newValue.setDy1(oldValue.getDy1());

            // The time strategy is passed on as its getter returns it; whether the copy shares it
            // with the source depends on DetectHumanConfig2.
            newValue.setTimeStrategy(oldValue.getTimeStrategy());

            destProperty.setValue(newValue);
        } else destProperty.setValue(null);
    }

    /**
     * Builds a new property for a destination field that was null. A null source value leaves the
     * new property's value unset, and only the timestamp is carried.
     */
    @Override
    public Object get(@NonNull Object srcObject) {
        GenericProperty<DetectHumanConfig2> srcProperty = (GenericProperty<DetectHumanConfig2>) srcObject;
        GenericProperty<DetectHumanConfig2> newProperty = new GenericProperty<>();
        newProperty.setTimestamp(srcProperty.getTimestamp());
        if (srcProperty.getValue() != null) {
            DetectHumanConfig2 newValue = new DetectHumanConfig2();
            DetectHumanConfig2 oldValue = srcProperty.getValue();

            newValue.setAtoBAlarmEnable(oldValue.getAtoBAlarmEnable());
            newValue.setBtoAAlarmEnable(oldValue.getBtoAAlarmEnable());
            newValue.setAtoBAlarmType(oldValue.getAtoBAlarmType());
            newValue.setBtoAAlarmType(oldValue.getBtoAAlarmType());
            newValue.setBlink(oldValue.getBlink());
            newValue.setIndoor(oldValue.getIndoor());
            newValue.setDuration(oldValue.getDuration());
            newValue.setEnable(oldValue.getEnable());
            newValue.setLevel(oldValue.getLevel());
            newValue.setThresh(oldValue.getThresh());
            newValue.setWhiteLight(oldValue.getWhiteLight());
            newValue.setX0(oldValue.getX0());
            newValue.setY0(oldValue.getY0());
            newValue.setX1(oldValue.getX1());
            newValue.setY1(oldValue.getY1());
            newValue.setDx0(oldValue.getDx0());
            newValue.setDy0(oldValue.getDy0());
            newValue.setDx1(oldValue.getDx1());
            newValue.setDy1(oldValue.getDy1());

            newValue.setTimeStrategy(oldValue.getTimeStrategy());

            newProperty.setValue(newValue);
        }
        return newProperty;
    }
}
