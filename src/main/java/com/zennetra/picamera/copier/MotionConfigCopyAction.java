/*
 * Copies a GenericProperty of DetectMotionConfig for the reflective copier. set overwrites the
 * timestamp and value of an existing destination property. get returns a new property carrying the
 * same timestamp. Whenever the source holds a config, a new DetectMotionConfig is built from ten
 * getter/setter pairs plus the time strategy rather than reusing the source config object.
 */
package com.zennetra.picamera.copier;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.query.accessor.FieldAccessor;
import com.zennetra.picamera.query.app.GenericProperty;

public class MotionConfigCopyAction implements FieldAccessor {

    /**
     * A null source value clears the destination value instead of keeping the previous config.
     */
    @Override
    public void set(@NonNull Object destObject, @NonNull Object srcObject) {
        GenericProperty<DetectMotionConfig> srcProperty = (GenericProperty<DetectMotionConfig>) srcObject;
        GenericProperty<DetectMotionConfig> destProperty = (GenericProperty<DetectMotionConfig>) destObject;

        destProperty.setTimestamp(srcProperty.getTimestamp());
        if (srcProperty.getValue() != null) {
            DetectMotionConfig newValue = new DetectMotionConfig();
            DetectMotionConfig oldValue = srcProperty.getValue();

            // mbDesc is copied first here; the order has no effect, since each setter takes only
            // its own value.
            newValue.setMbDesc(oldValue.getMbDesc());
            newValue.setBlink(oldValue.getBlink());
            newValue.setIndoor(oldValue.getIndoor());
            newValue.setDuration(oldValue.getDuration());
            newValue.setEnable(oldValue.getEnable());
            newValue.setLevel(oldValue.getLevel());
            newValue.setThresh(oldValue.getThresh());
            newValue.setWhiteLight(oldValue.getWhiteLight());
            newValue.setAlarmEnable(oldValue.getAlarmEnable());
            newValue.setAlarmType(oldValue.getAlarmType());

            newValue.setTimeStrategy(oldValue.getTimeStrategy());

            destProperty.setValue(newValue);
        } else destProperty.setValue(null);
    }

    /**
     * The returned property is always newly allocated; its value stays unset when the source has
     * none.
     */
    @Override
    public Object get(@NonNull Object srcObject) {
        GenericProperty<DetectMotionConfig> srcProperty = (GenericProperty<DetectMotionConfig>) srcObject;
        GenericProperty<DetectMotionConfig> newProperty = new GenericProperty<>();
        newProperty.setTimestamp(srcProperty.getTimestamp());
        if (srcProperty.getValue() != null) {
            DetectMotionConfig newValue = new DetectMotionConfig();
            DetectMotionConfig oldValue = srcProperty.getValue();

            newValue.setMbDesc(oldValue.getMbDesc());
            newValue.setBlink(oldValue.getBlink());
            newValue.setIndoor(oldValue.getIndoor());
            newValue.setDuration(oldValue.getDuration());
            newValue.setEnable(oldValue.getEnable());
            newValue.setLevel(oldValue.getLevel());
            newValue.setThresh(oldValue.getThresh());
            newValue.setWhiteLight(oldValue.getWhiteLight());
            newValue.setAlarmEnable(oldValue.getAlarmEnable());
            newValue.setAlarmType(oldValue.getAlarmType());

            newValue.setTimeStrategy(oldValue.getTimeStrategy());

            // The copy is attached only after every property has been filled.
            newProperty.setValue(newValue);
        }
        return newProperty;
    }
}
