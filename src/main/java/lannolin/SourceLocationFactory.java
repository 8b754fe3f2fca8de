/*
 * Builds a SourceLocation from a repository's config section and optional subsection, or returns
 * null, as declared nullable.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SourceLocationFactory
{
	@Nullable
	SourceLocation createLocation(@NotNull GitRepository repo, @NotNull ConfigReader config, @NotNull String section, @Nullable String subsection);
}
