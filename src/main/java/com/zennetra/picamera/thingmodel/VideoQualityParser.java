/*
 * Turns the enum specs of the StreamVideoQuality property in a TslModel into a sorted list of
 * IdNameItem choices, one per enum entry, using the numeric key as id and the label as name. The
 * list comes back empty when the model has no properties or none with that identifier.
 */
package com.zennetra.picamera.thingmodel;

import android.text.TextUtils;

import com.zennetra.picamera.bean.IdNameItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoQualityParser {
    public static List<IdNameItem> buildVideoQualityList(TslModel tslModel) {
        List<IdNameItem> data = new ArrayList<>();

        List<Property2> propertyList = tslModel.getProperties();
        if (propertyList != null) {
            // 取最后一个匹配的属性
            Property2 property = null;
            // The loop has no break, so if several properties share the identifier, the last one
            // wins.
            for (int i = 0; i < propertyList.size(); i++) {
                if (TextUtils.equals(propertyList.get(i).getIdentifier(), "StreamVideoQuality")) {
                    property = propertyList.get(i);
                }
            }
            if (property != null) {
                DataType.EnumSpecs enumSpecs = property.getDataType().getEnumSpecs();
                if (enumSpecs.getValues() != null) {
                    Iterator<Map.Entry<String, String>> iterator = enumSpecs.getValues().entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> one = iterator.next();

                        IdNameItem idNameItem = new IdNameItem();
                        // Enum keys must be decimal integer text; Integer.parseInt throws
                        // NumberFormatException otherwise.
                        idNameItem.setId(Integer.parseInt(one.getKey()));
                        idNameItem.setName(one.getValue());
                        data.add(idNameItem);
                    }
                    // Sorting is needed because the ArrayMap holding the values is not in JSON
                    // order. The final order comes from IdNameItem's natural ordering.
                    Collections.sort(data);
                }

            }

        }

        return data;
    }

}
