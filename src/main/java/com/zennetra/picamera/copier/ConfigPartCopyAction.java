/*
 * Copies a GenericProperty of DetectSimpleConfig, following the same pattern as the other config
 * actions: the timestamp first, then a newly constructed DetectSimpleConfig filled property by
 * property. set changes the destination property it is given. get returns a new property whose
 * value is left unset when the source has none.
 */
package com.zennetra.picamera.copier;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.DetectSimpleConfig;
import com.zennetra.picamera.query.accessor.FieldAccessor;
import com.zennetra.picamera.query.app.GenericProperty;

public class ConfigPartCopyAction implements FieldAccessor {

    /**
     * Afterwards dest carries the source timestamp and one of two values. It gets a new
     * DetectSimpleConfig holding the eight listed properties plus the time strategy, or null when
     * the source value is null.
     */
    @Override
    public void set(@NonNull Object destObject, @NonNull Object srcObject) {
        GenericProperty<DetectSimpleConfig> srcProperty = (GenericProperty<DetectSimpleConfig>) srcObject;
        GenericProperty<DetectSimpleConfig> destProperty = (GenericProperty<DetectSimpleConfig>) destObject;

        destProperty.setTimestamp(srcProperty.getTimestamp());
        if (srcProperty.getValue() != null) {
            // A new config is built rather than assigning oldValue, so later edits made through
            // the destination config object do not reach the source's config object.
            DetectSimpleConfig newValue = new DetectSimpleConfig();
            DetectSimpleConfig oldValue = srcProperty.getValue();

            newValue.setAlarmEnable(oldValue.getAlarmEnable());
            newValue.setAlarmType(oldValue.getAlarmType());
            newValue.setDuration(oldValue.getDuration());
            newValue.setEnable(oldValue.getEnable());
            newValue.setLevel(oldValue.getLevel());
            newValue.setThresh(oldValue.getThresh());
            newValue.setWhiteLight(oldValue.getWhiteLight());
            newValue.setMbdesc(oldValue.getMbdesc());

            newValue.setTimeStrategy(oldValue.getTimeStrategy());

            destProperty.setValue(newValue);
        } else destProperty.setValue(null);
    }

    /**
     * The helper calls this when the destination field is null and assigns the returned property
     * to that field.
     */
    @Override
    public Object get(@NonNull Object srcObject) {
        GenericProperty<DetectSimpleConfig> srcProperty = (GenericProperty<DetectSimpleConfig>) srcObject;
        GenericProperty<DetectSimpleConfig> newProperty = new GenericProperty<>();
        newProperty.setTimestamp(srcProperty.getTimestamp());
        if (srcProperty.getValue() != null) {
            DetectSimpleConfig newValue = new DetectSimpleConfig();
            DetectSimpleConfig oldValue = srcProperty.getValue();

            newValue.setAlarmEnable(oldValue.getAlarmEnable());
            newValue.setAlarmType(oldValue.getAlarmType());
            newValue.setDuration(oldValue.getDuration());
            newValue.setEnable(oldValue.getEnable());
            newValue.setLevel(oldValue.getLevel());
            newValue.setThresh(oldValue.getThresh());
            newValue.setWhiteLight(oldValue.getWhiteLight());
            newValue.setMbdesc(oldValue.getMbdesc());

            // Time strategy is set last, after the plain properties, in both set and get.
            newValue.setTimeStrategy(oldValue.getTimeStrategy());

            newProperty.setValue(newValue);
        }
        return newProperty;
    }
}
