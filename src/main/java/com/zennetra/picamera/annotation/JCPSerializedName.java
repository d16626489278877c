/*
 * Field annotation kept at runtime with a string value, empty by default, and an isMustExists flag
 * that defaults to true.
 */
package com.zennetra.picamera.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JCPSerializedName {
    String value() default "";
    boolean isMustExists() default true;
}
