/*
 * Copies a GenericProperty of ModeSetting for the reflective copier. set updates the given
 * destination property and get builds a new one. Both copy the timestamp, then rebuild a non-null
 * value as a new ModeSetting.
 */
package com.zennetra.picamera.copier;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.ModeSetting;
import com.zennetra.picamera.query.accessor.FieldAccessor;
import com.zennetra.picamera.query.app.GenericProperty;

public class PairConfigCopyAction implements FieldAccessor {

    @Override
    public void set(@NonNull Object destObject, @NonNull Object srcObject) {
        GenericProperty<ModeSetting> srcProperty = (GenericProperty<ModeSetting>) srcObject;
        GenericProperty<ModeSetting> destProperty = (GenericProperty<ModeSetting>) destObject;

        destProperty.setTimestamp(srcProperty.getTimestamp());
        if (srcProperty.getValue() != null) {
            ModeSetting newValue = new ModeSetting();
            ModeSetting oldValue = srcProperty.getValue();

            // Only duration and mode are copied; unlike the detection configs, there is no time
            // strategy here.
            newValue.setDuration(oldValue.getDuration());
            newValue.setMode(oldValue.getMode());

            destProperty.setValue(newValue);
        } else destProperty.setValue(null);
    }

    /**
     * A null source value gives a new property with just the timestamp set.
     */
    @Override
    public Object get(@NonNull Object srcObject) {
        GenericProperty<ModeSetting> srcProperty = (GenericProperty<ModeSetting>) srcObject;
        GenericProperty<ModeSetting> newProperty = new GenericProperty<>();
        newProperty.setTimestamp(srcProperty.getTimestamp());
        if (srcProperty.getValue() != null) {
            ModeSetting newValue = new ModeSetting();
            ModeSetting oldValue = srcProperty.getValue();

            newValue.setDuration(oldValue.getDuration());
            newValue.setMode(oldValue.getMode());

            newProperty.setValue(newValue);
        }
        return newProperty;
    }
}
