/*
 * Records one git-svn branch mapping built by RemoteInfo: the local branch, its SVN remote and
 * remote name, the upstream ref it maps to, and a tracking ref that is null unless tracking is set
 * and the ref resolves.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TrackingEntry {
	private final GitRefName branch;
	private final SvnRemote svnRemote;
	private final GitRefName trackingRef;
	private final SvnRemoteName remoteName;
	private final GitRefName upstream;

	public TrackingEntry(
			@NotNull GitRefName branch,
			@NotNull SvnRemote svnRemote,
			@Nullable GitRefName trackingRef,
			@NotNull SvnRemoteName remoteName,
			@NotNull GitRefName upstream) {
		this.branch = branch;
		this.svnRemote = svnRemote;
		this.trackingRef = trackingRef;
		this.remoteName = remoteName;
		this.upstream = upstream;
	}

	@Override
	public String toString() {
		// Prints the branch and tracking ref; a null tracking ref shows as "null".
		return branch + " " + trackingRef;
	}
}
