/*
 * Marker annotation for classes, kept at runtime so code can detect it by reflection.
 */
package com.melnelix.peiyinkuangjapanese.base.listener;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindEventBus {
}
