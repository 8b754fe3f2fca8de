/*
 * Holds a synchronized map from commit id to CommitInfo, so several threads can share one cache.
 * Lookups depend on the ids' equals and hashCode.
 */
package lannolin;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// The commits already read, by commit id.
final class CommitInfoCache {

	private final Map commits = new HashMap();

	@Nullable
	synchronized CommitInfo get(@NotNull CommitId id) {
		// Returns null for an id that was never put.
		return (CommitInfo) commits.get(id);
	}

	synchronized void put(@NotNull CommitId id, @NotNull CommitInfo commit) {
		commits.put(id, commit);
	}
}
