/*
 * Field annotation kept at runtime that holds one Class value, which defaults to Object.class when
 * it is left out.
 */
package com.zennetra.picamera.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoCopyAction{
    Class<?> value() default Object.class;
}
