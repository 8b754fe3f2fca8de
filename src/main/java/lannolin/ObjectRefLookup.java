package lannolin;

import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectRefLookup {
	private final NodeCache2 resolver;

	ObjectRefLookup(NodeCache2 resolver) {
		this.resolver = resolver;
	}

	@Nullable
	public RefRange lookup(@NotNull AnyObjectId id) {
		return resolver.getNode(ObjectIdConverter.toAnyObjectRef(id));
	}
}
