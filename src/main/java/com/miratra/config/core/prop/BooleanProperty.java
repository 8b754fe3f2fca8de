/*
 * Abstract boolean property: the superclass is given QPropDescB.class, and applyDefault stores the
 * supplied default as the value.
 */
package com.miratra.config.core.prop;

public abstract class BooleanProperty extends AbstractProperty {
	private boolean value;

	protected BooleanProperty() {
		super(QPropDescB.class);
	}

	@Override
	protected void applyDefault(Object defVal) {
		// Unboxing cast, so a null default throws NullPointerException and a non-Boolean default
		// throws ClassCastException.
		this.value = (Boolean) defVal;
	}
}
