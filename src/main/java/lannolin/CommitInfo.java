package lannolin;

import java.util.List;

import org.jetbrains.annotations.NotNull;

// A commit as read from the repository.
public class CommitInfo {

	private final List parents;

	/**
	 * The list is stored as given, so later changes to it show through getParents.
	 */
	CommitInfo(@NotNull List parents) {
		this.parents = parents;
	}

	// the parents' commit ids (CommitId), in order
	@NotNull
	public List getParents() {
		return parents;
	}
}
