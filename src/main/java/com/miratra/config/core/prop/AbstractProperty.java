/*
 * Reads the annotation placed on the subclass's extends clause and turns its elements into the
 * property's key, alias names, default value and extra options. The constructor calls each
 * annotation element reflectively and dispatches on its name: key sets the primary name,
 * alternates adds aliases, def goes to applyDefault, desc is ignored, and every other element goes
 * to applyOption. Both hooks run from this superclass constructor, before any subclass field
 * initializers have run.
 */
package com.miratra.config.core.prop;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import lannolin.Assertions;
import lannolin.ConfigException;
import lannolin.Strings;

public abstract class AbstractProperty {
	protected final String key;
	protected final List<String> names = new ArrayList<>();

	protected abstract void applyDefault(Object defVal);

	protected AbstractProperty(Class<? extends Annotation> annotation) {
		try {
			// the property description is taken from the annotation on the extended type
			Annotation[] annotations = getClass().getAnnotatedSuperclass().getAnnotations();
			String key = null;

			for (Annotation an : annotations) {
				Class<? extends Annotation> curAnnotation = an.annotationType();
				// Matches when the requested annotation class is this annotation's type or a
				// subtype of it.
				if (curAnnotation.isAssignableFrom(annotation)) {
					for (Method method : curAnnotation.getDeclaredMethods()) {
						String methodName = method.getName();
						Object methodValue = method.invoke(an);

						switch (methodName) {
						case "key":
							key = (String) Assertions.requireNonNull(methodValue);
							break;
						case "alternates":
							for (String alternate : Strings.split((String) methodValue, ", ", false)) {
								// Each alias is inserted at the front, so the aliases end up
								// reversed: alternates "a, b" gives [b, a].
								names.add(0, alternate);
							}

							break;
						case "def":
							applyDefault(methodValue);
							break;
						case "desc":
							break;
						default:
							applyOption(methodName, methodValue);
						}
					}
				}
			}

			// An annotation without a key element, or no matching annotation at all, fails
			// construction.
			if (key == null) {
				throw new ConfigException();
			} else {
				this.key = key;
				// The key is added last at index 0, so names always starts with the key: [key, b,
				// a].
				this.names.add(0, key);
			}
		} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			throw new ConfigException(e);
		}
	}

	/**
	 * A no-op by default, so unknown elements are ignored unless a subclass overrides this.
	 */
	protected void applyOption(String name, Object value) {
	}
}
