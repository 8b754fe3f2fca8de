/*
 * Exposes a branch's ref name and the commit it targets; both are declared non-null.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

public interface BranchHolder {
	@NotNull
	public CommitId getTarget();

	@NotNull
	public GitRefName getRef();
}
