/*
 * Receives one branch's details: ref, commit, local commit count, binding, revision and tracking
 * state. NONE ignores every call.
 */
package lannolin;

public interface BranchHandler {
	BranchHandler NONE = new NoOpBranchHandler();

	void handleBranch(SvnRemoteName remoteType, GitRef ref, GitObjectId commit, long localCommits, boolean isLocalBranch, BranchBinding binding, long revision, boolean isTracking, boolean hasPushMergeInfo);
}
