package lannolin;

/**
 * Per-ref record built by BranchInfoCollector and read by BranchInfoMap, holding the SVN remote,
 * the mapped git ref, and the local, tracking, push-merge-info and revision values.
 */
class BranchInfo {
    final SvnRemoteName remote;
    final GitRef mappedRef;
    private final boolean local;
    final boolean tracking;
    private final boolean pushMergeInfo;
    private final Long revision;

    BranchInfo(SvnRemoteName remote, GitRef mappedRef, boolean local, boolean tracking, boolean pushMergeInfo, Long revision) {
        this.remote = remote;
        this.mappedRef = mappedRef;
        this.local = local;
        this.tracking = tracking;
        this.pushMergeInfo = pushMergeInfo;
        this.revision = revision;
    }
}
