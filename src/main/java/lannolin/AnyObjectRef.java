/*
 * Lets a jgit object id serve as a CommitId: getId and toString both return jgit's name(), the
 * full hex form of the id.
 */
package lannolin;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

// A commit id that is a jgit ObjectId.
public abstract class AnyObjectRef extends ObjectId implements CommitId {

	protected AnyObjectRef(@NotNull AnyObjectId id) {
		super(id);
	}

	@Override
	@NotNull
	public String getId() {
		return name();
	}

	@Override
	public String toString() {
		return name();
	}
}
