package lannolin;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/* The branch bindings (fetch, branches, tags) of an svn remote. */
public class RemoteBranchConfig {
	private final List bindings;
	private final String pushMergeInfo;

	public RemoteBranchConfig(@NotNull List bindings, @Nullable String pushMergeInfo) {
		this.bindings = bindings;
		this.pushMergeInfo = pushMergeInfo;
	}

	// the binding of the SVN path (relative to the remote's url), with its wildcards expanded
	@Nullable
	public BranchBinding find(@NotNull String path) {
		// The first binding in list order that maps the path wins, so the list order decides
		// overlapping bindings.
		for (Object item : bindings) {
			BranchBinding binding = ((BranchBinding) item).mapSourceToTarget(path);
			if (binding != null)
				return binding;
		}
		return null;
	}

	// the binding whose git side is the given ref, with its wildcards expanded
	@Nullable
	public BranchBinding findBranch(@NotNull GitRef ref) {
		// Same first-match rule as find, matched on the git side.
		for (Object item : bindings) {
			BranchBinding binding = ((BranchBinding) item).mapRef(ref);
			if (binding != null)
				return binding;
		}
		return null;
	}

	// svn-remote.<name>.pushmergeinfo
	@Nullable
	public String getPushMergeInfo() {
		return pushMergeInfo;
	}
}
