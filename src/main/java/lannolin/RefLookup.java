/*
 * Resolves a git ref to another ref, or to null.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefLookup {
	@Nullable
	GitRef resolve(@NotNull GitRef ref);
}
