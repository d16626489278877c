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
        // Unlike get, set works on ScreenPosition objects directly, not on GenericProperty
        // wrappers. Any other type leaves the destination untouched and only logs.
        if (srcObject instanceof ScreenPosition && destObject instanceof ScreenPosition)  {
            ScreenPosition destValue = (ScreenPosition)destObject;
            ScreenPosition srcValue = (ScreenPosition) srcObject;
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
        ScreenPosition srcValue = (ScreenPosition) tsrcObject.getValue();
        // A null source value still yields a new ScreenPosition with default fields, so get never
        // returns a property whose value is null.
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
