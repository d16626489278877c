/*
 * Gson deserializer that turns a product's file listing into a ProductInfo. The index.json member
 * becomes IndexInfo, parsed with a plain default Gson, and every other top-level member becomes a
 * name-to-string entry in fileUrlMap. For example, {"index.json":{...},"a.json":"u1"} produces a
 * map holding only a.json=u1.
 */
package com.zennetra.picamera.bean;

import android.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class ProductInfoDeserializer implements JsonDeserializer<ProductInfo> {

    private static Gson gson = new Gson();
    @Override
    public ProductInfo deserialize(JsonElement json,
                                 Type typeOfT,
                                 JsonDeserializationContext context) throws JsonParseException {
        ProductInfo productInfo = new ProductInfo();

        JsonObject jsonObject = json.getAsJsonObject();
        // Removing the member from the input tree keeps it out of the map loop below. If the
        // member is absent, indexInfo ends up null.
        JsonElement indexElement = jsonObject.remove("index.json");
        ProductInfo.IndexInfo indexInfo = gson.fromJson(indexElement, ProductInfo.IndexInfo.class);
        productInfo.setIndexInfo(indexInfo);

        Map<String, String> fileUrlMap = new ArrayMap<>();
        Set<String> keySet = jsonObject.keySet();
        for (String key : keySet) {
            // Each remaining value must be a JSON primitive; a nested object makes getAsString
            // throw.
            String changeId = jsonObject.get(key).getAsString();
            fileUrlMap.put(key, changeId);
        }
        productInfo.setFileUrlMap(fileUrlMap);
        return productInfo;
    }
}
