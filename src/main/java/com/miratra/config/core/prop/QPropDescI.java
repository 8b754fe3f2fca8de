package com.miratra.config.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes an IntegerProperty; put on the extended type, read by AbstractProperty.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE_USE)
public @interface QPropDescI {
	String key();

	int def();

	String desc();

	String alternates() default "";

	int min() default Integer.MIN_VALUE;

	int max() default Integer.MAX_VALUE;
}
