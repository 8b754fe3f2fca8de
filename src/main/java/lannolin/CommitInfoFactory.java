/*
 * Builds a CommitInfo from a jgit commit by converting each parent to an object ref. When a cache
 * is given, an id that is already cached returns the stored info and a newly built one is stored.
 */
package lannolin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitInfoFactory {

	@NotNull
	static CommitInfo create(@NotNull RevCommit commit, @Nullable CommitInfoCache cache) {
		CommitId id = ObjectIdConverter.toObjectRef(commit);
		CommitInfo info = cache != null ? cache.get(id) : null;
		if (info == null) {
			List parents = new ArrayList();
			// jgit returns parents in commit order, so the first parent stays first in the list.
			for (RevCommit parent : commit.getParents()) {
				parents.add(ObjectIdConverter.toObjectRef(parent));
			}
			info = new CommitInfo(parents);
			if (cache != null) {
				cache.put(id, info);
			}
		}
		return info;
	}
}
