/*
 * Finds nodes by Git object id, converting each JGit AnyObjectId with ObjectIdConverter and asking
 * the NodeDatabase given at construction.
 */
package lannolin;

import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectRefLookup {
	private final NodeDatabase resolver;

	/**
	 * Package-private, so only code in lannolin can create a lookup.
	 */
	ObjectRefLookup(NodeDatabase resolver) {
		this.resolver = resolver;
	}

	@Nullable
	public Node lookup(@NotNull AnyObjectId id) {
		return resolver.getNode(ObjectIdConverter.toAnyObjectRef(id));
	}
}
