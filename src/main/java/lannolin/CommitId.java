package lannolin;

import org.jetbrains.annotations.NotNull;

// A commit id.
public interface CommitId {
	// full hex id
	@NotNull
	String getName();

	// full hex id
	@NotNull
	String getId();
}
