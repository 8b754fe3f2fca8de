/*
 * Named value object whose equality, hash code and string form all come from its single name
 * string.
 */
package lannolin;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class SimpleName
		implements Named {
	private final String name;

	/**
	 * Null-safe comparison across any Named types: the same reference or both null gives true,
	 * exactly one null gives false, otherwise the names decide.
	 */
	public static boolean sameName(Named n1, Named n2) {
		if (n1 == n2) {
			return true;
		}
		if (n1 == null || n2 == null) {
			return false;
		}
		return Objects.equals(n1.name(), n2.name());
	}

	public SimpleName(@NotNull String name) {
		this.name = name;
	}

	@Override
	@NotNull
	public String name() {
		return name;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Requires the exact same class, so a subclass instance never equals a SimpleName with the
		// same name.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return name.equals(((SimpleName) obj).name);
	}

	@Override
	public String toString() {
		return name;
	}
}
