/*
 * Copies a GenericProperty that wraps a DetectHumanConfig, either into an existing destination
 * property (set) or into a newly created one (get). The timestamp is copied first. A non-null
 * source value is then rebuilt as a new DetectHumanConfig, filled by thirteen getter/setter pairs
 * plus the time strategy. The two methods carry the same list, so a property added to
 * DetectHumanConfig must go into both to be copied in every case.
 */
package com.zennetra.picamera.copier;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.query.accessor.FieldAccessor;
import com.zennetra.picamera.query.app.GenericProperty;

public class HumanConfigCopyAction implements FieldAccessor {

    /**
     * After this call dest holds the source timestamp and either a fresh config or null. The dest
     * property object itself is not replaced.
     */
    @Override
    public void set(@NonNull Object destObject, @NonNull Object srcObject) {
        GenericProperty<DetectHumanConfig> srcProperty = (GenericProperty<DetectHumanConfig>) srcObject;
        GenericProperty<DetectHumanConfig> destProperty = (GenericProperty<DetectHumanConfig>) destObject;

        destProperty.setTimestamp(srcProperty.getTimestamp());
        if (srcProperty.getValue() != null) {
            DetectHumanConfig newValue = new DetectHumanConfig();
            DetectHumanConfig oldValue = srcProperty.getValue();

            newValue.setAlarmEnable(oldValue.getAlarmEnable());
            newValue.setAlarmType(oldValue.getAlarmType());
            newValue.setBlink(oldValue.getBlink());
            newValue.setDrag(oldValue.getDrag());
            newValue.setDuration(oldValue.getDuration());
            newValue.setEnable(oldValue.getEnable());
            // humanDistance, screenEnable and drag are specific to this config type; they are
            // copied like the others, by getter into setter.
            newValue.setHumanDistance(oldValue.getHumanDistance());
            newValue.setLevel(oldValue.getLevel());
            newValue.setMbDesc(oldValue.getMbDesc());
            newValue.setIndoor(oldValue.getIndoor());
            newValue.setScreenEnable(oldValue.getScreenEnable());
            newValue.setThresh(oldValue.getThresh());
            newValue.setWhiteLight(oldValue.getWhiteLight());

            // The time strategy is set after all plain properties, in both methods.
            newValue.setTimeStrategy(oldValue.getTimeStrategy());

            destProperty.setValue(newValue);
        } else destProperty.setValue(null);
    }

    /**
     * Used when the destination field is null; a null source value gives a property with only the
     * timestamp copied.
     */
    @Override
    public Object get(@NonNull Object srcObject) {
        GenericProperty<DetectHumanConfig> srcProperty = (GenericProperty<DetectHumanConfig>) srcObject;
        GenericProperty<DetectHumanConfig> newProperty = new GenericProperty<>();
        newProperty.setTimestamp(srcProperty.getTimestamp());
        if (srcProperty.getValue() != null) {
            DetectHumanConfig newValue = new DetectHumanConfig();
            DetectHumanConfig oldValue = srcProperty.getValue();

            newValue.setAlarmEnable(oldValue.getAlarmEnable());
            newValue.setAlarmType(oldValue.getAlarmType());
            newValue.setBlink(oldValue.getBlink());
            newValue.setDrag(oldValue.getDrag());
            newValue.setDuration(oldValue.getDuration());
            newValue.setEnable(oldValue.getEnable());
            newValue.setHumanDistance(oldValue.getHumanDistance());
            newValue.setLevel(oldValue.getLevel());
            newValue.setMbDesc(oldValue.getMbDesc());
            newValue.setIndoor(oldValue.getIndoor());
            newValue.setScreenEnable(oldValue.getScreenEnable());
            newValue.setThresh(oldValue.getThresh());
            newValue.setWhiteLight(oldValue.getWhiteLight());

            newValue.setTimeStrategy(oldValue.getTimeStrategy());

            newProperty.setValue(newValue);
        }
        return newProperty;
    }
}
