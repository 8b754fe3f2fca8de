package lannolin;

import org.jetbrains.annotations.NotNull;

public interface BranchHolder {
	@NotNull
	public RefName getTarget();

	@NotNull
	public GitRefName getRef();
}
