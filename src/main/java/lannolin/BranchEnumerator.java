/*
 * Walks the browsable refs of a repository that has SVN remotes, classifies each one from its
 * commit history and reports it to a BranchHandler. execute stops early when no SVN remotes are
 * configured; otherwise enumerateBranches passes each ref and its commit to processBranch and
 * reports progress. processBranch filters refs by the include flags and the remote setting, walks
 * the history, and then either checks consistency or resolves the remote config before calling the
 * listener. The setters only take effect if called before execute runs.
 */
package lannolin;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public class BranchEnumerator extends AbstractRequestHandler {

    /**
     * Remote filter: only refs whose history resolves to this remote are reported to the listener,
     * and null accepts every remote.
     */
    private SvnRemoteName remote = SvnRemoteName.SVN;

    /**
     * Defaults to BranchHandler.NONE until setListener replaces it.
     */
    private BranchHandler listener = BranchHandler.NONE;
    private boolean includeDefaultRef = false;
    private boolean includeOtherRefs = true;

    public BranchEnumerator(GitRepository repository) {
        super(repository);
    }

    @Override
    protected void execute(ProgressCallback pl) throws CommandException {
        if (session.getSvnRemotes().getRemotes().size() == 0) {
            Log.get().info("No svn remotes found in the repository " + session.getLocation().getPath());
            return;
        }
        enumerateBranches(pl);
    }

    private void enumerateBranches(ProgressCallback pl) throws CommandException {
        Collection<GitRef> refs = session.listBrowsableRefs();
        int i = 0;
        for (GitRef ref : refs) {
            processBranch(ref, session.requireCommit(ref));
            // Progress counts refs already processed, since i is passed before it is incremented;
            // for three refs the first report is 0 of 3.
            pl.onProgress(i++, refs.size());
        }
    }

    public void setIncludeDefaultRef(boolean includeDefaultRef) {
        this.includeDefaultRef = includeDefaultRef;
    }

    public void setRemote(@Nullable SvnRemoteName remote) {
        this.remote = remote;
    }

    public void setListener(BranchHandler listener) {
        this.listener = listener;
    }

    private void processBranch(final GitRef ref, final GitObjectId commit) throws CommandException {
        Log.get().debug("Branches enumeration, processing reference " + ref);

        final boolean isDefaultRef = GitRef.HEAD.equals(ref);

        // Skips HEAD unless includeDefaultRef is set, and skips every other ref unless
        // includeOtherRefs is set; with the defaults (false, true), HEAD is skipped and other refs
        // are processed.
        if ((!isDefaultRef || !includeDefaultRef) && (isDefaultRef || !includeOtherRefs)) {
            return;
        }

        Log.get().debug("Walking through history");
        HistoryWalkResult r = session.createHistory(commit);
        int localCommits = r.getLocalCommitCount();
        Log.get().debug("Walking through history finished, local commits number is " + localCommits);

        // With no fetched commit, only the consistency check runs and only HEAD is reported: no
        // remote, zero local commits, local, no binding, revision -1. Other refs in this case
        // never reach the listener.
        if (r.hasNoFetchedCommit()) {
            Log.get().debug("History has no fetched commit, checking for repository consistency");
            checkConsistency(ref, r.getRemoteConfig());
            Log.get().debug("Consistency check finished, repository is consistent");
            if (GitRef.HEAD.equals(ref)) {
                listener.handleBranch(null,
                        ref,
                        session.requireCommit(GitRef.HEAD),
                        0L,
                        true,
                        null,
                        -1,
                        session.hasTrackingRef(ref),
                        false);
            }
        } else {
            Log.get().debug("History has no fetched commits");

            SvnRemoteConfig cfg = r.getRemoteConfig();
            // A fetched commit must resolve to a remote config, or the enumeration aborts with an
            // error naming the commit and the ref.
            if (cfg == null) {
                throw new CommandException(
                        "No remote matches " + r.getRemoteMatch()
                                + " (commit " + commit
                                + " of " + ref
                                + "), check configuration of repository at "
                                + session.getLocation().getPath()
                );
            } else {
                Log.get().debug("Corresponding remote config found");
            }

            SvnRemoteName remoteType = cfg.getName();
            if (this.remote == null || remoteType.equals(this.remote)) {
                RemoteBranchConfig branchConfig = cfg.getBranchConfig();
                //remote branch should be treated as local if it does not have a corresponding config in the remote section
                Log.get().debug("Checking if branch is local");
                // A ref with no matching entry in the remote's branch config counts as local.
                boolean isLocal = branchConfig.findBranch(ref) == null;
                Log.get().debug("Branch is " + (isLocal ? "local" : "remote"));

                BranchBinding m = r.getBinding();
                Log.check(m);
                // Without a binding, the local commit count passed to the listener is forced to
                // zero.
                if (m == null) localCommits = 0;

                Log.get().debug("Checking is the branch is configured to track another branch");
                boolean isTracking = session.hasTrackingRef(ref);
                Log.get().debug("Branch is" + (isTracking ? "" : " not") + " configured to track another branch");

                boolean hasPushMergeInfo = branchConfig.getPushMergeInfo() != null;
                long revision = r.getRevision();
                listener.handleBranch(remoteType, ref, commit, localCommits, isLocal, m, revision, isTracking, hasPushMergeInfo);
            }

        }
        Log.get().debug("Finished processing of branch " + ref);
    }

    private void checkConsistency(GitRef ref, SvnRemoteConfig remote) throws CommandException {
        // A scan is needed only when the history resolved no remote. The loop throws on the first
        // remote whose branch config still has an entry for the ref.
        if (remote != null) return;
        // If a remote has a branch config for this ref although no SVN commit was fetched,
        // the repository is inconsistent
        Collection<SvnRemoteConfig> remotes = session.getSvnRemotes().getSvnRemotes();
        for (SvnRemoteConfig cfg2 : remotes) {
            RemoteBranchConfig branchConfig = cfg2.getBranchConfig();
            if (branchConfig.findBranch(ref) != null) {
                throw new CommandException("Repository at " + session.getLocation().getPath()
                        + " is inconsistent (remote reference \"" + ref
                        + "\" corresponds to SVN remote \"" + cfg2.getName()
                        + "\", but has no fetched SVN commit). \n\nPlease re-clone the repository from scratch");

            }
        }
    }

}
