package lannolin;

import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectRefLookup {
	private final RefRangeResolver resolver;

	ObjectRefLookup(RefRangeResolver resolver) {
		this.resolver = resolver;
	}

	@Nullable
	public RefRange lookup(@NotNull AnyObjectId id) {
		return resolver.getNode(ObjectIdConverter.toAnyObjectRef(id));
	}
}
