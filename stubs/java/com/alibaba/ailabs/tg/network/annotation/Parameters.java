// Stand-in for the AI Labs network library's @Parameters annotation on API interface methods.
package com.alibaba.ailabs.tg.network.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Parameters {
    String[] value();
}
