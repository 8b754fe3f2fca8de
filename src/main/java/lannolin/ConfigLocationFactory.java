/*
 * Builds a source location for one configuration section by reading its repository spec and
 * optional translation root, then resolving them against the local repository's base directory.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConfigLocationFactory implements SourceLocationFactory
{
	@Override
	@Nullable
	public SourceLocation createLocation(@NotNull GitRepository repo, @NotNull ConfigReader config, @NotNull String section, @Nullable String subsection)
	{
		String repositorySpec = config.getString(section, subsection, "repository");
		if (repositorySpec == null)
			return null; // No upstream definition, ignore

		// May be null; it is passed on to RepositoryLocation.create unchecked.
		String translationRoot = config.getString(section, subsection, "translation-root");

		return RepositoryLocation.create(repo.getLocation().getBaseDirectory(), repositorySpec, translationRoot);
	}
}
