/*
 * Copies a GenericProperty that holds a ScreenPosition, copying x, y and both percentages one
 * field at a time. set writes into the ScreenPosition the destination already holds. get builds a
 * new wrapper and a new ScreenPosition.
 */
package com.zennetra.picamera.copier;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bean.ScreenPosition;
import com.zennetra.picamera.query.accessor.FieldAccessor;
import com.zennetra.picamera.query.app.GenericProperty;

public class ConfigBeanCopier implements FieldAccessor {
    private static final String TAG = "ConfigBeanCopier";

    @Override
    public void set(@NonNull Object destObject, @NonNull Object srcObject) {
        // As in get, both sides are GenericProperty wrappers: the timestamp is copied, and the
        // ScreenPosition inside is copied field by field. Any other value leaves the destination
        // untouched and only logs.
        GenericProperty tdestObject = (GenericProperty) destObject;
        GenericProperty tsrcObject = (GenericProperty) srcObject;
        // Both values must already be ScreenPosition instances, since set never creates one. If
        // the destination value is null, this branch is skipped, so neither its position nor its
        // timestamp changes.
        if (tsrcObject.getValue() instanceof ScreenPosition && tdestObject.getValue() instanceof ScreenPosition)  {
            // The timestamp is copied only inside this branch, unlike the other copiers in this
            // package, which copy it unconditionally.
            tdestObject.setTimestamp(tsrcObject.getTimestamp());
            ScreenPosition destValue = (ScreenPosition) tdestObject.getValue();
            ScreenPosition srcValue = (ScreenPosition) tsrcObject.getValue();
            destValue.setX(srcValue.getX());
            destValue.setY(srcValue.getY());
            destValue.setXPercentage(srcValue.getXPercentage());
            destValue.setYPercentage(srcValue.getYPercentage());
        } else {
            AppLog.debug(TAG, "copy: destObject or srcObject is null or not implement");
        }
    }

    @Override
    public Object get(@NonNull Object gFieldValue) {
        GenericProperty tsrcObject = (GenericProperty) gFieldValue;
        GenericProperty tdestObject = new GenericProperty<>();
        tdestObject.setTimestamp(tsrcObject.getTimestamp());
        // The cast runs before the null check. Any value that is not null and not a ScreenPosition
        // throws ClassCastException here.
        ScreenPosition srcValue = (ScreenPosition) tsrcObject.getValue();
        // get always returns a non-null ScreenPosition. For a null source value it returns a
        // freshly constructed one rather than null, so callers never see a null position from this
        // accessor.
        ScreenPosition destValue = new ScreenPosition();
        if (srcValue !=null) {
            destValue.setX(srcValue.getX());
            destValue.setY(srcValue.getY());
            destValue.setXPercentage(srcValue.getXPercentage());
            destValue.setYPercentage(srcValue.getYPercentage());
        }
        tdestObject.setValue(destValue);
        return tdestObject;
    }
}
