/*
 * Copies a GenericProperty that holds a RegionItem, either into an existing wrapper (set) or into
 * a new one (get). Both methods copy the timestamp first and then build a fresh RegionItem from
 * the source's fields, so source and destination never hold the same RegionItem object.
 */
package com.zennetra.picamera.copier;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.RegionItem;
import com.zennetra.picamera.query.accessor.FieldAccessor;
import com.zennetra.picamera.query.app.GenericProperty;

public class AuthInfoCopier implements FieldAccessor {
    @Override
    public void set(@NonNull Object destObject, @NonNull Object srcObject) {
        GenericProperty tdestObject = (GenericProperty) destObject;
        RegionItem destValue;
        RegionItem srcValue;
        GenericProperty tsrcObject = (GenericProperty) srcObject;
        // The timestamp is copied before the null check, so a source with no value still passes
        // its timestamp to the destination.
        tdestObject.setTimestamp(tsrcObject.getTimestamp());
        if (tsrcObject.getValue() != null) {
            destValue = new RegionItem();
            srcValue = (RegionItem) tsrcObject.getValue();
            // All four fields, id, both names and the offset, are copied here. A field added to
            // RegionItem needs a line here and in get.
            destValue.setId(srcValue.getId());
            destValue.setNameChn(srcValue.getNameChn());
            destValue.setNameEng(srcValue.getNameEng());
            destValue.setOffset(srcValue.getOffset());
            tdestObject.setValue(destValue);
        } else {
            // A null source value clears any RegionItem the destination held, so stale data does
            // not survive a copy.
            tdestObject.setValue(null);
        }
    }

    @Override
    public Object get(@NonNull Object gFieldValue) {
        GenericProperty tsrcObject = (GenericProperty) gFieldValue;
        // In get, a null source value leaves the new wrapper's value unset, because no else branch
        // is present.
        GenericProperty tdestObject = new GenericProperty<>();
        tdestObject.setTimestamp(tsrcObject.getTimestamp());
        if (tsrcObject.getValue() != null) {
            RegionItem destValue = new RegionItem();
            RegionItem srcValue = (RegionItem) tsrcObject.getValue();
            destValue.setId(srcValue.getId());
            destValue.setNameChn(srcValue.getNameChn());
            destValue.setNameEng(srcValue.getNameEng());
            destValue.setOffset(srcValue.getOffset());
            tdestObject.setValue(destValue);
        }
        return tdestObject;
    }
}
