/*
 * Immutable pair of nullable values with value equality.
 */
package lannolin;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class Pair {
	private final Object first;
	private final Object second;

	public Pair(@Nullable Object first, @Nullable Object second) {
		this.first = first;
		this.second = second;
	}

	@Nullable
	public Object getFirst() {
		return first;
	}

	@Nullable
	public Object getSecond() {
		return second;
	}

	@Override
	public boolean equals(Object obj) {
		// Null or any other class gives false; members are compared with Objects.equals, so two
		// nulls match.
		if (obj == null || obj.getClass() != Pair.class) {
			return false;
		}
		return Objects.equals(first, ((Pair) obj).first) && Objects.equals(second, ((Pair) obj).second);
	}

	@Override
	public int hashCode() {
		// Null members hash to 0, so new Pair(null, null) hashes to 0.
		return Objects.hashCode(first) * 31 + Objects.hashCode(second);
	}
}
