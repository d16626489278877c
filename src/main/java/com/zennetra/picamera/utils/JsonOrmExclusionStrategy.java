/*
 * A Gson exclusion strategy for marked models. Any non-primitive, non-array class outside java.*
 * is skipped unless it carries TargetJsonORM, and fields carrying IgnoreJsonORM are always
 * skipped. The optional prefix only tags the log lines, so callers can tell which parse produced
 * them.
 */
package com.zennetra.picamera.utils;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

/**
 * Gson高级用法之Exclusion-Json字段过滤
 * <p>
 * <p>在Gson反序列化、序列化过程中会使用到此接口
 */

public class JsonOrmExclusionStrategy implements ExclusionStrategy {
    private static final String LOG_TAG = "GsonExclusionStrategy";
    private String logPrefix = "";

    public JsonOrmExclusionStrategy(){}

    public JsonOrmExclusionStrategy(String logPrefix){
        this.logPrefix = logPrefix;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {

        // Primitives, arrays and java.* classes are never skipped. Otherwise strings, collections
        // and boxed values would be dropped for lacking the annotation.
        if (clazz.isPrimitive()){
            return false;
        }
        if (clazz.isArray()) {
            return false;
        }
        if (clazz.getName().startsWith("java.")) {
            return false;
        }
        boolean flag = clazz.getAnnotation(TargetJsonORM.class) == null;
        if (flag) {
            // A class skipped for lacking TargetJsonORM is logged as a warning unless it is also
            // marked IgnoreJsonORM, which makes the skip silent.
            if (clazz.getAnnotation(IgnoreJsonORM.class) == null) {
                Log.w(LOG_TAG, logPrefix + " parse ExclusionStrategy::shouldSkipClass true. class: " + clazz.getName());
            }
        }

        return flag;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        return fieldAttributes.getAnnotation(IgnoreJsonORM.class) != null;
    }
}
