/*
 * A BranchHandler whose handleBranch does nothing; it backs BranchHandler.NONE, so callers can
 * always pass a handler.
 */
package lannolin;

final class NoOpBranchHandler implements BranchHandler {
	NoOpBranchHandler() {
	}

	@Override
	public void handleBranch(SvnRemoteName remoteType, GitRef ref, GitObjectId commit, long localCommits, boolean isLocalBranch, BranchBinding binding, long revision, boolean isTracking, boolean hasPushMergeInfo) {
	}
}
