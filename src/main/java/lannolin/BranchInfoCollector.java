/*
 * BranchHandler that turns each reported ref into a BranchInfo stored under that ref in the shared
 * map, so a later report for the same ref replaces the earlier one.
 */
package lannolin;

import java.util.Map;

final class BranchInfoCollector implements BranchHandler {
    final GitRepository repository;
    final Map branchMap;

    BranchInfoCollector(GitRepository repository, Map branchMap) {
        this.repository = repository;
        this.branchMap = branchMap;
    }

    @Override
    public void handleBranch(SvnRemoteName remoteType, GitRef ref, GitObjectId commit, long localCommits, boolean isLocalBranch, BranchBinding binding, long revision, boolean isTracking, boolean hasPushMergeInfo) {
        GitRef br = null;
        if (isLocalBranch && isTracking) br = repository.findTrackingRef(ref);
        // A local tracking branch maps to its tracking ref; otherwise the binding's target ref is
        // used, or null if there is no binding.
        if (br == null) br = binding != null ? binding.getTargetRef() : null;

        // && binds tighter: branches are always local, and tags only when they have no local
        // commits.
        boolean isLocal = ref.isBranch() || ref.isTag() && localCommits == 0;

        BranchInfo remote;
        if (ref.isTag()) {
            // Tags are always stored as tracking and without push merge info; the revision is kept
            // only when there are no local commits, otherwise it is null.
            remote = new BranchInfo(remoteType, br, isLocal, true, false, localCommits == 0 ? revision : null);
        } else {
            remote = new BranchInfo(remoteType, br, isLocal, isTracking, hasPushMergeInfo, localCommits == 0 ? revision : null);
        }
        branchMap.put(ref, remote);
    }
}
