/*
 * Duplicates a GenericProperty that wraps a RegionAlarmConfig, for the reflective copier. set
 * updates a destination property that already exists, and get builds a new one. Both paths copy
 * the timestamp, then fill a newly constructed RegionAlarmConfig through matching getter/setter
 * pairs instead of reusing the source's config object. The two property lists are identical and
 * must be changed together. Any RegionAlarmConfig property left out of them keeps the default of a
 * freshly constructed config.
 */
package com.zennetra.picamera.copier;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.RegionAlarmConfig;
import com.zennetra.picamera.query.accessor.FieldAccessor;
import com.zennetra.picamera.query.app.GenericProperty;

public class CameraConfigCopyAction implements FieldAccessor {

    /**
     * The destination property instance is kept; only its timestamp and value are replaced, so
     * anything holding a reference to it sees the new values.
     */
    @Override
    public void set(@NonNull Object destObject, @NonNull Object srcObject) {
        GenericProperty<RegionAlarmConfig> srcProperty = (GenericProperty<RegionAlarmConfig>) srcObject;
        GenericProperty<RegionAlarmConfig> destProperty = (GenericProperty<RegionAlarmConfig>) destObject;

        destProperty.setTimestamp(srcProperty.getTimestamp());
        // A null source value also clears the destination's value, rather than leaving the
        // previous config in place.
        if (srcProperty.getValue() != null) {
            RegionAlarmConfig newValue = new RegionAlarmConfig();
            RegionAlarmConfig oldValue = srcProperty.getValue();

            newValue.setEnterAlarmType(oldValue.getEnterAlarmType());
            newValue.setEnterAlarmEnable(oldValue.getEnterAlarmEnable());
            newValue.setLeaveAlarmType(oldValue.getLeaveAlarmType());
            newValue.setLeaveAlarmEnable(oldValue.getLeaveAlarmEnable());
            newValue.setBlink(oldValue.getBlink());
            newValue.setDir(oldValue.getDir());
            newValue.setIndoor(oldValue.getIndoor());
            newValue.setDuration(oldValue.getDuration());
            newValue.setEnable(oldValue.getEnable());
            newValue.setLevel(oldValue.getLevel());
            newValue.setThresh(oldValue.getThresh());
            newValue.setWhiteLight(oldValue.getWhiteLight());
            // The four x/y pairs (0 to 3) are copied individually; a dropped pair would silently
            // keep that coordinate at its constructor default.
            newValue.setX0(oldValue.getX0());
            newValue.setY0(oldValue.getY0());
            newValue.setX1(oldValue.getX1());
            newValue.setY1(oldValue.getY1());
            newValue.setX2(oldValue.getX2());
            newValue.setY2(oldValue.getY2());
            newValue.setX3(oldValue.getX3());
            newValue.setY3(oldValue.getY3());

            // The time strategy is passed on as getTimeStrategy returns it, so whether both
            // configs end up sharing it depends on RegionAlarmConfig's accessors.
            newValue.setTimeStrategy(oldValue.getTimeStrategy());

            destProperty.setValue(newValue);
        } else destProperty.setValue(null);
    }

    /**
     * Gives a detached copy for a destination field that was null. If the source has no value,
     * only the timestamp is carried over.
     */
    @Override
    public Object get(@NonNull Object srcObject) {
        GenericProperty<RegionAlarmConfig> srcProperty = (GenericProperty<RegionAlarmConfig>) srcObject;
        GenericProperty<RegionAlarmConfig> newProperty = new GenericProperty<>();
        newProperty.setTimestamp(srcProperty.getTimestamp());
        if (srcProperty.getValue() != null) {
            RegionAlarmConfig newValue = new RegionAlarmConfig();
            RegionAlarmConfig oldValue = srcProperty.getValue();

            newValue.setEnterAlarmType(oldValue.getEnterAlarmType());
            newValue.setEnterAlarmEnable(oldValue.getEnterAlarmEnable());
            newValue.setLeaveAlarmType(oldValue.getLeaveAlarmType());
            newValue.setLeaveAlarmEnable(oldValue.getLeaveAlarmEnable());
            newValue.setBlink(oldValue.getBlink());
            newValue.setDir(oldValue.getDir());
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
            newValue.setX2(oldValue.getX2());
            newValue.setY2(oldValue.getY2());
            newValue.setX3(oldValue.getX3());
            newValue.setY3(oldValue.getY3());

            newValue.setTimeStrategy(oldValue.getTimeStrategy());

            newProperty.setValue(newValue);
        }
        // The returned object is new on every call, even when the source value is null.
        return newProperty;
    }
}
