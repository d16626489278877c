/*
 * Copies a GenericProperty of ImageSettings. set refreshes an existing destination property, and
 * get creates a new one when the destination field was null. Both copy the timestamp, then rebuild
 * a non-null value as a new ImageSettings from seven getter/setter pairs. Unlike the detection
 * config actions, no time strategy is involved.
 */
package com.zennetra.picamera.copier;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.ImageSettings;
import com.zennetra.picamera.query.accessor.FieldAccessor;
import com.zennetra.picamera.query.app.GenericProperty;

public class RecordConfigCopyAction implements FieldAccessor {

    /**
     * The destination property instance stays the same; its value becomes a new ImageSettings, or
     * null if the source has none.
     */
    @Override
    public void set(@NonNull Object destObject, @NonNull Object srcObject) {
        GenericProperty<ImageSettings> srcProperty = (GenericProperty<ImageSettings>) srcObject;
        GenericProperty<ImageSettings> destProperty = (GenericProperty<ImageSettings>) destObject;

        destProperty.setTimestamp(srcProperty.getTimestamp());
        if (srcProperty.getValue() != null) {
            ImageSettings newValue = new ImageSettings();
            ImageSettings oldValue = srcProperty.getValue();

            newValue.setBrightness(oldValue.getBrightness());
            newValue.setContrast(oldValue.getContrast());
            newValue.setSaturation(oldValue.getSaturation());
            newValue.setSharpness(oldValue.getSharpness());
            newValue.setFlip(oldValue.getFlip());
            newValue.setWhiteBalance(oldValue.getWhiteBalance());
            // defaultValue is copied with the other image properties; any property not listed
            // keeps the ImageSettings constructor default.
            newValue.setDefaultValue(oldValue.getDefaultValue());

            destProperty.setValue(newValue);
        } else destProperty.setValue(null);
    }

    /**
     * Mirrors set but allocates the property too; the value stays unset for a null source value.
     */
    @Override
    public Object get(@NonNull Object srcObject) {
        GenericProperty<ImageSettings> srcProperty = (GenericProperty<ImageSettings>) srcObject;
        GenericProperty<ImageSettings> newProperty = new GenericProperty<>();
        newProperty.setTimestamp(srcProperty.getTimestamp());
        if (srcProperty.getValue() != null) {
            ImageSettings newValue = new ImageSettings();
            ImageSettings oldValue = srcProperty.getValue();

            newValue.setBrightness(oldValue.getBrightness());
            newValue.setContrast(oldValue.getContrast());
            newValue.setSaturation(oldValue.getSaturation());
            newValue.setSharpness(oldValue.getSharpness());
            newValue.setFlip(oldValue.getFlip());
            newValue.setWhiteBalance(oldValue.getWhiteBalance());
            newValue.setDefaultValue(oldValue.getDefaultValue());

            newProperty.setValue(newValue);
        }
        return newProperty;
    }
}
