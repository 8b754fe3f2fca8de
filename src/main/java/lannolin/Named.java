/*
 * Contract for objects exposing a non-null name, which SimpleName.sameName compares.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

public interface Named {
	@NotNull
	public String name();
}
