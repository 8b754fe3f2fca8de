/*
 * The constructor does all the work. A first-parent walk starts at the given commit and stops at
 * the first commit that the revision location provider maps to an SVN location. It stores that
 * location and the repository entry found for it, and counts the commits passed before it. If no
 * commit matches, the count covers the whole first-parent history and the other getters return
 * null or -1.
 */
package lannolin;

import lombok.SneakyThrows;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/* Walks the first-parent history from a commit down to the first commit fetched from SVN (as git-svn's working_head_info). */
public class HistoryWalkResult {
	private int localCommitCount;
	private RevisionLocation location;
	private RemoteEntry entry;

	@SneakyThrows
	public HistoryWalkResult(@NotNull GitRepository repository, @NotNull GitObjectId start) {
		RevisionLocationProvider revisionLocationProvider = repository.getRevisionLocationProvider();
		RevWalk walk = new RevWalk(repository.getRepository());
		try {
			// Following only first parents keeps commits from merged-in side branches out of the
			// count.
			walk.setFirstParent(true);
			walk.markStart(walk.parseCommit(start.getObjectId()));
			for (RevCommit commit : walk) {
				RevisionLocation location = revisionLocationProvider.findRevisionLocation(GitObjectId.of(commit));
				if (location != null) {
					this.location = location;
					this.entry = repository.findEntry(location);
					break;
				}
				// The matching commit is not counted, so a start commit that came from SVN gives
				// 0.
				localCommitCount++;
			}
		} finally {
			// Runs even when parsing throws, so the walk's resources are always released.
			walk.dispose();
		}
	}

	// commits above the first fetched one
	public int getLocalCommitCount() {
		return localCommitCount;
	}

	public boolean hasNoFetchedCommit() {
		return location == null;
	}

	@Nullable
	public SvnRemoteConfig getRemoteConfig() {
		return entry != null ? entry.getRemote() : null;
	}

	// the SVN url of the first fetched commit
	@Nullable
	public SvnUrl getRemoteMatch() {
		return location != null ? location.getUrl() : null;
	}

	@Nullable
	public BranchBinding getBinding() {
		return entry != null ? entry.getBinding() : null;
	}

	public long getRevision() {
		return location != null ? location.getRevision() : -1;
	}
}
