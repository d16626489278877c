/*
 * Field annotation kept at runtime with a required flag that defaults to true and a name string
 * that defaults to empty.
 */
package com.zennetra.picamera.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface QueryName {
    boolean required() default true;
    String name() default "";
}
