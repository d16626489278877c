package com.zennetra.picamera.copier;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.RegionItem;
import com.zennetra.picamera.query.accessor.FieldAccessor;
import com.zennetra.picamera.query.app.GenericProperty;

/**
 * Copies a GenericProperty whose value is a RegionItem, building a new RegionItem so changes to
 * the copy do not reach the source.
 */
public class AuthInfoCopier implements FieldAccessor {
    @Override
    public void set(@NonNull Object destObject, @NonNull Object srcObject) {
        GenericProperty tdestObject = (GenericProperty) destObject;
        RegionItem destValue;
        RegionItem srcValue;
        GenericProperty tsrcObject = (GenericProperty) srcObject;
        tdestObject.setTimestamp(tsrcObject.getTimestamp());
        if (tsrcObject.getValue() != null) {
            destValue = new RegionItem();
            srcValue = (RegionItem) tsrcObject.getValue();
            // All four fields, X, Y and both percentages, are copied here. A field added to
            // RegionItem needs a line here and in get.
            destValue.setX(srcValue.getX());
            destValue.setYPercentage(srcValue.getYPercentage());
            destValue.setY(srcValue.getY());
            destValue.setXPercentage(srcValue.getXPercentage());
            tdestObject.setValue(destValue);
        } else {
            // A null source value clears the destination.
            tdestObject.setValue(null);
        }
    }

    @Override
    public Object get(@NonNull Object gFieldValue) {
        GenericProperty tsrcObject = (GenericProperty) gFieldValue;
        GenericProperty tdestObject = new GenericProperty<>();
        tdestObject.setTimestamp(tsrcObject.getTimestamp());
        // With a null source value, the returned property keeps its default value.
        if (tsrcObject.getValue() != null) {
            RegionItem destValue = new RegionItem();
            RegionItem srcValue = (RegionItem) tsrcObject.getValue();
            destValue.setX(srcValue.getX());
            destValue.setY(srcValue.getY());
            destValue.setYPercentage(srcValue.getYPercentage());
            destValue.setXPercentage(srcValue.getXPercentage());
            tdestObject.setValue(destValue);
        }
        return tdestObject;
    }
}
