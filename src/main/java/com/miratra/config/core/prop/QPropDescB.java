package com.miratra.config.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a BooleanProperty; put on the extended type, read by AbstractProperty.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE_USE)
public @interface QPropDescB {
	String key();

	boolean def();

	String desc();

	String alternates() default "";

	boolean needsRestart();
}
