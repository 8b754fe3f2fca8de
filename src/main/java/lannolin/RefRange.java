package lannolin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class RefRange {
	private final AnyObjectRef ref;
	private final AnyObjectRef[] others;
	private final long count;

	static RefRange create(
			AnyObjectRef ref,
			AnyObjectRef[] others,
			long count,
			boolean includeLeft) {
		Assertions.check(count >= 0L || count == -1L && includeLeft);
		Assertions.check(!includeLeft || others.length == 0 && count == -1L);
		return new RefRange(ref, others, count);
	}

	static boolean sameRefs(RefRange x, RefRange y) {
		return Objects.equals(x.ref, y.ref) && x.count == y.count && Arrays.equals(x.others, y.others);
	}

	private RefRange(
			AnyObjectRef ref,
			AnyObjectRef[] others,
			long count) {
		if (others.length >= 2) {
			if (others.length >= 3) {
				Set<AnyObjectRef> uniq = new HashSet();
				for (AnyObjectRef other : others) {
					Assertions.check(uniq.add(other));
				}
			} else {
				Assertions.check(!Objects.equals(others[0], others[1]));
			}
		}
		this.ref = ref;
		this.others = others;
		this.count = count;
	}

	public String toString() {
		return ref.toString();
	}

	public AnyObjectRef getRef() {
		return ref;
	}

	public AnyObjectRef[] getOthers() {
		return others;
	}

	public long getCount() {
		return count;
	}

	public boolean isUnbounded() {
		return count == -1L;
	}
}
