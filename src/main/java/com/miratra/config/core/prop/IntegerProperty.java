/*
 * Abstract integer property that records a default plus min and max options, then resolves its
 * value by passing the default through SystemProperties.getInt once for each entry of the
 * inherited names list.
 */
package com.miratra.config.core.prop;

import java.util.List;

import lannolin.SystemProperties;

public abstract class IntegerProperty extends AbstractProperty {
	private int min;
	private int max;
	private int defaultValue;

	protected IntegerProperty() {
		super(QPropDescI.class);
	}

	@Override
	protected void applyDefault(Object defVal) {
		defaultValue = (Integer) defVal;
	}

	@Override
	protected void applyOption(String name, Object value) {
		// Options other than min and max are ignored; bounds never applied stay at 0.
		if (name.equals("min")) {
			min = (Integer) value;
		} else if (name.equals("max")) {
			max = (Integer) value;
		}
	}

	public int getValue() {
		return clamp(defaultValue);
	}

	/**
	 * Chains lookups: each getInt call receives the previous result, starting from value, so with
	 * no names value comes back unchanged.
	 */
	public int clamp(int value) {
		int v = value;
		for (String name : names)
			v = SystemProperties.getInt(name, min, max, v);
		return v;
	}
}
