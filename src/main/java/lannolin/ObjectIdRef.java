/*
 * Reference that points directly at an object id, adding nothing to AnyObjectRef.
 */
package lannolin;

import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;

final class ObjectIdRef extends AnyObjectRef {

	ObjectIdRef(@NotNull AnyObjectId id) {
		super(id);
	}
}
