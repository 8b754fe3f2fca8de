/*
 * Declares one lookup from a commit id to a RevisionLocation, which may be null.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RevisionLocationProvider {
	@Nullable
	RevisionLocation findRevisionLocation(@NotNull GitObjectId commitId);
}
